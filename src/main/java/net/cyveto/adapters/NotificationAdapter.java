/*
 * Shows notifications in a RecyclerView, one row each with body text, formatted date and avatar,
 * and opens a detail screen when a row is tapped. onBindViewHolder treats the notification title
 * as an avatar URL and falls back to a letter avatar drawn from the body when the title is empty.
 * The holder's click handler switches on the notification type. Profile posts and their comments
 * open WallPostDetailActivity, forum posts open PostListActivity, each with extras copied from the
 * notification's JSON payload, and any other type does nothing. The list is held by reference and
 * replaced through setData.
 */
package net.cyveto.adapters;

import com.bumptech.glide.Glide;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.RequestBuilder;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import net.cyveto.App;
import net.cyveto.Arabicrap.R;
import net.cyveto.activities.WallPostDetailActivity;
import net.cyveto.core.postlist.PostListActivity;
import net.cyveto.model.Notification;
import net.cyveto.utils.AvatarUtils;
import net.cyveto.utils.PrefsHelper;
import net.cyveto.utils.TimeFormatter;

import org.json.JSONObject;

/**
 * The {@link RecyclerView.Adapter} to load {@link Notification} objects into a list
 */

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationHolder> {

    private Context context;
    /**
     * The initial empty list is replaced in the constructor, which keeps the caller's list by
     * reference.
     */
    private List<Notification> notifications = new ArrayList<>();

    public NotificationAdapter(Context context, List<Notification> notifications) {
        this.context = context;
        this.notifications = notifications;
        PrefsHelper.getInt("user_id", 0);
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    /**
     * Swaps context and list together and redraws all rows. The context is what later binds use
     * for Glide and colour lookups.
     */
    public void setData(Context context, List<Notification> notifications) {
        this.context = context;
        this.notifications = notifications;

        this.notifyDataSetChanged();
    }

    class NotificationHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView message, time;
        RelativeLayout container;
        View separator;
        CircleImageView avatar;

        NotificationHolder(View itemView) {
            super(itemView);

            message = (TextView) itemView.findViewById(R.id.alertMessageContainer);
            container = (RelativeLayout) itemView.findViewById(R.id.notificationListItemContainer);
            separator = itemView.findViewById(R.id.notificationListItemSeparator);
            time = (TextView) itemView.findViewById(R.id.alertDateContainer);
            // Only the container is registered below, and onClick acts only when the clicked view
            // has that container's id.
            avatar = (CircleImageView) itemView.findViewById(R.id.avatarContainer);


            // handle the click
            container.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Looks the notification up by current adapter position. Each branch below then copies
            // the payload fields for its target screen.
            Notification notification = notifications.get(this.getAdapterPosition());

            if (v.getId() == R.id.notificationListItemContainer) {
                // Left null only on the unknown-type path, which returns before startActivity is
                // reached.
                Intent intent = null;

                // first, check if the notification is to a profile post
                if (notification.getType().equals("profile_post")) {
                    // A profile_post payload gives the like count under likes and the date under
                    // post_date. The comment branch below reads likes_count and comment_date
                    // instead.
                    JSONObject payload = notification.getPayload();

                    intent = new Intent(App.getContext(), WallPostDetailActivity.class);

                    // A missing or mistyped key throws at its getter. The exception is printed,
                    // the extras set before that point remain, and the intent is still started
                    // below.
                    try {
                        intent.putExtra("user_id", payload.getInt("user_id"));
                        intent.putExtra("profile_post_id", payload.getInt("profile_post_id"));
                        intent.putExtra("username", payload.getString("username"));
                        intent.putExtra("message", payload.getString("message"));
                        intent.putExtra("like_count", payload.getInt("likes"));
                        // post_date is passed as relative-time text already formatted by
                        // TimeFormatter, not as the raw number from the payload.
                        intent.putExtra("post_date", TimeFormatter.formatTimeAgo(payload.getLong("post_date")));
                        // The notification title is passed as the poster's avatar, the same value
                        // onBindViewHolder loads as the row avatar.
                        intent.putExtra("post_user_avatar", notification.getTitle());
                        // post_liked and focus_reply are always false when the screen is opened
                        // from a notification.
                        intent.putExtra("post_liked", false);
                        intent.putExtra("focus_reply", false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (notification.getType().equals("profile_post_comment")) {
                    JSONObject payload = notification.getPayload();

                    intent = new Intent(App.getContext(), WallPostDetailActivity.class);

                    try {
                        intent.putExtra("user_id", payload.getInt("user_id"));
                        intent.putExtra("profile_post_id", payload.getInt("profile_post_id"));
                        intent.putExtra("username", payload.getString("username"));
                        intent.putExtra("message", payload.getString("message"));
                        intent.putExtra("like_count", payload.getInt("likes_count"));
                        intent.putExtra("post_date", TimeFormatter.formatTimeAgo(payload.getLong("comment_date")));
                        intent.putExtra("post_user_avatar", notification.getTitle());
                        intent.putExtra("post_liked", false);
                        intent.putExtra("focus_reply", false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (notification.getType().equals("post")) {
                    // Forum post notifications open the thread list. They pass the thread id and
                    // titles, plus the post id under load_content_id and its position under
                    // post_position.
                    JSONObject payload = notification.getPayload();
                    intent = new Intent(App.getContext(), PostListActivity.class);

                    try {
                        intent.putExtra("thread_id", payload.getInt("thread_id"));
                        intent.putExtra("thread_title", payload.getString("title"));
                        intent.putExtra("forum_title", payload.getString("node_title"));
                        intent.putExtra("load_content_id", payload.getInt("post_id"));
                        intent.putExtra("post_position", payload.getInt("position"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Unrecognised types leave the tap without effect.
                    return;
                }

                // The view's context is used so the launch does not go through the application
                // context, which would need FLAG_ACTIVITY_NEW_TASK.
                Context context = v.getContext();
                context.startActivity(intent);
            }
        }
    }

    @Override
    public void onBindViewHolder(NotificationHolder holder, int position) {
        final Notification notification = notifications.get(position);

        // set the texts
        holder.message.setText(notification.getBody());
        holder.time.setText(notification.getFormattedDate());

        // set the notification avatar if possible
        if (notification.getTitle().length() > 0) {
            // A non-empty title is loaded as the avatar URL by Glide, with a placeholder colour
            // shown until it arrives.
            RequestOptions options = new RequestOptions()
                    .placeholder(R.color.avatarHolderDefaultColor)
                    .centerCrop();

            RequestBuilder<Drawable> drawableRequestBuilder = Glide
                    .with(context)
                    .load(notification.getTitle());

            // apply the options before setting the image view
            drawableRequestBuilder.apply(options);
            drawableRequestBuilder.into(holder.avatar);
        } else {
            // The letter avatar is built from the body text rather than from a username.
            holder.avatar
                    .setImageDrawable(AvatarUtils
                            .createLetterAvatar(notification.getBody()));
        }

        // The first row gets the white separator colour and every other row the standard one. The
        // colour is set on every bind, so recycled holders never keep a colour from another
        // position.
        if (position == 0) {
            holder.separator.setBackgroundColor(context.getResources()
                    .getColor(R.color.listItemSeparatorWhite));
        } else {
            holder.separator.setBackgroundColor(context.getResources()
                    .getColor(R.color.listItemSeparatorColor));
        }

        // Every row gets the same read-item background whatever the notification holds.
        holder.container.setBackgroundColor(context.getResources()
                .getColor(R.color.readItemBackground));
    }

    @Override
    public NotificationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_notification_list, parent, false);

        NotificationHolder holder = new NotificationHolder(itemView);
        // The holder is stored as the view's tag so code holding only the item view can reach it.
        itemView.setTag(holder);

        return holder;
    }
}
