/*
 * Feeds an AnimatedExpandableListView with two levels: group headers taken from a list of titles,
 * and child rows looked up in a map from each title to its ForumNode list. Every child lookup
 * first turns the group position into a title and then reads that title's list, so each title in
 * groups needs a map entry. Without one, get returns null and the child methods throw a
 * NullPointerException. Rows are inflated only when no recycled view is passed in, and are
 * refilled on every call.
 */
package net.cyveto.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import net.cyveto.Arabicrap.R;
import net.cyveto.model.ForumNode;
import net.cyveto.utils.AnimatedExpandableListView;

public class ForumListAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

    private Context context;

    // group titles
    private List<String> groups;

    // child nodes keyed by group title
    private HashMap<String, List<ForumNode>> childrenByGroup;

    /**
     * Keeps the given list and map by reference rather than copying them.
     */
    public ForumListAdapter(Context context, List<String> groups, HashMap<String, List<ForumNode>> listChildData) {
        this.context = context;
        this.groups = groups;
        this.childrenByGroup = listChildData;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Two-step lookup: group position to title, then title to that group's node list, then the
        // child index within it.
        return this.childrenByGroup.get(this.groups.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is only the index inside the group, so children of different groups share ids.
        return childPosition;
    }

    @Override
    public View getRealChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final ForumNode childNode = (ForumNode) getChild(groupPosition, childPosition);

        // Inflates only for a new row; a recycled row keeps its views, and every field is
        // overwritten below.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.item_forum_list, null);
        }

        View forumListItemSeparator = convertView.findViewById(R.id.forumListItemSeparator);
        final TextView txtListChild = (TextView) convertView.findViewById(R.id.forumListChildTitleContainer);
        final TextView txtListChildDate = (TextView) convertView.findViewById(R.id.forumListChildDateContainer);

        txtListChild.setText(childNode.getTitle());

        // A missing date hides the view with GONE so it takes no space. The VISIBLE branch is
        // needed because a recycled row may have hidden it earlier.
        if (childNode.getFormattedLastPostDate() != null) {
            txtListChildDate.setText(childNode.getFormattedLastPostDate());

            txtListChildDate.setVisibility(View.VISIBLE);

        } else {
            txtListChildDate.setVisibility(View.GONE);
        }


        // The first child gets a white separator and later children the separator color. For
        // example, childPosition 0 gives white and 1 gives listItemSeparatorColor.
        forumListItemSeparator.setBackgroundColor(this.context.getResources().getColor((childPosition == 0) ? R.color.white : R.color.listItemSeparatorColor));

        return convertView;
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        // Uses the same title-to-list lookup as getChild, so both agree on a group's size.
        return this.childrenByGroup.get(this.groups.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are plain positions, matching getChildId's use of indexes.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);

        // Same reuse rule as the child rows: inflate once, then only reset the header text.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.forum_list_group, null);
        }

        TextView lblListHeader = (TextView) convertView.findViewById(R.id.forumListGroupHeader);
        lblListHeader.setText(headerTitle);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
