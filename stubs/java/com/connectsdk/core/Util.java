/*
 * Stand-in for Connect SDK's core Util: runs callbacks on the main thread. Not the library's code.
 */
package com.connectsdk.core;

import android.os.Handler;
import android.os.Looper;

import com.connectsdk.service.capability.listeners.ResponseListener;

public class Util {

	/**
	 * Posts the runnable to the main thread's queue, so it runs after the caller returns.
	 */
	public static void runOnUI(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	public static <T> void postSuccess(final ResponseListener<T> listener, final T object) {
		if (listener == null) {
			return;
		}
		runOnUI(() -> listener.onSuccess(object));
	}
}
