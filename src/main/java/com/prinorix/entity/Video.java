/*
 * Models a video content item and chooses which stream URL playback should use. getRawVideoURL
 * picks between the MPD, progressive and plain video URLs based on debug flags, network state, 4K
 * support, device model and a short-duration rule for one category. getVideoURL then strips any
 * prefix ending at the dest_url marker, and getVideoContainerOverride repeats the MPD test so that
 * the reported container matches that choice. The other getters turn stored raw values into typed
 * results with defaults, and equality uses only the id.
 */
package com.prinorix.entity;

import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.prinorix.app.Common;
import com.prinorix.utils.CodesObjectVisitor;
import com.prinorix.utils.Size;
import com.prinorix.web.RequestHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * CODES object created for video content
 */
public class Video extends CODESContentObject implements RecentlyViewedItem {

    private static final String VIDEO_FORMAT_STANDARD = "standard";

    private static final String VR_360_VIDEO = "monoscopic360";

    public static final String KEY_FORMAT = "format";
    public static final String KEY_DURATION = "duration";

    /**
     * Boxed Boolean starting at false; setIsPostVideoRedirect accepts null, and the getter then
     * returns null.
     */
    private Boolean isPostVideoRedirect = false;

    @Nullable private String videoUrl;
    @Nullable private String progressiveUrl;
    @Nullable private String mpdURL;
    @Nullable private String downloadUrl;
    @Nullable private String live;
    @Nullable private String format;
    @Nullable private String liveStartDate;
    @Nullable private String liveEndDate;
    @Nullable private Double duration;
    @Nullable private String aspectRatio;
    @Nullable private HashMap<String, String> showInfo; // holds "season_num"/"episode_num" or null
    @Nullable private Map<String, Object> meta;
    @Nullable private String year;
    @Nullable private String mpaaRating;
    @Nullable private String episodeNum; //episode number
    @Nullable private String seasonNum; //season number
    @Nullable private String tvRating;
    @Nullable private ArrayList<HashMap<String, Object>> captions; //video captions info
    @Nullable private ArrayList<HashMap<String, Object>> originCountry; //video country/country(s) of origin
    @Nullable private String videoType;
    @Nullable private String resFlags;

    private final String type = this.getType().getTypename();

    public void setIsPostVideoRedirect(Boolean isPostVideoRedirect) {
        this.isPostVideoRedirect = isPostVideoRedirect;
    }

    public Boolean getIsPostVideoRedirect() {
        return isPostVideoRedirect;
    }

    @Nullable
    public String getVideoType() {
        return videoType;
    }

    @Nullable
    public ArrayList<HashMap<String, Object>> getOriginCountry() {
        return originCountry;
    }

    @Nullable
    public ArrayList<HashMap<String, Object>> getCaptions() {
        return captions;
    }

    public void setYear(@Nullable String year) {
        this.year = year;
    }

    @Nullable
    public String getYear() {
        return year;
    }

    @Nullable
    public String getMpaaRating() {
        return mpaaRating;
    }

    @Nullable
    public String getTvRating() {
        return tvRating;
    }

    /**
     * The argument is unboxed, so a null Boolean throws NullPointerException; the flag is stored
     * as the string "true" or "false".
     */
    public void setLive(final Boolean live) {
        if (live) {
            this.live = "true";
        } else {
            this.live = "false";
        }
    }

    public Boolean isLive() {
        // Accepts "true" in any letter case, or "1", so a value of 1 written by other means also
        // counts as live; null or anything else gives false.
        return "true".equalsIgnoreCase(live) || "1".equalsIgnoreCase(live);
    }

    public void setLiveStartDate(final Integer liveStartDate) {
        // Stored as the decimal string of the value, so 1500 becomes "1500"; a null argument
        // throws NullPointerException.
        this.liveStartDate = liveStartDate.toString();
    }

    public Integer getLiveStartDate() {
        // Returns -1 when no date is set; a stored value that is not a valid int makes
        // Integer.parseInt throw NumberFormatException. getLiveEndDate follows the same rule.
        if (liveStartDate == null) {
            return -1;
        }
        return Integer.parseInt(liveStartDate);
    }

    public void setLiveEndDate(final Integer liveEndDate) {
        this.liveEndDate = liveEndDate.toString();
    }

    public Integer getLiveEndDate() {
        if (liveEndDate == null) {
            return -1;
        }
        return Integer.parseInt(liveEndDate);
    }

    /**
     * returns season number or null
     */
    @Nullable
    public String getSeasonNum() {
        // Reads the showInfo map, not the seasonNum field; gives null when the map is absent or
        // has no "season_num" key.
        if (showInfo != null) {
            return showInfo.get("season_num");
        }
        return null;
    }

    /**
     * returns episode number or null
     */
    @Nullable
    public String getEpisodeNum() {
        if (showInfo != null) {
            return showInfo.get("episode_num");
        }
        return null;
    }

    /**
     * override video file type container.  return null to use default.
     *
     * @return video type container
     */
    public String getVideoContainerOverride() {
        // Returns "mpd" under the same conditions in which getRawVideoURL returns mpdURL after its
        // debug check, so the container and the URL agree; null keeps the default.
        if (RequestHelper.isOnline()) {
            if (isSupport4K()) {
                // have valid mpd we should use it
                if (mpdURL != null && mpdURL.length() > 0) {
                    return "mpd";
                }
            }
        }
        return null;
    }

