/*
 * Parses the token endpoint's JSON body and writes the outcome straight into the
 * AccessTokenProvider's fields, returning null to the stream caller.
 */
package com.valnezo.store;

import com.valnezo.api.auth.net.StreamHandler;
import com.valnezo.sdk.SdkUtils;
import com.melink.bqmmsdk.util.Settings;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the /token answer into the provider: token, errorCode (0 on success) and errorMessage.
 */
final class TokenResponseHandler implements StreamHandler {
	private final AccessTokenProvider provider;

	TokenResponseHandler(AccessTokenProvider provider) {
		this.provider = provider;
	}

	@Override
	public Object handle(InputStream stream) {
		try {
			JSONObject json = new JSONObject(SdkUtils.readString(stream));
			// A missing or non-integer status throws and lands in the catch; the message is null
			// when absent.
			provider.errorCode = json.getInt("status");
			provider.errorMessage = json.optString("message", null);
			if (provider.errorCode == 0) {
				JSONObject data = json.getJSONObject("data");
				// A token is stored only on status 0; any other status leaves the provider's
				// previous token field as it was.
				provider.token = new Settings(data.getString("access_token"), data.getLong("expires_in"));
			}
		} catch (JSONException e) {
			// Any JSON error, including a missing data object after status 0, ends as code -1 with
			// the exception text.
			provider.errorCode = -1;
			provider.errorMessage = e.toString();
		}
		return null;
	}
}
