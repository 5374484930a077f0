/*
 * Binds a game in the detailed row layout. The constructor prepares the title, the description and
 * a play button with a pressed-state drawable, and each update binds through the details base
 * class and then themes the rounded image container again.
 */
package com.prinorix.ui.adapter.holder;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prinorix.R;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.manager.configuration.Row;
import com.prinorix.ui.utils.PressedEffectStateListDrawable;
import com.prinorix.ui.view.custom.RoundRectLayout;

public class GameDetailsViewHolder extends DetailsBaseItemViewHolder {

    private ImageView mPlay;

    //region Constructor
    public GameDetailsViewHolder(@NonNull ViewGroup parent, boolean mSelectable) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_detailed_game, parent, false), HolderType.GAME);

        setUpTitle();
        setUpDescription();

        mPlay = (ImageView) itemView.findViewById(R.id.play);
        mPlay.setImageDrawable(new PressedEffectStateListDrawable(parent.getResources().getDrawable(R.drawable.button_play)));
    }
    //endregion

    @Override
    public void update(int position, CODESContentObject object, Row row) {

        super.update(position, object, row);

        // The container is looked up on every bind rather than kept in a field, and it is themed
        // after the base bind, so this is the last styling it receives.
        RoundRectLayout roundRectLayout = itemView.findViewById(R.id.item_layout);

        applyThemeForImageLayout(roundRectLayout);
    }
}
