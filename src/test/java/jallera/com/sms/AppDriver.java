package jallera.com.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import jallera.com.sms.Activities.Login;
import jallera.com.sms.Activities.UIContainer;
import jallera.com.sms.standin.StandInServer;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the app as a user would under Robolectric: signs in through the launcher, follows the
 * activities the app starts, and waits for the backend stand-in's replies on the main looper.
 */
public final class AppDriver {
    public static final String TEACHER = "teacher@school.example";
    public static final String STUDENT = "amina@school.example";
    public static final String OTHER_STUDENT = "brian@school.example";
    public static final String PARENT = "parent@school.example";
    private static final String[][] PASSWORDS = {
            {TEACHER, "teacher123"}, {STUDENT, "student123"}, {OTHER_STUDENT, "student123"}, {PARENT, "parent123"}};

    private AppDriver() {}

    /** Puts the stand-in's data back to its seed; call before each test. */
    public static void resetBackend() throws Exception {
        StandInServer.reset();
    }

    /** Signs in on the launcher with the seeded password and answers the main screen it opens. */
    public static UIContainer signIn(String email) throws Exception {
        // Providers are created before Login is built, as a device would on app start.
        startProviders();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        String password = null;
        // There is no break, so if an email were listed twice the last pair would win. An unlisted
        // email leaves the password null.
        for (String[] pair : PASSWORDS) {
            if (pair[0].equals(email)) {
                password = pair[1];
            }
        }
        ((TextView) login.findViewById(R.id.input_email)).setText(email);
        ((TextView) login.findViewById(R.id.input_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        // This peeks so the intent stays queued for next to consume.
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        return next(login, UIContainer.class);
    }

    /** Builds and shows the activity that {@code from} started last, which must be of the given class. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns; each started activity can be taken
        // only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // visible() attaches the window, so isShown works on the new screen's views.
        T activity = Robolectric.buildActivity(type, intent).setup().visible().get();
        idle();
        return activity;
    }

    /**
     * Opens the start drawer of the tab on show and taps one of its entries (layout drawer_menu);
     * with no tab on show yet, the user first taps the Me tab.
     */
    public static void tapDrawerEntry(UIContainer main, int entryId) {
        // A missing entry means no tab's drawer is inflated yet, so the Me tab is tapped first.
        if (main.findViewById(entryId) == null) {
            main.findViewById(R.id.nav_me).performClick();
            idle();
        }
        ((androidx.drawerlayout.widget.DrawerLayout) main.findViewById(R.id.drawer_layout))
                .openDrawer(androidx.core.view.GravityCompat.START);
        idle();
        main.findViewById(entryId).performClick();
        idle();
    }

    /** Runs the main looper until the condition holds (network replies land there). */
    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // The 20-second limit turns a reply that never arrives into a failed assertion instead of
        // a hung test.
        long deadline = System.nanoTime() + Duration.ofSeconds(20).toNanos();
        while (!done.getAsBoolean()) {
            if (System.nanoTime() > deadline) {
                throw new AssertionError("timed out waiting for the app");
            }
            // idleFor moves the looper clock 50 ms, so delayed posts run. The short real sleep
            // lets network threads make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** Volley dispatcher threads alive now; each queue the app makes stops its own once its request is done. */
    public static long volleyThreads() {
        // Threads are told apart only by the class-name prefix of the Volley library.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getClass().getName().startsWith("com.android.volley.")).count();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a view of the activity to become visible. */
    public static <V extends View> V waitVisible(Activity activity, int id) throws InterruptedException {
        // The view may not be inflated yet, so it is looked up again on each poll.
        waitUntil(() -> activity.findViewById(id) != null && activity.findViewById(id).isShown());
        return activity.findViewById(id);
    }

    /** Waits for a dialog showing this message (Utilities.dialogError and the app's other dialogs). */
    public static Dialog waitDialogWith(String text) throws InterruptedException {
        waitUntil(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && textOf(dialog.getWindow().getDecorView()).contains(text);
        });
        return ShadowDialog.getLatestDialog();
    }

    /** Every text shown under a view, joined by new lines (after the pending layout pass). */
    public static String textOf(View view) {
        // Running the looper first means pending binds and layout have happened before texts are
        // read.
        idle();
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    /** Skips what is hidden, and groups laid out at zero height (a collapsed ExpandableLayout). */
    private static void collect(View view, StringBuilder out) {
        // A group not yet laid out still has height 0. The isLaidOut check keeps such a group from
        // being skipped.
        if (view.getVisibility() != View.VISIBLE
                || view instanceof android.view.ViewGroup && view.isLaidOut() && view.getHeight() == 0) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /**
     * Creates the manifest's content providers (e.g. PicassoProvider, which Picasso.get() needs),
     * as a device does when the app starts; Robolectric only creates them when first resolved.
     */
    public static void startProviders() throws Exception {
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        android.content.pm.ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PROVIDERS).providers;
        // getPackageInfo gives null providers when the manifest declares none.
        for (android.content.pm.ProviderInfo provider : providers == null ? new android.content.pm.ProviderInfo[0] : providers) {
            // Acquiring a client creates the provider; the client is closed at once, since only
            // the creation is wanted.
            app.getContentResolver().acquireContentProviderClient(provider.authority).close();
        }
    }

    /** The row of a list on show whose texts contain the given text (rows are their own click targets). */
    public static View rowWith(androidx.recyclerview.widget.RecyclerView list, String text) {
        // Only rows attached as children are searched, so a row scrolled off screen is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (textOf(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row with " + text + " in " + textOf(list));
    }

    /** Taps the item with this text in the list of the dialog on show (AlertDialog.Builder.setItems). */
    public static void chooseItem(String item) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        android.widget.ListView items = dialog instanceof android.app.AlertDialog
                ? ((android.app.AlertDialog) dialog).getListView() : ((androidx.appcompat.app.AlertDialog) dialog).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (items.getAdapter().getItem(i).toString().equals(item)) {
                // The position is used as both the position and the id; the view argument is null.
                items.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }

    /** Taps the button with this text in the dialog on show. */
    public static void pressButton(String text) {
        View button = buttonIn(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        if (button == null) {
            throw new AssertionError("no button " + text);
        }
        button.performClick();
        idle();
    }

    private static View buttonIn(View view, String text) {
        // Case is ignored, so callers may pass a button's text in either case.
        if (view instanceof android.widget.Button && ((TextView) view).getText().toString().equalsIgnoreCase(text)) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = buttonIn(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Serves picked files (the app's cache folder) with their name and path, as a gallery or file app would;
     * "cloud-" files have no local path (no row when the path column is asked for).
     */
    public static class Picked extends ContentProvider {
        private File file(Uri uri) {
            // Every picked URI maps to a file of the same last segment in the app's cache folder.
            return new File(getContext().getCacheDir(), uri.getLastPathSegment());
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor always has both columns, whatever projection was asked for.
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATA});
            // A query with no projection always gets a row. With any projection, a "cloud-" file
            // gets an empty cursor.
            if (projection == null || !uri.getLastPathSegment().startsWith("cloud-")) {
                cursor.addRow(new Object[]{uri.getLastPathSegment(), file(uri).getPath()});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
