/*
 * Implements ICamera on the Android camera2 API. It opens a device through CameraManager and
 * builds one of two sessions: a photo preview (a preview Surface plus a one-slot JPEG ImageReader)
 * or a video preview that startRecord replaces with a preview-plus-MediaRecorder session. Focus,
 * zoom, flash and capture requests are all built from one shared CaptureRequest.Builder, and every
 * device, session and result callback runs on one HandlerThread. A photo goes from takePicture to
 * lockFocus, through the captureState machine in previewCaptureCallback, to captureStillPicture,
 * and then to imageAvailableListener for the bytes and unlockFocus to resume preview; a 2.5 s
 * timeout forces the shot. startPreview does nothing until onOpened has stored the device, and it
 * must run again after a mode change because only it reads cameraMode to choose the session.
 */
package unnamed;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.location.Location;
import android.media.CamcorderProfile;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.Surface;
import android.view.TextureView;

import com.dw.btime.qbb_camera.ICamera;
import com.dw.btime.qbb_camera.ICameraStatusCallback;
import com.dw.btime.qbb_camera.ICaptureCallback;
import com.dw.btime.qbb_camera.IFocusCallback;
import com.dw.btime.qbb_camera.IRecordCallback;
import com.dw.btime.qbb_camera.config.CAMERA_MODE;
import com.dw.btime.qbb_camera.config.FlashMode;
import com.dw.btime.qbb_camera.config.FocusMode;
import com.dw.btime.qbb_camera.config.RecorderConfig;
import com.dw.btime.qbb_camera.config.SupportSizesResult;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Apart from cameraLock, which guards only opening and closing the device, state is shared between
 * the caller's thread and the background-handler callbacks through plain fields.
 */
public class Camera2Api implements ICamera {
    private static final String TAG = "Camera2Api";
    /**
     * Filled in the static block with the four Surface.ROTATION_* constants mapped to 0, 90, 180
     * and 270 degrees.
     */
    private static final SparseIntArray ORIENTATIONS = new SparseIntArray();


    private CameraManager cameraManager;
    /**
     * When non-null, it is written as JPEG_GPS_LOCATION into each still-capture request.
     */
    private Location gpsLocation;//经纬度信息
    /**
     * Read only by correctDisplayOrientation, which divides it by 90 to compare with the
     * Surface.ROTATION_* values, so it handles 0, 90, 180 and 270.
     */
    private int windowOrientation;//窗口（手机）方向
    /**
     * Single permit. openCamera holds it from before the open call until a device callback or the
     * open failure returns it, and releaseCamera takes it before closing, so a close waits for an
     * open still in flight.
     */
    private Semaphore cameraLock = new Semaphore(1);

    /**
     * Non-null only between onOpened and a close or error; most public methods do nothing while it
     * is null.
     */
    private CameraDevice cameraDevice;
    /**
     * Every preview, zoom, focus and precapture request is built from this one builder, so any key
     * set here stays in all later builds. That is why triggers are set back to IDLE or CANCEL
     * after use. startPreview, startRecord and createVideoPreviewSession each replace it with a
     * new builder.
     */
    private CaptureRequest.Builder requestBuilder;
    private CameraCaptureSession captureSession;
    private Surface previewSurface;
    private HandlerThread backgroundThread;
    /**
     * All session, image and device callbacks, and the takePicture timeout, are delivered here.
     */
    private Handler backgroundHandler;
    /**
     * Exists only in photo mode; startPreview creates it, while the video sessions and
     * releaseCamera leave it null.
     */
    private ImageReader imageReader;

    private ICameraStatusCallback statusCallback;
    private IRecordCallback recordCallback;


    /**
     * A supported size is listed only when width*height is at least filterWidth*filterHeight. Both
     * are 0 by default, so every size is kept.
     */
    private int filterWidth;//像素过滤宽度
    private int filterHeight;//像素过滤高度

    /**
     * Default buffer size for the preview SurfaceTexture; 0 until setPreviewSize is called.
     */
    private int previewWidth, previewHeight;
    /**
     * Sizes the JPEG ImageReader when startPreview builds the photo session.
     */
    private int pictureWidth = 1280, pictureHeight = 720;
    /**
     * Used only as the recorder frame size when the profile has no positive width or height.
     */
    private int videoWidth = 1280, videoHeight = 720;

    /**
     * MODE_NONE becomes MODE_CAPTURE on the first startPreview. startPreview reads this field to
     * choose the session type, and the AF defaults read it to pick video or picture continuous
     * focus.
     */
    private CAMERA_MODE cameraMode = CAMERA_MODE.MODE_NONE;
    private MediaRecorder mediaRecorder;
    /**
     * Kept so stopRecord can prepare a new recorder with the same settings.
     */
    private RecorderConfig recorderConfig;

    //拍照时需要等待对焦或强制对焦结束
    private int captureState = STATE_CONTINUE_PICTURE;
    /**
     * processCaptureResult acts only in WAITING_LOCK, WAITING_PRE_CAPTURE and
     * WAITING_NON_PRE_CAPTURE. Results that arrive in CONTINUE_PICTURE or PICTURE_TAKEN are
     * ignored, so preview frames are not mistaken for capture progress.
     */
    private static final int STATE_CONTINUE_PICTURE = 0;//连续对焦等待图片
    private static final int STATE_WAITING_LOCK = 1;//单次对焦等待图片
    private static final int STATE_WAITING_PRE_CAPTURE = 2;//强制闪光灯拍照，预爆光等待
    private static final int STATE_WAITING_NON_PRE_CAPTURE = 3;//强制闪光灯拍照，预爆光等待
    private static final int STATE_PICTURE_TAKEN = 4;//开始拍照

    /**
     * Steps by 1.0 from 1.0 up to five times the device's maximum digital zoom. It is reset to 1.0
     * on open, release and startPreview, because a new request builder has no crop region.
     */
    private float zoomLevel = 1.0f;//当前的zoom显示，只支持放大缩小，并不是实际的zoom Rect
    /**
     * Posted 2500 ms after takePicture and removed by takeStillPictureNow when the state machine
     * gets there first. When it runs, it shoots regardless of focus and exposure. Exceptions that
     * captureStillPicture does not catch itself end up in the catch here, where the waiting caller
     * is failed and cleared.
     */
    private Runnable captureTimeoutRunnable = new Runnable() {//拍照超时处理
        @Override
        public void run() {
            Log.e(TAG, "run: takePicture timeout");
            try {
                captureState = STATE_PICTURE_TAKEN;
                captureStillPicture();
            } catch (Exception ex) {
                ex.printStackTrace();
                if (captureCallback != null) {
                    captureCallback.onCaptureFail(new RuntimeException("takePicture time out!"));
                    captureCallback = null;
                }
            }
        }
    };

    private ICaptureCallback captureCallback;
    private TextureView surfaceView;
    /**
     * Written by setFlashMode and applied only in captureStillPicture, and only when the device
     * reports a flash unit; preview requests never carry them.
     */
    private int flashAeMode = CaptureRequest.CONTROL_AE_MODE_ON;
    private int flashModeValue = CaptureRequest.FLASH_MODE_OFF;
    /**
     * Set by setFocusArea and cleared after the first locked result or a failed trigger, so each
     * tap reports at most once.
     */
    private IFocusCallback focusCallback;
    private MediaRecorder.OnErrorListener mediaErrorListener;
    /**
     * A value of 0 or more, from setFocusMode, overrides the mode-based default wherever the AF
     * mode is restored.
     */
    private int focusModeValue = -1;//-1代表默认

