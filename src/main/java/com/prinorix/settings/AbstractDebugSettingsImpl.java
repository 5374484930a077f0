/*
 * Base DebugSettings whose three getters all return null; DebugSettingsImpl extends it without
 * overriding any of them.
 */
package com.prinorix.settings;

import android.support.annotation.Nullable;

/* default */ class AbstractDebugSettingsImpl implements DebugSettings {
    @Nullable
    @Override
    public String getDeviceId() {
        return null;
    }

    @Nullable
    @Override
    public Integer getFreeToPlayInterval() {
        return null;
    }

    @Nullable
    @Override
    public Boolean isContentModerator() {
        return null;
    }
}
