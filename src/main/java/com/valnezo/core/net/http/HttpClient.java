/*
 * Moves one POST off the calling thread onto a shared cached thread pool and reads the answer as
 * text through the SDK's blocking HTTP client. It parses the text with JSONTokener and hands the
 * value to the callback through Dispatcher, on the callback's thread mode. Any failure on the way
 * reaches onFailure with code -1 and the exception's text: a status of 400 or more, a network
 * error or bad JSON.
 */
package com.valnezo.core.net.http;

import com.valnezo.api.auth.net.StreamHandler;
import com.valnezo.core.net.http.HttpCallbacks.JsonCallback;
import com.valnezo.core.net.http.HttpRequest.RequestOptions;
import com.valnezo.core.threading.Dispatcher;
import com.valnezo.sdk.SdkUtils;

import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONTokener;

/**
 * Sends a request off the calling thread and hands the parsed JSON answer to the callback.
 */
public final class HttpClient {
	/**
	 * A cached pool creates threads as needed and reuses idle ones, with no upper bound on
	 * concurrent requests.
	 */
	private static final ExecutorService executor = Executors.newCachedThreadPool();

	public static void post(final String url, final Map<String, String> params, final byte[] body,
			final JsonCallback callback, final RequestOptions options) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Object result;
				try {
					String text = (String) com.valnezo.api.auth.net.HttpClient.post(url, params, body,
							new StreamHandler() {
								@Override
								public Object handle(InputStream stream) {
									return SdkUtils.readString(stream);
								}
							});
					// nextValue yields a JSONObject for "{...}" and a JSONArray for "[...]"; an
					// empty body throws and so ends in onFailure.
					result = new JSONTokener(text).nextValue();
				} catch (final Exception e) {
					Dispatcher.dispatch(callback.mode, new Runnable() {
						@Override
						public void run() {
							callback.onFailure(-1, e.toString());
						}
					});
					return;
				}
				// A final copy is needed because the anonymous Runnable can only capture
				// effectively final locals, and result is assigned inside the try.
				final Object json = result;
				Dispatcher.dispatch(callback.mode, new Runnable() {
					@Override
					public void run() {
						callback.onSuccess(json);
					}
				});
			}
		});
	}
}
