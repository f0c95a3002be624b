package com.valnezo.store.visible.ui;

import android.graphics.drawable.Drawable;

/**
 * The host's icon for the keyboard's emoji tab.
 */
public interface DTStoreUnicodeEmojiTabIconProvider {
	Drawable getIcon();
}
