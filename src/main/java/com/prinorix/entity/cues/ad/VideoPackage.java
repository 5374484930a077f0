/*
 * One video ad creative: media URL, click URL, duration, string width and height, and a teaser. It
 * converts the size strings to pixels the same way StaticPackage does, with 640x480 as the
 * fallback. It also guarantees a non-null teaser.
 */
package com.prinorix.entity.cues.ad;

import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.prinorix.utils.Utils;

public class VideoPackage extends AdPackage {
    private @Nullable String duration;

    private @Nullable String clickUrl;
    private @Nullable String url;
    private @Nullable String width;
    private @Nullable String height;

    private @Nullable
    Teaser teaser;

    public void setDuration(@Nullable String duration) {
        this.duration = duration;
    }

    public @Nullable String getDuration() {
        return duration;
    }

    public void setClickUrl(@Nullable String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public void setUrl(@Nullable String url) {
        this.url = url;
    }

    public @Nullable String getClickUrl() {
        return clickUrl;
    }

    public @Nullable String getUrl() {
        return url;
    }

    public @Nullable String getWidth() {
        return width;
    }

    public @Nullable String getHeight() {
        return height;
    }

    public void setWidth(@Nullable String width) {
        this.width = width;
    }

    public void setHeight(@Nullable String height) {
        this.height = height;
    }

    /**
     * Density-scaled width rounded half up, e.g. "320" at density 1.5 gives (int)(480 + 0.5) =
     * 480; a parse result of 0 or below returns 640.
     */
    public int getWidthInt() {
        final int w = Utils.parseIntValue(this.width, 0);

        if (w > 0) {
            final float density = Resources.getSystem().getDisplayMetrics().density;
            return (int) (w * density + 0.5f);
        } else {
            return 640;
        }
    }

    /**
     * Density-scaled height on the same rule, falling back to 480.
     */
    public int getHeightInt() {
        final int h = Utils.parseIntValue(this.height, 0);

        if (h > 0) {
            final float density = Resources.getSystem().getDisplayMetrics().density;
            return (int) (h * density + 0.5f);
        } else {
            return 480;
        }
    }

    /**
     * Creates and stores an empty Teaser on first call when none is set, so the same non-null
     * instance is returned afterwards; its getters then all return null.
     */
    @NonNull
    public Teaser getTeaser() {
        if (teaser == null) {
            teaser = new Teaser();
        }
        return teaser;
    }
}
