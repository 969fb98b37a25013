package jallera.com.sms.standin;

import java.util.Map;

/** Stand-in backend actions for attendance and subjects. */
final class AttendanceActions {
    private AttendanceActions() {}

    static void register(Map<String, Action> actions) {
    }
}
