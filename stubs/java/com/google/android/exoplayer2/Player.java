/*
 * Stand-in for ExoPlayer's Player interface: the state, position and listener calls the app makes
 * on a player, and the listener it implements. Not the library's code.
 */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

public interface Player {

    /** No media is prepared, or preparing it failed. */
    int STATE_IDLE = 1;
    /** Media is prepared but playback cannot start yet. */
    int STATE_BUFFERING = 2;
    /** Playback can start or go on at the current position. */
    int STATE_READY = 3;
    /** The position has reached the end of the media. */
    int STATE_ENDED = 4;

    /** Reason given to onPositionDiscontinuity when the position jumped because of a seek. */
    int DISCONTINUITY_REASON_SEEK = 1;

    /** Reason given to onTimelineChanged when a prepared source gave its timeline. */
    int TIMELINE_CHANGE_REASON_PREPARED = 0;

    /**
     * Receives the player's events, on the main looper.
     */
    interface EventListener {

        void onTimelineChanged(Timeline timeline, Object manifest, int reason);

        void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections);

        void onLoadingChanged(boolean isLoading);

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onRepeatModeChanged(int repeatMode);

        void onShuffleModeEnabledChanged(boolean shuffleModeEnabled);

        void onPlayerError(ExoPlaybackException error);

        void onPositionDiscontinuity(int reason);

        void onPlaybackParametersChanged(PlaybackParameters playbackParameters);

        void onSeekProcessed();
    }

    void addListener(EventListener listener);

    void removeListener(EventListener listener);

    int getPlaybackState();

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    void seekTo(int windowIndex, long positionMs);

    Timeline getCurrentTimeline();

    int getCurrentWindowIndex();

    /** The duration of the current window in milliseconds, or C.TIME_UNSET while not known. */
    long getDuration();

    long getCurrentPosition();

    long getBufferedPosition();
}
