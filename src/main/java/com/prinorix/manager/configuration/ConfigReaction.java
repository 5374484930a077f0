/*
 * Holds one reaction button's icons and colour as filled from configuration. Each field stays null
 * when its key is absent.
 */
package com.prinorix.manager.configuration;

import com.prinorix.manager.configuration.plist.PListField;

/**
 * One reaction button of a post: its icons, plain and selected, and its colour.
 */
public final class ConfigReaction extends BaseConfigEntity {

    /**
     * Icon shown while the reaction is not selected.
     */
    @PListField("icon")
    private String icon;

    @PListField("icon_selected")
    private String iconSelected;

    @PListField("color")
    private String color;

    public String getIcon() {
        return icon;
    }

    public String getIconSelected() {
        return iconSelected;
    }

    public String getColor() {
        return color;
    }
}
