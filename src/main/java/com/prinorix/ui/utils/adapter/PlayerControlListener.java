/*
 * Declares a single stopVideo callback for implementers to handle.
 */
package com.prinorix.ui.utils.adapter;

public interface PlayerControlListener {

    public void stopVideo();
}
