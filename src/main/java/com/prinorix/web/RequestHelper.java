/*
 * Keeps one OkHttpClient that every TemplateRequest shares and reports whether the device has a
 * connected network. Because the client is shared, stop() can cancel all pending calls at once
 * through its dispatcher. TemplateRequest reaches the client through the package-private
 * getClient(), so code outside the package only sees isOnline() and stop().
 */
package com.prinorix.web;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.prinorix.app.App;

import okhttp3.OkHttpClient;

/**
 * Connection check, and the client that template requests share.
 */
public class RequestHelper {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private RequestHelper() {
    }

    /**
     * True when the device has a connected network.
     */
    public static boolean isOnline() {
        // App.getInstance() supplies the context here, so App must already exist when this is
        // called.
        ConnectivityManager connectivityManager = (ConnectivityManager) App.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo() gives null when no network is active, and that case counts as
        // offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Cancels every template request still running; their listeners are not called.
     */
    public static void stop() {
        // Calls cancelled here reach onFailure with isCanceled() true, which TemplateRequest uses
        // to stay silent.
        CLIENT.dispatcher().cancelAll();
    }

    static OkHttpClient getClient() {
        return CLIENT;
    }
}
