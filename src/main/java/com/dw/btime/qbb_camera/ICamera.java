/*
 * Declares what a camera backend offers. Callers can list cameras and query their sizes and focus
 * modes, open and release one, and set preview, picture and video sizes, orientation, flash, focus
 * and zoom. They can then preview, take pictures and record. Methods that take a callback are void
 * and report their outcome to it. Opening reports through ICameraStatusCallback, focusing through
 * IFocusCallback, capture through ICaptureCallback, and recording errors through IRecordCallback.
 * Size queries give each size as a Rect, while the setters take a plain width and height.
 */
package com.dw.btime.qbb_camera;

import android.graphics.Rect;
import android.location.Location;
import android.media.MediaRecorder;
import android.view.TextureView;

import com.dw.btime.qbb_camera.config.FlashMode;
import com.dw.btime.qbb_camera.config.FocusMode;
import com.dw.btime.qbb_camera.config.RecorderConfig;
import com.dw.btime.qbb_camera.config.SupportSizesResult;

import java.util.List;

/**
 * One camera, whichever API drives it (CameraCompat picks Camera1Impl or Camera2Api).
 */
public interface ICamera {
    String[] getCameraIds();

    boolean isBackCamera(String cameraId);

    void setFilterSize(int width, int height);

    SupportSizesResult getAllSupportSize(String cameraId);

    List<Rect> getSupportPreviewSize(String cameraId);

    List<Rect> getSupportPictureSize(String cameraId);

    List<Rect> getSupportVideoSize(String cameraId);

    void openCamera(String cameraId, ICameraStatusCallback callback);

    void releaseCamera();

    void destroy();

    void setPreviewSize(int width, int height);

    void setPictureSize(int width, int height);

    void setVideoSize(int width, int height);

    void setGpsInfo(Location location);

    void setWindowOrientation(int windowOrientation);

    void correctDisplayOrientation(TextureView textureView);

    int getCameraOrientation();

    void setCameraOrientation(int orientation);

    void zoomIn();

    void zoomOut();

    void setSurfaceView(TextureView textureView);

    void startPreview();

    void stopPreview();

    void resumePreview();

    void changeToCaptureMode();

    void changeToVideoRecordMode(RecorderConfig recorderConfig);

    void setMediaRecorderErrorListener(MediaRecorder.OnErrorListener errorListener);

    void setFlashMode(FlashMode mode, boolean updateCaptureBuilder);

    List<FocusMode> getSupportFocusMode(String cameraId);

    void setFocusMode(FocusMode focusMode);

    void setFocusArea(float x, float y, float touchMajor, int width, int height, IFocusCallback callback);

    void autoFocus();

    void takePicture(ICaptureCallback captureCallback);

    void startRecord(int orientation, String fileName, IRecordCallback recordCallback);

    void stopRecord();
}
