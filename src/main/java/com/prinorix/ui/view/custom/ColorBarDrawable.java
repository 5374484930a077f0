/*
 * Draws its colour list as horizontal bands of equal height, stacked from top to bottom across the
 * full width. Any leftover pixel rows are filled with the last colour. Alpha and colour filters
 * are ignored, and the drawable reports itself as opaque.
 */
package com.prinorix.ui.view.custom;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;

public class ColorBarDrawable extends Drawable {

    @ColorInt private int[] themeColors;

    public ColorBarDrawable(@ColorInt int[] themeColors) {
        this.themeColors = themeColors;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        final Rect bounds = getBounds();
        final int width = bounds.right - bounds.left;
        final int height = bounds.bottom - bounds.top;

        Paint paint = new Paint();
        // For example, height 10 with three colours gives 3-pixel bands at rows 0–3, 3–6 and 6–9,
        // with 1 row remaining.
        final int checkHeight = height / themeColors.length;
        final int checkHeightRemaining = height % themeColors.length;

        for (int x = 0; x < themeColors.length; x++) {
            //we draw checks
            paint.setColor(themeColors[x]);
            canvas.drawRect(0, (x) * checkHeight, width, (x + 1) * checkHeight, paint);
        }

        //we add any remainder to the last check
        if (checkHeightRemaining > 0) {
            // The paint still holds the last colour from the loop, so the remaining rows (9–10 in
            // the example) extend the final band.
            canvas.drawRect(0, themeColors.length * checkHeight, width,
                    themeColors.length * checkHeight + checkHeightRemaining, paint);
        }
    }

    @Override
    public void setAlpha(int i) {
        // N/A
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // N/A
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }
}
