/*
 * Stand-in for ExoPlayer's TrackSelectionArray: one selection (or null) for each renderer. Not the
 * library's code.
 */
package com.google.android.exoplayer2.trackselection;

import android.support.annotation.Nullable;

public final class TrackSelectionArray {

    public final int length;

    private final TrackSelection[] trackSelections;

    public TrackSelectionArray(@Nullable TrackSelection... trackSelections) {
        this.trackSelections = trackSelections;
        this.length = trackSelections.length;
    }

    @Nullable
    public TrackSelection get(int index) {
        return trackSelections[index];
    }
}
