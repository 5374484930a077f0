/*
 * Stand-in for ExoPlayer's MediaSourceEventListener: told when a media source starts loading its
 * media and when that load fails. Not the library's code.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;

import java.io.IOException;

public interface MediaSourceEventListener {

    /**
     * ExoPlayer's load callbacks also take window, period and load details.
     */
    void onLoadStarted(Uri uri);

    void onLoadError(Uri uri, IOException error);
}
