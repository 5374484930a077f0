/*
 * Contract for an ad service, layered on the cue and playback contracts. It covers a timer, pause
 * and resume, the ad player view, ad index and count, a nullable click URL, event reporting, and a
 * listener for countdown and loading-screen updates.
 */
package com.prinorix.playback.service;

import android.support.annotation.IntRange;
import android.support.annotation.Nullable;

import com.prinorix.entity.cues.Cue;
import com.google.android.exoplayer2.ui.PlayerView;

public interface AdsService extends CueService {
    void startTimer();

    void stopTimer();

    void openAdsVideo(PlayerView playerView);

    void onOpenChoiceAd(@IntRange(from = 0, to = 1) int delay);

    void setAdsPlayerView(PlayerView playerView);

    Cue getOptCue();

    @Nullable
    String getAdsClickUrl();

    int getAdsCount();

    int getAdsIndex();

    void resumeAds();

    void pauseAds();

    void sendEvent(String eventType);

    void setOnAdsUiListener(OnAdsUIListener adsUiListener);

    interface OnAdsUIListener {
        void onUpdateTime(int delayDuration);

        void onUpdateLoadingScreen(boolean isStartLoading);
    }
}
