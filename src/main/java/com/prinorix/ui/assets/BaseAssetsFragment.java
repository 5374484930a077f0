/*
 * Backs the asset detail overlays by turning the inherited theme into fields and applying them to
 * the views every overlay layout shares. onCreate copies colors, sizes, flags and the three fonts
 * from the app graph and theme into fields. onViewCreated then styles the root shadow, the dim
 * show frame, both dividers, and the total-result and description text. Subclasses provide the
 * layout, call setUpTitle themselves and implement setUpShowImage. All setUp methods read the
 * fields, so they only give themed results after onCreate has run.
 */
package com.prinorix.ui.assets;

import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.tv.ConnectSdkFragment;
import com.prinorix.ui.view.custom.AutoResizeTextView;
import com.prinorix.utils.CODESViewUtils;
import com.prinorix.utils.FontManager;
import com.prinorix.utils.Utils;

public abstract class BaseAssetsFragment extends ConnectSdkFragment {
    public final static String FRAGMENT_TAG = "BaseAssetsFragment";

    protected int contentBorderColor;
    protected boolean contentBorderEnabled;
    protected int contentBorderThicknessPx;
    protected float contentThumbRadius;
    protected boolean roundCorners;

    protected int edgeMarginPx;

    int dividerHeightPx;
    boolean disableAssetsStripes;
    protected boolean assetUseLightStyle;
    @ColorInt
    int textColor;
    @ColorInt
    int assetsHeaderColor;
    @ColorInt
    protected int textColorLightStyle;
    @ColorInt
    protected int appColor;
    int navBackgroundHeightPx;

    protected FontManager.Font navFont;
    protected FontManager.Font primaryFont;
    protected FontManager.Font secondaryFont;

    protected TextView tvTotalResult;
    protected TextView tvDescription;
    private AutoResizeTextView tvTitle;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        navFont = App.graph().fontManager().getNavTitleFont();
        secondaryFont = App.graph().fontManager().getSecondaryFont();
        primaryFont = App.graph().fontManager().getPrimaryFont();

        // Each lookup maps through the inherited optional theme. With no theme, stripes stay on,
        // the dark style is used, sizes and margins are 0, and colors are 0, which Android reads
        // as fully transparent.
        disableAssetsStripes = theme.map(Theme::isDisableAssetsStripes).orElse(false);
        assetUseLightStyle = theme.map(Theme::isAssetUseLightStyle).orElse(false);

        edgeMarginPx = theme.map(Theme::getEdgeMarginPx).orElse(0);
        navBackgroundHeightPx = theme.map(Theme::getNavBackgroundHeightPx).orElse(0);
        dividerHeightPx = theme.map(Theme::getDividerHeightPx).orElse(0);

        textColor = theme.map(Theme::getTextColor).orElse(0);
        appColor = theme.map(Theme::getAppColor).orElse(0);
        textColorLightStyle = theme.map(Theme::getTextColorLightStyle).orElse(0);
        assetsHeaderColor = theme.map(Theme::getAssetsHeaderColor).orElse(0);

        contentBorderColor = theme.map(Theme::getContentBorderColor).orElse(0);
        contentBorderThicknessPx = theme.map(Theme::getContentBorderThicknessPx).orElse(0);
        roundCorners = theme.map(Theme::isRoundCorners).orElse(false);
        contentBorderEnabled = theme.map(Theme::isContentBorderEnabled).orElse(false);
        contentThumbRadius = theme.map(Theme::getContentThumbRadius).orElse(0);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setBackgroundShadow(view);

        setUpButtonNext((ImageView) view.findViewById(R.id.chromeCastButton));
        // Puts a semi-transparent black ARGB color behind the show frame, whatever the theme.
        CODESViewUtils.setBackgroundColor(view.findViewById(R.id.showFrameLayout), 0x88000000);
        // The layout may lack either divider, because setUpDivider returns early on null.
        setUpDivider(view.findViewById(R.id.topAssetsDivider));
        setUpDivider(view.findViewById(R.id.bottomAssetsDivider));
        // These store tvTotalResult and tvDescription in fields, which subclasses fill in later
        // with metadata and description text.
        setUpTotalResult(view);
        setUpDescription(view);
    }

    @SuppressWarnings("SameParameterValue")
    protected void setUpTitle(View view, String title) {
        tvTitle = view.findViewById(R.id.title);
        // The auto-resizing title is capped at the nav title font size, so it can shrink for long
        // names but never grow past that size.
        tvTitle.setMaxSpValue(App.graph().fontManager().getNavTitleFont().getSize());
        Utils.applyFont(tvTitle, navFont, textColor);
        ConfigurationManager.setShadowLayer(tvTitle);
        // The height covers the nav background plus one edge margin, e.g. 56 + 16 = 72 px. Without
        // a theme both are 0, so the title gets zero height.
        tvTitle.getLayoutParams().height = navBackgroundHeightPx + edgeMarginPx;
        tvTitle.setText(title);
        tvTitle.setBackgroundColor(assetsHeaderColor);
    }

    protected abstract void setUpShowImage(View view);

    protected void setUpDescription(View view) {
        tvDescription = view.findViewById(R.id.tvDescription);
        Utils.applyFont(tvDescription, primaryFont, textColor);
        // The description is padded on the sides only; its top and bottom spacing come from the
        // layout.
        tvDescription.setPadding(edgeMarginPx, 0, edgeMarginPx, 0);
    }

    protected void setUpTotalResult(View view) {
        tvTotalResult = view.findViewById(R.id.tvTotalResult);
        // No color is passed here, unlike the description, so the font is applied without the
        // theme text color.
        Utils.applyFont(tvTotalResult, secondaryFont);
        tvTotalResult.setPadding(edgeMarginPx, edgeMarginPx, edgeMarginPx, 0);
    }

    protected void setUpDivider(View divider) {
        if (divider == null) {
            return;
        }
        // One theme flag controls both dividers: they are removed from layout, or shown at
        // dividerHeightPx in appColor.
        if (disableAssetsStripes) {
            divider.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
            divider.getLayoutParams().height = dividerHeightPx;
            divider.setBackgroundColor(appColor);
        }
    }

    protected void setBackgroundShadow(View view) {
        if (view != null) {
            // The light style picks the white shadow color resource, otherwise the black one. A
            // null view is left alone, so subclasses can pass optional panels.
            if (assetUseLightStyle) {
                view.setBackgroundColor(getResources().getColor(R.color.white_non_blur_shadow));
            } else {
                view.setBackgroundColor(getResources().getColor(R.color.black_non_blur_shadow));
            }
        }
    }

}
