/*
 * Stand-in for ExoPlayer's ExtractorMediaSource: a single media file (such as MP4) at a Uri.
 * See BaseMediaSource for what loading it does. Not the library's code.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

public final class ExtractorMediaSource extends BaseMediaSource {

    /**
     * Both factories are ignored here, unlike ExoPlayer, which reads and parses the file with
     * them.
     */
    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory, ExtractorsFactory extractorsFactory,
            @Nullable Handler eventHandler, @Nullable MediaSourceEventListener eventListener) {
        super(uri, eventHandler, eventListener);
    }
}
