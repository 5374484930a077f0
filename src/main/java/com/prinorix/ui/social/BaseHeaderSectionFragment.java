/*
 * Abstract fragment that sets up a shared profile-style header. onCreate pulls an image manager
 * and three fonts from the App graph. onViewCreated finds the name, avatar, background and points
 * views and styles the points value and label with those fonts. Subclasses then call updateAvatar
 * and updateBackground with image URLs, which need both the manager and the views, so they only
 * work after both lifecycle steps. The fragment registers itself as the click listener on the
 * background, points value and points label, and its own onClick is empty, so subclasses override
 * it to react.
 */
package com.prinorix.ui.social;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.ui.base.pager.BasePagerSectionFragment;
import com.prinorix.ui.manager.ImageManager;
import com.prinorix.utils.FontManager;
import com.prinorix.utils.Utils;

public abstract class BaseHeaderSectionFragment extends BasePagerSectionFragment implements View.OnClickListener {

    protected TextView userNameView;
    protected ImageView avatarView;
    protected ImageView headerBackgroundView;
    protected TextView pointsValueView;

    private ImageManager imageManager;
    protected FontManager.Font primaryFont;
    protected FontManager.Font secondaryFont;
    protected FontManager.Font errorFont;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These are fetched in onCreate, which runs before onViewCreated, because
        // initLabelTextView and initValueTextView read the fonts while the view is being set up.
        imageManager = App.graph().imageManager();
        primaryFont = App.graph().fontManager().getPrimaryFont();
        secondaryFont = App.graph().fontManager().getSecondaryFont();
        errorFont = App.graph().fontManager().getErrorFont();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        userNameView = view.findViewById(R.id.userNameView);
        avatarView = view.findViewById(R.id.avatarView);
        headerBackgroundView = view.findViewById(R.id.headerBackgroundView);

        // The value view is kept in a field so subclasses can set the points text, while the label
        // is only styled and its reference is dropped.
        pointsValueView = initValueTextView(view, R.id.pointsValueView);
        initLabelTextView(view, R.id.pointsLabelView);

        headerBackgroundView.setOnClickListener(this);
    }

    protected void initLabelTextView(View view, @IdRes int id) {

        final TextView textView = view.findViewById(id);
        // The label uses the secondary typeface but takes its size from the error font.
        Utils.applyFontWithSize(textView, secondaryFont, errorFont.getSize());
        textView.setTextColor(Color.WHITE);
        textView.setOnClickListener(this);

        // The cast assumes the label's direct parent is a LinearLayout. The bottom margin is half
        // of edgeMarginPx, so 16 px gives 8 px.
        final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
        layoutParams.bottomMargin = edgeMarginPx / 2;
    }

    protected TextView initValueTextView(View view, @IdRes int id) {
        final TextView textView = view.findViewById(id);
        Utils.applyFont(textView, primaryFont, Color.WHITE);
        textView.setOnClickListener(this);
        return textView;
    }

    protected void updateAvatar(String url) {
        imageManager.displayImage(url, avatarView);
    }

    protected void updateBackground(String url) {
        imageManager.displayImageWithPlaceholder(url, headerBackgroundView, R.drawable.social_banner_placeholder);
    }

    /**
     * Empty by default, so taps on the background, value and label views do nothing until a
     * subclass overrides it.
     */
    @Override
    public void onClick(View v) {
    }
}
