/*
 * Stand-in for ExoPlayer's DefaultDashChunkSource. Only its Factory is used, and the stand-in
 * reads no media chunks through it. Not the library's code.
 */
package com.google.android.exoplayer2.source.dash;

import com.google.android.exoplayer2.upstream.DataSource;

public final class DefaultDashChunkSource {

    public static final class Factory {

        /**
         * Ignores its factory, unlike ExoPlayer's.
         */
        public Factory(DataSource.Factory dataSourceFactory) {
        }
    }

    private DefaultDashChunkSource() {
    }
}
