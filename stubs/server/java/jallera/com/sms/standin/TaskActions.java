package jallera.com.sms.standin;

import java.util.Map;

/** Stand-in backend actions for tasks and task answers. */
final class TaskActions {
    private TaskActions() {}

    static void register(Map<String, Action> actions) {
    }
}
