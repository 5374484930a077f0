/*
 * Drives one ExoPlayer instance for the video currently on screen and relays control events to the
 * hosting screen through OnVideoListener. The constructor registers the receivers and builds the
 * player; setUpPlayerView must attach a PlayerView before startVideo, which dereferences it,
 * builds a media source chosen by content type, prepares the player and seeks to a remembered or
 * stored position. Controls from the player view, the smart watch receiver and local routing all
 * funnel into shared handlers: jump, previous and next save progress and ask the API client for
 * content, and onNextContentLoaded opens the result. Viewing time, delivery format and encoding
 * are accumulated here and sent along with view counts.
 */
package com.prinorix.playback.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.widget.TextView;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.Video;
import com.prinorix.entity.cues.Cue;
import com.prinorix.entity.cues.Interaction;
import com.prinorix.livedata.PlaybackItemLiveData;
import com.prinorix.livedata.VideoServiceLiveData;
import com.prinorix.manager.AnalyticsManager;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.ContentManager;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.manager.routing.OnLocalRoutingListener;
import com.prinorix.manager.routing.RoutingManager;
import com.prinorix.network.ContentResponseContainer;
import com.prinorix.network.exception.DataRequestException;
import com.prinorix.playback.player.AbstractPlaybackControl;
import com.prinorix.utils.DialogUtils;
import com.prinorix.utils.SharedPreffUtils;
import com.prinorix.utils.StringUtils;
import com.prinorix.video.EventLogger;
import com.prinorix.video.LoadMiniCoverTask;
import com.prinorix.video.PlaybackProgressTracker;
import com.prinorix.video.PlayerView;
import com.prinorix.video.SmartWatchReceiver;
import com.prinorix.video.VideoDebugTextHelper;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

import timber.log.Timber;

/**
 * Implements every callback interface itself so one object keeps the player, track selector,
 * current video and episode-change flag consistent across player, view, watch, routing and
 * preference events.
 */
