package jallera.com.sms.standin;

import java.util.Map;

/** Stand-in backend actions for achievements and certificates. */
final class AchievementActions {
    private AchievementActions() {}

    static void register(Map<String, Action> actions) {
    }
}
