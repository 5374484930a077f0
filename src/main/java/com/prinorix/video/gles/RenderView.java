/*
 * Common contract for video surfaces: hands the output Surface and its lifecycle to a
 * SurfaceListener, exposes the Android View, and inherits the VRSensor callbacks, so a RenderView
 * can be passed straight to VRSensor.start. Builder picks the implementation for each video.
 */
package com.prinorix.video.gles;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.Surface;
import android.view.View;

import com.prinorix.entity.Video;
import com.prinorix.video.VRSensor;

/**
 * Interface to implement each rendering surface (2D/360 video)
 */
public interface RenderView extends VRSensor.VRDeviceListener {
    @Nullable
    Surface getSurface();
    void setSurfaceListener(SurfaceListener listener);
    View getView();
    boolean isFixedSizeChangeSupported();
    void setSingleTouchListener(SingleTouchListener listener);

    interface SurfaceListener {
        /**
         * fixedSizeSurface carries isFixedSizeChangeSupported() of the view that sends it.
         */
        void onSurfaceCreated(Surface surface, boolean fixedSizeSurface);
        void onSurfaceChanged(int width, int height, boolean fixedSizeSurface);
        void onSurfaceDestroyed();
    }

    interface SingleTouchListener {
        void onSingleTouch();
    }

    final class Builder {
        private Builder() {}

        public static RenderView build(Context context, Video video) {
            // 360 videos get the OpenGL view; all others get the flat SurfaceView.
            if (video.is360Video()) {
                return new VRSurfaceView(context);
            } else {
                return new FlatSurfaceView(context);
            }
        }
    }
}
