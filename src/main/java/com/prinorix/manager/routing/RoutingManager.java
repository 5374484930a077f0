/*
 * Routes string links, URIs, content objects and a few custom objects to a listener through one
 * lazily created singleton whose dispatch tables are filled once in its constructor. A URI is
 * matched by scheme; the "nav" and "local" schemes are then matched again by encoded authority,
 * and content objects are matched by their ObjectType. When no routing listener is set, the item
 * is pushed onto a stack instead of being delivered, and performRoute later pops the newest entry
 * and dispatches it again. Local-scheme routes go to a separate listener and are dropped rather
 * than stacked when it is absent. Each route method returns whether the input was recognised and
 * handled.
 */
package com.prinorix.manager.routing;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.prinorix.R;
import com.prinorix.app.Common;
import com.prinorix.entity.Book;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.CODESObject;
import com.prinorix.entity.CODESPlaylist;
import com.prinorix.entity.Collection;
import com.prinorix.entity.Game;
import com.prinorix.entity.News;
import com.prinorix.entity.RadioStation;
import com.prinorix.entity.Show;
import com.prinorix.entity.UserInfo;
import com.prinorix.entity.Video;
import com.prinorix.entity.social.CODESCategory;
import com.prinorix.entity.social.Comment;
import com.prinorix.entity.social.HashTag;
import com.prinorix.entity.social.Image;
import com.prinorix.entity.social.Link;
import com.prinorix.entity.social.Post;
import com.prinorix.manager.routing.custom.CommentsObject;
import com.prinorix.manager.routing.custom.RePostObject;
import com.prinorix.manager.routing.custom.SpannableObject;
import com.prinorix.utils.Utils;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import java8.util.Optional;
import java8.util.function.BiConsumer;
import java8.util.function.Consumer;
import java8.util.function.Function;
import java8.util.stream.RefStreams;
import java8.util.stream.StreamSupport;

import timber.log.Timber;

/**
 * Every public entry point is static and reaches state through getInstance(), so the first call of
 * any of them builds the instance and all its tables.
 */
public final class RoutingManager {
    /*
        Main Nav Element that contains all the routing
      */
    private static final String SCHEME_NAV = "nav";

    /*
    Define which linked will be treaded as external linked
     */
    private static final List<String> SCHEMES_EXTERNAL = Arrays.asList("http", "https",
            "app", "apps",
            "web", "webs");

    public static final String PROFILE_EDIT = "profile_edit";

    private static RoutingManager instance;

    /**
     * Creates the instance on first use; the constructor sets isTV from Common.isTV() and
     * registers every scheme, authority and object handler before it returns.
     */
    private static RoutingManager getInstance() {
        if (instance == null) {
            instance = new RoutingManager();
        }
        return instance;
    }

    /**
     * Chooses the TV branch in routeWeb and routeHttp, where web links become alerts instead of
     * being opened.
     */
    private boolean isTV;

    /**
     * Holds deferred Uri, CODESContentObject and CustomObject entries; it is last in, first out,
     * so performRoute always replays the newest entry first.
     */
    private Stack<Object> stackRouting;

    /**
     * Empty means "defer": most routing methods push their input onto stackRouting instead of
     * calling a listener.
     */
    private Optional<OnRoutingListener> routingListener;
    /**
     * Used only for the "local" scheme; when it is empty, local routes are neither delivered nor
     * stacked.
     */
    private Optional<OnLocalRoutingListener> localRoutingListener;

    /**
     * Keyed by the exact scheme string returned by Uri.getScheme(); a missing key sends the URI to
     * routeUnknownScheme.
     */
    private Map<String, Function<Uri, Boolean>> schemes;
    /**
     * Keyed by encoded authority, so an authority that contains a space is stored in its
     * percent-encoded form, as with "my%20feed".
     */
    private Map<String, Function<Uri, Boolean>> navAuthorities;
    private Map<String, OnLocalAuthoritySelector> localAuthorities;
    /**
     * An EnumMap, so any ObjectType with no entry makes route(CODESContentObject) return false.
     */
    private Map<CODESObject.ObjectType, Function<CODESContentObject, Boolean>> objects;

    @VisibleForTesting(otherwise = VisibleForTesting.NONE)
    public static void mockIsTv(final boolean isTV) {
        // Overrides the device check that the constructor captured, so tests can exercise the TV
        // branches on any device.
        getInstance().isTV = isTV;
    }

