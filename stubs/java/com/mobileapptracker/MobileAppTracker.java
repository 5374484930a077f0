/*
 * Stand-in for MobileAppTracker, an install and session attribution service: it keeps what it is
 * told and counts the sessions it measures; nothing is sent anywhere. Not the library's code.
 */
package com.mobileapptracker;

import android.app.Activity;
import android.content.Context;

public class MobileAppTracker {

	private final String advertiserId;
	private boolean existingUser;
	private String referralSource;
	private int measuredSessions;

	private MobileAppTracker(String advertiserId) {
		this.advertiserId = advertiserId;
	}

	public static MobileAppTracker init(Context context, String advertiserId, String conversionKey) {
		return new MobileAppTracker(advertiserId);
	}

	public void setExistingUser(boolean existing) {
		existingUser = existing;
	}

	public void setReferralSources(Activity activity) {
		referralSource = activity.getCallingPackage();
	}

	public void measureSession() {
		measuredSessions++;
	}
}
