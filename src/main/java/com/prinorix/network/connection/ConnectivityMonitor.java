/*
 * Source of the current connection type.
 */
package com.prinorix.network.connection;

/**
 * Tells the kind of the device's current connection.
 */
public interface ConnectivityMonitor {
    /**
     * One of the four connection types.
     */
    ConnectionType getCurrentConnection();

    /**
     * The current connection as the "connection" request parameter.
     */
    String getApiParameter();
}
