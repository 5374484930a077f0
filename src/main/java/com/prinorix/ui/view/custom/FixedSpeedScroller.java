/*
 * Replaces the duration of each scroll with one value set from outside, so every page change
 * animates for the same length of time.
 */
package com.prinorix.ui.view.custom;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller that takes the same time for every scroll, whatever the distance or the duration the
 * caller asks for. Put into a ViewPager to set how long a page change takes.
 */
public class FixedSpeedScroller extends Scroller {

    /**
     * Stays 0 until setFixedDuration is called, and startScroll passes whatever value it holds at
     * that moment.
     */
    private int fixedDuration;

    public FixedSpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    /**
     * @param fixedDuration duration of every scroll, in milliseconds
     */
    public void setFixedDuration(int fixedDuration) {
        this.fixedDuration = fixedDuration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The caller's duration is discarded, so the time no longer depends on how far the pages
        // move.
        super.startScroll(startX, startY, dx, dy, fixedDuration);
    }
}
