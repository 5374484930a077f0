/*
 * Plays a VAST video ad in its own ExoPlayer and counts down its remaining time on a background
 * thread. openVASTVideo picks the first parsed VAST ad, makes it the current VAST in
 * ContentManager, sends impression, start and creative-view tracking, then hands its URL to
 * openUrl. Player state changes set isPlaying and cache the duration. The countdown thread polls
 * the position every 250 ms, posts whole seconds left to the listener through mainHandler and
 * fires quartile tracking through checkVAST. When playback ends or fails, tryComplete reports
 * whether the ad ran to its end.
 */
package com.prinorix.playback.helpers.cue;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.Nullable;

import com.prinorix.app.App;
import com.prinorix.entity.VAST;
import com.prinorix.entity.cues.Cue;
import com.prinorix.entity.cues.ad.Ad;
import com.prinorix.manager.ContentManager;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

import java.util.concurrent.TimeUnit;

import java8.util.Optional;

import timber.log.Timber;

class AdsVideoHelper implements
        Player.EventListener, AdsItemHelper {

    /**
     * Starting remaining time in seconds, used until the player position gives a real value.
     */
    private static final double DEFAULT_TIME = 30;
    private double currentTime = DEFAULT_TIME;
    private boolean counterStarted = false;
    private SimpleExoPlayer player;
    private String currentUrl = null;
    private PlayerView playerView;
    private boolean isPlaying = false;
    private Optional<OnAdsVideoListener> onAdsVideoListener = Optional.empty();
    private Handler mainHandler;
    /**
     * Ad length in milliseconds, read when the player becomes ready, and 0 before that.
     */
    private long duration = 0;

    /**
     * Runs on its own thread and loops until counterStarted is false, sleeping 250 ms per pass.
     * Listener calls are posted to mainHandler so they run on the handler's thread.
     */
    private Runnable countDown = () -> {
        counterStarted = true;
        currentTime = DEFAULT_TIME;
        while (counterStarted) {
            try {
                if (isPlaying()) {
                    // The shown value uses whole seconds: 30,500 ms duration and 12,900 ms position
                    // give 30 − 12 = 18. The remaining time itself keeps millisecond precision.
                    long remainingSec = getDurationSec() - getCurrentPositionSec();
                    // Remaining time in fractional seconds, so 30,500 − 12,900 = 17,600 ms gives
                    // 17.6.
                    currentTime = (duration - player.getCurrentPosition()) / 1000.0;
                    mainHandler.post(() -> onAdsVideoListener.ifPresent(listener -> listener.onUpdateTime((int) remainingSec)));
                    // Less than 0.749 s left counts as finished and ends the loop.
                    if (currentTime <= 0.749) {
                        counterStarted = false;
                    }
                } else {
                    // While not playing, the loop ends only once less than 1.499 s remained.
                    // Otherwise it keeps polling, so a paused ad can resume its count.
                    if (currentTime < 1.499) {
                        currentTime = 0;
                        counterStarted = false;
                    }
                }

                // Runs on every pass, playing or not, so quartile events follow the player
                // position.
                checkVAST(getCurrentPositionSec());
                Thread.sleep(250);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (NullPointerException | IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    };

    AdsVideoHelper(Context context) {
        // Handler() binds to the looper of the calling thread. The helper must therefore be built
        // on a thread with a looper, normally the main thread, for the posted callbacks to run
        // there.
        mainHandler = new Handler();
        initPlayer(context);
    }

    private void initPlayer(Context context) {
        if (player == null) {
            player = ExoPlayerFactory.newSimpleInstance(context, new DefaultTrackSelector());
            player.addListener(this);
        }
    }

    void setOnAdsVideoListener(OnAdsVideoListener onAdsVideoListener) {
        this.onAdsVideoListener = Optional.ofNullable(onAdsVideoListener);
    }

    void setPlayerView(PlayerView playerView) {
        // Moves the player's video output from the previous view, if any, to the new one, and the
        // built-in controller is then hidden.
        PlayerView.switchTargetView(player, this.playerView, playerView);
        this.playerView = playerView;
        this.playerView.setUseController(false);
        this.playerView.requestFocus();
    }

    void openUrl(String url) {
        if (url == null)
            return;

        Timber.d("openUrl: %s", url);
        // Reopening the current URL only resumes playback. A new URL builds a fresh extractor
        // source and starts playing once it is prepared.
        if (url.equals(currentUrl)) {
            resume();
        } else {
            this.currentUrl = url;
            ExtractorMediaSource mediaSource = new ExtractorMediaSource(Uri.parse(url),
                    App.getInstance().buildDataSourceFactory(new DefaultBandwidthMeter()),
                    new DefaultExtractorsFactory(), null, null);
            player.prepare(mediaSource);
            player.setPlayWhenReady(true);
        }
    }

    @Override
    public void pause() {
        // Only toggles playWhenReady, and isPlaying follows later through onPlayerStateChanged.
        player.setPlayWhenReady(false);
        player.getPlaybackState();
    }

    @Override
    public void resume() {
        player.setPlayWhenReady(true);
        player.getPlaybackState();
    }

    @Override
    public int getEventDurationSec() {
        // Returns the elapsed position in whole seconds. It returns 0 before playback has moved or
        // when the player throws IndexOutOfBoundsException.
        if (player != null) {
            try {
                return player.getCurrentPosition() > 0 ?
                        (int) TimeUnit.MILLISECONDS.toSeconds(player.getCurrentPosition()) : 0;
            } catch (IndexOutOfBoundsException exception) {
                Timber.e("AdsVideoHelper - getEventDurationSec Index Out Of Bounds");
            }
        }
        return 0;
    }

    private long getDurationSec() {
        return TimeUnit.MILLISECONDS.toSeconds(duration);
    }

    private long getCurrentPositionSec() {
        if (player != null) {
            try {
                return TimeUnit.MILLISECONDS.toSeconds(player.getCurrentPosition());
            } catch (IndexOutOfBoundsException exception) {
                Timber.e("AdsVideoHelper - getCurrentPositionSec Index Out Of Bounds");
            }
        }
        return 0;
    }

    @Override
    public boolean isPlaying() {
        return isPlaying;
    }

    public void startTimer() {
        Timber.d("Timer start already started - %s", counterStarted);
        // counterStarted is set inside the runnable on the new thread, and this check keeps a
        // second loop from starting while one is running.
        if (!counterStarted) {
            new Thread(countDown).start();
        }
    }

    public void stopTimer() {
        Timber.d("Timer stop already stopped - %s", !counterStarted);
        // The loop only sees this flag on its next pass, so it can run up to one more 250 ms
        // cycle.
        counterStarted = false;
    }

    /**
     * Stops the countdown and releases the player, for good.
     */
    void release() {
        stopTimer();
        // The player is created only in the constructor, so the helper cannot play again after
        // this.
        player.release();
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Playing means ready and set to play. Buffering, idle, ended and paused states all count
        // as not playing.
        isPlaying = playbackState == Player.STATE_READY && playWhenReady;
        if (playbackState == Player.STATE_READY) {
            duration = player.getDuration();
            onAdsVideoListener.ifPresent(OnAdsVideoListener::onVideoReady);
        } else if (playbackState == Player.STATE_ENDED) {
            tryComplete();
            // Complete and close tracking are sent after the completion check, each time the ended
            // state is reported.
            ContentManager.handleCompleteTrackingEvent();
            ContentManager.handleCloseTrackingEvent();
        }
    }

    void openVASTVideo(@Nullable Cue cue) {
        // Only the first VAST ad is used, and only when it has a parsed ad.
        if (cue != null && cue.getVastAds() != null && cue.getVastAds().size() > 0 && cue.getVastAds().get(0) != null && cue.getVastAds().get(0).mParsedAd != null) {
            ContentManager.getInstance().setCurrentVAST(cue.getVastAds().get(0));
            VAST vast = ContentManager.getInstance().getCurrentVAST();

            if (vast != null) {
                // Each tracking list is sent only when it is present and non-empty.
                if (vast.mImpressionURLs != null && vast.mImpressionURLs.size() > 0)
                    ContentManager.getInstance().adsSendVASTTrackingEventsForURLs(vast.mImpressionURLs, "Impression");

                if (vast.mStartURLs != null && vast.mStartURLs.size() > 0)
                    ContentManager.getInstance().adsSendVASTTrackingEventsForURLs(vast.mStartURLs, "Start");

                if (vast.mCreativeViewURLs != null && vast.mCreativeViewURLs.size() > 0)
                    ContentManager.getInstance().adsSendVASTTrackingEventsForURLs(vast.mCreativeViewURLs, "Creative View");
            }
            openUrl(cue.getVastAds().get(0).mParsedAd.getUrl());
        } else {
            // It has no VAST that can be played.
            onAdsVideoListener.ifPresent(listener -> listener.onVideoAdsCompleted(false));
        }
    }

    /**
     * Fires each quartile at most once, because its key is removed from mProgressEvents after
     * sending. Thresholds are parsed as seconds and must be strictly exceeded, so a firstQuartile
     * of 7.5 fires at 8 s. The checks run in order, so one late call can send several quartiles.
     */
    private static void checkVAST(long seconds) {
        VAST vast = ContentManager.getInstance().getCurrentVAST();
        if (vast != null && vast.mProgressEvents != null) {
            if (vast.mFirstQuartileURLs != null && vast.mFirstQuartileURLs.size() > 0 && vast.mProgressEvents.get("firstQuartile") != null &&
                    (seconds > Double.parseDouble(vast.mProgressEvents.get("firstQuartile")))) {
                vast.mProgressEvents.remove("firstQuartile");
                ContentManager.getInstance().adsSendVASTTrackingEventsForURLs(vast.mFirstQuartileURLs, "First Quartile");
            }

            if (vast.mMidpointURLs != null && vast.mMidpointURLs.size() > 0
                    && vast.mProgressEvents.get("midpoint") != null && (seconds > Double.parseDouble(vast.mProgressEvents.get("midpoint")))) {
                vast.mProgressEvents.remove("midpoint");
                ContentManager.getInstance().adsSendVASTTrackingEventsForURLs(vast.mMidpointURLs, "Midpoint");
            }

            if (vast.mThirdQuartileURLs != null && vast.mThirdQuartileURLs.size() > 0 && vast.mProgressEvents.get("thirdQuartile") != null &&
                    (seconds > Double.parseDouble(vast.mProgressEvents.get("thirdQuartile")))) {
                vast.mProgressEvents.remove("thirdQuartile");
                ContentManager.getInstance().adsSendVASTTrackingEventsForURLs(vast.mThirdQuartileURLs, "Third Quartile");
            }
        }
    }

    private void tryComplete() {
        // Completion counts as full when less than 0.749 s remained. The listener is told only
        // while not playing, and currentUrl is cleared so that the same URL is prepared again next
        // time.
        boolean isComplete = currentTime <= 0.749;
        if (!isPlaying()) {
            currentUrl = null;
            mainHandler.post(() -> onAdsVideoListener.ifPresent(listener -> listener.onVideoAdsCompleted(isComplete)));
        }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Timber.e("Error %s", error.getMessage());
        // A player error goes through the same completion path as the end of playback.
        tryComplete();
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    @Override
    public void onSeekProcessed() {
    }

    interface OnAdsVideoListener {

        void onVideoReady();

        void onVideoAdsCompleted(boolean isComplete);

        void onUpdateTime(int updatedTime);

        @Nullable
        Ad getPackage();
    }
}
