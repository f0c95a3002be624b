/*
 * Holds process-wide device and app facts plus one caller's credentials and current user. The
 * static init must run once with a Context before the static getters return anything but null. It
 * also sets up the event uploader's storage and reads or creates a persistent device identifier.
 * Each profile getter forwards to the current User and returns null while none is set.
 */
package com.valnezo.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.valnezo.core.events.EventUploader;
import com.valnezo.core.storage.Preferences;
import com.valnezo.core.storage.Preferences.PreferenceKey;
import com.valnezo.core.user.UserProfile;

import java.util.UUID;

public final class AppSession {
	/**
	 * These statics are filled by init and shared by every instance; they stay null until init
	 * runs.
	 */
	private static String appLabel;
	private static String deviceId;
	private static String packageName;
	
	private final String appId;
	private final String appSecret;
	private User user;
	private String openId;
	
	public AppSession(String appId, String appSecret) {
		this.appId = appId;
		this.appSecret = appSecret;
	}
	
	public static void init(Context ctx) {
		try {
			// A failed package or label lookup is only logged, leaving appLabel null while the
			// rest of init still runs.
			PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			int labelRes = packageInfo.applicationInfo.labelRes;
			appLabel = ctx.getResources().getString(labelRes);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
		EventUploader.instance.init(ctx);
		
		Preferences pref = Preferences.getInstance();
		// The identifier is generated once and persisted, so later launches reuse the stored value
		// instead of creating a new UUID.
		deviceId = pref.get(PreferenceKey.DEVICE_IDENTITY, (String)null);
		if (deviceId == null) {
			deviceId = UUID.randomUUID().toString();
			pref.put(PreferenceKey.DEVICE_IDENTITY, deviceId);
		}
		packageName = ctx.getPackageName();
	}
	
	public static String getAppLabel() {
		return appLabel;
	}
	
	public static String getDeviceId() {
		return deviceId;
	}
	
	public static String getPackageName() {
		return packageName;
	}
	
	public final String getAppId() {
		return appId;
	}
	
	public final String getAppSecret() {
		return appSecret;
	}
	
	public final void setUser(User user) {
		// Switching users drops the in-memory openId so the previous user's id is not returned for
		// the new one; the value saved under OPEN_ID is not touched.
		this.user = user;
		openId = null;
	}
	
	public final String getNickname() {
		if (user == null)
			return null;
		
		return user.getNickname();
	}
	
	public final void setOpenId(String id) {
		// Unlike setUser, this also writes the id through to Preferences.
		openId = id;
		Preferences.getInstance().put(PreferenceKey.OPEN_ID, openId);
	}
	
	public final String getAvatarUrl() {
		if (user == null)
			return null;
		
		return user.getAvatarUrl();
	}
	
	public final UserProfile getProfile() {
		if (user == null)
			return null;
		
		return user.getProfile();
	}
	
	public final String getPhone() {
		if (user == null)
			return null;
		
		return user.getPhone();
	}
	
	public final String getGender() {
		if (user == null)
			return null;
		
		return user.getGender();
	}
	
	public final String getRegion() {
		if (user == null)
			return null;
		
		return user.getRegion();
	}
	
	public final User getUser() {
		return user;
	}
	
	public final String getOpenId() {
		return openId;
	}

}
