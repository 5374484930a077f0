/*
 * A FrameLayout shows a SimpleExoPlayer's video in an aspect-ratio frame. On top of the video it
 * layers a loading screen, episode info and cover, a watermark, a buffering indicator, subtitles,
 * an interaction overlay, a home button and a playback control view. setPlayer unbinds the
 * previous player, registers one shared ComponentListener on the new player and attaches a render
 * surface. Player state events then toggle the loading layout, shutter, subtitles and aspect
 * ratio, and start or stop a single-thread timer. That timer polls the playback position every 10
 * ms and reports rounded changes to a PlayerTimelineListener on the executor's thread, not the UI
 * thread. The videoSizeFormat field decides whether the watermark, cover and home button show;
 * controller callbacks feed aspect, orientation, play/pause and visibility changes back into the
 * view.
 */
package com.prinorix.video;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.app.Common;
import com.prinorix.entity.Video;
import com.prinorix.entity.cues.Interaction;
import com.prinorix.manager.AnalyticsManager;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.playback.InteractionLayout;
import com.prinorix.playback.VideoSizeFormat;
import com.prinorix.playback.player.AbstractPlaybackControl;
import com.prinorix.playback.player.PlaybackControlViewFactory;
import com.prinorix.ui.utils.PressedEffectStateListDrawable;
import com.prinorix.utils.CODESViewUtils;
import com.prinorix.utils.FontManager;
import com.prinorix.utils.StringUtils;
import com.prinorix.utils.Utils;
import com.prinorix.video.gles.RenderView;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.TextRenderer;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.SubtitleView;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import java8.util.Optional;

import timber.log.Timber;

