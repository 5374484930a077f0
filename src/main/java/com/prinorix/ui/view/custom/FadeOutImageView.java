/*
 * An image view that draws its picture into an offscreen bitmap, then paints that bitmap through a
 * horizontal gradient mask. The image stays solid over the left 70 percent of the bitmap and fades
 * to transparent at its right edge. The whole view is also drawn at half opacity with a tint
 * colour filter.
 */
package com.prinorix.ui.view.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class FadeOutImageView extends AppCompatImageView {

    private Bitmap bitmap;
    private Canvas offscreenCanvas;
    private Paint paint;

    public FadeOutImageView(Context context) {
        super(context);
        init();
    }

    public FadeOutImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FadeOutImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setAlpha(0.5f);
        setColorFilter(0x88000000);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Before the view has a size, it falls back to normal drawing.
        if (getWidth() > 0 && getHeight() > 0) {
            if (offscreenCanvas == null) {
                // The bitmap is made once, on the first sized draw, with a 16:9 width taken from
                // the canvas height. Integer division happens first, so height 900 gives width
                // 1600 and height 100 gives 176.
                bitmap = Bitmap.createBitmap(canvas.getHeight() / 9 * 16, canvas.getHeight(), Bitmap.Config.ARGB_8888);
                offscreenCanvas = new Canvas(bitmap);
            }

            // Cleared every frame so the previous image does not stay beneath the new one.
            offscreenCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            super.onDraw(offscreenCanvas);

            if (paint == null) {
                initPaint();
            }

            canvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), paint);
        } else {
            super.onDraw(canvas);
        }
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        int[] colors = new int[3];
        float[] step = new float[3];

        colors[0] = Color.BLACK;
        colors[1] = Color.BLACK;
        colors[2] = Color.TRANSPARENT;
        step[0] = 0;
        step[1] = 0.7f;
        step[2] = 1f;

        // The gradient spans the bitmap width and is built once, along with the paint, on the
        // first draw.
        final Shader shader1 = new LinearGradient(0, 0, bitmap.getWidth(), 0, colors, step,
                Shader.TileMode.MIRROR);

        final BitmapShader shader2 = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
                Shader.TileMode.CLAMP);

        // SRC_IN keeps bitmap pixels only where the gradient is opaque, scaling them by its alpha,
        // which produces the fade toward the right edge.
        final ComposeShader composeShader = new ComposeShader(shader1, shader2,
                PorterDuff.Mode.SRC_IN);
        paint.setShader(composeShader);
    }
}
