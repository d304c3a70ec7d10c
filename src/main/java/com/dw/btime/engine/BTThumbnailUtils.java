/*
 * Produces bitmaps from local media in two ways. Video frames are grabbed with
 * MediaMetadataRetriever and shrunk to a size bound. System thumbnails for a MediaStore video or
 * image id are requested through the application's content resolver. Each retriever is released in
 * a finally block, and most failures are caught and logged or swallowed rather than thrown.
 */
package com.dw.btime.engine;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Size;

import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.core.imageloader.BitmapUtils;

public class BTThumbnailUtils extends ThumbnailUtils {

    /**
     * Returns null for a null path or when no frame can be read. The frame is taken near the very
     * start (50 microseconds, nearest sync frame). MINI_KIND shrinks it so the longer side is at
     * most 512, keeping the aspect ratio. MICRO_KIND turns it into a 96x96 thumbnail. Any other
     * kind returns the frame at full size.
     */
    public static Bitmap createVideoThumbnail(String filePath, int kind) {
        if (filePath == null) return null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap frame = null;
        try {
            retriever.setDataSource(filePath);
            frame = retriever.getFrameAtTime(50, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (IllegalArgumentException ex) {
            // frame stays null
        } catch (RuntimeException ex) {
            // frame stays null
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (frame == null) {
            return null;
        }
        if (kind == MediaStore.Images.Thumbnails.MINI_KIND) {
            int width = frame.getWidth();
            int height = frame.getHeight();
            int max = Math.max(width, height);
            if (max > 512) {
                // Example: a 1920x1080 frame gives a scale of 512/1920, so w = 512 and h =
                // round(288.0) = 288.
                float scale = 512f / max;
                int w = Math.round(scale * width);
                int h = Math.round(scale * height);
                frame = Bitmap.createScaledBitmap(frame, w, h, true);
            }
        } else if (kind == MediaStore.Images.Thumbnails.MICRO_KIND) {
            // OPTIONS_RECYCLE_INPUT lets the helper recycle the full-size frame, so only the
            // returned bitmap may be used afterwards.
            frame = extractThumbnail(frame,
                    96,
                    96, OPTIONS_RECYCLE_INPUT);
        }
        return frame;
    }

    /**
     * pos is in milliseconds and is multiplied by 1000 because getFrameAtTime takes microseconds.
     * With no option given, the retriever picks the nearest sync frame.
     */
    public static Bitmap loadVideoFrame(String filePath, long pos) {
        if(TextUtils.isEmpty(filePath)) return null;
        Bitmap frame = null;
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(filePath);

            frame = retriever.getFrameAtTime(pos * 1000);

            if(frame == null) {
                return null;
            }
            int oriWidth = frame.getWidth();
            int oriHeight = frame.getHeight();
            // Frames over 1,440,000 pixels (1200x1200) are fitted into a 1200x1200 box. A
            // non-positive size from getFitInSize leaves the frame at full size.
            if(oriWidth * oriHeight > 1440000) {
                int maxWidth = 1200;
                int maxHeight = 1200;
                int[] size = BitmapUtils.getFitInSize(
                        oriWidth, oriHeight, maxWidth, maxHeight);

                if(size[0] > 0 && size[1] > 0){
                    Bitmap smallBitmap = null;
                    smallBitmap = Bitmap.createScaledBitmap(frame, size[0], size[1], true);
                    // createScaledBitmap can return the same object when the size is unchanged, so
                    // the source is recycled only when a new bitmap was made.
                    if(smallBitmap != frame) {
                        frame.recycle();
                    }
                    frame = smallBitmap;
                    BTLog.d("LargeFile", "loadVideoFrame scale to " + maxWidth + "*" + maxHeight);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return frame;
    }

    /**
     * Any exception, such as an id with no matching item, is printed and turned into null. The
     * size is the requested bound passed to the platform.
     */
    private static Bitmap loadThumbnailFromUri(Uri uri, int width, int height) {
        try {
            return LifeApplication.instance.getContentResolver().loadThumbnail(
                    uri, new Size(width, height), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Bitmap loadVideoThumb(long videoId, int width, int height) {
        return loadThumbnailFromUri(MediaStoreMgr.getVideoUriWithId(videoId), width, height);
    }

    public static Bitmap loadImageThumb(long imageId, int width, int height) {
        return loadThumbnailFromUri(MediaStoreMgr.getImageUriWithId(imageId), width, height);
    }
}
