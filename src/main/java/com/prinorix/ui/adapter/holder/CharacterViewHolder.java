/*
 * Builds a character card from the simple row layout and forces it to a square, using the
 * configured row square height as both width and height; the rest of the binding comes from the
 * base holder.
 */
package com.prinorix.ui.adapter.holder;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.prinorix.R;
import com.prinorix.manager.ConfigurationManager;

public class CharacterViewHolder extends BaseItemViewHolder {

    public CharacterViewHolder(ViewGroup parent, boolean isGrid) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_simple, parent, false), isGrid, HolderType.CHARACTER);

        int height = ConfigurationManager.getRowSquareHeight();
        this.itemView.setLayoutParams(new FrameLayout.LayoutParams(height, height));
    }
}
