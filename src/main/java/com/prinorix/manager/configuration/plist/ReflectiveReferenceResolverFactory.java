/*
 * Static factory with no instances. Each call builds a fresh resolver over the theme, constants
 * and application present at that moment.
 */
package com.prinorix.manager.configuration.plist;

import com.prinorix.app.App;
import com.prinorix.manager.ConfigurationManager;

/**
 * Creates resolvers over the theme and constants loaded at that moment.
 */
public final class ReflectiveReferenceResolverFactory {

    private ReflectiveReferenceResolverFactory() {
    }

    /**
     * A resolver made before a configuration reload keeps the old theme and constants.
     */
    public static ReflectiveReferenceResolver createResolver() {
        return new ReflectiveReferenceResolverImpl(ConfigurationManager.getTheme(),
                ConfigurationManager.getConstants(), App.getInstance());
    }
}
