/*
 * Stand-in for ExoPlayer's DashMediaSource: a DASH stream at a manifest Uri. See BaseMediaSource
 * for what loading it does. Not the library's code.
 */
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;
import android.os.Handler;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.upstream.DataSource;

public final class DashMediaSource extends BaseMediaSource {

    /**
     * Both factories are ignored here, unlike ExoPlayer, which fetches the manifest and chunks
     * with them.
     */
    public DashMediaSource(Uri manifestUri, DataSource.Factory manifestDataSourceFactory,
            DefaultDashChunkSource.Factory chunkSourceFactory, @Nullable Handler eventHandler,
            @Nullable MediaSourceEventListener eventListener) {
        super(manifestUri, eventHandler, eventListener);
    }
}
