/*
 * Paints a help overlay over the player: a dimmed background, a tinted left strip covering a fifth
 * of the width and a right strip starting at half the width, each with an edge line, a
 * top-to-bottom dark gradient, a centered instruction text and a "next" label with arrows. Theme
 * values are read once when the view is constructed; init builds the paints and drawables and then
 * applies the theme, which also loads both strings. Every geometry value is computed in
 * updateBounds on size changes, and onDraw only paints those precomputed shapes in a fixed
 * back-to-front order.
 */
package com.prinorix.playback;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.utils.FontManager;
import com.prinorix.utils.Utils;

import java8.util.Optional;

public class LoopHelpOverlay extends View {

    /**
     * Baseline y of the first instruction line, so the text starts below the navigation area.
     */
    private int navBackgroundHeightPx;

    /**
     * Gap between the end of the right label and the right arrow.
     */
    private int edgeMarginPx;
    @ColorInt
    private int appColor;

    @ColorInt
    private int textColor;

    private Rect leftTransparencyBounds, rightTransparencyBounds;

    private Paint leftTransparencyPaint, rightTransparencyPaint;

    private Paint textPaint;

    private Rect leftLineBounds, rightLineBounds;

    private Paint linePaint;
    private Paint topGradientPaint;

    private Drawable leftArrowDrawable;
    private Rect leftArrowBounds;
    private Point leftArrowCenter;

    private Drawable rightArrowDrawable;
    private Rect rightArrowBounds;

    private String instructionText;
    private String rightText;
    private Paint rightTextPaint;
    private Point rightPoint;
    private Rect rightRectTextBounds;

    /**
     * Read once at construction; when no theme is present every themed value below falls back to
     * 0.
     */
    Optional<Theme> theme = ConfigurationManager.getTheme();

    public LoopHelpOverlay(@NonNull Context context) {
        super(context);
        init(context);
    }

