/*
 * Tests the thread screen, PostListActivity, against the local test server. It covers paging and
 * the first-unread position, how post text is rendered, links and mentions, likes, quick and full
 * replies, and image attachments up to the media viewer. Replies are often posted straight through
 * App.getBaseApi() to build the thread state a test needs. serverPosts reads a page back to
 * confirm what the server stored after actions in the screen.
 */
package net.cyveto.core.postlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.List;

import net.cyveto.App;
import net.cyveto.AppTest;
import net.cyveto.Arabicrap.R;
import net.cyveto.Wait;
import net.cyveto.activities.MediaViewActivity;
import net.cyveto.activities.OtherUsersWallActivity;
import net.cyveto.activities.ThreadReplyActivity;
import net.cyveto.model.ForumPost;
import net.cyveto.model.User;
import net.cyveto.ui.spans.MentionSpan;
import net.cyveto.utils.PrefsHelper;
import net.cyveto.widgets.spans.StyledQuoteSpan;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

public class ThreadJobsTest extends AppTest {

    /**
     * Thread 1 holds twelve posts, so at ten per page it has two pages, with two posts on the
     * last.
     */
    private static final int WELCOME = 1;

    /**
     * Opens a thread by id; the title extra is a fixed "T" that no test reads back.
     */
    private static PostListActivity open(int threadId) {
        return start(PostListActivity.class, new Intent().putExtra("thread_id", threadId).putExtra("thread_title", "T"));
    }

    /** Waits for a page of this many posts and lays the list out. */
    private static RecyclerView posts(PostListActivity thread, int count) throws Exception {
        return laidOut((RecyclerView) thread.findViewById(R.id.postListRecyclerView), count);
    }

    /**
     * Reads the pager text as "current/total", for example "2/2" on the last of two pages.
     */
    private static String page(PostListActivity thread) {
        return ((TextView) thread.findViewById(R.id.current_page)).getText() + "/"
                + ((TextView) thread.findViewById(R.id.total_page)).getText();
    }

    /**
     * One page of ten posts as the server stores them; the 0 and the empty argument are passed as
     * they stand.
     */
    private static List<ForumPost> serverPosts(int threadId, int page) throws Exception {
        return App.getBaseApi().getThreadPostsPage(0, threadId, "", 10, page).execute().body().data.posts;
    }

    /**
     * Signed in, thread 1 opens at its last page, 2/2, with two posts, and each page button loads
     * the expected page of 10 or 2. A signed-in reader sees no login prompt. With the token
     * removed, the same thread shows the prompt and hides the reply box.
     */
    @Test
    public void aThreadOpensAtTheFirstUnreadPageAndMovesPageByPage() throws Exception {
        User bob = signIn("bob", "bob123");
        PostListActivity thread = open(WELCOME);
        posts(thread, 2);
        assertEquals("2/2", page(thread));
        thread.OnFirstPageButtonClick();
        posts(thread, 10);
        assertEquals("1/2", page(thread));
        thread.OnNextPageButtonClick();
        posts(thread, 2);
        thread.OnPreviousPageButtonClick();
        posts(thread, 10);
        thread.OnLastPageButtonClick();
        posts(thread, 2);
        assertEquals(View.GONE, thread.findViewById(R.id.loginToReplyContainer).getVisibility());

        // Nine replies go to thread 2, which starts with one post. After the eighth (i == 7) the
        // thread has nine posts and a second member reads all nine, so the ninth reply is the only
        // one that reader has not seen.
        for (int i = 0; i < 9; i++) {
            App.getBaseApi().postReply(bob.userId, bob.userId, bob.authToken, "Reply " + i, 2, "").execute();
            if (i == 7) {
                signIn("carol", "carol123");
                posts(open(2), 9);
            }
        }
        PostListActivity tenth = open(2);
        RecyclerView list = tenth.findViewById(R.id.postListRecyclerView);
        Wait.until(() -> list.getAdapter().getItemCount() == 10);
        // Position 9 as the last visible row shows the list was scrolled down to the tenth post,
        // the one left unread.
        laidOutNow(list, 300);
        assertEquals(9, ((androidx.recyclerview.widget.LinearLayoutManager) list.getLayoutManager()).findLastVisibleItemPosition());

        PrefsHelper.remove("auth_token");
        PostListActivity guest = open(WELCOME);
        posts(guest, 10);
        assertEquals(View.VISIBLE, guest.findViewById(R.id.loginToReplyContainer).getVisibility());
        assertEquals(View.GONE, guest.findViewById(R.id.replyMessageBoxContainer).getVisibility());
    }

