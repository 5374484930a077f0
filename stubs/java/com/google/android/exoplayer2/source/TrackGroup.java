/*
 * Stand-in for ExoPlayer's TrackGroup: tracks of the same content in different formats. The
 * stand-in player's media has no tracks, so no group is made. Not the library's code.
 */
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.Format;

public final class TrackGroup {

    private final Format[] formats;

    /**
     * Private here, so no group can be built, unlike ExoPlayer's public constructor.
     */
    private TrackGroup(Format... formats) {
        this.formats = formats;
    }

    public Format getFormat(int index) {
        return formats[index];
    }
}
