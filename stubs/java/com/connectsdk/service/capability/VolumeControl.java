/*
 * Stand-in for Connect SDK's VolumeControl capability: the TV's volume, from 0.0 to 1.0. Not the
 * library's code.
 */
package com.connectsdk.service.capability;

import com.connectsdk.service.capability.listeners.ResponseListener;

public interface VolumeControl extends CapabilityMethods {

	void getVolume(VolumeListener listener);

	void setVolume(float volume, ResponseListener<Object> listener);

	interface VolumeListener extends ResponseListener<Float> {
	}
}
