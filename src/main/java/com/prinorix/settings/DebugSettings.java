/*
 * Nullable debug values; get() builds a new DebugSettingsImpl on each call, so every getter yields
 * null.
 */
package com.prinorix.settings;

import android.support.annotation.Nullable;

public interface DebugSettings {
    @Nullable
    String getDeviceId();

    @Nullable
    Integer getFreeToPlayInterval();

    @Nullable
    Boolean isContentModerator();

    static DebugSettings get() {
        return new DebugSettingsImpl();
    }
}
