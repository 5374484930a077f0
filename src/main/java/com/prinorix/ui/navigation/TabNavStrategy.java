/*
 * Shows the configured sections, minus those marked layout-only, as a row of custom tab views and
 * passes tab selection on to a section-change listener. setUpUI reads theme values and views from
 * the activity, then init filters the sections, loads the animations, sizes and styles the bar,
 * and builds one tab per section in list order, so a tab's position is also its index into
 * sectionsList. goToSection and goToGroup select tabs from code; goToGroup stores a group id in
 * the tab's tag, which the selection callbacks read and clear. Selecting a tab switches the
 * activated state, animates or dims icons, and shows or hides the notifications badge.
 */
package com.prinorix.ui.navigation;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.ImageViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.prinorix.R;
import com.prinorix.event.ClearNotificationsEvent;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Section;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.utils.CODESViewUtils;
import com.prinorix.utils.DrawableUtils;
import com.prinorix.utils.SharedPreffUtils;
import com.prinorix.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

import org.greenrobot.eventbus.EventBus;

/**
 * Class that handles the navigation as a row of tabs, with no slide in menu items.
 * Manages the required actions if notification tab is pressed
 */
public class TabNavStrategy extends SingleNavStrategy implements TabLayout.OnTabSelectedListener {

    /**
     * May be null; then non-link tabs still change their visuals, but no section callbacks are
     * made.
     */
    private INavigationStrategy.OnSectionChangeListener changedSectionListener;

    private TabLayout tabLayout;
    /**
     * Last non-link tab handled by onTabSelected; onTabUnselected does nothing, so this field is
     * how the old tab gets deactivated and unselected when another tab is chosen.
     */
    private TabLayout.Tab previousTab = null;

    @NonNull
    private List<Section> sectionsList = new ArrayList<>();

    private Animation activateAnim;
    private Animation deActivateAnim;

    /**
     * When true, the theme's background and stripe are used and non-link icons animate; when false
     * the bar is white with a 1px gray divider and icons are dimmed or undimmed by a color filter.
     */
    private boolean tabUseOverlay;

    //top tab bar config
    private View tabContainerView;
    private View tabBackgroundView;
    private String tabBackground;

    private View tabDivider;
    private int tabHeightPx;
    @ColorInt
    private int appColor;
    private boolean tabStripeEnabled;
    private int dividerHeightPx;

    @Override
    public void setUpUI(@NonNull AppCompatActivity activity,
                        @Nullable final OnSectionChangeListener changedSectionListener) {
        super.setUpUI(activity, changedSectionListener);

        // Each value falls back to a default when the theme is absent; a height of 0 means the
        // layout's own heights are kept.
        tabHeightPx = theme.map(Theme::getTabHeightPx).orElse(0);
        tabUseOverlay = theme.map(Theme::isTabUseOverlay).orElse(false);
        tabBackground = theme.map(Theme::getTabBackground).orElse(null);
        appColor = theme.map(Theme::getAppColor).orElse(0);
        tabStripeEnabled = theme.map(Theme::isTabStripeEnabled).orElse(false);
        dividerHeightPx = theme.map(Theme::getDividerHeightPx).orElse(0);

        this.changedSectionListener = changedSectionListener;
        tabLayout = activity.findViewById(R.id.tabLayout);
        tabContainerView = activity.findViewById(R.id.llTabBarBg);
        tabBackgroundView = activity.findViewById(R.id.tabBarBg);
        tabDivider = activity.findViewById(R.id.tabBarDivider);

        // Registered before init, but initTabs adds tabs without selecting them, so building the
        // tabs fires no callback.
        tabLayout.setOnTabSelectedListener(this);
        init();
    }

    private void init() {
        updateSections();
        initTabAnimations();

        if (tabContainerView != null && tabHeightPx != 0) {
            tabContainerView.getLayoutParams().height = tabHeightPx;
        }
        if (tabLayout != null && tabHeightPx != 0) {
            // The TabLayout is made 10dp taller than its container; e.g. tabHeightPx 120 with 10dp
            // converting to 30px gives 150px.
            tabLayout.getLayoutParams().height = tabHeightPx + (int) Utils.convertDpToPixels(10f);
        }
        if (tabUseOverlay) {
            setUpTabBackground();
            setUpTabDivider();
        } else {
            Utils.setBackground(activity, tabBackgroundView, "#ffffff");
            tabDivider.getLayoutParams().height = 1;
            tabDivider.setBackgroundColor(0xffaaaaaa);
        }

        initTabs();
    }

