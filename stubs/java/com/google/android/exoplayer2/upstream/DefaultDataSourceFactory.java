/*
 * Stand-in for ExoPlayer's DefaultDataSourceFactory. The stand-in reads no data through it (see
 * DataSource), so it keeps nothing it is given. Not the library's code.
 */
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.support.annotation.Nullable;

public final class DefaultDataSourceFactory implements DataSource.Factory {

    public DefaultDataSourceFactory(Context context, @Nullable BandwidthMeter bandwidthMeter,
            DataSource.Factory baseDataSourceFactory) {
    }
}
