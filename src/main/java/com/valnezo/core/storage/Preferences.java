/*
 * Keeps the SDK's one preference file as a process-wide instance: getInstance returns null until
 * init has run, and a later init replaces it. Values are stored under each PreferenceKey's enum
 * name, so renaming a constant loses what was stored under the old name. Reading a key with a
 * getter of another type than it was written with throws ClassCastException.
 */
package com.valnezo.core.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own SharedPreferences file. init runs in ValnezoSdk's start, before AppSession.init.
 */
public final class Preferences {
	public enum PreferenceKey {
		DEVICE_IDENTITY, OPEN_ID, DT_LOG_READ_HEAD, DT_LOG_WRITE_HEAD, DT_LOG_READ_POINTER, DT_LOG_WRITE_POINTER,
		EVENT_UPLOAD_TIME
	}

	private static Preferences instance;
	private final SharedPreferences prefs;

	private Preferences(Context ctx) {
		prefs = ctx.getSharedPreferences("valnezo_sdk", Context.MODE_PRIVATE);
	}

	public static synchronized void init(Context ctx) {
		// The application context is kept so that the instance holds no activity alive.
		instance = new Preferences(ctx.getApplicationContext());
	}

	public static Preferences getInstance() {
		return instance;
	}

	public String get(PreferenceKey key, String def) {
		return prefs.getString(key.name(), def);
	}

	public long get(PreferenceKey key, long def) {
		return prefs.getLong(key.name(), def);
	}

	public int get(PreferenceKey key, int def) {
		return prefs.getInt(key.name(), def);
	}

	public void put(PreferenceKey key, String value) {
		// commit writes synchronously on the calling thread.
		prefs.edit().putString(key.name(), value).commit();
	}

	public void put(PreferenceKey key, long value) {
		prefs.edit().putLong(key.name(), value).commit();
	}

	public void put(PreferenceKey key, int value) {
		prefs.edit().putInt(key.name(), value).commit();
	}
}
