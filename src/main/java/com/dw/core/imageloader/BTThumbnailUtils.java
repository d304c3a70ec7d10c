/*
 * Extracts one frame from a video with MediaMetadataRetriever and shrinks it into a
 * thumbnail-sized bitmap. The four-argument createVideoThumbnail picks a data source from the
 * URL's form, then grabs the sync frame nearest seekTime milliseconds. It then limits the size in
 * two stages, first to 1200x1200 and then, for small requests, to 512 on the longest side. The
 * two-argument variant reads a path near its start and scales according to the MediaStore
 * thumbnail kind. Both return null for a missing URL or an unreadable frame, and both release the
 * retriever in a finally block.
 */
package com.dw.core.imageloader;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.dw.core.utils.UriUtils;

import java.util.HashMap;

public class BTThumbnailUtils extends ThumbnailUtils {

    public static Bitmap createVideoThumbnail(String url, int decodeWidth, int decodeHeight, long seekTime) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Network and widevine URLs use the header-map overload; the empty map adds no request
            // headers.
            if (url.trim().toLowerCase().startsWith("http://") || url.trim().toLowerCase().startsWith("https://") || url.trim().toLowerCase().startsWith("widevine://")) {
                retriever.setDataSource(url, new HashMap<String, String>());
            } else {
                Uri uri = Uri.parse(url);
                // URIs that UriUtils.isLocalUri accepts are opened through the application context
                // saved by SimpleImageLoader.init; anything else is passed on as a plain path.
                if (UriUtils.isLocalUri(uri)) {
                    retriever.setDataSource(SimpleImageLoader.getApplicationContext(), uri);
                } else {
                    retriever.setDataSource(url);
                }
            }
            // seekTime is in milliseconds while getFrameAtTime takes microseconds, hence the
            // factor 1000. OPTION_CLOSEST_SYNC returns the nearest sync frame, which may lie a
            // little before or after that time.
            bitmap = retriever.getFrameAtTime(seekTime * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (RuntimeException e) {
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }

        if (bitmap == null) {
            return null;
        }

        boolean needScale = false;
        int originalWidth = bitmap.getWidth();
        int originalHeight = bitmap.getHeight();
        int targetWidth = 0;
        int targetHeight = 0;
        // frames larger than 1200x1200 are fitted into 1200x1200
        if (originalWidth * originalHeight > 1200 * 1200) {
            // The fitted size replaces the original only when both dimensions are positive, but
            // needScale is set either way.
            int[] fitInSize = BitmapUtils.getFitInSize(originalWidth, originalHeight, 1200, 1200);
            if (fitInSize[0] > 0 && fitInSize[1] > 0) {
                originalWidth = fitInSize[0];
                originalHeight = fitInSize[1];
            }
            needScale = true;
        }

        Bitmap resultBitmap;
        // A small requested area caps the longest side at 512. For example, a 1280x720 frame
        // (under 1200x1200 in area, so not fitted) with a 300x300 request gets scale 512/1280 =
        // 0.4 and becomes 512x288.
        if (decodeWidth * decodeHeight < 512 * 512) {
            if (Math.max(originalWidth, originalHeight) <= 512) {
                return bitmap;
            }
            float scale = 512f / Math.max(originalWidth, originalHeight);
            targetWidth = Math.round(originalWidth * scale);
            targetHeight = Math.round(originalHeight * scale);
            resultBitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
            // createScaledBitmap can return its source when the size is unchanged, so the source
            // is recycled only when a new bitmap was produced.
            if (resultBitmap != bitmap) {
                bitmap.recycle();
            }
        } else if (needScale) {
            targetWidth = originalWidth;
            targetHeight = originalHeight;
            resultBitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
            if (resultBitmap != bitmap) {
                bitmap.recycle();
            }
        } else {
            resultBitmap = bitmap;
        }
        return resultBitmap;
    }

    public static Bitmap createVideoThumbnail(String url, int nType) {
        if (null == url)
            return null;
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(url);
            // The position is 50 microseconds, so this is essentially the first sync frame.
            bitmap = retriever.getFrameAtTime(50, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (IllegalArgumentException ex) {
        } catch (RuntimeException ex) {
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (null == bitmap) {
            return null;
        }

        // MINI_KIND keeps the aspect ratio and caps the longest side at 512, for example 1920x1080
        // becomes 512x288.
        if (nType == MediaStore.Images.Thumbnails.MINI_KIND) {

            // Scale down the bitmap if it's too large.
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int max = Math.max(width, height);
            if (max > 512) {
                float scale = 512f / max;
                int w = Math.round(scale * width);
                int h = Math.round(scale * height);
                bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
            }

        } else if (nType == MediaStore.Images.Thumbnails.MICRO_KIND) {
            // MICRO_KIND crops and scales to 96x96, and OPTIONS_RECYCLE_INPUT lets ThumbnailUtils
            // recycle the full frame. Any other kind returns the frame unscaled.
            bitmap = extractThumbnail(bitmap,
                    96,
                    96, OPTIONS_RECYCLE_INPUT);

        }

        return bitmap;
    }
}
