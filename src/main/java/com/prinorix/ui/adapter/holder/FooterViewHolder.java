/*
 * Builds the list footer view, which carries no data: update is empty, so the holder shows only
 * what the footer layout itself contains.
 */
package com.prinorix.ui.adapter.holder;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.prinorix.R;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.manager.configuration.Row;

import java8.util.Optional;

public class FooterViewHolder extends BaseItemViewHolder
{

    public FooterViewHolder(@NonNull ViewGroup parent, boolean selectable) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_footer, parent, false), selectable, HolderType.FOOTER);

        // Stretch the footer across the width of vertical lists
        if (
            Optional.ofNullable(parent)
            .filter(p -> p instanceof RecyclerView)
            .map(r -> ((RecyclerView)r).getLayoutManager())
            .filter(l -> l instanceof LinearLayoutManager)
            .map(LinearLayoutManager.class::cast)
            .map(LinearLayoutManager::getOrientation)
            .map(o -> o == LinearLayoutManager.VERTICAL)
            .orElse(false)
        ) {
            itemView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        }
    }

    @Override
    public void update(int pos, CODESContentObject object, Row row)
    {

    }
}
