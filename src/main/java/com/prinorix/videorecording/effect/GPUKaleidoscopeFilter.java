/*
 * Subclasses GPUImageFilter to fold the image into a kaleidoscope. The fragment shader turns each
 * pixel into polar coordinates, folds its angle into one mirrored wedge and samples the input at
 * the result. onInit looks up the four uniforms after the program exists. onDrawArraysPre uploads
 * the current field values before each draw.
 */
package com.prinorix.videorecording.effect;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class GPUKaleidoscopeFilter extends GPUImageFilter {
    //kaleidoscope

    public static final float DEFAULT_COUPLED = (float) Math.pow(2., .2);

    /**
     * With the defaults, tau is about 2π and the wedge is about 0.524 rad. GLSL mod also maps
     * negative atan angles into 0 up to the wedge size. For example, 0.7 wraps to 0.176,
     * subtracting 0.456 and taking the absolute value gives 0.280, and the lookup is offset by
     * globalTime.
     */
    private static final String FRAGMENT_SHADER = "\n" +
            "varying highp vec2 textureCoordinate;\n" +
            " \n" +
            " uniform sampler2D inputImageTexture;\n" +
            " \n" +
            " uniform highp float radialFactor;\n" +
            " uniform highp float numberOfSides;\n" +
            " uniform highp float coupledRadial;\n" +
            " uniform highp float globalTime;\n" +
            "\n" +
            " void main()\n" +
            " {\n" +
            "     \n" +
            "     // normalize to the center\n" +
            "     highp vec2 p = textureCoordinate - 0.5;\n" +
            "     \n" +
            "     // cartesian to polar coordinates\n" +
            "     highp float r = 0.75*length(p);\n" +
            "     highp float a = atan(p.y, p.x);\n" +
            "     \n" +
            "     // kaleidoscope\n" +
            "     highp float sides = numberOfSides;\n" +
            "     highp float tau = radialFactor * 3.1416;\n" +
            "     \n" +
            "     a = mod(a, tau/sides);\n" +
            "     a = abs(a - tau/sides/coupledRadial);\n" +
            "     \n" +
            "     // polar to cartesian coordinates\n" +
            "     p = r * vec2(cos(a), sin(a));\n" +
            "     \n" +
            "     // sample the camera\n" +
            "     highp vec4 color = texture2D(inputImageTexture, p + globalTime);\n" +
            "     gl_FragColor = color;\n" +
            " }";

    private float mRadialFactor = 2;
    private float mCoupledRadial = DEFAULT_COUPLED;
    private float mNumberOfSlides = 12;
    //animation
    private final static double RATE = 0.5;
    /**
     * Evaluates to about 0.504 and is not changed in this class, so each lookup is shifted by that
     * amount in both x and y.
     */
    private float mGlobalTime = 0.25f * (float) Math.sin(1. / 60) + 0.5f;

    /**
     * These uniform locations are valid only after onInit has run against the linked program.
     */
    private int mGLRadilFactorLocation;
    private int mGLNumberOfSlidesLocation;
    private int mGLCoupledRadialLocation;
    private int mGLGlobalTime;

    public GPUKaleidoscopeFilter() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        mGLRadilFactorLocation = GLES20.glGetUniformLocation(getProgram(), "radialFactor");
        mGLNumberOfSlidesLocation = GLES20.glGetUniformLocation(getProgram(), "numberOfSides");
        mGLCoupledRadialLocation = GLES20.glGetUniformLocation(getProgram(), "coupledRadial");
        mGLGlobalTime = GLES20.glGetUniformLocation(getProgram(), "globalTime");
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        // Runs before each draw and re-sends all four values so the uniforms match the current
        // fields.
        GLES20.glUniform1f(mGLRadilFactorLocation, mRadialFactor);
        GLES20.glUniform1f(mGLNumberOfSlidesLocation, mNumberOfSlides);
        GLES20.glUniform1f(mGLCoupledRadialLocation, mCoupledRadial);
        GLES20.glUniform1f(mGLGlobalTime, mGlobalTime);
    }
}
