package com.valnezo.base.thread;

import android.os.Handler;

import com.valnezo.core.util.BackgroundThreads;

/**
 * The main (UI) thread's handler: the SDK's one, under the store's name.
 */
public final class MainThread {
	public static final Handler handler = BackgroundThreads.handler;
}
