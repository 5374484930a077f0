/*
 * Declares the app's image loading contract: images from URLs, drawable resources or local
 * thumbnails are put into ImageViews or delivered to an ImageLoadingListener. Variants add a
 * placeholder, a blur, a listener or a numbered option preset.
 */
package com.prinorix.ui.manager;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;

public interface ImageManager {

  /**
   * These ids are the values accepted by the optionImages parameters; each names a preset of
   * display options chosen by the implementation.
   */
  int NO_BORDER_OPTION_IMAGES = 0;
  int WHITE_BORDER_OPTION_IMAGES = 1;
  int CHOICE_ADS_OPTION_IMAGES = 2;
  int NOW_OPTION_IMAGES = 3;
  int HOME_AVATAR_OPTIONS = 4;
  int PROFILE_OPTIONS = 5;
  int NO_PLACEHOLDER_RECT_OPTION_IMAGES = 6;

  /**
   * Takes a Context, so an implementation can set up its loader before any display call.
   */
  void init(@NonNull Context context);

  void stop();

  void displayBlurImageWithPlaceholder(@Nullable String url, @NonNull ImageView view, @DrawableRes int placeholder_resource_id);

  void displayBlurImage(@DrawableRes int resId, @NonNull ImageView view);

  void displayImageWithPlaceholder(@Nullable String url, @NonNull ImageView view, @DrawableRes int placeholder_resource_id);

  void displayImage(@Nullable String url, @NonNull ImageView view);

  /**
   * The optional listener receives the start, failure, completion and cancellation events of
   * ImageLoadingListener.
   */
  void displayImage(@Nullable String url, @NonNull ImageView view, @Nullable ImageLoadingListener listener);

  void displayImage(@DrawableRes int drawable_resource_id, @NonNull ImageView view, int optionImages);

  /**
   * Takes a nullable URL, so callers may pass the same value they gave to displayImage.
   */
  void removeFromCache(@Nullable String imageUrl);

  void displayImage(@Nullable String url, @NonNull ImageView view, int optionImages);

  void displayLocalThumbnailImage(@Nullable String path, int videoImagePlaceholder, @NonNull ImageView imageView);

  /**
   * No view is given; the loaded image reaches the caller only through the listener.
   */
  void loadImage(@Nullable String url, @Nullable ImageLoadingListener listener);

  void displayImage(@Nullable String url, @NonNull ImageView view, int optionImages, @Nullable ImageLoadingListener listener);
}
