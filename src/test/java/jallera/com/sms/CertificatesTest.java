/*
 * Robolectric tests for the drawer's Certificates entry. A student sees their own list, a parent
 * first picks a child in a dialog, and tapping a row queues a download. Rows are found by
 * scrolling the list and forcing layout. The tests then check `DownloadManager` requests, toasts
 * and the completion receiver through Robolectric shadows, and compare the requested URI with the
 * database row.
 */
package jallera.com.sms;

import static jallera.com.sms.AppDriver.textOf;
import static jallera.com.sms.AppDriver.waitVisible;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import jallera.com.sms.Activities.Certificate;
import jallera.com.sms.Activities.UIContainer;
import jallera.com.sms.standin.Db;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The drawer's Certificates entry: a student's own list, a parent's child picker; a tap downloads. */
@RunWith(RobolectricTestRunner.class)
public class CertificatesTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.resetBackend();
    }

    /** Waits for the row of a list that shows the text, scrolling the list to each row in turn. */
    static View rowWith(RecyclerView list, String text) throws InterruptedException {
        // A one-element array lets the lambda hand the found row out, since a lambda can only
        // capture effectively final locals.
        View[] found = new View[1];
        AppDriver.waitUntil(() -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
                // A `RecyclerView` only holds rows near the visible area. Scrolling to each
                // position and forcing measure and layout makes that row's holder exist, so its
                // text can be read.
                list.scrollToPosition(i);
                // The current measured size is reused as the spec, so the list keeps its size
                // while laying out.
                list.measure(list.getMeasuredWidthAndState(), list.getMeasuredHeightAndState());
                list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
                RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
                if (row != null && textOf(row.itemView).contains(text)) {
                    found[0] = row.itemView;
                    return true;
                }
            }
            return false;
        });
        // Set by the last successful pass of the wait.
        return found[0];
    }

    /** Opens the drawer entry as a parent and picks the child in the picker it shows. */
    static void pickChild(UIContainer main, int entry, String caption, String child) throws Exception {
        AppDriver.tapDrawerEntry(main, entry);
        Dialog picker = ShadowDialog.getLatestDialog();
        // Checks the caption, so the wrong picker would fail here rather than at the row lookup.
        assertEquals(caption, textOf(picker.findViewById(R.id.select_person_textview)).trim());
        rowWith(picker.findViewById(R.id.users_recyclerview), child).performClick();
    }

    @Test
    public void aStudentOpensTheirCertificatesAndDownloadsOne() throws Exception {
        UIContainer main = AppDriver.signIn(AppDriver.STUDENT);
        AppDriver.tapDrawerEntry(main, R.id.drawer_certificates);
        Certificate screen = AppDriver.next(main, Certificate.class);
        assertEquals("My Certificates", screen.getSupportActionBar().getTitle());
        RecyclerView list = waitVisible(screen, R.id.certificates_recyclerview);
        rowWith(list, "Mathematics Olympiad 2026");
        assertEquals(2, list.getAdapter().getItemCount());

        // Grants storage permission on the app before the tap. The download request is only
        // checked after the grant.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        rowWith(list, "Debate Best Speaker").performClick();
        assertEquals("Downloading...", ShadowToast.getTextOfLatestToast());
        DownloadManager downloads = (DownloadManager) screen.getApplication().getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        // The shadow looks requests up by download id, and the single request may have id 0 or 1,
        // so the non-null one is used.
        DownloadManager.Request request = shadowOf(downloads).getRequest(0) != null
                ? shadowOf(downloads).getRequest(0) : shadowOf(downloads).getRequest(1);
        // The queued URI must equal the certificate's stored URL.
        assertEquals(Db.row("SELECT certificate_url FROM certificates WHERE title = ?", "Debate Best Speaker")
                .getString("certificate_url"), shadowOf(request).getUri().toString());
    }

    @Test
    public void eachFinishedDownloadIsToldOnceAndLeavesNoReceiver() throws Exception {
        UIContainer main = AppDriver.signIn(AppDriver.STUDENT);
        AppDriver.tapDrawerEntry(main, R.id.drawer_certificates);
        Certificate screen = AppDriver.next(main, Certificate.class);
        RecyclerView list = waitVisible(screen, R.id.certificates_recyclerview);
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        rowWith(list, "Debate Best Speaker").performClick();
        rowWith(list, "Mathematics Olympiad 2026").performClick();
        DownloadManager downloads = (DownloadManager) screen.getApplication().getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        // Sends one completion broadcast per queued download, with ids from 0 up to the request
        // count.
        for (long id = 0; id < shadowOf(downloads).getRequestCount(); id++) {
            screen.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        }
        AppDriver.idle();
        // Four toasts: one "Downloading..." per tap and one per completion, so each completion is
        // reported once.
        assertEquals(4, ShadowToast.shownToastCount());
        // No receiver for the completion action is left registered after both downloads are done.
        assertFalse(shadowOf(screen.getApplication()).hasReceiverForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)));
    }

    @Test
    public void aStudentWithoutCertificatesIsToldSo() throws Exception {
        // With student 2's certificates gone, the list load returns nothing and the empty text
        // shows.
        Db.update("DELETE FROM certificates WHERE student_id = ?", 2);
        UIContainer main = AppDriver.signIn(AppDriver.STUDENT);
        AppDriver.tapDrawerEntry(main, R.id.drawer_certificates);
        Certificate screen = AppDriver.next(main, Certificate.class);
        assertEquals(screen.getString(R.string.no_certificates_yet),
                textOf(waitVisible(screen, R.id.no_certificates_textview)).trim());
    }

    @Test
    public void aParentPicksAChildAndSeesTheirCertificates() throws Exception {
        UIContainer main = AppDriver.signIn(AppDriver.PARENT);
        pickChild(main, R.id.drawer_certificates, "Select whom to view certificates", "Kamau Brian Mwangi");
        Certificate screen = AppDriver.next(main, Certificate.class);
        // The title uses the child's first and last names, not the middle name shown in the
        // picker.
        assertEquals("Kamau Mwangi's Certificates", screen.getSupportActionBar().getTitle());
        RecyclerView list = waitVisible(screen, R.id.certificates_recyclerview);
        rowWith(list, "Science Fair Winner");
        assertTrue(textOf(list).contains("Football Champions"));
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void aParentWithoutChildrenFindsNoOneInThePicker() throws Exception {
        UIContainer main = AppDriver.signIn(AppDriver.PARENT);
        // The children are unlinked after sign-in, so only the picker's own load sees no one.
        Db.update("UPDATE users SET parent_id = NULL WHERE parent_id = ?", 4);
        AppDriver.tapDrawerEntry(main, R.id.drawer_certificates);
        View empty = ShadowDialog.getLatestDialog().findViewById(R.id.no_user_textview);
        AppDriver.waitUntil(empty::isShown);
        assertEquals(main.getString(R.string.no_user_found), textOf(empty).trim());
    }
}
