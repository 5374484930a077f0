/*
 * Stand-in for ExoPlayer's DefaultDrmSessionManager. It opens no sessions and loads no keys, so it
 * uses nothing it is given and its listener hears nothing. Not the library's code.
 */
package com.google.android.exoplayer2.drm;

import android.os.Handler;
import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.UUID;

public final class DefaultDrmSessionManager<T> implements DrmSessionManager<T> {

    /**
     * Would be told of key loads and DRM errors.
     */
    public interface EventListener {
    }

    /**
     * Keeps none of its arguments, unlike ExoPlayer's, which uses them to open sessions and
     * request keys.
     */
    public DefaultDrmSessionManager(UUID uuid, FrameworkMediaDrm mediaDrm, HttpMediaDrmCallback callback,
            @Nullable HashMap<String, String> optionalKeyRequestParameters, @Nullable Handler eventHandler,
            @Nullable EventListener eventListener) {
    }
}
