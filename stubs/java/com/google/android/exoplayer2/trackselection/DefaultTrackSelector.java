/*
 * Stand-in for ExoPlayer's DefaultTrackSelector; see MappingTrackSelector. Keeps the factory for
 * adaptive selections it is given. Not the library's code.
 */
package com.google.android.exoplayer2.trackselection;

import android.support.annotation.Nullable;

public final class DefaultTrackSelector extends MappingTrackSelector {

    @Nullable
    private final TrackSelection.Factory adaptiveTrackSelectionFactory;

    public DefaultTrackSelector() {
        this(null);
    }

    public DefaultTrackSelector(@Nullable TrackSelection.Factory adaptiveTrackSelectionFactory) {
        this.adaptiveTrackSelectionFactory = adaptiveTrackSelectionFactory;
    }
}
