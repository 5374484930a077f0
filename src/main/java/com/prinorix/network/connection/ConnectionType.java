/*
 * Kinds of connection, each with the string sent as the connection request parameter.
 */
package com.prinorix.network.connection;

/**
 * Kind of the device's current connection. UNDEFINED stands for "not known yet".
 */
public enum ConnectionType {
    /**
     * Never returned by ConnectivityMonitorImpl. It marks a state before any reading.
     */
    UNDEFINED("unknown"),
    OFFLINE("offline"),
    WIFI("wifi"),
    CELLULAR("cellular");

    private final String apiParameter;

    ConnectionType(String apiParameter) {
        this.apiParameter = apiParameter;
    }

    /**
     * Value of the "connection" parameter sent with every request.
     */
    public String getApiParameter() {
        return apiParameter;
    }
}
