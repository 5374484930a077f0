/*
 * Text settings for a progress display, with an optional mask string that may be null.
 */
package com.prinorix.manager.configuration;

import android.support.annotation.Nullable;

import com.prinorix.manager.configuration.plist.PListField;

public class Progress extends AbstractText {

    @PListField("mask")
    private String mask;

    @Nullable
    public String getMask() {
        return mask;
    }
}
