/*
 * Reads video metadata from a file path: rotation through TMediaKit's media info, and width and
 * height through Android's MediaMetadataRetriever, plus a helper that takes the last path segment.
 * Each lookup catches failures and falls back to zeros or null, so callers get a value instead of
 * an exception.
 */
package com.dw.btime.module.baopai.utils;

import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.dw.bcap.videoengine.TMediaKit;

public class BPVideoUtils {
    private static final String TAG = BPVideoUtils.class.getSimpleName();

    public static int getVideoRotation(String filePath) {
        return getVideoRotationByVideoKit(filePath);
    }

    public static int getVideoRotationByVideoKit(String path) {
        // An empty path and a missing media info both give 0, the same value as an unrotated
        // video, so 0 does not signal failure.
        if (!TextUtils.isEmpty(path)) {
            TMediaKit.TMediaInfo info = TMediaKit.getMediaInfo(path);
            if (info != null) {
                return info.mVideoRotation;
            } else {
                return 0;
            }
        }
        return 0;
    }

    public static android.graphics.Point getVideoResolution(String videoPath) {
        android.graphics.Point videoResolution = new android.graphics.Point();
        // On an empty path or any failure the Point stays (0, 0); if only one metadata key is
        // present, only that axis is filled.
        if (!TextUtils.isEmpty(videoPath)) {
            MediaMetadataRetriever mmr = null;
            try {
                mmr = new MediaMetadataRetriever();
                mmr.setDataSource(videoPath);
                videoResolution = new android.graphics.Point();
                String videoWidth = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String videoHeight = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                if (videoWidth != null) {
                    videoResolution.x = Integer.parseInt(videoWidth);
                }
                if (videoHeight != null) {
                    videoResolution.y = Integer.parseInt(videoHeight);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Release sits in finally so the retriever is freed on both the success and the
                // exception path.
                try {
                    if (mmr != null) {
                        mmr.release();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return videoResolution;
    }

    public static String getFileNameByPath(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            // "a/b.mp4" gives "b.mp4"; a path with no slash gives null, and one ending in a slash
            // gives an empty string.
            int startLoc = filePath.lastIndexOf("/");
            if (startLoc == -1) {
                return null;
            }
            return filePath.substring(startLoc + 1);
        }
        return null;
    }

}
