/*
 * Stand-in for MobileAppTracker, an install and session attribution service: nothing is measured,
 * kept or sent anywhere. Not the library's code.
 */
package com.mobileapptracker;

import android.app.Activity;
import android.content.Context;

public class MobileAppTracker {

	private MobileAppTracker() {
	}

	public static MobileAppTracker init(Context context, String advertiserId, String conversionKey) {
		return new MobileAppTracker();
	}

	public void setExistingUser(boolean existing) {
	}

	public void setReferralSources(Activity activity) {
	}

	public void measureSession() {
	}
}
