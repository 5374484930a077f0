/*
 * Runs an eleven-second countdown for an ad option screen, reporting whole seconds left to an
 * optional OnAdsOptListener and calling onComplete at the end. startTimer always restarts from
 * eleven seconds, while pause and resume carry the remaining time in currentTimeMillis.
 */
package com.prinorix.playback.helpers.cue;

import android.os.CountDownTimer;

import java.util.concurrent.TimeUnit;

import java8.util.Optional;

public class AdsOptHelper implements AdsItemHelper {

    private static final int TIME_OPTION_SCREEN = 11;
    private long currentTimeMillis = TimeUnit.SECONDS.toMillis(TIME_OPTION_SCREEN);
    private Optional<OnAdsOptListener> adsOptListener;
    private TimeCounter countDownTimer = null;

    AdsOptHelper(OnAdsOptListener listener) {
        adsOptListener = Optional.ofNullable(listener);
    }

    public void startTimer() {
        currentTimeMillis = TimeUnit.SECONDS.toMillis(TIME_OPTION_SCREEN);
        countDownTimer = new TimeCounter(currentTimeMillis, 250);
        countDownTimer.start();
    }

    void stopTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            currentTimeMillis = 0;
            countDownTimer = null;
        }
    }

    @Override
    public void pause() {
        // Cancels the timer but keeps the reference, so isPlaying still reports true while paused.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void resume() {
        pause();
        // Ticks every 250 ms so the shown second updates promptly. Calling pause first cancels any
        // timer that is still running.
        countDownTimer = new TimeCounter(currentTimeMillis, 250);
        countDownTimer.start();
    }

    @Override
    public boolean isPlaying() {
        return countDownTimer != null;
    }

    @Override
    public int getEventDurationSec() {
        return 0;
    }

    public interface OnAdsOptListener {

        void onUpdateTime(int updatedTime);

        void onComplete();
    }

    private class TimeCounter extends CountDownTimer {

        TimeCounter(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            adsOptListener.ifPresent(OnAdsOptListener::onComplete);
            // stopTimer nulls the timer after onComplete, so isPlaying turns false.
            stopTimer();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            currentTimeMillis = millisUntilFinished;
            // toSeconds truncates, so 10,750 ms is shown as 10.
            adsOptListener.ifPresent(listener -> listener.onUpdateTime((int) TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)));
        }
    }
}
