/*
 * Detail row holder for simple content: the constructor inflates the simple detailed layout and
 * sets up title and description once, and each update reapplies the image-layout theme to the
 * item_layout frame after the base class has bound the object.
 */
package com.prinorix.ui.adapter.holder;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.prinorix.R;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.manager.configuration.Row;
import com.prinorix.ui.view.custom.RoundRectLayout;

public class SimpleDetailsViewHolder extends DetailsBaseItemViewHolder {

    public SimpleDetailsViewHolder(ViewGroup container, boolean isUsingDivider) {
        super(LayoutInflater.from(container.getContext()).inflate(R.layout.item_row_detailed_simple, container, false), HolderType.SIMPLE);

        setUpTitle();
        setUpDescription();
    }

    @Override
    public void update(int position, CODESContentObject codesObject, Row configuration) {
        super.update(position, codesObject, configuration);
        applyThemeForImageLayout((RoundRectLayout) itemView.findViewById(R.id.item_layout));
    }
}
