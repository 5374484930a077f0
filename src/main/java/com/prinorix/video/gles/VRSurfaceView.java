/*
 * Hosts an MD360Renderer in a GLSurfaceView so 360 video can be drawn by that renderer. The video
 * Surface comes from the renderer's surface-ready callback, while size changes and destruction
 * come from the SurfaceHolder, and both feed one SurfaceListener. Touch events go to the renderer,
 * to a pinch detector that zooms between 1x and 3x, and to a gesture detector that reports single
 * taps. Orientation and camera callbacks from VRSensor are forwarded to the renderer.
 */
package com.prinorix.video.gles;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.support.annotation.Nullable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import com.asha.vrlib.MD360Renderer;
import com.asha.vrlib.common.GLUtil;

import timber.log.Timber;

/**
 * Wrapper encapsulating {@link android.opengl.GLSurfaceView} to enable OpenGL renderer to render
 * 360 videos
 */
public class VRSurfaceView extends GLSurfaceView implements RenderView {
    /**
     * Bounds for mScaleFactor during pinch zoom.
     */
    private static final float MIN_SCALE = 1.0f;
    private static final float MAX_SCALE = 3.0f;

    private RenderView.SurfaceListener listener;
    private RenderView.SingleTouchListener singleTouchListener;
    private MD360Renderer renderer;
    private float mScaleFactor = 1.0f;
    private final ScaleGestureListener scaleListener = new ScaleGestureListener();
    /**
     * Field initializers run after super(context), so getContext() is already set here.
     */
    private final ScaleGestureDetector scaleDetector =
            new ScaleGestureDetector(getContext(), scaleListener);
    private final PanGestureListener panListener = new PanGestureListener();
    private final GestureDetector panDetector =
            new GestureDetector(getContext(), panListener);
    private Surface surface;

    public VRSurfaceView(Context context) {
        super(context);

        // Check if the system supports OpenGL ES 2.0.
        if (GLUtil.supportsEs2(getContext())) {
            // got ES 2!
            setEGLContextClientVersion(2);

            renderer =
                    MD360Renderer.with(context)
                            .listenSurfaceReady(new VRSurfaceListener())
                            .build();

            setRenderer(renderer);

            getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {}

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                    if (listener != null) {
                        listener.onSurfaceChanged(width, height, isFixedSizeChangeSupported());
                    }
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    if (listener != null) {
                        listener.onSurfaceDestroyed();
                    }
                }
            });
        } else {
            // no ES 2 supporting :(
            Timber.e("device do not support OpenGL ES 2!");
            setVisibility(GONE);
        }

    }

    /**
     * Called by the renderer when its input Surface exists; this callback, not surfaceCreated,
     * sets surface and notifies the listener.
     */
    private class VRSurfaceListener implements MD360Renderer.IOnSurfaceReadyListener {
        @Override
        public void onSurfaceReady(Surface surface) {
            VRSurfaceView.this.surface = surface;

            if (listener != null) {
                listener.onSurfaceCreated(surface, isFixedSizeChangeSupported());
            }
        }
    }

    @Nullable
    @Override
    public Surface getSurface() {
        return surface;
    }

    @Override
    public void setSurfaceListener(RenderView.SurfaceListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResetOrientation() {
        renderer.resetOrientation();
        // Zoom also returns to 1, so a reset restores both the renderer's orientation and scale.
        mScaleFactor = 1;
        renderer.updateScale(mScaleFactor);
    }

    @Override
    public void onOrientationUpdated(float yawDegrees, float pitchDegrees, float rollDegrees) {
        renderer.updateAcceleration(yawDegrees, pitchDegrees, rollDegrees);
    }

    @Override
    public void shiftCameraPosition(float x, float y, float z) {
        renderer.shiftCameraPosition(x, y, z);
    }

    @Override
    public void setSingleTouchListener(SingleTouchListener listener) {
        this.singleTouchListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event reaches all three consumers. The result is the gesture detector's, which is
        // true for a down because onDown returns true, so the view keeps receiving the rest of the
        // gesture.
        renderer.handleTouchEvent(event);

        scaleDetector.onTouchEvent(event);
        return panDetector.onTouchEvent(event);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean isFixedSizeChangeSupported() {
        return false;
    }

    private class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Scale accumulates across pinches and is clamped: 2.5 times a step of 1.4 gives 3.5,
            // kept at 3.0.
            mScaleFactor *= detector.getScaleFactor();

            // Don't let the object get too small or too large.
            mScaleFactor = Math.max(MIN_SCALE, Math.min(mScaleFactor, MAX_SCALE));
            renderer.updateScale(mScaleFactor);
            return true;
        }
    }

    private class PanGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Only a completed single tap, not a scroll or pinch, reaches the listener.
            if (singleTouchListener != null) {
                singleTouchListener.onSingleTouch();
            }

            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Scrolls are consumed without any action in this class.
            return true;
        }
    }
}
