/*
 * Stand-in for ExoPlayer's DefaultHttpDataSourceFactory: keeps the user agent and the bandwidth
 * meter (may be null) it is given. Not the library's code.
 */
package com.google.android.exoplayer2.upstream;

import android.support.annotation.Nullable;

public final class DefaultHttpDataSourceFactory implements HttpDataSource.Factory {

    private final String userAgent;
    @Nullable
    private final BandwidthMeter bandwidthMeter;

    public DefaultHttpDataSourceFactory(String userAgent, @Nullable BandwidthMeter bandwidthMeter) {
        this.userAgent = userAgent;
        this.bandwidthMeter = bandwidthMeter;
    }
}
