package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.dw.btime.qrcode.fragment.CaptureFragment;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Hashtable;

/**
 * Runs on the DecodeThread's looper and decodes preview frames with the thread's hints.
 * MSG_DECODE carries the YUV frame in obj and its width and height in arg1 and arg2; the
 * answer goes back to the message's replyTo as MSG_DECODE_SUCCEEDED (obj: the zxing Result)
 * or MSG_DECODE_FAILED. MSG_QUIT stops the looper.
 */
public final class DecodeHandler extends Handler {
    public static final int MSG_DECODE = 1;
    public static final int MSG_QUIT = 2;
    public static final int MSG_DECODE_SUCCEEDED = 3;
    public static final int MSG_DECODE_FAILED = 4;

    private final CaptureFragment fragment;
    private final MultiFormatReader multiFormatReader;
    private boolean running = true;

    public DecodeHandler(CaptureFragment fragment, Hashtable<DecodeHintType, Object> hints) {
        this.fragment = fragment;
        multiFormatReader = new MultiFormatReader();
        multiFormatReader.setHints(hints);
    }

    @Override
    public void handleMessage(Message message) {
        if (!running) {
            return;
        }
        switch (message.what) {
            case MSG_DECODE:
                // A fragment that is gone has nobody to show a result to.
                if (fragment != null && !fragment.isAdded()) {
                    return;
                }
                Result result = null;
                if (message.obj instanceof byte[]) {
                    result = decode((byte[]) message.obj, message.arg1, message.arg2);
                }
                reply(message.replyTo, result);
                break;
            case MSG_QUIT:
                running = false;
                Looper looper = Looper.myLooper();
                if (looper != null) {
                    looper.quit();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Decodes the whole frame; returns null when no code is found.
     */
    private Result decode(byte[] data, int width, int height) {
        if (width <= 0 || height <= 0 || data.length < width * height) {
            return null;
        }
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
                    width, height, false);
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
            return multiFormatReader.decodeWithState(bitmap);
        } catch (ReaderException re) {
            return null;
        } catch (IllegalArgumentException e) {
            return null;
        } finally {
            multiFormatReader.reset();
        }
    }

    private void reply(Messenger replyTo, Result result) {
        if (replyTo == null) {
            return;
        }
        Message answer = result != null
                ? Message.obtain(null, MSG_DECODE_SUCCEEDED, result)
                : Message.obtain(null, MSG_DECODE_FAILED);
        try {
            replyTo.send(answer);
        } catch (RemoteException e) {
            // the receiver is gone
        }
    }
}