    /**
     * Runs on the background thread when the still JPEG lands in the reader. Plane 0 of a JPEG
     * Image holds the whole compressed file, so its remaining bytes are copied into a new array.
     * The Image is closed before the callback because the reader holds only one image and would
     * otherwise have no slot for the next shot. Clearing captureCallback makes one takePicture
     * deliver at most once.
     */
    private ImageReader.OnImageAvailableListener imageAvailableListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            //get bytes from Image
            Image image = reader.acquireLatestImage();
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            byte[] bytes = new byte[buffer.remaining()];
            buffer.get(bytes);
            image.close();
            if (captureCallback != null)
                captureCallback.onCaptureCompleted(bytes);
            captureCallback = null;
        }
    };
    /**
     * Gets results for the photo preview's repeating request and for lockFocus, autoFocus,
     * runPrecaptureSequence, unlockFocus and zoom. Both partial and total results go to
     * processCaptureResult, so the machine can advance before a frame completes.
     */
    private CameraCaptureSession.CaptureCallback previewCaptureCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureProgressed(CameraCaptureSession session, CaptureRequest request, CaptureResult partialResult) {
            Log.i(TAG, "onCaptureProgressed");
            processCaptureResult(partialResult, false);
            super.onCaptureProgressed(session, request, partialResult);
        }

        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
            Log.i(TAG, "onCaptureCompleted");
            processCaptureResult(result, true);
            super.onCaptureCompleted(session, request, result);
        }

        // The state moves to PICTURE_TAKEN before anything else, so further results in the same
        // sequence are ignored and only one still request is sent. The pending timeout is removed
        // for the same reason.
        private void takeStillPictureNow() {
            captureState = STATE_PICTURE_TAKEN;
            if (backgroundHandler != null)
                backgroundHandler.removeCallbacks(captureTimeoutRunnable);
            captureStillPicture();
        }

        // Example: lockFocus sets WAITING_LOCK, and the result reports FOCUSED_LOCKED with AE
        // SEARCHING, so runPrecaptureSequence moves to WAITING_PRE_CAPTURE. A result with AE
        // PRECAPTURE moves to WAITING_NON_PRE_CAPTURE. The next result with AE CONVERGED takes the
        // shot. If AE had already been CONVERGED, the shot would have been taken at the first
        // step.
        private void processCaptureResult(CaptureResult result, boolean complete) {
            switch (captureState) {
                case STATE_WAITING_LOCK://单次对焦等待拍照，或强制灯光拍照等待Lock结束
                    Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
                    Log.i(TAG, "process: wait_lock=" + afState);
                    // A device that reports no AF state takes the shot at once rather than waiting
                    // for a lock that never comes.
                    if (afState == null) {
                        takeStillPictureNow();
                    } else if (CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED == afState
                            || CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED == afState
                            || afState == CaptureResult.CONTROL_AF_STATE_INACTIVE
                            || CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED == afState
                            || CaptureResult.CONTROL_AF_STATE_PASSIVE_UNFOCUSED == afState) {
                        // Focus has settled (locked, inactive or passive), so exposure decides
                        // whether a precapture metering run is needed first. Other AF states, such
                        // as an active scan, change nothing here, and the next result is checked.
                        Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                        if (aeState == null || aeState == CaptureResult.CONTROL_AE_STATE_CONVERGED) {
                            takeStillPictureNow();
                        } else {
                            runPrecaptureSequence();
                        }
                    }
                    break;
                case STATE_WAITING_PRE_CAPTURE://预闪光时闪光灯开启，等待闪光灯结束
                    Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                    Log.i(TAG, "process: PRECAPTURE=" + aeState);
                    // The metering run counts as started once AE reports PRECAPTURE or
                    // FLASH_REQUIRED; a missing AE state also moves on rather than stalling.
                    if (aeState == null || aeState == CaptureResult.CONTROL_AE_STATE_PRECAPTURE ||
                            aeState == CaptureRequest.CONTROL_AE_STATE_FLASH_REQUIRED) {
                        captureState = STATE_WAITING_NON_PRE_CAPTURE;
                    }
                    break;
                case STATE_WAITING_NON_PRE_CAPTURE://预闪光结束等待
                    aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                    Log.i(TAG, "process: NON PRECAPTURE=" + aeState);
                    // Shoots as soon as AE has left PRECAPTURE, whatever state it settled in.
                    if (aeState == null || aeState != CaptureResult.CONTROL_AE_STATE_PRECAPTURE) {
                        takeStillPictureNow();
                    }
                    break;
            }
        }
    };
    /**
     * setFocusArea registers this on both the trigger capture and the repeating request, so it
     * runs every frame until AF reaches a locked state. It then reports once, cancels the trigger,
     * restores the AF mode and replaces the repeating request with one that has no callback, which
     * ends these calls.
     */
    private CameraCaptureSession.CaptureCallback focusCaptureCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
            Integer state = result.get(CaptureResult.CONTROL_AF_STATE);
            // Results that arrive after the session or device has been released are dropped.
            if (captureSession == null || cameraDevice == null)
                return;
            if (state == null || CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED == state
                    || CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED == state) {
                if (focusCallback != null) {
                    // A null AF state ends the wait but counts as failure; only FOCUSED_LOCKED
                    // counts as success.
                    if (state != null && CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED == state)
                        focusCallback.onFocusSuccess();
                    else
                        focusCallback.onFocusFail();
                }
                focusCallback = null;
                requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
                if (focusModeValue >= 0)
                    requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, focusModeValue);
                else {
                    if (cameraMode == CAMERA_MODE.MODE_RECORDER)
                        requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
                    else
                        requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                }
                // The CANCEL request is built before the trigger goes back to IDLE, so only this
                // one capture carries CANCEL and the repeating request does not keep cancelling
                // focus.
                CaptureRequest req = requestBuilder.build();
                requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
                try {
                    captureSession.capture(req, null, backgroundHandler);
                    captureSession.setRepeatingRequest(requestBuilder.build(), null, backgroundHandler);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    };
    /**
     * Runs when the still frame completes. unlockFocus then restarts normal preview, while the
     * JPEG itself arrives separately through imageAvailableListener.
     */
    private CameraCaptureSession.CaptureCallback stillCaptureCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
            unlockFocus();
        }
    };
    /**
     * Keyed by camera id and filled once per id. Later changes to the filter size do not refresh
     * an entry already stored.
     */
    private HashMap<String, List<Rect>> previewSizesCache = new HashMap<>();
    private HashMap<String, List<Rect>> pictureSizesCache = new HashMap<>();
    private HashMap<String, List<Rect>> videoSizesCache = new HashMap<>();

    static {
        // Not read by the methods shown here.
        ORIENTATIONS.append(Surface.ROTATION_0, 0);
        ORIENTATIONS.append(Surface.ROTATION_90, 90);
        ORIENTATIONS.append(Surface.ROTATION_180, 180);
        ORIENTATIONS.append(Surface.ROTATION_270, 270);
    }

    /**
     * Starts the HandlerThread at once so backgroundHandler exists before any open.
     * startBackgroundThread repeats the same setup whenever the thread is missing or dead.
     */
    public Camera2Api(Context context) {
        cameraManager = (CameraManager) context.getApplicationContext().getSystemService(Context.CAMERA_SERVICE);
        backgroundThread = new HandlerThread("Camera2");
        // Uncaught exceptions on the camera thread are only logged.
        backgroundThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                Log.e(TAG, "uncaughtException: ", e);
            }
        });
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
    }

    @Override
    public String[] getCameraIds() {
        if (cameraManager != null)
            try {
                return cameraManager.getCameraIdList();
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        return null;
    }

    @Override
    public boolean isBackCamera(String cameraId) {
        boolean innerCameraAvailable = false;
        if (cameraManager != null) {
            CameraCharacteristics characteristics = null;
            try {
                characteristics = cameraManager.getCameraCharacteristics(cameraId);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
            if (characteristics != null) {
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == CameraMetadata.LENS_FACING_BACK) {
                    innerCameraAvailable = true;
                }
            }
        }
        return innerCameraAvailable;
    }

    @Override
    public void setCameraOrientation(int degree) {
        //Not Needed
    }

    @Override
    public void setFilterSize(int width, int height) {
        this.filterWidth = width;
        this.filterHeight = height;
    }

    @Override
    public SupportSizesResult getAllSupportSize(String cameraId) {
        SupportSizesResult res = new SupportSizesResult();
        res.mSupportPreviewSizes = getSupportPreviewSize(cameraId);
        res.mSupportPictureSizes = getSupportPictureSize(cameraId);
        res.mSupportVideoSizes = getSupportVideoSize(cameraId);
        return res;
    }

    @Override
    public List<Rect> getSupportPreviewSize(String cameraId) {
        // The cache is checked with the id as passed, before a null id is replaced by the open
        // device's id.
        if (previewSizesCache != null && previewSizesCache.get(cameraId) != null)
            return previewSizesCache.get(cameraId);
        // A null id falls back to the open device's id. With neither, the result is null.
        if (cameraId == null && cameraDevice != null)
            cameraId = cameraDevice.getId();
        List<Rect> ret = null;
        if (cameraId != null) {
            CameraCharacteristics cameraCharacteristics = null;
            try {
                cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
            if (cameraCharacteristics != null) {
                StreamConfigurationMap map = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                if (map != null) {
                    Size[] outputs = map.getOutputSizes(SurfaceTexture.class);
                    if (outputs != null && outputs.length > 0) {
                        ret = new ArrayList<>();
                        for (Size size : outputs) {
                            // Example: a filter of 1280x720 gives a threshold of 921600 pixels, so
                            // 1920x1080 (2073600) is kept and 640x480 (307200) is dropped,
                            // whatever the aspect ratio.
                            if (size != null && size.getWidth() * size.getHeight() >= filterWidth * filterHeight) {
                                Rect rect = new Rect(0, 0, size.getWidth(), size.getHeight());
                                ret.add(rect);
                                Log.i(TAG, "getSupportPreviewSize: " + rect);
                            }
                        }
                        // A list that is empty after filtering is still cached and returned. Only
                        // a missing map or no outputs returns null and leaves the cache untouched,
                        // so those cases are queried again next time.
                        if (previewSizesCache != null)
                            previewSizesCache.put(cameraId, ret);
                    }
                }
            }
        }
        return ret;
    }

    @Override
    public List<Rect> getSupportPictureSize(String cameraId) {
        if (pictureSizesCache != null && pictureSizesCache.get(cameraId) != null)
            return pictureSizesCache.get(cameraId);
        if (cameraId == null && cameraDevice != null)
            cameraId = cameraDevice.getId();
        List<Rect> ret = null;
        if (cameraId != null) {
            CameraCharacteristics cameraCharacteristics = null;
            try {
                cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
            if (cameraCharacteristics != null) {
                StreamConfigurationMap map = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                if (map != null) {
                    Size[] sizes = map.getOutputSizes(ImageFormat.JPEG);
                    if (sizes != null && sizes.length > 0) {
                        ret = new ArrayList<>();
                        for (Size size : sizes) {
                            if (size != null && size.getWidth() * size.getHeight() >= filterWidth * filterHeight) {
                                Rect rect = new Rect(0, 0, size.getWidth(), size.getHeight());
                                ret.add(rect);
                                Log.i(TAG, "getSupportPictureSize: " + rect);
                            }
                        }
                        if (pictureSizesCache != null)
                            pictureSizesCache.put(cameraId, ret);
                    }
                }
            }
        }
        return ret;
    }

    @Override
    public List<Rect> getSupportVideoSize(String cameraId) {
        if (videoSizesCache != null && videoSizesCache.get(cameraId) != null)
            return videoSizesCache.get(cameraId);
        if (cameraId == null && cameraDevice != null)
            cameraId = cameraDevice.getId();
        List<Rect> ret = null;
        if (cameraId != null) {
            CameraCharacteristics cameraCharacteristics = null;
            try {
                cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
            if (cameraCharacteristics != null) {
                StreamConfigurationMap map = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                if (map != null) {
                    Size[] outputs = map.getOutputSizes(MediaRecorder.class);
                    if (outputs != null && outputs.length > 0) {
                        ret = new ArrayList<>();
                        for (Size size : outputs) {
                            if (size != null && size.getWidth() * size.getHeight() >= filterWidth * filterHeight) {
                                Rect rect = new Rect(0, 0, size.getWidth(), size.getHeight());
                                ret.add(rect);
                                Log.i(TAG, "getSupportVideoSize: " + rect);
                            }
                        }
                        if (videoSizesCache != null)
                            videoSizesCache.put(cameraId, ret);
                    }
                }
            }
        }
        return ret;
    }

    @Override
    public void openCamera(String cameraId, ICameraStatusCallback callback) {
        zoomLevel = 1.0f;
        statusCallback = callback;
        if (cameraManager != null) {
            startBackgroundThread();
            try {
                // The lock is held from here until onOpened, onDisconnected, onError or the
                // CameraAccessException catch releases it, so releaseCamera waits for an open in
                // progress. On a 2 s timeout the method returns without any callback.
                if (!cameraLock.tryAcquire(2000, TimeUnit.MILLISECONDS)) {
                    Log.e(TAG, "openCamera: Time out waiting to lock camera opening.");
                    return;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }
            try {
                cameraManager.openCamera(cameraId, new CameraDevice.StateCallback() {
                    // Makes releaseLock return the permit only once per open attempt, even if more
                    // than one device callback fires, such as onError after onOpened.
                    private boolean lockHeld = true;

                    private void releaseLock() {
                        if (lockHeld) {
                            lockHeld = false;
                            cameraLock.release();
                        }
                    }

                    @Override
                    public void onOpened(CameraDevice camera) {
                        releaseLock();
                        // The device is stored only after a successful open; the other callbacks
                        // close the passed device and the stored one.
                        cameraDevice = camera;
                        if (statusCallback != null)
                            statusCallback.onCameraOpened();
                    }

                    @Override
                    public void onDisconnected(CameraDevice camera) {
                        releaseLock();
                        // The device passed in is closed even when it was never stored, as happens
                        // when the failure comes before onOpened.
                        camera.close();
                        if (cameraDevice != null) {
                            cameraDevice.close();
                            cameraDevice = null;
                        }
                        if (statusCallback != null)
                            statusCallback.onCameraClose();
                    }

                    @Override
                    public void onError(CameraDevice camera, int error) {
                        releaseLock();
                        camera.close();
                        if (cameraDevice != null) {
                            cameraDevice.close();
                            cameraDevice = null;
                        }
                        if (statusCallback != null)
                            statusCallback.onCameraError(new RuntimeException("ErrorCode=" + error));
                    }
                }, backgroundHandler);
            } catch (CameraAccessException e) {
                e.printStackTrace();
                // The permit was taken above and no device callback will follow, so it is returned
                // here.
                cameraLock.release();
                if (statusCallback != null)
                    statusCallback.onCameraError(e);
            }
        }
    }

    @Override
    public void releaseCamera() {
        zoomLevel = 1.0f;
        if (mediaRecorder != null) {
            mediaRecorder.reset();
        }
        if (previewSurface != null) {
            previewSurface.release();
            previewSurface = null;
        }
        try {
            cameraLock.acquire();
            // Each resource is set to null after closing, so the null checks in the other methods
            // see the camera as closed.
            if (null != imageReader) {
                imageReader.close();
                imageReader = null;
            }
            if (null != captureSession) {
                captureSession.close();
                captureSession = null;
            }
            if (null != cameraDevice) {
                cameraDevice.close();
                cameraDevice = null;
            }
        } catch (InterruptedException e) {
            throw new RuntimeException("Interrupted while trying to lock camera closing.", e);
        } finally {
            cameraLock.release();
        }
    }

    @Override
    public void destroy() {
        statusCallback = null;
        releaseCamera();
        if (backgroundThread != null) {
            try {
                // quitSafely (API 18 and up) lets messages already due run before the looper
                // stops, while quit drops every pending message.
                if (Build.VERSION.SDK_INT >= 18) {
                    backgroundThread.quitSafely();
                } else {
                    backgroundThread.quit();
                }
            } catch (Exception ex) {
                //ignore
            }
            backgroundThread.interrupt();
            backgroundThread = null;
        }
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (backgroundHandler != null) {
            // Without this, the handler reference would still hold the timeout posted by
            // takePicture.
            backgroundHandler.removeCallbacks(captureTimeoutRunnable);
            backgroundHandler = null;
        }
        recorderConfig = null;
    }

    @Override
    public void setPreviewSize(int width, int height) {
        this.previewWidth = width;
        this.previewHeight = height;
    }

    @Override
    public void setPictureSize(int width, int height) {
        this.pictureWidth = width;
        this.pictureHeight = height;
    }

    @Override
    public void setVideoSize(int width, int height) {
        this.videoWidth = width;
        this.videoHeight = height;
    }

    @Override
    public void setGpsInfo(Location location) {
        this.gpsLocation = location;
    }

    //确保设备的Window旋转方向
    @Override
    public void setWindowOrientation(int orientation) {
        this.windowOrientation = orientation;
    }

    //确保图像预览不被拉伸
    @Override
    public void correctDisplayOrientation(TextureView textureView) {
        CameraCharacteristics cameraCharacteristics = null;
        if (cameraManager != null && cameraDevice != null) {
            try {
                cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraDevice.getId());
            } catch (CameraAccessException e) {
                e.printStackTrace();
                if (statusCallback != null)
                    statusCallback.onCameraError(e);
            }
            if (textureView != null && cameraCharacteristics != null) {
                // Dividing by 90 gives 0 to 3, which matches Surface.ROTATION_0 to ROTATION_270;
                // for example, 90 gives 1, which is ROTATION_90.
                int deg = windowOrientation / 90;
                int sensorOrientation = 0;
                // A front lens is rotated by the window angle and a back lens the opposite way: a
                // window angle of 90 gives 90 for the front camera and 270 for the back one.
                if (cameraCharacteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT) {
                    sensorOrientation = (360 + windowOrientation) % 360;
                } else {
                    sensorOrientation = (360 - windowOrientation) % 360;
                }
                Matrix matrix = new Matrix();
                RectF viewRect = new RectF(0, 0, textureView.getWidth(), textureView.getHeight());
                // Width and height are swapped relative to setPreviewSize.
                RectF bufferRect = new RectF(0, 0, previewHeight, previewWidth);
                float centerX = viewRect.centerX();
                float centerY = viewRect.centerY();
                // Only at 90 or 270 is the view mapped onto the swapped buffer and scaled up about
                // its centre. For example, a 1080x1920 view with a 1920x1080 preview gives scale
                // max(1920/1080, 1080/1920), about 1.78. At 0 or 180 there is only the rotation.
                if (Surface.ROTATION_90 == deg || Surface.ROTATION_270 == deg) {
                    bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
                    matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
                    float scale = Math.max((float) textureView.getHeight() / previewHeight, (float) textureView.getWidth() / previewWidth);
                    matrix.postScale(scale, scale, centerX, centerY);
                }
                // The rotation is applied last and about the same centre, so it does not shift the
                // scaled image.
                matrix.postRotate(sensorOrientation, centerX, centerY);
                textureView.setTransform(matrix);
            }
        }
    }

    @Override
    public int getCameraOrientation() {
        int orientation = 0;
        if (cameraManager != null && cameraDevice != null) {
            CameraCharacteristics cameraCharacteristics = null;
            try {
                cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraDevice.getId());
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
            if (cameraCharacteristics != null) {
                Integer ori = cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
                if (ori != null)
                    orientation = ori;
            }
        }
        return orientation;
    }

    @Override
    public void zoomIn() {
        if (cameraManager != null && cameraDevice != null && requestBuilder != null && captureSession != null) {
            startBackgroundThread();
            Rect m = null;
            Float maxZoom = null;
            try {
                CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraDevice.getId());
                m = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
                maxZoom = cameraCharacteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
            if (m != null && maxZoom != null) {
                //RangeCheck
                int minWidth = (int) (m.width() / maxZoom);
                int minHeight = (int) (m.height() / maxZoom);
                zoomLevel += 1.0f;
                // zoomLevel is capped at five times maxZoom, so a device with 4x maximum zoom has
                // levels up to 20, and level 20 reaches the full 4x crop.
                float maxLevel = maxZoom * 5;
                if (zoomLevel >= maxLevel) {
                    zoomLevel = maxLevel;
                }
                // Half of the margin between the full array and the smallest crop, then scaled by
                // zoomLevel/maxLevel to get the inset on each side.
                minWidth = (m.width() - minWidth) / 2;
                minHeight = (m.height() - minHeight) / 2;
                minWidth = (int) (minWidth / maxLevel * zoomLevel);
                minHeight = (int) (minHeight / maxLevel * zoomLevel);
                // Clearing the two low bits rounds each inset down to a multiple of 4; for
                // example, 150 becomes 148.
                minWidth = minWidth - (minWidth & 3);//make mod 4
                minHeight = minHeight - (minHeight & 3);//make mod 4
                // Example: for a 4000x3000 array with maxZoom 4, the margins are 1500 and 1125. At
                // level 2 of 20 the insets are 150 (rounded to 148) and 112, giving the crop (148,
                // 112, 3852, 2888).
                Rect zoom = new Rect(minWidth, minHeight, m.width() - minWidth, m.height() - minHeight);
                // Stored in the shared builder, so later preview and focus requests keep the zoom,
                // and captureStillPicture copies it into the photo.
                requestBuilder.set(CaptureRequest.SCALER_CROP_REGION, zoom);
                try {
                    // Back in CONTINUE_PICTURE, the results of the restarted preview are ignored
                    // and a pending focus-lock wait stops advancing.
                    captureState = STATE_CONTINUE_PICTURE;
                    captureSession.setRepeatingRequest(requestBuilder.build(), previewCaptureCallback, backgroundHandler);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void zoomOut() {
        if (cameraManager != null && cameraDevice != null && requestBuilder != null && captureSession != null) {
            startBackgroundThread();
            Rect m = null;
            Float maxZoom = null;
            try {
                CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraDevice.getId());
                m = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
                maxZoom = cameraCharacteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
            if (m != null && maxZoom != null) {
                //rangeCheck
                int minWidth = (int) (m.width() / maxZoom);
                int minHeight = (int) (m.height() / maxZoom);
                zoomLevel -= 1.0f;
                float maxLevel = maxZoom * 5;
                if (zoomLevel < 1.0f) {
                    zoomLevel = 1.0f;
                }
                minWidth = (m.width() - minWidth) / 2;
                minHeight = (m.height() - minHeight) / 2;
                minWidth = (int) (minWidth / maxLevel * zoomLevel);
                minHeight = (int) (minHeight / maxLevel * zoomLevel);
                minWidth = minWidth - (minWidth & 3);//make mod 4
                minHeight = minHeight - (minHeight & 3);//make mod 4
                Rect zoom = new Rect(minWidth, minHeight, m.width() - minWidth, m.height() - minHeight);
                requestBuilder.set(CaptureRequest.SCALER_CROP_REGION, zoom);
                try {
                    captureSession.setRepeatingRequest(requestBuilder.build(), previewCaptureCallback, backgroundHandler);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void setSurfaceView(TextureView textureView) {
        this.surfaceView = textureView;
    }

    @Override
    public void startPreview() {
        if (cameraDevice != null) {
            if (surfaceView != null && surfaceView.getSurfaceTexture() != null) {
                startBackgroundThread();
                if (cameraMode == CAMERA_MODE.MODE_NONE)
                    cameraMode = CAMERA_MODE.MODE_CAPTURE;
                try {
                    // The old session and reader are closed first, so a repeated call never leaves
                    // two sessions or readers alive.
                    if (captureSession != null) {
                        captureSession.close();
                        captureSession = null;
                    }
                    if (imageReader != null) {
                        imageReader.close();
                        imageReader = null;
                    }
                    if (cameraMode == CAMERA_MODE.MODE_RECORDER) {
                        createVideoPreviewSession();
                        return;
                    }
                    // A one-slot JPEG reader at the picture size; its listener runs on the
                    // background thread.
                    imageReader = ImageReader.newInstance(pictureWidth, pictureHeight,
                            ImageFormat.JPEG, 1);
                    imageReader.setOnImageAvailableListener(imageAvailableListener, backgroundHandler);
                    SurfaceTexture surfaceTexture = surfaceView.getSurfaceTexture();
                    surfaceTexture.setDefaultBufferSize(previewWidth, previewHeight);
                    previewSurface = new Surface(surfaceTexture);
                    // The new builder below has no crop region, so the zoom level resets with it.
                    zoomLevel = 1.0f;
                    requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                    // Repeating requests target only the preview. The reader surface is part of
                    // the session, but only captureStillPicture targets it.
                    requestBuilder.addTarget(previewSurface);

                    cameraDevice.createCaptureSession(Arrays.asList(previewSurface, imageReader.getSurface()),
                            new CameraCaptureSession.StateCallback() {
                                @Override
                                public void onConfigured(CameraCaptureSession session) {
                                    // The device may have been closed before the session finished
                                    // configuring; in that case the session is not kept.
                                    if (cameraDevice == null || cameraManager == null)
                                        return;
                                    captureSession = session;
                                    try {
                                        if (focusModeValue >= 0)
                                            requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, focusModeValue);
                                        else if (cameraMode == CAMERA_MODE.MODE_RECORDER)
                                            requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
                                        else
                                            requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                                        // The repeating request carries previewCaptureCallback, so
                                        // later lockFocus results share the same callback; the
                                        // state starts at CONTINUE_PICTURE so preview frames are
                                        // ignored.
                                        captureState = STATE_CONTINUE_PICTURE;
                                        captureSession.setRepeatingRequest(requestBuilder.build(), previewCaptureCallback, backgroundHandler);
                                    } catch (CameraAccessException | IllegalStateException e) {
                                        e.printStackTrace();
                                        if (statusCallback != null)
                                            statusCallback.onCameraError(e);
                                    }
                                }

                                @Override
                                public void onConfigureFailed(CameraCaptureSession session) {

                                }
                            }, backgroundHandler);
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                    if (statusCallback != null)
                        statusCallback.onCameraError(e);
                }
            }
        }
    }

    @Override
    public void stopPreview() {
        if (cameraManager != null && cameraDevice != null) {
            if (captureSession != null) {
                try {
                    captureSession.stopRepeating();
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 恢复持续预览
     */
    @Override
    public void resumePreview() {
        // Restarts the repeating request with no result callback, so processCaptureResult sees no
        // preview frames afterwards. The one-shot captures still pass previewCaptureCallback
        // themselves.
        if (cameraManager != null && cameraDevice != null && captureSession != null && requestBuilder != null) {
            startBackgroundThread();
            try {
                captureSession.setRepeatingRequest(requestBuilder.build(), null, backgroundHandler);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 切换到拍照模式，需要结束录像
     */
    @Override
    public void changeToCaptureMode() {
        // Throws when no device is open. Otherwise it only releases the recorder and sets the
        // mode; startPreview must run afterwards to build the photo session with its ImageReader.
        if (cameraDevice == null)
            throw new RuntimeException("Please open Camera first");
        if (mediaRecorder != null) {
            try {
                mediaRecorder.reset();
                mediaRecorder.release();
            } catch (Exception e) {
            }
            mediaRecorder = null;
        }
        if (cameraMode != CAMERA_MODE.MODE_CAPTURE) {
            cameraMode = CAMERA_MODE.MODE_CAPTURE;
        }
    }

    /**
     * 切换到录像模式，需要结束拍照
     */
    @Override
    public void changeToVideoRecordMode(RecorderConfig config) {
        // Throws when no device is open. It leaves a configured recorder that is not started and
        // keeps config for stopRecord. startPreview then builds the preview-only video session,
        // and startRecord adds the recorder surface.
        if (cameraDevice == null)
            throw new RuntimeException("Please open Camera first");
        setUpMediaRecorder(config);
        recorderConfig = config;
        if (cameraMode != CAMERA_MODE.MODE_RECORDER) {
            cameraMode = CAMERA_MODE.MODE_RECORDER;
        }
    }

    @Override
    public void setMediaRecorderErrorListener(MediaRecorder.OnErrorListener listener) {
        this.mediaErrorListener = listener;
    }

    @Override
    public void setFlashMode(FlashMode flashMode, boolean afterChange) {
        if (cameraDevice != null && cameraManager != null) {
            try {
                Boolean available = cameraManager.getCameraCharacteristics(cameraDevice.getId()).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                if (available == null || !available.booleanValue())
                    return;
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
            // OFF, ON and TORCH keep AE_ON and set the flash mode directly. RED_EYE keeps the
            // initial AE red-eye auto-flash, and any other mode takes AE auto-flash. Both auto
            // cases store a flash mode of -1.
            int ae = CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH_REDEYE, flash = -1;
            switch (flashMode) {
                case FLASH_MODE_OFF:
                    ae = CaptureRequest.CONTROL_AE_MODE_ON;
                    flash = CaptureRequest.FLASH_MODE_OFF;
                    break;
                case FLASH_MODE_ON:
                    ae = CaptureRequest.CONTROL_AE_MODE_ON;
                    flash = CaptureRequest.FLASH_MODE_SINGLE;
                    break;
                case FLASH_MODE_RED_EYE:
                    break;
                case FLASH_MODE_TORCH:
                    ae = CaptureRequest.CONTROL_AE_MODE_ON;
                    flash = CaptureRequest.FLASH_MODE_TORCH;
                    break;
                default:
                    ae = CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH;
                    break;
            }
            this.flashAeMode = ae;
            this.flashModeValue = flash;
        }
    }

    @Override
    public List<FocusMode> getSupportFocusMode(String cameraId) {
        List<FocusMode> list = new ArrayList<>();
        list.add(FocusMode.AUTO);
        list.add(FocusMode.MACRO);
        list.add(FocusMode.CONTINUES_PICTURE);
        list.add(FocusMode.CONTINUES_VIDEO);
        return list;
    }

    @Override
    public void setFocusMode(FocusMode mode) {
        if (cameraManager != null && cameraDevice != null) {
            int afMode = CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE;
            switch (mode) {
                case AUTO:
                    afMode = CaptureRequest.CONTROL_AF_MODE_AUTO;
                    break;
                case MACRO:
                    afMode = CaptureRequest.CONTROL_AF_MODE_MACRO;
                    break;
                case CONTINUES_VIDEO:
                    afMode = CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO;
                    break;
                case CONTINUES_PICTURE:
                    afMode = CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE;
                    break;
            }
            // Stored even without a session, so the next startPreview, unlockFocus or focus
            // completion uses it instead of the mode-based default.
            this.focusModeValue = afMode;
            // With a live session the mode applies at once, through a repeating request with no
            // result callback.
            if (requestBuilder != null && captureSession != null) {
                requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, afMode);
                try {
                    captureSession.setRepeatingRequest(requestBuilder.build(), null, backgroundHandler);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void setFocusArea(float x, float y, float coefficient, int width, int height, IFocusCallback callback) {
        if (cameraManager != null && cameraDevice != null && captureSession != null && requestBuilder != null) {
            CameraCharacteristics cameraCharacteristics = null;
            int activeRegionWidth = 0;//原始图片宽度
            int activeRegionHeight = 0;//原始图片高度
            int sensorOrientation = 0;//图片方向
            Integer maxAFRegions = null;//最大区域
            try {
                cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraDevice.getId());
                Rect m = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
                maxAFRegions = cameraCharacteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF);
                Integer sensor = cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
                if (sensor != null)
                    sensorOrientation = sensor;
                // With the sensor mounted at 90 or 270 degrees, the view's width runs along the
                // array's height, so the two are swapped. Each is one less than the size, which is
                // the last valid index.
                if (sensorOrientation == 90 || sensorOrientation == 270) {
                    activeRegionWidth = m.height() - 1;
                    activeRegionHeight = m.width() - 1;
                } else {
                    activeRegionWidth = m.width() - 1;
                    activeRegionHeight = m.height() - 1;
                }
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
            // The zoom crop region, when set, is the part of the array the view actually shows, so
            // the tap is scaled against it rather than the full array.
            Rect module = requestBuilder.get(CaptureRequest.SCALER_CROP_REGION);//当前图片尺寸
            int currentWidth = activeRegionWidth;
            int currentHeight = activeRegionHeight;
            if (module != null) {
                if (sensorOrientation == 90 || sensorOrientation == 270) {
                    currentWidth = module.height() - 1;
                    currentHeight = module.width() - 1;
                } else {
                    currentWidth = module.width() - 1;
                    currentHeight = module.height() - 1;
                }
            }
            //相机参数读取成功且不支持对焦区域时直接失败
            if (cameraCharacteristics != null && (maxAFRegions == null || maxAFRegions <= 0)) {
                if (callback != null)
                    callback.onFocusFail();
                return;
            }
            // Uses the smaller ratio so the whole view fits inside the crop.
            float scale = Math.min((currentWidth * 1.0f) / width, (currentHeight * 1.0f) / height);
            float calculatedScale = coefficient * scale;//实际聚焦区域的大小
            //View坐标系转换成ActiveRegion
            float activeRectX = scale * x + ((currentWidth - (int) (width * scale)) / 2);
            float activeRectY = scale * y + ((currentHeight - (int) (height * scale)) / 2);
            //ActiveRegion转裁切区域
            activeRectX += (activeRegionWidth - currentWidth) / 2;
            activeRectY += (activeRegionHeight - currentHeight) / 2;
            this.focusCallback = callback;
            // Example: a 4000x3000 array at 90 degrees with no crop gives 2999x3999. A 1080x1920
            // view gives scale about 2.083, and coefficient 200 gives a side of about 416.6. A tap
            // at (540, 960) maps to about (1499.7, 1999.5), so left = 1291 and top = 1791.
            int left = (int) (activeRectX - calculatedScale / 2.0f), top = (int) (activeRectY - calculatedScale / 2.0f);
            //聚焦区域确保在图片内部
            left = RangeUtils.clamp(left, 0, activeRegionWidth);
            top = RangeUtils.clamp(top, 0, activeRegionHeight);
            int right = RangeUtils.clamp((int) (left + calculatedScale), 0, activeRegionWidth);
            int bottom = RangeUtils.clamp((int) (top + calculatedScale), 0, activeRegionHeight);

            // Rotates the rectangle back to sensor axes. Continuing the example, right = 1707 and
            // bottom = 2207 turn into (1791, 1292, 2207, 1708), near the centre of the 4000x3000
            // array.
            if (sensorOrientation == 90 || sensorOrientation == 270) {//宽高相反了
                int tempLeft = top;
                int tempRight = bottom;
                top = activeRegionWidth - right;
                bottom = activeRegionWidth - left;
                left = tempLeft;
                right = tempRight;
            }
            // A weight of 1000 is the top of the MeteringRectangle weight range, so this region
            // dominates metering.
            MeteringRectangle focusRectangle = new MeteringRectangle(new Rect(left, top, right, bottom), 1000);
            MeteringRectangle exposureRectangle = new MeteringRectangle(new Rect(left, top, right, bottom), 1000);
            //停止重复请求，再加入对焦Request
            try {
                // A CameraAccessException here is only logged and the focus run goes on; any other
                // exception aborts it.
                captureSession.stopRepeating();
            } catch (CameraAccessException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            // Cancels any trigger still latched in the shared builder, such as the START left by
            // lockFocus, so the new START begins a fresh scan.
            requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
            CaptureRequest mCaptureRequest = requestBuilder.build();
            try {
                captureSession.capture(mCaptureRequest, null, backgroundHandler);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            requestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, new MeteringRectangle[]{focusRectangle});
            requestBuilder.set(CaptureRequest.CONTROL_AE_REGIONS, new MeteringRectangle[]{exposureRectangle});
            // AUTO is used only if the device lists it; otherwise the current AF mode stays and
            // the trigger is sent anyway.
            if (cameraCharacteristics != null) {
                int[] supportedModes = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
                if (supportedModes != null) {
                    for (int i = 0; i < supportedModes.length; i++) {
                        if (supportedModes[i] == CaptureRequest.CONTROL_AF_MODE_AUTO) {
                            requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
                            break;
                        }
                    }
                }
            }
            ///对焦开始
            requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
            // START goes into this one request only. The builder is set back to IDLE afterwards,
            // so the repeating request does not retrigger focus every frame.
            mCaptureRequest = requestBuilder.build();
            if (focusCallback != null)
                focusCallback.onStartFocus();
            try {
                captureSession.capture(mCaptureRequest, focusCaptureCallback, backgroundHandler);
            } catch (Exception e) {
                e.printStackTrace();
                // A failed trigger capture reports the failure at once, because
                // focusCaptureCallback will get no result for it.
                if (focusCallback != null)
                    focusCallback.onFocusFail();
                focusCallback = null;
            }

            requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
            try {
                // Repeating with focusCaptureCallback keeps results coming until a locked state
                // makes that callback replace this request with one that has no callback.
                captureSession.setRepeatingRequest(requestBuilder.build(), focusCaptureCallback, backgroundHandler);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void autoFocus() {
        if (cameraDevice != null && captureSession != null && requestBuilder != null) {
            try {
                requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_START);
                captureState = STATE_WAITING_LOCK;
                captureSession.capture(requestBuilder.build(), previewCaptureCallback,
                        backgroundHandler);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 拍照，类似单次对焦 + 强制灯光拍照<br><br>
     *
     * 单次对焦 + 强制灯光拍照： <br>
     * 1. STATE_WAITING_LOCK -> notification -> STATE_PICTURE_TAKEN<br>
     * 1. STATE_WAITING_LOCK -> timeout -> STATE_PICTURE_TAKEN<br>
     * 2. STATE_WAITING_LOCK -> notification -> STATE_WAITING_PRE_CAPTURE -> notification -> STATE_PICTURE_TAKEN <br>
     * 2. STATE_WAITING_LOCK -> notification -> STATE_WAITING_PRE_CAPTURE -> timeout -> STATE_PICTURE_TAKEN <br>
     *
     */
    @Override
    public void takePicture(ICaptureCallback callback) {
        // Does nothing, and never calls back, when no session is open. A callback still pending
        // from an earlier call is replaced.
        if (cameraDevice != null && captureSession != null) {
            this.captureCallback = callback;
            lockFocus();
            //超时保护
            if (backgroundHandler != null) {
                backgroundHandler.removeCallbacks(captureTimeoutRunnable);
                // Removing first keeps a single timeout; repeated calls restart the 2500 ms
                // window.
                backgroundHandler.postDelayed(captureTimeoutRunnable, 2500);
            }
        }
    }

    @Override
    public void startRecord(int videoOrientation, String path, IRecordCallback callback) {
        if (cameraDevice != null && mediaRecorder != null) {
            recordCallback = callback;
            if (captureSession != null) {
                captureSession.close();
                captureSession = null;
            }
            try {
                // An orientation hint the recorder rejects is logged and recording continues.
                mediaRecorder.setOrientationHint(videoOrientation);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaRecorder.setOutputFile(path);
            try {
                // A prepare failure is reported to the record callback, which is then cleared, and
                // no session is built.
                mediaRecorder.prepare();
            } catch (Exception ex) {
                if (recordCallback != null)
                    recordCallback.onError(ex);
                recordCallback = null;
                return;
            }
            try {
                SurfaceTexture surfaceTexture = surfaceView.getSurfaceTexture();
                assert surfaceTexture != null;
                surfaceTexture.setDefaultBufferSize(previewWidth, previewHeight);
                requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
                List<Surface> surfaces = new ArrayList<>();

                // Set up Surface for the camera preview
                Surface previewSurface = new Surface(surfaceTexture);
                surfaces.add(previewSurface);
                requestBuilder.addTarget(previewSurface);

                // Set up Surface for the MediaRecorder
                Surface recorderSurface = mediaRecorder.getSurface();
                surfaces.add(recorderSurface);
                requestBuilder.addTarget(recorderSurface);
                cameraDevice.createCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {
                    @Override
                    public void onConfigured(CameraCaptureSession session) {
                        if (cameraDevice == null || cameraManager == null)
                            return;
                        captureSession = session;
                        try {
                            requestBuilder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
                            if (cameraMode == CAMERA_MODE.MODE_RECORDER)
                                requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
                            captureSession.setRepeatingRequest(requestBuilder.build(), null, backgroundHandler);
                        } catch (CameraAccessException | IllegalStateException e) {
                            e.printStackTrace();
                            if (statusCallback != null)
                                statusCallback.onCameraError(e);
                        }
                        // The recorder starts only after the session is configured, and it starts
                        // even when setting the repeating request failed.
                        if (mediaRecorder != null)
                            mediaRecorder.start();
                    }

                    @Override
                    public void onConfigureFailed(CameraCaptureSession session) {

                    }
                }, backgroundHandler);
            } catch (Exception ex) {
                if (recordCallback != null)
                    recordCallback.onError(ex);
                recordCallback = null;
            }
        }
    }

    @Override
    public void stopRecord() {
        if (mediaRecorder != null) {
            try {
                // With the listeners cleared, errors raised while stopping no longer reach the
                // listener set in setUpMediaRecorder or mediaErrorListener.
                mediaRecorder.setOnErrorListener(null);
                mediaRecorder.setOnInfoListener(null);
                mediaRecorder.stop();
                mediaRecorder.reset();
                mediaRecorder.release();
                mediaRecorder = null;
            } catch (Exception ex) {
                if (recordCallback != null)
                    recordCallback.onError(ex);
                recordCallback = null;
            }
            try {
                setUpMediaRecorder(recorderConfig);
            } catch (Exception e) {
                e.printStackTrace();
            }
            createVideoPreviewSession();
        }
    }

    /**
     * Reads the hardware level of the first listed camera only. It returns LEGACY when there are
     * no cameras, the level is missing or access fails.
     */
    public int getHardwareLevel() {
        int level = CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY;

        if (cameraManager != null) {
            String[] ids;
            try {
                ids = cameraManager.getCameraIdList();
                if (ids.length > 0) {
                    CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(ids[0]);
                    Integer tempLevel = cameraCharacteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
                    if (tempLevel != null)
                        level = tempLevel;
                }

            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }
        return level;
    }

    /**
     * First step of takePicture: one capture with AF_TRIGGER_START, whose results in WAITING_LOCK
     * decide between an immediate shot and a precapture run. START stays in the builder until
     * unlockFocus sets CANCEL and then IDLE.
     */
    private void lockFocus() {
        if (cameraDevice != null && captureSession != null && requestBuilder != null) {
            try {
                requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_START);
                captureState = STATE_WAITING_LOCK;
                captureSession.capture(requestBuilder.build(), previewCaptureCallback,
                        backgroundHandler);
            } catch (CameraAccessException e) {
                e.printStackTrace();
                // A failed trigger fails the photo at once. The timeout posted by takePicture is
                // still pending after this.
                if (captureCallback != null) {
                    captureCallback.onCaptureFail(e);
                    captureCallback = null;
                }
            }
        }
    }

    /**
     * Ends a capture sequence. A CANCEL capture releases the AF lock, the trigger returns to IDLE,
     * the state returns to CONTINUE_PICTURE, and the repeating preview restarts with the chosen AF
     * mode. Exceptions, including those from a session closed meanwhile, are only logged.
     */
    private void unlockFocus() {
        try {
            requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_CANCEL);
            captureSession.capture(requestBuilder.build(), previewCaptureCallback,
                    backgroundHandler);
            requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
            captureState = STATE_CONTINUE_PICTURE;
            if (focusModeValue >= 0)
                requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, focusModeValue);
            else if (cameraMode == CAMERA_MODE.MODE_RECORDER)
                requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
            else
                requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            captureSession.setRepeatingRequest(requestBuilder.build(), previewCaptureCallback, backgroundHandler);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends one still-capture request to the JPEG reader. Its image arrives through
     * imageAvailableListener, and its completion runs unlockFocus. It returns silently when the
     * device or manager is gone.
     */
    private void captureStillPicture() {
        try {
            if (null == cameraDevice || cameraManager == null) {
                return;
            }
            CaptureRequest.Builder captureBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            // Targets only the JPEG reader created by startPreview.
            captureBuilder.addTarget(imageReader.getSurface());

            captureBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                    CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            Boolean available = null;
            CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraDevice.getId());
            if (characteristics != null)
                available = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
            // Flash settings are sent only when the device reports a flash unit.
            if (available != null && available.booleanValue()) {
                captureBuilder.set(CaptureRequest.CONTROL_AE_MODE, flashAeMode);
                captureBuilder.set(CaptureRequest.FLASH_MODE, flashModeValue);
            }
            if (gpsLocation != null) {
                captureBuilder.set(CaptureRequest.JPEG_GPS_LOCATION, gpsLocation);
            }
            // Copies the zoom crop from the preview builder, so the photo has the same framing as
            // the preview.
            Rect rect = requestBuilder.get(CaptureRequest.SCALER_CROP_REGION);
            if (rect != null)
                captureBuilder.set(CaptureRequest.SCALER_CROP_REGION, rect);
            captureSession.capture(captureBuilder.build(), stillCaptureCallback, backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
            if (captureCallback != null) {
                captureCallback.onCaptureFail(e);
                captureCallback = null;
            }
        }
    }

    /**
     * Asks AE to run its precapture metering once. The state is set before the capture, so the
     * first result is read in the new state. The trigger is set back to IDLE after building, so
     * later requests do not restart the run.
     */
    private void runPrecaptureSequence() {
        try {
            requestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,//CONTROL_AE_PRECAPTURE_TRIGGER_START
                    CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START);
            captureState = STATE_WAITING_PRE_CAPTURE;
            captureSession.capture(requestBuilder.build(), previewCaptureCallback,
                    backgroundHandler);
            requestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
                    CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_IDLE);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Recreates the thread and handler only when the thread is missing or dead. Otherwise the
     * existing handler is kept, so callbacks and the timeout already posted to it stay valid.
     */
    private void startBackgroundThread() {
        if (backgroundThread == null || !backgroundThread.isAlive()) {
            backgroundThread = new HandlerThread("Camera2");
            backgroundThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    Log.e("CameraApi", "uncaughtException: ", e);
                }
            });
            backgroundThread.start();
            backgroundHandler = new Handler(backgroundThread.getLooper());
        }
    }

    /**
     * Creates the recorder, or resets an existing one, and configures it from config without
     * preparing it; startRecord sets the output file and calls prepare.
     */
    private void setUpMediaRecorder(RecorderConfig config) {
        if (mediaRecorder == null)
            mediaRecorder = new MediaRecorder();
        else
            mediaRecorder.reset();
        if (config == null)
            config = new RecorderConfig();
        if (config.baseProfile == null) {
            // Falls back to the device's 720p camcorder profile.
            config.baseProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
        }
        if (config.baseProfile.videoFrameWidth <= 0 || config.baseProfile.videoFrameHeight <= 0) {
            config.baseProfile.videoFrameWidth = videoWidth;
            config.baseProfile.videoFrameHeight = videoHeight;
        }
        // The audio and video sources must be set before setProfile, which then applies the output
        // format, encoders, bit rates and frame size from the profile.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        // The SURFACE source makes the recorder take frames from getSurface, which startRecord
        // adds to the capture session.
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setProfile(config.baseProfile);
        if (config.latitude != null && config.longitude != null)
            mediaRecorder.setLocation(config.latitude, config.longitude);
        // Uses the config's orientation if given, else the sensor orientation from
        // getCameraOrientation, which is 0 when no device is open.
        if (config.video_orientation != null)
            mediaRecorder.setOrientationHint(config.video_orientation);
        else
            mediaRecorder.setOrientationHint(getCameraOrientation());
        // On a recorder error the recorder is reset before the error is forwarded, so a later
        // start needs a fresh setUpMediaRecorder.
        mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
            @Override
            public void onError(MediaRecorder mr, int what, int extra) {
                if (mediaRecorder != null)
                    mediaRecorder.reset();
                if (mediaErrorListener != null)
                    mediaErrorListener.onError(mr, what, extra);
            }
        });
    }

    /**
     * Builds a session with only the preview Surface and a continuous preview with video
     * stabilization. It is used for recorder-mode preview before recording and again after
     * stopRecord. Errors building the session are only logged.
     */
    private void createVideoPreviewSession() {
        if (cameraManager != null && cameraDevice != null && surfaceView != null) {
            startBackgroundThread();
            if (captureSession != null) {
                captureSession.close();
                captureSession = null;
            }
            try {
                SurfaceTexture texture = surfaceView.getSurfaceTexture();
                texture.setDefaultBufferSize(previewWidth, previewHeight);
                requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                previewSurface = new Surface(texture);
                requestBuilder.addTarget(previewSurface);
                cameraDevice.createCaptureSession(Collections.singletonList(previewSurface), new CameraCaptureSession.StateCallback() {
                    @Override
                    public void onConfigured(CameraCaptureSession session) {
                        if (cameraDevice == null || cameraManager == null)
                            return;
                        captureSession = session;
                        try {
                            requestBuilder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
                            if (cameraMode == CAMERA_MODE.MODE_RECORDER)
                                requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
                            requestBuilder.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE, CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_ON);
                            captureSession.setRepeatingRequest(requestBuilder.build(), null, backgroundHandler);
                        } catch (CameraAccessException | IllegalStateException e) {
                            e.printStackTrace();
                            if (statusCallback != null)
                                statusCallback.onCameraError(e);
                        }
                    }

                    @Override
                    public void onConfigureFailed(CameraCaptureSession session) {

                    }
                }, backgroundHandler);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
