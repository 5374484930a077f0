/*
 * Image view that measures itself with the same spec in both dimensions so it comes out square.
 */
package com.prinorix.ui.view.custom;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class SquareImageView extends AppCompatImageView {
    public SquareImageView(Context context) {
        super(context);
    }
    public SquareImageView(Context context, AttributeSet set) {
        super(context, set);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int width, int height) {
        // Compares the raw measure specs and passes the smaller one as both width and height; on a
        // tie it takes height.
        if (width >= height) {
            width = height;
        }
        super.onMeasure(width, width);
    }
}
