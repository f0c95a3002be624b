package com.melink.bqmmsdk.widget.emoji;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for the outside sticker-keyboard core: the icon of its emoji tab.
 */
public interface EmojiTabIconProvider {
    Drawable getIcon();
}
