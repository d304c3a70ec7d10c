/*
 * Downloads overlay ad images into a local cache and announces when each image is ready.
 * downloadOptOverlay resolves the local file, preferring the creative image over the plain image
 * URL. If the file already exists, it posts a ready message at once; otherwise it starts one async
 * download per bid/aid key. downloadStates records which keys are in flight. Ready notices go
 * through DWMessageLoopMgr under MSG_OVERLAY_DOWNLOAD, with the caller's who as msg.what, so
 * listeners filter by page.
 */
package com.dw.btime.overlay;

import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.mgr.DWMessageLoopMgr;
import com.dw.btime.config.overlay.BTBaseOverlayLogHelper;
import com.dw.btime.dto.overlay.AdBaseOverlay;
import com.dw.btime.dto.overlay.OptAdOverlay;
import com.dw.btime.module.qbb_fun.imageloader.DWImageUrlUtil;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.core.utils.MD5Digest;
import com.dw.core.utils.V;
import com.dw.core.utils.download.DownloadItem;
import com.dw.core.utils.download.DownloadUtils;
import com.dw.core.utils.download.OnDownloadListener;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

public class OptOverlayMgr {
    public static final String MSG_OVERLAY_DOWNLOAD = "msg_overlay_download";
    private static OptOverlayMgr instance;
    /**
     * Maps createOverlayKey to true while a download runs and false once it ends. It is null until
     * the first setDownloading call and again after deleteAll.
     */
    private volatile HashMap<String, Boolean> downloadStates;

    public static OptOverlayMgr getInstance() {
        if (instance == null) {
            instance = new OptOverlayMgr();
        }
        return instance;
    }

    /**
     * Clearing forgets in-flight flags, so a later request can start a second download for a key
     * that is still running.
     */
    public void deleteAll() {
        if (downloadStates != null) {
            downloadStates.clear();
            downloadStates = null;
        }
    }

    /**
     * Returns true only when the key maps to a true value. A null overlay, a missing key or a null
     * value all read as not downloading.
     */
    private boolean isDownloading(OptAdOverlay optAdOverlay) {
        if (optAdOverlay != null) {
            String key = createOverlayKey(optAdOverlay);
            if (downloadStates != null && downloadStates.containsKey(key)) {
                return downloadStates.get(key) != null && V.tb(downloadStates.get(key));
            }
        }
        return false;
    }

