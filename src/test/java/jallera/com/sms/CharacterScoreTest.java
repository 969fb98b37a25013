/*
 * Robolectric tests for the drawer's Character scores entry. A student reads and expands their own
 * scores. A teacher goes through the shared student list screen to read, add and delete scores for
 * chosen students. Row lookups, dialog taps and row counts come from the `AttendanceTest` helpers,
 * so the same double-reply wait and null-on-miss rules apply. Each test resets the backend first,
 * and the checks compare screen text with the `character_scores` and `users` tables.
 */
package jallera.com.sms;

import static jallera.com.sms.AppDriver.textOf;
import static jallera.com.sms.AppDriver.waitDialogWith;
import static jallera.com.sms.AppDriver.waitVisible;
import static jallera.com.sms.AttendanceTest.chooseInDialog;
import static jallera.com.sms.AttendanceTest.count;
import static jallera.com.sms.AttendanceTest.find;
import static jallera.com.sms.AttendanceTest.rowWith;
import static jallera.com.sms.AttendanceTest.tapDialogButton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import jallera.com.sms.Activities.AddCharacterScore;
import jallera.com.sms.Activities.StudentCharacterScore;
import jallera.com.sms.Activities.StudentsAttendace;
import jallera.com.sms.Activities.UIContainer;
import jallera.com.sms.standin.Db;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The drawer's Character scores entry: students read their scores, teachers read, add and delete them. */
@RunWith(RobolectricTestRunner.class)
public class CharacterScoreTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.resetBackend();
    }

    /** Signs in and taps the drawer's Character scores entry. */
    static <T extends Activity> T fromDrawer(String email, Class<T> screen) throws Exception {
        UIContainer main = AppDriver.signIn(email);
        // The drawer entry opens a screen that depends on the role: the scores screen for a
        // student and the student list for a teacher. `screen` names the class expected.
        AppDriver.tapDrawerEntry(main, R.id.drawer_character_scores);
        return AppDriver.next(main, screen);
    }

    @Test
    public void aStudentReadsOwnScoresAndExpandsOne() throws Exception {
        StudentCharacterScore scores = fromDrawer(AppDriver.STUDENT, StudentCharacterScore.class);
        // Waiting for Teamwork first means the list has loaded before Punctuality is taken as the
        // row to use.
        rowWith(scores, R.id.character_scores_recyclerview, "Teamwork");
        View punctuality = rowWith(scores, R.id.character_scores_recyclerview, "Punctuality");
        assertEquals("My Character Scores", scores.getSupportActionBar().getTitle());
        punctuality.performClick();
        AppDriver.idle();
        String shown = textOf(punctuality);
        // A tap expands the row to show the scorer's comment and the rating out of 10.
        assertTrue(shown, shown.contains("Scorer's comment: Always on time for class") && shown.contains("Rating: 9/10"));
        TextView comment = punctuality.findViewById(R.id.comment); // the card is as wide as its comment line
        // The comment's text width is measured with the view's own paint. The check holds only
        // when the view is at least as wide as its full line.
        assertTrue(comment.getWidth() >= comment.getPaint().measureText(comment.getText().toString()));

        // A long press by a student must open no new dialog, so the latest dialog stays the same
        // object.
        Dialog before = ShadowDialog.getLatestDialog();
        punctuality.performLongClick();
        AppDriver.idle();
        assertTrue(ShadowDialog.getLatestDialog() == before);
    }

    @Test
    public void noScoresShowTheEmptyTextAndRefresh() throws Exception {
        // With student 2's scores removed, the screen shows its refresh button and empty text.
        Db.update("DELETE FROM character_scores WHERE student_id = 2");
        StudentCharacterScore scores = fromDrawer(AppDriver.STUDENT, StudentCharacterScore.class);
        waitVisible(scores, R.id.refresh_character_scores_btn);
        assertEquals(scores.getString(R.string.no_character_scores_yet),
                textOf(scores.findViewById(R.id.no_character_scores_textview)).trim());
    }

    /** The teacher's drawer entry lists the students; a student opens that student's scores. */
    static StudentCharacterScore teacherOpensScoresOf(StudentsAttendace students, String name) throws Exception {
        // Tapping a student in the list opens that student's scores screen.
        rowWith(students, R.id.users_recyclerview, name).performClick();
        return AppDriver.next(students, StudentCharacterScore.class);
    }

    @Test
    public void aTeacherOpensAStudentsScoresAndDeletesOneByLongPress() throws Exception {
        StudentsAttendace students = fromDrawer(AppDriver.TEACHER, StudentsAttendace.class);
        // The `from` extra marks the shared student list as opened for character scores.
        assertEquals("characterscore", students.getIntent().getStringExtra("from"));
        StudentCharacterScore scores = teacherOpensScoresOf(students, "Kamau Brian Mwangi");
        assertEquals("Kamau Mwangi's Character Scores", scores.getSupportActionBar().getTitle());
        rowWith(scores, R.id.character_scores_recyclerview, "Discipline");

        // For scores, a long press opens the option list, and entry 0 leads to delete.
        rowWith(scores, R.id.character_scores_recyclerview, "Leadership").performLongClick();
        AppDriver.idle();
        chooseInDialog(0);
        waitDialogWith("Are you sure you want to delete this character score?");
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitDialogWith(scores.getString(R.string.character_score_deleted_successfully));
        // The row has left the list and the table. One score of student 3 remains.
        assertNull(find(scores.findViewById(R.id.character_scores_recyclerview), "Leadership"));
        assertEquals(0, count("SELECT id FROM character_scores WHERE title = 'Leadership'"));
        assertEquals(1, count("SELECT id FROM character_scores WHERE student_id = 3"));
    }

    @Test
    public void deletingAScoreAlreadyGoneSaysSo() throws Exception {
        StudentCharacterScore scores = teacherOpensScoresOf(fromDrawer(AppDriver.TEACHER, StudentsAttendace.class), "Kamau Brian Mwangi");
        View leadership = rowWith(scores, R.id.character_scores_recyclerview, "Leadership");
        // The score is removed behind the open screen, so the delete finds nothing and the
        // not-deleted message is expected.
        Db.update("DELETE FROM character_scores WHERE title = 'Leadership'");
        leadership.performLongClick();
        AppDriver.idle();
        chooseInDialog(0);
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitDialogWith(scores.getString(R.string.character_score_not_deleted));
    }

    static AddCharacterScore openAddCharacterScore(StudentsAttendace students) throws Exception {
        // Waits for a known row so the student list has loaded before the add item is clicked.
        rowWith(students, R.id.users_recyclerview, "Wanjiru Amina Njeri");
        shadowOf(students).clickMenuItem(R.id.action_add_record);
        return AppDriver.next(students, AddCharacterScore.class);
    }

    /**
     * Fills the three text fields the add screen requires.
     */
    static void fill(Activity activity, String title, String rating, String comment) {
        ((TextView) activity.findViewById(R.id.input_title)).setText(title);
        ((TextView) activity.findViewById(R.id.input_rating)).setText(rating);
        ((TextView) activity.findViewById(R.id.input_scorers_comment)).setText(comment);
    }

    @Test
    public void aTeacherScoresTheChosenStudents() throws Exception {
        StudentsAttendace students = fromDrawer(AppDriver.TEACHER, StudentsAttendace.class);
        AddCharacterScore add = openAddCharacterScore(students);
        // Both students must be in the list before select all, or a row still loading would be
        // left unticked.
        rowWith(add, R.id.users_recyclerview, "Kamau Brian Mwangi");
        add.findViewById(R.id.select_all_students).performClick();
        add.findViewById(R.id.btn_continue).performClick();
        AppDriver.idle();
        fill(add, "Honesty", "10/10", "Returned a lost wallet");
        add.findViewById(R.id.btn_add_character_score).performClick();
        waitDialogWith(add.getString(R.string.character_score_recorded_successfully));
        // Two rows with the same title, rating and comment, one for each of students 2 and 3.
        assertEquals(2, count("SELECT id FROM character_scores WHERE title = 'Honesty' AND rating = '10/10'"
                + " AND comment = 'Returned a lost wallet' AND student_id IN (2, 3)"));

        // The student list stays open beneath the add screen, so the new score can be read from
        // it.
        StudentCharacterScore scores = teacherOpensScoresOf(students, "Wanjiru Amina Njeri");
        rowWith(scores, R.id.character_scores_recyclerview, "Honesty");
    }

    @Test
    public void uncheckingOneStudentAfterSelectAllScoresTheOthers() throws Exception {
        AddCharacterScore add = openAddCharacterScore(fromDrawer(AppDriver.TEACHER, StudentsAttendace.class));
        rowWith(add, R.id.users_recyclerview, "Kamau Brian Mwangi");
        add.findViewById(R.id.select_all_students).performClick();
        // Unticks Wanjiru after select all, so only Kamau should be scored.
        rowWith(add, R.id.users_recyclerview, "Wanjiru Amina Njeri").findViewById(R.id.checkbox).performClick();
        add.findViewById(R.id.btn_continue).performClick();
        AppDriver.idle();
        fill(add, "Honesty", "10/10", "Returned a lost wallet");
        add.findViewById(R.id.btn_add_character_score).performClick();
        waitDialogWith(add.getString(R.string.character_score_recorded_successfully));
        // Only the still-ticked student 3 gets the score.
        assertEquals(1, count("SELECT id FROM character_scores WHERE title = 'Honesty' AND student_id = 3"));
        assertEquals(0, count("SELECT id FROM character_scores WHERE title = 'Honesty' AND student_id = 2"));
    }

    @Test
    public void addingAScoreChecksPicksFieldsAndTheReply() throws Exception {
        AddCharacterScore add = openAddCharacterScore(fromDrawer(AppDriver.TEACHER, StudentsAttendace.class));
        rowWith(add, R.id.users_recyclerview, "Wanjiru Amina Njeri");
        add.findViewById(R.id.btn_continue).performClick();
        waitDialogWith("Please select at least one student!");
        ShadowDialog.getLatestDialog().dismiss();

        rowWith(add, R.id.users_recyclerview, "Wanjiru Amina Njeri").findViewById(R.id.checkbox).performClick();
        add.findViewById(R.id.btn_continue).performClick();
        AppDriver.idle();
        // A rating of a single space counts as empty and gives the all-fields-required message.
        fill(add, "Honesty", " ", "Returned a lost wallet");
        add.findViewById(R.id.btn_add_character_score).performClick();
        waitDialogWith(add.getString(R.string.all_fields_are_required));
        ShadowDialog.getLatestDialog().dismiss();

        // The chosen student leaves the school before the teacher sends the score.
        Db.update("DELETE FROM users WHERE id = 2");
        // The chosen student is gone by now, so the server refuses the insert and the table keeps
        // its four rows.
        fill(add, "Honesty", "10/10", "Returned a lost wallet");
        add.findViewById(R.id.btn_add_character_score).performClick();
        waitDialogWith(add.getString(R.string.character_score_not_recorded));
        assertEquals(4, count("SELECT id FROM character_scores"));
    }

    @Test
    public void withNoStudentsTheAddScreenSaysSo() throws Exception {
        StudentsAttendace students = fromDrawer(AppDriver.TEACHER, StudentsAttendace.class);
        rowWith(students, R.id.users_recyclerview, "Wanjiru Amina Njeri");
        // The students move to class level 4 after the list has loaded. The add screen loads its
        // own list afterwards, finds no one, shows the empty text and hides continue.
        Db.update("UPDATE users SET class_level = '4' WHERE status = 'student'");
        shadowOf(students).clickMenuItem(R.id.action_add_record);
        AddCharacterScore add = AppDriver.next(students, AddCharacterScore.class);
        waitVisible(add, R.id.no_user_textview);
        assertEquals(add.getString(R.string.no_user_found), textOf(add.findViewById(R.id.no_user_textview)).trim());
        assertTrue(add.findViewById(R.id.btn_continue).getVisibility() == View.GONE);
    }
}
