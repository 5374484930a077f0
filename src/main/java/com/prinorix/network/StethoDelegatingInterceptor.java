/*
 * Pass-through network interceptor that keeps the Stetho slot in the client chain without changing
 * requests or responses.
 */
package com.prinorix.network;

import android.support.annotation.NonNull;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Network interceptor slot for the Stetho inspector. Stetho is not part of this build, so the
 * chain is passed on unchanged.
 */
class StethoDelegatingInterceptor implements Interceptor {

    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        // Proceeds with the request exactly as received.
        return chain.proceed(chain.request());
    }
}
