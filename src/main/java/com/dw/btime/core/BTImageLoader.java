/*
 * Builds image loader requests from either a source string or a FileItem, resolving each into a
 * download URL and a path for the cached original. loadMineButtonIcon builds and sends a request
 * directly. loadImageFitFace resolves the URL and path the same way. When both exist and the item
 * has no face rectangle yet, it runs face detection on a background executor over the cached file,
 * first downloading the file synchronously if it is missing. computeFaceRect merges the detected
 * faces into one rectangle in 0..1 fractions, which is stored in item.rectF before the item is
 * passed to loadImage.
 */
package com.dw.btime.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.text.TextUtils;
import android.widget.ImageView;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.base_library.helper.BTExecutorService;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.DownloadMgr;
import com.dw.btime.fd.FDMgr;
import com.dw.btime.module.qbb_fun.imageloader.CustomOriginalCacheInterceptor;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.parent.utils.ImageUrlUtil;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.core.imageloader.request.Request2;
import com.dw.core.imageloader.request.RequestManager;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.MD5Digest;
import com.dw.core.utils.download.DownloadItem;
import com.dw.core.utils.download.DownloadUtils;
import com.dw.core.utils.download.OnDownloadListener;
import com.dw.fd.TFace;
import com.dw.fd.TFaceResult;

import java.io.File;

public class BTImageLoader extends ImageLoaderUtil {

    /**
     * 加载我的界面按钮上的小图标
     *
     * @param requestManager
     * @param file
     * @param width
     * @param height
     * @param imageview
     */
    public static void loadMineButtonIcon(RequestManager requestManager, String file,
                                          int width, int height, ImageView imageview) {
        // With no manager nothing is requested, so imageview keeps what it shows.
        if (requestManager == null) {
            return;
        }
        String url = null;
        String tmpPath = null;
        // A URL is used as is, with a cache path from DownloadMgr. Any other string is parsed into
        // FileData and turned into a fit-in URL and cache path pair for width and height. If that
        // pair is null, url and tmpPath stay null and the request is still built.
        if (!TextUtils.isEmpty(file)) {
            if (FileItem.isUrlRes(file)) {
                url = file;
                tmpPath = DownloadMgr.generateDstImage(file);
            } else {
                FileData fileData = FileDataUtils.createFileData(file);
                String[] fileUrl = ImageUrlUtil.getFitInImageUrl(fileData, width, height, true, false);
                if (fileUrl != null) {
                    //非网络资源，需要自己手动生成原图缓存路径
                    url = fileUrl[0];
                    tmpPath = fileUrl[1];
                }
            }

            CustomOriginalCacheInterceptor cacheInterceptor = new CustomOriginalCacheInterceptor(tmpPath);

            Request2 request = requestManager.load(url)
                    .addCacheInterceptor(cacheInterceptor);
            // Each request gets a freshly generated tag.
            request.setRequestTag(RequestManager.generateRequestTag());

            // Fit-in sizing is applied only when both dimensions are positive.
            if (width > 0 && height > 0) {
                request.fitIn(width, height);
            }
            request.into(imageview);
        } else {
            // An empty file string still sends a request into imageview instead of returning
            // early.
            requestManager.load("")
                    .into(imageview);
        }

    }