    private void updateSections() {
        // Layout-only sections get no tab, which keeps list indexes and tab positions aligned.
        this.sectionsList = StreamSupport.stream(ConfigurationManager.getSections()).filter(section -> !section.isLayoutOnly())
                .collect(Collectors.toList());
    }

    private void initTabAnimations() {
        activateAnim = AnimationUtils.loadAnimation(this.activity, R.anim.tab_activate);
        // Fill-after keeps the icon in its end state after the 200ms animation, so an active tab
        // stays in its activated pose.
        activateAnim.setFillAfter(true);
        activateAnim.setDuration(200);

        deActivateAnim = AnimationUtils.loadAnimation(this.activity, R.anim.tab_deactivate);
        deActivateAnim.setFillAfter(true);
        deActivateAnim.setDuration(200);
    }

    private void initTabs() {
        // Clears existing tabs so calling this again does not duplicate them.
        tabLayout.removeAllTabs();

        for (final Section section : sectionsList) {
            int iconResource = Utils.getDrawableResId(activity, section.getIcon());
            int iconFillResource = Utils.getDrawableResId(activity, section.getIconSelected());
            int backgroundResource = Utils.getDrawableResId(activity, section.getIconBack());
            // Sections without a color use a fixed default; a "record" section passes 0 so addTab
            // shows the top color view instead of a bottom stripe, and sections with a link ask
            // for all-black icons.
            int colorTop = 0xffF6951E;
            if (!TextUtils.isEmpty(section.getColor())) {
                colorTop = Utils.parseColor(section.getColor());
            }

            addTab("record".equals(section.getSection()) ? 0 : colorTop
                    , backgroundResource
                    , iconResource, iconFillResource
                    , section.getLink() != null);
        }
    }

    private void setUpTabBackground() {
        if (tabBackgroundView != null && !TextUtils.isEmpty(tabBackground)) {
            Utils.setBackground(activity, tabBackgroundView, tabBackground);
        }
    }

    private void setUpTabDivider() {
        if (tabDivider != null) {
            if (!tabStripeEnabled) {
                tabDivider.setVisibility(View.GONE);
            } else {
                tabDivider.setVisibility(View.VISIBLE);
                tabDivider.getLayoutParams().height = dividerHeightPx;
            }
        }
    }

    /**
     * Add new tab view
     *
     * @param colorTop           The color of the tab bottom stripe, or 0 to show the top color view instead
     * @param backgroundResource The drawable resource of the tab background
     * @param iconResource       The drawable resource of the tab icon
     * @param iconFillResource   The drawable resource of the tab icon when selected
     * @param useBlacIcons       True if all icons should be processed to be black color (used for link items)
     */
    private void addTab(final @ColorInt int colorTop, final @DrawableRes int backgroundResource, final @DrawableRes int iconResource,
                        final @DrawableRes int iconFillResource, final boolean useBlacIcons) {
        View tabView = LayoutInflater.from(this.activity).inflate(R.layout.layout_tab_indicator, null);


        if (backgroundResource != 0) {
            ImageView tabBg = tabView.findViewById(R.id.ui_tab_background);
            tabBg.setImageResource(backgroundResource);

        }

        if (iconResource != 0) {
            final AppCompatImageView tabIcon = tabView.findViewById(R.id.ui_tab_icon);

            if (tabHeightPx != 0) {
                // The icon is 1.3 times the tab height, truncated; e.g. tabHeightPx 101 gives
                // 131.3, so 131px.
                int finalIconSize = (int) ((double) (tabHeightPx) * 1.30);
                tabIcon.getLayoutParams().width = finalIconSize;
                tabIcon.getLayoutParams().height = finalIconSize;
            }

            tabIcon.setImageResource(iconResource);
            // With no selected-state icon and no overlay, a tint list is the only visual cue for
            // the active tab.
            if (iconFillResource == 0 && !tabUseOverlay) {
                // if the selected state icon is not defined and we don't use overlay, at least blend with active color
                setIconTint(useBlacIcons, tabIcon);
            }

            // unselect the icons
            if (!tabUseOverlay) {
                // Non-overlay icons start dimmed; animateTab clears the filter when the tab
                // becomes active, because isShowAnimation is false without overlay.
                applyColorFilter(tabIcon, true);
            }
        }

        View tabBottomColor = tabView.findViewById(R.id.ui_tab_bottom_color);
        tabBottomColor.setVisibility(View.VISIBLE);

        if (colorTop != 0) {
            tabBottomColor.setBackgroundColor(colorTop);
        } else {
            View tabTopColor = tabView.findViewById(R.id.ui_tab_top_color);
            // A colorTop of 0 leaves the bottom view without a background color and shows the top
            // color view instead.
            CODESViewUtils.setVisibility(tabTopColor, View.VISIBLE);
        }

        View tabBadge = tabView.findViewById(R.id.tabBage);
        if (tabBadge != null) {
            // The badge is painted as an oval in the app color; updateBage alone decides whether
            // it is visible.
            tabBadge.setBackground(DrawableUtils.getOvalDrawable(appColor));
        }

        // Added with setSelected false, so no tab is selected until goToSection, goToGroup or a
        // tap.
        tabLayout.addTab(tabLayout.newTab().setCustomView(tabView), false);
    }

