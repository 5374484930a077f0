/*
 * Describes the 4:3 standard thumbnail, turning theme settings into items per row and a row size;
 * 1.3333334 is 4/3 as a float.
 */
package com.prinorix.manager.thumbnail;

import com.prinorix.app.Common;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.utils.Size;
import com.prinorix.utils.Utils;

/**
 * STANDARD {@value #VALUE}
 * <p>
 * 4:3
 */
public class Standard extends ThumbnailFormat {
    public static final String VALUE = "standard";
    public static final String VALUE_RESOLUTION = "4x3";

    Standard() {
        super(VALUE);
    }

    @Override
    public int getItemsPerRowCount() {
        // A null theme, as after deserialization, or an empty one gives 1; otherwise the theme's
        // value is truncated to int.
        return theme != null ? theme.map(theme -> (int) theme.getCollectionItemsPerRowStandard()).orElse(1) : 1;
    }

    @Override
    public Size getRowSizePx(boolean sliderAsTable) {
        if (theme == null) {
            return new Size(0, 0);
        }

        // Example: portrait with a phone height of 150 px gives getWidth(150, false) = 200 x 150,
        // since floor(150 × 1.3333334) is 200.
        int tableRowHeight = Common.isLandscapeOrientation() ?
                (Common.isTV() ? Utils.percentFromScreenHeight(theme.map(Theme::getTableRowStandardHeightTv).orElse(0F)) :
                        theme.map(Theme::getTableRowStandardHeightTabletPx).orElse(0)) :
                theme.map(Theme::getTableRowStandardHeightPx).orElse(0);

        return getWidth(tableRowHeight, sliderAsTable);
    }

    @Override
    public float getAspectRatio() {
        return 1.3333334f;
    }
}
