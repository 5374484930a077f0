/*
 * Stand-in for Fabric: starts the kits it is given. Nothing leaves the device. Not the library's
 * code.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

	private Fabric() {}

	/**
	 * Returns nothing, unlike Fabric.with in the library, which returns the Fabric instance.
	 */
	public static void with(Context context, Kit... kits) {
		for (Kit kit : kits) {
			kit.onStart(context);
		}
	}
}
