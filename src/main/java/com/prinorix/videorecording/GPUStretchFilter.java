/*
 * Warps each frame around a centre point, magnifying the region near it and leaving the outer area
 * in place. The shader moves coordinates into -1..1, takes each axis's offset from the centre, and
 * remaps its absolute value d to 0.5d + 0.5·smoothstep(0.25, 0.5, d)·d. The centre is held in a
 * PointF and uploaded once in onInitialized, after onInit has found its uniform location.
 */
package com.prinorix.videorecording;

import android.graphics.PointF;
import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class GPUStretchFilter extends GPUImageFilter {
    /**
     * For d up to 0.25 the sample offset is halved, which magnifies 2x (d = 0.2 samples at 0.1).
     * From 0.5 outward it is unchanged (d = 0.6 samples at 0.6), and between those it blends
     * smoothly, so no seam appears.
     */
    public static final String STRECHDISTORSION_FRAGMENT_SHADER = "" + //
            "varying highp vec2 textureCoordinate;\n" + " \n" + //
            "uniform sampler2D inputImageTexture;\n" + //
            " \n" + //
            "uniform highp vec2 center;\n" + //
            " \n" + //
            "void main()\n" + //
            "{\n" + //
            "\thighp vec2 normCoord = 2.0 * textureCoordinate - 1.0;\n" + //
            "\thighp vec2 normCenter = 2.0 * center - 1.0;\n" + //
            "\t\n" + //
            "\tnormCoord -= normCenter;\n" + //
            "\tmediump vec2 s = sign(normCoord);\n" + //
            "\tnormCoord = abs(normCoord);\n" + //
            "\tnormCoord = 0.5 * normCoord + 0.5 * smoothstep(0.25, 0.5, normCoord) * normCoord;\n" + //
            "\tnormCoord = s * normCoord;\n" + //
            "\t\n" + //
            "\tnormCoord += normCenter;\n" + //
            "\t\n" + //
            "\tmediump vec2 textureCoordinateToUse = normCoord / 2.0 + 0.5;\n" + //
            "\t\n" + //
            "\t\n" + //
            "   gl_FragColor = texture2D(inputImageTexture, textureCoordinateToUse);\n" + //
            "}";

    /**
     * Texture-space centre; 0.5, 0.5 puts the stretch in the middle of the frame.
     */
    private PointF mCenter = new PointF(0.5f, 0.5f);
    private int mCenterLocation;

    public GPUStretchFilter() {
        super(NO_FILTER_VERTEX_SHADER, STRECHDISTORSION_FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        mCenterLocation = GLES20.glGetUniformLocation(getProgram(), "center");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Must run after onInit, because setPoint needs mCenterLocation.
        setPoint(mCenterLocation, mCenter);
    }
}
