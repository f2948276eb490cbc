/*
 * Runs the wall screens as a signed-in member and checks each change twice: on screen, and in the
 * server's own record of the wall read back through wallOf. The expected texts and counts match
 * ForumServer's seed, where alice (id 1) has one post on her wall, written by bob and commented on
 * by carol. Screens hand work to one another through started intents and results, which the tests
 * read from Robolectric shadows.
 */
package net.cyveto.wall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.cyveto.App;
import net.cyveto.AppTest;
import net.cyveto.Arabicrap.R;
import net.cyveto.Wait;
import net.cyveto.activities.CreateConversationActivity;
import net.cyveto.activities.OtherUsersWallActivity;
import net.cyveto.activities.WallActivity;
import net.cyveto.activities.WallPostDetailActivity;
import net.cyveto.model.ProfilePost;
import net.cyveto.model.User;

import org.junit.Test;

public class WallJobsTest extends AppTest {

    /**
     * Reads page 1 of a wall, ten posts, straight from the API with a blocking execute(). The
     * checks that take get(0) as the newest post rest on ForumServer listing a wall newest first.
     */
    private static List<ProfilePost> wallOf(int userId) throws Exception {
        return App.getBaseApi().getProfilePosts(0, userId, 10, 1, "").execute().body().data;
    }

