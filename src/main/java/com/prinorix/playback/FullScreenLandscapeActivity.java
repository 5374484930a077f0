package com.prinorix.playback;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.prinorix.app.Common;

/**
 * Requests sensor landscape orientation on create and resume, and sensor portrait on pause,
 * on API 27+ when the app is not in landscape orientation mode.
 */
public abstract class FullScreenLandscapeActivity extends FragmentActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    /**
     * Portrait is requested as the activity leaves the foreground, and onResume requests landscape
     * again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        updateOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    /**
     * The request is made only on API 27+ and only when the app is not in landscape orientation
     * mode; otherwise the requested orientation is left unchanged.
     */
    private void updateOrientation(int requestedOrientation) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            if (!Common.isLandscapeOrientation()) {
                setRequestedOrientation(requestedOrientation);
            }
        }
    }
}
