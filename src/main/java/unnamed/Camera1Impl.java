/*
 * Keeps the chosen sizes, flash and focus modes and the recording config in fields, and pushes
 * them onto the open camera through applyParameters whenever a preview starts or resumes, a flash
 * or focus mode changes, or a picture is taken. setSurfaceView has to come before startPreview for
 * the preview to get a texture. openCamera, startPreview, takePicture and startRecord report
 * failures through ICameraStatusCallback, ICaptureCallback or IRecordCallback instead of throwing.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.location.Location;
import android.media.MediaRecorder;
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

import java.util.ArrayList;
import java.util.List;

/**
 * The old camera path, on android.hardware.Camera: camera ids are the indexes of
 * Camera.getCameraInfo, sizes come from the camera's parameters (kept when their area is at least
 * the filter size's, as the new path does), the preview draws into the caller's TextureView, a
 * capture hands the camera's JPEG to the caller and a recording goes through a MediaRecorder on
 * the unlocked camera.
 */
public class Camera1Impl implements ICamera {
    private final Context context;
    private Camera camera;
    /**
     * -1 after releaseCamera; parameters() compares it as a string to decide whether the open
     * camera can answer.
     */
    private int cameraId = -1;
    private Location gpsLocation;
    /**
     * Window rotation in degrees, read by correctDisplayOrientation.
     */
    private int windowOrientation;
    /**
     * Set from the sensor's mounting angle on open; setCameraOrientation overwrites it, and here
     * only getCameraOrientation reads it.
     */
    private int cameraOrientation;
    /**
     * Minimum area for reported sizes; the default 0 keeps every size.
     */
    private int filterWidth, filterHeight;
    /**
     * 0 means not chosen, and applyParameters then leaves the camera's own preview and picture
     * sizes.
     */
    private int previewWidth, previewHeight;
    private int pictureWidth, pictureHeight;
    /**
     * Used only by startRecord, where 0 leaves the profile's or recorder's size.
     */
    private int videoWidth, videoHeight;
    private FlashMode flashMode = FlashMode.FLASH_MODE_OFF;
    private FocusMode focusMode = FocusMode.AUTO;
    private TextureView textureView;
    /**
     * Non-null means video mode: it turns on the recording hint and supplies the profile and
     * location to startRecord.
     */
    private RecorderConfig recorderConfig;
    /**
     * Non-null while a recording is set up or running; releaseRecorder clears it and locks the
     * camera again.
     */
    private MediaRecorder mediaRecorder;
    private MediaRecorder.OnErrorListener recorderErrorListener;
    private ICameraStatusCallback statusCallback;

    public Camera1Impl(Context context) {
        this.context = context;
    }

    /**
     * Camera ids are the indexes as strings, e.g. two cameras give {"0","1"}.
     */
    @Override
    public String[] getCameraIds() {
        String[] ids = new String[Camera.getNumberOfCameras()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = String.valueOf(i);
        }
        return ids;
    }

    private static Camera.CameraInfo info(String cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Integer.parseInt throws NumberFormatException, a RuntimeException, for a non-numeric id,
        // and isBackCamera catches it.
        Camera.getCameraInfo(Integer.parseInt(cameraId), info);
        return info;
    }

    @Override
    public boolean isBackCamera(String cameraId) {
        try {
            // Any failure, including a bad id, counts as not a back camera.
            return info(cameraId).facing == Camera.CameraInfo.CAMERA_FACING_BACK;
        } catch (RuntimeException e) {
            return false;
        }
    }

    @Override
    public void setFilterSize(int width, int height) {
        filterWidth = width;
        filterHeight = height;
    }

    /**
     * Each of the three lookups calls parameters() on its own, so when this is not the open camera
     * it is opened and released three times.
     */
    @Override
    public SupportSizesResult getAllSupportSize(String cameraId) {
        SupportSizesResult result = new SupportSizesResult();
        result.mSupportPreviewSizes = getSupportPreviewSize(cameraId);
        result.mSupportPictureSizes = getSupportPictureSize(cameraId);
        result.mSupportVideoSizes = getSupportVideoSize(cameraId);
        return result;
    }

