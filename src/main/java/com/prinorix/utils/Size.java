/*
 * Immutable width and height pair, with a parser that wraps android.util.Size.parseSize and turns
 * its parse failure into null.
 */
package com.prinorix.utils;

import android.support.annotation.Nullable;

/**
 * A width and a height, in pixels or as the two terms of an aspect ratio ("16x9").
 */
public class Size {

    private final int width;
    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Reads "WIDTHxHEIGHT" (or "WIDTH*HEIGHT"), e.g. "1920x1080". Returns null for null or any
     * other text instead of throwing.
     */
    @Nullable
    public static Size parseSizeIgnoreError(@Nullable String value) {
        if (value == null) {
            return null;
        }
        try {
            // trim lets " 1920x1080 " parse. parseSize throws NumberFormatException for text
            // without an x or * separator or with non-numeric parts, and that exception is caught
            // below.
            android.util.Size size = android.util.Size.parseSize(value.trim());
            return new Size(size.getWidth(), size.getHeight());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
