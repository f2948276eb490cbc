/*
 * Lists conversation summaries in a RecyclerView and opens either a chat or another user's wall
 * when a row is tapped. Each row shows values from a ThreadSummary, marks unread rows with a
 * different background and draws a Glide avatar or a letter avatar. The list is held by reference;
 * updateData swaps it wholesale and addConversationToTop inserts into it, and both notify the
 * adapter. The signed-in user's id is read from PrefsHelper once at construction and keeps taps on
 * the user's own avatar or name from opening a wall.
 */
package net.cyveto.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import net.cyveto.App;
import net.cyveto.Arabicrap.R;
import net.cyveto.activities.ChatActivity;
import net.cyveto.activities.OtherUsersWallActivity;
import net.cyveto.model.ThreadSummary;
import net.cyveto.utils.AvatarUtils;
import net.cyveto.utils.PrefsHelper;

public class ConversationListAdapter extends RecyclerView.Adapter<ConversationListAdapter.ConversationViewHolder> {

    private List<ThreadSummary> conversations = new ArrayList<>();
    private Context context;
    private int currentUserId;

    public ConversationListAdapter(Context context, List<ThreadSummary> conversations) {

        this.context = context;
        this.conversations = conversations;
        // Read once here, so a later change to the stored user_id is not seen by this adapter.
        this.currentUserId = PrefsHelper.getInt("user_id", 0);
    }

    @Override
    public int getItemCount() {
        return conversations.size();
    }

    /**
     * Replaces both the list and the context, then redraws every row.
     */
    public void updateData(Context context, List<ThreadSummary> conversations) {

        this.context = context;
        this.conversations = conversations;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ConversationViewHolder viewHolder, int position) {

        // get conversation by position
        ThreadSummary conversation = conversations.get(position);

        // bind conversation data to its views
        viewHolder.titleView.setText(conversation.getUsername());
        // The fields map as written: the title view gets getUsername, the username view gets
        // getAvatar, and below getTitle is used as the avatar URL; the click handler uses the same
        // mapping.
        viewHolder.usernameView.setText(conversation.getAvatar());
        viewHolder.dateView.setText(conversation.getFormattedLastPostDate());
        viewHolder.replyCountView.setText(context.getString(R.string.string_replies, conversation.getReplyCount()));

        // get conversation author avatar URL
        final String avatarUrl = conversation.getTitle();

        // A non-empty URL is loaded by Glide with a placeholder colour; an empty one gives a
        // letter avatar built from getAvatar, the same text the username view shows.
        if (avatarUrl.length() > 0) {

            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(R.color.avatarHolderDefaultColor).centerCrop();

            RequestBuilder<Drawable> requestBuilder = Glide.with(this.context).load(avatarUrl);

            requestBuilder.apply(requestOptions);
            requestBuilder.into(viewHolder.avatarView);

        } else {

            // fall back to a default avatar built from the author name
            viewHolder.avatarView.setImageDrawable(
                    AvatarUtils.createLetterAvatar(conversation.getAvatar())
            );
        }

        // Unread rows take the sticky thread background and read rows the non-sticky one; both
        // branches set a colour because a recycled row would otherwise keep the previous row's
        // background.
        if (conversation.isUnread()) {
            viewHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.stickyThreadBackgroundColor));
        } else {
            viewHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.nonStickyThreadBackgroundColor));
        }

        // Only the first row, position 0, gets the white separator; every other row gets the
        // normal separator colour.
        viewHolder.separatorView.setBackgroundColor((position == 0 ?
                context.getResources().getColor(R.color.listItemSeparatorWhite) :
                context.getResources().getColor(R.color.listItemSeparatorColor)));
    }

    public void addConversationToTop(ThreadSummary conversation, RecyclerView conversationList) {

        // Inserts into the shared list itself, then notifies only position 0 so existing rows
        // shift down, and scrolls so the new row is visible.
        conversations.add(0, conversation);
        notifyItemInserted(0);
        conversationList.smoothScrollToPosition(0);
    }

    @Override
    public ConversationViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View view =  LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.item_conversation_list, viewGroup, false);

        ConversationViewHolder viewHolder = new ConversationViewHolder(view);

        view.setTag(viewHolder);

        return viewHolder;
    }

    /**
     * Conversation view holder
     */
    class ConversationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CircleImageView avatarView;
        TextView titleView, usernameView, dateView, replyCountView;
        LinearLayout rootLayout;
        View separatorView;

        ConversationViewHolder(View view) {

            super(view);

            // get view references
            avatarView = (CircleImageView) view.findViewById(R.id.conversationListItemAvatarContainer);
            titleView = (TextView) view.findViewById(R.id.conversationListItemTitle);
            usernameView = (TextView) view.findViewById(R.id.conversationListItemUsername);
            dateView = (TextView) view.findViewById(R.id.conversationListItemDate);
            replyCountView = (TextView) view.findViewById(R.id.conversationListItemReplyCount);
            rootLayout = (LinearLayout) view.findViewById(R.id.conversationListItemRootLayout);
            separatorView = view.findViewById(R.id.conversationListItemSeparator);

            // set click listeners
            rootLayout.setOnClickListener(this);
            avatarView.setOnClickListener(this);
            usernameView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // The position is read at click time, so it reflects inserts made by
            // addConversationToTop after the row was bound.
            int adapterPosition = getAdapterPosition();
            ThreadSummary conversation = conversations.get(adapterPosition);

            // The two switches are separate: the row root goes to the chat and the name and avatar
            // go to a wall, and no view id matches both.
            switch (v.getId()) {

                case R.id.conversationListItemRootLayout:

                    // The chat gets the thread id and, as its title, the same getUsername text
                    // shown in the row's title view.
                    Intent intent = new Intent(v.getContext(), ChatActivity.class);
                    intent.putExtra("conversation_id", conversation.getThreadId());
                    intent.putExtra("conversation_title", conversation.getUsername());
                    v.getContext().startActivity(intent);

                    // set conversation read status as read
                    conversation.setUnread(false);
                    notifyItemChanged(adapterPosition);
                    break;
            }

            switch (v.getId()) {

                // open the other user's wall
                case R.id.conversationListItemUsername:
                case R.id.conversationListItemAvatarContainer:

                    // Example: with currentUserId 5, a row whose getViewCount is 5 does nothing,
                    // and any other value opens that wall; the extras reuse getTitle as the avatar
                    // URL and getAvatar as the username.
                    if (currentUserId != conversation.getViewCount()) {

                        Intent openOtherUsersWall = new Intent(App.getContext(), OtherUsersWallActivity.class);
                        openOtherUsersWall.putExtra("user_id", conversation.getViewCount());
                        openOtherUsersWall.putExtra("avatar_url", conversation.getTitle());
                        openOtherUsersWall.putExtra("username", conversation.getAvatar());
                        v.getContext().startActivity(openOtherUsersWall);
                    }
                    break;
            }
        }
    }
}
