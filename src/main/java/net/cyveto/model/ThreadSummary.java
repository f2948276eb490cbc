/*
 * Holds a thread summary built by hand. setUnread can flip the unread flag later, while every
 * other value is fixed at construction.
 */
package net.cyveto.model;

import net.cyveto.utils.TimeFormatter;

public class ThreadSummary {
    private String title;
    /**
     * Boxed and passed unchanged to TimeFormatter by getFormattedLastPostDate, so a null given to
     * the constructor reaches the formatter.
     */
    private Long lastPostDate;
    private String username;
    private int replyCount, viewCount;
    private String avatar;
    private int threadId;

    /**
     * The only mutable field; the constructor sets it first and setUnread replaces it.
     */
    private boolean unread;

    public ThreadSummary(String title, int threadId, int replyCount, Long lastPostDate, String username, int viewCount, String avatar, boolean unread) {
        this.title = title;
        this.threadId = threadId;
        this.replyCount = replyCount;
        this.lastPostDate = lastPostDate;
        this.username = username;
        this.viewCount = viewCount;
        this.avatar = avatar;
        this.unread = unread;
    }

    public String getTitle() {
        return title;
    }

    public void setUnread(boolean unread){
        this.unread = unread;
    }

    public int getThreadId() {
        return threadId;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public String getFormattedLastPostDate(){
        return TimeFormatter.formatTimeAgo(lastPostDate);
    }

    public String getUsername() {
        return username;
    }

    public int getViewCount() {
        return viewCount;
    }

    public String getAvatar() {
        return avatar;
    }

    public boolean isUnread() {
        return unread;
    }
}
