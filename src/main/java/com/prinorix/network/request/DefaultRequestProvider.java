/*
 * Returns the configured request stored under a given id in the map passed to the constructor;
 * with no map at all it calls App.getInstance().updateAPIClient() and returns a
 * DummyNetworkRequest instead of failing.
 */
package com.prinorix.network.request;

import com.prinorix.app.App;
import com.prinorix.manager.configuration.DummyNetworkRequest;
import com.prinorix.manager.configuration.NetworkRequest;
import com.prinorix.manager.configuration.Request;

import java.util.Map;
import java.util.NoSuchElementException;

public class DefaultRequestProvider implements NetworkRequestProvider {
	private final Map<String, Request> requests;

	/**
	 * Create a provider of the given requests, keyed by request id.
	 *
	 * @param requests
	 */
	public DefaultRequestProvider(final Map<String, Request> requests) {
		this.requests = requests;
	}

	@Override
	public NetworkRequest provideRequest(final String requestId) {
		if (requests == null) {
			App.getInstance().updateAPIClient();
			return new DummyNetworkRequest();
		} else if (!requests.containsKey(requestId)) {
			// An id absent from the map throws here instead of reaching get.
			throw new NoSuchElementException("request not found: " + requestId);
		}

		return requests.get(requestId);
	}
}
