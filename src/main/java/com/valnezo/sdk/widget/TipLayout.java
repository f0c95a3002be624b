/*
 * Horizontal row of a title and a subtitle drawn over a filled rounded background whose corner
 * radius is half its shorter side. applyConfig stores the background paint colour and the default
 * text colours. setTitle and setSubtitle use those defaults when no explicit colour is given, so
 * applyConfig has to run first for them to take effect.
 */
package com.valnezo.sdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnezo.sdk.ui.DisplayUtils;
import com.valnezo.sdk.visible.config.DTImageViewConfigProvider;

public class TipLayout extends LinearLayout {
    private Paint backgroundPaint = new Paint();
    private RectF bounds = new RectF();

    private TextView titleView;
    /**
     * Default title colour; it stays 0 until applyConfig runs.
     */
    private int titleColor;

    private TextView subtitleView;
    private int subtitleColor;

    public TipLayout(Context context) {
        super(context);

        // Otherwise onDraw will not be called.
        setWillNotDraw(false);

        // All measurements in px.
        int margin = DisplayUtils.dpToPx(context, 11.0F);
        // Padding is uneven: 3 dp on top, 2 dp below and 11 dp on each side.
        int paddingTop = DisplayUtils.dpToPx(context, 3.0F);
        int paddingBottom = DisplayUtils.dpToPx(context, 2.0F);
        setPadding(margin, paddingTop, margin, paddingBottom);

        backgroundPaint.setStyle(Paint.Style.FILL);

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.0F);
        LinearLayout.LayoutParams titleLP = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // A 7 dp gap separates the title from the subtitle.
        titleLP.rightMargin = DisplayUtils.dpToPx(context, 7.0F);
        titleView.setLayoutParams(titleLP);
        addView(titleView);

        subtitleView = new TextView(context);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.0F);
        addView(subtitleView);
    }

    public void applyConfig(DTImageViewConfigProvider configProvider) {
        // The paint colour is used at the next draw; no redraw is requested here.
        backgroundPaint.setColor(configProvider.tipBackground());
        titleColor = configProvider.tipText1();
        subtitleColor = configProvider.tipText2();
    }

    public void setTitle(String title, Integer color) {
        titleView.setText(title);
        // An explicit colour applies only to this call and leaves the stored default unchanged.
        titleView.setTextColor(color == null ? titleColor : color);
    }

    public void setSubtitle(String subtitle, Integer color) {
        subtitleView.setText(subtitle);
        subtitleView.setTextColor(color == null ? subtitleColor : color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        bounds.set(0, 0, width, height);
        // Half the shorter side makes the ends fully round, so a 200×40 canvas gets a radius of
        // 20.
        float radius = Math.min(width, height) / 2f;
        canvas.drawRoundRect(bounds, radius, radius, backgroundPaint);
        // The background is drawn first, and children are drawn after onDraw, so the text stays on
        // top.
        super.onDraw(canvas);
    }
}
