/*
 * Stand-in for Connect SDK's LaunchSession: media launched on the TV. Closing it stops that
 * media. Not the library's code.
 */
package com.connectsdk.service.sessions;

import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.listeners.ResponseListener;

public class LaunchSession {

	private final MediaControl mediaControl;

	public LaunchSession(MediaControl mediaControl) {
		this.mediaControl = mediaControl;
	}

	/**
	 * The library closes a session through the service that launched it. This stub only stops the
	 * MediaControl it was given.
	 */
	public void close(ResponseListener<Object> listener) {
		mediaControl.stop(listener);
	}
}