    @VisibleForTesting(otherwise = VisibleForTesting.NONE)
    public static void resetMocks() {
        // Restores the value the constructor would have read.
        getInstance().isTV = Common.isTV();
    }

    public static void setLocalRoutingListener(final OnLocalRoutingListener listener) {
        // Passing null clears the listener, after which local routes are silently dropped.
        getInstance().localRoutingListener = Optional.ofNullable(listener);
    }

    /**
     * Passing null switches the manager back to stacking routes; setting a listener does not
     * replay the stack, so callers must call performRoute themselves.
     */
    public static void setRoutingListener(final OnRoutingListener routingListener) {
        Timber.d("SetRoutingListener %s", routingListener);
        getInstance().routingListener = Optional.ofNullable(routingListener);
    }

    /**
     * A handler receives the whole URI so that it can read path data, as the "seek" handler does
     * with its time segment.
     */
    @FunctionalInterface
    interface OnLocalAuthoritySelector {
        void onHandleLocalAuthority(@NonNull final Uri uri, @NonNull final OnLocalRoutingListener listener);
    }

    /**
     * Marker type; route(CustomObject) handles only SpannableObject, CommentsObject and
     * RePostObject and returns false for any other implementation.
     */
    public interface CustomObject {
    }

    /**
     * Order matters only in that every table must exist before the setUp methods and the object
     * entries below write into them.
     */
    private RoutingManager() {
        this.isTV = Common.isTV();
        stackRouting = new Stack<>();
        schemes = new HashMap<>();
        localAuthorities = new HashMap<>();
        objects = new EnumMap<>(CODESObject.ObjectType.class);
        navAuthorities = new HashMap<>();
        routingListener = Optional.empty();
        localRoutingListener = Optional.empty();

        // Each lambda casts to the class implied by the type key, so an object whose getType()
        // does not match its runtime class throws ClassCastException here.
        objects.put(CODESObject.ObjectType.SHOW, object -> routeToObject(object, item -> item.onRouteToObject((Show) object)));
        objects.put(CODESObject.ObjectType.COLLECTION, object -> routeToObject(object, item -> item.onRouteToObject((Collection) object)));
        objects.put(CODESObject.ObjectType.PLAYLIST, object -> routeToObject(object, item -> item.onRouteToObject((CODESPlaylist) object)));
        objects.put(CODESObject.ObjectType.COMMENT, object -> routeToObject(object, item -> item.onRouteToObject((Comment) object)));
        objects.put(CODESObject.ObjectType.LINK, object -> routeToObject(object, item -> item.onRouteToObject((Link) object)));
        objects.put(CODESObject.ObjectType.IMAGE, object -> routeToObject(object, item -> item.onRouteToObject((Image) object)));
        objects.put(CODESObject.ObjectType.POST, object -> routeToObject(object, item -> item.onRouteToObject((Post) object)));
        objects.put(CODESObject.ObjectType.CATEGORY, object -> routeToObject(object, item -> item.onRouteToObject((CODESCategory) object)));
        objects.put(CODESObject.ObjectType.HASHTAG, object -> routeToObject(object, item -> item.onRouteToObject((HashTag) object)));
        objects.put(CODESObject.ObjectType.RADIO_STATION, object -> routeToObject(object, item -> item.onRouteToObject((RadioStation) object)));
        objects.put(CODESObject.ObjectType.BOOK, object -> routeToObject(object, item -> item.onRouteToObject((Book) object)));
        objects.put(CODESObject.ObjectType.GAME, object -> routeToObject(object, item -> item.onRouteToObject((Game) object)));
        objects.put(CODESObject.ObjectType.VIDEO, object -> routeToObject(object, item -> item.onRouteToObject((Video) object)));
        objects.put(CODESObject.ObjectType.USER, object -> routeToObject(object, item -> item.onRouteToObject((UserInfo) object)));
        // News and Character are not passed to the listener directly; their handlers forward to
        // one of their packages, so the listener receives that package instead.
        objects.put(CODESObject.ObjectType.NEWS, object -> routeObject((News) object));
        objects.put(CODESObject.ObjectType.CHARACTER, object -> routeObject((com.prinorix.entity.Character) object));

        setUpScheme();
        setUpNav();
        setUpLocal();
    }

    /*
      =========================================
                     Object Routing
       =========================================
     */

