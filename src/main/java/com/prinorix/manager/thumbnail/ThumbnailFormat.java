/*
 * Base for thumbnail formats: each keeps its format string and copies the banner flag and
 * slider-as-table scale factor from the theme when built, while subclasses supply the aspect ratio
 * and row height that getWidth turns into a pixel size. Equality and hashing use the format string
 * and the concrete class.
 */
package com.prinorix.manager.thumbnail;

import android.support.annotation.Nullable;

import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.utils.Size;

import java.io.Serializable;
import java.util.Objects;

import java8.util.Optional;

public abstract class ThumbnailFormat implements Serializable {
    /**
     * Transient, so after deserialization it is null rather than an Optional, which is why
     * subclasses check it for null.
     */
    transient Optional<Theme> theme = ConfigurationManager.getTheme();

    @Nullable
    private String thumbnailFormat;
    private boolean bannerEnabled;
    private float sliderAsTableScaleFactor;

    ThumbnailFormat(@Nullable String thumbnailFormat) {
        this.thumbnailFormat = thumbnailFormat;
        this.bannerEnabled = theme.map(Theme::isBannerEnabled).orElse(false);
        this.sliderAsTableScaleFactor = theme.map(Theme::getSliderAsTableScaleFactor).orElse(0F);
    }

    @Nullable
    public String getValue() {
        return thumbnailFormat;
    }

    public boolean is(@Nullable String thumbnailFormat) {
        // Compares with the stored name, so a Poster built from "7x10" still answers false to
        // is("7x10").
        return thumbnailFormat != null && thumbnailFormat.equals(getValue());
    }

    public abstract float getAspectRatio();

    /**
     * Returns the number of items to show per row.
     *
     * @return The number of items per row.
     */
    public abstract int getItemsPerRowCount();

    public abstract Size getRowSizePx(boolean sliderAsTable);

    protected Size getWidth(int height, boolean sliderAsTable) {
        if (sliderAsTable && !bannerEnabled) {
            // Scales by the float factor and truncates to int: 200 × 1.5 gives 300, then a 0.7
            // ratio gives width 210; with no theme the factor is 0.
            height *= sliderAsTableScaleFactor;
        }

        return new Size((int) Math.floor((double) height * getAspectRatio()), height);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ThumbnailFormat that = (ThumbnailFormat) o;
        return Objects.equals(thumbnailFormat, that.thumbnailFormat);
    }

    @Override
    public int hashCode() {
        return Objects.hash(thumbnailFormat);
    }

    public static float getDefaultAspectRatio() {
        return 1.7777778f;
    }
}
