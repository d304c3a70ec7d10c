/*
 * Produces a video thumbnail drawable sized from the request and from the video's own frame size.
 * decode reads the request's time, width and height, then looks up media info for rotation and
 * frame size. It scales and caps the target size, then extracts one frame either with
 * BTThumbnailUtils or with TThumbGenerator, whose result is rotated afterwards. Failures along the
 * way, including running out of memory, end in a null return.
 */
package com.dw.btime.module.qbb_fun.imageloader.decoder;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.core.imageloader.BTThumbnailUtils;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.decoder.VideoThumbnailDecoder;
import com.dw.core.imageloader.request.Request2;
import com.dw.core.utils.BitmapUtils;
import com.dw.ffwrapper.TMediaInfo;
import com.dw.ffwrapper.TThumbGenerator;

public class MediaVideoThumbnailDecoder extends VideoThumbnailDecoder {
    /**
     * Set once at construction; it picks the extraction path for every decode call.
     */
    private boolean useFfmpeg;
    public MediaVideoThumbnailDecoder(boolean useFfmpeg) {
        this.useFfmpeg = useFfmpeg;
    }

    @Override
    public BitmapDrawable decode(Uri uri, Request2 request) {
        Bitmap b = null;
        long timeMs = 0;
        int vw = 0, vh = 0;
        int videoRotation = 0;
        if (request != null) {
            timeMs = request.getTimeMs();
            vw = request.getWidth();
            vh = request.getHeight();
        }

        TMediaInfo mediaInfo = ImageLoaderUtil.getMediaInfo(uri);
        if (mediaInfo != null) {
            videoRotation = mediaInfo.mVideoRotation;
            int w, h;
            // Sizes are worked out in display orientation, so for a 90 or 270 degree video the
            // stored width and height are swapped here.
            if (videoRotation == 90 || videoRotation == 270) {
                w = mediaInfo.mVideoHeight;
                h = mediaInfo.mVideoWidth;
            } else {
                w = mediaInfo.mVideoWidth;
                h = mediaInfo.mVideoHeight;
            }
            if (w == 0) {
                return null;
            }
            // Keeps the video's aspect ratio at the requested width, then clamps both sides to the
            // video size. Example: request width 400 on a 1920x1080 video gives 400*1080/1920 =
            // 225, so the target is 400x225.
            int currentHeight = ((vw * h) / w);
            vw = Math.min(vw, w);
            vh = Math.min(currentHeight, h);
        }

        // Turns the display-oriented size back into stored frame orientation, because frames are
        // extracted unrotated. A 400x711 target for a rotated 1080x1920 frame becomes 711x400 here
        // and is rotated back later.
        if (videoRotation == 90 || videoRotation == 270) {
            int tempVw = vw;
            vw = vh;
            vh = tempVw;
        }

        boolean needCompress = false;
        int sourceSize = vw * vh;
        // Caps the pixel area at 1200x1200. The fitted size is used only when both returned sides
        // are positive.
        if (sourceSize > 1200 * 1200) {
            needCompress = true;
        }
        if (needCompress) {
            int[] size = BitmapUtils.getFitInSize(vw, vh, 1200, 1200);
            if (size[0] > 0 && size[1] > 0) {
                vw = size[0];
                vh = size[1];
            }
        }

        // A missing or non-positive time is replaced by 50 ms.
        if (timeMs <= 0) {
            timeMs = 50;
        }

        try {
            if (!useFfmpeg) {
                b = BTThumbnailUtils.createVideoThumbnail(uri.toString(), vw, vh, timeMs);
            } else {
                //视频方向取自mediainfo，生成缩略图后再按该方向旋转
                try {
                    TThumbGenerator generator = new TThumbGenerator();
                    try {
                        generator.init(uri.toString(), vw, vh, true);
                        b = generator.generateThumbnail(timeMs);
                    } finally {
                        // Runs even if init or generation throws, so the generator is released on
                        // every path.
                        generator.uninit();
                    }
                    // If rotate throws, the unrotated bitmap is still returned.
                    try {
                        if (videoRotation == 90 || videoRotation == 270) { //视频需要旋转
                            Bitmap out = BitmapUtils.rotate(b, videoRotation);
                            if (out != null) {
                                b = out;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        if (b == null) {
            return null;
        }
        // The drawable is built with the application's resources, so it takes the app's display
        // density.
        Resources resource = SimpleImageLoader.getApplicationContext().getResources();
        return new BitmapDrawable(resource, b);
    }
}
