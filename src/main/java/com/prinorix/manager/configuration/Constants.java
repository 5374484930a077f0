/*
 * A flat set of app-wide settings read from configuration keys: feature flags, limits, links,
 * identifiers for outside services and file names. Every flag and number is stored boxed so that
 * an absent key stays null, and the getters turn null into false or 0. Some feature checks also
 * consult the current theme through ConfigurationManager.getTheme(), or Common.isTV(), so their
 * answer depends on state outside this object. A theme that is absent counts as neither minimal
 * nor banner-enabled.
 */
package com.prinorix.manager.configuration;

import android.support.annotation.Nullable;

import com.prinorix.app.Common;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.plist.PListField;

public final class Constants extends FieldReferenceSource {
	
	@PListField("app_id")
	private String appId;
	
	@PListField("app_store_link")
	private String appStoreLink;
	
	@PListField("content_state_lock_enabled")
	private Boolean contentStateLockEnabled;

	@PListField("content_completed_progress_lock_enabled")
	private Boolean contentCompletedProgressLockEnabled;
	
	@PListField("content_level_lock_disabled")
	private Boolean contentLevelLockDisabled;

	@PListField("empty_controllers_header_enabled")
	private Boolean emptyControllersHeaderEnabled;
	
	@PListField("anonymous_resume_enabled")
	private Boolean anonymousResumeEnabled;

	@PListField("edge_margin")
	private Integer edgeMargin;

	@PListField("vast_enabled")
	private Boolean vastEnabled;
	
	@PListField("assets_suggestions_enabled")
	private Boolean assetsSuggestionsEnabled;
	
	/**
	 * Read through getAssetsSuggestionMax, which reports 0 if unset; isAssetsSuggestionsEnabled is
	 * checked separately and does not consider this limit.
	 */
	@PListField("assets_suggestions_max")
	private Integer assetsSuggestionMax;

	@PListField("age_restrictions_enabled")
	private Boolean ageRestrictionsEnabled;
	
	@PListField("website_link")
	private String websiteLink;
	
	@PListField("discover_link")
	private String discoverLink;
	
	@PListField("discover_link_tablet")
	private String discoverLinkTablet;
	
	@PListField("age_gate_enabled")
	private Boolean ageGateEnabled;

	/**
	 * Float limits: getDownloadMax and getDownloadLife report 0 for a missing key, so a caller
	 * cannot tell an unset limit from an explicit 0.
	 */
	@PListField("download_max")
	private Float downloadMax;
	
	@PListField("download_life")
	private Float downloadLife;
	
	@PListField("downloads_enabled")
	private Boolean downloadsEnabled;
	
	@PListField("premium_enabled")
	private Boolean premiumEnabled;

	@PListField("premium_subscription_id")
	private String premiumSubscriptionId;

	@PListField("radio_details_path")
	private String radioDetailsPath;

	@PListField("radio_subscription_id")
	private String radioSubscriptionId;

	@PListField("static_root_path")
	private String staticRootPath;
	
	@PListField("forgot_password_path")
	private String forgotPasswordPath;
	
	@PListField("avatar_max")
	private Integer avatarMax;
	
	@PListField("default_thumbnail_format")
	private String defaultThumbnailFormat;
	
	@PListField("profile_enabled")
	private Boolean profileEnabled;
	
	/**
	 * Same null-to-0 rule as the download limits; with both keys missing, getRecordMin and
	 * getRecordMax both return 0.
	 */
	@PListField("record_min")
	private Float recordMin;
	
	@PListField("record_max")
	private Float recordMax;
	
	@PListField("record_upload_enabled")
	private Boolean recordUploadEnabled;
	
	@PListField("favorites_max")
	private Integer favoritesMax;
	
	@PListField("favorites_enabled")
	private Boolean favoritesEnabled;
	
	@PListField("gamification_enabled")
	private Boolean gamificationEnabled;
	
	@PListField("social_pull_to_refresh_enabled")
	private Boolean socialPullToRefreshEnabled;

	@PListField("search_max")
	private Integer searchMax;
	
    @PListField("playlists_enabled")
    private Boolean playListsEnabled;

