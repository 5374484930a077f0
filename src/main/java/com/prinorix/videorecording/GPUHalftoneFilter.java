/*
 * Renders each frame as a black-and-white halftone: the texture is cut into a grid of cells, each
 * cell's centre colour is sampled, and a black dot is drawn around that centre with a radius that
 * grows as the colour gets darker. onInit looks up the uniform locations, onOutputSizeChanged
 * derives the aspect ratio from the output size, and onDrawArraysPre uploads the cell width and
 * aspect ratio before every draw. The setters store the value in a field and also pass it to
 * setFloat, so the value survives until the next draw.
 */
package com.prinorix.videorecording;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class GPUHalftoneFilter extends GPUImageFilter {

    /**
     * Each pixel's distance to its cell centre is measured after scaling y by aspectRatio, so dots
     * are round. The local dotScaling is 1 minus luminance, and the pixel is black when that
     * distance is within half the cell width times dotScaling. For example, mid grey with
     * luminance 0.5 and a cell width of 0.02 gives a dot radius of 0.01 * 0.5 = 0.005; pure white
     * gives radius 0, so the cell stays white.
     */
    public static final String HALFTONE_FRAGMENT_SHADER = "" + //
            "varying highp vec2 textureCoordinate;\n" + "\n" + //
            "uniform sampler2D inputImageTexture;\n" + "\n" + //
            "uniform highp float fractionalWidthOfPixel;\n" + //
            "uniform highp float aspectRatio;\n" + "uniform highp float dotScaling;\n" + //
            "\n" + //
            "const highp vec3 W = vec3(0.2125, 0.7154, 0.0721);\n" + //
            "\n" + //
            "void main()\n" + //
            "{\n" + //
            "highp vec2 sampleDivisor = vec2(fractionalWidthOfPixel, fractionalWidthOfPixel / aspectRatio);\n" + //
            "\n" + //
            "highp vec2 samplePos = textureCoordinate - mod(textureCoordinate, sampleDivisor) + 0.5 * sampleDivisor;\n" + //
            "highp vec2 textureCoordinateToUse = vec2(textureCoordinate.x, (textureCoordinate.y * aspectRatio + 0.5 - 0.5 * aspectRatio));\n" + //
            "highp vec2 adjustedSamplePos = vec2(samplePos.x, (samplePos.y * aspectRatio + 0.5 - 0.5 * aspectRatio));\n" + //
            "highp float distanceFromSamplePoint = distance(adjustedSamplePos, textureCoordinateToUse);\n" + //
            "\n" + //
            "lowp vec3 sampledColor = texture2D(inputImageTexture, samplePos ).rgb;\n" + //
            "highp float dotScaling = 1.0 - dot(sampledColor, W);\n" + //
            "\n" + //
            "lowp float checkForPresenceWithinDot = 1.0 - step(distanceFromSamplePoint, (fractionalWidthOfPixel * 0.5) * dotScaling);\n" + //
            "\n" + //
            "gl_FragColor = vec4(vec3(checkForPresenceWithinDot), 1.0);\n" + //
            "}";
    /**
     * Cell width as a fraction of the texture width: the default 0.02 gives 50 cells across.
     */
    private float mFractionalWidthOfPixel = 0.02f;
    private int mFractionalWidthOfPixelLocation;
    /**
     * Stays 1 until the first output size arrives, which means cells are square only in texture
     * space.
     */
    private float mAspectRatio = 1f;
    private int mAspectRatioLocation;

    public GPUHalftoneFilter() {
        super(NO_FILTER_VERTEX_SHADER, HALFTONE_FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        // Locations can only be queried once the program is linked, which is why this happens in
        // onInit and not in the constructor.
        mFractionalWidthOfPixelLocation = GLES20.glGetUniformLocation(getProgram(), "fractionalWidthOfPixel");
        mAspectRatioLocation = GLES20.glGetUniformLocation(getProgram(), "aspectRatio");
        setFloat(mFractionalWidthOfPixelLocation, mFractionalWidthOfPixel);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // Always height over width, so cells come out square in pixels whichever way the frame is
        // oriented. For example, 720x1280 gives ≈ 1.778, and the cell height becomes 0.02 / 1.778
        // ≈ 0.01125 of texture height.
        if (width < height) {
            setAspectRatio((float) height / (float) width);
        } else {
            setAspectRatio((float) height / (float) width);
        }
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Re-applies the stored width through the setter now that its uniform location is known.
        setFractionalWidthOfPixel(mFractionalWidthOfPixel);
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        // Uploaded directly on every draw, so the program always uses the latest field values,
        // whichever setter ran last.
        GLES20.glUniform1f(mFractionalWidthOfPixelLocation, mFractionalWidthOfPixel);
        GLES20.glUniform1f(mAspectRatioLocation, mAspectRatio);
    }

    public void setFractionalWidthOfPixel(float fractionalWidthOfPixel) {
        mFractionalWidthOfPixel = fractionalWidthOfPixel;
        // The field is the value of record, because onDrawArraysPre reads it again before every
        // draw.
        setFloat(mFractionalWidthOfPixelLocation, mFractionalWidthOfPixel);
    }

    public void setAspectRatio(float aspectRatio) {
        mAspectRatio = aspectRatio;
        setFloat(mAspectRatioLocation, mAspectRatio);
    }
}
