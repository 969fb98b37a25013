/*
 * Robolectric tests cover the signed-in app's chats tab, the "chat with" pickers, a conversation
 * screen and the push service, checking both the views and the backend rows read through Db. Each
 * test signs in as one of AppDriver's users and taps views and menus through helpers that idle the
 * main looper. Background replies are awaited with waitUntil. The static helpers keep no state of
 * their own: they read the latest dialog from ShadowDialog, find list rows by their text, and post
 * form bodies straight to the backend to act as another user's app.
 */
package jallera.com.sms;

import static jallera.com.sms.AppDriver.idle;
import static jallera.com.sms.AppDriver.textOf;
import static jallera.com.sms.AppDriver.waitDialogWith;
import static jallera.com.sms.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.firebase.messaging.RemoteMessage;
import jallera.com.sms.Activities.ChatMessagingArea;
import jallera.com.sms.Activities.FullMessageImageView;
import jallera.com.sms.Activities.UIContainer;
import jallera.com.sms.Service.SMSFirebaseMessagingService;
import jallera.com.sms.standin.Db;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChatsTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.resetBackend();
        // LocalBroadcastManager is a JVM-wide singleton: drop the one bound to an earlier test's application
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    @Test
    public void theChatsTabListsConversationsAndReportsOnline() throws Exception {
        // Records the Volley thread count up front, so the last line can wait until this test's
        // background requests have drained.
        long threads = AppDriver.volleyThreads();
        UIContainer main = openChats(AppDriver.STUDENT);
        View list = main.findViewById(R.id.chats_recyclerview);
        String rows = textOf(list);
        // textOf flattens a row into its texts, each followed by a newline: name, last message,
        // time, then the unread count.
        assertTrue(rows, rows.contains("Kamau Brian Mwangi\nYes, see you in the library.\n10 Dec 2026, 04:12 PM\n1\n"));
        // the newest chat is on top; its last message is an image (icon, no text) with 2 unread
        assertTrue(rows, rows.contains("Otieno Grace Akinyi\n\n12 Dec 2026, 08:06 AM\n2\n"));
        // A smaller top means the row sits higher on screen, which shows the list is ordered
        // newest first.
        assertTrue(rowOf(list, "Otieno Grace Akinyi").getTop() < rowOf(list, "Kamau Brian Mwangi").getTop());
        assertTrue(rowOf(list, "Otieno Grace Akinyi").findViewById(R.id.imageView_message).isShown());
        // While the tab is in front, the backend holds Online as user 2's last_seen.
        assertEquals("Online", value("SELECT last_seen FROM users WHERE id = 2"));

        // leaving the tab (a conversation opens on top) stores the last-seen time
        tapRow(list, "Otieno Grace Akinyi");
        // Index 0 of the row's options dialog opens the conversation.
        choose(0);
        ChatMessagingArea chat = AppDriver.next(main, ChatMessagingArea.class);
        // Starting the next activity does not pause the tab here, so onPause is driven by hand to
        // make it store the last-seen time.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        // The pattern matches a formatted time such as two-digit day, three-letter month,
        // four-digit year, hh:mm and AM or PM, so it passes only once Online has been replaced.
        waitUntil(() -> value("SELECT last_seen FROM users WHERE id = 2").matches("\\d\\d \\w{3} \\d{4}, \\d\\d:\\d\\d [AP]M"));
        assertEquals("Online", ((TextView) chat.findViewById(R.id.receiver_online_status)).getText().toString());
        // Waiting for the thread count to fall back keeps requests from this test from reaching
        // the next test's backend.
        waitUntil(() -> AppDriver.volleyThreads() <= threads);
    }

    @Test
    public void withoutChatsTheTabSaysSo() throws Exception {
        // Removes every chat in which user 1004 is either party.
        Db.update("DELETE FROM chats WHERE sender_one = 1004 OR sender_two = 1004");
        UIContainer main = openChats(AppDriver.PARENT);
        assertEquals(main.getString(R.string.no_chats_yet), AppDriver.<TextView>waitVisible(main, R.id.no_chats_textview).getText().toString());
    }

    @Test
    public void aChatsOptionsDeleteIt() throws Exception {
        UIContainer main = openChats(AppDriver.STUDENT);
        View list = main.findViewById(R.id.chats_recyclerview);
        tapRow(list, "Kamau Brian Mwangi");
        // Index 1 of the row's options dialog deletes the chat.
        choose(1);
        waitDialogWith(main.getString(R.string.chat_deleted));
        // Lets the list refresh after the confirmation dialog before its text is read.
        idle();
        assertFalse(textOf(list).contains("Kamau Brian Mwangi"));
        assertEquals(0, Db.rows("SELECT id FROM chats WHERE id = 2").length());

        // a chat already gone on the backend
        Db.update("DELETE FROM chats WHERE id = 1");
        tapRow(list, "Otieno Grace Akinyi");
        choose(1);
        waitDialogWith(main.getString(R.string.chat_not_deleted));
    }

    @Test
    public void aStudentChatsWithAFellowStudentOrTheParentAndStartsAConversation() throws Exception {
        long threads = AppDriver.volleyThreads();
        UIContainer main = openChats(AppDriver.STUDENT);
        // Category 0 is Student, 1 Teacher/Instructor and 2 Parent, in the order of the chooser's
        // items.
        Dialog picker = chatWith(main, 0);
        assertTrue(textOf(picker.getWindow().getDecorView()).contains("Kamau Brian Mwangi\nClass: Form 3\n"));
        // The student picker leaves out the signed-in student.
        assertFalse(textOf(picker.getWindow().getDecorView()).contains("Amina"));
        // Closes the first picker before the parent picker is opened.
        picker.findViewById(R.id.btn_cancel).performClick();

        picker = chatWith(main, 2);
        // Picking a user opens the conversation directly, with no options dialog.
        tapRow(picker.findViewById(R.id.users_recyclerview), "Wanjiru Joseph Kariuki");
        ChatMessagingArea chat = AppDriver.next(main, ChatMessagingArea.class);
        assertEquals("1004", chat.getIntent().getStringExtra("receiver_id"));
        assertEquals("token-joseph", chat.getIntent().getStringExtra("firebase_token"));
        assertEquals("Wanjiru Joseph Kariuki", chat.getSupportActionBar().getTitle().toString());
        assertEquals("Last seen 11 Dec 2026, 06:40 PM", ((TextView) chat.findViewById(R.id.receiver_online_status)).getText().toString());
        // The pair has no messages yet, so the empty-state text is shown.
        assertEquals(chat.getString(R.string.no_messages_yet), AppDriver.<TextView>waitVisible(chat, R.id.no_messages_textview).getText().toString());

        ((TextView) chat.findViewById(R.id.message_input)).setText("Good evening, Dad");
        chat.findViewById(R.id.btn_send).performClick();
        waitUntil(() -> textOf(chat.findViewById(R.id.messages_recyclerview)).contains("Good evening, Dad"));
        // A successful send clears the input.
        assertEquals("", ((TextView) chat.findViewById(R.id.message_input)).getText().toString());
        // the new chat is in both users' lists
        assertEquals("Good evening, Dad", lastMessage("1004", "Wanjiru Amina Njeri"));
        assertEquals("Good evening, Dad", lastMessage("1002", "Wanjiru Joseph Kariuki"));
        waitUntil(() -> AppDriver.volleyThreads() <= threads);
    }

    @Test
    public void aTeacherChatsWithStudentsOfTheClassOrAnyParent() throws Exception {
        UIContainer main = openChats(AppDriver.TEACHER);
        String students = textOf(chatWith(main, 0).getWindow().getDecorView());
        assertTrue(students, students.contains("Kamau Brian Mwangi\nClass: Form 3\n") && students.contains("Wanjiru Amina Njeri\nClass: Form 3\n"));
        // Closes the picker so the next one is opened over the main screen only.
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(textOf(chatWith(main, 2).getWindow().getDecorView()).contains("Wanjiru Joseph Kariuki\nStatus: parent\n"));
        ShadowDialog.getLatestDialog().dismiss();

        // With no parent users left, the parent picker shows no_user_found instead of rows.
        Db.update("DELETE FROM users WHERE status = 'parent'");
        Dialog picker = chatWith(main, 2);
        assertEquals(main.getString(R.string.no_user_found), ((TextView) picker.findViewById(R.id.no_user_textview)).getText().toString());
    }

    @Test
    public void aParentChatsWithTheChildrenOrTheirTeachers() throws Exception {
        UIContainer main = openChats(AppDriver.PARENT);
        String children = textOf(chatWith(main, 0).getWindow().getDecorView());
        assertTrue(children, children.contains("Kamau Brian Mwangi") && children.contains("Wanjiru Amina Njeri"));
        ShadowDialog.getLatestDialog().dismiss();
        String teachers = textOf(chatWith(main, 1).getWindow().getDecorView());
        assertTrue(teachers, teachers.contains("Mutua Daniel Kioko\nStatus: teacher\n") && teachers.contains("Otieno Grace Akinyi\nStatus: teacher\n"));
    }

    @Test
    @Config(qualifiers = "w360dp-h1200dp")
    public void aConversationShowsItsMessagesOpensImagesAndSendsOnlyRealText() throws Exception {
        UIContainer main = openChats(AppDriver.STUDENT);
        tapRow(main.findViewById(R.id.chats_recyclerview), "Otieno Grace Akinyi");
        choose(0);
        ChatMessagingArea chat = AppDriver.next(main, ChatMessagingArea.class);
        View messages = chat.findViewById(R.id.messages_recyclerview);
        waitUntil(messages::isShown);
        String shown = textOf(messages);
        assertTrue(shown, shown.indexOf("algebra homework") < shown.indexOf("I will hand it in")
                && shown.indexOf("I will hand it in") < shown.indexOf("worked example"));
        // reading marks Grace's messages to Amina as seen
        assertEquals(0, Db.rows("SELECT id FROM messages WHERE receiver_id = 1002 AND sender_id = 1001 AND is_seen = 'No'").length());

        // The last child is the newest message, which carries an image.
        View image = ((ViewGroup) messages).getChildAt(((ViewGroup) messages).getChildCount() - 1).findViewById(R.id.message_image);
        assertTrue(image.isShown());
        image.performClick();
        FullMessageImageView full = AppDriver.next(chat, FullMessageImageView.class);
        assertEquals("Otieno Grace Akinyi", full.getSupportActionBar().getTitle().toString());
        // The menu item enqueues a download, and the check below reads the URI of the most recent
        // request.
        tapMenuItem(full.findViewById(R.id.navigation_opener_toolbar), R.id.full_image_menu_id);
        DownloadManager downloads = (DownloadManager) full.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals("https://school-portal.example/SMS/uploads/homework1.png",
                shadowOf(shadowOf(downloads).getRequest(shadowOf(downloads).getRequestCount() - 1)).getUri().toString());

        int before = Db.rows("SELECT id FROM messages").length();
        ((TextView) chat.findViewById(R.id.message_input)).setText("   ");
        chat.findViewById(R.id.btn_send).performClick();
        waitDialogWith(chat.getString(R.string.type_a_message));
        // Removing user row 1 makes the backend refuse the next send, so message_not_sent is shown
        // and the message count stays the same.
        Db.update("DELETE FROM users WHERE id = 1");
        ((TextView) chat.findViewById(R.id.message_input)).setText("Thank you");
        chat.findViewById(R.id.btn_send).performClick();
        waitDialogWith(chat.getString(R.string.message_not_sent));
        assertEquals(before, Db.rows("SELECT id FROM messages").length());
    }

    @Test
    public void aPushPostsANotificationThatOpensTheConversationAndRefreshesIt() throws Exception {
        UIContainer main = AppDriver.signIn(AppDriver.STUDENT);
        SMSFirebaseMessagingService service = Robolectric.setupService(SMSFirebaseMessagingService.class);
        // The message is first stored on the backend, so the conversation loaded from the
        // notification contains it.
        gracesMessage("Revision starts on Monday");
        service.onMessageReceived(new RemoteMessage(push("Revision starts on Monday")));
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up under 1001, the same number as the push's receiver_id.
        Notification notification = shadowOf(manager).getNotification(1001);
        assertEquals("jallera.com.sms", notification.getChannelId());
        assertEquals("Otieno Grace Akinyi", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Revision starts on Monday", notification.extras.getString(Notification.EXTRA_TEXT));

        // getSavedIntent gives the intent that tapping the notification would launch.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ChatMessagingArea.class.getName(), tap.getComponent().getClassName());
        // The conversation is built from that intent, as a tap would start it.
        ChatMessagingArea chat = Robolectric.buildActivity(ChatMessagingArea.class, tap).setup().visible().get();
        View messages = chat.findViewById(R.id.messages_recyclerview);
        waitUntil(() -> textOf(messages).contains("Revision starts on Monday"));

        // a push while the conversation is open refreshes it
        gracesMessage("Bring your calculator");
        // With the conversation open, a push makes it reload its messages.
        service.onMessageReceived(new RemoteMessage(push("Bring your calculator")));
        waitUntil(() -> textOf(messages).contains("Bring your calculator"));

        // in the background only the notification is posted; with notifications off, nothing
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo();
        // IMPORTANCE_CACHED reports the app's process as in the background once setProcesses
        // installs it.
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        background.pkgList = new String[] {main.getPackageName()};
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(background));
        // Clears the earlier notifications so the count below covers only this push.
        manager.cancelAll();
        gracesMessage("Test on Friday");
        service.onMessageReceived(new RemoteMessage(push("Test on Friday")));
        // No condition marks that nothing was refreshed, so pending work gets a fixed second
        // before the checks.
        Thread.sleep(1000);
        idle();
        assertEquals(1, shadowOf(manager).size());
        assertFalse(textOf(messages).contains("Test on Friday"));
        manager.cancelAll();
        // commit writes the preference synchronously, so the next push already sees notifications
        // switched off.
        main.getSharedPreferences("notifications", Context.MODE_PRIVATE).edit().putBoolean("isnotificationsavailable", false).commit();
        service.onMessageReceived(new RemoteMessage(push("Test on Friday")));
        assertNull(shadowOf(manager).getNotification(1001));
    }

    @Test
    public void aNewPushTokenReachesTheBackendAndThePickers() throws Exception {
        openChats(AppDriver.TEACHER);
        // A new token is sent to the backend for the signed-in user and stored on user row 1.
        Robolectric.setupService(SMSFirebaseMessagingService.class).onNewToken("grace-new-token");
        waitUntil(() -> value("SELECT firebase_token FROM users WHERE id = 1").equals("grace-new-token"));
        // The teachers list for class level 3 returns the new token, which is what the pickers
        // hand to a conversation.
        assertTrue(post("getTeachers", "class_level", "3").contains("grace-new-token"));
    }

    // ---- helpers ----

    private static UIContainer openChats(String email) throws Exception {
        UIContainer main = AppDriver.signIn(email);
        main.findViewById(R.id.nav_chats).performClick();
        idle();
        // The loader hides after the first reply.
        waitUntil(() -> !main.findViewById(R.id.chats_loder).isShown());
        // the tab asks for the chats twice (onCreate and onResume): let the second reply land too
        long settled = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > settled);
        return main;
    }

    /** The "chat with" menu item, then one of Student / Teacher/Instructor / Parent: the picker, filled. */
    private static Dialog chatWith(UIContainer main, int category) throws Exception {
        // Opens the toolbar's "chat with" item, which shows the category chooser.
        tapMenuItem(main.findViewById(R.id.userhome_navigation_opener_include), R.id.action_chat_with_who);
        choose(category);
        Dialog picker = ShadowDialog.getLatestDialog();
        // Waits until the picker's loader hides, so its user rows are filled in.
        waitUntil(() -> !picker.findViewById(R.id.users_loder).isShown());
        return picker;
    }

    /** Taps an item of a toolbar's options menu. */
    private static void tapMenuItem(View toolbar, int itemId) {
        // Idles first so the toolbar's menu is inflated before it is looked up.
        idle();
        android.view.Menu menu = ((androidx.appcompat.widget.Toolbar) toolbar).getMenu();
        assertTrue(menu.findItem(itemId).isVisible());
        // performIdentifierAction runs the item's action as a tap would.
        menu.performIdentifierAction(itemId, 0);
        idle();
    }

    /** Taps an item of the list dialog on show. */
    private static void choose(int index) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog may be a platform or an AppCompat AlertDialog; both give their list view, and
        // any other dialog type fails the cast.
        ListView items = dialog instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialog).getListView()
                : ((androidx.appcompat.app.AlertDialog) dialog).getListView();
        // The row view is passed as null; position and id are both the index.
        items.performItemClick(null, index, index);
        idle();
    }

    /**
     * Returns the first child whose flattened text contains the given text; only laid-out children
     * are searched, and a miss fails with the whole list's text.
     */
    private static View rowOf(View list, String text) {
        ViewGroup group = (ViewGroup) list;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (textOf(group.getChildAt(i)).contains(text)) {
                return group.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + " in " + textOf(list));
    }

    private static void tapRow(View list, String text) {
        rowOf(list, text).performClick();
        idle();
    }

    private static String value(String sql) {
        try {
            // Runs the query twice, once to take the first column name and once to read it;
            // checked exceptions become AssertionError so the helper can be used inside waitUntil
            // lambdas.
            return Db.row(sql).getString(Db.row(sql).keys().next());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Grace's app sends Amina a message (the backend then pushes it to Amina). */
    private static void gracesMessage(String text) throws Exception {
        // The backend answers "sent" once the message is stored.
        assertEquals("sent", post("sendMessage", "sender_id", "1001", "receiver_id", "1002", "message", text,
                "message_type", "text", "message_date", "13 Dec 2026, 09:00 AM"));
    }

    /** The data of the push the backend sends Amina for a message of Grace's. */
    private static Map<String, String> push(String text) {
        // The receiver_id 1001 is the number under which the notification is posted, and the title
        // becomes the notification's title.
        Map<String, String> data = new HashMap<>();
        data.put("title", "Otieno Grace Akinyi");
        data.put("receiver_name", "Otieno Grace Akinyi");
        data.put("receiver_status", "teacher");
        data.put("receiver_image", "https://school-portal.example/SMS/uploads/teacher1.png");
        data.put("receiver_id", "1001");
        data.put("last_seen", "Online");
        data.put("firebase_token", "token-grace");
        data.put("message", text);
        data.put("type_of_message", "text");
        data.put("message_date", "13 Dec 2026, 09:00 AM");
        return data;
    }

    /** The last message of a user's chat with someone, as the backend lists the user's chats. */
    private static String lastMessage(String userKey, String with) throws Exception {
        JSONArray chats = new JSONArray(post("getChats", "user_id", userKey));
        for (int i = 0; i < chats.length(); i++) {
            if (chats.getJSONObject(i).getString("receiver_fullname").equals(with)) {
                return chats.getJSONObject(i).getString("last_message");
            }
        }
        // A missing chat yields null, so the caller's assertEquals fails showing null.
        return null;
    }

    /** Posts to the stand-in as another user's app would. */
    private static String post(String action, String... fields) throws Exception {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection)
                new URL("https://school-chat.example/SMS/ApiController.php/" + action).openConnection();
        connection.setDoOutput(true);
        StringBuilder body = new StringBuilder();
        // Fields come as name/value pairs; only values are URL-encoded. For example, "user_id",
        // "1002" gives the body user_id=1002, and further pairs are joined with &.
        for (int i = 0; i < fields.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        // The body is written and the stream closed before the response is read.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Reads the whole response as UTF-8 text.
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
