/*
 * Abstract base for content entities filled by Gson, holding their shared metadata: ids, names,
 * parent, descriptions, image URLs, string-encoded flags, availability window, categories and
 * packages. Many getters normalize lazily: empty strings become null, missing lists become new
 * empty lists, and string flags are parsed as booleans. Several getters write the normalized value
 * back into the field, so later reads return it unchanged. Image getters chain: getOverlayUrl
 * falls back to the banner, then the widescreen image, then getThumbnailUrl, which itself may swap
 * in the premium thumbnail.
 */
package com.prinorix.entity;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.prinorix.app.App;
import com.prinorix.entity.row.Gamification;
import com.prinorix.entity.social.CODESCategory;
import com.prinorix.manager.thumbnail.ThumbnailFormat;
import com.prinorix.manager.thumbnail.ThumbnailFormatFactory;
import com.prinorix.utils.Utils;
import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import java8.util.Optional;

public abstract class CODESContentObject implements CODESObject {

  public static final String KEY_CATEGORY = "category";
  public static final String KEY_ID = "id";
  public static final String KEY_LAST_ACCESSED = "last_watched";
  /**
   * Null means the payload gave no value; getAgeRestricted treats it as false.
   */
  private Boolean ageRestricted;
  private String approved;
  @Nullable
  private String availabilityEndDate;
  @Nullable
  private String availabilityStartDate;
  @SerializedName("banners")
  private ArrayList<String> banners;
  @SerializedName("short_description")
  private String brief;
  private List<CODESCategory> categories;
  private String category;
  private int contentIndex;
  @SerializedName("long_description")
  private String description;
  @Nullable
  private Boolean disableFreeToPlay;
  private String displayType;
  private Gamification gamification;
  /**
   * hasAds and hasCues are strings rather than booleans; hasCues() reads hasCues first and uses
   * hasAds only when hasCues is empty.
   */
  private String hasAds;
  private String hasCues;
  private String id;
  // Represents when the content was last watched, in seconds.
  @Nullable
  private Long lastWatched;
  private String name;
  private String overlayUrl;
  private List<CODESContentObject> packages;
  private String parentId;
  private String parentName;
  private String parentType;
  /**
   * A string flag: isPremium compares it to "true" ignoring case, and getThumbnailUrl uses
   * Boolean.parseBoolean, which is also case-insensitive.
   */
  @SerializedName("premium_content")
  private String premium;
  @SerializedName("premium_thumbnail")
  private String premiumThumbnailUrl;
  /**
   * When null, getPrimaryId falls back to the id, but isFavorite reads this field directly.
   */
  private String primaryId;
  private String shareUrl;
  @Nullable
  private String thumbnailFormat;
  /**
   * A helper field used to cache the ThumbnailFormat object, so that a new one is not
   * created on each call.
   */
  @Nullable
  private transient ThumbnailFormat thumbnailFormatCache;
  private String thumbnailUrl;
  private int totalResults;
  private String widescreenThumbnailUrl;
  private boolean isAddedToPlaylist = false;

  @Nullable
  @Override
  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  @Nullable
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  @Nullable
  public String getParentName() {
    return parentName;
  }

  @Nullable
  public String getParentId() {
    return parentId;
  }

  @Nullable
  public String getParentType() {
    return parentType;
  }

  @Nullable
  public String getThumbnailUrl() {
    // Normalizes in place: an empty URL is stored back as null.
    if (TextUtils.isEmpty(thumbnailUrl)) {
      thumbnailUrl = null;
    }

    // The premium swap writes into thumbnailUrl itself. With premium "TRUE" and
    // premiumThumbnailUrl "p.png", this and every later call return "p.png", and the original
    // thumbnail is no longer held here. With premium "yes", parseBoolean gives false and the own
    // URL is kept.
    if (!TextUtils.isEmpty(premiumThumbnailUrl) && !TextUtils.isEmpty(premium) && Boolean.parseBoolean(premium)) {
      thumbnailUrl = premiumThumbnailUrl;
    }

    return thumbnailUrl;
  }

  public void setThumbnailUrl(String thumbnailUrl) {
    this.thumbnailUrl = thumbnailUrl;
  }