	/**
	 * getSliderAutoAdvanceInterval returns 0 when this is missing; this class fixes no unit for
	 * it.
	 */
	@PListField("slider_auto_advance_interval")
	private Integer sliderAutoAdvanceInterval;

	@PListField("use_local_premium_html")
	private Boolean useLocalPremiumHtml;
	
	/**
	 * A plain Integer from configuration; getUploadTimeout returns 0 if the key is absent and
	 * applies no unit here.
	 */
	@PListField("upload_timeout")
	private Integer uploadTimeout;
	
	@PListField("flurry_api_key")
	private String flurryApiKey;
	
	@PListField("flurry_api_key_android")
	private String flurryApiKeyAndroid;
	
	@PListField("flurry_api_key_tv")
	private String flurryApiKeyTv;
	
	@PListField("has_offers_id")
	private String hasOffersId;
	
	@PListField("has_offers_key")
	private String hasOffersKey;
	
	@PListField("facebook_app_id")
	private String facebookAppId;
	
	@PListField("appirator_enabled")
	private Boolean appiratorEnabled;
	
	@PListField("fabric_enabled")
	private Boolean fabricEnabled;
	
	@PListField("gcm_sender_id")
	private String gcmSenderId;
	
	@PListField("data_file_name")
	private String dataFileName;

	/**
	 * The field name keeps its spelling in isWebSoketEnabled, while the key it is read from is
	 * websockets_enabled.
	 */
	@PListField("websockets_enabled")
	private Boolean webSoketEnabled;

	@PListField("jump_enabled")
	private Boolean jumpEnabled;
	
	@PListField("demo_mode_enabled")
	private Boolean demoModeEnabled;
	
	@PListField("checkout_domain")
	private String checkoutDomain;
	
	@PListField("cast_enabled")
	private Boolean castEnabled;
	
	/**
	 * This ID also gates isCastEnabled: without it, casting reports false whatever cast_enabled
	 * says.
	 */
	@PListField("google_cast_id")
	private String googleCastID;
	
	@PListField("push_require_email_enabled")
	private Boolean pushRequireEmailEnabled;
	
	@PListField("episode_detail_view_enabled")
	private Boolean episodeDetailsViewEnabled;

	@PListField("video_rotation_enabled")
	private Boolean videoRotationEnabled;

	@PListField("social_network_enabled")
	private Boolean socialNetworkEnabled;

	@PListField("tizen_id")
	private String tizenID;
	
	@PListField("tizen_channel")
	private String tizenChannel;

	@PListField("hide_overlays_on_home")
	private Boolean hideOverlaysOnHome;


	@Nullable
	public String getAppId() {
		return appId;
	}
	
	@Nullable
	public String getAppStoreLink() {
		return appStoreLink;
	}
	
	@Nullable
	public String getFlurryApiKey() {
		return flurryApiKey;
	}
	
	@Nullable
	public String getRadioDetailsPath() {
		return radioDetailsPath;
	}
	
	@Nullable
	public String getFlurryApiKeyTv() {
		return flurryApiKeyTv;
	}
	
	@Nullable
	public String getFacebookAppId() {
		return facebookAppId;
	}
	
	@Nullable
	public String getHasOffersId() {
		return hasOffersId;
	}
	
	@Nullable
	public String getHasOffersKey() {
		return hasOffersKey;
	}
	
	/**
	 * Most flag getters use this ternary pattern, in which a missing key means false.
	 */
	public boolean isAppiratorEnabled() {
		return appiratorEnabled != null ? appiratorEnabled : false;
	}
	
	public boolean isFabricEnabled() {
		return fabricEnabled != null ? fabricEnabled : false;
	}

	public boolean isDownloadsEnabled() {
		// All three must hold: the theme is not in minimal-details mode, the device is not a TV,
		// and downloads_enabled is true. An absent theme maps to false here, so it does not block
		// downloads, but a missing flag does.
		return !ConfigurationManager.getTheme().map(Theme::isGeneralShowMinimalDetails).orElse(false) // Themes hide downloads in minimal mode.
				&& !Common.isTV()
		       	&& downloadsEnabled != null && downloadsEnabled;
	}
	
	public boolean isAgeGateEnabled() {
		return ageGateEnabled != null ? ageGateEnabled : false;
	}
	
