package com.prinorix.videorecording.gles;

import android.opengl.Matrix;

import java.nio.FloatBuffer;

/**
 * A quad that fills the whole viewport, drawn with one Texture2dProgram.
 */
public class FullFrameRect {

    private static final float[] VERTICES = {
            -1f, -1f,   // bottom left
            1f, -1f,    // bottom right
            -1f, 1f,    // top left
            1f, 1f      // top right
    };
    private static final float[] TEXTURE_COORDS = {
            0f, 0f,
            1f, 0f,
            0f, 1f,
            1f, 1f
    };
    private static final int VERTEX_COUNT = VERTICES.length / 2;

    private final FloatBuffer mVertexBuffer = GlUtil.createFloatBuffer(VERTICES);
    private final FloatBuffer mTexBuffer = GlUtil.createFloatBuffer(TEXTURE_COORDS);
    private final float[] mIdentityMatrix = new float[16];
    private final Texture2dProgram mProgram;

    public FullFrameRect(Texture2dProgram program) {
        mProgram = program;
        Matrix.setIdentityM(mIdentityMatrix, 0);
    }

    /**
     * @return a new texture of the kind the program draws
     */
    public int createTextureObject() {
        return mProgram.createTextureObject();
    }

    /**
     * @param texMatrix transform applied to the texture coordinates
     */
    public void drawFrame(int textureId, float[] texMatrix) {
        mProgram.draw(mIdentityMatrix, mVertexBuffer, VERTEX_COUNT, texMatrix, mTexBuffer, textureId);
    }

    /**
     * @param doEglCleanup whether to delete the program; only possible while its context is current
     */
    public void release(boolean doEglCleanup) {
        if (doEglCleanup) {
            mProgram.release();
        }
    }
}
