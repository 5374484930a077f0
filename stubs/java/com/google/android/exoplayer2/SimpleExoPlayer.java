/*
 * Stand-in for ExoPlayer's SimpleExoPlayer. Not the library's code. It decodes and renders
 * nothing: it keeps the state, window, position and duration a player has, and reports them to its
 * listeners, always posted to the main looper. Its timing rule:
 *
 * - prepare(source) makes the state BUFFERING at once. On a later turn of the main looper the
 *   source is loaded (see BaseMediaSource: only a missing local file fails). A failed load is
 *   reported through onPlayerError, and the state goes back to IDLE. Otherwise the media gets a
 *   timeline of one seekable, non-dynamic window whose duration is always DEFAULT_DURATION_MS
 *   (30 s), the tracks are mapped (the media has none), the state becomes READY, and a video size
 *   of 1280x720 and the first rendered frame are reported.
 * - While the state is READY and playWhenReady is set, the position advances with
 *   SystemClock.elapsedRealtime(), so Robolectric's clock drives it. When it reaches the duration,
 *   the state becomes ENDED (posted on the main looper for that moment).
 * - seekTo moves the position, kept within 0 and the duration once the duration is known. A seek
 *   in prepared media makes the state READY, or ENDED when it goes to the end.
 * - Once prepared, the whole media counts as buffered.
 * - After release() the player reports nothing more.
 *
 * It decodes no text, metadata or audio, so it keeps no outputs for them and sends them nothing,
 * and its volume has nothing to act on.
 */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.view.Surface;

import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.text.TextRenderer;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.function.Consumer;

public class SimpleExoPlayer implements ExoPlayer {

    /**
     * Told the size of the video and when its first frame is shown.
     */
    public interface VideoListener {

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        void onRenderedFirstFrame();
    }

    /** The duration of every prepared media. */
    private static final long DEFAULT_DURATION_MS = 30_000;
    /** The video size reported for every prepared media. */
    private static final int VIDEO_WIDTH = 1280;
    private static final int VIDEO_HEIGHT = 720;
    /** The renderers, by index: video, audio, text. */
    private static final int[] RENDERER_TRACK_TYPES = {C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO, C.TRACK_TYPE_TEXT};

    private final MappingTrackSelector trackSelector;
    /**
     * The library sends events on the looper of the thread that made the player, falling back to
     * the main looper. This stub always uses the main looper.
     */
    private final Handler eventHandler = new Handler(Looper.getMainLooper());
    private final Runnable endAction = this::onEndReached;

    private final Set<Player.EventListener> listeners = new CopyOnWriteArraySet<>();
    private final Set<VideoListener> videoListeners = new CopyOnWriteArraySet<>();
    private final Set<VideoRendererEventListener> videoDebugListeners = new CopyOnWriteArraySet<>();

    @Nullable
    private MediaSource mediaSource;
    private Timeline timeline = Timeline.EMPTY;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private int windowIndex;
    /** The position at positionTimeMs, the elapsedRealtime it was taken at. */
    private long positionMs;
    private long positionTimeMs;
    @Nullable
    private Surface surface;
    private boolean released;

    SimpleExoPlayer(MappingTrackSelector trackSelector) {
        this.trackSelector = trackSelector;
    }

    // Listeners

    @Override
    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(Player.EventListener listener) {
        listeners.remove(listener);
    }

    public void addVideoListener(VideoListener listener) {
        videoListeners.add(listener);
    }

    public void removeVideoListener(VideoListener listener) {
        videoListeners.remove(listener);
    }

    public void addTextOutput(TextRenderer.Output output) {
    }

    public void removeTextOutput(TextRenderer.Output output) {
    }

    public void addMetadataOutput(MetadataOutput output) {
    }

    public void addVideoDebugListener(VideoRendererEventListener listener) {
        videoDebugListeners.add(listener);
    }

    public void addAudioDebugListener(AudioRendererEventListener listener) {
    }

