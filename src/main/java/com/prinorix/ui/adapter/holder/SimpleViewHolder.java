/*
 * Binds a simple row and, on non-TV devices, optionally shows a title overlay on playlist items.
 * The overlay flag and background color are read from the theme when the holder is created, and
 * update applies them to the overlay view each time an object is bound.
 */
package com.prinorix.ui.adapter.holder;

import android.support.annotation.ColorInt;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.app.Common;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.CODESObject;
import com.prinorix.manager.configuration.Row;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.utils.FontManager;

public class SimpleViewHolder extends BaseItemViewHolder {
    /**
     * Both theme values are final fields read once per holder, so a theme change later does not
     * reach existing holders.
     */
    private final boolean showPlayListOverlay = theme.map(Theme::isShowPlaylistOverlay).orElse(false);
    private TextView titleOverlay;
    @ColorInt
    private final int sliderTitleOverlayColor = theme.map(Theme::getSliderTitleOverlayColor).orElse(0x0);

    public SimpleViewHolder(ViewGroup container, boolean isUsingDivider) {
        super(LayoutInflater.from(container.getContext()).inflate(R.layout.item_row_simple, container, false), isUsingDivider, HolderType.SIMPLE);
        applyTheme();
    }

    @Override
    public void update(int position, CODESContentObject codesObject, Row configuration) {
        super.update(position, codesObject, configuration);
        // On TV the overlay is never touched, so it keeps its layout state.
        if (Common.isTV()) {
            return;
        }

        // The layout may lack an overlay view; a null lookup skips the overlay entirely.
        titleOverlay = itemView.findViewById(R.id.titleOverlay);
        if (titleOverlay != null) {
            initOverlay(titleOverlay, codesObject);
        }
    }

    private void initOverlay(TextView titleOverlay, CODESContentObject codesObject) {
        if (showPlayListOverlay && codesObject.getType() == CODESObject.ObjectType.PLAYLIST) {
            FontManager.Font font = App.graph().fontManager().getPrimaryFont();
            titleOverlay.setTypeface(font.getTypeFace());
            titleOverlay.setTextSize(font.getSize());
            // A zero color is treated as unset, so the layout's own text color and background stay
            // in place.
            if (textColor != 0) {
                titleOverlay.setTextColor(textColor);
            }
            if (sliderTitleOverlayColor != 0) {
                titleOverlay.setBackgroundColor(sliderTitleOverlayColor);
            }
            titleOverlay.setText(codesObject.getName());
            titleOverlay.setVisibility(View.VISIBLE);
        } else {
            titleOverlay.setVisibility(View.GONE);
        }
    }
}
