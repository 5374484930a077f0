/*
 * Stand-in for vrlib's GLUtil: tells whether the device supports OpenGL ES 2.0. Not the library's
 * code.
 */
package com.asha.vrlib.common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;

public final class GLUtil {

    private GLUtil() {
    }

    public static boolean supportsEs2(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
        return configurationInfo.reqGlEsVersion >= 0x20000;
    }
}
