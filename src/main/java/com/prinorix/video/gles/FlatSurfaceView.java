/*
 * Plain SurfaceView for non-360 video that relays its SurfaceHolder callbacks to a
 * RenderView.SurfaceListener and keeps the created Surface for getSurface. Its orientation, camera
 * and touch callbacks are empty, so VRSensor updates have no effect on it.
 */
package com.prinorix.video.gles;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

/**
 * Regular flat 2D video view
 */
public class FlatSurfaceView extends SurfaceView implements RenderView {
    private Surface surface;
    private SurfaceListener listener;

    public FlatSurfaceView(Context context) {
        super(context);

        getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Stored before notifying, so getSurface already returns it inside the listener; a
                // listener set after this point misses the call.
                surface = holder.getSurface();

                if (listener != null) {
                    listener.onSurfaceCreated(surface, isFixedSizeChangeSupported());
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                if (listener != null) {
                    listener.onSurfaceChanged(width, height, isFixedSizeChangeSupported());
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // The Surface is released before the listener hears of the destruction.
                if (surface != null) {
                    surface.release();
                }

                if (listener != null) {
                    listener.onSurfaceDestroyed();
                }
            }
        });
    }

    @Nullable
    @Override
    public Surface getSurface() {
        return surface;
    }

    @Override
    public void setSurfaceListener(SurfaceListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean isFixedSizeChangeSupported() {
        // Reports that this surface accepts a fixed buffer size, which VRSurfaceView does not.
        return true;
    }

    @Override
    public void onResetOrientation() {

    }

    @Override
    public void onOrientationUpdated(float yawDegrees, float pitchDegrees, float rollDegrees) {

    }

    @Override
    public void shiftCameraPosition(float x, float y, float z) {

    }

    /**
     * Taps are not reported, and the given listener is not kept.
     */
    @Override
    public void setSingleTouchListener(SingleTouchListener listener) {

    }
}
