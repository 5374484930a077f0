/*
 * Builds an on-screen playback control overlay for an ExoPlayer, with play/pause, seek bar,
 * next/previous, jump, aspect, zoom, minimize, favorite, caption and audio-track controls, whose
 * set of visible buttons depends on theme and constants flags, TV mode, the current size format
 * and the attached episode. One inner ComponentListener receives player events, seek bar drags and
 * every button click, and routes them to private actions that either drive the player directly or
 * forward to the registered listener interfaces. setPlayer attaches the player and episode, and
 * updateSizeFormat switches which buttons apply. The overlay fades in and out, and a pending
 * hideAction hides it after showTimeoutMs, with the deadline kept in hideAtMs across detach and
 * reattach. Play/pause, navigation and progress refreshes do nothing unless the view is both
 * visible and attached, so showing or attaching it triggers a full refresh.
 */
package com.prinorix.playback.player;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.app.Common;
import com.prinorix.entity.Video;
import com.prinorix.manager.AnalyticsManager;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Constants;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.manager.configuration.forms.Option;
import com.prinorix.playback.VideoSizeFormat;
import com.prinorix.ui.utils.PressedEffectStateListDrawable;
import com.prinorix.utils.CODESViewUtils;
import com.prinorix.utils.DialogUtils;
import com.prinorix.utils.StringUtils;
import com.prinorix.utils.Utils;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

import java8.util.Optional;

import timber.log.Timber;

public class PlaybackControlView extends AbstractPlaybackControl {
    /**
     * Step added by the media fast-forward key: 15 seconds past the current position, clamped to
     * the duration.
     */
    public static final int DEFAULT_FAST_FORWARD_MS = 15000;
    /**
     * Controls auto-hide 5 seconds after the last show or interaction unless setShowTimeoutMs
     * changes this.
     */
    public static final int DEFAULT_SHOW_TIMEOUT_MS = 5000;

    /**
     * Seeks the given player when there is one and reports true even for a null player, so seekTo
     * never takes its snap-back path with this dispatcher.
     */
    public static final SeekDispatcher DEFAULT_SEEK_DISPATCHER =
        (player, windowIndex, positionMs) -> {
            if (player != null) {
                player.seekTo(windowIndex, positionMs);
            }
            return true;
        };

    /**
     * Seek bar resolution: progress runs 0..1000 regardless of media length, so one step of a
     * 10-minute (600,000 ms) video is 600 ms.
     */
    private static final int PROGRESS_BAR_MAX = 1000;

    /**
     * Single receiver for player events, seek bar changes and clicks; it is added to the player in
     * setPlayer and removed from the previous player when the player is replaced.
     */
    private final ComponentListener componentListener;
    /**
     * Theme and constants are read once when the view is built; each feature flag below maps them
     * and falls back to false when the configuration is absent.
     */
    Optional<Theme> theme = ConfigurationManager.getTheme();
    Optional<Constants> constants = ConfigurationManager.getConstants();

    // Views
    @Nullable
    protected final ImageView zoomButton;
    @Nullable
    protected final ImageView minimizeButton;

    private final TextView durationView;
    private final TextView positionView;

    protected final SeekBar progressBar;
    protected final View closedCaptionsButton;
    protected final CheckBox favoriteButton;
    protected final ImageView playButton;
    protected final ImageView pauseButton;
    protected final ImageView aspectButton;
    protected final ImageView forwardButton;
    protected final ImageView backwardButton;
    protected final ImageView rewindButton;
    protected final ImageView resetOrientationButton;
    protected final ImageView jumpButton;
    /**
     * Not final because updateSmallExitButton reassigns it on every size-format change; it stays
     * null on TV.
     */
    protected View smallExitButton;

    // Feature Flags
    private final boolean videoSmallBackButtonEnabled = theme.map(Theme::isVideoSmallBackButtonEnabled).orElse(false);
    private final boolean jumpEnabled = constants.map(Constants::isJumpEnabled).orElse(false);
    /**
     * The favorites flag is evaluated with true off TV and false on TV.
     */
    private final boolean favoritesEnabled = constants.map(c -> c.isFavoritesEnabled(!Common.isTV())).orElse(false);
    private final boolean videoRotationEnabled = constants.map(Constants::videoRotationEnabled).orElse(false);
    private final boolean disableFeatureNextPrevious = theme.map(Theme::isDisableFeatureNextPrevious).orElse(false);
    /**
     * Starts as FULL; updateSizeFormat changes it, and FLOATING suppresses the controls entirely
     * in show and showWithoutAnimation.
     */
    private int videoSizeFormat = VideoSizeFormat.FULL;

    // Listeners
    private VisibilityListener visibilityListener;
    private PlaybackControlsListener controlsListener;
    private PlaybackAspectListener aspectListener;
    private PlaybackPlayPauseListener playPauseListener;
    private PlaybackResetOrientationListener resetOrientationListener;

    // Player
    Video episode;
    /**
     * May be null; every method that touches the player checks it first, and most button actions
     * are ignored without one.
     */
    private ExoPlayer player;
    private SeekDispatcher seekDispatcher;
    private int fastForwardMs;
    private int showTimeoutMs;

