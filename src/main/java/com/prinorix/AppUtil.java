package com.prinorix;

import android.app.Application;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import okhttp3.OkHttpClient;

import timber.log.Timber;

/**
 * Build-specific setup of crash reporting, logging and the HTTP client.
 */
@SuppressWarnings("UnnecessaryInterfaceModifier")
public class AppUtil {

	private AppUtil() {}

	/**
	 * Crash reporting starts before ReleaseTree is planted, because that tree sends error logs to
	 * Crashlytics.
	 */
	public static void onCreate(final Application app) {
		Fabric.with(app, new Crashlytics());
		Timber.plant(new ReleaseTree());
	}

	/**
	 * Returns the same builder so calls can be chained.
	 */
	public static OkHttpClient.Builder okHttpSetup(final OkHttpClient.Builder builder) {
		// adjust client here
		return builder;
	}
}
