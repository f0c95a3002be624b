/*
 * Immutable record of the host's user: a display name, avatar URL, free-form profile and contact
 * details. All of them are set once in the constructor and only read afterwards. Gender is plain
 * text here, unlike the auth API's Gender type, and nothing checks any field for null.
 */
package com.valnezo.core;

import com.valnezo.core.user.UserProfile;

/**
 * The host app's user as AppSession keeps it.
 */
public class User {
	private final String nickname;
	private final String avatarUrl;
	private final UserProfile profile;
	private final String phone;
	private final String gender;
	private final String region;

	public User(String nickname, String avatarUrl, UserProfile profile, String phone, String gender, String region) {
		this.nickname = nickname;
		this.avatarUrl = avatarUrl;
		this.profile = profile;
		this.phone = phone;
		this.gender = gender;
		this.region = region;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public UserProfile getProfile() {
		return profile;
	}

	public String getPhone() {
		return phone;
	}

	public String getGender() {
		return gender;
	}

	public String getRegion() {
		return region;
	}
}