    private void updateBage(final TabLayout.Tab tab, final boolean addToAppearance) {
        if (tab == null || tab.getCustomView() == null) {
            return;
        }

        View badge = tab.getCustomView().findViewById(R.id.tabBage);
        // The badge is visible only when the caller asks for it and the stored badge preference is
        // on.
        CODESViewUtils.setVisibility(badge,
                addToAppearance && SharedPreffUtils.isShowBadgeNotification() ? View.VISIBLE : View.GONE);
    }

    /**
     * Set colored icon on tab list
     */
    private void setIconTint(boolean tintIcons, AppCompatImageView tabIcon) {
        if (!tintIcons) {
            // The activated state follows the tab's custom view, which onTabSelected sets: app
            // color when activated, black otherwise. Link tabs get plain black whatever the state.
            int[][] states = new int[][]{
                    new int[]{android.R.attr.state_activated},
                    new int[]{-android.R.attr.state_activated}
            };

            int[] colors = new int[]{
                    appColor,
                    Color.BLACK,
            };
            ColorStateList tintList = new ColorStateList(states, colors);
            ImageViewCompat.setImageTintList(tabIcon, tintList);
        } else {
            ImageViewCompat.setImageTintList(tabIcon, ColorStateList.valueOf(Color.BLACK));
        }
    }

    @Override
    public void goToSection(@NonNull Section section) {
        if (section.getSection() == null) {
            return;
        }

        // Sections are matched by equals; a section without a tab selects the first tab. Selecting
        // a tab that is already current reaches onTabReselected instead of onTabSelected.
        if (sectionsList.contains(section)) {
            int position = sectionsList.indexOf(section);

            if (position >= 0 && this.tabLayout != null && this.tabLayout.getTabCount() > position && this.tabLayout.getTabAt(position) != null) {
                this.tabLayout.getTabAt(position).select();
            }
        } else {
            this.tabLayout.getTabAt(0).select();
        }
    }

    @Override
    public void goToGroup(@NonNull Section section, int groupId) {
        if (section.getSection() == null) {
            return;
        }

        if (sectionsList.contains(section)) {
            int position = sectionsList.indexOf(section);

            if (position >= 0 && this.tabLayout != null) {
                final TabLayout.Tab tab = this.tabLayout.getTabAt(position);
                if (tab != null) {
                    // The tag carries the group id to onTabSelected or onTabReselected, which
                    // clear it after reading.
                    tab.setTag(groupId);
                    tab.select();
                }
            }
        } else {
            this.tabLayout.getTabAt(0).select();
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        int groupId = 0;
        // The group id is read once and cleared, so a later tap on this tab reports group 0.
        if (tab.getTag() instanceof Integer) {
            groupId = (Integer) tab.getTag();
            tab.setTag(null);
        }

        // Link sections only notify the listener: they are not activated and do not replace
        // previousTab, so the tab that was active before stays highlighted.
        if (sectionsList.size() > tab.getPosition() && !TextUtils.isEmpty(sectionsList.get(tab.getPosition()).getLink())) {
            // the case where open URL as section
            if (changedSectionListener != null && sectionsList.size() >= tab.getPosition()) {
                changedSectionListener.onSectionSelected(sectionsList.get(tab.getPosition()), groupId);
            }
            return;
        }


        if (tab.getCustomView() != null) {
            tab.getCustomView().setActivated(true);
        }

        if (previousTab != null && previousTab != tab && previousTab.getCustomView() != null) {
            previousTab.getCustomView().setActivated(false);
        }

        // The previous tab gets its unselect handling only when a different tab is chosen, and it
        // receives the new tab's group id.
        if (previousTab != null && previousTab != tab) {
            unselectedTab(previousTab, groupId);
        }

        previousTab = tab;

        selectTab(tab, groupId);
    }

    @Override
    public void clearNotificationBadge() {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            // Uses the tab index to look up the section, which relies on tabs and sectionsList
            // staying in the same order.
            if ("notifications".equalsIgnoreCase(sectionsList.get(i).getSection())) {
                updateBage(tabLayout.getTabAt(i), false);
            }
        }
    }

