/*
 * Blocks the calling thread for one POST. The params are URL-encoded into the query string and the
 * optional body is written. Any status of 400 or more becomes an IOException, and whatever the
 * handler returns from the answer stream is this method's result. The stream and the connection
 * are closed on every path out.
 */
package com.valnezo.api.auth.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * The SDK's one HTTP client: a synchronous POST with the params in the query string, each value
 * written as the signature reads it (a null one as "null").
 */
public final class HttpClient {
	public static Object post(String url, Map<String, String> params, byte[] body, StreamHandler handler)
			throws IOException {
		StringBuilder query = new StringBuilder(url);
		char separator = url.indexOf('?') < 0 ? '?' : '&';
		if (params != null) {
			for (Map.Entry<String, String> param : params.entrySet()) {
				query.append(separator).append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
				separator = '&';
			}
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(query.toString()).openConnection();
		try {
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			// The output stream is opened and closed even without a body, so the POST goes out
			// with an empty body.
			OutputStream out = connection.getOutputStream();
			if (body != null) {
				out.write(body);
			}
			out.close();
			int code = connection.getResponseCode();
			if (code >= 400) {
				throw new IOException("HTTP " + code + " from " + url);
			}
			InputStream in = connection.getInputStream();
			try {
				return handler.handle(in);
			} finally {
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}
}
