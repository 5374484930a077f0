/*
 * Builds a detailed character card: inflates the detailed simple layout, forces it to a square
 * whose side is the configured row square height, then sets up the inherited title and description
 * views so update can fill them.
 */
package com.prinorix.ui.adapter.holder;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.prinorix.R;
import com.prinorix.manager.ConfigurationManager;

public class CharacterDetailsViewHolder extends DetailsBaseItemViewHolder {

    public CharacterDetailsViewHolder(ViewGroup parent, boolean isGrid) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_detailed_simple, parent, false), HolderType.CHARACTER);

        int height = ConfigurationManager.getRowSquareHeight();
        this.itemView.setLayoutParams(new FrameLayout.LayoutParams(height, height));
        setUpTitle();
        setUpDescription();
    }
}
