/*
 * A drawable that tints itself while pressed. The pressed and default states hold the same
 * drawable, so the only visible change comes from onStateChange, which sets or clears a colour
 * filter.
 */
package com.prinorix.ui.utils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;

public class PressedEffectStateListDrawable extends StateListDrawable {

    private int selectionColor;

    public PressedEffectStateListDrawable(Drawable drawable, int selectionColor) {
        this.selectionColor = selectionColor;
        addState(new int[] {android.R.attr.state_pressed}, drawable);
        addState(new int[] {}, drawable);
    }

    public PressedEffectStateListDrawable(Drawable drawable) {
        this.selectionColor = 0x66000000;
        addState(new int[] {android.R.attr.state_pressed}, drawable);
        addState(new int[] {}, drawable);
    }

    public PressedEffectStateListDrawable(@NonNull Context context, @DrawableRes int drawableId) {
        this(context.getResources().getDrawable(drawableId));
    }

    @Override
    protected boolean onStateChange(int[] states) {
        boolean statePressedOrSelected = false;
        // Any pressed entry in the state array turns the tint on; other states, such as selected
        // or focused, do not.
        for(int state : states) {
            if(state == android.R.attr.state_pressed) {
                statePressedOrSelected = true;
            }
        }
        if(statePressedOrSelected) {
            // SRC_ATOP paints the colour only over the drawable's opaque pixels, so its shape is
            // kept.
            super.setColorFilter(selectionColor, PorterDuff.Mode.SRC_ATOP);
        } else {
            super.clearColorFilter();
        }
        return super.onStateChange(states);
    }

    @Override
    public boolean isStateful() {
        // Reporting itself as stateful makes the framework deliver state changes to onStateChange
        // even though both states share one drawable.
        return true;
    }
}
