/*
 * Holds the app configuration, filled first from bundled plist files and then merged with a
 * server-sent initial configuration, and exposes it through static lookups. loadConfiguration
 * reads the default and then the target plist into one AppConfiguration, builds the theme and
 * constants reference maps, and registers the theme's fonts with the FontManager.
 * loadInitialConfiguration requests server content. Its callback pushes the radio and video
 * services to their live data, copies non-null server fields into the stored Configuration,
 * refreshes the API client, turns launch parameters into routes, and then posts
 * InitialConfigurationLoadedEvent. The static getters reach the manager held by App.graph() and
 * fall back to empty values when the graph, the manager or a field is missing.
 */
package com.prinorix.manager;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.TextView;

import com.prinorix.app.App;
import com.prinorix.app.Common;
import com.prinorix.app.di.Graph;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.event.InitialConfigurationLoadedEvent;
import com.prinorix.livedata.RadioServiceLiveData;
import com.prinorix.livedata.VideoServiceLiveData;
import com.prinorix.manager.configuration.AppConfiguration;
import com.prinorix.manager.configuration.Authentication;
import com.prinorix.manager.configuration.ConfigSocial;
import com.prinorix.manager.configuration.Configuration;
import com.prinorix.manager.configuration.Constants;
import com.prinorix.manager.configuration.FakeContentHelper;
import com.prinorix.manager.configuration.FieldReferenceSource;
import com.prinorix.manager.configuration.LaunchParameters;
import com.prinorix.manager.configuration.MenuItem;
import com.prinorix.manager.configuration.PlistHelper;
import com.prinorix.manager.configuration.Row;
import com.prinorix.manager.configuration.Section;
import com.prinorix.manager.configuration.Service;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.manager.configuration.UserEventValues;
import com.prinorix.manager.routing.RoutingManager;
import com.prinorix.network.ResponseContainer;
import com.prinorix.network.content.InitialConfigurationContent;
import com.prinorix.network.exception.DataRequestException;
import com.prinorix.utils.FontManager;
import com.prinorix.utils.SharedPreffUtils;
import com.prinorix.utils.Utils;
import com.prinorix.web.RequestHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import java8.util.Optional;
import java8.util.stream.Collectors;
import java8.util.stream.RefStreams;
import java8.util.stream.StreamSupport;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

/**
 * Instance methods own the loaded state, while the static accessors read whichever instance
 * App.graph() returns, so both see the same data only when this object is the one registered in
 * the graph.
 */
public class ConfigurationManager {

    /**
     * Section names are compared with Section.getSection() without regard to case, as in
     * getSection and findUserGroup.
     */
    public static final String SECTION_POST_CREATE    = "post";
    public static final String SECTION_USER           = "user";
    public static final String SECTION_CATEGORIES     = "categories";
    public static final String SECTION_NOTIFICATIONS  = "notifications";
    public static final String SECTION_SEARCH         = "search";
    public static final String SECTION_COMMENTS       = "comments";
    public static final String SECTION_POLL           = "poll";
    public static final String SECTION_USER_STATS     = "user_stats";
    public static final String SECTION_FOLLOWERS_INFO = "followers_info";
    public static final String SECTION_LEADERBOARD    = "leaderboard";

    /**
     * Used as the maximum video resolution when the video service reports 0.
     */
    private static final int DEFAULT_MAX_RESOLUTION = 720;
    /**
     * Server error message that triggers a single logout-and-retry in
     * onInitialConfigurationLoaded.
     */
    private static final String ERROR_INVALID_SESSION_ID = "Invalid session ID";

    /**
     * The one configuration object: the plist loaders fill it, and updateConfiguration later
     * changes its inner Configuration in place.
     */
    private final AppConfiguration    configuration            = new AppConfiguration();
    private final PlistHelper         plistHelper              = new PlistHelper();
    /**
     * Set to true after the first invalid-session failure so that a second one does not log out
     * again; it is reset to false only when a load completes through checkLaunchParameters.
     */
    private final AtomicBoolean       configurationRequestFailed = new AtomicBoolean();

