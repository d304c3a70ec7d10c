/*
 * Saves raw JPEG capture bytes to a file on an AsyncTask worker. The bytes are rotated by a degree
 * derived from the orientation and, when frontFacing is false, also flipped. onPostExecute reports
 * the outcome to the callback as a Message: what 254 for failure, and what 1 with the
 * BitmapSaveResult in obj for success. The callback is held only weakly, so if it has been
 * collected nothing is reported.
 */
package com.dw.btime.media.camera;

import android.location.Location;
import android.os.AsyncTask;
import android.os.Message;

import com.dw.btime.util.BTBitmapUtils;
import com.dw.core.utils.BitmapUtils;

import java.io.File;
import java.lang.ref.WeakReference;

public class CaptureSaveTask extends AsyncTask<Object, Object, BTBitmapUtils.BitmapSaveResult> {
    private int orientation;
    private boolean frontFacing;
    private byte[] data;
    private Location location;

    /**
     * Weak so that a pending task does not keep the callback's owner reachable.
     */
    private WeakReference<CaptureResultMsgCallback> callbackRef;
    CaptureSaveTask(byte[] data, Location location, int orientation, boolean frontFacing,
                    CaptureResultMsgCallback callback) {
        this.data = data;
        this.location = location;
        this.orientation = orientation;
        this.frontFacing = frontFacing;
        this.callbackRef = new WeakReference<>(callback);
    }

    @Override
    protected BTBitmapUtils.BitmapSaveResult doInBackground(Object... params) {
        try{
            // Degree when frontFacing is true: orientation 90 gives 180, and 270 gives 0.
            int degree = (orientation + 90) % 360;
            BitmapUtils.Direction direction = BitmapUtils.Direction.NONE;
            if (!frontFacing) {
                // Java's % keeps the dividend's sign, so orientation 0 gives -270, 90 gives -180,
                // 180 gives -90 and 270 gives 0.
                degree = (orientation - 270) % 360;
                // Side orientations flip horizontally and upright ones vertically; any other value
                // keeps Direction.NONE.
                if (orientation == 90 || orientation == 270) {
                    direction = BitmapUtils.Direction.HORIZONTAL;
                } else if (orientation == 0 || orientation == 180) {
                    direction = BitmapUtils.Direction.VERTICAL;
                }
            }
            return BTBitmapUtils.saveJPGForClass(data, degree, direction, location, 0, 0, -1, -1);
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(BTBitmapUtils.BitmapSaveResult result) {
        if (callbackRef != null && callbackRef.get() != null) {
            final CaptureResultMsgCallback resultMsgCallback = callbackRef.get();
            if (result == null || result.path == null) {
                Message msg = Message.obtain();
                msg.what = 254;
                resultMsgCallback.handleMsg(msg);
                return;
            } else {
                File file = new File(result.path);
                // A returned path is not enough: the file must also exist on disk, or the save
                // counts as a failure.
                if (!file.exists()) {
                    Message msg = Message.obtain();
                    msg.what = 254;
                    resultMsgCallback.handleMsg(msg);
                    return;
                }
            }

            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = result;
            resultMsgCallback.handleMsg(msg);
        }
    }

    public interface CaptureResultMsgCallback {
        void handleMsg(Message msg);
    }
}
