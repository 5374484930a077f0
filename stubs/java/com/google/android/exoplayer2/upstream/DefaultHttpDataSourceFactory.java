/*
 * Stand-in for ExoPlayer's DefaultHttpDataSourceFactory. The stand-in reads no data through it
 * (see DataSource), so it keeps nothing it is given. Not the library's code.
 */
package com.google.android.exoplayer2.upstream;

import android.support.annotation.Nullable;

public final class DefaultHttpDataSourceFactory implements HttpDataSource.Factory {

    public DefaultHttpDataSourceFactory(String userAgent, @Nullable BandwidthMeter bandwidthMeter) {
    }
}
