package unnamed;

import android.content.Context;
import android.graphics.Rect;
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
 * Stand-in for the old (android.hardware.Camera) camera path, a device: there is no camera here.
 * It lists no camera ids and no sizes, keeps the settings it is given, and answers every
 * request that needs the device (open, capture, record) through the caller's error callback,
 * so CameraCompatActivity shows its camera error instead of waiting.
 */
public class Camera1Impl implements ICamera {
    private final Context context;
    private Location gpsLocation;
    private int windowOrientation;
    private int cameraOrientation;
    private int filterWidth, filterHeight;
    private int previewWidth, previewHeight;
    private int pictureWidth, pictureHeight;
    private int videoWidth, videoHeight;
    private FlashMode flashMode = FlashMode.FLASH_MODE_OFF;
    private FocusMode focusMode = FocusMode.AUTO;
    private TextureView textureView;
    private RecorderConfig recorderConfig;
    private MediaRecorder.OnErrorListener recorderErrorListener;
    private ICameraStatusCallback statusCallback;

    public Camera1Impl(Context context) {
        this.context = context;
    }

    @Override
    public String[] getCameraIds() {
        return new String[0];
    }

    @Override
    public boolean isBackCamera(String cameraId) {
        return false;
    }

    @Override
    public void setFilterSize(int width, int height) {
        filterWidth = width;
        filterHeight = height;
    }

    @Override
    public SupportSizesResult getAllSupportSize(String cameraId) {
        SupportSizesResult result = new SupportSizesResult();
        result.mSupportPreviewSizes = getSupportPreviewSize(cameraId);
        result.mSupportPictureSizes = getSupportPictureSize(cameraId);
        result.mSupportVideoSizes = getSupportVideoSize(cameraId);
        return result;
    }

    @Override
    public List<Rect> getSupportPreviewSize(String cameraId) {
        return new ArrayList<Rect>();
    }

    @Override
    public List<Rect> getSupportPictureSize(String cameraId) {
        return new ArrayList<Rect>();
    }

    @Override
    public List<Rect> getSupportVideoSize(String cameraId) {
        return new ArrayList<Rect>();
    }

    @Override
    public void openCamera(String cameraId, ICameraStatusCallback callback) {
        statusCallback = callback;
        if (callback != null) {
            callback.onCameraError(new IllegalStateException("no camera " + cameraId));
        }
    }

    @Override
    public void releaseCamera() {
        if (statusCallback != null) {
            ICameraStatusCallback callback = statusCallback;
            statusCallback = null;
            callback.onCameraClose();
        }
    }

    @Override
    public void destroy() {
        statusCallback = null;
        textureView = null;
        recorderErrorListener = null;
    }

    @Override
    public void setPreviewSize(int width, int height) {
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
        gpsLocation = location;
    }

    @Override
    public void setWindowOrientation(int windowOrientation) {
        this.windowOrientation = windowOrientation;
    }

    @Override
    public void correctDisplayOrientation(TextureView textureView) {
        // no preview to turn
    }

    @Override
    public int getCameraOrientation() {
        return cameraOrientation;
    }

    @Override
    public void setCameraOrientation(int orientation) {
        cameraOrientation = orientation;
    }

    @Override
    public void zoomIn() {
    }

    @Override
    public void zoomOut() {
    }

    @Override
    public void setSurfaceView(TextureView textureView) {
        this.textureView = textureView;
    }

    @Override
    public void startPreview() {
    }

    @Override
    public void stopPreview() {
    }

    @Override
    public void resumePreview() {
    }

    @Override
    public void changeToCaptureMode() {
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
        if (mode != null) {
            flashMode = mode;
        }
    }

    @Override
    public List<FocusMode> getSupportFocusMode(String cameraId) {
        return new ArrayList<FocusMode>();
    }

    @Override
    public void setFocusMode(FocusMode focusMode) {
        if (focusMode != null) {
            this.focusMode = focusMode;
        }
    }

    @Override
    public void setFocusArea(float x, float y, float touchMajor, int width, int height, IFocusCallback callback) {
        if (callback != null) {
            callback.onFocusFail();
        }
    }

    @Override
    public void autoFocus() {
    }

    @Override
    public void takePicture(ICaptureCallback captureCallback) {
        if (captureCallback != null) {
            captureCallback.onCaptureFail(new IllegalStateException("no camera"));
        }
    }

    @Override
    public void startRecord(int orientation, String fileName, IRecordCallback recordCallback) {
        if (recordCallback != null) {
            recordCallback.onError(new IllegalStateException("no camera"));
        }
    }

    @Override
    public void stopRecord() {
    }
}
