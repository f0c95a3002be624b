/*
 * Forwards dpToPx and getScreenSize unchanged to Codec, so widget code can call them through this
 * class.
 */
package com.valnezo.sdk.ui;

import android.content.Context;

import com.valnezo.sdk.Codec;

/**
 * The widgets' name for Codec's screen measures.
 */
public final class DisplayUtils {
    public static int dpToPx(Context ctx, float dp) {
        return Codec.dpToPx(ctx, dp);
    }

    public static void getScreenSize(Context ctx, int[] size) {
        Codec.getScreenSize(ctx, size);
    }
}
