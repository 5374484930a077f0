/*
 * Adds next-video suggestions to playback: rewind, pause and resume controls and opening an item.
 * Its listener receives the countdown, the suggested items, the next and current videos, and
 * completion.
 */
package com.prinorix.playback.service;

import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.Video;

public interface SuggestService extends PlaybackService {
    void setSuggestionListener(SuggestionListener listener);

    void rewindCurrentVideo();

    void resumeSuggestion();

    void pauseSuggestion();

    void playNextVideoByClick();

    void openSuggestedItem(int position);

    interface SuggestionListener {

        void onUpdateCountDownTimer(long millisUntilFinished);

        void onSuggestedItems(CODESContentObject[] items);

        void onNextVideoInfo(Video nextVideo);

        void onCompleted();

        void onInitCurrentVideo(Video currentVideo);
    }
}
