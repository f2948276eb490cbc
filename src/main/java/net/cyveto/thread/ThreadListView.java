/*
 * Operations ThreadListPresenter uses to fill and refresh a list of threads and forums, toggle the
 * post button and loading indicator, and learn the current user.
 */
package net.cyveto.thread;

import net.cyveto.model.ForumNode;
import net.cyveto.model.ThreadItem;

public interface ThreadListView {
    void hidePostButton();
    void showPostButton();
    void showLoading();
    void addThreadToTop(ThreadItem thread);
    void addThread(ThreadItem thread);
    void addForum(ForumNode node);
    void appendThreads();
    void replaceThreads();
    void clearThreads();
    void hideEmptyView();
    void hideLoading();
    int getCurrentUserId();
    String getCurrentUsername();
}
