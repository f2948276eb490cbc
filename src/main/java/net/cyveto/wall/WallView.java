/*
 * Operations WallPresenter uses to show a profile's header and list of posts, and the load-error,
 * empty and post-created states.
 */
package net.cyveto.wall;

import java.util.ArrayList;

import net.cyveto.model.ProfilePost;

public interface WallView {
    void setUsername(String username);
    void setFollowerCount(int count);
    void setFollowingCount(int count);
    void setAvatarUrl(String url);
    void showWallItems(ArrayList<ProfilePost> items);
    void showEmptyState();
    void showLoadError();
    void showPostCreated();
    void showContent();
}
