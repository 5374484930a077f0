/*
 * A LinearLayoutManager whose smooth scroll brings the target item to the middle of the
 * RecyclerView at a fixed pace per inch; the constructors only pass through to the base class.
 */
package com.prinorix.ui.utils;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

public class CenteredLayoutManager extends LinearLayoutManager {

    private static final float MILLISECONDS_PER_INCH = 400f;

    public CenteredLayoutManager(Context context) {
        super(context);
    }

    public CenteredLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public CenteredLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, final int position) {
        RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {


            // Compute scroll to center the target view.
            @Override
            public int calculateDtToFit(int viewStart, int viewEnd,
                                        int boxStart, int boxEnd, int snapPreference) {
                // Both centres are midpoints; for a box from 0 to 1000 and a view from 100 to 300
                // this returns 500 - 200 = 300. The snap preference is ignored, so items are
                // centred whatever the scroll direction.
                int boxCenter = (boxEnd - boxStart) / 2 + boxStart;
                int viewCenter = (viewEnd - viewStart) / 2 + viewStart;
                return boxCenter - viewCenter;
            }

            // Scroll at a fixed number of milliseconds per inch, independent of screen density.
            @Override
            protected float calculateSpeedPerPixel (DisplayMetrics displayMetrics) {
                // Returns milliseconds per pixel; at 160 dpi this is 2.5, so one inch (160 px)
                // takes 400 ms on any screen.
                return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
            }

        };
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }


    @Override
    public void scrollToPositionWithOffset(int position, int offset) {
        // Jumps to a position with an offset keep the base behaviour and are not centred.
        super.scrollToPositionWithOffset(position, offset);
    }
}
