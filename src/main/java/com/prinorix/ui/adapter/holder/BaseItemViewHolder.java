/*
 * Base for holders of content items in rows: it sizes and styles the item view from the theme and
 * a thumbnail format, loads the thumbnail and forwards user events. update is called on each bind;
 * it settles the format from the row and the object and the style from the row, and only when one
 * of them changed does it call applyTheme, which sizes the view from those fields and from the
 * holder type given to the constructor. It then picks a normal or widescreen thumbnail URL in
 * updateImage. Theme values are copied into final fields when the holder is created, falling back
 * to 0 or false. The event methods forward to an OnEventListener set through setOnEventListener
 * and do nothing when none is set.
 */
package com.prinorix.ui.adapter.holder;

import android.content.res.Resources;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.app.Common;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.CODESObject;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Constants;
import com.prinorix.manager.configuration.Row;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.manager.thumbnail.ThumbnailFormat;
import com.prinorix.manager.thumbnail.ThumbnailFormatFactory;
import com.prinorix.ui.adapter.GeneralRecyclerItemsAdapter;
import com.prinorix.ui.manager.ImageManager;
import com.prinorix.ui.view.custom.RoundRectLayout;
import com.prinorix.utils.FontManager;
import com.prinorix.utils.Size;
import com.prinorix.utils.Utils;

import java8.util.Optional;

public abstract class BaseItemViewHolder extends RecyclerView.ViewHolder {

    protected Optional<Theme> theme = ConfigurationManager.getTheme();
    protected Optional<Constants> constants = ConfigurationManager.getConstants();

    protected ImageManager imageManager = App.graph().imageManager();
    protected FontManager fontManager = App.graph().fontManager();
    /**
     * Starts as the factory's result for null, so the first update compares the row and object
     * formats against that default.
     */
    @NonNull
    ThumbnailFormat format = ThumbnailFormatFactory.create(null);
    /**
     * Null until a row supplies a style; the value "grid" switches layout sizing to grid cells.
     */
    String style = null;

    /**
     * Set by callers; it only affects URL choice in updateImage and is separate from
     * isUseWidescreen, which drives layout.
     */
    protected boolean useWidescreen = false;
    protected boolean isInAssets = false;

    private final boolean forceWideScreenAssetsThumbnails = theme.map(Theme::isForceWideScreenAssetsThumbnails).orElse(false);
    final boolean roundCorners = theme.map(Theme::isRoundCorners).orElse(false);
    final int contentThumbRadius = theme.map(Theme::getContentThumbRadius).orElse(0);
    final boolean contentBorderEnabled = theme.map(Theme::isContentBorderEnabled).orElse(false);
    final @ColorInt
    int borderColor = theme.map(Theme::getContentBorderColor).orElse(0);
    final int borderThicknessPx = theme.map(Theme::getContentBorderThicknessPx).orElse(0);
    final int shadowRadius = theme.map(Theme::getShadowRadius).orElse(0);
    final @ColorInt
    int shadowColor = theme.map(Theme::getShadowColor).orElse(0);
    final float shadowOpacity = theme.map(Theme::getShadowOpacity).orElse(0f);
    final @ColorInt
    int textColor = theme.map(Theme::getTextColor).orElse(0);
    final @ColorInt
    int appColor = theme.map(Theme::getAppColor).orElse(0);
    final int edgeMarginPx = theme.map(Theme::getEdgeMarginPx).orElse(0);
    final @ColorInt
    int postBackgroundColor = theme.map(Theme::getPostBackgroundColor).orElse(0);
    final @ColorInt
    int postStatusAttributeColor = theme.map(Theme::getPostStatusAttributeColor).orElse(0);
    final float userImagePercentRadius = theme.map(Theme::getUserImagePercentRadius).orElse(0f);
    final boolean disableShadow = theme.map(Theme::isDisableContentImageShadows).orElse(false);

    protected ImageView image;

    private String rowType = null;
    private HolderType holderType;

    boolean useScaleFactor = false;