  @Nullable
  public String getWidescreenThumbnailUrl() {
    if (TextUtils.isEmpty(widescreenThumbnailUrl)) {
      widescreenThumbnailUrl = null;
    }
    return widescreenThumbnailUrl;
  }

  public void setWidescreenThumbnailUrl(String widescreenThumbnailUrl) {
    this.widescreenThumbnailUrl = widescreenThumbnailUrl;
  }

  @Nullable
  public String getOverlayUrl() {
    // The first non-null source is stored in overlayUrl, so once resolved, later changes to
    // banners or thumbnails do not affect it. For example, with an empty overlay, no banners and
    // an empty widescreen URL, the result is getThumbnailUrl().
    if (TextUtils.isEmpty(overlayUrl)) {
      overlayUrl = null;
    }

    if (overlayUrl == null) {
      overlayUrl = getBannerUrl();
    }

    if (overlayUrl == null) {
      overlayUrl = getWidescreenThumbnailUrl();
    }

    if (overlayUrl == null) {
      overlayUrl = getThumbnailUrl();
    }

    return overlayUrl;
  }

  public void setOverlayUrl(String overlayUrl) {
    this.overlayUrl = overlayUrl;
  }

  @Nullable
  public String getBannerUrl() {
    // Only the first banner is considered. A list whose first entry is empty yields null even if
    // later entries are set.
    if (banners == null || banners.size() == 0 || banners.get(0).length() == 0) {
      return null;
    }
    return banners.get(0);
  }

  @Nullable
  public String getPremiumThumbnailUrl() {
    if (TextUtils.isEmpty(premiumThumbnailUrl)) {
      premiumThumbnailUrl = null;
    }
    return premiumThumbnailUrl;
  }

  public void setPremiumThumbnailUrl(String premiumThumbnailUrl) {
    this.premiumThumbnailUrl = premiumThumbnailUrl;
  }

  @Nullable
  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  @Nullable
  public String getBrief() {
    return brief;
  }

  public void setBrief(String brief) {
    this.brief = brief;
  }

  @Nullable
  public String getDescriptionOrBrief() {
    // An empty description, not only a null one, falls back to the brief.
    return !TextUtils.isEmpty(getDescription()) ? getDescription() : getBrief();
  }

  @NonNull
  public String getCategory() {
    // Stores "0" into the field for a null or empty category, which is how the @NonNull contract
    // holds.
    if (TextUtils.isEmpty(category)) {
      category = "0";
    }
    return category;
  }

  public void setCategory(String category) {
    this.category = category;
  }

  @NonNull
  public ThumbnailFormat getThumbnailFormat() {
    // Built from whatever thumbnailFormat holds at the first call; setThumbnailFormat does not
    // rebuild the cache afterwards. Because the cache is transient, it starts null again after
    // Java deserialization and is recreated on demand.
    if (thumbnailFormatCache == null) {
      thumbnailFormatCache = ThumbnailFormatFactory.create(thumbnailFormat);
    }
    return thumbnailFormatCache;
  }

  public void setThumbnailFormat(@Nullable final String thumbnailFormat) {
    this.thumbnailFormat = thumbnailFormat;
  }

  /**
   * Get the total results.
   */
  public int getTotalResults() {
    return totalResults;
  }

  public void setTotalResults(int totalResults) {
    this.totalResults = totalResults;
  }

  public long getLastWatchedMillis() {
    // A stored 90 gives 90000 ms; a null value gives 0.
    return TimeUnit.SECONDS.toMillis(getLastWatchedSec());
  }

  public void setLastWatchedMillis(final long millis) {
    // Truncates to whole seconds: 1999 ms is stored as 1, so reading back gives 1000 ms.
    this.lastWatched = TimeUnit.MILLISECONDS.toSeconds(millis);
  }

  public long getLastWatchedSec() {
    return lastWatched != null ? lastWatched : 0;
  }

  public boolean isPremium() {
    // Only "true", in any letter case, counts; null gives false.
    return "true".equalsIgnoreCase(premium);
  }

  public boolean isApproved() {
    return approved != null && approved.equalsIgnoreCase("true");
  }

  public boolean isFavorite() {
    // Returns false when the app graph or its local content manager is unavailable, or when no
    // explicit primaryId was set. The id fallback in getPrimaryId is not used here.
    if (App.graph() != null && App.graph().localContentManager() != null && primaryId != null) {
      return App.graph().localContentManager().isFavorite(primaryId);
    }
    return false;
  }

