/*
 * Refreshes itself by posting its own run to the text view's message queue, so updates happen on
 * the UI thread and end once the callbacks are removed. start draws at once and begins the loop.
 */
package com.prinorix.video;

import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

import java.util.Locale;

/**
 * Shows the player's state, position and the video URL in a debug text view, refreshed every
 * second between start and stop.
 */
public final class VideoDebugTextHelper implements Runnable {

    private static final int REFRESH_INTERVAL_MS = 1000;

    private final SimpleExoPlayer player;
    private final TextView textView;
    private final String videoUrl;

    public VideoDebugTextHelper(SimpleExoPlayer player, TextView textView, String videoUrl) {
        this.player = player;
        this.textView = textView;
        this.videoUrl = videoUrl;
    }

    public void start() {
        run();
    }

    public void stop() {
        // Removes only the pending post; the text stays as last drawn, and a later start resumes
        // the loop.
        textView.removeCallbacks(this);
    }

    @Override
    public void run() {
        // getDuration returns a large negative C.TIME_UNSET while the duration is unknown, and
        // that value is what shows after the slash.
        textView.setText(String.format(Locale.US, "playWhenReady:%b playbackState:%s window:%d position:%d/%d\n%s",
                player.getPlayWhenReady(), getStateString(player.getPlaybackState()), player.getCurrentWindowIndex(),
                player.getCurrentPosition(), player.getDuration(), videoUrl));
        // Removing first keeps at most one refresh pending, even when start is called while one is
        // already queued; otherwise two loops would run.
        textView.removeCallbacks(this);
        textView.postDelayed(this, REFRESH_INTERVAL_MS);
    }

    private static String getStateString(int playbackState) {
        switch (playbackState) {
            case Player.STATE_BUFFERING:
                return "buffering";
            case Player.STATE_ENDED:
                return "ended";
            case Player.STATE_IDLE:
                return "idle";
            case Player.STATE_READY:
                return "ready";
            default:
                return "unknown";
        }
    }
}
