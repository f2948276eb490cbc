/*
 * Marks a block of text as a quote. The layout calls the span for every line it covers:
 * getLeadingMargin indents the text, drawLeadingMargin paints the stripe inside that indent, and
 * drawBackground fills the line. Both drawing methods borrow the layout's shared Paint and restore
 * what they change, so text drawn afterwards keeps its own colour.
 */
package net.cyveto.widgets.spans;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.style.LeadingMarginSpan;
import android.text.style.LineBackgroundSpan;

/**
 * A quote block: its lines get a filled background, a stripe down the left edge, and a margin of
 * the stripe's width plus the gap before the text.
 */
public class StyledQuoteSpan implements LeadingMarginSpan, LineBackgroundSpan {
    private final int backgroundColor;
    private final int stripeColor;
    private final float stripeWidth;
    private final float gap;

    public StyledQuoteSpan(int backgroundColor, int stripeColor, float stripeWidth, float gap) {
        this.backgroundColor = backgroundColor;
        this.stripeColor = stripeColor;
        this.stripeWidth = stripeWidth;
        this.gap = gap;
    }

    @Override
    public int getLeadingMargin(boolean first) {
        // The same indent is used for first and later lines; the cast truncates, so a 4.5 px
        // stripe with an 8 px gap gives 12.
        return (int) (stripeWidth + gap);
    }

    @Override
    public void drawLeadingMargin(Canvas canvas, Paint paint, int x, int dir, int top, int baseline, int bottom,
                                  CharSequence text, int start, int end, boolean first, Layout layout) {
        Paint.Style style = paint.getStyle();
        int color = paint.getColor();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(stripeColor);
        // dir is -1 for right-to-left paragraphs, so the stripe always runs from x toward the
        // text.
        canvas.drawRect(x, top, x + dir * stripeWidth, bottom, paint);
        paint.setStyle(style);
        paint.setColor(color);
    }

    @Override
    public void drawBackground(Canvas canvas, Paint paint, int left, int right, int top, int baseline, int bottom,
                               CharSequence text, int start, int end, int lineNumber) {
        int color = paint.getColor();
        paint.setColor(backgroundColor);
        // The fill spans the whole line from left to right, so it also lies under the leading
        // margin, where the stripe is drawn.
        canvas.drawRect(left, top, right, bottom, paint);
        paint.setColor(color);
    }
}
