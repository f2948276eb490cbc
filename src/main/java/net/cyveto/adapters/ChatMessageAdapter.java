/*
 * Binds a conversation's messages into a RecyclerView, putting each message on the right when its
 * sender id matches the user id read from preferences at construction, and on the left otherwise.
 * getItemViewType picks the side, onCreateViewHolder inflates the layout for that type, and
 * onBindViewHolder renders the text as HTML with image and mention handling, the date, and an
 * avatar from Glide or a letter avatar. The message list is shared by reference with the caller.
 * setData swaps it wholesale and prependMessage inserts at index 0, so index 0 is the top row.
 * Only left-side avatars respond to taps, opening the sender's wall.
 */
package net.cyveto.adapters;

import com.bumptech.glide.Glide;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.RequestBuilder;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import net.cyveto.App;
import net.cyveto.Arabicrap.R;
import net.cyveto.activities.ChatActivity;
import net.cyveto.activities.OtherUsersWallActivity;
import net.cyveto.model.Message;
import net.cyveto.utils.AvatarUtils;
import net.cyveto.utils.HtmlImageGetter;
import net.cyveto.utils.MentionTagHandler;
import net.cyveto.utils.PrefsHelper;

/**
 * An adapter that shows the messages of a conversation
 */
public class ChatMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference, not copied, so the caller's changes are visible here. Outside setData and
     * prependMessage, the caller must notify the adapter itself.
     */
    private ArrayList<Message> messages;
    private Context context;
    /**
     * Read once in the constructor. setData does not re-read it, so a change of user is not picked
     * up until a new adapter is built.
     */
    private int currentUserId;

    public ChatMessageAdapter(Context context, ArrayList<Message> messages) {
        this.context = context;
        this.messages = messages;

        // get the current user's user_id
        currentUserId = PrefsHelper.getInt("user_id", 0);
    }

    @Override
    public int getItemCount() {
        return this.messages.size();
    }

    /**
     * Replaces both the context later used by Glide and the HTML helpers, and the list. It then
     * redraws every row, because no finer change information is passed in.
     */
    public void setData(Context context, ArrayList<Message> messages) {
        this.context = context;
        this.messages = messages;
        this.notifyDataSetChanged();
    }

    /**
     * Add a new chat message to the top of the recycler view
     *
     * @param message chat message model that has been posted
     * @param listView {@link RecyclerView} to which this message will be added
     */
    public void prependMessage(Message message, RecyclerView listView) {
        // Inserting before notifying means that when the RecyclerView reacts to
        // notifyItemInserted(0), getItemCount already includes the new message.
        messages.add(0, message);
        notifyItemInserted(0);
        // Scrolls to the inserted row so a freshly posted message is on screen.
        listView.smoothScrollToPosition(0);

        // The progress indicator is hidden only when the adapter was built with a ChatActivity
        // context; any other context skips this.
        if (context instanceof ChatActivity) {
            ChatActivity activity = (ChatActivity)context;
            activity.setProgressVisible(false);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType: 0 is the current user's layout, and any other value
        // is the left layout.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_right_message_list, parent, false);

            return new RightMessageHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_left_message_list, parent, false);

            return new LeftMessageHolder(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // For example, with currentUserId 7, a message with user id 7 yields 0 (right) and one
        // with user id 12 yields 1 (left).
        Message chatMessage = this.messages.get(position);

        // view type 0 is a message from the current user, shown on the right
        if (chatMessage.getUserId() == currentUserId)
            return 0;

        // if the above condition is false, the message was from another
        // user and should come on the left
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Both branches run the same steps on different holder classes. The cast is chosen from
        // the holder's own view type, fixed when onCreateViewHolder made it, so it always matches
        // the inflated layout.
        Message chatMessage = this.messages.get(position);

        String chatMessageText = chatMessage.getMessage();
        Spanned spanned;

        if (holder.getItemViewType() == 0) {
            RightMessageHolder rightMessageHolder = (RightMessageHolder) holder;

            // handle links
            rightMessageHolder.message
                    .setMovementMethod(LinkMovementMethod.getInstance());
            // The link movement method makes link spans in the parsed HTML respond to taps. The
            // image getter is handed the same TextView that receives the text.
            HtmlImageGetter imageGetter = new HtmlImageGetter(context,
                    rightMessageHolder.message);

            // Html.fromHtml with a flags argument exists from API 24 (N), and flags 0 is
            // FROM_HTML_MODE_LEGACY. Older devices take the deprecated overload with the same
            // getter and tag handler.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                spanned = Html.fromHtml(chatMessageText, 0,
                        imageGetter, new MentionTagHandler(context));
            } else {
                //noinspection deprecation
                spanned = Html.fromHtml(chatMessageText,
                        imageGetter, new MentionTagHandler(context));
            }

            // The parsed Spanned is wrapped in a SpannableString carrying its text and spans
            // before it is displayed.
            SpannableString spannableString = new SpannableString(spanned);
            rightMessageHolder.message.setText(spannableString);

            rightMessageHolder.time.setText(chatMessage.getFormattedMessageDate());

            // check if the avatar is available
            if (chatMessage.getAvatar() != null && chatMessage.getAvatar().length() > 0) {
                // set the avatar using glide
                RequestOptions options = new RequestOptions()
                        .placeholder(R.color.avatarHolderDefaultColor)
                        .centerCrop();

                // Reached only for a non-null, non-empty avatar URL. The placeholder colour fills
                // the circular view until Glide finishes, and centerCrop scales the image to cover
                // it. Any other URL value falls through to a letter avatar built from the
                // username.
                RequestBuilder<Drawable> drawableRequestBuilder = Glide
                        .with(context)
                        .load(chatMessage.getAvatar());

                // apply the options before setting the image view
                drawableRequestBuilder.apply(options);
                drawableRequestBuilder.into(rightMessageHolder.avatar);
            } else {
                // generate a default circular avatar
                rightMessageHolder.avatar
                        .setImageDrawable(AvatarUtils
                                .createLetterAvatar(chatMessage.getUsername()));
            }
        } else {
            // Mirrors the right-hand branch; only the holder type differs.
            LeftMessageHolder leftMessageHolder = (LeftMessageHolder) holder;

            // handle links
            leftMessageHolder.message
                    .setMovementMethod(LinkMovementMethod.getInstance());
            HtmlImageGetter imageGetter = new HtmlImageGetter(context,
                    leftMessageHolder.message);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                spanned = Html.fromHtml(chatMessageText, 0,
                        imageGetter, new MentionTagHandler(context));
            } else {
                //noinspection deprecation
                spanned = Html.fromHtml(chatMessageText,
                        imageGetter, new MentionTagHandler(context));
            }

            SpannableString spannableString = new SpannableString(spanned);
            leftMessageHolder.message.setText(spannableString);

            leftMessageHolder.time.setText(chatMessage.getFormattedMessageDate());

            // check if the avatar is available
            if (chatMessage.getAvatar() != null && chatMessage.getAvatar().length() > 0) {
                // set the avatar using glide
                RequestOptions options = new RequestOptions()
                        .placeholder(R.color.avatarHolderDefaultColor)
                        .centerCrop();

                RequestBuilder<Drawable> drawableRequestBuilder = Glide
                        .with(context)
                        .load(chatMessage.getAvatar());

                // apply the options before setting the image view
                drawableRequestBuilder.apply(options);
                drawableRequestBuilder.into(leftMessageHolder.avatar);
            } else {
                // generate a default circular avatar
                leftMessageHolder.avatar
                        .setImageDrawable(AvatarUtils
                                .createLetterAvatar(chatMessage.getUsername()));
            }
        }
    }

    /**
     * {@link RecyclerView.ViewHolder} for the right (from current user) chat messages
     */
    private class RightMessageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Looked up once per holder and reused for every message bound into it as rows recycle.
         */
        TextView message, time;

        CircleImageView avatar;

        RightMessageHolder(View itemView) {
            super(itemView);

            avatar = (CircleImageView) itemView.findViewById(R.id.messageListItemAvatarContainer);
            message = (TextView) itemView.findViewById(R.id.messageListItemMessageContainer);
            time = (TextView) itemView.findViewById(R.id.messageListTimeContainer);
        }

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * {@link RecyclerView.ViewHolder} for the left (from other users) chat messages
     */
    private class LeftMessageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView message, time;

        CircleImageView avatar;

        LeftMessageHolder(View itemView) {
            super(itemView);

            // Only the avatar gets this holder as its click listener, so taps elsewhere in the row
            // do nothing here.
            avatar = (CircleImageView) itemView.findViewById(R.id.messageListItemAvatarContainer);
            message = (TextView) itemView.findViewById(R.id.messageListItemMessageContainer);
            time = (TextView) itemView.findViewById(R.id.messageListItemTimeContainer);

            // handle the clicks
            avatar.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A holder whose row was removed, or not yet laid out, reports NO_POSITION (-1).
            // Returning here avoids indexing messages with -1.
            if (this.getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // The message is looked up by its current adapter position, not a stored reference, so
            // the lookup follows rows shifted down by prependMessage.
            Message chatMessage = messages.get(this.getAdapterPosition());

            if (v.getId() == R.id.messageListItemAvatarContainer) {
                // The sender's id, avatar URL and username are passed as the extras user_id,
                // avatar_url and username.
                Intent intent = new Intent(App.getContext(), OtherUsersWallActivity.class);
                intent.putExtra("user_id", chatMessage.getUserId());
                intent.putExtra("avatar_url", chatMessage.getAvatar());
                intent.putExtra("username", chatMessage.getUsername());

                // Starting from the view's context avoids launching from the application context,
                // which Android allows only with FLAG_ACTIVITY_NEW_TASK.
                Context context = v.getContext();
                context.startActivity(intent);
            }
        }
    }
}
