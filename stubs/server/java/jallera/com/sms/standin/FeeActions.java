package jallera.com.sms.standin;

import java.time.LocalDate;
import java.util.Map;

/** Stand-in backend actions for fees and their payments. */
final class FeeActions {
    /** The fees that apply to a student (their class level's and the school-wide ones), with what they paid. */
    private static final String STUDENT_FEES = "SELECT f.id, f.title AS feetitle, f.amount AS feeamount,"
            + " f.currency_symbol AS currencysymbol, f.penalty_fee AS penaltyfee, f.class_level AS classlevel,"
            + " f.fee_method AS feemethod, f.due_date AS duedate, f.interval_of_recurrence AS intervalofrecurrence,"
            + " COALESCE(p.date_paid, 'empty') AS date_paid, COALESCE(p.method_of_payment, '') AS method_of_payment,"
            + " COALESCE(p.paid, 0) AS amountpaid, f.amount - COALESCE(p.paid, 0) AS remainingbalance,"
            + " CASE WHEN p.paid IS NULL THEN 'Not Paid' WHEN p.paid >= f.amount THEN 'Full Payment'"
            + " ELSE 'Part Payment' END AS paymentstatus, u.id AS studentid"
            + " FROM users u JOIN fees f ON (f.class_level = u.class_level OR f.class_level = '')"
            + " LEFT JOIN (SELECT fee_id, student_id, SUM(amount_paid) AS paid, MAX(date_paid) AS date_paid,"
            + " MAX(method_of_payment) AS method_of_payment FROM fee_payments GROUP BY fee_id, student_id) p"
            + " ON p.fee_id = f.id AND p.student_id = u.id WHERE u.id = ? AND u.status = 'student' ";

    private FeeActions() {}

    static void register(Map<String, Action> actions) {
        actions.put("getFees", request -> AccountActions.list(Db.rows(STUDENT_FEES + "ORDER BY f.id",
                request.param("student_id"))));
        actions.put("addFeePayment", request -> {
            String amount = request.param("amount_paid");
            if (!amount.matches("[1-9][0-9]{0,8}") || request.param("method_of_payment").isEmpty()
                    || Db.row(STUDENT_FEES + "AND f.id = ?", request.param("student_id"), request.param("fee_id")) == null) {
                return Action.ERROR;
            }
            Db.insert("INSERT INTO fee_payments (fee_id, student_id, amount_paid, method_of_payment, date_paid)"
                            + " VALUES (?, ?, ?, ?, ?)", request.param("fee_id"), request.param("student_id"),
                    Integer.parseInt(amount), request.param("method_of_payment"),
                    LocalDate.now().toString());
            return "paid";
        });
    }
}