    /**
     * who is used both to pick the log page name and as msg.what in the ready message.
     */
    public void downloadOptOverlay(final OptAdOverlay optAdOverlay, int who) {
        if (optAdOverlay == null) {
            return;
        }
        String pageName = BTBaseOverlayLogHelper.getPageName(who);
        // A null bid logs error "8" with bid 0 and stops, sending neither a download nor a
        // message.
        if (optAdOverlay.getBid() == null) {
            BTBaseOverlayLogHelper.logOverlayError(pageName,
                    optAdOverlay.getLogTrackInfo(),
                    "8",
                    0,
                    V.toLong(optAdOverlay.getAid()));
            return;
        }
        // Whenever getCreativeImg() is non-null, its data alone decides the file, even if
        // getImgUrl() is also set.
        boolean isCreative = optAdOverlay.getCreativeImg() != null;
        String path = getOverlayPath(optAdOverlay, isCreative);
        // An empty path means there is no usable image data, so nothing happens.
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (!file.exists()) {
                // If a download for the same key is already running, this call is dropped and
                // sends no message of its own.
                if (!isDownloading(optAdOverlay)) {
                    downloadImage(optAdOverlay, who, isCreative);
                }
            } else {
                sendDownloadMessage(optAdOverlay, who);
            }
        }
    }

    /**
     * Resolves the source and target again and skips files that already exist. It marks the key
     * before the async download starts.
     */
    private void downloadImage(OptAdOverlay optAdOverlay, int who, boolean isCreative) {
        if (optAdOverlay == null) {
            return;
        }
        String imgData = null;
        if (isCreative) {
            if (optAdOverlay.getCreativeImg() != null) {
                imgData = optAdOverlay.getCreativeImg().getImgData();
            }
        } else {
            if (optAdOverlay.getImgUrl() != null) {
                imgData = optAdOverlay.getImgUrl().getImgData();
            }
        }
        if (TextUtils.isEmpty(imgData)) {
            return;
        }
        String[] res = resolveImagePaths(imgData);
        // res[0] is the source URL and res[1] the local file. If either is missing, the method
        // stops before any flag is set.
        if (res == null || TextUtils.isEmpty(res[0]) || TextUtils.isEmpty(res[1])) {
            return;
        }
        if (TextUtils.isEmpty(res[1])) {
            return;
        }
        File file = new File(res[1]);
        if (file.exists()) {
            return;
        }
        final long bid = V.toLong(optAdOverlay.getBid());
        final long aid = V.toLong(optAdOverlay.getAid());
        // The flag is set before downloadAsync so that repeat requests arriving mid-download are
        // filtered by isDownloading.
        setDownloading(optAdOverlay, true);
        final long startTime = System.currentTimeMillis();
        DownloadItem item = new DownloadItem(res[0], res[1], false, new OnDownloadListener() {
            String pageName = BTBaseOverlayLogHelper.getPageName(who);

            @Override
            public void onProgress(String path, int current, int total) {

            }

            @Override
            public void onError(String path, String error) {
                // Clearing the flag on failure lets a later request retry; the failure is logged
                // as "7".
                setDownloading(optAdOverlay, false);
                BTBaseOverlayLogHelper.logOverlayError(pageName,
                        optAdOverlay.getLogTrackInfo(),
                        "7",
                        bid,
                        aid);
            }

            @Override
            public void onDownload(int retResult, boolean isSource, Bitmap bm, String localPath) {
                setDownloading(optAdOverlay, false);
                // The message goes out only if the download finishes within 2000 ms. For example,
                // a download started at t that finishes at t+1500 sends it, while one finishing at
                // t+2500 logs "6" instead. A later downloadOptOverlay call sends the message once
                // it finds the file on disk.
                if (System.currentTimeMillis() - startTime < 2000) {
                    sendDownloadMessage(optAdOverlay, who);
                } else {
                    BTBaseOverlayLogHelper.logOverlayError(pageName,
                            optAdOverlay.getLogTrackInfo(),
                            "6",
                            bid,
                            aid);
                }
            }
        });
        DownloadUtils.downloadAsync(item);
    }

    private void sendDownloadMessage(final OptAdOverlay optAdOverlay, final int who) {
        // Posted through the application handler; the overlay travels as msg.obj.
        LifeApplication.mHandler.post(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.obj = optAdOverlay;
                msg.what = who;
                DWMessageLoopMgr.getMessageLooper().sendMessage(OptOverlayMgr.MSG_OVERLAY_DOWNLOAD, msg);
            }
        });
    }

    private void setDownloading(OptAdOverlay optAdOverlay, boolean isDownloading) {
        if (optAdOverlay != null) {
            String key = createOverlayKey(optAdOverlay);
            if (downloadStates == null) {
                // The map is created lazily. Entries are overwritten rather than removed, so it
                // keeps one entry per key until deleteAll.
                downloadStates = new HashMap<String, Boolean>();
            }
            downloadStates.remove(key);
            downloadStates.put(key, isDownloading);
        }
    }

    /**
     * Returns only the local path (res[1]). It returns null for a null overlay, a missing image
     * object for the chosen kind, or empty image data.
     */
    public String getOverlayPath(AdBaseOverlay optAdOverlay, boolean isCreative) {
        if (optAdOverlay == null) {
            return null;
        }
        if (isCreative) {
            if (optAdOverlay.getCreativeImg() != null) {
                String[] res = resolveImagePaths(optAdOverlay.getCreativeImg().getImgData());
                return res != null ? res[1] : null;
            }
        } else {
            if (optAdOverlay.getImgUrl() != null) {
                String[] res = resolveImagePaths(optAdOverlay.getImgUrl().getImgData());
                return res != null ? res[1] : null;
            }
        }
        return null;
    }

    private String[] resolveImagePaths(String src) {
        if (TextUtils.isEmpty(src)) {
            return null;
        }
        String[] res = new String[2];
        if (FileItem.isUrlRes(src)) {
            res[0] = src;
            int i = src.lastIndexOf('.');
            String suffix = "";
            if (i >= 0) {
                suffix = src.substring(i);
            }
            res[1] = FileConfig.getOverlayCacheDir() + File.separator;
            try {
                MD5Digest md5Digest = new MD5Digest();
                res[1] += md5Digest.md5crypt(src);
                res[1] += suffix;
            } catch (NoSuchAlgorithmException e) {
                // Without MD5, the raw URL is appended in place of the hash.
                res[1] += src;
            }
        } else {
            // Non-URL data is read as file data. If getLargeImageUrl returns null, both slots stay
            // null, and callers treat that as no image.
            String[] tmp = DWImageUrlUtil.getLargeImageUrl(FileDataUtils.createFileData(src));
            if (tmp != null) {
                res[0] = tmp[0];
                res[1] = tmp[1];
            }
        }
        return res;
    }

    /**
     * A null overlay gives "-1_0". A null bid or aid falls back to -1 or 0 through V.tl, and bid
     * 12 with aid 345 gives "12_345".
     */
    public static String createOverlayKey(OptAdOverlay optAdOverlay) {
        long bid = -1;
        long aid = 0;
        if (optAdOverlay != null) {
            bid = V.tl(optAdOverlay.getBid(), -1L);
            aid = V.tl(optAdOverlay.getAid(), 0L);
        }
        return createOverlayKey(bid, aid);
    }

    public static String createOverlayKey(long bid, long aid) {
        return bid + "_" + aid;
    }
}
