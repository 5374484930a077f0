/*
 * Stand-in for vrlib's MD360Renderer, the GL renderer of 360 video. Not the library's code. It
 * projects nothing: when its GL surface is created it makes the Surface the player would draw the
 * video into and hands it to the listener (on the main looper), it clears each frame, and it keeps
 * the view state it is given (orientation, scale, camera position, touch drag).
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

        private final Context context;
        @Nullable
        private IOnSurfaceReadyListener surfaceReadyListener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder listenSurfaceReady(IOnSurfaceReadyListener listener) {
            this.surfaceReadyListener = listener;
            return this;
        }

        public MD360Renderer build() {
            return new MD360Renderer(context, surfaceReadyListener);
        }
    }

    private final Context context;
    @Nullable
    private final IOnSurfaceReadyListener surfaceReadyListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Nullable
    private SurfaceTexture surfaceTexture;
    private float yaw;
    private float pitch;
    private float roll;
    private float scale = 1f;
    private float cameraX;
    private float cameraY;
    private float cameraZ;
    private float dragX;
    private float dragY;
    private float lastTouchX;
    private float lastTouchY;

    private MD360Renderer(Context context, @Nullable IOnSurfaceReadyListener surfaceReadyListener) {
        this.context = context;
        this.surfaceReadyListener = surfaceReadyListener;
    }

    public static Builder with(Context context) {
        return new Builder(context);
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
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    /**
     * Back to looking straight ahead: orientation, camera position and drag are cleared.
     */
    public synchronized void resetOrientation() {
        yaw = 0;
        pitch = 0;
        roll = 0;
        cameraX = 0;
        cameraY = 0;
        cameraZ = 0;
        dragX = 0;
        dragY = 0;
    }

    public synchronized void updateScale(float scale) {
        this.scale = scale;
    }

    public synchronized void updateAcceleration(float yaw, float pitch, float roll) {
        this.yaw = yaw;
        this.pitch = pitch;
        this.roll = roll;
    }

    public synchronized void shiftCameraPosition(float dx, float dy, float dz) {
        cameraX += dx;
        cameraY += dy;
        cameraZ += dz;
    }

    /**
     * A drag turns the view by the distance moved.
     */
    public synchronized void handleTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                dragX += event.getX() - lastTouchX;
                dragY += event.getY() - lastTouchY;
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                break;
            default:
                break;
        }
    }
}
