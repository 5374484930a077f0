/*
 * Holds the string constants used as authorities for navigation routes, such as the ones
 * BaseRoutingListener passes to RoutingManager.addNavRoute. The Routing annotation restricts
 * annotated parameters to these values.
 */
package com.prinorix.manager.routing;

import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Constants-only holder. The private constructor below stops instances from being created.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public final class NavAuthority {

    // Lint checks annotated String parameters against this list, such as the parameter of
    // onRouteToSection(String). Source retention means nothing is checked at runtime. A new
    // constant must be added to this list too, or lint will flag it when it is passed.
    @StringDef({SECTION, LOGIN_REGISTER, ABOUT, TOOLS, INVITE, TERMS, SHARE, PROFILE, SEARCH, CREATE, FEEDBACK, PRIVACY, NOW_PLAYING, TOON_BOX, NO_REDIRECT, PLAYLISTS, RECENT, FAVORITES, DISCOVER, MENU_CLOSE, TAB,
            RADIO, LOGIN, LOGOUT, REGISTER, FORGOT_PASSWORD, PARENTAL_CONTROLS, UPGRADE, OFFLINE_MODE, RECORD, CLOSE_APP, DOWNLOADS, CONTACT, PREMIUM, RATE, MY_FEED,
            WEB_SITE, SHARE_WITH_A_FRIEND, STATS, USER, USER_STATS, JUMP, NOTIFICATIONS, LEADERBOARD, BOOKMARKS, SUBSCRIPTIONS, RECENTLY_WATCHED, FAQ})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Routing {
    }

    // Sections
    public static final String SECTION = "section";
    public static final String LOGIN_REGISTER = "loginregister";
    public static final String ABOUT = "about";
    public static final String TOOLS = "tools";
    public static final String INVITE = "invite";
    public static final String TERMS = "terms";
    public static final String SHARE = "share";
    public static final String PROFILE = "profile";
    public static final String SEARCH = "search";
    public static final String CREATE = "create";
    public static final String FEEDBACK = "feedback";
    public static final String PRIVACY = "privacy";
    public static final String NOW_PLAYING = "nowplaying";
    public static final String TOON_BOX = "toonbox";
    public static final String NO_REDIRECT = "noredirect";
    public static final String PLAYLISTS = "playlists";
    public static final String RECENT = "recent";
    public static final String FAVORITES = "favorites";
    public static final String DISCOVER = "discover";
    public static final String TAB = "tab";
    public static final String MENU_CLOSE = "menuclose";


    // The value "tgradio" differs from the constant's name. Routing matches on the string value,
    // not on the name.
    public static final String RADIO = "tgradio";
    public static final String LOGIN = "login";
    public static final String LOGOUT = "logout";
    public static final String REGISTER = "register";
    public static final String FORGOT_PASSWORD = "forgotpassword";
    public static final String PARENTAL_CONTROLS = "parentalcontrols";
    public static final String UPGRADE = "upgrade";
    public static final String OFFLINE_MODE = "offline";
    public static final String RECORD = "record";
    public static final String CLOSE_APP = "closeapp";
    public static final String DOWNLOADS = "downloads";
    public static final String CONTACT = "contact";
    public static final String PREMIUM = "premium";
    public static final String RATE = "rate";
    // The value is already percent-encoded, with %20 standing for a space. Comparisons must use
    // the encoded form "my%20feed".
    public static final String MY_FEED = "my%20feed";
    public static final String WEB_SITE = "website";
    public static final String SHARE_WITH_A_FRIEND = "sharewithafriend";
    public static final String USER = "user";
    public static final String STATS = "stats";
    // This is the only value here with an underscore. It is distinct from STATS ("stats") and USER
    // ("user").
    public static final String USER_STATS = "user_stats";
    public static final String JUMP = "jump";
    public static final String NOTIFICATIONS = "notifications";
    public static final String LEADERBOARD = "leaderboard";
    public static final String BOOKMARKS = "bookmarks";
    public static final String SUBSCRIPTIONS = "subscriptions";
    public static final String RECENTLY_WATCHED = "recentlywatched";
    public static final String FAQ = "faq";

    // Prevents instantiation. The class is used only through its static constants.
    private NavAuthority() {
        // Not instantiatable
    }
}