    private boolean routeToObject(final CODESContentObject object, final Consumer<OnRoutingListener> routeAction) {
        // Defers the object itself rather than a URI, so performRoute later dispatches it through
        // the objects table again; the result is always true.
        routingListener.ifPresentOrElse(routeAction, () -> addRoute(object));
        return true;
    }

    /**
     * A news item with packages [A, B] routes as route(A); with no packages its link string is
     * parsed as a URI, and a null link yields false.
     */
    private boolean routeObject(final News object) {
        CODESContentObject item = Optional.ofNullable(object).map(CODESContentObject::getPackages).
                map(StreamSupport::stream).orElseGet(RefStreams::empty)
                .findFirst().orElse(null);
        if (item != null) {
            return route(item);
        } else {
            return route(object.getLink());
        }
    }

    /**
     * Returns false for a character with no packages; otherwise only the first package is routed,
     * and its result is returned.
     */
    private boolean routeObject(final com.prinorix.entity.Character object) {
        if (!object.getPackages().isEmpty()) {
            return route(object.getPackages().get(0));
        }

        return false;
    }

    /*
     ========================================
                Scheme Sections
      ========================================
     */
    private void setUpScheme() {
        // These three schemes read the authority and path themselves instead of using the shared
        // routeScheme helper.
        schemes.put("local", uri -> checkLocal(uri));
        schemes.put("nav", uri -> checkNav(uri));
        schemes.put("search", uri -> routeSearch(uri));

        schemes.put("post", uri -> routeScheme(uri, (uriString, item) -> item.onRouteToPost(uriString)));
        schemes.put("hashtag", uri -> routeScheme(uri, (uriString, item) -> item.onRouteToHashTag(uriString)));
        schemes.put("category", uri -> routeScheme(uri, (uriString, item) -> item.onRouteToCategory(uriString)));
        schemes.put("form", uri -> routeScheme(uri, (uriString, item) -> item.onRouteToForm(uriString)));
        schemes.put("user", uri -> routeScheme(uri, (uriString, item) -> item.onRouteToUser(uriString)));
        schemes.put("link", uri -> routeScheme(uri, (uriString, item) -> item.onRouteToWebLink(uriString)));
        schemes.put("book", uri -> routeScheme(uri, (uriString, item) -> item.onRouteToBook(uriString)));
        schemes.put("show", uri -> routeScheme(uri, (uriString, item) -> item.onRouteToShow(uriString)));
        schemes.put("collection", uri -> routeScheme(uri, (uriString, item) -> item.onRouteToCollection(uriString)));
        schemes.put("game", uri -> routeScheme(uri, (uriString, item) -> item.onRouteToGame(uriString)));
        schemes.put("video", uri -> routeScheme(uri, (uriString, item) -> item.onRouteToVideo(uriString)));
        schemes.put("episode", uri -> routeScheme(uri, (uriString, item) -> item.onRouteToVideo(uriString)));
        schemes.put("station", uri -> routeScheme(uri, (uriString, item) -> item.onRouteToStation(uriString)));
        schemes.put("playlist", uri -> routeScheme(uri, (uriString, item) -> item.onRouteToPlaylist(uriString)));

        // "web"/"webs" take only the authority and may add a scheme to it, while "http"/"https"
        // hand on the full URI string.
        schemes.put("web", uri -> routeWeb(uri));
        schemes.put("webs", uri -> routeWeb(uri));
        schemes.put("http", uri -> routeHttp(uri));
        schemes.put("https", uri -> routeHttp(uri));

        schemes.put("app", uri -> routeApp(uri));
        schemes.put("apps", uri -> routeApp(uri));

        // Recognised but reported as unhandled, and unlike an unknown scheme it never reaches
        // onRouteToFindObject.
        schemes.put("image", uri -> false);

        // check out easter egg
        schemes.put("easteregg", uri -> routeEasterEgg(uri));
        // open section by id or name
        schemes.put("section", uri -> routeSection(uri));
    }

    /*
        check scheme
     */
    private boolean checkScheme(final Uri uri) {
        // A URI with no scheme gives a null key, which HashMap.get accepts and answers with null,
        // so it falls through to the unknown-scheme path.
        final Function<Uri, Boolean> routeAction = schemes.get(uri.getScheme());
        if (routeAction != null) {
            // A registered handler's false result is returned as is; the unknown-scheme fallback
            // runs only when no handler exists.
            return routeAction.apply(uri);
        } else if (routeUnknownScheme(uri)) {
            return true;
        } else {
            Timber.e("Cant parse scheme in uri %s", uri);
        }

        return false;
    }

