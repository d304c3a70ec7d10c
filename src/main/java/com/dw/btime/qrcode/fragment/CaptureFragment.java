/*
 * Ties the camera to both the fragment lifecycle and the surface. The camera opens only once the
 * fragment is resumed and the surface exists, whichever comes last, and it closes on pause. Each
 * open asks for one preview frame, which is posted to a background decode thread. That thread runs
 * ZXing on the whole frame and either reports the text and stops, or asks for the next frame while
 * scanning is still on. The scanning flag, shared by the UI and decode threads, gates every frame
 * request: pause clears it and retryScan sets it again.
 */
package com.dw.btime.qrcode.fragment;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dw.btime.qrcode.camera.CameraManager;
import com.dw.btime.qrcode.decoding.DecodeFormatManager;
import com.dw.btime.qrcode.utils.CodeUtils;
import com.dw.btime.qrcode.view.FinderView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Camera preview with the scan frame on top. Decodes preview frames until a code is read, reports
 * it to the AnalyzeCallback and waits for {@link #retryScan()}.
 */
@SuppressWarnings("deprecation")
public class CaptureFragment extends Fragment implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private final CameraManager cameraManager = new CameraManager();
    private final MultiFormatReader reader = new MultiFormatReader();
    private FinderView finderView;
    private CodeUtils.AnalyzeCallback analyzeCallback;
    private CameraInitCallBack cameraInitCallBack;
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    private boolean hasSurface;
    /**
     * Volatile because the decode thread reads and clears it while the UI thread sets and clears
     * it too.
     */
    private volatile boolean scanning;

    public CaptureFragment() {
        // Restricts the reader to the one-dimensional, QR and Data Matrix formats, set once for
        // the reader's whole life.
        Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>(2);
        Vector<BarcodeFormat> formats = new Vector<BarcodeFormat>();
        formats.addAll(DecodeFormatManager.ONE_D_FORMATS);
        formats.addAll(DecodeFormatManager.QR_CODE_FORMATS);
        formats.addAll(DecodeFormatManager.DATA_MATRIX_FORMATS);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        reader.setHints(hints);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        SurfaceView surfaceView = new SurfaceView(inflater.getContext());
        root.addView(surfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        finderView = new FinderView(inflater.getContext());
        root.addView(finderView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        surfaceView.getHolder().addCallback(this);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new decode thread for each resume, since onPause quits the previous one.
        decodeThread = new HandlerThread("qrcode-decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
        View view = getView();
        // When the surface already exists, for example on resume after a pause, the camera opens
        // here; otherwise surfaceCreated opens it.
        if (hasSurface && view != null) {
            // Child 0 is the SurfaceView, the first view added in onCreateView.
            initCamera(((SurfaceView) ((ViewGroup) view).getChildAt(0)).getHolder());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared before closing, so a decode still running does not ask for another frame.
        scanning = false;
        // Same lock as the decode thread's re-request, so no frame is requested while the camera
        // is being closed.
        synchronized (cameraManager) {
            cameraManager.closeDriver();
        }
        if (decodeThread != null) {
            // Quitting the looper drops decode tasks that have not run yet.
            decodeThread.quit();
            decodeThread = null;
            decodeHandler = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (finderView != null) {
            finderView.onDestroy();
        }
    }

    /**
     * The init callback hears the outcome even on failure, with null meaning success; scanning
     * starts only when the camera opened.
     */
    private void initCamera(SurfaceHolder holder) {
        Exception error = null;
        try {
            cameraManager.openDriver(holder);
            cameraManager.startPreview();
        } catch (Exception e) {
            error = e;
        }
        if (cameraInitCallBack != null) {
            cameraInitCallBack.callBack(error);
        }
        if (error == null) {
            scanning = true;
            if (finderView != null) {
                finderView.drawViewfinder();
            }
            // First one-shot request; after that, each failed decode asks for the next frame.
            cameraManager.requestPreviewFrame(this);
        }
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        // The guard stops a repeated surfaceCreated from reopening the camera; if the fragment is
        // not resumed yet, onResume opens it instead.
        if (!hasSurface) {
            hasSurface = true;
            if (isResumed()) {
                initCamera(holder);
            }
        }
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        hasSurface = false;
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        // Null once the camera is closed, and the frame is then dropped.
        final Point size = cameraManager.getPreviewSize();
        // Local copy of the handler, which is null after onPause; the frame is then dropped.
        final Handler handler = decodeHandler;
        if (!scanning || data == null || size == null || handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                decode(data, size.x, size.y);
            }
        });
    }

    private void decode(byte[] data, int width, int height) {
        Result result = null;
        try {
            // Decodes the whole frame, not just the finder area, reading luminance from the
            // leading Y plane of the frame: a 1280x720 preview uses its first 921600 bytes.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (Exception e) {
            // no code in this frame
        } finally {
            // Resets the reader after every attempt, so each frame is decoded on its own.
            reader.reset();
        }
        if (result != null) {
            // No more frames are requested until retryScan.
            scanning = false;
            if (analyzeCallback != null) {
                // Runs on the decode thread, not the UI thread.
                analyzeCallback.onAnalyzeSuccess(null, result.getText());
            }
        } else {
            synchronized (cameraManager) {
                // Checked under the lock, so no request reaches a camera that onPause is closing.
                if (scanning) {
                    cameraManager.requestPreviewFrame(this);
                }
            }
        }
    }

    /**
     * Scans again after a code was read.
     */
    public void retryScan() {
        // Acts only when stopped, so a second call does not add a request on top of one already
        // pending.
        if (!scanning) {
            scanning = true;
            cameraManager.requestPreviewFrame(this);
        }
    }

    public void drawViewfinder() {
        if (finderView != null) {
            finderView.drawViewfinder();
        }
    }

    public void stopViewFinder() {
        if (finderView != null) {
            finderView.stopViewFinder();
        }
    }

    public void setAnalyzeCallback(CodeUtils.AnalyzeCallback analyzeCallback) {
        this.analyzeCallback = analyzeCallback;
    }

    public void setCameraInitCallBack(CameraInitCallBack callBack) {
        this.cameraInitCallBack = callBack;
    }

    public interface CameraInitCallBack {
        /**
         * @param e null when the camera opened, else why it didn't
         */
        void callBack(Exception e);
    }
}
