package com.valnezo.store.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The message input the sticker keyboard types into.
 */
public class DTStoreEditView extends EditText {
	public DTStoreEditView(Context context) {
		super(context);
	}

	public DTStoreEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