    private boolean routeScheme(final Uri uri, final BiConsumer<String, OnRoutingListener> callback) {
        final String value = uri.getAuthority();
        if (!TextUtils.isEmpty(value)) {
            routingListener.ifPresentOrElse(item -> callback.accept(value, item), () -> addRoute(uri));
            return true;
        }

        return false;
    }

    private boolean routeUnknownScheme(final Uri uri) {
        final String value = uri.getAuthority();
        if (!TextUtils.isEmpty(value)) {
            routingListener.ifPresentOrElse(item -> item.onRouteToFindObject(value), () -> addRoute(uri));
            return true;
        }

        return false;
    }

    private boolean routeSearch(final Uri uri) {
        final String value = uri.getAuthority();
        final String sort = parseFirstUriSegment(uri);
        if (!TextUtils.isEmpty(value) || !TextUtils.isEmpty(sort)) {
            routingListener.ifPresentOrElse(item -> item.onRouteToSearch(value, sort), () -> addRoute(uri));
            return true;
        }

        return false;
    }

    /**
     * The TV check comes first, so on TV the scheme is never needed; on mobile a non-null scheme
     * is required.
     */
    private boolean routeWeb(final Uri uri) {
        final String scheme = uri.getScheme();
        final String authority = uri.getAuthority();
        if (!TextUtils.isEmpty(authority)) {
            if (isTV) {
                return routeWebTv(uri, authority);
            }

            if (scheme != null) {
                return routeWebMobile(uri, scheme, authority);
            }
        }

        return false;
    }

    /**
     * Only the authority is used to build the URL; the first path segment serves as a flag and the
     * rest of the path is dropped.
     */
    private boolean routeWebMobile(@NonNull final Uri uri, @NonNull final String scheme,
                                   @Nullable final String authority) {
        final boolean isAlert = StreamSupport.stream(uri.getPathSegments()).findFirst()
                .filter("0"::equals).map(item -> false).orElse(true);
        final String url = checkValidUrl(scheme.toLowerCase(), authority);
        if (isAlert) {
            routingListener.ifPresentOrElse(item -> item.onRouteToWebLink(url), () -> addRoute(uri));
        } else {
            routingListener.ifPresentOrElse(item -> item.onRouteToUrl(url), () -> addRoute(uri));
        }

        return true;
    }

    /**
     * On TV a link is never opened; it is shown to the user through onRouteToAlert as a message.
     */
    private boolean routeWebTv(@Nullable final Uri uri, @Nullable String authority) {
        if (authority != null) {

            // review url address for have scheme
            if (authority.indexOf("http://") == -1
                    && authority.indexOf("https://") == -1) {
                if (uri.toString().indexOf("web://") > -1
                        || uri.toString().indexOf("http://") > -1) {
                    authority = "http://" + authority;
                } else if (uri.toString().indexOf("webs://") > -1
                        || uri.toString().indexOf("https://") > -1) {
                    authority = "https://" + authority;
                }
            }

            // Copied into a final local so that the lambda below can capture it.
            final String link = authority;
            routingListener.ifPresentOrElse(item -> {
                int resId = R.string.hey;
                String message = link;

                // The check ignores case, so any link containing "Password" also gets the
                // explanatory prefix and the forgot_password title instead of R.string.hey.
                if (message.toLowerCase().contains("password")) {
                    message = "To Reset Your Password Please Go To: \n" + message;
                    resId = R.string.forgot_password;
                }

                item.onRouteToAlert(resId, message);
            }, () -> addRoute(uri));
            return true;
        }

        return false;
    }

    /**
     * The authority is only checked for emptiness; the full URI string, including its path and
     * query, is what gets routed.
     */
    private boolean routeHttp(final Uri uri) {
        final String value = uri.getAuthority();
        if (!TextUtils.isEmpty(value)) {
            if (isTV) {
                return routeWebTv(uri, uri.toString());
            }

            routingListener.ifPresentOrElse(item -> item.onRouteToUrl(uri.toString()), () -> addRoute(uri));
            return true;
        }

        return false;
    }

    private boolean routeApp(final Uri uri) {
        final String value = uri.getAuthority();
        if (!TextUtils.isEmpty(value)) {
            if (URLUtil.isNetworkUrl(value)) {
                routingListener.ifPresentOrElse(item -> item.onRouteToUrl(value), () -> addRoute(uri));
            } else {
                routingListener.ifPresentOrElse(item -> item.onRouteToApp(value), () -> addRoute(uri));
            }
            return true;
        }

        return false;
    }

