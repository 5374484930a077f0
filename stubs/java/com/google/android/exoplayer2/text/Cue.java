/*
 * Stand-in for ExoPlayer's text Cue: one piece of subtitle text. Not the library's code.
 */
package com.google.android.exoplayer2.text;

public class Cue {

    public final CharSequence text;

    public Cue(CharSequence text) {
        this.text = text;
    }
}