public final class PlayerView extends FrameLayout implements RenderView.SurfaceListener, VRSensor.VRDeviceListener,
        AbstractPlaybackControl.PlaybackAspectListener, AbstractPlaybackControl.PlaybackResetOrientationListener,
        View.OnClickListener, AbstractPlaybackControl.VisibilityListener, AbstractPlaybackControl.PlaybackPlayPauseListener, RenderView.SingleTouchListener {

    /**
     * Runnable run repeatedly by the executor; it holds the player and the listener only through
     * weak references, and reports a position only when its rounded value differs from the last
     * one reported.
     */
    private static class CuesTimer implements Runnable {

        private final WeakReference<Player> playerRef;
        private final WeakReference<PlayerTimelineListener> listenerRef;
        /**
         * Starts at -1 so the first non-negative position always counts as a change and is
         * reported.
         */
        private long lastPositionMs = -1;

        /**
         * This constant declares count of cue checking per second. to provide cues with ms our max count can be 1000
         */
        private static final float CUE_TIMES_IN_SECOND = 50.0f;

        CuesTimer(@NonNull final Player player, final PlayerTimelineListener listener) {
            playerRef = new WeakReference<>(player);
            listenerRef = new WeakReference<>(listener);
        }

        @Override
        public void run() {
            final Player player = playerRef.get();
            if (player != null) {
                //try to round to desired precision.
                //Round method return integer, i.e. remove alpha
                long position = (long) (Math.round(player.getCurrentPosition() / 1000f * CUE_TIMES_IN_SECOND) / CUE_TIMES_IN_SECOND * 1000f);
                // Negative results are skipped, and the stored position only advances when a
                // report is attempted.
                if (position >= 0 && lastPositionMs != position) {
                    lastPositionMs = position;
                    PlayerTimelineListener listener = listenerRef.get();
                    if (listener != null) {
                        listener.onPlayerTimelineChanged(lastPositionMs);
                    }
                }
            }
        }
    }

    /**
     * Null whenever no timer is running; initTimer replaces it and destroyTimer shuts it down and
     * clears it.
     */
    private ScheduledThreadPoolExecutor executor;

    /**
     * Notified when the home button is clicked, after the analytics event is logged.
     */
    public interface PlaybackHomeActionListener {
        void onActionHome();
    }

    /**
     * Called from the timer thread with positions rounded to 20 ms steps.
     */
    public interface PlayerTimelineListener {
        void onPlayerTimelineChanged(long currentPositionMs);
    }

    /**
     * Drives visibility of the watermark, cover, info text and home button; changed only through
     * updateVideoSizeFormat.
     */
    private int videoSizeFormat = VideoSizeFormat.FULL;
    @SuppressWarnings("FieldCanBeLocal")
    private final ComponentListener componentListener;
    private final AspectRatioFrameLayout contentFrame;
    private final View shutterView;
    private final ImageView bufferingIndicator;
    /**
     * When no theme is configured, every flag derived below is false and the edge margin is 0;
     * those values are fixed for the lifetime of the view.
     */
    private Optional<Theme> theme = ConfigurationManager.getTheme();
    private final boolean playerHideControls = theme
            .map(Theme::playerHideControls)
            .orElse(false);
    private final boolean bufferingIndicatorEnabled = theme
            .map(Theme::isBufferingIndicatorEnabled)
            .orElse(false);
    private boolean smallBackButtonEnabled = theme
            .map(Theme::isVideoSmallBackButtonEnabled)
            .orElse(false);
    private final int edgeMarginPx = theme
            .map(Theme::getEdgeMarginPx)
            .orElse(0);

    private final ImageView watermarkView;
    private final View loadingLayout;
    private final ImageView homeButton;
    private final TextView loadingShowTitleText;
    private final TextView loadingEpisodeTitleText;
    private final View loadingDimView;
    private final View textInfoLayer;
    private final View episodeInfoLayout;
    private final ImageView coverInfoImage;
    private final TextView showInfoName;
    private final TextView episodeInfoName;
    private final ImageView overlayImage;

    private InteractionLayout interactionLayout;
    private SubtitleView subtitleView;
    private final AbstractPlaybackControl controller;
    private RenderView renderView;

    @Nullable
    private SimpleExoPlayer player;
    @Nullable
    private Video episode;
    @Nullable
    private PlaybackHomeActionListener homeActionListener;
    @Nullable
    private PlayerTimelineListener timelineListener;
    @Nullable
    private Surface surface;

    public PlayerView(final Context context) {
        this(context, null);
    }

    public PlayerView(final Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The layout must be inflated before any findViewById call, and fields such as edgeMarginPx
     * and playerHideControls are set by their initializers before the setup helpers that read them
     * run.
     */
    public PlayerView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_player_view, this);

        this.componentListener = new ComponentListener();

        this.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

        this.contentFrame = findViewById(R.id.player_content_layout);
        this.contentFrame.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        this.shutterView = findViewById(R.id.exo_shutter);

        this.bufferingIndicator = findViewById(R.id.view_buffering_indicator);
        setUpBufferingIndicator();

        this.watermarkView = findViewById(R.id.view_watermark);
        this.loadingLayout = findViewById(R.id.ui_loading_layout);

        // Starts hidden; maybeShowController and onVisibilityChange both read this visibility to
        // decide what to show.
        this.loadingLayout.setVisibility(GONE);

        this.homeButton = findViewById(R.id.button_home);
        setUpHomeButton();

        this.loadingShowTitleText = findViewById(R.id.showTitle_text);
        this.loadingEpisodeTitleText = findViewById(R.id.episodeTitle_text);
        this.loadingDimView = findViewById(R.id.view_dim);


        // The loading ring animation is started once here and keeps running while its layout is
        // shown or hidden.
        View v = findViewById(R.id.loading_ring);
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.loading_anim);
        v.startAnimation(animation);


        this.textInfoLayer = findViewById(R.id.textInfoLayer);
        this.episodeInfoLayout = findViewById(R.id.layout_episode_info);
        this.coverInfoImage = findViewById(R.id.image_episode_cover);
        this.showInfoName = findViewById(R.id.text_info_parent_name);
        this.episodeInfoName = findViewById(R.id.text_info_content_name);
        this.overlayImage = findViewById(R.id.overlay_image);
        this.interactionLayout = findViewById(R.id.interactionLayout);

        this.subtitleView = findViewById(R.id.exo_subtitles);
        // The layout may not contain a subtitle view; onCues checks for that too.
        if (this.subtitleView != null) {
            this.subtitleView.setUserDefaultStyle();
            this.subtitleView.setUserDefaultTextSize();
        }

        //change fonts
        final FontManager fontManager = App.graph().fontManager();
        // The italic theme flag switches all four title views together, with the show name on the
        // secondary font family and the others on the primary.
        if (theme.map(Theme::isItalicContentFontsEnabled).orElse(false)) {
            loadingShowTitleText.setTypeface(fontManager.getPrimaryItalicFont().getTypeFace());
            loadingEpisodeTitleText.setTypeface(fontManager.getPrimaryItalicFont().getTypeFace());
            showInfoName.setTypeface(fontManager.getSecondaryItalicFont().getTypeFace());
            episodeInfoName.setTypeface(fontManager.getPrimaryItalicFont().getTypeFace());
        } else {
            loadingShowTitleText.setTypeface(fontManager.getPrimaryFont().getTypeFace());
            loadingEpisodeTitleText.setTypeface(fontManager.getPrimaryFont().getTypeFace());
            showInfoName.setTypeface(fontManager.getSecondaryFont().getTypeFace());
            episodeInfoName.setTypeface(fontManager.getPrimaryFont().getTypeFace());
        }

        ViewGroup group = findViewById(R.id.playback_control_container);
        // The factory chooses the concrete control view; it fills the container and gets this view
        // as its aspect, orientation, visibility and play/pause listener.
        controller = PlaybackControlViewFactory.createControlView(getContext());
        controller.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        group.addView(controller);

        controller.setAspectListener(this);
        controller.setResetOrientationListener(this);
        controller.setVisibilityListener(this);
        controller.setPlayPauseListener(this);

        // The controls start hidden; they appear only through maybeShowController once a player
        // exists.
        hideController();

        updateCover();
    }

    /**
     * Applies the theme edge margin, and replaces the layout's image only if a drawable named
     * "buffering_indicator" can be found.
     */
    private void setUpBufferingIndicator() {
        CODESViewUtils.setMargins(bufferingIndicator, edgeMarginPx);

        Drawable bufferingIndicatorDrawable = Utils.getDrawableByName(getContext(), "buffering_indicator");
        if (bufferingIndicatorDrawable != null) {
            bufferingIndicator.setImageDrawable(bufferingIndicatorDrawable);
        }
    }

    /**
     * With theme-hidden controls the button sits below the status bar, 16 dp from the start edge,
     * at half opacity; otherwise it uses the playback top margin at full opacity.
     */
    private void setUpHomeButton() {
        homeButton.setImageDrawable(new PressedEffectStateListDrawable(getContext(), R.drawable.exit_button_left));
        if (playerHideControls) {
            CODESViewUtils.setMarginTopWithRes(homeButton, R.dimen.status_bar_height);
            CODESViewUtils.setMarginStart(homeButton, Utils.convertDpToPixels(16));
            homeButton.setAlpha(0.5f);
        } else {
            CODESViewUtils.setMarginTopWithRes(homeButton, R.dimen.btn_playback_home_top_margin);
            homeButton.setAlpha(1f);
        }

        // The small back button variant also makes setHomeButtonVisible hide this button in every
        // case.
        if (smallBackButtonEnabled) {
            homeButton.setImageResource(R.drawable.back);
        } else {
            homeButton.setImageResource(R.drawable.exit_button_left);
        }

        homeButton.setOnClickListener(this);
        setHomeButtonVisible(true);
    }

    /**
     * Only ever hides the layout; making it visible again is left to onActionPause.
     */
    private void updateEpisodeInfoLayout() {
        //Hide episode info layout only if playbackState is PlayBackState.STATE_READY and playWhenReady
        if (player != null && player.getPlaybackState() == ExoPlayer.STATE_READY && player.getPlayWhenReady()) {
            episodeInfoLayout.setVisibility(GONE);
        }
    }

    /**
     * In floating format the text layer is hidden; in full-screen formats the method returns after
     * that, leaving the cover untouched.
     */
    private void updateCover() {
        CODESViewUtils.setVisibility(textInfoLayer, (videoSizeFormat == VideoSizeFormat.FLOATING) ?
                GONE : VISIBLE);

        if (VideoSizeFormat.fullScreenMode(videoSizeFormat)) {
            return;
        }

        coverInfoImage.setVisibility((videoSizeFormat == VideoSizeFormat.FLOATING) ?
                GONE : VISIBLE);

        // The cover is half the screen width at 16:9; a 1080 px wide display gives 540 x 303 px
        // (540 * 0.5625 = 303.75, truncated).
        int width = Resources.getSystem().getDisplayMetrics().widthPixels / 2;
        coverInfoImage.getLayoutParams().width = width;
        coverInfoImage.getLayoutParams().height = (int) (width * 0.5625f);//16:9
    }

    /**
     * Pushes the new format to the controller first, then recomputes watermark, cover and episode
     * info, all of which read the stored field.
     */
    public void updateVideoSizeFormat(int newVideoSizeFormat) {
        this.videoSizeFormat = newVideoSizeFormat;
        if (controller != null) {
            controller.updateSizeFormat(videoSizeFormat);
        }
        updateWatermarkView();
        updateCover();
        updateEpisodeInfoLayout();
    }

    public void initFocus() {
        controller.initFocus();
    }

    public void setControlsListener(AbstractPlaybackControl.PlaybackControlsListener playbackControlsListener) {
        controller.setControlsListener(playbackControlsListener);
    }

    /**
     * The running CuesTimer holds the old listener, so the timer is always rebuilt; it restarts
     * only if the player is already prepared, otherwise the READY state starts it.
     */
    public void setPlayerTimelineListener(@Nullable PlayerTimelineListener timelineListener) {
        this.timelineListener = timelineListener;
        destroyTimer();
        if (isPlayerPrepared()) {
            initTimer();
        }
    }

    /**
     * Episode text and images are filled in before the player swap. The old player loses all three
     * listener registrations and its video surface.
     */
    public void setPlayer(@Nullable final SimpleExoPlayer player, @Nullable final Video episode, final boolean live) {
        this.episode = episode;
        initEpisodeData();

        if (this.player != null) {
            this.player.removeTextOutput(componentListener);
            this.player.removeVideoListener(componentListener);
            this.player.removeListener(componentListener);
            this.player.setVideoSurface(null);
        }

        this.player = player;
        // With a null episode the new player is stored, but no listener or surface is attached and
        // the controller keeps its previous player.
        if (episode == null) {
            return;
        }


        controller.setPlayer(this.player, this.episode, this.episode.is360Video(), live);

        // The shutter covers the frame until onRenderedFirstFrame hides it.
        if (shutterView != null) {
            shutterView.setVisibility(VISIBLE);
        }

        // A surface that already exists is handed to the player at once; a new one arrives later
        // through onSurfaceCreated.
        if (player != null) {
            attachSurfaceView();
            player.addVideoListener(componentListener);
            player.addListener(componentListener);
            player.addTextOutput(componentListener);
            updateForCurrentTrackSelections();
        } else {
            hideController();
        }

        updateWatermarkView();
    }

    /**
     * Delegates to the controller; setPlayerTimelineListener uses it to decide whether to start
     * the timer.
     */
    public boolean isPlayerPrepared() {
        return controller.isPlayerPrepared();
    }

    public void pause() {
        controller.pause();
    }

    public void play() {
        controller.play();
    }

    /**
     * Uses INVISIBLE rather than GONE for null or empty text, so the view keeps its space in the
     * layout.
     */
    private void setVisibilityAndText(@NonNull final TextView view, @Nullable final String text) {
        view.setVisibility(TextUtils.isEmpty(text) ? INVISIBLE : VISIBLE);
        view.setText(text);
    }

    /**
     * In floating format only the loading titles are hidden; the info names keep whatever text
     * they had.
     */
    private void initEpisodeData() {
        if (this.episode == null) {
            return;
        }

        if (videoSizeFormat == VideoSizeFormat.FLOATING) {
            loadingShowTitleText.setVisibility(GONE);
            loadingEpisodeTitleText.setVisibility(GONE);
        } else {
            setVisibilityAndText(loadingShowTitleText, episode.getParentName());
            setVisibilityAndText(showInfoName, episode.getParentName());
            setVisibilityAndText(loadingEpisodeTitleText, episode.getName());
            setVisibilityAndText(episodeInfoName, episode.getName());
        }

        // 360 videos fill the frame; other videos take the controller's current resize mode.
        if (this.episode.is360Video()) {
            contentFrame.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
        } else {
            contentFrame.setResizeMode(controller.getResizeMode());
        }

        if (!StringUtils.isEmpty(this.episode.getThumbnailUrl())) {
            App.graph().imageManager().displayImage(this.episode.getThumbnailUrl(), coverInfoImage);
        }

        // Audio-format episodes get the overlay image, every other format has it removed.
        if ("audio".equalsIgnoreCase(episode.getFormat())) {
            addOverlayImage();
        } else {
            removeOverlayImage();
        }
    }

    /**
     * Falls back to hiding the overlay when there is no episode, no overlay view or no overlay
     * URL.
     */
    public void addOverlayImage() {
        if (this.episode != null && overlayImage != null && !StringUtils.isEmpty(this.episode.getOverlayUrl())) {
            String overlayUrl = this.episode.getOverlayUrl();
            App.graph().imageManager().displayImage(overlayUrl, overlayImage);
            overlayImage.setVisibility(VISIBLE);

        } else {
            removeOverlayImage();
        }
    }

    public void removeOverlayImage() {
        if (overlayImage != null) {
            overlayImage.setVisibility(GONE);
        }
    }

    /**
     * The first call builds a RenderView for the current episode and inserts it at index 0, so it
     * sits below the other children of the content frame. Later calls reuse it and bind its
     * surface only if one has already been created.
     */
    private void attachSurfaceView() {
        if (renderView == null) {
            Timber.v("Surface isn't exists; creating new one");
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            renderView = RenderView.Builder.build(getContext(), episode);
            renderView.getView().setLayoutParams(layoutParams);
            renderView.setSurfaceListener(this);
            renderView.setSingleTouchListener(this);

            contentFrame.addView(renderView.getView(), 0);
        } else if (player != null && renderView.getSurface() != null) {
            Timber.v("Surface is already exists; attaching previous one");
            player.setVideoSurface(renderView.getSurface());
        }
    }

    public void rewind() {
        controller.rewind();
    }

    /**
     * Returns the controller's verdict on whether it handled the key.
     */
    public boolean dispatchMediaKeyEvent(KeyEvent event) {
        return controller.dispatchMediaKeyEvent(event);
    }

    public void showController() {
        maybeShowController(true);
    }

    public void hideController() {
        controller.hide();
    }

    public boolean isControllerVisible() {
        return controller.isVisible();
    }

    public void setControllerVisibilityListener(AbstractPlaybackControl.VisibilityListener listener) {
        controller.setVisibilityListener(listener);
    }

    public void setSeekDispatcher(AbstractPlaybackControl.SeekDispatcher seekDispatcher) {
        controller.setSeekDispatcher(seekDispatcher);
    }

    public void setHomeActionListener(@Nullable PlaybackHomeActionListener listener) {
        homeActionListener = listener;
    }

    /**
     * Toggles the controller on ACTION_DOWN when a player exists, but returns false in every case.
     * The view therefore never claims the gesture and gets no later events from it.
     */
    @SuppressWarnings("RefusedBequest")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (player != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (controller.isVisible()) {
                controller.hide();
            } else {
                maybeShowController(true);
            }
            return false;
        }
        return false;
    }

    /**
     * Same toggle as a touch-down, but triggered by the render view and without the player check
     * here; maybeShowController still returns early without a player.
     */
    @Override
    public void onSingleTouch() {
        if (controller.isVisible()) {
            controller.hide();
        } else {
            maybeShowController(true);
        }
    }

    /**
     * Consumes trackball events only while a player is set.
     */
    @SuppressWarnings("RefusedBequest")
    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        if (player == null) {
            return false;
        }
        maybeShowController(true);
        return true;
    }

    /**
     * Every caller in this class passes true, so show() runs whenever a player exists and the
     * loading layout is not visible.
     */
    private void maybeShowController(boolean isForced) {
        if (player == null) {
            return;
        }

        if (loadingLayout.getVisibility() == VISIBLE) {
            return;
        }

        int playbackState = player.getPlaybackState();
        // Idle, ended or paused playback gets timeout 0, so the controls stay until hidden; during
        // playback they get 5000 ms.
        boolean showIndefinitely = playbackState == ExoPlayer.STATE_IDLE
                || playbackState == ExoPlayer.STATE_ENDED || !player.getPlayWhenReady();

        // Checked before the timeout is overwritten, so controls that were shown with no timeout
        // are shown again under the new one.
        boolean wasShowingIndefinitely = controller.isVisible() && controller.getShowTimeoutMs() <= 0;
        controller.setShowTimeoutMs(showIndefinitely ? 0 : 5000);
        if (isForced || showIndefinitely || wasShowingIndefinitely) {
            controller.show();
        }
    }

    /**
     * Only makes the shutter visible again; nothing here inspects the track selection.
     */
    private void updateForCurrentTrackSelections() {
        if (player == null) {
            return;
        }

        if (shutterView != null) {
            shutterView.setVisibility(VISIBLE);
        }
    }

    /**
     * Hidden when the theme disables it or the format is not a full-screen one; the logo is picked
     * only if an episode is set.
     */
    private void updateWatermarkView() {
        if (theme.map(Theme::isDisableWaterMark).orElse(false) || !VideoSizeFormat.fullScreenMode(videoSizeFormat)) {
            watermarkView.setVisibility(GONE);
        } else {
            watermarkView.setVisibility(VISIBLE);

            if (episode != null) {
                if (episode.is360Video()) watermarkView.setImageResource(R.drawable.logo360);
                else watermarkView.setImageResource(R.drawable.logo);
            }
        }
    }

    /**
     * Each show loads a fresh copy of the loading animation shortened to 500 ms; hiding clears it
     * before setting GONE.
     */
    private void showBufferingIndicator(boolean show) {
        if (show) {
            bufferingIndicator.setVisibility(VISIBLE);

            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.loading_anim);
            animation.setDuration(500);

            bufferingIndicator.startAnimation(animation);
        } else {
            bufferingIndicator.clearAnimation();
            bufferingIndicator.setVisibility(GONE);
        }
    }

    /**
     * Shows the home button and hides the controls, so only the loading screen and exit are
     * offered.
     */
    public void showLoadingLayout() {
        loadingLayout.setVisibility(VISIBLE);
        setHomeButtonVisible(true);
        loadingDimView.setVisibility(VISIBLE);

        if (controller.isVisible()) {
            controller.hide();
        }
    }

    /**
     * The home button stays only if the controls are visible, matching onVisibilityChange.
     */
    private void hideLoadingLayout() {
        loadingLayout.setVisibility(GONE);
        loadingDimView.setVisibility(GONE);

        if (!controller.isVisible()) {
            setHomeButtonVisible(false);
        }
    }

    /**
     * An empty list hides the layout, but the list and listener are still passed on.
     */
    public void setUpInteractionLayout(@NonNull List<Interaction> interactions, @Nullable InteractionLayout.OnTouchInteractionListener listener) {
        interactionLayout.setVisibility(interactions.isEmpty() ? GONE : VISIBLE);
        interactionLayout.setInteractions(interactions, listener);
    }

    /**
     * The single receiver for the player's video, text and state events; only some callbacks act,
     * the rest are empty.
     */
    private final class ComponentListener implements SimpleExoPlayer.VideoListener, TextRenderer.Output, ExoPlayer.EventListener {

        @Override
        public void onCues(List<Cue> cues) {
            if (subtitleView != null) {
                subtitleView.onCues(cues);
            }
        }

        @Override
        public void onVideoSizeChanged(int width, int height, int unHandledRotationDegrees, float pixelWH) {
            // Scales the width by the pixel aspect: 1440 x 1080 with pixelWH 1.333 gives about
            // 1.777, the same as 1920 x 1080 with 1.0. A zero height yields 1 instead of an
            // infinite ratio.
            float scaledAspectRatio = height == 0 ? 1 : (width * pixelWH) / height;
            contentFrame.setAspectRatio(scaledAspectRatio);
        }

        @Override
        public void onRenderedFirstFrame() {
            if (shutterView != null) {
                shutterView.setVisibility(INVISIBLE);
            }
        }

        @Override
        public void onTracksChanged(TrackGroupArray ignored, TrackSelectionArray arg1) {
            updateForCurrentTrackSelections();
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
            Timber.d("OnLoading changed %b", isLoading);
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

        }

        @Override
        public void onSeekProcessed() {

        }

        @Override
        public void onTimelineChanged(final Timeline timeline, final Object manifest, final int reason) {

        }

        /**
         * READY restarts the timer (initTimer first destroys any running one) and hides the
         * loading screen. ENDED shows the controls and stops the timer. Any other state shows the
         * loading screen unless the theme hides controls.
         */
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, final int playbackState) {
            Timber.d("On player state changed %d", playbackState);

            if (playbackState == ExoPlayer.STATE_READY) {
                initTimer();
                hideLoadingLayout();
            } else if (playbackState == ExoPlayer.STATE_ENDED) {
                maybeShowController(true);
                destroyTimer();
            } else if (!playerHideControls) {
                showLoadingLayout();
            }

            // With the indicator enabled it is visible exactly while the state is BUFFERING and
            // hidden on every other state change.
            if (bufferingIndicatorEnabled) {
                showBufferingIndicator(playbackState == ExoPlayer.STATE_BUFFERING);
            }

            updateEpisodeInfoLayout();
        }

        /**
         * Records only the failing episode's URL, and only if an episode is set.
         */
        @Override
        public void onPlayerError(ExoPlaybackException error) {
            if (episode != null) {
                App.getInstance().setPlayerErrorUrl(episode.getVideoURL());
            }
        }

        @Override
        public void onPositionDiscontinuity(final int reason) {

        }

        @Override
        public void onRepeatModeChanged(final int repeatMode) {

        }

        @Override
        public void onShuffleModeEnabledChanged(final boolean shuffleModeEnabled) {

        }
    }

    /**
     * One thread, no initial delay, a 10 ms period; the CuesTimer captures the current player and
     * listener, so changing either needs a new timer.
     */
    public void initTimer() {
        destroyTimer();
        executor = new ScheduledThreadPoolExecutor(1);
        executor.scheduleAtFixedRate(new CuesTimer(player, timelineListener), 0, 10, TimeUnit.MILLISECONDS);
    }

    /**
     * shutdown lets a tick already in progress finish and starts no further periodic runs.
     */
    public void destroyTimer() {
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }

    public void removeMessages() {
        destroyTimer();
    }

    /**
     * Kept so onSurfaceDestroyed can clear exactly this surface from the player.
     */
    @Override
    public void onSurfaceCreated(Surface surface, boolean isAspectExists) {
        Timber.v("onSurfaceCreated aspect: %b", isAspectExists);

        this.surface = surface;

        if (player != null) {
            player.setVideoSurface(surface);
        }
    }

    @Override
    public void onSurfaceChanged(int width, int height, boolean isAspectExists) {
        Timber.v("onSurfaceChanged %dx%d aspect: %b", width, height, isAspectExists);
    }

    /**
     * The timer stops first, then the player's surface is cleared only if it is still the one
     * stored here.
     */
    @Override
    public void onSurfaceDestroyed() {
        Timber.v("onSurfaceDestroyed");
        removeMessages();

        if (player != null) {
            player.clearVideoSurface(surface);
        }
    }

    /**
     * Both this and onActionResetOrientation forward to the same render view call; nothing happens
     * before a render view exists.
     */
    @Override
    public void onResetOrientation() {
        if (renderView != null) {
            renderView.onResetOrientation();
        }
    }

    /**
     * Sensor readings are forwarded to the render view once it exists.
     */
    @Override
    public void onOrientationUpdated(float x, float y, float z) {
        if (renderView != null) {
            renderView.onOrientationUpdated(x, y, z);
        }
    }

    @Override
    public void shiftCameraPosition(float dx, float dy, float dz) {
        if (renderView != null) {
            renderView.shiftCameraPosition(dx, dy, dz);
        }
    }

    /**
     * The value from the controller is handed straight to the AspectRatioFrameLayout as a resize
     * mode.
     */
    @Override
    public void onActionAspect(int videoSizeFormat) {
        contentFrame.setResizeMode(videoSizeFormat);
    }

    @Override
    public void onActionResetOrientation() {
        if (renderView != null) {
            renderView.onResetOrientation();
        }
    }

    /**
     * Only the home button registers this listener; the analytics event is logged even when no
     * home listener is set.
     */
    @Override
    public void onClick(final View v) {
        if (v == homeButton) {
            AnalyticsManager.logEvent(R.string.event_video_home_pressed);

            if (homeActionListener != null) {
                homeActionListener.onActionHome();
            }
        }
    }

    @Override
    public void onVisibilityChange(int visibility) {
        //show home btn only if loading indicator is hidden. otherwise it is already shown
        if (loadingLayout.getVisibility() == GONE) {
            setHomeButtonVisible(visibility == View.VISIBLE);
        }
    }

    /**
     * Because && binds tighter than ||, rotation hides the button only together with a non-FULL
     * format, while TV or the small back button hide it outright; in those cases even visible=true
     * results in GONE.
     */
    private void setHomeButtonVisible(boolean visible) {
        //hide btn on TV, with the small back button, or if rotation is enabled and the size format isn't 2.
        final boolean shouldBeHidden = Common.isTV() ||
                smallBackButtonEnabled ||
                Common.isEnabledVideoRotation(episode) &&
                        videoSizeFormat != VideoSizeFormat.FULL;

        homeButton.setVisibility(visible && !shouldBeHidden ? VISIBLE : GONE);
    }

    /**
     * Pausing shows the episode info; playing or the ready-and-playing check in
     * updateEpisodeInfoLayout hides it again.
     */
    @Override
    public void onActionPause() {
        episodeInfoLayout.setVisibility(VISIBLE);
    }

    @Override
    public void onActionPlay() {
        episodeInfoLayout.setVisibility(GONE);
    }
}
