/*
 * Holds a plain image item whose width wraps its content and whose height fills the parent.
 */
package com.prinorix.ui.adapter.holder;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.prinorix.R;

public class ImageViewHolder extends BaseItemViewHolder
{
    //region Constructor
    public ImageViewHolder(@NonNull ViewGroup parent, boolean selectable) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_simple, parent, false), selectable, HolderType.IMAGE);
        applyTheme();


    }
    //endregion

    //region Utility
    @Override
    void applyTheme() {
        itemView.setLayoutParams(
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
    }
    //endregion

}
