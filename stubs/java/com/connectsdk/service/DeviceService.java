/*
 * Stand-in for Connect SDK's DeviceService: one way of talking to a device (a protocol), with its
 * capabilities and connection state. It tells its listener (the device) when it is connected or
 * disconnected. Not the library's code.
 */
package com.connectsdk.service;

import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.config.ServiceConfig;
import com.connectsdk.service.config.ServiceDescription;

import java.util.ArrayList;
import java.util.List;

public class DeviceService {

	protected DeviceServiceListener listener;
	protected boolean connected;
	/**
	 * Watches whether the device can still be reached. None is started here.
	 */
	protected Reachability mServiceReachability;

	private List<String> capabilities = new ArrayList<>();

	public DeviceService(ServiceDescription serviceDescription, ServiceConfig serviceConfig) {
		updateCapabilities();
	}

	public DeviceServiceListener getListener() {
		return listener;
	}

	public void setListener(DeviceServiceListener listener) {
		this.listener = listener;
	}

	/**
	 * A service calls this with true once it is connected and ready.
	 */
	protected void reportConnected(boolean ready) {
		if (ready && listener != null) {
			listener.onConnectionSuccess(this);
		}
	}

	protected void updateCapabilities() {
	}

	protected void setCapabilities(List<String> capabilities) {
		this.capabilities = capabilities;
	}

	public List<String> getCapabilities() {
		return capabilities;
	}

	public boolean isConnectable() {
		return false;
	}

	public void connect() {
	}

	public void disconnect() {
	}

	public boolean isConnected() {
		return connected;
	}

	public enum PairingType {
		FIRST_SCREEN, PIN_CODE
	}

	public interface DeviceServiceListener {
		void onConnectionSuccess(DeviceService service);

		void onDisconnect(DeviceService service, ServiceCommandError error);
	}

	public interface Reachability {
		void stop();
	}
}
