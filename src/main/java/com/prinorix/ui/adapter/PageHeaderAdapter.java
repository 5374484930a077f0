/*
 * Shows a row of page-header tabs, each drawn either as an image found by name or as a text title,
 * and tracks which tab is selected. Theme values read once in the constructor supply fonts,
 * colours and the optional highlight bar, with fixed fallbacks when no theme is configured. A
 * click marks the tab selected, rebinds every tab and then tells the listener. The view holder
 * sizes each tab from the item count at the time it is created.
 */
package com.prinorix.ui.adapter;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.ui.view.custom.ColorBarDrawable;
import com.prinorix.utils.DrawableUtils;
import com.prinorix.utils.FontManager;
import com.prinorix.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import java8.util.Optional;

import timber.log.Timber;

public class PageHeaderAdapter extends RecyclerView.Adapter<PageHeaderAdapter.ViewHolder> {
    /**
     * At or under this many items the tabs split the screen width evenly; above it, each tab keeps
     * its layout width and gets edge padding instead.
     */
    public static final int LIMIT_SCROLLABLE_ITEMS = 4;

    /**
     * In each pair, the first value is the title text and the second is the drawable name.
     */
    private List<Pair<String, String>> items = new ArrayList<>();
    private Optional<Theme> theme = ConfigurationManager.getTheme();
    private int selectedItemPosition = 0;

    private final int textSize;
    /**
     * Empty when no listener was given, and then tab clicks do nothing, not even change the
     * selection.
     */
    private Optional<OnClickHeaderItemListener> onClickItemListener;
    @ColorInt
    private final int defaultTextColor;
    @ColorInt
    private final int selectedTextColor;
    @ColorInt
    private final int appSecondaryColor;
    private boolean showHighLight;

    private final FontManager.Font pagerTitleFont;
    private final FontManager.Font pagerTitleDimmedFont;

    public PageHeaderAdapter(@Nullable OnClickHeaderItemListener listener) {
        this.onClickItemListener = Optional.ofNullable(listener);
        this.selectedTextColor = theme.map(Theme::getPagerHeaderTextColor).orElse(Color.BLACK);
        textSize = theme.map(Theme::getAppPagerTitleFontSizePx).orElse(10);
        showHighLight = theme.map(Theme::isPagerHeaderHighlightBarEnabled).orElse(false);
        // Without a theme colour, the dimmed text falls back to the selected colour at half alpha.
        defaultTextColor = theme.map(Theme::getPagerHeaderDimmedTextColor)
                .orElse(Utils.adjustAlpha(selectedTextColor, 0.5f));
        appSecondaryColor = theme.map(Theme::getAppSecondaryColor).orElse(0);
        pagerTitleFont = App.graph().fontManager().getPagerTitleFont();
        pagerTitleDimmedFont = App.graph().fontManager().getPagerTitleDimmedFont();
    }

    public void updateItems(List<Pair<String, String>> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Timber.d("COUNT:%s", items.size());
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_header, parent, false), items.size(), textSize);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.itemView.setSelected(position == selectedItemPosition);
        // A drawable found under the item's name replaces the text; the selector shows the full
        // image when selected and a copy at alpha 127 of 255 otherwise.
        Drawable drawable = Utils.getDrawableByName(holder.itemView.getContext(), items.get(position).second);

        if (drawable != null) {
            Drawable selectedDrawable = DrawableUtils.getDrawableWithAlpha(drawable, 127);
            holder.imageView.setImageDrawable(DrawableUtils.makeSelectedSelector(drawable, selectedDrawable));
            holder.nameView.setVisibility(View.GONE);
        } else {
            // The image is cleared because a recycled holder may still show a previous item's
            // drawable.
            holder.imageView.setImageDrawable(null);
            holder.nameView.setText(items.get(position).first);
            holder.nameView.setVisibility(View.VISIBLE);
            if (position == selectedItemPosition) {
                Utils.applyFont(holder.nameView, pagerTitleFont);
                holder.nameView.setTextColor(selectedTextColor);
                if (showHighLight) {
                    holder.nameView.setBackgroundDrawable(new ColorBarDrawable(new int[]{0, 0, appSecondaryColor}));
                }
            } else {
                Utils.applyFont(holder.nameView, pagerTitleDimmedFont);
                holder.nameView.setTextColor(defaultTextColor);
                // Resets any bar that a recycled holder kept from when it showed the selected tab.
                if (showHighLight) {
                    holder.nameView.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        }

        holder.itemView.setOnClickListener(view -> onClickItemListener.ifPresent(listener -> {
            setSelectedItem(position);
            listener.onClickHeaderItem(position);
        }));
    }

    /**
     * Rebinds every item, because both the old and the new selection change how they look.
     */
    public void setSelectedItem(int selectedItemPosition) {
        this.selectedItemPosition = selectedItemPosition;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        AppCompatTextView nameView;
        FrameLayout holder;
        private FontManager.Font pagerTitleFont;
        private FontManager.Font pagerTitleDimmedFont;

        @SuppressLint("RestrictedApi")
        public ViewHolder(View itemView, int count, int textSize) {
            super(itemView);
            pagerTitleFont = App.graph().fontManager().getPagerTitleFont();
            pagerTitleDimmedFont = App.graph().fontManager().getPagerTitleDimmedFont();
            int margin = ConfigurationManager.getTheme().map(Theme::getEdgeMarginPx).orElse(0);

            holder = itemView.findViewById(R.id.itemHeaderHolder);
            if (count <= LIMIT_SCROLLABLE_ITEMS) {
                // Width is set once from the count passed at creation; for example, 3 items on a
                // 1080-pixel-wide screen get 360 pixels each. Holders created earlier keep that
                // width if the count later changes.
                itemView.getLayoutParams().width = Resources.getSystem().getDisplayMetrics().widthPixels / count;
            } else {
                holder.setPadding(margin, 0, margin, 0);
            }
            // Height is the pager title font size converted from dp to pixels, plus the edge
            // margin above and below.
            itemView.getLayoutParams().height = Utils.convertDpToPixels(pagerTitleFont.getSize()) + 2 * margin;
            nameView = itemView.findViewById(R.id.titleHeaderView);
            imageView = itemView.findViewById(R.id.imageHeaderView);
            Utils.applyFont(nameView, pagerTitleDimmedFont);
        }
    }

    public interface OnClickHeaderItemListener {
        void onClickHeaderItem(int position);
    }
}
