/*
 * Placeholder request with no endpoint, no parameters and a GET method. Callers must check isValid
 * before building a call from it.
 */
package com.prinorix.manager.configuration;

import java.util.Collections;
import java.util.Map;

/**
 * Stands for a request while no request map is configured. It is never valid, so the executor
 * fails it without a call.
 */
public final class DummyNetworkRequest implements NetworkRequest {

    @Override
    public String getEndpoint() {
        // An empty endpoint would only point at the base URL, which is one reason the request is
        // never valid.
        return "";
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public Map<String, String> getParameters() {
        return Collections.emptyMap();
    }

    @Override
    public Map<String, String> getExtendedParameters() {
        return Collections.emptyMap();
    }

    @Override
    public boolean isValid() {
        return false;
    }
}
