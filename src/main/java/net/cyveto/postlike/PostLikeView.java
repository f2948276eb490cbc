/*
 * Screen operations PostLikePresenter calls to show a post, its like state and comments, and to
 * read the typed comment and the displayed like label and count.
 */
package net.cyveto.postlike;

import java.util.List;

import net.cyveto.model.ProfilePostComment;

public interface PostLikeView {
    void onCommentPosted();

    void showLikeButton(int currentUserId, boolean liked, int postUserId);

    void setUsername(String username);

    void setAvatarUrl(String avatarUrl);

    void setAuthorName(String username);

    void setLikeLabel(String label);

    void setLikeCount(int count);

    void clearComments();

    void addComments(List<ProfilePostComment> comments);

    void setMessage(String message);

    String getCommentText();

    void setPostDate(String postDate);

    CharSequence getLikeText();

    String[] getLikeCounts();
}
