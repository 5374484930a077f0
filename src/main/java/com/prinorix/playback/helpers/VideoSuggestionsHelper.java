/*
 * Loads suggestions once a video ends and runs a ten-second countdown that either plays the next
 * episode or closes the suggestions. loadData asks the API client for suggestions, and its
 * callback stores the suggested items and the next episode, passes them to the SuggestionListener
 * and starts the timer. The inner TimeCounter reports each one-second tick. When it finishes, it
 * asks VideoServiceLiveData whether to autoplay, then clears all state with stop. pause and resume
 * cancel the timer and rebuild it from the last remaining time.
 */
package com.prinorix.playback.helpers;

import android.os.CountDownTimer;
import android.support.annotation.Nullable;

import com.prinorix.app.App;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.Video;
import com.prinorix.livedata.VideoServiceLiveData;
import com.prinorix.manager.AnalyticsManager;
import com.prinorix.network.ResponseContainer;
import com.prinorix.network.content.VideoSuggestionsContent;
import com.prinorix.network.exception.DataRequestException;

import timber.log.Timber;

/**
 * Helper class that contains all logic about loading suggestions for the finished video. It shows
 * timer that countdown seconds until suggestions will be closed or next video will be played.
 */
class VideoSuggestionsHelper {

    private static final int TIME_SCREEN = 10000; //Milliseconds
    private CountDownTimer countDownTimer = null;
    private CODESContentObject[] suggestedItems = null;
    private Video nextVideo = null;
    /**
     * Remaining countdown time, updated on every tick so that resume can continue from where pause
     * stopped.
     */
    private long currentTimeMillis = TIME_SCREEN;
    private SuggestionListener listener;

    VideoSuggestionsHelper(SuggestionListener listener) {
        this.listener = listener;
    }

    /**
     * The autoplay counter and the suggestion request run only for a non-null video, while the
     * finished-video analytics event is logged in every case, with watch and pause times cast to
     * int.
     */
    void loadData(@Nullable Video video, String sessionSourceScreen, String sessionSourceName, long totalWatchTime, long totalPauseTime) {
        if (video != null) {
            VideoServiceLiveData.instance().incrementAutoPlays((int) video.getDuration());
            if (App.graph() != null && App.graph().apiClient() != null) {
                App.graph().apiClient().getSuggestionsForVideo(video, sessionSourceScreen, sessionSourceName, (int) totalWatchTime, this::onSuggestionsLoaded);
            }
        }
        AnalyticsManager.logVideoFinished((int) totalWatchTime, (int) totalPauseTime);
    }

    /**
     * If getData throws, the error is logged and no listener call or timer follows, so no
     * countdown is shown.
     */
    private void onSuggestionsLoaded(ResponseContainer<VideoSuggestionsContent> response) {
        try {
            processSuggestions(response.getData());
        } catch (DataRequestException e) {
            Timber.e(e);
        }
    }

    /**
     * The next-video callback fires only when an episode exists, and the timer starts whether or
     * not a listener is set.
     */
    private void processSuggestions(VideoSuggestionsContent suggestions) {
        suggestedItems = suggestions.getSuggestedContent();
        nextVideo = suggestions.getNextEpisode();

        if (listener != null) {
            listener.onSuggestedItems(suggestedItems);
            if (nextVideo != null) {
                listener.onNextVideoInfo(nextVideo);
            }
        }
        startTimer();
    }

    @Nullable
    Video getNextVideo() {
        return nextVideo;
    }

    @Nullable
    CODESContentObject[] getSuggestedItems() {
        return suggestedItems;
    }

    @Nullable
    CODESContentObject getSuggestedItem(int position) {
        if (suggestedItems != null && position >= 0 && position < suggestedItems.length) {
            return suggestedItems[position];
        }
        return null;
    }

    /**
     * Cancels the timer, zeroes the remaining time and drops both results, so the getters return
     * null afterwards.
     */
    void stop() {
        destroyTimer();
        nextVideo = null;
        suggestedItems = null;
    }

    private void startTimer() {
        Timber.d("start timer");
        currentTimeMillis = TIME_SCREEN;
        countDownTimer = new TimeCounter(currentTimeMillis, 1000);
        countDownTimer.start();
    }

    /**
     * Builds a new timer from currentTimeMillis, so pausing at 6,300 ms means the count resumes
     * with 6.3 seconds left.
     */
    void resume() {
        countDownTimer = new TimeCounter(currentTimeMillis, 1000);
        countDownTimer.start();
    }

    void pause() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    boolean isPlaying() {
        return countDownTimer != null;
    }

    private void destroyTimer() {
        Timber.d("destroy Timer");
        pause();
        currentTimeMillis = 0;
    }

    interface SuggestionListener {

        void onSuggestedItems(CODESContentObject[] suggestedItems);

        void onNextVideoInfo(Video video);

        void onUpdateCountDownTimer(long updatedTime);

        void onCompleted();

        void playNextVideo(Video video, boolean isAutoPlay);
    }

    private class TimeCounter extends CountDownTimer {

        TimeCounter(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * With autoplay allowed, the next video plays only if one was loaded. Otherwise the
         * autoplay counter is reset and the listener is told the screen is done. stop then clears
         * the timer state and the results in both cases.
         */
        @Override
        public void onFinish() {
            if (VideoServiceLiveData.instance().shouldAutoPlayVideo()) {
                if (nextVideo != null && listener != null) {
                    listener.playNextVideo(nextVideo, false);
                }
            } else {
                VideoServiceLiveData.instance().resetAutoPlays();
                if (listener != null) {
                    listener.onCompleted();
                }
            }

            stop();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            currentTimeMillis = millisUntilFinished;
            if (listener != null) {
                listener.onUpdateCountDownTimer(millisUntilFinished);
            }
        }
    }
}
