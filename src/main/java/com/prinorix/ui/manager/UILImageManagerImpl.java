/*
 * Shows images in ImageViews through the Universal Image Loader singleton, with a direct
 * BitmapFactory path for local files. init sets up that shared loader with cache limits chosen by
 * device type. Most display methods then pick a static option preset or build one per call and
 * pass the URI and view to the loader. Local paths without a URI scheme are decoded here,
 * downsampled to screen size and rotated by EXIF orientation before the loader is tried. Every
 * loader-backed method checks isInited first, so calls made before init do nothing.
 */
package com.prinorix.ui.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.media.ExifInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.app.Common;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.utils.MediaHelper;
import com.prinorix.utils.Utils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.LargestLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;

import timber.log.Timber;

public final class UILImageManagerImpl implements ImageManager {

    /**
     * These radii are read through App.getInstance() when the class loads, before any method runs,
     * and are passed to the RoundedBitmapDisplayer instances of the static presets below.
     */
    private static int pxRadiusRectShadow = App.getInstance().getResources().getDimensionPixelSize(R.dimen.radius_rect_shadow);
    private static int pxRadiusFeaturedShadow = App.getInstance().getResources().getDimensionPixelSize(R.dimen.radius_featured_shadow);
    private static int pxRadiusRectAvatarSmall = App.getInstance().getResources().getDimensionPixelSize(R.dimen.radius_rect_avatar_small);

    /**
     * Uses one placeholder for loading, empty URI and failure. Images are cached in memory and on
     * disk and decoded as RGB_565, which stores no alpha at two bytes per pixel.
     */
    private static final DisplayImageOptions PROFILE_OPTIONS = new DisplayImageOptions.Builder()
            .showStubImage(R.drawable.profile_placeholder)
            .showImageForEmptyUri(R.drawable.profile_placeholder)
            .showImageOnFail(R.drawable.profile_placeholder)
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .displayer(new RoundedBitmapDisplayer(pxRadiusRectShadow, 0, 0))
            .build();

    /**
     * Same as PROFILE_OPTIONS except for the square placeholder and the small avatar radius given
     * to the displayer.
     */
    private static final DisplayImageOptions HOME_AVATAR_OPTIONS = new DisplayImageOptions.Builder()
            .showStubImage(R.drawable.square_placeholder)
            .showImageForEmptyUri(R.drawable.square_placeholder)
            .showImageOnFail(R.drawable.square_placeholder)
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .displayer(new RoundedBitmapDisplayer(pxRadiusRectAvatarSmall, 0, 0))
            .build();

    /**
     * No displayer is set, so the loader's default displayer draws the bitmap as decoded.
     */
    private static final DisplayImageOptions NO_BORDER_OPTION_IMAGES = new DisplayImageOptions.Builder()
            .showStubImage(R.drawable.placeholder)
            .showImageForEmptyUri(R.drawable.placeholder)
            .showImageOnFail(R.drawable.placeholder)
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    /**
     * No stub, empty-URI or failure drawable is set, and the bitmap config is left at the builder
     * default.
     */
    private static final DisplayImageOptions NO_PLACEHOLDER_RECT_OPTION_IMAGES = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .build();

    /**
     * Both caches are off, so every display of this preset loads and decodes the image again.
     */
    private static final DisplayImageOptions WHITE_BORDER_OPTION_IMAGES = new DisplayImageOptions.Builder()
            .showStubImage(R.drawable.empty)
            .showImageForEmptyUri(R.drawable.empty)
            .showImageOnFail(R.drawable.empty)
            .cacheInMemory(false)
            .cacheOnDisc(false)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .displayer(new RoundedBitmapDisplayer(0, 7, Color.WHITE))
            .build();

