/*
 * Draws a solid bar of a chosen colour and thickness under each text line, behind the text. The
 * bars are widened past each line's ends. setUp supplies the colour and thickness. draw computes
 * one rectangle per layout line before letting the superclass paint the text over it.
 */
package com.prinorix.ui.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.prinorix.utils.Utils;

public class BgColorTextView extends AppCompatTextView {

    private static final int LEFT_RIGHT_PADDING = Utils.convertDpToPixels(10);//10dp
    private static final int BOTTOM_PADDING = Utils.convertDpToPixels(5);//5dp

    private Rect rect;
    private Paint paint;
    /**
     * Stays 0 until setUp is called, so each rectangle has no height and nothing visible is drawn.
     */
    private int thicknessPx = 0;

    public BgColorTextView(Context context) {
        super(context);
        init();
    }

    public BgColorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BgColorTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        rect = new Rect();
        paint = new Paint();
    }

    public void setUp(int thicknessPx, @ColorInt int underlineColor) {
        paint.setColor(underlineColor);
        this.thicknessPx = thicknessPx;
    }

    @Override
    public void draw(Canvas canvas) {
        int count = getLayout().getLineCount();
        for (int i = 0; i < count; ) {
            rect.left = (int) getLayout().getLineLeft(i);
            rect.right = (int) getLayout().getLineRight(i);
            // i is incremented inside this expression, so i == count here means the current line
            // is the last one. For every other line the layout's extra line spacing is removed,
            // then BOTTOM_PADDING lifts the bar further.
            rect.bottom = (int) (getLayout().getLineBottom(i++) - (i == count ? 0 : getLayout().getSpacingAdd()) - BOTTOM_PADDING);
            rect.top = rect.bottom - thicknessPx;
            if (rect.right - rect.left > 2) {
                rect.right += LEFT_RIGHT_PADDING;
                rect.left -= LEFT_RIGHT_PADDING;
            }
            canvas.drawRect(rect, paint);
        }
        // Bars are painted first so the text is drawn on top of them.
        super.draw(canvas);
    }
}