    /**
     * Ignores everything in the URI and always returns true.
     */
    private boolean routeEasterEgg(final Uri uri) {
        routingListener.ifPresentOrElse(OnRoutingListener::onRouteToEasterEgg, () -> addRoute(uri));
        return true;
    }

    /**
     * Parsing happens inside the listener lambda, so a deferred route keeps the raw URI and is
     * parsed only when it is replayed.
     */
    private boolean routeSection(final Uri uri) {
        final String text = uri.getAuthority();
        if (!TextUtils.isEmpty(text)) {
            routingListener.ifPresentOrElse(item -> {
                if (TextUtils.isDigitsOnly(text)) {
                    final int value = Integer.parseInt(text);
                    item.onRouteToSection(value);
                } else {
                    item.onRouteToSection(text);
                }
            }, () -> addRoute(uri));

            return true;
        }

        return false;
    }

    /*
     ========================================
            Category Local Scheme
      ========================================
     */
    private void setUpLocal() {
        localAuthorities.put("seek", (uri, listener) -> {
            final String time = uri.getLastPathSegment();
            final float parsedTime = Utils.parseFloatValue(time, 0);
            // The cast to long truncates, so fractions below a millisecond are dropped.
            final long timeMillis = (long) (parsedTime * 1000f);
            listener.onRouteLocalToSeek(timeMillis);
        });
        localAuthorities.put("close", (uri, listener) -> listener.onRouteLocalToClose());
        localAuthorities.put("finish", (uri, listener) -> listener.onRouteLocalToFinish());
        localAuthorities.put("play", (uri, listener) -> listener.onRouteLocalToPlay());
        localAuthorities.put("pause", (uri, listener) -> listener.onRouteLocalToPause());
        localAuthorities.put("jump", (uri, listener) -> listener.onRouteLocalToJump());
        localAuthorities.put("previous", (uri, listener) -> listener.onRouteLocalToPrevious());
        localAuthorities.put("next", (uri, listener) -> listener.onRouteLocalToNext());
        localAuthorities.put("rewind", (uri, listener) -> listener.onRouteLocalToRewind());
    }

    /**
     * Returns true for a known authority even when no local listener is set, and local routes are
     * never pushed onto the stack.
     */
    private boolean checkLocal(@NonNull Uri uri) {
        final String authority = uri.getEncodedAuthority();
        if (TextUtils.isEmpty(authority)) {
            Timber.w("Can't route because empty uri authority");
            return false;
        }

        final OnLocalAuthoritySelector selector = localAuthorities.get(authority);
        if (selector != null) {
            localRoutingListener.ifPresent(item -> selector.onHandleLocalAuthority(uri, item));
            return true;
        }

        return false;
    }

