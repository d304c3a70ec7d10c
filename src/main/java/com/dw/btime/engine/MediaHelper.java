/*
 * Moves stored media references over to media-store ids, asks the system media scanner to index
 * image and video files in public folders, checks whether picked media still exist, and saves
 * photos and videos to the media store. The one-off move reads every cloud file from two DAOs and
 * the cloud-file map, resolves each path or uri to an id through MediaStoreMgr, and flushes
 * results in batches. Progress, a retry counter and a done flag live in MediaStoreMgr, so an
 * interrupted run resumes on a later call. Save requests run on BTExecutorService and post their
 * confirmation tip back through MyApplication.mHandler.
 */
package com.dw.btime.engine;

import android.content.ContentResolver;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.dw.btime.CommonUI;
import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.base_library.helper.BTExecutorService;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.engine.dao.CloudFileDao;
import com.dw.btime.engine.dao.CloudFileMapDao;
import com.dw.btime.engine.dao.LitClassCloudFileDao;
import com.dw.btime.mediapicker.IImage;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.core.utils.ArrayUtils;
import com.dw.ffwrapper.TMediaInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stateless static helpers; all persistent state belongs to MediaStoreMgr.
 */
public class MediaHelper {

    /**
     * Runs only while the upgrade flag is set, the done flag is not, and fewer than 20 attempts
     * are recorded; every exit logs the collected attributes and the elapsed time as one analytics
     * event.
     */
    public static void transformCloudFileListToMediaStoreIdList() {
        Map<String, String> attrS = new HashMap<>();
        boolean upgradeDataTransform = MediaStoreMgr.getInstance().getUpgradeDataTransform();
        attrS.put("upgradeDataTransform", String.valueOf(upgradeDataTransform));
        boolean pathToIdDone = MediaStoreMgr.getInstance().isPathToIdDone();
        int maxCount = MediaStoreMgr.getInstance().getUpgradeMaxCount();
        attrS.put("hasDone", String.valueOf(pathToIdDone));
        attrS.put("maxCount", String.valueOf(maxCount));
        AliAnalytics.logDev("MeidaHelper", "upgrade_media_start", attrS);
        long cost = System.currentTimeMillis();
        if (upgradeDataTransform && !pathToIdDone && maxCount < 20) {
            // The counter is stored before any work, so a run that throws still uses up one of the
            // 20 attempts.
            maxCount++;
            MediaStoreMgr.getInstance().setUpgradeMaxCount(maxCount);
            try {
                List<CloudFileMapDTO> allMapFileList = CloudFileMapDao.Instance().queryList();
                List<CloudFile> cloudFileList = new ArrayList<>();
                // Regular and LitClass cloud files go into one list, and the saved resume index
                // counts positions in this combined order.
                ArrayList<CloudFile> cloudFiles = CloudFileDao.Instance().queryCloudFile(null);
                if (ArrayUtils.isNotEmpty(cloudFiles)) {
                    cloudFileList.addAll(cloudFiles);
                }

                ArrayList<CloudFile> lcCloudFiles = LitClassCloudFileDao.Instance().queryCloudFile(null);
                if (ArrayUtils.isNotEmpty(lcCloudFiles)) {
                    cloudFileList.addAll(lcCloudFiles);
                }

                attrS.put("cloudFiles", String.valueOf(cloudFileList.size()));
                if (!cloudFileList.isEmpty()) {
                    // resume from the index saved by the previous run
                    int lastIndex = MediaStoreMgr.getInstance().getUpgradeDataIndex();
                    attrS.put("lastIndex", String.valueOf(lastIndex));
                    // Stepping back one means the saved item and the one before it are looked up
                    // again; a saved index of 0 or less starts from the beginning.
                    if (lastIndex - 1 >= 0) {
                        lastIndex -= 1;
                    } else {
                        lastIndex = 0;
                    }
                    Set<String> idSet = new LinkedHashSet<>();
                    List<String> oldPaths = new ArrayList<>();
                    long lastTime = System.currentTimeMillis();
                    int index = 0;
                    // The index counter makes the first batch 101 items and each later batch 100:
                    // starting at 0, the check first sees 100 on the 101st item, and after a reset
                    // to 0 the increment leaves 1.
                    for (int i = lastIndex; i < cloudFileList.size(); i++) {
                        CloudFile mediaCloudFile = cloudFileList.get(i);
                        // Files without a name are skipped but still advance the batch counter,
                        // since the continue jumps past the increment.
                        if (mediaCloudFile.filename == null) {
                            continue;
                        }
                        // With no map entries, the cloud file's own filename is treated as a path;
                        // otherwise only the mapped public locations are resolved.
                        List<CloudFileMapDTO> mapFileList = CloudFileMapDTO.findMapFileList(allMapFileList, mediaCloudFile.filename);
                        if (ArrayUtils.isEmpty(mapFileList)) {
                            BTLog.d("MediaHelper", "transformCloudFileListToMediaStoreIdList: filename = " + mediaCloudFile.filename);
                            // A negative id means the path could not be resolved, so the path is
                            // kept in oldPaths and saved separately.
                            long mediaStoreId = MediaStoreMgr.getMediaStoreIdByPath(mediaCloudFile.filename);
                            BTLog.d("MediaHelper", "transformCloudFileListToMediaStoreIdList: getMediaStoreIdByPath = " + mediaStoreId);
                            if (mediaStoreId >= 0) {
                                idSet.add(String.valueOf(mediaStoreId));
                            } else {
                                oldPaths.add(mediaCloudFile.filename);
                            }
                        } else {
                            for (CloudFileMapDTO mapDTO : mapFileList) {
                                // Each map entry uses its file path when one is present and falls
                                // back to its uri; entries with both empty add nothing.
                                if (!TextUtils.isEmpty(mapDTO.publicFilePath)) {
                                    BTLog.d("MediaHelper", "transformCloudFileListToMediaStoreIdList: publicFilePath = " + mapDTO.publicFilePath);
                                    long mediaStoreId = MediaStoreMgr.getMediaStoreIdByPath(mapDTO.publicFilePath);
                                    BTLog.d("MediaHelper", "transformCloudFileListToMediaStoreIdList: getMediaStoreIdByPath = " + mediaStoreId);
                                    if (mediaStoreId >= 0) {
                                        idSet.add(String.valueOf(mediaStoreId));
                                    } else {
                                        oldPaths.add(mapDTO.publicFilePath);
                                    }
                                } else if (!TextUtils.isEmpty(mapDTO.publicFileUri)) {
                                    BTLog.d("MediaHelper", "transformCloudFileListToMediaStoreIdList: publicFileUri = " + mapDTO.publicFileUri);
                                    long mediaStoreId = MediaStoreMgr.getMediaStoreIdByUri(Uri.parse(mapDTO.publicFileUri));
                                    BTLog.d("MediaHelper", "transformCloudFileListToMediaStoreIdList: getMediaStoreIdByUri = " + mediaStoreId);
                                    if (mediaStoreId >= 0) {
                                        idSet.add(String.valueOf(mediaStoreId));
                                    } else {
                                        oldPaths.add(mapDTO.publicFileUri);
                                    }
                                }
                            }
                        }
                        // Flushing here and recording the index lets an interrupted run resume
                        // near this point instead of from the start; fresh collections keep each
                        // batch from being saved twice.
                        if (index >= 100) {
                            attrS.put("idList-" + i, String.valueOf(idSet.size()));
                            attrS.put("failList-" + i, String.valueOf(oldPaths.size()));
                            attrS.put("cost-" + i, (System.currentTimeMillis() - lastTime) + "");
                            saveMediaStoreIds(idSet);
                            saveOldPaths(oldPaths);
                            lastTime = System.currentTimeMillis();
                            idSet = new LinkedHashSet<>();
                            oldPaths = new ArrayList<>();
                            MediaStoreMgr.getInstance().setUpgradeDataIndex(i);
                            index = 0;
                        }
                        index++;
                    }
                    // Saves the last partial batch; an empty set or list is skipped by the save
                    // helpers.
                    attrS.put("idList", String.valueOf(idSet.size()));
                    saveMediaStoreIds(idSet);
                    attrS.put("failList", String.valueOf(oldPaths.size()));
                    saveOldPaths(oldPaths);
                }
                AliAnalytics.logDev("MeidaHelper", "upgrade_media_fail", attrS);
                // Reached only when nothing threw, so after an exception the flag stays unset and
                // a later call retries from the saved index while attempts remain.
                MediaStoreMgr.getInstance().setPathToIdDone();
            } catch (Exception e) {
                e.printStackTrace();
                attrS.put("Exception", e.getMessage());
            }
        }
        cost = System.currentTimeMillis() - cost;
        attrS.put("cost", String.valueOf(cost));
        AliAnalytics.logDev("MeidaHelper", "upgrade_media", attrS);
    }

