package com.valnezo.api.auth.net;

import java.io.InputStream;

/**
 * Reads an answer's body; what it returns is what HttpClient.post returns.
 */
public interface StreamHandler {
	Object handle(InputStream stream);
}
