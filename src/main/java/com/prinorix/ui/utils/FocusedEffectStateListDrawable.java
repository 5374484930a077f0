package com.prinorix.ui.utils;

import android.graphics.drawable.Drawable;

/**
 * Draws the same drawable in every state but tints it with translucent black while focused.
 */
public class FocusedEffectStateListDrawable extends EffectStateListDrawable {

    public FocusedEffectStateListDrawable(Drawable drawable) {
        super(android.R.attr.state_focused, drawable);
    }
}
