package com.prinorix.ui.manager;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Callbacks for one image load. The view may be null, as for loadImage calls that have no target.
 * The failure cause arrives as a String.
 */
public interface ImageLoadingListener {
  /**
   * Is called when image loading task was started
   *
   * @param imageUri Image URI
   * @param view     View for image
   */
  void onLoadingStarted(String imageUri, View view);
  /**
   * Is called when an error was occurred during image loading
   *
   * @param imageUri   Image URI
   * @param view       View for image (may be null)
   * @param failReason {@link String} describing the cause of failure
   */
  void onLoadingFailed(String imageUri, View view, String failReason);
  /**
   * Is called when image is loaded successfully (and displayed in View if one was specified)
   *
   * @param imageUri   Image URI
   * @param view       View for image (may be null)
   * @param loadedImage Bitmap of loaded and decoded image
   */

  void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);
  /**
   * Is called when image loading task was cancelled because View for image was reused in newer task
   *
   * @param imageUri Image URI
   * @param view     View for image (may be null)
   */
  void onLoadingCancelled(String imageUri, View view);
}
