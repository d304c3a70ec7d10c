/*
 * Picks one camera implementation when constructed, then forwards every ICamera call to it, so
 * callers use a single interface whichever Android camera API backs it. The choice depends on the
 * CompatMode, the platform SDK level and, from Lollipop on, the hardware level that Camera2Api
 * reports. The chosen object is never replaced afterwards. Any camera state lives in it, and the
 * call order it requires applies unchanged through this class.
 */
package com.dw.btime.qbb_camera.compat;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.location.Location;
import android.media.MediaRecorder;
import android.os.Build;
import android.view.TextureView;

import com.dw.btime.qbb_camera.ICamera;
import com.dw.btime.qbb_camera.ICameraStatusCallback;
import com.dw.btime.qbb_camera.ICaptureCallback;
import com.dw.btime.qbb_camera.IFocusCallback;
import com.dw.btime.qbb_camera.IRecordCallback;
import com.dw.btime.qbb_camera.config.FlashMode;
import com.dw.btime.qbb_camera.config.FocusMode;
import com.dw.btime.qbb_camera.config.RecorderConfig;
import com.dw.btime.qbb_camera.config.SupportSizesResult;

import java.util.List;

import unnamed.Camera1Impl;
import unnamed.Camera2Api;

/**
 * 分摄像头版本, Camera1和Camera2的接口实现，对外提供统一的接口
 */
public class CameraCompat implements ICamera {
    /**
     * Set exactly once by the constructor. Every branch there assigns either a Camera1Impl or a
     * Camera2Api, so the delegating methods below always have a target.
     */
    private ICamera camera;

    /**
     * Uses AUTO, so hardware reported as LEGACY or LIMITED falls back to Camera1Impl.
     */
    public CameraCompat(Context context) {
        this(context, CompatMode.AUTO);
    }

