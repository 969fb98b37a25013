/*
 * Robolectric tests for the Home Attendance card: a student or parent reads records, and a teacher
 * lists students, deletes a record and records new attendance through the three-step add screen.
 * The static helpers (`rowWith`, `find`, `settle`, the dialog taps and `count`) are also used by
 * the character score tests. Each test resets the backend, signs in, and checks both what the
 * screens show and the rows left in the database through `Db`. Lists load from network replies, so
 * every row lookup waits until the row appears before using it.
 */
package jallera.com.sms;

import static jallera.com.sms.AppDriver.textOf;
import static jallera.com.sms.AppDriver.waitDialogWith;
import static jallera.com.sms.AppDriver.waitUntil;
import static jallera.com.sms.AppDriver.waitVisible;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import jallera.com.sms.Activities.AddAttendance;
import jallera.com.sms.Activities.Attendance;
import jallera.com.sms.Activities.StudentsAttendace;
import jallera.com.sms.Activities.UIContainer;
import jallera.com.sms.standin.Db;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The Attendance card's jobs, each started from the Home tab's Attendance card after signing in. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.resetBackend();
    }

    /** Signs in, taps the Attendance card of the Home tab and answers the screen it opens. */
    static <T extends Activity> T openAs(String email, Class<T> screen) throws Exception {
        UIContainer main = AppDriver.signIn(email);
        main.findViewById(R.id.attendance_cardview).performClick();
        return AppDriver.next(main, screen);
    }

    /** The row of a list showing this text, once the list shows it. */
    static View rowWith(Activity activity, int listId, String text) throws InterruptedException {
        // The first wait finds the row after the first reply. `settle` then lets the second reply
        // replace the list, and the row is looked up again, so the view returned belongs to the
        // final list.
        waitUntil(() -> find(activity.findViewById(listId), text) != null);
        settle();
        waitUntil(() -> find(activity.findViewById(listId), text) != null);
        return find(activity.findViewById(listId), text);
    }

    static View find(ViewGroup list, String text) {
        // Yields null when the list is missing, hidden or has no child with the text. Only the
        // children the list currently holds are searched.
        for (int i = 0; list != null && list.isShown() && i < list.getChildCount(); i++) {
            if (textOf(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Lets a second reply to the same screen (Attendance asks twice on opening) land. */
    static void settle() throws InterruptedException {
        // The deadline is fixed before the wait, so the condition turns true once 400 ms of
        // wall-clock time have passed.
        long end = System.currentTimeMillis() + 400;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    /** Taps an entry of the list dialog on show. */
    static void chooseInDialog(int index) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The index serves as both position and id, with no item view. Attendance rows use entry 1
        // to reach delete; character scores use entry 0.
        dialog.getListView().performItemClick(null, index, index);
        AppDriver.idle();
    }

    /**
     * `which` is a `DialogInterface` button constant such as `BUTTON_POSITIVE`. Idling afterwards
     * lets the click's work run before the next check.
     */
    static void tapDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        AppDriver.idle();
    }

    static int count(String sql, Object... args) throws Exception {
        // Counts the rows a query returns, so tests can check the tables directly after a UI
        // action.
        return Db.rows(sql, args).length();
    }

    @Test
    public void aStudentReadsOwnAttendanceSplitByClassLevelAndOpensARow() throws Exception {
        // Taken before opening. The last line waits until the count falls back to this value, so
        // the screen's requests finish inside the test.
        long threads = AppDriver.volleyThreads();
        Attendance attendance = openAs(AppDriver.STUDENT, Attendance.class);
        View maths = rowWith(attendance, R.id.current_class_level_recyclerview, "Mathematics");
        rowWith(attendance, R.id.current_class_level_recyclerview, "English");
        rowWith(attendance, R.id.older_class_level_recyclerview, "English");
        // The older class-level list holds a single row, English, while the current list holds
        // Mathematics and English.
        assertEquals(1, ((ViewGroup) attendance.findViewById(R.id.older_class_level_recyclerview)).getChildCount());
        assertEquals("Term 3 Form 3 2026", textOf(attendance.findViewById(R.id.present_attendance_text)).trim());

        maths.performClick();
        AppDriver.idle();
        String sheet = textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The dialog labels its fields with three spaces after the colon, so the expected text
        // keeps that spacing.
        assertTrue(sheet, sheet.contains("Subject:   Mathematics") && sheet.contains("Teacher:   Otieno Grace Akinyi"));
        waitUntil(() -> AppDriver.volleyThreads() <= threads);
    }

    @Test
    public void noRecordsShowTheEmptyTextAndRefresh() throws Exception {
        // Removing every record of student 2 leaves the screen with nothing to list, so the
        // refresh button and empty text show.
        Db.update("DELETE FROM attendance WHERE student_id = 2");
        Attendance attendance = openAs(AppDriver.STUDENT, Attendance.class);
        waitVisible(attendance, R.id.refresh_attendance_btn);
        assertEquals(attendance.getString(R.string.no_attendance_yet), textOf(attendance.findViewById(R.id.no_attendance_textview)).trim());
    }

    @Test
    public void aParentReadsTheChosenChildsAttendance() throws Exception {
        UIContainer main = AppDriver.signIn(AppDriver.PARENT);
        main.findViewById(R.id.attendance_cardview).performClick();
        RecyclerView picker = ShadowDialog.getLatestDialog().findViewById(R.id.users_recyclerview);
        waitUntil(() -> picker.isShown() && textOf(picker).contains("Kamau Brian"));
        AppDriver.rowWith(picker, "Kamau Brian").performClick();
        Attendance attendance = AppDriver.next(main, Attendance.class);
        // For attendance the child's id travels as the `user_id` extra, whereas Achievements uses
        // `owner_id`.
        assertEquals("3", attendance.getIntent().getStringExtra("user_id"));
        rowWith(attendance, R.id.current_class_level_recyclerview, "Biology");
        rowWith(attendance, R.id.current_class_level_recyclerview, "Mathematics");
        // Exactly two rows for this child in the current class-level list.
        assertEquals(2, ((ViewGroup) attendance.findViewById(R.id.current_class_level_recyclerview)).getChildCount());
    }

    @Test
    public void aTeacherOpensAStudentsAttendanceAndDeletesARecord() throws Exception {
        // For a teacher the card opens the student list, not an attendance screen.
        StudentsAttendace students = openAs(AppDriver.TEACHER, StudentsAttendace.class);
        rowWith(students, R.id.users_recyclerview, "Wanjiru Amina Njeri");
        rowWith(students, R.id.users_recyclerview, "Kamau Brian Mwangi").performClick();
        Attendance attendance = AppDriver.next(students, Attendance.class);
        assertEquals("3", attendance.getIntent().getStringExtra("user_id"));

        rowWith(attendance, R.id.current_class_level_recyclerview, "Biology").performClick();
        // Entry 1 of the row's option list leads to the delete confirmation.
        chooseInDialog(1);
        waitDialogWith("Are you sure you want to delete this attendance record?");
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitDialogWith(attendance.getString(R.string.attendance_deleted_successfully));
        // The row has left the list and the table, and one other record of student 3 remains.
        assertEquals(null, find(attendance.findViewById(R.id.current_class_level_recyclerview), "Biology"));
        assertEquals(0, count("SELECT id FROM attendance WHERE student_id = 3 AND subject = 'Biology'"));
        assertEquals(1, count("SELECT id FROM attendance WHERE student_id = 3"));
    }

    @Test
    public void aDeleteOfARecordAlreadyGoneSaysSo() throws Exception {
        StudentsAttendace students = openAs(AppDriver.TEACHER, StudentsAttendace.class);
        rowWith(students, R.id.users_recyclerview, "Kamau Brian Mwangi").performClick();
        Attendance attendance = AppDriver.next(students, Attendance.class);
        View biology = rowWith(attendance, R.id.current_class_level_recyclerview, "Biology");
        // The record is removed behind the open screen, so the server's delete finds nothing and
        // the not-deleted message is expected.
        Db.update("DELETE FROM attendance WHERE subject = 'Biology'");
        biology.performClick();
        chooseInDialog(1);
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitDialogWith(attendance.getString(R.string.attendance_not_deleted));
    }

    @Test
    public void aTeacherWithNoStudentsSeesNoUserFound() throws Exception {
        // With every student moved to class level 4, the teacher's list comes back empty for this
        // data.
        Db.update("UPDATE users SET class_level = '4' WHERE status = 'student'");
        StudentsAttendace students = openAs(AppDriver.TEACHER, StudentsAttendace.class);
        waitVisible(students, R.id.refresh_users_btn);
        assertEquals(students.getString(R.string.no_user_found), textOf(students.findViewById(R.id.no_user_textview)).trim());
    }

    /** From the teacher's student list, the add item opens AddAttendance with its lists loaded. */
    static AddAttendance openAddAttendance(StudentsAttendace students) throws Exception {
        // Waiting for a known row makes sure the list screen has loaded before its menu item is
        // clicked.
        rowWith(students, R.id.users_recyclerview, "Wanjiru Amina Njeri");
        shadowOf(students).clickMenuItem(R.id.action_add_record);
        AddAttendance add = AppDriver.next(students, AddAttendance.class);
        // The add screen loads its own student list and a subjects list. Both must be ready before
        // a test ticks rows.
        rowWith(add, R.id.users_recyclerview, "Wanjiru Amina Njeri");
        waitUntil(() -> add.findViewById(R.id.subjects_recyclerview).getVisibility() == View.VISIBLE);
        return add;
    }

    @Test
    public void aTeacherRecordsAttendanceForChosenStudentsAndSubjects() throws Exception {
        long threads = AppDriver.volleyThreads();
        StudentsAttendace students = openAs(AppDriver.TEACHER, StudentsAttendace.class);
        AddAttendance add = openAddAttendance(students);
        // Only Wanjiru is ticked. Continue then moves to the subjects step.
        rowWith(add, R.id.users_recyclerview, "Wanjiru Amina Njeri").findViewById(R.id.checkbox).performClick();
        add.findViewById(R.id.btn_continue).performClick();
        AppDriver.idle();
        rowWith(add, R.id.subjects_recyclerview, "Chemistry").findViewById(R.id.checkbox).performClick();
        add.findViewById(R.id.btn_subject_continue).performClick();
        AppDriver.idle();

        add.findViewById(R.id.input_date).performClick();
        AppDriver.idle();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // `updateDate` takes a zero-based month. The query below expects the stored date as
        // day-month-two-digit year.
        datePicker.updateDate(2026, 0, 20);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        add.findViewById(R.id.input_time).performClick();
        AppDriver.idle();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Hour and minute in 24-hour form. They are picked only for the form to be complete, since
        // the query does not check the time.
        timePicker.updateTime(9, 30);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        add.findViewById(R.id.btn_add_attendance).performClick();
        waitDialogWith(add.getString(R.string.attendance_recorded_successfully));

        // One row for student 2 with the chosen subject, attended true, class level 3 and the
        // signed-in teacher's name. Student 3 was not ticked and gets none.
        assertEquals(1, count("SELECT id FROM attendance WHERE student_id = 2 AND subject = 'Chemistry' AND date = '20-01-26'"
                + " AND attended = 'true' AND class_level = 3 AND teacher_name = 'Mutua Daniel Kioko'"));
        assertEquals(0, count("SELECT id FROM attendance WHERE student_id = 3 AND subject = 'Chemistry'"));

        // The student list stays open beneath the add screen, so its row leads straight to the new
        // record.
        rowWith(students, R.id.users_recyclerview, "Wanjiru Amina Njeri").performClick();
        Attendance attendance = AppDriver.next(students, Attendance.class);
        rowWith(attendance, R.id.current_class_level_recyclerview, "Chemistry");
        waitUntil(() -> AppDriver.volleyThreads() <= threads);
    }

    @Test
    public void uncheckingOneStudentAfterSelectAllKeepsTheOthers() throws Exception {
        AddAttendance add = openAddAttendance(openAs(AppDriver.TEACHER, StudentsAttendace.class));
        add.findViewById(R.id.select_all_students).performClick();
        rowWith(add, R.id.users_recyclerview, "Wanjiru Amina Njeri").findViewById(R.id.checkbox).performClick();
        AppDriver.idle();
        // After select all, unticking one student leaves the other ticked, and continue still
        // reaches the second step.
        assertTrue(((CheckBox) rowWith(add, R.id.users_recyclerview, "Kamau Brian Mwangi").findViewById(R.id.checkbox)).isChecked());
        add.findViewById(R.id.btn_continue).performClick();
        AppDriver.idle();
        assertTrue(add.findViewById(R.id.layout_two).isShown());
    }

    @Test
    public void aTickedRowReusedForTheNextStudentOrSubjectKeepsTheTick() throws Exception {
        AddAttendance add = openAddAttendance(openAs(AppDriver.TEACHER, StudentsAttendace.class));
        // Run on the student list and then on the subjects list. Each step is expected to advance
        // afterwards.
        tickThenReuse(add.findViewById(R.id.users_recyclerview));
        add.findViewById(R.id.btn_continue).performClick();
        AppDriver.idle();
        assertTrue(add.findViewById(R.id.layout_two).isShown());
        tickThenReuse(add.findViewById(R.id.subjects_recyclerview));
        add.findViewById(R.id.btn_subject_continue).performClick();
        AppDriver.idle();
        assertTrue(add.findViewById(R.id.layout_three).isShown());
    }

    /** Ticks the first row's box, then the list binds that row holder to the second row. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void tickThenReuse(RecyclerView list) {
        // Calling the adapter directly stands in for recycling: one holder is created, bound to
        // item 0 and ticked.
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(row, 0);
        row.itemView.findViewById(R.id.checkbox).performClick();
        // Binding the same holder to item 1 is what a scroll does with a reused row. The caller
        // then expects continue to pass, so a selection must survive the rebind.
        adapter.onBindViewHolder(row, 1);
    }

    @Test
    public void addingAttendanceChecksPicksFieldsAndTheReply() throws Exception {
        AddAttendance add = openAddAttendance(openAs(AppDriver.TEACHER, StudentsAttendace.class));
        // Continue with no student ticked shows the warning, and the test closes it before the
        // next step.
        add.findViewById(R.id.btn_continue).performClick();
        waitDialogWith("Please select at least one student!");
        ShadowDialog.getLatestDialog().dismiss();

        add.findViewById(R.id.select_all_students).performClick();
        add.findViewById(R.id.btn_continue).performClick();
        AppDriver.idle();
        // Students are chosen but no subject, so the subjects step refuses to continue.
        add.findViewById(R.id.btn_subject_continue).performClick();
        waitDialogWith("Please select at least one subject!");
        ShadowDialog.getLatestDialog().dismiss();

        add.findViewById(R.id.select_all_subjects).performClick();
        add.findViewById(R.id.btn_subject_continue).performClick();
        AppDriver.idle();
        // Date and time are still empty, so sending gives the all-fields-required message.
        add.findViewById(R.id.btn_add_attendance).performClick();
        waitDialogWith(add.getString(R.string.all_fields_are_required));
        ShadowDialog.getLatestDialog().dismiss();

        // The chosen students leave the school before the teacher sends the record.
        ((android.widget.TextView) add.findViewById(R.id.input_date)).setText("20-01-26");
        ((android.widget.TextView) add.findViewById(R.id.input_time)).setText("09:30 AM");
        // With every student removed, the server refuses the insert. The not-recorded message
        // shows and the attendance table keeps its five rows.
        Db.update("DELETE FROM users WHERE status = 'student'");
        add.findViewById(R.id.btn_add_attendance).performClick();
        waitDialogWith(add.getString(R.string.attendance_not_recorded));
        assertEquals(5, count("SELECT id FROM attendance"));
        // The first layout stays hidden, so the screen has not gone back to the student step.
        assertFalse(add.findViewById(R.id.layout_one).isShown());
    }
}
