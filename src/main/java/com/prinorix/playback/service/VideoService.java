package com.prinorix.playback.service;

import android.widget.TextView;

import com.prinorix.video.PlayerView;

/**
 * Plays the main video into a player view.
 */
public interface VideoService extends PlaybackService {
    void setUpPlayerView(PlayerView playerView);

    void setUpDebugTextView(TextView debugTextView);

    void stopDebugTextView();

    void openVideo();

    void saveStates();
}
