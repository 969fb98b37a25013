package jallera.com.sms.standin;

import java.util.Map;

/** Stand-in backend actions for the Home tab: slider and timetable. */
final class HomeActions {
    private HomeActions() {}

    static void register(Map<String, Action> actions) {
    }
}