    /**
     * The parameters of a camera: the open one's, or read from the camera opened for the moment.
     */
    private Camera.Parameters parameters(String cameraId) {
        // The open camera answers only when the ids match; otherwise the other camera is opened
        // just to read its parameters, and a failing Camera.open gives null.
        if (camera != null && String.valueOf(this.cameraId).equals(cameraId)) {
            return camera.getParameters();
        }
        Camera other = null;
        try {
            other = Camera.open(Integer.parseInt(cameraId));
            return other.getParameters();
        } catch (RuntimeException e) {
            return null;
        } finally {
            // finally releases the temporary camera on every path, the return value having been
            // read before.
            if (other != null) {
                other.release();
            }
        }
    }

    private List<Rect> filtered(List<Camera.Size> sizes) {
        if (sizes == null) {
            return null;
        }
        List<Rect> rects = new ArrayList<Rect>();
        for (Camera.Size size : sizes) {
            // Keeps a size whose area reaches the filter's, e.g. a 1280x720 filter (921600) keeps
            // 1920x1080 and 1280x720 but drops 960x540 (518400).
            if (size.width * size.height >= filterWidth * filterHeight) {
                // Sizes go out as Rects anchored at 0,0, so width() and height() give the size.
                rects.add(new Rect(0, 0, size.width, size.height));
            }
        }
        return rects;
    }

    @Override
    public List<Rect> getSupportPreviewSize(String cameraId) {
        Camera.Parameters parameters = parameters(cameraId);
        // null means the parameters could not be read; an empty list means no size passed the
        // filter.
        return parameters == null ? null : filtered(parameters.getSupportedPreviewSizes());
    }

    @Override
    public List<Rect> getSupportPictureSize(String cameraId) {
        Camera.Parameters parameters = parameters(cameraId);
        return parameters == null ? null : filtered(parameters.getSupportedPictureSizes());
    }

    /**
     * A camera without separate video sizes records at its preview sizes.
     */
    @Override
    public List<Rect> getSupportVideoSize(String cameraId) {
        Camera.Parameters parameters = parameters(cameraId);
        if (parameters == null) {
            return null;
        }
        List<Camera.Size> sizes = parameters.getSupportedVideoSizes();
        return filtered(sizes != null ? sizes : parameters.getSupportedPreviewSizes());
    }

    @Override
    public void openCamera(String cameraId, ICameraStatusCallback callback) {
        statusCallback = callback;
        try {
            // Camera.open runs before cameraId is assigned, so a failed open leaves cameraId as it
            // was.
            camera = Camera.open(Integer.parseInt(cameraId));
            this.cameraId = Integer.parseInt(cameraId);
            cameraOrientation = info(cameraId).orientation;
        } catch (RuntimeException e) {
            camera = null;
            if (callback != null) {
                // A failure goes to the callback only, and onCameraOpened is then skipped.
                callback.onCameraError(e);
            }
            return;
        }
        if (callback != null) {
            callback.onCameraOpened();
        }
    }

