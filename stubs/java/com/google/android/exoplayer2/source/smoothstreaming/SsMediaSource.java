/*
 * Stand-in for ExoPlayer's SsMediaSource: a SmoothStreaming stream at a manifest Uri. See
 * BaseMediaSource for what loading it does. Not the library's code.
 */
package com.google.android.exoplayer2.source.smoothstreaming;

import android.net.Uri;
import android.os.Handler;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.upstream.DataSource;

public final class SsMediaSource extends BaseMediaSource {

    /**
     * Both factories are ignored here, unlike ExoPlayer, which fetches the manifest and chunks
     * with them.
     */
    public SsMediaSource(Uri manifestUri, DataSource.Factory manifestDataSourceFactory,
            DefaultSsChunkSource.Factory chunkSourceFactory, @Nullable Handler eventHandler,
            @Nullable MediaSourceEventListener eventListener) {
        super(manifestUri, eventHandler, eventListener);
    }
}
