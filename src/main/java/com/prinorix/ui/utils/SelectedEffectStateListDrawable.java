package com.prinorix.ui.utils;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Draws the same drawable in every state but tints it with translucent black while selected.
 */
public class SelectedEffectStateListDrawable extends StateListDrawable {

    private int selectionColor;

    public SelectedEffectStateListDrawable(Drawable drawable) {
        // Translucent black in ARGB, with alpha 0x66.
        this.selectionColor = 0x66000000;
        // The selected entry must come before the empty state set, because the first match wins and
        // an empty set matches everything.
        addState(new int[] {android.R.attr.state_selected}, drawable);
        addState(new int[] {}, drawable);
    }

    @Override
    protected boolean onStateChange(int[] states) {
        boolean stateSelected = false;
        for(int state : states) {
            if(state == android.R.attr.state_selected) {
                stateSelected = true;
            }
        }
        if(stateSelected) {
            super.setColorFilter(selectionColor, PorterDuff.Mode.SRC_ATOP);
        } else {
            super.clearColorFilter();
        }
        return super.onStateChange(states);
    }

    @Override
    public boolean isStateful() {
        // This must be true, or onStateChange would never be called.
        return true;
    }
}
