/*
 * Drives the app's course screens end to end under Robolectric, checking both what the views show
 * and the rows the backend database holds afterwards. Each test resets the backend and signs in as
 * a parent, student or teacher. From the Home tab's Classes list it walks into reading a course,
 * adding or editing a course, or adding, editing and deleting sections. A file pick is simulated
 * by registering a content URI stream and answering the chooser the activity started last, so pick
 * must follow the click that opened that chooser. Stepper forms are driven by Continue taps and
 * the open step's first visible text field, so the counts passed to next encode the step order.
 */
package jallera.com.sms;

import static jallera.com.sms.AppDriver.TEACHER;
import static jallera.com.sms.AppDriver.STUDENT;
import static jallera.com.sms.AppDriver.idle;
import static jallera.com.sms.AppDriver.textOf;
import static jallera.com.sms.AppDriver.waitDialogWith;
import static jallera.com.sms.AppDriver.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.example.jean.jcplayer.view.JcPlayerView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import io.github.kexanie.library.MathView;
import jallera.com.sms.Activities.AddCourse;
import jallera.com.sms.Activities.AddCourseSection;
import jallera.com.sms.Activities.Classes;
import jallera.com.sms.Activities.CourseSections;
import jallera.com.sms.Activities.CourseViewer;
import jallera.com.sms.Activities.UIContainer;
import jallera.com.sms.standin.Db;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import tcking.github.com.giraffeplayer2.VideoView;

