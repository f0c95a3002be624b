package com.valnezo.core.net.http;

import com.valnezo.core.threading.Dispatcher.ThreadMode;

/**
 * Callbacks of HttpClient.
 */
public final class HttpCallbacks {
	/**
	 * Gets the answer parsed as JSON (a JSONObject or JSONArray), on the thread of its mode.
	 */
	public abstract static class JsonCallback {
		final ThreadMode mode;

		public JsonCallback(ThreadMode mode) {
			this.mode = mode;
		}

		protected abstract void onSuccess(Object result);

		protected abstract void onFailure(int errorCode, String reason);
	}
}
