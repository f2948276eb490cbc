/*
 * Loads the images of HTML shown in a TextView. Each image gets an empty placeholder at once, and
 * Glide fetches the source. When it arrives, the target sizes it, puts it in the placeholder and
 * re-sets the view's text so the layout grows. The getter stores itself as a tag on the TextView,
 * which lets a newer getter for the same view cancel the older one's loads and lets animated
 * images find it as their callback. Every target adds itself to the getter's set, and that set is
 * what the cancelling walks.
 */
package net.cyveto.utils;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.Glide;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

public final class HtmlImageGetter implements Html.ImageGetter, Drawable.Callback {
    private final Context context;
    private final TextView textView;
    private final Set<DrawableTextTarget> targets;

    public HtmlImageGetter(Context context, TextView textView) {
        this.context = context;
        this.textView = textView;
        // Runs before the tag is replaced, so fromView still returns the previous getter, if any,
        // and its loads are cancelled; called after setTag it would find this instance instead.
        this.clearTargets();
        this.targets = new HashSet<>();
        this.textView.setTag(net.cyveto.Arabicrap.R.id.drawable_callback_tag, this);
    }

    public static HtmlImageGetter fromView(View target) {
        return (HtmlImageGetter) target.getTag(net.cyveto.Arabicrap.R.id.drawable_callback_tag);
    }

    // Hands the targets of a getter previously bound to this TextView back to the image loader
    public void clearTargets() {
        HtmlImageGetter drawableCallback = HtmlImageGetter.fromView(this.textView);
        if (drawableCallback == null) return;
        for (final DrawableTextTarget target : drawableCallback.targets) {
            Glide.with(context).clear(target);
        }
    }

    @Override
    public Drawable getDrawable(String source) {
        // Starts with empty bounds, so the image takes no room in the text until onResourceReady
        // gives it a size.
        final DelegatingDrawable drawable = new DelegatingDrawable();

        System.out.println("Downloading from: " + source);

        // dontTransform leaves the image unscaled by Glide, since sizing is done in the target;
        // ALL keeps both source and decoded data on disk for repeated sources.
        final RequestOptions options = new RequestOptions().dontTransform().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);

        RequestBuilder<Drawable> request = Glide.with(context).load(source);
        request.apply(options);
        request.into(new DrawableTextTarget(textView, drawable));

        return drawable;
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        textView.invalidate();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
    }

    /**
     * Placeholder handed to the text: its own bitmap is never drawn, only the drawable set later,
     * and its bounds decide the room the text layout keeps.
     */
    static class DelegatingDrawable extends BitmapDrawable {
        protected Drawable drawable;

        public void setDrawable(Drawable drawable) {
            this.drawable = drawable;
        }

        @Override
        public void draw(Canvas canvas) {
            if (drawable != null) drawable.draw(canvas);
        }
    }

    /**
     * Keeps its request in a field instead of ViewTarget's default view tag, so several images in
     * one TextView don't overwrite each other's request.
     */
    private class DrawableTextTarget extends com.bumptech.glide.request.target.ViewTarget<TextView, Drawable> {
        private final DelegatingDrawable holder;
        private com.bumptech.glide.request.Request request;

        private DrawableTextTarget(TextView view, DelegatingDrawable holder) {
            super(view);
            targets.add(this);
            this.holder = holder;
        }

        @Override
        public void onResourceReady(final Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> glideAnimation) {
            Rect rect;
            // Images wider than 100 px are scaled to getView().getWidth(), keeping the aspect ratio.
            // 800x600 in a 400-wide view gives 400x300, and 200x100 gives 400x200. Smaller images
            // are doubled, so 50x20 becomes 100x40.
            if(resource.getIntrinsicWidth() > 100) {
                // Before layout the view width is 0, so this branch divides by zero, the ratio is
                // infinite and the rect comes out 0 by 0.
                if(resource.getIntrinsicWidth() >= getView().getWidth()) {
                    float ratioBitmap = (float) resource.getIntrinsicWidth() / getView().getWidth();
                    float finalWidth = resource.getIntrinsicWidth() / ratioBitmap;
                    float finalHeight = resource.getIntrinsicHeight() / ratioBitmap;
                    rect = new Rect(0, 0, Math.round(finalWidth), Math.round(finalHeight));
                } else {
                    float ratioBitmap = (float) getView().getWidth() / resource.getIntrinsicWidth();
                    float finalWidth = resource.getIntrinsicWidth() * ratioBitmap;
                    float finalHeight = resource.getIntrinsicHeight() * ratioBitmap;
                    rect = new Rect(0, 0, Math.round(finalWidth), Math.round(finalHeight));
                }
            } else {
                // An image exactly 100 px wide lands here, so 100x50 becomes 200x100.
                rect = new Rect(0, 0, resource.getIntrinsicWidth() * 2, resource.getIntrinsicHeight() * 2);
            }

            resource.setBounds(rect);
            holder.setBounds(rect);
            holder.setDrawable(resource);

            if (resource instanceof Animatable) {
                // The callback is the getter stored on the view, so every frame reaches
                // invalidateDrawable and redraws the whole TextView.
                resource.setCallback(fromView(getView()));
                ((Animatable) resource).start();
            } else if (resource instanceof com.bumptech.glide.load.resource.gif.GifDrawable) {
                com.bumptech.glide.load.resource.gif.GifDrawable drawable = (com.bumptech.glide.load.resource.gif.GifDrawable) resource;
                drawable.setLoopCount(-1);
                drawable.start();
            }

            // Setting the same text again lays it out anew so the new holder bounds take effect;
            // invalidate alone would only repaint.
            getView().setText(getView().getText());
            getView().invalidate();
        }

        @Override
        public com.bumptech.glide.request.Request getRequest() {
            return request;
        }

        @Override
        public void setRequest(com.bumptech.glide.request.Request request) {
            this.request = request;
        }
    }
}