    /**
     * A reply with two quotes, two USER tags and bold text is posted. A reader whose ignored list
     * is saved sees the ignored_user text in its place.
     */
    @Test
    public void postsRenderQuotesMentionsAndIgnoredMembers() throws Exception {
        User bob = signIn("bob", "bob123");
        App.getBaseApi().postReply(bob.userId, bob.userId, bob.authToken,
                "[QUOTE=\"alice, post: 1, member: 1\"]Hello[/QUOTE][QUOTE=carol, post: 2, member: 3]Yo[/QUOTE]Hi [USER=1]alice[/USER] and [USER=carol]carol[/USER], [B]welcome[/B]", 2, "").execute();
        User carol = signIn("carol", "carol123");
        PrefsHelper.saveIntList("IGNORED_LIST", carol.ignored);
        PostListActivity thread = open(2);
        RecyclerView list = posts(thread, 2);
        TextView reply = list.getChildAt(1).findViewById(R.id.postListItemMessageContainer);
        assertEquals(thread.getString(R.string.ignored_user), reply.getText().toString());

        // With the ignored list cleared, the same reply renders as styled text. Each quote becomes
        // a StyledQuoteSpan starting with the quoted name, a newline and the quote, and the tags
        // are stripped to plain words.
        PrefsHelper.saveIntList("IGNORED_LIST", java.util.Collections.<Integer>emptyList());
        PostListActivity again = open(2);
        Spanned text = (Spanned) ((TextView) posts(again, 2).getChildAt(1).findViewById(R.id.postListItemMessageContainer)).getText();
        assertTrue(text.toString(), text.toString().contains("Hello") && text.toString().contains("Hi alice and carol, welcome"));
        StyledQuoteSpan[] quotes = text.getSpans(0, text.length(), StyledQuoteSpan.class);
        assertEquals(2, quotes.length);
        assertTrue(text.subSequence(text.getSpanStart(quotes[0]), text.getSpanEnd(quotes[0])).toString().startsWith("alice\nHello"));
        assertTrue(text.subSequence(text.getSpanStart(quotes[1]), text.getSpanEnd(quotes[1])).toString().startsWith("carol\nYo"));
        // Only [USER=1] yields a MentionSpan; the tag that holds a name instead of a number stays
        // plain text. Clicking the span opens the wall of user 1.
        MentionSpan[] mentions = text.getSpans(0, text.length(), MentionSpan.class);
        assertEquals(1, mentions.length);
        mentions[0].onClick(reply);
        Intent wall = nextStarted(again);
        assertEquals(OtherUsersWallActivity.class.getName(), wall.getComponent().getClassName());
        assertEquals(1, wall.getIntExtra("user_id", 0));
    }

