/*
 * Stand-in for ExoPlayer's TrackSelectionArray: one selection (or null) for each renderer. Not the
 * library's code.
 */
package com.google.android.exoplayer2.trackselection;

import android.support.annotation.Nullable;

public final class TrackSelectionArray {

    public final int length;

    public TrackSelectionArray(@Nullable TrackSelection... trackSelections) {
        // Keeps only the count; ExoPlayer's also keeps the selections and returns them through
        // get.
        this.length = trackSelections.length;
    }
}
