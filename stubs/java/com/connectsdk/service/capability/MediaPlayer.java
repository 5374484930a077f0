/*
 * Stand-in for Connect SDK's MediaPlayer capability: playing a media URL on the TV. Not the
 * library's code.
 */
package com.connectsdk.service.capability;

import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.sessions.LaunchSession;

public interface MediaPlayer extends CapabilityMethods {

	/**
	 * The library's list also names other capabilities, such as showing an image. This stub lists
	 * only these three.
	 */
	String[] Capabilities = {
			"MediaPlayer.Play.Video",
			"MediaPlayer.Play.Audio",
			"MediaPlayer.MediaInfo.Subscribe"
	};

	void playMedia(String url, String mimeType, String title, String description, String iconSrc,
			boolean shouldLoop, LaunchListener listener);

	interface LaunchListener extends ResponseListener<MediaLaunchObject> {
	}

	class MediaLaunchObject {
		public LaunchSession launchSession;
		public MediaControl mediaControl;

		public MediaLaunchObject(LaunchSession launchSession, MediaControl mediaControl) {
			this.launchSession = launchSession;
			this.mediaControl = mediaControl;
		}
	}
}