    /**
     * 按照检测出的人脸位置加载图片
     *
     * @param context 上下文对象
     * @param item    {@link FileItem}
     * @param target  {@link ITarget}
     */
    public static void loadImageFitFace(final Context context, final FileItem item, final ITarget target) {
        if (item == null) {
            return;
        }
        String originalPath = null;
        String picUrl = null;
        // There are three sources. An explicit URL gets a temp-cache path named by its MD5 plus
        // ".jpg". Remote gsonData gets a fit-in URL and path from the display size and the square
        // flag. A local file gets its existing path but no URL. A hashing exception leaves
        // originalPath null.
        if (!TextUtils.isEmpty(item.url)) {
            try {
                picUrl = item.url;
                MD5Digest digest = new MD5Digest();
                String file = digest.md5crypt(picUrl);
                originalPath = FileConfig.getTmpCacheDir() + File.separator + file + ".jpg";
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (!item.local) {
            FileData fileData = FileDataUtils.createFileData(item.gsonData);
            if (fileData != null) {
                String[] urlArray = ImageUrlUtil.getFitInImageUrl(fileData, item.displayWidth, item.displayHeight, true, item.isSquare);
                if (urlArray != null) {
                    picUrl = urlArray[0];
                    originalPath = urlArray[1];
                }
            }
        } else {
            LocalFileData localFileData = FileDataUtils.createLocalFileData(item.gsonData);
            if (localFileData != null) {
                originalPath = localFileData.getExistFilePath();
            }
        }

        // Detection is skipped when the URL or path is missing, which covers every local file. It
        // is also skipped when rectF is already set, so a rectangle from an earlier call is
        // reused.
        if (TextUtils.isEmpty(originalPath) || TextUtils.isEmpty(picUrl) || item.rectF != null) {
            loadImage(context, item, target);
            return;
        }

        final String path = originalPath, url = picUrl;
        // Detection and any download run off the calling thread, so loadImage may be called on a
        // background thread.
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(path);
                if (file.exists()) {
                    // The same bound, 480, goes to the detector and to getFitInSize, and
                    // computeFaceRect divides by the resulting realSize.
                    TFaceResult tFaceResult = FDMgr.detectFaceSync(path, 480);
                    if (tFaceResult != null && tFaceResult.faces != null && tFaceResult.faces.size() > 0) {
                        //识别到人脸
                        int[] oriSize = BTBitmapUtils.getImageSize(path, true);
                        int[] realSize = BTBitmapUtils.getFitInSize(oriSize[0], oriSize[1], 480, 480);
                        // A zero dimension skips the rectangle and falls through to the plain
                        // loadImage below.
                        if (realSize[0] > 0 && realSize[1] > 0) {
                            item.rectF = computeFaceRect(tFaceResult, realSize);
                            loadImage(context, item, target);
                            return;
                        }
                    }
                    loadImage(context, item, target);
                } else {
                    // The missing original is downloaded synchronously to path on this background
                    // thread, and onDownload repeats the detection on the downloaded file.
                    DownloadItem downloadItem = new DownloadItem(url, path, false,
                            new OnDownloadListener() {

                                @Override
                                public void onProgress(String url, int total, int current) {

                                }

                                @Override
                                public void onError(String url, String errString) {

                                }

                                @Override
                                public void onDownload(int errCode, boolean bmpCache, Bitmap downloadBmp,
                                                       String path) {
                                    // This path is the callback's parameter and shadows the outer
                                    // path.
                                    File file = new File(path);
                                    if (file.exists()) {
                                        TFaceResult tFaceResult = FDMgr.detectFaceSync(path, 480);
                                        if (tFaceResult != null && tFaceResult.faces != null && tFaceResult.faces.size() > 0) {
                                            //识别到人脸
                                            int[] oriSize = BTBitmapUtils.getImageSize(path, true);
                                            int[] realSize = BTBitmapUtils.getFitInSize(oriSize[0], oriSize[1], 480, 480);
                                            if (realSize[0] > 0 && realSize[1] > 0) {
                                                item.rectF = computeFaceRect(tFaceResult, realSize);
                                                loadImage(context, item, target);
                                                return;
                                            }
                                        }
                                    }
                                    // Reached when the file is absent, no faces were found or the
                                    // size was zero; the item is loaded without rectF.
                                    loadImage(context, item, target);
                                }
                            });
                    DownloadUtils.downloadSync(downloadItem);
                }
            }
        });
    }

    /**
     * Takes the union bounding box of all non-null face rectangles, clamps it to realSize and
     * divides by realSize to get fractions. Example: faces (10,20,110,120) and (50,10,200,100)
     * with realSize 400x300 give pixels (10,10,200,120) and the fraction rectangle 0.025, 0.033,
     * 0.5, 0.4.
     */
    private static RectF computeFaceRect(TFaceResult tFaceResult, int[] realSize) {
        RectF rectF = new RectF();

        int minX = -1;
        int minY = -1;
        int maxX = -1;
        int maxY = -1;
        for (TFace tFace : tFaceResult.faces) {
            if (tFace != null && tFace.rcFace != null) {
                // -1 marks a bound not yet set, so the first valid face initializes all four
                // bounds.
                if (minX == -1) {
                    minX = tFace.rcFace.left;
                } else {
                    if (minX > tFace.rcFace.left) {
                        minX = tFace.rcFace.left;
                    }
                }
                if (minY == -1) {
                    minY = tFace.rcFace.top;
                } else {
                    if (minY > tFace.rcFace.top) {
                        minY = tFace.rcFace.top;
                    }
                }
                if (maxX == -1) {
                    maxX = tFace.rcFace.right;
                } else {
                    if (maxX < tFace.rcFace.right) {
                        maxX = tFace.rcFace.right;
                    }
                }
                if (maxY == -1) {
                    maxY = tFace.rcFace.bottom;
                } else {
                    if (maxY < tFace.rcFace.bottom) {
                        maxY = tFace.rcFace.bottom;
                    }
                }
            }
        }
        // Clamping keeps the mins at or above 0 and the maxes within the image, so the fractions
        // below stay at or under 1.
        minX = minX < 0 ? 0 : minX;
        minY = minY < 0 ? 0 : minY;
        maxX = maxX > realSize[0] ? realSize[0] : maxX;
        maxY = maxY > realSize[1] ? realSize[1] : maxY;

        rectF.left = minX * 1.0f / realSize[0];
        rectF.top = minY * 1.0f / realSize[1];
        rectF.right = maxX * 1.0f / realSize[0];
        rectF.bottom = maxY * 1.0f / realSize[1];
        return rectF;
    }

}
