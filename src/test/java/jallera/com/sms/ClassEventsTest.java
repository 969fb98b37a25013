/*
 * Robolectric tests cover the class events screen and the notifications screen, both opened from
 * the drawer after signing in as one of AppDriver's users. The class events screen is kept as an
 * ActivityController so a test can stop it while the add screen is on top and then restart it to
 * reload its list. The notifications screen is taken directly through AppDriver.next. Before any
 * list is read, loaded waits for the screen's loader to become GONE, and the checks compare the
 * list's flattened text with backend rows read through Db.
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
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import jallera.com.sms.Activities.AddClassEvent;
import jallera.com.sms.Activities.ClassEvents;
import jallera.com.sms.Activities.NotificationsActivity;
import jallera.com.sms.Activities.UIContainer;
import jallera.com.sms.Activities.WebViewer;
import jallera.com.sms.standin.Db;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Class events (list, add, delete) and notifications, from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class ClassEventsTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.resetBackend();
    }

    /** Signs in, taps the drawer's Class events entry and keeps the screen's controller (it is paused and resumed). */
    private static ActivityController<ClassEvents> openClassEvents(String email) throws Exception {
        UIContainer main = AppDriver.signIn(email);
        AppDriver.tapDrawerEntry(main, R.id.drawer_class_events);
        // getNextStartedActivity consumes the started intent so the screen can be built here under
        // a controller.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ClassEvents.class.getName(), intent.getComponent().getClassName());
        ActivityController<ClassEvents> screen = Robolectric.buildActivity(ClassEvents.class, intent).setup().visible();
        loaded(screen.get(), R.id.class_events_loder);
        return screen;
    }

    private static void loaded(Activity screen, int loader) throws Exception {
        // Waits for GONE, not merely hidden, as the sign that the load has finished.
        waitUntil(() -> screen.findViewById(loader).getVisibility() == View.GONE);
        AppDriver.idle();
    }

    private static RecyclerView events(Activity screen) {
        return screen.findViewById(R.id.class_events_recyclerview);
    }

    private static boolean addItemShown(Activity screen) {
        // The toolbar's add item is visible only for users who may add events.
        return ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_add_class_event).isVisible();
    }

    @Test
    public void aParentReadsTheChildrensClassEventsAndExpandsOne() throws Exception {
        ClassEvents screen = openClassEvents(AppDriver.PARENT).get();
        // Collapsed rows show titles only; a parent sees the events of the children's class.
        assertEquals("Science fair\nMathematics contest\n", textOf(events(screen)));
        assertFalse(addItemShown(screen));

        rowWith(events(screen), "Science fair").performClick();
        assertTrue(textOf(events(screen)).contains("Science fair\nForm 3 presents projects in the main hall on Friday at 10 AM.\n"));
        rowWith(events(screen), "Science fair").performLongClick(); // teachers only
        // No dialog appears, because the long-press menu is offered to teachers only.
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Taps the screen's add item (the screen stops while AddClassEvent is on top). */
    private static AddClassEvent tapAdd(ActivityController<ClassEvents> screen) {
        assertTrue(addItemShown(screen.get()));
        ((Toolbar) screen.get().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_add_class_event, 0);
        // Pausing and stopping by hand mirrors the lifecycle the screen would go through under
        // AddClassEvent.
        screen.pause().stop();
        return AppDriver.next(screen.get(), AddClassEvent.class);
    }

    @Test
    public void aTeacherAddsAnEventThatThenShowsInTheList() throws Exception {
        ActivityController<ClassEvents> screen = openClassEvents(AppDriver.TEACHER);
        AddClassEvent add = tapAdd(screen);

        ((TextView) add.findViewById(R.id.input_title)).setText("Parents day");
        add.findViewById(R.id.btn_add_event).performClick();
        // A title without a description is refused.
        waitDialogWith("All fields are required!");
        ShadowDialog.getLatestDialog().dismiss();

        ((TextView) add.findViewById(R.id.input_description)).setText("Parents visit the classrooms on Saturday.");
        add.findViewById(R.id.btn_add_event).performClick();
        waitDialogWith("Event added successfully!");
        // After a successful add, the form is cleared.
        assertEquals("", ((TextView) add.findViewById(R.id.input_title)).getText().toString());
        // The event is stored with class level '3', alongside the entered title and description.
        assertEquals(1, Db.rows("SELECT id FROM class_events WHERE title = 'Parents day' AND class_level = '3'"
                + " AND description = 'Parents visit the classrooms on Saturday.'").length());

        add.onBackPressed();
        // Coming back to the screen makes it load its list again.
        screen.restart().start().resume();
        waitUntil(() -> textOf(events(screen.get())).contains("Parents day"));
    }

    @Test
    public void anEventThatCannotBeStoredSaysAnErrorOccurred() throws Exception {
        // Clearing user 1's class_level_handling makes the store fail.
        Db.update("UPDATE users SET class_level_handling = '' WHERE id = 1");
        AddClassEvent add = tapAdd(openClassEvents(AppDriver.TEACHER));
        ((TextView) add.findViewById(R.id.input_title)).setText("Parents day");
        ((TextView) add.findViewById(R.id.input_description)).setText("Saturday");
        add.findViewById(R.id.btn_add_event).performClick();
        waitDialogWith("An error occurred!");
        // After the failure the form keeps what was typed.
        assertEquals("Parents day", ((TextView) add.findViewById(R.id.input_title)).getText().toString());
        assertEquals(0, Db.rows("SELECT id FROM class_events WHERE title = 'Parents day'").length());
    }

    @Test
    public void aTeacherLongPressesAnEventAndDeletesItAfterConfirming() throws Exception {
        ClassEvents screen = openClassEvents(AppDriver.TEACHER).get();
        rowWith(events(screen), "Science fair").performLongClick();
        chooseItem("Delete");
        waitDialogWith("Are you sure you want to delete this event?");
        pressButton("YES");
        waitUntil(() -> !textOf(events(screen)).contains("Science fair"));
        // A successful delete removes the row and shows a toast.
        assertEquals("Class event deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(0, Db.rows("SELECT id FROM class_events WHERE title = 'Science fair'").length());

        // The row is deleted behind the app's back, so the app's delete fails with an error toast
        // and the row stays listed.
        Db.update("DELETE FROM class_events WHERE title = 'Mathematics contest'");
        rowWith(events(screen), "Mathematics contest").performLongClick();
        chooseItem("Delete");
        pressButton("YES");
        waitUntil(() -> "Error message".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(textOf(events(screen)).contains("Mathematics contest"));
    }

    @Test
    public void noEventsShowsNothingFoundAndRefreshLoadsAgain() throws Exception {
        Db.update("DELETE FROM class_events");
        ClassEvents screen = openClassEvents(AppDriver.STUDENT).get();
        assertEquals("No class events yet", textOf(screen.findViewById(R.id.no_class_events_textview)).trim());

        // Adds one event after the empty screen has loaded, so only the refresh button can bring
        // it in.
        Db.update("INSERT INTO class_events (title, description, class_level) VALUES (?, ?, ?)", "Exams", "Monday", "3");
        screen.findViewById(R.id.refresh_class_events_btn).performClick();
        loaded(screen, R.id.class_events_loder);
        assertEquals("Exams\n", textOf(events(screen)));
    }

    private static NotificationsActivity openNotifications() throws Exception {
        UIContainer main = AppDriver.signIn(AppDriver.PARENT);
        AppDriver.tapDrawerEntry(main, R.id.drawer_notifications);
        NotificationsActivity screen = AppDriver.next(main, NotificationsActivity.class);
        loaded(screen, R.id.notifications_loder);
        return screen;
    }

    @Test
    public void notificationsExpandTheirTextOrOpenTheirUrl() throws Exception {
        NotificationsActivity screen = openNotifications();
        RecyclerView list = screen.findViewById(R.id.notifications_recyclerview);
        assertEquals("Closing date\nParents meeting\n", textOf(list));

        rowWith(list, "Closing date").performClick();
        assertTrue(textOf(list).contains("Closing date\nThe term closes on 5 December; reports go home that day.\n"));

        // The second row is a poster with an image; tapping it opens a web page instead of
        // expanding.
        View poster = list.getChildAt(1);
        assertTrue(poster.findViewById(R.id.image_notif).isShown());
        poster.performClick();
        // peekNextStartedActivity leaves the intent in place so AppDriver.next can still start the
        // page.
        Intent intent = shadowOf(screen).peekNextStartedActivity();
        assertEquals("https://school-portal.example/SMS/uploads/sports_day.png", intent.getStringExtra("slider_go_to_url"));
        assertEquals("url", intent.getStringExtra("type"));
        WebViewer page = AppDriver.next(screen, WebViewer.class);
        assertEquals("Sports day", page.getSupportActionBar().getTitle());
    }

    @Test
    public void noNotificationsShowsNothingFound() throws Exception {
        Db.update("DELETE FROM notifications");
        NotificationsActivity screen = openNotifications();
        assertEquals("No notifications yet", textOf(screen.findViewById(R.id.no_notifications_textview)).trim());
        // The refresh button stays shown alongside the empty-state text.
        assertTrue(screen.findViewById(R.id.refresh_notifications_btn).isShown());
    }
}
