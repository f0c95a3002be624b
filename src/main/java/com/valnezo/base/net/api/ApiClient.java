package com.valnezo.base.net.api;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.valnezo.base.net.StringCallback;
import com.valnezo.sdk.SdkUtils;

import java.io.InputStream;
import java.util.Map;

/**
 * A client of a token-signed API: each request runs on the client's own thread, gets its access
 * token there and is signed by prepareParams.
 */
public abstract class ApiClient {
	private HandlerThread thread;
	private Handler handler;

	public void start() {
		thread = new HandlerThread(getClass().getSimpleName());
		thread.start();
		handler = new Handler(thread.getLooper());
	}

	public void stop() {
		thread.quitSafely();
	}

	/** Posts the action with its params; the callback gets the answer's text, or null. */
	public void request(final String action, final Map<String, String> params, final StringCallback callback) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				int code = grantAccessToken();
				if (code != 0) {
					Log.w("Valnezo", describeError(code));
					callback.onResult(null);
					return;
				}
				callback.onResult((String) HttpRequest.post(getBaseUrl() + action, prepareParams(action, params),
						new com.valnezo.api.auth.net.StreamHandler() {
							@Override
							public Object handle(InputStream stream) {
								return SdkUtils.readString(stream);
							}
						}));
			}
		});
	}

	protected abstract String getBaseUrl();

	/** 0 once a valid access token is held. */
	protected abstract int grantAccessToken();

	protected abstract String describeError(int code);

	protected abstract Map<String, String> prepareParams(String action, Map<String, String> params);
}