    /**
     * Both plists load into the same object in this order, and the reference maps are built only
     * after both loads, so they see the final values. The theme and constants are reached through
     * the static getters, so they take effect only if this is the instance held by App.graph().
     */
    public void loadConfiguration(@NonNull Context context) {
        plistHelper.loadDefaultPlist(context, configuration);
        plistHelper.loadTargetPlist(context, configuration);
        getTheme().ifPresent(FieldReferenceSource::initReferenceMap);
        getConstants().ifPresent(FieldReferenceSource::initReferenceMap);

        Timber.d("CONFIGURATION %s", configuration);
        // At present refreshing only means registering fonts, which needs the theme loaded above.
        refreshData();
    }

    private void refreshData() {
        setupFonts();
    }

    /**
     * Registers every named font slot from the theme and does nothing when no theme is available.
     * Missing values fall back to related ones. For example, a null banner font becomes the
     * primary font, a null banner size becomes "36", and a null menu title size becomes the nav
     * title size.
     */
    private void setupFonts() {
        getTheme().ifPresent(theme -> {
            App app = App.getInstance();

            // get our fontManager that has been instantiated.
            FontManager fontManager = App.graph().fontManager();

            String primaryFont      = theme.getAppPrimaryFont();
            String primarySize      = theme.getAppPrimaryFontSize();
            String primaryColor     = theme.getAppPrimaryFontColor();

            // An italic face that isn't set reuses the regular face of the same family.
            String primaryItalic    = theme.getAppPrimaryItalicFont() != null ? theme.getAppPrimaryItalicFont() : primaryFont;
            String secondaryFont    = theme.getAppSecondaryFont();
            String secondaryColor   = theme.getAppSecondaryFontColor();
            String secondarySize    = theme.getAppSecondaryFontSize();
            String secondaryItalic  = theme.getAppSecondaryItalicFont() != null ? theme.getAppSecondaryItalicFont() : secondaryFont;
            String errorFont        = theme.getAppErrorFont();
            String errorSize        = theme.getAppErrorFontSize();
            String errorColor       = theme.getAppErrorFontColor();

            String bannerFont       = theme.getAppBannerFont() != null ? theme.getAppBannerFont() : primaryFont;
            String bannerColor      = theme.getAppBannerFontColor() != null ? theme.getAppBannerFontColor() : primaryColor;
            String bannerSize       = theme.getAppBannerFontSize() != null ? theme.getAppBannerFontSize() : "36";

            String menuCell         = theme.getMenuCellTextColor();
            // The menu cell size falls back to the primary size, and the pager title size falls
            // back to the secondary size.
            String menuCellSize     = theme.getMenuCellFontSize() != null ? theme.getMenuCellFontSize() : primarySize;

            String pagerTitleFontSize = theme.getAppPagerTitleFontSize() != null ? theme.getAppPagerTitleFontSize() : secondarySize;
            String navFont          = theme.getNavTitleFont();
            String navColor         = theme.getNavTitleColor();
            String navSize          = theme.getNavTitleFontSize();

            String navMenuTitleSize = theme.getMenuTitleFontSize() != null ? theme.getMenuTitleFontSize() : navSize;

            // Home row titles fall back to the nav title font and size, but the color has no
            // fallback.
            String homeRowTitleFont = theme.getHomeRowTitleFont() != null ? theme.getHomeRowTitleFont() : navFont;
            String homeRowTitleSize = theme.getHomeRowTitleFontSize() != null ? theme.getHomeRowTitleFontSize() : navSize;
            String homeRowTitleColor = theme.getHomeRowTitleFontColor();

            fontManager.addFont(app, FontManager.FontName.PRIMARY, primaryFont, primaryColor, primarySize);
            fontManager.addFont(app, FontManager.FontName.PRIMARY_ITALIC, primaryItalic, primaryColor, primarySize);
            fontManager.addFont(app, FontManager.FontName.SECONDARY, secondaryFont, secondaryColor, secondarySize);
            fontManager.addFont(app, FontManager.FontName.SECONDARY_ITALIC, secondaryItalic, secondaryColor, secondarySize);
            fontManager.addFont(app, FontManager.FontName.ERROR, errorFont, errorColor, errorSize);
            fontManager.addFont(app, FontManager.FontName.BANNER, bannerFont, bannerColor, bannerSize);
            // The banner subtitle shares the banner font and color but takes the secondary size.
            fontManager.addFont(app, FontManager.FontName.BANNER_SUB, bannerFont, bannerColor, secondarySize);
            // Menu cells use the primary font with the menu cell text color, and the menu title
            // below reuses that color with the nav font.
            fontManager.addFont(app, FontManager.FontName.MENU_CELL, primaryFont, menuCell, menuCellSize);
            fontManager.addFont(app, FontManager.FontName.PAGER_TITLE, primaryFont, primaryColor, pagerTitleFontSize);
            // The dimmed pager title uses the secondary font and color at the same size as the
            // normal pager title.
            fontManager.addFont(app, FontManager.FontName.PAGER_TITLE_DIMMED, secondaryFont, secondaryColor, pagerTitleFontSize);
            fontManager.addFont(app, FontManager.FontName.NAV_TITLE, navFont, navColor, navSize);
            fontManager.addFont(app, FontManager.FontName.MENU_TITLE, navFont, menuCell, navMenuTitleSize);
            fontManager.addFont(app, FontManager.FontName.HOME_ROW, homeRowTitleFont, homeRowTitleColor, homeRowTitleSize);
        });
    }

