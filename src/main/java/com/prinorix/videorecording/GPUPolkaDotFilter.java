/*
 * Renders each frame as coloured polka dots: the texture is cut into a grid of cells, and each
 * cell shows one circle filled with the colour sampled at the cell centre, with black around it.
 * The circle's radius is half the cell width times dotScaling, so unlike the halftone filter every
 * dot has the same size whatever the colour. onInit looks up three uniform locations,
 * onInitialized pushes the stored width and scaling, onOutputSizeChanged sets the aspect ratio,
 * and onDrawArraysPre re-uploads all three values before each draw.
 */
package com.prinorix.videorecording;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class GPUPolkaDotFilter extends GPUImageFilter {

    /**
     * step() gives 1 inside the circle and 0 outside, and the sampled colour is multiplied by it,
     * so the area outside the dot turns black while alpha is kept from the input. With a cell
     * width of 0.02 and the default scaling of 0.9, the radius is 0.02 * 0.5 * 0.9 = 0.009 of
     * texture width, leaving a small black gap between dots.
     */
    public static final String POLKADOT_FRAGMENT_SHADER = "" + //
            "varying highp vec2 textureCoordinate;\n" + "\n" + //
            "uniform sampler2D inputImageTexture;\n" + "\n" + //
            "uniform highp float fractionalWidthOfPixel;\n" + //
            "uniform highp float aspectRatio;\n" + //
            "uniform highp float dotScaling;\n" + //
            "\n" + //
            "void main()\n" + //
            "{\n" + //
            "highp vec2 sampleDivisor = vec2(fractionalWidthOfPixel, fractionalWidthOfPixel / aspectRatio);\n" + //
            "\n" + //
            "highp vec2 samplePos = textureCoordinate - mod(textureCoordinate, sampleDivisor) + 0.5 * sampleDivisor;\n" + //
            "highp vec2 textureCoordinateToUse = vec2(textureCoordinate.x, (textureCoordinate.y * aspectRatio + 0.5 - 0.5 * aspectRatio));\n" + //
            "highp vec2 adjustedSamplePos = vec2(samplePos.x, (samplePos.y * aspectRatio + 0.5 - 0.5 * aspectRatio));\n" + //
            "highp float distanceFromSamplePoint = distance(adjustedSamplePos, textureCoordinateToUse);\n" + //
            "lowp float checkForPresenceWithinDot = step(distanceFromSamplePoint, (fractionalWidthOfPixel * 0.5) * dotScaling);\n" + //
            "\n" + //
            "lowp vec4 inputColor = texture2D(inputImageTexture, samplePos);\n" + //
            "\n" + //
            "gl_FragColor = vec4(inputColor.rgb * checkForPresenceWithinDot, inputColor.a);\n" + //
            "}\n";

    public static final float FRACTION_DEFAULT = 0.5F;

    /**
     * 0.9 makes the dot diameter 90% of the cell width. 1.0 makes neighbouring dots touch, and
     * values above 1 are clipped by the cell edge, because every pixel samples only its own cell.
     */
    private float mDotScaling = 0.9f;
    private int mDotScalingLocation;
    /**
     * Cell width as a fraction of texture width; 0.02 gives 50 cells across.
     */
    private float mFractionalWidthOfPixel = 0.02f;
    private int mFractionalWidthOfPixelLocation;
    /**
     * Stays 1 until an output size is reported.
     */
    private float mAspectRatio = 1f;
    private int mAspectRatioLocation;

    public GPUPolkaDotFilter() {
        super(NO_FILTER_VERTEX_SHADER, POLKADOT_FRAGMENT_SHADER);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);

        // Height over width, so cells come out square in pixels whichever way the frame is
        // oriented. For example, 1080x1920 gives ≈ 1.778.
        if (width < height) {
            setAspectRatio((float) height / (float) width);
        } else {
            setAspectRatio((float) height / (float) width);
        }
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();

        GLES20.glUniform1f(mAspectRatioLocation, mAspectRatio);
        GLES20.glUniform1f(mFractionalWidthOfPixelLocation, mFractionalWidthOfPixel);
        // All three uniforms are refreshed every draw from the fields, so changes made through the
        // setters take effect on the next frame.
        GLES20.glUniform1f(mDotScalingLocation, mDotScaling);
    }

    @Override
    public void onInit() {
        super.onInit();
        // Queried after super.onInit() has linked the program, since the locations do not exist
        // before that.
        mDotScalingLocation = GLES20.glGetUniformLocation(getProgram(), "dotScaling");
        mFractionalWidthOfPixelLocation = GLES20.glGetUniformLocation(getProgram(), "fractionalWidthOfPixel");
        mAspectRatioLocation = GLES20.glGetUniformLocation(getProgram(), "aspectRatio");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Pushes the defaults, or values set before init, now that the locations are valid.
        setFractionalWidthOfPixel(mFractionalWidthOfPixel);
        setDotScaling(mDotScaling);
    }

    /**
     * Proportion of the cell size used as the dot diameter.
     *
     * @param dotScaling scale factor applied to the dot size
     */
    public void setDotScaling(float dotScaling) {
        // Stored first so that the per-draw upload in onDrawArraysPre picks up the same value.
        mDotScaling = dotScaling;
        setFloat(mDotScalingLocation, mDotScaling);
    }

    public void setFractionalWidthOfPixel(float fractionalWidthOfPixel) {
        mFractionalWidthOfPixel = fractionalWidthOfPixel;
        // Smaller values give more, smaller cells; for example 0.01 gives 100 dots across.
        setFloat(mFractionalWidthOfPixelLocation, mFractionalWidthOfPixel);
    }

    public void setAspectRatio(float aspectRatio) {
        mAspectRatio = aspectRatio;
        setFloat(mAspectRatioLocation, mAspectRatio);
    }
}