    /**
     * Like WHITE_BORDER_OPTION_IMAGES but with the avatar placeholder, both caches on and 6
     * instead of 7 given to the displayer.
     */
    private static final DisplayImageOptions CHOICE_ADS_OPTION_IMAGES = new DisplayImageOptions.Builder()
            .showStubImage(R.drawable.avatar_placeholder)
            .showImageForEmptyUri(R.drawable.avatar_placeholder)
            .showImageOnFail(R.drawable.avatar_placeholder)
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .displayer(new RoundedBitmapDisplayer(0, 6, Color.WHITE))
            .build();

    /**
     * IN_SAMPLE_INT decodes with an integer subsampling factor rather than exact scaling. The
     * custom displayer frames the bitmap in white. The image is cached in memory only, and only
     * failure shows a placeholder.
     */
    private static final DisplayImageOptions NOW_OPTION_IMAGES = new DisplayImageOptions.Builder()
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .displayer((bitmap, imageAware, loadedFrom) -> {
                // A ShapeDrawable with no shape fills its whole bounds with its paint colour, here
                // white.
                ShapeDrawable bgDrawable = new ShapeDrawable();
                Paint paint = bgDrawable.getPaint();
                paint.setColor(Color.WHITE);
                Drawable[] drawables = {bgDrawable, new BitmapDrawable(App.getInstance().getResources(), bitmap)};
                LayerDrawable transitionDrawable = new LayerDrawable(drawables);
                // Layer 0 covers the full bounds and layer 1 is inset 10 px on each side. For
                // example, a 200x200 view draws the image in the central 180x180 area and leaves a
                // 10 px white frame.
                transitionDrawable.setLayerInset(0, 0, 0, 0, 0);
                transitionDrawable.setLayerInset(1, 10, 10, 10, 10);
                imageAware.setImageDrawable(transitionDrawable);
                // The bitmap is returned unchanged; only the drawable set on the view carries the
                // frame.
                return bitmap;
            })
            .cacheInMemory(true)
            .cacheOnDisc(false)
            .showImageOnFail(R.drawable.square_placeholder)
            .build();


