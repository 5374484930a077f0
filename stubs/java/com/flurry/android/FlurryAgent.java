/*
 * Stand-in for the Flurry analytics agent: once init has run it writes each event, with the user
 * id and pulse setting, to the device log; sessions are not counted, and nothing is sent anywhere.
 * Not the library's code.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Collections;
import java.util.Map;

public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";
	private static String apiKey;
	private static String userId;
	private static boolean pulseEnabled;

	private FlurryAgent() {}

	public static void init(Context context, String key) {
		apiKey = key;
	}

	public static void onStartSession(Context context, String key) {
	}

	public static void onEndSession(Context context) {
	}

	public static void setUserId(String id) {
		userId = id;
	}

	public static void setPulseEnabled(boolean enabled) {
		pulseEnabled = enabled;
	}

	public static void logEvent(String event) {
		logEvent(event, Collections.<String, String>emptyMap());
	}

	public static void logEvent(String event, Map<String, String> parameters) {
		if (apiKey != null) {
			Log.i(TAG, event + " " + parameters + " user=" + userId + " pulse=" + pulseEnabled);
		}
	}

	public static void onPageView() {
		logEvent("page view");
	}

	/**
	 * The library reports errors apart from events. This stub logs an error as an event named
	 * error, with errorId as its one key.
	 */
	public static void onError(String errorId, String message, String errorClass) {
		logEvent("error", Collections.singletonMap(errorId, errorClass + ": " + message));
	}
}