    /**
     * return a video URL
     *
     * @return a video URL
     */
    @Nullable
    public String getVideoURL() {
        String url = getRawVideoURL();

        if (url != null && url.length() > 0) {
            // keep only the part after the destination marker
            if (url.contains("&dest_url=")) {
                // For example, "a?x=1&dest_url=b" becomes "b". With several markers, only the
                // segment between the first and second marker is kept. A marker at the very end
                // leaves an empty trailing part that split drops, so the URL is returned
                // unchanged.
                String[] parts = url.split("&dest_url=");
                if (parts.length > 1) {
                    url = parts[1];
                }
            }
        }

        return url;
    }

    private String getRawVideoURL() {
        Timber.d("Model %s", Build.MODEL);
        // Debug subtitle or multi-audio mode returns a fixed test stream ahead of every other
        // rule, including the network check.
        if (Common.DEBUG_SUBTITLES == 1 || Common.DEBUG_MULTIAUDIO == 1) {
            return "https://bitmovin-a.akamaihd.net/content/sintel/hls/playlist.m3u8";
        } else if (RequestHelper.isOnline()) {
            if (isSupport4K()) {
                // have valid mpd we should use it
                if (mpdURL != null && mpdURL.length() > 0) {
                    return mpdURL;
                }
            }

            // these device models always use the progressive url
            if (Build.MODEL.contains("SIII") || Build.MODEL.contains("S3") || Build.MODEL.contains("SGH")) {
                // use progressive url if correct format is already used
                if (progressiveUrl != null && progressiveUrl.contains("/a.mp4?novar=0")) {
                    // The same three-way rule is used in the category branch below. A URL that
                    // already has the suffix is used as is, a null progressiveUrl falls back to
                    // videoUrl, and any other URL gets the suffix appended, so "p" becomes
                    // "p/a.mp4?novar=0".
                    return progressiveUrl;
                } else if (progressiveUrl == null) {
                    return videoUrl;
                } else {
                    // otherwise return one with /a.mp4?novar=0 appended
                    return progressiveUrl + "/a.mp4?novar=0";
                }
            } else {
                // A null duration counts as 0.0 through getDuration, so such an item qualifies; 60
                // seconds or more falls through to videoUrl.
                if (getCategory().equals("boomgoggles") && getDuration() < 60) {
                    if (progressiveUrl != null && progressiveUrl.contains("/a.mp4?novar=0")) {
                        return progressiveUrl;
                    }
                    if (progressiveUrl == null) {
                        return videoUrl;
                    }
                    return progressiveUrl + "/a.mp4?novar=0";
                }
                return videoUrl;
            }
        } else {
            // When offline, the plain videoUrl is returned, never the MPD or progressive URL.
            return videoUrl;
        }
    }

    /**
     * check if video has video of 4k resolution
     *
     * @return if video has 4k video available
     */
    public boolean isSupport4K() {
        // Requires both that the item's resolution flags contain "UHD" and that the device reports
        // 4K support.
        return resFlags != null && resFlags.contains("UHD") && Common.isSupport4K();
    }

    @Override
    public boolean equals(Object o) {
        // Identity is the id alone, matching hashCode, so two Video objects with the same id but
        // different URLs or metadata count as one entry in sets and maps.
        return (o instanceof Video) && getId().equals(((Video) o).getId());
    }

    @Override
    public int hashCode() {
        return getId().hashCode();
    }

    @Override
    public String toString() {
        return "Video.id: " + getId()
                + "\n    parentId: " + getParentId()
                + "\n    name: " + getName()
                + "\n    parent name: " + getParentName()
                + "\n    description: " + getDescription()
                + "\n    videoUrl=" + videoUrl
                + "\n    progressiveUrl=" + progressiveUrl
                + "\n    duration=" + duration
                + "\n   premium: " + isPremium()
                + "\n   lastAccessed: " + getLastWatchedSec()
                + "\n   index: " + getContentIndex()
                + "\n hasCues: " + hasCues()
                + "\n approved: " + isApproved()
                + "\n format: " + format;
    }

    @Override
    public ObjectType getType() {
        return ObjectType.VIDEO;
    }

    @Override
    public void accept(CodesObjectVisitor visitor) {
        visitor.visit(this);
    }

    @NonNull
    public String getFormat() {
        // Falls back to "standard" when no format is stored, so the result is never null and
        // is360Video can call equalsIgnoreCase on it directly.
        return format != null ? format : VIDEO_FORMAT_STANDARD;
    }

    public boolean is360Video() {
        return getFormat().equalsIgnoreCase(VR_360_VIDEO);
    }

    @Nullable
    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setVideoUrl(@Nullable final String videoUrl) {
        this.videoUrl = videoUrl;

    }

    public double getDuration() {
        return duration != null ? duration : 0.0;
    }

    @Nullable
    public Map<String, Object> getMeta() {
        return meta;
    }

    public float getAspectRatio() {
        // Divides the parsed width by the parsed height, so 4 and 3 give about 1.333; when parsing
        // yields null, the fallback is 16/9, about 1.778.
        final Size size = Size.parseSizeIgnoreError(this.aspectRatio);
        if (size != null) {
            return (float) size.getWidth() / (float) size.getHeight();
        } else {
            return 16f / 9f; // default
        }
    }
}
