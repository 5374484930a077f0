package com.prinorix.radio;

import com.prinorix.entity.RadioTrack;
import com.prinorix.entity.Video;

/**
 * Holds what is playing now, for every screen to read: the stream manager in charge (a
 * RadioManager for radio, a TVManager for a video on the TV), the current radio track and the
 * current episode. Each is null until set.
 */
public class RadioHolder {

    private static StreamManager streamManager;
    private static RadioTrack currentTrack;
    private static Video currentEpisode;

    public static StreamManager getStreamManager() {
        return streamManager;
    }

    public static void setStreamManager(StreamManager streamManager) {
        RadioHolder.streamManager = streamManager;
    }

    public static RadioTrack getCurrentTrack() {
        return currentTrack;
    }

    public static void setCurrentTrack(RadioTrack currentTrack) {
        RadioHolder.currentTrack = currentTrack;
    }

    public static Video getCurrentEpisode() {
        return currentEpisode;
    }

    public static void setCurrentEpisode(Video currentEpisode) {
        RadioHolder.currentEpisode = currentEpisode;
    }
}
