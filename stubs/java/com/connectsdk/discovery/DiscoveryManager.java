/*
 * Stand-in for Connect SDK's DiscoveryManager. It runs the one discovery provider that this build
 * holds, MultiScreen's, and makes a ConnectableDevice, with a MultiScreenService, for each TV it
 * finds (here: the one TV on this machine). Devices are kept by address until the manager is
 * made again by init. Not the library's code.
 */
package com.connectsdk.discovery;

import android.content.Context;

import com.connectsdk.Utility;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.discovery.provider.MultiScreenDiscoveryProvider;
import com.connectsdk.service.MultiScreenService;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.config.ServiceConfig;
import com.connectsdk.service.config.ServiceDescription;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class DiscoveryManager implements DiscoveryProviderListener {

	private static DiscoveryManager instance;

	private final List<DiscoveryProvider> providers = new ArrayList<>();
	private final Map<String, ConnectableDevice> devices = new LinkedHashMap<>();
	private final List<DiscoveryManagerListener> listeners = new CopyOnWriteArrayList<>();

	private DiscoveryManager(Context context) {
		DiscoveryProvider multiScreen = new MultiScreenDiscoveryProvider(context);
		multiScreen.addListener(this);
		providers.add(multiScreen);
	}

	public static synchronized void init(Context context) {
		instance = new DiscoveryManager(context);
	}

	/**
	 * Throws an Error when init has not been called.
	 */
	public static synchronized DiscoveryManager getInstance() {
		if (instance == null) {
			throw new Error("DiscoveryManager is not initialized: call DiscoveryManager.init(Context) first");
		}
		return instance;
	}

	/**
	 * No service here asks for pairing, so the level has nothing to act on.
	 */
	public void setPairingLevel(PairingLevel pairingLevel) {
	}

	public void start() {
		for (DiscoveryProvider provider : providers) {
			provider.start();
		}
	}

	public void stop() {
		for (DiscoveryProvider provider : providers) {
			provider.stop();
		}
	}

	/**
	 * The devices found, in the order they were found.
	 */
	public List<ConnectableDevice> getCompatibleDevices() {
		return new ArrayList<>(devices.values());
	}

	/**
	 * The library's manager first tells a new listener of each device already found. This stub
	 * only adds the listener, so a caller has to read getCompatibleDevices itself.
	 */
	public void addListener(DiscoveryManagerListener listener) {
		listeners.add(listener);
	}

	public void removeListener(DiscoveryManagerListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void onServiceAdded(DiscoveryProvider provider, ServiceDescription serviceDescription) {
		// A device found again keeps the service it has, which may be connected.
		if (devices.containsKey(serviceDescription.getIpAddress())
				|| !MultiScreenService.ID.equals(serviceDescription.getServiceID())) {
			return;
		}
		ConnectableDevice device = new ConnectableDevice(serviceDescription);
		try {
			device.addService(new MultiScreenService(serviceDescription, new ServiceConfig()));
		} catch (InstantiationException e) {
			Utility.e("Cannot make the service of " + serviceDescription.getFriendlyName() + ": " + e);
			return;
		}
		devices.put(serviceDescription.getIpAddress(), device);
		for (DiscoveryManagerListener listener : listeners) {
			listener.onDeviceAdded(this, device);
		}
	}

	@Override
	public void onServiceRemoved(DiscoveryProvider provider, ServiceDescription serviceDescription) {
		ConnectableDevice device = devices.remove(serviceDescription.getIpAddress());
		if (device != null) {
			for (DiscoveryManagerListener listener : listeners) {
				listener.onDeviceRemoved(this, device);
			}
		}
	}

	@Override
	public void onServiceDiscoveryFailed(DiscoveryProvider provider, ServiceCommandError error) {
		Utility.e("Discovery failed: " + error.getMessage());
	}

	public enum PairingLevel {
		ON
	}
}