    /**
     * Skips the store call when the batch holds no ids.
     */
    private static void saveMediaStoreIds(Set<String> idSet) {
        if (idSet.size() > 0) {
            MediaStoreMgr.saveMediaStoreIdList(idSet);
        }
    }

    /**
     * Skips the store call when the batch holds no failed paths.
     */
    private static void saveOldPaths(List<String> oldPaths) {
        if (oldPaths.size() > 0) {
            MediaStoreMgr.saveOldPathList(oldPaths);
        }
    }

    /**
     * 扫描媒体文件添加到媒体库
     */
    public static void scanMediaDirectory(Context context) {
        // Scans Pictures, then Downloads; Error is caught as well as Exception, and a failure in
        // the first folder skips the second.
        try {
            scanMediaDirectory(context, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
            scanMediaDirectory(context, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks the tree depth first, and each directory issues its own scanFile request for its
     * direct files only.
     */
    private static void scanMediaDirectory(Context context, File dir) {
        if (context == null || dir == null || !dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null || files.length == 0) {
            return;
        }
        // The two lists are filled together so a path and its mime type share the same position,
        // which scanFile relies on.
        List<String> filePathList = new ArrayList<String>();
        List<String> mimeType = new ArrayList<String>();
        for (int i = 0; i < files.length; i++) {
            File itemFile = files[i];
            if (itemFile.isDirectory()) {
                scanMediaDirectory(context, itemFile);
            } else {
                // Images are recognised by the library's format check on the file content, while
                // videos are recognised only by a case-sensitive ".mp4" suffix.
                int type = com.dranoria.image.fundamental.getimagefomat(itemFile.getAbsolutePath());
                if (type == com.dranoria.image.fundamental.T_JPEG) {
                    filePathList.add(itemFile.getAbsolutePath());
                    mimeType.add("image/jpeg");
                } else if (type == com.dranoria.image.fundamental.T_PNG) {
                    filePathList.add(itemFile.getAbsolutePath());
                    mimeType.add("image/png");
                } else if (type == com.dranoria.image.fundamental.T_GIF) {
                    filePathList.add(itemFile.getAbsolutePath());
                    mimeType.add("image/gif");
                } else if (type == com.dranoria.image.fundamental.T_HEIF) {
                    filePathList.add(itemFile.getAbsolutePath());
                    mimeType.add("image/heic");
                } else if (itemFile.getAbsolutePath().endsWith(".mp4")) {
                    filePathList.add(itemFile.getAbsolutePath());
                    mimeType.add("video/mp4");
                }
            }
        }
        // A directory with no matching files still calls scanFile, with two empty arrays.
        int size = filePathList.size();
        try {
            MediaScannerConnection.scanFile(context,
                    filePathList.toArray(new String[size]),
                    mimeType.toArray(new String[size]), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the on-disk length when the data path names an existing file, otherwise the size the
     * item reports, and 0 for a null item or one with neither path nor uri.
     */
    public static long getFileSize(IImage imageItem) {
        long fileSize = 0;
        if (imageItem != null && (imageItem.getDataPath() != null || imageItem.fullSizeImageUri() != null)) {
            try {
                // A null data path makes the File constructor throw, which the catch absorbs, so a
                // uri-only item falls through to getSize.
                File f = new File(imageItem.getDataPath());
                if (f.exists()) {
                    fileSize = f.length();
                    return fileSize;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            fileSize = imageItem.getSize();
        }
        return fileSize;
    }

    /**
     * An existing file at the data path is enough; otherwise the full-size uri is probed, so a
     * uri-only item reaches the probe through the caught constructor failure.
     */
    public static boolean checkImageExist(IImage imageItem) {
        if (imageItem == null ||
                (imageItem.getDataPath() == null
                        && imageItem.fullSizeImageUri() == null)) {
            return false;
        }
        try {
            File f = new File(imageItem.getDataPath());
            if (f.exists()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isMediaUriExist(imageItem.fullSizeImageUri());
    }

    /**
     * Returns false for a null uri, a missing resolver, or any failure to open.
     */
    public static boolean isMediaUriExist(Uri uri) {
        if (uri == null) {
            return false;
        }
        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            ContentResolver resolver = MediaStoreMgr.getContentResolver();
            if (resolver == null) {
                return false;
            }
            // Opening in "r" mode means any readable uri reports true, and a uri that cannot be
            // opened reports false because the failure lands in the catch. The descriptor serves
            // only as a probe and is always closed.
            parcelFileDescriptor = resolver.openFileDescriptor(uri, "r");
            return parcelFileDescriptor != null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (parcelFileDescriptor != null) {
                try {
                    parcelFileDescriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Returns at once; the save runs on a background thread and the tip is shown on the main
     * thread through the handler.
     */
    public static void savePhoto(final Context context, final String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The saved location passed to the listener fills the placeholder in the
                    // confirmation string; a failing save is only logged, so no tip appears.
                    MediaStoreMgr.saveImageToMediaStore(path, new MediaStoreMgr.OnSavedToMediaStoreListener() {
                        @Override
                        public void onSavedToMediaStore(final String paramString) {
                            MyApplication.mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Context is captured when the call is made, so it is checked
                                    // again here when the posted task runs.
                                    if (context != null) {
                                        CommonUI.showTipInfo(context, context.getResources().getString(R.string.str_saved_photo, paramString));
                                    }
                                }
                            });
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Works like savePhoto, except that showTip false saves without showing any confirmation.
     */
    public static void saveVideo(final Context context, final String path, final boolean showTip) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    MediaStoreMgr.saveVideoToMediaStore(path, new MediaStoreMgr.OnSavedToMediaStoreListener() {
                        @Override
                        public void onSavedToMediaStore(final String paramString) {
                            MyApplication.mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (context != null && showTip) {
                                        CommonUI.showTipInfo(context, context.getString(R.string.str_saved_video, paramString));
                                    }
                                }
                            });
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns {width, height} as displayed, or null when no media info can be read or anything is
     * thrown.
     */
    public static int[] checkVideoRotation(Uri uri, String path) {
        try {
            TMediaInfo mediaInfo = null;
            // The path is preferred only when the file exists; a missing file or a failed read
            // falls back to the uri.
            if (path != null && new File(path).exists()) {
                mediaInfo = ImageLoaderUtil.getMediaInfo(path);
            }
            if (mediaInfo == null) {
                mediaInfo = ImageLoaderUtil.getMediaInfo(uri);
            }
            if (mediaInfo != null) {
                int rotation = mediaInfo.mVideoRotation;
                int vw = mediaInfo.mVideoWidth;
                int vh = mediaInfo.mVideoHeight;
                int[] wh = new int[]{vw, vh};
                // A quarter-turn swaps the axes, so a 1920x1080 stream with rotation 90 returns
                // {1080, 1920}, while 0 or 180 keeps {1920, 1080}.
                if (rotation == 90 || rotation == 270) {
                    wh[0] = vh;
                    wh[1] = vw;
                }
                return wh;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

}
