/*
 * Gives each subclass a private looper thread named after the subclass, plus a handler on it.
 * Authentication and any messages a subclass sends therefore run one at a time, in the order sent.
 * requestAuth queues a message whose handling calls authenticate, and a status other than 0 is
 * logged with the subclass's error text.
 */
package com.valnezo.api.auth.net;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import java.util.Map;

/**
 * An API client with its own thread: authentication and callbacks run there in order.
 */
public abstract class BaseApiClient {
	private static final int MSG_AUTH = 1000;

	private final HandlerThread thread;
	protected final Handler handler;

	protected BaseApiClient() {
		thread = new HandlerThread(getClass().getSimpleName());
		thread.start();
		handler = new Handler(thread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				handleCallbackMessage(msg.what, msg);
			}
		};
	}

	/** Runs authenticate() on the client's thread. */
	public void requestAuth() {
		handler.sendEmptyMessage(MSG_AUTH);
	}

	public void release() {
		// quitSafely still handles messages already due, then stops the looper; messages sent
		// after that are not delivered.
		thread.quitSafely();
	}

	/**
	 * A subclass that overrides this for its own message codes keeps auth working only by passing
	 * MSG_AUTH on to this version.
	 */
	protected void handleCallbackMessage(int what, Message msg) {
		if (what == MSG_AUTH) {
			int status = authenticate();
			if (status != 0) {
				Log.w("GifSdk", getErrorMessage(status) + " Status " + status);
			}
		}
	}

	protected abstract Map<String, String> withSignature(String path, Map<String, String> params);

	protected abstract String getBaseUrl();

	public abstract int authenticate();

	protected abstract String getErrorMessage(int apiStatus);
}
