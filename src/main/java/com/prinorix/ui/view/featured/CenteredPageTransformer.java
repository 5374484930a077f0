/*
 * A ViewPager transformer that shifts each page to the pager's center, then scales and fades it by
 * its distance from there. onLayoutChanged must supply the pager width first; until then, pages
 * within one position are left untouched. Pages beyond one position on either side are always made
 * invisible.
 */
package com.prinorix.ui.view.featured;

import android.support.v4.view.ViewPager;
import android.view.View;

public class CenteredPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    private int mWidth;

    public void onLayoutChanged(int left, int right) {
        mWidth = right - left;
    }

    @Override
    public void transformPage(View view, float position) {
        if (position < -1) {
            view.setAlpha(0f);
        } else if (position <= 1) {
            // nothing to do until a layout width is known
            if (mWidth != 0) {
                int pageW = view.getWidth();
                // Integer division: with mWidth 1000 and pageW 800, this gives 500 - 400 = 100.
                float transactionX = mWidth / 2 - pageW / 2;
                position += transactionX / mWidth;
                // Continuing the example, position 0 becomes 0.1 and the scale is max(1 - |0.5 -
                // 0.4 - 0.1|, 0.85) = 1; position 0.1 gives 0.9.
                float scale = Math.max(1 - Math.abs(0.5f - (float) (pageW / 2) / mWidth - position), MIN_SCALE);
                // Maps scale 0.85..1 linearly onto alpha 0.5..1; scale 0.9 gives 0.5 + (0.05 /
                // 0.15) * 0.5, about 0.667.
                view.setAlpha(MIN_ALPHA + (scale - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
                view.setScaleX(scale);
                view.setScaleY(scale);
                view.setTranslationX(transactionX);
            }
        } else {
            view.setAlpha(0f);
        }
    }

}
