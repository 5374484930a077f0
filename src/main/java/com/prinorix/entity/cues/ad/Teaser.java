/*
 * Small serializable holder for a teaser's size, title and image URL, exposed only through
 * getters; a fresh instance returns null from each of them.
 */
package com.prinorix.entity.cues.ad;

import android.support.annotation.Nullable;

import java.io.Serializable;

public class Teaser implements Serializable {
    private @Nullable String width;
    private @Nullable String height;
    private @Nullable String title;
    private @Nullable String imageUrl;

    public @Nullable String getWidth() {
        return width;
    }

    public @Nullable
    String getHeight() {
        return height;
    }

    public @Nullable String getTitle() {
        return title;
    }

    public @Nullable String getImageUrl() {
        return imageUrl;
    }
}
