/*
 * Declares a stream controller contract with start, stop, toggle and dispose, plus duration, icon,
 * remote session and auto-play hooks, none of which RadioService uses.
 */
package com.prinorix.radio;

import android.support.annotation.DrawableRes;

import org.json.JSONObject;

public interface StreamManager {

    void stopStream();

    void startStream(String streamUrl, Object radio);

    boolean isPlaying();

    void dispose(boolean destroyed);

    void toggleStream();

    long getTotalDuration();

    void setTotalDuration(long totalDuration);

    @DrawableRes
    int getGlobalRadioIconImage();

    boolean closeSession(Runnable successHandler);

    boolean isSessionLaunched();

    void setRemoteContent(JSONObject remoteContent);

    void clearAutoPlay();
}