    /*
     ========================================
            Category Navigation Scheme
      ========================================
     */
    private void setUpNav() {
        // Each of these entries forwards to one listener callback with no arguments; several keys
        // share a callback, such as "login"/"loginregister" and "feedback"/"contact".
        navAuthorities.put("tgradio", uri -> routeNav(uri, OnRoutingListener::onRouteToRadio));
        navAuthorities.put("nowplaying", uri -> routeNav(uri, OnRoutingListener::onRouteToNowPlaying));
        navAuthorities.put("login", uri -> routeNav(uri, OnRoutingListener::onRouteToLogin));
        navAuthorities.put("loginregister", uri -> routeNav(uri, OnRoutingListener::onRouteToLogin));
        navAuthorities.put("register", uri -> routeNav(uri, OnRoutingListener::onRouteToRegister));
        navAuthorities.put("logout", uri -> routeNav(uri, OnRoutingListener::onRouteToLogout));
        navAuthorities.put("forgotpassword", uri -> routeNav(uri, OnRoutingListener::onRouteToForgotPassword));
        navAuthorities.put("parentalcontrols", uri -> routeNav(uri, OnRoutingListener::onRouteToParentalControls));
        navAuthorities.put("upgrade", uri -> routeNav(uri, OnRoutingListener::onRouteToUpgradeToPremium));
        navAuthorities.put("closeapp", uri -> routeNav(uri, OnRoutingListener::onRouteToCloseApp));
        navAuthorities.put("offline", uri -> routeNav(uri, OnRoutingListener::onRouteToOfflineMode));
        navAuthorities.put("toonbox", uri -> routeNav(uri, OnRoutingListener::onRouteToDownloads));
        navAuthorities.put("downloads", uri -> routeNav(uri, OnRoutingListener::onRouteToDownloads));
        navAuthorities.put("feedback", uri -> routeNav(uri, OnRoutingListener::onRouteToContactUs));
        navAuthorities.put("contact", uri -> routeNav(uri, OnRoutingListener::onRouteToContactUs));
        navAuthorities.put("premium", uri -> routeNav(uri, OnRoutingListener::onRouteToPremium));
        navAuthorities.put("rate", uri -> routeNav(uri, OnRoutingListener::onRouteToRate));
        navAuthorities.put("website", uri -> routeNav(uri, OnRoutingListener::onRouteToWebSite));
        navAuthorities.put("sharewithafriend", uri -> routeNav(uri, OnRoutingListener::onRouteToShareWithFriendDialog));
        navAuthorities.put("record", uri -> routeNav(uri, OnRoutingListener::onRouteToRecording));
        navAuthorities.put("user", uri -> routeNav(uri, OnRoutingListener::onRouteToUserSection));
        navAuthorities.put("tools", uri -> routeNav(uri, OnRoutingListener::onRouteToMenu));
        navAuthorities.put("jump", uri -> routeNav(uri, OnRoutingListener::onRouteToJump));
        navAuthorities.put("profile", uri -> routeNav(uri, OnRoutingListener::onRouteToProfile));
        navAuthorities.put("stats", uri -> routeNav(uri, OnRoutingListener::onRouteToStats));
        navAuthorities.put("user_stats", uri -> routeNav(uri, OnRoutingListener::onRouteToStats));
        navAuthorities.put("notifications", uri -> routeNav(uri, OnRoutingListener::onRouteToNotification));
        navAuthorities.put("leaderboard", uri -> routeNav(uri, OnRoutingListener::onRouteToLeaderBoard));
        navAuthorities.put("subscriptions", uri -> routeNav(uri, OnRoutingListener::onRouteToSubscriptions));
        navAuthorities.put("create", uri -> routeNav(uri, OnRoutingListener::onRouteToCreate));

        // These entries pass the decoded authority, so the listener gets the page key such as
        // "faq".
        navAuthorities.put("about", uri -> routeNavWebView(uri));
        navAuthorities.put("faq", uri -> routeNavWebView(uri));
        navAuthorities.put("terms", uri -> routeNavWebView(uri));
        navAuthorities.put("privacy", uri -> routeNavWebView(uri));

        // These entries pass the encoded authority, so the listener receives "my%20feed" rather
        // than a decoded string.
        navAuthorities.put("bookmarks", uri -> routeNavUserList(uri));
        navAuthorities.put("favorites", uri -> routeNavUserList(uri));
        navAuthorities.put("recent", uri -> routeNavUserList(uri));
        navAuthorities.put("recentlywatched", uri -> routeNavUserList(uri));
        navAuthorities.put("playlists", uri -> routeNavUserList(uri));
        navAuthorities.put("my%20feed", uri -> routeNavUserList(uri));

        //Do nothing items
        navAuthorities.put("noredirect", uri -> true);
        navAuthorities.put("discover", uri -> true);
        navAuthorities.put("tab", uri -> routeNavSection(uri));
        navAuthorities.put("section", uri -> routeNavSection(uri));
        navAuthorities.put("search", uri -> routeNavSearch(uri));
        navAuthorities.put("share", uri -> routeNavShare(uri));
        navAuthorities.put("invite", uri -> routeNavShare(uri));

        // Registered so that checkNav answers false for it without logging it as unknown.
        navAuthorities.put("menuclose", uri -> false);
    }

    /**
     * An unknown nav authority returns false without falling back to the unknown-scheme lookup
     * that checkScheme uses.
     */
    private boolean checkNav(@NonNull final Uri uri) {
        final String authority = uri.getEncodedAuthority();
        if (TextUtils.isEmpty(authority)) {
            Timber.w("Can't route because empty uri authority");
            return false;
        }

        final Function<Uri, Boolean> routeAction = navAuthorities.get(authority);
        return routeAction != null && routeAction.apply(uri);
    }

