/*
 * Describes the 7:10 poster thumbnail, turning theme settings into an item count per row and a row
 * size at a 0.7 width-to-height ratio.
 */
package com.prinorix.manager.thumbnail;

import com.prinorix.app.Common;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.utils.Size;
import com.prinorix.utils.Utils;

/**
 * POSTER {@value #VALUE}
 * <p>
 * 7:10 [7 w x 10 h]
 */
public class Poster extends ThumbnailFormat {
    public static final String VALUE = "poster";
    public static final String VALUE_RESOLUTION = "7x10";

    Poster() {
        super(VALUE);
    }

    @Override
    public int getItemsPerRowCount() {
        // A null theme, as after deserialization, or an empty one gives 1 item; otherwise the
        // theme value is cast to int.
        return theme != null ? theme.map(theme -> (int) theme.getCollectionItemsPerRowPoster()).orElse(1) : 1;
    }

    @Override
    public Size getRowSizePx(boolean sliderAsTable) {
        if (theme == null) {
            return new Size(0, 0);
        }

        // Landscape TV takes a percent of screen height, other landscape screens the tablet pixel
        // height, portrait the phone pixel height; unset values give 0.
        int tableRowHeight = Common.isLandscapeOrientation() ?
                (Common.isTV() ? Utils.percentFromScreenHeight(theme.map(Theme::getTableRowPosterHeightTv).orElse(0F)) :
                        theme.map(Theme::getTableRowPosterHeightTabletPx).orElse(0)) :
                theme.map(Theme::getTableRowPosterHeightPx).orElse(0);

        return getWidth(tableRowHeight, sliderAsTable);
    }

    @Override
    public float getAspectRatio() {
        return 0.7f;
    }
}
