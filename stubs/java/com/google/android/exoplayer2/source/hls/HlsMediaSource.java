/*
 * Stand-in for ExoPlayer's HlsMediaSource: an HLS stream at a playlist Uri. See BaseMediaSource
 * for what loading it does. Not the library's code.
 */
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.upstream.DataSource;

public final class HlsMediaSource extends BaseMediaSource {

    /**
     * The factory is ignored here, unlike ExoPlayer, which fetches the playlist and segments with
     * it.
     */
    public HlsMediaSource(Uri playlistUri, DataSource.Factory dataSourceFactory, @Nullable Handler eventHandler,
            @Nullable MediaSourceEventListener eventListener) {
        super(playlistUri, eventHandler, eventListener);
    }
}
