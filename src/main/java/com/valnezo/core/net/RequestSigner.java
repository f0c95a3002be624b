package com.valnezo.core.net;

import com.valnezo.api.auth.UserAuthApi;

import java.security.NoSuchAlgorithmException;
import java.util.Map;

/**
 * The SDK's request signing; it is UserAuthApi's, so every server checks one scheme.
 */
public final class RequestSigner {
	public static void putAuthParams(Map<String, String> params, String appId, String appSecret) {
		UserAuthApi.fillCommonParams(params, appId, null);
	}

	public static String sign(String path, String appSecret, Map<String, String> params)
			throws NoSuchAlgorithmException {
		return UserAuthApi.signParams(path, appSecret, params);
	}
}
