/*
 * Stand-in for ExoPlayer's UnsupportedDrmException: thrown when a DRM scheme cannot be used. Not
 * the library's code.
 */
package com.google.android.exoplayer2.drm;

public final class UnsupportedDrmException extends Exception {

    /**
     * Takes a message where ExoPlayer's takes an int reason.
     */
    UnsupportedDrmException(String message) {
        super(message);
    }
}
