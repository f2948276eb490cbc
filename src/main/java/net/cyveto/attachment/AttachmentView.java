/*
 * Screen operations the attachment presenter calls to show poster, date and like state.
 */
package net.cyveto.attachment;

public interface AttachmentView {
    void setLikeCount(int count);
    void setUsername(String username);
    void showLikeCount();
    void hideLikeCount();
    void setDate(String dateString);
    void showLikedState();
    void showUnlikedState();
    String getBaseUrl();
}
