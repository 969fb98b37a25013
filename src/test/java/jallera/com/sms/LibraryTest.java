/*
 * Robolectric tests cover the library list and the book screen, driven through AppDriver against
 * rows in Db. openLibrary signs in, taps the Library card and waits for the loader to hide.
 * openBook then taps the row with a given title and waits for the like thumb to show, so each test
 * starts from a loaded screen. The tests cover listing and search filtering, the empty list with
 * refresh, view counting, likes, comments with their relative times, failing replies, and a
 * parent's download. Checks read both the shown text and the book, comment and like rows the
 * backend holds afterwards.
 */
package jallera.com.sms;

import static jallera.com.sms.AppDriver.textOf;
import static jallera.com.sms.AppDriver.waitDialogWith;
import static jallera.com.sms.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import jallera.com.sms.Activities.BookViewer;
import jallera.com.sms.Activities.Library;
import jallera.com.sms.Activities.UIContainer;
import jallera.com.sms.standin.Db;
import jallera.com.sms.utils.TimeAgo;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    @Before
    public void setUp() throws Exception {
        // Resetting the backend gives every test the same seeded books, comments and likes.
        AppDriver.resetBackend();
    }

    /** Signs in and taps the Library card of the Home tab. */
    private static Library openLibrary(String email) throws Exception {
        UIContainer main = AppDriver.signIn(email);
        main.findViewById(R.id.library_cardview).performClick();
        Library library = AppDriver.next(main, Library.class);
        // The loader being hidden is taken as the sign that the book list finished loading.
        waitUntil(() -> !library.findViewById(R.id.books_loder).isShown());
        return library;
    }

    private static BookViewer openBook(String email, String title) throws Exception {
        Library library = openLibrary(email);
        RecyclerView books = library.findViewById(R.id.books_recyclerview);
        // Every visible row whose text contains the title is clicked.
        for (int i = 0; i < books.getChildCount(); i++) {
            if (textOf(books.getChildAt(i)).contains(title)) {
                books.getChildAt(i).performClick();
            }
        }
        BookViewer viewer = AppDriver.next(library, BookViewer.class);
        // The thumb shows only after the book's details have loaded.
        waitUntil(() -> viewer.findViewById(R.id.thumb_view).isShown());
        return viewer;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int thumb(BookViewer viewer) {
        // Reads the resource id the thumb's drawable was created from, which tells the filled and
        // white thumb icons apart.
        return shadowOf(((ImageButton) viewer.findViewById(R.id.thumb_view)).getDrawable()).getCreatedFromResId();
    }

    private static int likes(int book) throws Exception {
        // Reads the like count stored for a book.
        return Db.row("SELECT likes_count FROM books WHERE id = ?", book).getInt("likes_count");
    }

    @Test
    public void theLibraryListsTheBooksAndSearchesByTitleOrCategory() throws Exception {
        Library library = openLibrary(AppDriver.STUDENT);
        RecyclerView books = library.findViewById(R.id.books_recyclerview);
        // Three books are seeded, and each row's text gives the title followed by the view count,
        // for example "Algebra Basics\n12".
        assertEquals(3, books.getAdapter().getItemCount());
        assertTrue(textOf(books).contains("Algebra Basics\n12"));
        assertTrue(textOf(books).contains("Kenyan Poetry\n7"));

        MenuItem search = ((Toolbar) library.findViewById(R.id.userhome_navigation_opener_include)).getMenu().findItem(R.id.action_search);
        // The search action view must be expanded before a query can be set on it.
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("poetry", false);
        // The lower-case "poetry" still matches "Kenyan Poetry", so title matching ignores case.
        waitUntil(() -> books.getAdapter().getItemCount() == 1);
        // Idling lets the rows rebind after the item count changes, before their text is read.
        AppDriver.idle();
        assertTrue(textOf(books).contains("Kenyan Poetry"));
        ((SearchView) search.getActionView()).setQuery("Science", false);
        // "Science" matches by category, not title, and finds only Biology Form 3.
        waitUntil(() -> textOf(books).contains("Biology Form 3"));
        assertEquals(1, books.getAdapter().getItemCount());
        ((SearchView) search.getActionView()).setQuery("", false);
        // An empty query brings back all three books.
        waitUntil(() -> books.getAdapter().getItemCount() == 3);
    }

    /**
     * Robolectric's Filter runs both halves at once on the caller, so the worker-thread half
     * (performFiltering) is run here on its own thread, as the framework's Filter does.
     */
    @Test
    public void aSearchChangesTheShownListOnlyWhenItsResultIsPublished() throws Exception {
        RecyclerView books = openLibrary(AppDriver.STUDENT).findViewById(R.id.books_recyclerview);
        Filter filter = ((Filterable) books.getAdapter()).getFilter();
        // performFiltering is called by reflection on a separate thread, and publishResults is
        // never run.
        Thread worker = new Thread(() -> ReflectionHelpers.callInstanceMethod(filter, "performFiltering",
                ReflectionHelpers.ClassParameter.from(CharSequence.class, "poetry")));
        worker.start();
        worker.join();
        // The adapter still reports 3 items, so computing the filtered list alone does not change
        // what is shown.
        assertEquals(3, books.getAdapter().getItemCount());
    }

    @Test
    public void anErrorReplyShowsNothingFoundAndRefreshLoadsAgain() throws Exception {
        // With the books table empty, the library shows the no-books text and hides the list.
        Db.update("DELETE FROM books");
        Library library = openLibrary(AppDriver.PARENT);
        assertEquals(library.getString(R.string.library_no_books_found), text(library, R.id.no_books_textview));
        assertFalse(library.findViewById(R.id.books_recyclerview).isShown());

        // The new book is inserted after the empty load, so only the refresh button's reload can
        // bring it onto the screen.
        Db.update("INSERT INTO books (id, title, category, image, book_rating) VALUES (9, 'Chemistry Notes', 'Science', ?, 3.0)",
                "https://school-portal.example/SMS/uploads/book3.png");
        library.findViewById(R.id.refresh_books_btn).performClick();
        waitUntil(() -> library.findViewById(R.id.books_recyclerview).isShown());
        // Idling lets the rows bind before their text is read.
        AppDriver.idle();
        assertTrue(textOf(library.findViewById(R.id.books_recyclerview)).contains("Chemistry Notes"));
        assertFalse(library.findViewById(R.id.no_books_textview).isShown());
    }

    @Test
    public void openingABookCountsTheViewAndShowsItsDetails() throws Exception {
        BookViewer viewer = openBook(AppDriver.TEACHER, "Algebra Basics");
        assertEquals("Algebra Basics", text(viewer, R.id.book_title));
        // The category is shown with an "in " prefix.
        assertEquals("in Mathematics", text(viewer, R.id.book_category));
        assertEquals(4.5f, ((RatingBar) viewer.findViewById(R.id.book_rating)).getRating(), 0.01);
        assertEquals("12", text(viewer, R.id.views_count));
        assertEquals("2", text(viewer, R.id.likes_count));
        // For this teacher the filled thumb shows on opening, while the student below starts with
        // the white one.
        assertEquals(R.drawable.ic_thumb_up, thumb(viewer));
        // Opening the book raises the seeded view count from 12 to 13. The query's checked
        // exception is rethrown as an AssertionError because the lambda cannot throw it.
        waitUntil(() -> {
            try {
                return Db.row("SELECT view_count FROM books WHERE id = 1").getInt("view_count") == 13;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // The description area stays empty until its expander is clicked.
        assertEquals("", textOf(viewer.findViewById(R.id.expandable_layout_0)));
        viewer.findViewById(R.id.description_expander).performClick();
        assertEquals("Equations, inequalities and graphs for Form 3.\n", textOf(viewer.findViewById(R.id.expandable_layout_0)));
    }

    @Test
    public void aStudentLikesAndUnlikesTheBook() throws Exception {
        BookViewer viewer = openBook(AppDriver.STUDENT, "Algebra Basics");
        assertEquals(R.drawable.ic_thumb_up_white, thumb(viewer));

        // A like raises the count from 2 to 3, fills the thumb and adds a book_likes row for user
        // 1002, the student here.
        viewer.findViewById(R.id.thumb_view).performClick();
        waitDialogWith(viewer.getString(R.string.liked_book));
        assertEquals("3", text(viewer, R.id.likes_count));
        assertEquals(R.drawable.ic_thumb_up, thumb(viewer));
        assertEquals(3, likes(1));
        assertNotNull(Db.row("SELECT * FROM book_likes WHERE book_id = 1 AND liker_id = 1002"));

        // A second click undoes the like, taking the count back to 2 and restoring the white
        // thumb.
        viewer.findViewById(R.id.thumb_view).performClick();
        waitDialogWith(viewer.getString(R.string.disliked_book));
        assertEquals("2", text(viewer, R.id.likes_count));
        assertEquals(R.drawable.ic_thumb_up_white, thumb(viewer));
        assertEquals(2, likes(1));
    }

    @Test
    public void aStudentReadsTheCommentsAndAddsOne() throws Exception {
        // Counts the running Volley threads first; the last step waits until the count is no
        // higher than it was.
        long threads = AppDriver.volleyThreads();
        BookViewer viewer = openBook(AppDriver.STUDENT, "Algebra Basics");
        viewer.findViewById(R.id.comment_expander).performClick();
        waitUntil(() -> viewer.findViewById(R.id.comments_recyclerview).isShown());
        // Idling lets the comment rows bind before their text is read.
        AppDriver.idle();
        RecyclerView comments = viewer.findViewById(R.id.comments_recyclerview);
        assertEquals(2, comments.getAdapter().getItemCount());
        // A comment row shows the commenter's name, then the text, then the time since it was
        // posted.
        assertTrue(textOf(comments).contains("Kamau Brian Mwangi\nThe graph exercises helped a lot.\n"));
        assertTrue(textOf(comments).contains("days ago"));

        ((TextView) viewer.findViewById(R.id.add_comment_edit_text)).setText("  Can we get the answers too?  ");
        // The padded text is trimmed before it is stored and shown, and the field is cleared after
        // a successful post.
        viewer.findViewById(R.id.post_comment_btn).performClick();
        waitDialogWith(viewer.getString(R.string.comment_published));
        waitUntil(() -> viewer.findViewById(R.id.comments_recyclerview).isShown()
                && ((RecyclerView) viewer.findViewById(R.id.comments_recyclerview)).getAdapter().getItemCount() == 3);
        AppDriver.idle();
        assertTrue(textOf(viewer.findViewById(R.id.comments_recyclerview)).contains("Wanjiru Amina Njeri\nCan we get the answers too?\n"));
        assertEquals("", text(viewer, R.id.add_comment_edit_text));
        JSONObject row = Db.row("SELECT commenter_id, commenter_name, comment_time FROM comments WHERE book_id = 1 AND comment = ?",
                "Can we get the answers too?");
        assertEquals(1002, row.getInt("commenter_id"));
        assertEquals("Wanjiru Amina Njeri", row.getString("commenter_name"));
        // The stored time uses two-digit fields, matching the yy-MM-dd HH:mm:ss pattern used
        // below.
        assertTrue(row.getString("comment_time").matches("\\d\\d-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        waitUntil(() -> AppDriver.volleyThreads() <= threads);
    }

    @Test
    public void aCommentWrittenInTheNoonHourShowsHowLongAgoItWas() throws Exception {
        Calendar noon = Calendar.getInstance(); // the last 12:00, today or yesterday
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 0);
        noon.set(Calendar.SECOND, 0);
        noon.set(Calendar.MILLISECOND, 0);
        // If today's noon is still ahead, yesterday's is used: at 09:30 the noon of the day before
        // is taken, and at 15:00 today's.
        if (noon.getTimeInMillis() > System.currentTimeMillis()) {
            noon.add(Calendar.DATE, -1);
        }
        // The time is written in the same format the app stores for new comments.
        Db.update("UPDATE comments SET comment_time = ? WHERE comment = ?",
                new SimpleDateFormat("yy-MM-dd HH:mm:ss").format(noon.getTime()), "Read chapter 2 before Monday.");
        BookViewer viewer = openBook(AppDriver.STUDENT, "Algebra Basics");
        viewer.findViewById(R.id.comment_expander).performClick();
        waitUntil(() -> viewer.findViewById(R.id.comments_recyclerview).isShown());
        View comment = AppDriver.rowWith(viewer.findViewById(R.id.comments_recyclerview), "Read chapter 2");
        // The expected text comes from TimeAgo itself, so the test checks that the comment's
        // stored time is read back to the same instant.
        assertEquals(new TimeAgo().getTimeAgo(noon.getTime()), ((TextView) comment.findViewById(R.id.user_comment_time)).getText().toString());
    }

    @Test
    public void errorRepliesAndAnEmptyCommentShowTheirMessages() throws Exception {
        // Biology Form 3 has no comments, so opening them shows the no-comments text.
        BookViewer viewer = openBook(AppDriver.STUDENT, "Biology Form 3");
        viewer.findViewById(R.id.comment_expander).performClick();
        waitUntil(() -> viewer.findViewById(R.id.no_comments_textview).isShown());
        assertEquals(viewer.getString(R.string.no_comments_found), text(viewer, R.id.no_comments_textview));

        ((TextView) viewer.findViewById(R.id.add_comment_edit_text)).setText("   ");
        // A comment of only spaces counts as empty.
        viewer.findViewById(R.id.post_comment_btn).performClick();
        waitDialogWith(viewer.getString(R.string.empty_comment_field));

        // Deleting the book while its screen is open makes the next post fail. The typed text is
        // kept in the field so it can be sent again.
        Db.update("DELETE FROM books WHERE id = 3");
        ((TextView) viewer.findViewById(R.id.add_comment_edit_text)).setText("Is there a second part?");
        viewer.findViewById(R.id.post_comment_btn).performClick();
        waitDialogWith(viewer.getString(R.string.comment_not_published));
        assertEquals("Is there a second part?", text(viewer, R.id.add_comment_edit_text));

        // A like on the deleted book shows the error message and leaves the count and the white
        // thumb unchanged.
        viewer.findViewById(R.id.thumb_view).performClick();
        waitDialogWith(viewer.getString(R.string.error_message));
        assertEquals("0", text(viewer, R.id.likes_count));
        assertEquals(R.drawable.ic_thumb_up_white, thumb(viewer));
        // The failed post and like must not have written any comment or like rows for the book.
        assertEquals(0, Db.row("SELECT COUNT(*) AS n FROM comments WHERE book_id = 3").getInt("n"));
        assertEquals(0, Db.row("SELECT COUNT(*) AS n FROM book_likes WHERE book_id = 3").getInt("n"));
    }

    @Test
    public void aParentDownloadsTheBookButCannotComment() throws Exception {
        BookViewer viewer = openBook(AppDriver.PARENT, "Kenyan Poetry");
        // A parent does not get the comment area.
        assertFalse(viewer.findViewById(R.id.comment_layout).isShown());

        viewer.findViewById(R.id.download_book_fab).performClick();
        DownloadManager downloads = (DownloadManager) viewer.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one download must be queued.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        String url = shadowOf(request).getUri().toString();
        assertEquals("https://school-portal.example/SMS/uploads/kenyan-poetry.pdf", url);
        assertEquals("Downloading Kenyan Poetry", shadowOf(request).getDescription().toString());
        // The download URL must name a stored upload under the uploads path.
        assertNotNull(Db.row("SELECT name FROM uploads WHERE CONCAT('https://school-portal.example/SMS/uploads/', name) = ?", url));
    }
}
