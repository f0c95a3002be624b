/*
 * A single View that shows one GIF as its background at a size fixed by the caller, with optional
 * rotation and horizontal flip. loadWithOptions builds the drawable from the current placeholder
 * settings and fixes the measured size. Attach and detach resume and pause its animation, and
 * getStatus reports the drawable's state.
 */
package com.valnezo.sdk.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.valnezo.sdk.ui.GifDrawable;
import com.valnezo.sdk.visible.DTOutcomeListener;
import com.valnezo.sdk.visible.widget.IDTImageDrawableUser;

public class DTThumbImageView extends View implements IDTImageDrawableUser {
    private String url;
    private GifDrawable drawable;

    private boolean loadingSet = false;
    private Drawable loadingPlaceholder;

    private boolean failedSet = false;
    private Drawable failedPlaceholder;

    /**
     * -1 means nothing has been loaded yet, so onMeasure falls back to the normal View
     * measurement.
     */
    private int fixedWidth = -1;
    private int fixedHeight = -1;

    public DTThumbImageView(Context context) {
        this(context, null);
    }

    public DTThumbImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void load(final String url, int width, int height, DTOutcomeListener outcomeListener) {
        // A plain load, with no rotation and no flip.
        loadWithOptions(url, width, height, 0, false, outcomeListener);
    }

    public void loadWithOptions(final String url, int width, int height, int degree, boolean flipHorizontal,
            DTOutcomeListener outcomeListener) {
        // Avoid reloading if there is still a valid image.
        if (TextUtils.equals(this.url, url) && getStatus() != Status.FAILED) {
            // The same URL while loading or ready returns early, so a new size, rotation, flip or
            // listener is ignored; only a failed image is fetched again.
            return;
        }

        // Really only used in this view.
        if (drawable != null) {
            // Paused before it is replaced so the old GIF stops animating.
            drawable.setPlaying(false);
        }

        this.url = url;
        drawable = GifDrawable.create(url, getResources(), loadingSet, loadingPlaceholder,
                failedSet, failedPlaceholder, outcomeListener);
        drawable.setRotation(degree);
        drawable.setFlipHorizontal(flipHorizontal);
        // Width and height are pixels, handed straight to setMeasuredDimension.
        fixedWidth = width;
        fixedHeight = height;
        setBackgroundDrawable(drawable);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (drawable != null) {
            drawable.setPlaying(true);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (drawable != null) {
            drawable.setPlaying(false);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Once loaded, the fixed size wins over any parent constraint, so a 120×80 load measures
        // 120×80 even inside a parent only 50 px wide.
        if (fixedWidth >= 0 && fixedHeight >= 0) {
           setMeasuredDimension(fixedWidth, fixedHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public Status getStatus() {
        // Same precedence as DTImageView: failed first, then ready, otherwise loading.
        if (drawable != null) {
            if (drawable.isFailed()) {
                return Status.FAILED;
            } else if (drawable.isReady()) {
                return Status.READY;
            }
        }
        return Status.LOADING;
    }

    @Override
    public void setLoadingPlaceholder(Drawable drawable) {
        // Placeholder settings apply only to the next load; the current drawable keeps the ones it
        // was created with.
        loadingSet = true;
        loadingPlaceholder = drawable;
    }

    @Override
    public void unsetLoadingPlaceholder() {
        loadingSet = false;
    }

    @Override
    public void setFailedPlaceholder(Drawable drawable) {
        failedSet = true;
        failedPlaceholder = drawable;
    }

    @Override
    public void unsetFailedPlaceholder() {
        failedSet = false;
    }
}
