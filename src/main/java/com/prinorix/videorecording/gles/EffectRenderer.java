package com.prinorix.videorecording.gles;

import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Draws a 2D texture through a GPUImage filter, filling the viewport at the renderer's draw size.
 */
public class EffectRenderer {

    /**
     * The quad and its texture coordinates in the order GPUImage filters draw them (a triangle
     * strip).
     */
    private static final float[] CUBE = {
            -1f, -1f,
            1f, -1f,
            -1f, 1f,
            1f, 1f
    };
    private static final float[] TEXTURE_COORDS = {
            0f, 0f,
            1f, 0f,
            0f, 1f,
            1f, 1f
    };

    private final FloatBuffer mCubeBuffer = GlUtil.createFloatBuffer(CUBE);
    private final FloatBuffer mTextureBuffer = GlUtil.createFloatBuffer(TEXTURE_COORDS);
    private int mWidth;
    private int mHeight;
    private GPUImageFilter mFilter;

    public EffectRenderer(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public void setDrawSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public void setEffectFilter(GPUImageFilter filter) {
        mFilter = filter;
    }

    /**
     * Builds the filter's program in the current context.
     */
    public void initEffectFilter() {
        mFilter.init();
    }

    public void drawEffectFilter(int textureId) {
        // One filter may be shared by renderers of different sizes, so its size is checked per
        // draw. Filter groups rebuild their framebuffers on a size change, so only a real change
        // is passed on.
        if (mFilter.getOutputWidth() != mWidth || mFilter.getOutputHeight() != mHeight) {
            mFilter.onOutputSizeChanged(mWidth, mHeight);
        }
        mFilter.onDraw(textureId, mCubeBuffer, mTextureBuffer);
    }

    public void destroy() {
        if (mFilter.isInitialized()) {
            mFilter.destroy();
        }
    }
}
