/*
 * Builds a side-drawer menu inside the host activity from the app configuration: an optional
 * title, a profile or login row, a downloads entry, configured menu items, a logout entry and a
 * version line, separated by dividers. The theme and constants are read once at construction.
 * setUpUI must then run first: it stores the activity and listener, copies theme values into
 * fields (zero or false when absent), finds the drawer views and builds the menu. refreshMenu
 * clears and rebuilds every row. Taps on rows either route a link and close the drawer, or toggle
 * a stored setting in place. Package-private fields and methods are reused by DrawerNavStrategy.
 */
package com.prinorix.ui.navigation;

import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.entity.UserInfo;
import com.prinorix.livedata.UserInfoLiveData;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Constants;
import com.prinorix.manager.configuration.MenuItem;
import com.prinorix.manager.configuration.Section;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.manager.routing.RoutingManager;
import com.prinorix.ui.view.custom.RoundRectLayout;
import com.prinorix.utils.CODESViewUtils;
import com.prinorix.utils.FontManager;
import com.prinorix.utils.SharedPreffUtils;
import com.prinorix.utils.Utils;

import java8.util.Optional;

import timber.log.Timber;

public class SingleNavStrategy implements INavigationStrategy {

    protected FragmentActivity activity;
    /**
     * Found in setUpUI; closeDriver, lockDrawer and unLockDrawer use it without a null check, so
     * they need setUpUI to have run, while openDrawer tolerates null.
     */
    DrawerLayout drawerLayout;
    INavigationStrategy.OnSectionChangeListener mChangedSectionListener;
    LinearLayout rootLinearLayout;
    /**
     * After initTheme it holds a value, which is false when the theme or the property is missing.
     */
    @Nullable
    Boolean sectionIconsEnabled;
    private Optional<Constants> constants;
    @ColorInt
    private int dividerColor = 0;
    @ColorInt
    private int menuBackgroundColor = 0;
    @ColorInt
    private int menuAccountCellBackgroundColor = 0;
    @ColorInt
    private int menuCellBackgroundColor = 0;
    @ColorInt
    int menuSectionTitleColor = 0;
    /**
     * Empty when the configuration has no theme; every theme-derived field then falls back to 0 or
     * false.
     */
    Optional<Theme> theme;
    int defaultMenuRowHeight = 0;
    private int accountMenuRowHeight = 0;
    private int menuSectionDividerHeight = 0;
    private boolean roundCorners;
    private int edgeMarginPx = 0;
    private boolean loginIconEnabled;
    @ColorInt
    private int textColor;
    private String platform;
    private boolean socialNetworkEnabled;
    private boolean profileEnabled;
    private FontManager.Font menuCellFont;
    private FontManager.Font menuTitleFont;
    private boolean menuTitleEnabled;

    /**
     * Theme and constants are captured once here and reused by initTheme and the menu builders.
     */
    public SingleNavStrategy() {
        theme = ConfigurationManager.getTheme();
        constants = ConfigurationManager.getConstants();
    }


    @Override
    public void setUpUI(@NonNull AppCompatActivity homeActivity, @Nullable OnSectionChangeListener listener) {
        activity = homeActivity;
        menuCellFont = App.graph().fontManager().getMenuCellFont();
        menuTitleFont = App.graph().fontManager().getMenuTitleFont();
        mChangedSectionListener = listener;
        // initTheme must come before the view lookups and refreshMenu below, which read the
        // colours, heights and flags it sets.
        initTheme();
        platform = App.graph().configurationManager().getConfig().getNetwork().getPlatform();

        drawerLayout = activity.findViewById(R.id.drawer_layout);
        rootLinearLayout = activity.findViewById(R.id.llMainDrawer);
        CODESViewUtils.setBackgroundColor(activity.findViewById(R.id.mainDrawer), menuBackgroundColor);

        refreshMenu();
    }

    @Override
    public void goToSection(@NonNull Section section) {
        // Only notifies the listener with group 0; this base strategy keeps no current section and
        // does not change the menu.
        if (mChangedSectionListener != null)
            mChangedSectionListener.onSectionSelected(section, 0);
    }

    @Override
    public void goToGroup(@NonNull Section section, int groupId) {
        if (mChangedSectionListener != null)
            mChangedSectionListener.onSectionSelected(section, groupId);
    }

    @Override
    public void openDrawer() {
        if (drawerLayout != null)
            drawerLayout.openDrawer(GravityCompat.START);
    }


