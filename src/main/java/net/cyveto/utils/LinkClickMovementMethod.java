/*
 * On a finger lift, finds the link span under the touch and passes its URL to the subclass; other
 * touches go to LinkMovementMethod.
 */
package net.cyveto.utils;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public abstract class LinkClickMovementMethod extends LinkMovementMethod {
    public abstract void onLinkClick(String uri);

    @Override
    public boolean onTouchEvent(TextView textView, Spannable spannable, MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_UP) {
            int x = (int) e.getX();
            int y = (int) e.getY();

            // Converts view coordinates to layout coordinates: a touch at x 50 with 20 px left
            // padding and scroll 0 gives x 30.
            x -= textView.getTotalPaddingLeft();
            y -= textView.getTotalPaddingTop();

            x += textView.getScrollX();
            y += textView.getScrollY();

            Layout layout = textView.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            URLSpan[] link = spannable.getSpans(off, off, URLSpan.class);
            if (link.length != 0) {
                String url = link[0].getURL();
                // Links not starting with http, such as mailto, still consume the tap but call
                // nothing; https passes the check.
                if (url.startsWith("http")) {
                    onLinkClick(url);
                }
                return true;
            }
        }
        return super.onTouchEvent(textView, spannable, e);
    }
}
