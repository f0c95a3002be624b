/*
 * Immutable record of the host app's user, built by SdkCore.setUserInfo from the host's values and
 * read through AuthSession's getters. Every field is final and set only in the constructor, and
 * any of them may be null, since nothing here checks.
 */
package com.valnezo.api;

import com.valnezo.api.model.Gender;

import org.json.JSONObject;

/**
 * The host app's user, as given to user auth.
 */
public class UserInfo {
	private final String userId;
	private final String userName;
	private final Gender gender;
	private final String address;
	private final String email;
	private final String phone;
	/**
	 * Kept as the reference passed in; nothing here reads it.
	 */
	private final JSONObject extraInfo;

	public UserInfo(String userId, String userName, Gender gender, String address, String email, String phone,
			JSONObject extraInfo) {
		this.userId = userId;
		this.userName = userName;
		this.gender = gender;
		this.address = address;
		this.email = email;
		this.phone = phone;
		this.extraInfo = extraInfo;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public Gender getGender() {
		return gender;
	}

	public String getAddress() {
		return address;
	}

	public String getEmail() {
		return email;
	}

	public String getPhone() {
		return phone;
	}

	public JSONObject getExtraInfo() {
		return extraInfo;
	}
}
