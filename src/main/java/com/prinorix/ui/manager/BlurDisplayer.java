/*
 * Shows an image from Universal Image Loader blurred and darkened, for use as a backdrop. display
 * blurs the decoded bitmap with a RenderScript intrinsic blur, puts the result into the target,
 * and tints the wrapped ImageView with a translucent black colour filter.
 */
package com.prinorix.ui.manager;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.widget.ImageView;

import com.prinorix.app.App;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

class BlurDisplayer implements BitmapDisplayer {

  private static final int SHADOW_COLOR = 0x77000000;
  /**
   * At 1.0 the scaled copy keeps the original size; a smaller factor would blur a downscaled image
   * and cut the work.
   */
  private static final float BITMAP_SCALE = 1.0f;
  /**
   * ScriptIntrinsicBlur accepts radii above 0 and up to 25 pixels.
   */
  private static final float BLUR_RADIUS = 7.5f;

  @Override
  public Bitmap display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
    Bitmap blurImage = blur(App.getInstance().getApplicationContext(), bitmap);
    imageAware.setImageBitmap(blurImage);

    // The filter is set on the view, not baked into the bitmap, so it stays on the ImageView for
    // later images too.
    ImageView imageView = (ImageView) imageAware.getWrappedView();
    if (imageView != null) {
      imageView.setColorFilter(SHADOW_COLOR);
    }
    return blurImage;
  }

  @TargetApi(Build.VERSION_CODES.KITKAT)
  private static Bitmap blur(Context context, Bitmap bitmap) {
    int width = Math.round(bitmap.getWidth() * BITMAP_SCALE);
    int height = Math.round(bitmap.getHeight() * BITMAP_SCALE);
    Bitmap srcBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
    // A second bitmap of the same size acts as the output buffer, since the intrinsic reads one
    // allocation and writes another.
    Bitmap bitmapCopy = Bitmap.createBitmap(srcBitmap);

    RenderScript rs = RenderScript.create(context);
    ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
    Allocation tmpIn = Allocation.createFromBitmap(rs, srcBitmap);
    Allocation tmpOut = Allocation.createFromBitmap(rs, bitmapCopy);

    //Set blur radius
    scriptIntrinsicBlur.setRadius(BLUR_RADIUS);
    //Start RenderScript
    scriptIntrinsicBlur.setInput(tmpIn);
    scriptIntrinsicBlur.forEach(tmpOut);
    tmpOut.copyTo(bitmapCopy);
    // A new RenderScript context is created and destroyed on every call, so no native resources
    // outlive a single blur.
    tmpIn.destroy();
    tmpOut.destroy();
    scriptIntrinsicBlur.destroy();
    rs.destroy();
    return bitmapCopy;
  }
}
