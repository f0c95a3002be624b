package com.melink.bqmmsdk.widget.emoji;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for the outside sticker-keyboard core: art for one emoji of its emoji tab.
 */
public interface EmojiDrawableProvider {
    Drawable getDrawable(int codePoint);
}
