/*
 * Defines the contract for a playback controls overlay built on a FrameLayout: subclasses supply
 * show/hide, play/pause, rewind and focus handling, and receive an ExoPlayer plus the current
 * Video through setPlayer. Callers plug in behaviour through the nested listener and dispatcher
 * interfaces, which an implementation calls back on user actions and player events. The shared
 * helper scheduleUpdatingProgress reposts updateProgressAction on the view's message queue, so an
 * implementation's updateProgress can call it to keep refreshing while the player is buffering or
 * ready.
 */
package com.prinorix.playback.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.prinorix.entity.Video;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public abstract class AbstractPlaybackControl extends FrameLayout {

    /**
     * Base refresh period in milliseconds for progress updates; while playing, updates are aligned
     * to multiples of this on the media clock.
     */
    private static final int DEFAULT_DELAY_MS = 500;
    protected int resizeMode = 0;

    /**
     * Kept as one Runnable instance so that removeCallbacks can cancel exactly what postDelayed
     * queued; a fresh lambda on each call would not match.
     */
    protected final Runnable updateProgressAction = this::updateProgress;

    public AbstractPlaybackControl(@NonNull Context context) {
        super(context);
    }

    public AbstractPlaybackControl(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AbstractPlaybackControl(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The four-argument FrameLayout constructor exists only from API 21, hence the annotation.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AbstractPlaybackControl(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public int getResizeMode() {
        return resizeMode;
    }

    public abstract void show();

    public abstract void hide();

    public abstract boolean isVisible();

    protected abstract void updateProgress();

    public abstract void initFocus();

    public abstract void rewind();

    public abstract void pause();

    public abstract void play();

    public abstract boolean dispatchMediaKeyEvent(KeyEvent event);

    /**
     * The simple implementation stores the episode and both flags and clears its prepared flag on
     * every call.
     */
    public abstract void setPlayer(ExoPlayer player, Video episode, boolean is360Degree, boolean isLocalStoredVideo);

    public abstract int getShowTimeoutMs();

    public abstract void setShowTimeoutMs(int showTimeoutMs);

    public abstract void setVisibilityListener(AbstractPlaybackControl.VisibilityListener listener);

    public abstract void setSeekDispatcher(AbstractPlaybackControl.SeekDispatcher seekDispatcher);

    public abstract void setPlayPauseListener(AbstractPlaybackControl.PlaybackPlayPauseListener listener);

    public abstract void setControlsListener(PlaybackControlsListener listener);

    public abstract void updateSizeFormat(int format);

    public abstract boolean isPlayerPrepared();

    public abstract void setAspectListener(AbstractPlaybackControl.PlaybackAspectListener listener);

    public abstract void setResetOrientationListener(AbstractPlaybackControl.PlaybackResetOrientationListener listener);

    /**
     * Posts the next updateProgress call. Nothing is posted when the player is null, idle or
     * ended, which ends the refresh loop. While buffering or paused the delay is a flat 500 ms.
     * While playing, the delay reaches the next 500 ms mark of media time: position 1230 gives 500
     * - 230 = 270 ms. Position 1450 gives 50 ms, which is below 100, so 500 is added for 550 ms,
     * avoiding a near-immediate repost.
     */
    protected void scheduleUpdatingProgress(long position, Player player) {
        int playbackState = player == null ? ExoPlayer.STATE_IDLE : player.getPlaybackState();
        if (playbackState != ExoPlayer.STATE_IDLE && playbackState != ExoPlayer.STATE_ENDED) {
            // Playing means the player wants to play and has data ready; buffering with
            // playWhenReady true still takes the flat delay.
            boolean playing = player.getPlayWhenReady() && playbackState == ExoPlayer.STATE_READY;
            long delayMs = DEFAULT_DELAY_MS;
            if (playing) {
                long mediaTimeDelayMs = DEFAULT_DELAY_MS - (position % DEFAULT_DELAY_MS);
                if (mediaTimeDelayMs < 100L) {
                    mediaTimeDelayMs += DEFAULT_DELAY_MS;
                }

                delayMs = mediaTimeDelayMs;
            }

            postDelayed(updateProgressAction, delayMs);
        }
    }

    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }

    public interface SeekDispatcher {
        /**
         * Returns whether the seek was dispatched; the simple view redraws progress itself when
         * this returns false.
         */
        boolean dispatchSeek(ExoPlayer player, int windowIndex, long positionMs);
    }

    public interface PlaybackPlayPauseListener {
        void onActionPlay();

        void onActionPause();
    }

    public interface PlaybackAspectListener {
        void onActionAspect(int aspectRatio);
    }

    public interface PlaybackResetOrientationListener {
        void onActionResetOrientation();
    }

    /**
     * Host-side callbacks for control actions and player milestones, plus accessors through which
     * a control view can read the host's captions flag, track selector and context.
     */
    public interface PlaybackControlsListener {
        void onActionNextVideo();

        void onActionPreviousVideo();

        void onActionPlay();

        void onActionPause();

        void onActionJump();

        void onActionHome();

        void onActionError();

        void onActionVideoReady();

        void onActionVideoComplete();

        void onClosedCaptionsChanged(String language);

        void onAudioTrackChanged(String language);

        /**
         * Called when a press occurs on the zoom button.
         */
        void onZoomPressed();

        void onMinimizeButtonPressed();

        boolean getHasClosedCaptions();

        DefaultTrackSelector getTrackSelector();

        Context getListenerContext();
    }
}
