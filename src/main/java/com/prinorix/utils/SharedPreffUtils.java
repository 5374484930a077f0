/*
 * Stores and reads the app's persisted settings as static accessors over six Android
 * SharedPreferences files: a general file, plus separate files for menu toggles, launch markers,
 * message configuration, update state and Firebase push data. Each group has a private getter that
 * opens its file through App.getInstance() on every call, so the application object must exist
 * before any method runs. Most writes go through apply(), which updates the in-memory values at
 * once and writes to disk later. Message configuration maps round-trip as JSON through one shared
 * Gson instance. The user password is the one value kept only in a static field.
 */
package com.prinorix.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.prinorix.app.App;
import com.prinorix.app.Common;
import com.prinorix.entity.message.Message;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class SharedPreffUtils {

	/**
	 * File names passed to getSharedPreferences; renaming any of them makes the app read an empty
	 * file and lose every value saved under the old name.
	 */
	private static final String PREFS_NAME = "TG";
	private static final String FCM_PREFS_NAME = "GCM";
    private static final String UPDATE_PREFS_NAME = "Update";

	/**
	 * Params
	 */
	private static final String P_FIRST_LAUNCH = "param_first_launch";
	/**
	 * Key strings are the names values are saved under, so changing one strands data already
	 * stored on devices.
	 */
	private static final String P_TOKEN = "auth_token";
	private static final String P_TOKEN_EXPIRES = "expires";
	private static final String P_DISABLE_RADIO = "disabled_radio";
	/**
	 * Despite the key text, the stored value is "YES" when external links are disabled, as written
	 * by setDisableExternalLink.
	 */
	private static final String P_DISABLE_EXTERNAL_LINK = "enable_external";
	private static final String P_PARENT_CONTROL = "preschoolLock";
	private static final String P_PARENT_EMAIL_ADDRESS = "parentsEmailAddress";
	private static final String P_MESSAGE_CONFIGURATION = "config";
	private static final String PROFILE_PASS_USER = "password";
	private static final String P_FORCE_PUSH_REGISTRATION = "forcePushRegistration";
	private static final String P_DISABLE_NARRATION = "p_disable_narration";
	private static final String P_EFFECT_VOLUME = "p_effect_volume";
	private static final String P_MUSIC_VOLUME = "p_music_volume";
	private static final String P_LAST_REFRESH_TIME = "last_refresh_time";
	private static final String P_CUES_HELP_OVERLAY_COUNT_VIEWED = "cuesHelpOverlayCountViewed";
	private static final String NOTIFICATION_BADGE_SHOW = "notification_badge_show";
	private static final String NOTIFICATION_LAST_ACCESS = "last_notification_access";
	private static final String P_FREE_TO_PLAY_TIMESTAMP = "freeToPlayTimestamp";
	private static final String FAVORITES_POPUP = "favorites_popup";
	private static final String P_RADIO_LIKED_SHOWN = "radioLikedShown";

    private static final String P_UPDATE_TYPE = "update_type";
    private static final String P_UPDATE_VERSION = "update_version";
    private static final String P_UPDATE_LINK = "update_link";
    private static final String P_UPDATE_WAS_ERROR = "was_error_uploading_install";
    private static final String P_UPDATE_IS_INSTALLED = "isInstalled";
    private static final String P_UPDATE_FILE = "update_file";

	/**
	 * The "config" key in P_MESSAGE_CONFIGURATION is stored in this file, not in the general "TG"
	 * file, so it cannot clash with the general keys.
	 */
	private static final String PREF_MESSAGES_CONFIG = "pref_config";
	// Messages configuration
	private static final String P_CONTEXT_MESSAGE_CONFIGURATION = "context_config";

	private static final String PREFS_MENU = "prefs_menu";

    /**
     * Public so callers can pass it to saveMenuPrefs and getMenuPrefs; getMenuPrefs always treats
     * this key as on by default.
     */
    public static final String SOUND_ENABLED = "soundEnabled";

    private static final String PREFS_LAUNCH_PARAMS = "prefs_launch_params";

	private static final String P_FCM_TOKEN = "fcm_token";
	private static final String P_FCM_APP_VERSION = "appVersion";

	/**
	 * One Gson instance is reused for all JSON conversion; Gson instances are documented as
	 * thread-safe.
	 */
	private static final Gson GSON = new Gson();

	/**
	 * Held in memory only, so it is lost when the process ends and getUserPassword then returns
	 * "".
	 */
	@Nullable
	private static String userPassword;

	/*
	 * Menu Preferences
	 */

	private static SharedPreferences getMenuPreferences() {
		return App.getInstance().getSharedPreferences(PREFS_MENU, Context.MODE_PRIVATE);
	}

	public static void saveMenuPrefs(@NonNull String key, boolean value) {
		getMenuPreferences().edit().putBoolean(key, value).apply();
	}

	public static boolean getMenuPrefs(@NonNull String key, boolean defValue) {
		// The match ignores case, so "soundenabled" also gets the forced default of true, whatever
		// defValue the caller passed.
		if (SOUND_ENABLED.equalsIgnoreCase(key)) {
            defValue = true;
        }
		return getMenuPreferences().getBoolean(key, defValue);
	}

	/**
	 * SharedPreferences holds listeners weakly, so the caller must keep its own reference or the
	 * listener may be collected and stop firing.
	 */
	public static void registerMenuListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
		getMenuPreferences().registerOnSharedPreferenceChangeListener(listener);
	}

	public static void unRegisterMenuListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
		getMenuPreferences().unregisterOnSharedPreferenceChangeListener(listener);
	}

    /*
     * Param Launch
     */

    private static SharedPreferences getLaunchParamsPreferences() {
        return App.getInstance().getSharedPreferences(PREFS_LAUNCH_PARAMS, Context.MODE_PRIVATE);
    }

    public static void saveLaunchParamsPrefs(@NonNull String key, boolean value) {
        getLaunchParamsPreferences().edit().putBoolean(key, value).apply();
    }

    /**
     * Only presence is checked, not the stored boolean, so a key saved as false still counts as
     * present.
     */
    public static boolean containLaunchPrefs(@NonNull String key) {
        return getLaunchParamsPreferences().contains(key);
    }

    /*
     * Configuration
     */
	private static SharedPreferences getConfigPreferences() {
		return App.getInstance().getSharedPreferences(PREF_MESSAGES_CONFIG, Context.MODE_PRIVATE);
	}

	public static void storeContextMessageConfiguration(Map<String, Message.MessageConfiguration> messageConfigurationMap) {
		// The whole map is serialized and replaces the previous JSON, so callers must pass the
		// complete map rather than only changed entries.
		getConfigPreferences().edit().putString(P_CONTEXT_MESSAGE_CONFIGURATION, GSON.toJson(messageConfigurationMap)).apply();
	}

	public static Map<String, Message.MessageConfiguration> loadContextMessageConfiguration() {
		// If nothing is stored, "{}" makes Gson return an empty map instead of null.
		String messageConfigurationString = getConfigPreferences().getString(P_CONTEXT_MESSAGE_CONFIGURATION, "{}");
		return GSON.fromJson(messageConfigurationString, new TypeToken<Map<String, Message.MessageConfiguration>>(){}.getType());
	}

	public static void storeMessageConfiguration(Map<String, Message.MessageConfiguration> messageConfigurationMap) {
		getConfigPreferences().edit().putString(P_MESSAGE_CONFIGURATION, GSON.toJson(messageConfigurationMap)).apply();
	}

	public static Map<String, Message.MessageConfiguration> loadMessageConfiguration() {
		String messageConfigurationString = getConfigPreferences().getString(P_MESSAGE_CONFIGURATION, "{}");
		return GSON.fromJson(messageConfigurationString,
				new TypeToken<Map<String, Message.MessageConfiguration>>(){}.getType());
	}

    /*
     *  Preferences for Update Data
     */
    private static SharedPreferences getUpdatePreferences() {
        return App.getInstance().getSharedPreferences(UPDATE_PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getUpdateType() {
        // With no update recorded, getUpdateType and getUpdateLink return "", getUpdateVersion
        // returns 0f, and both flags return false.
        return getUpdatePreferences().getString(P_UPDATE_TYPE, "");
    }

    public static float getUpdateVersion() {
        return getUpdatePreferences().getFloat(P_UPDATE_VERSION, 0f);
    }

    public static String getUpdateLink() {
        return getUpdatePreferences().getString(P_UPDATE_LINK, "");
    }

    public static boolean isUpdateWasError() {
        return getUpdatePreferences().getBoolean(P_UPDATE_WAS_ERROR, false);
    }

    public static boolean isUpdateInstalled() {
        return getUpdatePreferences().getBoolean(P_UPDATE_IS_INSTALLED, false);
    }

    public static void setUpdate(String type, float version, String link, boolean wasError, boolean isInstalled, String updateFile) {
        // All six values go into one editor and one apply(), so readers never see a mix of old and
        // new update fields.
        getUpdatePreferences().edit()
                .putString(P_UPDATE_TYPE, type)
                .putFloat(P_UPDATE_VERSION, version)
                .putString(P_UPDATE_LINK, link)
                .putBoolean(P_UPDATE_WAS_ERROR, wasError)
                .putBoolean(P_UPDATE_IS_INSTALLED, isInstalled)
				.putString(P_UPDATE_FILE, updateFile)
                .apply();
    }

	/*
   	 * Preferences for Firebase Data
   	 */

	private static SharedPreferences getFCMPreferences() {
		return App.getInstance().getSharedPreferences(FCM_PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static void setAppVersion(int appVersion) {
		getFCMPreferences().edit().putInt(P_FCM_APP_VERSION, appVersion).apply();
	}

	public static int getAppVersion() {
		// Integer.MIN_VALUE marks "never stored", so it differs from any real version number
		// passed to setAppVersion.
		return getFCMPreferences().getInt(P_FCM_APP_VERSION, Integer.MIN_VALUE);
	}

	public static void setFCMToken(String fcmToken) {
		getFCMPreferences().edit().putString(P_FCM_TOKEN, fcmToken).apply();
	}

	public static String getFCMToken() {
		// Returns "" until setFCMToken has stored a token.
		return getFCMPreferences().getString(P_FCM_TOKEN, "");
	}

	/*
	 * Preferences for other values
	 */
	private static SharedPreferences getSharedPreferences() {
		return App.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	@NonNull
	private static String loadPrefs(@NonNull String key) {
		// Reads with getString, so a key must always be written as a String; reading a key saved
		// with another type throws ClassCastException.
		return getSharedPreferences().getString(key, "");
	}

	@NonNull
	private static String loadPrefs(@NonNull String key, String defValue) {
		return getSharedPreferences().getString(key, defValue);
	}

	/**
	 * A null value makes the editor remove the key, which setUserPassword relies on.
	 */
	private static void savePrefs(@NonNull String key, @Nullable String value) {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.putString(key, value);
		editor.apply();
	}

	private static void savePrefs(@NonNull String key, long value) {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.putLong(key, value);
		editor.apply();
	}

	private static void savePrefs(@NonNull String key, boolean value) {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.putBoolean(key, value);
		editor.apply();
	}

	private static boolean loadPrefs(@NonNull String key, boolean defValue) {
		return getSharedPreferences().getBoolean(key, defValue);
	}

	private static long loadPrefs(@NonNull String key, long defValue) {
		return getSharedPreferences().getLong(key, defValue);
	}

	public static void setRadioLikedShown(boolean isShow) {
		getSharedPreferences().edit().putBoolean(P_RADIO_LIKED_SHOWN, isShow).apply();
	}

	public static boolean isRadioLikedShown() {
		return getSharedPreferences().getBoolean(P_RADIO_LIKED_SHOWN, false);
	}

	/**
	 * First App Launch
	 */
	public static void firstLaunch() {
		// Storing false ends the first-launch state, because isFirstLaunch defaults to true while
		// the key is absent.
		savePrefs(P_FIRST_LAUNCH, false);
	}

	public static boolean isFirstLaunch() {
		return loadPrefs(P_FIRST_LAUNCH, true);
	}

	/**
	 * Update Setting Info
	 */
	public static void disableForcePushRegistration() {
		// Writes "0"; until then getForcePushRegistration returns "".
		savePrefs(P_FORCE_PUSH_REGISTRATION, "0");
	}

	public static String getForcePushRegistration() {
		return loadPrefs(P_FORCE_PUSH_REGISTRATION, "");
	}

	public static void setParentEmailAddress(@Nullable String emailAddress) {
		savePrefs(P_PARENT_EMAIL_ADDRESS, emailAddress);
	}

	@Nullable
	public static String getParentEmailAddress() {
		// Returns null rather than "" when no address has been saved.
		return loadPrefs(P_PARENT_EMAIL_ADDRESS, null);
	}

	/**
	 * Preschool lock information.
	 */
	public static void setEnabledParentControl(boolean isEnable) {
		// Stored as "YES" or "NO"; the reader tests for "YES" only, so "NO", a missing key or any
		// other text all read as false.
		savePrefs(P_PARENT_CONTROL, (isEnable) ? "YES" : "NO");
	}

	public static boolean isEnabledParentalControl() {
		return "YES".equals(loadPrefs(P_PARENT_CONTROL));
	}

	/**
	 * Disabled external link
	 */
	public static void setDisableExternalLink(boolean isDisable) {
		savePrefs(P_DISABLE_EXTERNAL_LINK, (isDisable) ? "YES" : "NO");
	}

	public static boolean isDisabledExternalLink() {
		return "YES".equals(loadPrefs(P_DISABLE_EXTERNAL_LINK));
	}

	/**
	 * Disable Radio information
	 */
	public static void setDisableRadio(boolean isDisable) {
		savePrefs(P_DISABLE_RADIO, (isDisable) ? "YES" : "NO");
	}

	public static boolean isRadioDisabled() {
		// Defaults to "YES", so radio counts as disabled until setDisableRadio(false) has stored
		// "NO".
		return "YES".equals(loadPrefs(P_DISABLE_RADIO, "YES"));
	}

	/**
	 * Token expired time
	 */
	public static void setTokenExpire(int tokenExpire) {
		// Saved as a decimal string, so getTokenExpire returns text such as "3600" and "" when
		// never set.
		savePrefs(P_TOKEN_EXPIRES, Integer.toString(tokenExpire));
	}

	@NonNull
	public static String getTokenExpire() {
		return loadPrefs(P_TOKEN_EXPIRES);
	}

	/**
	 * Token Info
	 */
	public static void setToken(String token) {
		savePrefs(P_TOKEN, token);
	}

	@NonNull
	public static String getToken() {
		return loadPrefs(P_TOKEN);
	}

	/**
	 * Narration Info
	 */

	public static void setDisableNarration(boolean isDisable) {
		savePrefs(P_DISABLE_NARRATION, (isDisable) ? "YES" : "NO");
	}

	public static boolean isDisabledNarration() {
		return "YES".equals(loadPrefs(P_DISABLE_NARRATION));
	}

	/**
	 * Volume
	 */
	public static void setEffectVolume(int volume) {
		savePrefs(P_EFFECT_VOLUME, String.valueOf(volume));
	}

	public static int getEffectVolume() {
		// Defaults to 100 when unset; Integer.parseInt throws NumberFormatException if the stored
		// text is not an integer.
		return Integer.parseInt(loadPrefs(P_EFFECT_VOLUME, "100"));
	}

	public static void setMusicVolume(int volume) {
		savePrefs(P_MUSIC_VOLUME, String.valueOf(volume));
	}

	public static int getMusicVolume() {
		return Integer.parseInt(loadPrefs(P_MUSIC_VOLUME, "100"));
	}

	/**
	 * Last refresh time
	 */
	public static void resetLastRefreshTime() {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		// Records the current wall-clock time in milliseconds, the baseline checkIsNeedRefreshData
		// measures against.
		editor.putLong(P_LAST_REFRESH_TIME, System.currentTimeMillis());
		editor.apply();
	}

	public static boolean checkIsNeedRefreshData() {
		long currentTime = System.currentTimeMillis();

		// The configured interval is in seconds and is converted to milliseconds, e.g. 600 becomes
		// 600,000; when it is null, Common.REFRESH_INTERVAL is used as a millisecond value.
		Integer refreshInterval = App.graph().configurationManager().getConfig().getConfiguration().getRefreshInterval();
		long limitTime = (refreshInterval != null)
				? TimeUnit.SECONDS.toMillis(refreshInterval)
				: Common.REFRESH_INTERVAL;

		// -1 means resetLastRefreshTime was never called, and then no refresh is requested; e.g.
		// last 1,000,000, now 1,700,000, limit 600,000 gives 700,000 > 600,000, so true.
		long lastRefreshTime = getSharedPreferences().getLong(P_LAST_REFRESH_TIME, -1);
		if (lastRefreshTime != -1) {
			if (currentTime - lastRefreshTime > limitTime) {
				return true;
			}
		}
		return false;
	}

	public static void setCuesHelpOverlayCountViewed(long cd) {
		savePrefs(P_CUES_HELP_OVERLAY_COUNT_VIEWED, cd);
	}

	public static long getCuesHelpOverlayCountViewed() {
		// Returns 0 until a count has been saved.
		return loadPrefs(P_CUES_HELP_OVERLAY_COUNT_VIEWED, 0L);
	}

	public static boolean isShowBadgeNotification() {
		// Shows the badge by default, until setLastNotificationAccess first runs.
		return loadPrefs(NOTIFICATION_BADGE_SHOW, true);
	}

	public static void setLastNotificationAccess(long timestamp) {
		// The access time and the hidden badge are saved in one edit, so recording any access
		// always hides the badge.
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.putLong(NOTIFICATION_LAST_ACCESS, timestamp);
		editor.putBoolean(NOTIFICATION_BADGE_SHOW, false);
		editor.apply();
	}

	public static long getLastNotificationAccess() {
		// -1 means no access time has been stored; getFreeToPlayTimeStamp uses the same sentinel.
		return loadPrefs(NOTIFICATION_LAST_ACCESS, -1L);
	}

	public static void setpFreeToPlayTimestamp(long freeToPlayTimestamp) {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.putLong(P_FREE_TO_PLAY_TIMESTAMP, freeToPlayTimestamp);
		editor.apply();
	}

	public static long getFreeToPlayTimeStamp() {
		return loadPrefs(P_FREE_TO_PLAY_TIMESTAMP, -1L);
	}

	public static boolean isEnableFavoritesPopup() {
		// True until disableFavoritesPopup stores false; nothing here turns it back on.
		return loadPrefs(FAVORITES_POPUP, true);
	}

	public static void disableFavoritesPopup() {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.putBoolean(FAVORITES_POPUP, false);
		editor.apply();
	}

	/**
	 * Kept in memory only, so the password is never written to the preferences; a value stored
	 * there before is removed.
	 */
	public static void setUserPassword(@Nullable String password) {
		userPassword = password;
		savePrefs(PROFILE_PASS_USER, null);
	}

	@NonNull
    public static String getUserPassword() {
		// Falls back to "" so callers never get null, whether no password was set or it was set to
		// null.
		return userPassword != null ? userPassword : "";
	}
}
