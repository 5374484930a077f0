/*
 * Stand-in for ExoPlayer's DataSource. Only its Factory type is used: media sources are given a
 * factory, and the stand-in reads no data through it. Not the library's code.
 */
package com.google.android.exoplayer2.upstream;

public interface DataSource {

    /**
     * No createDataSource() here, unlike ExoPlayer's factory.
     */
    interface Factory {
    }
}