    @Test
    public void linksInPostsOpenThreadsForumsOrTheBrowser() throws Exception {
        User bob = signIn("bob", "bob123");
        String[] links = {"http://localhost/threads/welcome.1/", "http://localhost/forums/chat.2/", "https://example.org/page"};
        for (String link : links) {
            // Each link goes in its own reply, so rows 1 to 3 follow the thread's first post in
            // this order.
            App.getBaseApi().postReply(bob.userId, bob.userId, bob.authToken, "[URL=" + link + "]link[/URL]", 2, "").execute();
        }
        PostListActivity thread = open(2);
        RecyclerView list = posts(thread, 4);
        Class<?>[] opened = {PostListActivity.class, net.cyveto.activities.ThreadListActivity.class, net.cyveto.activities.WebBrowserActivity.class};
        for (int i = 0; i < links.length; i++) {
            // The touch goes to the text's movement method one pixel inside its padding, where the
            // link text begins, as a tap would. A thread link opens PostListActivity, a forum link
            // ThreadListActivity and any other address WebBrowserActivity.
            TextView message = list.getChildAt(i + 1).findViewById(R.id.postListItemMessageContainer);
            message.getMovementMethod().onTouchEvent(message, (android.text.Spannable) message.getText(),
                    android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, message.getTotalPaddingLeft() + 1, message.getTotalPaddingTop() + 1, 0));
            Intent intent = shadowOf(thread).getNextStartedActivity();
            assertEquals(opened[i].getName(), intent.getComponent().getClassName());
        }
    }

    /**
     * Liking the first post flips the button to Unlike, shows a count of 1 and a toast, and the
     * server's like count goes to 1. A second tap returns the server count to 0.
     */
    @Test
    public void likingAPostTogglesItOnTheServer() throws Exception {
        signIn("bob", "bob123");
        PostListActivity thread = open(2);
        View row = posts(thread, 1).getChildAt(0);
        TextView like = row.findViewById(R.id.postLikeButton);
        like.performClick();
        assertEquals("Unlike", like.getText().toString());
        assertEquals(thread.getString(R.string.post_likes_count, 1), ((TextView) row.findViewById(R.id.postListItemLikeCountContainer)).getText().toString());
        waitForToast(thread.getString(R.string.post_liked));
        assertEquals(1, serverPosts(2, 1).get(0).getLikes());
        like.performClick();
        waitForToast(thread.getString(R.string.post_unliked));
        assertEquals(0, serverPosts(2, 1).get(0).getLikes());
    }

    /**
     * Reply on the first post quotes it into the box, so posting the box unchanged stores a post
     * starting with that quote. Plain text is then posted as a third post, and the box is emptied.
     */
    @Test
    public void quickReplyQuotesTheSelectedPostAndPostsTheText() throws Exception {
        signIn("bob", "bob123");
        PostListActivity thread = open(2);
        posts(thread, 1).getChildAt(0).findViewById(R.id.postReplyButton).performClick();
        EditText box = thread.findViewById(R.id.postListReplyMessageContainer);
        thread.OnReplyButtonClick();
        waitForToast(thread.getString(R.string.reply_posted_successfully));
        String quoted = serverPosts(2, 1).get(1).getMessage();
        assertTrue(quoted, quoted.startsWith("[QUOTE=carol, post: "));

        box.setText("Thanks!");
        thread.OnReplyButtonClick();
        Wait.until(() -> serverPosts(2, 1).size() == 3);
        assertTrue(serverPosts(2, 1).get(2).getMessage().startsWith("Thanks!"));
        Wait.until(() -> box.getText().length() == 0);
    }

    /**
     * Opening the full editor twice after quoting must not add the quote twice: both intents carry
     * the same message, ending with the quote block, the typed line and a newline. In the editor
     * an empty message is refused with a toast, and new text is posted as given.
     */
    @Test
    public void theFullEditorQuotesOnceAndPostsTheReply() throws Exception {
        signIn("bob", "bob123");
        PostListActivity thread = open(2);
        posts(thread, 1).getChildAt(0).findViewById(R.id.postReplyButton).performClick();
        ((EditText) thread.findViewById(R.id.postListReplyMessageContainer)).setText("typed");
        thread.OnExpandedReplyButtonClick();
        Intent first = nextStarted(thread);
        thread.OnExpandedReplyButtonClick();
        Intent second = nextStarted(thread);
        assertEquals(first.getStringExtra("message"), second.getStringExtra("message"));
        assertTrue(first.getStringExtra("message").endsWith("[/QUOTE]\ntyped\n"));

        ThreadReplyActivity editor = start(ThreadReplyActivity.class, second);
        assertEquals(second.getStringExtra("message"), editor.getMessageText());
        // insertText replaces the editor's text, which the later check that the server holds
        // exactly "Full reply" relies on.
        editor.insertText("");
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_reply));
        waitForToast(editor.getString(R.string.please_enter_a_message_to_post));
        editor.insertText("Full reply");
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_reply));
        Wait.until(editor::isFinishing);
        assertEquals("Full reply", serverPosts(2, 1).get(1).getMessage());
    }

    @Test
    public void attachmentsOpenInTheImageViewer() throws Exception {
        User bob = signIn("bob", "bob123");
        PostListActivity thread = open(2);
        posts(thread, 1);
        thread.OnExpandedReplyButtonClick();
        Intent reply = nextStarted(thread);
        ThreadReplyActivity editor = start(ThreadReplyActivity.class, reply);
        // A 4 by 4 PNG is written to the cache folder and later returned as the gallery pick, so
        // the upload has a real image file.
        File image = new File(editor.getCacheDir(), "photo.png");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", image);
        // The camera action only starts ACTION_IMAGE_CAPTURE with an output Uri from the app's
        // file provider; it is not answered here.
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_camera));
        Intent camera = shadowOf(editor).getNextStartedActivity();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertEquals("net.cyveto.Arabicrap.fileprovider",
                ((Uri) camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getAuthority());
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_gallery));
        // The gallery pick is answered with the file's Uri. The image is uploaded, and the message
        // becomes an [ATTACH=full]id[/ATTACH] tag holding the new id.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(image)));
        waitForToast(editor.getString(R.string.attachment_uploaded_successfully));
        assertTrue(editor.getMessageText().matches("\\[ATTACH=full\\]\\d+\\[/ATTACH\\]"));
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_reply));
        Wait.until(editor::isFinishing);

        PostListActivity again = open(2);
        RecyclerView images = posts(again, 2).getChildAt(1).findViewById(R.id.imageRecyclerView);
        // The image strip is measured and laid out by hand so its thumbnail exists as a child to
        // click.
        images.measure(0, 0);
        images.layout(0, 0, 1000, 200);
        images.getChildAt(0).performClick();
        Intent media = nextStarted(again);
        assertEquals(MediaViewActivity.class.getName(), media.getComponent().getClassName());
        MediaViewActivity viewer = start(MediaViewActivity.class, media);
        // Liking from the viewer likes the post that holds the image, the second post, which the
        // signed-in poster wrote.
        viewer.findViewById(R.id.mediaViewLikeButton).performClick();
        Wait.until(() -> serverPosts(2, 1).get(1).getLikes() == 1);
        assertEquals(bob.userId, serverPosts(2, 1).get(1).getUserId());
        // The context item carries the title Download Image; the viewer answers it by saving the
        // image and showing images_saved.
        viewer.onContextItemSelected(new RoboMenuItem(R.id.mediaViewImageContainer).setTitle("Download Image"));
        waitForToast(viewer.getString(R.string.images_saved));
        // A copy of the viewer intent without the avatar extra checks that the viewer still starts
        // when that extra is absent.
        Intent noAvatar = new Intent(media);
        noAvatar.removeExtra("avatar");
        start(MediaViewActivity.class, noAvatar);

        // Offline, an upload fails with failed_to_upload_image. Posting afterwards adds no newer
        // toast, so that text is still the latest.
        goOffline();
        ThreadReplyActivity offline = start(ThreadReplyActivity.class, reply);
        offline.onOptionsItemSelected(new RoboMenuItem(R.id.action_gallery));
        shadowOf(offline).receiveResult(shadowOf(offline).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        waitForToast(offline.getString(R.string.failed_to_upload_image));
        offline.insertText("Hello");
        offline.onOptionsItemSelected(new RoboMenuItem(R.id.action_reply));
        assertEquals(offline.getString(R.string.failed_to_upload_image), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        // The ad row layout must inflate a real AdView.
        View ad = LayoutInflater.from(viewer).inflate(R.layout.item_admob, null);
        assertTrue(ad.findViewById(R.id.adView) instanceof com.google.android.gms.ads.AdView);
    }
}
