package com.prinorix.ui.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.ColorInt;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Shows the bitmap with rounded corners and an optional border drawn over its edge.
 */
public class RoundedBitmapDisplayer implements BitmapDisplayer {

  private final int cornerRadiusPx;
  private final int borderWidthPx;
  @ColorInt
  private final int borderColor;

  /**
   * @param cornerRadiusPx corner radius in pixels; 0 keeps square corners
   * @param borderWidthPx  border width in pixels; 0 draws no border
   * @param borderColor    border colour
   */
  public RoundedBitmapDisplayer(int cornerRadiusPx, int borderWidthPx, @ColorInt int borderColor) {
    this.cornerRadiusPx = cornerRadiusPx;
    this.borderWidthPx = borderWidthPx;
    this.borderColor = borderColor;
  }

  @Override
  public Bitmap display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
    Bitmap rounded = roundCorners(bitmap);
    imageAware.setImageBitmap(rounded);
    return rounded;
  }

  private Bitmap roundCorners(Bitmap bitmap) {
    Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(output);
    RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());

    Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    imagePaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
    canvas.drawRoundRect(bounds, cornerRadiusPx, cornerRadiusPx, imagePaint);

    if (borderWidthPx > 0) {
      Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      borderPaint.setStyle(Paint.Style.STROKE);
      borderPaint.setStrokeWidth(borderWidthPx);
      borderPaint.setColor(borderColor);
      // The stroke is centred on its path, so the path is inset by half the width to keep the
      // whole border inside the image.
      float inset = borderWidthPx / 2f;
      bounds.inset(inset, inset);
      canvas.drawRoundRect(bounds, cornerRadiusPx, cornerRadiusPx, borderPaint);
    }
    return output;
  }
}
