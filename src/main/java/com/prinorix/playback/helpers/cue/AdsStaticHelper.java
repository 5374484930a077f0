/*
 * Counts down the display time of a static ad, reporting whole seconds left and completion to an
 * optional OnAdsStaticListener. The duration comes from the listener's ad package, cast to
 * AdStatic, whose first package holds the time in seconds as a string. Without a listener or
 * package the count lasts ten seconds. pause and resume keep the remaining time so the count can
 * continue.
 */
package com.prinorix.playback.helpers.cue;

import android.os.CountDownTimer;
import android.support.annotation.Nullable;

import com.prinorix.entity.cues.ad.Ad;
import com.prinorix.entity.cues.ad.AdStatic;

import java.util.concurrent.TimeUnit;

import java8.util.Optional;

class AdsStaticHelper implements AdsItemHelper {

    private long currentTimeMillis = TimeUnit.SECONDS.toMillis(10);
    private Optional<OnAdsStaticListener> adsStaticListener;
    private TimeCounter countDownTimer = null;

    AdsStaticHelper(OnAdsStaticListener listener) {
        adsStaticListener = Optional.ofNullable(listener);
    }

    void startTimer() {
        if (adsStaticListener.isPresent() && adsStaticListener.get().getPackage() != null) {
            // Long.parseLong throws NumberFormatException if the duration text is not a whole
            // number, and "15" gives 15,000 ms.
            currentTimeMillis = TimeUnit.SECONDS.toMillis(Long.parseLong(((AdStatic) adsStaticListener.get().getPackage()).getFirstPackage().getDuration()));
        }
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
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void resume() {
        // Cancelling first leaves a single timer running before a new one starts from the saved
        // remaining time.
        pause();
        countDownTimer = new TimeCounter(currentTimeMillis, 250);
        countDownTimer.start();
    }

    @Override
    public int getEventDurationSec() {
        // Reports the ad's configured duration in seconds rather than the time elapsed, and 0 when
        // there is no listener or package.
        if (adsStaticListener.isPresent() && adsStaticListener.get().getPackage() != null) {
            return (int) (
                    Long.parseLong(((AdStatic) adsStaticListener.get().getPackage()).getFirstPackage().getDuration()));
        }
        return 0;
    }

    @Override
    public boolean isPlaying() {
        return countDownTimer != null;
    }

    interface OnAdsStaticListener {

        void onUpdateTime(int updatedTime);

        void onComplete(boolean isComplete);

        @Nullable
        Ad getPackage();
    }

    private class TimeCounter extends CountDownTimer {

        TimeCounter(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            adsStaticListener.ifPresent(listener -> {
                        // currentTimeMillis holds the last tick value, so completion counts as
                        // full when that tick was at most 749 ms. For example, a last tick at 500
                        // ms gives true.
                        listener.onComplete(currentTimeMillis <= 749);
                        stopTimer();
                    }
            );
        }

        @Override
        public void onTick(long millisUntilFinished) {
            currentTimeMillis = millisUntilFinished;
            adsStaticListener.ifPresent(listener -> listener.onUpdateTime((int) TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)));
        }
    }
}
