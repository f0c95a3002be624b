package com.valnezo.sdk.widget.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnezo.sdk.theme.style.TitleBarStyle;

/**
 * The title bar of the detail and web screens: a back button, styled by the theme.
 */
public class SearchBar extends LinearLayout {
	public final LinearLayout backButton;

	public SearchBar(Context context, TitleBarStyle theme) {
		super(context);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundColor(theme.getBackgroundColor());
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, theme.getHeight()));

		backButton = new LinearLayout(context);
		backButton.setGravity(Gravity.CENTER_VERTICAL);
		int pad = theme.getHeight() / 4;
		backButton.setPadding(pad, 0, pad, 0);
		TextView label = new TextView(context);
		label.setText("‹ Back");
		label.setTextColor(theme.getTextColor());
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX, theme.getTextSize());
		backButton.addView(label);
		// A darker shade shows the button pressed.
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(darker(theme.getBackgroundColor())));
		backButton.setBackground(states);
		// Closes the screen, as the back key does; a screen may set its own action instead.
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity) getContext()).onBackPressed();
			}
		});
		addView(backButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	private static int darker(int color) {
		return Color.argb(Color.alpha(color), Color.red(color) * 3 / 4, Color.green(color) * 3 / 4,
				Color.blue(color) * 3 / 4);
	}
}
