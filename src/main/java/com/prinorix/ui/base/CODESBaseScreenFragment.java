/*
 * Supplies a themed toolbar to screen fragments. onCreate copies theme values into fields, with 0,
 * false or null defaults when no theme is configured. Subclasses set title or logoResId and then
 * call updateToolBar with their root view. updateToolBar applies the background and height, shows
 * either a logo image or the title text with the configured alignment, and shows or hides a
 * coloured strip. Tapping the title or logo asks a CODESMainActivity host to reselect the current
 * section.
 */
package com.prinorix.ui.base;

import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.TextViewCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.ui.CODESMainActivity;
import com.prinorix.utils.CODESViewUtils;
import com.prinorix.utils.FontManager;
import com.prinorix.utils.Utils;

import java8.util.Optional;

public abstract class CODESBaseScreenFragment extends BaseFragment {
    protected FontManager fontManager = App.graph().fontManager();
    protected String title;
    @ColorInt protected int textColor;

    protected int edgeMarginPx;
    protected int navStripeHeightPx;
    protected int navBackgroundHeightPx;

    protected boolean navStripeEnabled;
    @ColorInt protected int navStripeColor;
    protected String navBackground;
    protected String navLogoAlignment;
    protected String navTitleAlignment;

    /**
     * 0 means there is no logo, and updateToolBar then shows the text title instead.
     */
    @DrawableRes protected int logoResId = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These fields are filled only here, so updateToolBar must run after onCreate; before that
        // it would see only the default values.
        textColor = theme.map(Theme::getTextColor).orElse(0);
        edgeMarginPx = theme.map(Theme::getEdgeMarginPx).orElse(0);
        navStripeHeightPx = theme.map(Theme::getNavStripeHeightPx).orElse(0);
        navBackgroundHeightPx = theme.map(Theme::getNavBackgroundHeightPx).orElse(0);
        navStripeEnabled = theme.map(Theme::isNavStripeEnabled).orElse(false);
        navStripeColor = theme.map(Theme::getNavStripeColor).orElse(0);
        navBackground = theme.map(Theme::getNavBackground).orElse(null);
        navLogoAlignment = theme.map(Theme::getNavLogoAlignment).orElse(null);
        navTitleAlignment = theme.map(Theme::getNavTitleAlignment).orElse(null);
    }

    /**
     * The order matters only in that the logo and the text title are mutually exclusive; each
     * branch hides the view the other one uses.
     */
    protected void updateToolBar(@NonNull View view) {
        setUpBackground(view);
        if (logoResId != 0) {
            setUpTitleLogo(view);
        } else {
            setUpTitle(view);
        }
        setUpStrip(view);
    }

    private void setUpBackground(@NonNull View view) {
        if (view != null) {
            View viewToolbar = view.findViewById(R.id.codes_tool_bar);
            if (viewToolbar != null) {
                if (navBackground != null && getContext() != null) {
                    Utils.setBackground(getContext(), viewToolbar, navBackground);
                }
                // A height of 0, including the no-theme default, keeps the height defined in the
                // layout.
                if (navBackgroundHeightPx != 0) {
                    viewToolbar.getLayoutParams().height = navBackgroundHeightPx;
                }
            }
        }
    }


    private void setUpTitleLogo(@NonNull View view) {
        CODESViewUtils.setVisibility(view.findViewById(R.id.tvToolBarTitle), View.GONE);

        // Unlike the title path, this is not null-checked, so the layout must contain
        // ivToolBarTitle whenever logoResId is set.
        ImageView logoView = view.findViewById(R.id.ivToolBarTitle);
        logoView.setVisibility(View.VISIBLE);
        logoView.setImageResource(logoResId);
        setTitleGravity(logoView, navLogoAlignment);
        logoView.setOnClickListener(this::onTitleClick);
    }

    protected void setTitleGravity(@NonNull final View view, @Nullable final String alignment) {
        if (alignment == null) return;
        // Fresh WRAP_CONTENT params replace the view's params entirely, so margins or rules from
        // XML are dropped and the parent must be a RelativeLayout. A null alignment returns early
        // and keeps the XML params.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        switch (alignment) {
            case "left":
                layoutParams.addRule(RelativeLayout.END_OF, R.id.leftToolBarScrollButtons);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                break;
            case "right":
                layoutParams.addRule(RelativeLayout.START_OF, R.id.rightToolBarScrollButtons);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                break;
            // Any value other than "left" or "right", including unknown strings, centres the view
            // in its parent.
            default: // center
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        }
        view.setLayoutParams(layoutParams);
    }

    private void setUpTitle(@NonNull View view) {
        CODESViewUtils.setVisibility(view, R.id.ivToolBarTitle, View.GONE);

        FontManager.Font font = App.graph().fontManager().getNavTitleFont();
        TextView tvTitle = view.findViewById(R.id.tvToolBarTitle);
        if (tvTitle != null) {
            tvTitle.setText(title);
            Utils.applyFont(tvTitle, font);
            // Uniform auto-sizing picks the largest size that fits between 8sp and the font's size
            // in 1sp steps. For example, font size 20 allows 20, 19, ... down to 8.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(tvTitle, 8, font.getSize(), 1, TypedValue.COMPLEX_UNIT_SP);
            ConfigurationManager.setShadowLayer(tvTitle);
            setTitleGravity(tvTitle, navTitleAlignment);
            tvTitle.setOnClickListener(this::onTitleClick);
            tvTitle.setVisibility(View.VISIBLE);
        }
    }

    private void onTitleClick(View view) {
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity instanceof CODESMainActivity) {
            ((CODESMainActivity)fragmentActivity).onReSelectedSection();
        }
    }

    private void setUpStrip(@NonNull View view) {
        View btnView = view.findViewById(R.id.toolBarStrip);
        if (btnView != null) {
            if (navStripeEnabled) {
                btnView.setVisibility(View.VISIBLE);
                btnView.setBackgroundColor(navStripeColor);
                // When the strip is enabled the themed height is applied even if it is 0, which
                // leaves the strip visible but with no height.
                btnView.getLayoutParams().height = navStripeHeightPx;
            } else {
                btnView.setVisibility(View.GONE);
            }
        }
    }

    protected Optional<CODESIRootActivity> getRootActivity() {
        // The Optional is empty when the fragment is detached or when the host does not implement
        // CODESIRootActivity.
        return Optional.ofNullable(getActivity() instanceof CODESIRootActivity ? (CODESIRootActivity)getActivity() : null);
    }
}
