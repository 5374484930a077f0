/*
 * Owns one android.hardware.Camera on a private HandlerThread. openCamera and closeCamera post
 * work to that thread, where openNewCamera, setParams and releaseCamera open, configure and free
 * the device and record the active CameraParams. Each open, close or failure is passed to
 * EventProvider, which reposts it to the main looper for the registered listeners. setTexture and
 * deleteTexture attach or detach a preview SurfaceTexture from the caller's thread, holding the
 * same object lock as the open and release steps. getTransformMatrix turns the stored orientations
 * and current params into a GL flip matrix.
 */
package com.prinorix.videorecording.camera;

import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.prinorix.videorecording.ProviderStateListener;
import com.prinorix.videorecording.gles.GlUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class CameraProvider {

    /**
     * Source-only marker for int parameters that hold Configuration.ORIENTATION_* values, which
     * getTransformMatrix compares against ORIENTATION_LANDSCAPE.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DEVICE_ORIENTATION {

    }

    private static final String TAG = "CameraProvider";
    private final int mCameraCount;
    /**
     * Lock used only for the handshake in which the constructor waits until the camera thread has
     * built mCameraInstanceHandler.
     */
    private final Object mMonitorObject;

    private Camera mCameraInstance;
    private SurfaceTexture mTexture;
    private EventProvider mEvent;
    private CameraParams mParams;
    private Handler mCameraInstanceHandler;
    private HandlerThread mCameraInstanceThread;
    /**
     * Volatile so that threads other than the camera thread see the latest open state. It becomes
     * true only after Camera.open succeeds.
     */
    private volatile boolean mIsOpened;

    /**
     * Both orientations are set only in the constructor, so getTransformMatrix works from the
     * values given at construction.
     */
    private int mDefaultDeviceOrientation;
    private int mCurrentDeviceOrientation;

    public CameraProvider(@DEVICE_ORIENTATION int defaultDeviceOrientation, @DEVICE_ORIENTATION int currentDeviceOrientation) {
        mDefaultDeviceOrientation = defaultDeviceOrientation;
        mCurrentDeviceOrientation = currentDeviceOrientation;

        mMonitorObject = new Object();

        // The handler is built on the new thread's own looper, so every posted camera job runs on
        // that thread in the order it was posted.
        mCameraInstanceThread = new HandlerThread("CameraInstanceTread"){
            @Override
            protected void onLooperPrepared() {
                super.onLooperPrepared();

                mCameraInstanceHandler = new Handler(Looper.myLooper());

                synchronized (mMonitorObject) {
                    mMonitorObject.notify();
                }
            }
        };
        mCameraInstanceThread.start();

        // wait until the camera thread has created its handler
        synchronized (mMonitorObject) {
            try {
                // Checking for null in a loop handles spurious wakeups. It also handles the case
                // where the thread notified before this wait began.
                while (mCameraInstanceHandler == null) {
                    mMonitorObject.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        mEvent = new EventProvider();

        //check camera number
        mCameraCount = Camera.getNumberOfCameras();
    }

    public void openCamera(final CameraParams params) {
        // The params are copied so that later changes made by the caller cannot affect the queued
        // job.
        final CameraParams cameraParams = params.getClone();

        mCameraInstanceHandler.post(new Runnable() {
            @Override
            public void run() {
                // Out-of-range ids fall back to camera 0. For example, with two cameras, both id 5
                // and id -1 become 0.
                if (cameraParams.id >= mCameraCount || cameraParams.id <= -1) {
                    cameraParams.id = 0;
                }

                // If no camera is open, the camera is opened. If another id is open, that camera
                // is released first and then the new one is opened. If the same id is open, only
                // the settings such as preview size are reapplied, without reopening.
                if (!mIsOpened) {
                    openNewCamera(cameraParams);
                } else if (mParams.id != cameraParams.id) {
                    releaseCamera();
                    openNewCamera(cameraParams);
                } else {
                    setParams(cameraParams);
                }
            }
        });
    }

    public int getNumberOfCameras() {
        return mCameraCount;
    }

    public void closeCamera() {
        // The close runs on the camera thread after any jobs already posted, so a close that
        // follows an open acts on the device that open created.
        mCameraInstanceHandler.post(new Runnable() {
            @Override
            public void run() {
                releaseCamera();
            }
        });
    }

    /**
     * Ends the camera thread once the jobs already posted, such as a close, have run.
     */
    public void release() {
        // Once the looper has quit, later posts from openCamera or closeCamera are not run.
        mCameraInstanceThread.quitSafely();
    }

    public synchronized boolean isOpened() {
        return mIsOpened;
    }

    /**
     * @param listener object that will be notified of camera states
     */
    public void addCameraStateListener(ProviderStateListener<CameraParams> listener) {
        mEvent.addCameraStateListener(listener);
    }

    /**
     * @param listener object that will be notified of camera fail
     */
    public void addOnCameraFailListener(OnCameraFailListener listener) {
        mEvent.addOnCameraFailListener(listener);
    }

    public void removeCameraStateListener(ProviderStateListener<CameraParams> listener) {
        mEvent.removeCameraStateListener(listener);
    }

    public void removeOnCameraFailListener(OnCameraFailListener listener) {
        mEvent.removeOnCameraFailListener(listener);
    }

    /***
     * @return current params or null if camera isn't opened
     */
    public CameraParams getCurrentCameraParams() {
        if (mParams != null) {
            // A copy is returned so callers cannot change the provider's own state through it.
            return mParams.getClone();
        } else {
            return null;
        }
    }

    synchronized public void setTexture(SurfaceTexture surfaceTexture) {
        if (surfaceTexture == null) {
            throw new IllegalArgumentException("surfaceTexture == null");
        }

        // A texture passed while no camera is open is not stored, so it must be set again after
        // the camera opens. mTexture changes only if setPreviewTexture succeeds.
        if (mIsOpened) {
            try {
                mCameraInstance.stopPreview();
                mCameraInstance.setPreviewTexture(surfaceTexture);
                mTexture = surfaceTexture;
                mCameraInstance.startPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    synchronized public void deleteTexture(SurfaceTexture texture) {
        // The check compares by identity, so only the texture currently attached is detached and
        // any other texture is ignored.
        if (mIsOpened && mTexture == texture) {
            try {
                mCameraInstance.stopPreview();
                mCameraInstance.setPreviewTexture(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mTexture = null;
        }
    }

    /**
     * Runs on the camera thread. Camera.open throws RuntimeException when the device cannot be
     * opened. That path leaves mIsOpened false and sends a copy of the requested params to the
     * fail listeners.
     */
    synchronized private void openNewCamera(CameraParams params) {
        try {
            mParams = params;

            mCameraInstance = Camera.open(mParams.id);
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(mParams.id, info);
            // rotation holds the sensor orientation in degrees as reported by CameraInfo.
            mParams.rotation = info.orientation;
            // This must be true before setParams is called, because setParams does nothing while
            // the camera is closed.
            mIsOpened = true;
            setParams(mParams);
            mParams.frontFaced = isCameraFrontFaced();
            // Listeners receive a copy that is taken after rotation and frontFaced have been
            // filled in.
            mEvent.onProviderStarted(mParams.getClone());
        } catch (RuntimeException e) {
            mIsOpened = false;
            mEvent.onCameraFailed(params.getClone());
        }
    }

    /**
     * Resets the matrix to identity and then adds flips. The matrix stays identity when no camera
     * is open. On devices whose default orientation is landscape, only front cameras are flipped
     * horizontally. On other devices, portrait always flips horizontally. In landscape, a back
     * camera gets no flip.
     */
    public void getTransformMatrix(float[] matrix) {
        boolean flipHorizontal = false;
        boolean flipVertical = false;

        Matrix.setIdentityM(matrix, 0);

        CameraParams params = getCurrentCameraParams();
        if (params != null)
        {
            if (mDefaultDeviceOrientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                flipHorizontal = params.frontFaced;
            }
            else
            {
                if(mCurrentDeviceOrientation != Configuration.ORIENTATION_LANDSCAPE)
                    flipHorizontal = true;

                if(mCurrentDeviceOrientation == Configuration.ORIENTATION_LANDSCAPE && params.frontFaced)
                {
                    // Applies in landscape with a front camera. For example, rotation 90 gives
                    // only a vertical flip, while rotation 270 gives only a horizontal flip.
                    if(params.rotation == 90 || params.rotation == 180)
                        flipHorizontal = false;
                    else
                        flipHorizontal = true;

                    if(params.rotation == 90 || params.rotation == 180)
                        flipVertical = true;
                }
            }

            if(flipHorizontal)
                GlUtil.flipMatrixHorizontally(matrix);
            if(flipVertical)
                GlUtil.flipMatrixVertically(matrix);
        }
    }

    /**
     * Stops the preview before releasing the device. If either call throws, mIsOpened stays true,
     * no stopped event is sent and mParams is kept.
     */
    synchronized private void releaseCamera() {
        if (mIsOpened) {
            try {
                mCameraInstance.stopPreview();
                mCameraInstance.release();
                mIsOpened = false;
                mEvent.onProviderStopped(mParams.getClone());
                mParams = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The preview size is applied only when the camera lists that exact size. Otherwise the camera
     * keeps its current size, while params still carry the requested one. On success, rotation and
     * facing are refreshed from CameraInfo and params becomes current. A failed setParameters is
     * only logged and leaves mParams as it was.
     */
    private void setParams(CameraParams params) {
        if (mIsOpened) {
            Camera.Parameters parameters = mCameraInstance.getParameters();
            if (isPreviewSizeSupports(parameters, params.previewWidth, params.previewHeight)) {
                parameters.setPreviewSize(params.previewWidth, params.previewHeight);
            }
            try {
                mCameraInstance.setParameters(parameters);
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(params.id, cameraInfo);
                params.rotation = cameraInfo.orientation;
                params.frontFaced = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
                mParams = params;
            } catch (Exception e) {
                Log.e(TAG, "Failed to set camera parameters");
            }
        }
    }

    private boolean isCameraFrontFaced() {
        if (mParams.id >= Camera.getNumberOfCameras() || mParams.id <= -1) {
            throw new IllegalArgumentException("Camera id cant equals " + mParams.id + ", number of cameras is " + Camera.getNumberOfCameras());
        }

        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mParams.id, info);

        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /**
     * Does a linear scan for an exact width and height match. For example, 1280x720 does not match
     * a supported size of 720x1280.
     */
    private static boolean isPreviewSizeSupports(Camera.Parameters parameters, int previewWidth, int previewHeight) {
        List<Camera.Size> list = parameters.getSupportedPreviewSizes();
        for (Camera.Size size : list) {
            if (size.width == previewWidth && size.height == previewHeight) {
                return true;
            }
        }
        return false;
    }

    /**
     * The provider calls this as its single listener. Each callback logs the event and then
     * reposts it to the main looper, so the registered listeners run on the main thread whichever
     * thread raised the event.
     */
    private class EventProvider implements ProviderStateListener<CameraParams>, OnCameraFailListener {
        private List<ProviderStateListener<CameraParams>> mCameraStateList;
        private List<OnCameraFailListener> mFailList;
        private Handler mMainThreadHandler;


        public EventProvider() {
            mCameraStateList = new ArrayList<>();
            mFailList = new ArrayList<>();
            mMainThreadHandler = new Handler(Looper.getMainLooper());
        }

        void addCameraStateListener(ProviderStateListener<CameraParams> listener) {
            // Null and already-registered listeners are ignored, so each listener appears in the
            // list at most once.
            if (listener != null && !mCameraStateList.contains(listener)) {
                mCameraStateList.add(listener);
                Log.d(TAG, "new CameraStateListener was added");
            } else {
                Log.d(TAG, "new CameraStateListener wasn't added");
            }
        }

        void removeCameraStateListener(ProviderStateListener<CameraParams> listener) {
            if (listener != null && mCameraStateList.contains(listener)) {
                mCameraStateList.remove(listener);
                Log.d(TAG, "CameraStateListener was removed");
            } else {
                Log.d(TAG, "CameraStateListener wasn't removed");
            }
        }

        void addOnCameraFailListener(OnCameraFailListener listener) {
            if (listener != null && !mFailList.contains(listener)) {
                mFailList.add(listener);
                Log.d(TAG, "new OnCameraFailListener was added");
            } else {
                Log.d(TAG, "new OnCameraFailListener wasn't added");
            }
        }

        void removeOnCameraFailListener(OnCameraFailListener listener) {
            if (listener != null && mFailList.contains(listener)) {
                mFailList.remove(listener);
                Log.d(TAG, "OnCameraFailListener was removed");
            } else {
                Log.d(TAG, "OnCameraFailListener wasn't removed");
            }
        }


        @Override
        public void onCameraFailed(final CameraParams params) {
            Log.e(TAG, "Failed to open camera " + params.id);
            // The loop runs later on the main thread, so it sees the list as it is at that time,
            // not as it was when the failure happened.
            mMainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (OnCameraFailListener listener : mFailList) {
                        listener.onCameraFailed(params);
                    }
                }
            });
        }

        @Override
        public void onProviderStarted(final CameraParams params) {
            Log.d(TAG, "Camera " + params.id + " opened. Width: " + params.previewWidth + " height: " + params.previewHeight + " rotation: " + params.rotation);
            mMainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (ProviderStateListener<CameraParams> listener : mCameraStateList) {
                        listener.onProviderStarted(params);
                    }
                }
            });
        }

        @Override
        public void onProviderStopped(final CameraParams params) {
            Log.d(TAG, "Camera " + params.id + " closed");
            mMainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (ProviderStateListener<CameraParams> listener : mCameraStateList) {
                        listener.onProviderStopped(params);
                    }
                }
            });
        }
    }

    /**
     * Mutable settings for one camera. The id and requested preview size come from callers, while
     * frontFaced and rotation are filled in from CameraInfo when the camera opens.
     */
    public static class CameraParams {
        public int id;
        public int previewWidth;
        public int previewHeight;
        public boolean frontFaced;
        public int rotation = 0;

        public CameraParams(int id, int previewWidth, int previewHeight) {
            this.id = id;
            this.previewWidth = previewWidth;
            this.previewHeight = previewHeight;
        }

        public CameraParams(int id, int previewWidth, int previewHeight, boolean frontFaced, int rotation) {
            this(id, previewWidth, previewHeight);
            this.frontFaced = frontFaced;
            this.rotation = rotation;
        }

        /**
         * Copies all five fields. The provider passes such copies between threads and callers
         * rather than sharing one instance.
         */
        public CameraParams getClone() {
            return new CameraParams(id, previewWidth, previewHeight, frontFaced, rotation);
        }

    }
}