    /**
     * Call this before any display method, because each of them skips all work until the loader
     * reports isInited.
     */
    @Override
    public void init(@NonNull final Context context) {
        File cacheDir;

        cacheDir = StorageUtils.getCacheDirectory(context);

        final ImageLoader imageLoader = ImageLoader.getInstance();
        int memoryCacheMaxWidth;
        int memoryCacheMaxHeight;
        int diskCacheMaxWidth;
        int diskCacheMaxHeight;
        int diskCacheQuality;
        // TV devices get 960x540 limits with JPEG quality 85; others get 480x320 with quality 75.
        if (Common.isTV()) {
            memoryCacheMaxWidth = 960;
            memoryCacheMaxHeight = 540;
            diskCacheMaxWidth = 960;
            diskCacheMaxHeight = 540;
            diskCacheQuality = 85;
        } else {
            memoryCacheMaxWidth = 480;
            memoryCacheMaxHeight = 320;
            diskCacheMaxWidth = 480;
            diskCacheMaxHeight = 320;
            diskCacheQuality = 75;
        }
        // Bitmaps kept in memory are capped at the chosen size, and disk files are re-encoded as
        // JPEG at that size and quality. Only one size per URI stays in memory. Three threads load
        // in parallel. The memory cache holds 3 * 1024 * 1024 = 3,145,728 bytes and removes the
        // largest bitmap first when full. The disk cache in the app cache directory has no size
        // limit. The default options apply to calls that pass none, such as loadImage.
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context)
                .memoryCacheExtraOptions(memoryCacheMaxWidth, memoryCacheMaxHeight)
                .discCacheExtraOptions(diskCacheMaxWidth, diskCacheMaxHeight, Bitmap.CompressFormat.JPEG, diskCacheQuality, null)
                .denyCacheImageMultipleSizesInMemory()
                .threadPoolSize(3)
                .memoryCache(new LargestLimitedMemoryCache(3 * 1024 * 1024))
                .discCache(new UnlimitedDiscCache(cacheDir))
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder()
                        .imageScaleType(ImageScaleType.EXACTLY)
                        .cacheInMemory(true)
                        .cacheOnDisc(true)
                        .showStubImage(R.drawable.empty)
                        .showImageForEmptyUri(R.drawable.empty)
                        .showImageOnFail(R.drawable.empty)
                        .build())
                .build();

        imageLoader.init(configuration);
    }


    /**
     * Stops the loader only if init has run.
     */
    @Override
    public void stop() {
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().stop();
        }
    }


    /**
     * Acts only on non-null strings with no scheme, that is plain file paths. Strings such as http
     * or content URIs leave the view untouched. Decoding runs synchronously on the calling thread.
     * The width argument goes to MediaHelper.rotateBitmapDegree, and 0 skips that call.
     */
    @Override
    public void displayLocalThumbnailImage(@Nullable String imgPath, int width, @NonNull ImageView imageView) {
        if (imgPath != null) {
            Uri uri = Uri.parse(imgPath);
            if (uri.getScheme() == null) {
                Bitmap bitmap = decodeSampledFile(imgPath, imageView);
                if (width == 0) {
                    imageView.setImageBitmap(bitmap);
                }
                else {
                    imageView.setImageBitmap(MediaHelper.rotateBitmapDegree(bitmap, width));
                }
            }
        }
    }


    /**
     * Decodes imgPath but reads the EXIF orientation from imgPathEXIF, defaulting to
     * ORIENTATION_NORMAL when the tag is missing. It returns true once the rotated bitmap is set.
     * An IOException while opening the EXIF data returns false so the caller can fall back to the
     * loader.
     */
    private boolean displayLocalImage(@NonNull String imgPath, @NonNull ImageView imageView, String imgPathEXIF) {
        try {
            ExifInterface ei = new ExifInterface(imgPathEXIF);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                                                 ExifInterface.ORIENTATION_NORMAL);
            Timber.d("orientation: %s", orientation);
            imageView.setImageBitmap(MediaHelper.rotateBitmap(decodeSampledFile(imgPath, imageView), orientation));
            return true;
        } catch (IOException ignored) {}
        return false;
    }


    /**
     * Decodes in two passes. The first reads only the image bounds without allocating pixels. The
     * sample factor then doubles while the halved long side still reaches the longer screen side.
     * Example: a 4000x3000 file on a 1080x1920 screen gives reqSide 1920; 4000/2 = 2000 >= 1920 so
     * sample becomes 2, then 4000/4 = 1000 < 1920 stops, decoding 2000x1500.
     */
    private static Bitmap decodeSampledFile(@NonNull String path, @NonNull ImageView imageView) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int reqSide = Math.max(imageView.getResources().getDisplayMetrics().widthPixels,
                               imageView.getResources().getDisplayMetrics().heightPixels);
        int longSide = Math.max(options.outWidth, options.outHeight);
        int sample = 1;
        // The reqSide > 0 check ends the loop when the screen size is 0, where any non-negative
        // quotient would otherwise keep passing. For an unreadable file the bounds are -1, so
        // sample stays 1.
        while (reqSide > 0 && longSide / (sample * 2) >= reqSide) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }


    @Override
    public void displayImage(@Nullable String uriStr, @NonNull ImageView imageView) {
        if (uriStr != null) {
            Uri uri = Uri.parse(uriStr);
            // check if image is in local storage
            if (uri.getScheme() == null) {
                if (uri.getPath() != null) {
                    if (displayLocalImage(uriStr, imageView, uri.getPath())) {
                        return;
                    } else {
                        uriStr = Uri.fromFile(new File(uriStr)).toString();
                    }
                }
            }
        }

        if (ImageLoader.getInstance().isInited()) {
            // Clears the whole memory cache on every call, dropping all cached bitmaps, not just
            // this URI's.
            ImageLoader.getInstance().clearMemoryCache();

            boolean useTransparency = useTransparency(uriStr);

            // Images that may need alpha are decoded as ARGB_8888 and skip the disk cache, which
            // the init configuration writes as JPEG. Other images use RGB_565 and are cached on
            // disk; neither kind is kept in memory.
            ImageLoader.getInstance().displayImage(uriStr, imageView,
                                                   new DisplayImageOptions.Builder()
                                                           .bitmapConfig(useTransparency ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565)
                                                           .cacheInMemory(false)
                                                           .cacheOnDisc(!useTransparency)
                                                           .imageScaleType(ImageScaleType.EXACTLY)
                                                           .showStubImage(R.drawable.empty)
                                                           .showImageForEmptyUri(R.drawable.empty)
                                                           .showImageOnFail(R.drawable.empty)
                                                           .build());
        }
    }


    /**
     * There is no local-file branch here. The empty drawable shows while loading, and the caller's
     * placeholder shows for an empty URI or a failure. The memory cache is cleared first, as in
     * displayImage.
     */
    @Override
    public void displayImageWithPlaceholder(@Nullable String uri, @NonNull ImageView imageView, @DrawableRes int placeholder) {
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().clearMemoryCache();

            boolean useTransparency = useTransparency(uri);

            ImageLoader.getInstance().displayImage(uri, imageView,
                                                   new DisplayImageOptions.Builder()
                                                           .showStubImage(R.drawable.empty)
                                                           .showImageForEmptyUri(placeholder)
                                                           .showImageOnFail(placeholder)
                                                           .bitmapConfig(useTransparency ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565)
                                                           .cacheInMemory(false)
                                                           .cacheOnDisc(!useTransparency)
                                                           .imageScaleType(ImageScaleType.EXACTLY)
                                                           .build());
        }
    }


    /**
     * Shows the placeholder in all three states and applies BlurDisplayer when the image is shown.
     * It keeps memory caching on and does not clear the cache.
     */
    @Override
    public void displayBlurImageWithPlaceholder(@Nullable String uri, @NonNull ImageView imageView, @DrawableRes int placeholder) {
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().displayImage(uri, imageView,
                                                   new DisplayImageOptions.Builder()
                                                           .showStubImage(placeholder)
                                                           .showImageForEmptyUri(placeholder)
                                                           .showImageOnFail(placeholder)
                                                           .cacheInMemory(true)
                                                           .cacheOnDisc(!useTransparency(uri))
                                                           .displayer(new BlurDisplayer())
                                                           .build());
        }
    }


    @Override
    public void displayBlurImage(@DrawableRes int imageId, @NonNull ImageView imageView) {
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().displayImage("drawable://" + imageId, imageView,
                                                   new DisplayImageOptions.Builder()
                                                           .showStubImage(imageId).cacheInMemory(true)
                                                           .cacheOnDisc(true).displayer(new BlurDisplayer())
                                                           .build());
        }
    }


    /**
     * Clears the memory cache, then displays with the preset that getOptions maps imageType to.
     */
    @Override
    public void displayImage(@Nullable String imageUrl, @NonNull ImageView imageView, int imageType) {
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().clearMemoryCache();
            ImageLoader.getInstance().displayImage(imageUrl, imageView, getOptions(imageType));
        }
    }


    /**
     * Same preset lookup for a drawable resource, without clearing the memory cache.
     */
    @Override
    public void displayImage(@DrawableRes int imageId, @NonNull ImageView imageView, int imageType) {
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().displayImage("drawable://" + imageId, imageView, getOptions(imageType));
        }
    }


    /**
     * Wraps the app's listener in a loader listener. Each callback forwards only when a listener
     * was given, and a failure reaches it as FailReason.toString().
     */
    @Override
    public void displayImage(@Nullable String imageUrl, @NonNull ImageView imageView, int imageType, @Nullable final ImageLoadingListener listener) {
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().displayImage(imageUrl, imageView, getOptions(imageType), new com.nostra13.universalimageloader.core.assist.ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    if (listener != null) {
                        listener.onLoadingStarted(s, view);
                    }
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    if (listener != null) {
                        listener.onLoadingFailed(s, view, failReason.toString());
                    }
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    if (listener != null) {
                        listener.onLoadingComplete(s, view, bitmap);
                    }
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    if (listener != null) {
                        listener.onLoadingCancelled(s, view);
                    }
                }
            });
        }
    }


    /**
     * Builds per-call options with memory caching on and disk caching unless useTransparency
     * holds. No placeholders or scale type are set here.
     */
    @Override
    public void displayImage(@Nullable String imageUrl, @NonNull ImageView imageView, @Nullable final ImageLoadingListener listener) {
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().displayImage(imageUrl, imageView, new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisc(!useTransparency(imageUrl))
                    .build(), new com.nostra13.universalimageloader.core.assist.ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    if (listener != null) {
                        listener.onLoadingStarted(s, view);
                    }
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    if (listener != null) {
                        listener.onLoadingFailed(s, view, failReason.toString());
                    }
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    if (listener != null) {
                        listener.onLoadingComplete(s, view, bitmap);
                    }
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    if (listener != null) {
                        listener.onLoadingCancelled(s, view);
                    }
                }
            });
        }

    }


    /**
     * Deletes only the disk-cached file for the URI; any copy in the memory cache stays. A null or
     * empty URI returns at once.
     */
    @Override
    public void removeFromCache(@Nullable String uri) {
        if (TextUtils.isEmpty(uri)) {
            return;
        }
        if (ImageLoader.getInstance().isInited()) {
            File file = ImageLoader.getInstance().getDiscCache().get(uri);
            if (file != null && file.exists()) {
                file.delete();
            }
        }
    }


    /**
     * Loads a bitmap without a target view, so the default options from init apply: EXACTLY
     * scaling, both caches, and the empty drawable for every state.
     */
    @Override
    public void loadImage(@Nullable String imageUrl, @Nullable final ImageLoadingListener listener) {
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().loadImage(imageUrl, new com.nostra13.universalimageloader.core.assist.ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    if (listener != null) {
                        listener.onLoadingStarted(s, view);
                    }
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    if (listener != null) {
                        listener.onLoadingFailed(s, view, failReason.toString());
                    }
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    if (listener != null) {
                        listener.onLoadingComplete(s, view, bitmap);
                    }
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    if (listener != null) {
                        listener.onLoadingCancelled(s, view);
                    }
                }
            });
        }
    }


    /**
     * Maps the ImageManager type constants to the matching static preset. A type with no case
     * leaves options null, and that null is passed on to the loader.
     */
    private DisplayImageOptions getOptions(int type) {
        DisplayImageOptions options = null;
        switch (type) {
            case ImageManager.NO_BORDER_OPTION_IMAGES:
                options = NO_BORDER_OPTION_IMAGES;
                break;
            case ImageManager.WHITE_BORDER_OPTION_IMAGES:
                options = WHITE_BORDER_OPTION_IMAGES;
                break;
            case ImageManager.CHOICE_ADS_OPTION_IMAGES:
                options = CHOICE_ADS_OPTION_IMAGES;
                break;
            case ImageManager.NOW_OPTION_IMAGES:
                options = NOW_OPTION_IMAGES;
                break;
            case ImageManager.HOME_AVATAR_OPTIONS:
                options = HOME_AVATAR_OPTIONS;
                break;
            case ImageManager.PROFILE_OPTIONS:
                options = PROFILE_OPTIONS;
                break;
            case ImageManager.NO_PLACEHOLDER_RECT_OPTION_IMAGES:
                options = NO_PLACEHOLDER_RECT_OPTION_IMAGES;
                break;
        }
        return options;
    }


    /**
     * True when the current theme uses round corners, or when the URI's extension is png in any
     * case, for example "photo.PNG". With no theme present, orElse(false) leaves only the
     * extension test.
     */
    private static boolean useTransparency(String uri) {
        return ConfigurationManager.getTheme()
                                   .map(Theme::isRoundCorners)
                                   .orElse(false) || "png".equalsIgnoreCase(Utils.getFileExtension(uri));
    }
}
