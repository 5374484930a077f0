/*
 * Records the activity most recently resumed and forgets it when that same activity stops, so
 * getTopActivity reports the on-screen component or null. Only the resume and stop callbacks hold
 * logic; the rest are empty because the interface requires them. The object must be registered
 * with the Application before any callback reaches it.
 */
package com.prinorix.app;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.os.Bundle;
import android.support.annotation.Nullable;

/**
 * Keeps track of the activity the user currently sees.
 */
public class AppActivityLifecycleCallback implements Application.ActivityLifecycleCallbacks {

	/**
	 * Held only while it is on screen, so no stopped activity is kept alive.
	 */
	@Nullable
	private Activity topActivity;

	/**
	 * The activity last resumed, or null when none of the app's activities is on screen (the app
	 * is in the background or has not shown one yet).
	 */
	@Nullable
	public ComponentName getTopActivity() {
		// Callers get only the component name, never the Activity itself.
		return topActivity != null ? topActivity.getComponentName() : null;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
		// A later resume overwrites the earlier activity; no stack of activities is kept.
		topActivity = activity;
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
		// Moving to another of the app's activities resumes it before this one stops, so only
		// leaving the app clears the top activity.
		if (activity == topActivity) {
			topActivity = null;
		}
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