class VideoHelper implements Player.EventListener,
        PlayerView.PlayerTimelineListener,
        AbstractPlaybackControl.PlaybackControlsListener,
        PlayerView.PlaybackHomeActionListener,
        SmartWatchReceiver.ActionListener,
        LoadMiniCoverTask.LoadCoverCallback,
        OnLocalRoutingListener,
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Renderer indices passed to the track selector for audio and text; every caption and
     * audio-track call below uses them as the renderer slot to enable, disable or override.
     */
    private static final int TRACK_AUDIO = 1;
    private static final int TRACK_TEXT = 2;
    //1 an listener for video status
    interface OnVideoListener {
        void openByJump(@NonNull Video episode);

        void onZoomPressed();

        void onMinimizeButtonPressed();

        void onHomePressed();

        void onVideoComplete();

        void onTimeLineChanged(long currentPosition);

        void onUpdatedVideoState(boolean isPlaying);
    }

    /**
     * Shared by all instances so bandwidth estimates carry over between players; the adaptive
     * factory reuses it for caption and audio selection overrides.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    private static final TrackSelection.Factory ADAPTIVE_FACTORY = new AdaptiveTrackSelection.Factory(BANDWIDTH_METER);

    private OnVideoListener onVideoListener;
    private SimpleExoPlayer player;
    private DefaultTrackSelector trackSelector;
    private EventLogger eventLogger;

    private Handler mainHandler;
    private Timeline.Window window;
    private DataSource.Factory mediaDataSourceFactory;
    private Video currentVideo;

    /**
     * Copied from the old player in releasePlayer and applied in startVideo; once the help overlay
     * turns it off it stays off until releasePlayer reads it back from a player.
     */
    private boolean shouldAutoPlay;
    private boolean videoCompleted;
    /**
     * Window index and position captured by releasePlayer; the position is C.TIME_UNSET when the
     * released timeline was empty or not seekable, which makes startVideo seek to the default
     * position instead.
     */
    private int playerWindow;
    private long playerPositionMillis;

    /* default false */
    private boolean isPlaying = false;
    private boolean pausedByClick = false;
    /**
     * Set from the latest timeline by onTimelineChanged; startVideo reads it before preparing, so
     * the value comes from whatever was loaded before.
     */
    private boolean isTimelineStatic;
    /**
     * Accumulated play time in half-second steps, sent with view increments and read through
     * getElapsedTimeSeconds.
     */
    private float elapsedTimeSeconds;
    /**
     * Overwritten by buildMediaSource for each video and sent to the API client with view counts
     * and content requests.
     */
    private String deliveryFormat = "hls";
    private String videoEncoding = "h264";

    private Context context;
    private PlayerView playerView;
    private SmartWatchReceiver smartWatchReceiver;
    private Bitmap miniVideoCover;
    private VideoDebugTextHelper debugViewHelper;
    /**
     * Stays null until initDRMSessionManager succeeds; initPlayer passes it to the player factory.
     */
    private DrmSessionManager<FrameworkMediaCrypto> drmSessionManager = null;
    private boolean isSupportedDrm = false;
    /**
     * Counts restarts made by onActionError; it resets after the third retry gives up and whenever
     * the player is released.
     */
    private int playbackRetries = 0;
    /**
     * Set by jump, previous and next so saveStates skips incrementing views while content is
     * changing.
     */
    private Boolean changingContent = false;

    private boolean captionsEnabled = false;

    /**
     * Process-wide cookie store accepting only cookies from the origin server, installed as the
     * default handler by the constructor.
     */
    private static final CookieManager DEFAULT_COOKIE_MANAGER;

    /**
     * Seconds captured by onActionVideoComplete for the hosting screen to read after completion.
     */
    private long lastDurationSec;
    private long lastAccessedSec;

    /**
     * Guard against overlapping episode changes: set when a jump, previous or next request starts
     * and cleared when the response is handled.
     */
    private boolean isNewEpisodeIsLoading;

    static {
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    //2 constructor
    VideoHelper(Context context, final OnVideoListener onVideoListener) {
        this.context = context;
        this.onVideoListener = onVideoListener;
        elapsedTimeSeconds = 0;
        videoCompleted = false;

        // Handler created on the constructing thread; media sources, the DRM manager and the
        // deferred pause all deliver work through it.
        mainHandler = new Handler();
        window = new Timeline.Window();
        shouldAutoPlay = true;
        // Chunk and media data go through this metered factory so downloads feed the shared
        // bandwidth meter.
        mediaDataSourceFactory = buildDataSourceFactory(true);
        // Replaces the JVM default cookie handler only when it is not already this manager, so
        // repeated construction does not reinstall it.
        if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
        }
        smartWatchReceiver = new SmartWatchReceiver();
        SharedPreffUtils.registerMenuListener(this);
        // Analytics session and watch receiver start before the player exists; destroy undoes both
        // through onUiStop.
        onUiStart();
        initPlayer();
    }

    /**
     * Teardown in reverse of construction: routing and preference listeners are removed before the
     * player is released, then context and listener are dropped so later callbacks find null and
     * skip their work.
     */
    void destroy() {
        RoutingManager.setLocalRoutingListener(null);
        onUiStop();
        SharedPreffUtils.unRegisterMenuListener(this);
        // Releasing here also records play-when-ready, window and position, though this instance
        // is not reused after destroy.
        releasePlayer();
        this.context = null;
        this.onVideoListener = null;
        //3 notify PlaybackItemLiveData about it
        PlaybackItemLiveData.instance().setCurrentItem(null);
    }


    /**
     * Builds the player once; a non-null player makes this a no-op apart from re-registering as
     * local routing listener.
     */
    private void initPlayer() {
        Timber.i("initialize player %b", (player == null));
        RoutingManager.setLocalRoutingListener(this);

        //1 check drm feature
        if (player == null) {
            // When a DRM uuid was supplied but building the session manager failed, no player is
            // created at all rather than one without DRM.
            if (isSupportedDrm && drmSessionManager == null) {
                return;
            }

            // A fresh selector per player; getTrackSelector hands this instance to the playback
            // controls.
            trackSelector = new DefaultTrackSelector(new AdaptiveTrackSelection.Factory(BANDWIDTH_METER));

            DefaultLoadControl loadControl = new DefaultLoadControl();

            // The DRM manager may be null, in which case the player is built without DRM support.
            player = ExoPlayerFactory.newSimpleInstance(context, trackSelector, loadControl, drmSessionManager);
            player.addListener(this);

            // One logger is attached as player, audio, video and metadata listener and is also
            // passed to every media source and the DRM manager built later.
            eventLogger = new EventLogger(trackSelector);
            player.addListener(eventLogger);

            player.addAudioDebugListener(eventLogger);
            player.addVideoDebugListener(eventLogger);

            player.addMetadataOutput(eventLogger);

        }
    }

    //3 start of playing
    void startVideo(@NonNull Video video) {
        // Clearing the flag lets videoComplete notify the listener again for this new video.
        videoCompleted = false;
        currentVideo = video;
        // Publishes the item before the player view is bound so observers see the new video while
        // it loads.
        PlaybackItemLiveData.instance().setCurrentItem(currentVideo);

        //1 PlayerView
        playerView.setPlayer(player, currentVideo, isStoredVideo());

        //2 check whether the cues help overlay still has to be shown
        playerView.showLoadingLayout();
        // The overlay is due while the stored view count is below the theme's show count (0 when
        // no theme is configured) and loop cues exist; for example a count of 1 against a limit of
        // 3 with cues present turns autoplay off.
        boolean isCloseCaptionsIntroQuiz = SharedPreffUtils.getCuesHelpOverlayCountViewed() <
                ConfigurationManager.getTheme().map(Theme::getCuesHelpOverlayShowCount).orElse(0) &&
                ContentManager.getInstance().getLoopCuesStream().count() > 0;

        //2.1 show intro screen if need
        if (isCloseCaptionsIntroQuiz) {
            // This persists in the field, so later videos also start paused until releasePlayer
            // copies the flag from a player.
            shouldAutoPlay = false;
        }

        player.setPlayWhenReady(shouldAutoPlay && !isCloseCaptionsIntroQuiz);
        // Sound preference defaults to enabled; muting sets volume to 0 rather than stopping
        // audio.
        mutePlayer(!SharedPreffUtils.getMenuPrefs("soundEnabled", true));

        String url = currentVideo.getVideoURL();
        String overridenExtension = currentVideo.getVideoContainerOverride();
        // An empty container override falls back to inferring the type from the URL's last path
        // segment.
        MediaSource mediaSource = buildMediaSource(Uri.parse(url), overridenExtension);
        // Position and state are reset only for dynamic or unknown timelines; with a static
        // timeline the seek below restores the remembered spot.
        player.prepare(mediaSource, !isTimelineStatic, !isTimelineStatic);

        // Static timeline: resume at what releasePlayer saved; otherwise resume from the per-video
        // progress stored by updateGlobalEpisodeState and log a resume event.
        if (isTimelineStatic) {
            if (playerPositionMillis == C.TIME_UNSET) {
                Timber.d("Seek player to default position");
                player.seekToDefaultPosition(playerWindow);
            } else {
                Timber.d("Seek player to last position");
                player.seekTo(playerWindow, playerPositionMillis);
            }
        } else {
            long time = PlaybackProgressTracker.getPlaybackProgress(currentVideo);
            player.seekTo(playerWindow, time);
            AnalyticsManager.logEvent(R.string.event_resumed_video);
        }

        //6 captions
        if (!captionsEnabled) {
            // Captions stay off unless onClosedCaptionsChanged enabled them; the flag survives
            // across videos in this instance.
            trackSelector.setRendererDisabled(TRACK_TEXT, true);
            trackSelector.clearSelectionOverrides(TRACK_TEXT);
        }


        if (onVideoListener != null) {
            onVideoListener.onUpdatedVideoState(isPlaying());
        }


        // Only 4K-capable videos switch the reported encoding; videoEncoding is not set back to
        // h264 here.
        if (currentVideo.isSupport4K()) {
            videoEncoding = "h265";
        }

        // The cover is loaded asynchronously and arrives in onEpisodeMiniCoverLoaded, which then
        // refreshes the watch state.
        String thumbnailUrl = currentVideo.getThumbnailUrl();
        if (thumbnailUrl != null) {
            new LoadMiniCoverTask(thumbnailUrl, this).execute();
        }
    }

    /**
     * Shared cleanup for leaving a video by completion, home or episode change.
     */
    private void onVideoClosed() {
        ContentManager.getInstance().clearPollSubmission();
        tryResetFreeToPlay();
    }

    void setVideoCompleted(boolean videoCompleted) {
        this.videoCompleted = videoCompleted;
    }

    boolean isVideoCompleted() {
        return videoCompleted;
    }

    /**
     * Does nothing when called before the player exists; stopDebugTextView stops and drops the
     * helper.
     */
    void setUpDebugTextView(TextView debugTextView, String userAgent) {
        if (player != null) {
            debugViewHelper = new VideoDebugTextHelper(player, debugTextView, userAgent);
            debugViewHelper.start();
        }
    }

    /**
     * Only clears play-when-ready, so buffering and position are kept and resumePlayer can
     * continue from the same point.
     */
    void pausePlayer() {
        Timber.d("pause");
        if (player != null) {
            player.setPlayWhenReady(false);
            int playbackState = player.getPlaybackState();
        }
    }

    private void resumePlayer() {
        Timber.d("resume");
        if (player != null) {
            player.setPlayWhenReady(true);
            int playbackState = player.getPlaybackState();
        }
    }

    @SuppressWarnings("unchecked")
    private MediaSource buildMediaSource(Uri uri, String overrideExtension) {
        // The override extension gets a leading dot so it is inferred like a file name, e.g.
        // override "mpd" is checked as ".mpd".
        int type = TextUtils.isEmpty(overrideExtension)
                ? Util.inferContentType(uri.getLastPathSegment())
                : Util.inferContentType("." + overrideExtension);
        switch (type) {
            case C.TYPE_DASH:
                deliveryFormat = "mpd";
                // DASH and SmoothStreaming fetch the manifest through an unmetered factory while
                // chunks use the metered one; each branch also records the delivery format
                // reported to the API.
                return new DashMediaSource(uri, buildDataSourceFactory(false),
                        new DefaultDashChunkSource.Factory(mediaDataSourceFactory), mainHandler, eventLogger);
            case C.TYPE_SS:
                deliveryFormat = "sl";
                return new SsMediaSource(uri, buildDataSourceFactory(false),
                        new DefaultSsChunkSource.Factory(mediaDataSourceFactory), mainHandler, eventLogger);
            case C.TYPE_HLS:
                deliveryFormat = "hls";
                // HLS and progressive sources load playlists and media through the same metered
                // factory.
                return new HlsMediaSource(uri, mediaDataSourceFactory, mainHandler, eventLogger);
            case C.TYPE_OTHER:
                deliveryFormat = "mp4";
                return new ExtractorMediaSource(uri, mediaDataSourceFactory, new DefaultExtractorsFactory(),
                        mainHandler, eventLogger);
            default:
                // Any other inferred type ends playback setup with an exception thrown out of
                // startVideo.
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }

    /**
     * Passing null instead of the shared meter keeps those requests out of the bandwidth estimate.
     */
    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        return App.getInstance().buildDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
    }
    //5 release player
    private void releasePlayer() {
        // Retries restart from zero for the next player even if it is not yet created.
        playbackRetries = 0;
        if (player != null) {
            stopDebugTextView();
            // Snapshot taken before release so a later startVideo can resume with the same play
            // state, window and position.
            shouldAutoPlay = player.getPlayWhenReady();
            playerWindow = player.getCurrentWindowIndex();
            playerPositionMillis = C.TIME_UNSET;
            Timeline timeline = player.getCurrentTimeline();
            // Position is kept only for a non-empty timeline whose current window is seekable;
            // otherwise it stays TIME_UNSET.
            if (!timeline.isEmpty() && timeline.getWindow(playerWindow, window).isSeekable) {
                playerPositionMillis = player.getCurrentPosition();
            }
            // Player and its selector and logger are nulled together because several methods use a
            // null player as the signal that playback is gone.
            player.release();
            player = null;
            trackSelector = null;
            eventLogger = null;
        }
        // Pending messages on the view are dropped whether or not a player existed.
        if (playerView != null) {
            playerView.removeMessages();
        }
    }

    void stopDebugTextView() {
        if (debugViewHelper != null) {
            debugViewHelper.stop();
            debugViewHelper = null;
        }
    }

    /**
     * Pushes name, cover, prepared and play state, duration and position to the watch; skipped
     * when there is no player or video.
     */
    private void updateSmartWatchState() {
        if (player != null && currentVideo != null) {
            smartWatchReceiver.sendUpdateState(context,
                    playerView.isPlayerPrepared(),
                    player.getPlayWhenReady(),
                    currentVideo.getName(),
                    miniVideoCover,
                    player.getDuration(),
                    player.getCurrentPosition());
        }

    }

    /**
     * Callback for jump, previous and next responses; only the first item is considered.
     */
    private void onNextContentLoaded(ContentResponseContainer<CODESContentObject> response) {

        try {
            // open the first returned item if it is a video
            response.getData().getFirstItem().ifPresentOrElse(c -> {
                this.pausePlayer();
                if (c instanceof Video) {
                    Video nextVideo = (Video) c;
                    this.onVideoClosed();
                    if (onVideoListener != null) {
                        this.onVideoListener.openByJump(nextVideo);
                    }
                    // The flag is cleared on success, but the timeline listener detached when the
                    // change started is not reattached in this branch.
                    this.isNewEpisodeIsLoading = false;
                } else {
                    Timber.w("wrong type for change content");
                    onEpisodeLoadingFailed();
                }
            }, () -> {
                Timber.w("couldn't obtain next episode to watch");
                onEpisodeLoadingFailed();
            });


        } catch (DataRequestException e) {
            // getData can throw when the request failed; that path restores the same state as an
            // empty or wrong-type response.
            Timber.e(e, "Failed to load next episode");
            onEpisodeLoadingFailed();
        }
    }

    /**
     * Clears the loading flag and restores the timeline listener detached at the start of the
     * change.
     */
    private void onEpisodeLoadingFailed() {
        isNewEpisodeIsLoading = false;
        playerView.setPlayerTimelineListener(this);
    }

    //6 Video getter
    Video getCurrentVideo() {
        return currentVideo;
    }

    /**
     * Paired with onUiStop so analytics session and watch receiver registration have the same
     * lifetime as this helper.
     */
    private void onUiStart() {
        AnalyticsManager.onStartSession(context);
        smartWatchReceiver.register(context, this);
    }

    private void onUiStop() {
        AnalyticsManager.onEndSession(context);
        smartWatchReceiver.unregister(context);
    }

    //7 PlayerView helper methods
    void setUpPlayerView(PlayerView newPlayerView, int videoSizeFormat) {
        // Passing the view that is already attached does nothing, including no size-format update.
        if (newPlayerView == playerView) return;
        switchTargetView(player, playerView, newPlayerView);
        // The player is moved to the new view before its listeners are wired, so the view can
        // render immediately.
        initPlayerView(newPlayerView, videoSizeFormat);
    }

    void updateVideoSizeFormat(int videoSizeFormat) {
        if (playerView != null) {
            playerView.updateVideoSizeFormat(videoSizeFormat);
        }
    }

    /**
     * Reopening the current video resumes it unless the user paused it, in which case nothing
     * happens; a different video is started from scratch.
     */
    void openVideo(Video video) {
        if (video == null) return;

        if (video.equals(currentVideo)) {
            if (!pausedByClick) {
                resumePlayer();
                return;
            }
            return;
        } else {
            startVideo(video);
            return;
        }

    }

    /**
     * A null view leaves the previous view field untouched, though switchTargetView has already
     * detached it from the player.
     */
    private void initPlayerView(PlayerView newPlayerView, int videoSizeFormat) {
        if (newPlayerView == null) return;
        playerView = newPlayerView;
        // Focus lets the view receive key events; this helper becomes its controls, home and
        // timeline listener.
        playerView.requestFocus();
        playerView.setControlsListener(this);
        playerView.setHomeActionListener(this);
        playerView.setPlayerTimelineListener(this);
        playerView.updateVideoSizeFormat(videoSizeFormat);
    }

    long getLastDurationSec() {
        return lastDurationSec;
    }

    long getLastAccessedSec() {
        return lastAccessedSec;
    }

    boolean isPlaying() {
        return isPlaying;
    }

    /**
     * Detaches the old view first so two views never render the same player at once.
     */
    private void switchTargetView(
            @NonNull SimpleExoPlayer player, @Nullable PlayerView oldPlayerView, @Nullable PlayerView newPlayerView) {
        if (oldPlayerView == newPlayerView) {
            return;
        }

        if (oldPlayerView != null) {
            oldPlayerView.setPlayer(null, null, isStoredVideo());
        }
        if (newPlayerView != null) {
            newPlayerView.setPlayer(player, currentVideo, isStoredVideo());
        }
    }

    /**
     * Any URL that is not http or https, such as a local file path, counts as stored; with no
     * current video it is false.
     */
    boolean isStoredVideo() {
        return currentVideo != null
                && !URLUtil.isNetworkUrl(currentVideo.getVideoURL());
    }

    /**
     * This method updates the player status (position on timeline), that need to save before
     * close application or change episode
     */
    private void updateGlobalEpisodeState() {
        // Progress is stored even when currentVideo is null; the live-data update only runs with a
        // video present.
        if (player != null) {
            long position = player.getCurrentPosition();
            PlaybackProgressTracker.storePlaybackProgress(currentVideo, position);
            if (currentVideo != null) {
                PlaybackItemLiveData.updateLastWatchedMillis(position);
            }
        }
    }

    private void tryResetFreeToPlay() {
        // Clears the free-to-play state only when the live data reports it needs resetting.
        if (VideoServiceLiveData.instance().isShouldResetFreeToPlay()) {
            VideoServiceLiveData.instance().resetFreeToPlay();
        }
    }

    /**
     * Order matters: the watch and stored progress are updated before views are sent, and view
     * counting is skipped while an episode change is in progress.
     */
    void saveStates() {
        if (player != null) {
            Timber.i("saveStates");
            updateSmartWatchState();
            updateGlobalEpisodeState();
            updateGlobalEpisodeViews(!changingContent);
        }
    }

    /**
     * Sends a view increment and logs a finished event with seconds watched, unless playback is
     * within a second of the end.
     */
    private void updateGlobalEpisodeViews(Boolean shouldIncrementViews) {
        if (player != null) {
            int duration;
            int accessed;
            // Get their values in seconds (they're stored in ms).
            accessed = (int) TimeUnit.MILLISECONDS.toSeconds(player.getCurrentPosition());
            duration = (int) TimeUnit.MILLISECONDS.toSeconds(player.getDuration());

            // Live streams have no meaningful duration, so a fixed 120 s window with position 0 is
            // reported instead.
            if (currentVideo != null && currentVideo.isLive()) {
                duration = 120;
                accessed = 0;
            }

            incrementElapsedTime();
            // Stop bumping views when video duration is exceeded (or just about to be exceeded).
            if (duration - accessed > 1) {
                if (shouldIncrementViews && App.graph().apiClient() != null && currentVideo != null) {
                    App.graph().apiClient().incrementViews(currentVideo, accessed, (int) elapsedTimeSeconds, deliveryFormat, videoEncoding);
                }
                // The analytics event is logged even when view counting is suppressed or the API
                // client is missing.
                AnalyticsManager.logVideoFinished(accessed, duration);
            }
        }
    }

    String getDeliveryFormat() {
        return deliveryFormat;
    }

    String getVideoEncoding() {
        return videoEncoding;
    }

    /**
     * Returns -1 within the last second, e.g. 59200 ms of a 60000 ms video; without a player it
     * returns the position saved at release, or 0 if none was saved.
     */
    long getPlayerPositionMillis() {
        long millis;
        if (player != null) {
            millis = player.getCurrentPosition();
            if (millis >= player.getDuration() - 1000) {
                millis = -1;
            }
        } else {
            Timber.d("playerPosition: %d", playerPositionMillis);
            millis = (playerPositionMillis == C.TIME_UNSET) ? 0 : playerPositionMillis;
        }
        return millis;
    }

    /**
     * Builds the DRM manager at most once; a null uuid marks the video as not using DRM.
     */
    void initDRMSessionManager(UUID uuid, String drmLicenceUrl, String[] keyRequestPropertiesArray, String videoUrl) {
        if (drmSessionManager != null) return;
        if (uuid != null) {
            isSupportedDrm = true;
            Timber.d("DRM: video url: %s", videoUrl);
            Timber.d("DRM: licence uuid: %s", uuid.toString());
            Timber.d("DRM: licence url: %s", drmLicenceUrl);
            Timber.d("DRM: licence request properties is null: %b", (keyRequestPropertiesArray == null));
            try {
                Map<String, String> keyRequestProperties = null;

                // Flat array of alternating keys and values; with fewer than two entries no
                // properties are sent.
                if (keyRequestPropertiesArray != null && keyRequestPropertiesArray.length >= 2) {
                    keyRequestProperties = new HashMap<>();
                    // Pairs are read two at a time and an odd trailing key is ignored, e.g.
                    // ["A","a","B"] yields only A=a.
                    for (int i = 0; i < keyRequestPropertiesArray.length - 1; i += 2) {
                        keyRequestProperties.put(keyRequestPropertiesArray[i], keyRequestPropertiesArray[i + 1]);
                    }
                }

                // If the device lacks this DRM scheme the exception leaves the manager null while
                // isSupportedDrm stays true, which stops initPlayer from building a player.
                drmSessionManager = buildDrmSessionManager(uuid, drmLicenceUrl, keyRequestProperties);
            } catch (UnsupportedDrmException e) {
                if (currentVideo != null) {
                    Timber.e(e, "DRM Unsupported for file: %s", currentVideo.getVideoURL());
                }
            }
        } else {
            isSupportedDrm = false;
        }
    }

    private DrmSessionManager<FrameworkMediaCrypto> buildDrmSessionManager(
            UUID uuid, String licenseUrl, @Nullable Map<String, String> keyRequestProperties) throws UnsupportedDrmException {
        // License requests go through an unmetered HTTP factory; the false flag keeps the license
        // URL given here instead of one from the media.
        HttpMediaDrmCallback drmCallback = new HttpMediaDrmCallback(licenseUrl,
                false, buildHttpDataSourceFactory(false));
        if (keyRequestProperties != null) {
            for (Map.Entry<String, String> entry : keyRequestProperties.entrySet()) {
                drmCallback.setKeyRequestProperty(entry.getKey(), entry.getValue());
            }
        }

        // Events of the DRM session go to the logger on the main handler thread.
        return new DefaultDrmSessionManager<>(uuid, FrameworkMediaDrm.newInstance(uuid), drmCallback, null, mainHandler, eventLogger);
    }

    private HttpDataSource.Factory buildHttpDataSourceFactory(boolean useBandwidthMeter) {
        return App.getInstance().buildHttpDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
    }

    // Adds the time since the last playback start, rounded to half seconds
    private void incrementElapsedTime() {
        // A zero timestamp means no running interval, so calls while paused add nothing and
        // repeated calls do not double count.
        if (elapsedTimeStamp != 0) {
            long now = System.currentTimeMillis();
            // Milliseconds are cut to tenths then rounded to half seconds: 3740 ms gives 37
            // tenths, 3.7 s, 7.4 half-steps, rounded to 7, added as 3.5 s.
            elapsedTimeSeconds += (Math.round((int) ((now - elapsedTimeStamp) / 100) / 10f * 2f) / 2.0);
            elapsedTimeStamp = 0;
        }
    }

    /**
     * Start of the current playing interval in wall-clock milliseconds, or 0 when not playing.
     */
    long elapsedTimeStamp = 0;

    // Player.EventListener implementation

    @Override
    public void onLoadingChanged(boolean isLoading) {
        // Do nothing.
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Buffering or paused counts as not playing, so each such transition closes the current
        // interval and adds it.
        isPlaying = ((playbackState == Player.STATE_READY) && playWhenReady);
        if (isPlaying) {
            elapsedTimeStamp = System.currentTimeMillis();
        } else {
            incrementElapsedTime();
        }
        if (onVideoListener != null) {
            onVideoListener.onUpdatedVideoState(isPlaying());
        }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        // Do nothing.
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        // Do nothing.
    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        // Do nothing.
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        // Do nothing.
    }

    @Override
    public void onSeekProcessed() {
        // Do nothing.
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        // A timeline is static when its last window is not dynamic; an empty timeline is treated
        // as dynamic.
        isTimelineStatic = !timeline.isEmpty()
                && !timeline.getWindow(timeline.getWindowCount() - 1, window).isDynamic;
    }

    @Override
    public void onTracksChanged(TrackGroupArray ignored, TrackSelectionArray trackSelections) {
        // Each renderer whose tracks the device cannot handle gets a toast; the mapped info is
        // null before tracks are known.
        MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (trackInfo != null) {
            if (trackInfo.getTrackTypeRendererSupport(TRACK_TEXT)
                    == MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                DialogUtils.showLongToast(context, "Unsupported Video");
            }
            if (trackInfo.getTrackTypeRendererSupport(TRACK_AUDIO)
                    == MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                DialogUtils.showLongToast(context, "Unsupported Audio");
            }
        }
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    // PlayerView.PlayerTimelineListener

    @Override
    public void onPlayerTimelineChanged(long currentPosition) {
        //1 pause the player if needed
        if (ContentManager.getInstance().isNeedPausePlayer(currentPosition)
                && (player.getPlaybackState() == Player.STATE_READY || player.getPlaybackState() == Player.STATE_BUFFERING)
                && player.getPlayWhenReady()) {
            // The pause is posted rather than called here so it runs after this timeline callback
            // returns.
            mainHandler.post(this::pausePlayer);
        }
        if (this.onVideoListener != null) {
            this.onVideoListener.onTimeLineChanged(currentPosition);
        }
        // For live videos, times are compared in seconds since the epoch; the combined condition
        // completes the video once the current time passes a non-negative end date, e.g. end 1000
        // and now 1001.
        if (this.playerView != null && this.currentVideo != null && this.currentVideo.isLive()) {
            int currentTime = (int) (System.currentTimeMillis() / 1000);
            if (((currentTime < currentVideo.getLiveStartDate()) ||
                    (currentTime > currentVideo.getLiveEndDate() && currentVideo.getLiveEndDate() >= 0))
                    && currentTime > currentVideo.getLiveEndDate()
                    && currentVideo.getLiveEndDate() >= 0) {
                videoComplete();
            }
        }
    }

    @Override
    public void onActionVideoReady() {
        Timber.i("SMART_WATCH: onActionVideoReady");
        updateSmartWatchState();
    }

    @Override
    public DefaultTrackSelector getTrackSelector() {
        return trackSelector;
    }

    @Override
    public Context getListenerContext() {
        return this.context;
    }

    @Override
    public void onClosedCaptionsChanged(String locale) {
        if (locale != null) {
            // Here we get the current selected values
            MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
            // Before tracks are mapped there is nothing to select, so the request is dropped
            // without a toast.
            if (mappedTrackInfo == null)
                return;
            TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(TRACK_TEXT);
            // The first text group whose first format's language matches the locale, ignoring
            // case, wins; -1 means none matched.
            int groupIndex = -1;
            for (int i = 0; i < trackGroups.length; i++) {
                TrackGroup group = trackGroups.get(i);
                if (group != null
                        && group.getFormat(0) != null
                        && group.getFormat(0).language != null
                        && locale.equalsIgnoreCase(group.getFormat(0).language)) {
                    groupIndex = i;
                    break;
                }
            }
            // We have a valid index
            if (groupIndex > -1) {
                // The renderer must be re-enabled before the override, since startVideo or a
                // previous disable turned it off.
                trackSelector.setRendererDisabled(TRACK_TEXT, false);
                MappingTrackSelector.SelectionOverride selectionOverride = new MappingTrackSelector.SelectionOverride
                        (ADAPTIVE_FACTORY, groupIndex, 0);
                trackSelector.setSelectionOverride(TRACK_TEXT, trackGroups, selectionOverride);
                String fullLocale = StringUtils.getLanguageName(locale);
                DialogUtils.showLongToast(context, fullLocale + " Closed Captions Enabled");
                captionsEnabled = true;
                // Seeking to the current position makes the player apply the new selection right
                // away.
                long time = player.getCurrentPosition();
                player.seekTo(time);
            } else {
                // An unknown locale turns captions off just as a null locale does.
                captionsEnabled = false;
                // Couldn't find that languageCode disable captions
                trackSelector.setRendererDisabled(TRACK_TEXT, true);
                trackSelector.clearSelectionOverrides(TRACK_TEXT);
                DialogUtils.showLongToast(context, "Closed Captions Disabled");
                // Seek to current position, this will force the text to stop rendering
                long time = player.getCurrentPosition();
                player.seekTo(time);
            }
        } else {
            captionsEnabled = false;
            // Disable captions
            trackSelector.setRendererDisabled(TRACK_TEXT, true);
            trackSelector.clearSelectionOverrides(TRACK_TEXT);
            DialogUtils.showLongToast(context, "Closed Captions Disabled");
            // Seek to current position, this will force the text to stop rendering
            long time = player.getCurrentPosition();
            player.seekTo(time);
        }
    }

    @Override
    public void onAudioTrackChanged(String locale) {
        // A null locale or a locale with no matching audio group leaves the audio selection
        // unchanged and shows no toast.
        if (locale != null) {
            // Here we get the current selected values
            MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
            if (mappedTrackInfo == null)
                return;
            TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(TRACK_AUDIO);
            int groupIndex = -1;
            for (int i = 0; i < trackGroups.length; i++) {
                TrackGroup group = trackGroups.get(i);
                if (group != null
                        && group.getFormat(0) != null
                        && group.getFormat(0).language != null
                        && locale.equalsIgnoreCase(group.getFormat(0).language)) {
                    groupIndex = i;
                    break;
                }
            }
            // We have a valid index
            if (groupIndex > -1) {
                trackSelector.setRendererDisabled(TRACK_AUDIO, false);
                MappingTrackSelector.SelectionOverride selectionOverride = new MappingTrackSelector.SelectionOverride
                        (ADAPTIVE_FACTORY, groupIndex, 0);
                trackSelector.setSelectionOverride(TRACK_AUDIO, trackGroups, selectionOverride);
                String fullLocale = StringUtils.getLanguageName(locale);
                DialogUtils.showLongToast(context, fullLocale + " Audio Track Enabled");
                // Seek to current position +1 second
                long time = player.getCurrentPosition() + 1000;
                // Unlike captions, the refresh seek moves one second forward, e.g. from 42000 ms
                // to 43000 ms.
                player.seekTo(time);
            }
        }
    }

    @Override
    public void onActionJump() {
        jump();
    }

    @Override
    public void onActionPreviousVideo() {
        previous();
    }


    @Override
    public void onActionNextVideo() {
        next();
    }

    @Override
    public void onActionPause() {
        pausedByClick = true;
        Timber.i("SMART_WATCH: onActionPause");
        updateSmartWatchState();
    }

    @Override
    public void onActionPlay() {
        pausedByClick = false;
        Timber.i("SMART_WATCH: onActionPlay");
        updateSmartWatchState();
    }

    @Override
    public void onActionError() {
        // Errors 1 to 3 each restart the current video; the fourth reports the stored error
        // details, clears them, completes the video and resets the counter.
        if (playbackRetries < 3) {
            playbackRetries++;
            if (player != null) {
                startVideo(currentVideo);
            }
        } else {
            AnalyticsManager.logEvent(R.string.event_player_error_on_video, "url", App.getInstance().getPlayerErrorUrl());
            if (App.getInstance().getPlayerErrorPlaybackException() != null) {
                Timber.e(App.getInstance().getPlayerErrorPlaybackException(), "Player error on file: %s", App.getInstance().getPlayerErrorUrl());
                Timber.e(App.getInstance().getPlayerErrorPlaybackException(), "playerFailed [" + App.getInstance().getPlayerErrorTimingString() + "]");
            }
            // Error details are held by App and are cleared so the next failure reports fresh
            // values.
            App.getInstance().setPlayerErrorPlaybackException(null);
            App.getInstance().setPlayerErrorUrl(null);
            App.getInstance().setPlayerErrorTimingString(null);
            DialogUtils.showShortToast(context, "Can't play this video");
            videoComplete();
            playbackRetries = 0;
        }
    }

    @Override
    public boolean getHasClosedCaptions() {
        // True only if some text group's first format is English; other caption languages do not
        // count.
        boolean hasCaptions = false;
        if (trackSelector != null) {
            MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
            if (mappedTrackInfo != null) {
                TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(TRACK_TEXT);
                for (int i = 0; i < trackGroups.length; i++) {
                    if (trackGroups.get(i) != null
                            && trackGroups.get(i).getFormat(0) != null
                            && trackGroups.get(i).getFormat(0).language != null
                            && trackGroups.get(i).getFormat(0).language.equalsIgnoreCase("en")) {
                        //TODO: The above string EN is hardcoded here for the time to use in, we might use it from shared prefference
                        hasCaptions = true;
                        break;
                    }
                }
            }
        }
        return hasCaptions;
    }

    @Override
    public void onZoomPressed() {
        if (onVideoListener != null) {
            onVideoListener.onZoomPressed();
        }
    }

    @Override
    public void onMinimizeButtonPressed() {
        if (onVideoListener != null) {
            onVideoListener.onMinimizeButtonPressed();
        }
    }

    @Override
    public void onActionVideoComplete() {
        Timber.i("SMART_WATCH: onActionVideoComplete");
        updateSmartWatchState();
        if (player != null) {
            // Seconds of the finished video; without a player a 30 s duration with 0 watched is
            // recorded.
            lastDurationSec = TimeUnit.MILLISECONDS.toSeconds(player.getDuration());
            lastAccessedSec = TimeUnit.MILLISECONDS.toSeconds(player.getCurrentPosition());
        } else {
            lastDurationSec = 30;
            lastAccessedSec = 0;
        }
        videoComplete();
    }

    /**
     * Folds any running interval in first, which also resets the timestamp, then truncates half
     * seconds to whole ones.
     */
    int getElapsedTimeSeconds() {
        incrementElapsedTime();
        return (int) elapsedTimeSeconds;
    }

    private void videoComplete() {
        onVideoClosed();
        // Cleanup runs on every call, but the listener hears about completion only once per video
        // until the flag is cleared.
        if (onVideoListener != null && !videoCompleted) {
            videoCompleted = true;
            onVideoListener.onVideoComplete();
        }
    }

    private void mutePlayer(boolean mute) {
        if (player != null) {
            // Mute is implemented as volume 0, so unmuting restores full volume 1.
            player.setVolume(mute ? 0f : 1f);
        }
    }

    //settings menu from app
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the sound preference is handled; other keys from the same preferences are ignored.
        if ("soundEnabled".equals(key)) {
            mutePlayer(!sharedPreferences.getBoolean(key, true));
        }
    }

    @Override
    public void onActionHome() {
        home();
    }

    //WATCH EVENTS
    @Override
    public void onUpdateWatchVideoState() {
        Timber.i("SMART_WATCH: onUpdateWatchVideoState");
        updateSmartWatchState();
    }

    @Override
    public void onWatchActionPlay() {
        // Watch play and pause go through the view so its controls stay in sync, then the new
        // state is sent back to the watch.
        playerView.play();
        Timber.i("SMART_WATCH: onWatchActionPlay");
        updateSmartWatchState();
    }

    @Override
    public void onWatchActionPause() {
        playerView.pause();
        Timber.i("SMART_WATCH: onWatchActionPause");
        updateSmartWatchState();
    }

    @Override
    public void onWatchActionExit() {
        onActionHome();
    }

    @Override
    public void onWatchActionForward() {
        next();
    }

    @Override
    public void onWatchActionBackward() {
        previous();
    }

    @Override
    public void onWatchActionRewind() {
        playerView.rewind();
        Timber.i("SMART_WATCH: onWatchActionRewind");
        updateSmartWatchState();
    }

    @Override
    public void onWatchActionJump() {
        jump();
    }

    @Override
    public void onEpisodeMiniCoverLoaded(@Nullable Bitmap episodeMiniCover) {
        miniVideoCover = episodeMiniCover;
        Timber.i("SMART_WATCH: onEpisodeMiniCoverLoaded");
        updateSmartWatchState();
    }

    private void jump() {
        // A change already in flight makes repeated taps or watch events no-ops until the response
        // arrives.
        if (isNewEpisodeIsLoading) return;

        isNewEpisodeIsLoading = true;

        // The timeline listener is detached so pause checks and live completion do not fire while
        // the video is being replaced.
        playerView.setPlayerTimelineListener(null);

        // Resetting auto plays and saving progress happen before the request so the old video's
        // position is stored even if the request fails.
        VideoServiceLiveData.instance().resetAutoPlays();

        updateGlobalEpisodeState();
        // Marks the change so saveStates stops counting views for the outgoing video.
        changingContent = true;

        if (context != null) {
            DialogUtils.showShortToast(context, context.getString(R.string.toast_jump_episode));
        }

        if (currentVideo != null) {
            // Position in seconds sent to the server; without a player the video's own duration is
            // sent instead.
            String duration = String.valueOf(currentVideo.getDuration());
            String time = (player == null) ? duration : String.valueOf(TimeUnit.MILLISECONDS.toSeconds(player.getCurrentPosition()));

            if (App.graph() != null && App.graph().apiClient() != null) {

                // The response is handled by onNextContentLoaded, which opens the returned video
                // or restores the listener on failure.
                App.graph().apiClient().getContentForJump(currentVideo, time, deliveryFormat,
                        videoEncoding, response -> onNextContentLoaded(response));
            }
        }

    }

    private void previous() {
        if (isNewEpisodeIsLoading) return;

        isNewEpisodeIsLoading = true;

        playerView.setPlayerTimelineListener(null);

        VideoServiceLiveData.instance().resetAutoPlays();

        updateGlobalEpisodeState();
        changingContent = true;

        if (context != null) {
            DialogUtils.showShortToast(context, context.getString(R.string.toast_previous_episode));
        }

        if (currentVideo != null) {
            String duration = String.valueOf(currentVideo.getDuration());
            String time = (player == null) ? duration : String.valueOf(TimeUnit.MILLISECONDS.toSeconds(player.getCurrentPosition()));

            if (App.graph() != null && App.graph().apiClient() != null) {
                // Same flow as jump but asks for the previous item.
                App.graph().apiClient().getPreviousContent(currentVideo, time, deliveryFormat,
                        videoEncoding, response -> onNextContentLoaded(response));
            }
        }
    }

    private void next() {
        if (isNewEpisodeIsLoading) return;

        isNewEpisodeIsLoading = true;

        playerView.setPlayerTimelineListener(null);

        VideoServiceLiveData.instance().resetAutoPlays();

        updateGlobalEpisodeState();
        changingContent = true;

        if (context != null) {
            DialogUtils.showShortToast(context, context.getString(R.string.toast_next_episode));
        }

        if (currentVideo != null) {
            String duration = String.valueOf(currentVideo.getDuration());
            String time = (player == null) ? duration : String.valueOf(TimeUnit.MILLISECONDS.toSeconds(player.getCurrentPosition()));

            if (App.graph() != null && App.graph().apiClient() != null) {
                // Same flow as jump but asks for the next item.
                App.graph().apiClient().getNextContent(currentVideo, time, deliveryFormat,
                        videoEncoding, response -> onNextContentLoaded(response));
            }
        }
    }

    private void home() {
        // Progress and views are saved before cleanup and before the host is told to go home.
        saveStates();
        onVideoClosed();
        if (this.onVideoListener != null) {
            this.onVideoListener.onHomePressed();
        }
    }

    public void setUpInteractionLayout(@NonNull Cue currentCue) {
        if (playerView != null) {
            // Every package of the cue is cast to Interaction, so a cue holding another type fails
            // with ClassCastException.
            List<Interaction> actions = StreamSupport.stream(currentCue.getPackages()).map(c -> (Interaction) c).collect(Collectors.toList());
            // A tapped interaction's action goes through RoutingManager, where this helper
            // registered itself as local routing listener in initPlayer.
            playerView.setUpInteractionLayout(actions, interaction -> RoutingManager.route(interaction.getAction()));
        }
    }

    @Override
    public void onRouteLocalToSeek(long duration) {
        if (player != null) {
            // The argument is a position in milliseconds passed straight to seekTo.
            player.seekTo(duration);
        }
    }

    @Override
    public void onRouteLocalToClose() {
        home();
    }

    @Override
    public void onRouteLocalToFinish() {
        pausePlayer();
        videoComplete();
    }

    @Override
    public void onRouteLocalToPlay() {
        resumePlayer();
    }

    @Override
    public void onRouteLocalToPause() {
        pausePlayer();
    }

    @Override
    public void onRouteLocalToJump() {
        jump();
    }

    @Override
    public void onRouteLocalToNext() {
        next();
    }

    @Override
    public void onRouteLocalToPrevious() {
        previous();
    }

    @Override
    public void onRouteLocalToRewind() {
        if (this.playerView != null) {
            this.playerView.rewind();
        }
    }
}
