/*
 * Binds a category item into a card that shows the category name in the primary font, in white, on
 * the configured post background. A theme flag and the category's color string decide whether a
 * colored stripe is shown and what color it takes. Before the base class loads the image, the item
 * borrows its thumbnails from its first package.
 */
package com.prinorix.ui.adapter.holder;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prinorix.R;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.social.CODESCategory;
import com.prinorix.manager.configuration.Row;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.utils.CODESViewUtils;
import com.prinorix.utils.Utils;

public class CategoryViewHolder extends BaseItemViewHolder {

    /**
     * Read once per holder from the theme; with no theme it is false and the stripe stays hidden.
     */
    private final boolean categoryColorStripEnabled = theme.map(Theme::isCategoryColorStripeEnabled).orElse(false);

    private TextView bodyView;
    private View colorStripe;

    public CategoryViewHolder(ViewGroup parent, boolean isGrid) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category, parent, false), isGrid, HolderType.CATEGORY);
        CODESViewUtils.setBackgroundColor(this.itemView, postBackgroundColor);
        this.bodyView = this.itemView.findViewById(R.id.body);
        this.colorStripe = this.itemView.findViewById(R.id.colorStripe);
        Utils.applyFont(this.bodyView, this.fontManager.getPrimaryFont());
        this.bodyView.setTextColor(Color.WHITE);
    }

    @Override
    public void update(final int position, final CODESContentObject item, Row row) {
        super.update(position, item, row);
        // Items of other types get only the base binding; the name and stripe are left as they
        // were.
        if (!(item instanceof CODESCategory)) {
            return;
        }

        final CODESCategory category = (CODESCategory) item;

        this.bodyView.setText(category.getName());
        // A non-null but empty color still shows the stripe; only the background update is
        // skipped.
        if (categoryColorStripEnabled && category.getColor() != null) {
            if (!TextUtils.isEmpty(category.getColor())) {
                this.colorStripe.setBackgroundColor(Utils.parseColor(category.getColor()));
            }
            this.colorStripe.setVisibility(View.VISIBLE);
        } else {
            this.colorStripe.setVisibility(View.GONE);
        }
    }

    @Override
    protected void updateImage(CODESContentObject item, boolean isGrid) {
        // Copies the first package's thumbnail URLs onto the item itself, so the base image load
        // uses them; with no packages the item's own URLs stay. getPackages() must not return
        // null.
        if (!item.getPackages().isEmpty()) {
            CODESContentObject contentObject = item.getPackages().get(0);
            item.setThumbnailUrl(contentObject.getThumbnailUrl());
            item.setWidescreenThumbnailUrl(contentObject.getWidescreenThumbnailUrl());
        }

        super.updateImage(item, isGrid);
    }
}
