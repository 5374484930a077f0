/*
 * Stand-in for ExoPlayer's AdaptiveTrackSelection. Only its Factory is used; the stand-in makes
 * no selections, so it adapts to nothing. Not the library's code.
 */
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

public final class AdaptiveTrackSelection {

    public static final class Factory implements TrackSelection.Factory {

        /**
         * The bandwidth meter is ignored, unlike ExoPlayer's.
         */
        public Factory(BandwidthMeter bandwidthMeter) {
        }
    }

    private AdaptiveTrackSelection() {
    }
}