  public boolean isAddedToPlaylist() {
    return isAddedToPlaylist;
  }

  public void setAddedToPlaylist(boolean addedToPlaylist) {
    isAddedToPlaylist = addedToPlaylist;
  }

  public int getContentIndex() {
    return contentIndex;
  }

  public void setContentIndex(int contentIndex) {
    this.contentIndex = contentIndex;
  }

  /**
   * A missing value counts as not restricted.
   */
  public boolean getAgeRestricted() {

    if(ageRestricted == null)
      return false;

    return ageRestricted;
  }

  public void setAgeRestricted(final Boolean ageRestricted) {
    this.ageRestricted = ageRestricted;
  }

  public void setPrimaryId(final String primaryId) {
    this.primaryId = primaryId;
  }

  @Nullable
  public String getPrimaryId() {
    // Falls back to getId(), which subclasses such as Avatar may override.
    return primaryId == null ? getId() : primaryId;
  }

  public void setDisplayType(final String displayType) {
    this.displayType = displayType;
  }

  public boolean isDisplayType(final String displayType) {
    // A stored "Header" matches DisplayType.HEADER ("header") because the comparison ignores case.
    // An empty or null argument always gives false.
    return !TextUtils.isEmpty(displayType) && this.displayType != null && this.displayType.equalsIgnoreCase(displayType);
  }

  /**
   * String constants for isDisplayType. With SOURCE retention the annotation exists only at
   * compile time.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface DisplayType {

    String FOLLOW_LIST = "follow_list";
    String HEADER = "header";
    String LEADER = "leader";
    String PROFILE = "profile";
    String STATS = "stats";
  }

  public void setCategories(final List<CODESCategory> categories) {
    this.categories = categories;
  }

  @NonNull
  public List<CODESCategory> getCategories() {
    // The created list is stored, so items a caller adds to the returned list stay on this object.
    if (categories == null) {
      categories = new ArrayList<>();
    }
    return categories;
  }

  @NonNull
  public List<CODESContentObject> getPackages() {
    // Same lazy creation as getCategories: the returned list is the one held by this object.
    if (packages == null) {
      packages = new ArrayList<>();
    }
    return packages;
  }

  public void setPackages(final List<CODESContentObject> packages) {
    this.packages = packages;
  }

  public String getShareUrl() {
    return shareUrl;
  }

  public void setShareUrl(final String shareUrl) {
    this.shareUrl = shareUrl;
  }

  public void setParentId(final String parentId) {
    this.parentId = parentId;
  }

  public boolean hasCues() {
    // With hasCues "" and hasAds "true", the result is true; with hasCues "false" and hasAds
    // "true", it is false, because a non-empty hasCues decides alone.
    return !TextUtils.isEmpty(hasCues) ? Boolean.parseBoolean(hasCues) : !TextUtils.isEmpty(hasAds) && Boolean.parseBoolean(hasAds);
  }

  public void setParentName(final String parentName) {
    this.parentName = parentName;
  }

  /**
   * Wraps the nullable field in the java8.util Optional backport, so callers handle absence
   * explicitly.
   */
  public Optional<Gamification> getGamification() {
    return Optional.ofNullable(gamification);
  }

  public void setGamification(final Gamification gamification) {
    this.gamification = gamification;
  }

  public long getAvailabilityStartDateMillis() {
    // A start date of "1600" gives 1,600,000 ms.
    long availabilityStartDateSec = Utils.parseLongValue(availabilityStartDate, -1L);
    if (availabilityStartDateSec != -1L) {
      return TimeUnit.SECONDS.toMillis(availabilityStartDateSec);
    }
    return -1L;
  }

  public long getAvailabilityEndDateMillis() {
    long availabilityEndDateSec = Utils.parseLongValue(availabilityEndDate, -1L);
    if (availabilityEndDateSec != -1L) {
      return TimeUnit.SECONDS.toMillis(availabilityEndDateSec);
    }
    return -1L;
  }

  public boolean isDisableFreeToPlay() {
    // Null counts as false.
    return disableFreeToPlay != null && disableFreeToPlay;
  }

}
