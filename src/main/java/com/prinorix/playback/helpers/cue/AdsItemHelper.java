package com.prinorix.playback.helpers.cue;

/**
 * One kind of ad shown for a cue (video, opt-in or static), as the cue helper drives it.
 */
interface AdsItemHelper {

    void pause();

    void resume();

    boolean isPlaying();

    /**
     * The value sent with ad events for this ad.
     */
    int getEventDurationSec();
}
