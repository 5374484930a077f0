/*
 * Describes one content row of a section as read from the plist: where to fetch it (endpoint,
 * method, parameters), how to draw it (style, format, icon) and what kind of content it holds.
 * Much behaviour is derived from the type string: predicates tell callers whether the row holds
 * favorites, comments, follows and so on, and from those whether it skips the cache, needs a
 * signed-in user or allows swipe-to-refresh. The thumbnail format is built lazily from the format
 * string and cached.
 */
package com.prinorix.manager.configuration;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.prinorix.entity.row.Gamification;
import com.prinorix.manager.configuration.plist.PListField;
import com.prinorix.manager.thumbnail.ThumbnailFormat;
import com.prinorix.manager.thumbnail.ThumbnailFormatFactory;

import java.io.Serializable;
import java.util.Map;

public final class Row extends BaseConfigEntity implements Serializable, NetworkRequest, Cloneable {

    /**
     * Style values matched against the style field; the type constants below are matched against
     * type.
     */
    public static final String STYLE_SLIDER = "slider";
    public static final String STYLE_TABLE = "table";
    public static final String STYLE_FEED = "feed";
    public static final String STYLE_GRID = "grid";
    private static final String TYPE_FAVORITES = "favorites";
    private static final String TYPE_NOTIFICATIONS = "notifications";
    private static final String TYPE_POLL_OPTIONS = "get_poll_options";
    private static final String TYPE_RECENT = "recent";
    private static final String TYPE_COMMENTS = "comments";
    private static final String TYPE_PLAYLISTS = "playlists";
    private static final String TYPE_FOLLOWERS = "followers";
    private static final String TYPE_FOLLOWING = "following";
    private static final String TYPE_CHARACTERS = "characters";

    @PListField("title")
    private String title;
    @PListField("type")
    private String type;
    @PListField("endpoint")
    private String endpoint;
    @PListField("method")
    private String method;
    @PListField(mapOf = String.class, value = "parameters")
    private Map<String, String> parameters;
    @PListField(mapOf = String.class, value = "redirect_parameters")
    private Map<String, String> redirectParameters;
    @PListField("style")
    private String style;
    @PListField("filter")
    private String filter;
    @PListField("format")
    private String format;
    @PListField("auto_advance")
    private Boolean autoAdvance;
    @PListField("detail")
    private Section detail;
    @PListField("authenticated")
    private Boolean authenticated;
    @PListField("local_store")
    private Boolean localStore;
    @PListField("allow_sync")
    private Boolean allowSync;
    @PListField("icon")
    private String icon;
    @PListField("insert_user_posts")
    private Boolean insertUserPosts;
    /**
     * Not read from the plist; set through setSection.
     */
    private String section;
    private Gamification gamification;

    /**
     * Cache for getFormat; stays null until the first call.
     */
    @Nullable
    private ThumbnailFormat thumbnailFormatObj;

    @SuppressWarnings("unused")
    public void setSection(String section) {
        this.section = section;
    }

    @Nullable
    public String getSection() {
        return section;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getMethod() {
        return method;
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    /**
     * Returns redirectParameters, the same map as getRedirectParameters.
     */
    public Map<String, String> getExtendedParameters() {
        return redirectParameters;
    }

    public String getStyle() {
        // A missing style becomes an empty string, so callers can compare it without a null check;
        // the isStyle methods below test the raw field instead.
        return style == null ? "" : style;
    }

    public String getFilter() {
        return filter;
    }

    public Boolean getAutoAdvance() {
        // A missing auto_advance counts as false.
        return autoAdvance == null ? false : autoAdvance;
    }

    public Section getDetail() {
        return detail;
    }

    public Map<String, String> getRedirectParameters() {
        return redirectParameters;
    }

    public Boolean getAuthenticated() {
        return authenticated;
    }

    public Boolean getLocalStore() {
        return localStore;
    }

    @NonNull
    public ThumbnailFormat getFormat() {
        // Built from format on the first call only; later calls return the cached object, so
        // format is read once per instance.
        if (thumbnailFormatObj == null)
            thumbnailFormatObj = ThumbnailFormatFactory.create(format);

        return thumbnailFormatObj;
    }

    public Boolean getAllowSync() { return allowSync; }

    public boolean containsFavorites() {
        return TYPE_FAVORITES.equals(type);
    }

    public boolean containsPollOptions() {
        return TYPE_POLL_OPTIONS.equals(type);
    }

    public boolean containsRecents() {
        return TYPE_RECENT.equals(type);
    }

    public boolean containsComments() {
        return TYPE_COMMENTS.equals(type);
    }

    public boolean containsPlaylists() {
        return TYPE_PLAYLISTS.equals(type);
    }

    public boolean containsNotifications() {
        return TYPE_NOTIFICATIONS.equals(type);
    }

    public boolean notSaveInCache() {
        // True for followers, following, comments, playlists and favorites rows; e.g. a row of
        // type "recent" returns false.
        return (containsFollows() || containsComments() || containsPlaylists() || containsFavorites());
    }

    public boolean isContainCharacters() {
        return TYPE_CHARACTERS.equals(type);
    }

    public boolean containsFollows() {
        return (TYPE_FOLLOWERS.equals(type) ||
                TYPE_FOLLOWING.equals(type));
    }

    public boolean supportSwipeToRefresh() {
        // Only poll-option and comment rows turn swipe-to-refresh off; a null type returns true.
        return !TYPE_POLL_OPTIONS.equals(type) && !TYPE_COMMENTS.equals(type);
    }

    public boolean forAuthenticatedUser() {
        // True for playlists, favorites and recent rows; a null type gives false.
        return TYPE_PLAYLISTS.equals(type) || TYPE_FAVORITES.equals(type) || TYPE_RECENT.equals(type);
    }

    public boolean isStyleSlider() {
        return STYLE_SLIDER.equals(style);
    }

    public boolean isStyleTable() {
        return STYLE_TABLE.equals(style);
    }

    public boolean isStyleGrid() {
        return STYLE_GRID.equals(style);
    }

    @Override
    protected Row clone() throws CloneNotSupportedException {
        // Object.clone makes a shallow copy, so the copy shares the parameter maps, detail section
        // and cached thumbnail format with the original.
        return (Row) super.clone();
    }

    void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public boolean isInsertUserPosts() {
        // A missing insert_user_posts counts as false.
        return insertUserPosts != null ? insertUserPosts : false;
    }

    @Nullable
    public Gamification getGamification() { return gamification; }

    @Override
    public boolean isValid() {
        // Every row reports itself valid, whatever its fields hold.
        return true;
    }
}
