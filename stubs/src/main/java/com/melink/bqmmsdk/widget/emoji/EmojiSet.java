package com.melink.bqmmsdk.widget.emoji;

/**
 * Stand-in for the outside sticker-keyboard core: the emojis of its emoji tab, each a String or an
 * Integer code point.
 */
public final class EmojiSet {
    private static Object[] emojis = new Object[0];

    public static void setEmojis(Object[] unicodes) {
        emojis = unicodes == null ? new Object[0] : unicodes.clone();
    }

    public static Object[] getEmojis() {
        return emojis;
    }
}
