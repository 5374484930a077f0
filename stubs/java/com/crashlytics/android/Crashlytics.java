/*
 * Stand-in for Crashlytics, a crash-reporting service: it keeps the custom keys and logs the
 * exceptions it is given on this device; nothing is sent anywhere. Not the library's code.
 */
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import io.fabric.sdk.android.Kit;

import java.util.HashMap;
import java.util.Map;

public class Crashlytics extends Kit {

	private static final String TAG = "Crashlytics";
	private static Crashlytics instance;

	private final Map<String, String> keys = new HashMap<>();

	/** Null until Fabric has started a Crashlytics kit. */
	public static Crashlytics getInstance() {
		return instance;
	}

	@Override
	protected void onStart(Context context) {
		instance = this;
	}

	public static void setInt(String key, int value) {
		setString(key, String.valueOf(value));
	}

	public static void setString(String key, String value) {
		if (instance != null) {
			instance.keys.put(key, value);
		}
	}

	public static void logException(Throwable throwable) {
		if (instance != null) {
			Log.w(TAG, "non-fatal " + instance.keys, throwable);
		}
	}
}
