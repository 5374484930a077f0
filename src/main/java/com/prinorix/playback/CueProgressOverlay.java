/*
 * Draws thin vertical marker lines across the full height of the view, one for each stored
 * fraction of its width. Positions accumulate through addPercentPosition, and onDraw turns each
 * fraction into an x coordinate against the current width on every pass.
 */
package com.prinorix.playback;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.FloatRange;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.prinorix.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class CueProgressOverlay extends View {
    /**
     * Fractions from 0 to 1, kept in insertion order; duplicates draw the same line twice.
     */
    private List<Float> percentPositions;
    private Paint markerPaint;

    public CueProgressOverlay(Context context) {
        super(context);
        init();
    }

    public CueProgressOverlay(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CueProgressOverlay(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public CueProgressOverlay(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        //Init Array of positions
        percentPositions = new ArrayList<>();

        // Create marker paint
        markerPaint = new Paint();
        markerPaint.setColor(0x88000000);
        markerPaint.setStyle(Paint.Style.STROKE);
        // Two density-independent pixels, so markers keep the same physical thickness on every
        // screen density.
        markerPaint.setStrokeWidth(Utils.convertDpToPixels(2f));
    }

    /**
     * Only stores the value; the new marker appears on the next draw of the view.
     */
    public void addPercentPosition(@FloatRange(from = 0, to = 1) float percent) {
        percentPositions.add(percent);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (Float percent : percentPositions) {
            // The cast truncates to a whole pixel: width 1000 and 0.3333 give 333.
            float x = (int) (getWidth() * percent);
            canvas.drawLine(x, 0, x, getHeight(), markerPaint);
        }
    }
}
