/*
 * Wraps one private SharedPreferences file named by the caller, reading and writing each value
 * under its Key's getKey string. Each put is its own edit and is committed synchronously, so it
 * blocks the calling thread until written.
 */
package com.valnezo.base.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One named SharedPreferences file of the store.
 */
public final class Preferences {
	public interface Key {
		String getKey();
	}

	private final SharedPreferences prefs;

	public Preferences(String name, Context ctx) {
		prefs = ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public String getString(Key key, String def) {
		return prefs.getString(key.getKey(), def);
	}

	public void putString(Key key, String value) {
		prefs.edit().putString(key.getKey(), value).commit();
	}

	public long getLong(Key key, long def) {
		return prefs.getLong(key.getKey(), def);
	}

	public void putLong(Key key, long value) {
		prefs.edit().putLong(key.getKey(), value).commit();
	}
}
