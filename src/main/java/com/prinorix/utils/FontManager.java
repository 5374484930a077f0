/*
 * Keeps a registry of text styles per slot, each being a typeface loaded from the app's assets
 * plus a color and a size, and applies them to TextViews. Callers register fonts through the
 * public addFont, which normalises the file name, loads the typeface, and parses the color and
 * size. Lookups by FontName fall back to the DEFAULT entry that the constructor registers, so the
 * getters and applyFont always receive a Font.
 */
package com.prinorix.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;

import com.prinorix.R;

import java.io.File;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

public final class FontManager {

    /**
     * An EnumMap keyed by slot; registering the same slot again replaces the earlier Font.
     */
    private Map<FontName, Font> map = new EnumMap<>(FontName.class);

    private static final String FONT_DIR = "fonts";
    private static final String FONT_EXT = "ttf";

    public FontManager() {
        // Seeds DEFAULT so that getFont's fallback always finds an entry.
        addFont(FontName.DEFAULT, new Font("", Typeface.DEFAULT, Color.BLACK, 10));
    }

    public void addFont(@NonNull Context context, @NonNull FontName fontName, @Nullable String fontFile, @Nullable String fontColor, @Nullable String fontSize) {
        // A null or empty file name registers nothing, so any earlier Font for that slot stays in
        // place.
        if (!TextUtils.isEmpty(fontFile)) {
            addFont(fontName, loadFont(context, getSimpleName(fontFile), fontColor, fontSize));
        }
    }

    private void addFont(@NonNull FontName fontName, @NonNull Font font) {
        map.put(fontName, font);
    }

    @NonNull
    private Font getFont(@NonNull FontName fontName) {
        Font font = map.get(fontName);
        if (font != null) {
            return font;
        }
        return map.get(FontName.DEFAULT);
    }

    public void applyFont(@NonNull FontName fontName, @Nullable TextView textView) {
        Font font = getFont(fontName);
        if (textView != null) {
            textView.setTypeface(font.getTypeFace());
            // The stored size is applied in density-independent pixels rather than scaled pixels,
            // so the system font-scale setting does not change it.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, font.getSize());
            textView.setTextColor(font.getColor());
        }
    }

    @NonNull
    public Font getPrimaryFont() {
        return getFont(FontName.PRIMARY);
    }

    @NonNull
    public Font getPrimaryItalicFont() {
        return getFont(FontName.PRIMARY_ITALIC);
    }

    @NonNull
    public Font getSecondaryFont() {
        return getFont(FontName.SECONDARY);
    }

    @NonNull
    public Font getSecondaryItalicFont() {
        return getFont(FontName.SECONDARY_ITALIC);
    }

    @NonNull
    public Font getErrorFont() {
        return getFont(FontName.ERROR);
    }

    @NonNull
    public Font getNavTitleFont() {
        return getFont(FontName.NAV_TITLE);
    }

    @NonNull
    public Font getBannerFont() {
        return getFont(FontName.BANNER);
    }

    @NonNull
    public Font getBannerSubFont() {
        return getFont(FontName.BANNER_SUB);
    }

    @NonNull
    public Font getPagerTitleFont() {
        return getFont(FontName.PAGER_TITLE);
    }

    @NonNull
    public Font getPagerTitleDimmedFont() {
        return getFont(FontName.PAGER_TITLE_DIMMED);
    }

    @NonNull
    public Font getHomeRowTitleFont() {
        return getFont(FontName.HOME_ROW);
    }

    @NonNull
    public Font getMenuCellFont() {
        return getFont(FontName.MENU_CELL);
    }

    @NonNull
    public Font getMenuTitleFont() {
        return getFont(FontName.MENU_TITLE);
    }

    private Font loadFont(@NonNull Context context, @NonNull final String fileName, @Nullable final String fontColor, @Nullable final String fontSize) {
        Typeface typeface;
        try {
            // Reads assets/fonts/<name>.ttf. A missing or unreadable asset makes createFromAsset
            // throw a RuntimeException, which is caught here so the slot falls back to the system
            // default typeface.
            typeface = Typeface.createFromAsset(context.getAssets(), FONT_DIR + File.separator + fileName + "." + FONT_EXT);
        } catch (RuntimeException e) {
            typeface = Typeface.DEFAULT;
        }

        // A size of zero means no usable size was given. In that case the default_text_size
        // dimension is converted from pixels back to scale-independent units, e.g. 42 px at a
        // scaledDensity of 3 gives 14.
        int size = Utils.parseIntValue(fontSize, 0);

        return new Font(fileName, typeface, !TextUtils.isEmpty(fontColor) ? Utils.parseColor(fontColor) : Color.BLACK, size == 0 ? Math.round(context.getResources().getDimension(R.dimen.default_text_size) / context.getResources().getDisplayMetrics().scaledDensity) : size);
    }

    private String getSimpleName(@NonNull String name) {
        // Normalises the configured name to the asset naming. For example, " Open Sans_Bold.TTF "
        // becomes "open sans_bold.ttf", then "opensansbold", which loadFont turns into
        // fonts/opensansbold.ttf. Hyphens are removed as well, and every occurrence of .ttf or
        // .otf is stripped.
        return name.trim().toLowerCase(Locale.ROOT).replaceAll(" ", "").replace("_", "").replaceAll("\\.ttf", "").replaceAll("\\.otf", "").replace("-", "");
    }

    /**
     * An immutable style record. name holds the normalised file name returned by
     * getSimpliedFileName, and it is empty for the built-in default.
     */
    public static class Font {
        private final String name;
        private final Typeface typeface;
        @ColorInt
        private final int color;
        private final int size;

        Font(String name, Typeface typeface, int color, int size) {
            this.name = name;
            this.typeface = typeface;
            this.color = color;
            this.size = size;
        }

        public Typeface getTypeFace() {
            return typeface;
        }

        @ColorInt
        public int getColor() {
            return color;
        }

        public int getSize() {
            return size;
        }

        public String getSimpliedFileName() {
            return name;
        }
    }

    public enum FontName {
        DEFAULT,
        PRIMARY,
        PRIMARY_ITALIC,
        SECONDARY,
        SECONDARY_ITALIC,
        ERROR,
        NAV_TITLE,
        MENU_TITLE,
        MENU_CELL,
        BANNER,
        BANNER_SUB,
        PAGER_TITLE,
        PAGER_TITLE_DIMMED,
        HOME_ROW
    }
}
