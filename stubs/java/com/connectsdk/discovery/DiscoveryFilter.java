/*
 * Stand-in for Connect SDK's DiscoveryFilter: a service id and the search filter that finds it.
 * The discovery here filters nothing, so neither is kept. Not the library's code.
 */
package com.connectsdk.discovery;

public class DiscoveryFilter {

	public DiscoveryFilter(String serviceId, String serviceFilter) {
	}
}