    public BaseItemViewHolder(View itemView, boolean useScaleFactor, HolderType holderType) {
        super(itemView);
        image = itemView.findViewById(R.id.image);
        this.useScaleFactor = useScaleFactor;
        this.holderType = holderType;
    }

    /**
     * @return true if widescreen/detailed view is enabled, false otherwise.
     */
    private boolean isUseWidescreen() {
        // True when Common.DEBUG_COLUMN is positive or the holder type is POST or CATEGORY.
        return Common.DEBUG_COLUMN > 0 ||
                holderType == HolderType.POST ||
                holderType == HolderType.CATEGORY;
    }

    public HolderType getHolderType() {
        return holderType;
    }

    /**
     * Widescreen items wrap their content; all others get a fixed size from the format, or a
     * computed cell size when the style is "grid".
     */
    private void updateLayoutParams(ViewGroup.LayoutParams layoutParams) {
        if (isUseWidescreen()) {
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            Size size = format.getRowSizePx(useScaleFactor);
            if ("grid".equals(style)) {
                Size itemSize = gridStyleCellSize(format, theme, size);
                layoutParams.width = itemSize.getWidth();
                layoutParams.height = itemSize.getHeight();
            } else {
                layoutParams.width = size.getWidth();
                layoutParams.height = size.getHeight();
            }
        }
    }

    @NonNull
    private static Size gridStyleCellSize(@NonNull ThumbnailFormat format, Optional<Theme> theme, Size size) {
        int margin = theme.map(Theme::getCollectionMarginPx).orElse(0);
        // Width is screen width divided by items per row minus half the collection margin, and
        // height keeps the format's ratio: 1080 px, 3 per row, margin 12 gives 360 - 6 = 354; a
        // 200x300 format then gives 354 / 200 * 300 = 531.
        int width = (int) ((float) Resources.getSystem().getDisplayMetrics().widthPixels / format.getItemsPerRowCount() - (margin / 2f));
        int height = (int) ((width / (float) size.getWidth()) * size.getHeight());
        return new Size(width, height);
    }

    /**
     * Only a RoundRectLayout item view is styled; widescreen holders switch to the widescreen
     * format first and stop after size and aspect ratio, skipping border, corners and shadow.
     */
    void applyTheme() {
        if (isUseWidescreen()) {
            format = ThumbnailFormatFactory.create("widescreen");
        }

        Size size = format.getRowSizePx(useScaleFactor);
        if (itemView instanceof RoundRectLayout) {
            RoundRectLayout imageLayout = (RoundRectLayout) itemView;
            updateLayoutParams(imageLayout.getLayoutParams());
            // The cast to double keeps the fraction, e.g. 160x90 gives 1.777 rather than 1.
            imageLayout.setAspectRatio(size.getWidth() / (double) size.getHeight());
            if (isUseWidescreen()) return;
            int border = 0;
            if (contentBorderEnabled) {
                imageLayout.setBorderPx(borderColor, borderThicknessPx);
                // The border width is kept after convertDpToPixels and used as image padding only
                // in the no-shadow branch.
                border += Utils.convertDpToPixels(borderThicknessPx);
            }
            if (roundCorners) {
                imageLayout.setCornerRadius(contentThumbRadius);
            }
            if (!disableShadow) {
                // With shadows the padding is the converted shadow radius plus the edge margin on
                // every side, e.g. 8 + 16 = 24 px; the border width is not added in this branch.
                int padding = Utils.convertDpToPixels(shadowRadius) + edgeMarginPx;
                image.setPadding(padding, padding, padding, padding);
                imageLayout.setShadow(Utils.adjustAlpha(shadowColor, shadowOpacity), shadowRadius);
            } else {
                image.setPadding(border, border, border, border);
            }
        }
    }

