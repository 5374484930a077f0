/*
 * Turns player, renderer, media source and DRM callbacks into one Timber line each, tagged with
 * the seconds since construction. Every handler calls getSessionTimeString, which measures the
 * elapsed clock against startTimeMs. onTracksChanged also queries the MappingTrackSelector passed
 * in, so the logger should be given the selector the player uses. onPlayerError is the only
 * handler that does more than log: it stores the error and its session time on the App singleton.
 */
package com.prinorix.video;

import android.net.Uri;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.view.Surface;

import com.prinorix.app.App;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.io.IOException;
import java.util.Locale;

import timber.log.Timber;

/**
 * Logs the player's events with Timber, each with the time since the logger was made. It is added
 * to the player as listener and debug listener, and passed as the listener to media sources and
 * the DRM session manager. A player error is also kept on {@link App}, with its time, for the error
 * report made when retries run out.
 */
public final class EventLogger implements Player.EventListener, AudioRendererEventListener,
        VideoRendererEventListener, MetadataOutput, MediaSourceEventListener, DefaultDrmSessionManager.EventListener {

    /**
     * Read only in onTracksChanged, for the mapping of track groups to renderers.
     */
    private final MappingTrackSelector trackSelector;
    /**
     * elapsedRealtime keeps counting through deep sleep and does not jump when the wall clock is
     * changed, so session times only grow.
     */
    private final long startTimeMs;

    public EventLogger(MappingTrackSelector trackSelector) {
        this.trackSelector = trackSelector;
        this.startTimeMs = SystemClock.elapsedRealtime();
    }

    // Player.EventListener

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        Timber.d("timelineChanged [%s, windowCount=%d, reason=%d]", getSessionTimeString(), timeline.getWindowCount(), reason);
    }

    /**
     * Logs how many track groups the track selector mapped to each renderer.
     */
    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        // Null while the selector has no mapping, and then only a placeholder line is logged.
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) {
            Timber.d("tracksChanged [%s, no mapping]", getSessionTimeString());
            return;
        }
        StringBuilder groups = new StringBuilder();
        // One entry per renderer, in the order of trackSelections; for example, "renderer 0: 1,
        // renderer 1: 2".
        for (int i = 0; i < trackSelections.length; i++) {
            if (i > 0) {
                groups.append(", ");
            }
            groups.append("renderer ").append(i).append(": ").append(mappedTrackInfo.getTrackGroups(i).length);
        }
        Timber.d("tracksChanged [%s, %s]", getSessionTimeString(), groups);
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        Timber.d("loading [%s, %b]", getSessionTimeString(), isLoading);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // The state is shortened by getStateString; for example, a buffering player with
        // playWhenReady true logs "state [3.25, true, B]".
        Timber.d("state [%s, %b, %s]", getSessionTimeString(), playWhenReady, getStateString(playbackState));
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        Timber.d("repeatMode [%s, %d]", getSessionTimeString(), repeatMode);
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        Timber.d("shuffleModeEnabled [%s, %b]", getSessionTimeString(), shuffleModeEnabled);
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Computed once, so the logged line and the time stored on App carry the same value.
        String sessionTime = getSessionTimeString();
        Timber.e(error, "playerFailed [%s]", sessionTime);
        App.getInstance().setPlayerErrorPlaybackException(error);
        App.getInstance().setPlayerErrorTimingString(sessionTime);
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        Timber.d("positionDiscontinuity [%s, reason=%d]", getSessionTimeString(), reason);
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        // %.2f rounds to two decimals, so a speed of 1.5 logs as 1.50.
        Timber.d("playbackParameters [%s, speed=%.2f, pitch=%.2f]", getSessionTimeString(),
                playbackParameters.speed, playbackParameters.pitch);
    }

    @Override
    public void onSeekProcessed() {
        Timber.d("seekProcessed [%s]", getSessionTimeString());
    }

    // VideoRendererEventListener

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        Timber.d("videoSizeChanged [%s, %d, %d]", getSessionTimeString(), width, height);
    }

    @Override
    public void onRenderedFirstFrame(@Nullable Surface surface) {
        Timber.d("renderedFirstFrame [%s, %s]", getSessionTimeString(), surface);
    }

    // MediaSourceEventListener

    @Override
    public void onLoadStarted(Uri uri) {
        Timber.d("loadStarted [%s, %s]", getSessionTimeString(), uri);
    }

    @Override
    public void onLoadError(Uri uri, IOException error) {
        // Logged at error level with the exception, but unlike onPlayerError nothing is stored on
        // App.
        Timber.e(error, "loadError [%s, %s]", getSessionTimeString(), uri);
    }

    // Internal

    private String getSessionTimeString() {
        // Milliseconds are divided by 1000f and printed with two decimals in Locale.US. So 3257 ms
        // logs as "3.26", with a dot as the separator on every device.
        return String.format(Locale.US, "%.2f", (SystemClock.elapsedRealtime() - startTimeMs) / 1000f);
    }

    /**
     * One letter per state keeps the state lines short; any other value prints "?".
     */
    private static String getStateString(int state) {
        switch (state) {
            case Player.STATE_BUFFERING:
                return "B";
            case Player.STATE_ENDED:
                return "E";
            case Player.STATE_IDLE:
                return "I";
            case Player.STATE_READY:
                return "R";
            default:
                return "?";
        }
    }
}
