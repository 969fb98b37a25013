/*
 * Drives the drawer's Fees entry for students and parents, checking the fee rows shown, how a
 * payment is recorded, and the parent's child picker for fees and character scores. Each test
 * starts from reset backend rows. The payment service answers "not paid" unless a test switches it
 * to "paid", and tearDown switches it back so the setting does not leak into later tests. Row
 * lookup and the child picker come from CertificatesTest.
 */
package jallera.com.sms;

import static jallera.com.sms.AppDriver.textOf;
import static jallera.com.sms.AppDriver.waitDialogWith;
import static jallera.com.sms.AppDriver.waitVisible;
import static jallera.com.sms.CertificatesTest.pickChild;
import static jallera.com.sms.CertificatesTest.rowWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.example.billing.PaymentService;

import jallera.com.sms.Activities.BillingActivity;
import jallera.com.sms.Activities.StudentCharacterScore;
import jallera.com.sms.Activities.UIContainer;
import jallera.com.sms.standin.Db;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The drawer's Fees entry (BillingActivity, paying through the payment stand-in) and the parent's character-score picker. */
@RunWith(RobolectricTestRunner.class)
public class FeesTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.resetBackend();
    }

    @After
    public void tearDown() {
        // Restores the default "not paid" answer, since the switch outlives a single test.
        PaymentService.answerPaidForTests(false);
    }

    /**
     * Signs the student in, opens Fees from the drawer and waits for the list; their own fees are
     * titled "My Fees".
     */
    private static RecyclerView openOwnFees(String student) throws Exception {
        UIContainer main = AppDriver.signIn(student);
        AppDriver.tapDrawerEntry(main, R.id.drawer_fees);
        BillingActivity screen = AppDriver.next(main, BillingActivity.class);
        assertEquals("My Fees", screen.getSupportActionBar().getTitle());
        return waitVisible(screen, R.id.fees_recyclerview);
    }

    private static int paymentsOf(int studentId) throws Exception {
        // Counts the payment rows of one student; the seeded data holds one for student 3 before
        // any payment here.
        return Db.rows("SELECT id FROM fee_payments WHERE student_id = ?", studentId).length();
    }

    @Test
    public void aStudentSeesTheirFees() throws Exception {
        RecyclerView list = openOwnFees(AppDriver.OTHER_STUDENT);
        // In the seeded data, tuition is part paid with 10000 left, the examination fee unpaid
        // with a pay button, and the library fee is the third row.
        String tuition = textOf(rowWith(list, "Fee Title: Tuition"));
        assertTrue(tuition, tuition.contains("Payment Status: Part Payment"));
        assertTrue(tuition, tuition.contains("Remaining Balance: 10000"));
        assertTrue(tuition.contains("Interval of payment: Termly"));
        assertTrue(rowWith(list, "Fee Title: Examination fee").findViewById(R.id.pay_fees_btn).isShown());
        rowWith(list, "Fee Title: Library fee");
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void aRowReusedForAPaidFeeShowsItsPaymentAndNoPayButton() throws Exception {
        // A payment for fee 3 by student 3 makes the library fee fully paid.
        Db.update("INSERT INTO fee_payments (fee_id, student_id, amount_paid, method_of_payment, date_paid) VALUES (3, 3, 500, 'Card', '2026-09-06')");
        RecyclerView list = openOwnFees(AppDriver.OTHER_STUDENT);
        RecyclerView.Adapter adapter = list.getAdapter();
        // One holder is bound three times in a row, so each binding must reset the paid fields and
        // pay button left over from the previous fee.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(row, 0); // Tuition, part paid
        adapter.onBindViewHolder(row, 1); // Examination fee, not paid
        // The unpaid examination fee hid the paid fields and showed the button; the paid library
        // fee must show the fields again and hide the button.
        adapter.onBindViewHolder(row, 2); // Library fee, fully paid
        assertTrue(textOf(row.itemView), textOf(row.itemView).contains("Payment Status: Full Payment"));
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.datepaid).getVisibility());
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.amountpaid).getVisibility());
        assertEquals(View.GONE, row.itemView.findViewById(R.id.pay_fees_btn).getVisibility());
    }

    @Test
    public void payingRecordsOnlyWhatThePaymentServiceAnswersPaid() throws Exception {
        RecyclerView list = openOwnFees(AppDriver.OTHER_STUDENT);
        rowWith(list, "Fee Title: Examination fee").findViewById(R.id.pay_fees_btn).performClick();
        // By default the service answers not paid, so nothing is recorded and student 3 still has
        // one payment.
        waitDialogWith(list.getContext().getString(R.string.payment_not_completed)).dismiss();
        assertEquals(1, paymentsOf(3));

        // With the answer switched to paid, the same tap records the fee amount and shows the row
        // as fully paid.
        PaymentService.answerPaidForTests(true);
        rowWith(list, "Fee Title: Examination fee").findViewById(R.id.pay_fees_btn).performClick();
        waitDialogWith(list.getContext().getString(R.string.payment_recorded));
        String paid = textOf(rowWith(list, "Payment Status: Full Payment"));
        assertTrue(paid, paid.contains("Fee Title: Examination fee") && paid.contains("Amount Paid: KSh 2000"));
        // Fee id 2 is the examination fee; its full amount, 2000, is stored.
        assertEquals(2000, Db.row("SELECT amount_paid FROM fee_payments WHERE student_id = ? AND fee_id = ?", 3, 2)
                .getInt("amount_paid"));
    }

    @Test
    public void aPaymentTheBackendCannotRecordSaysSo() throws Exception {
        RecyclerView list = openOwnFees(AppDriver.OTHER_STUDENT);
        // The button is captured before its fee row is deleted, so the tap still pays for a fee
        // the backend no longer has.
        View pay = rowWith(list, "Fee Title: Examination fee").findViewById(R.id.pay_fees_btn);
        Db.update("DELETE FROM fees WHERE title = ?", "Examination fee");
        PaymentService.answerPaidForTests(true);
        pay.performClick();
        waitDialogWith(list.getContext().getString(R.string.payment_not_recorded));
        // The service says paid but nothing is recorded, so the count stays at 1.
        assertEquals(1, paymentsOf(3));
    }

    @Test
    public void aStudentWithoutFeesIsToldSo() throws Exception {
        // With no fee rows the screen shows its no-fees text instead of the list.
        Db.update("DELETE FROM fees");
        UIContainer main = AppDriver.signIn(AppDriver.STUDENT);
        AppDriver.tapDrawerEntry(main, R.id.drawer_fees);
        BillingActivity screen = AppDriver.next(main, BillingActivity.class);
        assertEquals(screen.getString(R.string.no_fees_yet), textOf(waitVisible(screen, R.id.no_fees_textview)).trim());
    }

    @Test
    public void aParentPicksAChildAndSeesTheirFees() throws Exception {
        UIContainer main = AppDriver.signIn(AppDriver.PARENT);
        pickChild(main, R.id.drawer_fees, "Select whom to view fees", "Wanjiru Amina Njeri");
        BillingActivity screen = AppDriver.next(main, BillingActivity.class);
        assertEquals("Wanjiru Amina Njeri's Fees", screen.getSupportActionBar().getTitle());
        RecyclerView list = waitVisible(screen, R.id.fees_recyclerview);
        String tuition = textOf(rowWith(list, "Fee Title: Tuition"));
        assertTrue(tuition, tuition.contains("Payment Status: Full Payment"));
        assertTrue(tuition.contains("Payment Method: Bank transfer"));
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void aParentPicksAChildAndSeesTheirCharacterScores() throws Exception {
        UIContainer main = AppDriver.signIn(AppDriver.PARENT);
        pickChild(main, R.id.drawer_character_scores, "Select whom to view character Score", "Kamau Brian Mwangi");
        StudentCharacterScore screen = AppDriver.next(main, StudentCharacterScore.class);
        // The chosen child's id is passed to the screen as a string extra.
        assertEquals("3", screen.getIntent().getStringExtra("student_id"));
        // The title uses the child's first and last names only, without the middle name.
        assertEquals("Kamau Mwangi's Character Scores", screen.getSupportActionBar().getTitle());
        rowWith(waitVisible(screen, R.id.character_scores_recyclerview), "Leadership");
    }
}
