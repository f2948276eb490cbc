/*
 * Drives the main drawer screen and its neighbours end to end against the local test server. Each
 * test signs in or stays a guest, starts an activity, picks drawer items through
 * onNavigationItemSelected and then reads back which fragment sits in content_frame. Small helpers
 * find the shown fragment, the drawer menu, a tab's row count or a notification row. Two of them,
 * openAtOnce and leave, let a screen be closed while its requests are still out. Sign-in, the
 * offline switch and the start helpers come from AppTest.
 */
package net.cyveto.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.cyveto.App;
import net.cyveto.AppTest;
import net.cyveto.Arabicrap.R;
import net.cyveto.Wait;
import net.cyveto.core.postlist.PostListActivity;
import net.cyveto.fragments.ConversationListFragment;
import net.cyveto.fragments.ForumListFragment;
import net.cyveto.fragments.NotificationFragment;
import net.cyveto.fragments.RecentTabsFragment;
import net.cyveto.fragments.WallFragment;
import net.cyveto.fragments.WebBrowserFragment;
import net.cyveto.model.User;
import net.cyveto.widgets.SlidingTabLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MainScreenJobsTest extends AppTest {

    /**
     * Every check of the current screen reads content_frame through here, and only after
     * Wait.until has returned.
     */
    private static Fragment shown(WallActivity wall) throws Exception {
        Wait.until(() -> true);
        return wall.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Tests pick screens by index into this menu, so the indices below follow its order: 0
     * Profile, 1 Forums, 2 Inbox, 3 Recent, 4 Notifications, 5 Help, and last Logout or Login.
     */
    private static Menu menu(WallActivity wall) {
        return ((NavigationView) wall.findViewById(R.id.nav_view)).getMenu();
    }

    /**
     * Signed in, the drawer has seven items, and the first six each swap in their own fragment.
     * The create-conversation button is visible only while the Inbox, index 2, is shown.
     */
    @Test
    public void drawerItemsOpenTheirScreens() throws Exception {
        signIn("alice", "alice123");
        WallActivity wall = start(WallActivity.class);
        Menu menu = menu(wall);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            titles.add(menu.getItem(i).getTitle().toString());
        }
        assertEquals(Arrays.asList("Profile", "Forums", "Inbox", "Recent", "Notifications", "Help", "Logout"), titles);
        assertTrue(shown(wall) instanceof WallFragment);
        Class<?>[] screens = {WallFragment.class, ForumListFragment.class, ConversationListFragment.class,
                RecentTabsFragment.class, NotificationFragment.class, WebBrowserFragment.class};
        // screens[i] pairs with menu item i, so Logout at index 6 is never selected here.
        for (int i = 0; i < screens.length; i++) {
            wall.onNavigationItemSelected(menu.getItem(i));
            assertEquals(screens[i], shown(wall).getClass());
            assertEquals(i == 2 ? View.VISIBLE : View.GONE, wall.findViewById(R.id.createConversationButton).getVisibility());
        }
        // After the loop the Help page is current; its link argument carries the user name and the
        // server's hash for that user.
        assertEquals("http://127.0.0.1:8089/help?user=alice&h=" + server.hashOf("alice"),
                shown(wall).getArguments().getString("link"));
    }

    /**
     * A guest's drawer ends with Login instead of Logout, hides the header and starts on the forum
     * list. Choosing the Inbox, index 2, keeps the forum list and shows the login prompt instead.
     */
    @Test
    public void guestsGetTheLoginItemAndThePromptInsteadOfPrivateScreens() throws Exception {
        WallActivity wall = start(WallActivity.class);
        Menu menu = menu(wall);
        assertEquals("Login", menu.getItem(menu.size() - 1).getTitle().toString());
        assertEquals(View.GONE, ((NavigationView) wall.findViewById(R.id.nav_view)).getHeaderView(0).getVisibility());
        assertTrue(shown(wall) instanceof ForumListFragment);
        wall.onNavigationItemSelected(menu.getItem(2));
        assertTrue(shown(wall) instanceof ForumListFragment);
        // The prompt is matched among all texts under the content view rather than in one fixed
        // view.
        assertTrue(texts(wall.findViewById(android.R.id.content)).contains(wall.getString(R.string.please_login_to_access_this)));
    }

    /**
     * WebBrowserActivity loads the link extra as given and uses the title extra for the action
     * bar. With node_id instead it builds the address from the link_forum string plus the id, so
     * node_id 3 loads link_forum + "3".
     */
    @Test
    public void webPagesOpenTheirLinks() throws Exception {
        Intent link = new Intent().putExtra("link", "http://127.0.0.1:8089/help").putExtra("title", "Help");
        WebBrowserActivity browser = start(WebBrowserActivity.class, link);
        assertEquals("http://127.0.0.1:8089/help", shadowOf((WebView) browser.findViewById(R.id.myWebView)).getLastLoadedUrl());
        assertEquals("Help", browser.getSupportActionBar().getTitle());

        WebBrowserActivity forum = start(WebBrowserActivity.class, new Intent().putExtra("node_id", 3));
        assertEquals(forum.getString(R.string.link_forum) + "3",
                shadowOf((WebView) forum.findViewById(R.id.myWebView)).getLastLoadedUrl());
    }

    /** Starts a link as Android does: the activity that the manifest's filters resolve it to. */
    private static Intent openLink(String link) throws Exception {
        // The intent carries CATEGORY_BROWSABLE as a link opened from a browser would, so only
        // filters that declare that category can match it.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        // resolveActivity gives null when no filter matches, and the next line then throws a
        // NullPointerException, so an unmatched link fails the test there.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        view.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        // The resolved deep-link activity is expected to forward at once, and the test inspects
        // the intent it started rather than the link activity itself.
        return nextStarted(start(Class.forName(target.activityInfo.name).asSubclass(Activity.class), view));
    }

    /**
     * The number after the last dot in the path becomes the id. The thread path ending ".1/" gives
     * thread_id 1 for PostListActivity, and the forum path ending ".2/" gives node_id 2 for
     * ThreadListActivity.
     */
    @Test
    public void deepLinksOpenTheThreadOrTheForum() throws Exception {
        Intent posts = openLink("http://localhost/threads/welcome-to-the-forum.1/");
        assertEquals(PostListActivity.class.getName(), posts.getComponent().getClassName());
        assertEquals(1, posts.getIntExtra("thread_id", 0));

        Intent threads = openLink("http://localhost/forums/chat.2/");
        assertEquals(ThreadListActivity.class.getName(), threads.getComponent().getClassName());
        assertEquals(2, threads.getIntExtra("node_id", 0));
    }

    /** Waits until the tab's list holds at least a page of threads. */
    private static int rows(Fragment tabs, int page) throws Exception {
        // Pages are read as the pager's child views, so page 0 and page 1 exist only once the
        // pager has created them.
        ViewPager pager = tabs.getView().findViewById(R.id.recentPostPager);
        // The lambda yields null while the tab, its list or ten rows are missing, and the row
        // count once there are at least ten; that count is what rows returns.
        return Wait.until(() -> {
            View tab = pager.getChildAt(page);
            RecyclerView list = tab == null ? null : tab.findViewById(R.id.recentPostsRecyclerView);
            return list != null && list.getAdapter().getItemCount() >= 10 ? list.getAdapter().getItemCount() : null;
        });
    }

    /**
     * Recent shows two tabs titled New and Recent, each filling with at least ten threads, and
     * tapping the second tab moves the pager to page 1. Going to Forums and back builds a fresh
     * fragment whose two tabs must load again rather than stay empty.
     */
    @Test
    public void recentThreadsShowInTwoTabs() throws Exception {
        signIn("alice", "alice123");
        WallActivity wall = start(WallActivity.class);
        wall.onNavigationItemSelected(menu(wall).getItem(3));
        Fragment tabs = shown(wall);
        SlidingTabLayout strip = tabs.getView().findViewById(R.id.sliding_tabs);
        assertEquals(Arrays.asList("New", "Recent"), texts(strip));
        rows(tabs, 0);
        rows(tabs, 1);
        ViewGroupTab.click(strip, 1);
        assertEquals(1, ((ViewPager) tabs.getView().findViewById(R.id.recentPostPager)).getCurrentItem());

        wall.onNavigationItemSelected(menu(wall).getItem(1));
        wall.onNavigationItemSelected(menu(wall).getItem(3));
        Fragment again = shown(wall);
        rows(again, 0);
        rows(again, 1);
    }

    /** Taps the tab at this index of the strip. */
    private static final class ViewGroupTab {
        /**
         * The strip's first child holds one view per tab, so index counts tabs from the left.
         */
        static void click(SlidingTabLayout strip, int index) {
            ((android.view.ViewGroup) strip.getChildAt(0)).getChildAt(index).performClick();
        }
    }

    /**
     * Scans only rows the RecyclerView has already made into children, so the caller must lay the
     * list out first. A miss fails with every text seen, which shows what the list held instead.
     */
    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                // The click target is the row's notificationListItemContainer, not the row view
                // itself.
                return list.getChildAt(i).findViewById(R.id.notificationListItemContainer);
            }
        }
        throw new AssertionError(text + " not in " + texts(list));
    }

    /**
     * A wall-post notification opens WallPostDetailActivity with a relative date ending in "ago".
     * A thread-reply notification opens PostListActivity with a positive load_content_id.
     */
    @Test
    public void notificationsOpenThePostOrTheWallPost() throws Exception {
        signIn("alice", "alice123");
        WallActivity wall = start(WallActivity.class);
        wall.onNavigationItemSelected(menu(wall).getItem(4));
        RecyclerView list = shown(wall).getView().findViewById(R.id.notificationRecyclerView);
        Wait.until(() -> list.getAdapter().getItemCount() > 0);
        // Nothing lays the list out on its own here, so it is measured and given a tall 1000 by
        // 4000 box, which makes it bind its rows as children that row() can find.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        // Clears earlier starts so that the next started activity read below is the one this click
        // caused.
        shadowOf(wall).clearNextStartedActivities();
        row(list, "bob posted on your wall").performClick();
        Intent detail = shadowOf(wall).getNextStartedActivity();
        assertEquals(WallPostDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getStringExtra("post_date").endsWith("ago"));

        row(list, "bob replied to your thread Welcome to the forum").performClick();
        Intent post = shadowOf(wall).getNextStartedActivity();
        assertEquals(PostListActivity.class.getName(), post.getComponent().getClassName());
        assertTrue(post.getIntExtra("load_content_id", 0) > 0);
    }

    /** Opens the drawer item and lays the screen out at once, so its requests go before any answer comes. */
    private static void openAtOnce(WallActivity wall, int item) {
        wall.onNavigationItemSelected(menu(wall).getItem(item));
        // Runs the fragment transaction now instead of on a later loop pass, so the new fragment's
        // views exist before layout and its requests go out before any reply is handled.
        wall.getFragmentManager().executePendingTransactions();
        laidOutNow(wall.getWindow().getDecorView(), 1920);
        // One frame, so that the recent tabs' pager makes its pages.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
    }

    /** Closes the main screen with its requests still out, then lets their answers come. */
    private static void leave(org.robolectric.android.controller.ActivityController<WallActivity> screen) throws Exception {
        // The activity is destroyed first, so any answer that arrives during the sleep or the wait
        // reaches a screen that is already gone.
        screen.pause().stop().destroy();
        // Real time is given so the server's answers can arrive before the wait below.
        Thread.sleep(300);
        Wait.until(() -> true);
    }

    /**
     * A wall post is sent, then Forums (1), Recent (3), Inbox (2) and Notifications (4) are each
     * opened and closed before their answers come. The test passes when none of these late answers
     * crashes.
     */
    @Test
    public void screensLeftBeforeTheirAnswersComeDoNotCrash() throws Exception {
        User alice = signIn("alice", "alice123");
        org.robolectric.android.controller.ActivityController<WallActivity> screen = org.robolectric.Robolectric.buildActivity(WallActivity.class).setup();
        ((android.widget.EditText) Wait.until(() -> screen.get().findViewById(R.id.createPostMessageContainer))).setText("Bye");
        // Sends the wall post "Bye" so that its answer also arrives after the screen is gone.
        screen.get().findViewById(R.id.createPostButton).performClick();
        leave(screen);
        for (int item : new int[]{1, 3, 2, 4}) {
            // The server ends the session before Inbox, so Inbox and then Notifications send a
            // token the server now refuses, and those late refusals must also be handled by
            // destroyed screens.
            if (item == 2) {
                App.getBaseApi().logout(alice.userId, alice.authToken).execute();
            }
            org.robolectric.android.controller.ActivityController<WallActivity> next = org.robolectric.Robolectric.buildActivity(WallActivity.class).setup();
            openAtOnce(next.get(), item);
            leave(next);
        }
    }

    /**
     * Selects a drawer item, then waits until both the pull-to-refresh layout with the given id
     * and the activity's progressView have stopped. If loading never ends, the wait never
     * succeeds.
     */
    private static void stopped(WallActivity wall, int item, int refresh) throws Exception {
        wall.onNavigationItemSelected(menu(wall).getItem(item));
        SwipeRefreshLayout spinner = shown(wall).getView().findViewById(refresh);
        Wait.until(() -> !spinner.isRefreshing() && wall.findViewById(R.id.progressView).getVisibility() == View.GONE);
    }

    /**
     * With the network off, each screen must show its loading-error toast and stop every spinner
     * instead of loading forever: wall posts, forums, inbox and notifications.
     */
    @Test
    public void offlineScreensStopLoading() throws Exception {
        signIn("alice", "alice123");
        goOffline();
        WallActivity wall = start(WallActivity.class);
        waitForToast(wall.getString(R.string.error_loading_post));
        stopped(wall, 0, R.id.swipeRefreshPostLayout);
        wall.onNavigationItemSelected(menu(wall).getItem(1));
        waitForToast(wall.getString(R.string.error_fetching_forums));
        // No swipe layout is checked for the forum list, only its own progressView.
        assertEquals(View.GONE, shown(wall).getView().findViewById(R.id.progressView).getVisibility());
        stopped(wall, 2, R.id.swipeRefreshConversationLayout);
        stopped(wall, 4, R.id.swipeRefreshNotificationLayout);
    }
}
