/*
 * Catches the back key before the soft keyboard consumes it. On release it notifies an optional
 * listener and then hides the keyboard. Callers can react when the keyboard is closed by back
 * rather than by other means.
 */
package com.prinorix.ui.view.custom;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;

public class BackPressHandledEditText extends AppCompatEditText {

    public BackPressHandledEditText(Context context) {
        super(context);
    }

    public BackPressHandledEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackPressHandledEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private OnBackPressedListener onBackPressedListener;

    public void setOnBackPressedListener(OnBackPressedListener onBackPressedListener) {
        this.onBackPressedListener = onBackPressedListener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // The superclass result is not used; this method's own return value decides whether the
        // event is consumed.
        super.onKeyPreIme(keyCode, event);

        // Only the release is handled. The press returns false and continues on its normal path.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                // The listener is called before hiding, and only when an InputMethodManager is
                // available.
                if (onBackPressedListener != null) {
                    onBackPressedListener.onKeyboardHidedByBackButton();
                }
                // Returns true only if a keyboard was actually hidden, which consumes the event;
                // otherwise back handling continues.
                return inputManager.hideSoftInputFromWindow(getWindowToken(), 0);
            }
        }
        return false;
    }

    public interface OnBackPressedListener {
        void onKeyboardHidedByBackButton();
    }
}
