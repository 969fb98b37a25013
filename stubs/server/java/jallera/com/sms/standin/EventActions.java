package jallera.com.sms.standin;

import java.util.Map;

/** Stand-in backend actions for class events and notifications. */
final class EventActions {
    private EventActions() {}

    static void register(Map<String, Action> actions) {
    }
}
