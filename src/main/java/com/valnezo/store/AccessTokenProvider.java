/*
 * Obtains and caches the access token for the sticker API and signs request parameters with it.
 * grantAccessToken first waits for an open id, then looks for a valid token in memory, then in
 * preferences, and finally asks the server, storing what it gets together with an expiry time.
 * prepareParams adds device, app and token fields plus a signature computed over them by sign. It
 * reads the token, so it depends on a successful grant.
 */
package com.valnezo.store;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.valnezo.base.AppInfo;
import com.valnezo.base.net.StringCallback;
import com.valnezo.base.net.api.ApiClient;
import com.valnezo.base.net.api.HttpRequest;
import com.valnezo.base.storage.Preferences;
import com.valnezo.core.AppSession;
import com.valnezo.sdk.SdkClient;
import com.valnezo.sdk.SdkCore;
import com.melink.bqmmsdk.util.Settings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public final class AccessTokenProvider extends ApiClient {

	private static AccessTokenProvider instance;

	/**
	 * Preference keys for the cached token and its absolute expiry time in milliseconds.
	 */
	enum TokenKey implements Preferences.Key {
		TOKEN("token"), EXPIRE_TIME("expiretime");

		private final String key;

		private TokenKey(String key) {
			this.key = key;
		}

		@Override
		public final String getKey() {
			return this.key;
		}
	};

	enum IdentityKey implements Preferences.Key {
		IDENTITY("identity");

		private final String key;

		private IdentityKey(String key) {
			this.key = key;
		}

		@Override
		public final String getKey() {
			return this.key;
		}
	};

	private String openId;
	private String deviceNo;
	Settings token;
	String errorMessage;
	int errorCode;

	public static AccessTokenProvider current() {
		return instance;
	}

	static void setInstance(AccessTokenProvider instance) {
		AccessTokenProvider.instance = instance;
	}

	@Override
	protected final String getBaseUrl() {
		return "https://api.sticker-service.example:1443/api/v1";
	}

	@Override
	protected final int grantAccessToken() {
		// The callback sets this under the monitor, and it is checked under the monitor before
		// waiting, so an open id that arrives before wait is not missed.
		AtomicBoolean received = new AtomicBoolean(false);

		// Grant OpenId
		SdkClient.requestOpenId(new StringCallback() {
			@Override
			public final void onResult(String result) {
				synchronized (AccessTokenProvider.this) {
					openId = result;
					received.set(true);
					AccessTokenProvider.this.notifyAll();
				}
			}
		});

		synchronized (this) {
			if (!received.get()) {
				try {
					// Waits at most 15 seconds; without an open id after a timeout or interrupt,
					// the grant fails with 500.
					this.wait(15000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					Thread.currentThread().interrupt();
				}
			}
			if (!received.get()) {
				return 500;
			}
		}

		// Grant Access Token
		Context context = ValnezoStore.getAppContext();

		// The device number is read once from preferences, or generated and stored, so later
		// grants reuse it.
		if (this.deviceNo == null) {
			Preferences prefs = new Preferences(context.getPackageName() + "_preferences", context);
			if ((this.deviceNo = prefs.getString(IdentityKey.IDENTITY, null)) == null) {
				this.deviceNo = AppInfo.newDeviceId();
				prefs.putString(IdentityKey.IDENTITY, this.deviceNo);
			}
		}

		errorCode = -1;

		// Try in memory
		long now = System.currentTimeMillis();

		String token = null;
		long expire = -1;
		if (this.token != null) {
			token = this.token.accessToken;
			expire = this.token.expiresIn;
		}

		// An in-memory token that is past its expiry or has no value is discarded, so the disk
		// copy is consulted.
		if (expire < now || token == null) {

			// If exhausted, try from the storage.
			if (this.token != null) {
				this.token = null;
			}
		}

		if (this.token == null) {
			Preferences localPrefs = new Preferences("accessToken", context);
			String storedToken = localPrefs.getString(TokenKey.TOKEN, null); // Disk stored
			// A missing expiry defaults to ten seconds ago, so a stored token without one counts
			// as expired.
			long expireTime = localPrefs.getLong(TokenKey.EXPIRE_TIME, now - 10 * 1000); // Disk
																							// stored

			// refresh from remote
			if (now > expireTime || storedToken == null) {
				storedToken = null;
				expireTime = -1;

				String url = getBaseUrl() + "/token";

				Map<String, String> params = new HashMap<>();
				params.put("op", "refresh");
				params.put("appid", SdkClient.appId);
				params.put("secret", SdkClient.appSecret);

				// The result is read from this.token right after post returns; the response
				// handler is given this provider.
				HttpRequest.post(url, params, new TokenResponseHandler(this));

				if (this.token != null) {
					final long ONE_SECOND = 1 * 1000;
					final long ONE_WEEK = 7 * 24 * 3600L * 1000;
					final long ONE_DAY = 24 * 3600 * 1000L;
					final long ONE_MINUTE = 60 * 1000;

					storedToken = this.token.accessToken;
					final long lifetime = this.token.expiresIn * ONE_SECOND;
					// Server lifetimes are in seconds. One under a week is kept and a longer one
					// is cut to a day, then a minute is taken off: expiresIn 7200 gives now +
					// 7,200,000 - 60,000 ms.
					final long cappedLifetime = lifetime < ONE_WEEK ? lifetime : ONE_DAY;

					expireTime = now + cappedLifetime - ONE_MINUTE;

					localPrefs.putString(TokenKey.TOKEN, storedToken);
					localPrefs.putLong(TokenKey.EXPIRE_TIME, expireTime);
				}
			} else {
				errorCode = 0;
			}
			// fall to cache.
			if (errorCode == 0) {
				// errorCode 0 marks a usable disk token, which is rebuilt with its stored absolute
				// expiry as the in-memory token.
				this.token = new Settings(storedToken, expireTime);
			}
		}

		if (this.token == null) {
			return 500;
		}

		return 0;
	}

	@Override
	protected final String describeError(int code) {
		// Code 500 marks a failure inside grantAccessToken; other codes report the status and
		// message recorded by the last attempt.
		if (code == 500) {
			return "Grant AccessToken failed. Error was in the library.";
		}

		return "Grant AccessToken failed. Status code was " + errorCode + " and message was " + errorMessage;
	}

	@Override
	protected final Map<String, String> prepareParams(String action, Map<String, String> params) {
		if (params == null) {
			params = new HashMap<>();
		}

		params.put("timestamp", String.valueOf(System.currentTimeMillis()));
		params.put("ssl_res", "true");
		params.put("device_no", this.deviceNo);
		params.put("os", "Android" + Build.VERSION.RELEASE);
		params.put("app_id", SdkClient.appId);
		params.put("sdk_version", "1.2.3");

		String appName = AppSession.getAppLabel();
		if (appName != null) {
			params.put("app_name", appName);
		}
		params.put("package_name", AppSession.getPackageName());
		params.put("provider", "sdk");

		params.put("openid", this.openId);
		// Needs a granted token; the signature is added after all other fields, so it covers them.
		params.put("access_token", this.token.accessToken);
		params.put("timestamp", String.valueOf(System.currentTimeMillis()));
		params.put("signature", sign(action, params));

		return params;
	}

	private String sign(String action, Map<String, String> params) {
		String signature = "";
		if (params != null) {
			List<String> keys = new ArrayList<String>(params.keySet());
			Collections.sort(keys);
			List<StringBuilder> parts = new ArrayList<StringBuilder>();
			for (String k : keys) {
				parts.add(new StringBuilder().append(k).append("=").append(params.get(k)));
			}

			StringBuilder signatureString = new StringBuilder();
			// The signed string is the base URL with https changed to http, then the action, then
			// the sorted key=value pairs joined by &, so {b=2, a=1} ends in a=1&b=2; the hash is
			// upper-cased.
			signatureString.append(getBaseUrl().replaceAll("^https:", "http:")).append(action)
					.append(TextUtils.join("&", parts));
			signature = SdkCore.hash(signatureString.toString()).toUpperCase();
		}
		return signature;
	}
}
