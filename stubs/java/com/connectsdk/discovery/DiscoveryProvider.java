/*
 * Stand-in for Connect SDK's DiscoveryProvider: one way of finding services on the network,
 * started and stopped by the DiscoveryManager. Not the library's code.
 */
package com.connectsdk.discovery;

public interface DiscoveryProvider {

	void start();

	void stop();

	void addListener(DiscoveryProviderListener listener);

	boolean isEmpty();
}
