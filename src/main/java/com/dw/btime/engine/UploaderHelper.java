/*
 * Static helpers for local upload files. One renders a video frame into the cached thumbnail file
 * for a FileData. The others find a Huawei recycle-bin copy of a source file and restore it.
 * checkHWRecycleBin runs only on devices that pass isHWAccessableDevice. It scans external storage
 * once for directories holding files with "recycle" in their path, then matches files there by
 * getFileIdentify. updateActivityWithRecycleBinPath then copies the found file into the upload
 * folder and saves the updated activity. The cached device check and the directory list are shared
 * static state.
 */
package com.dw.btime.engine;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.base_library.permission.PermissionTool;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.dao.ActivityDao;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.parent.utils.ImageUrlUtil;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.Utils;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.FileUtils;
import com.dw.core.utils.MD5Digest;
import com.dw.core.utils.ScreenUtils;
import com.dw.core.utils.StorageUtils;
import com.dw.core.utils.V;
import com.dw.ffwrapper.TMediaInfo;
import com.dw.ffwrapper.TThumbGenerator;
import com.dranoria.upload.utils.BTBitmapUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class UploaderHelper {
    /**
     * Exceptions are caught and logged, so the caller gets no result or error either way.
     */
    public static void copyVideoThumbToFile(FileData data, LocalFileData fileData, Context ctx) {
        if (null != data && null != fileData) {
            try {
                String srcPath = fileData.getExistFilePath();
                if (new File(srcPath).exists()) {
                    int w = V.ti(fileData.getWidth(), ScreenUtils.getScreenWidth(ctx));
                    int h = V.ti(fileData.getHeight(), ScreenUtils.getScreenHeight(ctx));
                    Bitmap bitmap = null;
                    // With a thumbnail position above 0, the ffmpeg generator is tried first, and
                    // loadVideoFrame runs only if it yields no bitmap. Otherwise the video start
                    // position, or 50 when unset, goes straight to loadVideoFrame.
                    if (fileData.getVideoThumbPos() != null && fileData.getVideoThumbPos() > 0) {
                        long st = fileData.getVideoThumbPos();
                        try { //use ffmpeg
                            TMediaInfo info = ImageLoaderUtil.getMediaInfo(srcPath);
                            if (info != null) {
                                final TThumbGenerator thumb = new TThumbGenerator();
                                try {
                                    thumb.init(srcPath, w, h, true);
                                    bitmap = thumb.generateThumbnail(st);
                                } finally {
                                    // In finally so uninit runs even when init or
                                    // generateThumbnail throws.
                                    thumb.uninit();
                                }
                                // The frame is rotated by the stream's rotation tag only when it
                                // is 90 or 270.
                                if (info.mVideoRotation == 90 || info.mVideoRotation == 270) {
                                    bitmap = BTBitmapUtils.rotate(bitmap, info.mVideoRotation);
                                }
                                BTLog.d("LargeFile", "ffmpeg generate bitmap ok");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (bitmap == null) { //use MediaMetadataRetriever
                            bitmap = BTThumbnailUtils.loadVideoFrame(srcPath, st);
                        }
                    } else {
                        long startPos = fileData.getVideoStartPos() != null ? fileData.getVideoStartPos() : 50;
                        bitmap = BTThumbnailUtils.loadVideoFrame(srcPath, startPos);
                        BTLog.d("LargeFile", "retriever generate bitmap ok");
                    }

                    if (null != bitmap) {
                        // Index 1 of the returned array is used as the file path; a thumbnail
                        // already there is not overwritten.
                        String urls[] = ImageUrlUtil.getFitinImageUrl(data, w, h, true);
                        if (null != urls) {
                            File f = new File(urls[1]);
                            if (!f.exists()) {
                                BTFileUtils.saveBitmapToFile(bitmap, urls[1]);
                            }
                            if (Utils.DEBUG) {
                                BTLog.i("LargeFile", "copyVideoThumbToFile path ==>" + urls[1]);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Result of isHWAccessableDevice for the whole process: null until the first call, then fixed.
     */
    private static Boolean hwAccessibleCache;

    private static String getEmuiVersion() {
        String emuiVersion = null;
        try {
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Method method = clz.getDeclaredMethod("get", String.class);
            // Read through reflection because SystemProperties is not in the public SDK; any
            // failure leaves the result null.
            emuiVersion = (String) method.invoke(clz, "ro.build.version.emui");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return emuiVersion;
    }

    private static int getEmuiMajorVersion() {
        String emui = getEmuiVersion();
        if (null == emui) {
            return 0;
        }
        // Example: "EmotionUI_9.1.0" becomes "9#1#0" and then 9. Dots are swapped for # because
        // split takes a regex in which "." matches any character. A missing property or a
        // non-numeric first piece gives 0.
        emui = emui.replace("EmotionUI_", "");
        emui = emui.replace(".", "#");
        String arr[] = emui.split("#");
        int ret = 0;
        try {
            ret = Integer.parseInt(arr[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * find the file in the huawei recycle bin by its source md5
     *
     * @param ctx
     * @param fileData
     * @return may file not exist, caller must check.
     */
    public static String checkHWRecycleBin(Context ctx, LocalFileData fileData) {
        if (null == fileData) {
            return null;
        }

        if (!isHWAccessableDevice(ctx)) {
            if (Utils.DEBUG) {
                BTLog.i("UploaderHelper", "not HWAccessableDevice ===>");
            }
            return null;
        }

        String path = null;
        try {
            String srcPath = fileData.getSrcFilePath();
            String srcMD5 = fileData.getSrcPathMD5();

            // Matching compares this stored value against getFileIdentify strings, so it only hits
            // when it has the same md5_length form.
            path = getRecycleBinPathByMd5(srcMD5);
            AliAnalytics.logRecycleBinMD5(srcMD5, BTFileUtils.isFileExist(path), srcPath);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        return path;
    }

    public static boolean isHWAccessableDevice(Context ctx) {
        if (hwAccessibleCache != null) {
            return hwAccessibleCache;
        }
        try {
            // Every false is cached, not just true. A device refused here for missing storage
            // permissions stays refused for the rest of the process.
            if (!PermissionTool.checkPermissions(ctx, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                hwAccessibleCache = false;
                return false;
            }

            if (!Environment.isExternalStorageEmulated()) {
                hwAccessibleCache = false;
                return false;
            }

            String mf = Build.MANUFACTURER;
            // Requires the manufacturer "huawei" in any letter case and an EMUI major version
            // above 8: EMUI 8.x gives false, 9.x true.
            if (mf != null && mf.toLowerCase().equals("huawei")) {
                if (getEmuiMajorVersion() <= 8) {
                    hwAccessibleCache = false;
                    return false;
                }
            } else {
                hwAccessibleCache = false;
                return false;
            }
            hwAccessibleCache = true;
            return true;
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        hwAccessibleCache = false;
        return false;
    }

    /**
     * Directories found by the one-time scan, in discovery order; lock guards both filling and
     * searching it.
     */
    private static List<String> recycleBinDirs = null;
    private static final Object lock = new Object();

    private static String getRecycleBinPathByMd5(String md5) {
        if (null == md5) {
            return null;
        }

        try {
            scanRecycleBinDirs();
            return findRecycleBinPath(md5);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static void scanRecycleBinDirs() {
        File sd = null;
        try {
            // Scans the public Pictures folder, falling back to the storage root only when that
            // call returns null.
            sd = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            if (sd == null) {
                sd = Environment.getExternalStorageDirectory();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null == sd) {
            return;
        }

        //collect all possible pictures dir
        synchronized (lock) {

            // Only the first caller inside the lock walks the tree. The list is assigned before
            // the walk, so even an empty result counts as scanned and is never rebuilt.
            if (recycleBinDirs != null) {
                return;
            }

            recycleBinDirs = new ArrayList<>();
            collectRecycleBinDirs(sd);
        }
    }

    /**
     * init recycleBinDirs
     *
     * @param sd
     */
    private static void collectRecycleBinDirs(File sd) {
        // Walks the tree depth-first. For each plain file whose lowercased path contains
        // "recycle", it records the parent directory once. Example:
        // /sdcard/Pictures/.Recycle/x.jpg records /sdcard/Pictures/.Recycle.
        String fullPath = null;
        if (sd.isDirectory()) {
            File subs[] = sd.listFiles();
            if (subs != null && subs.length > 0) {
                for (File s : subs) {
                    collectRecycleBinDirs(s);
                }
            }
        } else {
            //a file whose path contains "recycle": record its parent dir
            String pathLower = sd.getAbsolutePath().toLowerCase();
            if (pathLower.contains("recycle")) {
                if (sd.getParentFile() != null) {
                    fullPath = sd.getParentFile().getAbsolutePath();
                } else {
                    int index = pathLower.lastIndexOf("/");
                    if (index >= 0) {
                        fullPath = pathLower.substring(0, index);
                    }
                }
                if (!recycleBinDirs.contains(fullPath)) {
                    recycleBinDirs.add(fullPath);
                }
            }
        }
    }


    /**
     * Directories are searched in recorded order and the first match wins.
     */
    private static String findRecycleBinPath(String md5) {
        //now, check recycle path
        if (null == recycleBinDirs || recycleBinDirs.isEmpty()) {
            return null;
        }
        String found = null;
        synchronized (lock) {
            for (String dir : recycleBinDirs) {
                found = findFileByIdentify(dir, md5);
                if (found != null) {
                    break;
                }
            }
        }
        return found;
    }

    /**
     * Only files directly inside dir are hashed, not subfolders, until one's identify string
     * equals md5.
     */
    private static String findFileByIdentify(String dir, String md5) {
        try {
            File dirFile = new File(dir);
            if (dirFile.isDirectory()) {
                File subs[] = dirFile.listFiles();
                if (subs != null && subs.length > 0) {
                    for (File f : subs) {
                        String ident = getFileIdentify(f);
                        if (ident != null && ident.equals(md5)) {
                            return f.getAbsolutePath();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Restores a recycle-bin file for the item at fileData's item index. It returns 0 on success.
     * It returns -1 for missing input, an index with no item, an item type other than 0 or 1, or
     * an empty path. It returns -2 if the file is gone, and -3 if free space is too low or the
     * copy fails.
     */
    public static int updateActivityWithRecycleBinPath(Activity act, LocalFileData fileData, String recycleBinPath) {
        if (null == act || null == fileData || fileData.getItemIndex() == null) {
            return -1;
        }

        if (ArrayUtils.isEmpty(act.getItemList())) {
            return -1;
        }
        ActivityItem item = null;
        try {
            item = act.getItemList().get(fileData.getItemIndex());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null == item) {
            return -1;
        }
        int type = 0;
        // Type 0 gets IMG_ naming (1) and type 1 gets VID_ .mp4 naming (2); any other type leaves
        // 0 and ends in -1 at the newName check.
        if (V.ti(item.getType(), -1) == 0) {
            type = 1;
        }
        if (V.ti(item.getType(), -1) == 1) {
            type = 2;
        }

        if (TextUtils.isEmpty(recycleBinPath)) {
            return -1;
        }

        File recycleFile = new File(recycleBinPath);
        if (!recycleFile.exists()) {
            return -2;
        }

        //check file size allowed
        long availd = StorageUtils.getSDAvailableStore() / 1024 / 1024;
        boolean isSz = isFileSizeAllowed(availd, recycleFile);
        if (!isSz) {
            return -3;
        }

        String newName = null;
        if (type == 1) {
            //copy file to appropriate path
            String ext = BTFileUtils.getImageFormat(recycleBinPath);
            Date now = new Date();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.getDefault());
            // The name joins the absolute date hash and a millisecond timestamp, so two restores
            // rarely collide; images take their format's extension.
            newName = "IMG_" + Math.abs(now.hashCode()) + "_" + formatter.format(now) + ext;
        } else if (type == 2) {
            Date now = new Date();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.getDefault());
            newName = "VID_" + Math.abs(now.hashCode()) + "_" + formatter.format(now) + ".mp4";
        }

        if (null == newName) {
            return -1;
        }

        try {
            String hmDir = FileConfig.getUploadActPath();
            File newFile = new File(hmDir, newName);
            String dstPath = newFile.getAbsolutePath();
            // fileData points at the new file only after a successful copy. It is then
            // re-serialized into the item's data and the whole activity is saved.
            if (FileUtils.copyFile(recycleBinPath, dstPath)) {
                //update uploader status and keep going
                fileData.setFilePath(dstPath);
                item.setData(GsonUtil.createGson().toJson(fileData));
                ActivityDao.Instance().update(act);
                if (Utils.DEBUG) {
                    BTLog.i("UploaderHelper", "updateActivityWithRecycleBinPath: "
                            + "recycleBinPath : " + recycleBinPath + ", dstPath : " + dstPath);
                }
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -3;
    }

    private static boolean isFileSizeAllowed(long availablemb, File file) {
        //文件越大，需要的剩余空间(MB)越多
        if (file.length() <= 10 * 1024 * 1024) {
            return true;
        }
        if ((availablemb > 5 * 1024) && file.length() <= 100 * 1024 * 1024) {
            return true;
        }
        if ((availablemb > 10 * 1024) && file.length() <= 200 * 1024 * 1024) {
            return true;
        }
        return (availablemb > 20 * 1024) && file.length() <= 500 * 1024 * 1024;
    }

    /**
     * get file identify, use md5 and file length
     *
     * @param path
     * @return
     */
    public static String getFileIdentify(String path) {
        try {
            if (!TextUtils.isEmpty(path)) {
                File f = new File(path);
                // The MD5Digest result, "_", then the byte length; an empty path or any exception
                // gives null.
                return MD5Digest.getFileMD5(path, 1024 * 1024) + "_" + f.length();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getFileIdentify(File f) {
        try {
            // Same form as the String overload, but with no empty check.
            return MD5Digest.getFileMD5(f, 1024 * 1024) + "_" + f.length();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
