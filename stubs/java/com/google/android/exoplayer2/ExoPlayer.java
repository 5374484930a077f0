/*
 * Stand-in for ExoPlayer's ExoPlayer interface: the Player type the app names, and the older name
 * of its listener. Not the library's code.
 */
package com.google.android.exoplayer2;

public interface ExoPlayer extends Player {

    /**
     * The older name of Player.EventListener.
     */
    interface EventListener extends Player.EventListener {
    }
}
