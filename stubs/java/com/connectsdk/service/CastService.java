/*
 * Stand-in for Connect SDK's CastService. No Cast device is found here, so no instance is made
 * and the receiver app id it is given has nothing to launch. Not the library's code.
 */
package com.connectsdk.service;

import com.connectsdk.service.config.ServiceConfig;
import com.connectsdk.service.config.ServiceDescription;

public class CastService extends DeviceService {

	private CastService(ServiceDescription serviceDescription, ServiceConfig serviceConfig) {
		super(serviceDescription, serviceConfig);
	}

	public static void setApplicationID(String id) {
	}
}