    @Override
    public boolean closeDriver() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return true;
        }
        return false;
    }

    @Override
    public void lockDrawer() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    public void unLockDrawer() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    private void initTheme() {

        // map returns an empty Optional when the getter yields null, so orElse supplies the
        // default both for a missing theme and for a missing property.
        dividerColor = theme.map(Theme::getMenuSectionDividerColor).orElse(0);
        menuSectionDividerHeight = theme.map(Theme::getMenuSectionDividerHeightPx).orElse(0);
        menuBackgroundColor = theme.map(Theme::getMenuBackgroundColor).orElse(0);
        menuAccountCellBackgroundColor = theme.map(Theme::getMenuAccountCellBackGroundColor).orElse(0);
        menuCellBackgroundColor = theme.map(Theme::getMenuCellBackgroundColor).orElse(0);
        menuSectionTitleColor = theme.map(Theme::getMenuSectionTitleColor).orElse(0);
        defaultMenuRowHeight = theme.map(Theme::getMenuRowHeightPx).orElse(0);
        accountMenuRowHeight = theme.map(Theme::getMenuAccountRowHeightPx).orElse(0);
        sectionIconsEnabled = theme.map(Theme::getMenuSectionIconsEnabled).orElse(false);
        edgeMarginPx = theme.map(Theme::getEdgeMarginPx).orElse(0);
        textColor = theme.map(Theme::getTextColor).orElse(0);

        profileEnabled = constants.map(Constants::isProfileEnabled).orElse(false);
        socialNetworkEnabled = constants.map(Constants::isSocialNetworkEnabled).orElse(false);
        loginIconEnabled = theme.map(Theme::isLoginIconEnabled).orElse(false);
        roundCorners = theme.map(Theme::isRoundCorners).orElse(false);
        menuTitleEnabled = theme.map(Theme::isMenuTitleEnabled).orElse(false);
    }

    @Override
    public void refreshMenu() {

        // Everything is rebuilt from scratch, and the order of the calls below is the
        // top-to-bottom order of the drawer.
        rootLinearLayout.removeAllViews();
        if (menuTitleEnabled)
            initMenuTitleView();
        // With device authentication there is no login row, and initLogoutView likewise adds no
        // logout row.
        if (!ConfigurationManager.isDeviceAuthentication())
            initLoginView();
        initDownloadsView();
        initListItems();
        initLogoutView();
        initVersionView();
    }

    private void initMenuTitleView() {
        TextView menuTitle = new TextView(activity);
        menuTitle.setLayoutParams(createLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT));
        menuTitle.setGravity(Gravity.CENTER);
        menuTitle.setText(R.string.menu_title);
        CODESViewUtils.setMargins(menuTitle, edgeMarginPx);
        Utils.applyFont(menuTitle, menuTitleFont);
        rootLinearLayout.addView(menuTitle);
    }

    View createDivider() {
        View view = new View(activity);
        // Height is the theme's section divider height, so without a theme the divider is zero
        // pixels tall.
        view.setLayoutParams(createLayoutParams(menuSectionDividerHeight));
        view.setBackgroundColor(dividerColor);
        return view;
    }

    void initLoginView() {
        rootLinearLayout.addView(createProfileMenuItem());
        rootLinearLayout.addView(createDivider());
    }

    void initDownloadsView() {
        final boolean DOWNLOADS_ENABLED = constants.map(Constants::isDownloadsEnabled).orElse(false);
        final boolean DOWNLOADS_ICON_ENABLED = theme.map(Theme::isDownloadsIconEnabled).orElse(false);
        // Needs both the downloads constant and a theme; the icon name is passed only when the
        // theme enables the downloads icon.
        if (DOWNLOADS_ENABLED && theme.isPresent()) {
            rootLinearLayout.addView(createMenuItem(new MenuItem(
                    DOWNLOADS_ICON_ENABLED ? "section_downloads" : null,
                    activity.getString(R.string.downloads),
                    RoutingManager.generateNavLink("downloads"),
                    null)));
            rootLinearLayout.addView(createDivider());
        }
    }

    void initListItems() {
        for (MenuItem item : ConfigurationManager.getMenuItems()) {
            // An item with no platform list appears everywhere; otherwise it appears only if its
            // list contains the configured network platform, so an item listing only other
            // platforms is skipped.
            if (item.getPlatforms() == null || item.getPlatforms().contains(platform)) {
                rootLinearLayout.addView(createMenuItem(item));
            }
        }
        // One divider follows the whole item list, not each item.
        rootLinearLayout.addView(createDivider());
    }

    private View createMenuItem(@NonNull MenuItem item) {
        Timber.d("createMenuItem: %s", item.toString());
        View cell = activity.getLayoutInflater().inflate(R.layout.item_drawer, null);
        cell.setLayoutParams(createLayoutParams(defaultMenuRowHeight));
        fillMenuItem(cell, item);
        return cell;
    }

    void fillMenuItem(@NonNull View cell, @NonNull MenuItem menuItem) {
        Timber.d("fillMenuItem: %s", menuItem);
        cell.setBackgroundColor(menuCellBackgroundColor);

        ImageView icon = cell.findViewById(R.id.itemImageView);
        // A result of 0 leaves the layout's default image and size. Any drawable that is found is
        // shown as a square of the row height, for example 48 by 48 px for a 48 px row.
        int srcId = Utils.getDrawableResId(activity, menuItem.getIcon());
        if (srcId != 0) {
            icon.setImageResource(srcId);
            icon.getLayoutParams().width = defaultMenuRowHeight;
            icon.getLayoutParams().height = defaultMenuRowHeight;
        }

        updateTitle(cell, menuItem);

        // Callers that need other click behaviour replace this listener after the call.
        cell.setOnClickListener(v -> onClickItem(v, menuItem));
    }

    private void updateTitle(@NonNull View cell, @NonNull MenuItem menuItem) {
        String title = Utils.getStringByName(cell.getContext(), menuItem.getTitle());
        // Items tied to a setting show their title inside the on or off format string, based on
        // the stored flag, which defaults to false.
        if (!TextUtils.isEmpty(menuItem.getSetting())) {
            boolean saved = SharedPreffUtils.getMenuPrefs(menuItem.getSetting(), false);
            if (saved) {
                title = cell.getContext().getString(R.string.menu_setting_on, title);
            } else {
                title = cell.getContext().getString(R.string.menu_setting_off, title);
            }
        }
        TextView tvTitle = cell.findViewById(R.id.tvTitle);
        tvTitle.setText(Utils.getStringByName(tvTitle.getContext(), title));
        Utils.applyFont(tvTitle, menuCellFont);
    }

    private void onClickItem(View cell, MenuItem menuItem) {
        String link = menuItem.getLink();
        String setting = menuItem.getSetting();
        // A link takes priority over a setting, and an item with neither does nothing when tapped.
        if (!TextUtils.isEmpty(link)) {
            RoutingManager.route(link);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (!TextUtils.isEmpty(setting)) {
            boolean saved = SharedPreffUtils.getMenuPrefs(setting, false);
            SharedPreffUtils.saveMenuPrefs(setting, !saved);
            // Only this row's title is rewritten; the menu is not rebuilt.
            updateTitle(cell, menuItem);
        }
    }

    /**
     * Logged out always gives loginregister. Logged in gives profile when profiles are enabled,
     * otherwise user when social networking is enabled, otherwise loginregister again.
     */
    @NonNull
    private String createProfileRouteLink() {
        String route = "loginregister";
        if (UserInfoLiveData.isLoggedIn()) {
            if (profileEnabled)
                route = "profile";
            else if (socialNetworkEnabled)
                route = "user";
        }
        return RoutingManager.generateNavLink(route);
    }

    private View createProfileMenuItem() {
        Timber.d("createProfileMenuItem");

        View cell = activity.getLayoutInflater().inflate(R.layout.item_profile_drawer, null);
        // The row is 7 dp shorter than the theme's account row height.
        cell.setLayoutParams(createLayoutParams(accountMenuRowHeight - Utils.convertDpToPixels(7)));
        cell.setBackgroundColor(menuAccountCellBackgroundColor);

        final ImageView ivProfileIcon = cell.findViewById(R.id.itemImageView);
        final RoundRectLayout imageLayout = cell.findViewById(R.id.image_layout);

        // Social networking gives a near-circular avatar frame at 0.8 of the row height, e.g. 80
        // px for a 100 px row. Otherwise round corners give 0.1, i.e. 10 px, and with neither the
        // radius is not set.
        if (socialNetworkEnabled)
            imageLayout.setCornerRadius(accountMenuRowHeight * 0.8f);
        else if (roundCorners)
            imageLayout.setCornerRadius(accountMenuRowHeight * 0.1f);

        if (socialNetworkEnabled)
            imageLayout.setBorderPx(textColor, Utils.convertDpToPixels(1));

        TextView tvTitle = cell.findViewById(R.id.tvTitle);
        Utils.applyFont(tvTitle, menuCellFont);
        // An empty user name shows the login prompt, with the authenticate icon and extra padding
        // only when the login icon is enabled.
        if (TextUtils.isEmpty(UserInfoLiveData.getUserName())) {
            if (loginIconEnabled) {
                cell.setPadding(0, Utils.convertDpToPixels(3), Utils.convertDpToPixels(10), Utils.convertDpToPixels(3));
                CODESViewUtils.setImage(ivProfileIcon, R.drawable.feature_authenticate);
            }
            tvTitle.setText(R.string.login_register);
        } else {
            Context context = ivProfileIcon.getContext();
            if (loginIconEnabled || socialNetworkEnabled) {
                // Observers are registered only when the view's context is a LifecycleOwner;
                // otherwise the avatar and name are not filled.
                if (context instanceof LifecycleOwner)
                    UserInfoLiveData.instance().observe((LifecycleOwner) context, u -> updateProfileAvatar(ivProfileIcon, u));
                CODESViewUtils.setMarginStart(tvTitle, Utils.convertDpToPixels(10));
            }
            if (context instanceof LifecycleOwner)
                UserInfoLiveData.instance().observe((LifecycleOwner) context, u -> updateProfileName(tvTitle, u));
        }

        // The route is computed on each tap, so it reflects the login state at that moment; the
        // item carries only a link, so onClickItem routes it and closes the drawer.
        cell.setOnClickListener(v -> onClickItem(v, new MenuItem(null, null, createProfileRouteLink(), null)));

        return cell;
    }

    private void updateProfileName(TextView tvTitle, UserInfo userInfo) {
        // Prefers the screen name, then the username, then the app name when both are empty or no
        // user info is present.
        String name = null;
        if (userInfo != null) {
            name = userInfo.getScreenName();
            if (TextUtils.isEmpty(name))
                name = userInfo.getUsername();
        }
        if (TextUtils.isEmpty(name))
            name = activity.getString(R.string.app_name);
        tvTitle.setText(name);
    }

    private void updateProfileAvatar(ImageView ivPrifileIcon, UserInfo userInfo) {
        String imagePath = null;
        if (userInfo != null)
            imagePath = userInfo.getAvatar();

        // Without an avatar path the placeholder drawable is set directly instead of being loaded.
        if (!TextUtils.isEmpty(imagePath))
            App.graph().imageManager().displayImageWithPlaceholder(imagePath, ivPrifileIcon, R.drawable.feature_avatar);
        else
            CODESViewUtils.setImage(ivPrifileIcon, R.drawable.feature_avatar);
    }


    void initLogoutView() {
        // Shown only for a non-empty user name and not under device authentication.
        if (!TextUtils.isEmpty(UserInfoLiveData.getUserName()) && !ConfigurationManager.isDeviceAuthentication()) {
            MenuItem logoutItem = new MenuItem(null,
                    activity.getString(R.string.logout),
                    RoutingManager.generateNavLink("logout"),
                    null);
            rootLinearLayout.addView(createMenuItem(logoutItem));
            rootLinearLayout.addView(createDivider());
        }
    }

    void initVersionView() {
        TextView textView = new TextView(activity);
        textView.setLayoutParams(createLayoutParams(defaultMenuRowHeight));
        textView.setTextColor(textColor);
        textView.setAlpha(0.5f);
        textView.setTypeface(App.graph().fontManager().getSecondaryFont().getTypeFace());
        textView.setTextSize(App.graph().fontManager().getSecondaryFont().getSize());
        textView.setText(String.format(activity.getString(R.string.build_version),
                12126));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        // Horizontal padding is twice the edge margin, e.g. 32 px for a 16 px margin; the text is
        // half transparent.
        textView.setPadding(edgeMarginPx * 2, 0, edgeMarginPx * 2, 0);
        rootLinearLayout.addView(textView);
    }

    /**
     * Full-width params of the given height, shared by the row builders in this class.
     */
    protected ViewGroup.LayoutParams createLayoutParams(int height) {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
    }

    @Override
    public void clearNotificationBadge() {
    }

    @Override
    public int getMainLayoutResId() {
        return R.layout.codes_main_drawer_activity;
    }


}
