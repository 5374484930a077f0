/*
 * Draws a frame layout's content with optional rounded corners, a stroke border, a drop shadow
 * and, on TV, a selection stroke. The setters store pixel values and paints. onSizeChanged then
 * builds an offscreen bitmap, a corner mask and a pre-rendered shadow bitmap for the current size.
 * draw lays down the shadow, then the content, the mask and the borders, in that order. The mask
 * and shadow bitmaps are rebuilt only on a size change, so radius or shadow values set after
 * layout show up at the next size change. Every rectangle is inset by the per-side shadow width,
 * the shadow offset and the border width.
 */
package com.prinorix.ui.view.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.annotation.AttrRes;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.prinorix.app.Common;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.utils.Utils;

import java8.util.Optional;

import timber.log.Timber;

public class RoundRectLayout extends AspectFrameLayout {

    // FIELDS

    private static final float CORNER_RADIUS = 0;

    /**
     * Border stroke width in pixels. It is also added to the inset of the mask, border and
     * selection rectangles, and at 0 draw skips the border.
     */
    private int borderWidth = 0;
    private float cornerRadius;
    private Paint paint;
    /**
     * Full-size ARGB canvas and bitmap, recreated on each non-empty size change. While the canvas
     * is still null, draw falls back to plain drawing.
     */
    private Canvas offscreenCanvas;
    private Bitmap offscreenBitmap;
    /**
     * ALPHA_8 mask that is opaque outside the inset rounded rectangle, built only when
     * cornerRadius is positive.
     */
    private Bitmap maskBitmap;
    private Bitmap shadowBitmap;
    private Paint maskPaint;
    private Paint borderPaint;
    private Paint shadowPaint;
    private Paint shadowBgPaint;
    private Paint selectionPaint;

    /**
     * Per-side shadow widths in pixels, converted from dp in setShadow; each one shrinks the drawn
     * rectangles from its edge.
     */
    private int shadowRadiusLeft = 0;
    private int shadowRadiusTop = 0;
    private int shadowRadiusRight = 0;
    private int shadowRadiusBottom = 0;
    /**
     * Largest of the four shadow widths. It serves as the shadow layer's blur radius and as the
     * switch for building the shadow bitmap.
     */
    private int maxShadowWidth = 0;
    private float shadowDx = 0;
    private float shadowDy = 0;
    /**
     * Shadow outline: left and top are set in setShadow, right and bottom in drawShadow once the
     * view size is known.
     */
    private final RectF shadowRect = new RectF();
    /**
     * Read once per instance. An empty Optional leaves focusBorderColor at 0 and shadows enabled.
     */
    private Optional<Theme> theme = ConfigurationManager.getTheme();
    @ColorInt protected int focusBorderColor;
    protected boolean disableContentImageShadows;

    // CONSTRUCTORS

    public RoundRectLayout(Context context) {
        super(context);
        init(context, null, 0);
    }