    /**
     * Adds a text shadow from the theme. It does nothing when the view is null, the theme text
     * color counts as dark, the shadow opacity is exactly 0, or there is no theme. If combining
     * the color with the opacity yields 0, black is used instead. The same offset is applied on
     * both the x and y axes.
     */
    public static void setShadowLayer(TextView textView) {
        getTheme().ifPresent(theme -> {
            if (textView == null || Utils.isDark(theme.getTextColor())) {
                return;
            }

            int shadowColor = theme.getShadowColor();
            float shadowOpacity = theme.getShadowOpacity();
            if (shadowOpacity == 0) {
                return;
            }

            int color = Utils.replaceAlpha(shadowColor, shadowOpacity);
            float offset = theme.getShadowOffsetPx();
            float shadowRadius = theme.getShadowRadius();
            if (color == 0) {
                color = Color.BLACK;
            }

            textView.setShadowLayer(shadowRadius, offset, offset, color);
        });
    }

    /**
     * Empty when App.graph() is null, which keeps every static getter below from failing before
     * the graph exists.
     */
    private static Optional<ConfigurationManager> getManager() {
        return Optional.ofNullable(App.graph())
                .map(Graph::configurationManager);
    }

    public static Optional<Theme> getTheme() {
        return getManager()
                .map(ConfigurationManager::getConfig)
                .map(AppConfiguration::getTheme);
    }

    public static Optional<Constants> getConstants() {
        return getManager()
                .map(ConfigurationManager::getConfig)
                .map(AppConfiguration::getConstants);
    }

    /**
     * Copies the menu into a new list, and gives an empty list when there is no configuration or
     * no menu.
     */
    @NonNull
    public static List<MenuItem> getMenuItems() {
        return getConfiguration().map(Configuration::getMenu)
                .map(StreamSupport::stream)
                .orElse(RefStreams.empty())
                .collect(Collectors.toList());
    }

    @Nullable
    public static String getTarget() {
        return getManager()
                .map(ConfigurationManager::getConfig)
                .map(AppConfiguration::getTarget)
                .orElse(null);
    }

