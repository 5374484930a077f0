/*
 * Defines the display modes for playback fragments as integer constants with helpers for
 * full-screen and rotation checks.
 */
package com.prinorix.playback;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Reflects how to display {@link PlaybackFragment} or other fragments.
 */

public interface VideoSizeFormat {
    /**
     * Source-retained, so it only lets lint restrict int parameters to these five values.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({COMPACT, FLOATING, FULL, FULL_PORTRAIT, FULL_LANDSCAPE})
    @interface Type {

    }

    int COMPACT = 0;
    int FLOATING = 1;
    int FULL = 2;
    int FULL_PORTRAIT = 3;
    int FULL_LANDSCAPE = 4;

    /**
     * True for FULL, FULL_PORTRAIT and FULL_LANDSCAPE (2, 3, 4); false for COMPACT and FLOATING.
     */
    static boolean fullScreenMode(@VideoSizeFormat.Type int type) {
        return type == VideoSizeFormat.FULL_LANDSCAPE
                || type == VideoSizeFormat.FULL_PORTRAIT
                || type == VideoSizeFormat.FULL;
    }

    /**
     * Only the two orientation-fixed full modes forbid rotation; FULL, COMPACT and FLOATING allow
     * it.
     */
    static boolean supportRotation(@VideoSizeFormat.Type int type) {
        return type != VideoSizeFormat.FULL_LANDSCAPE
                && type != VideoSizeFormat.FULL_PORTRAIT;
    }
}
