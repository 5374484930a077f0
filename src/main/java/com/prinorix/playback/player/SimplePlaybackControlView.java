/*
 * Implements the controls contract with only play and pause buttons, a progress bar scaled to 1000
 * steps and an overlay marking loop cue positions. setPlayer attaches one ComponentListener to the
 * ExoPlayer; its player callbacks and the button clicks drive updateAll and its parts, which
 * redraw only while the view is visible and attached. updateProgress reschedules itself through
 * the base class until the player idles or ends, and detaching cancels the pending callbacks.
 * READY and ENDED states toggle isPlayerPrepared and are forwarded to the controls listener, while
 * play and pause change playWhenReady and notify both listeners.
 */
package com.prinorix.playback.player;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.prinorix.R;
import com.prinorix.entity.Video;
import com.prinorix.manager.AnalyticsManager;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.ContentManager;
import com.prinorix.playback.CueProgressOverlay;
import com.prinorix.playback.VideoSizeFormat;
import com.prinorix.ui.utils.PressedEffectStateListDrawable;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import timber.log.Timber;

public class SimplePlaybackControlView extends AbstractPlaybackControl {

    /**
     * The default show timeout, in milliseconds.
     */
    public static final int DEFAULT_SHOW_TIMEOUT_MS = 5000;

    /**
     * Resolution of the progress bar: positions map onto 0..1000 of the current duration.
     */
    private static final int PROGRESS_BAR_MAX = 1000;
    /**
     * A {@link SeekDispatcher} that dispatches seeks to the player without modification.
     */
    public static final SeekDispatcher DEFAULT_SEEK_DISPATCHER = (ExoPlayer player, int windowIndex, long positionMs) -> {
        player.seekTo(windowIndex, positionMs);
        return true;
    };

    /**
     * One object serves as the player event listener and the click listener of both buttons, so
     * setPlayer can remove exactly what it added.
     */
    private final ComponentListener componentListener;
    protected final SeekBar progressBar;
    /**
     * Scratch window filled by Timeline.getWindow in updateNavigation, reused to read seekability
     * without allocating on each update.
     */
    private final Timeline.Window currentWindow;
    private CueProgressOverlay cueProgressOverlay;
    Video episode;
    private ExoPlayer player;
    /**
     * Set in onAttachedToWindow and cleared in onDetachedFromWindow; every update method returns
     * early while it is false.
     */
    private boolean isAttachedToWindow;
    protected final ImageView playButton;
    protected final ImageView pauseButton;
    private VisibilityListener visibilityListener;
    private PlaybackPlayPauseListener playPauseListener;
    private PlaybackControlsListener controlsListener;
    private SeekDispatcher seekDispatcher;
    /**
     * True from a READY state until the next ENDED state or setPlayer call.
     */
    private boolean isPlayerPrepared;
    private boolean isLocalStoredVideo;
    protected boolean is360Video;
    /**
     * Holds a VideoSizeFormat value; FLOATING makes show() do nothing.
     */
    private int videoSizeFormat;

    private final Runnable hideAction = this::hide;

    private int showTimeoutMs;


    public SimplePlaybackControlView(Context context) {
        this(context, null);
    }

    public SimplePlaybackControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimplePlaybackControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        videoSizeFormat = VideoSizeFormat.FULL;
        currentWindow = new Timeline.Window();
        showTimeoutMs = DEFAULT_SHOW_TIMEOUT_MS;
        seekDispatcher = DEFAULT_SEEK_DISPATCHER;

        // Inflating into this view must come before the lookups below, or findViewById finds
        // nothing; subclasses can supply another layout through getLayoutId.
        LayoutInflater.from(context).inflate(getLayoutId(), this);
        // The frame itself takes focus only when no child button wants it.
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        // Created before setUpButton runs, since setUpButton registers it as each button's click
        // listener.
        componentListener = new ComponentListener();

        playButton = findViewById(R.id.button_play);
        setUpButton(playButton, R.drawable.play_button);
        pauseButton = findViewById(R.id.button_pause);
        setUpButton(pauseButton, R.drawable.pause_button);

        progressBar = findViewById(R.id.exo_progress);
        progressBar.setMax(PROGRESS_BAR_MAX);
        cueProgressOverlay = findViewById(R.id.cuesProgressOverlay);

