/*
 * Runs video playback as an Android service and coordinates cue-driven ads, polls, product
 * offerings and end-of-video suggestions around the main video. startPlaying delivers a serialized
 * Video and an optional DRM bundle, which onStartCommand stores; bound clients get the instance
 * through PlayerBinder and attach PlaybackListener, SuggestionListener and OnAdsUIListener
 * callbacks. startPlayback either loads cues first (reporting ADS_LOADING) or opens the video or
 * suggestions. Callbacks from VideoHelper, CuesHelper and VideoSuggestionsHelper then move
 * currentPlaybackItem and are forwarded to whichever listeners are attached. The helpers are
 * created in onCreate and released in onDestroy, and bind()/unbind() keep a client count that
 * pauses the active component when it drops to zero.
 */
package com.prinorix.playback.helpers;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.TextView;

import com.prinorix.app.App;
import com.prinorix.app.Common;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.CODESObject;
import com.prinorix.entity.Video;
import com.prinorix.entity.cues.Cue;
import com.prinorix.entity.cues.CueRequest;
import com.prinorix.entity.cues.Loop;
import com.prinorix.entity.cues.ad.Ad;
import com.prinorix.livedata.PlaybackItemLiveData;
import com.prinorix.livedata.UserInfoLiveData;
import com.prinorix.livedata.VideoServiceLiveData;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.ContentManager;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.manager.routing.RoutingManager;
import com.prinorix.network.ApiClient;
import com.prinorix.network.ResponseContainer;
import com.prinorix.network.content.BooleanContent;
import com.prinorix.network.exception.DataRequestException;
import com.prinorix.playback.VideoSizeFormat;
import com.prinorix.playback.helpers.cue.CuesHelper;
import com.prinorix.playback.service.AdsService;
import com.prinorix.playback.service.SuggestService;
import com.prinorix.playback.service.VideoService;
import com.prinorix.utils.notifications.NotificationUtils;
import com.google.android.exoplayer2.ui.PlayerView;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import java8.util.Optional;
import java8.util.stream.StreamSupport;

import timber.log.Timber;

/**
 * Manages Video Playback functionality, Pre-Rolls, Post-Roll... etc
 */

