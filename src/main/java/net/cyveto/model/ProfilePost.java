/*
 * Models a post on a user's profile wall, filled by Gson or by the full constructor. Like count
 * and like flag can be updated afterwards through setLikes and setLiked. The moderated and deleted
 * flags and likeUsers come only from JSON, since the constructor does not set them.
 */
package net.cyveto.model;

import com.google.gson.annotations.SerializedName;

import net.cyveto.utils.TimeFormatter;

import java.util.ArrayList;
import java.util.List;

public class ProfilePost {

    @SerializedName("profile_post_id")
    private int profilePostId;

    @SerializedName("profile_user_id")
    private int profileUserId;

    @SerializedName("user_id")
    private int userId;

    /**
     * Primitive long, so a missing post_date reads as 0 rather than null, and getFormattedPostDate
     * always passes a number.
     */
    @SerializedName("post_date")
    public long postDate;

    @SerializedName("message")
    private String message;

    @SerializedName("likes")
    private int likes;

    @SerializedName("comment_count")
    private int commentCount;

    @SerializedName("username")
    private String username;

    @SerializedName("avatar")
    private String avatar;

    @SerializedName("is_moderated")
    public boolean moderated;

    @SerializedName("is_deleted")
    public boolean deleted;

    /**
     * The constructor does not touch this, so hand-built posts keep the empty list from the
     * initializer.
     */
    @SerializedName("like_users")
    public List<LikedUser> likeUsers = new ArrayList<>();

    /**
     * Boxed with no SerializedName, so Gson fills it only from a key named liked. Otherwise it
     * comes from the constructor or setLiked, and it may be null, so callers should check it
     * before unboxing.
     */
    private Boolean liked;

    /**
     * The second argument, userProfileId, is stored in profileUserId.
     */
    public ProfilePost(int profilePostId, int userProfileId, int userId, int likes, int commentCount, String username, String message, String avatar, long postDate, Boolean liked) {
        this.profilePostId = profilePostId;
        this.profileUserId = userProfileId;
        this.userId = userId;
        this.likes = likes;
        this.commentCount = commentCount;
        this.username = username;
        this.message = message;
        this.avatar = avatar;
        this.postDate = postDate;
        this.liked = liked;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public void setLiked(Boolean liked) {
        this.liked = liked;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getLikes() {
        return likes;
    }

    public String getMessage() {
        return message;
    }

    public String getFormattedPostDate() {
        return TimeFormatter.formatTimeAgo(postDate);
    }

    public Boolean getLiked() {
        return liked;
    }

    public int getProfilePostId() {
        return profilePostId;
    }

    public int getProfileUserId() {
        return profileUserId;
    }

    public int getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

}
