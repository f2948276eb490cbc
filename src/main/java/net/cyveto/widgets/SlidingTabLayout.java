/*
 * Shows one clickable tab per ViewPager page and draws an indicator bar that follows the pager.
 * setViewPager rebuilds the TextView tabs inside the inner TabStrip from the adapter's titles. It
 * also registers a page-change listener that passes each position and scroll fraction to
 * TabStrip.onPageScrolled, which stores them and redraws. TabStrip.onDraw then slides the bar
 * between the current tab and the next one. setDistributeEvenly only affects tabs built by a later
 * setViewPager call, while the indicator colours are read on every draw.
 */
package net.cyveto.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A strip of tabs for a ViewPager: one tab per page titled by the adapter's page title. A tap on a
 * tab selects its page, and the indicator under the tabs follows the pager as it scrolls.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    private final TabStrip tabStrip;
    private ViewPager viewPager;
    private boolean distributeEvenly;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // fillViewport stretches the strip to the scroll view's width when the tabs are narrower,
        // which gives the even-distribution weights room to share.
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        // A HorizontalScrollView holds a single child, so all tabs go into this strip rather than
        // into the scroll view.
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * The colours are cycled by selected position in onDraw, so the array must hold at least one
     * colour.
     */
    public void setSelectedIndicatorColors(int... colors) {
        tabStrip.colors = colors;
        tabStrip.invalidate();
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setViewPager(ViewPager viewPager) {
        // Clears the tabs of any earlier pager before new ones are built; passing null leaves an
        // empty strip.
        tabStrip.removeAllViews();
        this.viewPager = viewPager;
        if (viewPager == null) {
            return;
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                tabStrip.onPageScrolled(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                // A selection made without a drag, such as a tab tap, snaps the bar with a zero
                // offset.
                tabStrip.onPageScrolled(position, 0f);
            }
        });
        PagerAdapter adapter = viewPager.getAdapter();
        // A pager without an adapter gets no tabs.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setTypeface(Typeface.DEFAULT_BOLD);
            tab.setTextColor(Color.WHITE);
            // 12 dp converted to pixels; on a density of 2.0 this is 24 px on every side.
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            tab.setPadding(padding, padding, padding, padding);
            tab.setText(adapter.getPageTitle(i));
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap only moves the pager; the bar then follows through the page-change
                    // listener registered above.
                    SlidingTabLayout.this.viewPager.setCurrentItem(position);
                }
            });
            // A width of 0 with weight 1 splits the strip's width equally among all tabs;
            // otherwise each tab is as wide as its title.
            LinearLayout.LayoutParams params = distributeEvenly
                    ? new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            tabStrip.addView(tab, params);
        }
        // Places the bar under the pager's current page at once, without waiting for the first
        // scroll event.
        tabStrip.onPageScrolled(viewPager.getCurrentItem(), 0f);
    }

    /**
     * The row of tabs; it draws the indicator under the selected tab, sliding towards the next one
     * while the pager scrolls.
     */
    private static class TabStrip extends LinearLayout {
        private final Paint paint = new Paint();
        private final int indicatorHeight;
        /**
         * Default bar colour, used until setSelectedIndicatorColors replaces it.
         */
        private int[] colors = {0xFF33B5E5};
        private int selectedPosition;
        /**
         * Fraction of the way from selectedPosition toward the next page, as reported by the
         * pager; 0 means exactly on the selected tab.
         */
        private float selectionOffset;

        TabStrip(Context context) {
            super(context);
            // A LinearLayout skips onDraw by default, so drawing must be enabled for the bar to
            // appear.
            setWillNotDraw(false);
            indicatorHeight = (int) (3 * getResources().getDisplayMetrics().density);
        }

        void onPageScrolled(int position, float offset) {
            selectedPosition = position;
            selectionOffset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Null when there are no tabs or the position is past the last tab, in which case no
            // bar is drawn.
            View selected = getChildAt(selectedPosition);
            if (selected == null) {
                return;
            }
            float left = selected.getLeft();
            float right = selected.getRight();
            View next = getChildAt(selectedPosition + 1);
            if (selectionOffset > 0f && next != null) {
                // Worked example: if the selected tab spans 0 to 100, the next one spans 100 to
                // 260 and the offset is 0.5, the bar spans 50 to 180.
                left += selectionOffset * (next.getLeft() - left);
                right += selectionOffset * (next.getRight() - right);
            }
            // The colour follows the selected index, not the offset, so it switches only when the
            // position changes; with one colour the bar never changes colour.
            paint.setColor(colors[selectedPosition % colors.length]);
            // The bar hugs the strip's bottom edge and is indicatorHeight pixels tall.
            canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), paint);
        }
    }
}
