package com.prinorix.radio;

import org.json.JSONObject;

/**
 * The radio screen, as RadioManager tells it about the stream, the track and errors.
 */
public interface RadioStateObserver {

    void updateInfoUI(boolean isLoading);

    void updatePlayBtn(boolean isPlaying);

    void updateLikeBtn(boolean isPlaying);

    void parseErrors(String errorString);

    void showErrorDialog();

    /**
     * State sent back by the TV app.
     */
    void setRemoteContent(JSONObject content);

    void clear();
}
