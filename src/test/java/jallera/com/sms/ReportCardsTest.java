/*
 * Robolectric tests of the report-card list opened from the drawer and of the viewer that lists
 * one person's subject lines. A tap on a card goes one of three ways by role. A student goes
 * straight to the viewer, a parent first picks a child in a dialog, and a teacher first chooses
 * View or Delete, with View leading to the same picker. Deletes are confirmed in a dialog and
 * checked against Db rows, and rows removed through Db beforehand turn the server replies into
 * failures.
 */
package jallera.com.sms;

import static jallera.com.sms.AppDriver.chooseItem;
import static jallera.com.sms.AppDriver.pressButton;
import static jallera.com.sms.AppDriver.rowWith;
import static jallera.com.sms.AppDriver.textOf;
import static jallera.com.sms.AppDriver.waitDialogWith;
import static jallera.com.sms.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import jallera.com.sms.Activities.ReportCardViewer;
import jallera.com.sms.Activities.ReportCards;
import jallera.com.sms.Activities.UIContainer;
import jallera.com.sms.standin.Db;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Report cards from the drawer, the viewer, the pickers and the teacher's deletes. */
@RunWith(RobolectricTestRunner.class)
public class ReportCardsTest {

    /**
     * Reseeds so deletes in one test do not shrink the lists the next test expects.
     */
    @Before
    public void setUp() throws Exception {
        AppDriver.resetBackend();
    }

    /**
     * Signs in, opens the drawer entry and returns the list screen once its loader has gone.
     */
    private static ReportCards openReportCards(String email) throws Exception {
        UIContainer main = AppDriver.signIn(email);
        AppDriver.tapDrawerEntry(main, R.id.drawer_report_cards);
        return loaded(AppDriver.next(main, ReportCards.class), R.id.report_cards_loder);
    }

    /**
     * Waits until the loader view is GONE, then idles so the adapter's rows are laid out before
     * any text is read; shared by the list and the viewer.
     */
    private static <T extends Activity> T loaded(T screen, int loader) throws Exception {
        waitUntil(() -> screen.findViewById(loader).getVisibility() == View.GONE);
        AppDriver.idle();
        return screen;
    }

    private static RecyclerView cards(Activity screen) {
        return screen.findViewById(R.id.report_cards_recyclerview);
    }

    private static RecyclerView lines(Activity viewer) {
        return viewer.findViewById(R.id.report_card_details_recyclerview);
    }

    /** Waits for the person picker's rows and taps the one with this name. */
    private static void pick(String name) throws Exception {
        Dialog picker = ShadowDialog.getLatestDialog();
        RecyclerView users = picker.findViewById(R.id.users_recyclerview);
        waitUntil(() -> users.isShown() && users.getChildCount() > 0);
        assertTrue(textOf(picker.getWindow().getDecorView()).contains("Select whom to view report card"));
        rowWith(users, name).performClick();
    }

    private static ReportCardViewer viewer(Activity from) throws Exception {
        return loaded(AppDriver.next(from, ReportCardViewer.class), R.id.report_card_details_loder);
    }

