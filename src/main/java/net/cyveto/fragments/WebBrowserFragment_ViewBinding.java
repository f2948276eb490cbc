/*
 * Connects a WebBrowserFragment to its inflated layout: it finds the previous and next buttons and
 * the progress view by id, stores them in the fragment's fields, and makes the buttons call the
 * fragment's navigation methods.
 */
package net.cyveto.fragments;

import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

import net.cyveto.Arabicrap.R;

public class WebBrowserFragment_ViewBinding implements Unbinder {
  /**
   * Utils.findRequiredView fails with the given description when an id is missing, and
   * DebouncingOnClickListener ignores a second click that comes immediately after the first.
   */
  public WebBrowserFragment_ViewBinding(final WebBrowserFragment target, View source) {
    View view;
    view = Utils.findRequiredView(source, R.id.previous_button, "field 'previousButton' and method 'OnPreviousButtonClick'");
    target.previousButton = Utils.castView(view, R.id.previous_button, "field 'previousButton'", ImageButton.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnPreviousButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.next_button, "field 'nextButton' and method 'OnNextButtonClick'");
    target.nextButton = Utils.castView(view, R.id.next_button, "field 'nextButton'", ImageButton.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnNextButtonClick();
      }
    });
    target.mCircularProgressView = Utils.findRequiredViewAsType(source, R.id.webViewProgressView, "field 'mCircularProgressView'", CircularProgressView.class);
  }

  @Override
  public void unbind() {
  }
}
