/*
 * Stand-in for ExoPlayer's MediaSource: the media a player is prepared with. Not the library's
 * code.
 */
package com.google.android.exoplayer2.source;

import android.support.annotation.Nullable;

import java.io.IOException;

/**
 * ExoPlayer's interface has no load method; it prepares the source and creates periods instead.
 */
public interface MediaSource {

    /**
     * Called by the stand-in player when it prepares this source. Tells the source's listener of
     * the load and returns the error that stops it, or null when the media can be played.
     */
    @Nullable
    IOException load();
}
