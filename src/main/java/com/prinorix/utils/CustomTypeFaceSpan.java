/*
 * Applies one typeface to the text paint both when text is measured and when it is drawn.
 * Overriding both keeps line widths and wrapping in step with the glyphs actually drawn.
 */
package com.prinorix.utils;

import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Span that draws its text with a given typeface, such as one of the app's fonts loaded from the
 * assets.
 */
public class CustomTypeFaceSpan extends MetricAffectingSpan {

    private final Typeface typeface;

    public CustomTypeFaceSpan(Typeface typeface) {
        this.typeface = typeface;
    }

    public CustomTypeFaceSpan(@NonNull FontManager.Font font) {
        // The Font overload only unwraps the typeface through getTypeFace and delegates.
        this(font.getTypeFace());
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setTypeface(typeface);
    }

    @Override
    public void updateMeasureState(@NonNull TextPaint paint) {
        paint.setTypeface(typeface);
    }
}
