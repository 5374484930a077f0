/*
 * Stand-in for ExoPlayer's HttpMediaDrmCallback, which would send key requests to the license
 * server. The stand-in sends no requests, so it keeps neither the URL nor the request properties.
 * Not the library's code.
 */
package com.google.android.exoplayer2.drm;

import com.google.android.exoplayer2.upstream.HttpDataSource;

public final class HttpMediaDrmCallback {

    public HttpMediaDrmCallback(String defaultLicenseUrl, boolean forceDefaultLicenseUrl,
            HttpDataSource.Factory dataSourceFactory) {
    }

    /**
     * Ignored here; ExoPlayer's stores the property and adds it to each key request.
     */
    public void setKeyRequestProperty(String name, String value) {
    }
}
