/*
 * Only chooses the state: it passes android's state_selected and the drawable to the
 * EffectStateListDrawable constructor.
 */
package com.prinorix.ui.utils;

import android.graphics.drawable.Drawable;

/**
 * Draws the same drawable in every state but tints it with translucent black while selected.
 */
public class SelectedEffectStateListDrawable extends EffectStateListDrawable {

    public SelectedEffectStateListDrawable(Drawable drawable) {
        super(android.R.attr.state_selected, drawable);
    }
}
