/*
 * Starts a background download of an image file into a local cache path, ignoring the outcome. URL
 * resources download as they are, into the thumbnail cache under the MD5 of the URL plus its
 * extension. Other inputs are turned into file data, and DWImageUrlUtil gives a URL and a file
 * name scaled to the requested size. An empty input, or an empty URL or name, stops before any
 * download starts.
 */
package com.dw.btime.engine;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.module.qbb_fun.imageloader.DWImageUrlUtil;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.core.utils.MD5Digest;
import com.dw.core.utils.download.DownloadItem;
import com.dw.core.utils.download.DownloadUtils;
import com.dw.core.utils.download.OnDownloadListener;

import java.io.File;
import java.security.NoSuchAlgorithmException;

@Deprecated
public class DownloadMgr {

    public static void downloadFile(String url, int width, int height) {
        String finalUrl = null;
        String fileName = null;
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (FileItem.isUrlRes(url)) {
            finalUrl = url;
            fileName = generateDstImage(finalUrl);
        } else {
            // Element 0 is used as the download URL and element 1 as the local file name. A null
            // result leaves both null, and the method returns below.
            final String[] scaleUrls = DWImageUrlUtil.getFitInImageUrl(FileDataUtils.createFileData(url), width, height, true, false);
            if(scaleUrls != null) {
                finalUrl = scaleUrls[0];
                fileName = scaleUrls[1];
            }
        }

        if(TextUtils.isEmpty(finalUrl) || TextUtils.isEmpty(fileName)) {
            return;
        }

        // The listener's callbacks are all empty, so the caller gets no progress, result or error.
        DownloadUtils.downloadAsync(new DownloadItem(finalUrl, fileName, false, new OnDownloadListener() {
            @Override
            public void onProgress(String url, int offset, int length) {

            }

            @Override
            public void onDownload(int httpCode, boolean success, Bitmap bm, String fileName) {

            }

            @Override
            public void onError(String url, String msg) {

            }
        }));
    }

    public static String generateDstImage(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String dstPath = null;
        // The extension is everything from the last dot on. For example, ".../a/b.jpg" gives the
        // path cacheDir/md5(url).jpg.
        int pos = url.lastIndexOf('.');
        String extName = "";
        if (pos >= 0) {
            extName = url.substring(pos);
        }
        dstPath = FileConfig.getThumbnailCacheDir() + File.separator;
        try {
            MD5Digest md5Digest = new MD5Digest();
            dstPath += md5Digest.md5crypt(url);
            dstPath += extName;
        } catch (NoSuchAlgorithmException e) {
            // If MD5 is unavailable, the raw URL itself is appended to the cache directory.
            dstPath += url;
        }

        return dstPath;
    }


}
