package net.cyveto.core.postlist;

import java.util.List;

import net.cyveto.model.Attachment;
import net.cyveto.model.ForumPost;

/**
 * Contract implemented by the post list screen. Callers drive paging, scrolling, replies and
 * message formatting through it, without holding the views.
 */
public interface PostListView {

    void showLoadError();

    void hidePaginationBar();

    boolean isAdsEnabled();

    int getItemCount();

    void showEmptyReplyError();

    void showReplyPosted();

    void clearReplyBox();

    void showReplyError();

    String formatAttachments(String message, List<Attachment> attachments);

    void addAdPlaceholder(ForumPost forumPost);

    void setReplying(boolean replying);

    void addPost(ForumPost forumPost);

    void showCurrentPage(int page);

    void setTotalPosts(int totalPosts);

    void setHash(String hash);

    void showPosts();

    void reloadFirstPage(int adPosition);

    void scrollToPost(int position);

    String rgbToHex(String html);

    void setCurrentPage(int page);

    String processBBCode(String message);

    int getAdPosition();

    void showToast(String message);
}
