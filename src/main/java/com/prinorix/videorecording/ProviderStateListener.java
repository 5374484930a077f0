/*
 * A pair of callbacks that a provider fires when its capture starts and stops, with a payload of
 * type T.
 */
package com.prinorix.videorecording;

public interface ProviderStateListener<T> {
    void onProviderStarted(T start);

    void onProviderStopped(T stop);
}
