/*
 * ScrollView whose two scroll-position methods do nothing. Calls through them, whether from app
 * code or from ScrollView itself, leave the content where it is, while the view still measures and
 * lays out like a normal ScrollView.
 */
package com.prinorix.ui.view.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class UnFocusedScrollView extends ScrollView {

    public UnFocusedScrollView(Context context) {
        super(context);
    }

    public UnFocusedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UnFocusedScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Four-argument constructor for API 21 and up, where the style resource parameter exists.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public UnFocusedScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void scrollBy(int x, int y) {
        // Scrolling is intentionally disabled.
    }

    @Override
    public void scrollTo(int x, int y) {
        // Scrolling is intentionally disabled.
    }
}
