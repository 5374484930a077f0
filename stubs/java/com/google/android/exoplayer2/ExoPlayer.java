/*
 * Stand-in for ExoPlayer's ExoPlayer interface: a Player that plays a MediaSource. Not the
 * library's code.
 */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

public interface ExoPlayer extends Player {

    /**
     * The older name of Player.EventListener.
     */
    interface EventListener extends Player.EventListener {
    }

    /**
     * Prepares the player to play the source from the start.
     */
    void prepare(MediaSource mediaSource);

    /**
     * Prepares the player to play the source.
     *
     * @param resetPosition whether playback starts at position 0 of window 0, rather than at the
     *     current window and position.
     * @param resetState whether the current timeline is dropped at once, rather than kept until
     *     the source gives its own.
     */
    void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState);
}
