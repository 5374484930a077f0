/*
 * Stand-in for Connect SDK's DiscoveryFilter: a service id and the search filter that finds it.
 * Not the library's code.
 */
package com.connectsdk.discovery;

public class DiscoveryFilter {

	private final String serviceId;
	private final String serviceFilter;

	public DiscoveryFilter(String serviceId, String serviceFilter) {
		this.serviceId = serviceId;
		this.serviceFilter = serviceFilter;
	}
}
