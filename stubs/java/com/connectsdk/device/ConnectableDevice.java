/*
 * Stand-in for Connect SDK's ConnectableDevice: a TV found by discovery, with the services that
 * talk to it. It is ready once every connectable service is connected, and tells its listeners
 * on the main thread. The TV here also plays media: it keeps its play state, a position that runs
 * while playing, and its volume; it decodes nothing, so it knows no duration and never finishes a
 * media. Not the library's code.
 */
package com.connectsdk.device;

import android.os.SystemClock;

import com.connectsdk.core.Util;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.capability.VolumeControl;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.command.ServiceSubscription;
import com.connectsdk.service.config.ServiceDescription;
import com.connectsdk.service.sessions.LaunchSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConnectableDevice implements DeviceService.DeviceServiceListener, MediaPlayer, MediaControl, VolumeControl {

	/**
	 * What the TV's own player can do, beside what its services declare.
	 */
	private static final List<String> MEDIA_CAPABILITIES = Arrays.asList(
			"MediaControl.Seek", "MediaControl.Position", "VolumeControl.Get");

	private final ServiceDescription serviceDescription;
	private final List<DeviceService> services = new ArrayList<>();
	private final List<ConnectableDeviceListener> listeners = new CopyOnWriteArrayList<>();

	private final List<PlayStateListener> playStateListeners = new CopyOnWriteArrayList<>();
	private PlayStateStatus playState = PlayStateStatus.Idle;
	private long position;
	private long playingSince;
	/**
	 * Starts at 0.5 and changes only through setVolume, where Connect SDK asks the TV for its
	 * volume.
	 */
	private float volume = 0.5f;

	public ConnectableDevice(ServiceDescription serviceDescription) {
		this.serviceDescription = serviceDescription;
	}

	public void addService(DeviceService service) {
		service.setListener(this);
		services.add(service);
	}

	public Collection<DeviceService> getServices() {
		return services;
	}

	public String getFriendlyName() {
		return serviceDescription.getFriendlyName();
	}

	public String getIpAddress() {
		return serviceDescription.getIpAddress();
	}

	/**
	 * The discovery here reports no model name.
	 */
	public String getModelName() {
		return null;
	}

	public boolean hasCapability(String capability) {
		if (MEDIA_CAPABILITIES.contains(capability)) {
			return true;
		}
		for (DeviceService service : services) {
			if (service.getCapabilities().contains(capability)) {
				return true;
			}
		}
		return false;
	}

	public MediaPlayer getMediaPlayer() {
		// The device itself, never null, where Connect SDK's ConnectableDevice gives the
		// capability of one of its services, or null when none has it.
		return this;
	}

	public MediaControl getMediaControl() {
		return this;
	}

	public VolumeControl getVolumeControl() {
		return this;
	}

	public void addListener(ConnectableDeviceListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(ConnectableDeviceListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Connects every connectable service that is not connected yet. The device is ready when all
	 * of them are.
	 */
	public void connect() {
		boolean waiting = false;
		for (DeviceService service : services) {
			if (service.isConnectable() && !service.isConnected()) {
				waiting = true;
				service.connect();
			}
		}
		if (!waiting) {
			Util.runOnUI(this::notifyReady);
		}
	}

	public void disconnect() {
		for (DeviceService service : services) {
			service.disconnect();
		}
	}

	public boolean isConnected() {
		for (DeviceService service : services) {
			if (service.isConnectable() && !service.isConnected()) {
				return false;
			}
		}
		return !services.isEmpty();
	}

	/**
	 * No service here asks for pairing, so there is no pairing for a key to answer.
	 */
	public void sendPairingKey(String pairingKey) {
	}

	/**
	 * No service here asks for pairing, so there is none to cancel.
	 */
	public void cancelPairing() {
	}

	@Override
	public void onConnectionSuccess(DeviceService service) {
		if (isConnected()) {
			notifyReady();
		}
	}

	@Override
	public void onDisconnect(DeviceService service, ServiceCommandError error) {
		for (ConnectableDeviceListener listener : listeners) {
			listener.onDeviceDisconnected(this);
		}
	}

	private void notifyReady() {
		for (ConnectableDeviceListener listener : listeners) {
			listener.onDeviceReady(this);
		}
	}

	// The TV's player

	@Override
	public void playMedia(String url, String mimeType, String title, String description, String iconSrc,
			boolean shouldLoop, LaunchListener listener) {
		// The url, type, title, loop flag and the rest are not used: nothing is sent to a TV, only
		// the play state and position change here.
		position = 0;
		setPlayState(PlayStateStatus.Playing);
		Util.postSuccess(listener, new MediaLaunchObject(new LaunchSession(this), this));
	}

	@Override
	public void play(ResponseListener<Object> listener) {
		if (playState != PlayStateStatus.Playing) {
			setPlayState(PlayStateStatus.Playing);
		}
		Util.postSuccess(listener, null);
	}

	@Override
	public void pause(ResponseListener<Object> listener) {
		if (playState == PlayStateStatus.Playing) {
			position = currentPosition();
			setPlayState(PlayStateStatus.Paused);
		}
		Util.postSuccess(listener, null);
	}

	@Override
	public void stop(ResponseListener<Object> listener) {
		position = 0;
		setPlayState(PlayStateStatus.Idle);
		Util.postSuccess(listener, null);
	}

	/**
	 * The TV's player cannot rewind.
	 */
	@Override
	public void rewind(ResponseListener<Object> listener) {
		if (listener != null) {
			Util.runOnUI(() -> listener.onError(new ServiceCommandError("Rewind is not supported")));
		}
	}

	@Override
	public void seek(long position, ResponseListener<Object> listener) {
		this.position = position;
		playingSince = SystemClock.uptimeMillis();
		Util.postSuccess(listener, null);
	}

	@Override
	public void getPosition(PositionListener listener) {
		Util.postSuccess(listener, currentPosition());
	}

	/**
	 * Nothing is decoded, so the duration is not known.
	 */
	@Override
	public void getDuration(DurationListener listener) {
		if (listener != null) {
			Util.runOnUI(() -> listener.onError(new ServiceCommandError("Duration unknown")));
		}
	}

	@Override
	public ServiceSubscription<PlayStateListener> subscribePlayState(PlayStateListener listener) {
		playStateListeners.add(listener);
		return playStateListeners::remove;
	}

	@Override
	public void getVolume(VolumeListener listener) {
		Util.postSuccess(listener, volume);
	}

	@Override
	public void setVolume(float volume, ResponseListener<Object> listener) {
		this.volume = volume;
		Util.postSuccess(listener, null);
	}

	/**
	 * The position is counted here, not asked of the TV: playing since uptime 10,000 from a
	 * position of 2,000, a query at 13,500 gives 5,500, and it keeps growing past any media's end.
	 */
	private long currentPosition() {
		if (playState == PlayStateStatus.Playing) {
			return position + SystemClock.uptimeMillis() - playingSince;
		}
		return position;
	}

	private void setPlayState(PlayStateStatus state) {
		if (state == PlayStateStatus.Playing) {
			playingSince = SystemClock.uptimeMillis();
		}
		playState = state;
		for (PlayStateListener listener : playStateListeners) {
			Util.postSuccess(listener, state);
		}
	}

	@Override
	public String toString() {
		return getFriendlyName();
	}
}
