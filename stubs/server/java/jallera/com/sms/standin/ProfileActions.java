package jallera.com.sms.standin;

import java.util.Map;

/** Stand-in backend actions for the Me tab's profile. */
final class ProfileActions {
    private ProfileActions() {}

    static void register(Map<String, Action> actions) {
    }
}
