/*
 * Shows thread rows with a title, an optional prefix badge, the poster, the last-post date, reply
 * and view counts, and an avatar. Binding fills each holder from the shared threads list, and the
 * holder's click handler reads the same list by position. A tap on the row opens the thread's
 * posts, and a tap on the avatar or username opens the poster's wall unless the poster is the
 * signed-in user. updateThreads swaps the list and context used by later binds and clicks.
 */
package net.cyveto.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Annotation;
import android.text.SpannableString;
import android.text.Spanned;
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
import net.cyveto.activities.OtherUsersWallActivity;
import net.cyveto.activities.ThreadListActivity;
import net.cyveto.core.postlist.PostListActivity;
import net.cyveto.model.ThreadItem;
import net.cyveto.utils.AvatarUtils;
import net.cyveto.utils.PrefsHelper;

public class ThreadListAdapter extends RecyclerView.Adapter<ThreadListAdapter.ThreadListHolder> {
    private List<ThreadItem> threads = new ArrayList<>();
    private Context context;
    /**
     * Id of the signed-in user, read at construction with a default of 0, and compared with each
     * thread's user id before a wall is opened.
     */
    private int userId;

    public ThreadListAdapter(List<ThreadItem> threads, Context context) {
        this.threads = threads;
        this.context = context;

        userId = PrefsHelper.getInt("user_id", 0);
    }
    @Override
    public int getItemCount() {
        return threads.size();
    }

    /**
     * Swaps the list and context used by later binds and clicks.
     */
    public void updateThreads(List<ThreadItem> threads, Context context) {
        this.threads = threads;
        this.context = context;
    }

    @Override
    public ThreadListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_thread_list, parent, false);
        ThreadListHolder holder = new ThreadListHolder(view);
        view.setTag(holder);

        return holder;
    }

    @Override
    public void onBindViewHolder(ThreadListHolder holder, int position) {
        ThreadItem thread = threads.get(position);

        if (thread.getPrefix() != null && thread.getPrefix().length() > 0) {
            // The prefix sits between single spaces and the rounded annotation covers only it:
            // prefix "Q" and title "Bug" give " Q Bug" with the span from 1 to 2.
            SpannableString text = new SpannableString(" " + thread.getPrefix() + " " + thread.getTitle());
            text.setSpan(new Annotation("rounded", "rounded"), 1, thread.getPrefix().length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            holder.titleView.setText(text);
        } else {
            holder.titleView.setText(thread.getTitle());
        }

        holder.usernameView.setText(thread.getUsername());
        holder.dateView.setText(thread.getFormattedLastPostDate());
        // Counts go through format strings, so the wording and where the number sits come from
        // string resources.
        holder.replyCountView.setText(context.getString(R.string.string_replies, thread.getReplyCount()));
        holder.viewCountView.setText(context.getString(R.string.string_views, thread.getViewCount()));

        // A non-empty avatar URL is loaded with Glide behind a placeholder color and
        // center-cropped; an empty one gets a letter avatar from the username.
        if (thread.getAvatar().length() > 0) {
            RequestOptions options = new RequestOptions()
                    .placeholder(R.color.avatarHolderDefaultColor)
                    .centerCrop();

            RequestBuilder<Drawable> rb = Glide.with(context)
                    .load(thread.getAvatar());

            rb.apply(options);
            rb.into(holder.avatarView);
        } else {
            holder.avatarView.setImageDrawable(AvatarUtils.createLetterAvatar(thread.getUsername()));
        }

        // Only the first row uses the white separator; every other row uses the regular separator
        // color.
        holder.separatorView.setBackgroundColor(position == 0 ? context.getResources().getColor(R.color.listItemSeparatorWhite) :
                context.getResources().getColor(R.color.listItemSeparatorColor));
    }

    class ThreadListHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CircleImageView avatarView;
        TextView titleView, usernameView, dateView, replyCountView, viewCountView;
        LinearLayout rootLayout;
        View separatorView;

        ThreadListHolder(View itemView) {
            super(itemView);
            avatarView = (CircleImageView) itemView.findViewById(R.id.threadListItemAvatarContainer);
            titleView = (TextView) itemView.findViewById(R.id.threadListItemTitle);
            usernameView = (TextView) itemView.findViewById(R.id.threadListItemUsername);
            dateView = (TextView) itemView.findViewById(R.id.threadListItemDate);
            replyCountView = (TextView) itemView.findViewById(R.id.threadListItemReplyCount);
            viewCountView = (TextView) itemView.findViewById(R.id.threadListItemViewCount);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.threadListItemRootLayout);
            separatorView = itemView.findViewById(R.id.threadListItemSeparator);
            rootLayout.setOnClickListener(this);
            avatarView.setOnClickListener(this);
            usernameView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The forum title for the post list is taken from the hosting ThreadListActivity and
            // stays empty under any other context.
            String forum_name = "";

            if (context instanceof ThreadListActivity) {
                ThreadListActivity activity = (ThreadListActivity) context;
                forum_name = activity.getForumName();
            }


            // Reads the thread at the row's current position in the list set by the constructor or
            // updateThreads.
            ThreadItem thread = threads.get(getAdapterPosition());

            // Avatar and username taps open the poster's wall, skipped when the poster's id equals
            // the signed-in userId.
            if (v.getId() == R.id.threadListItemAvatarContainer || v.getId() == R.id.threadListItemUsername) {
                if (userId != thread.getUserId()) {
                    Intent intent = new Intent(App.getContext(), OtherUsersWallActivity.class);
                    intent.putExtra("user_id", thread.getUserId());
                    intent.putExtra("avatar_url", thread.getAvatar());
                    intent.putExtra("username", thread.getUsername());

                    v.getContext().startActivity(intent);
                }

            }

            // No thread id check is made here, so any row tap opens the post list with the
            // thread's id and title.
            if (v.getId() == R.id.threadListItemRootLayout) {
                Intent intent = new Intent(context, PostListActivity.class);

                intent.putExtra("thread_id", thread.getThreadId());
                intent.putExtra("thread_title", thread.getTitle());
                intent.putExtra("forum_title", forum_name);

                // Started from the tapped view's context rather than the stored one.
                v.getContext().startActivity(intent);
            }
        }
    }
}
