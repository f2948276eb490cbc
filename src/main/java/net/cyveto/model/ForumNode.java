/*
 * Models a forum tree node, read by Gson from JSON or built by hand, with nested children forming
 * the tree. The two constructors differ: the first sets the post permission and clears the
 * description, while the second sets the description and leaves canPostInForum at false.
 * getFormattedLastPostDate passes the stored date to TimeFormatter only when one exists.
 */
package net.cyveto.model;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import net.cyveto.utils.TimeFormatter;

import java.util.ArrayList;
import java.util.List;

public class ForumNode {

    @SerializedName("node_id")
    private int nodeId;

    @SerializedName("node_type_id")
    private String nodeTypeId;

    @SerializedName("parent_node_id")
    private int parentNodeId;

    @SerializedName("title")
    private String title;

    /**
     * Has no SerializedName, so Gson fills it only from a JSON key spelled exactly description.
     */
    private String description;

    @SerializedName("last_post_date")
    public Long lastPostDate;

    @SerializedName("can_post_in_forum")
    public boolean canPostInForum;

    /**
     * Constructors leave this as an empty list; for nodes Gson builds, the value comes from the
     * children key.
     */
    @SerializedName("children")
    public List<ForumNode> children = new ArrayList<>();

    public ForumNode(String title, String nodeTypeId, Long lastPostDate, int nodeId, int parentNodeId, Boolean canPostInForum) {
        this.title = title;
        this.nodeTypeId = nodeTypeId;
        this.lastPostDate = lastPostDate;
        this.nodeId = nodeId;
        this.parentNodeId = parentNodeId;
        this.description = null;
        // The Boolean argument is unboxed here, so passing null throws NullPointerException.
        this.canPostInForum = canPostInForum;
    }

    public ForumNode(String title, String nodeTypeId, String description, Long lastPostDate, int nodeId, int parentNodeId) {
        this.title = title;
        this.nodeTypeId = nodeTypeId;
        this.description = description;
        this.lastPostDate = lastPostDate;
        this.nodeId = nodeId;
        this.parentNodeId = parentNodeId;
    }

    public Boolean getCanPostInForum() {
        return canPostInForum;
    }

    @SuppressWarnings("unused")
    @Nullable
    public String getFormattedLastPostDate(){
        // A null date yields null instead of reaching the formatter.
        if(lastPostDate != null)
            return TimeFormatter.formatTimeAgo(lastPostDate);
        return null;
    }

    public int getNodeId() {
        return nodeId;
    }

    public String getNodeTypeId() {
        return nodeTypeId;
    }

    public int getParentNodeId() {
        return parentNodeId;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }
}
