/*
 * Tells whether sign-in uses the device as the account, from the configured authentication type.
 */
package com.prinorix.manager.configuration;

import com.prinorix.manager.configuration.plist.PListField;

/**
 * How users sign in. With the "device" type the device itself is the account, so the menu shows
 * neither login nor logout.
 */
public final class Authentication extends BaseConfigEntity {

	private static final String TYPE_DEVICE = "device";

	@PListField("type")
	private String type;

	public boolean isTypeDevice() {
		// The constant is the receiver, so a missing type gives false, and any casing such as
		// "Device" matches.
		return TYPE_DEVICE.equalsIgnoreCase(type);
	}
}