	@Nullable
	public String getPremiumSubscriptionId() {
		return premiumSubscriptionId;
	}
	
	@Nullable
	public String getRadioSubscriptionId() {
		return radioSubscriptionId;
	}
	
	@Nullable
	public String getStaticRootPath() {
		return staticRootPath;
	}
	
	@Nullable
	public String getForgotPasswordPath() {
		return forgotPasswordPath;
	}

	/**
	 * Numeric getters follow the same pattern with 0 as the fallback; for example, no edge_margin
	 * key gives 0.
	 */
	public int getEdgeMargin() {
		return edgeMargin != null ? edgeMargin : 0;
	}


	public float getDownloadLife() {
		return downloadLife != null ? downloadLife : 0;
	}

	public float getDownloadMax() {
		return downloadMax != null ? downloadMax : 0;
	}

	public float getRecordMin() {
		return recordMin != null ? recordMin : 0;
	}

	public float getRecordMax() {
		return recordMax != null ? recordMax : 0;
	}

	@Nullable
	public String getDataFileName() {
		return dataFileName;
	}
	
	public int getSearchMax() {
		return searchMax != null ? searchMax : 0;
	}
	
	public int getAvatarMax() {
		return avatarMax != null ? avatarMax : 0;
	}

	@Nullable
	public String getDefaultThumbnailFormat() {
		return "widescreen";
	}
	
	public int getFavoritesMax() {
		return favoritesMax != null ? favoritesMax : 0;
	}

	public int getSliderAutoAdvanceInterval() {
		return sliderAutoAdvanceInterval != null ? sliderAutoAdvanceInterval : 0;
	}

	public boolean isUseLocalPremiumHtml() {
		return useLocalPremiumHtml != null ? useLocalPremiumHtml : false;
	}
	
	
	@Nullable
	public String getWebsiteLink() {
		return websiteLink;
	}
	
	@Nullable
	public String getDiscoverLink() {
		return discoverLink;
	}
	
	@Nullable
	public String getDiscoverLinkTablet() {
		return discoverLinkTablet;
	}
	
	
	public int getUploadTimeout() {
		return uploadTimeout != null ? uploadTimeout : 0;
	}
	
	/**
	 * Favorites are hidden only when the theme shows minimal details and the caller is not itself
	 * in minimal details. With a minimal theme, inMinimalDetails false gives true inside the map,
	 * and the negation then disables favorites. True keeps them, subject to favorites_enabled. The
	 * argument is unboxed only in that minimal-theme case, so passing null there throws
	 * NullPointerException.
	 */
	public boolean isFavoritesEnabled(Boolean inMinimalDetails) {
		return !ConfigurationManager.getTheme().map(Theme::isGeneralShowMinimalDetails).map(showMinimal -> showMinimal && !inMinimalDetails).orElse(false) // Themes hide favorites in minimal mode
				&& favoritesEnabled != null && favoritesEnabled;
	}

	/**
	 * Same gating as downloads: no minimal-details theme, no TV, and playlists_enabled set to
	 * true.
	 */
	public boolean isPlayListsEnabled() {
		return !ConfigurationManager.getTheme().map(Theme::isGeneralShowMinimalDetails).orElse(false) // Themes hide playlists in minimal mode.
				&& !Common.isTV()
				&& playListsEnabled != null && playListsEnabled;
	}
	
	/**
	 * TV devices never get suggestions, whatever the configured flag says.
	 */
	public boolean isAssetsSuggestionsEnabled() {
		if (Common.isTV()) {
			return false;
		}
		return assetsSuggestionsEnabled != null ? assetsSuggestionsEnabled : false;
	}
	
	public boolean isRecordUploadEnabled() {
		return recordUploadEnabled != null ? recordUploadEnabled : false;
	}

	public boolean isProfileEnabled() {
		return profileEnabled != null ? profileEnabled : false;
	}

	public boolean isEpisodeDetailsViewEnabled() {
		boolean enabled = episodeDetailsViewEnabled != null ? episodeDetailsViewEnabled : false;
		// The configured flag is then cleared when the theme enables its banner; with no theme,
		// the banner lookup falls back to false and the flag stands.
		enabled &= !ConfigurationManager.getTheme().map(Theme::isBannerEnabled).orElse(false);

		return enabled;
	}
	
