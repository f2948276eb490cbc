/*
 * Pads a view's bottom by how much of the display lies below the window's visible frame, such as
 * the part a soft keyboard covers. It recomputes this on each global layout.
 */
package net.cyveto.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;

public class KeyboardPaddingHelper {

    private View rootView;
    private View paddedView;

    public KeyboardPaddingHelper(Activity context, View viewToPadAtBottom) {
        rootView = context.getWindow().getDecorView();
        paddedView = viewToPadAtBottom;
        // Below API 19 no listener is added and the padding never changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * Initialized before the constructor body runs, so it is non-null when registered.
     */
    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            rootView.getWindowVisibleDisplayFrame(r);

            DisplayMetrics dm = rootView.getContext().getResources().getDisplayMetrics();
            // A 1920 px display with a visible frame ending at 1200 gives 720 px of padding.
            int heightDiff = dm.heightPixels - r.bottom;

            if (heightDiff != 0) {
                // Padding is set only when it differs, since setPadding asks for layout and would
                // run this listener again; left, top and right padding become 0.
                if (paddedView.getPaddingBottom() != heightDiff) {
                    paddedView.setPadding(0, 0, 0, heightDiff);
                }
            } else {
                if (paddedView.getPaddingBottom() != 0)
                    paddedView.setPadding(0, 0, 0, 0);
            }
        }
    };
}
