/*
 * Describes the 16:9 widescreen thumbnail, which the factory also returns for a null name;
 * 1.7777778 is 16/9 and equals the base default ratio.
 */
package com.prinorix.manager.thumbnail;

import com.prinorix.app.Common;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.utils.Size;
import com.prinorix.utils.Utils;

/**
 * WIDE SCREEN {@value #VALUE}
 * <p>
 * 16:9
 */
public class WideScreen extends ThumbnailFormat {
    public static final String VALUE = "widescreen";
    public static final String VALUE_RESOLUTION = "16x9";

    WideScreen() {
        super(VALUE);
    }

    @Override
    public int getItemsPerRowCount() {
        // A null theme, as after deserialization, or an empty one gives 1; otherwise the theme's
        // widescreen count is truncated to int.
        return theme != null ? theme.map(theme -> (int) theme.getCollectionItemsPerRowWidescreen()).orElse(1) : 1;
    }

    @Override
    public Size getRowSizePx(boolean sliderAsTable) {
        if (theme == null) {
            return new Size(0, 0);
        }

        // Example: portrait with a phone height of 90 px gives getWidth(90, false) = 160 x 90,
        // since floor(90 × 1.7777778) is 160.
        int tableRowHeight = Common.isLandscapeOrientation() ?
                (Common.isTV() ? Utils.percentFromScreenHeight(theme.map(Theme::getTableRowWideScreenHeightTv).orElse(0F)) :
                        theme.map(Theme::getTableRowWideScreenHeightTabletPx).orElse(0)) :
                theme.map(Theme::getTableRowWideScreenHeightPx).orElse(0);

        return getWidth(tableRowHeight, sliderAsTable);
    }

    @Override
    public float getAspectRatio() {
        return 1.7777778f;
    }
}
