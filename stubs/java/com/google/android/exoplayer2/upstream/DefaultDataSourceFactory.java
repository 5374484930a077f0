/*
 * Stand-in for ExoPlayer's DefaultDataSourceFactory: keeps the context, the bandwidth meter (may be
 * null) and the factory for network data it is given. Not the library's code.
 */
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.support.annotation.Nullable;

public final class DefaultDataSourceFactory implements DataSource.Factory {

    private final Context context;
    @Nullable
    private final BandwidthMeter bandwidthMeter;
    private final DataSource.Factory baseDataSourceFactory;

    public DefaultDataSourceFactory(Context context, @Nullable BandwidthMeter bandwidthMeter,
            DataSource.Factory baseDataSourceFactory) {
        this.context = context.getApplicationContext();
        this.bandwidthMeter = bandwidthMeter;
        this.baseDataSourceFactory = baseDataSourceFactory;
    }
}
