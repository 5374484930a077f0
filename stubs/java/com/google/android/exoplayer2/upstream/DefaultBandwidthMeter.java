/*
 * Stand-in for ExoPlayer's DefaultBandwidthMeter; see BandwidthMeter. Not the library's code.
 */
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter implements BandwidthMeter {

    public DefaultBandwidthMeter() {
    }
}
