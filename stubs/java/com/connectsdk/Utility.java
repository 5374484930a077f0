/*
 * Stand-in for Connect SDK's Utility: debug and error logging. Not the library's code.
 */
package com.connectsdk;

import android.util.Log;

public class Utility {

	private static final String TAG = "Connect SDK";

	public static void d(String message) {
		Log.d(TAG, message);
	}

	public static void e(String message) {
		Log.e(TAG, message);
	}
}
