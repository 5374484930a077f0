/*
 * Renders camera frames through GPU filters to several output surfaces. Each public method checks
 * its arguments on the caller's thread, then posts the real work to the shared EGL thread handler,
 * so GL state and the surface collections are changed on that thread. Adding the first full-frame
 * surface runs onCreate, which builds the external texture, its SurfaceTexture, the draw buffers
 * and the renderers in that surface's context. Removing the last one runs onDestroy. For each
 * camera frame, onFrameAvailable draws the raw image into a buffer and filters it to every
 * full-frame surface. It then scales the unfiltered image down, draws it through a per-key filter
 * to each mini surface, and finally notifies the recorder.
 */
package com.prinorix.videorecording;

import android.annotation.TargetApi;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;

import com.prinorix.videorecording.camera.CameraProvider;
import com.prinorix.videorecording.gles.DrawBuffer;
import com.prinorix.videorecording.gles.EffectRenderer;
import com.prinorix.videorecording.gles.EglCore;
import com.prinorix.videorecording.gles.FullFrameRect;
import com.prinorix.videorecording.gles.Texture2dProgram;
import com.prinorix.videorecording.gles.WindowSurface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

@TargetApi(18)
public class FilterProcessor implements SurfaceTexture.OnFrameAvailableListener {

    private static final String TAG = "Processor";

    /**
     * Receives the external SurfaceTexture and supplies the transform matrix used to draw it.
     */
    private CameraProvider mProvider;

    private FullFrameRect mExternalFrameRect;
    private FullFrameRect mInternalFrameRect;
    private int mExternalTextureId;
    private SurfaceTexture mExternalSurfaceTexture;
    /**
     * The pre-draw buffer holds the raw camera frame at full-frame size; the full-frame buffer
     * holds that frame after the full-frame filter.
     */
    private DrawBuffer mPreDrawBuffer, mFullFrameDrawBuffer;
    private DrawBuffer mMiniFrameDrawBuffer;

    /**
     * Filled once in setCameraProvider and reused unchanged for every frame, so a provider change
     * is the only thing that updates it.
     */
    private final float[] mProviderMatrix = new float[16];
    private final float[] mIdentityMatrix = new float[16];
    private final List<WindowSurface> fullFrameSurfaces = new ArrayList<>();
    /**
     * Keyed by the caller's integer; the same key in miniFrameFilers picks that surface's filter.
     */
    private final Map<Integer, WindowSurface> miniFrameSurfaces = new HashMap<>();

    /**
     * Fixed sizes of the intermediate buffers: 1280x720 for full frames and 320x180 for mini
     * frames, whatever size the output surfaces have.
     */
    private final Rect fullFrameRect = new Rect(0,0,1280,720);
    private final Rect miniFrameRect = new Rect(0,0,320,180);
    private GPUImageFilter mFullFrameFilter;
    private final Map<Integer, GPUImageFilter> miniFrameFilers = new HashMap<>();
    private EffectRenderer mFullFrameFilterRenderer, mMiniFrameFilterRenderer;
    /**
     * Taken from static fields when the processor is built; every posted task runs on this
     * handler's thread.
     */
    private final Handler eglThreadHandler = EglCore.mEglThreadHandler;
    private final EglCore eglCore = EglCore.mEglCore;
    private Recorder recorder;

    /**
     * Size of the frames the provider delivers; sets the first viewport in onFrameAvailable.
     */
    private Rect mProviderFrameSize;

    /**
     * A null source is rejected at once; the swap itself runs on the EGL thread. The old provider
     * gets deleteTexture before it is dropped. If onCreate has already made the SurfaceTexture, it
     * is handed straight to the new provider; otherwise onCreate hands it over later.
     */
    public void setCameraProvider(final CameraProvider dataSource, final Rect frameSize) {
        if(dataSource == null){
            throw new IllegalArgumentException("Data source can't be null");
        }
        eglThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mProvider != null) {
                    mProvider.deleteTexture(mExternalSurfaceTexture);
                    mProvider = null;
                }

