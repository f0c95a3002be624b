package com.valnezo.store.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The sticker keyboard's view; the keyboard core fills it with its tabs.
 */
public class DTStoreKeyboard extends LinearLayout {
	public DTStoreKeyboard(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public DTStoreKeyboard(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}
}
