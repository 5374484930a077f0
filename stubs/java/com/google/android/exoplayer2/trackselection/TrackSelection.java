/*
 * Stand-in for ExoPlayer's TrackSelection: the tracks chosen from one group. Only the type and its
 * Factory type are used. Not the library's code.
 */
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {

    /**
     * Would make the selection for a chosen group.
     */
    interface Factory {
    }
}