                mProvider = dataSource;
                mProvider.getTransformMatrix(mProviderMatrix);
                mProviderFrameSize = frameSize;
                if(mExternalSurfaceTexture != null) {
                    mProvider.setTexture(mExternalSurfaceTexture);
                }
            }
        });
    }

    public void setRecorder(final Recorder recorder) {
        eglThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                // Assigned on the EGL thread, the same thread whose task list carries the other GL
                // work.
                FilterProcessor.this.recorder = recorder;
            }
        });
    }

    public void addFullFrameSurface(final Surface surface) {
        if (surface == null || !surface.isValid()) {
            throw new IllegalArgumentException("Wrong surface");
        }

        eglThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    WindowSurface mWindowSurface = new WindowSurface(eglCore, surface, false);
                    // The first surface is made current by onCreate, so all shared GL objects are
                    // created in its context.
                    if (fullFrameSurfaces.size() == 0) {
                        FilterProcessor.this.onCreate(mWindowSurface);
                    }
                    fullFrameSurfaces.add(mWindowSurface);
                } catch (Exception e) {
                    Log.e(TAG, "Error: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Replaces the full-frame renderer. If the filter is already initialized it is destroyed
     * first, so initEffectFilter sets it up again with the new renderer.
     */
    public void setFilterForFullFrame(final GPUImageFilter filter) {
        if (filter == null) {
            throw new IllegalArgumentException("Wrong filter");
        }

        eglThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mFullFrameFilterRenderer != null) {
                    mFullFrameFilterRenderer.destroy();
                }

                mFullFrameFilterRenderer = new EffectRenderer(fullFrameRect.width(), fullFrameRect.height());
                mFullFrameFilterRenderer.setEffectFilter(filter);
                if (filter.isInitialized()) {
                    filter.destroy();
                }
                mFullFrameFilterRenderer.initEffectFilter();
                mFullFrameFilter = filter;
            }
        });
    }

    public void removeFullFrameSurface(final Surface surface) {
        if (surface == null) {
            throw new IllegalArgumentException("Wrong surface");
        }

        eglThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                // The loop breaks right after removing, so the list is never iterated after it
                // changes; a surface with no match leaves the list as it was.
                for (WindowSurface windowSurface : fullFrameSurfaces) {
                    if (windowSurface.isValidSurface(surface)) {
                        fullFrameSurfaces.remove(windowSurface);
                        windowSurface.release();
                        break;
                    }
                }

                // Also runs when the list was already empty before this call.
                if (fullFrameSurfaces.size() == 0) {
                    FilterProcessor.this.onDestroy();
                }
            }
        });
    }

    /**
     * Putting a key that is already present replaces its entry in the map.
     */
    public void addMiniFrameSurface(final Integer key, final Surface surface) {
        if (key == null) {
            throw new IllegalArgumentException("Wrong key");
        }

        if (surface == null || !surface.isValid()) {
            throw new IllegalArgumentException("Wrong surface");
        }

        eglThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    WindowSurface windowSurface= new WindowSurface(eglCore, surface, false);
                    miniFrameSurfaces.put(key, windowSurface);
                } catch (Exception e){
                    e.printStackTrace();
                    Log.e(TAG, "Mini surface init error: ", e);
                }
            }
        });
    }

    /**
     * The filter is stored as given; onFrameAvailable initializes it on first use.
     */
    public void setFilterForMiniFrameSurface(final Integer key, final GPUImageFilter filter) {
        if (key == null) {
            throw new IllegalArgumentException("Wrong key");
        }

        if (filter == null) {
            throw new IllegalArgumentException("Wrong filter");
        }

        eglThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                miniFrameFilers.put(key, filter);
            }
        });
    }

    public void removeMiniFrameSurface(final Integer key) {
        if (key == null) {
            throw new IllegalArgumentException("Wrong key");
        }
        eglThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only the surface is removed; the key's filter stays in miniFrameFilers and is
                // reused if the key is added again.
                WindowSurface removed = miniFrameSurfaces.remove(key);
                if (removed != null) {
                    removed.release();
                }
            }
        });
    }

    /**
     * Must run on the EGL thread; it makes the given surface current before creating any GL
     * object.
     */
    private void onCreate(final WindowSurface surface) {
        surface.makeCurrent();
        Matrix.setIdentityM(mIdentityMatrix, 0);

        mExternalFrameRect = new FullFrameRect(new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_EXT));
        mInternalFrameRect = new FullFrameRect(new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D));
        mExternalTextureId = mExternalFrameRect.createTextureObject();
        // Bound to the external texture id, so each new camera frame triggers this class's
        // onFrameAvailable.
        mExternalSurfaceTexture = new SurfaceTexture(mExternalTextureId);
        mExternalSurfaceTexture.setOnFrameAvailableListener(this);

        if (mProvider != null) {
            mProvider.setTexture(mExternalSurfaceTexture);
        }

        mPreDrawBuffer = new DrawBuffer(fullFrameRect.width(), fullFrameRect.height());
        mFullFrameDrawBuffer = new DrawBuffer(fullFrameRect.width(), fullFrameRect.height());
        // by default
        if(mFullFrameFilter == null){
            // With no filter set, a plain GPUImageFilter is used as the full-frame filter.
            mFullFrameFilter = new GPUImageFilter();
        }

        if(mFullFrameFilter.isInitialized()){
            mFullFrameFilter.destroy();
        }
        mFullFrameFilterRenderer = new EffectRenderer(fullFrameRect.width(), fullFrameRect.height());
        mFullFrameFilterRenderer.setEffectFilter(mFullFrameFilter);
        mFullFrameFilterRenderer.initEffectFilter();

        mMiniFrameDrawBuffer = new DrawBuffer(miniFrameRect.width(), miniFrameRect.height());
        // Holds no filter yet; each mini surface's filter is set on it at draw time.
        mMiniFrameFilterRenderer = new EffectRenderer(miniFrameRect.width(), miniFrameRect.height());

        Log.i(TAG, "onCreate Finished");
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        try {

            // With no full-frame surface, the frame is not drawn and updateTexImage is not called.
            if (fullFrameSurfaces.size() < 1) {
                return;
            }

            surfaceTexture.updateTexImage();
            WindowSurface windowSurface = fullFrameSurfaces.get(0);
            windowSurface.makeCurrent();

            // set viewport to the provider frame size, centered horizontally
            GLES20.glViewport((mProviderFrameSize.width() - fullFrameRect.width()) /2 *-1, 0, mProviderFrameSize.width(), mProviderFrameSize.height());

            // draw to buffer
            mPreDrawBuffer.startDraw();
            mExternalFrameRect.drawFrame(mExternalTextureId, mProviderMatrix);
            mPreDrawBuffer.stopDraw();

            // Read once, so every surface below gets the same presentation time for this frame.
            long timestamp = mExternalSurfaceTexture.getTimestamp();

            // Pre-full frame draw buffer. Apply filters to that frame
            GLES20.glViewport(0, 0, fullFrameRect.width(), fullFrameRect.height());
            mFullFrameDrawBuffer.startDraw();
            mFullFrameFilterRenderer.drawEffectFilter(mPreDrawBuffer.getTextureId());
            mFullFrameDrawBuffer.stopDraw();

            // Custom size, filtered frame drawn as is
            for (WindowSurface surface : fullFrameSurfaces) {
                surface.makeCurrent();
                GLES20.glViewport(0, 0, surface.getWidth(), surface.getHeight());
                // The identity matrix is used because the buffer was already drawn with the
                // provider matrix.
                mInternalFrameRect.drawFrame(mFullFrameDrawBuffer.getTextureId(), mIdentityMatrix);

                surface.setPresentationTime(timestamp);
                surface.swapBuffers();
            }

            // Mini frame draw buffer, without filter
            GLES20.glViewport(0, 0, miniFrameRect.width(), miniFrameRect.height());
            mMiniFrameDrawBuffer.startDraw();
            // Scales the raw pre-draw image, not the filtered one, so mini filters work on the
            // unfiltered frame.
            mInternalFrameRect.drawFrame(mPreDrawBuffer.getTextureId(), mIdentityMatrix);
            mMiniFrameDrawBuffer.stopDraw();

            // Custom frame for additional surfaces, by default or with custom filter
            for (Integer key : miniFrameSurfaces.keySet()) {
                WindowSurface surface = miniFrameSurfaces.get(key);
                // A surface that cannot be made current is skipped for this frame and left in the
                // map.
                if (surface.safeMakeCurrent()) {
                    GLES20.glViewport(0, 0, surface.getWidth(), surface.getHeight());
                    GPUImageFilter filter = miniFrameFilers.get(key);
                    if (filter == null) {
                        // Use default filter for Full Frame
                        filter = mFullFrameFilter;
                    }

                    if(!filter.isInitialized()){
                        // Initialized lazily, in the context of the surface that is current at the
                        // time.
                        filter.init();
                    }
                    // One renderer is shared by all mini surfaces, so its size and filter are
                    // reset before each draw.
                    mMiniFrameFilterRenderer.setDrawSize(surface.getWidth(), surface.getHeight());
                    mMiniFrameFilterRenderer.setEffectFilter(filter);
                    mMiniFrameFilterRenderer.drawEffectFilter(mMiniFrameDrawBuffer.getTextureId());

                    surface.setPresentationTime(timestamp);
                    surface.swapBuffers();
                }
            }

            if (recorder != null) {
                // Called only after every output surface has been drawn and swapped.
                recorder.onFrameAvailable(surfaceTexture);
            }

        } catch (Throwable ex) {
            // Any error ends only this frame; later frames are still processed.
            Log.e(TAG, "Internal draw frame error occurred: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Order matters: the provider releases its hold on the texture, and the listener is cleared
     * before the SurfaceTexture is released, so no callback reaches freed GL objects.
     */
    private void onDestroy() {
        try {
            if (mExternalSurfaceTexture != null) {
                if (mProvider != null) {
                    mProvider.deleteTexture(mExternalSurfaceTexture);
                }
                mExternalSurfaceTexture.setOnFrameAvailableListener(null);
                mExternalSurfaceTexture.release();
                mExternalSurfaceTexture = null;
            }

            Log.i(TAG, "mEglCore");

            if (mExternalFrameRect != null) {
                mExternalFrameRect.release(false);
                mExternalFrameRect = null;
            }

            if (mFullFrameFilterRenderer != null) {
                mFullFrameFilterRenderer.destroy();
                mFullFrameFilterRenderer = null;
            }

            if (mFullFrameDrawBuffer != null) {
                mFullFrameDrawBuffer.release();
                mFullFrameDrawBuffer = null;
            }

            if (mPreDrawBuffer != null) {
                mPreDrawBuffer.release();
                mPreDrawBuffer = null;
            }

            if (mInternalFrameRect != null) {
                mInternalFrameRect.release(true);
                mInternalFrameRect = null;
            }

            Log.i(TAG, "onSurfaceDestroyedFinished");
        } catch (Exception e) {
            Log.e(TAG, "Error: " + e.getMessage());
            e.printStackTrace();
        }
    }
}
