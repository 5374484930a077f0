/*
 * A LinearLayout that swallows D-pad up and down key presses, so neither its children nor focus
 * movement receive them. Every other key, and every key release, goes through normal dispatch.
 */
package com.prinorix.ui.view.custom;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.LinearLayout;

public class DPadLinearLayout extends LinearLayout {

    public DPadLinearLayout(Context context) {
        super(context);
    }

    public DPadLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DPadLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public DPadLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {

            final int keyCode = event.getKeyCode();

            // Returning true marks the press as handled before super runs; the matching key-up
            // events still reach the children.
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    return true;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }
}
