/*
 * Stand-in for ExoPlayer's TrackGroupArray: the track groups of one renderer or one source. Not
 * the library's code.
 */
package com.google.android.exoplayer2.source;

/**
 * Lacks ExoPlayer's indexOf for finding a group.
 */
public final class TrackGroupArray {

    /** An array with no groups. */
    public static final TrackGroupArray EMPTY = new TrackGroupArray();

    public final int length;

    private final TrackGroup[] trackGroups;

    public TrackGroupArray(TrackGroup... trackGroups) {
        this.trackGroups = trackGroups;
        this.length = trackGroups.length;
    }

    public TrackGroup get(int index) {
        return trackGroups[index];
    }
}
