package com.valnezo.store.config;

import android.content.Context;

import com.melink.bqmmsdk.util.Settings;

/**
 * Lets the keyboard core's settings read the host app's resources.
 */
public final class StoreConfig {
	public static void init(Context ctx) {
		Settings.init(ctx.getApplicationContext());
	}
}
