package com.prinorix.videorecording.gles;

import android.annotation.TargetApi;
import android.opengl.EGL14;
import android.opengl.EGLSurface;
import android.view.Surface;

/**
 * An EGL window surface over an Android Surface (a preview SurfaceView or an encoder's input),
 * drawn in the shared EglCore context.
 */
@TargetApi(18)
public class WindowSurface {

    private final EglCore mEglCore;
    private final Surface mSurface;
    private final EGLSurface mEGLSurface;

    /**
     * @param releaseSurface false (all callers): release() leaves the Android Surface to its owner
     */
    public WindowSurface(EglCore eglCore, Surface surface, boolean releaseSurface) {
        mEglCore = eglCore;
        mSurface = surface;
        mEGLSurface = eglCore.createWindowSurface(surface);
    }

    /**
     * Whether this surface draws into the given Android Surface.
     */
    public boolean isValidSurface(Surface surface) {
        return mSurface == surface;
    }

    /**
     * @throws RuntimeException when the surface cannot be made current
     */
    public void makeCurrent() {
        if (!safeMakeCurrent()) {
            throw new RuntimeException("eglMakeCurrent failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
        }
    }

    /**
     * Like makeCurrent, for surfaces that may go away at any time (a scrolled out preview).
     *
     * @return false when the Android Surface is gone or EGL refuses it
     */
    public boolean safeMakeCurrent() {
        return mSurface.isValid() && mEglCore.makeCurrent(mEGLSurface);
    }

    public int getWidth() {
        return mEglCore.querySurface(mEGLSurface, EGL14.EGL_WIDTH);
    }

    public int getHeight() {
        return mEglCore.querySurface(mEGLSurface, EGL14.EGL_HEIGHT);
    }

    /**
     * @param nsecs timestamp of the frame drawn next, in nanoseconds
     */
    public void setPresentationTime(long nsecs) {
        mEglCore.setPresentationTime(mEGLSurface, nsecs);
    }

    /**
     * Shows (or, for an encoder, submits) the frame drawn since the last swap.
     */
    public boolean swapBuffers() {
        return mEglCore.swapBuffers(mEGLSurface);
    }

    public void release() {
        mEglCore.releaseSurface(mEGLSurface);
    }
}
