/*
 * Binds a video row item, deciding on each bind which of its play button, info button and favorite
 * checkbox are shown. The constructor inflates the episode layout, themes it and gives the play
 * button a pressed-state drawable. update first lets the base class bind the shared fields, then
 * picks one of three modes: TV, list, or grid.
 */
package com.prinorix.ui.adapter.holder;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.prinorix.R;
import com.prinorix.app.Common;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.Video;
import com.prinorix.manager.ContentManager;
import com.prinorix.manager.configuration.Row;
import com.prinorix.ui.utils.PressedEffectStateListDrawable;

public class EpisodeViewHolder extends BaseItemViewHolder
{
    //region Variables
    private ImageView play;
    private ImageView info;
    private CheckBox favoriteCheckBox;
    //endregion

    //region Constructor
    public EpisodeViewHolder(@NonNull ViewGroup parent, boolean selectable) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_episode, parent, false), selectable, HolderType.VIDEO);
        applyTheme();

        info = (ImageView) itemView.findViewById(R.id.info);
        play = (ImageView) itemView.findViewById(R.id.play);
        favoriteCheckBox = (CheckBox) itemView.findViewById(R.id.checkFaveBtn);

        play.setImageDrawable(new PressedEffectStateListDrawable(parent.getResources().getDrawable(R.drawable.button_play)));
    }
    //endregion


    //region ViewHolder Methods
    @Override
    public void update(int pos, CODESContentObject object, Row row)
    {
        super.update(pos, object, row);
        // The cast means only Video objects may be bound here; any other content type throws
        // ClassCastException.
        final Video video = (Video)object;

        // On TV, visibility is computed only in update, so the play button and favorite box follow
        // the selection only when the item is bound again.
        if (Common.isTV()) {
            info.setVisibility(View.GONE);
            play.setVisibility((itemView.isSelected()) ? View.VISIBLE : View.GONE);
            // constants is an Optional; when it is empty or favorites are off, the checkbox stays
            // hidden even on the selected item.
            if(constants.map(cons -> cons.isFavoritesEnabled(false)).orElse(false) && itemView.isSelected()) {
                favoriteCheckBox.setVisibility(View.VISIBLE);
                favoriteCheckBox.setChecked(video.isFavorite());
            } else {
                favoriteCheckBox.setVisibility(View.GONE);
            }
        } else if (Common.DEBUG_COLUMN <= 0 && (row == null || row.getStyle() == null || !row.getStyle().equalsIgnoreCase("grid"))) {
            ContentManager.updatePlayIcon(video, play, false);
            favoriteCheckBox.setVisibility(View.GONE);

            info.setVisibility(View.VISIBLE);
            // The listener captures the object from this bind, so a recycled holder reports
            // whatever it was last bound to.
            info.setOnClickListener(view -> {
                onClickObject(view, object);
            });
        } else {
            info.setVisibility(View.GONE);
            play.setVisibility(View.GONE);
        }


    }
    //endregion

}
