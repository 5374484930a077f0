/*
 * Drives a fragment shader that snaps each texture coordinate to the centre of its block. onInit
 * looks up the three uniform locations once the program exists. onOutputSizeChanged turns the
 * output size into per-pixel factors, and onDrawArraysPre uploads the block size and factors
 * before each draw. setPixel only changes the field, and the next frame picks it up.
 */
package com.prinorix.videorecording;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Pixelates the image: every block of pixel x pixel output pixels takes the colour sampled at the
 * block's centre.
 */
public class GPUPixelFilter extends GPUImageFilter {

    /**
     * widthFactor and heightFactor are 1 / output width and 1 / output height, so block * factor is
     * the block size in texture coordinates. For example, a block of 30 on a 1280 wide frame is
     * about 0.0234 of the texture width.
     */
    public static final String PIXEL_FRAGMENT_SHADER = "" + //
            "varying highp vec2 textureCoordinate;\n" + //
            "\n" + //
            "uniform sampler2D inputImageTexture;\n" + //
            "\n" + //
            "uniform highp float widthFactor;\n" + //
            "uniform highp float heightFactor;\n" + //
            "uniform highp float pixel;\n" + //
            "\n" + //
            "void main()\n" + //
            "{\n" + //
            "highp vec2 blockSize = vec2(pixel * widthFactor, pixel * heightFactor);\n" + //
            "highp vec2 samplePos = (floor(textureCoordinate / blockSize) + 0.5) * blockSize;\n" + //
            "gl_FragColor = texture2D(inputImageTexture, samplePos);\n" + //
            "}";

    /**
     * Block size in output pixels.
     */
    private float mPixel = 1f;
    /**
     * A location is -1 if the uniform is not found, and glUniform1f ignores location -1.
     */
    private int mPixelLocation;
    /**
     * Stays 1 until the first output size arrives. With the default pixel of 1 and factors of 1, a
     * block spans the whole texture, so every fragment samples its centre.
     */
    private float mWidthFactor = 1f;
    private int mWidthFactorLocation;
    private float mHeightFactor = 1f;
    private int mHeightFactorLocation;

    public GPUPixelFilter() {
        super(NO_FILTER_VERTEX_SHADER, PIXEL_FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        mPixelLocation = GLES20.glGetUniformLocation(getProgram(), "pixel");
        mWidthFactorLocation = GLES20.glGetUniformLocation(getProgram(), "widthFactor");
        mHeightFactorLocation = GLES20.glGetUniformLocation(getProgram(), "heightFactor");
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // A zero size leaves the previous factors in place.
        if (width > 0 && height > 0) {
            // Example: a 720-high frame gives 1/720; with pixel 10, a block is 10/720 ≈ 0.0139 of
            // the height, that is 10 rows.
            mWidthFactor = 1f / width;
            mHeightFactor = 1f / height;
        }
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        // Sent on every frame, since one filter instance may draw at several output sizes.
        GLES20.glUniform1f(mPixelLocation, mPixel);
        GLES20.glUniform1f(mWidthFactorLocation, mWidthFactor);
        GLES20.glUniform1f(mHeightFactorLocation, mHeightFactor);
    }

    public void setPixel(float pixel) {
        // Only stores the value; no GL call happens here, and the new size is uploaded in the next
        // onDrawArraysPre.
        mPixel = pixel;
    }
}
