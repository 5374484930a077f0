/*
 * Read-only holder extending AdPackage with no setters; both strings may be null, so callers check
 * them before fetching anything.
 */
package com.prinorix.entity.cues.ad;

import android.support.annotation.Nullable;

/**
 * VAST ad package: where to fetch the VAST document and which ad service serves it.
 */
public class VastPackage extends AdPackage {
    private @Nullable String vastUrl;
    private @Nullable String service;

    public @Nullable String getVastUrl() {
        return vastUrl;
    }

    public @Nullable String getService() {
        return service;
    }
}
