/*
 * Binds a news item in the detailed layout, showing the news item's first attached package in its
 * place when there is one. The constructor hides the type icon unless the theme enables it. update
 * themes the image container, sets the icon from the package's type and hands the package,
 * carrying the news thumbnail if there is one, to the details base class.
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
import com.prinorix.ui.view.custom.RoundRectLayout;

public class NewsDetailsViewHolder extends DetailsBaseItemViewHolder {

    private ImageView mTypeIcon;

    //region Constructor
    public NewsDetailsViewHolder(@NonNull ViewGroup parent, boolean mSelectable)
    {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_news, parent, false), HolderType.NEWS);
        mTypeIcon = (ImageView) itemView.findViewById(R.id.type_icon);

        boolean shouldDisplay = theme.map(Theme::isNewsTypeIconEnabled).orElse(false);
        if(!shouldDisplay) {
            mTypeIcon.setVisibility(View.GONE);
        }
    }
    //endregion

    @Override
    public void update(int pos, CODESContentObject object, Row row) {
        // The cast requires a News object; other types throw ClassCastException.
        News news = (News)object;

        RoundRectLayout roundRectLayout = itemView.findViewById(R.id.item_layout);

        applyThemeForImageLayout(roundRectLayout);

        // News with a package shows that package, typed by an icon
        if (!news.getPackages().isEmpty()) {
            // Only the first package is used; any further packages are ignored.
            CODESContentObject packageObject = news.getPackages().get(0);

            switch (packageObject.getType()) {

                case COLLECTION:
                    mTypeIcon.setImageResource(R.drawable.news_type_collection);

                    break;

                case VIDEO:
                    mTypeIcon.setImageResource(R.drawable.news_type_episode);
                    break;

                case GAME:
                    mTypeIcon.setImageResource(R.drawable.news_type_game);
                    break;

                case SHOW:
                    mTypeIcon.setImageResource(R.drawable.news_type_show);
                    break;

                case BOOK:
                    mTypeIcon.setImageResource(R.drawable.news_type_book);
                    break;
                default:
                    // Any other package type has no icon but is still bound below.
                    mTypeIcon.setImageDrawable(null);
                    break;

            }

            // The news thumbnail replaces the package's own only when it is longer than one
            // character; an empty or one-character value leaves the package's thumbnail in place.
            // This changes the package object itself.
            if (!TextUtils.isEmpty(news.getThumbnailUrl()) && news.getThumbnailUrl().length() > 1) {
                packageObject.setThumbnailUrl(news.getThumbnailUrl());
            }
            // Every package type reaches this bind, including the default case, so the title and
            // image come from the package rather than the news item.
            super.update(pos, packageObject, row);
        } else {
            super.update(pos, object, row);
        }

    }
}
