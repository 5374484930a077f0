/*
 * Stand-in for ExoPlayer's HttpDataSource. Only its Factory type is used; see DataSource. Not the
 * library's code.
 */
package com.google.android.exoplayer2.upstream;

public interface HttpDataSource extends DataSource {

    interface Factory extends DataSource.Factory {
    }
}
