/*
 * Stand-in for ExoPlayer's BandwidthMeter. The stand-in transfers no media, so there is nothing to
 * measure. Not the library's code.
 */
package com.google.android.exoplayer2.upstream;

/**
 * No methods here, unlike ExoPlayer's, which gives a bitrate estimate.
 */
public interface BandwidthMeter {
}
