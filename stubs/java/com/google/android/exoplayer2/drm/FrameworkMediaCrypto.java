/*
 * Stand-in for ExoPlayer's FrameworkMediaCrypto, the crypto type of a DRM session manager. The
 * stand-in decrypts nothing. Not the library's code.
 */
package com.google.android.exoplayer2.drm;

/**
 * Wraps no MediaCrypto, unlike ExoPlayer's.
 */
public final class FrameworkMediaCrypto {

    private FrameworkMediaCrypto() {
    }
}
