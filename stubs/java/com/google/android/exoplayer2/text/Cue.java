/*
 * Stand-in for ExoPlayer's text Cue: one piece of subtitle text. The stand-in player decodes no
 * text tracks, so no Cue is made. Not the library's code.
 */
package com.google.android.exoplayer2.text;

public class Cue {

    public final CharSequence text;

    /**
     * Private here, unlike ExoPlayer's public constructor.
     */
    private Cue(CharSequence text) {
        this.text = text;
    }
}
