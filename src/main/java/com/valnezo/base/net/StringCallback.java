package com.valnezo.base.net;

public interface StringCallback {
	/** The text asked for; null when it could not be had. */
	void onResult(String result);
}
