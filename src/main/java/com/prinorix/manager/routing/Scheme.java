/*
 * String constants used as Uri schemes in route building. BaseRoutingListener, for example, sets
 * these as the scheme and puts the id in the authority.
 */
package com.prinorix.manager.routing;

import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class Scheme {

    /**
     * Lint-only value set with source retention. A new scheme must be listed here as well as
     * declared.
     */
    @StringDef({NAV, SEARCH, SHOW, BOOK, VIDEO, STATION, PLAYLIST, COLLECTION, WEB, EPISODE, GAME, APP, APPS, IMAGE,
    POST, HASH_TAG, CATEGORY, LINK, USER, FORM, HTTP, HTTPS, EASTER_EGG, SECTION, LOCAL, WEBS})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Routing{}

    public static final String NAV = "nav";
    public static final String SEARCH = "search";
    public static final String SHOW = "show";
    public static final String BOOK = "book";
    public static final String VIDEO = "video";
    public static final String STATION = "station";
    public static final String PLAYLIST = "playlist";
    public static final String COLLECTION = "collection";
    public static final String WEB = "web";
    public static final String WEBS = "webs";
    public static final String EPISODE = "episode";
    public static final String GAME = "game";
    public static final String APP = "app";
    public static final String APPS = "apps";
    public static final String IMAGE = "image";
    public static final String POST = "post";
    public static final String HASH_TAG = "hashtag";
    public static final String CATEGORY = "category";
    public static final String LINK = "link";
    public static final String USER = "user";
    public static final String FORM = "form";
    /**
     * HTTP and HTTPS are the standard web schemes. They sit alongside the app's own schemes so
     * that web URLs and internal routes share one set of values.
     */
    public static final String HTTP = "http";
    public static final String HTTPS = "https";
    public static final String EASTER_EGG = "easteregg";
    public static final String SECTION = "section";
    public static final String LOCAL = "local";

    /**
     * Prevents instantiation of this constants holder.
     */
    private Scheme() {}
}