public class PlaybackServiceImpl extends Service implements AdsService,
        VideoService, SuggestService,
        VideoSuggestionsHelper.SuggestionListener, VideoHelper.OnVideoListener,
        CuesHelper.OnCuesListener {

    // Media Data Constants
    private static final String KEY_VIDEO = "key_video";
    private static final String KEY_ARGUMENTS = "key_arguments";
    public static final String KEY_DRM_SCHEME_UUID_EXTRA = "drm_scheme_uuid";
    public static final String KEY_DRM_LICENSE_URL = "drm_license_url";
    public static final String KEY_DRM_KEY_REQUEST_PROPERTIES = "drm_key_request_properties";
    /**
     * Request code passed to sendGeneralAsyncRequest when a cue log request carries a URL.
     */
    public static final int CUE_LOG_REQUEST_CODE = 1027;

    /**
     * DRM settings taken from the start arguments; they stay null until a start intent carries a
     * bundle and are passed to videoHelper.initDRMSessionManager on each setCurrentVideo.
     */
    private UUID drmSchemeUuid = null;
    private String drmLicenseUrl = null;
    private String[] keyRequestPropertiesArray = null;

    /**
     * What the UI is currently showing, held in currentPlaybackItem and reported through
     * onUpdatedCurrentItem; the four ADS_ states other than ADS_LOADING are the ones checkBounds
     * pauses through cuesHelper.
     */
    public enum PlaybackItem {
        ADS_LOADING,
        ADS_VIDEO,
        ADS_STATIC,
        ADS_VAST,
        ADS_OP_VIDEO,
        VIDEO,
        SUGGESTIONS,
        POLL,
        PRODUCT_OFFERING
    }

    /**
     * Implemented by the attached UI; only one is held at a time, and every call goes through the
     * Optional, so events are dropped while none is set.
     */
    public interface PlaybackListener {
        void onUpdatedCurrentItem(@NonNull PlaybackItem item);

        void goHome();

        void onMinimizePressed();

        void onUpdateVideoSize();

        void onUpdateVideoState(boolean isVisible);

        void routeReference(CODESContentObject contentObject);

        void onVideoUpdated(@NonNull Video video);
    }

    /**
     * Empty means no UI is attached; setPlaybackListener(null) and onDestroy both return it to
     * empty.
     */
    private Optional<PlaybackListener> playbackListener = Optional.empty();
    @Nullable
    private AdsService.OnAdsUIListener adsUIListener;
    @Nullable
    private Video video = null;

    private CuesHelper cuesHelper;
    private VideoHelper videoHelper;
    private VideoSuggestionsHelper videoSuggestionHelper;

    @Nullable
    private SuggestService.SuggestionListener suggestionListener;

    private IBinder binder = new PlayerBinder();
    private Handler mainHandler;

    /**
     * Number of UI clients that called bind() without a matching unbind(); checkBounds pauses
     * playback whenever it is not above zero.
     */
    private int countBounds = 0;
    /**
     * Starts as VIDEO, so a first tryUpdatePlaybackItem(VIDEO) sees no change and notifies
     * nothing.
     */
    private PlaybackItem currentPlaybackItem = PlaybackItem.VIDEO;

    /**
     * Refreshed from the video in startPlayback; together with Common.DISABLE_ADS it decides
     * whether completion goes to the post-roll check and whether timeline ticks reach
     * ContentManager.checkCues.
     */
    private boolean hasCues = false;
    /**
     * Makes startPlayback call loadCues only once per video; every path that picks a new video
     * sets it back to false.
     */
    private boolean isCuesLoaded = false;
    /**
     * Last requested size format, kept so setUpPlayerView can apply it even if it was set while an
     * ad or suggestions were showing.
     */
    private int videoSizeFormat = VideoSizeFormat.FULL;

    private static Intent getNewIntent(Context context) {
        return new Intent(context, PlaybackServiceImpl.class);
    }

    /**
     * On Android O and later startForegroundService is used, which expects the service to call
     * startForeground soon; onCreate does that when a notification is available.
     */
    public static void startPlaying(Context context, Video video, @Nullable Bundle arguments) {
        Intent intent = PlaybackServiceImpl.getNewIntent(context);
        intent.putExtra(KEY_VIDEO, video);
        intent.putExtra(KEY_ARGUMENTS, arguments);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static void stopPlaying(@Nullable Context context) {
        if (context != null) {
            context.stopService(PlaybackServiceImpl.getNewIntent(context));
        }
    }

    /**
     * The binder returned by onBind is a PlayerBinder, whose getService gives the connection this
     * service instance.
     */
    public static void bindPlaying(@Nullable Context context, ServiceConnection connection) {
        if (context != null) {
            context.bindService(PlaybackServiceImpl.getNewIntent(context), connection, 0x001);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * The intent can be null, in which case the stored video and DRM settings are left as they
     * are. setCurrentVideo runs before the bundle is read, so the DRM init it triggers uses
     * whatever DRM values were stored before this command.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            setCurrentVideo((Video) intent.getSerializableExtra(KEY_VIDEO));
            Bundle bundle = intent.getBundleExtra(KEY_ARGUMENTS);
            if (bundle != null) {
                drmSchemeUuid = (UUID) bundle.getSerializable(KEY_DRM_SCHEME_UUID_EXTRA);
                drmLicenseUrl = bundle.getString(KEY_DRM_LICENSE_URL);
                keyRequestPropertiesArray = bundle.getStringArray(KEY_DRM_KEY_REQUEST_PROPERTIES);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * A null video only clears the field; DRM init needs both a video and a videoHelper, which
     * exists only between onCreate and onDestroy.
     */
    private void setCurrentVideo(@Nullable Video video) {
        this.video = video;
        if (this.video != null && videoHelper != null) {
            videoHelper.initDRMSessionManager(drmSchemeUuid, drmLicenseUrl, keyRequestPropertiesArray, video.getVideoURL());
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created on the thread that runs onCreate, which for a service is the main thread;
        // openVideoOrSuggestions posts its state changes through it.
        mainHandler = new Handler();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification notification = NotificationUtils.createForegroundServiceNotification(getApplicationContext());
            if (notification != null)
                startForeground(NotificationUtils.VIDEO_FOREGROUND_NOTIFICATION_ID, notification);
        }
        // Each helper gets this service as its listener, so their callbacks arrive in the listener
        // sections below.
        cuesHelper = new CuesHelper(getApplicationContext(), this);
        videoHelper = new VideoHelper(getApplicationContext(), this);
        videoSuggestionHelper = new VideoSuggestionsHelper(this);
    }

    @Override
    public void onDestroy() {
        // Each helper is released and set to null so late callers see null. Removing all callbacks
        // drops any pending openVideoOrSuggestions post before the handler is cleared.
        super.onDestroy();
        if (videoHelper != null) {
            videoHelper.destroy();
            videoHelper = null;
        }
        if (videoSuggestionHelper != null) {
            clearSuggestion();
            videoSuggestionHelper = null;
        }
        if (cuesHelper != null) {
            cuesHelper.release();
            cuesHelper = null;
        }
        suggestionListener = null;
        playbackListener = Optional.empty();
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler = null;
    }

    /**
     * Returns true only when the item changed and a listener was told. With a listener and current
     * VIDEO, passing POLL stores POLL, notifies and returns true; passing POLL again returns false
     * without notifying. Without a listener the state still changes but false is returned.
     */
    private boolean tryUpdatePlaybackItem(@NonNull PlaybackItem item) {
        if (currentPlaybackItem != item) {
            currentPlaybackItem = item;
            if (playbackListener.isPresent()) {
                playbackListener.get().onUpdatedCurrentItem(currentPlaybackItem);
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike tryUpdatePlaybackItem, this notifies even when the item is unchanged, so the UI is
     * refreshed every time.
     */
    private void updatePlaybackItem(@NonNull PlaybackItem item) {
        currentPlaybackItem = item;
        playbackListener.ifPresent(listener -> listener.onUpdatedCurrentItem(currentPlaybackItem));
    }

    // Video Helper Listener
    /////////////////////////////////////////////////////////////

    @Override
    public void onVideoComplete() {
        // With active cues the cue helper handles any post-roll first; otherwise the end of the
        // video goes straight to suggestions.
        if (hasCues && !Common.DISABLE_ADS)
            cuesHelper.checkPostRoll();
        else
            tryOpenSuggestions();
    }

    @Override
    public void onZoomPressed() {
        playbackListener.ifPresent(PlaybackListener::onUpdateVideoSize);
    }

    @Override
    public void onMinimizeButtonPressed() {
        playbackListener.ifPresent(PlaybackListener::onMinimizePressed);
    }

    @Override
    public void onHomePressed() {
        playbackListener.ifPresent(PlaybackListener::goHome);
    }

    @Override
    public void onTimeLineChanged(long longTime) {
        // Every position tick is passed to ContentManager for cue checks, but only while cues are
        // active.
        if (hasCues && !Common.DISABLE_ADS)
            ContentManager.getInstance().checkCues(longTime);
    }

    /////////////////////////////////////////////////////////////


    @Override
    public void openByJump(@NonNull Video video) {
        // Non-premium users should not be set up to play another video.
        if (video.isPremium() && !UserInfoLiveData.isPremiumUser()) return;

        // Same reset as other video switches: stop any suggestion countdown, mark cues unloaded so
        // startPlayback loads them for the new video, and clear the completed flag so
        // openVideoOrSuggestions opens VIDEO rather than suggestions.
        setCurrentVideo(video);
        clearSuggestion();
        isCuesLoaded = false;
        videoHelper.setVideoCompleted(false);

        startPlayback();
    }

    // Suggestion Helper Section
    /////////////////////////////////////////////////////////////

    void loadSuggestData(Video currentVideo, String deliveryFormat,
                         String videoEncoding, long lastAccessedSec,
                         long lastDurationSec) {
        // Called from tryOpenSuggestions; results come back through onSuggestedItems and
        // onNextVideoInfo.
        videoSuggestionHelper.loadData(currentVideo, deliveryFormat, videoEncoding, lastAccessedSec, lastDurationSec);
    }

    @Override
    public void playNextVideo(@NonNull Video nextVideo, boolean isAuto) {
        // Returns early once onDestroy has cleared videoHelper.
        if (videoHelper == null) return;

        setCurrentVideo(nextVideo);

        // An automatic advance resets the auto-play counter and skips the premium check; a manual
        // pick of a premium video by a non-premium user only ends the suggestion UI through
        // onCompleted.
        if (isAuto) {
            VideoServiceLiveData.instance().resetAutoPlays();
        } else {
            if (nextVideo.isPremium() && !UserInfoLiveData.isPremiumUser()) {
                if (suggestionListener != null) {
                    suggestionListener.onCompleted();
                }
                return;
            }
        }
        // Marks the new video as reached by a post-video redirect before playback starts.
        nextVideo.setIsPostVideoRedirect(true);
        clearSuggestion();
        isCuesLoaded = false;
        videoHelper.setVideoCompleted(false);

        startPlayback();
    }

    /**
     * This and the next three callbacks forward suggestion state only while a SuggestionListener
     * is attached and drop it otherwise; setSuggestionListener replays the latest state when one
     * attaches.
     */
    @Override
    public void onSuggestedItems(CODESContentObject[] suggestedObjects) {
        if (suggestionListener != null)
            suggestionListener.onSuggestedItems(suggestedObjects);
    }

    @Override
    public void onNextVideoInfo(Video nextVideo) {
        if (suggestionListener != null)
            suggestionListener.onNextVideoInfo(nextVideo);
    }

    @Override
    public void onUpdateCountDownTimer(long countDown) {
        if (suggestionListener != null)
            suggestionListener.onUpdateCountDownTimer(countDown);
    }

    @Override
    public void onCompleted() {
        if (suggestionListener != null)
            suggestionListener.onCompleted();
    }

    // Stream a Video.
    /////////////////////////////////////////////////////////////

    @Override
    public void startPlayback() {
        // Publishes the video to PlaybackItemLiveData and refreshes hasCues; a null video turns
        // cues off, so the video or suggestions open directly.
        if (video != null) {

            PlaybackItemLiveData.instance().setCurrentItem(video);
            hasCues = video.hasCues();

            playbackListener.ifPresent(listener -> listener.onVideoUpdated(video));
        } else {
            hasCues = false;
        }

        // First pass with cues: start loading them and report ADS_LOADING without storing it in
        // currentPlaybackItem. Later passes: with no sync cue packages left, open the video or
        // suggestions, otherwise report the cue helper's current item.
        if (hasCues && !Common.DISABLE_ADS) {
            if (!isCuesLoaded) {
                cuesHelper.loadCues(video);

                playbackListener.ifPresent(listener -> listener.onUpdatedCurrentItem(PlaybackItem.ADS_LOADING));

                isCuesLoaded = true;
            } else {
                if (cuesHelper.isEmptySyncCuePackages()) {
                    openVideoOrSuggestions();
                } else {
                    if (cuesHelper.getCurrentPlayBackItem() != null) {
                        updatePlaybackItem(cuesHelper.getCurrentPlayBackItem());
                    }
                }
            }
        } else {
            openVideoOrSuggestions();
        }
    }

    /**
     * Posted to the main handler so the change happens after the current callback returns; after
     * onDestroy the handler is null and nothing happens. A completed video goes to suggestions,
     * otherwise VIDEO is reported.
     */
    private void openVideoOrSuggestions() {
        if (mainHandler != null) {
            mainHandler.post(() -> {
                if (videoHelper.isVideoCompleted()) {
                    tryOpenSuggestions();
                } else {
                    updatePlaybackItem(PlaybackItem.VIDEO);
                }
            });
        }
    }

    @Override
    public void updateVideoSizeFormat(int formatType) {
        videoSizeFormat = formatType;
        switch (currentPlaybackItem) {
            case VIDEO:
                videoHelper.updateVideoSizeFormat(formatType);
                break;
            default:
                break;
        }
    }

    @Nullable
    @Override
    public Video getCurrentVideo() {
        return video;
    }

    @Override
    public PlaybackItem getCurrentPlaybackItem() {
        return currentPlaybackItem;
    }

    @Override
    public void setPlaybackListener(@Nullable PlaybackListener listener) {
        playbackListener = Optional.ofNullable(listener);
    }


    /**
     * Inner class, so getService returns the enclosing service; the same binder object is returned
     * for every bind.
     */
    public class PlayerBinder extends Binder {

        public PlaybackServiceImpl getService() {
            return PlaybackServiceImpl.this;
        }
    }

    // VideoService Section.
    /////////////////////////////////////////////////////////////

    @Override
    public void bind() {
        // Counts UI clients separately from Android binding; bind only increments and does not
        // resume anything.
        countBounds++;
    }

    @Override
    public void unbind() {
        countBounds--;
        checkBounds();
    }

    private boolean isBounded() {
        return countBounds > 0;
    }

    /**
     * When no client remains, pauses whichever part is active: ad playback, the main video, or the
     * suggestion countdown. POLL, PRODUCT_OFFERING and ADS_LOADING are left running.
     */
    private void checkBounds() {
        Timber.d("check Bounds: %s", countBounds);
        if (!isBounded()) {
            switch (currentPlaybackItem) {
                case ADS_VIDEO:
                case ADS_VAST:
                case ADS_STATIC:
                case ADS_OP_VIDEO:
                    cuesHelper.pause();
                    break;
                case VIDEO:
                    videoHelper.pausePlayer();
                    break;
                case SUGGESTIONS:
                    videoSuggestionHelper.pause();
                    break;
                default:
                    //ignore
                    break;
            }
        }
    }

    @Override
    public void clear() {
        clearSuggestion();
    }

    /////////////////////////////////////////////////////////////

    // CuesHelper.OnCuesListener Section.
    /////////////////////////////////////////////////////////////

    @Override
    public void onStartPoll() {
        // The main video is paused only if it is playing; a repeated poll start does not notify
        // again because tryUpdatePlaybackItem ignores an unchanged item.
        if (videoHelper != null && videoHelper.isPlaying()) {
            videoHelper.pausePlayer();
        }
        tryUpdatePlaybackItem(PlaybackItem.POLL);
    }

    @Override
    public void onStartProductOffering() {
        if (videoHelper != null && videoHelper.isPlaying()) {
            videoHelper.pausePlayer();
        }
        tryUpdatePlaybackItem(PlaybackItem.PRODUCT_OFFERING);
    }

    @Override
    public void onStartLoop(@NonNull Loop loop) {
        // A loop is carried out by routing its link URI through RoutingManager.
        runLocalCue(loop.getLinkUri());
    }

    @Override
    public void onStartInteraction(@NonNull Cue cue) {
        if (videoHelper != null) {
            videoHelper.setUpInteractionLayout(cue);
        }
    }

    @Override
    public void runLocalCue(Uri deepLink) {
        RoutingManager.route(deepLink);
    }

    @Override
    public void onStartLog(Cue cue) {
        // Only packages of type CUE_PACKAGE_REQUEST are cast to CueRequest and sent; other package
        // types are ignored.
        StreamSupport.stream(cue.getPackages())
                .filter(cuePackage -> cuePackage.getType() == CODESObject.ObjectType.CUE_PACKAGE_REQUEST)
                .map(cuePackage -> (CueRequest) cuePackage)
                .forEach(cueRequest -> runLogCue(cueRequest));
    }

    @Override
    public void onStartReferenceObject(Cue cue) {
        // The first package is cast to CODESContentObject and routed; with no listener or an empty
        // package list nothing happens.
        playbackListener.ifPresent(listener -> {
            if (!cue.getPackages().isEmpty()) {
                CODESContentObject codesObject = (CODESContentObject) cue.getPackages().get(0);
                listener.routeReference(codesObject);
            }
        });
    }

    /**
     * Nothing is sent without an ApiClient. A non-empty URL takes precedence; otherwise the
     * definition is sent with the player position in whole seconds (12,345 ms becomes "12") and
     * the elapsed seconds, both as strings. With neither, nothing is sent.
     */
    private void runLogCue(@NonNull CueRequest cueRequest) {
        ApiClient apiClient = App.graph().apiClient();
        if (apiClient == null) return;
        if (!TextUtils.isEmpty(cueRequest.getUrl())) {
            apiClient.sendGeneralAsyncRequest(CUE_LOG_REQUEST_CODE, cueRequest.getUrl(), new ApiClient.GeneralAsyncRequestReceiver() {
                @Override
                public void generalRequestFailure(int i, String s, String s1) {
                    Timber.e("Cue Log sent failure %s", s);
                }

                @Override
                public void generalRequestSuccess(int i, String s) {
                    Timber.i("Cue Log sent successful");
                }
            });
        } else if (cueRequest.getDefinition() != null) {
            String time = String.valueOf(TimeUnit.MILLISECONDS.toSeconds(videoHelper.getPlayerPositionMillis()));
            String lastValue = String.valueOf(videoHelper.getElapsedTimeSeconds());

            apiClient.sendCueLogAsync(cueRequest.getDefinition(), time, lastValue, this::onLogSent);
        }
    }

    /**
     * getData can throw DataRequestException, which is only printed; the result is used for
     * logging only.
     */
    private void onLogSent(ResponseContainer<BooleanContent> container) {
        try {
            Timber.d("Cue Log sent: %s", container.getData());
        } catch (DataRequestException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStartAds(@NonNull PlaybackItem adsItem) {
        // The main video is paused before the ad state is reported, and a repeated report of the
        // same ad item is ignored.
        if (videoHelper != null && videoHelper.isPlaying()) {
            videoHelper.pausePlayer();
        }
        tryUpdatePlaybackItem(adsItem);
    }

    @Override
    public void onCompletedCue() {
        // The whole body runs only while a listener is attached, so without one the finished cue
        // is not removed and nothing advances. Otherwise the cue is removed; if no sync cues
        // remain, the video or suggestions open, else the cue helper's next item is reported
        // without storing it in currentPlaybackItem.
        playbackListener.ifPresent(listener -> {
            cuesHelper.removeCueIfNeed();
            if (cuesHelper.isEmptySyncCuePackages()) {
                openVideoOrSuggestions();
            } else {
                if (cuesHelper.getCurrentPlayBackItem() != null) {
                    listener.onUpdatedCurrentItem(cuesHelper.getCurrentPlayBackItem());
                }
            }
        });
    }

    @Override
    public void onOpenChoiceAd(@IntRange(from = 0, to = 1) int choiceMode) {
        // choiceMode is 0 or 1 and is passed to the current sync cue. currentPlaybackItem is set
        // to ADS_VIDEO while the listener receives the cue helper's item; with no sync cue nothing
        // happens.
        Cue cue = cuesHelper.getCurrentSyncCue();
        if (cue != null) {
            cue.choiceAd(choiceMode);
            if (playbackListener.isPresent() && cuesHelper.getCurrentPlayBackItem() != null) {
                currentPlaybackItem = PlaybackItem.ADS_VIDEO;
                playbackListener.get().onUpdatedCurrentItem(cuesHelper.getCurrentPlayBackItem());
            }
        }
    }

    @Override
    public void sendEvent(String event) {
        cuesHelper.sendAdEvent(event);
    }

    @Override
    public void onUpdateTime(int time) {
        // Ad countdown time is forwarded only while an ads UI listener is set.
        if (adsUIListener != null) {
            adsUIListener.onUpdateTime(time);
        }
    }

    @Override
    public void onUpdateLoadingScreen(boolean isLoading) {
        // Loading-screen state is forwarded the same way and dropped without an ads UI listener.
        if (adsUIListener != null) {
            adsUIListener.onUpdateLoadingScreen(isLoading);
        }
    }

    @Override
    public int getAdsCount() {
        return cuesHelper.getAdsCount();
    }

    @Override
    public int getAdsIndex() {
        return cuesHelper.getAdsIndex();
    }

    @Override
    public void setOnAdsUiListener(AdsService.OnAdsUIListener listener) {
        adsUIListener = listener;
    }

    @Override
    public void pauseAds() {
        cuesHelper.pause();
    }

    @Override
    public void resumeAds() {
        cuesHelper.resume();
    }

    @Override
    public void startTimer() {
        cuesHelper.startTimer();
    }

    @Override
    public void stopTimer() {
        cuesHelper.stopTimer();
    }

    @Override
    public void openAdsVideo(PlayerView playerView) {
        cuesHelper.openAdsVideo(playerView);
    }

    @Override
    public Cue getOptCue() {
        return cuesHelper.getOptCue();
    }

    @Nullable
    @Override
    public Cue getCurrentSyncCue() {
        return cuesHelper.getCurrentSyncCue();
    }

    @Nullable
    @Override
    public String getAdsClickUrl() {
        // The first package of the current sync cue is cast to Ad for its click URL; with no sync
        // cue or no packages the result is null.
        if (cuesHelper.getCurrentSyncCue() != null && !cuesHelper.getCurrentSyncCue().getPackages().isEmpty()) {
            Ad adSource = (Ad) cuesHelper.getCurrentSyncCue().getPackages().get(0);
            return adSource.getClickUrl();
        } else {
            return null;
        }
    }

    @Override
    public void onUpdatedVideoState(boolean visible) {
        playbackListener.ifPresent(listener -> listener.onUpdateVideoState(visible));
    }

    @Override
    public boolean isCuePlaying() {
        return cuesHelper.isPlaying();
    }

    @Override
    public void setAdsPlayerView(PlayerView playerView) {
        cuesHelper.setPlayerView(playerView);
    }

    /**
     * Passes the values straight to the helper without storing them, so the next setCurrentVideo
     * uses the DRM fields filled in by onStartCommand.
     */
    public void initDRMSessionManager(UUID drmUuid, String licenseUrl, String[] keyRequestPropertiesArray, String videoUrl) {
        videoHelper.initDRMSessionManager(drmUuid, licenseUrl, keyRequestPropertiesArray, videoUrl);
    }

    @Override
    public void setUpDebugTextView(TextView debugTextView) {
        // Does nothing until a video is set, since the helper needs the video URL.
        if (video != null) {
            videoHelper.setUpDebugTextView(debugTextView, video.getVideoURL());
        }
    }

    @Override
    public void stopDebugTextView() {
        videoHelper.stopDebugTextView();
    }

    @Override
    public void setUpPlayerView(com.prinorix.video.PlayerView playerView) {
        // Applies the last stored size format to the newly attached player view.
        videoHelper.setUpPlayerView(playerView, videoSizeFormat);
    }

    @Override
    public void openVideo() {
        // After opening the current video and telling the listener, with cues active it asks
        // ContentManager for an interaction cue at the player's current position.
        videoHelper.openVideo(video);

        if (playbackListener.isPresent() && video != null) {
            playbackListener.get().onVideoUpdated(video);
        }

        if (hasCues && !Common.DISABLE_ADS)
            ContentManager.getInstance().checkInteractionCueForTime(videoHelper.getPlayerPositionMillis());
    }

    @Override
    public boolean isVideoPlaying() {
        return videoHelper.isPlaying();
    }

    @Override
    public void saveStates() {
        if (videoHelper != null) videoHelper.saveStates();
    }

    @Override
    public void setSuggestionListener(@Nullable SuggestService.SuggestionListener listener) {
        // When a listener attaches, the current video, next video and suggested items are replayed
        // to it, and the countdown resumes if the helper is playing; detaching pauses the
        // countdown.
        suggestionListener = listener;
        if (suggestionListener != null) {
            suggestionListener.onInitCurrentVideo(videoHelper.getCurrentVideo());
            suggestionListener.onNextVideoInfo(videoSuggestionHelper.getNextVideo());
            suggestionListener.onSuggestedItems(videoSuggestionHelper.getSuggestedItems());
        }
        if (suggestionListener != null && videoSuggestionHelper.isPlaying()) {
            videoSuggestionHelper.resume();
        } else if (suggestionListener == null) {
            videoSuggestionHelper.pause();
        }
    }

    @Override
    public void openSuggestedItem(int position) {
        // A suggested Video is played inside the service with the same reset as other video
        // switches; any other item ends the suggestion UI and is handed to RoutingManager.
        CODESContentObject suggestedItem = videoSuggestionHelper.getSuggestedItem(position);

        if (suggestedItem instanceof Video) {
            clearSuggestion();

            Video video = ((Video) suggestedItem);
            setCurrentVideo(video);
            isCuesLoaded = false;
            videoHelper.setVideoCompleted(false);

            startPlayback();
        } else {
            onCompleted();
            RoutingManager.route(suggestedItem);
        }
    }

    @Override
    public void playNextVideoByClick() {
        // Passes isAuto as true, so the premium check is skipped and the auto-play counter is
        // reset; does nothing when there is no next video.
        Video nextVideo = videoSuggestionHelper.getNextVideo();
        if (nextVideo != null) {
            playNextVideo(nextVideo, true);
        }
    }

    @Override
    public void rewindCurrentVideo() {
        // Restarts the helper's own current video rather than the video field, after switching the
        // state back to VIDEO and stopping the countdown.
        if (videoHelper.getCurrentVideo() != null) {
            tryUpdatePlaybackItem(PlaybackItem.VIDEO);
            clearSuggestion();
            videoHelper.startVideo(videoHelper.getCurrentVideo());
        }
    }

    /**
     * The null check lets onDestroy call this once the helper is gone.
     */
    private void clearSuggestion() {
        if (videoSuggestionHelper != null) {
            videoSuggestionHelper.stop();
        }
    }

    @Override
    public void pauseSuggestion() {
        videoSuggestionHelper.pause();
    }

    @Override
    public void resumeSuggestion() {
        videoSuggestionHelper.resume();
    }

    private void tryOpenSuggestions() {
        // A stored video, or a theme flag that disables finish-view suggestions, sends the user
        // home instead; a missing theme counts as not disabled.
        if (videoHelper.isStoredVideo()) {
            playbackListener.ifPresent(PlaybackListener::goHome);
            return;
        }
        videoHelper.saveStates();

        boolean disableSuggestions = ConfigurationManager.getTheme().map(Theme::disableFinishViewSuggestions).orElse(false);
        if (disableSuggestions) {
            playbackListener.ifPresent(PlaybackListener::goHome);
            return;
        }

        // Data is loaded only on the first entry, when suggestions are not already showing and no
        // items are cached. The state is then forced to SUGGESTIONS and reported even if it was
        // already SUGGESTIONS.
        if (currentPlaybackItem != PlaybackItem.SUGGESTIONS && videoSuggestionHelper.getSuggestedItems() == null) {
            loadSuggestData(videoHelper.getCurrentVideo(), videoHelper.getDeliveryFormat(), videoHelper.getVideoEncoding(), videoHelper.getLastAccessedSec(), videoHelper.getLastDurationSec());
        }
        currentPlaybackItem = PlaybackItem.SUGGESTIONS;
        playbackListener.ifPresent(listener -> listener.onUpdatedCurrentItem(currentPlaybackItem));
    }
}
