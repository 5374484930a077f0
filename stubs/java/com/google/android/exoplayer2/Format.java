/*
 * Stand-in for ExoPlayer's Format: the description of one track. Only its language is read. The
 * stand-in player's media has no tracks, so no Format is made. Not the library's code.
 */
package com.google.android.exoplayer2;

import android.support.annotation.Nullable;

public final class Format {

    /** The track's language code, or null when it has none. */
    @Nullable
    public final String language;

    private Format(@Nullable String language) {
        this.language = language;
    }
}
