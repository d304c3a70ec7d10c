/*
 * A static, process-wide helper for the video editor: it sizes output frames, trims videos through
 * TFFWrapper, builds cache paths under one temp directory, downloads assets and watermarks, and
 * holds the editor's shared state. Every path builder follows one pattern: a named subfolder of
 * the temp dir plus an MD5 of the source string, so the same source always maps to the same file
 * and an earlier download can be found with File.exists. Downloads use two static slots,
 * currentDownload for assets and waterMarkDownload for watermarks, and each slot is cleared in its
 * completion callback. Finding a watermark file takes two lookups: from tid to WaterMark in
 * waterMarks, then from WaterMark to a local file in waterMarkPaths.
 */
package com.dranoria.videoedit;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LongSparseArray;

import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.helper.BTExecutorService;
import com.dw.btime.dto.community.WaterMark;
import com.dw.btime.engine.MediaFileConfig;
import com.dw.btime.engine.MediaStoreMgr;
import com.dw.core.utils.FileUtils;
import com.dw.core.utils.MD5Digest;
import com.dw.core.utils.download.DownloadItem;
import com.dw.core.utils.download.DownloadUtils;
import com.dw.core.utils.download.OnDownloadListener;
import com.dw.ffwrapper.TFFWrapper;
import com.dranoria.videoedit.utils.VEVideoUtils;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

public class VideoEditMgr {
    /**
     * Asset kinds passed to download as type, and returned by getCurrentLoadingType while that
     * download runs.
     */
    public static final int TYPE_MUSIC = 1;
    public static final int TYPE_STICKER = 2;
    public static final int TYPE_FILTER = 3;


    public static final int FPS = 30;
    public static final int BIT_RATE_720P = 3 * 1000 * 1000;
    public static final float BIT_RATE_OFF = 0.108F;    //码率调整系数
    public static final int MAX_STICKER_COUNT = 6;


    /**
     * Cached result of FileConfig.getVideoEditCacheDir; while it is null or empty, the lookup is
     * retried on each call.
     */
    private static String tmpDir;
    /**
     * The single in-flight asset download; while it is non-null, download starts nothing new. It
     * is cleared in its onDownload callback and by clearEditor.
     */
    private static DownloadItem currentDownload;
    /**
     * Type of the download held in currentDownload, or -1 when none is running.
     */
    private static int loadingType = -1;

    public static boolean videoEditPublishActivityAlive;
    private static ProduceData produceData;

    /**
     * Id whose watermark was last stored by putWaterMark; clearWaterMark resets it to 0.
     */
    public static long currentTid;

    /**
     * Maps a tid to its WaterMark; putWaterMark creates it lazily.
     */
    private static LongSparseArray<WaterMark> waterMarks;

    /**
     * Watermark download in progress, kept apart from currentDownload, so an asset download does
     * not block it.
     */
    private static DownloadItem waterMarkDownload;
    /**
     * Local file for each WaterMark, filled once the file exists on disk; lookups rely on
     * WaterMark's equals and hashCode.
     */
    private static HashMap<WaterMark, String> waterMarkPaths;

    /**
     * Bound to the main looper, so Runnables posted to it run on the UI thread.
     */
    public static final Handler handler = new Handler(Looper.getMainLooper());

    public static String makeOutputVideoFilePath() {
        return FileConfig.makeVideoOutputPath();
    }

    public static final String VIDEO_EDIT = "tmp_vedit";


    /**
     * Lazily resolves and caches the editor temp dir; every generate*Path method and every delete
     * method goes through here.
     */
    public static String getVideoEditTmpDir() {
        if (!TextUtils.isEmpty(tmpDir)) {
            return tmpDir;
        }
        tmpDir = FileConfig.getVideoEditCacheDir();
        return tmpDir;
    }


    public static int []  get540PFitInSize(int width, int height) {
        return getFitInVideoSize(width, height, 540, 960);
    }


    public static int [] get720PFitInSize(int width, int height) {
        return getFitInVideoSize(width, height, 720, 1280);
    }

    /**
     * Fits (width, height) inside maxWidth x maxHeight and keeps the aspect ratio. The smaller of
     * the two scale factors wins: that side is set to its maximum, and the other side is scaled
     * and rounded half up. For example, 1920x1080 into 540x960 gives scaleW 0.28125 and scaleH
     * 0.889, so the result is 540 x (1080*0.28125+0.5 = 304.25), which is 540x304. Returns {width,
     * height}.
     */
    public static int[] getFitInVideoSize(int width, int height, int maxWidth, int maxHeight) {
        int [] fitSize = new int[2];

        double scaleW = maxWidth / (double)width;
        double scaleH = maxHeight / (double)height;

        // When scaleW > scaleH, height is the limiting side: 1000x2000 into 720x1280 gives scaleW
        // 0.72 and scaleH 0.64, so the result is 640x1280. When the two are equal, as for
        // 1080x1920 into 720x1280, the else branch gives 720x1280.
        if (scaleW > scaleH) {

            fitSize[0] = (int) (width * scaleH + 0.5);
            fitSize[1] = maxHeight;
        } else {
            fitSize[0] = maxWidth;
            fitSize[1] = (int) (height * scaleW + 0.5);
        }

        return  fitSize;
    }



