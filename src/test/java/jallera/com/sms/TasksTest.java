/*
 * Robolectric tests of the tasks tab in the main container and the screens it opens. Students tap
 * a task to open TaskViewer and post an answer. Teachers tap one to get a dialog whose items open
 * EditTask, ViewAndGradeTaskAnswers or a delete confirmation, and they add tasks from the toolbar
 * menu. Each action is checked against the rows Db reads back, and rows deleted through Db between
 * steps turn the next server reply into a failure whose dialog is expected. The private helpers
 * find rows and pages by their text, wait for lists to settle and fill fields by id.
 */
package jallera.com.sms;

import static jallera.com.sms.AppDriver.idle;
import static jallera.com.sms.AppDriver.next;
import static jallera.com.sms.AppDriver.textOf;
import static jallera.com.sms.AppDriver.waitDialogWith;
import static jallera.com.sms.AppDriver.waitUntil;
import static jallera.com.sms.AppDriver.waitVisible;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import io.github.kexanie.library.MathView;
import jallera.com.sms.Activities.AddTask;
import jallera.com.sms.Activities.EditTask;
import jallera.com.sms.Activities.TaskViewer;
import jallera.com.sms.Activities.UIContainer;
import jallera.com.sms.Activities.ViewAndGradeTaskAnswers;
import jallera.com.sms.standin.Db;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Every test runs on a 360 by 800 dp screen; row and page lookups only see laid-out children, so
 * the screen size limits which rows they can find.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class TasksTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.resetBackend();
    }

    @Test
    public void theTabListsTheClassTasksAndTheSearchFiltersThem() throws Exception {
        UIContainer main = tasksTab(AppDriver.STUDENT);
        String shown = textOf(list(main));
        // The student sees four tasks, counted from the adapter rather than the laid-out rows.
        assertEquals(4, list(main).getAdapter().getItemCount());
        assertTrue(shown.contains("Mathematics: Algebra basics\n2 Tasks\n2 hours\nStatus: open\nBy: Otieno Grace Akinyi"));
        assertTrue(shown.contains("Mathematics: Geometry revision\n3 Tasks\n3 days\nStatus: closed"));
        assertTrue(shown.contains("English: Essay writing"));
        // Students get no add-task item in the toolbar menu.
        assertFalse(menu(main).findItem(R.id.action_add_task).isVisible());

        // Search ignores case, and the second query finds the essay task by text outside its
        // title.
        search(main, "QUAD", "Mathematics: Quadratic equations");
        search(main, "Mutua", "English: Essay writing");
    }

    @Test
    public void anErrorReplyShowsNoTasksFoundAndRefreshLoadsAgain() throws Exception {
        // With the tasks table empty, the list load fails into the no-tasks message; reseeding
        // then lets refresh bring back all four rows.
        Db.update("DELETE FROM tasks");
        UIContainer main = AppDriver.signIn(AppDriver.STUDENT);
        main.findViewById(R.id.nav_tasks).performClick();
        assertEquals("No tasks found", ((TextView) waitVisible(main, R.id.no_tasks_textview)).getText().toString());
        AppDriver.resetBackend();
        waitVisible(main, R.id.refresh_tasks_btn).performClick();
        waitUntil(() -> list(main).isShown() && list(main).getAdapter().getItemCount() == 4);
        assertFalse(main.findViewById(R.id.no_tasks_textview).isShown());
    }

    @Test
    public void aStudentSeesTheirGradedAnswerAndUpdatesIt() throws Exception {
        TaskViewer viewer = openAsStudent("Algebra basics");
        assertEquals("Simplify 3x + 2x - 4 and solve 2x = 10.", text(viewer, R.id.question_textview));
        assertEquals("5x - 4; x = 5", text(viewer, R.id.user_answer_textview));
        assertEquals("Seen and marked by Otieno Grace Akinyi; your score is: 8", text(viewer, R.id.score_textview));

        post(viewer, "5x - 4; x = 5 (checked)");
        waitDialogWith("Answer updated");
        // Posting for a task already answered updates the stored row of student 2 on task 1.
        assertEquals("5x - 4; x = 5 (checked)", answer(2, 1).getString("task_answer"));
    }

    @Test
    public void aStudentAnswersALatexTaskForTheFirstTime() throws Exception {
        TaskViewer viewer = openAsStudent("Quadratic equations");
        // The Java escapes leave single backslashes, so the MathView and the plain question text
        // both get the same LaTeX delimiters.
        String question = "Solve \\(x^2 - 5x + 6 = 0\\).";
        assertEquals(question, ((MathView) viewer.findViewById(R.id.math_view)).getText());
        assertTrue(viewer.findViewById(R.id.math_view).isShown());
        assertEquals(question, text(viewer, R.id.question_textview));
        // With no answer yet, the answer field holds a placeholder text.
        assertEquals("No task answer yet", text(viewer, R.id.add_answer_edit_text));

        // A blank answer is refused before a first answer is stored along with the student's name.
        post(viewer, "  ");
        waitDialogWith("Answer is required");
        post(viewer, "x = 2 or x = 3");
        waitDialogWith("Answer submitted");
        JSONObject stored = answer(2, 2);
        assertEquals("x = 2 or x = 3", stored.getString("task_answer"));
        assertEquals("Wanjiru Amina Njeri", stored.getString("student_name"));

        // Removing the task makes the next post fail with the generic error dialog.
        Db.update("DELETE FROM tasks WHERE title = 'Quadratic equations'");
        post(viewer, "x = 3");
        waitDialogWith("Error message");
    }

    @Test
    public void aClosedTaskRefusesAnswers() throws Exception {
        TaskViewer viewer = openAsStudent("Geometry revision");
        post(viewer, "153.9 cm squared");
        // The closed task refuses the new answer and the stored one is unchanged.
        waitDialogWith("Sorry this task is closed for modifications!!!");
        assertEquals("154 cm squared", answer(2, 3).getString("task_answer"));
    }

    @Test
    public void aTeacherAddsATask() throws Exception {
        UIContainer main = tasksTab(AppDriver.TEACHER);
        assertTrue(menu(main).findItem(R.id.action_add_task).isVisible());
        // Runs the menu item as a tap would and expects AddTask to start.
        menu(main).performIdentifierAction(R.id.action_add_task, 0);
        AddTask add = next(main, AddTask.class);
        // The form comes prefilled with the teacher's class level and name.
        assertEquals("3", text(add, R.id.input_class_level));
        assertEquals("Otieno Grace Akinyi", text(add, R.id.input_instructor_name));
        // Submitting the untouched form is refused first.
        add.findViewById(R.id.btn_update).performClick();
        waitDialogWith("All fields are required");

        type(add, R.id.input_subject, "Mathematics");
        type(add, R.id.input_title, "Fractions");
        type(add, R.id.input_question, "Add 1/2 and 1/3.");
        type(add, R.id.input_class_no_of_questions, "1");
        type(add, R.id.input_class_task_time, "30 minutes");
        type(add, R.id.input_is_task_completed, "No");
        add.findViewById(R.id.btn_update).performClick();
        waitDialogWith("Task uploaded successfully");
        JSONObject task = Db.row("SELECT * FROM tasks WHERE title = 'Fractions'");
        // Joins the stored fields with pipes so one comparison checks question, class level,
        // creator id 1, teacher name and completion flag.
        assertEquals("Add 1/2 and 1/3.|3|1|Otieno Grace Akinyi|No", task.getString("question") + "|" + task.getInt("class_level")
                + "|" + task.getInt("created_by_teacher_id") + "|" + task.getString("teacher_name") + "|" + task.getString("is_task_completed"));
        // A successful upload clears the form.
        assertEquals("", text(add, R.id.input_title));
    }

    @Test
    public void aTeacherEditsATask() throws Exception {
        UIContainer main = tasksTab(AppDriver.TEACHER);
        // Item 0 of the teacher's dialog is Edit.
        pick(main, "Algebra basics", 0);
        EditTask edit = next(main, EditTask.class);
        assertEquals("Simplify 3x + 2x - 4 and solve 2x = 10.", text(edit, R.id.input_question));
        // An emptied title is refused like an empty new task.
        type(edit, R.id.input_title, "");
        edit.findViewById(R.id.btn_update).performClick();
        waitDialogWith("All fields are required");

        type(edit, R.id.input_title, "Algebra basics II");
        type(edit, R.id.input_is_task_completed, "Yes");
        edit.findViewById(R.id.btn_update).performClick();
        waitDialogWith("Task updated successfully");
        assertEquals("Yes", Db.row("SELECT * FROM tasks WHERE title = 'Algebra basics II'").getString("is_task_completed"));

        // With every task gone, the same update fails.
        Db.update("DELETE FROM tasks");
        edit.findViewById(R.id.btn_update).performClick();
        waitDialogWith("Task not updated");
    }

    @Test
    public void aTeacherPagesThroughTheAnswersAndGradesThem() throws Exception {
        UIContainer main = tasksTab(AppDriver.TEACHER);
        // Item 1 opens the answers, one pager page per answer.
        pick(main, "Algebra basics", 1);
        ViewAndGradeTaskAnswers answers = next(main, ViewAndGradeTaskAnswers.class);
        ViewPager pager = waitVisible(answers, R.id.task_answer_viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        // The page is found by the student's name among the pages the pager has created.
        assertTrue(textOf(page(pager, "Wanjiru Amina Njeri")).contains("Current Grade: 8\n5x - 4; x = 5"));

        // The next button moves to the second answer; idling lets the page change settle before
        // the index is read.
        answers.findViewById(R.id.next_button).performClick();
        idle();
        assertEquals(1, pager.getCurrentItem());
        View brian = page(pager, "Kamau Brian Mwangi");
        // A blank grade is refused, then grade 7 is stored on student 3's answer to task 1.
        type(brian, R.id.input_student_task_grade, "");
        brian.findViewById(R.id.btn_update).performClick();
        waitDialogWith("Task grade required");
        type(brian, R.id.input_student_task_grade, "7");
        brian.findViewById(R.id.btn_update).performClick();
        waitDialogWith("Student graded");
        assertEquals("7", answer(3, 1).getString("score"));

        // With all answers removed, the same grade fails.
        Db.update("DELETE FROM task_answers");
        brian.findViewById(R.id.btn_update).performClick();
        waitDialogWith("Could not grade student");

        // A task without answers shows the empty message instead of pages.
        pick(main, "Quadratic equations", 1);
        ViewAndGradeTaskAnswers none = next(main, ViewAndGradeTaskAnswers.class);
        assertEquals("No tasks answer yet", ((TextView) waitVisible(none, R.id.no_task_answer_textview)).getText().toString());
    }

    @Test
    public void aTeacherDeletesATaskAfterConfirming() throws Exception {
        // Remembers the request thread count so the last wait holds until this test's requests
        // have ended.
        long threads = AppDriver.volleyThreads();
        UIContainer main = tasksTab(AppDriver.TEACHER);
        delete(main, "Algebra basics");
        waitDialogWith("Task deleted");
        // The teacher's list drops to two rows and the deleted task's row is gone from Db.
        waitUntil(() -> list(main).getAdapter().getItemCount() == 2);
        assertFalse(textOf(list(main)).contains("Algebra basics"));
        assertNull(Db.row("SELECT * FROM tasks WHERE title = 'Algebra basics'"));

        // A task already removed from Db makes the confirmed delete fail.
        Db.update("DELETE FROM tasks WHERE title = 'Quadratic equations'");
        delete(main, "Quadratic equations");
        waitDialogWith("Task not deleted");
        waitUntil(() -> AppDriver.volleyThreads() <= threads);
    }

    @Test
    public void deletingWhileSearchingRemovesThatTaskFromBothLists() throws Exception {
        UIContainer main = tasksTab(AppDriver.TEACHER);
        // Filters the list to the one task before deleting it.
        search(main, "Geometry", "Geometry revision");
        delete(main, "Geometry revision");
        waitDialogWith("Task deleted");
        // The filtered list becomes empty after the delete.
        waitUntil(() -> list(main).getAdapter().getItemCount() == 0);
        assertNull(Db.row("SELECT * FROM tasks WHERE title = 'Geometry revision'"));

        // Clearing the query brings back the full list, which must not still hold the deleted
        // task.
        search(main, "", "Algebra basics", "Quadratic equations");
        assertFalse(textOf(list(main)).contains("Geometry revision"));
    }

    /**
     * Waits until the list exists, is shown and has laid out at least one row, since findViewById
     * can return null right after the tap.
     */
    private static UIContainer tasksTab(String email) throws Exception {
        UIContainer main = AppDriver.signIn(email);
        main.findViewById(R.id.nav_tasks).performClick();
        waitUntil(() -> list(main) != null && list(main).isShown() && list(main).getChildCount() > 0);
        return main;
    }

    /**
     * Opens a task as the student and waits for the answer field before checking the title, so the
     * viewer has bound the task.
     */
    private static TaskViewer openAsStudent(String title) throws Exception {
        UIContainer main = tasksTab(AppDriver.STUDENT);
        row(main, title).performClick();
        TaskViewer viewer = next(main, TaskViewer.class);
        waitVisible(viewer, R.id.answer_input_layout);
        assertEquals(title, text(viewer, R.id.title_textview));
        return viewer;
    }

    private static RecyclerView list(Activity main) {
        return main.findViewById(R.id.tasks_recyclerview);
    }

    /**
     * Scans only the rows currently laid out and fails the test when none contains the title.
     */
    private static View row(UIContainer main, String title) {
        RecyclerView list = list(main);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (textOf(list.getChildAt(i)).contains(title)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * Same scan over the pager's created pages, keyed by a student's name.
     */
    private static View page(ViewPager pager, String student) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (textOf(pager.getChildAt(i)).contains(student)) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page of " + student);
    }

    /**
     * Waits until the toolbar's menu has been inflated, seen by the search item existing, before
     * returning it.
     */
    private static android.view.Menu menu(UIContainer main) throws Exception {
        Toolbar toolbar = main.findViewById(R.id.userhome_navigation_opener_include);
        waitUntil(() -> toolbar.getMenu().findItem(R.id.action_search) != null);
        return toolbar.getMenu();
    }

    /** Types the query into the toolbar's search box and waits for exactly these rows. */
    private static void search(UIContainer main, String query, String... rows) throws Exception {
        ((SearchView) menu(main).findItem(R.id.action_search).getActionView()).setQuery(query, false);
        // Both counts must match so the adapter has filtered and the layout has caught up; with
        // submit false, the filtering has to follow the text change alone.
        waitUntil(() -> list(main).getAdapter().getItemCount() == rows.length && list(main).getChildCount() == rows.length
                && java.util.Arrays.stream(rows).allMatch(textOf(list(main))::contains));
    }

    /** Taps a teacher's task and picks an item of its dialog (Edit, View Answers, Delete). */
    private static void pick(UIContainer main, String title, int item) {
        row(main, title).performClick();
        // Clicks by position on the latest alert dialog, then idles so the started screen or next
        // dialog exists.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle();
    }

    private static void delete(UIContainer main, String title) {
        // Item 2 leads to the confirmation, and its positive button confirms the delete.
        pick(main, title, 2);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(textOf(confirm.getWindow().getDecorView()).contains("Are you sure you want to delete this task?"));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static void post(TaskViewer viewer, String answer) {
        // Finds the answer field under the content root, then taps post.
        type(viewer.findViewById(android.R.id.content), R.id.add_answer_edit_text, answer);
        viewer.findViewById(R.id.post_answer_btn).performClick();
    }

    private static JSONObject answer(int studentId, int taskId) throws Exception {
        // Reads the stored answer of one student to one task, or null when there is none.
        return Db.row("SELECT * FROM task_answers WHERE student_id = ? AND task_id = ?", studentId, taskId);
    }

    /**
     * Fills a field by id under the activity's content root; the View overload serves pager pages
     * that are not whole activities.
     */
    private static void type(Activity activity, int id, String value) {
        type(activity.findViewById(android.R.id.content), id, value);
    }

    private static void type(View root, int id, String value) {
        ((TextView) root.findViewById(id)).setText(value);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
