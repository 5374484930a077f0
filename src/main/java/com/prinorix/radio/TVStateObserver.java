package com.prinorix.radio;

import org.json.JSONObject;

/**
 * The episode screen, as TVManager tells it about the video on the TV. States: 100 playing, 102
 * finished, 103 a failed command, 104 paused, 105 playing again. Positions are in milliseconds,
 * the volume from 0.0 to 1.0.
 */
public interface TVStateObserver {

    void onRadioStateChanged(int state);

    void onPositionChanged(long position);

    void onVolumeChanged(float volume);

    /**
     * State sent back by the TV app.
     */
    void setRemoteContent(JSONObject content);

    void clear();
}