    /**
     * Always returns true, whether the callback runs now or the URI is deferred.
     */
    private boolean routeNav(final Uri uri, final Consumer<OnRoutingListener> callback) {
        routingListener.ifPresentOrElse(callback, () -> addRoute(uri));
        return true;
    }

    private boolean routeNavWebView(final Uri uri) {
        final String value = uri.getAuthority();
        routingListener.ifPresentOrElse(item -> item.onRouteToWebViewByRoute(value), () -> addRoute(uri));
        return true;
    }

    private boolean routeNavUserList(final Uri uri) {
        final String value = uri.getEncodedAuthority();
        routingListener.ifPresentOrElse(item -> item.onRouteToUserList(value), () -> addRoute(uri));
        return true;
    }

    private boolean routeNavSection(final Uri uri) {
        final List<String> segments = uri.getPathSegments();
        if (segments != null) {
            int value = StreamSupport.stream(segments).findFirst().filter(TextUtils::isDigitsOnly)
                    .map(Integer::parseInt).orElse(-1);
            if (value >= 0) {
                routingListener.ifPresentOrElse(item -> item.onRouteToSection(value), () -> addRoute(uri));
                return true;
            }
        }

        return false;
    }

    /**
     * The query is always empty here and the first path segment, possibly null, is passed as the
     * sort.
     */
    private boolean routeNavSearch(final Uri uri) {
        final String value = parseFirstUriSegment(uri);
        routingListener.ifPresentOrElse(item -> item.onRouteToSearch("", value), () -> addRoute(uri));
        return true;
    }

    /**
     * The listener receives the first path segment in decoded form, or null when the URI has no
     * path.
     */
    private boolean routeNavShare(final Uri uri) {
        final String value = parseFirstEncodedUriSegment(uri);
        routingListener.ifPresentOrElse(item -> item.onRouteToSharing(value != null ? Uri.decode(value) : null), () -> addRoute(uri));
        return true;
    }

    /*
     ========================================
            Category Routing Methods
      ========================================
     */

    public static boolean routeToNav(@Nullable final String path) {
        return route(SCHEME_NAV, path);
    }

    public static boolean routeToNavSection(final int value) {
        final Uri uri = new Uri.Builder().scheme(SCHEME_NAV).authority("section")
                .appendPath(String.valueOf(value)).build();
        return route(uri);
    }

    /**
     * A null scheme gives no table entry and reaches routeUnknownScheme, which routes by the
     * authority.
     */
    public static boolean route(final String scheme, final String authority) {
        final Uri uri = new Uri.Builder().scheme(scheme).authority(authority).build();
        return route(uri);
    }

    /**
     * Null returns false; any other string is parsed by Uri.parse, so malformed text can still
     * route through the unknown-scheme path.
     */
    public static boolean route(@Nullable final String value) {
        return null != value && route(Uri.parse(value));
    }

    /**
     * All string and URI routing passes through here into the instance's scheme table.
     */
    public static boolean route(@Nullable final Uri uri) {
        return null != uri && getInstance().checkScheme(uri);
    }

    /**
     * The type decides the handler, so an ObjectType without an entry returns false and is not
     * stacked.
     */
    public static boolean route(@Nullable final CODESContentObject object) {
        if (object != null) {
            final Function<CODESContentObject, Boolean> routeAction = getInstance().objects.get(object.getType());
            return routeAction != null && routeAction.apply(object);
        }

        return false;
    }

    /**
     * Null fails every instanceof check and returns false; each recognised type is delivered or
     * stacked as itself.
     */
    public static boolean route(@Nullable final CustomObject item) {
        if (item instanceof SpannableObject) {
            getInstance().routingListener.ifPresentOrElse(output -> {
                        final SpannableObject object = (SpannableObject) item;
                        output.onRouteToSpannable(object.getTitle(), object.getText());
                    },
                    () -> addRoute((SpannableObject) item));
            return true;
        } else if (item instanceof CommentsObject) {
            getInstance().routingListener.ifPresentOrElse(output -> {
                final CommentsObject object = (CommentsObject) item;
                output.onRouteToComments(object.getPost());
            }, () -> addRoute((CommentsObject) item));
            return true;
        } else if (item instanceof RePostObject) {
            getInstance().routingListener.ifPresentOrElse(output -> {
                final RePostObject object = (RePostObject) item;
                output.onRouteToRePost(object.getPost());
            }, () -> addRoute((RePostObject) item));
            return true;
        }

        return false;
    }

    /*
     ========================================
             Category Routing Manager
      ========================================
     */

