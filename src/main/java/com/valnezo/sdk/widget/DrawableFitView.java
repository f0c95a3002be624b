/*
 * View that sizes itself to the aspect ratio of a GifDrawable background, with caps on how tall or
 * wide the result may get. Other backgrounds, and specs that are exact in both directions, use the
 * standard View measurement.
 */
package com.valnezo.sdk.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.valnezo.sdk.ui.DisplayUtils;
import com.valnezo.sdk.ui.GifDrawable;

public class DrawableFitView extends View {
    public DrawableFitView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Fits the view to the aspect ratio of its GifDrawable background.
        int mode;
        mode = MeasureSpec.getMode(widthMeasureSpec);
        // UNSPECIFIED means no limit, which is modelled as Integer.MAX_VALUE.
        int maxWidthConstraint = mode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
        boolean widthExact = mode == MeasureSpec.EXACTLY;
        boolean widthAtMost = mode == MeasureSpec.AT_MOST;
        mode = MeasureSpec.getMode(heightMeasureSpec);
        int maxHeightConstraint = mode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : MeasureSpec.getSize(heightMeasureSpec);
        boolean heightExact = mode == MeasureSpec.EXACTLY;
        boolean heightAtMost = mode == MeasureSpec.AT_MOST;

        Drawable drawable = getBackground();
        if (drawable == null || !(drawable instanceof GifDrawable) || (widthExact && heightExact)) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        GifDrawable gifDrawable = (GifDrawable) drawable;
        int dw = gifDrawable.getIntrinsicWidth();
        int dh = gifDrawable.getIntrinsicHeight();
        int width, height;
        // Example with an exact width of 300 and a 100×400 drawable: 300*400/100 = 1200, capped at
        // 600.
        if (widthExact) {
            width = maxWidthConstraint;
            height = (int) (1.0f * maxWidthConstraint * dh / dw);
            if (height > 2 * width) {
                height = 2 * width;
            }
        } else if (heightExact) {
            height = maxHeightConstraint;
            width = (int) (1.0f * maxHeightConstraint * dw / dh);
            if (width > 1.7 * height) {
                width = (int) (1.7 * height);
            }
        } else {
            // With no exact side, the drawable's intrinsic sizes are passed to dpToPx as dp
            // values.
            width = DisplayUtils.dpToPx(getContext(), dw);
            height = DisplayUtils.dpToPx(getContext(), dh);
        }
        // AT_MOST limits are applied last and to each side separately, so clamping one side can
        // change the aspect ratio.
        if (widthAtMost && width > maxWidthConstraint) {
            width = maxWidthConstraint;
        }
        if (heightAtMost && height > maxHeightConstraint) {
            height = maxHeightConstraint;
        }
        setMeasuredDimension(width, height);
    }
}
