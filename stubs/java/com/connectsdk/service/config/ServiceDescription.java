/*
 * Stand-in for Connect SDK's ServiceDescription: what discovery learnt about a service on a
 * device. Not the library's code.
 */
package com.connectsdk.service.config;

public class ServiceDescription {

	private String serviceID;
	private String friendlyName;
	private String ipAddress;
	private Object device;

	public String getServiceID() {
		return serviceID;
	}

	public void setServiceID(String serviceID) {
		this.serviceID = serviceID;
	}

	/**
	 * Devices here are known by address, so the UUID is not kept.
	 */
	public void setUUID(String uuid) {
	}

	public String getFriendlyName() {
		return friendlyName;
	}

	public void setFriendlyName(String friendlyName) {
		this.friendlyName = friendlyName;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	/**
	 * The provider's own object for the device.
	 */
	public Object getDevice() {
		return device;
	}

	public void setDevice(Object device) {
		this.device = device;
	}
}
