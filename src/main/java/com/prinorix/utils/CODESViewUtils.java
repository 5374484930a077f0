/*
 * Static helpers that apply one setting to a view, to a child found by id, or to its layout
 * params, skipping nulls. The margin setters share getMarginParams, which returns the view's
 * params only when they hold margins. Each setter edits those params in place and then calls
 * setLayoutParams, so the change is applied and a new layout is requested. adjustHeight defers its
 * work with post until the view has a width.
 */
package com.prinorix.utils;

import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Small view helpers. Each one accepts a null view (or a root without the given child) and then
 * does nothing, so callers can pass getView() or findViewById results straight in.
 */
public final class CODESViewUtils {

    /**
     * No instances: the class holds only static helpers.
     */
    private CODESViewUtils() {
    }

    public static void setVisibility(@Nullable View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Sets the visibility of the child with the given id of root.
     */
    public static void setVisibility(@Nullable View root, @IdRes int id, int visibility) {
        if (root != null) {
            // findViewById returns null when root has no child with that id, and the one-view
            // overload then does nothing.
            setVisibility(root.findViewById(id), visibility);
        }
    }

    public static void setBackgroundColor(@Nullable View view, @ColorInt int color) {
        if (view != null) {
            view.setBackgroundColor(color);
        }
    }

    /**
     * Sets the background colour of the child with the given id of root.
     */
    public static void setBackgroundColor(@Nullable View root, @IdRes int id, @ColorInt int color) {
        if (root != null) {
            setBackgroundColor(root.findViewById(id), color);
        }
    }

    public static void setText(@Nullable TextView textView, @StringRes int textId) {
        if (textView != null) {
            textView.setText(textId);
        }
    }

    public static void setImage(@Nullable ImageView imageView, @DrawableRes int imageId) {
        if (imageView != null) {
            imageView.setImageResource(imageId);
        }
    }

    public static void setOnClickListener(@Nullable View view, @Nullable View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    /**
     * The same margin on all four sides, in pixels.
     */
    public static void setMargins(@Nullable View view, int margin) {
        setMargins(view, margin, margin, margin, margin);
    }

    /**
     * Margins in pixels. Views whose layout params carry no margins are left as they are.
     */
    public static void setMargins(@Nullable View view, int left, int top, int right, int bottom) {
        // Null for a null view or for params without margins, so the view is dereferenced below
        // only when it is non-null.
        ViewGroup.MarginLayoutParams params = getMarginParams(view);
        if (params != null) {
            params.setMargins(left, top, right, bottom);
            // Setting the params again, even the same object, makes the view request a new layout
            // with the new margins.
            view.setLayoutParams(params);
        }
    }

    /**
     * The same start and end margin, in pixels; top and bottom are kept.
     */
    public static void setMarginsStartEnd(@Nullable View view, int margin) {
        ViewGroup.MarginLayoutParams params = getMarginParams(view);
        if (params != null) {
            // Start and end follow layout direction, so in a right-to-left layout start is the
            // right side.
            params.setMarginStart(margin);
            params.setMarginEnd(margin);
            view.setLayoutParams(params);
        }
    }

    public static void setMarginStart(@Nullable View view, int margin) {
        ViewGroup.MarginLayoutParams params = getMarginParams(view);
        if (params != null) {
            params.setMarginStart(margin);
            view.setLayoutParams(params);
        }
    }

    public static void setMarginEnd(@Nullable View view, int margin) {
        ViewGroup.MarginLayoutParams params = getMarginParams(view);
        if (params != null) {
            params.setMarginEnd(margin);
            view.setLayoutParams(params);
        }
    }

    public static void setMarginTop(@Nullable View view, int margin) {
        ViewGroup.MarginLayoutParams params = getMarginParams(view);
        if (params != null) {
            params.topMargin = margin;
            view.setLayoutParams(params);
        }
    }

    /**
     * The top margin from a dimension resource.
     */
    public static void setMarginTopWithRes(@Nullable View view, @DimenRes int marginId) {
        if (view != null) {
            // getDimensionPixelSize rounds the dimension to whole pixels; for example, a 16dp
            // resource on a density 2.0 screen gives 32.
            setMarginTop(view, view.getResources().getDimensionPixelSize(marginId));
        }
    }

    /**
     * A soft dark shadow behind the text, which keeps light text readable over images.
     */
    public static void setDefaultShadowLayer(@Nullable TextView textView) {
        if (textView != null) {
            // Radius and vertical offset go through Utils.convertDpToPixels with 2 and 1, with no
            // horizontal offset. The colour is black at alpha 128 of 255, about half opaque.
            textView.setShadowLayer(Utils.convertDpToPixels(2), 0, Utils.convertDpToPixels(1), Color.argb(128, 0, 0, 0));
        }
    }

    /**
     * Once the view is laid out, sets its height from its width and the aspect ratio (width /
     * height), e.g. 16/9f.
     */
    public static void adjustHeight(@Nullable View view, float aspectRatio) {
        if (view != null) {
            // post runs the block from a later turn of the UI thread's message queue. Called
            // directly, before the first layout, getWidth would return 0.
            view.post(() -> {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                // Example: width 1080 and ratio 16/9f give 1080 / 1.778 = 607.5, rounded to 608. A
                // width of 0 gives a height of 0.
                params.height = Math.round(view.getWidth() / aspectRatio);
                view.setLayoutParams(params);
            });
        }
    }

    @Nullable
    private static ViewGroup.MarginLayoutParams getMarginParams(@Nullable View view) {
        // instanceof is false for null, so a view without layout params also yields null.
        if (view != null && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            return (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        }
        return null;
    }
}
