/*
 * Shows a row of content thumbnails where the only action is a click on a thumbnail, passed with
 * its object to the OnClickListener given at construction. updateData replaces the whole list and
 * notifies the RecyclerView, and it is the adapter's only way to change the content. Each holder
 * sizes its thumbnail to a quarter of the device screen width minus two edge margins, with the
 * height taken from the default thumbnail aspect ratio. It applies the theme's corners and border
 * once, when it is created.
 */
package com.prinorix.ui.adapter;

import android.content.res.Resources;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.manager.thumbnail.ThumbnailFormat;
import com.prinorix.ui.manager.ImageManager;
import com.prinorix.ui.view.custom.RoundRectLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import java8.util.Optional;

public class FinishVideoItemsAdapter extends RecyclerView.Adapter<FinishVideoItemsAdapter.ShowsViewHolder> {

    private List<CODESContentObject> dataList = new ArrayList<>();
    private OnClickListener onClickListener;

    public FinishVideoItemsAdapter(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    @NonNull
    public ShowsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ShowsViewHolder viewHolder = new ShowsViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_row_simple_focusable, parent, false));
        viewHolder.setOnClickListener(onClickListener);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ShowsViewHolder holder, int position) {
        holder.update(getItem(position));
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public void updateData(final Collection<CODESContentObject> collection) {
        dataList.clear();
        dataList.addAll(collection);
        notifyDataSetChanged();
    }

    /**
     * Out-of-range positions yield null instead of throwing.
     */
    private CODESContentObject getItem(int position) {
        return ((position >= 0) && (position < dataList.size())) ? dataList.get(position) : null;
    }

    static class ShowsViewHolder extends RecyclerView.ViewHolder{


        private OnClickListener clickListener;
        /**
         * Theme values are read per holder; without a theme, the margin, radius and border
         * settings fall back to 0 or false.
         */
        private Optional<Theme> theme = ConfigurationManager.getTheme();
        protected ImageManager imageManager = App.graph().imageManager();

        protected final int edgeMarginPx = theme.map(Theme::getEdgeMarginPx).orElse(0);
        /**
         * Uses the system display metrics, meaning the full screen rather than the parent's width;
         * a 1920 px screen with a 20 px margin gives 480 - 40 = 440 px.
         */
        private final int itemWidth=((Resources.getSystem().getDisplayMetrics().widthPixels)/4)-((edgeMarginPx)*2);
        /**
         * Divides the width by the default ratio and truncates the result with the cast; a ratio
         * of 2.0 would turn 440 into 220.
         */
        private final int itemHeight=(int)(itemWidth/ThumbnailFormat.getDefaultAspectRatio());
        private final boolean roundCorners = theme.map(Theme::isRoundCorners).orElse(false);
        private final int contentThumbRadius = theme.map(Theme::getContentThumbRadius).orElse(0);
        private final boolean contentBorderEnabled = theme.map(Theme::isContentBorderEnabled).orElse(false);
        @ColorInt
        private final int contentBorderColor = theme.map(Theme::getContentBorderColor).orElse(0);
        private final int contentBorderThicknessPx = theme.map(Theme::getContentBorderThicknessPx).orElse(0);

        private RoundRectLayout thumbnailLayout;
        protected ImageView image;

        ShowsViewHolder(View itemView) {
            super(itemView);

            thumbnailLayout = itemView.findViewById(R.id.item_layout);
            // Selected state mirrors focus, so the thumbnail's selected look follows focus moves.
            thumbnailLayout.setOnFocusChangeListener((view, hasFocus) -> {
                if (hasFocus) {
                    view.setSelected(true);
                } else {
                    view.setSelected(false);
                }
            });
            image = itemView.findViewById(R.id.image);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            applyTheme();
        }

        public void update(final CODESContentObject ep) {
            imageManager.displayImageWithPlaceholder(ep.getThumbnailUrl(), image, R.drawable.empty);
            // Set on every bind, so the listener always captures the object currently bound.
            thumbnailLayout.setOnClickListener(v -> {
                if (clickListener!=null)
                    clickListener.onClickObject(ep);
            });
        }

        void applyTheme() {
            thumbnailLayout.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth, itemHeight));
            thumbnailLayout.setAspectRatio(ThumbnailFormat.getDefaultAspectRatio());
            if (roundCorners) {
                thumbnailLayout.setCornerRadius(contentThumbRadius);
            }
            // A border needs the flag plus a non-zero colour and thickness; the thickness is
            // doubled, so a theme value of 2 draws 4 px.
            if (contentBorderEnabled && contentBorderColor != 0 && contentBorderThicknessPx !=0) {
                thumbnailLayout.setBorderPx(contentBorderColor, contentBorderThicknessPx*2);
            }
        }

        void setOnClickListener(OnClickListener listener) {
            clickListener = listener;
        }
    }

    public interface OnClickListener {
        void onClickObject(CODESContentObject object);
    }
}