    // Tracking
    private final Timeline.Window currentWindow;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch; while set, updateProgress leaves
     * the position label and bar thumb alone so the user's scrub is not overwritten.
     */
    private boolean dragging;
    /**
     * Tracked from the attach and detach callbacks; update methods and posting of hideAction are
     * skipped while false.
     */
    private boolean isAttachedToWindow;
    /**
     * When true, the jump, next and previous buttons are hidden.
     */
    private boolean isLocalStoredVideo;
    /**
     * Reset to false by every setPlayer call, set true when the player reaches STATE_READY and
     * false at STATE_ENDED.
     */
    private boolean isPlayerPrepared;
    /**
     * Kept as one Runnable instance so removeCallbacks can cancel exactly the hide that
     * postDelayed scheduled.
     */
    private final Runnable hideAction = this::hide;

    // Formating
    private final StringBuilder formatBuilder;
    /**
     * Writes into formatBuilder, which stringForTime clears before each use because Formatter
     * appends.
     */
    private final Formatter formatter;
    /**
     * Set from setPlayer; true shows the reset-orientation button and hides the aspect button.
     */
    protected boolean is360Video;
    /**
     * Uptime deadline in ms for the auto-hide, or C.TIME_UNSET when none is pending; kept so
     * onAttachedToWindow can repost the remaining delay.
     */
    private long hideAtMs;

    public PlaybackControlView(Context context) {
        this(context, null);
    }

    public PlaybackControlView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * componentListener is created before any button is looked up because setUpButton, the zoom
     * setup and updateSmallExitButton attach it to the views.
     */
    public PlaybackControlView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        int controllerLayoutId = getLayoutId();

        fastForwardMs = DEFAULT_FAST_FORWARD_MS;
        showTimeoutMs = DEFAULT_SHOW_TIMEOUT_MS;
        currentWindow = new Timeline.Window();
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
        componentListener = new ComponentListener();
        seekDispatcher = DEFAULT_SEEK_DISPATCHER;

        // Inflates the layout as children of this view, so every findViewById below searches those
        // children.
        LayoutInflater.from(context).inflate(controllerLayoutId, this);
        // Lets child buttons such as play/pause take focus before this container, which D-pad
        // navigation relies on.
        setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

        // Initialze Buttons
        updateSmallExitButton();
        aspectButton = findViewById(R.id.button_aspect_change);

        // The closed captions button is only looked up off TV; on TV it stays null and each later
        // use is behind the same isTV check.
        if (!Common.isTV()) {
            closedCaptionsButton = findViewById(R.id.button_closed_captions);
        } else {
            closedCaptionsButton = null;
        }
        jumpButton = findViewById(R.id.button_jump);
        // setUpButton skips views the layout lacks; for present ones it installs the
        // pressed-effect drawable and the shared click listener.
        setUpButton(jumpButton, R.drawable.jump_icon);
        resetOrientationButton = findViewById(R.id.button_reset_orientation);
        setUpButton(resetOrientationButton, R.drawable.gyro);
        backwardButton = findViewById(R.id.button_backward);
        setUpButton(backwardButton, R.drawable.previous_button);
        rewindButton = findViewById(R.id.button_rewind);
        setUpButton(rewindButton, R.drawable.rewind_button);
        playButton = findViewById(R.id.button_play);
        setUpButton(playButton, R.drawable.play_button);
        pauseButton = findViewById(R.id.button_pause);
        setUpButton(pauseButton, R.drawable.pause_button);
        forwardButton = findViewById(R.id.button_forward);
        setUpButton(forwardButton, R.drawable.next_button);
        favoriteButton = findViewById(R.id.checkFaveBtn);
        minimizeButton = findViewById(R.id.minimizeButton);
        setUpButton(minimizeButton, R.drawable.video_minimize_button);
        zoomButton = findViewById(R.id.button_zoom);
        // The zoom button is optional in the layout; its icon and visibility come from
        // updateZoomButton.
        if (null != zoomButton) {
            zoomButton.setOnClickListener(componentListener);
            updateZoomButton();
        }

