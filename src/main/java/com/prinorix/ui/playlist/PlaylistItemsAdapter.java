/*
 * Lists playlists as themed 16:9 thumbnails, followed by a footer row that triggers loading of
 * more items. getItemViewType maps the position just after the last data item to FOOTER and
 * PLAYLIST objects to SIMPLE; any other type throws. The ViewHolderType ordinal is the view type,
 * and each enum constant builds its holder. Every holder gets the adapter's listener and forwards
 * clicks together with the object bound to it. Binding the footer calls the load-more listener
 * once and then clears it.
 */
package com.prinorix.ui.playlist;

import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.CODESObject;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Row;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.ui.adapter.AbstractRecyclerItemsAdapter;
import com.prinorix.ui.manager.ImageManager;
import com.prinorix.ui.view.custom.RoundRectLayout;
import com.prinorix.utils.Utils;

import java8.util.Optional;

public class PlaylistItemsAdapter extends AbstractRecyclerItemsAdapter<PlaylistItemsAdapter.BaseItemViewHolder> {

    public interface OnClickListener {
        void onClickObject(View view, CODESObject object);
    }

    private OnClickListener mOnClickListener;

    public PlaylistItemsAdapter(OnClickListener listener) {
        mOnClickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // The position right after the last data item is the footer.
        if (position == getDataSetSize()) {
            return ViewHolderType.FOOTER.ordinal();
        }

        CODESObject object = getItem(position);
        // PLAYLIST is the only type accepted; any other object type makes this method throw.
        switch (object.getType()) {
            case PLAYLIST:
                return ViewHolderType.SIMPLE.ordinal();
        }

        throw new IllegalArgumentException("Unknown type " + object.getType());
    }

