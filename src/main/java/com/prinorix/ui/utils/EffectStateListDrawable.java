package com.prinorix.ui.utils;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Draws the same drawable in every state but tints it with translucent black while in the effect's
 * state.
 */
class EffectStateListDrawable extends StateListDrawable {

    // Translucent black in ARGB, with alpha 0x66.
    private static final int SELECTION_COLOR = 0x66000000;

    private final int effectState;

    EffectStateListDrawable(int effectState, Drawable drawable) {
        this.effectState = effectState;
        // The effect's entry must come before the empty state set, because the first match wins
        // and an empty set matches everything.
        addState(new int[] {effectState}, drawable);
        addState(new int[] {}, drawable);
    }

    @Override
    protected boolean onStateChange(int[] states) {
        boolean inEffectState = false;
        for(int state : states) {
            if(state == effectState) {
                inEffectState = true;
            }
        }
        if(inEffectState) {
            super.setColorFilter(SELECTION_COLOR, PorterDuff.Mode.SRC_ATOP);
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
