/*
 * Holds one comment on a profile post and exposes its IDs, text, author, like count and relative
 * date through getters.
 */
package net.cyveto.model;

import com.google.gson.annotations.SerializedName;

import net.cyveto.utils.TimeFormatter;

/**
 * Every field is set by Gson. Only the like state and count change afterwards, when the user
 * likes or unlikes the comment.
 */
public class ProfilePostComment {

    @SerializedName("profile_post_comment_id")
    private int commentId;

    @SerializedName("profile_post_id")
    private int profilePostId;

    @SerializedName("user_id")
    private int userId;

    @SerializedName("likes_count")
    private int likesCount;

    /**
     * Boxed Long, handed unchanged to TimeFormatter.formatTimeAgo by getFormattedCommentDate.
     */
    @SerializedName("comment_date")
    public Long commentDate;

    @SerializedName("message")
    private String message;

    @SerializedName("username")
    private String username;

    @SerializedName("avatar")
    private String avatar;

    /**
     * Has no SerializedName, so Gson fills it only from a key named liked. Until setLiked runs it
     * may be null, so callers unboxing getLiked must check first.
     */
    private Boolean liked;

    public String getAvatar() {
        return avatar;
    }

    public String getFormattedCommentDate(){
        return TimeFormatter.formatTimeAgo(commentDate);
    }

    public int getCommentId() {
        return commentId;
    }

    public Boolean getLiked() {
        return liked;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public String getMessage() {
        return message;
    }

    public int getProfilePostId() {
        return profilePostId;
    }

    public int getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public void setLiked(Boolean liked) {
        this.liked = liked;
    }

    public void setLikesCount(int likesCount) {
        this.likesCount = likesCount;
    }
}
