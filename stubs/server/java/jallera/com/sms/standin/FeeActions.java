package jallera.com.sms.standin;

import java.util.Map;

/** Stand-in backend actions for fees, payments and character scores. */
final class FeeActions {
    private FeeActions() {}

    static void register(Map<String, Action> actions) {
    }
}
