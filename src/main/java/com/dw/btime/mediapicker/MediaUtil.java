/*
 * Static helpers that check picked media before use. They read media info with a path-first,
 * URI-second lookup, treat missing info as an unsupported format, and flag very large videos only
 * while a remote switch is on.
 */
package com.dw.btime.mediapicker;

import android.net.Uri;
import android.text.TextUtils;

import com.dw.btime.btswitch.AIFSwitch;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.ffwrapper.TMediaInfo;

import java.io.File;

public class MediaUtil {
    /**
     * HEIF upload is currently not supported.
     * @return always false
     */
    public static boolean supportHeif() {
        return false;
    }

    public static TMediaInfo getMediaInfo(String dataPath, Uri uri) {
        TMediaInfo mediaInfo = null;
        if (!TextUtils.isEmpty(dataPath)) {
            File file = new File(dataPath);
            if (file.exists()) {
                mediaInfo = ImageLoaderUtil.getMediaInfo(dataPath);
            }
        }
        // Falls back to the URI when the path is empty, names no existing file, or gave no info;
        // the result can still be null.
        if (mediaInfo == null) {
            mediaInfo = ImageLoaderUtil.getMediaInfo(uri);
        }
        return mediaInfo;
    }

    public static boolean isSupportedVideoFormat(TMediaInfo mediaInfo) {
        // Null info, such as when both lookups failed, counts as unsupported.
        if (mediaInfo == null) {
            return false;
        }
        return mediaInfo.isSupport();
    }

    public static boolean is8KVideo(int videoWidth, int videoHeight) {
        boolean is8K;
        boolean video8KFilterSwitch = AIFSwitch.getInstance().getBoolean("video8KFilterSwitch", true, true);
        if (video8KFilterSwitch) {
            // Either side over 4000 flags the video: 3840x2160 passes, 4096x2160 is flagged.
            is8K = (videoWidth > 4000 || videoHeight > 4000);
        } else {
            is8K = false;
        }
        return is8K;
    }
}
