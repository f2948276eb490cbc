package net.cyveto.listeners;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import net.cyveto.activities.ChatActivity;
import net.cyveto.activities.OtherUsersWallActivity;
import net.cyveto.activities.ThreadListActivity;
import net.cyveto.activities.WallActivity;
import net.cyveto.activities.WallPostDetailActivity;
import net.cyveto.core.postlist.PostListActivity;

/**
 * Calls onLoadMore with the next page number when the list nears its end or sits at the top. A
 * flag blocks further calls until the item count grows.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    private int visibleItemCount, totalItemCount, firstVisibleItem;

    private int currentPage;
    private boolean loading;
    private int previousTotal;
    private Context context;
    private LinearLayoutManager layoutManager;
    /**
     * When true, previousTotal is cleared on every scroll. The loading flag then clears on the
     * next scroll event even if no items arrived.
     */
    private final boolean resetOnScroll;

    protected EndlessScrollListener(LinearLayoutManager layoutManager, Context context, boolean resetOnScroll) {
        this.layoutManager = layoutManager;
        this.context = context;
        this.loading = true; // True if we are still waiting for the last set of data to load.
        this.previousTotal = 0; // The total number of items in the dataset after the last load
        this.currentPage = 1; // Sets the starting page index
        this.firstVisibleItem = 0;
        this.visibleItemCount = 0;
        this.totalItemCount = 0;
        this.resetOnScroll = resetOnScroll;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        super.onScrolled(view, dx, dy);

        visibleItemCount = view.getChildCount();
        totalItemCount = layoutManager.getItemCount();
        firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

        if(resetOnScroll){
            previousTotal = 0;
        }

        if (loading) {
            // Only a grown count clears the flag, so scrolling while a page is on its way asks
            // for no further page. An empty page leaves the listener waiting.
            if (totalItemCount > previousTotal) {
                loading = false;
                previousTotal = totalItemCount;
            }
        }

        // Fires once at most two items remain below the screen. Example: 20 items, 5 visible,
        // first at 13 gives 15 <= 15. A list that fits on screen always passes.
        if (!loading && totalItemCount - visibleItemCount <= firstVisibleItem + 2) {

            if(context instanceof WallActivity)
                ((WallActivity)context).setProgressVisible(true);
            else if(context instanceof OtherUsersWallActivity)
                ((OtherUsersWallActivity)context).setLoadingVisible(true);
            else if(context instanceof WallPostDetailActivity)
                ((WallPostDetailActivity)context).showProgress(true);
            else if(context instanceof ThreadListActivity)
                ((ThreadListActivity)context).showProgress(true);
            else if(context instanceof PostListActivity) {
                ((PostListActivity)context).showProgress(true);
                ((PostListActivity)context).showPaginationBar();
            }

            // Incremented before the call, so the first request is for page 2.
            currentPage++;
            onLoadMore(currentPage);
            loading = true;

        } else if(!loading && firstVisibleItem == 0){
            if(context instanceof ChatActivity){
                ((ChatActivity)context).setProgressVisible(true);
            }

            // Reached only at the top when more than two items lie below the screen. Only
            // ChatActivity gets a progress indicator here.
            currentPage++;
            onLoadMore(currentPage);
            loading = true;
        }

        // Runs on every scroll event, whether or not a page was requested.
        if(context instanceof PostListActivity) {
            ((PostListActivity)context).showPaginationBar();
            ((PostListActivity)context).hidePaginationBar();
        }

    }

    public abstract void onLoadMore(int page);

}
