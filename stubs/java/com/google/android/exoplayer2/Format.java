/*
 * Stand-in for ExoPlayer's Format: the description of one track. Only its language is read.
 * Not the library's code.
 */
package com.google.android.exoplayer2;

import android.support.annotation.Nullable;

public final class Format {

    /** The track's language code, or null when it has none. */
    @Nullable
    public final String language;

    public Format(@Nullable String language) {
        this.language = language;
    }
}
