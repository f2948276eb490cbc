/*
 * Exercises private conversations against the local test server: the inbox inside WallActivity,
 * the ChatActivity message thread and the CreateConversationActivity form. Tests sign in as
 * different seeded members to see a list with an unread conversation, the avatar route to another
 * member's wall and an empty inbox. They read the server's stored data through App.getBaseApi() to
 * confirm what the screens sent.
 */
package net.cyveto.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;

import net.cyveto.App;
import net.cyveto.AppTest;
import net.cyveto.Arabicrap.R;
import net.cyveto.Wait;
import net.cyveto.activities.ChatActivity;
import net.cyveto.activities.CreateConversationActivity;
import net.cyveto.activities.OtherUsersWallActivity;
import net.cyveto.activities.WallActivity;
import net.cyveto.model.Message;
import net.cyveto.model.User;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

public class ConversationJobsTest extends AppTest {

    /**
     * Starts WallActivity and selects drawer item 2, the Inbox, so the inbox fragment replaces the
     * default screen.
     */
    private static WallActivity inbox() {
        WallActivity wall = start(WallActivity.class);
        wall.onNavigationItemSelected(((NavigationView) wall.findViewById(R.id.nav_view)).getMenu().getItem(2));
        return wall;
    }

    /**
     * The one conversation, Meetup, starts unread and is drawn in the sticky colour. Opening it
     * starts ChatActivity with the title, and the row then turns to the non-sticky colour. After
     * the server ends the session, a refresh shows the server's error and keeps the old row.
     */
    @Test
    public void theInboxListsConversationsAndOpensThem() throws Exception {
        User alice = signIn("alice", "alice123");
        WallActivity wall = inbox();
        RecyclerView list = laidOut(Wait.until(() -> wall.findViewById(R.id.conversationRecyclerView)), 1);
        View row = list.getChildAt(0);
        assertEquals("Meetup", ((TextView) row.findViewById(R.id.conversationListItemTitle)).getText().toString());
        assertEquals(wall.getResources().getColor(R.color.stickyThreadBackgroundColor), ((ColorDrawable) row.getBackground()).getColor());
        shadowOf(wall).clearNextStartedActivities();
        row.findViewById(R.id.conversationListItemRootLayout).performClick();
        Intent chat = shadowOf(wall).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("Meetup", chat.getStringExtra("conversation_title"));
        int read = wall.getResources().getColor(R.color.nonStickyThreadBackgroundColor);
        // laidOut runs inside the condition so the row is rebound on each check and shows the read
        // state once it changes.
        Wait.until(() -> ((ColorDrawable) laidOut(list).findViewHolderForAdapterPosition(0).itemView.getBackground()).getColor() == read);

        App.getBaseApi().logout(alice.userId, alice.authToken).execute();
        SwipeRefreshLayout pull = wall.findViewById(R.id.swipeRefreshConversationLayout);
        // The refresh listener is read out of SwipeRefreshLayout's private mListener field and
        // called directly, which starts the same reload a pull gesture would.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        waitForToast("You must be logged in to do that.");
        // A refused refresh must leave the one existing row in place rather than clear the list.
        assertEquals(1, list.getAdapter().getItemCount());

        signIn("bob", "bob123");
        WallActivity bobs = inbox();
        RecyclerView bobsList = laidOut(Wait.until(() -> bobs.findViewById(R.id.conversationRecyclerView)), 1);
        shadowOf(bobs).clearNextStartedActivities();
        // Tapping the avatar, not the row, opens the other member's wall, here user_id 1.
        bobsList.getChildAt(0).findViewById(R.id.conversationListItemAvatarContainer).performClick();
        Intent wallOfAlice = shadowOf(bobs).getNextStartedActivity();
        assertEquals(OtherUsersWallActivity.class.getName(), wallOfAlice.getComponent().getClassName());
        assertEquals(1, wallOfAlice.getIntExtra("user_id", 0));

        signIn("carol", "carol123");
        WallActivity empty = inbox();
        // The view is checked for null first because the empty-state text may not exist yet.
        Wait.until(() -> empty.findViewById(R.id.noConversationsFoundTextView) != null
                && empty.findViewById(R.id.noConversationsFoundTextView).getVisibility() == View.VISIBLE);
    }

