/*
 * Stand-in for Connect SDK's CastService. No Cast device is found here, so no instance is made;
 * the receiver app id it is given is kept. Not the library's code.
 */
package com.connectsdk.service;

import com.connectsdk.service.config.ServiceConfig;
import com.connectsdk.service.config.ServiceDescription;

public class CastService extends DeviceService {

	private static String applicationID;

	public CastService(ServiceDescription serviceDescription, ServiceConfig serviceConfig) {
		super(serviceDescription, serviceConfig);
	}

	public static void setApplicationID(String id) {
		applicationID = id;
	}
}
