/*
 * Binds a game item in a row, adding only a play button to what the base class shows. On TV that
 * button is visible only on the selected item; elsewhere update leaves its visibility as the
 * layout or an earlier bind set it.
 */
package com.prinorix.ui.adapter.holder;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prinorix.R;
import com.prinorix.app.Common;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.manager.configuration.Row;
import com.prinorix.ui.utils.PressedEffectStateListDrawable;

public class GameViewHolder extends BaseItemViewHolder
{
    //region Variables
    private  ImageView play;
    //endregion

    //region Constructor
    public GameViewHolder(@NonNull ViewGroup parent, boolean selectable) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_game, parent, false), selectable, HolderType.GAME);
        applyTheme();

        this.play = (ImageView) itemView.findViewById(R.id.play);
        // The play drawable is wrapped so it shows a pressed effect when touched.
        play.setImageDrawable(new PressedEffectStateListDrawable(parent.getResources().getDrawable(R.drawable.button_play)));
    }
    //endregion


    //region ViewHolder Methods
    @Override
    public void update(int pos, CODESContentObject object, Row row)
    {
        super.update(pos, object, row);
        if(Common.isTV()) {
            play.setVisibility((itemView.isSelected()) ? View.VISIBLE : View.GONE);
        }
    }
    //endregion

}
