package com.prinorix.radio;

/**
 * A player that RadioService drives: the local RadioPlayer, or RemoteRadioPlayer on a connected
 * TV. getCurrentPosition is in milliseconds.
 */
public interface IRadioPlayer {

    void playStream(String streamUrl, String album, String artist, String thumbnailUrl);

    void pauseStream();

    void resumeStream();

    int getCurrentPosition();

    void stopStream();

    void dispose(OnDisposeSuccessListener listener);

    boolean isBusy();

    /**
     * Told once the player has let go of its stream.
     */
    interface OnDisposeSuccessListener {
        void onSuccess();
    }
}
