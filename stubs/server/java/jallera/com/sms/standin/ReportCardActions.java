package jallera.com.sms.standin;

import java.util.Map;

/** Stand-in backend actions for report cards and their subject lines. */
final class ReportCardActions {
    private ReportCardActions() {}

    static void register(Map<String, Action> actions) {
    }
}
