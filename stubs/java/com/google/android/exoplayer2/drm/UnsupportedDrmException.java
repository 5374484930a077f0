/*
 * Stand-in for ExoPlayer's UnsupportedDrmException: thrown when a DRM scheme cannot be used. Not
 * the library's code.
 */
package com.google.android.exoplayer2.drm;

public final class UnsupportedDrmException extends Exception {

    /** The DRM scheme is not supported. */
    public static final int REASON_UNSUPPORTED_SCHEME = 1;

    public final int reason;

    public UnsupportedDrmException(int reason) {
        super("Unsupported DRM, reason " + reason);
        this.reason = reason;
    }
}
