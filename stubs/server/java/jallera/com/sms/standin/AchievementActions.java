package jallera.com.sms.standin;

import java.util.Map;

/** Stand-in backend actions for achievements and certificates. */
final class AchievementActions {
    private AchievementActions() {}

    static void register(Map<String, Action> actions) {
        actions.put("fetchAchievements", request -> AccountActions.list(Db.rows(
                "SELECT id, owner_id, title, description, image FROM achievements WHERE owner_id = ? ORDER BY id",
                request.param("owner_id"))));
        actions.put("fetchCertificate", request -> AccountActions.list(Db.rows(
                "SELECT id, student_id, title, certificate_url FROM certificates WHERE student_id = ? ORDER BY id",
                request.param("student_id"))));
    }
}
