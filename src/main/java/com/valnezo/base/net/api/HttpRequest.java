package com.valnezo.base.net.api;

import android.util.Log;

import com.valnezo.api.auth.net.HttpClient;
import com.valnezo.api.auth.net.StreamHandler;

import java.io.IOException;
import java.util.Map;

public final class HttpRequest {
	/** A POST through the SDK's HTTP client; what the handler returns, or null when it failed. */
	public static Object post(String url, Map<String, String> params, StreamHandler handler) {
		try {
			return HttpClient.post(url, params, null, handler);
		} catch (IOException e) {
			Log.w("Valnezo", "Request failed: " + e);
			return null;
		}
	}
}
