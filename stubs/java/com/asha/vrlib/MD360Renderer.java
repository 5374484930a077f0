/*
 * Stand-in for vrlib's MD360Renderer, the GL renderer of 360 video. Not the library's code. It
 * projects nothing: when its GL surface is created it makes the Surface the player would draw the
 * video into and hands it to the listener (on the main looper), and it clears each frame. With no
 * projection, the view changes it is given (orientation, scale, camera position, touch drag) have
 * nothing to act on.
 */
package com.asha.vrlib;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.Surface;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MD360Renderer implements GLSurfaceView.Renderer {

    public interface IOnSurfaceReadyListener {
        void onSurfaceReady(Surface surface);
    }

    public static final class Builder {

        @Nullable
        private IOnSurfaceReadyListener surfaceReadyListener;

        private Builder() {
        }

        public Builder listenSurfaceReady(IOnSurfaceReadyListener listener) {
            this.surfaceReadyListener = listener;
            return this;
        }

        public MD360Renderer build() {
            return new MD360Renderer(surfaceReadyListener);
        }
    }

    @Nullable
    private final IOnSurfaceReadyListener surfaceReadyListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Kept for the renderer's life, so that the surface made from it stays valid. */
    @Nullable
    private SurfaceTexture surfaceTexture;

    private MD360Renderer(@Nullable IOnSurfaceReadyListener surfaceReadyListener) {
        this.surfaceReadyListener = surfaceReadyListener;
    }

    public static Builder with(Context context) {
        return new Builder();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        surfaceTexture = new SurfaceTexture(textures[0]);
        Surface surface = new Surface(surfaceTexture);
        if (surfaceReadyListener != null) {
            mainHandler.post(() -> surfaceReadyListener.onSurfaceReady(surface));
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // No frame the player sends to the surface is latched here (no updateTexImage), where
        // vrlib's renderer takes in each frame and draws it.
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    public void resetOrientation() {
    }

    public void updateScale(float scale) {
    }

    public void updateAcceleration(float yaw, float pitch, float roll) {
    }

    public void shiftCameraPosition(float dx, float dy, float dz) {
    }

    public void handleTouchEvent(MotionEvent event) {
    }
}
