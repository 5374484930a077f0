/*
 * Fields have getters only, and each PListField names the plist key its field maps to. Nested
 * sections are their own config entities, while target and name are plain strings. A getter
 * returns null for any section that was never set, so callers check before reading into it.
 */
package com.prinorix.manager.configuration;

import com.prinorix.manager.configuration.plist.PListField;

/**
 * Root of the plist files: theme, constants, network, the configuration itself, target and name.
 * The target plist is loaded over the default one, so its keys win.
 */
public final class AppConfiguration extends BaseConfigEntity {

    @PListField("theme")
    private Theme theme;

    @PListField("constants")
    private Constants constants;

    @PListField("network")
    private Network network;

    @PListField("configuration")
    private Configuration configuration;

    @PListField("target")
    private String target;

    @PListField("name")
    private String name;

    public Theme getTheme() {
        return theme;
    }

    public Constants getConstants() {
        return constants;
    }

    public Network getNetwork() {
        return network;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public String getTarget() {
        return target;
    }

    public String getName() {
        return name;
    }
}
