/*
 * Lists forum nodes as rows showing a title, an optional last-post date and a separator, and opens
 * the matching screen when a row is tapped. Binding and the click handler share the forums list
 * and context, which updateForums swaps in place. A node typed "Forum" opens its thread list, and
 * any other type opens the subforum screen.
 */
package net.cyveto.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.cyveto.App;
import net.cyveto.Arabicrap.R;
import net.cyveto.activities.SubForumsActivity;
import net.cyveto.activities.ThreadListActivity;
import net.cyveto.model.ForumNode;

public class SubForumListAdapter extends RecyclerView.Adapter<SubForumListAdapter.ForumListHolder> {
    private List<ForumNode> forums = new ArrayList<>();
    private Context context;

    /**
     * Stores the given list itself, so binds and clicks read whatever that list holds at the time.
     */
    public SubForumListAdapter(List<ForumNode> forums, Context context) {
        this.forums = forums;
        this.context = context;
    }
    @Override
    public int getItemCount() {
        return forums.size();
    }

    /**
     * Swaps the list and context used by later binds and clicks.
     */
    public void updateForums(List<ForumNode> forums, Context context) {
        this.forums = forums;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(ForumListHolder holder, int position) {
        ForumNode forum = forums.get(position);

        holder.titleView.setText(forum.getTitle());

        // A null date hides the view so a recycled row does not keep an older date.
        if (forum.getFormattedLastPostDate() != null) {
            holder.dateView.setText(forum.getFormattedLastPostDate());
            holder.dateView.setVisibility(View.VISIBLE);
        } else {
            holder.dateView.setVisibility(View.GONE);
        }

        // Only the first row uses the white separator; every other row uses the regular separator
        // color.
        holder.separatorView.setBackgroundColor(position == 0 ? context.getResources().getColor(R.color.listItemSeparatorWhite) :
                context.getResources().getColor(R.color.listItemSeparatorColor));
    }

    class ForumListHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleView, dateView;
        LinearLayout rootLayout;
        View separatorView;

        ForumListHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.forumListChildTitleContainer);
            dateView = (TextView) itemView.findViewById(R.id.forumListChildDateContainer);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.forumListItemRootLayout);
            separatorView = itemView.findViewById(R.id.forumListItemSeparator);
            rootLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the row's current index into forums.
            ForumNode forum = forums.get(getAdapterPosition());

            if (v.getId() == R.id.forumListItemRootLayout) {

                Intent intent = null;
                String val = null;
                String key = null;

                // Forum nodes pass their title under "title"; other nodes pass the title as well
                // and put their description under "sub_category_json_array".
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

                intent.putExtra(key, val);

                // Started from the stored context, although the intent was built with the
                // application context.
                context.startActivity(intent);
            }
        }
    }

    @Override
    public ForumListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_forum_list, parent, false);
        ForumListHolder holder = new ForumListHolder(view);
        view.setTag(holder);

        return holder;
    }
}
