/*
 * Holds one forum post as Gson parses it, plus state kept only on the client: a like flag, a reply
 * draft and a view type. setLikes and setLiked let callers update the count and flag after
 * parsing. draft and viewType have no SerializedName, so Gson fills them only from keys spelled
 * exactly like the fields.
 */
package net.cyveto.model;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import net.cyveto.utils.TimeFormatter;

import java.util.ArrayList;
import java.util.List;

public class ForumPost {

    @SerializedName("post_id")
    private int postId;

    @SerializedName("thread_id")
    private int threadId;

    @SerializedName("reply_count")
    public int replyCount;

    @SerializedName("view_count")
    public int viewCount;

    @SerializedName("user_id")
    private int userId;

    @SerializedName("likes")
    private int likes;

    @SerializedName("attach_count")
    public int attachCount;

    @SerializedName("message")
    public String message;

    @SerializedName("username")
    private String username;

    @SerializedName("avatar")
    private String avatar;

    @SerializedName("post_date")
    public Long postDate;

    @SerializedName("like_users")
    public List<LikedUser> likeUsers = new ArrayList<>();

    @SerializedName("attachments")
    public List<Attachment> attachments = new ArrayList<>();

    /**
     * Boxed, so it has three states: true, false and null. getLiked returns it unconverted, so
     * callers must check for null before unboxing.
     */
    @Nullable
    private Boolean liked;

    private int viewType;
    /**
     * Starts empty rather than null. The class has only its implicit no-argument constructor, so
     * this initializer also runs for objects Gson builds.
     */
    private String draft = "";

    public int getAttachCount() {
        return attachCount;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public void setLiked(@Nullable Boolean liked) {
        this.liked = liked;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public List<Attachment> getAttachments(){
        return attachments;
    }

    public void setViewType(int viewType){
        this.viewType = viewType;
    }

    public String getAvatar() {
        return avatar;
    }

    /**
     * Passes the boxed postDate to TimeFormatter without the null check that ForumNode makes.
     */
    public String getFormattedPostDate(){
        return TimeFormatter.formatTimeAgo(postDate);
    }

    public int getLikes() {
        return likes;
    }

    @Nullable
    public Boolean getLiked() {
        return liked;
    }

    public String getMessage() {
        return message;
    }

    public String getDraft() {
        return draft;
    }


    public int getPostId() {
        return postId;
    }

    public int getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public int getViewType() {
        return viewType;
    }

    /**
     * threadId has no getter, so this string is the only place in the class that reads it;
     * likeUsers is left out.
     */
    @Override
    public String toString() {
        return "ForumPostModel{" +
                "postId=" + postId +
                ", threadId=" + threadId +
                ", replyCount=" + replyCount +
                ", viewCount=" + viewCount +
                ", userId=" + userId +
                ", likeCount=" + likes +
                ", attachCount=" + attachCount +
                ", message='" + message + '\'' +
                ", username='" + username + '\'' +
                ", avatar='" + avatar + '\'' +
                ", date=" + postDate +
                ", attachmentsArray=" + attachments +
                ", isLiked=" + liked +
                ", viewType=" + viewType +
                '}';
    }

}
