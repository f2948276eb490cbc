package net.cyveto.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView whose groups can open and close with their rows growing from or shrinking
 * to the group header.
 */
public class AnimatedExpandableListView extends ExpandableListView {
    private static final int DURATION = 200;

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(AnimatedExpandableListAdapter adapter) {
        super.setAdapter(adapter);
    }

    /**
     * Starts the same height animation on every shown row of the group; the last one to start
     * carries the listener.
     */
    private void animateChildren(int groupPos, float from, float to, Animation.AnimationListener listener) {
        Animation lastAnimation = null;
        for (int i = 0; i < getExpandableListAdapter().getChildrenCount(groupPos); i++) {
            int flat = getFlatListPosition(getPackedPositionForChild(groupPos, i));
            View child = getChildAt(flat - getFirstVisiblePosition());
            if (child != null) {
                Animation animation = new ScaleAnimation(1f, 1f, from, to);
                animation.setDuration(DURATION);
                lastAnimation = animation;
                child.startAnimation(animation);
            }
        }
        if (lastAnimation != null) {
            lastAnimation.setAnimationListener(listener);
        } else if (listener != null) {
            listener.onAnimationEnd(null);
        }
    }

    public boolean expandGroupWithAnimation(final int groupPos) {
        boolean expanded = expandGroup(groupPos);
        post(new Runnable() {
            @Override
            public void run() {
                animateChildren(groupPos, 0f, 1f, null);
            }
        });
        return expanded;
    }

    public boolean collapseGroupWithAnimation(final int groupPos) {
        animateChildren(groupPos, 1f, 0f, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                collapseGroup(groupPos);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return true;
    }

    /**
     * Children are asked for through getRealChildView and getRealChildrenCount.
     */
    public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

        public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild,
                                              View convertView, ViewGroup parent);

        public abstract int getRealChildrenCount(int groupPosition);

        @Override
        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                       View convertView, ViewGroup parent) {
            return getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
        }

        @Override
        public final int getChildrenCount(int groupPosition) {
            return getRealChildrenCount(groupPosition);
        }
    }
}
