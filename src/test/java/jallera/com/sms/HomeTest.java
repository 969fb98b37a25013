/*
 * Robolectric tests drive the signed-in home screen through AppDriver: the image slider, the
 * role-specific cards and drawer, the timetable dialog with its download, replace and delete
 * flows, the location card, and a parent's child pickers. Each test starts from a reset backend
 * and may seed or change tables through rows and sql. It then signs in as one of AppDriver's
 * users, clicks views, and waits for dialogs or started activities. Finally it checks both the
 * screen and the database rows. Gallery picks are answered by writing a stored upload into the
 * cache directory, registering a content provider under the "picked" authority and feeding a
 * RESULT_OK back to the pending chooser request. Downloads are checked through the last request
 * queued on the shadow DownloadManager.
 */
package jallera.com.sms;

import static jallera.com.sms.AppDriver.idle;
import static jallera.com.sms.AppDriver.signIn;
import static jallera.com.sms.AppDriver.textOf;
import static jallera.com.sms.AppDriver.waitDialogWith;
import static jallera.com.sms.AppDriver.waitUntil;
import static jallera.com.sms.AppDriver.waitVisible;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.smarteist.autoimageslider.SliderView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import jallera.com.sms.Activities.UIContainer;
import jallera.com.sms.Activities.WebViewer;
import jallera.com.sms.Fragments.LocationMap;
import jallera.com.sms.standin.StandInServer;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * The Robolectric application, set in setUp and used to grant permissions, to get the location
     * and download services, and to find the cache directory for picked pictures.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Resetting the backend before every test means each test starts from the same seeded
        // rows, so deletes and inserts in one test do not carry into the next.
        AppDriver.resetBackend();
        app = RuntimeEnvironment.getApplication();
        // Storage write permission is granted for every test, while location permission is granted
        // only by the tests that use the location card.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    // ---- slider ----

    @Test
    public void theSliderShowsTheSlidesCyclesAndOpensASlidesLink() throws Exception {
        // Slides are read in id order so that the slider's page position can index straight into
        // this array.
        JSONArray slides = rows("SELECT title, go_to_url FROM slider ORDER BY id");
        UIContainer main = signIn(AppDriver.STUDENT);
        SliderView slider = waitVisible(main, R.id.imageSlider);
        // The expected title is taken at whatever page the slider shows first rather than assuming
        // page 0.
        int shown = slider.getCurrentPagePosition();
        assertEquals(slides.getJSONObject(shown).getString("title"), slideTitle(slider));

        // Advancing the main looper by four seconds is expected to move the slider on by one page.
        // With 3 slides shown at position 2, next is (2 + 1) % 3 = 0, so the check also covers
        // wrapping back to the first slide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        int next = (shown + 1) % slides.length();
        assertEquals(next, slider.getCurrentPagePosition());
        assertEquals(slides.getJSONObject(next).getString("title"), slideTitle(slider));

        // Clicking the slider opens the slide shown after cycling, so the checks use the next
        // slide's link and title rather than the first one's.
        slider.getChildAt(0).performClick();
        WebViewer viewer = AppDriver.next(main, WebViewer.class);
        assertEquals(slides.getJSONObject(next).getString("go_to_url"),
                shadowOf((android.webkit.WebView) viewer.findViewById(R.id.web_view)).getLastLoadedUrl());
        // The web viewer's action bar carries the slide's title.
        assertEquals(slides.getJSONObject(next).getString("title"), viewer.getSupportActionBar().getTitle());
    }

    @Test
    public void noSlidesShowTheMessageAndRefreshLoadsAgain() throws Exception {
        // With the slider table empty, the home screen shows the no-images message in place of the
        // slider.
        sql("DELETE FROM slider");
        UIContainer main = signIn(AppDriver.STUDENT);
        TextView message = waitVisible(main, R.id.no_slider_textview);
        assertEquals(main.getString(R.string.no_slider_images_found), message.getText().toString());

        // The row is inserted after sign-in, so only the refresh button's reload can bring it onto
        // the screen.
        sql("INSERT INTO slider (image, title, go_to_url) VALUES ('https://school-portal.example/SMS/uploads/slide1.png',"
                + " 'Prize giving', 'https://school-portal.example/SMS/news/prizes')");
        main.findViewById(R.id.refresh_slider_btn).performClick();
        SliderView slider = waitVisible(main, R.id.imageSlider);
        assertEquals("Prize giving", slideTitle(slider));
        // Once slides load, the no-images message must be hidden again.
        assertFalse(message.isShown());
    }

    // ---- cards and drawer ----

    @Test
    public void theTeachersCardsOpenClassesLibraryAndStudentsAttendance() throws Exception {
        // A teacher sees neither layout_three nor the certificates and fees entries of the drawer.
        UIContainer main = signIn(AppDriver.TEACHER);
        assertEquals(View.GONE, main.findViewById(R.id.layout_three).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.drawer_certificates).getVisibility()); // nothing to show a teacher
        assertEquals(View.GONE, main.findViewById(R.id.drawer_fees).getVisibility());
        // assertOpens clicks a card and checks the class name of the next started activity. The
        // teacher's attendance card leads to a different screen than the student's.
        assertOpens(main, R.id.classes_cardview, "Classes");
        assertOpens(main, R.id.library_cardview, "Library");
        assertOpens(main, R.id.attendance_cardview, "StudentsAttendace");
    }

    @Test
    public void theStudentsCardsOpenAttendanceAndAchievements() throws Exception {
        UIContainer main = signIn(AppDriver.STUDENT);
        assertOpens(main, R.id.attendance_cardview, "Attendance");
        assertOpens(main, R.id.achievements_cardview, "Achievements");
    }

    @Test
    public void theHomeIconOpensTheDrawer() throws Exception {
        // The parent is used here only because the drawer is shared by every role.
        UIContainer main = signIn(AppDriver.PARENT);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        assertFalse(drawer.isDrawerVisible(GravityCompat.START));
        ViewGroup toolbar = main.findViewById(R.id.userhome_navigation_opener_include);
        // The navigation icon has no id, so every ImageButton child of the toolbar is clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        // The canvas is sized to the decor view once and reused for every draw inside the waits
        // below.
        View decor = main.getWindow().getDecorView();
        android.graphics.Canvas screen = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        waitUntil(() -> { // the screen's frames carry the drawer's slide
            decor.draw(screen);
            return drawer.isDrawerOpen(GravityCompat.START);
        });
        assertTrue(main.findViewById(R.id.drawer_notifications).isShown());
        main.findViewById(R.id.drawer_notifications).performClick(); // the screen opens, and the drawer closes behind it
        // The wait ends only when the drawer is fully off screen, not merely once it starts
        // closing.
        waitUntil(() -> {
            decor.draw(screen);
            return !drawer.isDrawerVisible(GravityCompat.START);
        });
    }

    // ---- timetable ----

    @Test
    public void aStudentSeesTheClassTimetableAndDownloadsIt() throws Exception {
        UIContainer main = signIn(AppDriver.STUDENT);
        main.findViewById(R.id.timetable_cardview).performClick();
        // The dialog title is time_table_for followed by the student's class level name, which is
        // Form 3 in the seeded data.
        Dialog timetable = waitDialogWith(main.getString(R.string.time_table_for) + " Form 3");
        timetable.findViewById(R.id.btn_download_timetable).performClick();

        // The download must use the stored image URL of class level '3' and name that class in its
        // description.
        DownloadManager.Request request = lastDownload();
        assertEquals(rows("SELECT image FROM timetable WHERE class_level = '3'").getJSONObject(0).getString("image"),
                shadowOf(request).getUri().toString());
        assertEquals("Downloading Form 3 Time Table", shadowOf(request).getDescription().toString());
    }

    @Test
    public void aStudentWithoutATimetableIsToldSo() throws Exception {
        // With no timetable rows, a student only gets the no-timetable message and no upload
        // prompt.
        sql("DELETE FROM timetable");
        UIContainer main = signIn(AppDriver.STUDENT);
        main.findViewById(R.id.timetable_cardview).performClick();
        waitDialogWith(main.getString(R.string.no_time_table_yet));
    }

    @Test
    public void aTeacherUploadsTheFirstTimetable() throws Exception {
        // With no rows, a teacher's no-timetable dialog offers an upload through its positive
        // button.
        sql("DELETE FROM timetable");
        UIContainer main = signIn(AppDriver.TEACHER);
        main.findViewById(R.id.timetable_cardview).performClick();
        AlertDialog prompt = (AlertDialog) waitDialogWith(main.getString(R.string.no_time_table_yet));
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the button's handler start the gallery chooser before pickFromGallery reads
        // the next started activity.
        idle();
        pickFromGallery(main);

        waitDialogWith(main.getString(R.string.timetable_updated_successfully));
        // The upload creates the row for class level '3' with the name Form 3, and its image must
        // point at a stored upload.
        JSONObject stored = rows("SELECT image, class_level_name FROM timetable WHERE class_level = '3'").getJSONObject(0);
        assertEquals("Form 3", stored.getString("class_level_name"));
        assertUploaded(stored.getString("image"));
    }

    @Test
    public void aTeachersActionDownloadsUpdatesAndDeletesTheTimetable() throws Exception {
        // The seeded image URL, kept to compare against the download and the replacement.
        String before = rows("SELECT image FROM timetable").getJSONObject(0).getString("image");
        UIContainer main = signIn(AppDriver.TEACHER);

        // In the options list, 0 downloads, 1 replaces through the gallery and 2 deletes. Each
        // call reopens the timetable dialog from the card.
        timetableAction(main, 0);
        assertEquals(before, shadowOf(lastDownload()).getUri().toString());

        timetableAction(main, 1);
        pickFromGallery(main);
        waitDialogWith(main.getString(R.string.timetable_updated_successfully));
        String after = rows("SELECT image FROM timetable WHERE class_level = '3'").getJSONObject(0).getString("image");
        // A replacement must store a new URL, not reuse the old one.
        assertFalse(before.equals(after));
        assertUploaded(after);

        timetableAction(main, 2);
        waitDialogWith(main.getString(R.string.timetable_deleted_successfully));
        assertEquals(0, rows("SELECT id FROM timetable").length());
    }

    @Test
    public void aPictureWithNoPathColumnUploadsNothing() throws Exception {
        String before = rows("SELECT image FROM timetable").getJSONObject(0).getString("image");
        UIContainer main = signIn(AppDriver.TEACHER);
        timetableAction(main, 1);
        pickFromGallery(main, NoPathColumn.class);
        idle();
        assertEquals(before, rows("SELECT image FROM timetable").getJSONObject(0).getString("image"));
    }

    @Test
    public void changingATimetableThatIsGoneShowsTheError() throws Exception {
        UIContainer main = signIn(AppDriver.TEACHER);
        // Passing -1 stops at the options dialog, so the row can be deleted while it is open. The
        // option chosen next then acts on a timetable that no longer exists.
        timetableAction(main, -1);
        sql("DELETE FROM timetable");
        chooseOption(main, 1);
        pickFromGallery(main);
        waitDialogWith(main.getString(R.string.error_message));
        // The error dialog is dismissed before the second round so it is not taken as the next
        // latest dialog.
        ShadowDialog.getLatestDialog().dismiss();

        // The row is restored so the timetable dialog opens again, ready for the delete case.
        sql("INSERT INTO timetable (class_level, class_level_name, image) VALUES ('3', 'Form 3',"
                + " 'https://school-portal.example/SMS/uploads/timetable3.png')");
        timetableAction(main, -1);
        sql("DELETE FROM timetable");
        chooseOption(main, 2);
        waitDialogWith(main.getString(R.string.error_message));
    }

    // ---- location ----

    @Test
    public void aStudentsLocationOpensTheMapAtTheDevicesPosition() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        UIContainer main = signIn(AppDriver.STUDENT);
        // A GPS fix at fixed coordinates, stamped with the current time, is fed to the shadow
        // LocationManager.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-1.2921);
        here.setLongitude(36.8219);
        here.setTime(System.currentTimeMillis());
        shadowOf(locationManager()).simulateLocation(here);
        // Idling delivers the simulated fix before the card is clicked.
        idle();

        main.findViewById(R.id.location_cardview).performClick();
        LocationMap map = AppDriver.next(main, LocationMap.class);
        // The map screen shows the device's position as "Latitude: " and "Longitude: " text.
        assertTrue(textOf(map.getWindow().getDecorView()).contains("Latitude: -1.2921"));
        assertTrue(textOf(map.getWindow().getDecorView()).contains("Longitude: 36.8219"));
    }

    @Test
    public void withLocationOffTheStudentIsSentToTheSettings() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With location turned off, the card shows a settings dialog, and its positive button must
        // start the location source settings screen.
        shadowOf(locationManager()).setLocationEnabled(false);
        UIContainer main = signIn(AppDriver.STUDENT);
        main.findViewById(R.id.location_cardview).performClick();
        AlertDialog alert = (AlertDialog) waitDialogWith(main.getString(R.string.location_settings_message));
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    // ---- parent's child pickers ----

    @Test
    public void aParentPicksAChildForLocationAchievementsAndAttendance() throws Exception {
        // The other student's row gives the id, class level and the location string that the
        // pickers should pass on.
        JSONObject brian = rows("SELECT id, class_level, location FROM users WHERE email = ?", AppDriver.OTHER_STUDENT).getJSONObject(0);
        UIContainer main = signIn(AppDriver.PARENT);
        // A parent does not see layout_one.
        assertEquals(View.GONE, main.findViewById(R.id.layout_one).getVisibility());

        main.findViewById(R.id.location_cardview).performClick();
        pickChild(main, "Select whom to view location", "Kamau Brian");
        LocationMap map = AppDriver.next(main, LocationMap.class);
        // The location column is split on the comma into latitude at index 0 and longitude at
        // index 1.
        String[] position = brian.getString("location").split(",");
        assertTrue(textOf(map.getWindow().getDecorView()).contains("Latitude: " + position[0]));
        assertTrue(textOf(map.getWindow().getDecorView()).contains("Longitude: " + position[1]));

        main.findViewById(R.id.achievements_cardview).performClick();
        pickChild(main, "Select whom to view achievements", "Kamau Brian");
        Intent achievements = opened(main, "Achievements");
        // Achievements receives the child's id as the owner_id string extra, while Attendance
        // below receives it as user_id together with class_level.
        assertEquals(String.valueOf(brian.getInt("id")), achievements.getStringExtra("owner_id"));

        main.findViewById(R.id.attendance_cardview).performClick();
        pickChild(main, main.getString(R.string.select_whom_to_view_attendance), "Kamau Brian");
        Intent attendance = opened(main, "Attendance");
        assertEquals(String.valueOf(brian.getInt("id")), attendance.getStringExtra("user_id"));
        assertEquals(brian.getString("class_level"), attendance.getStringExtra("class_level"));
    }

    @Test
    public void aParentWithoutChildrenIsToldNoUserFound() throws Exception {
        // Clearing every parent_id leaves the parent with no linked children.
        sql("UPDATE users SET parent_id = NULL");
        UIContainer main = signIn(AppDriver.PARENT);
        main.findViewById(R.id.location_cardview).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // The picker is created before its list loads, so the test waits for the empty-list text
        // to show.
        waitUntil(() -> picker.findViewById(R.id.no_user_textview).isShown());
        assertEquals(main.getString(R.string.no_user_found), ((TextView) picker.findViewById(R.id.no_user_textview)).getText().toString());
    }

    // ---- helpers ----

    private static JSONArray rows(String sql, Object... args) throws Exception {
        // Runs a query with bound arguments and returns one JSON object per row.
        return jallera.com.sms.standin.Db.rows(sql, args);
    }

    private static void sql(String sql) throws Exception {
        // Runs a statement with no bound arguments.
        jallera.com.sms.standin.Db.update(sql);
    }

    private static String slideTitle(SliderView slider) {
        return ((TextView) slider.findViewById(R.id.slider_title)).getText().toString();
    }

    private static Intent opened(Activity from, String screen) {
        // Consumes the next started activity, so consecutive calls see activities in the order
        // they were started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals("jallera.com.sms.Activities." + screen, intent.getComponent().getClassName());
        return intent;
    }

    private static void assertOpens(Activity main, int card, String screen) {
        main.findViewById(card).performClick();
        opened(main, screen);
    }

    private LocationManager locationManager() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Fails with "nothing downloaded" when no request was queued, otherwise returns the last one
     * at index count - 1.
     */
    private DownloadManager.Request lastDownload() {
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        int count = shadowOf(downloads).getRequestCount();
        assertTrue("nothing downloaded", count > 0);
        return shadowOf(downloads).getRequest(count - 1);
    }

    /** Opens the teacher's timetable dialog, taps ACTION and, unless option is -1, chooses that option. */
    private static void timetableAction(UIContainer main, int option) throws Exception {
        main.findViewById(R.id.timetable_cardview).performClick();
        Dialog timetable = waitDialogWith(main.getString(R.string.time_table_for) + " Form 3");
        TextView action = timetable.findViewById(R.id.btn_download_timetable);
        // For a teacher, the dialog's download button is labelled ACTION and opens the options
        // list instead of downloading.
        assertEquals("ACTION", action.getText().toString());
        action.performClick();
        waitDialogWith("Timetable Options");
        if (option >= 0) {
            chooseOption(main, option);
        }
    }

    private static void chooseOption(UIContainer main, int option) {
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        // The list item is clicked with both its position and id set to option.
        options.getListView().performItemClick(null, option, option);
        // Idling runs the handlers of the chosen option before the caller continues.
        idle();
    }

    private void pickFromGallery(UIContainer main) throws Exception {
        // Uses AppDriver.Picked as the gallery provider.
        pickFromGallery(main, AppDriver.Picked.class);
    }

    /** Answers the gallery chooser the timetable flow opened with a picture that this provider serves. */
    private void pickFromGallery(UIContainer main, Class<? extends AppDriver.Picked> gallery) throws Exception {
        // The timetable flow must have started a chooser for a result; reading it removes it from
        // the pending requests.
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // The picture's bytes come from the stored upload named timetable3.png, and the file name
        // matches the last segment of the content URI returned below.
        File picture = new File(app.getCacheDir(), "timetable.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(rowsBlob("timetable3.png"));
        }
        // The provider is registered under the authority "picked", which the returned content URI
        // names.
        Robolectric.setupContentProvider(gallery, "picked");
        // The result is delivered against the chooser's own intent, so the activity treats it as
        // the answer to that request.
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://picked/timetable.png")));
    }

    /** A gallery that names the picked file but gives no path (DATA) column. */
    public static class NoPathColumn extends AppDriver.Picked {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{uri.getLastPathSegment()});
            return cursor;
        }
    }

    private static byte[] rowsBlob(String name) throws Exception {
        // Reads an upload's bytes directly from the backend database by name.
        try (java.sql.PreparedStatement statement = StandInServer.database().prepareStatement("SELECT data FROM uploads WHERE name = ?")) {
            statement.setString(1, name);
            try (java.sql.ResultSet result = statement.executeQuery()) {
                result.next();
                return result.getBytes(1);
            }
        }
    }

    private static void assertUploaded(String url) throws Exception {
        // An uploaded URL must lie under the uploads path. The part after the last '/' names a
        // stored upload with non-empty data; for ".../uploads/a.png" the name is "a.png".
        assertTrue(url, url.startsWith("https://school-portal.example/SMS/uploads/"));
        String name = url.substring(url.lastIndexOf('/') + 1);
        assertTrue(rowsBlob(name).length > 0);
    }

    private static void pickChild(UIContainer main, String caption, String name) throws Exception {
        Dialog picker = ShadowDialog.getLatestDialog();
        // The picker's caption tells which card opened it.
        assertEquals(caption, ((TextView) picker.findViewById(R.id.select_person_textview)).getText().toString());
        RecyclerView list = picker.findViewById(R.id.users_recyclerview);
        // The list loads after the dialog shows, so the test waits until a row names the child.
        waitUntil(() -> list.isShown() && textOf(list).contains(name));
        // Every row whose text contains the name is clicked.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (textOf(list.getChildAt(i)).contains(name)) {
                list.getChildAt(i).performClick();
            }
        }
        // Idling lets the click's handler start the next screen before the caller reads it.
        idle();
    }
}