    private void selectTab(TabLayout.Tab tab, int groupId) {

        animateTab(tab, true);

        if (changedSectionListener != null && sectionsList.size() >= tab.getPosition()) {
            Section section = sectionsList.get(tab.getPosition());
            // Opening the notifications tab shows its badge if the preference allows it.
            if ("notifications".equalsIgnoreCase(section.getSection())) {
                updateBage(tab, true);
            }
            changedSectionListener.onSectionSelected(section, groupId);
        }
    }

    private void unselectedTab(final TabLayout.Tab tab, int groupId) {
        animateTab(tab, false);
        if (changedSectionListener != null && sectionsList.size() >= tab.getPosition()) {
            Section section = sectionsList.get(tab.getPosition());
            // The badge is hidden on every tab that is left; leaving the notifications tab while
            // badges are enabled also posts ClearNotificationsEvent on the default EventBus.
            updateBage(tab, false);
            if ("notifications".equalsIgnoreCase(section.getSection()) &&
                    SharedPreffUtils.isShowBadgeNotification()) {
                EventBus.getDefault().post(new ClearNotificationsEvent());
            }

            changedSectionListener.onSectionUnSelected(section, groupId);
        }
    }

    private void animateTab(TabLayout.Tab tab, boolean isActiveTab) {
        // Without an animation (no overlay, or a link section), the active state is shown only by
        // the color filter: cleared for the active tab, dimmed for the inactive one.
        if (tab.getCustomView() == null || !isShowAnimation(tab.getPosition())) {
            applyColorFilter((ImageView) tab.getCustomView().findViewById(R.id.ui_tab_icon), !isActiveTab);
            return;
        }

        View container = tab.getCustomView().findViewById(R.id.llTabIcon);
        if (container != null) {
            // The same two shared Animation objects are started on whichever tab's icon container
            // is changing.
            container.startAnimation(isActiveTab ? activateAnim : deActivateAnim);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // Tapping a link tab again reports it as selected once more rather than reselected, and
        // clears any pending group tag.
        if (!TextUtils.isEmpty(sectionsList.get(tab.getPosition()).getLink())) {
            if (changedSectionListener != null && sectionsList.size() >= tab.getPosition()) {
                int groupId = (tab.getTag() instanceof Integer) ? (Integer) tab.getTag() : 0;
                changedSectionListener.onSectionSelected(sectionsList.get(tab.getPosition()), groupId);
            }
            tab.setTag(null);
            return;
        }

        if (changedSectionListener != null && sectionsList.size() >= tab.getPosition()) {
            int groupId = (tab.getTag() instanceof Integer) ? (Integer) tab.getTag() : 0;
            // A tag here means goToGroup targeted the current tab, so it is reported as a
            // selection with that group; a plain re-tap is reported as a reselection with group 0.
            if (tab.getTag() != null) {
                changedSectionListener.onSectionSelected(sectionsList.get(tab.getPosition()), groupId);
            } else {
                changedSectionListener.onSectionReSelected(sectionsList.get(tab.getPosition()), groupId);
            }
            tab.setTag(null);
        }
    }

    private boolean isShowAnimation(final int position) {
        // Only link == null counts as a non-link section here, unlike the TextUtils.isEmpty checks
        // used elsewhere.
        return tabUseOverlay && sectionsList.size() > position && sectionsList.get(position).getLink() == null;
    }

    private void applyColorFilter(final @Nullable ImageView view, final boolean applyColorFilter) {
        if (view != null) {
            if (applyColorFilter) {
                // A partly transparent black filter dims the icon to mark an inactive tab.
                view.setColorFilter(0x33000000);
            } else {
                view.clearColorFilter();
            }
        }
    }

    @Override
    @LayoutRes
    public int getMainLayoutResId() {
        return R.layout.content_tab_fragment;
    }
}
