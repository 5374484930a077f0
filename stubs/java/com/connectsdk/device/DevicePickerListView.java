/*
 * Stand-in for Connect SDK's DevicePickerListView: a list of the devices that discovery has found,
 * by name, kept up to date while the list is on screen. Its items are the ConnectableDevices.
 * Not the library's code.
 */
package com.connectsdk.device;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.discovery.DiscoveryManagerListener;

public class DevicePickerListView extends ListView implements DiscoveryManagerListener {

	private final ArrayAdapter<ConnectableDevice> adapter;
	private DiscoveryManager manager;

	public DevicePickerListView(Activity activity) {
		super(activity);
		adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1);
		setAdapter(adapter);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		manager = DiscoveryManager.getInstance();
		adapter.clear();
		adapter.addAll(manager.getCompatibleDevices());
		manager.addListener(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		if (manager != null) {
			manager.removeListener(this);
			manager = null;
		}
		super.onDetachedFromWindow();
	}

	@Override
	public void onDeviceAdded(DiscoveryManager manager, ConnectableDevice device) {
		if (adapter.getPosition(device) < 0) {
			adapter.add(device);
		}
	}

	@Override
	public void onDeviceRemoved(DiscoveryManager manager, ConnectableDevice device) {
		adapter.remove(device);
	}
}
