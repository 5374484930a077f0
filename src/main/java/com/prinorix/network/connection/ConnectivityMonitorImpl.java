/*
 * Reads the active network from ConnectivityManager on each call. After start(), it listens for
 * connectivity broadcasts and posts a ConnectivityTypeChangedEvent on the default EventBus
 * whenever the type differs from the last one seen. lastConnection is shared between start() and
 * the receiver and records the last type announced or found at start. getApiParameter re-reads the
 * connection on each call instead of using lastConnection, so it is current even before start().
 * start() must be called once for change events to be posted.
 */
package com.prinorix.network.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.prinorix.event.ConnectivityTypeChangedEvent;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

/**
 * Reads the connection from the ConnectivityManager. Once started, it posts a
 * ConnectivityTypeChangedEvent each time the kind of connection changes.
 */
public class ConnectivityMonitorImpl implements ConnectivityMonitor {
    private final Context context;
    private final ConnectivityManager connectivityManager;
    /**
     * Null until start() runs. It is updated only by start() and by the receiver.
     */
    private ConnectionType lastConnection;

    /**
     * Every broadcast triggers a fresh read of the network, because the intent's extras are not
     * used.
     */
    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the state again rather than trusting the intent.
            ConnectionType connection = getCurrentConnection();
            // Several broadcasts may arrive for one change; only a new kind of connection is
            // posted.
            if (connection != lastConnection) {
                Timber.i("connection changed: %1$s -> %2$s", lastConnection, connection);
                lastConnection = connection;
                // Subscribers get the new type, for example WIFI after a switch from CELLULAR.
                EventBus.getDefault().post(new ConnectivityTypeChangedEvent(connection));
            }
        }
    };

    public ConnectivityMonitorImpl(Context context) {
        this.context = context;
        // Looked up once, and reused for every reading.
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Starts listening for connectivity broadcasts.
     */
    public void start() {
        // Recorded before registering because the connectivity broadcast is sticky and is
        // delivered at once. An unchanged type then posts nothing.
        lastConnection = getCurrentConnection();
        context.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public ConnectionType getCurrentConnection() {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network, or one that exists but is not connected, counts as offline.
        if (networkInfo == null || !networkInfo.isConnected()) {
            return ConnectionType.OFFLINE;
        }
        // Only TYPE_MOBILE counts as cellular. Any other connected type, such as ethernet, is
        // reported as WIFI.
        return networkInfo.getType() == ConnectivityManager.TYPE_MOBILE ? ConnectionType.CELLULAR : ConnectionType.WIFI;
    }

    @Override
    public String getApiParameter() {
        return getCurrentConnection().getApiParameter();
    }
}