    /**
     * Also reads buttons, since a Button is a TextView; the like buttons' Like or Unlike text is
     * read this way.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void myWallPostsLikesAndOpensAPost() throws Exception {
        signIn("alice", "alice123");
        WallActivity wall = start(WallActivity.class);
        RecyclerView list = laidOut(Wait.until(() -> wall.findViewById(R.id.wallPostList)), 1);
        View row = list.getChildAt(0);
        assertEquals("Hi Alice, nice to see you here!", text(row, R.id.postMessageContainer));

        row.findViewById(R.id.postLikeButton).performClick();
        // Both checks come right after the click, so the row must change before the server
        // answers; the server's own count is waited for next.
        assertEquals("Unlike", text(row, R.id.postLikeButton));
        assertEquals(wall.getString(R.string.post_likes_count, 1), text(row, R.id.postLikeCountContainer));
        Wait.until(() -> wallOf(1).get(0).getLikes() == 1);
        laidOut(list).getChildAt(0).findViewById(R.id.postReplyButton).performClick();
        // The reply button hands the current like count to the screen it starts, which is 1 after
        // the like.
        assertEquals(1, shadowOf(wall).getNextStartedActivityForResult().intent.getIntExtra("like_count", -1));

        wall.findViewById(R.id.createPostButton).performClick();
        // An empty message is expected to be refused on the screen with a toast, so the wall keeps
        // one post until the real post below.
        waitForToast(wall.getString(R.string.post_cannot_be_empty));
        ((EditText) wall.findViewById(R.id.createPostMessageContainer)).setText("My own news");
        wall.findViewById(R.id.createPostButton).performClick();
        Wait.until(() -> wallOf(1).size() == 2);
        assertEquals("My own news", wallOf(1).get(0).getMessage());
        laidOut(list, 2);

        // Clears the activities already started, so the next one read is the one opened by the row
        // click.
        shadowOf(wall).clearNextStartedActivities();
        // The new post now sits first, so the seed post is row 1, and post_position 1 is expected.
        list.getChildAt(1).findViewById(R.id.postItemLinearLayout).performClick();
        Intent detail = shadowOf(wall).getNextStartedActivityForResult().intent;
        assertEquals(WallPostDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("post_position", -1));
    }

    @Test
    public void anotherUsersWallShowsTheirProfileAndTakesPosts() throws Exception {
        signIn("bob", "bob123");
        OtherUsersWallActivity alice = start(OtherUsersWallActivity.class,
                new Intent().putExtra("user_id", 1).putExtra("username", "alice").putExtra("avatar_url", ""));
        // In the seed, bob and carol follow alice, giving 2 followers, and alice follows only bob,
        // giving 1 following.
        Wait.until(() -> ((TextView) alice.findViewById(R.id.followersCountContainer)).getText().toString()
                .equals(alice.getString(R.string.followers, 2)));
        assertEquals(alice.getString(R.string.following, 1), text(alice.getWindow().getDecorView(), R.id.followingCountContainer));
        assertEquals("alice", text(alice.getWindow().getDecorView(), R.id.userNameContainer));
        laidOut(alice.findViewById(R.id.wallPostList), 1);

        ((EditText) alice.findViewById(R.id.createPostMessageContainer)).setText("Hello from Bob");
        alice.findViewById(R.id.createPostButton).performClick();
        Wait.until(() -> wallOf(1).size() == 2);

        alice.findViewById(R.id.createConversationButton).performClick();
        Intent create = nextStarted(alice);
        assertEquals(CreateConversationActivity.class.getName(), create.getComponent().getClassName());
        assertEquals("alice", create.getStringExtra("username"));
        alice.onBackPressed();
        assertTrue(alice.isFinishing());

        // With the network off, a fresh screen built from the same intent must still end with its
        // refresh spinner stopped.
        goOffline();
        OtherUsersWallActivity offline = start(OtherUsersWallActivity.class, alice.getIntent());
        Wait.until(() -> !((androidx.swiperefreshlayout.widget.SwipeRefreshLayout) offline.findViewById(R.id.swipeRefreshPostLayout)).isRefreshing());
    }

    @Test
    public void aWallPostsCommentsAndLikesGoBackToTheWall() throws Exception {
        User alice = signIn("alice", "alice123");
        WallActivity wall = start(WallActivity.class);
        RecyclerView posts = laidOut(Wait.until(() -> wall.findViewById(R.id.wallPostList)), 1);
        shadowOf(wall).clearNextStartedActivities();
        posts.getChildAt(0).findViewById(R.id.postReplyButton).performClick();
        // The intent the reply button started is kept, because it opens the detail screen and
        // later carries the detail's result back.
        Intent open = shadowOf(wall).getNextStartedActivityForResult().intent;

        WallPostDetailActivity detail = start(WallPostDetailActivity.class, open);
        assertEquals("Hi Alice, nice to see you here!", text(detail.getWindow().getDecorView(), R.id.postDetailMessageContainer));
        RecyclerView comments = laidOut(detail.findViewById(R.id.postCommentsList), 1);
        assertEquals("Hello from me too.", text(comments.getChildAt(0), R.id.postCommentMessageContainer));

        ((EditText) detail.findViewById(R.id.wallPostDetailReply)).setText("Thanks both!");
        detail.findViewById(R.id.postDetailReplyButton).performClick();
        waitForToast(detail.getString(R.string.comment_successfully_posted));
        laidOut(comments, 2);

        comments.getChildAt(0).findViewById(R.id.postCommentLikeButton).performClick();
        waitForToast(detail.getString(R.string.comment_liked));
        // Rebinds row 0 so that the like button and count are read as the adapter now shows them.
        comments.getAdapter().notifyItemChanged(0);
        assertEquals("Unlike", text(laidOut(comments).getChildAt(0), R.id.postCommentLikeButton));
        assertEquals(detail.getString(R.string.comment_likes_count, 1), text(comments.getChildAt(0), R.id.postCommentLikeCountContainer));

        detail.findViewById(R.id.postDetailLikeButton).performClick();
        assertEquals("Unlike", text(detail.getWindow().getDecorView(), R.id.postDetailLikeButton));
        Wait.until(() -> wallOf(alice.userId).get(0).getLikes() == 1);
        detail.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());

        // Robolectric does not pass a finished activity's result back to an activity built apart
        // from it, so the test delivers the detail's result to the wall itself.
        shadowOf(wall).receiveResult(open, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        // The wall row must take the like from that result, turning to Unlike with a count of 1.
        Wait.until(() -> text(posts.getChildAt(0), R.id.postLikeButton).equals("Unlike"));
        assertEquals(wall.getString(R.string.post_likes_count, 1), text(posts.getChildAt(0), R.id.postLikeCountContainer));
    }
}
