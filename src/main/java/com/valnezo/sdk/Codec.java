package com.valnezo.sdk;

import android.content.Context;
import android.util.Base64;
import android.util.DisplayMetrics;

import java.nio.charset.StandardCharsets;

/**
 * Log field encoding and screen measures.
 */
public final class Codec {
	/**
	 * Base64 of the UTF-8 bytes: its alphabet has no comma. A null field is stored empty, and an
	 * empty one reads back as null.
	 */
	public static String encode(String field) {
		if (field == null) {
			return "";
		}
		return Base64.encodeToString(field.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	public static String decode(String field) {
		if (field == null || field.isEmpty()) {
			return null;
		}
		return new String(Base64.decode(field, Base64.NO_WRAP), StandardCharsets.UTF_8);
	}

	public static int dpToPx(Context ctx, float dp) {
		return Math.round(dp * ctx.getResources().getDisplayMetrics().density);
	}

	/** Fills size with the screen's width and height in px. */
	public static void getScreenSize(Context ctx, int[] size) {
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		size[0] = dm.widthPixels;
		size[1] = dm.heightPixels;
	}

	public static int getScreenWidth(Context ctx) {
		return ctx.getResources().getDisplayMetrics().widthPixels;
	}
}
