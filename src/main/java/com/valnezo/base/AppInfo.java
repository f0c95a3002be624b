package com.valnezo.base;

import java.util.UUID;

public final class AppInfo {
	/** A new random id for this installation. */
	public static String newDeviceId() {
		return UUID.randomUUID().toString();
	}
}
