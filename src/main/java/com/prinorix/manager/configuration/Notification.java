/*
 * Adds a background colour to the text settings of a notification, parsing its plist string into
 * an Android colour int on every call.
 */
package com.prinorix.manager.configuration;

import android.support.annotation.ColorInt;

import com.prinorix.manager.configuration.plist.PListField;
import com.prinorix.utils.Utils;

public final class Notification extends AbstractText {

    @PListField("background_color")
    private String backgroundColor;

    @ColorInt
    public int getBackgroundColor() {
        return Utils.parseColor(backgroundColor);
    }
}
