package net.cyveto.profile;

/**
 * Profile screen fields that ProfilePresenter reads and writes back.
 */
public interface ProfileView {
    int getPostCount();

    int getProfileViews();

    String getUsername();

    int getThreadCount();

    void setAvatarUrl(String avatarPath);

    void setProfileViews(int profileViews);

    void setUsername(String s);

    void setThreadCount(int conversationCount);

    void setPostCount(int conversationCount);

    int getMessageCount();

    String getAvatarUrl();

    void setDisplayName(String displayName);

    void setMessageCount(int profileViews);
}
