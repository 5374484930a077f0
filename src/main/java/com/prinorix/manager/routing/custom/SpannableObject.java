package com.prinorix.manager.routing.custom;

import android.support.annotation.Nullable;

import com.prinorix.manager.routing.RoutingManager;

/**
 * Routing payload carrying a title and a text.
 */
public class SpannableObject implements RoutingManager.CustomObject {
    /**
     * Title and text may each be null on their own; the getters return exactly what the
     * constructor received.
     */
    @Nullable
    private String title;
    @Nullable
    private String text;

    /**
     * Constructor.
     *
     * @param title The title of the spannable.
     * @param text The text of the spannable.
     */
    public SpannableObject(@Nullable String title, @Nullable String text) {
        this.title = title;
        this.text = text;
    }

    @Nullable
    public String getTitle() {
        return title;
    }

    @Nullable
    public String getText() {
        return text;
    }
}
