/*
 * Lookup of request definitions by id.
 */
package com.prinorix.network.request;

import com.prinorix.manager.configuration.NetworkRequest;

/**
 * Looks up the definition of a request by its id (see RequestIds).
 */
public interface NetworkRequestProvider {
	/**
	 * Returns the definition of the request with the given id.
	 */
	NetworkRequest provideRequest(String requestId);
}
