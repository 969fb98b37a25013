/*
 * Robolectric tests that open the Achievements screen the way a user does and check the pager,
 * step view, progress bar and empty state against the database rows. Every test starts from a
 * reset backend and signs in. It then taps the Home card, and a parent also picks a child in the
 * dialog that follows, before `AppDriver.next` hands back the new activity. The expected counts
 * come from queries on the same tables, so they follow the data rather than fixed numbers.
 */
package jallera.com.sms;

import static jallera.com.sms.AppDriver.textOf;
import static jallera.com.sms.AppDriver.waitVisible;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.shuhart.stepview.StepView;

import jallera.com.sms.Activities.Achievements;
import jallera.com.sms.Activities.UIContainer;
import jallera.com.sms.standin.Db;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Achievements, opened as the Home card (student) or the Home child picker (parent) opens it. */
@RunWith(RobolectricTestRunner.class)
public class AchievementsTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test. Tests here delete and insert achievement rows, so each one
        // depends on starting from the data `resetBackend` sets up.
        AppDriver.resetBackend();
    }

    /** Signs in and taps the Achievements card of the Home tab; a parent then picks the child in the picker. */
    private static Achievements open(String email, String child) throws Exception {
        UIContainer main = AppDriver.signIn(email);
        main.findViewById(R.id.achievements_cardview).performClick();
        // A null child means a student opening their own achievements. A parent gets a picker
        // dialog first and must choose a row before the screen opens.
        if (child != null) {
            RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.users_recyclerview);
            // The picker fills from a network reply, so the row is looked up only once the list is
            // shown and holds the child's name.
            AppDriver.waitUntil(() -> list.isShown() && textOf(list).contains(child));
            AppDriver.rowWith(list, child).performClick();
        }
        return AppDriver.next(main, Achievements.class);
    }

    @Test
    public void aStudentPagesThroughTheirOwnAchievements() throws Exception {
        // The thread count is taken before opening. The last line waits until it drops back, so
        // requests the screen started have ended before the test finishes.
        long threads = AppDriver.volleyThreads();
        Achievements screen = open(AppDriver.STUDENT, null);
        ViewPager pager = waitVisible(screen, R.id.achievements_viewpager);
        assertEquals("My achievements", screen.getSupportActionBar().getTitle());
        // One page per achievement owned by user 2, the signed-in student. The expected count is
        // queried, not hard-coded.
        assertEquals(Db.rows("SELECT id FROM achievements WHERE owner_id = 2").length(), pager.getAdapter().getCount());
        assertEquals(3, ((StepView) screen.findViewById(R.id.step_view)).getChildCount());
        assertTrue(textOf(pager).contains("Mathematics Olympiad"));
        ProgressBar bar = screen.findViewById(R.id.achievement_progress_indicator);
        // With three pages, the first page shows 33 on the bar, and the step view has one child
        // per step.
        assertEquals(33, bar.getProgress());

        screen.findViewById(R.id.next_button).performClick();
        // Lets the page change and its listeners run before the checks read the pager, bar and
        // step view.
        AppDriver.idle();
        assertEquals(1, pager.getCurrentItem());
        // Expected bar values per page index: 0 gives 33, 1 gives 50, 2 gives 100.
        assertEquals(50, bar.getProgress());
        assertEquals(1, ((StepView) screen.findViewById(R.id.step_view)).getCurrentStep());
        screen.findViewById(R.id.next_button).performClick();
        AppDriver.idle();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(100, bar.getProgress());
        assertTrue(textOf(pager).contains("Second in the 800 m at the school games"));
        // Previous moves back one page, here from index 2 to 1.
        screen.findViewById(R.id.previous_button).performClick();
        AppDriver.idle();
        assertEquals(1, pager.getCurrentItem());
        AppDriver.waitUntil(() -> AppDriver.volleyThreads() <= threads);
    }

    @Test
    public void aParentSeesTheChosenChildsAchievements() throws Exception {
        Achievements screen = open(AppDriver.PARENT, "Kamau Brian");
        // The chosen child's id reaches the screen as the string extra `owner_id`.
        assertEquals("3", screen.getIntent().getStringExtra("owner_id"));
        ViewPager pager = waitVisible(screen, R.id.achievements_viewpager);
        assertEquals("Your child's achievements", screen.getSupportActionBar().getTitle());
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(textOf(pager).contains("Science Fair"));
    }

    @Test
    public void noAchievementsSaysSoAndRefreshLoadsThemAgain() throws Exception {
        // With the student's rows gone the load returns nothing, so the empty layout shows instead
        // of the pager.
        Db.update("DELETE FROM achievements WHERE owner_id = ?", 2);
        Achievements screen = open(AppDriver.STUDENT, null);
        waitVisible(screen, R.id.nothing_found_layout);
        assertEquals(screen.getString(R.string.no_achievements_yet), AppDriver.textOf(screen.findViewById(R.id.no_achievement_textview)).trim());

        Db.update("INSERT INTO achievements (owner_id, title, description, image) VALUES (?, ?, ?, ?)",
                2, "Chess", "Won the school chess cup", "https://school-portal.example/SMS/uploads/achievement1.png");
        // The row added after opening can only appear if the refresh tap loads the list again from
        // the backend.
        screen.findViewById(R.id.refresh_achievements_btn).performClick();
        ViewPager pager = waitVisible(screen, R.id.achievements_viewpager);
        assertEquals(1, pager.getAdapter().getCount());
        assertTrue(textOf(pager).contains("Won the school chess cup"));
    }
}