    public static String generateNavLink(@NonNull final String value) {
        return new Uri.Builder().scheme(SCHEME_NAV).authority(value).build().toString();
    }

    /**
     * Stacks the nav URI without routing it; it runs only when performRoute reaches it.
     */
    public static void addNavRoute(@NonNull final String value) {
        addRoute(new Uri.Builder().scheme(SCHEME_NAV).authority(value).build());
    }

    /**
     * Null values are ignored; anything else is stored as a parsed URI.
     */
    public static void addRoute(@Nullable final String value) {
        if (null != value) {
            addRoute(Uri.parse(value));
        }
    }

    public static void addRoute(@Nullable final Uri uri) {
        if (uri != null) {
            getInstance().stackRouting.push(uri);
        }
    }

    public static void addRoute(@Nullable final CODESContentObject object) {
        if (object != null) {
            getInstance().stackRouting.push(object);
        }
    }

    public static void addRoute(@Nullable final CustomObject item) {
        if (item != null) {
            getInstance().stackRouting.push(item);
        }
    }

    /**
     * True means performRoute has nothing to replay and would return false.
     */
    public static boolean isEmptyStack() {
        return getInstance().stackRouting.empty();
    }

    public static void clearStack() {
        // Logs the size before clearing, so the log shows how many deferred routes were discarded.
        Timber.d("clear stack %s", getInstance().stackRouting.size());
        getInstance().stackRouting.clear();
    }

    /**
     * Only the top entry is checked and at most one entry is removed, and only when it is a URI
     * whose decoded authority equals the argument.
     */
    public static void tryRemoveFromStack(@NonNull final String authority) {
        if (!getInstance().stackRouting.empty()) {
            Object object = getInstance().stackRouting.peek();
            if (object instanceof Uri) {
                Uri uri = (Uri) object;
                if (authority.equals(uri.getAuthority())) {
                    getInstance().stackRouting.pop();
                }
            }
        }
    }

    /**
     * Pops one entry per call; if the listener is still unset, routing pushes the entry back, so
     * it returns to the top of the stack.
     */
    public static boolean performRoute() {
        if (!getInstance().stackRouting.empty()) {
            Object object = getInstance().stackRouting.pop();
            if (object instanceof CODESContentObject) {
                return route((CODESContentObject) object);
            } else if (object instanceof Uri) {
                return route((Uri) object);
            } else if (object instanceof CustomObject) {
                return route((CustomObject) object);
            }
        }

        return false;
    }

    /**
     * Returns the live stack, so any change a caller makes to it changes which routes performRoute
     * replays.
     */
    public static Stack<Object> getStackRouting() {
        return getInstance().stackRouting;
    }

    /*
          Check whether the link uses an external scheme
     */
    public static boolean isExternalLink(@NonNull final String link) {
        if (link != null && link.length() > 0) {
            Uri uri = Uri.parse(link);
            return SCHEMES_EXTERNAL.contains(uri.getScheme());
        }

        return false;
    }

    /*==============================================
                 Parse uri segments
      ==============================================*/
    @Nullable
    private String parseFirstUriSegment(@NonNull Uri uri) {
        // Returns the decoded first segment, or null when the path is empty.
        return StreamSupport.stream(uri.getPathSegments()).findFirst().orElse(null);
    }

    @Nullable
    private String parseFirstEncodedUriSegment(@NonNull Uri uri) {
        // Re-encodes the decoded segment, which routeNavShare then decodes again before passing it
        // on.
        return StreamSupport.stream(uri.getPathSegments())
                .findFirst().map(Uri::encode).orElse(null);
    }

    @NonNull
    private String checkValidUrl(String scheme, String authority) {
        if (!URLUtil.isNetworkUrl(authority)) {
            if ("web".equals(scheme)) {
                authority = "http://" + authority;
            } else if ("webs".equals(scheme)) {
                authority = "https://" + authority;
            }
        }

        return authority;
    }

    /*         End Utility methods          */

    public static class Local {
        /**
         * Must equal the "local" key registered in setUpScheme for links built with it to reach
         * checkLocal.
         */
        public static final String SCHEME = "local";
        public static final String FACEBOOK = "facebook";
        public static final String LOGIN = "login";
        public static final String REGISTER = "register";
        public static final String RETURN_TO_LOGIN = "returntologin";
        public static final String PROFILE_EDIT = "profile_edit";
    }
}
