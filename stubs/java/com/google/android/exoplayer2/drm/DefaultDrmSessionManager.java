/*
 * Stand-in for ExoPlayer's DefaultDrmSessionManager: keeps the scheme, DRM, license callback,
 * optional key request parameters and listener it is given. It opens no sessions and loads no
 * keys, so its listener hears nothing. Not the library's code.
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

    private final UUID uuid;
    private final FrameworkMediaDrm mediaDrm;
    private final HttpMediaDrmCallback callback;
    @Nullable
    private final HashMap<String, String> optionalKeyRequestParameters;
    @Nullable
    private final Handler eventHandler;
    @Nullable
    private final EventListener eventListener;

    public DefaultDrmSessionManager(UUID uuid, FrameworkMediaDrm mediaDrm, HttpMediaDrmCallback callback,
            @Nullable HashMap<String, String> optionalKeyRequestParameters, @Nullable Handler eventHandler,
            @Nullable EventListener eventListener) {
        this.uuid = uuid;
        this.mediaDrm = mediaDrm;
        this.callback = callback;
        this.optionalKeyRequestParameters = optionalKeyRequestParameters;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }
}