	public boolean isVastEnabled() {
		return vastEnabled != null ? vastEnabled : false;
	}

	public boolean isAnonymousResumeEnabled() {
		return anonymousResumeEnabled != null ? anonymousResumeEnabled : false;
	}
	
	public int getAssetsSuggestionMax() {
		return assetsSuggestionMax != null ? assetsSuggestionMax : 0;
	}
	
	public boolean isDemoModeEnabled() {
		return demoModeEnabled != null ? demoModeEnabled : false;
	}
	
	public boolean isJumpEnabled() {
		return jumpEnabled != null ? jumpEnabled : false;
	}

	public boolean isWebSoketEnabled() {
		return webSoketEnabled != null ? webSoketEnabled : false;
	}

	@Nullable
	public String getGcmSenderId() {
		return gcmSenderId;
	}
	
	@Nullable
	public String getFlurryApiKeyAndroid() {
		return flurryApiKeyAndroid;
	}
	
	@Nullable
	public String getCheckoutDomain() {
		return checkoutDomain;
	}
	
	@Nullable
	public String getTizenID() {
		return tizenID;
	}
	
	@Nullable
	public String getTizenChannel() {
		return tizenChannel;
	}
	
	/**
	 * A cast ID is required first, so cast_enabled set to true with no google_cast_id still yields
	 * false.
	 */
	public boolean isCastEnabled() {
		if (getGoogleCastID() == null) {
			return false;
		}
		return castEnabled != null ? castEnabled : false;
	}
	
	@Nullable
	public String getGoogleCastID() {
		return googleCastID;
	}
	
	public boolean isAgeRestrictionsEnabled() {
		return ageRestrictionsEnabled != null ? ageRestrictionsEnabled : false;
	}
	
	public boolean isPremiumEnabled() {
		return premiumEnabled != null ? premiumEnabled : false;
	}
	
	public boolean isPushRequireEmailEnabled() {
		return pushRequireEmailEnabled != null ? pushRequireEmailEnabled : false;
	}
	
	/**
	 * The debug switch wins over configuration; otherwise a missing key reads as false.
	 */
	public boolean isSocialPullToRefreshEnabled() {
		if (Common.DEBUG_SOCIAL) {
			// Enable the refresh when debugging the social api.
			return true;
		}
		
		if (socialPullToRefreshEnabled == null) {
			return false;
		}

		return socialPullToRefreshEnabled;
	}

	/**
	 * The explicit null check gives the same result as the ternary getters: missing means false.
	 */
	public boolean isSocialNetworkEnabled() {
		if (socialNetworkEnabled == null) {
			return false;
		}

		return socialNetworkEnabled;
	}
	
	public boolean isGamificationEnabled() {
		return gamificationEnabled != null ? gamificationEnabled : false;
	}

	/**
	 * Same null-to-false rule as the is-prefixed getters, despite the name.
	 */
	public boolean videoRotationEnabled() {
		return videoRotationEnabled == null ? false : videoRotationEnabled;
	}

    public boolean isContentCompletedProgressLockEnabled() {
        return contentCompletedProgressLockEnabled != null ? contentCompletedProgressLockEnabled : false;
    }

	/**
	 * The short-circuit && checks for null before unboxing, giving the same null-to-false result
	 * as the ternary getters above.
	 */
	public boolean isEmptyControllersHeaderEnabled() {
		return emptyControllersHeaderEnabled != null && emptyControllersHeaderEnabled;
	}

	/**
	 * Inverted sense: true here means the lock is disabled, and a missing key returns false,
	 * meaning not disabled.
	 */
	public boolean isContentLevelLockDisabled() {
		return contentLevelLockDisabled != null && contentLevelLockDisabled;
	}

	public boolean isContentStateLockEnabled() {
		return contentStateLockEnabled != null && contentStateLockEnabled;
	}

	/**
	 * Null-safe && again, so a missing hide_overlays_on_home key returns false.
	 */
	public boolean hideOverlaysOnHome() {
		return hideOverlaysOnHome != null && hideOverlaysOnHome;
	}
}