/**
 * The fixed screen size and legacy graphics give pager pages a real, fixed width, which shownPage
 * needs to find the page on show by its left offset.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@Config(qualifiers = "w360dp-h800dp")
public class ClassesTest {
    /**
     * Base URL of every uploaded file the tests check; stored() strips it to get the upload's
     * name, so "…/uploads/x.pdf" becomes "x.pdf".
     */
    private static final String UPLOADS = "https://school-portal.example/SMS/uploads/";
    /**
     * Image bytes handed to the image pickers so the screens' compression has a real picture to
     * work on.
     */
    private static final byte[] PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFUlEQVR4nGNgaO4nDY1qGNUwfDUAABydEhAWP4gMAAAAAElFTkSuQmCC");

    @Before
    public void setUp() throws Exception {
        // Each test starts from the same seeded rows, so ids such as course 1 or section 3 mean
        // the same thing in every test.
        AppDriver.resetBackend();
        // The permission is granted up front so the download buttons in the reading test go
        // straight to the DownloadManager.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(AppDriver.Picked.class, "picked");
    }

    @Test
    public void theListShowsTheCoursesOfTheClassLevelAndFilters() throws Exception {
        // The expected count is read from the database (courses of level '3'), so the test holds
        // however many seeded courses share that level.
        Classes classes = openClasses(AppDriver.PARENT); // a parent: the class level of the children
        RecyclerView list = classes.findViewById(R.id.courses_recyclerview);
        assertEquals(Db.rows("SELECT id FROM courses WHERE course_level = '3'").length(), list.getAdapter().getItemCount());
        String shown = textOf(list);
        // Each row's text runs title, section count, instructor, time range and the start label,
        // in that order.
        assertTrue(shown, shown.contains("Mathematics\n3 Sections\nInstructor: Otieno Grace Akinyi\n8:00 AM - 9:00 AM\nStart course"));
        assertTrue(shown, shown.contains("English") && shown.contains("Physics") && !shown.contains("History"));

        // the course images load first (a late image callback reads the list by its old position)
        waitUntil(() -> findOrNull(list, v -> v.getId() == R.id.course_image
                && !((ImageView) v).getDrawable().getClass().getSimpleName().equals("PicassoDrawable")) == null);
        // A parent does not get the add action, which shows only for teachers.
        Toolbar toolbar = classes.findViewById(R.id.userhome_navigation_opener_include);
        assertFalse(toolbar.getMenu().findItem(R.id.action_add_task).isVisible());
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("Mutua", false);
        // Both the adapter count and the child count are awaited, since the filtered adapter
        // updates before the list is laid out again.
        waitUntil(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        assertTrue(textOf(list).startsWith("English\n"));
    }

    @Test
    public void errorRepliesShowNothingFound() throws Exception {
        UIContainer main = AppDriver.signIn(STUDENT);
        Classes classes = openClasses(main);
        tapCourse(classes, "Physics");
        CourseViewer viewer = AppDriver.next(classes, CourseViewer.class);
        assertEquals("No course content yet", ((TextView) AppDriver.waitVisible(viewer, R.id.no_course_content_textview)).getText().toString());
        assertTrue(viewer.findViewById(R.id.refresh_course_content_btn).isShown());

        // With no rows left, reopening Classes shows the empty text and refresh button instead of
        // a list.
        Db.update("DELETE FROM courses");
        classes = openClasses(main);
        assertEquals("No courses found", ((TextView) classes.findViewById(R.id.no_courses_textview)).getText().toString());
        assertTrue(classes.findViewById(R.id.refresh_courses_btn).isShown());
    }

    @Test
    public void aStudentReadsTheSectionsPageByPageAndDownloads() throws Exception {
        Classes classes = openClasses(STUDENT);
        tapCourse(classes, "Mathematics");
        CourseViewer viewer = AppDriver.next(classes, CourseViewer.class);
        AppDriver.waitVisible(viewer, R.id.course_content_container);
        assertEquals("Mathematics", viewer.getSupportActionBar().getTitle().toString());

        View page = shownPage(viewer);
        assertTrue(textOf(page).startsWith("Section 1: 15 min\nIntroduction to Algebra\nAlgebra uses letters for numbers.\n"));
        assertTrue(page.findViewById(R.id.section_img).isShown());
        assertEquals(UPLOADS + "lesson1.mp4", ((VideoView) page.findViewById(R.id.video_view)).getVideoPath());
        assertEquals(UPLOADS + "lesson1.mp3", ((JcPlayerView) page.findViewById(R.id.jcplayer)).getMyPlaylist().get(0).getPath());
        // Clicked in the order image, video, document, audio, which is the order the queued URIs
        // are later compared in.
        for (int id : new int[]{R.id.download_image_btn, R.id.download_video_btn, R.id.download_document_btn, R.id.download_audio_btn}) {
            page.findViewById(id).performClick();
        }
        DownloadManager downloads = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        List<String> queued = new ArrayList<>();
        // Requests are read back by ids 0 up to the request count, so the list follows the order
        // the clicks queued them.
        for (long id = 0; id < shadowOf(downloads).getRequestCount(); id++) {
            queued.add(shadowOf(shadowOf(downloads).getRequest(id)).getUri().toString());
        }
        assertEquals(List.of(UPLOADS + "section1.png", UPLOADS + "lesson1.mp4", UPLOADS + "algebra.pdf", UPLOADS + "lesson1.mp3"), queued);

        // Section 2 carries math text and an embedded web video instead of a server file, so its
        // image and video download button stay hidden.
        viewer.findViewById(R.id.next_button).performClick();
        page = shownPage(viewer);
        assertTrue(textOf(page).startsWith("Section 2: 20 min\nQuadratic equations\n"));
        MathView math = page.findViewById(R.id.math_view_course_content);
        assertTrue(math.isShown() && math.getText().startsWith("$$x = \\frac{-b"));
        assertEquals("https://www.youtube.com/embed/E83POT3KS9Y", shadowOf((WebView) page.findViewById(R.id.youtube_video_loader)).getLastLoadedUrl());
        assertFalse(page.findViewById(R.id.section_img).isShown() || page.findViewById(R.id.download_video_btn).isShown());
    }

    @Test
    public void theFirstSectionGetsItsImageThoughTheNextPageIsBuiltFirst() throws Exception {
        Classes classes = openClasses(STUDENT);
        // Dropping the URL from the memory cache makes the image load asynchronously, which is the
        // case under test.
        com.squareup.picasso.Picasso.get().invalidate(UPLOADS + "section1.png"); // not in the memory cache
        tapCourse(classes, "Mathematics");
        CourseViewer viewer = AppDriver.next(classes, CourseViewer.class);
        AppDriver.waitVisible(viewer, R.id.course_content_container);
        ImageView image = shownPage(viewer).findViewById(R.id.section_img);
        // The drawable class turns into PicassoDrawable only once the loaded image is set on the
        // view.
        waitUntil(() -> image.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
    }

    @Test
    public void aTeacherAddsACourseWithAPickedImage() throws Exception {
        Classes classes = openClasses(TEACHER);
        Toolbar toolbar = classes.findViewById(R.id.userhome_navigation_opener_include);
        assertEquals("Add Course", toolbar.getMenu().findItem(R.id.action_add_task).getTitle().toString());
        shadowOf(classes).clickMenuItem(R.id.action_add_task);
        AddCourse add = AppDriver.next(classes, AddCourse.class);
        assertEquals("Otieno Grace Akinyi", text(add, R.id.input_teacher_name));
        assertEquals("3", text(add, R.id.input_course_level));
        type(add, R.id.input_course_title, "Biology");
        type(add, R.id.input_course_sections, "5");
        type(add, R.id.input_course_time, "10:00 AM - 11:00 AM");
        add.findViewById(R.id.input_course_image).performClick();
        pick(add, "cell.png", PNG);
        assertEquals("cell.png", text(add, R.id.input_course_image));
        // The upload is sent only after compression, since the screen keeps the compressed image
        // for the upload.
        waitCompressed(add, AddCourse.class);
        add.findViewById(R.id.btn_upload_course).performClick();
        waitDialogWith("Course uploaded successfully");
        // A successful upload clears the form, so an empty title shows the save went through.
        assertEquals("", text(add, R.id.input_course_title));
        JSONObject course = Db.row("SELECT * FROM courses WHERE title = 'Biology'");
        // The last part is the creating teacher's id, 1 in the seeded data.
        assertEquals("5|Otieno Grace Akinyi|10:00 AM - 11:00 AM|3|1", course.getString("sections") + "|" + course.getString("teacher_name")
                + "|" + course.getString("course_time") + "|" + course.getString("course_level") + "|" + course.getInt("created_by_teacher_id"));
        assertTrue(course.getString("image").startsWith(UPLOADS) && course.getString("image").endsWith(".jpg"));
    }

    @Test
    public void addCourseAsksForEveryFieldAndAnImage() throws Exception {
        Classes classes = openClasses(TEACHER);
        shadowOf(classes).clickMenuItem(R.id.action_add_task);
        AddCourse add = AppDriver.next(classes, AddCourse.class);
        add.findViewById(R.id.btn_upload_course).performClick();
        waitDialogWith("All fields are required");
        type(add, R.id.input_course_title, "Biology");
        type(add, R.id.input_course_sections, "5");
        type(add, R.id.input_course_time, "10:00 AM");
        add.findViewById(R.id.input_course_image).performClick();
        pick(add, "cloud-photo.png", PNG);
        assertEquals("cloud-photo.png", text(add, R.id.input_course_image));
        add.findViewById(R.id.btn_upload_course).performClick();
        waitDialogWith("Please select an image first");
        assertNull(Db.row("SELECT id FROM courses WHERE title = 'Biology'"));
    }

    @Test
    public void aTeacherEditsACourseKeepingItsImage() throws Exception {
        Classes classes = openClasses(TEACHER);
        tapCourse(classes, "Mathematics");
        AppDriver.chooseItem("Edit");
        AddCourse edit = AppDriver.next(classes, AddCourse.class);
        assertEquals(UPLOADS + "course1.png", text(edit, R.id.input_course_image));
        assertEquals("Mathematics|3|3|Otieno Grace Akinyi|8:00 AM - 9:00 AM", text(edit, R.id.input_course_title) + "|" + text(edit, R.id.input_course_level)
                + "|" + text(edit, R.id.input_course_sections) + "|" + text(edit, R.id.input_teacher_name) + "|" + text(edit, R.id.input_course_time));
        type(edit, R.id.input_course_title, "Pupil's Mathematics");
        edit.findViewById(R.id.btn_upload_course).performClick();
        waitDialogWith("Course uploaded successfully");
        JSONObject course = Db.row("SELECT title, image FROM courses WHERE id = 1");
        // The saved title has lost its apostrophe: "Pupil's Mathematics" is stored as "Pupils
        // Mathematics".
        assertEquals("Pupils Mathematics " + UPLOADS + "course1.png", course.getString("title") + " " + course.getString("image"));

        // With the row gone the same save fails, and the screen shows the backend's error reply.
        Db.update("DELETE FROM courses WHERE id = 1");
        edit.findViewById(R.id.btn_upload_course).performClick();
        waitDialogWith("Error message");
    }

    @Test
    public void aTeacherEditsTheShownSectionThroughTheUploadChain() throws Exception {
        CourseSections sections = openSections(AppDriver.signIn(TEACHER), "Mathematics");
        assertEquals("Mathematics Contents", sections.getSupportActionBar().getTitle().toString());
        View page = shownPage(sections);
        // The first step holds the section position, 1 for the first page.
        assertEquals("1", field(page).getText().toString());
        // Two Continues pass position and time to reach the title step; two more later skip the
        // text step to reach the image step.
        next(page, 2);
        field(page).setText("Algebra basics");
        next(page, 2);
        find(page, v -> v instanceof ImageView && !(v instanceof android.widget.ImageButton) && v.isShown()).performClick();
        pick(sections, "board.png", PNG);
        // Read with a null owner, so on this screen the compressed image sits in a static field.
        Field image = CourseSections.class.getDeclaredField("commpressedImage");
        image.setAccessible(true);
        waitUntil(() -> get(image, null) != null);
        next(page, 1);
        field(page).performClick();
        pick(sections, "lesson.mp4", "video-bytes".getBytes());
        assertEquals("lesson.mp4", field(page).getText().toString());
        next(page, 1);
        field(page).performClick();
        pick(sections, "notes.pdf", "pdf-bytes".getBytes());
        next(page, 1);
        field(page).performClick();
        pick(sections, "talk.mp3", "audio-bytes".getBytes());
        next(page, 1);
        tap(page, "Confirm");
        waitDialogWith("Section updated successfully");

        JSONObject row = Db.row("SELECT * FROM course_contents WHERE id = 1");
        // video_from reads "server" because a video file was picked, not a link typed.
        assertEquals("Algebra basics|1|15 min|server", row.getString("section_title") + "|" + row.getInt("section_position")
                + "|" + row.getString("section_estimated_time") + "|" + row.getString("video_from"));
        assertTrue(row.getString("section_image_url").endsWith(".jpg"));
        assertArrayEquals("video-bytes".getBytes(), stored(row.getString("section_video_url")));
        assertArrayEquals("pdf-bytes".getBytes(), stored(row.getString("section_document_url")));
        assertArrayEquals("audio-bytes".getBytes(), stored(row.getString("section_audio_url")));
        // Section 2 is untouched, so the save changes only the shown section's row.
        assertEquals("Quadratic equations", Db.row("SELECT section_title FROM course_contents WHERE id = 2").getString("section_title"));
        ShadowDialog.getLatestDialog().dismiss();
        tap(page, "Confirm"); // saved again without picking anything: the stored image and files stay
        waitDialogWith("Section updated successfully");
        JSONObject again = Db.row("SELECT * FROM course_contents WHERE id = 1");
        for (String column : new String[]{"section_image_url", "section_video_url", "section_document_url", "section_audio_url"}) {
            assertEquals(row.getString(column), again.getString(column));
        }

        // Once the row is deleted, the same save gets the backend's error reply.
        Db.update("DELETE FROM course_contents WHERE id = 1");
        tap(page, "Confirm");
        waitDialogWith("Error message");
    }

    @Test
    public void aSectionSavedWithoutANewImageKeepsItsImage() throws Exception {
        CourseSections sections = openSections(AppDriver.signIn(TEACHER), "Mathematics");
        View page = shownPage(sections);
        next(page, 8);
        tap(page, "Confirm");
        waitDialogWith("Section updated successfully");
        assertEquals(UPLOADS + "section1.png", Db.row("SELECT section_image_url FROM course_contents WHERE id = 1").getString("section_image_url"));
    }

    @Test
    public void theFilesPickedForOneSectionAreNotSavedWithTheNext() throws Exception {
        CourseSections sections = openSections(AppDriver.signIn(TEACHER), "Mathematics");
        View page = shownPage(sections);
        next(page, 4);
        find(page, v -> v instanceof ImageView && !(v instanceof android.widget.ImageButton) && v.isShown()).performClick();
        pick(sections, "board.png", PNG);
        // Null owner: the screen's compressed image is a static field.
        waitCompressed(null, CourseSections.class);
        next(page, 1);
        field(page).performClick();
        pick(sections, "lesson.mp4", "video-bytes".getBytes());
        next(page, 3);
        tap(page, "Confirm");
        waitDialogWith("Section updated successfully");
        ShadowDialog.getLatestDialog().dismiss();
        sections.findViewById(R.id.next_button).performClick();
        sections.findViewById(R.id.next_button).performClick();
        // Idling lets the pager settle after the two page changes before the shown page is looked
        // up.
        idle();
        page = shownPage(sections);
        next(page, 8);
        tap(page, "Confirm");
        waitDialogWith("Section updated successfully");
        JSONObject row = Db.row("SELECT section_image_url, section_video_url FROM course_contents WHERE id = 3");
        // Section 3 keeps "empty" in both columns, so the files picked for section 1 did not
        // travel to it.
        assertEquals("empty empty", row.getString("section_image_url") + " " + row.getString("section_video_url"));
    }

    @Test
    public void deleteAsksAndDeletesTheShownSection() throws Exception {
        UIContainer main = AppDriver.signIn(TEACHER);
        CourseSections sections = openSections(main, "Mathematics");
        sections.findViewById(R.id.next_button).performClick();
        idle();
        View page = shownPage(sections);
        assertEquals("2", field(page).getText().toString());
        page.findViewById(R.id.btn_delete_section).performClick();
        androidx.appcompat.app.AlertDialog ask = (androidx.appcompat.app.AlertDialog) waitDialogWith("Are you sure you want to delete this section?");
        // The dialog's YES button is tinted with the app's primary colour.
        assertEquals(sections.getColor(R.color.colorPrimary), ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).getCurrentTextColor());
        AppDriver.pressButton("YES");
        waitDialogWith("Section deleted");
        assertEquals("[{\"id\":1},{\"id\":3}]", Db.rows("SELECT id FROM course_contents WHERE course_id = 1 ORDER BY id").toString());
        // The pager is rebuilt from the remaining two sections, so its count drops from 3 to 2.
        waitUntil(() -> ((ViewPager) sections.findViewById(R.id.course_content_viewpager)).getAdapter().getCount() == 2);

        page = shownPage(sections);
        // Row 1 is removed from the database first; the delete of the shown page then answers
        // failure and row 3 is left.
        Db.update("DELETE FROM course_contents WHERE id = 1");
        page.findViewById(R.id.btn_delete_section).performClick();
        waitDialogWith("Are you sure");
        AppDriver.pressButton("YES");
        waitDialogWith("Section not deleted");
        assertEquals(1, Db.rows("SELECT id FROM course_contents WHERE id = 3").length());

        CourseSections empty = openSections(main, "Physics");
        assertEquals("No course content yet", ((TextView) AppDriver.waitVisible(empty, R.id.no_course_content_textview)).getText().toString());
    }

    @Test
    public void aTeacherAddsASectionThroughTheStepper() throws Exception {
        AddCourseSection add = openAddSection();
        View form = add.findViewById(R.id.vertical_stepper_form);
        assertTrue(textOf(form).contains("Minimum 1 character required"));
        assertFalse(find(form, v -> v instanceof Button && v.isShown() && ((Button) v).getText().toString().equals("Continue")).isEnabled());
        field(form).setText("4");
        next(form, 1);
        field(form).setText("12");
        // "12" has only two characters, so the time step still shows its 3-character rule.
        assertTrue(textOf(form).contains("Minimum 3 characters required"));
        field(form).setText("12 min");
        next(form, 1);
        field(form).setText("Vectors");
        next(form, 1);
        field(form).setText("\\vec{a} + \\vec{b}");
        // The text step's input is copied into the MathView preview as typed.
        assertEquals("\\vec{a} + \\vec{b}", ((MathView) form.findViewById(R.id.math_view_course_content)).getText());
        next(form, 1);
        find(form, v -> v instanceof ImageView && v.isShown()).performClick();
        pick(add, "arrow.png", PNG);
        waitCompressed(add, AddCourseSection.class);
        next(form, 1);
        ((Spinner) find(form, v -> v instanceof Spinner)).setSelection(1);
        waitUntil(() -> field(form).getHint().toString().contains("youtube"));
        field(form).setText("https://www.youtube.com/embed/abc");
        next(form, 1);
        field(form).performClick();
        pick(add, "vectors.pdf", "pdf-bytes".getBytes());
        next(form, 1);
        field(form).performClick();
        pick(add, "vectors.mp3", "audio-bytes".getBytes());
        next(form, 1);
        tap(form, "Confirm");
        waitDialogWith("Section uploaded successfully");

        JSONObject row = Db.row("SELECT * FROM course_contents WHERE section_title = 'Vectors'");
        // course_id is 1 because the section is added from the Mathematics course.
        assertEquals("1|4|12 min|youtube|https://www.youtube.com/embed/abc|\\vec{a} + \\vec{b}", row.getInt("course_id") + "|" + row.getInt("section_position")
                + "|" + row.getString("section_estimated_time") + "|" + row.getString("video_from") + "|" + row.getString("section_video_url")
                + "|" + row.getString("section_text_content"));
        assertTrue(row.getString("section_image_url").endsWith(".jpg"));
        assertArrayEquals("pdf-bytes".getBytes(), stored(row.getString("section_document_url")));
        assertArrayEquals("audio-bytes".getBytes(), stored(row.getString("section_audio_url")));
        // After a successful upload, back finishes at once; compare the discard question asked for
        // a half-filled form further down.
        add.onBackPressed();
        assertTrue(add.isFinishing());
    }

    @Test
    public void filesPickedFromAProviderWithoutACursorKeepTheSectionOpen() throws Exception {
        Robolectric.setupContentProvider(NoCursor.class, "picked");
        AddCourseSection add = openAddSection();
        View form = add.findViewById(R.id.vertical_stepper_form);
        field(form).setText("4");
        next(form, 1);
        field(form).setText("12 min");
        // Four Continues move from the time step past title, text and image to the video step.
        next(form, 4);
        for (String name : new String[]{"lesson.mp4", "notes.pdf", "talk.mp3"}) { // video, document, audio
            field(form).performClick();
            pick(add, name, "bytes".getBytes());
            assertEquals("", field(form).getText().toString());
            next(form, 1);
        }
        assertFalse(add.isFinishing());
    }

    @Test
    public void leavingAHalfFilledSectionAsksAndAnErrorReplyKeepsTheForm() throws Exception {
        // Deleting course 1 makes the upload fail, and no section row at position 5 is written.
        AddCourseSection add = openAddSection();
        View form = add.findViewById(R.id.vertical_stepper_form);
        field(form).setText("5");
        next(form, 1);
        field(form).setText("10 min");
        // Seven Continues move from the time step to Confirm: title, text, image, video, document,
        // audio, then Confirm.
        next(form, 7);
        Db.update("DELETE FROM courses WHERE id = 1");
        tap(form, "Confirm");
        waitDialogWith("Error message");
        assertEquals(0, Db.rows("SELECT id FROM course_contents WHERE section_position = 5").length());

        // The form is half filled, so back asks first; Cancel keeps the screen and Discard
        // finishes it.
        add.onBackPressed();
        waitDialogWith("Are you sure you want to discard the changes?");
        AppDriver.pressButton("Cancel");
        assertFalse(add.isFinishing());
        add.onBackPressed();
        waitDialogWith("discard");
        AppDriver.pressButton("Discard");
        assertTrue(add.isFinishing());
    }

    // ---- helpers ----

    private static Classes openClasses(String email) throws Exception {
        // Signs in as the given account, then opens its Classes list.
        return openClasses(AppDriver.signIn(email));
    }

    /** Taps the Classes card of the Home tab. */
    private static Classes openClasses(UIContainer main) throws Exception {
        main.findViewById(R.id.classes_cardview).performClick();
        Classes classes = AppDriver.next(main, Classes.class);
        RecyclerView list = classes.findViewById(R.id.courses_recyclerview);
        // Waiting for rows or for the empty text lets the helper serve both filled and empty
        // course lists.
        waitUntil(() -> list.getChildCount() > 0 || classes.findViewById(R.id.no_courses_textview).isShown());
        return classes;
    }

    private static CourseSections openSections(UIContainer main, String title) throws Exception {
        Classes classes = openClasses(main);
        // For a teacher, tapping a course opens a chooser of actions; "Sections" opens the section
        // pager.
        tapCourse(classes, title);
        AppDriver.chooseItem("Sections");
        CourseSections sections = AppDriver.next(classes, CourseSections.class);
        // The hidden loader marks that the sections have loaded, so pages exist before tests look
        // them up.
        waitUntil(() -> sections.findViewById(R.id.course_content_loader).getVisibility() == View.GONE);
        return sections;
    }

    private static AddCourseSection openAddSection() throws Exception {
        CourseSections sections = openSections(AppDriver.signIn(TEACHER), "Mathematics");
        Toolbar toolbar = sections.findViewById(R.id.userhome_navigation_opener_include);
        // On the sections screen the same toolbar action is titled for adding a section.
        assertEquals("Add Course Section", toolbar.getMenu().findItem(R.id.action_add_task).getTitle().toString());
        shadowOf(sections).clickMenuItem(R.id.action_add_task);
        return AppDriver.next(sections, AddCourseSection.class);
    }

    private static void tapCourse(Classes classes, String title) {
        AppDriver.rowWith(classes.findViewById(R.id.courses_recyclerview), title).performClick();
        // Idling runs the posted work, so the dialog or next activity the tap starts is ready.
        idle();
    }

    /** The pager page on show (pages sit side by side, one pager width each). */
    private static View shownPage(Activity activity) throws InterruptedException {
        ViewPager pager = activity.findViewById(R.id.course_content_viewpager);
        // Only direct children of the pager count; with width W, item 2 is the child whose left
        // edge is 2 × W.
        return find(pager, v -> v.getParent() == pager && v.getLeft() == pager.getCurrentItem() * pager.getWidth());
    }

    /** Taps the open step's "Continue" the given number of times. */
    private static void next(View form, int times) {
        // Each tap goes through tap(), so each Continue must be visible and enabled.
        for (int i = 0; i < times; i++) {
            tap(form, "Continue");
        }
    }

    private static void tap(View root, String text) {
        View button = find(root, v -> v instanceof Button && v.isShown() && ((Button) v).getText().toString().equals(text));
        // performClick runs the click even on a disabled view, so this check stops the test from
        // passing a step the form still refuses.
        assertTrue(text + " is enabled", button.isEnabled());
        button.performClick();
        // Idling lets the stepper open the next step before the next lookup.
        idle();
    }

    /** The first text field on show under root (the open step's). */
    private static EditText field(View root) {
        // Depth-first order puts the open step's field first, because closed steps hide their
        // fields.
        return (EditText) find(root, v -> v instanceof EditText && v.isShown());
    }

    private static View find(View root, Predicate<View> match) {
        View found = findOrNull(root, match);
        if (found == null) {
            // The message carries the tree's text, showing what was on screen when nothing
            // matched.
            throw new AssertionError("no such view under " + textOf(root));
        }
        return found;
    }

    private static View findOrNull(View root, Predicate<View> match) {
        // The search is depth-first: the root is tested first, then each child's subtree in child
        // order, and the first match wins.
        if (match.test(root)) {
            return root;
        }
        // A plain View has no children, so the loop condition ends the search there.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = findOrNull(((ViewGroup) root).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Answers the chooser the activity just started with a picked file served by the Picked provider. */
    private static void pick(Activity activity, String name, byte[] data) throws Exception {
        // The bytes are also written under the activity's cache dir with the picked name.
        Files.write(new File(activity.getCacheDir(), name).toPath(), data);
        Uri uri = Uri.parse("content://picked/" + name);
        // Registering the stream lets the screen open the content URI through its ContentResolver
        // and read these bytes.
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new java.io.ByteArrayInputStream(data));
        // This is the chooser the screen started last, so the click that opens it must come just
        // before this call.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Answers that chooser as a successful pick carrying the content URI.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
    }

    /** A picked-file provider whose queries answer no cursor at all. */
    public static class NoCursor extends AppDriver.Picked {
        @Override
        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query answers null instead of a cursor, so nothing about the file can be read
            // through it.
            return null;
        }
    }

    /** Waits for the picked image's compression to finish (the screen keeps it for its upload). */
    private static void waitCompressed(Activity activity, Class<?> type) throws Exception {
        // The field is looked up on the given class, so the class must declare it under this name.
        Field image = type.getDeclaredField("commpressedImage");
        image.setAccessible(true);
        // A null activity reads a static field, which is how the sections screen keeps it.
        waitUntil(() -> get(image, activity) != null);
    }

    private static Object get(Field field, Object owner) {
        try {
            // Wraps the checked reflective exception so it can be called from a lambda.
            return field.get(owner);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /** The bytes the stand-in keeps for an uploaded file's URL. */
    private static byte[] stored(String url) throws Exception {
        // Only URLs under UPLOADS map to a stored upload name.
        assertTrue(url, url.startsWith(UPLOADS));
        try (java.sql.PreparedStatement query = jallera.com.sms.standin.StandInServer.database()
                .prepareStatement("SELECT data FROM uploads WHERE name = ?")) {
            query.setString(1, url.substring(UPLOADS.length()));
            java.sql.ResultSet result = query.executeQuery();
            // A missing row fails the test and names the URL.
            assertTrue(url, result.next());
            return result.getBytes(1);
        }
    }
}
