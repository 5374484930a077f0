/*
 * Fixed request for the app configuration, always valid and sent with no parameters.
 */
package com.prinorix.network.request;

import com.prinorix.manager.configuration.NetworkRequest;

import java.util.Collections;
import java.util.Map;

/**
 * The initial configuration request. It is not in the configured request map, since that map
 * comes with its response.
 */
public class GetConfigurationRequest implements NetworkRequest {
	/**
	 * Appended to the base URL, which adds the separating slash: the path is /api/configuration.
	 */
	private static final String ENDPOINT = "api/configuration";
	/**
	 * The configuration is always fetched with GET.
	 */
	private static final String METHOD = "GET";

	@Override
	public String getEndpoint() {
		return ENDPOINT;
	}

	@Override
	public String getMethod() {
		return METHOD;
	}

	@Override
	public Map<String, String> getParameters() {
		// The request sends no parameters of its own.
		return Collections.emptyMap();
	}

	@Override
	public Map<String, String> getExtendedParameters() {
		return Collections.emptyMap();
	}

	@Override
	public boolean isValid() {
		// Always valid, so it is always sent.
		return true;
	}
}
