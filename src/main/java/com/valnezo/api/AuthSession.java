package com.valnezo.api;

import com.valnezo.api.model.Gender;

/**
 * What user auth knows: the app, its user and the open id issued for them.
 */
public final class AuthSession {
	private final String appId;
	private final String appSecret;
	private UserInfo user;
	private volatile String openId;

	public AuthSession(String appId, String appSecret) {
		this.appId = appId;
		this.appSecret = appSecret;
	}

	/** A new user needs a new open id, so the one held is dropped. */
	public void setUser(UserInfo user) {
		this.user = user;
		openId = null;
	}

	public UserInfo getUser() {
		return user;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	/** The host's own id of its user. */
	public String getThirdKey() {
		return user == null ? null : user.getUserId();
	}

	public String getUserName() {
		return user == null ? null : user.getUserName();
	}

	public Gender getGender() {
		return user == null ? null : user.getGender();
	}

	public String getUserAddress() {
		return user == null ? null : user.getAddress();
	}

	public String getUserEmail() {
		return user == null ? null : user.getEmail();
	}

	public String getUserPhone() {
		return user == null ? null : user.getPhone();
	}

	public String getAppId() {
		return appId;
	}

	public String getAppSecret() {
		return appSecret;
	}
}
