/*
 * Stand-in for Fabric's Kit: the base of a component that Fabric starts. Not the library's code.
 */
package io.fabric.sdk.android;

import android.content.Context;

/**
 * Declares no abstract methods, unlike Fabric's Kit, which requires getVersion, getIdentifier and
 * doInBackground.
 */
public abstract class Kit {

	/** Called by Fabric.with once the kit is registered. */
	protected void onStart(Context context) {
	}
}
