/*
 * Plain WebView subclass with only the inflation constructor, so layouts can name it as a distinct
 * view type.
 */
package com.prinorix.ui.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The WebView a game page plays in. GameActivity scales it to the screen with setInitialScale and
 * margins.
 */
public class GameWebView extends WebView {

    public GameWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
