package com.valnezo.core.net.http;

/**
 * One request of HttpClient.
 */
public final class HttpRequest {
	/**
	 * Per-request options; the defaults serve every request the SDK sends.
	 */
	public static final class RequestOptions {
	}
}
