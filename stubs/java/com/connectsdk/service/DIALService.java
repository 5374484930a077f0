/*
 * Stand-in for Connect SDK's DIALService. No DIAL device is found here, so no instance is made;
 * the app names registered with it are kept. Not the library's code.
 */
package com.connectsdk.service;

import com.connectsdk.service.config.ServiceConfig;
import com.connectsdk.service.config.ServiceDescription;

import java.util.ArrayList;
import java.util.List;

public class DIALService extends DeviceService {

	private static final List<String> registeredApps = new ArrayList<>();

	public DIALService(ServiceDescription serviceDescription, ServiceConfig serviceConfig) {
		super(serviceDescription, serviceConfig);
	}

	public static synchronized void registerApp(String appId) {
		if (!registeredApps.contains(appId)) {
			registeredApps.add(appId);
		}
	}
}