    @NonNull
    @Override
    public BaseItemViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // viewType is an enum ordinal from getItemViewType, so the constant order here defines
        // which holder each type gets.
        BaseItemViewHolder baseItemViewHolder = ViewHolderType.values()[viewType]
                .createViewHolder(viewGroup, viewType);
        baseItemViewHolder.setOnClickListener(mOnClickListener);
        return baseItemViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseItemViewHolder baseItemViewHolder, int position) {
        if (getItemViewType(position) == ViewHolderType.FOOTER.ordinal()) {
            FooterViewHolder fvh = (FooterViewHolder) baseItemViewHolder;
            // The listener fires once and is then cleared, so rebinding the footer does not
            // request the same page again. A new listener has to be set for the next load.
            if (isLoadMoreNeeded && onLoadMoreListener != null) {
                onLoadMoreListener.onLoadMore();
                onLoadMoreListener = null;
            }
            // INVISIBLE keeps the footer's space in the list, while VISIBLE shows it as loading is
            // still needed.
            fvh.itemView.setVisibility(isLoadMoreNeeded ? View.VISIBLE : View.INVISIBLE);
        } else {
            baseItemViewHolder.update(position, getItem(position), getRow());
        }
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    private enum ViewHolderType {
        SIMPLE(SimpleViewHolder::new),
        FOOTER(FooterViewHolder::new);

        private final ViewHolderCreator viewHolderCreator;

        ViewHolderType(ViewHolderCreator viewHolderCreator) {
            this.viewHolderCreator = viewHolderCreator;
        }

        BaseItemViewHolder createViewHolder(ViewGroup viewGroup, int viewType) {
            return viewHolderCreator.create(viewGroup, viewType);
        }

        @FunctionalInterface
        interface ViewHolderCreator {

            BaseItemViewHolder create(ViewGroup viewGroup, int viewType);
        }
    }

    abstract static class BaseItemViewHolder extends RecyclerView.ViewHolder {

        /**
         * Each holder reads the theme when it is constructed; with no theme every value below is 0
         * or false.
         */
        Optional<Theme> theme = ConfigurationManager.getTheme();
        protected ImageManager imageManager = App.graph().imageManager();
        private ImageView image;
        private final int edgeMarginPx = theme.map(Theme::getEdgeMarginPx).orElse(0);
        private final boolean roundCorners = theme.map(Theme::isRoundCorners).orElse(false);
        private final int contentThumbRadius = theme.map(Theme::getContentThumbRadius).orElse(0);
        private final boolean contentBorderEnabled = theme.map(Theme::isContentBorderEnabled).orElse(false);
        @ColorInt
        private final int contentBorderColor = theme.map(Theme::getContentBorderColor).orElse(0);
        private final int contentBorderThicknessPx = theme.map(Theme::getContentBorderThicknessPx).orElse(0);
        @ColorInt
        private final int shadowColor = theme.map(Theme::getShadowColor).orElse(0);
        private final float shadowOpacity = theme.map(Theme::getShadowOpacity).orElse(0.0f);
        private final int shadowRadius = theme.map(Theme::getShadowRadius).orElse(0);
        private PlaylistItemsAdapter.OnClickListener mClickListener;

        BaseItemViewHolder(View rootView) {
            super(rootView);

            image = rootView.findViewById(R.id.image);
        }

        void applyTheme() {
            // Integer division floors before scaling: a height of 200 gives 200 / 9 = 22, and 22 *
            // 16 = 352, not 355.5.
            final int rowHeight = ConfigurationManager.getRowWideHeight(false);
            final int rowWidth = rowHeight / 9 * 16;
            final FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(rowWidth, rowHeight);
            layoutParams.setMarginStart(edgeMarginPx);
            layoutParams.setMarginEnd(edgeMarginPx);
            itemView.setLayoutParams(layoutParams);
            ((RoundRectLayout) itemView).setAspectRatio(16f / 9);

            // The corner radius is set only when the theme enables round corners.
            if (roundCorners) {
                ((RoundRectLayout) itemView).setCornerRadius(contentThumbRadius);
            }

            if (contentBorderEnabled) {
                ((RoundRectLayout) itemView).setBorderPx(contentBorderColor, contentBorderThicknessPx);
            }

            ((RoundRectLayout) itemView).setShadow(
                    Utils.adjustAlpha(shadowColor, shadowOpacity), shadowRadius);
        }

        /**
         * A non-empty widescreen thumbnail URL is preferred over the normal one. The click
         * listener is set again on every bind, so clicks report the object currently bound to this
         * holder.
         */
        public void update(int position, CODESContentObject object, Row row) {
            if (image != null) {
                String imageURL = object.getThumbnailUrl();
                if (!TextUtils.isEmpty(object.getWidescreenThumbnailUrl())) {
                    imageURL = object.getWidescreenThumbnailUrl();
                }
                imageManager.displayImageWithPlaceholder(imageURL, image, R.drawable.cell_shadow_narrow_transparent);
            }
            itemView.setOnClickListener(view -> onClickObject(itemView, object));
        }

        public void setOnClickListener(OnClickListener pClickListener) {
            mClickListener = pClickListener;
        }

        /**
         * Clicks are ignored when no listener has been set.
         */
        void onClickObject(View view, CODESObject object) {
            if (mClickListener != null) {
                mClickListener.onClickObject(view, object);
            }
        }
    }

    private static class SimpleViewHolder extends BaseItemViewHolder {

        SimpleViewHolder(ViewGroup viewGroup, int viewType) {
            super(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_row_simple,
                    viewGroup, false));
            applyTheme();
        }
    }

    private static class FooterViewHolder extends BaseItemViewHolder {

        /**
         * The footer never calls applyTheme, so it keeps the layout params it was inflated with.
         */
        FooterViewHolder(ViewGroup viewGroup, int viewType) {
            super(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_footer,
                    viewGroup, false));
        }

        /**
         * The footer has no data, so binding it does nothing.
         */
        @Override
        public void update(int position, CODESContentObject object, Row row) {
        }
    }
}
