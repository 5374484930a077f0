/*
 * Immutable event carrying only the new connection type, not the previous one, so any comparison
 * needs state the receiver keeps itself.
 */
package com.prinorix.event;

import com.prinorix.network.connection.ConnectionType;

/**
 * Class posted when the type of the network connection changes, going offline included
 */

public class ConnectivityTypeChangedEvent {
    private final ConnectionType currentConnection;

    public ConnectivityTypeChangedEvent(ConnectionType currentConnection) {
        this.currentConnection = currentConnection;
    }

    public ConnectionType getCurrentConnection() {
        return currentConnection;
    }
}
