/*
 * Connects the post list layout's views to PostListActivity. The constructor finds each view by
 * id, checks its type and stores it in the activity's public fields, then wires taps on seven
 * views to the activity's On...Click methods. ButterKnife.bind(this) in onCreate creates it, so
 * the fields are set before setupViews uses them. Every listener is a DebouncingOnClickListener,
 * so a burst of rapid taps is handled as one click.
 */
package net.cyveto.core.postlist;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

import net.cyveto.Arabicrap.R;

public class PostListActivity_ViewBinding implements Unbinder {

  /**
   * Each findRequired call throws if the id is missing from the layout, naming the field or method
   * in its message; the type-checking variants also fail if the view has another class.
   */
  public PostListActivity_ViewBinding(PostListActivity target, View view) {
    target.swipeRefreshPostLayout = Utils.findRequiredViewAsType(view, R.id.swipeRefreshPostLayout, "field 'swipeRefreshPostLayout'", SwipeRefreshLayout.class);
    target.currentPageTextView = Utils.findRequiredViewAsType(view, R.id.current_page, "field 'currentPageTextView'", TextView.class);
    target.totalPageTextView = Utils.findRequiredViewAsType(view, R.id.total_page, "field 'totalPageTextView'", TextView.class);
    // Views that have both a field and a click method are looked up once, cast for the field, then
    // given the listener.
    View view1 = Utils.findRequiredView(view, R.id.next_button, "field 'nextPageButton' and method 'OnNextPageButtonClick'");
    target.nextPageButton = Utils.castView(view1, R.id.next_button, "field 'nextPageButton'", ImageButton.class);
    view1.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnNextPageButtonClick();
      }
    });
    View view2 = Utils.findRequiredView(view, R.id.previous_button, "field 'previousPageButton' and method 'OnPreviousPageButtonClick'");
    target.previousPageButton = Utils.castView(view2, R.id.previous_button, "field 'previousPageButton'", ImageButton.class);
    view2.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnPreviousPageButtonClick();
      }
    });
    View view3 = Utils.findRequiredView(view, R.id.first_page_button, "field 'firstPageButton' and method 'OnFirstPageButtonClick'");
    target.firstPageButton = Utils.castView(view3, R.id.first_page_button, "field 'firstPageButton'", ImageButton.class);
    view3.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnFirstPageButtonClick();
      }
    });
    View view4 = Utils.findRequiredView(view, R.id.last_page_button, "field 'lastPageButton' and method 'OnLastPageButtonClick'");
    target.lastPageButton = Utils.castView(view4, R.id.last_page_button, "field 'lastPageButton'", ImageButton.class);
    view4.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnLastPageButtonClick();
      }
    });
    target.circularProgressView = Utils.findRequiredViewAsType(view, R.id.progressView, "field 'circularProgressView'", CircularProgressView.class);
    target.postListProgressView = Utils.findRequiredViewAsType(view, R.id.postListProgressView, "field 'postListProgressView'", CircularProgressView.class);
    target.recyclerView = Utils.findRequiredViewAsType(view, R.id.postListRecyclerView, "field 'recyclerView'", RecyclerView.class);
    target.postListReplyMessageContainer = Utils.findRequiredViewAsType(view, R.id.postListReplyMessageContainer, "field 'postListReplyMessageContainer'", EditText.class);
    target.paginationViewContainer = Utils.findRequiredViewAsType(view, R.id.paginationViewContainer, "field 'paginationViewContainer'", LinearLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(view, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.replyMessageBoxContainer = Utils.findRequiredViewAsType(view, R.id.replyMessageBoxContainer, "field 'replyMessageBoxContainer'", LinearLayout.class);
    View view5 = Utils.findRequiredView(view, R.id.loginToReplyContainer, "field 'loginToReplyContainer' and method 'OnLoginToReplyClick'");
    target.loginToReplyContainer = Utils.castView(view5, R.id.loginToReplyContainer, "field 'loginToReplyContainer'", LinearLayout.class);
    view5.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnLoginToReplyClick();
      }
    });
    // The expand and send buttons only get listeners; the activity keeps no field for them.
    View view6 = Utils.findRequiredView(view, R.id.expand_reply_button, "method 'OnExpandedReplyButtonClick'");
    view6.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnExpandedReplyButtonClick();
      }
    });
    View view7 = Utils.findRequiredView(view, R.id.postListReplyButton, "method 'OnReplyButtonClick'");
    view7.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnReplyButtonClick();
      }
    });
  }

  /**
   * Does nothing, so the activity's fields and listeners stay set.
   */
  @Override
  public void unbind() {
  }
}
