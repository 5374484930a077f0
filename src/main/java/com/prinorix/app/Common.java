/*
 * Holds app-wide build flags, debug switches and layout constants, plus static helpers that other
 * code calls without an instance. Several helpers read global state: the system screen size, the
 * parental-control preference, remote configuration constants and the App instance. The text
 * helpers measure width by counting thin characters as half and use that to shorten strings, and
 * they also join names for display. Two enums hold post permission codes; the post-creation one
 * also pairs each code with a view id.
 */
package com.prinorix.app;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;

import com.prinorix.R;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.Video;
import com.prinorix.helpers.json.JSONArray;
import com.prinorix.helpers.json.JSONObject;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Constants;
import com.prinorix.utils.SharedPreffUtils;
import com.google.android.exoplayer2.C;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class Common {

    public static final float GYRO_STEP = 10f;

    public static final Boolean IS_USE_RRGGBBAA_COLOR_SCHEME = true;

    public static final boolean IS_ENABLED_HIRES = false;

    //Disable all supported external links
    public static final boolean IS_DISABLED_ALL_EXTERNAL_LINK = false;
    //Enable video rotation for debugging
    public static boolean DEBUG_VIDEO_ROTATION = false;
    //Disable ads
    public static boolean DISABLE_ADS = false;
    //Show debug videos via 360 player
    public static final boolean IS_ENABLED_360_TEST_VIDEOS = false;
    //Demo video for the 360 player
    public static final String DEMO_VIDEO_360_URL = "https://s3-us-west-1.amazonaws.com/tgstorage/Videos/360c.mp4";
    //Enable auto check for update
    public static final boolean IS_ENABLED_AUTO_UPDATE = true;
    //Disable check and show update popup
    public static final boolean IS_DISABLE_UPGRADE = false;
    //Disable any push notification logic
    public static final boolean IS_DISABLED_PUSH_NOTIFICATION = false;
    //Disable any GoogleCast logic and UI
    public static final boolean IS_DISABLED_CASTING = false;
    //Enable background blur effect
    public static final boolean IS_ENABLED_BLUR = false;
    //Disable unused registration forms
    public static final boolean IS_ENABLED_MINIMAL_REGISTRATION = false;
    //Enable continuous playback loop
    public static final boolean IS_ENABLED_CONTINUOUS_LOOP = false;
    //Enable video debugging
    public static final boolean IS_VIDEO_DEBUG_ENABLED = false;
    //Enable smart watch support
    public static final boolean IS_SMART_WATCH_ENABLED = false;
    //Apply any 4K logic on detail page & demo
    public static final boolean IS_4K_DEMO = false;
    //Variables for debug settings - be aware of default values:

    //Partner name
    public static final String PARTNER_NAME = "Android";
    //For debug partner server connection
    public static int DEBUG_SERVER = 0;

    public static int DEBUG_API = 2;

    //For testing VAST ads with different types
    public static Integer DEBUG_VAST = 0;

    //For test widevine integration with test video and license url
    public static final boolean IS_DRM_TEST_ENABLED = false;
    public static final String DRM_TEST_VIDEO_URL = "https://storage.googleapis.com/wvmedia/cenc/h264/tears/tears_hd.mpd";
    public static final String DRM_TEST_LICENCE_URL = "https://proxy.uat.widevine.com/proxy?provider=widevine_test";
    public static final UUID DRM_TEST_LICENCE = C.WIDEVINE_UUID;

    public static final String DRM_TEST_NAME = "Secure HD (MP4,H264)";
    public static final String DRM_TEST_PARENT_NAME = "Widevine DASH DRM";

    /**
     * Thirty minutes expressed in milliseconds, that is 1,800,000.
     */
    public static final long REFRESH_INTERVAL = TimeUnit.MINUTES.toMillis(30);
    public static final float CELL_PACKAGE_DETAILS_FONT_FACTOR = 0.8f;
    public static final float CELL_PACKAGE_DETAILS_MESSAGE_FONT_FACTOR = 1.25f;

    //Maximum number of rows
    public static int MAX_ROWS = 15;

    public static int DEBUG_COLUMN = 0;
    public static boolean DEBUG_POST = false;
    public static boolean DEBUG_SOCIAL = false;
    public static boolean DEBUG_FORMS = false;

    /**
     * Computed once when the class is initialized, so assigning DEBUG_COLUMN later does not change
     * this flag.
     */
    public static boolean DEBUG_FEED = DEBUG_COLUMN > 0;
    public static boolean DEBUG_GRID = false;
    public static boolean DEBUG_CUES = false;
    public static boolean DEBUG_MESSAGES = false;

    public static boolean DEBUG_FEATURED_SLIDER_ROW = false;
    public static boolean DEBUG_RADIO = false;

    public static int DEBUG_BANNER = 0;
    public static int DEBUG_SUBTITLES = 0;
    public static int DEBUG_MULTIAUDIO = 0;

    /**
     * Evaluated once at class load from the system screen size: 6 columns on large or extra-large
     * screens, 3 otherwise.
     */
    public static final int AVATAR_SPAN_COUNT = isLandscapeOrientation() ? 6 : 3;
    public static final int CREATE_CONTENT_IMAGE_MAX_PIXEL_WIDTH = 1920;

    /**
     * 16:9 expressed as width over height.
     */
    public static final float DEFAULT_ASPECT_RATIO = 1.777777778f;

    /**
     * Regex matching any character that is not thin; textWidth strips these matches so that only
     * the thin characters remain to be counted.
     */
    private static final String NON_THIN = "[^iIl1\\.,']";

    public static final String APP_STRUCTURE_MENU = "APP_STRUCTURE_MENU", APP_STRUCTURE_TABBED = "APP_STRUCTURE_TABBED", APP_STRUCTURE_SINGLE = "APP_STRUCTURE_SINGLE", APP_STRUCTURE_TV = "APP_STRUCTURE_TV";

    private static final List<String> listAllowedByParentControlCategory = Arrays.asList("Educational", "Preschool");

    /**
     * Each constant pairs a permission code string with the view id of the matching post-creation
     * control.
     */
    public enum PostCreatePermissions {
        STATUS("SP", R.id.post_create_status),
        LINK("SPL", R.id.post_create_link),
        IMAGE("SPI", R.id.post_create_image),
        VIDEO("SPV", R.id.post_create_video);

        private final String value;

        @IdRes
        private final int id;

        PostCreatePermissions(String value, @IdRes int id) {
            this.value = value;
            this.id = id;
        }

        @IdRes
        public int getId() {
            return id;
        }

        public String getValue() {
            return value;
        }

    }

    /**
     * Permission codes for actions on an existing post; unlike PostCreatePermissions these carry
     * no view id.
     */
    public enum PostPermissions {
        ACTION("SPA"),
        COMMENT("SPC"),
        SHARE_ORIGINAL("SPO"),
        SHARE("SPS"),
        DELETE("SPD"),
        EDIT("SPE"),
        REPORT("SPX");

        private String value;

        PostPermissions(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

    }

    /**
     * Checks the screen size class of the whole system, not the current rotation, and returns true
     * for large and extra-large screens. Resources.getSystem() needs no Context, which lets the
     * static AVATAR_SPAN_COUNT initializer call it.
     */
    public static boolean isLandscapeOrientation() {
        int screenLayout = Resources.getSystem().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return screenLayout >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isTV() {
        return APP_STRUCTURE_TV.equals(APP_STRUCTURE_MENU);
    }

    /**
     * Returns tv when isTV is true, otherwise tablet for large or larger screens and handset for
     * the rest.
     */
    public static String deviceType() {
        if (isTV()) return "tv";
        return isLandscapeOrientation() ? "tablet" : "handset";
    }

    /**
     * When the parental-control preference is off everything passes; when it is on, a null model
     * passes and a non-null one passes only if it is not age restricted.
     */
    public static boolean isAllowedByParentControl(@Nullable CODESContentObject model) {
        if (!SharedPreffUtils.isEnabledParentalControl())
            return true;
        return model == null || !model.getAgeRestricted();
    }

    /**
     * Rotation needs a non-null, non-360 video on a non-TV structure, and then either the debug
     * switch or the videoRotationEnabled constant from configuration; a missing configuration
     * counts as false.
     */
    public static boolean isEnabledVideoRotation(Video video) {
        boolean isEnabledForConfig = ConfigurationManager.getConstants().map(Constants::videoRotationEnabled).orElse(false);
        return !isTV() && video != null && !video.is360Video() && (DEBUG_VIDEO_ROTATION || isEnabledForConfig);
    }

    // Thin characters count as half a character
    private static int textWidth(String str) {
        // Removing the non-thin characters leaves only the thin ones, so the result is the length
        // minus half the thin count, rounded down by integer division; for Hello the two l's give
        // 5 - 1 = 4.
        return (str.length() - str.replaceAll(NON_THIN, "").length() / 2);
    }

    /**
     * Returns the text unchanged when its measured width fits, otherwise cuts it at a word
     * boundary and appends an ellipsis; length should be at least 3, since a negative maxLength
     * makes substring throw.
     */
    public static String truncateString(String text, int length) {
        int textLength = textWidth(text);
        if (textLength <= length) {
            return text;
        }
        // Three units are reserved for the appended ellipsis.
        int maxLength = length - 3;

        int end = text.lastIndexOf(' ', maxLength);
        // There is no space within the limit, so the first word is cut to maxLength characters.
        if (end == -1) {
            return text.substring(0, maxLength) + "...";
        }

        int newEnd;
        String tmpString;
        // Extends the cut one word at a time and stops before the first word whose addition, with
        // the ellipsis, reaches the width limit. The loop ends because the full text already
        // measures more than length. Example: the quick brown fox with length 12 starts at end 9;
        // trying the quick brown... measures 18 - 2 = 16, so the result is the quick....
        while (true) {
            newEnd = text.indexOf(' ', end + 1);
            if (newEnd == -1) {
                newEnd = text.length();
            }
            tmpString = text.substring(0, newEnd) + "...";
            if (textWidth(tmpString) >= length) {
                break;
            } else {
                end = newEnd;
            }
        }
        return text.substring(0, end) + "...";
    }

    public static String nameArrayToCommaString(JSONArray arr) {
        return nameArrayToCommaString(arr, 6);
    }

    /**
     * Joins the string names of at most limit elements with a comma and space. Elements without a
     * string name are skipped, and one leading space is stripped from names longer than one
     * character. Example: names A, space B and C with limit 2 give A, B.
     */
    public static String nameArrayToCommaString(JSONArray arr, Integer limit) {
        String output;
        Integer commaLimit = limit;
        output = "";
        Integer arrayLength = arr.length();
        // Caps the loop at the array size so get is never called past the end.
        if (commaLimit >= arrayLength) {
            commaLimit = arrayLength;
        }

        Integer i;
        for (i = 0; i < commaLimit; i++) {
            String comma = "";
            if (i > 0) {
                comma = ", ";
            }
            JSONObject object = arr.get(i);
            if (object.has("name") && object.get("name") instanceof String) {

                String name = (String) object.get("name");
                if (name.length() > 1 && name.substring(0, 1).equalsIgnoreCase(" ")) {
                    name = name.substring(1, name.length());
                }
                output = output + comma + name;
            }

        }
        return output;
    }

    public static boolean isSupport4K() {
        return App.getInstance().isUHD();
    }

    /**
     * Accepts unsigned digits with an optional fractional part: 3.14 and 42 match, while -1, .5
     * and 1. do not.
     */
    public static boolean isNumeric(String str) {
        return str.matches("\\d+(?:\\.\\d+)?");
    }

}
