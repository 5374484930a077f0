/*
 * Base type for an ad cue: holds its media URL, click URL, duration, delivery, seek and size as
 * strings, plus an ad index. Each concrete subclass supplies its own package list through
 * getFirstPackage. getWidthInt and getHeightInt turn the raw size strings into pixels using the
 * system display density.
 */
package com.prinorix.entity.cues.ad;

import android.content.res.Resources;
import android.support.annotation.Nullable;

import com.prinorix.entity.CODESContentObject;
import com.prinorix.utils.Utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class Ad extends CODESContentObject {
    /**
     * String constants for an event-type value; with SOURCE retention the annotation itself is
     * dropped at compile time, while its constants remain usable as plain strings.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface EventType {
        String SHOW = "show";
        String GAME = "game";
        String BOOK = "book";
    }
    /**
     * String constants naming ad tracking events, kept the same way as EventType.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Event {
        String IMPRESSION = "impression";
        String CLICK = "click";
        String WATCHED_FULL = "watched_full";
    }
    private @Nullable String duration;
    private @Nullable String clickUrl;
    private @Nullable String url;
    private @Nullable String delivery;
    private @Nullable String width;
    private @Nullable String height;

    private @Nullable String seek;

    private Integer adIndex;

    public @Nullable
    String getClickUrl() {
        return clickUrl;
    }

    public @Nullable String getUrl() {
        return url;
    }

    public @Nullable String getDuration() {
        return duration;
    }

    public @Nullable String getDelivery() {
        return delivery;
    }

    public @Nullable String getWidth() {
        return width;
    }

    public @Nullable String getHeight() {
        return height;
    }

    public void setWidth(@Nullable String width) {
        this.width = width;
    }

    public void setHeight(@Nullable String height) {
        this.height = height;
    }

    /**
     * Scales the parsed width by the system display density and rounds half up, e.g. width "100"
     * at density 2.625 gives (int)(262.5 + 0.5) = 263; a non-numeric, zero or negative parse
     * result falls back to 640.
     */
    public int getWidthInt() {
        final int w = Utils.parseIntValue(this.width, 0);

        if (w > 0) {
            final float density = Resources.getSystem().getDisplayMetrics().density;
            // Adding 0.5f before the int cast rounds to the nearest pixel rather than truncating.
            return (int) (w * density + 0.5f);
        } else {
            return 640;
        }
    }

    /**
     * Same conversion as getWidthInt for height, with 480 as the fallback when the parsed value is
     * not positive.
     */
    public int getHeightInt() {
        final int h = Utils.parseIntValue(this.height, 0);

        if (h > 0) {
            final float density = Resources.getSystem().getDisplayMetrics().density;
            return (int) (h * density + 0.5f);
        } else {
            return 480;
        }
    }

    public void setDuration(@Nullable String duration) {
        this.duration = duration;
    }

    public void setClickUrl(@Nullable String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public void setUrl(@Nullable String url) {
        this.url = url;
    }

    public void setDelivery(String delivery) {
        this.delivery = delivery;
    }

    public @Nullable String getSeek() {
        return seek;
    }

    public void setSeek(@Nullable String seek) {
        this.seek = seek;
    }

    /**
     * Each subclass shown creates a one-element list holding a blank package when its list is
     * null, so callers receive a package even for an ad with no package data.
     */
    public abstract AdPackage getFirstPackage();

    public Integer getAdIndex() {
        return adIndex;
    }

    public void setAdIndex(Integer adIndex) {
        this.adIndex = adIndex;
    }
}
