/*
 * Draws a picture with a soft glow around its opaque outline before Universal Image Loader shows
 * it. The alpha mask is blurred outward into a larger bitmap, and the original is then painted
 * back on top at the matching offset.
 */
package com.prinorix.ui.manager;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public class CharacterDisplayer implements BitmapDisplayer {

  @Override
  public Bitmap display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
    Bitmap imageWithShadow = drawDropShadow(bitmap);
    imageAware.setImageBitmap(imageWithShadow);
    return imageWithShadow;
  }

  @TargetApi(Build.VERSION_CODES.KITKAT)
  private Bitmap drawDropShadow(Bitmap source) {
    // OUTER blur keeps only the halo outside the shape, so the shape itself is not smeared.
    BlurMaskFilter blurFilter = new BlurMaskFilter(6f, BlurMaskFilter.Blur.OUTER);  // (radius, style)
    Paint shadowPaint = new Paint();
    shadowPaint.setMaskFilter(blurFilter);
    int[] offsetXY = new int [2];
    // extractAlpha grows the bitmap to fit the blur and reports in offsetXY where the source sits
    // relative to it. The copy gives a mutable ARGB_8888 bitmap a Canvas can draw the colour
    // source onto.
    Bitmap dropShadow = source.extractAlpha(shadowPaint, offsetXY).copy(Bitmap.Config.ARGB_8888, true);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !dropShadow.isPremultiplied()) {
      dropShadow.setPremultiplied(true);
    }
    Canvas c = new Canvas(dropShadow);
    // The offsets are negated to place the source back at its spot inside the enlarged halo
    // bitmap.
    c.drawBitmap(source, -offsetXY[0], -offsetXY[1], null);
    return dropShadow;
  }
}
