/*
 * Stand-in for Connect SDK's MediaControl capability: controlling the media playing on the TV.
 * Times are in milliseconds. Not the library's code.
 */
package com.connectsdk.service.capability;

import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceSubscription;

public interface MediaControl extends CapabilityMethods {

	void play(ResponseListener<Object> listener);

	void pause(ResponseListener<Object> listener);

	void stop(ResponseListener<Object> listener);

	void rewind(ResponseListener<Object> listener);

	void seek(long position, ResponseListener<Object> listener);

	void getPosition(PositionListener listener);

	void getDuration(DurationListener listener);

	ServiceSubscription<PlayStateListener> subscribePlayState(PlayStateListener listener);

	enum PlayStateStatus {
		Idle, Playing, Paused, Finished
	}

	interface PlayStateListener extends ResponseListener<PlayStateStatus> {
	}

	interface PositionListener extends ResponseListener<Long> {
	}

	interface DurationListener extends ResponseListener<Long> {
	}
}
