/*
 * Immutable event whose single flag is true to show the button and false to hide it.
 */
package com.prinorix.event;

/**
 * Class posted to show or hide the global radio (now playing) button
 */

public class GlobalRadioButtonEvent {
    private final boolean show;

    public GlobalRadioButtonEvent(boolean show) {
        this.show = show;
    }

    public boolean isShow() {
        return show;
    }
}
