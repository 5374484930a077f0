/*
 * Describes a request whose endpoint, method and parameters RequestPrototype reads to build the
 * call.
 */
package com.prinorix.manager.configuration;

import java.util.Map;

/**
 * What RequestPrototype needs to build a call: the endpoint, the HTTP method ("GET" or "POST"),
 * the request's own parameters and its extended parameters.
 */
public interface NetworkRequest {

    /**
     * Relative to the base URL, as in "api/configuration".
     */
    String getEndpoint();

    String getMethod();

    Map<String, String> getParameters();

    Map<String, String> getExtendedParameters();

    /**
     * An invalid request is not sent; its callback gets a failure instead.
     */
    boolean isValid();
}
