/*
 * Models one row of a thread list, filled by Gson or by its constructor, and exposes getters for
 * display. All fields are private except prefix and lastPostDate.
 */
package net.cyveto.model;

import com.google.gson.annotations.SerializedName;

import net.cyveto.utils.TimeFormatter;

public class ThreadItem {

    @SerializedName("thread_id")
    private int threadId;

    @SerializedName("reply_count")
    private int replyCount;

    @SerializedName("view_count")
    private int viewCount;

    @SerializedName("user_id")
    private int userId;

    @SerializedName("title")
    private String title;

    @SerializedName("username")
    private String username;

    @SerializedName("avatar")
    private String avatar;

    @SerializedName("prefix")
    public String prefix;

    /**
     * Primitive long, so the constructor unboxes its Long argument here and throws
     * NullPointerException if that argument is null.
     */
    @SerializedName("last_post_date")
    public long lastPostDate;

    /**
     * Boxed, so getSticky returns null when the constructor received null or the JSON lacked the
     * key; callers must check before unboxing.
     */
    @SerializedName("sticky")
    private Boolean sticky;

    public ThreadItem(int forumId, int threadId, int replyCount, int viewCount, int userId, String title, String username, String avatar, Long lastPostDate, Boolean sticky, String prefix) {
        this.threadId = threadId;
        this.replyCount = replyCount;
        this.viewCount = viewCount;
        this.userId = userId;
        this.title = title;
        this.username = username;
        this.avatar = avatar;
        this.lastPostDate = lastPostDate;
        this.sticky = sticky;
        this.prefix = prefix;
    }

    public String getAvatar() {
        return avatar;
    }

    /**
     * lastPostDate is primitive, so the formatter always gets a number, and a missing key gives 0.
     */
    public String getFormattedLastPostDate(){
        return TimeFormatter.formatTimeAgo(lastPostDate);
    }

    public String getPrefix() {
        return prefix;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public Boolean getSticky() {
        return sticky;
    }

    public int getThreadId() {
        return threadId;
    }

    public String getTitle() {
        return title;
    }

    public int getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public int getViewCount() {
        return viewCount;
    }



}
