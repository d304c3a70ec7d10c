/*
 * Runs barcode decoding on its own looper thread, using ZXing hints built once in the constructor.
 * After start(), run prepares a Looper, creates a DecodeHandler bound to it with the fragment and
 * hints, releases a one-count latch and then loops. Messages posted to that handler are therefore
 * processed on this thread. getHandler blocks on the latch until the handler exists.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.dw.btime.qrcode.decoding.DecodeFormatManager;
import com.dw.btime.qrcode.fragment.CaptureFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPointCallback;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * This thread does all the heavy lifting of decoding the images.
 */
public final class DecodeThread extends Thread {

    private final CaptureFragment fragment;
    private final Hashtable<DecodeHintType, Object> hints;
    private DecodeHandler handler;
    private final CountDownLatch handlerReady;

    public DecodeThread(CaptureFragment fragment,
                 Vector<BarcodeFormat> decodeFormats,
                 String characterSet,
                 ResultPointCallback resultPointCallback) {

        this.fragment = fragment;
        handlerReady = new CountDownLatch(1);

        hints = new Hashtable<DecodeHintType, Object>(3);

        // When no formats are given, the hints allow one-dimensional, QR and Data Matrix formats
        // together.
        if (decodeFormats == null || decodeFormats.isEmpty()) {

            decodeFormats = new Vector<BarcodeFormat>();

            decodeFormats.addAll(DecodeFormatManager.ONE_D_FORMATS);
            decodeFormats.addAll(DecodeFormatManager.QR_CODE_FORMATS);
            decodeFormats.addAll(DecodeFormatManager.DATA_MATRIX_FORMATS);
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);

        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        if (resultPointCallback != null) {
            hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK,
                    resultPointCallback);
        }

    }

    public Handler getHandler() {
        try {
            // Blocks until run has created the handler; an interrupt ends the wait early and can
            // return null.
            handlerReady.await();
        } catch (InterruptedException ie) {
        }
        return handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new DecodeHandler(fragment, hints);
        // The latch is released only after the handler is assigned, so a caller woken by it sees
        // the handler set.
        handlerReady.countDown();
        Looper.loop();
    }

}
