/*
 * Runs on its own thread while an ad video plays. Four times a second it recomputes the remaining
 * seconds into the owning AdFragment, pushes the whole-second figure to the timer view on the UI
 * thread, and fires each VAST quartile tracker once. The loop shares isCount, mCurrentTime and
 * duration with the fragment, so either side can end it by clearing isCount. When the loop ends, a
 * remaining time near zero is logged as a full view, and adFinished is posted to the main looper.
 */
package com.prinorix.ui.video;

import android.os.Handler;
import android.os.Looper;

import com.prinorix.app.App;
import com.prinorix.entity.VAST;
import com.prinorix.manager.ContentManager;

/**
 * Polls the ad video while it plays to update the countdown and send VAST progress events.
 */
class AdCountRunnable implements Runnable {

    /**
     * The fragment whose package-private fields this runnable reads and writes; the runnable holds
     * no playback state of its own.
     */
    private final AdFragment owner;

    AdCountRunnable(AdFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void run() {
        // Marks the loop as running. The fragment checks this flag before starting another thread,
        // and clearing it from either side ends the loop after its current pass.
        owner.isCount = true;
        while (owner.isCount) {
            try {
                if (owner.videoView != null && owner.videoView.isPlaying()) {
                    if (owner.videoView.getDuration() > 0) {
                        // Prefers the player's own length, converted from milliseconds, over the
                        // duration from the ad package. A non-positive value keeps the previous
                        // figure.
                        owner.duration = owner.videoView.getDuration() / 1000.;
                    }

                    // Remaining seconds: with a 30 s duration and a position of 12,500 ms this
                    // gives 17.5, which the timer shows as "17".
                    owner.mCurrentTime = owner.duration - (owner.videoView.getCurrentPosition() / 1000.);
                    owner.getActivity().runOnUiThread(() -> {
                        if (owner.timerView != null) {
                            owner.timerView.setText(String.valueOf((int)owner.mCurrentTime));
                        }
                    });
                    // A remaining time at or under 0.749 s counts as the end. The same threshold
                    // decides the watched_full report after the loop.
                    if (owner.mCurrentTime <= 0.749) {
                        owner.isCount = false;
                    }
                } else if (owner.videoView != null && !owner.videoView.isPlaying() && owner.mCurrentTime < 1.499) {
                    owner.mCurrentTime = 0;
                    owner.isCount = false;
                }

                VAST currentVAST = ContentManager.getInstance().getCurrentVAST();
                if (currentVAST != null && currentVAST.mProgressEvents != null) {
                    double currentTime = owner.videoView.getCurrentPosition() / 1000.;
                    if (currentVAST.mFirstQuartileURLs != null && currentVAST.mFirstQuartileURLs.size() > 0 && currentVAST.mProgressEvents.get("firstQuartile") != null) {
                        // mProgressEvents holds each quartile's offset in seconds as text. With
                        // firstQuartile "7.5", the tracker fires once the position passes 7.5 s,
                        // and removing the key keeps it from firing again on later passes.
                        if (currentTime > Double.parseDouble(currentVAST.mProgressEvents.get("firstQuartile"))) {
                            currentVAST.mProgressEvents.remove("firstQuartile");
                            ContentManager.getInstance().adsSendVASTTrackingEventsForURLs(currentVAST.mFirstQuartileURLs, "First Quartile");
                        }
                    }

                    if (currentVAST.mMidpointURLs != null && currentVAST.mMidpointURLs.size() > 0 && currentVAST.mProgressEvents.get("midpoint") != null) {
                        if (currentTime > Double.parseDouble(currentVAST.mProgressEvents.get("midpoint"))) {
                            currentVAST.mProgressEvents.remove("midpoint");
                            ContentManager.getInstance().adsSendVASTTrackingEventsForURLs(currentVAST.mMidpointURLs, "Midpoint");
                        }
                    }

                    if (currentVAST.mThirdQuartileURLs != null && currentVAST.mThirdQuartileURLs.size() > 0 && currentVAST.mProgressEvents.get("thirdQuartile") != null) {
                        if (currentTime > Double.parseDouble(currentVAST.mProgressEvents.get("thirdQuartile"))) {
                            currentVAST.mProgressEvents.remove("thirdQuartile");
                            ContentManager.getInstance().adsSendVASTTrackingEventsForURLs(currentVAST.mThirdQuartileURLs, "Third Quartile");
                        }
                    }
                }

                Thread.sleep(250);
            } catch (InterruptedException exception) {
                exception.printStackTrace();
            } catch (NullPointerException exception) {
                // A null view, activity or player ends polling instead of ending the worker thread
                // with the exception, for example once getActivity() returns null after the
                // fragment is detached.
                exception.printStackTrace();
                owner.isCount = false;
            }
        }

        // Only runs that ended with at most 0.749 s left are logged as watched_full, with the
        // duration truncated to whole seconds.
        if (owner.mCurrentTime <= 0.749 && App.graph() != null && App.graph().apiClient() != null) {
            App.graph().apiClient().registerAdEvent(owner.content, owner.eventType, "watched_full", owner.pingbackKey, (int) owner.duration);
        }

        // Posted to the main looper so the listener is called on the main thread rather than on
        // this worker thread.
        new Handler(Looper.getMainLooper())
                .post(() -> owner.parentListener.ifPresent(AdFragment.AdFragmentListener::adFinished));
    }

}
