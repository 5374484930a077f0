/*
 * Binds a news item in a row, showing its first attached package in its place when that package
 * has a known type. The constructor reads the theme flag for the type icon and hides the icon when
 * the flag is off. update picks the icon from the package type and binds either the package or the
 * news item through the base class.
 */
package com.prinorix.ui.adapter.holder;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prinorix.R;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.News;
import com.prinorix.manager.configuration.Row;
import com.prinorix.manager.configuration.Theme;

public class NewsViewHolder extends BaseItemViewHolder
{
    //region Variables
    private ImageView typeIcon;
    //endregion

    //region Constructor
    public NewsViewHolder(@NonNull ViewGroup parent, boolean selectable) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_news, parent, false), selectable, HolderType.NEWS);


        boolean shouldDisplay = theme.map(Theme::isNewsTypeIconEnabled).orElse(false);

        applyTheme();

        this.typeIcon = (ImageView) itemView.findViewById(R.id.type_icon);
        if(!shouldDisplay) {
            this.typeIcon.setVisibility(View.GONE);
        }
    }
    //endregion


    //region ViewHolder Methods
    @Override
    public void update(int pos, CODESContentObject object, Row row)
    {
        // The cast requires a News object; other types throw ClassCastException.
        News news = (News)object;

         // News with a package shows that package, typed by an icon
         if (!news.getPackages().isEmpty()) {
            // Only the first package is used; any further packages are ignored.
            CODESContentObject packageObject = news.getPackages().get(0);

            switch (packageObject.getType()) {

                case COLLECTION:
                    typeIcon.setImageResource(R.drawable.news_type_collection);

                    break;

                case VIDEO:
                    typeIcon.setImageResource(R.drawable.news_type_episode);
                    break;

                case GAME:
                    typeIcon.setImageResource(R.drawable.news_type_game);
                    break;

                case SHOW:
                    typeIcon.setImageResource(R.drawable.news_type_show);
                    break;
                    
                case BOOK:  
                    typeIcon.setImageResource(R.drawable.news_type_book);
                    break;  
                default:
                    // Unhandled package types bind the news itself, without a type icon.
                    typeIcon.setImageDrawable(null);
                    super.update(pos, object, row);
                    // Returning here skips the thumbnail copy below, so the package is left
                    // unchanged.
                    return;

            }

            // Example: a news thumbnail of "a" has length 1 and is not copied; any longer
            // non-empty URL overwrites the thumbnail on the package object itself.
            if (!TextUtils.isEmpty(news.getThumbnailUrl()) && news.getThumbnailUrl().length() > 1) {
                packageObject.setThumbnailUrl(news.getThumbnailUrl());
            }
            // For the five typed cases, the package, not the news item, supplies what the base
            // class binds.
            super.update(pos, packageObject, row);
        } else {
             super.update(pos, object, row);
        }



    }
    //endregion

}