    //1080p_block
    public static boolean isLarge1080P(int width, int height) {
        // True only when the pixel count is strictly above 1920*1080, so exactly 1080p returns
        // false.
        return (((1920 * 1080)) < ((width * height)));
    }


    /**
     * Trims durTime starting at startTime from srcPath into outPath. Returns TFFWrapper's result,
     * or -1 if it throws. Both overloads lock the class, so only one clip runs at a time.
     */
    public static synchronized int clip(String srcPath, String outPath, long startTime, long durTime) {
        try {
            TFFWrapper tffWrapper = new TFFWrapper();
            return tffWrapper.clip(srcPath, startTime, durTime, outPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Same as the path overload, but reads the source through a content Uri with the given
     * Context.
     */
    public static synchronized int clip(Context context, Uri srcUri, String outPath, long startTime, long durTime) {
        try {
            TFFWrapper tffWrapper = new TFFWrapper();
            return tffWrapper.clip(context, srcUri, startTime, durTime, outPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }


    /**
     * Names a cached clip md5(srcPath)_startPer_durPer.mp4 inside the clip subfolder. The same
     * source and range reuse one file, while a different start gives a different name. Returns
     * null if there is no temp dir.
     */
    public static String generateClipPath(int startPer, int durPer, String srcPath) {

        String tmpDir = getVideoEditTmpDir();
        if (TextUtils.isEmpty(tmpDir)) {
            return null;
        }

        File folder = new File(tmpDir, "clip");
        if (!folder.exists()) {
            folder.mkdirs();
        }

        try {
            MD5Digest md5Digest = new MD5Digest();
            String md5 = md5Digest.md5crypt(srcPath);
            return folder.getAbsolutePath() + File.separator + md5 + "_" + startPer + "_" + durPer + ".mp4";
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only if MD5 is unavailable; the raw source string then becomes the file name.
        return folder.getAbsolutePath() + File.separator + srcPath;

    }


    /**
     * Gives one cached file per source string, md5(origin).mp4 in tmpVideo;
     * deleteTmpVideoFolderASync removes that folder as a whole.
     */
    public static String generateTmpVideoPath(String origin) {
        String tmpDir = getVideoEditTmpDir();
        if (TextUtils.isEmpty(tmpDir)) {
            return null;
        }

        File folder = new File(tmpDir, "tmpVideo");
        if (!folder.exists()) {
            folder.mkdirs();
        }

        try {
            String key = origin ;
            MD5Digest md5Digest = new MD5Digest();
            String md5 = md5Digest.md5crypt(key);
            return folder.getAbsolutePath() + File.separator + md5 + ".mp4";
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return folder.getAbsolutePath() + File.separator + origin;
    }


    /**
     * Returns null for an empty origin or temp dir; otherwise it prefers the source's own file
     * name.
     */
    public static String generateMusicPath(String origin) {

        String tmpDir = getVideoEditTmpDir();
        if (TextUtils.isEmpty(tmpDir) || TextUtils.isEmpty(origin)) {
            return null;
        }

        File folder = new File(tmpDir, "music");
        if (!folder.exists()) {
            folder.mkdirs();
        }


        // substring keeps the leading slash, so origin a/b/song.mp3 gives <tmp>/music/song.mp3
        // without adding a separator. The MD5 name with .mp3 applies only when origin has no
        // slash.
        int index = origin.lastIndexOf("/");
        if (index != -1) {
            String name = origin.substring(index);
            if (!TextUtils.isEmpty(name)) {
                return folder.getAbsolutePath() + name;
            }
        }

        try {
            String key = origin ;
            MD5Digest md5Digest = new MD5Digest();
            String md5 = md5Digest.md5crypt(key);
            return folder.getAbsolutePath() + File.separator + md5 + ".mp3";
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return folder.getAbsolutePath() + File.separator + origin;
    }

    /**
     * Filter, sticker and watermark paths share one scheme: md5(origin) plus the extension
     * FileUtils.getFileType returns for origin, in a subfolder for each kind.
     */
    public static String generateFilterPath(String origin) {

        String tmpDir = getVideoEditTmpDir();
        if (TextUtils.isEmpty(tmpDir) || TextUtils.isEmpty(origin)) {
            return null;
        }

        File folder = new File(tmpDir, "filter");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        String suffix = FileUtils.getFileType(origin);

        try {
            String key = origin ;
            MD5Digest md5Digest = new MD5Digest();
            String md5 = md5Digest.md5crypt(key);
            return folder.getAbsolutePath() + File.separator + md5 + suffix;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return folder.getAbsolutePath() + File.separator + origin;
    }

    public static String generateStickerPath(String origin) {

        String tmpDir = getVideoEditTmpDir();
        if (TextUtils.isEmpty(tmpDir) || TextUtils.isEmpty(origin)) {
            return null;
        }

        File folder = new File(tmpDir, "sticker");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        String suffix = FileUtils.getFileType(origin);

        try {
            String key = origin ;
            MD5Digest md5Digest = new MD5Digest();
            String md5 = md5Digest.md5crypt(key);
            return folder.getAbsolutePath() + File.separator + md5 + suffix;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return folder.getAbsolutePath() + File.separator + origin;
    }


    /**
     * downloadWaterMark uses this both as the download target and to detect a file that was
     * already downloaded.
     */
    public static String generateWaterMarkPath(String origin) {

        String tmpDir = getVideoEditTmpDir();
        if (TextUtils.isEmpty(tmpDir) || TextUtils.isEmpty(origin)) {
            return null;
        }

        File folder = new File(tmpDir, "watermark");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        String suffix = FileUtils.getFileType(origin);

        try {
            String key = origin ;
            MD5Digest md5Digest = new MD5Digest();
            String md5 = md5Digest.md5crypt(key);
            return folder.getAbsolutePath() + File.separator + md5 + suffix;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return folder.getAbsolutePath() + File.separator + origin;
    }


    public static int getCurrentLoadingType() {
        return loadingType;
    }

    /**
     * Starts at most one asset download at a time. It returns -1 when url or path is empty and
     * after starting a new download. If a download is already running, it starts nothing and
     * returns that download's type, so callers can tell which kind is busy. The callback gets
     * progress from 0 to 100, onLoaded on success and onError on failure.
     */
    public static int download(int type, String url, String path, final DownloadUICallBack callback) {

        if (url == null || url.length() == 0 || path == null || path.length() == 0) {
            return -1;
        }

        if (currentDownload == null) {
            loadingType = type;
            currentDownload = new DownloadItem(url, path, false, new OnDownloadListener() {
                @Override
                public void onProgress(String url, int current, int max) {
                    // Widened to long so that current*100 can't overflow: 512 of 2048 gives 25,
                    // and an unknown max of 0 or less reports 0.
                    int progress = max > 0 ? (int) (((long) current * 100) / max) : 0;
                    if (callback != null) {
                        callback.onProgress(progress);
                    }
                }

                @Override
                public void onError(String url, String err) {
                    if (callback != null) {
                        callback.onError();
                    }
                }

                @Override
                public void onDownload(int error, boolean status, Bitmap bitmap, String url) {
                    if (error == 0) {
                        if (callback != null) {
                            callback.onLoaded(url);
                        }
                    }
                    // Frees the slot after every completion, success or not, so the next download
                    // call can start.
                    currentDownload = null;
                    loadingType = -1;
                }
            });
            DownloadUtils.downloadAsync(currentDownload);
            return -1;
        }
        return loadingType;
    }


    /**
     * Forgets the current asset download without cancelling it, so its callbacks can still fire.
     */
    public static void clearEditor() {
        currentDownload = null;
        loadingType = -1;

    }





    /**
     * Stores the local file for a watermark, replacing any earlier path for an equal key.
     */
    public static void putWaterMarkPath(WaterMark watermark, String path1) {
        if (waterMarkPaths == null) {
            waterMarkPaths = new HashMap<>();
        }
        waterMarkPaths.put(watermark, path1);
    }


    /**
     * Records the watermark for tid, makes tid current, and starts a download with no callback. A
     * null watermark only updates currentTid.
     */
    public  static void  putWaterMark(long currentTid, WaterMark watermark) {
        VideoEditMgr.currentTid = currentTid;
        if (waterMarks == null) {
            waterMarks = new LongSparseArray<>();
        }
        if (watermark != null) {
            waterMarks.put(currentTid, watermark);

        }
        if (watermark != null) {
            downloadWaterMarkSilently(watermark);
        }
    }


    /**
     * Looks up the WaterMark before removing it from waterMarks, because that key is needed to
     * drop its path. Also drops the reference to any running watermark download without cancelling
     * it.
     */
    public static void clearWaterMark(long currentTid) {
        if (waterMarks != null) {
            WaterMark waterMark = waterMarks.get(currentTid);
            if (waterMark != null && waterMarkPaths != null) {
                waterMarkPaths.remove(waterMark);
            }
            waterMarks.remove(currentTid);
        }
        VideoEditMgr.currentTid = 0;
        waterMarkDownload = null;
    }



    /**
     * Returns null until the watermark's file has been found on disk or its download has
     * succeeded.
     */
    public static String getWaterMarkPath(WaterMark watermark) {
        if (waterMarkPaths != null && watermark != null) {
            return waterMarkPaths.get(watermark);
        }
        return  null;
    }


    public static WaterMark getWaterMark(long currentTid) {
        if (waterMarks != null) {
            return waterMarks.get(currentTid);
        }
        return null;
    }


    /**
     * If the target file already exists, the path is recorded and onLoaded fires at once with no
     * download. Otherwise any earlier watermark download is cancelled and a new one is started,
     * and the path is recorded only on success. Returns silently for a null watermark or an empty
     * url or path.
     */
    public static void downloadWaterMark(final WaterMark watermark, final DownloadUICallBack callback) {
        if (watermark == null) {
            return;
        }
        String url = watermark.getPropertyFile();

        final String waterMarkPath = VideoEditMgr.generateWaterMarkPath(url);

        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(waterMarkPath)) {
            return;
        }


        // 存在文件，则直接使用
        File file = new File(waterMarkPath);
        if (file.exists()) {
            VideoEditMgr.putWaterMarkPath(watermark, waterMarkPath);
            if (callback != null) {
                callback.onLoaded(waterMarkPath);
            }
            return;
        }

        // 取消正在下载的下载
        VideoEditMgr.cancelCurrentDownloadItem();

        // cancelCurrentDownloadItem has just set the slot to null, so this check passes and the
        // new download replaces the old one.
        if (VideoEditMgr.waterMarkDownload == null) {
            // 开始下载水印
            VideoEditMgr.waterMarkDownload = new DownloadItem(url, waterMarkPath, false, new OnDownloadListener() {
                @Override
                public void onDownload(int result, boolean fromNet, Bitmap bitmap, String key) {
                    // onLoaded receives the key reported by the listener, not waterMarkPath.
                    if (result == 0) {
                        if (callback != null) {
                            callback.onLoaded(key);
                        }
                        VideoEditMgr.putWaterMarkPath(watermark, waterMarkPath);
                    }
                    // Cleared on every completion, so a later call is not blocked.
                    VideoEditMgr.waterMarkDownload = null;
                }

                @Override
                public void onProgress(String key, int complete, int total) {
                }

                @Override
                public void onError(String key, String errorString) {
                    if (callback != null) {
                        callback.onError();
                    }
                }
            });
            DownloadUtils.downloadAsync(VideoEditMgr.waterMarkDownload);
        }
    }


    private static void downloadWaterMarkSilently(WaterMark watermark) {
        downloadWaterMark(watermark, null);
    }


    /**
     * Deletes only the tmpVideo subfolder, on a background thread; other cached assets stay.
     */
    public static void deleteTmpVideoFolderASync() {
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                String tmpDir = VideoEditMgr.getVideoEditTmpDir();
                if (!TextUtils.isEmpty(tmpDir)) {
                    File folder = new File(tmpDir, "tmpVideo");
                    if (folder.exists()) {
                        FileUtils.deleteFileOrFolder(folder);
                    }
                }

            }
        });
    }



    /**
     * On a background thread, adds the video to the media store and saves the id that
     * MediaStoreMgr maps to its path. Does nothing when isVideo is false.
     */
    public static void dobackground(Context context, final String path, final boolean isVideo) {
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                if (isVideo) {
                    VEVideoUtils.addVideoToMediaStore(path);
                    long mapId = MediaStoreMgr.getMapId(path);
                    MediaFileConfig.getInstance().saveMediaFileId(mapId);
                }
            }
        });
    }



    /**
     * Deletes the whole temp dir on the calling thread. Later generate*Path calls recreate their
     * subfolders through mkdirs.
     */
    public static void deleteAllFileSync() {
        String tmpDir = getVideoEditTmpDir();
        if (!TextUtils.isEmpty(tmpDir)) {
            FileUtils.deleteFileOrFolder(tmpDir);
        }
    }

    /**
     * Same deletion as deleteAllFileSync, run on BTExecutorService.
     */
    public static void deleteAllFileASync() {
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                String tmpDir = getVideoEditTmpDir();
                if (!TextUtils.isEmpty(tmpDir)) {
                    FileUtils.deleteFileOrFolder(tmpDir);
                }
            }
        });
    }


    /**
     * Holds one ProduceData for the whole process until clearProduceData or the next set call.
     */
    public static void setProduceData(ProduceData produceData) {
        VideoEditMgr.produceData = produceData;
    }

    public static ProduceData getProduceData() {
        return produceData;
    }

    public static void clearProduceData() {
        produceData = null;
    }


    /**
     * Cancels only the watermark download; the asset download in currentDownload keeps running.
     */
    public static void cancelCurrentDownloadItem() {
        if (waterMarkDownload != null) {
            waterMarkDownload.cancel();
            waterMarkDownload = null;
        }
    }

}
