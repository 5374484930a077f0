package com.prinorix.manager.routing;

/**
 * Handles the local:// routes that drive the player (seek, play, pause, close...). RoutingManager
 * hands them to the one listener set through setLocalRoutingListener.
 */
public interface OnLocalRoutingListener {

    /**
     * @param duration the position to seek to, in milliseconds
     */
    void onRouteLocalToSeek(long duration);

    /**
     * Close the player.
     */
    void onRouteLocalToClose();

    /**
     * Finish playback.
     */
    void onRouteLocalToFinish();

    void onRouteLocalToPlay();

    void onRouteLocalToPause();

    void onRouteLocalToJump();

    void onRouteLocalToNext();

    void onRouteLocalToPrevious();

    void onRouteLocalToRewind();
}
