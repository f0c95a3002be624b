package com.valnezo.core.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts work from background callbacks to the main (UI) thread.
 */
public final class BackgroundThreads {
	public static final Handler handler = new Handler(Looper.getMainLooper());
}