    // Preparing and releasing

    /**
     * Prepares the player to play the source from the start.
     */
    public void prepare(MediaSource mediaSource) {
        prepare(mediaSource, true, true);
    }

    /**
     * Prepares the player to play the source.
     *
     * @param resetPosition whether playback starts at position 0 of window 0, rather than at the
     *     current window and position.
     * @param resetState whether the current timeline is dropped at once, rather than kept until
     *     the source gives its own.
     */
    public synchronized void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        holdPosition();
        if (resetPosition) {
            windowIndex = 0;
            positionMs = 0;
        }
        if (resetState) {
            timeline = Timeline.EMPTY;
        }
        this.mediaSource = mediaSource;
        eventHandler.removeCallbacks(endAction);
        setPlaybackState(STATE_BUFFERING);
        post(listeners, listener -> listener.onLoadingChanged(true));
        eventHandler.post(() -> onSourcePrepared(mediaSource));
    }

    private synchronized void onSourcePrepared(MediaSource preparedSource) {
        // A later prepare or a release replaces this one.
        if (released || preparedSource != mediaSource) {
            return;
        }
        IOException error = preparedSource.load();
        post(listeners, listener -> listener.onLoadingChanged(false));
        if (error != null) {
            ExoPlaybackException exception = ExoPlaybackException.createForSource(error);
            post(listeners, listener -> listener.onPlayerError(exception));
            setPlaybackState(STATE_IDLE);
            return;
        }

        Timeline preparedTimeline = new SingleWindowTimeline();
        timeline = preparedTimeline;
        positionMs = Math.min(positionMs, DEFAULT_DURATION_MS);
        positionTimeMs = SystemClock.elapsedRealtime();
        TrackSelectionArray trackSelections = trackSelector.selectTracks(RENDERER_TRACK_TYPES,
                new TrackGroupArray[] {TrackGroupArray.EMPTY, TrackGroupArray.EMPTY, TrackGroupArray.EMPTY});
        post(listeners, listener -> listener.onTimelineChanged(preparedTimeline, null, TIMELINE_CHANGE_REASON_PREPARED));
        post(listeners, listener -> listener.onTracksChanged(TrackGroupArray.EMPTY, trackSelections));
        setPlaybackState(positionMs >= DEFAULT_DURATION_MS ? STATE_ENDED : STATE_READY);

        Surface renderedSurface = surface;
        post(videoListeners, listener -> listener.onVideoSizeChanged(VIDEO_WIDTH, VIDEO_HEIGHT, 0, 1f));
        post(videoDebugListeners, listener -> listener.onVideoSizeChanged(VIDEO_WIDTH, VIDEO_HEIGHT, 0, 1f));
        // The library reports a first rendered frame only once there is a surface to render to.
        // This stub reports it even when no surface is set.
        post(videoListeners, VideoListener::onRenderedFirstFrame);
        post(videoDebugListeners, listener -> listener.onRenderedFirstFrame(renderedSurface));
        scheduleEnd();
    }

    public synchronized void release() {
        holdPosition();
        released = true;
        eventHandler.removeCallbacksAndMessages(null);
        listeners.clear();
        videoListeners.clear();
        videoDebugListeners.clear();
        playbackState = STATE_IDLE;
        mediaSource = null;
        surface = null;
    }

    // State

    @Override
    public synchronized int getPlaybackState() {
        return playbackState;
    }

    @Override
    public synchronized void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        holdPosition();
        this.playWhenReady = playWhenReady;
        int state = playbackState;
        post(listeners, listener -> listener.onPlayerStateChanged(playWhenReady, state));
        scheduleEnd();
    }

    @Override
    public synchronized boolean getPlayWhenReady() {
        return playWhenReady;
    }

    // Position

    public void seekToDefaultPosition(int windowIndex) {
        seekTo(windowIndex, 0);
    }

    public synchronized void seekTo(long positionMs) {
        seekTo(windowIndex, positionMs);
    }

    @Override
    public synchronized void seekTo(int windowIndex, long positionMs) {
        // The library throws IllegalSeekPositionException for a negative window index, or one at
        // or past the window count of a non-empty timeline. This stub takes any index without a
        // check.
        this.windowIndex = windowIndex;
        long position = Math.max(0, positionMs);
        if (!timeline.isEmpty()) {
            position = Math.min(position, DEFAULT_DURATION_MS);
        }
        this.positionMs = position;
        positionTimeMs = SystemClock.elapsedRealtime();
        post(listeners, listener -> listener.onPositionDiscontinuity(DISCONTINUITY_REASON_SEEK));
        if (playbackState == STATE_READY || playbackState == STATE_ENDED) {
            setPlaybackState(position >= DEFAULT_DURATION_MS ? STATE_ENDED : STATE_READY);
        }
        post(listeners, Player.EventListener::onSeekProcessed);
        scheduleEnd();
    }

    @Override
    public synchronized Timeline getCurrentTimeline() {
        return timeline;
    }

    @Override
    public synchronized int getCurrentWindowIndex() {
        return windowIndex;
    }

    @Override
    public synchronized long getDuration() {
        return timeline.isEmpty() ? C.TIME_UNSET : DEFAULT_DURATION_MS;
    }

    @Override
    public synchronized long getCurrentPosition() {
        if (isAdvancing()) {
            return Math.min(DEFAULT_DURATION_MS, positionMs + SystemClock.elapsedRealtime() - positionTimeMs);
        }
        return positionMs;
    }

    @Override
    public synchronized long getBufferedPosition() {
        return timeline.isEmpty() ? getCurrentPosition() : DEFAULT_DURATION_MS;
    }

    // Output

    public synchronized void setVideoSurface(@Nullable Surface surface) {
        this.surface = surface;
    }

    /**
     * Clears the surface only if it is the one the player has.
     */
    public synchronized void clearVideoSurface(@Nullable Surface surface) {
        if (surface != null && surface == this.surface) {
            this.surface = null;
        }
    }

    public void setVolume(float volume) {
    }

    // Internal

    private boolean isAdvancing() {
        return playbackState == STATE_READY && playWhenReady;
    }

    /**
     * Takes the position reached so far as the new starting point, before anything that changes
     * whether the position advances.
     */
    private void holdPosition() {
        positionMs = getCurrentPosition();
        positionTimeMs = SystemClock.elapsedRealtime();
    }

    private void setPlaybackState(int state) {
        if (playbackState == state) {
            return;
        }
        holdPosition();
        playbackState = state;
        boolean ready = playWhenReady;
        post(listeners, listener -> listener.onPlayerStateChanged(ready, state));
    }

    /**
     * While the position advances, the end is due after the time left to the duration.
     */
    private void scheduleEnd() {
        eventHandler.removeCallbacks(endAction);
        if (isAdvancing()) {
            eventHandler.postDelayed(endAction, DEFAULT_DURATION_MS - positionMs);
        }
    }

    private synchronized void onEndReached() {
        if (!isAdvancing()) {
            return;
        }
        holdPosition();
        if (positionMs < DEFAULT_DURATION_MS) {
            scheduleEnd();
            return;
        }
        setPlaybackState(STATE_ENDED);
    }

    private <T> void post(Set<T> targets, Consumer<T> event) {
        eventHandler.post(() -> {
            for (T target : targets) {
                event.accept(target);
            }
        });
    }

    /**
     * The timeline of prepared media: one seekable, non-dynamic window.
     */
    private static final class SingleWindowTimeline extends Timeline {

        @Override
        public int getWindowCount() {
            return 1;
        }

        @Override
        public Window getWindow(int windowIndex, Window window) {
            window.isSeekable = true;
            window.isDynamic = false;
            return window;
        }
    }
}