        durationView = findViewById(R.id.exo_duration);
        positionView = findViewById(R.id.exo_position);
        progressBar = findViewById(R.id.exo_progress);
        progressBar.setOnSeekBarChangeListener(componentListener);
        // Matches the scale used by progressBarValue and positionValue.
        progressBar.setMax(PROGRESS_BAR_MAX);
        // The aspect and captions buttons keep the layout's images here; updateAspectButtonState
        // later chooses the aspect icon.
        aspectButton.setOnClickListener(componentListener);
        if (!Common.isTV()) {
            closedCaptionsButton.setOnClickListener(componentListener);
        }
        resetOrientationButton.setOnClickListener(componentListener);
    }

    /**
     * Off TV the exit button is shown only when the theme enables it and the size format is full
     * screen, at 30 dp wide; otherwise it is hidden and its width collapsed to 0. On TV the field
     * is cleared.
     */
    private void updateSmallExitButton() {
        if (!Common.isTV()) {
            smallExitButton = findViewById(R.id.button_exit_small);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) smallExitButton.getLayoutParams();

            if (videoSmallBackButtonEnabled
                && VideoSizeFormat.fullScreenMode(videoSizeFormat)) {
                smallExitButton.setVisibility(VISIBLE);
                smallExitButton.setOnClickListener(componentListener);
                params.width = Utils.convertDpToPixels(30);
            } else {
                smallExitButton.setVisibility(GONE);
                params.width = 0;
            }

            smallExitButton.setLayoutParams(params);
        } else {
            smallExitButton = null;
        }
    }

    /**
     * Accepts null so optional layout views can be passed straight from findViewById.
     */
    private void setUpButton(@Nullable ImageView button, @DrawableRes int drawableRes) {
        if (button != null) {
            button.setImageDrawable(wrapButtonDrawable(drawableRes));
            button.setOnClickListener(componentListener);
        }
    }

    /**
     * Protected so subclasses can supply a different wrapper; the resource drawable is wrapped in
     * PressedEffectStateListDrawable.
     */
    protected Drawable wrapButtonDrawable(@DrawableRes int drawableRes) {
        return new PressedEffectStateListDrawable(getResources().getDrawable(drawableRes));
    }

    @Override
    public void setPlayPauseListener(PlaybackPlayPauseListener playPauseListener) {
        this.playPauseListener = playPauseListener;
    }

    @Override
    public void setAspectListener(PlaybackAspectListener aspectListener) {
        this.aspectListener = aspectListener;
    }

    @Override
    public void setResetOrientationListener(PlaybackResetOrientationListener resetOrientationListener) {
        this.resetOrientationListener = resetOrientationListener;
    }

    @Override
    public void setControlsListener(PlaybackControlsListener controlsListener) {
        this.controlsListener = controlsListener;
    }

    public ExoPlayer getPlayer() {
        return player;
    }

    /**
     * Sets the {@link ExoPlayer} to control.
     *
     * @param player The {@link ExoPlayer} to control.
     */
    @Override
    public void setPlayer(ExoPlayer player, Video episode, boolean isProjectable, boolean hasStoredLocalVideo) {
        this.episode = episode;
        this.is360Video = isProjectable;
        this.isLocalStoredVideo = hasStoredLocalVideo;
        this.isPlayerPrepared = false;
        if (this.player == player) {
            return;
        }
        if (this.player != null) {
            this.player.removeListener(componentListener);
        }
        this.player = player;

        if (player != null) {
            player.addListener(componentListener);
        }
        updateAll();
    }

    /**
     * Sets the {@link VisibilityListener}.
     *
     * @param listener The listener to be notified about visibility changes.
     */
    @Override
    public void setVisibilityListener(VisibilityListener listener) {
        visibilityListener = listener;
    }

    @Override
    public void setSeekDispatcher(@Nullable SeekDispatcher seekDispatcher) {
        // A null argument restores the default, so seekTo can always call the dispatcher without a
        // null check.
        this.seekDispatcher = seekDispatcher == null ? DEFAULT_SEEK_DISPATCHER : seekDispatcher;
    }

    /**
     * Sets the fast forward increment in milliseconds.
     *
     * @param fastForwardMs The fast forward increment in milliseconds.
     */
    public void setFastForwardIncrementMs(int fastForwardMs) {
        // A value of zero or less makes the fast-forward media key do nothing.
        this.fastForwardMs = fastForwardMs;
        updateNavigation();
    }

    /**
     * Returns the playback controls timeout. The playback controls are automatically hidden after
     * this duration of time has elapsed without user input.
     *
     * @return The timeout in milliseconds. A non-positive value will cause the controller to remain
     *     visible indefinitely.
     */
    @Override
    public int getShowTimeoutMs() {
        return showTimeoutMs;
    }

    /**
     * Sets the playback controls timeout. The playback controls are automatically hidden after this
     * duration of time has elapsed without user input.
     *
     * @param showTimeoutMs The timeout in milliseconds. A non-positive value will cause the controller
     *     to remain visible indefinitely.
     */
    @Override
    public void setShowTimeoutMs(int showTimeoutMs) {
        this.showTimeoutMs = showTimeoutMs;
    }

    /** Shows the playback controls. */
    @Override
    public void show() {
        if (videoSizeFormat == VideoSizeFormat.FLOATING) {
            return;
        }
        if (!isVisible()) {
            setAlpha(0);

            animate().setDuration(500).alpha(1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    showWithoutAnimation();
                }
            });
        }
        hideAfterTimeout();
    }

    /**
     * updateAll must run after setVisibility because every update method returns early while the
     * view is not visible.
     */
    private void showWithoutAnimation() {
        if (videoSizeFormat == VideoSizeFormat.FLOATING) {
            return;
        }

        setVisibility(VISIBLE);

        if (visibilityListener != null) {
            visibilityListener.onVisibilityChange(getVisibility());
        }
        updateAll();
        requestPlayPauseFocus();
    }

    /** Hides the controller. */
    @Override
    public void hide() {
        if (isVisible()) {
            setAlpha(1);

            animate().setDuration(500).alpha(0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    hideWithoutAnimation();
                }
            });
        }
    }

    /**
     * Cancels both pending progress updates and the auto-hide, and clears hideAtMs so a later
     * reattach does not schedule another hide.
     */
    private void hideWithoutAnimation() {
        setVisibility(GONE);

        if (visibilityListener != null) {
            visibilityListener.onVisibilityChange(getVisibility());
        }
        removeCallbacks(updateProgressAction);
        removeCallbacks(hideAction);
        hideAtMs = C.TIME_UNSET;
    }

    /** Returns whether the controller is currently visible. */
    @Override
    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Any earlier pending hide is cancelled first. The deadline is recorded even while detached so
     * onAttachedToWindow can post it later; with showTimeoutMs 5000 at uptime 100000, hideAtMs
     * becomes 105000. A non-positive timeout leaves the controls visible.
     */
    private void hideAfterTimeout() {
        removeCallbacks(hideAction);
        if (showTimeoutMs > 0) {
            hideAtMs = SystemClock.uptimeMillis() + showTimeoutMs;
            if (isAttachedToWindow) {
                postDelayed(hideAction, showTimeoutMs);
            }
        } else {
            hideAtMs = C.TIME_UNSET;
        }
    }

    /**
     * Each step returns early unless the view is visible and attached, so calling this while
     * hidden changes nothing.
     */
    private void updateAll() {
        updatePlayPauseButton();
        updateNavigation();
        updateProgress();
    }

    @Override
    public void initFocus() {
    }

    /**
     * Exactly one of play/pause is visible, chosen from playWhenReady. If the button about to be
     * hidden holds focus, focus moves to the other: playing with play focused hides play and
     * focuses pause.
     */
    private void updatePlayPauseButton() {
        if (!isVisible() || !isAttachedToWindow) {
            return;
        }
        boolean requestPlayPauseFocus = false;
        boolean playing = player != null && player.getPlayWhenReady();
        if (playButton != null) {
            requestPlayPauseFocus |= playing && playButton.isFocused();
            playButton.setVisibility(playing ? GONE : VISIBLE);
        }
        if (pauseButton != null) {
            requestPlayPauseFocus |= !playing && pauseButton.isFocused();
            pauseButton.setVisibility(playing ? VISIBLE : GONE);
        }
        if (requestPlayPauseFocus) {
            requestPlayPauseFocus();
        }
    }

    private void updateNavigation() {
        if (!isVisible() || !isAttachedToWindow) {
            return;
        }
        // No player means no timeline, which leaves seeking disabled.
        Timeline timeline = player != null ? player.getCurrentTimeline() : null;
        boolean enableSeeking = false;
        boolean haveNonEmptyTimeline = timeline != null && !timeline.isEmpty();
        // Seekability comes from the current window of a non-empty timeline; an empty timeline
        // disables the seek bar.
        if (haveNonEmptyTimeline) {
            int windowIndex = player.getCurrentWindowIndex();
            timeline.getWindow(windowIndex, currentWindow);
            enableSeeking = currentWindow.isSeekable;
        }
        if (null != progressBar) {
            progressBar.setEnabled(enableSeeking);
        }

        resetOrientationButton.setVisibility((is360Video) ? VISIBLE : GONE);
        updateAspectButtonState();
        if (!Common.isTV()) {
            updateClosedCaptionsButtonState();
        }
        // Hidden for locally stored videos, and the jumpEnabled check below hides it whatever that
        // gave.
        jumpButton.setVisibility(isLocalStoredVideo ? GONE : VISIBLE);
        if (!jumpEnabled) {
            jumpButton.setVisibility(GONE);
        }

        updateForwardBackwardButtons();
        updateFavoritesButton();

        // Live episodes hide the bar and duration, dim and disable rewind and show "LIVE" in the
        // position label, which updateProgress then leaves unchanged for live episodes. Non-live
        // episodes restore the bar, duration and rewind.
        if (null != episode && null != progressBar) {
            if (episode.isLive()) {
                progressBar.setVisibility(GONE);
                durationView.setVisibility(GONE);
                rewindButton.setEnabled(false);
                rewindButton.setAlpha(0.5f);
                positionView.setText("LIVE");
            } else {
                progressBar.setVisibility(VISIBLE);
                durationView.setVisibility(VISIBLE);
                rewindButton.setAlpha(1f);
                rewindButton.setEnabled(true);
            }
        }
    }

    /**
     * Off TV, the button is shown only when favorites are enabled and the format is full screen.
     * When the episode or local content manager is missing, it returns without changing the
     * current visibility. The old listener is cleared before setChecked so setting the stored
     * state does not fire an add or remove.
     */
    private void updateFavoritesButton() {
        if (!Common.isTV()) {
            if (favoritesEnabled
                && VideoSizeFormat.fullScreenMode(videoSizeFormat)) {
                if (episode == null || App.graph() == null || App.graph().localContentManager() == null) {
                    return;
                }

                favoriteButton.setVisibility(VISIBLE);
                favoriteButton.setOnCheckedChangeListener(null);
                favoriteButton.setChecked(episode.isFavorite());
                PlaybackControlView view = this;
                favoriteButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    // Without a token, a check is reverted with a toast. The revert calls back
                    // with isChecked false, which returns at once, and a user uncheck also does
                    // nothing.
                    if (TextUtils.isEmpty(App.getInstance().getToken())) {
                        if (!isChecked) return;
                        AnalyticsManager.logEventWithUserState(R.string.event_selected_add_favorite);
                        buttonView.setChecked(false);
                        DialogUtils.showShortToast(view.getContext(), buttonView.getContext().getString(R.string.favorite_mark_description));
                        return;
                    }
                    // Checked adds the episode to favorites; unchecked deletes it by its primary
                    // id.
                    if (buttonView.isChecked()) {
                        AnalyticsManager.logEventWithUserState(R.string.event_selected_add_favorite);
                        App.graph().localContentManager().addFavorite(view.episode);
                    } else {
                        AnalyticsManager.logEventWithUserState(R.string.event_selected_remove_favorite);
                        App.graph().localContentManager().deleteFavorite(view.episode.getPrimaryId());
                    }
                });
            } else {
                favoriteButton.setVisibility(GONE);
            }
        }
    }

    /**
     * The minimize button appears only in COMPACT format.
     */
    private void updateMinimizeButton() {
        if (videoSizeFormat == VideoSizeFormat.COMPACT) {
            CODESViewUtils.setVisibility(minimizeButton, VISIBLE);
        } else {
            CODESViewUtils.setVisibility(minimizeButton, GONE);
        }
    }

    /**
     * Shown when the debug rotation flag or the rotation constant is on; the icon is expand in
     * COMPACT and contract in FULL, and other formats keep the last icon set.
     */
    private void updateZoomButton() {
        if (null != zoomButton) {
            boolean shouldShowZoomButton = Common.DEBUG_VIDEO_ROTATION || videoRotationEnabled;

            if (shouldShowZoomButton) {
                CODESViewUtils.setVisibility(zoomButton, VISIBLE);

                if (videoSizeFormat == VideoSizeFormat.COMPACT) {
                    zoomButton.setImageResource(R.drawable.video_expand_button);
                } else if (videoSizeFormat == VideoSizeFormat.FULL) {
                    zoomButton.setImageResource(R.drawable.video_contract_button);
                }
            } else {
                CODESViewUtils.setVisibility(zoomButton, GONE);
            }
        }
    }

    /**
     * Hides the next/previous video buttons when the next / previous feature is
     * disabled in the theme for non-episode videos, for locally stored videos and
     * outside full screen mode.
     */
    private void updateForwardBackwardButtons() {
        // With the theme flag on, an episode of type "movie" hides both buttons, while type
        // "Episode" matches case-insensitively and keeps them unless the video is local or the
        // format is not full screen.
        boolean shouldHidePlayListFeature = (disableFeatureNextPrevious
            && episode != null
            && !"episode".equalsIgnoreCase(episode.getVideoType()))
            || isLocalStoredVideo
            || !VideoSizeFormat.fullScreenMode(videoSizeFormat);

        int visibility = shouldHidePlayListFeature ? View.GONE : View.VISIBLE;

        forwardButton.setVisibility(visibility);
        backwardButton.setVisibility(visibility);
    }

    /**
     * Shown and enabled only for non-360 video in full screen; resizeMode 2 shows the min icon and
     * any other value the max icon, matching the 0/2 toggle in aspectChange.
     */
    protected void updateAspectButtonState() {
        boolean enabled = !is360Video
            && VideoSizeFormat.fullScreenMode(videoSizeFormat);

        aspectButton.setVisibility(enabled ? VISIBLE : GONE);
        aspectButton.setEnabled(enabled);
        if (enabled) {
            if (resizeMode == 2) {
                aspectButton.setImageResource(R.drawable.button_background_width_min);
            } else {
                aspectButton.setImageResource(R.drawable.button_background_width_max);
            }
        }
    }

    /**
     * Asks controlsListener whether captions exist; without them the button is invisible, disabled
     * and 0 px wide, and with them 30 dp wide. It is only called off TV, where the button exists.
     */
    protected void updateClosedCaptionsButtonState() {
        boolean hasClosedCaptions = getContext() != null && controlsListener != null && controlsListener.getHasClosedCaptions();
        closedCaptionsButton.setVisibility(hasClosedCaptions ? VISIBLE : INVISIBLE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) closedCaptionsButton.getLayoutParams();

        if (hasClosedCaptions) {
            params.width = Utils.convertDpToPixels(30);
        } else {
            params.width = 0;
        }

        closedCaptionsButton.setLayoutParams(params);
        closedCaptionsButton.setEnabled(hasClosedCaptions);
    }

    @Override
    protected void updateProgress() {
        if (!isVisible() || !isAttachedToWindow) {
            return;
        }
        long duration = player == null ? 0 : player.getDuration();
        long position = player == null ? 0 : player.getCurrentPosition();
        if (null != durationView) {
            durationView.setText(stringForTime(duration));
        }
        if (positionView != null && !dragging && null != episode && !episode.isLive()) {
            positionView.setText(stringForTime(position));
        }
        if (null != progressBar) {
            if (!dragging) {
                progressBar.setProgress(progressBarValue(position));
            }
            long bufferedPosition = player != null ? player.getBufferedPosition() : 0;
            progressBar.setSecondaryProgress(progressBarValue(bufferedPosition));
        }
        // Remove scheduled updates.
        removeCallbacks(updateProgressAction);
        // Schedule an update if necessary.
        scheduleUpdatingProgress(position, player);
    }

    /**
     * Cancels the queued progress refresh; restartProgressUpdates posts a new one to run
     * immediately.
     */
    protected void stopProgressUpdates() {
        removeCallbacks(updateProgressAction);
    }

    protected void restartProgressUpdates() {
        post(updateProgressAction);
    }

    /**
     * Focuses whichever of play or pause is currently meant to be visible for the player's state.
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
     * Rounds to the nearest second and formats without hours when under one hour: 3,725,400 ms
     * gives 3725 s, shown "1:02:05"; 65,499 ms gives 65 s, shown "01:05". C.TIME_UNSET shows as
     * "00:00".
     */
    private String stringForTime(long timeMs) {
        if (timeMs == C.TIME_UNSET) {
            timeMs = 0;
        }
        long totalSeconds = (timeMs + 500) / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        formatBuilder.setLength(0);
        return hours > 0
            ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
            : formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * Maps a position to the 0..1000 scale: 90,000 ms of 600,000 gives 90,000 × 1000 / 600,000 =
     * 150. An unknown or zero duration gives 0, which also avoids dividing by zero.
     */
    private int progressBarValue(long position) {
        long duration = player == null ? C.TIME_UNSET : player.getDuration();
        return duration == C.TIME_UNSET || duration == 0
            ? 0
            : (int) ((position * PROGRESS_BAR_MAX) / duration);
    }

    /**
     * Inverse of progressBarValue: progress 150 of a 600,000 ms duration gives 600,000 × 150 /
     * 1000 = 90,000 ms; an unknown duration gives 0.
     */
    private long positionValue(int progress) {
        long duration = player == null ? C.TIME_UNSET : player.getDuration();
        return duration == C.TIME_UNSET ? 0 : (duration * progress) / PROGRESS_BAR_MAX;
    }

    @Override
    public void rewind() {
        Timber.v("On rewind action");
        seekTo(0);
        play();
    }

    /**
     * Adds fastForwardMs and clamps to the duration: at 590,000 ms of 600,000 the target 605,000
     * becomes 600,000.
     */
    private void fastForward() {
        if (fastForwardMs <= 0) {
            return;
        }
        if (player != null) {
            long targetPosition = player.getCurrentPosition() + fastForwardMs;
            seekTo(Math.min(targetPosition, player.getDuration()));
        }
    }

    /**
     * Seeks within the current window; nothing happens without a player.
     */
    private void seekTo(long positionMs) {
        if (player != null) {
            seekTo(player.getCurrentWindowIndex(), positionMs);
        }
    }

    /**
     * When the dispatcher declines the seek, updateProgress moves the thumb back to the real
     * position.
     */
    private void seekTo(int windowIndex, long positionMs) {
        boolean dispatched = seekDispatcher.dispatchSeek(player, windowIndex, positionMs);
        if (!dispatched) {
            // The seek wasn't dispatched then the progress bar scrubber will be in the wrong position.
            // Trigger a progress update to snap it back.
            updateProgress();
        }
    }

    /**
     * The view does not move the player itself; playlist navigation is left to controlsListener.
     */
    private void next() {
        Timber.v("On next action");
        if (controlsListener != null) {
            controlsListener.onActionNextVideo();
        }

    }

    private void previous() {
        Timber.v("On previous action");
        if (controlsListener != null) {
            controlsListener.onActionPreviousVideo();
        }
    }

    private void resetOrientation() {
        Timber.v("On reset orientation action");
        if (resetOrientationListener != null) {
            resetOrientationListener.onActionResetOrientation();
        }
    }

    /**
     * The animation runs even when no controlsListener is registered.
     */
    private void jump() {
        Timber.v("On jump action");
        if (controlsListener != null) {
            controlsListener.onActionJump();
        }
        Animation rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_jump);
        jumpButton.startAnimation(rotateAnimation);
    }

    @Override
    public void pause() {
        Timber.v("On Pause action");
        if (player != null) {
            player.setPlayWhenReady(false);
        }
        if (playPauseListener != null) {
            playPauseListener.onActionPause();
        }
        if (controlsListener != null) {
            controlsListener.onActionPause();
        }
    }

    @Override
    public void play() {
        Timber.v("On Play action");
        if (player != null) {
            player.setPlayWhenReady(true);
        }
        if (playPauseListener != null) {
            playPauseListener.onActionPlay();
        }
        if (controlsListener != null) {
            controlsListener.onActionPlay();
        }
    }

    /**
     * Only acts when an aspectListener is registered; resizeMode 0 becomes 2 with the min icon,
     * and any other value becomes 0 with the max icon, and the new mode is passed to the listener.
     */
    private void aspectChange() {
        Timber.v("On aspect change action");
        if (aspectListener != null) {
            if (resizeMode == 0) {
                resizeMode = 2;
                aspectButton.setImageResource(R.drawable.button_background_width_min);
            } else {
                resizeMode = 0;
                aspectButton.setImageResource(R.drawable.button_background_width_max);
            }
            aspectListener.onActionAspect(resizeMode);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        isAttachedToWindow = true;
        if (hideAtMs != C.TIME_UNSET) {
            long delayMs = hideAtMs - SystemClock.uptimeMillis();
            if (delayMs <= 0) {
                hide();
            } else {
                postDelayed(hideAction, delayMs);
            }
        }
        updateAll();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isAttachedToWindow = false;
        removeCallbacks(updateProgressAction);
        removeCallbacks(hideAction);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = dispatchMediaKeyEvent(event) || super.dispatchKeyEvent(event);
        if (handled) {
            show();
        }
        return handled;
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean dispatchMediaKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (player == null || !isHandledMediaKey(keyCode)) {
            return false;
        }

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                    fastForward();
                    break;
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                    rewind();
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    player.setPlayWhenReady(!player.getPlayWhenReady());
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    player.setPlayWhenReady(true);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    player.setPlayWhenReady(false);
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    next();
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    previous();
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                default:
                    break;
            }
        }

        show();
        return true;
    }

    @Override
    public boolean isPlayerPrepared() {
        return isPlayerPrepared;
    }

    @Override
    public void updateSizeFormat(int sizeFormat) {
        this.videoSizeFormat = sizeFormat;

        updateSmallExitButton();
        updateAspectButtonState();
        updateForwardBackwardButtons();
        updateFavoritesButton();
        updateMinimizeButton();
        updateZoomButton();

        if (videoSizeFormat == VideoSizeFormat.FLOATING) {
            hideWithoutAnimation();
        }
    }

    /**
     * Ignored without a player even when a listener is set; onZoomPressed follows the same rule.
     */
    private void onMinimizeButtonPressed() {
        if (null == player) {
            return;
        }

        if (null != controlsListener) {
            controlsListener.onMinimizeButtonPressed();
        }
    }

    protected void onZoomPressed() {
        if (null == player) {
            return;
        }

        if (null != controlsListener) {
            controlsListener.onZoomPressed();
        }
    }

    /**
     * The seven keys acted on by dispatchMediaKeyEvent; any other key falls through to normal
     * dispatch.
     */
    private static boolean isHandledMediaKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD
            || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND
            || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
            || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY
            || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE
            || keyCode == KeyEvent.KEYCODE_MEDIA_NEXT
            || keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS;
    }

    /**
     * Renderer indices passed to getTrackGroups: 1 for audio and 2 for text.
     */
    private static final int TRACK_AUDIO = 1;
    private static final int TRACK_TEXT = 2;

    /**
     * Allows a user to select captions and audio
     * from the current stream
     */
    protected void selectClosedCaptionsAndAudio() {
        if (player == null || controlsListener == null) {
            return;
        }

        DefaultTrackSelector trackSelector = controlsListener.getTrackSelector();
        if (trackSelector == null) {
            return;
        }

        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) {
            return;
        }

        // Determine which format of data is available.
        Boolean showCaptions = mappedTrackInfo.getTrackGroups(TRACK_TEXT).length > 0;
        Boolean showAudio = mappedTrackInfo.getTrackGroups(TRACK_AUDIO).length > 1;

        if (showCaptions && showAudio) {
            List<Option> options = new ArrayList<>();
            Option captionsOption = new Option();
            captionsOption.setText("Closed Captions");
            captionsOption.setValue("captions");
            options.add(captionsOption);

            Option audioOption = new Option();
            audioOption.setText("Audio");
            audioOption.setValue("audio");
            options.add(audioOption);

            Option cancelOption = new Option();
            cancelOption.setText("Cancel");
            cancelOption.setValue("cancel");
            options.add(cancelOption);

            Context context = getContext();
            if (Common.isTV()) {
                context = controlsListener.getListenerContext();
            }

            PlaybackControlView view = this;
            DialogUtils.showChoiceDialog(context, options, option -> {
                if (option == null) {
                    return;
                }

                if (option.getValue().equalsIgnoreCase("captions")) {
                    view.selectClosedCaptions();
                } else if (option.getValue().equalsIgnoreCase("audio")) {
                    view.selectAudioTrack();
                }
            });
        } else if (showCaptions) {
            selectClosedCaptions();
        } else if (showAudio) {
            selectAudioTrack();
        }
    }

    /**
     * Allows a user to select from captions available in the stream
     */
    protected void selectClosedCaptions() {
        if (player == null || controlsListener == null
            || episode == null || episode.getCaptions().size() <= 0) {
            return;
        }

        DefaultTrackSelector trackSelector = controlsListener.getTrackSelector();
        if (trackSelector == null) {
            return;
        }

        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) {
            return;
        }

        TrackGroupArray groups = mappedTrackInfo.getTrackGroups(TRACK_TEXT);

        List<Option> closedCaptions = new ArrayList<>();
        Option disabledCCOption = new Option();
        disabledCCOption.setText("Disable Closed Captions");
        disabledCCOption.setValue("disable");
        closedCaptions.add(disabledCCOption);

        for (int i = 0; i < groups.length; i++) {
            TrackGroup group = groups.get(i);
            if (group == null || group.getFormat(0) == null) {
                continue;
            }

            Format format = group.getFormat(0);
            if (format.language == null) {
                continue;
            }

            Option cc = new Option();
            cc.setText(StringUtils.getLanguageName(format.language));
            cc.setValue(format.language);
            closedCaptions.add(cc);
        }

        // Prevents the dialog from appearing when there are no subtitles; the disable option is always present
        if (closedCaptions.size() < 2) { return; }

        Context context = this.getContext();
        if (Common.isTV()) {
            context = controlsListener.getListenerContext();
        }

        PlaybackControlView view = this;
        DialogUtils.showChoiceDialog(context,
            closedCaptions,
            selected -> view.controlsListener.onClosedCaptionsChanged(selected.getValue()));
    }

    /**
     * Allows a user to select from audio tracks available in the stream
     */
    protected void selectAudioTrack() {
        if (player == null || controlsListener == null
            || episode == null) {
            return;
        }

        DefaultTrackSelector trackSelector = controlsListener.getTrackSelector();
        if (trackSelector == null) {
            return;
        }

        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) {
            return;
        }

        TrackGroupArray groups = mappedTrackInfo.getTrackGroups(TRACK_AUDIO);

        List<Option> audioTracks = new ArrayList<>();
        List<String> addedLanguages = new ArrayList<>();

        for (int i = 0; i < groups.length; i++) {
            TrackGroup group = groups.get(i);
            if (group == null || group.getFormat(0) == null) {
                continue;
            }

            Format format = group.getFormat(0);

            // Groups with languages en, en and es yield only the options en and es; groups without
            // a language are skipped.
            if (addedLanguages.contains(format.language)
                || format.language == null) {
                continue;
            }

            Option cc = new Option();
            cc.setText(StringUtils.getLanguageName(format.language));
            cc.setValue(format.language);
            audioTracks.add(cc);

            addedLanguages.add(format.language);
        }

        if (audioTracks.size() == 0) {
            return;
        }

        Context context = getContext();
        if (Common.isTV()) {
            context = controlsListener.getListenerContext();
        }

        PlaybackControlView view = this;
        DialogUtils.showChoiceDialog(context, audioTracks,
            selected -> view.controlsListener.onAudioTrackChanged(selected.getValue()));
    }

    /**
     * Forwards the exit tap as onActionHome, provided a player and listener exist.
     */
    protected void selectSmallExitButton() {
        if (player == null || controlsListener == null) {
            return;
        }
        controlsListener.onActionHome();
    }

    /**
     * Subclass hook run each time the player reports STATE_READY, after onActionVideoReady, and
     * only when a controlsListener is set.
     */
    protected void onVideoReady() {
    }

    /**
     * Converts the bar progress to milliseconds, seeks, restarts the hide timer and resumes
     * playback even if it was paused before the drag.
     */
    protected void jumpToSeekbarProgress(SeekBar seekBar) {
        if (player != null) {
            long progress = positionValue(seekBar.getProgress());
            seekTo(progress);
        }
        hideAfterTimeout();
        play();
    }

    /**
     * Called from the constructor before any view lookup; an overriding layout must provide the
     * same view ids.
     */
    protected int getLayoutId() {
        return R.layout.view_playback_control;
    }

    /**
     * Single handler shared by the player, the seek bar and all buttons, so the inner state of the
     * outer view (dragging, hideAction) is updated in one place.
     */
    private final class ComponentListener implements Player.EventListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener {

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Auto-hide is cancelled while the user drags; jumpToSeekbarProgress restarts it when
            // the drag ends.
            removeCallbacks(hideAction);
            dragging = true;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags update the label, since updateProgress skips the label while
            // dragging; live episodes keep "LIVE".
            if (fromUser && positionView != null && episode != null && !episode.isLive()) {
                positionView.setText(stringForTime(positionValue(progress)));
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Cleared before seeking so the next updateProgress moves the thumb again.
            dragging = false;
            jumpToSeekbarProgress(seekBar);
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            updatePlayPauseButton();
            updateProgress();

            if (null != controlsListener) {
                if (playbackState == Player.STATE_READY) {
                    isPlayerPrepared = true;
                    controlsListener.onActionVideoReady();
                    onVideoReady();
                }
                if (playbackState == Player.STATE_ENDED) {
                    isPlayerPrepared = false;
                    controlsListener.onActionVideoComplete();
                }

            }
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            updateNavigation();
            updateProgress();
        }

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
            updateNavigation();
            updateProgress();
        }

        @Override
        public void onClick(View view) {
            if (player != null) {
                if (view == aspectButton) {
                    AnalyticsManager.logEvent(R.string.event_video_aspect_ratio_changed);
                    aspectChange();
                } else if (!Common.isTV() && view == closedCaptionsButton) {
                    AnalyticsManager.logEvent(R.string.event_video_closed_caption_pressed);
                    selectClosedCaptionsAndAudio();
                } else if (view == jumpButton) {
                    AnalyticsManager.logEvent(R.string.event_video_jump_pressed);
                    jump();
                } else if (view == resetOrientationButton) {
                    AnalyticsManager.logEvent(R.string.event_video_reset_orientation_pressed);
                    resetOrientation();
                } else if (view == backwardButton) {
                    AnalyticsManager.logEvent(R.string.event_video_previous_pressed);
                    previous();
                } else if (view == rewindButton) {
                    AnalyticsManager.logEvent(R.string.event_video_rewind_pressed);
                    rewind();
                } else if (view == playButton) {
                    AnalyticsManager.logEvent(R.string.event_video_play_pressed);
                    play();
                } else if (view == pauseButton) {
                    AnalyticsManager.logEvent(R.string.event_video_pause_pressed);
                    pause();
                } else if (view == forwardButton) {
                    AnalyticsManager.logEvent(R.string.event_video_forward_pressed);
                    next();
                } else if (view == smallExitButton) {
                    AnalyticsManager.logEvent(R.string.event_video_home_pressed);
                    selectSmallExitButton();
                } else if (view == zoomButton) {
                    AnalyticsManager.logEvent(R.string.event_video_zoom_pressed);
                    onZoomPressed();
                } else if (null != minimizeButton && view == minimizeButton) {
                    AnalyticsManager.logEvent(R.string.event_video_minimize_pressed);
                    onMinimizeButtonPressed();
                }
            }
            hideAfterTimeout();
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
            // ignore
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            // ignore
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            if (controlsListener != null) {
                controlsListener.onActionError();
            }
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) { }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) { }

        @Override
        public void onTracksChanged(
            TrackGroupArray trackGroups, TrackSelectionArray trackSelections) { }

        @Override
        public void onSeekProcessed() { }
    }
}
