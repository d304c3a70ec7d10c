/*
 * Recognises video files by extension or, for content Uris without one, by MIME type, and turns
 * them into a thumbnail bitmap drawable through BTThumbnailUtils. It keeps no per-image state, so
 * reset does nothing and getFormat always reports JPG.
 */
package com.dw.core.imageloader.decoder;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;

import com.dw.core.imageloader.BTThumbnailUtils;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.request.Request2;
import com.dw.core.utils.FileUtils;

import java.io.FileNotFoundException;

public class VideoThumbnailDecoder implements Decoder<BitmapDrawable> {

    @Override
    public int getFormat() {
        return ImageFormat.JPG;
    }

    @Override
    public boolean isSupport(Uri uri, Request2 request2) throws FileNotFoundException {
        if (uri == null) {
            return false;
        }
        String uriStr = uri.toString();
        String fileType = FileUtils.getFileType(uriStr);
        // For a content Uri with no file type in its string the resolver's MIME type decides: any
        // type containing video, mp4, avi or wmv, such as video/mp4, is accepted, and an empty or
        // missing type is rejected.
        if (uriStr.startsWith("content://") && fileType == null) {
            Context context = SimpleImageLoader.getApplicationContext();
            ContentResolver resolver = context.getContentResolver();
            String mimeType = resolver.getType(uri);
            if (!TextUtils.isEmpty(mimeType)) {
                if (mimeType.contains("video") || mimeType.contains("mp4") || mimeType.contains("avi") || mimeType.contains("wmv")) {
                    return true;
                }
            }
            return false;
        }
        // Every other Uri is judged by its file type alone, compared ignoring case, so .MP4
        // matches as well as .mp4.
        return fileType != null && (fileType.equalsIgnoreCase(".mp4") || fileType.equalsIgnoreCase(".avi") || fileType.equalsIgnoreCase(".wmv"));
    }

    @Override
    public BitmapDrawable decode(Uri uri, Request2 request2) {
        // With no request the thumbnail is taken at a 0 by 0 size and time 0.
        int width = 0;
        int height = 0;
        long timeMs = 0;
        if (request2 != null) {
            timeMs = request2.getTimeMs();
            width = request2.getWidth();
            height = request2.getHeight();
        }
        Bitmap bitmap = null;
        try {
            bitmap = BTThumbnailUtils.createVideoThumbnail(uri.toString(), width, height, timeMs);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        if (bitmap == null) {
            return null;
        }
        Resources res = SimpleImageLoader.getApplicationContext().getResources();
        return new BitmapDrawable(res, bitmap);
    }

    @Override
    public void reset() {

    }

    @Override
    public String getDescription() {
        return "VideoThumbnailDecoder";
    }
}