    @Nullable
    public static String getName() {
        return getManager()
                .map(ConfigurationManager::getConfig)
                .map(AppConfiguration::getName)
                .orElse(null);
    }

    /**
     * Returns an empty immutable list when no configuration is present, so callers must not add to
     * the result in that case.
     */
    @NonNull
    public static List<Section> getSections() {
        return getConfiguration()
                .map(Configuration::getSections)
                .orElse(Collections.emptyList());
    }

    /**
     * False when the configuration or its authentication block is missing.
     */
    public static boolean isDeviceAuthentication() {
        return getConfiguration()
                .map(Configuration::getAuthentication)
                .map(Authentication::isTypeDevice)
                .orElse(false);
    }

    /**
     * Event kinds that earn gamification points, resolved through getGamificationPointValue.
     */
    public enum Gamification {REACTION, COMMENT, SHARE, REPOST, POST}

    /**
     * Follows configuration, then social, then user event values, and returns 0 when any link in
     * that chain is absent.
     */
    static int getGamificationPointValue(final Gamification eventType) {
        return getConfiguration()
                .flatMap(Configuration::getSocial)
                .flatMap(ConfigSocial::getUserEventValues)
                .map(userEventValues -> parseGamificationValue(eventType, userEventValues))
                .orElse(0);
    }

    /**
     * Each event type passes its own fallback to Utils.parseIntValue: reaction 1, comment 2, share
     * 5, repost 5 and post 10. Null values give 0.
     */
    private static int parseGamificationValue(
            final Gamification gamificationEventType,
            @Nullable final UserEventValues values) {
        if (values != null) {
            switch (gamificationEventType) {
                case REACTION:
                    return Utils.parseIntValue(values.getReaction(), 1);

                case COMMENT:
                    return Utils.parseIntValue(values.getComment(), 2);

                case SHARE:
                    return Utils.parseIntValue(values.getSharePost(), 5);

                case REPOST:
                    return Utils.parseIntValue(values.getRepost(), 5);

                case POST:
                    return Utils.parseIntValue(values.getPost(), 10);
            }
        }
        return 0;
    }

    /**
     * Returns the first section whose name matches without regard to case. An empty name or no
     * match logs a warning and returns empty.
     */
    public static Optional<Section> getSection(String name) {
        if (!TextUtils.isEmpty(name)) {
            for (Section section : getSections()) {
                if (name.equalsIgnoreCase(section.getSection())) {
                    return Optional.ofNullable(section);
                }
            }
        }
        Timber.w("Can't find section with name: %1$s", name);
        return Optional.empty();
    }

    /**
     * Scans sections in order and then their rows, and returns (section index, row index) for the
     * first row whose type matches groupId without regard to case. For example, a match on the
     * second row of the second section returns (1, 1). Returns null for an empty id or when
     * nothing matches.
     */
    @Nullable
    public static Pair<

        Integer,

        Integer
    > findGroup(String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            return null;
        }

        List<Section> sections = getSections();
        for (int i = 0; i < sections.size(); i++) {
            List<Row> items = sections.get(i).getItems();
            for (int j = 0; j < items.size(); j++) {

                if (groupId.equalsIgnoreCase(items.get(j).getType())) {
                    return new Pair<>(

                            i,
                            j
                    );
                }
            }
        }

