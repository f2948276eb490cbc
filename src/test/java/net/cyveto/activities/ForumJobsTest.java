package net.cyveto.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;

import net.cyveto.App;
import net.cyveto.AppTest;
import net.cyveto.Arabicrap.R;
import net.cyveto.Wait;
import net.cyveto.core.postlist.PostListActivity;
import net.cyveto.model.ForumPost;
import net.cyveto.utils.AnimatedExpandableListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

public class ForumJobsTest extends AppTest {

    /**
     * Converts a group and child into a flat list position, lays the list out so the row views
     * exist, and clicks the row at that position relative to the first visible row.
     */
    private static int clickChild(AnimatedExpandableListView list, int group, int child) throws Exception {
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        laidOut(list).performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, child);
        return flat;
    }

    @Test
    public void forumTreeOpensForumsCategoriesAndLinks() throws Exception {
        signIn("alice", "alice123");
        WallActivity wall = start(WallActivity.class);
        // Selects the drawer menu's second item, after which the forum tree is looked up in the
        // wall.
        wall.onNavigationItemSelected(((NavigationView) wall.findViewById(R.id.nav_view)).getMenu().getItem(1));
        // Waits for both the view and its adapter, since the tree is filled only after the server
        // answers.
        AnimatedExpandableListView list = Wait.until(() -> {
            AnimatedExpandableListView view = wall.findViewById(R.id.forumList);
            return view != null && view.getExpandableListAdapter() != null ? view : null;
        });
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        assertEquals("General", list.getExpandableListAdapter().getGroup(0));
        // The screen shows every group expanded from the start.
        assertTrue(list.isGroupExpanded(0) && list.isGroupExpanded(1));
        // Clears earlier starts so each getNextStartedActivity below returns the start caused by
        // the preceding click.
        shadowOf(wall).clearNextStartedActivities();

        clickChild(list, 0, 0);
        // The click starts the activity synchronously, so no wait is needed.
        Intent chat = shadowOf(wall).getNextStartedActivity();
        assertEquals(ThreadListActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("Chat", chat.getStringExtra("title"));
        assertTrue(chat.getBooleanExtra("can_post_in_forum", false));

        clickChild(list, 0, 1);
        assertEquals(WebBrowserActivity.class.getName(), shadowOf(wall).getNextStartedActivity().getComponent().getClassName());

        clickChild(list, 1, 2);
        Intent archives = shadowOf(wall).getNextStartedActivity();
        assertEquals(SubForumsActivity.class.getName(), archives.getComponent().getClassName());
        // The sub-forum list travels to the next screen as a JSON string extra.
        assertTrue(archives.getStringExtra("sub_category_json_array").contains("Old Threads"));

        // Collapsing is animated, so the test waits for it; expanding is checked at once.
        list.collapseGroupWithAnimation(0);
        Wait.until(() -> !list.isGroupExpanded(0));
        list.expandGroupWithAnimation(0);
        assertTrue(list.isGroupExpanded(0));
    }

    @Test
    public void subForumsListTheirChildren() throws Exception {
        // Two children: a Forum and a Category, each with no children of its own.
        String children = "[{\"node_id\":7,\"node_type_id\":\"Forum\",\"parent_node_id\":6,\"title\":\"Old Threads\","
                + "\"last_post_date\":1500000000,\"children\":[]},{\"node_id\":8,\"node_type_id\":\"Category\","
                + "\"parent_node_id\":6,\"title\":\"Deeper\",\"last_post_date\":1500000000,\"children\":[]}]";
        SubForumsActivity sub = start(SubForumsActivity.class,
                new Intent().putExtra("title", "Archives").putExtra("sub_category_json_array", children));
        RecyclerView list = laidOut((RecyclerView) sub.findViewById(R.id.subCategorySubForumRecyclerView));
        // Indices 1 and 3 are each row's second text, whose value this test does not fix, so only
        // the titles and their order are checked.
        assertEquals("[Old Threads, " + texts(list).get(1) + ", Deeper, " + texts(list).get(3) + "]", texts(list).toString());
        list.getChildAt(0).findViewById(R.id.forumListItemRootLayout).performClick();
        assertEquals(ThreadListActivity.class.getName(), started(sub));
        list.getChildAt(1).findViewById(R.id.forumListItemRootLayout).performClick();
        // A Forum row opens a thread list, and a Category row opens another sub-forum list.
        assertEquals(SubForumsActivity.class.getName(), started(sub));

        SubForumsActivity empty = start(SubForumsActivity.class,
                new Intent().putExtra("title", "Empty").putExtra("sub_category_json_array", "[]"));
        // An empty JSON array shows the no-content text.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.noContentTextView).getVisibility());
    }

    private static RecyclerView threadList(ThreadListActivity activity, int rows) throws Exception {
        return laidOut((RecyclerView) activity.findViewById(R.id.threadListRecyclerView), rows);
    }

    @Test
    public void aForumsThreadsPageInUnderSectionHeaders() throws Exception {
        net.cyveto.model.User alice = signIn("alice", "alice123");
        ThreadListActivity chat = start(ThreadListActivity.class,
                new Intent().putExtra("node_id", 2).putExtra("title", "Chat"));
        assertEquals("Chat", chat.getSupportActionBar().getTitle());
        // Without the can_post_in_forum extra the create button stays hidden.
        assertEquals(View.GONE, chat.findViewById(R.id.createThreadButton).getVisibility());
        RecyclerView list = threadList(chat, 12);
        assertEquals("Welcome to the forum", texts(list.getChildAt(0)).get(0));

        // Creates 15 more threads synchronously, so the forum holds more than two pages of 10.
        for (int i = 0; i < 15; i++) {
            App.getBaseApi().createThread(alice.userId, alice.userId, alice.authToken, 2, "More " + i, "Text", "", "").execute();
        }
        ThreadListActivity paged = start(ThreadListActivity.class, new Intent().putExtra("node_id", 2).putExtra("title", "Chat"));
        RecyclerView pages = paged.findViewById(R.id.threadListRecyclerView);
        Wait.until(() -> pages.getAdapter().getItemCount() == 10);
        // A 600 px height leaves most rows off screen, so the scroll below reaches the list's end.
        laidOutNow(pages, 600);
        // Scrolls to the end and then back by one pixel, which moves the list to its last rows so
        // the next page is loaded.
        pages.scrollBy(0, 100000);
        pages.scrollBy(0, -1);
        Wait.until(() -> pages.getAdapter().getItemCount() >= 20);
        // The sleep and one more idle pass give any further page request time to finish, so the
        // count of 20 shows that only one more page was loaded.
        Thread.sleep(500);
        Wait.until(() -> true);
        assertEquals(20, pages.getAdapter().getItemCount());

        ThreadListActivity gone = start(ThreadListActivity.class, new Intent().putExtra("node_id", 99).putExtra("title", "Gone"));
        // Node 99 is absent from the seed data; the screen shows the not-found toast and stops
        // refreshing.
        waitForToast("The requested forum could not be found.");
        assertFalse(((androidx.swiperefreshlayout.widget.SwipeRefreshLayout) gone.findViewById(R.id.swipeRefreshThreadLayout)).isRefreshing());

        ThreadListActivity support = start(ThreadListActivity.class,
                new Intent().putExtra("node_id", 4).putExtra("title", "Support"));
        // This forum's three rows are a section header, a sub-forum entry and a thread.
        RecyclerView mixed = threadList(support, 3);
        assertEquals("Help Desk", texts(mixed.getChildAt(0)).get(0));
        mixed.getChildAt(1).findViewById(R.id.forumListItemRootLayout).performClick();
        Intent archives = nextStarted(support);
        assertEquals(SubForumsActivity.class.getName(), archives.getComponent().getClassName());
        assertTrue(archives.getStringExtra("sub_category_json_array").contains("Old Threads"));
        // The list is laid out again before clicking the thread row.
        laidOut(mixed).getChildAt(2).findViewById(R.id.threadListItemRootLayout).performClick();
        assertEquals(PostListActivity.class.getName(), started(support));
    }

    /** The new-thread form, resumed but not made visible, from the saved state if there is one. */
    private static org.robolectric.android.controller.ActivityController<CreateThreadActivity> newThreadForm(Intent create, android.os.Bundle saved) {
        // visible() is not called, so the window is never attached and no frame draws the form.
        return Robolectric.buildActivity(CreateThreadActivity.class, create).create(saved).start().postCreate(saved).resume();
    }

    @Test
    public void createAThreadWithAnAttachment() throws Exception {
        signIn("alice", "alice123");
        ThreadListActivity chat = start(ThreadListActivity.class,
                new Intent().putExtra("node_id", 2).putExtra("title", "Chat").putExtra("can_post_in_forum", true));
        threadList(chat, 12);
        chat.findViewById(R.id.createThreadButton).performClick();
        Intent create = nextStarted(chat);
        // The form receives the node id of the list it was started from.
        assertEquals(2, create.getIntExtra("forum_id", 0));

        // Not made visible: the picked image's row is never laid out, so no frame decodes it.
        org.robolectric.android.controller.ActivityController<CreateThreadActivity> controller = newThreadForm(create, null);
        CreateThreadActivity form = controller.get();
        form.onOptionsItemSelected(new RoboMenuItem(R.id.action_reply));
        // Replying with an empty title sets the blank-field error on the title container.
        assertEquals(form.getString(R.string.field_cannot_be_left_blank),
                ((TextInputLayout) form.findViewById(R.id.frameLayoutTitleContainer)).getError());

        android.content.pm.ResolveInfo camera = new android.content.pm.ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "Camera";
        // A camera activity is registered so the capture intent resolves in the shadow package
        // manager.
        shadowOf(form.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        form.onOptionsItemSelected(new RoboMenuItem(R.id.action_camera));
        Intent shot = shadowOf(form).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        Uri output = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Stands in for the camera: a 4x4 JPEG is written in the app's pictures folder under the
        // output URI's last segment.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg",
                new File(form.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES), output.getLastPathSegment()));
        android.os.Bundle saved = new android.os.Bundle();
        // The form is recreated from saved state, so the camera result below is handled by a new
        // instance that must restore the pending photo.
        controller.pause().stop().saveInstanceState(saved).destroy();
        form = newThreadForm(create, saved).get();
        // Request 1 with no data is the camera result; the form uploads the photo written above.
        form.onActivityResult(1, Activity.RESULT_OK, null);
        waitForToast(form.getString(R.string.attachment_uploaded_successfully));
        // Clears recorded toasts so the waits below match only new ones.
        org.robolectric.shadows.ShadowToast.reset();

        File image = new File(form.getCacheDir(), "photo.png");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", image);
        ((TextInputLayout) form.findViewById(R.id.frameLayoutTitleContainer)).getEditText().setText("New topic");
        ((TextInputLayout) form.findViewById(R.id.frameLayoutContentContainer)).getEditText().setText("Look:");
        // Request 2 with a file URI is a picked image, which starts a second upload.
        form.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        form.onOptionsItemSelected(new RoboMenuItem(R.id.action_reply));
        // Replying while the upload is still running gives the please-wait toast first.
        waitForToast(form.getString(R.string.please_wait_for_the_attachment_to_be_uploaded));
        waitForToast(form.getString(R.string.attachment_uploaded_successfully));
        // The uploaded attachment is added to the message as an ATTACH tag with its numeric id.
        assertTrue(form.getMessage().matches("Look: \\[ATTACH=full\\]\\d+\\[/ATTACH\\]"));

        form.onOptionsItemSelected(new RoboMenuItem(R.id.action_reply));
        Wait.until(form::isFinishing);
        Intent result = shadowOf(form).getResultIntent();
        // The chat list receives the new thread's result and reloads, showing 13 rows with the new
        // thread first.
        shadowOf(chat).receiveResult(create, Activity.RESULT_OK, result);
        RecyclerView list = threadList(chat, 13);
        assertEquals("New topic", texts(list.getChildAt(0)).get(0));
        ForumPost first = App.getBaseApi().getThreadPostsPage(1, result.getIntExtra("threadId", 0), "", 10, 1)
                .execute().body().data.posts.get(0);
        // Both the camera photo and the picked image are attached to the first post.
        assertEquals(2, first.getAttachments().size());
        assertFalse(first.getMessage().isEmpty());

        goOffline();
        CreateThreadActivity offline = newThreadForm(create, null).get();
        ((TextInputLayout) offline.findViewById(R.id.frameLayoutTitleContainer)).getEditText().setText("Later");
        ((TextInputLayout) offline.findViewById(R.id.frameLayoutContentContainer)).getEditText().setText("Text");
        offline.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        waitForToast(offline.getString(R.string.failed_to_upload_image));
        offline.onOptionsItemSelected(new RoboMenuItem(R.id.action_reply));
        waitForToast(offline.getString(R.string.could_not_create_thread_please_try_again_later));
        // After the failed create the progress view is hidden again.
        assertEquals(View.GONE, offline.findViewById(R.id.threadProgressView).getVisibility());
    }
}
