/*
 * Reads video metadata through two paths: the engine's media info gives the rotation, and
 * MediaMetadataRetriever gives the pixel size. Both readers fall back to zero values when the path
 * is empty or reading fails. Other helpers register a video with the media store and take the name
 * part of a path.
 */
package com.dranoria.videoedit.utils;

import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.dw.bcap.videoengine.TMediaKit;
import com.dw.btime.engine.MediaStoreMgr;

public class VEVideoUtils {
    private static final String TAG = VEVideoUtils.class.getSimpleName();

    /**
     * Delegates to the engine-based reader, so callers get 0 for an empty path or missing media
     * info.
     */
    public static int getVideoRotation(String videoPath) {
        return getVideoRotationByVideoKit(videoPath);
    }

    /**
     *
     * @param videoPath
     * @return 返回视频旋转角度
     */
    public static int getVideoRotationByVideoKit(String videoPath) {
        int rotation = 0;
        if(!TextUtils.isEmpty(videoPath)){
            TMediaKit.TMediaInfo mediaInfo = TMediaKit.getMediaInfo(videoPath);
            if(mediaInfo != null){
                rotation = mediaInfo.mVideoRotation;
            }
        }
        return rotation;
    }

    /**
     * 获得视频分辨率
     *
     * @param videoPath
     * @return Point
     */
    public static Point getVideoResolution(String videoPath) {
        // Stays (0,0) when the path is empty or setDataSource fails. A missing key leaves that
        // axis at 0, and a non-numeric value throws NumberFormatException, which the catch
        // absorbs.
        Point videoPoint = new Point();
        if (!TextUtils.isEmpty(videoPath)) {
            MediaMetadataRetriever retriever = null;
            try {
                retriever = new MediaMetadataRetriever();

                retriever.setDataSource(videoPath);

                videoPoint = new Point();
                String widthStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String heightStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

                if (widthStr != null) {
                    videoPoint.x = Integer.parseInt(widthStr);
                }
                if (heightStr != null) {
                    videoPoint.y = Integer.parseInt(heightStr);
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Releases the retriever on every path through the try, including after an
                // exception, and guards against a failing release.
                if (retriever != null) {
                    try {
                        retriever.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return videoPoint;
    }

    /**
     * Failures are printed and swallowed, so the caller gets no sign that saving failed.
     */
    public static void addVideoToMediaStore(String videoPath) {
        try {
            MediaStoreMgr.saveVideoToMediaStore(videoPath, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getFileNameByPath(String videoPath) {
        if (!TextUtils.isEmpty(videoPath)) {
            // Returns the text after the last '/', or null when the path has no '/'. Example:
            // "a/b.mp4" gives "b.mp4", while "a/b/" gives an empty string.
            int index = videoPath.lastIndexOf("/");
            if (index == -1)
                return null;
            return videoPath.substring(index + 1);
        }
        return null;
    }
}
