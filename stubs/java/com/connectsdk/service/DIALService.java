/*
 * Stand-in for Connect SDK's DIALService. No DIAL device is found here, so no instance is made
 * and the app names registered with it have nothing to launch. Not the library's code.
 */
package com.connectsdk.service;

import com.connectsdk.service.config.ServiceConfig;
import com.connectsdk.service.config.ServiceDescription;

public class DIALService extends DeviceService {

	private DIALService(ServiceDescription serviceDescription, ServiceConfig serviceConfig) {
		super(serviceDescription, serviceConfig);
	}

	public static void registerApp(String appId) {
	}
}
