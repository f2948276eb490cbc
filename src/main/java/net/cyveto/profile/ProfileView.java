/*
 * Lets ProfilePresenter read the profile values shown on screen and write them back, with separate
 * avatar setters for the header and the navigation bar.
 */
package net.cyveto.profile;

public interface ProfileView {
    int getFollowerCount();

    int getLikeCount();

    String getAvatarUrl();

    int getFollowingCount();

    void setUsername(String username);

    void setLikeCount(int likeCount);

    void setHeaderAvatarUrl(String url);

    void setFollowingCount(int followingCount);

    void setFollowerCount(int followerCount);

    int getMessageCount();

    String getUsername();

    void setNavbarAvatarUrl(String url);

    void setMessageCount(int messageCount);
}
