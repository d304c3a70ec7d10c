/*
 * Maps an image request to two local file paths under one cache directory, one for the downloaded
 * original and one for the processed result. Names are MD5 digests: of the URI for the original,
 * and of request.generateKey() for the result. Both lookups share the originalCachePath field.
 * getOriginalCacheFilePath resets and records it, and getResultCacheFilePath reuses its suffix, so
 * for a given request the original path must be asked for first, or the result name takes its
 * suffix from whatever the previous call left.
 */
package com.dw.core.imageloader.interceptor;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.dw.core.imageloader.ImageCacheMgr;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.request.Request2;
import com.dw.core.utils.FileUtils;
import com.dw.core.utils.MD5Digest;
import com.dw.core.utils.UriUtils;

import java.io.File;

/**
 * 默认的 ICacheInterceptor 实现类
 */
public class DefaultCacheInterceptor implements ICacheInterceptor {

    /**
     * Reset on each original-path lookup and set only when a remote URI gets a cache file name; it
     * stays null for resource, file, video and failed cases.
     */
    private String originalCachePath;

    @Override
    public String getOriginalCacheFilePath(Request2 request) {
        // 置空
        originalCachePath = null;
        if (request == null || request.getUri() == null) {
            return null;
        }

        if (UriUtils.isResourceUri(request.getUri())) {
            return null;
        } else if (UriUtils.isFileUri(request.getUri())) {
            // Local files are read in place, so the path is the URI string itself and no cache
            // name is recorded.
            return request.getUri().toString();
        } else {
            final File cacheDir = getDefaultCacheDir(SimpleImageLoader.getApplicationContext());
            try {
                String fileSuffixName = FileUtils.getFileType(request.getUri().toString());
                // A URI with no detectable extension is cached as .jpg, while .mp4 and .avi URIs
                // get no original cache at all.
                if (TextUtils.isEmpty(fileSuffixName)) {
                    fileSuffixName = ".jpg";
                } else if (".mp4".equalsIgnoreCase(fileSuffixName) || ".avi".equalsIgnoreCase(fileSuffixName)) {
                    return null;
                }
                String newFileName = new MD5Digest().md5crypt(request.getUri().toString()) + fileSuffixName;
                // 记录原始 key 对应文件的路径，结果缓存沿用其后缀
                originalCachePath = new File(cacheDir, newFileName).getAbsolutePath();
                return originalCachePath;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    @Override
    public String getResultCacheFilePath(Request2 request) {
        if (request == null || request.getUri() == null) {
            return null;
        }
        if (UriUtils.isResourceUri(request.getUri())) {
            return null;
        } else {
            final File cacheDir = getDefaultCacheDir(SimpleImageLoader.getApplicationContext());
            try {
                String fileSuffixName;
                // With no recorded original path, the suffix comes from the URI. Otherwise
                // everything from the last '.' is taken, e.g. a path ending in ab12.png gives
                // .png.
                if (TextUtils.isEmpty(originalCachePath)) {
                    fileSuffixName = FileUtils.getFileType(request.getUri().toString());
                } else {
                    int dotIndex = originalCachePath.lastIndexOf('.');
                    if (dotIndex >= 0) {
                        fileSuffixName = originalCachePath.substring(dotIndex);
                    } else {
                        fileSuffixName = null;
                    }
                }
                // Video results and GIF thumbnails are stored under .jpg instead of their own
                // suffix.
                if (".mp4".equalsIgnoreCase(fileSuffixName)
                        || ".avi".equalsIgnoreCase(fileSuffixName)
                        || (".gif".equalsIgnoreCase(fileSuffixName) && request.isThumbnail())) {
                    fileSuffixName = ".jpg";
                }
                // An underscore goes before the suffix, e.g. <md5>_.png; a null suffix is
                // concatenated as the text null.
                String newFileName = new MD5Digest().md5crypt(request.generateKey()) + "_" + fileSuffixName;
                return new File(cacheDir, newFileName).getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * 获取默认的缓存文件夹
     */
    public static File getDefaultCacheDir(Context context) {
        // Tries the configured path first. If none is set, it uses ImageCache under the external
        // cache dir when storage is emulated and that dir exists, and otherwise ImageCache under
        // the internal cache dir. The directory is not created here.
        File directory = null;

        final String imageCacheDirPath = ImageCacheMgr.getInstance().getImageCacheDirPath();
        if (!TextUtils.isEmpty(imageCacheDirPath)) {
            directory = new File(imageCacheDirPath);
        }
        if (directory == null) {
            // 尝试使用模拟的外部存储
            boolean externalStorageEmulated = false;
            try {
                // An exception here is swallowed and treated as not emulated, so the lookup falls
                // through to the internal cache dir.
                externalStorageEmulated = Environment.isExternalStorageEmulated();
            } catch (Exception ignored) {
            }
            if (externalStorageEmulated) {
                // 外部缓存目录下的 ImageCache 文件夹
                File imageCacheDir = context.getExternalCacheDir();
                if (imageCacheDir != null) {
                    directory = new File(imageCacheDir, "ImageCache");
                }
            }
        }
        if (directory == null) {
            directory = new File(context.getCacheDir(), "ImageCache");
        }
        return directory;
    }
}
