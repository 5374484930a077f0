/*
 * Maps a format name or its resolution string to a format object: "poster" and "7x10" both give
 * Poster, and likewise for the others; null gives WideScreen.
 */
package com.prinorix.manager.thumbnail;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class ThumbnailFormatFactory {
    @NonNull
    public static ThumbnailFormat create(@Nullable String thumbnailFormat) {
        if (thumbnailFormat != null) {
            switch (thumbnailFormat) {
                case Poster.VALUE_RESOLUTION:
                case Poster.VALUE:
                    return new Poster();
                case Standard.VALUE_RESOLUTION:
                case Standard.VALUE:
                    return new Standard();
                case Square.VALUE_RESOLUTION:
                case Square.VALUE:
                    return new Square();
                case WideScreen.VALUE_RESOLUTION:
                case WideScreen.VALUE:
                    return new WideScreen();
                default:
                    // Any other string, matched case-sensitively, becomes a Custom that keeps it
                    // as is, so "Poster" yields Custom.
                    return new Custom(thumbnailFormat);
            }
        }

        return new WideScreen();
    }
}
