/*
 * Robolectric tests of the profile form that the main container shows under its Me tab. Each test
 * starts from a reseeded backend and signs in as one seeded user. Many tests also edit rows
 * through Db, before or between taps, so the next server reply is known in advance. Assertions
 * read the form, the stored rows and the session user held by AppSession, so a change must reach
 * the server and the session together. The photo tests drive the storage permission, the system
 * chooser and the content resolver through Robolectric shadows.
 */
package jallera.com.sms;

import static jallera.com.sms.AppDriver.waitDialogWith;
import static jallera.com.sms.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import jallera.com.sms.Activities.UIContainer;
import jallera.com.sms.Model.User;
import jallera.com.sms.standin.Db;
import jallera.com.sms.utils.AppSession;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MeTest {

    /**
     * Reseeds before every test, since several tests delete or change user rows that later tests
     * read with their seeded values.
     */
    @Before
    public void setUp() throws Exception {
        AppDriver.resetBackend();
    }

    /**
     * Signs in, switches to the Me tab and idles once so queued UI work runs before the caller
     * reads the form. Tests that must change a row before the profile is fetched repeat these
     * steps inline instead.
     */
    private static UIContainer openMe(String email) throws Exception {
        UIContainer main = AppDriver.signIn(email);
        main.findViewById(R.id.nav_me).performClick();
        AppDriver.idle();
        return main;
    }

    private static TextView field(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static String text(Activity activity, int id) {
        return field(activity, id).getText().toString();
    }

    @Test
    public void aStudentSeesTheProfileWithTheLiveFeeStatusAndCannotEdit() throws Exception {
        UIContainer main = AppDriver.signIn(AppDriver.STUDENT);
        // The row of user 2 is changed after sign-in but before the tab opens, so the fee and term
        // on screen must come from the fetch made by the profile screen, not from the data stored
        // at sign-in.
        Db.update("UPDATE users SET school_fees = 'notpaid', current_term = 'Term 1' WHERE id = 2");
        main.findViewById(R.id.nav_me).performClick();
        AppDriver.idle();

        assertEquals("Wanjiru Amina Njeri", text(main, R.id.input_fullname));
        waitUntil(() -> !main.findViewById(R.id.profile_loader).isShown());
        assertEquals(main.getString(R.string.not_paid), text(main, R.id.input_school_fees));
        // Index 2 of getCompoundDrawables is the right-hand drawable; an unpaid fee must carry the
        // ic_close icon there.
        assertEquals(R.drawable.ic_close, shadowOf(field(main, R.id.input_school_fees).getCompoundDrawables()[2]).getCreatedFromResId());
        assertEquals("Term 1", text(main, R.id.input_current_term));
        assertEquals("Form 3", text(main, R.id.input_class_level_name));
        // A student's form is read-only: the notice shows, the update button is hidden and the
        // fields are disabled.
        assertTrue(main.findViewById(R.id.cant_edit_profile_textview).isShown());
        assertFalse(main.findViewById(R.id.btn_update).isShown());
        assertFalse(main.findViewById(R.id.input_fullname).isEnabled());
    }

    @Test
    public void anErrorReplyLeavesTheStoredProfile() throws Exception {
        UIContainer main = AppDriver.signIn(AppDriver.OTHER_STUDENT);
        // Removing the signed-in user's row makes the profile request fail; the form must still
        // show the name and fee saved at sign-in.
        Db.update("DELETE FROM users WHERE id = 3");
        main.findViewById(R.id.nav_me).performClick();
        AppDriver.idle();
        waitUntil(() -> !main.findViewById(R.id.profile_loader).isShown());
        assertEquals("Kamau Brian Mwangi", text(main, R.id.input_fullname));
        assertEquals(main.getString(R.string.not_paid), text(main, R.id.input_school_fees));
    }

    @Test
    public void aTeacherUpdatesTheProfileWithANewPhoto() throws Exception {
        UIContainer main = openMe(AppDriver.TEACHER);
        assertEquals("Mathematics", text(main, R.id.input_course_handling));
        assertFalse(main.findViewById(R.id.input_email).isEnabled());
        field(main, R.id.input_fullname).setText("Otieno Grace Wambui");
        field(main, R.id.input_phone).setText("0722999888");
        field(main, R.id.input_gender).setText("F");

        // Granting first makes the photo tap go straight to the chooser; the next test covers the
        // tap without the permission.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.findViewById(R.id.user_image).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Registers an 8x8 PNG as the content behind the picked URI, then hands the chooser a
        // successful result carrying that URI, as if the user had picked the image.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(main.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));

        main.findViewById(R.id.btn_update).performClick();
        waitDialogWith(main.getString(R.string.info_updated));
        // User 1 is the teacher. The third word of the typed full name is stored as lastname,
        // while the subject handled is left as it was.
        JSONObject row = Db.row("SELECT surname, firstname, lastname, phone_number, gender, user_image, course_handling FROM users WHERE id = 1");
        assertEquals("Wambui", row.getString("lastname"));
        assertEquals("0722999888", row.getString("phone_number"));
        assertEquals("F", row.getString("gender"));
        assertEquals("Mathematics", row.getString("course_handling"));
        // The image URL must point at a new upload. The count below matches upload names that end
        // the URL and expects exactly one, so the photo was stored once.
        assertTrue(row.getString("user_image").startsWith("https://school-portal.example/SMS/uploads/"));
        assertNotEquals("https://school-portal.example/SMS/uploads/teacher1.png", row.getString("user_image"));
        assertEquals(1, Db.row("SELECT COUNT(*) AS n FROM uploads WHERE ? LIKE '%' || name", row.getString("user_image")).getInt("n"));

        // A successful update also rewrites the session user, so the new phone and image show up
        // there without another sign-in.
        User user = AppSession.getInstance(main).getUser();
        assertEquals("0722999888", user.getPhone_number());
        assertEquals(row.getString("user_image"), user.getUser_image());
        // The screen finishes and a fresh container starts; opening Me there shows the saved name.
        assertTrue(main.isFinishing());
        UIContainer reopened = AppDriver.next(main, UIContainer.class);
        reopened.findViewById(R.id.nav_me).performClick();
        AppDriver.idle();
        assertEquals("Otieno Grace Wambui", text(reopened, R.id.input_fullname));
    }

    @Test
    public void grantingTheStoragePermissionOpensTheGallery() throws Exception {
        UIContainer main = openMe(AppDriver.TEACHER);
        main.findViewById(R.id.user_image).performClick();
        // Without the permission the tap only requests it, which Robolectric records and answers
        // by starting the permission activity.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());

        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Delivering a grant for the recorded request code must then open the chooser.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void aParentUpdatesTheProfile() throws Exception {
        UIContainer main = openMe(AppDriver.PARENT);
        // Parents have no subject field, so its layout is gone.
        assertEquals(View.GONE, main.findViewById(R.id.text_input_layout_course_handling).getVisibility());
        field(main, R.id.input_fullname).setText("Wanjiru Joseph");
        field(main, R.id.input_phone).setText("0733111222");
        main.findViewById(R.id.btn_update).performClick();
        waitDialogWith(main.getString(R.string.info_updated));

        JSONObject row = Db.row("SELECT firstname, lastname, phone_number, user_image FROM users WHERE id = 4");
        assertEquals("Joseph", row.getString("firstname"));
        // A two-word name fills the first name and leaves lastname empty.
        assertEquals("", row.getString("lastname"));
        assertEquals("0733111222", row.getString("phone_number"));
        // Without a picked photo the seeded image URL is kept.
        assertEquals("https://school-portal.example/SMS/uploads/parent1.png", row.getString("user_image"));
        assertEquals("0733111222", AppSession.getInstance(main).getUser().getPhone_number());
        AppDriver.next(main, UIContainer.class);
    }

    @Test
    public void anEmptyFieldOrAnErrorReplyLeavesTheProfileUnchanged() throws Exception {
        UIContainer main = openMe(AppDriver.TEACHER);
        // A single space counts as an empty field.
        field(main, R.id.input_phone).setText(" ");
        main.findViewById(R.id.btn_update).performClick();
        waitDialogWith(main.getString(R.string.all_fields_are_required));

        field(main, R.id.input_phone).setText("0700000000");
        // Deleting the teacher's row makes the next update fail; the session keeps the seeded
        // phone and the screen stays open.
        Db.update("DELETE FROM users WHERE id = 1");
        main.findViewById(R.id.btn_update).performClick();
        waitDialogWith(main.getString(R.string.info_not_updated));
        assertEquals("0711000001", AppSession.getInstance(main).getUser().getPhone_number());
        assertFalse(main.isFinishing());
    }
}