    public CameraCompat(Context context, CompatMode mode) {
        // Only the application context is passed on, so the implementations never receive the
        // caller's own context, such as an Activity.
        context = context.getApplicationContext();

        // FORCE_OLD skips the version and hardware checks entirely.
        if (mode == CompatMode.FORCE_OLD) {
            camera = new Camera1Impl(context);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Camera2Api is built first so its hardware level can be read. In AUTO mode on
                // LEGACY or LIMITED hardware this instance is not kept.
                Camera2Api camera2 = new Camera2Api(context);
                int hardwareLevel = camera2.getHardwareLevel();
                // NO_DEGRADE takes Camera2Api whatever the level, while AUTO takes it only when
                // the level is neither LEGACY nor LIMITED. Example: AUTO on a device reporting
                // LIMITED reaches the else branch and gets Camera1Impl, while one reporting FULL
                // keeps Camera2Api.
                if (mode == CompatMode.NO_DEGRADE ||
                        (hardwareLevel != CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY &&
                        hardwareLevel != CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED)) {
                    camera  = camera2;
                } else {
                    camera = new Camera1Impl(context);
                }
            } else {
                // Below Lollipop every mode, NO_DEGRADE included, ends up on Camera1Impl.
                camera = new Camera1Impl(context);
            }
        }
    }

    /**
     * True only when the constructor settled on Camera2Api, so callers can branch on which API is
     * in use.
     */
    public boolean isNewApi() {
        return camera instanceof Camera2Api;
    }

    /**
     * This and every override below forward arguments and results unchanged, with no checks of
     * their own. Null handling and threading are therefore those of the chosen implementation.
     */
    @Override
    public String[] getCameraIds() {
        return camera.getCameraIds();
    }

    @Override
    public boolean isBackCamera(String cameraId) {
        return camera.isBackCamera(cameraId);
    }

    @Override
    public void setFilterSize(int width, int height) {
        camera.setFilterSize(width, height);
    }

    @Override
    public SupportSizesResult getAllSupportSize(String cameraId) {
        return camera.getAllSupportSize(cameraId);
    }

    @Override
    public List<Rect> getSupportPreviewSize(String cameraId) {
        return camera.getSupportPreviewSize(cameraId);
    }

    @Override
    public List<Rect> getSupportPictureSize(String cameraId) {
        return camera.getSupportPictureSize(cameraId);
    }

    @Override
    public List<Rect> getSupportVideoSize(String cameraId) {
        return camera.getSupportVideoSize(cameraId);
    }

    @Override
    public void openCamera(String cameraId, ICameraStatusCallback callback) {
        camera.openCamera(cameraId, callback);
    }

    @Override
    public void releaseCamera() {
        camera.releaseCamera();
    }

    @Override
    public void destroy() {
        camera.destroy();
    }

    @Override
    public void setPreviewSize(int width, int height) {
        camera.setPreviewSize(width, height);
    }

    @Override
    public void setPictureSize(int width, int height) {
        camera.setPictureSize(width, height);
    }

    @Override
    public void setVideoSize(int width, int height) {
        camera.setVideoSize(width, height);
    }

    @Override
    public void setGpsInfo(Location location) {
        camera.setGpsInfo(location);
    }

    @Override
    public void setWindowOrientation(int windowOrientation) {
        camera.setWindowOrientation(windowOrientation);
    }

    @Override
    public void correctDisplayOrientation(TextureView textureView) {
        camera.correctDisplayOrientation(textureView);
    }

    @Override
    public int getCameraOrientation() {
        return camera.getCameraOrientation();
    }

    @Override
    public void setCameraOrientation(int orientation) {
        camera.setCameraOrientation(orientation);
    }

    @Override
    public void zoomIn() {
        camera.zoomIn();
    }

    @Override
    public void zoomOut() {
        camera.zoomOut();
    }

    @Override
    public void setSurfaceView(TextureView textureView) {
        camera.setSurfaceView(textureView);
    }

    @Override
    public void startPreview() {
        camera.startPreview();
    }

    @Override
    public void stopPreview() {
        camera.stopPreview();
    }

    @Override
    public void resumePreview() {
        camera.resumePreview();
    }

    @Override
    public void changeToCaptureMode() {
        camera.changeToCaptureMode();
    }

    @Override
    public void changeToVideoRecordMode(RecorderConfig recorderConfig) {
        camera.changeToVideoRecordMode(recorderConfig);
    }

    @Override
    public void setMediaRecorderErrorListener(MediaRecorder.OnErrorListener errorListener) {
        camera.setMediaRecorderErrorListener(errorListener);
    }

    @Override
    public void setFlashMode(FlashMode mode, boolean updateCaptureBuilder) {
        camera.setFlashMode(mode, updateCaptureBuilder);
    }

    @Override
    public List<FocusMode> getSupportFocusMode(String cameraId) {
        return camera.getSupportFocusMode(cameraId);
    }

    @Override
    public void setFocusMode(FocusMode focusMode) {
        camera.setFocusMode(focusMode);
    }

    @Override
    public void setFocusArea(float x, float y, float touchMajor, int width, int height, IFocusCallback callback) {
        camera.setFocusArea(x, y, touchMajor, width, height, callback);
    }

    @Override
    public void autoFocus() {
        camera.autoFocus();
    }

    @Override
    public void takePicture(ICaptureCallback captureCallback) {
        camera.takePicture(captureCallback);
    }

    @Override
    public void startRecord(int orientation, String fileName, IRecordCallback recordCallback) {
        camera.startRecord(orientation, fileName, recordCallback);
    }

    @Override
    public void stopRecord() {
        camera.stopRecord();
    }

    /**
     * Read only by the constructor; changing modes later has no effect on an existing instance.
     */
    public enum CompatMode {
        FORCE_OLD, //强制使用老版API
        AUTO, //自动(检测到硬件不好的手机仍然使用老版API，其他设备使用新版API)
        NO_DEGRADE, //无版本降级(系统支持时始终使用新版API)
    }

}