    public void update(final int position, final CODESContentObject object, Row row) {
        // A null object leaves the holder, its image and its click listener as they were.
        if (object == null) return;
        boolean updateImage = false;

        if (row != null && !row.getFormat().equals(format)) {
            format = row.getFormat();
            updateImage = true;
        }

        if (row != null && row.getType() != null) {
            rowType = row.getType();
        }

        // Rows for authenticated users force both the widescreen format and the widescreen URL.
        boolean forceWideScreenAssetsImages = row != null && row.forAuthenticatedUser();

        ThumbnailFormat thumbnailFormat = ThumbnailFormatFactory.create("widescreen");

        // Otherwise the object's own format is used, so it takes precedence over any row format
        // set just above.
        if (!forceWideScreenAssetsImages) {
            thumbnailFormat = object.getThumbnailFormat();
        }

        if (!thumbnailFormat.equals(format)) {
            format = thumbnailFormat;
            updateImage = true;
        }

        // Compared ignoring case; a row with no style keeps the previous one.
        if (row != null && row.getStyle() != null && !row.getStyle().equalsIgnoreCase(style)) {
            style = row.getStyle();
            updateImage = true;
        }

        // applyTheme runs only on a change of format or style, so layout params are not rewritten
        // on every bind of an unchanged row.
        if (updateImage) {
            applyTheme();
        }

        updateImage(object, forceWideScreenAssetsImages);
        // Replaced on each bind so a recycled view reports the object it now shows.
        itemView.setOnClickListener(v -> onClickObject(itemView, object));
    }

    protected void updateImage(CODESContentObject object, boolean forceWideScreenAssetsImages) {
        // Later checks win: the plain thumbnail, then a non-empty widescreen URL under the debug
        // flags, then a non-null widescreen URL when widescreen is forced.
        String url = object.getThumbnailUrl();
        if (Common.DEBUG_COLUMN > 1 || Common.DEBUG_POST) {
            if (!TextUtils.isEmpty(object.getWidescreenThumbnailUrl())) {
                url = object.getWidescreenThumbnailUrl();
            }
        }

        if ((useWidescreen && forceWideScreenAssetsThumbnails) || forceWideScreenAssetsImages) {
            if (object.getWidescreenThumbnailUrl() != null) {
                url = object.getWidescreenThumbnailUrl();
            }
        }

        if (image != null) {
            if(!Common.isTV()) {
                // Outside TV, view bounds follow the image only when there is a URL to load.
                image.setAdjustViewBounds(!TextUtils.isEmpty(url));
            }
            imageManager.displayImage(url, image);
        }
    }

    /**
     * Empty here; subclasses override it to toggle detail views.
     */
    public void showDetails(boolean isShowDetails) {
    }

    public void setOnEventListener(GeneralRecyclerItemsAdapter.OnEventListener onEventListener) {
        this.eventListener = onEventListener;
    }

    private GeneralRecyclerItemsAdapter.OnEventListener eventListener;

    void onClickObject(View itemView, CODESContentObject codesObject) {
        if (eventListener != null) {
            eventListener.onClickObject(itemView, codesObject);
        }
    }

    void onCheckedChangedObject(CompoundButton buttonView, boolean isChecked, CODESObject object) {
        if (eventListener != null) {
            eventListener.onCheckedChangedObject(buttonView, isChecked, object);
        }
    }

    void showLoginAlert(String cancelText, @StringRes int buttonTextId) {
        if (eventListener != null) {
            eventListener.showLoginAlert(cancelText, buttonTextId);
        }
    }

    public void setUseWidescreen(boolean useWidescreen) {
        this.useWidescreen = useWidescreen;
    }

    public void setIsInAssets(boolean isInAssets) {
        this.isInAssets = isInAssets;
    }

    public void setSelected(boolean isSelected) {
        itemView.setSelected(isSelected);
    }

    void setImageHeight(int height) {
        if (image != null) {
            // Only the layout-params height is written, and only on change; no new layout is
            // requested here.
            if (height != image.getLayoutParams().height) {
                image.getLayoutParams().height = height;
            }
        }
    }

    public enum HolderType {
        BOOK,
        VIDEO,
        SIMPLE,
        CHARACTER,
        GAME,
        NEWS,
        FOOTER,
        POST,
        POST_SQUARE,
        CATEGORY,
        IMAGE,
        MARKUP,
        USER,
        USER_STATS,
        USER_HEADER,
        NOTIFICATION,
        COMMENT,
        HASHTAG,
        POLL_CHOICE
    }
}
