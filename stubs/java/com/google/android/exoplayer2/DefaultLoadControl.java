/*
 * Stand-in for ExoPlayer's DefaultLoadControl. The stand-in player buffers nothing, so there is
 * nothing to control. Not the library's code.
 */
package com.google.android.exoplayer2;

public final class DefaultLoadControl {

    public DefaultLoadControl() {
    }
}