    public RoundRectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public RoundRectLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public RoundRectLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleRes);
    }

    // METHODS

    private void setUpSelectionBorder() {
        // Called from init only on TV, so on other devices selectionPaint stays null; draw reaches
        // it only under the same isTV check.
        selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectionPaint.setColor(focusBorderColor);
        selectionPaint.setStyle(Paint.Style.STROKE);
        selectionPaint.setStrokeWidth(Utils.getFocusBorderThickness());
    }

    /**
     * Takes dp and stores pixels. With a positive radius on TV, the selection stroke switches to
     * SRC_IN, so on the offscreen canvas it shows only where content was already drawn. The mask
     * for the new radius is built at the next onSizeChanged.
     */
    public void setCornerRadius(float radius) {
        cornerRadius = Utils.convertDpToPixels(radius);
        if (cornerRadius > 0 && selectionPaint != null) {
            selectionPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        }
    }

    /**
     * Takes the width already in pixels, unlike the dp-based setters, and replaces the border
     * paint on each call.
     */
    public void setBorderPx(@ColorInt int borderColor, int borderWidth) {
        this.borderWidth = borderWidth;
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(borderColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(this.borderWidth);
    }

    public void setShadow(@ColorInt int shadowColor, int shadowWidth) {
        setShadow(shadowColor, shadowWidth, shadowWidth, shadowWidth, shadowWidth);
    }

    /**
     * Converts each side from dp; for example, sides of 2, 4, 6 and 3 give a maxShadowWidth equal
     * to the converted 6. Set dx and dy before this call, since they feed the shadow layer and
     * shadowRect.
     */
    public void setShadow(@ColorInt int shadowColor,
                          int leftWidth, int topWidth, int rightWidth, int bottomWidth) {
        shadowRadiusLeft = Utils.convertDpToPixels(leftWidth);
        shadowRadiusTop = Utils.convertDpToPixels(topWidth);
        shadowRadiusRight = Utils.convertDpToPixels(rightWidth);
        shadowRadiusBottom = Utils.convertDpToPixels(bottomWidth);
        maxShadowWidth = Math.max(Math.max(Math.max(shadowRadiusTop, shadowRadiusLeft), shadowRadiusRight), shadowRadiusBottom);

        if (!disableContentImageShadows) {
            // The fill uses a quarter of the shadow alpha, so a colour with alpha 200 gives a fill
            // with alpha 50.
            shadowBgPaint.setColor(Color.argb(
                    Color.alpha(shadowColor) / 4,
                    Color.red(shadowColor),
                    Color.green(shadowColor),
                    Color.blue(shadowColor)));
            shadowPaint.setColor(shadowColor);
            shadowPaint.setShadowLayer(maxShadowWidth, shadowDx, shadowDy, shadowColor);
        }

        // The shadow rectangle starts inside the shadow area on the left and top, shifted by the
        // offset.
        shadowRect.left = shadowDx + shadowRadiusLeft;
        shadowRect.top = shadowDy + shadowRadiusTop;
    }

    /**
     * Stores the offset first so the delegated call uses it for the shadow layer and the
     * rectangle.
     */
    public void setShadow(@ColorInt int shadowColor, int shadowWidth, float dx, float dy) {
        shadowDx = dx;
        shadowDy = dy;

        setShadow(shadowColor, shadowWidth);
    }

    // HELPERS

    private void init(Context context, AttributeSet attrs, int defStyle) {
        Timber.d("onInit: %s", this);

        // Dpad and TV support.
        focusBorderColor = theme.map(Theme::getFocusBorderColor).orElse(0);

        disableContentImageShadows = theme.map(Theme::isDisableContentImageShadows).orElse(false);

        // Converts the default dp radius to pixels using the display density.
        cornerRadius = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, CORNER_RADIUS, context.getResources().getDisplayMetrics());

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        // Shadow paints exist only when theme shadows are enabled, and every later use is guarded
        // by the same flag.
        if (!disableContentImageShadows) {
            shadowBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            shadowBgPaint.setStyle(Paint.Style.FILL);
            shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            shadowPaint.setStyle(Paint.Style.STROKE);
            shadowPaint.setStrokeWidth(0);
        }

        // Clears the framework's skip-draw flag so draw runs for this layout even without a
        // background.
        setWillNotDraw(false);

        if (Common.isTV()) {
            setUpSelectionBorder();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        int newWidth = getWidth();
        int newHeight = getHeight();
        // A zero-size pass keeps the previous bitmaps.
        if (newWidth > 0 && newHeight > 0) {
            offscreenBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
            offscreenCanvas = new Canvas(offscreenBitmap);

            if (cornerRadius > 0) {
                maskBitmap = createMask(newWidth, newHeight);
            }

            if (!disableContentImageShadows && maxShadowWidth > 0) {
                shadowBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
                // The shadow is rendered once here and reused on every draw.
                drawShadow(new Canvas(shadowBitmap));
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Before the first non-empty size change there is no offscreen canvas, so content is drawn
        // directly without shadow, mask or borders.
        if (getWidth() <= 0 || getHeight() <= 0 || offscreenCanvas == null) {
            super.draw(canvas);
            return;
        }

        // The shadow goes on the target canvas first so the content is drawn over it.
        if (!disableContentImageShadows && maxShadowWidth > 0 && shadowBitmap != null) {
            canvas.drawBitmap(shadowBitmap, 0, 0, paint);
        }

        boolean useMask = cornerRadius > 0 && maskBitmap != null;
        // Content is drawn into the cleared offscreen bitmap and the mask is applied there,
        // leaving the target canvas untouched until the final composite.
        if (useMask) {
            offscreenCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            super.draw(offscreenCanvas);
            offscreenCanvas.drawBitmap(maskBitmap, 0, 0, maskPaint);
        } else {
            super.draw(canvas);
        }

        // Borders go to the same canvas as the content and come after the mask, so the mask does
        // not cover them.
        if (borderWidth > 0) {
            drawBorder(useMask ? offscreenCanvas : canvas, getWidth(), getHeight());
        }

        if (Common.isTV() && isSelected()) {
            drawSelectionBorder(useMask ? offscreenCanvas : canvas, getWidth(), getHeight());
        }
        // Composites the offscreen bitmap onto the target canvas.
        canvas.drawBitmap(offscreenBitmap, 0, 0, paint);
    }

    /**
     * Fills the whole mask opaque, then clears the inset rounded rectangle so it is transparent.
     * For example, with a converted left shadow of 8 px, dx 2 and borderWidth 3, the cleared area
     * starts 13 px from the left edge.
     */
    private Bitmap createMask(int width, int height) {
        Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
        Canvas canvas = new Canvas(mask);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFFFFFFFF);
        canvas.drawRect(0, 0, width, height, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawRoundRect(new RectF(shadowRadiusLeft + shadowDx + borderWidth,
                                       shadowRadiusTop + shadowDy + borderWidth,
                                       width - (shadowRadiusRight + shadowDx + borderWidth),
                                       height - (shadowRadiusBottom + shadowDy + borderWidth)),
                             cornerRadius, cornerRadius, paint);
        return mask;
    }

    /**
     * Uses the same inset rectangle as createMask, so the stroke is centred on the mask's edge.
     */
    private void drawBorder(Canvas canvas, int w, int h) {
        canvas.drawRoundRect(new RectF(shadowRadiusLeft + shadowDx + borderWidth,
                                       shadowRadiusTop + shadowDy + borderWidth,
                                       w - (shadowRadiusRight + shadowDx + borderWidth),
                                       h - (shadowRadiusBottom + shadowDy + borderWidth)),
                             cornerRadius, cornerRadius, borderPaint);
    }

    /**
     * Same rectangle as drawBorder, drawn with the focus colour and thickness from
     * setUpSelectionBorder.
     */
    private void drawSelectionBorder(Canvas canvas, int w, int h) {
        canvas.drawRoundRect(new RectF(shadowRadiusLeft + shadowDx + borderWidth,
                                       shadowRadiusTop + shadowDy + borderWidth,
                                       w - (shadowRadiusRight + shadowDx + borderWidth),
                                       h - (shadowRadiusBottom + shadowDy + borderWidth)),
                             cornerRadius, cornerRadius, selectionPaint);
    }

    /**
     * Fills the rectangle with the faint background colour, then draws a zero-width stroke that
     * carries the blurred shadow layer. Both use cornerRadius as it stood at the last size change.
     */
    private void drawShadow(Canvas canvas) {
        shadowRect.right = getWidth() - shadowDx - shadowRadiusRight;
        shadowRect.bottom = getHeight() - shadowDy - shadowRadiusBottom;
        canvas.drawRoundRect(shadowRect, cornerRadius, cornerRadius, shadowBgPaint);
        canvas.drawRoundRect(shadowRect, cornerRadius, cornerRadius, shadowPaint);
    }
}
