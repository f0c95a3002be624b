package com.valnezo.api.auth;

public interface OpenIdCallback {
	/** The open id held when the callback runs; null when none is. */
	void onOpenId(String openId);
}
