/*
 * Receives the params of a camera that could not be opened.
 */
package com.prinorix.videorecording.camera;

public interface OnCameraFailListener {
    void onCameraFailed(CameraProvider.CameraParams params);
}
