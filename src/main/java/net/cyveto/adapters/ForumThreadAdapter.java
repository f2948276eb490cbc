/*
 * Feeds a RecyclerView one list with forum nodes first and threads after them, each kind with its
 * own row layout and holder, plus sticky headers that split the two groups. The constructor,
 * updateData and updateThreads all rebuild the shared items list in the same order, forums then
 * threads. getItemViewType, getHeaderId and the holders' click handlers rely on that order to tell
 * the kinds apart and to cast items. Tapping a forum row opens either a thread list or a subforum
 * screen. Tapping a thread row opens its posts, and tapping its avatar or username opens the
 * poster's wall unless the poster is the signed-in user.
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
import net.cyveto.activities.SubForumsActivity;
import net.cyveto.activities.ThreadListActivity;
import net.cyveto.core.postlist.PostListActivity;
import net.cyveto.model.ForumNode;
import net.cyveto.model.ThreadItem;
import net.cyveto.utils.AvatarUtils;
import net.cyveto.utils.PrefsHelper;

public class ForumThreadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter<ForumThreadAdapter.HeaderHolder> {
    private Context context;
    /**
     * Kept apart from items so the header logic can tell how many leading positions are forums;
     * items receives the entries themselves through addAll.
     */
    private List<ForumNode> forums = new ArrayList<>();
    /**
     * Mixed ForumNode and ThreadItem entries where every forum comes before every thread, which
     * the index-based header id depends on.
     */
    private List<Object> items = new ArrayList<>();
    /**
     * Id of the signed-in user, read once at construction with a default of 0; thread rows by this
     * user open no wall when their avatar or name is tapped.
     */
    private int userId;
    @Override
    public int getItemCount() {
        return items.size();
    }

    // Forums share header 0, threads share header 1
    @Override
    public long getHeaderId(int i) {
        // With 2 forums and 3 threads, positions 0 and 1 map to header 0 and positions 2 to 4 map
        // to header 1; with no forums every position maps to 1.
        return i < forums.size() ? 0 : 1;
    }

    @Override
    public HeaderHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_header, parent, false);

        return new HeaderHolder(view);
    }

    /**
     * Replaces only the threads: the current forums are put back at the front so positions stay
     * forums-first, then the whole list is redrawn.
     */
    public void updateThreads(Context context, List<ThreadItem> threads) {
        this.context = context;
        items.clear();
        items.addAll(forums);
        items.addAll(threads);
        notifyDataSetChanged();
    }

    /**
     * Replaces both groups and the stored forums, so the header boundary moves to the new forum
     * count before the list is redrawn.
     */
    public void updateData(Context context, List<ForumNode> forums, List<ThreadItem> threads) {
        this.context = context;
        this.forums = forums;
        items.clear();
        items.addAll(forums);
        items.addAll(threads);
        notifyDataSetChanged();
    }

    @Override
    public void onBindHeaderViewHolder(HeaderHolder headerHolder, int i) {
        // The subforum title appears only for position 0 when forums exist; any other position, or
        // position 0 with no forums (where the first row is a thread), gets the threads title.
        headerHolder.titleView.setText(i == 0 && forums.size() != 0 ?
                context.getText(R.string.subforums_sticky_header)
                :
                context.getText(R.string.threads_sticky_header)
        );
    }

    public ForumThreadAdapter(Context context, List<ForumNode> forums, List<ThreadItem> threads) {
        this.context = context;
        this.forums = forums;
        this.items.addAll(forums);
        this.items.addAll(threads);

        // Read once here, so a later change to the stored user id is not seen by this adapter.
        userId = PrefsHelper.getInt("user_id", 0);
    }

    static class HeaderHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        HeaderHolder(View view) {
            super(view);

            titleView = view.findViewById(R.id.threadListHeader);
        }
    }

    private class MixedForumHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleView, dateView;
        LinearLayout rootLayout;
        View separatorView;

        MixedForumHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.forumListChildTitleContainer);
            dateView = (TextView) itemView.findViewById(R.id.forumListChildDateContainer);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.forumListItemRootLayout);
            separatorView = itemView.findViewById(R.id.forumListItemSeparator);
            rootLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The row's current position indexes items; this holder is only created for view type
            // 0, so the entry there is a ForumNode.
            ForumNode forum = (ForumNode) items.get(getAdapterPosition());

            if (v.getId() == R.id.forumListItemRootLayout) {

                Intent intent = null;
                String val = null;
                String key = null;

                // A node typed "Forum" opens the thread list with its title; any other type opens
                // the subforum screen, which gets the title separately and the node's description
                // under the sub_category_json_array key.
                if (forum.getNodeTypeId().equals("Forum")) {
                    intent = new Intent(App.getContext(), ThreadListActivity.class);
                    intent.putExtra("node_id", forum.getNodeId());

                    val = forum.getTitle();
                    key = "title";
                } else {
                    intent = new Intent(App.getContext(), SubForumsActivity.class);
                    intent.putExtra("node_id", forum.getNodeId());
                    intent.putExtra("title", forum.getTitle());

                    val = forum.getDescription();
                    key = "sub_category_json_array";
                }

                // key and val were chosen by the branch above, so exactly one of the two extras is
                // added here.
                intent.putExtra(key, val);

                context.startActivity(intent);
            }
        }
    }
    private class MixedThreadHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CircleImageView avatarView;
        TextView titleView;
        TextView usernameView;
        TextView dateView;
        TextView replyCountView;
        TextView viewCountView;
        LinearLayout rootLayout;
        View separatorView;

        MixedThreadHolder(View itemView) {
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
            String forum_name = "";

            // The forum title passed on to the post list comes from the hosting
            // ThreadListActivity; in any other host it stays empty.
            if (context instanceof ThreadListActivity) {
                ThreadListActivity activity = (ThreadListActivity) context;
                forum_name = activity.getForumName();
            }


            ThreadItem thread = (ThreadItem) items.get(getAdapterPosition());

            // Avatar and username taps open the poster's wall, but not on the user's own threads,
            // where userId equals the thread's user id.
            if (v.getId() == R.id.threadListItemAvatarContainer || v.getId() == R.id.threadListItemUsername) {
                if (userId != thread.getUserId()) {
                    Intent intent = new Intent(App.getContext(), OtherUsersWallActivity.class);
                    intent.putExtra("user_id", thread.getUserId());
                    intent.putExtra("avatar_url", thread.getAvatar());
                    intent.putExtra("username", thread.getUsername());

                    context.startActivity(intent);
                }

            }

            // Not else-if, but the avatar and username ids differ from the root layout id, so at
            // most one branch runs per tap. A thread id of 0 names no thread, so nothing opens.
            if (v.getId() == R.id.threadListItemRootLayout && thread.getThreadId() != 0) {
                Intent intent = new Intent(context, PostListActivity.class);

                intent.putExtra("thread_id", thread.getThreadId());
                intent.putExtra("thread_title", thread.getTitle());
                intent.putExtra("forum_title", forum_name);

                context.startActivity(intent);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View view;

        // Matches getItemViewType: 0 inflates the forum row, anything else the thread row.
        if (viewType == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_forum_list, parent, false);
            holder = new MixedForumHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_thread_list, parent, false);
            holder = new MixedThreadHolder(view);
        }

        return holder;
    }

    // View type 0 is a forum, 1 is a thread
    @Override
    public int getItemViewType (int position) {
        if (items.get(position) instanceof ForumNode) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's type was fixed by getItemViewType when it was created, so the casts below
        // agree with the item at this position.
        if (holder.getItemViewType() == 0) {
            ForumNode forum = (ForumNode) items.get(position);

            MixedForumHolder hldr = (MixedForumHolder) holder;

            hldr.titleView.setText(forum.getTitle());

            // A null date hides the date view so a recycled row does not keep an older date.
            if (forum.getFormattedLastPostDate() != null) {
                hldr.dateView.setText(forum.getFormattedLastPostDate());
                hldr.dateView.setVisibility(View.VISIBLE);
            } else {
                hldr.dateView.setVisibility(View.GONE);
            }

            // The first row gets the white separator and every later row the regular separator
            // color.
            hldr.separatorView.setBackgroundColor(position == 0 ? context.getResources().getColor(R.color.listItemSeparatorWhite) :
                    context.getResources().getColor(R.color.listItemSeparatorColor));
        } else {
            ThreadItem thread = (ThreadItem) items.get(position);

            MixedThreadHolder hldr = (MixedThreadHolder) holder;

            hldr.titleView.setText(thread.getTitle());

            if (thread.getPrefix() != null && thread.getPrefix().length() > 0) {
                SpannableString text = new SpannableString(" " + thread.getPrefix() + " " + thread.getTitle());
                // The prefix is wrapped in single spaces and the rounded annotation covers just
                // its characters: prefix "Help" and title "Hi" give " Help Hi" with the span from
                // 1 to 5, exactly "Help".
                text.setSpan(new Annotation("rounded", "rounded"), 1, thread.getPrefix().length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                hldr.titleView.setText(text);
            } else {
                hldr.titleView.setText(thread.getTitle());
            }

            hldr.usernameView.setText(thread.getUsername());
            hldr.dateView.setText(thread.getFormattedLastPostDate());
            hldr.replyCountView.setText(context.getString(R.string.string_replies, thread.getReplyCount()));
            hldr.viewCountView.setText(context.getString(R.string.string_views, thread.getViewCount()));

            // A thread id of 0 triggers a click on the row, which reaches
            // MixedThreadHolder.onClick with the root layout's id, where the id check keeps any
            // activity from starting; the avatar, separator and background are not set for such
            // rows.
            if (thread.getThreadId() == 0) {
                hldr.rootLayout.performClick();
            } else {
                // A non-empty avatar URL is loaded with Glide, showing the placeholder color until
                // it arrives and cropping to fill the circle; an empty one gets a letter avatar
                // built from the username.
                if (thread.getAvatar().length() > 0) {
                    RequestOptions options = new RequestOptions()
                            .placeholder(R.color.avatarHolderDefaultColor)
                            .centerCrop();

                    RequestBuilder<Drawable> rb = Glide.with(context)
                            .load(thread.getAvatar());

                    rb.apply(options);
                    rb.into(hldr.avatarView);
                } else {
                    hldr.avatarView.setImageDrawable(AvatarUtils.createLetterAvatar(thread.getUsername()));
                }

                hldr.separatorView.setBackgroundColor(position == 0 ? context.getResources().getColor(R.color.listItemSeparatorWhite) : context.getResources().getColor(R.color.listItemSeparatorColor));

                // Sticky threads get their own background color, all others the non-sticky color.
                hldr.rootLayout.setBackgroundColor(thread.getSticky() ? context.getResources().getColor(R.color.stickyThreadBackgroundColor) : context.getResources().getColor(R.color.nonStickyThreadBackgroundColor));
            }
        }
    }
}
