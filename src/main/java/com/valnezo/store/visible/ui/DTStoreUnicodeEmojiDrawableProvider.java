package com.valnezo.store.visible.ui;

import android.graphics.drawable.Drawable;

/**
 * The host's art for an emoji of the keyboard's emoji tab.
 */
public interface DTStoreUnicodeEmojiDrawableProvider {
	Drawable getDrawableFromCodePoint(int codePoint);
}
