/*
 * Stand-in for Connect SDK's DiscoveryManagerListener: told of devices found or lost, as the
 * device picker is. Not the library's code.
 */
package com.connectsdk.discovery;

import com.connectsdk.device.ConnectableDevice;

public interface DiscoveryManagerListener {

	void onDeviceAdded(DiscoveryManager manager, ConnectableDevice device);

	void onDeviceRemoved(DiscoveryManager manager, ConnectableDevice device);
}
