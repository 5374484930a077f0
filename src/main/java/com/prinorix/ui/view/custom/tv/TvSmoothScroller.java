/*
 * A RecyclerView smooth scroller for TV that uses a fixed speed and lines the target item up with
 * the start edge, both horizontally and vertically.
 */
package com.prinorix.ui.view.custom.tv;

import android.content.Context;
import android.support.v7.widget.LinearSmoothScroller;
import android.util.DisplayMetrics;

public class TvSmoothScroller extends LinearSmoothScroller {
    private static final float MILLISECONDS_PER_INCH = 75f;       // less (i.e. 25f) -> faster scrolling

    public TvSmoothScroller(Context context) {
        super(context);
    }

    @Override
    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        // Milliseconds per pixel: on a 320 dpi screen, 75 / 320 is about 0.234, so a 1000 px
        // scroll takes roughly 234 ms.
        return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
    }

    @Override
    protected int getHorizontalSnapPreference() {
        return LinearSmoothScroller.SNAP_TO_START;
    }

    @Override
    protected int getVerticalSnapPreference() {
        return LinearSmoothScroller.SNAP_TO_START;
    }

}
