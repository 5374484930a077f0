/*
 * Stand-in for ExoPlayer's PlaybackParameters: speed and pitch of playback. The stand-in player
 * always plays at normal speed and never reports a change. Not the library's code.
 */
package com.google.android.exoplayer2;

public final class PlaybackParameters {

    public final float speed;
    public final float pitch;

    private PlaybackParameters(float speed, float pitch) {
        this.speed = speed;
        this.pitch = pitch;
    }
}
