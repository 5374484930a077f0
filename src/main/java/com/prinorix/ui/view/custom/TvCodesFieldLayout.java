/*
 * Extends the code-entry field layout for TV by giving each text background a focus ring. A state
 * list swaps between a focus-coloured stroke and an inset plain background, and the text height
 * grows by the focus border thickness to make room.
 */
package com.prinorix.ui.view.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.prinorix.utils.Utils;

public class TvCodesFieldLayout extends CodesFieldLayout{

    /**
     * Ring colour used until setFocusParameters is called.
     */
    private int focusBorderColor = Color.WHITE;

    public TvCodesFieldLayout(Context context) {
        super(context);
    }

    public TvCodesFieldLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TvCodesFieldLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TvCodesFieldLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setTextViewHeight(int height) {
        // Adds the full focus thickness, which matches the half-thickness inset at the top plus
        // the one at the bottom, so the ring fits.
        super.setTextViewHeight(height + Utils.getFocusBorderThickness());
    }

    public void setFocusParameters(int focusBorderColor) {
        this.focusBorderColor = focusBorderColor;
        // The background is refreshed right away so the new colour is picked up.
        refreshTextBackground();
    }

    private Drawable makeFocusedGradientDrawable() {
        GradientDrawable d = createGradientDrawable(backgroundColor, cornerRadius, borderWidth, borderColor);
        // Replaces the base stroke with one half the focus thickness wide, in the focus colour.
        d.setStroke(Utils.getFocusBorderThickness() / 2, focusBorderColor);
        return d;
    }

    private Drawable makeUnfocusedGradientDrawable() {
        GradientDrawable d = createGradientDrawable(backgroundColor, cornerRadius, borderWidth, borderColor);
        // Insets the plain background by the same half thickness on every side, so the unfocused
        // field draws smaller and leaves room for the ring.
        return new InsetDrawable(d, Utils.getFocusBorderThickness() / 2);
    }

    @Override
    protected Drawable createTextBackgroundDrawable() {
        StateListDrawable drawable = new StateListDrawable();
        // The focused state must be added first, because a StateListDrawable uses the first
        // matching entry and the empty state matches everything.
        drawable.addState(new int[] {android.R.attr.state_focused}, makeFocusedGradientDrawable());
        drawable.addState(new int[] {}, makeUnfocusedGradientDrawable());
        return drawable;
    }
}