        return null;
    }

    /**
     * Finds the first section named "user" and returns its index from indexOf together with a row
     * index that is always 0, or null when there is no such section.
     */
    @Nullable
    public static Pair<

        Integer,

        Integer
    > findUserGroup() {
        List<Section> sections = getSections();
        for (Section section : sections) {
            if (SECTION_USER.equalsIgnoreCase(section.getSection())) {
                return new Pair<>(

                        sections.indexOf(section),
                        0
                );
            }
        }

        return null;
    }

    /**
     * Landscape uses the tablet height and portrait the phone height, and either one is 0 without
     * a theme.
     */
    public static int getRowSquareHeight() {
        return Common.isLandscapeOrientation() ?
                getTheme().map(Theme::getTableRowSquareHeightTabletPx).orElse(0) :
                getTheme().map(Theme::getTableRowSquareHeightPx).orElse(0);
    }

    /**
     * The slider scale factor is applied only when isSliderAsTable is set, and defaults to 1.
     * Landscape on TV converts a screen-height percentage to pixels, landscape elsewhere uses the
     * tablet pixel height, and portrait uses the phone pixel height. For example, a tablet height
     * of 300 with factor 0.5 gives 150, since the cast truncates.
     */
    public static int getRowWideHeight(boolean isSliderAsTable) {
        Optional<Theme> theme = getTheme();
        float scaleFactor = isSliderAsTable ?
                theme.map(Theme::getSliderAsTableScaleFactor).orElse(1f) :
                1.0f;
        Timber.d("scaleFactor: %s", scaleFactor);
        if (Common.isLandscapeOrientation()) {
            if (Common.isTV()) {
                return Utils.percentFromScreenHeight(theme.map(Theme::getTableRowWideScreenHeightTv).orElse(0f) * scaleFactor);
            }
            return (int) (theme.map(Theme::getTableRowWideScreenHeightTabletPx).orElse(0) * scaleFactor);
        }
        return (int) (theme.map(Theme::getTableRowWideScreenHeightPx).orElse(0) * scaleFactor);
    }

    public static Optional<Configuration> getConfiguration() {
        return getManager().map(ConfigurationManager::getConfig).map(AppConfiguration::getConfiguration);
    }

    /**
     * Returns the live object, not a copy, and updateConfiguration writes into it.
     */
    public AppConfiguration getConfig() {
        return configuration;
    }

    /**
     * A TV that is offline gets an event with null content right away and sends no request.
     * Otherwise the result arrives asynchronously in onInitialConfigurationLoaded.
     */
    public void loadInitialConfiguration() {
        if (Common.isTV() && !RequestHelper.isOnline()) {
            EventBus.getDefault().post(new InitialConfigurationLoadedEvent(null));
            return;
        }

        App.graph().apiClient().loadInitialConfiguration(this::onInitialConfigurationLoaded);
    }

    /**
     * Sections with no service are always kept. A section that names a service is kept only if the
     * map has that service and it is enabled. For example, a section tied to a service missing
     * from the map is dropped. A null section list gives an empty list.
     */
    private static List<Section> getEnabledSections(List<Section> sections, Map<String, Service> services) {
        List<Section> enabledSections = new ArrayList<>();
        if (sections != null) {
            for (Section section : sections) {
                if (section.getService() != null) {
                    String sectionService = section.getService();
                    if (services != null && services.get(sectionService) != null && services.get(sectionService).isEnabled()) {
                        enabledSections.add(section);
                    }
                } else {
                    enabledSections.add(section);
                }
            }
        }
        return enabledSections;
    }

    /**
     * True only when the configuration turns level lock on and the constants do not disable it.
     * Missing values count as false.
     */
    public static boolean isLevelLockEnabled() {
        boolean levelLockEnabled = getConfiguration().map(Configuration::isLevelLockEnabled).orElse(false);
        boolean levelLockDisabled = getConstants().map(Constants::isContentLevelLockDisabled).orElse(false);
        return levelLockEnabled && !levelLockDisabled;
    }

    private static Optional<LaunchParameters> getLaunchParameters() {
        return getConfiguration().map(Configuration::getLaunchParameters);
    }

    public static Optional<Map<String, String>> getPassthroughParams() {
        return getConfiguration().map(Configuration::getPassthroughParams);
    }

    public static Map<String, Service> getServices() {
        return getConfiguration().map(Configuration::getServices).orElse(Collections.emptyMap());
    }

    /**
     * Order matters here. Services go to live data first, the configuration is merged before the
     * API client is rebuilt from it, and the loaded event is posted only once launch parameters
     * are ready, which may be asynchronous. getData throws DataRequestException on a failed
     * response.
     */
    private void onInitialConfigurationLoaded(ResponseContainer<InitialConfigurationContent> response) {
        try {
            InitialConfigurationContent content = response.getData();
            processServices(content);
            updateConfiguration(content, getConfig().getConfiguration());
            App.getInstance().updateAPIClient();
            checkLaunchParameters(() -> {
                EventBus.getDefault().post(new InitialConfigurationLoadedEvent(content));
                configurationRequestFailed.set(false);
            });
        } catch (DataRequestException e) {
            Timber.e("couldn't load initial configuration... will try again");
            Timber.e(e);
            // On the first invalid session the app logs out and requests again once. A second
            // consecutive one only logs. Other errors post a null-content event on TV and post
            // nothing on other devices.
            if (ERROR_INVALID_SESSION_ID.equals(e.getMessage())) {
                if (!configurationRequestFailed.get()) {
                    Timber.e("logout required");
                    configurationRequestFailed.set(true);
                    App.getInstance().logout();
                    loadInitialConfiguration();
                } else {
                    Timber.e("getconfiguration request failed more than once, canceling request");
                    Timber.e(e);
                }
            } else if (Common.isTV()) {
                EventBus.getDefault().post(new InitialConfigurationLoadedEvent(null));
            }
        }
    }

    /**
     * Decides the first route to open, then calls the listener once on every path, either directly
     * or from loadObjectByUri's callback. When online with a non-empty routing stack, a first
     * stacked route whose text contains "://" replaces the configured launch parameters as a link
     * and clears the stack.
     */
    private void checkLaunchParameters(@NonNull OnPrepareLaunchParametersListener listener) {
        LaunchParameters launchParams = getLaunchParameters().orElse(null);
        if (RequestHelper.isOnline() && !RoutingManager.isEmptyStack()) {
            Object stackRoute = RoutingManager.getStackRouting().get(0);
            if (stackRoute != null && stackRoute.toString().indexOf("://") > -1) {
                launchParams = new LaunchParameters();
                launchParams.setLink(stackRoute.toString());
                RoutingManager.clearStack();
            }
        }

        if (launchParams != null) {
            String launchKey = launchParams.getKey();
            // A launch key already stored means these parameters were handled before, so routing
            // is skipped. Otherwise the key is saved before routing, so the same key is not routed
            // again on a later launch.
            if (!TextUtils.isEmpty(launchKey)) {
                if (SharedPreffUtils.containLaunchPrefs(launchKey)) {
                    listener.onPrepared();
                    return;
                } else {
                    SharedPreffUtils.saveLaunchParamsPrefs(launchKey, true);
                }
            }

            if (!TextUtils.isEmpty(launchParams.getLink())) {
                Uri link = Uri.parse(launchParams.getLink());
                if (isExternalObjectsScheme(link)) {
                    loadObjectByUri(Uri.parse(launchParams.getLink()).getAuthority(), listener);
                    return;
                } else {
                    RoutingManager.addRoute(link);
                }
            } else if (!launchParams.getObjects().isEmpty()) {
                // Without a link, only the first launch object is routed, cast to
                // CODESContentObject.
                RoutingManager.addRoute((CODESContentObject) launchParams.getObjects().get(0));
            }
        }

        listener.onPrepared();
    }

    /**
     * The finally block makes sure the listener runs even when the response fails or its first
     * item cannot be cast.
     */
    private void loadObjectByUri(String objectId, @NonNull OnPrepareLaunchParametersListener listener) {
        App.graph().apiClient().findObjectById(objectId, response -> {
            try {
                response.getData().getFirstItem().ifPresent(RoutingManager::addRoute);
            } catch (DataRequestException | ClassCastException e) {
                Timber.e(e);
            } finally {
                listener.onPrepared();
            }
        });
    }

    /**
     * Only the exact lowercase schemes video, episode, book and game match, because a String
     * switch is case-sensitive. A null link or scheme returns false.
     */
    private boolean isExternalObjectsScheme(@Nullable Uri link) {
        String scheme = link != null ? link.getScheme() : null;
        if (scheme == null) {
            return false;
        }

        switch (scheme) {
            case "video":
            case "episode":
            case "book":
            case "game":
                return true;
            default:
                return false;
        }
    }

    /**
     * Only fields that the server sent as non-null overwrite the stored ones, and the rest keep
     * their plist values. Services are set before sections, so section filtering checks the new
     * services, or the old ones if the server sent none. Debug flags swap in fake sections or
     * forms.
     */
    private static void updateConfiguration(@NonNull InitialConfigurationContent content,
                                            @NonNull Configuration configuration) {
        if (content.routingProtocol != null) {
            configuration.setRoutingProtocol(content.routingProtocol);
        }

        if (content.requests != null) {
            configuration.setRequests(content.requests);
        }

        if (content.services != null) {
            configuration.setServices(content.services);
        }

        if (content.sections != null) {
            if (Common.DEBUG_SOCIAL) {
                configuration.setSections(FakeContentHelper.createSocialSections(content.sections));
            } else {
                configuration.setSections(getEnabledSections(content.sections, configuration.getServices()));
            }
        }

        if (content.menu != null) {
            configuration.setMenu(content.menu);
        }

        if (content.authentication != null) {
            configuration.setAuthentication(content.authentication);
        }

        if (content.categories != null) {
            configuration.setCategories(content.categories);
        }

        if (content.scheme != null) {
            configuration.setScheme(content.scheme);
        }

        if (content.forms != null) {
            if (Common.DEBUG_FORMS) {
                configuration.setForms(FakeContentHelper.createFakeForms(content.forms));
            } else {
                configuration.setForms(content.forms);
            }
        }

        if (content.getSocial() != null) {
            configuration.setSocial(content.getSocial());
        }

        if (content.getLaunchParameters() != null) {
            configuration.setLaunchParameters(content.getLaunchParameters());
        }

        if (content.getLevelLockEnabled() != null) {
            configuration.setLevelLockEnabled(content.getLevelLockEnabled());
        }

        if (content.getPassthroughParams() != null) {
            configuration.setPassthroughParams(content.getPassthroughParams());
        }
    }

    /**
     * A DEBUG_API value above 0 forces the radio on whether or not the server sent a radio
     * service.
     */
    private void processServices(InitialConfigurationContent content) {
        content.getRadioService().ifPresent(service -> RadioServiceLiveData.instance().setService(service));

        content.getVideoService().ifPresent(this::setVideoServiceParameters);

        if (Common.DEBUG_API > 0) {
            RadioServiceLiveData.instance().setRadioEnabled(true);
        }
    }

    private void setVideoServiceParameters(Service videoService) {
        int maxResolution = videoService.getMaxResolution();
        // A reported maximum resolution of 0 means unset and becomes 720.
        App.getInstance().setMaxVideoResolution(maxResolution == 0 ? DEFAULT_MAX_RESOLUTION : maxResolution);

        VideoServiceLiveData.instance().setService(videoService);
    }

    /**
     * False when there are no sections. Otherwise a DEBUG_COLUMN value above 0 forces column mode.
     * Without it, column mode needs the first section's item style to be "columns" without regard
     * to case, on a non-TV device in portrait.
     */
    public static boolean isColumnMode() {
        return !getSections().isEmpty() && (Common.DEBUG_COLUMN > 0 ||
                ("columns".equalsIgnoreCase(getSections().get(0).getItemsStyle())
                        && !Common.isTV() && !Common.isLandscapeOrientation()));
    }

    /**
     * Callback that checkLaunchParameters uses to report that launch routing is ready, after which
     * the loaded event is posted.
     */
    interface OnPrepareLaunchParametersListener {
        void onPrepared();
    }
}