    public LoopHelpOverlay(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoopHelpOverlay(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(21)
    public LoopHelpOverlay(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(@NonNull Context context){
        linePaint = new Paint();
        leftTransparencyPaint = new Paint();
        rightTransparencyPaint = new Paint();

        leftLineBounds = new Rect();
        rightLineBounds = new Rect();
        leftTransparencyBounds = new Rect();
        rightTransparencyBounds = new Rect();

        topGradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint = new Paint();

        rightTextPaint = new Paint();

        leftArrowDrawable = context.getResources().getDrawable(R.drawable.help_overlay_arrow);
        leftArrowBounds = new Rect();
        leftArrowCenter = new Point();

        // A second instance of the same drawable, so each arrow keeps its own bounds.
        rightArrowDrawable = context.getResources().getDrawable(R.drawable.help_overlay_arrow);
        rightArrowBounds = new Rect();

        rightRectTextBounds = new Rect();
        rightPoint = new Point();

        // Must run after the paints above exist, because it configures them.
        updateTheme();
    }

    private void updateTheme() {
        edgeMarginPx = theme.map(Theme::getEdgeMarginPx).orElse(0);
        appColor = theme.map(Theme::getAppColor).orElse(0);
        textColor = theme.map(Theme::getTextColor).orElse(0);
        navBackgroundHeightPx = theme.map(Theme::getNavBackgroundHeightPx).orElse(0);

        linePaint.setColor(appColor);

        // The left strip gets 20% of the theme color's alpha and the right strip 30%, so the right
        // side reads slightly stronger.
        leftTransparencyPaint.setColor(Utils.adjustAlpha(appColor, 0.2f));
        rightTransparencyPaint.setColor(Utils.adjustAlpha(appColor, 0.3f));

        FontManager.Font primaryFont = App.graph().fontManager().getPrimaryFont();
        textPaint.setTypeface(primaryFont.getTypeFace());
        // Both text paints use 28 dp, which keeps measurement with textPaint valid for text drawn
        // with rightTextPaint.
        textPaint.setTextSize(Utils.convertDpToPixels(28f));
        textPaint.setColor(textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);

        rightTextPaint.setTypeface(primaryFont.getTypeFace());
        rightTextPaint.setTextSize(Utils.convertDpToPixels(28f));
        rightTextPaint.setColor(textColor);

        // Only the centered instruction paint receives a shadow, and only when the text color
        // counts as dark.
        if (Utils.isDark(textColor)) {
            int shadowColor = theme.map(Theme::getShadowColor).orElse(0);
            float shadowOpacity = theme.map(Theme::getShadowOpacity).orElse(0.0f);

            // An opacity of 0 leaves the alpha already in the theme's shadow color unchanged.
            if (shadowOpacity != 0.0f) {
                shadowColor = Utils.replaceAlpha(shadowColor, shadowOpacity);
            }
            int shadowRadius = theme.map(Theme::getShadowRadius).orElse(0);
            float shadowOffset = theme.map(Theme::getShadowOffsetPx).orElse(0.0f);
            textPaint.setShadowLayer(shadowRadius, shadowOffset, shadowOffset, shadowColor);
        }

        // Loaded here so rightText exists before updateBounds measures it.
        instructionText = getContext().getString(R.string.video_overlay_instruction);
        rightText = getContext().getString(R.string.next);
    }

    /**
     * Draws each newline-separated line with y as its baseline, moving down by one line height:
     * ascent -60 and descent 15 step 75 pixels.
     */
    public void drawMultiline(Canvas canvas, String str, int x, int y, Paint paint){
        String lines[] = str.split("\n");
        for(String line : lines){
            canvas.drawText(line, x, y, paint);
            y = (int)(y + (-paint.ascent() + paint.descent()));
        }
    }

    /**
     * Recomputes every shape from the current size; with a 1000 by 600 view the left strip spans 0
     * to 200, its line starts at 200, and the right strip and its line start at 500.
     */
    public void updateBounds() {
        int strokeWidthPx = Utils.convertDpToPixels(4f);

        int arrowSizePx = Utils.convertDpToPixels(30f);
        int halfArrowSizePx = arrowSizePx/2;

        int halfHeight = getHeight() / 2;
        // left
        leftTransparencyBounds.top = 0;
        leftTransparencyBounds.bottom = getHeight();
        leftTransparencyBounds.left = 0;
        leftTransparencyBounds.right = (int) (getWidth() * 0.2f);

        leftLineBounds.top = 0;
        leftLineBounds.bottom = getHeight();
        leftLineBounds.left = (int) (getWidth() * 0.2f);
        leftLineBounds.right = leftLineBounds.left + strokeWidthPx;

        // right
        rightTransparencyBounds.top = 0;
        rightTransparencyBounds.bottom = getHeight();
        rightTransparencyBounds.left = (int) (getWidth() * 0.5f);
        rightTransparencyBounds.right = getRight();

        rightLineBounds.top = 0;
        rightLineBounds.bottom = getHeight();
        rightLineBounds.left = rightTransparencyBounds.left;
        rightLineBounds.right = rightLineBounds.left + strokeWidthPx;

        // A vertical shader fading from black at the top to transparent at the bottom, later
        // applied over the whole canvas.
        topGradientPaint.setShader(new LinearGradient(0, 0, 0, getBottom(), Color.BLACK, Color.TRANSPARENT, Shader.TileMode.CLAMP));


        // Centers the left arrow in the left strip: a strip ending at 200 puts it at x 100, half
        // the height.
        leftArrowCenter.x = leftTransparencyBounds.right/2;
        leftArrowCenter.y = halfHeight;

        leftArrowBounds.left = leftArrowCenter.x - halfArrowSizePx;
        leftArrowBounds.right = leftArrowBounds.left + arrowSizePx;
        leftArrowBounds.top = leftArrowCenter.y - halfArrowSizePx;
        leftArrowBounds.bottom = leftArrowBounds.top + arrowSizePx;
        leftArrowDrawable.setBounds(leftArrowBounds);

        // Measured with textPaint, which shares typeface and size with rightTextPaint that
        // actually draws the label.
        textPaint.getTextBounds(rightText, 0, rightText.length(), rightRectTextBounds);

        int rightTextWidth = rightRectTextBounds.right - rightRectTextBounds.left;
        int rightTextHeight = rightRectTextBounds.bottom - rightRectTextBounds.top;

        // Centers the label plus one arrow width inside the right strip: width 1000, strip start
        // 500, text 100 and arrow 90 give 1000 - 250 - 95 = 655.
        rightPoint.x = getWidth() - ((getWidth() - rightTransparencyBounds.left)/2) - (rightTextWidth + arrowSizePx)/2;
        // Baseline sits half the text height below the middle, so 600 high with 40 high text gives
        // 320.
        rightPoint.y = halfHeight + rightTextHeight/2;

        rightArrowBounds.left = rightPoint.x + rightTextWidth + edgeMarginPx;
        rightArrowBounds.right = rightArrowBounds.left + arrowSizePx;
        // The arrow top is placed 25 dp above the text baseline to line it up with the letters.
        rightArrowBounds.top = rightPoint.y - Utils.convertDpToPixels(25f);
        rightArrowBounds.bottom = rightArrowBounds.top + arrowSizePx;

        rightArrowDrawable.setBounds(rightArrowBounds.left, rightArrowBounds.top, rightArrowBounds.right, rightArrowBounds.bottom);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        updateBounds();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Paint order matters: the dim layer goes first, strips and lines over it, then the
        // gradient darkens everything beneath the text.
        canvas.drawColor(0x88000000);

        canvas.drawRect(leftTransparencyBounds, leftTransparencyPaint);
        canvas.drawRect(rightTransparencyBounds, rightTransparencyPaint);

        canvas.drawRect(leftLineBounds, linePaint);
        canvas.drawRect(rightLineBounds, linePaint);

        // drawPaint fills the whole canvas through the gradient shader rather than a bounded
        // rectangle.
        canvas.drawPaint(topGradientPaint);

        // textPaint is center-aligned, so passing half the width centers every line.
        drawMultiline(canvas, instructionText, getWidth()/2, navBackgroundHeightPx, textPaint);

        // Saving and restoring limits the rotation to the left arrow; rotating about its own
        // center flips it in place to point opposite the right arrow.
        canvas.save();
        // rotate canvas before drawing to get flipped arrow
        canvas.rotate(180f, leftArrowCenter.x, leftArrowCenter.y);
        leftArrowDrawable.draw(canvas);
        canvas.restore();

        canvas.drawText(rightText, rightPoint.x, rightPoint.y, rightTextPaint);
        rightArrowDrawable.draw(canvas);
    }
}
