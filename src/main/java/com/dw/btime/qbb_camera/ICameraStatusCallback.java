/*
 * Receives open, close and error events for openCamera.
 */
package com.dw.btime.qbb_camera;

public interface ICameraStatusCallback {
    void onCameraOpened();

    void onCameraClose();

    void onCameraError(Throwable e);
}
