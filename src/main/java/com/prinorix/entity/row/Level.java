/*
 * Holds the attributes of a level, such as identity, name, colour, type, value, point bounds,
 * image data and child count, all kept as strings. It has no setters. Every getter returns its
 * field unchanged, except getColorInt.
 */
package com.prinorix.entity.row;

import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;

import com.prinorix.utils.Utils;

import java.io.Serializable;

public class Level implements Serializable {

    private String childCount;

    private String id;
    private String color;
    private String type;
    private String value;

    private String name;
    private String avatar;
    private String pointsBottom;
    private String pointsTop;

    private String pointsCorrect;
    private String pointsIncorrect;

    private String originalSize;
    private String thumbFree;
    private String aspectRatio;

    private String thumbnailUrl;


    @Nullable
    public String getId() {
        return id;
    }

    @Nullable
    public String getName() {
        return name;
    }

    @Nullable
    public String getType() {
        return type;
    }

    @Nullable
    public String getColor() {
        return color;
    }

    @ColorInt
    public int getColorInt() {
        return Utils.parseColor(color);
    }

    @Nullable
    public String getChildCount() {
        return childCount;
    }

    @Nullable
    public String getValue() {
        return value;
    }

    @Nullable
    public String getPointsBottom() {
        return pointsBottom;
    }

    @Nullable
    public String getPointsTop() {
        return pointsTop;
    }

    @Nullable
    public String getPointsCorrect() { return pointsCorrect; }

    @Nullable
    public String getPointsIncorrect() { return pointsIncorrect; }

    @Nullable
    public String getThumbFree() { return thumbFree; }

    @Nullable
    public String getOriginalSize() { return originalSize; }

    /**
     * The aspect ratio is returned as a string and is not parsed here.
     */
    @Nullable
    public String getAspectRatio() { return aspectRatio; }

    @Nullable
    public String getAvatar() { return avatar; }

    @Nullable
    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

}
