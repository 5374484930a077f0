/*
 * Shows a post as a grid tile whose picture comes from the post's first attached package, falling
 * back to a text view when there is no picture URL. Only updateImage is overridden, so the rest of
 * binding stays with the base class.
 */
package com.prinorix.ui.adapter.holder;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinorix.R;
import com.prinorix.app.Common;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.utils.Utils;

public class GridPostViewHolder extends BaseItemViewHolder
{
    //region Variables
    private TextView noImageView = itemView.findViewById(R.id.noImageView);
    //endregion

    //region Constructor
    public GridPostViewHolder(@NonNull ViewGroup parent, boolean selectable) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post_grid, parent, false), selectable, HolderType.POST_SQUARE);
        Utils.applyFont(noImageView, fontManager.getPrimaryFont(), this.textColor);
        applyTheme();
    }
    //endregion

    @Override
    protected void updateImage(CODESContentObject object, boolean fade)
    {
        // Posts take their thumbnails from the first attached package
        if( !object.getPackages().isEmpty() ) {
            CODESContentObject media = object.getPackages().get(0);
            // This writes the package's URLs onto the post itself, so the copied values stay on
            // the object after the bind.
            object.setThumbnailUrl(media.getThumbnailUrl());
            object.setWidescreenThumbnailUrl(media.getWidescreenThumbnailUrl());
        }

        String thumbnailUrl = object.getThumbnailUrl();
        // Example: thumbnail empty, widescreen set, both debug switches off. thumbnailUrl stays
        // empty, so the text placeholder is shown even though a widescreen image exists.
        if ((Common.DEBUG_COLUMN > 1 || Common.DEBUG_POST) && !TextUtils.isEmpty(object.getWidescreenThumbnailUrl())) {
            thumbnailUrl = object.getWidescreenThumbnailUrl();
        }

        if (!TextUtils.isEmpty(thumbnailUrl))
        {
            image.setVisibility(View.VISIBLE);

            noImageView.setVisibility(View.GONE);
            super.updateImage(object, fade);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);

        } else {
            image.setVisibility(View.GONE);
            noImageView.setVisibility(View.VISIBLE);
        }

    }

}
