/*
 * Returns a cached thumbnail bitmap for path at the given size. On a cache miss it starts an async
 * load into target, passing defPath as well, and returns null. An empty path returns null and
 * loads nothing.
 */
package com.dw.btime.config.music;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.request.RequestManager;
import com.dw.core.imageloader.request.target.ITarget;

public class BBMusicThumbLoader {
    public static Bitmap loadThumb(String path, String defPath, int width, int height, ITarget<Drawable> target) {
        if (TextUtils.isEmpty(path))
            return null;

        Bitmap bitmap = ImageLoaderUtil.getCacheBitmap(SimpleImageLoader.with((Activity)null), path, width, height, 0, 2);
        if (bitmap == null) {
            ImageLoaderUtil.loadImage(SimpleImageLoader.with((Activity)null), defPath, path, 2, width, height, target, RequestManager.generateRequestTag());
        }
        return bitmap;
    }
}