    @Test
    public void aStudentOpensHerOwnReportCardOfHerClassLevel() throws Exception {
        ReportCards screen = openReportCards(AppDriver.STUDENT);
        // The newline shows the two cards are adjacent rows in this order; a card of another class
        // level must not appear.
        assertTrue(textOf(cards(screen)).contains("Term 1 2026 Report Card\nTerm 2 2026 Report Card"));
        assertFalse(textOf(cards(screen)).contains("Term 3 2025"));

        rowWith(cards(screen), "Term 1 2026").performClick();
        ReportCardViewer viewer = viewer(screen);
        assertEquals("Term 1 2026 Report Card", viewer.getSupportActionBar().getTitle());
        // Each subject line flattens to its name, score and grade, one per line, in the order the
        // rows are shown.
        assertEquals("Biology\n68\nB\nEnglish\n74\nB+\nMathematics\n82\nA\n", textOf(lines(viewer)));

        rowWith(lines(viewer), "Biology").performClick(); // a student's tap offers nothing
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aParentPicksAChildAndReadsThatChildsCard() throws Exception {
        ReportCards screen = openReportCards(AppDriver.PARENT);
        rowWith(cards(screen), "Term 1 2026").performClick();
        pick("Kamau Brian Mwangi");
        // The parent's viewer shows the picked child's lines.
        assertEquals("English\n61\nB-\nMathematics\n55\nC+\n", textOf(lines(viewer(screen))));
    }

    @Test
    public void aTeacherViewsAStudentsCardAndDeletesASubjectLine() throws Exception {
        ReportCards screen = openReportCards(AppDriver.TEACHER);
        rowWith(cards(screen), "Term 1 2026").performClick();
        // A teacher's tap gives a menu first; View leads to the same picker a parent gets.
        chooseItem("View");
        pick("Wanjiru Amina Njeri");
        ReportCardViewer viewer = viewer(screen);
        assertTrue(textOf(lines(viewer)).contains("Biology\n68\nB\n"));

        rowWith(lines(viewer), "Biology").performClick();
        chooseItem("Delete record");
        waitDialogWith("Are you sure you want to delete this report record?");
        pressButton("YES");
        // Waits for the row to leave the list. The total of six records left checks that no other
        // line went with it.
        waitUntil(() -> !textOf(lines(viewer)).contains("Biology"));
        assertEquals("Report card record deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(0, Db.rows("SELECT id FROM report_card_records WHERE student_id = 2 AND subject_name = 'Biology'").length());
        assertEquals(6, Db.rows("SELECT id FROM report_card_records").length());
    }

    @Test
    public void aTeacherDeletesAReportCard() throws Exception {
        // Counts request threads before the test so the final wait can hold until the delete's
        // threads have ended.
        long threads = AppDriver.volleyThreads();
        ReportCards screen = openReportCards(AppDriver.TEACHER);
        rowWith(cards(screen), "Term 1 2026").performClick();
        chooseItem("Delete");
        waitDialogWith("Are you sure you want to delete this report card?");
        // The confirm button's text is coloured with colorPrimary.
        assertEquals(screen.getColor(R.color.colorPrimary), ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).getCurrentTextColor());
        pressButton("YES");
        waitUntil(() -> !textOf(cards(screen)).contains("Term 1 2026"));
        assertEquals("Report card deleted", ShadowToast.getTextOfLatestToast());
        assertTrue(textOf(cards(screen)).contains("Term 2 2026"));
        assertEquals(0, Db.rows("SELECT id FROM report_cards WHERE title = 'Term 1 2026 Report Card'").length());
        // Deleting a card also removes its records, here every record of card 1.
        assertEquals(0, Db.rows("SELECT id FROM report_card_records WHERE report_card_id = 1").length());
        waitUntil(() -> AppDriver.volleyThreads() <= threads);
    }

    @Test
    public void noCardsShowsNothingFoundAndRefreshLoadsAgain() throws Exception {
        // With no cards at all, the list shows the empty message instead of rows.
        Db.update("DELETE FROM report_cards");
        ReportCards screen = openReportCards(AppDriver.STUDENT);
        assertEquals("No report cards yet", textOf(screen.findViewById(R.id.no_report_cards_textview)).trim());

        // A card inserted for class level 3 after the first load appears once refresh reloads, and
        // the empty message hides.
        Db.update("INSERT INTO report_cards (title, class_level) VALUES (?, ?)", "Mock exams", "3");
        screen.findViewById(R.id.refresh_report_cards_btn).performClick();
        loaded(screen, R.id.report_cards_loder);
        assertEquals("Mock exams\n", textOf(cards(screen)));
        assertFalse(screen.findViewById(R.id.no_report_cards_textview).isShown());
    }

    @Test
    public void aCardWithoutLinesForTheStudentShowsNothingFound() throws Exception {
        // This student has no lines on the Term 2 card, so the viewer shows its empty message.
        ReportCards screen = openReportCards(AppDriver.OTHER_STUDENT);
        rowWith(cards(screen), "Term 2 2026").performClick();
        ReportCardViewer viewer = viewer(screen);
        assertEquals("No subjects recorded on this report card yet",
                textOf(viewer.findViewById(R.id.no_report_card_details_textview)).trim());
    }

    @Test
    public void aParentWithoutChildrenFindsNoOneToPick() throws Exception {
        ReportCards screen = openReportCards(AppDriver.PARENT);
        // Clearing every parent link after the list loads makes the picker's fetch find no child.
        Db.update("UPDATE users SET parent_id = NULL");
        rowWith(cards(screen), "Term 1 2026").performClick();
        waitDialogWith("No user found");
    }

    @Test
    public void deletesOfRowsAlreadyGoneFailAndKeepTheRows() throws Exception {
        ReportCards screen = openReportCards(AppDriver.TEACHER);
        // Card 2 is removed while still listed, so the confirmed delete fails with a toast and the
        // row stays listed.
        Db.update("DELETE FROM report_cards WHERE id = 2");
        rowWith(cards(screen), "Term 2 2026").performClick();
        chooseItem("Delete");
        pressButton("YES");
        waitUntil(() -> "Error message".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(textOf(cards(screen)).contains("Term 2 2026"));

        rowWith(cards(screen), "Term 1 2026").performClick();
        chooseItem("View");
        pick("Wanjiru Amina Njeri");
        ReportCardViewer viewer = viewer(screen);
        Db.update("DELETE FROM report_card_records WHERE subject_name = 'Biology'");
        // Clears the first failure's toast so the next wait sees a new one from the record delete.
        ShadowToast.reset();
        rowWith(lines(viewer), "Biology").performClick();
        chooseItem("Delete record");
        pressButton("YES");
        waitUntil(() -> "Error message".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(textOf(lines(viewer)).contains("Biology"));
    }
}