    @Override
    public void releaseCamera() {
        // The recorder goes first, since releaseRecorder locks the camera again before it is
        // released below.
        releaseRecorder();
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
            // -1 so parameters() no longer matches the released camera.
            cameraId = -1;
        }
    }

    @Override
    public void destroy() {
        statusCallback = null;
        releaseCamera();
        textureView = null;
        recorderErrorListener = null;
    }

    @Override
    public void setPreviewSize(int width, int height) {
        // Stored only; it reaches the camera at the next applyParameters.
        previewWidth = width;
        previewHeight = height;
    }

    @Override
    public void setPictureSize(int width, int height) {
        pictureWidth = width;
        pictureHeight = height;
    }

    @Override
    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    @Override
    public void setGpsInfo(Location location) {
        // Written into the picture's parameters by takePicture.
        gpsLocation = location;
    }

    @Override
    public void setWindowOrientation(int windowOrientation) {
        this.windowOrientation = windowOrientation;
    }

    /**
     * Turns the preview by the sensor's mounting against the window's rotation (mirrored for a
     * front camera).
     */
    @Override
    public void correctDisplayOrientation(TextureView textureView) {
        if (camera == null) {
            return;
        }
        Camera.CameraInfo info = info(String.valueOf(cameraId));
        int degrees;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front camera is mirrored, e.g. a sensor at 270 with the window at 0 gives (360 -
            // 270) % 360 = 90.
            degrees = (360 - (info.orientation + windowOrientation) % 360) % 360;
        } else {
            // Adding 360 keeps the result non-negative, e.g. a back sensor at 90 with the window
            // at 270 gives (90 - 270 + 360) % 360 = 180.
            degrees = (info.orientation - windowOrientation + 360) % 360;
        }
        camera.setDisplayOrientation(degrees);
    }

    @Override
    public int getCameraOrientation() {
        return cameraOrientation;
    }

    @Override
    public void setCameraOrientation(int orientation) {
        // Stored and returned only; nothing here applies it to the camera.
        cameraOrientation = orientation;
    }

    private void zoomBy(int step) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.isZoomSupported()) {
            // Moves one zoom step, clamped to 0..getMaxZoom, e.g. with a maximum of 30 zoomIn at
            // 30 stays 30; with zoom unsupported nothing changes.
            parameters.setZoom(Math.max(0, Math.min(parameters.getMaxZoom(), parameters.getZoom() + step)));
            camera.setParameters(parameters);
        }
    }

    @Override
    public void zoomIn() {
        zoomBy(1);
    }

    @Override
    public void zoomOut() {
        zoomBy(-1);
    }

    @Override
    public void setSurfaceView(TextureView textureView) {
        this.textureView = textureView;
    }

    private static String flashValue(FlashMode mode) {
        // FLASH_MODE_OFF and any mode without its own case map to off.
        switch (mode) {
            case FLASH_MODE_AUTO:
                return Camera.Parameters.FLASH_MODE_AUTO;
            case FLASH_MODE_ON:
                return Camera.Parameters.FLASH_MODE_ON;
            case FLASH_MODE_RED_EYE:
                return Camera.Parameters.FLASH_MODE_RED_EYE;
            case FLASH_MODE_TORCH:
                return Camera.Parameters.FLASH_MODE_TORCH;
            default:
                return Camera.Parameters.FLASH_MODE_OFF;
        }
    }

    private static String focusValue(FocusMode mode) {
        // Modes without their own case map to auto, and getSupportFocusMode lists every mode whose
        // mapped value the camera supports, so such a mode is listed whenever auto is.
        switch (mode) {
            case MACRO:
                return Camera.Parameters.FOCUS_MODE_MACRO;
            case CONTINUES_PICTURE:
                return Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
            case CONTINUES_VIDEO:
                return Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
            default:
                return Camera.Parameters.FOCUS_MODE_AUTO;
        }
    }

    /**
     * Sets the sizes, flash and focus kept here on the open camera, each only as the camera
     * supports it.
     */
    private void applyParameters() {
        // Needs an open camera; every caller checks camera first.
        Camera.Parameters parameters = camera.getParameters();
        if (previewWidth > 0 && previewHeight > 0) {
            parameters.setPreviewSize(previewWidth, previewHeight);
        }
        if (pictureWidth > 0 && pictureHeight > 0) {
            parameters.setPictureSize(pictureWidth, pictureHeight);
        }
        List<String> flashModes = parameters.getSupportedFlashModes();
        // An unsupported flash or focus mode is skipped, so the camera keeps its current mode
        // while the field still holds the request.
        if (flashModes != null && flashModes.contains(flashValue(flashMode))) {
            parameters.setFlashMode(flashValue(flashMode));
        }
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(focusValue(focusMode))) {
            parameters.setFocusMode(focusValue(focusMode));
        }
        // The recording hint follows the mode: true after changeToVideoRecordMode, false after
        // changeToCaptureMode.
        parameters.setRecordingHint(recorderConfig != null);
        // setParameters throws RuntimeException for values the camera rejects; startPreview and
        // takePicture catch it, while resumePreview and the mode setters let it propagate.
        camera.setParameters(parameters);
    }

    @Override
    public void startPreview() {
        if (camera == null) {
            return;
        }
        try {
            // Without a view, or before its surface texture exists, no new preview texture is set.
            if (textureView != null && textureView.getSurfaceTexture() != null) {
                camera.setPreviewTexture(textureView.getSurfaceTexture());
            }
            // Settings go in before startPreview, since the preview size may only change while the
            // preview is stopped.
            applyParameters();
            camera.startPreview();
        } catch (Exception e) {
            if (statusCallback != null) {
                statusCallback.onCameraError(e);
            }
        }
    }

    @Override
    public void stopPreview() {
        if (camera != null) {
            camera.stopPreview();
        }
    }

    @Override
    public void resumePreview() {
        // Reapplies the stored settings and restarts a preview stopped by stopPreview or by a
        // capture, keeping the texture already set.
        if (camera != null) {
            applyParameters();
            camera.startPreview();
        }
    }

    @Override
    public void changeToCaptureMode() {
        // Only switches the stored mode; the camera sees it at the next applyParameters.
        recorderConfig = null;
    }

    @Override
    public void changeToVideoRecordMode(RecorderConfig recorderConfig) {
        this.recorderConfig = recorderConfig;
    }

    @Override
    public void setMediaRecorderErrorListener(MediaRecorder.OnErrorListener errorListener) {
        recorderErrorListener = errorListener;
    }

    @Override
    public void setFlashMode(FlashMode mode, boolean updateCaptureBuilder) {
        // A null mode is ignored; with a camera open the change takes effect at once.
        if (mode != null) {
            flashMode = mode;
            if (camera != null) {
                applyParameters();
            }
        }
    }

    @Override
    public List<FocusMode> getSupportFocusMode(String cameraId) {
        // Never null: empty when the parameters cannot be read or report no focus modes.
        List<FocusMode> modes = new ArrayList<FocusMode>();
        Camera.Parameters parameters = parameters(cameraId);
        List<String> values = parameters == null ? null : parameters.getSupportedFocusModes();
        if (values != null) {
            // The order follows FocusMode's declaration, not the camera's list.
            for (FocusMode mode : FocusMode.values()) {
                if (values.contains(focusValue(mode))) {
                    modes.add(mode);
                }
            }
        }
        return modes;
    }

    @Override
    public void setFocusMode(FocusMode focusMode) {
        if (focusMode != null) {
            this.focusMode = focusMode;
            if (camera != null) {
                applyParameters();
            }
        }
    }

    /**
     * Focuses on the touched point of a width x height view: a square of touchMajor around it,
     * in the camera's -1000..1000 area coordinates.
     */
    @Override
    public void setFocusArea(float x, float y, float touchMajor, int width, int height, final IFocusCallback callback) {
        // A view without a size cannot map the touch, so focusing fails at once.
        if (camera == null || width <= 0 || height <= 0) {
            if (callback != null) {
                callback.onFocusFail();
            }
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.getMaxNumFocusAreas() > 0) {
            int half = (int) (touchMajor / 2);
            // Maps view pixels to -1000..1000, e.g. x 540 in a width of 1080 gives 0, the centre,
            // and x 0 gives -1000.
            int centerX = (int) (x / width * 2000 - 1000);
            int centerY = (int) (y / height * 2000 - 1000);
            // Each edge is clamped on its own, so a touch near a border gives a smaller area, e.g.
            // centre 990 with touchMajor 100 (half 50) spans 940..1000.
            Rect rect = new Rect(clamp(centerX - half), clamp(centerY - half), clamp(centerX + half), clamp(centerY + half));
            List<Camera.Area> areas = new ArrayList<Camera.Area>();
            // A single area with weight 1000, the top of Camera.Area's weight range.
            areas.add(new Camera.Area(rect, 1000));
            parameters.setFocusAreas(areas);
            // Metering uses the same area only when the camera supports metering areas.
            if (parameters.getMaxNumMeteringAreas() > 0) {
                parameters.setMeteringAreas(areas);
            }
            camera.setParameters(parameters);
        }
        // onStartFocus fires even when the camera takes no focus areas; focusing then uses the
        // camera's own region.
        if (callback != null) {
            callback.onStartFocus();
        }
        // Ends any focus still running before the new autoFocus starts.
        camera.cancelAutoFocus();
        camera.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera focused) {
                if (callback != null) {
                    if (success) {
                        callback.onFocusSuccess();
                    } else {
                        callback.onFocusFail();
                    }
                }
            }
        });
    }

    private static int clamp(int value) {
        return Math.max(-1000, Math.min(1000, value));
    }

    @Override
    public void autoFocus() {
        if (camera != null) {
            // Passing no callback means the focus result is not reported.
            camera.autoFocus(null);
        }
    }

    @Override
    public void takePicture(final ICaptureCallback captureCallback) {
        if (camera == null) {
            if (captureCallback != null) {
                captureCallback.onCaptureFail(new IllegalStateException("camera not open"));
            }
            return;
        }
        try {
            // Stored settings are applied first, then GPS is added on top in a second
            // setParameters call.
            applyParameters();
            Camera.Parameters parameters = camera.getParameters();
            if (gpsLocation != null) {
                parameters.setGpsLatitude(gpsLocation.getLatitude());
                parameters.setGpsLongitude(gpsLocation.getLongitude());
                parameters.setGpsAltitude(gpsLocation.getAltitude());
                // Location time is in milliseconds and the camera takes seconds, e.g. 5000 ms
                // becomes 5.
                parameters.setGpsTimestamp(gpsLocation.getTime() / 1000);
                parameters.setGpsProcessingMethod(gpsLocation.getProvider());
                camera.setParameters(parameters);
            }
            // Only the JPEG callback is passed; the shutter and raw callbacks are null.
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera taken) {
                    if (captureCallback == null) {
                        return;
                    }
                    // A null or empty JPEG counts as a failed capture.
                    if (data == null || data.length == 0) {
                        captureCallback.onCaptureFail(new IllegalStateException("no picture"));
                    } else {
                        captureCallback.onCaptureCompleted(data);
                    }
                }
            });
        } catch (RuntimeException e) {
            // Failures thrown synchronously, from the parameters or from takePicture itself, also
            // go to onCaptureFail.
            if (captureCallback != null) {
                captureCallback.onCaptureFail(e);
            }
        }
    }

    /**
     * Records the camera (and the microphone) into fileName with the video mode's profile and the
     * video size chosen, turned by orientation.
     */
    @Override
    public void startRecord(int orientation, String fileName, IRecordCallback recordCallback) {
        if (camera == null) {
            if (recordCallback != null) {
                recordCallback.onError(new IllegalStateException("camera not open"));
            }
            return;
        }
        try {
            // The calls follow MediaRecorder's required order: camera and sources first, then
            // profile or output format, then size and output file, with prepare and start last.
            mediaRecorder = new MediaRecorder();
            // The camera must be unlocked for MediaRecorder to drive it; releaseRecorder locks it
            // again.
            camera.unlock();
            mediaRecorder.setCamera(camera);
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            // setProfile sets format, encoders, size, bit rates and frame rate together; without a
            // profile only format and encoders are set, and the rest stay at the recorder's
            // defaults.
            if (recorderConfig != null && recorderConfig.baseProfile != null) {
                mediaRecorder.setProfile(recorderConfig.baseProfile);
            } else {
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            }
            // A chosen video size overrides the profile's size.
            if (videoWidth > 0 && videoHeight > 0) {
                mediaRecorder.setVideoSize(videoWidth, videoHeight);
            }
            if (recorderConfig != null && recorderConfig.latitude != null && recorderConfig.longitude != null) {
                // Location is written only when both coordinates are given.
                mediaRecorder.setLocation(recorderConfig.latitude, recorderConfig.longitude);
            }
            // The rotation is stored in the file as a playback hint; the frames themselves are not
            // turned.
            mediaRecorder.setOrientationHint(orientation);
            mediaRecorder.setOutputFile(fileName);
            if (recorderErrorListener != null) {
                mediaRecorder.setOnErrorListener(recorderErrorListener);
            }
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            // On any failure the recorder is released and the camera locked again before the error
            // is reported.
            releaseRecorder();
            if (recordCallback != null) {
                recordCallback.onError(e);
            }
        }
    }

    @Override
    public void stopRecord() {
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                // stopped before any frame: the file stays empty, which the caller checks
            }
        }
        // Runs whether or not stop threw, so the camera is always locked again for preview or
        // capture.
        releaseRecorder();
    }

    private void releaseRecorder() {
        if (mediaRecorder != null) {
            // reset before release returns the recorder to its idle state; lock runs only when a
            // camera is still held.
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
            if (camera != null) {
                camera.lock();
            }
        }
    }
}
