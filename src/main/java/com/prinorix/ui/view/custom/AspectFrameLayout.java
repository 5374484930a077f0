/*
 * Resizes the frame so its content area keeps a fixed width-to-height ratio inside the space the
 * parent offers. setAspectRatio stores the ratio and asks for a new layout. onMeasure then shrinks
 * one dimension to match that ratio and hands exact specs to FrameLayout. A ratio that is not
 * positive leaves measuring to FrameLayout unchanged.
 */
package com.prinorix.ui.view.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AspectFrameLayout extends FrameLayout {

    /**
     * Width divided by height. Any value that is not positive, including this starting -1, makes
     * onMeasure skip the aspect logic.
     */
    private double mTargetAspect = -1.0;         // initially use default window size

    public AspectFrameLayout(@NonNull Context context) {
        super(context);
    }

    public AspectFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AspectFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Sets the desired aspect ratio.  Value is expressed as width / height.
     */
    public void setAspectRatio(double aspectRatio) {
        // Zero passes this check and is stored, but onMeasure then treats it like the unset
        // default.
        if (aspectRatio < 0.0) {
            throw new IllegalArgumentException();
        }

        // A new layout is requested only when the ratio actually changes, so repeated calls with
        // the same value cost nothing.
        if (mTargetAspect != aspectRatio) {
            mTargetAspect = aspectRatio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (mTargetAspect > 0.0) {
            // Padding is taken off before comparing ratios, so the ratio applies to the content
            // area; it is added back before building the specs.
            int initialWidth = MeasureSpec.getSize(widthSpec);
            int initialHeight = MeasureSpec.getSize(heightSpec);
            int horizontalPadding = getPaddingLeft() + getPaddingRight();
            int verticalPadding = getPaddingTop() + getPaddingBottom();
            initialWidth -= horizontalPadding;
            initialHeight -= verticalPadding;
            double viewAspectRatio = (double) initialWidth / (double) initialHeight;
            // Positive means the target is wider than the space, negative means narrower. Example:
            // 1000x500 space, target 16/9 gives 1.777/2.0 - 1 = -0.11, so the width becomes 500 *
            // 1.777 = 888.
            double aspectDifference = mTargetAspect / viewAspectRatio - 1.0;
            // Ratios within 1% are accepted as they are, which avoids resizing because of
            // rounding.
            if (!(Math.abs(aspectDifference) < 0.01)) { // available space is different
                if (aspectDifference > 0.0) { // set width = available width
                    initialHeight = (int) (initialWidth / mTargetAspect);
                } else { // set height = available height
                    initialWidth = (int) (initialHeight * mTargetAspect);
                }
                initialWidth += horizontalPadding;
                initialHeight += verticalPadding;
                // EXACTLY forces FrameLayout to use the adjusted size rather than the parent's
                // limits.
                widthSpec = MeasureSpec.makeMeasureSpec(initialWidth, MeasureSpec.EXACTLY);
                heightSpec = MeasureSpec.makeMeasureSpec(initialHeight, MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthSpec, heightSpec);
    }
}
