/*
 * Builds Android drawables and color state lists in code: solid, rounded, oval, bordered and
 * gradient GradientDrawables, a layered progress drawable, tinted or alpha-adjusted copies of
 * existing drawables, and selectors keyed on the selected, pressed, checked or focused state. Most
 * factories create a new object on each call, so callers can change a result without affecting
 * other results. The selector builders reuse the shape factories (getDrawableWithBorder,
 * getOvalDrawable, getGradientDrawable) for their state entries. setTint colors a checkbox through
 * the platform tint API on Lollipop and newer, and through a wrapped compat drawable on older
 * releases.
 */
package com.prinorix.utils;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.Gravity;
import android.widget.CheckBox;

import com.prinorix.R;
import com.prinorix.app.Common;

import java.util.Arrays;

public class DrawableUtils {

    /**
     * The layer ids let a ProgressBar find its track and its fill. The bar sets the level of the
     * android.R.id.progress layer, and the ClipDrawable shows that share of the fill from the
     * start edge: level 5000 of 10000 reveals half the width.
     */
    public static Drawable generateProgressDrawable(@ColorInt int progressColor, @ColorInt int backgroundColor) {
        ShapeDrawable background = new ShapeDrawable();
        background.getPaint().setColor(backgroundColor);
        ShapeDrawable progress = new ShapeDrawable();
        progress.getPaint().setColor(progressColor);

        ClipDrawable clipDrawable = new ClipDrawable(progress, Gravity.START, ClipDrawable.HORIZONTAL);

        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] {background, clipDrawable});
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.progress);

        return layerDrawable;
    }

    public static Drawable getRoundDrawable(@ColorInt int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    public static Drawable getOvalDrawable(@ColorInt int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setShape(GradientDrawable.OVAL);
        return drawable;
    }

    public static Drawable getRoundDrawable(@ColorInt int color, float radius, int strokeWidth, @ColorInt int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }

    public static Drawable getDrawableWithBorder(@ColorInt int color, int strokeWidth, @ColorInt int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }

    public static Drawable getGradientDrawable(@ColorInt int startColor, @ColorInt int endColor, boolean horizontal) {
        return getGradientDrawable(new int[] { startColor, endColor }, horizontal);
    }

    /**
     * Colors are spread evenly along the gradient in array order. When horizontal is false, the
     * drawable keeps GradientDrawable's default top-to-bottom orientation, so the fade is
     * vertical.
     */
    public static Drawable getGradientDrawable(@ColorInt int[] colors, boolean horizontal) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColors(colors);
        if (horizontal) {
            drawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        }

        return drawable;
    }

    /**
     * A new copy is made from the constant state and mutated, so the alpha change does not reach
     * other drawables that share that state, such as other uses of the same resource. If the
     * drawable has no constant state, the original is returned unchanged and the alpha is not
     * applied.
     */
    public static Drawable getDrawableWithAlpha(Drawable drawable, @IntRange(from=0,to=255) int alpha) {
        Drawable.ConstantState state = drawable.getConstantState();

        if (state != null) {
            Drawable d = state.newDrawable().mutate();
            d.setAlpha(alpha);
            return d;
        }

        return drawable;
    }

    /**
     * Uses the same copy-then-mutate pattern as getDrawableWithAlpha. SRC_ATOP paints the color
     * only over the drawable's non-transparent pixels, so the shape keeps its outline. Without a
     * constant state, the input comes back with no filter.
     */
    public static Drawable getDrawableWithColorFilter(Drawable drawable, @ColorInt int color) {
        Drawable.ConstantState state = drawable.getConstantState();

        if (state != null) {
            Drawable d = state.newDrawable().mutate();
            d.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            return d;
        }

        return drawable;
    }

    /**
     * State entries are matched in insertion order and the first match wins. The empty state set
     * matches everything, so it must be added last or it would hide the selected entry.
     */
    public static StateListDrawable makeSelectedSelector(Drawable selectedDrawable, Drawable unselectedDrawable) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
        drawable.addState(new int[]{}, unselectedDrawable);
        return drawable;
    }

    public static StateListDrawable makeColorDrawableSelector(@ColorInt int selectedColor, @ColorInt int unselectedColor) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(selectedColor));
        drawable.addState(new int[]{}, new ColorDrawable(unselectedColor));
        return drawable;
    }

    /**
     * ColorStateList picks the first spec that matches the view's state. The empty spec is the
     * catch-all and has to stay second.
     */
    public static ColorStateList makeColorSelector(@ColorInt int selectedColor, @ColorInt int unselectedColor) {
        return new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_selected},
                        new int[]{}
                },
                new int[]{
                        selectedColor,
                        unselectedColor
                }
        );
    }

    public static ColorStateList makePressedSelector(@ColorInt int pressedColor, @ColorInt int normalColor) {
        return new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_pressed},
                        new int[]{}
                },
                new int[]{
                        pressedColor,
                        normalColor
                }
        );
    }

    /**
     * A fadeDuration of zero or less keeps the default instant switch. A positive value
     * cross-fades both in and out over that many milliseconds.
     */
    public static StateListDrawable makeCheckedSelector(Drawable checkedDrawable, Drawable uncheckedDrawable, int fadeDuration) {
        StateListDrawable drawable = new StateListDrawable();

        if (fadeDuration > 0) {
            drawable.setExitFadeDuration(fadeDuration);
            drawable.setEnterFadeDuration(fadeDuration);
        }

        drawable.addState(new int[]{android.R.attr.state_checked}, checkedDrawable);
        drawable.addState(new int[]{}, uncheckedDrawable);

        return drawable;
    }

    /**
     * The selected state gets a bordered shape from getDrawableWithBorder, while every other state
     * gets a plain fill with no stroke.
     */
    public static StateListDrawable makeSelectedSelector(@ColorInt int selectedColor, @ColorInt int unselectedColor, @ColorInt int strokeColor, int strokeWidth, int fadeDuration) {
        StateListDrawable drawable = new StateListDrawable();

        if (fadeDuration > 0) {
            drawable.setExitFadeDuration(fadeDuration);
            drawable.setEnterFadeDuration(fadeDuration);
        }

        drawable.addState(new int[]{android.R.attr.state_selected}, getDrawableWithBorder(selectedColor, strokeWidth, strokeColor));
        drawable.addState(new int[]{}, new ColorDrawable(unselectedColor));

        return drawable;
    }

    /**
     * For enabled, unchecked boxes, the box uses uncheckedColor when focused and uncheckedColor
     * passed through Utils.adjustAlpha with 0.7 when not focused. Enabled, checked boxes use
     * checkedColor. Every spec requires state_enabled, so a disabled box matches none of the
     * three.
     */
    public static void setTint(@NonNull CheckBox checkBox, @ColorInt int checkedColor, @ColorInt int uncheckedColor, @ColorInt int focusedColor) {

        ColorStateList colorStateList = new ColorStateList(new int[][]{
                new int[]{
                        android.R.attr.state_enabled, -android.R.attr.state_checked, android.R.attr.state_focused
                },
                new int[]{
                        android.R.attr.state_enabled, -android.R.attr.state_checked, -android.R.attr.state_focused
                },
                new int[]{
                        android.R.attr.state_enabled, android.R.attr.state_checked
                }
        }, new int[]{
                uncheckedColor,
                Utils.adjustAlpha(uncheckedColor, .7f),
                checkedColor
        });

        // setButtonTintList exists from Lollipop on. Older releases instead get the support
        // library's check drawable, tinted through createTintedDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            checkBox.setButtonTintList(colorStateList);
        } else {
            Drawable drawable = ContextCompat.getDrawable(checkBox.getContext(), R.drawable.abc_btn_check_material);
            checkBox.setButtonDrawable(createTintedDrawable(drawable, colorStateList));
        }

        // On TV, focus is shown by an oval of focusedColor behind the box, with a transparent
        // background in all other states.
        if (Common.isTV()) {
            StateListDrawable selectDrawable = new StateListDrawable();
            selectDrawable.addState(new int[]{android.R.attr.state_focused}, DrawableUtils.getOvalDrawable(focusedColor));
            selectDrawable.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));
            checkBox.setBackground(selectDrawable);
        }
    }

    /**
     * The drawable is mutated before wrapping so it gets its own state and the tint does not
     * spread to other users of the same resource. A null input yields null.
     */
    @Nullable
    private static Drawable createTintedDrawable(@Nullable Drawable drawable, @NonNull ColorStateList colorStateList)  {
        if (drawable == null) {
            return null;
        }
        drawable = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTintList(drawable, colorStateList);
        return drawable;
    }

    /**
     * Builds a ten-stop vertical black overlay whose stops start fully transparent. hasLower fills
     * stops 4 to 9 with alpha rising to opaque at the bottom, and hasUpper fills stops 0 to 4 with
     * alpha falling from opaque at the top. Upper is copied after lower, so upper owns the shared
     * stop 4. With both flags, the overlay is opaque at the top, nearly clear in the middle and
     * opaque again at the bottom; with neither flag, it is fully transparent.
     */
    public static Drawable makeCellGradient(boolean hasUpper, boolean hasLower) {
        final int[] colors = new int[10];
        Arrays.fill(colors, 0x00000000);

        if (hasLower) {
            int[] lowerColors = new int[] {0x19000000, 0x77000000, 0xAA000000, 0xBB000000, 0xDD000000, 0xFF000000};
            System.arraycopy(lowerColors, 0, colors, 4, lowerColors.length);
        }
        if (hasUpper) {
            int[] upperColors = new int[] {0xFF000000, 0xCC000000, 0xAA000000, 0x99000000, 0x19000000};
            System.arraycopy(upperColors, 0, colors, 0, upperColors.length);
        }

        return getGradientDrawable(colors, false);
    }

    /**
     * Uses five stops from top to bottom: the color passed through Utils.adjustAlpha with factors
     * 1, 0.6, 0.3 and 0.1, then fully transparent.
     */
    public static Drawable makePagerHeadedShadow(@ColorInt int color) {
        return getGradientDrawable(new int[] {Utils.adjustAlpha(color, 1f), Utils.adjustAlpha(color, 0.6f), Utils.adjustAlpha(color, 0.3f), Utils.adjustAlpha(color, 0.1f), 0x00000000}, false);
    }
}
