/*
 * Stand-in for ExoPlayer's DefaultTrackSelector; see MappingTrackSelector. It makes no selections,
 * so the factory for adaptive selections is not used. Not the library's code.
 */
package com.google.android.exoplayer2.trackselection;

public final class DefaultTrackSelector extends MappingTrackSelector {

    public DefaultTrackSelector() {
    }

    /**
     * The factory is ignored, unlike ExoPlayer's.
     */
    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
    }
}
