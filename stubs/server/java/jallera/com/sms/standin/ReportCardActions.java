package jallera.com.sms.standin;

import java.util.Map;

/** Stand-in backend actions for report cards and their subject lines. */
final class ReportCardActions {
    private ReportCardActions() {}

    static void register(Map<String, Action> actions) {
        actions.put("getReportCards", request -> AccountActions.listOfClassLevel(request,
                "SELECT id, title, class_level FROM report_cards", "class_level", "id"));
        actions.put("getReportCardDetails", request -> AccountActions.list(Db.rows(
                "SELECT id, report_card_id, student_id, subject_name, subject_score, subject_grade, class_level"
                        + " FROM report_card_records WHERE report_card_id = ? AND student_id = ? ORDER BY subject_name",
                request.param("report_card_id"), request.param("student_id"))));
        actions.put("deleteReportCard", request -> {
            Db.update("DELETE FROM report_card_records WHERE report_card_id = ?", request.param("report_card_id"));
            return Db.update("DELETE FROM report_cards WHERE id = ?", request.param("report_card_id")) == 0
                    ? Action.ERROR : "deleted";
        });
        actions.put("deleteReportCardRecord", request -> Db.update("DELETE FROM report_card_records WHERE id = ?",
                request.param("report_card_record_id")) == 0 ? Action.ERROR : "deleted");
    }
}
