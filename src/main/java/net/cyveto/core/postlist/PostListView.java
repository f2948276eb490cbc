package net.cyveto.core.postlist;

import java.util.List;

import net.cyveto.model.Attachment;
import net.cyveto.model.ForumPost;

/**
 * Contract implemented by the post list screen. Callers drive loading state, paging, scrolling,
 * selection and title formatting through it, without holding the views.
 */
public interface PostListView {

    void showLoading();

    void hideLoading();

    boolean isLoading();

    int getPageCount();

    void refreshList();

    void showError();

    void scrollToTop();

    void showEmptyView();

    String formatTitle(String threadTitle, List<Attachment> attachments);

    void setAdapter(ForumPost forumPost);

    void setRefreshing(boolean value);

    void bindAdapter(ForumPost forumPost);

    void scrollToPosition(int position);

    void setSelectedPost(int postPosition);

    void showTitle(String title);

    void onRetry();

    void setPage(int page);

    void setUnreadCount(int unread);

    String getLabel(String key);

    void setPostPosition(int postPosition);

    String resolveUrl(String url);

    int getOffset();

    void showToast(String message);
}
