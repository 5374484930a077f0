/*
 * Keeps a single-line text size as large as will fit across a fixed pixel width. A TextWatcher
 * added at construction runs after every text change. It measures the text with a Paint, starting
 * from the current size, and steps the size up or down one sp at a time until the width fits,
 * within the min and max sp bounds. The result is applied with setTextSize.
 */
package com.prinorix.ui.view.custom;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.prinorix.utils.Utils;

/**
 * Text View that auto adjusts its text size to fit in view.
 * Note that you should always set some reasonable minimum text size that you want to show.
 * You should always set the max view width so the text size is computed against the real available width.
 */
public class AutoResizeTextView extends AppCompatTextView {


    /**
     * Lower bound in sp; the shrink loop clamps to it and stops.
     */
    private int minSpSize = 5;

    /**
     * Upper bound in sp for the grow loop. Larger current sizes are pulled down by the shrink
     * loop.
     */
    private int maxSpSize = 42;

    /**
     * Width in pixels that the text is fitted against. init replaces this default with the screen
     * width.
     */
    private int maxViewWidth = 1280;

    public AutoResizeTextView(Context context) {
        super(context);
        init();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        maxViewWidth = Resources.getSystem().getDisplayMetrics().widthPixels; //defaults to screen width
        addTextChangedListener(textAutoResizeWatcher());
    }

    public void setMinSpValue(int minSpValue) {
        minSpSize = minSpValue;
    }

    public void setMaxSpValue(int maxSpValue) {
        maxSpSize = maxSpValue;
    }

    /**
     * This takes effect only on the next text change, because sizing runs only in the watcher.
     */
    public void setMaxViewWidth(int maxViewWidth) {
        this.maxViewWidth = maxViewWidth;
    }

    private TextWatcher textAutoResizeWatcher() {
        return new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable newContent) {
                // Padding is subtracted so the fit is judged against the content width only.
                int textMaxWidth = maxViewWidth - getPaddingRight() - getPaddingLeft();

                Paint paint = new Paint();
                float testSize = Utils.pixelsToSp(getTextSize());
                paint.setTextSize(Utils.spToPixels(testSize));

                String text = getText().toString();
                float textWidth = paint.measureText(text);

                if (textWidth < textMaxWidth) {
                    // Grows while the text still fits. Example: starting at 20sp, if 24sp is the
                    // first size that overflows, the loop stops at 24 and the decrement below
                    // leaves 23.
                    while (textWidth < textMaxWidth && testSize <= maxSpSize) {
                        testSize++;
                        paint.setTextSize(Utils.spToPixels(testSize));
                        textWidth = paint.measureText(text);
                    }
                    testSize--;
                } else {
                    // Also entered when the text fits exactly or the size is above maxSpSize. Each
                    // pass shrinks by 1sp until both limits are met or the size falls below
                    // minSpSize.
                    while (textWidth > textMaxWidth || testSize > maxSpSize) {
                        if (testSize < minSpSize) {
                            testSize = minSpSize;
                            break;
                        }
                        testSize--;
                        paint.setTextSize(Utils.spToPixels(testSize));
                        textWidth = paint.measureText(text);
                    }
                }
                // TextView.setTextSize(float) takes sp, matching the unit testSize is kept in.
                setTextSize(testSize);
            }
        };
    }

}