        // With a theme configured, bar and cue overlay share a height of half the edge margin,
        // e.g. a 32 px margin gives 16 px; without one the layout heights stay.
        ConfigurationManager.getTheme().ifPresent(theme -> {
            int barHeight = theme.getEdgeMarginPx() / 2;
            progressBar.getLayoutParams().height = barHeight;
            cueProgressOverlay.getLayoutParams().height = barHeight;
        });
    }

    protected int getLayoutId() {
        return R.layout.view_playback_simple_control;
    }

    /**
     * A missing view is skipped so a layout without that button still works; otherwise the button
     * gets the pressed-effect drawable and the shared click listener.
     */
    private void setUpButton(@Nullable ImageView button, @DrawableRes int iconRes) {
        if (button != null) {
            button.setImageDrawable(wrapButtonDrawable(iconRes));
            button.setOnClickListener(componentListener);
        }
    }

    protected Drawable wrapButtonDrawable(@DrawableRes int iconRes) {
        return new PressedEffectStateListDrawable(getResources().getDrawable(iconRes));
    }

    @Override
    public void setPlayPauseListener(PlaybackPlayPauseListener playPauseListener) {
        this.playPauseListener = playPauseListener;
    }

    @Override
    public void setControlsListener(PlaybackControlsListener listener) {
        this.controlsListener = listener;
    }

    public ExoPlayer getPlayer() {
        return player;
    }

    @Override
    public void setPlayer(ExoPlayer player, Video episode, boolean is360Video, boolean isLocalStoredVideo) {
        this.episode = episode;
        this.is360Video = is360Video;
        this.isLocalStoredVideo = isLocalStoredVideo;
        this.isPlayerPrepared = false;

        if (this.player == player) {
            return;
        }

        // Detach from the previous player so its events stop driving this view.
        if (this.player != null) {
            this.player.removeListener(componentListener);
        }

        this.player = player;
        if (player != null) {
            player.addListener(componentListener);
        }

        updateAll();
        updateCuesOverlay(episode.getDuration());
    }

    /**
     * Each loop cue's seek value divided by the duration gives a fraction placed on the overlay: a
     * cue at 30 with a duration of 120 lands at 0.25, so both must share a unit. Nothing is drawn
     * for a zero or negative duration.
     */
    public void updateCuesOverlay(double duration) {
        if (duration > 0) {
            ContentManager.getInstance()
                .getLoopCuesStream()
                .map(loop -> loop.getSeekFloat() / ((float) duration))
                .forEach(percent -> cueProgressOverlay.addPercentPosition(percent));

            cueProgressOverlay.invalidate();
        }
    }

    @Override
    public void setVisibilityListener(VisibilityListener listener) {
        this.visibilityListener = listener;
    }

    @Override
    public void setSeekDispatcher(SeekDispatcher seekDispatcher) {
        // Null restores the pass-through dispatcher, so seekTo never needs a null check.
        this.seekDispatcher = seekDispatcher == null ? DEFAULT_SEEK_DISPATCHER : seekDispatcher;
    }

    @Override
    public int getShowTimeoutMs() {
        return showTimeoutMs;
    }

    @Override
    public void setShowTimeoutMs(int showTimeoutMs) {
        this.showTimeoutMs = showTimeoutMs;
    }

    /**
     * Fades from transparent to opaque over 500 ms and only then marks the view visible; does
     * nothing in the floating format or when already visible.
     */
    @Override
    public void show() {
        if (videoSizeFormat == VideoSizeFormat.FLOATING)
            return;

        if (!isVisible()) {
            setAlpha(0);
            animate()
                .setDuration(500)
                .alpha(1)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        showWithoutAnimation();
                    }
                });
        }
    }

    /**
     * Makes this view visible and refreshes its controls.
     */
    private void showWithoutAnimation() {
        // Checked again because the size format may switch to floating during the fade.
        if (videoSizeFormat == VideoSizeFormat.FLOATING)
            return;

        setVisibility(VISIBLE);
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChange(getVisibility());
        }

        // The refresh runs after becoming visible because each update step returns early while the
        // view is hidden.
        updateAll();
        requestPlayPauseFocus();
    }

    @Override
    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Button state first, then seekability and bar visibility, then progress, which also restarts
     * the refresh loop.
     */
    private void updateAll() {
        updatePlayPauseButton();
        updateNavigation();
        updateProgress();
    }

    private void updatePlayPauseButton() {
        if (!isVisible() || !isAttachedToWindow) {
            return;
        }

        // Based on playWhenReady alone, so while buffering with play requested the pause button is
        // shown.
        boolean playing = player != null && player.getPlayWhenReady();
        boolean requestPlayPauseFocus = false;

        if (playButton != null) {
            // If the button about to be hidden holds focus, focus is moved to the one being shown
            // so it stays inside the controls.
            requestPlayPauseFocus |= playing && playButton.isFocused();
            playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
        }
        if (pauseButton != null) {
            requestPlayPauseFocus |= !playing && pauseButton.isFocused();
            pauseButton.setVisibility(!playing ? View.GONE : View.VISIBLE);
        }

        if (requestPlayPauseFocus) {
            requestPlayPauseFocus();
        }
    }

    private void updateNavigation() {
        if (!isVisible() || !isAttachedToWindow) {
            return;
        }

        // Seekability comes from the current window; no player or an empty timeline leaves the bar
        // disabled.
        Timeline timeline = player != null ? player.getCurrentTimeline() : null;
        boolean haveNonEmptyTimeline = timeline != null && !timeline.isEmpty();
        boolean isSeekable = false;
        if (haveNonEmptyTimeline) {
            int windowIndex = player.getCurrentWindowIndex();
            timeline.getWindow(windowIndex, currentWindow);
            isSeekable = currentWindow.isSeekable;
        }

        if (progressBar != null) {
            progressBar.setEnabled(isSeekable);
        }

        // Live episodes hide the bar entirely; with no episode its visibility is left as it was.
        if (episode != null && progressBar != null) {
            if (episode.isLive()) {
                progressBar.setVisibility(GONE);
            } else {
                progressBar.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Updates the progress bar and, while the player is active, schedules the next update.
     */
    @Override
    protected void updateProgress() {
        if (!isVisible() || !isAttachedToWindow) {
            return;
        }

        // Without a player the bar is drawn empty and scheduleUpdatingProgress posts nothing,
        // ending the loop.
        long position = player == null ? 0 : player.getCurrentPosition();

        if (progressBar != null) {
            progressBar.setProgress(progressBarValue(position));
            // The buffered position is drawn as secondary progress on the same 0..1000 scale.
            long bufferedPosition = player != null ? player.getBufferedPosition() : 0;
            progressBar.setSecondaryProgress(progressBarValue(bufferedPosition));
        }

        // Cancel any pending updates and schedule a new one if necessary.
        removeCallbacks(updateProgressAction);
        scheduleUpdatingProgress(position, player);
    }

    /**
     * Focuses whichever button is shown: play while paused, pause while playing.
     */
    private void requestPlayPauseFocus() {
        boolean playing = player != null && player.getPlayWhenReady();
        if (!playing && playButton != null) {
            playButton.requestFocus();
        } else if (playing && pauseButton != null) {
            pauseButton.requestFocus();
        }
    }

    /**
     * Scales a millisecond position to the bar: 30000 ms of a 120000 ms duration gives 30000 *
     * 1000 / 120000 = 250. An unset or zero duration yields 0, avoiding division by zero.
     */
    private int progressBarValue(long position) {
        long duration = player == null ? C.TIME_UNSET : player.getDuration();
        return duration == C.TIME_UNSET || duration == 0
            ? 0
            : ((int) ((position * PROGRESS_BAR_MAX) / duration));
    }

    /**
     * Inverse of progressBarValue: progress 250 of a 120000 ms duration gives 30000 ms; an unset
     * duration gives 0.
     */
    private long positionValue(int progress) {
        long duration = player == null ? C.TIME_UNSET : player.getDuration();
        return duration == C.TIME_UNSET ? 0 : ((duration * progress) / PROGRESS_BAR_MAX);
    }

    /**
     * Seeks to the start of the current window, then resumes through play(), which also notifies
     * both listeners.
     */
    @Override
    public void rewind() {
        Timber.v("On rewind action");
        seekTo(0);
        play();
    }

    /**
     * Seeks to a position in the current window.
     */
    private void seekTo(long windowPosition) {
        seekTo(player.getCurrentWindowIndex(), windowPosition);
    }

    /**
     * Seeks to a position in the given window through the seek dispatcher.
     */
    private void seekTo(int windowIndex, long windowPositionMs) {
        // When the dispatcher declines, the bar is redrawn at the unchanged position; a dispatched
        // seek is picked up through onPositionDiscontinuity.
        if (!seekDispatcher.dispatchSeek(player, windowIndex, windowPositionMs)) {
            updateProgress();
        }
    }

    /**
     * Clearing playWhenReady triggers onPlayerStateChanged, which swaps the buttons; both
     * listeners are then told of the pause.
     */
    @Override
    public void pause() {
        Timber.v("On Pause action");
        player.setPlayWhenReady(false);
        if (playPauseListener != null)
            playPauseListener.onActionPause();
        if (controlsListener != null)
            controlsListener.onActionPause();
    }

    @Override
    public void play() {
        Timber.v("On Play action");

        player.setPlayWhenReady(true);
        if (playPauseListener != null)
            playPauseListener.onActionPlay();
        if (controlsListener != null)
            controlsListener.onActionPlay();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        isAttachedToWindow = true;
        // Catches up on changes missed while detached, since every update was skipped then.
        updateAll();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isAttachedToWindow = false;
        // Stops the progress loop and any pending hide so no callbacks run on a detached view.
        removeCallbacks(updateProgressAction);
        removeCallbacks(hideAction);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Media keys are tried first; any handled key also brings the controls back into view.
        boolean handled = dispatchMediaKeyEvent(event) || super.dispatchKeyEvent(event);
        if (handled) {
            show();
        }
        return handled;
    }

    /**
     * Dispatches a media key to a player.
     *
     * @param event The key event to dispatch.
     * @return Whether the event was handled by the player.
     */
    @Override
    public boolean dispatchMediaKeyEvent(KeyEvent event) {
        // No Op
        return false;
    }

    @Override
    public boolean isPlayerPrepared() {
        return isPlayerPrepared;
    }

    @Override
    public void updateSizeFormat(int sizeFormat) {
        this.videoSizeFormat = sizeFormat;
    }

    @Override
    public void initFocus() {
        // No Op
    }

    @Override
    public void hide() {
        // No Op
    }

    @Override
    public void setAspectListener(PlaybackAspectListener listener) {
        // No Op
    }

    @Override
    public void setResetOrientationListener(PlaybackResetOrientationListener listener) {
        // No Op
    }

    /**
     * Hook run right after READY is reported to the controls listener; subclasses can override it.
     */
    protected void onVideoReady() {
        // No Op
    }

    /**
     * Routes player events and button clicks back into the view's update and action methods.
     */
    private final class ComponentListener implements Player.EventListener, OnClickListener {

        // Player.EventListener implementation
        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
            // A new timeline can change seekability and the duration the bar is scaled against.
            updateNavigation();
            updateProgress();
        }

        @Override
        public void onTracksChanged(TrackGroupArray ignored1, TrackSelectionArray ignored2) {
            // No Op
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
            // No Op
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            updatePlayPauseButton();
            updateProgress();

            // Prepared state and the ready/complete callbacks change only while a controls
            // listener is set; without one isPlayerPrepared keeps its value.
            if (controlsListener != null) {
                if (playbackState == ExoPlayer.STATE_READY) {
                    // READY is reported again after each rebuffer, so these callbacks can run
                    // several times for one video.
                    isPlayerPrepared = true;
                    controlsListener.onActionVideoReady();
                    onVideoReady();
                }

                if (playbackState == ExoPlayer.STATE_ENDED) {
                    isPlayerPrepared = false;
                    controlsListener.onActionVideoComplete();
                }
            }
        }

        @Override
        public void onRepeatModeChanged(int mode) {
            // No Op
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean isEnabled) {
            // No Op
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            if (controlsListener != null) {
                controlsListener.onActionError();
            }
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            // Seeks and window transitions make the position jump, so the bar is redrawn at once
            // instead of waiting for the next scheduled tick.
            updateNavigation();
            updateProgress();
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters params) {
            // No Op
        }

        @Override
        public void onSeekProcessed() {
            // No Op
        }


        // OnClickListener implementation

        @Override
        public void onClick(View view) {
            // Clicks are ignored without a player because play and pause call into it; the
            // analytics event is logged before acting.
            if (player != null) {
                if (view == playButton) {
                    AnalyticsManager.logEvent(R.string.event_video_play_pressed);
                    play();
                } else if (view == pauseButton) {
                    AnalyticsManager.logEvent(R.string.event_video_pause_pressed);
                    pause();
                }
            }
        }
    }
}
