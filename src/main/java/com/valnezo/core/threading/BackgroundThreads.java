package com.valnezo.core.threading;

import android.os.HandlerThread;

/**
 * The SDK's one background looper, started when first used.
 */
public final class BackgroundThreads {
	public static final HandlerThread backgroundThread = new HandlerThread("valnezo-background");

	static {
		backgroundThread.start();
	}
}
