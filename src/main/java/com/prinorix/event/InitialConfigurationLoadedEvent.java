/*
 * Immutable event marking the end of the configuration load. Because one class covers both success
 * and failure, every receiver must null-check getConfiguration, as AuthenticationEventListener
 * does.
 */
package com.prinorix.event;

import android.support.annotation.Nullable;

import com.prinorix.network.content.InitialConfigurationContent;

/**
 * Class posted when loading the server configuration has ended. The configuration is null when
 * the load failed.
 */

public class InitialConfigurationLoadedEvent {
    @Nullable
    private final InitialConfigurationContent configuration;

    public InitialConfigurationLoadedEvent(@Nullable InitialConfigurationContent configuration) {
        this.configuration = configuration;
    }

    @Nullable
    public InitialConfigurationContent getConfiguration() {
        return configuration;
    }
}