    /**
     * Opens conversation 1, which has two messages with view types 1 and then 0. Sending with an
     * empty box sets an error on the box. Sending BB-code text clears the box and adds a third
     * row; the server keeps the raw text, and formatContent turns [B] into <b>.
     */
    @Test
    public void messagesReadAndSend() throws Exception {
        User alice = signIn("alice", "alice123");
        ChatActivity chat = start(ChatActivity.class,
                new Intent().putExtra("conversation_id", 1).putExtra("conversation_title", "Meetup"));
        RecyclerView list = laidOut(chat.findViewById(R.id.messageList), 2);
        assertEquals(2, list.getChildCount());
        assertEquals(1, list.getAdapter().getItemViewType(0));
        assertEquals(0, list.getAdapter().getItemViewType(1));

        EditText box = chat.findViewById(R.id.createMessageContainer);
        chat.findViewById(R.id.createMessageSend).performClick();
        assertEquals(chat.getString(R.string.cannot_send_an_empty_message), box.getError().toString());
        box.setText("[B]See[/B] you");
        chat.findViewById(R.id.createMessageSend).performClick();
        assertEquals("", box.getText().toString());
        laidOut(list, 3);
        // Page 1 of the conversation from the server, ten per page; index 0 is the message just
        // sent.
        java.util.List<Message> messages = App.getBaseApi().getConversationMessages(alice.userId, alice.authToken, 1, 10, 1)
                .execute().body().data.messages;
        assertEquals("[B]See[/B] you", messages.get(0).getMessage());
        assertEquals("<b>See</b> you", chat.formatContent(messages.get(0).getMessage()));
        assertEquals(View.GONE, chat.findViewById(R.id.progressView).getVisibility());

        // A manual refresh must reload the same three messages, not append duplicates.
        chat.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        laidOut(list, 3);
    }

    /**
     * Fills recipients, title and message, then taps create. Each call overwrites all three
     * fields, so every attempt stands on its own.
     */
    private static void fill(CreateConversationActivity form, String recipients, String title, String message) {
        ((TextInputLayout) form.findViewById(R.id.recipientsEditTextContainer)).getEditText().setText(recipients);
        ((TextInputLayout) form.findViewById(R.id.titleEditTextContainer)).getEditText().setText(title);
        ((TextInputLayout) form.findViewById(R.id.messageEditTextContainer)).getEditText().setText(message);
        form.findViewById(R.id.createConversationButton).performClick();
    }

    /**
     * The inbox's create button starts the form. A blank title sets a field error, an unknown
     * recipient brings the server's message as a toast, and a valid form finishes with RESULT_OK.
     * Handing that result back to the wall puts the new conversation, Plans, at the top of the
     * list, and the server lists it too.
     */
    @Test
    public void startAConversationFromTheInbox() throws Exception {
        User alice = signIn("alice", "alice123");
        WallActivity wall = inbox();
        RecyclerView list = laidOut(Wait.until(() -> wall.findViewById(R.id.conversationRecyclerView)), 1);
        wall.findViewById(R.id.createConversationButton).performClick();
        Intent create = nextStarted(wall);

        CreateConversationActivity form = start(CreateConversationActivity.class, create);
        fill(form, "bob", "", "Hello");
        assertEquals(form.getString(R.string.field_cannot_be_left_blank),
                ((TextInputLayout) form.findViewById(R.id.titleEditTextContainer)).getError());
        fill(form, "nobody", "Plans", "Hello");
        waitForToast("The following recipients could not be found: nobody.");
        fill(form, "bob", "Plans", "Hello");
        Wait.until(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        // receiveResult replays the form's result into the wall, with the same request intent, as
        // if the form had returned.
        shadowOf(wall).receiveResult(create, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        laidOut(list, 2);
        assertEquals("Plans", texts(list.getChildAt(0)).get(0));
        assertTrue(App.getBaseApi().getConversations(alice.userId, alice.authToken, 10, 1).execute().body().string().contains("Plans"));
    }
}
