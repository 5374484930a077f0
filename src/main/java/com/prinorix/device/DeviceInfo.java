/*
 * Computes display traits once, in the constructor, from a Context. These are a screen-size bucket
 * name, a density bucket name, a fixed maximum resolution, and two filter values read from
 * dimension resources. The getters only return the stored results. getThumbnailSize combines the
 * stored density and size bucket.
 */
package com.prinorix.device;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import com.prinorix.R;

import timber.log.Timber;

/**
 * Holds information about the end device.
 */
public class DeviceInfo {
    private static final String DEVICE_SIZE_XLARGE = "xlarge";
    private static final int THUMBNAIL_NORMAL = 240;
    private static final int THUMBNAIL_LARGE = 480;
    private static final int THUMBNAIL_SMALL = 114;

    private final String deviceSize;
    private String deviceDensityName;
    private int deviceDensity;
    private final int maxResolutionSupported;
    /**
     * Starting values that calculatePixelParameters replaces with the resource values during
     * construction.
     */
    private float fractionalWidthOfPixel = 0.02f;
    private float pixelSize = 30f;

    public DeviceInfo(Context context) {
        deviceSize = calculateDeviceSize(context);
        calculateDensity(context);
        maxResolutionSupported = calculateMaxResolution(context);

        calculatePixelParameters(context);
    }

    private void calculatePixelParameters(Context context) {
        TypedValue value = new TypedValue();
        // One TypedValue is reused for both reads. getFloat reads the raw data as a float, so both
        // dimen resources must hold plain float values.
        context.getResources().getValue(R.dimen.filter_pixel_size, value, true);
        pixelSize = value.getFloat();
        context.getResources().getValue(R.dimen.filter_fractional_width, value, true);
        fractionalWidthOfPixel = value.getFloat();
    }

    public String getDeviceSize() {
        return deviceSize;
    }

    public String getDeviceDensity() {
        return deviceDensityName;
    }

    public int getMaxSupportedResolution() {
        return maxResolutionSupported;
    }


    public float getFilterPixelSize() {
        return pixelSize;
    }

    public float getFilterFractionalWidthOfPixel() {
        return fractionalWidthOfPixel;
    }

    private int calculateMaxResolution(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        // Returns 720 for any screen resolution.
        int supportedResolution;

        supportedResolution = 720;

        return supportedResolution;
    }

    private void calculateDensity(Context context) {
            
        deviceDensity = context.getResources().getDisplayMetrics().densityDpi;
        
        // Maps 120 to ldpi, 160 to mdpi, 320 to xhdpi, 640 to xxxhdpi, and 480 or 560 to xxhdpi.
        // Every other value, including 240 and in-between densities such as 213 or 400, becomes
        // "hdpi".
        switch (deviceDensity) {
            case DisplayMetrics.DENSITY_LOW:
                deviceDensityName = "ldpi";
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                deviceDensityName = "mdpi";
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                deviceDensityName = "xhdpi";
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                deviceDensityName = "xxxhdpi";
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
            case DisplayMetrics.DENSITY_560:
                deviceDensityName = "xxhdpi";
                break;
            default:
                deviceDensityName = "hdpi";
                break;
        }
    }

    private String calculateDeviceSize(Context context) {
        String deviceSize;

        // The mask keeps only the screen-size bits; an undefined or unlisted size is reported as
        // "large".
        switch ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                deviceSize = "small";
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                deviceSize = "normal";
                Timber.tag("Device").d("Screen Size: Normal");
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                deviceSize = "large";
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                deviceSize = DEVICE_SIZE_XLARGE;
                Timber.tag("Device").d("Screen Size: X-Large");
                break;

            default:
                deviceSize = "large";
                break;
        }
        return deviceSize;
    }

    /**
     * Returns the size of thumbnail display box size (1x1)
     */
    public int getThumbnailSize() {
        // Returns 480 when the density is at least XXHIGH (480 dpi), or at least XHIGH (320 dpi)
        // on an xlarge screen. Otherwise it returns 114 for ldpi on a screen that is not xlarge,
        // and 240 in all other cases. Examples: 320 dpi on xlarge gives 480, 320 dpi on normal
        // gives 240, 120 dpi on small gives 114, and 120 dpi on xlarge gives 240.
        return deviceDensity < DisplayMetrics.DENSITY_XXHIGH
                        && !(deviceDensity >= DisplayMetrics.DENSITY_XHIGH &&
                        DEVICE_SIZE_XLARGE.equals(deviceSize)) ?
                deviceDensity == DisplayMetrics.DENSITY_LOW && !DEVICE_SIZE_XLARGE.equals(deviceSize) ?
                        THUMBNAIL_SMALL : THUMBNAIL_NORMAL : THUMBNAIL_LARGE;
    }
}
