/*
 * Wraps native face detection: FD_init, FD_getVersion and FD_unInit are native, as are the
 * byte-array detectors. The Java FD_detect overloads check a path or Uri and pass a readable file
 * path to the private native FD_detect. For a Uri, TUtils.findPath supplies a /proc descriptor
 * path, and every exit after a successful findPath releases that descriptor again.
 */
package com.dw.fd;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

public final class TFD {
    public long THandle = 0;
    public long TAEHandle = 0;
    public int maxFace;
    public String version;

    public TFD() {
    }

    public native int FD_init(int maxFaceNum, int flag);

    public native int FD_unInit();

    public native String FD_getVersion();

    /**
     * An empty or null path returns null without calling native code.
     */
    public TFaceResult FD_detect(String picPath, long imgHandle) {
        if (TextUtils.isEmpty(picPath)) {
            return null;
        }
        return FD_detect(false, picPath, imgHandle);
    }

    public TFaceResult FD_detect(Context context, Uri uri, long imgHandle) {
        if (context == null) {
            android.util.Log.e("FD_LIB", "FD_detect: uri2fd null");
            return null;
        }

        if (uri == null) {
            android.util.Log.e("FD_LIB", "FD_detect: uri2fd null");
            return null;
        }

        // Null only when the Uri could not be opened; in that case nothing was counted, so nothing
        // needs releasing.
        String selectedImagePath = TUtils.findPath(context, uri);

        if (selectedImagePath == null) {
            android.util.Log.e("FD_LIB", "FD_detect: uri not exist path" + uri.getPath());
            return null;
        } else {
            File file = new File(selectedImagePath);
            if (!file.exists()) {
                android.util.Log.e("FD_LIB", "FD_detect: file path not exist path" + uri.getPath());
                TUtils.removeFileDescriptor(uri);
                return null;
            }
        }

        TFaceResult itemResult = FD_detect(false, selectedImagePath, imgHandle);

        TUtils.removeFileDescriptor(uri);

        return itemResult;
    }

    /**
     * Java callers here always pass false together with a file path.
     */
    private native TFaceResult FD_detect(boolean isByteArray, String picData, long imgHandle);

    public native TFaceResult FD_detect(byte[] data, int width, int height, int fmt);

    public native TFaceResult FD_detect(byte[] data, long numBytes, int format);

}
