package com.prinorix.ui.utils;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/**
 * Builds colour filters that shift the hue, saturation and lightness of what they draw.
 */
public final class ColorFilterGenerator {

    /**
     * Luminance weights of red, green and blue; a hue rotation keeps their weighted sum.
     */
    private static final float LUM_R = 0.213f;
    private static final float LUM_G = 0.715f;
    private static final float LUM_B = 0.072f;

    /**
     * How far a lightness of 1 moves each channel (of 255).
     */
    private static final float LIGHT_SCALE = 100f;

    private ColorFilterGenerator() {
    }

    /**
     * (0, 1, 0) leaves colours as they are.
     *
     * @param hue        rotation of the hue in degrees, any sign and size (e.g. -160 or 300)
     * @param saturation saturation factor: 0 gives grey, 1 keeps it, above 1 strengthens it
     * @param light      lightness shift: negative darkens, positive brightens; 1 adds 100 of 255
     *                   to each channel
     */
    public static ColorFilter adjustColor(float hue, float saturation, float light) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(saturation);
        matrix.postConcat(hueMatrix(hue));
        matrix.postConcat(lightMatrix(light));
        return new ColorMatrixColorFilter(matrix);
    }

    /**
     * Rotates colours around the grey axis, keeping their luminance.
     */
    private static ColorMatrix hueMatrix(float degrees) {
        double radians = Math.toRadians(degrees);
        float cos = (float) Math.cos(radians);
        float sin = (float) Math.sin(radians);
        return new ColorMatrix(new float[] {
                LUM_R + cos * (1 - LUM_R) + sin * (-LUM_R), LUM_G + cos * (-LUM_G) + sin * (-LUM_G), LUM_B + cos * (-LUM_B) + sin * (1 - LUM_B), 0, 0,
                LUM_R + cos * (-LUM_R) + sin * 0.143f, LUM_G + cos * (1 - LUM_G) + sin * 0.140f, LUM_B + cos * (-LUM_B) + sin * -0.283f, 0, 0,
                LUM_R + cos * (-LUM_R) + sin * (-(1 - LUM_R)), LUM_G + cos * (-LUM_G) + sin * LUM_G, LUM_B + cos * (1 - LUM_B) + sin * LUM_B, 0, 0,
                0, 0, 0, 1, 0
        });
    }

    private static ColorMatrix lightMatrix(float light) {
        float shift = light * LIGHT_SCALE;
        return new ColorMatrix(new float[] {
                1, 0, 0, 0, shift,
                0, 1, 0, 0, shift,
                0, 0, 1, 0, shift,
                0, 0, 0, 1, 0
        });
    }
}
