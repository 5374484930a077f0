/*
 * Stand-in base of the ExoPlayer media sources: keeps the media's Uri and the listener, and
 * "loads" the media when a player prepares it. Nothing is fetched or decoded. A load fails only
 * for a local file (file: scheme or no scheme) that does not exist, with FileNotFoundException,
 * as a real load would; any other Uri loads. The listener is called on its handler, and only when
 * both were given. Not the library's code.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public abstract class BaseMediaSource implements MediaSource {

    private final Uri uri;
    @Nullable
    private final Handler eventHandler;
    @Nullable
    private final MediaSourceEventListener eventListener;

    protected BaseMediaSource(Uri uri, @Nullable Handler eventHandler,
            @Nullable MediaSourceEventListener eventListener) {
        this.uri = uri;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    @Nullable
    @Override
    public final IOException load() {
        if (eventHandler != null && eventListener != null) {
            eventHandler.post(() -> eventListener.onLoadStarted(uri));
        }
        String scheme = uri.getScheme();
        String path = uri.getPath();
        if ((scheme == null || "file".equals(scheme)) && path != null && !new File(path).exists()) {
            IOException error = new FileNotFoundException(path);
            if (eventHandler != null && eventListener != null) {
                eventHandler.post(() -> eventListener.onLoadError(uri, error));
            }
            return error;
        }
        return null;
    }
}
