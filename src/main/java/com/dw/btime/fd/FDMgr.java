/*
 * Finds photos and videos in the device media store whose detected face ages fit an age window,
 * using two independent pipelines that share the crash-id set. FaceDetectTask queries a date range
 * and groups files by day. It trims them to per-day and total caps, splits each day into batches,
 * and detects them, reporting progress, first-file, photo-list and video events through an
 * FDCallBack. OldBabyScanTask walks up to the 1000 newest files past a stored watermark and writes
 * every detected age to FaceAgeDetDao; runPreLaunchCheck then reads those rows back to build or
 * refresh a per-baby FaceData tip held in memory. Each file id is recorded before detection and
 * removed after it, so a file that kills the process is skipped later, and too many such ids stop
 * both scans.
 */
package com.dw.btime.fd;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.collection.LongSparseArray;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.R;
import com.dw.btime.base_library.helper.BTExecutorService;
import com.dw.btime.base_library.permission.PermissionHelper;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.btswitch.AIFSwitch;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.utils.BTDeviceInfoUtils;
import com.dw.btime.engine.ActivityMgr;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BTThumbnailUtils;
import com.dw.btime.engine.BabyMgr;
import com.dw.btime.engine.MediaFileConfig;
import com.dw.btime.engine.MediaHelper;
import com.dw.btime.engine.MediaStoreMgr;
import com.dw.btime.engine.dao.FaceAgeDetDao;
import com.dw.btime.engine.dao.FdFileDao;
import com.dw.btime.fd.struct.FaceAgeDetItem;
import com.dw.btime.fd.struct.FaceData;
import com.dw.btime.fd.struct.FdDataItem;
import com.dw.btime.fd.struct.FdFile;
import com.dw.btime.fd.struct.FdGroup;
import com.dw.btime.mediapicker.MediaDateItem;
import com.dw.btime.mediapicker.MediaUtil;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.module.qbb_fun.utils.DWBitmapUtils;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.BabyUtils;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BitmapUtils;
import com.dw.fd.TAge;
import com.dw.fd.TFD;
import com.dw.fd.TFaceResult;
import com.dw.ffwrapper.TMediaInfo;
import com.dw.ffwrapper.TThumbGenerator;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class FDMgr {
    /**
     * Singleton set lazily by instance(); init must run on it before any method that touches
     * context, prefs or crashPathPrefs.
     */
    private static FDMgr sInstance;
    private Context context;
    /**
     * Detector used by the old-baby pipeline through the outer initDetector, detectBytes and
     * releaseDetector; FaceDetectTask keeps its own detector field.
     */
    private TFD detector;

    //扫描相册的Task
    private FaceDetectTask scanTask;

    //检测结果存放Map
    private LongSparseArray<FaceData> faceDataMap;


    //以下为老宝相关逻辑start
    private static final Uri filesUri = MediaStore.Files.getContentUri("external");
    /**
     * Bound positionally against the external files table: the two media types, the two image MIME
     * types, then the five video MIME types. This matches the nine placeholders in queryFiles and
     * openCursor in that order, so reordering or adding entries without changing the selection
     * breaks the filter.
     */
    private static final String[] mediaArgs = new String[]{Integer.toString(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
            Integer.toString(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO),
            "image/jpeg", "image/jpg",
            "video/mp4",
            "video/3gp",
            "video/3gpp",
            "video/3gpp2",
            "video/ext-mp4",
    };
    /**
     * Column order fixes the cursor indexes read in queryFiles and OldBabyScanTask: 0 id, 1 path,
     * 2 MIME type, 3 width, 4 height, 5 date taken, 6 duration.
     */
    private static final String[] projection = new String[]{
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.WIDTH,
            MediaStore.Files.FileColumns.HEIGHT,
            MediaStore.Files.FileColumns.DATE_TAKEN,
            MediaStore.Files.FileColumns.DURATION
    };

    /**
     * Half-width of the accepted age window, so an expected age of 2 accepts detected ages 0 to 5
     * once the low end is clamped at 0.
     */
    public static final int AGE_OFF = 3;//年龄前后浮动范围

    public static boolean fdOldBaby = false;

    //上次检测到的最新拍摄时间
    private long lastDetectDateTaken;
    //单次扫描的摄影集只存一个时间，所以需要统一记录
    private long scanTime;
    //防止重复触发扫描
    private volatile boolean scanning = false;
    /**
     * Old-baby query cursor, opened by openCursor only when null and closed and nulled by
     * closeCursor in the task's finally block.
     */
    private Cursor cursor;

    /**
     * MMKV store for the date-taken watermark, the video decode crash flag and the per-baby tip
     * keys.
     */
    private MMKV prefs;
    /**
     * Guards lazy creation of faceDataMap and every put or remove on it; getFdData reads without
     * it.
     */
    private final Object faceDataLock = new Object();
    /**
     * Serializes the read-modify-write of the crash id set so concurrent add and remove calls do
     * not overwrite each other's result.
     */
    private final Object crashPathLock = new Object();

    /**
     * Number of tip closes at which closeOldBabyTip also records the close time.
     */
    public static final int MAX_COUNT = 2;
    public static final int ALLOW_FD_BABY_AGE = 19;

    public static final String ACTION_REFRESH_OLD_BABY_TIP_THUMB = "refresh_old_baby_tip_thumb";

    public static final String KEY_CLOSE_OLD_BABY_TIP = "key_close_old_baby_tip";

    //以上为老宝相关逻辑end

    private MMKV crashPathPrefs;

    private FDMgr() {
    }

    /**
     * Binds the context and opens both MMKV stores. When MMKV returns null for allKeys, the
     * SharedPreferences file of the same name is imported and then cleared, so that migration only
     * has data to move once. Also refreshes FdNewBaby's file cap. Returns the static instance
     * field, which is this object when called as instance().init(context).
     */
    public FDMgr init(Context context) {
        this.context = context;
        crashPathPrefs = MMKV.mmkvWithID("crash_path_list_mmkv");
        prefs = MMKV.mmkvWithID("fd_preferences");
        if (prefs.allKeys() == null) {
            SharedPreferences sp = context.getSharedPreferences("fd_preferences",
                    Context.MODE_PRIVATE);
            prefs.importFromSharedPreferences(sp);
            sp.edit().clear().apply();
        }
        FdNewBaby.updateMaxFileNum(context);
        return sInstance;
    }

    /**
     * Creates the singleton on first call; later calls return the same object.
     */
    public static FDMgr instance() {
        if (sInstance == null) {
            sInstance = new FDMgr();
        }
        return sInstance;
    }

    /**
     * Clears only the in-memory FaceData cache; stored tip counters and detection rows stay.
     */
    public void deleteAll() {
        LongSparseArray<FaceData> map = faceDataMap;
        if (map != null) {
            map.clear();
            faceDataMap = null;
        }
    }

    /**
     * Creates and initializes a fresh detector on each call; OldBabyScanTask pairs it with
     * releaseDetector in its finally block. Synchronized on the manager so init, detect and
     * release do not overlap.
     */
    private synchronized void initDetector() {
        detector = new TFD();
        detector.FD_init(12, 50);
    }

    private synchronized void releaseDetector() {
        detector.FD_unInit();
    }

    /**
     * The row stride is width*3 because bitmapToRgb writes three bytes per pixel with no row
     * padding.
     */
    private synchronized TFaceResult detectBytes(byte[] rgb, int width, int height) {
        return detector.FD_detect(rgb, width, height, width * 3);
    }

    /**
     * 检测图片识别的年龄段
     */
    class FaceDetectTask implements Runnable {
        //总扫描的天数
        private int dayCount;
        //已检测完成的天数
        private int processedGroups;
        //最外面回调
        FDCallBack callback;
        //是否停止检测
        volatile boolean stopped = true;
        //用来统计每一个步骤的时间
        private long stepStartTime;
        /**
         * Start of the current step, reset before each step and each batch so the debug logs show
         * per-step durations.
         */
        private long stepTime;
        /**
         * This task's own detector, separate from the manager's, created in run and released in
         * its finally block; the synchronized methods below lock on the task, not the manager.
         */
        private TFD detector;
        //所导入的时间和上次扫描的时间
        long lastUploadDate;
        long lastScanDate;
        /**
         * Per-day caps applied by trimGroups; the constructor raises them to 60 and 6 when the
         * last scan is at most 180 days old.
         */
        private int photoLimit = 30;
        private int videoLimit = 3;
        /**
         * Becomes true on the first file that passes in detectGroup. That file is reported only
         * through onFirstFileDetected and never added to the photo or video callbacks.
         */
        private boolean firstFileDetected = false;

        /**
         * Computes the whole days between the normalized day values of now and lastScanDate by
         * integer division. Example: a last scan 100 days ago gives day 100, at most 180, so each
         * day keeps up to 60 photos and 6 videos; 200 days gives 30 and 3.
         */
        FaceDetectTask(FDCallBack callBack, long lastScanDate, long lastUploadDate) {
            this.callback = callBack;
            this.lastUploadDate = lastUploadDate;
            this.lastScanDate = lastScanDate;
            long duration = BTDateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0)
                    - BTDateUtils.getCustomTimeInMillis(new Date(lastScanDate), 0, 0, 0, 0) + 1;
            int day = (int) (duration / (24 * 60 * 60 * 1000));
            boolean lessHalfYear = day <= 180;
            photoLimit = lessHalfYear ? 60 : 30;
            videoLimit = lessHalfYear ? 6 : 3;
        }

        private synchronized void initDetector() {
            detector = new TFD();
            detector.FD_init(12, 50);
        }

        private synchronized void releaseDetector() {
            detector.FD_unInit();
        }

        /**
         * On Android 10 and later the photo is read through its media store URI built from the id
         * rather than through the file path; size is passed straight to the detector.
         */
        private synchronized TFaceResult detectFileResult(String path, long pathId, long size) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                return detector.FD_detect(context, MediaStoreMgr.getImageUriWithId(pathId), size);
            }
            return detector.FD_detect(path, size);
        }

        private synchronized TFaceResult detectBytes(byte[] rgb, int width, int height) {
            return detector.FD_detect(rgb, width, height, width * 3);
        }

        //停止检测
        public void stop() {
            // Only flags the task: run and detectGroups check stopped between steps and after each
            // batch, so a detection in progress finishes first. Nulling callback turns every later
            // notify, including onScanEnd, into a no-op.
            this.stopped = true;
            callback = null;
        }

        /**
         * Swaps the stored width and height of a photo when its rotation from readPictureDegree is
         * 90 or 270, so they describe the image as displayed. Videos are swapped earlier, in
         * detectFile, from their stream rotation.
         */
        private void fixFileSize(FdFile fdf) {
            if (fdf == null)
                return;
            long st = SystemClock.elapsedRealtime();
            int width = fdf.width;
            int height = fdf.height;
            if (!fdf.isVideo) {
                int degree = BTBitmapUtils.readPictureDegree(fdf.path);
                if (degree == 90 || degree == 270) {
                    fdf.width = height;
                    fdf.height = width;
                }
                if (Utils.DEBUG)
                    BTLog.e("MAJI", "fixFdfileWH photo : " + (SystemClock.elapsedRealtime() - st));
            }
        }

        //查询数据库
        private List<FdFile> queryFiles(long endDate, long beginDate) {
            // The range covers the whole end day, because one day minus 1 ms is added to endDate.
            // Example: with endDate the normalized start of today, files taken up to the last
            // millisecond of today match.
            String where = "(datetaken >= " + beginDate +
                    " AND datetaken <= " + (endDate + 24 * 60 * 60 * 1000 - 1) + ")";
            // Accepts JPEG images at least 480 on both sides, and videos of the listed types whose
            // duration is above 0 and below 3 minutes; the placeholders take mediaArgs in order.
            final String selection =
                    "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + " = ? OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + " = ?)" +
                            " AND ((" + MediaStore.Files.FileColumns.MIME_TYPE + " in (?, ?) AND (" + MediaStore.Files.FileColumns.WIDTH + " >= 480 AND " + MediaStore.Files.FileColumns.HEIGHT + " >= 480))" +
                            " OR " +
                            "((" + MediaStore.Files.FileColumns.MIME_TYPE + " in (?, ?, ?, ?, ?)) AND " +
                            MediaStore.Files.FileColumns.DURATION + " > " + 0 + " AND " + MediaStore.Files.FileColumns.DURATION + "< " + (3 * 60 * 1000) +
                            ")" +
                            ") AND " + where;
            // Newest first: rows without a date taken sort by date modified scaled from seconds to
            // milliseconds, and ties fall back to descending id. groupFiles relies on this order
            // to see each day's files consecutively.
            final String orderBy = "case ifnull(" + MediaStore.Files.FileColumns.DATE_TAKEN
                    + ",0) when 0 then " + MediaStore.Files.FileColumns.DATE_MODIFIED + "*1000 else " +
                    MediaStore.Files.FileColumns.DATE_TAKEN + " end DESC, " + MediaStore.Files.FileColumns._ID + " DESC";
            Cursor cursor = context.getContentResolver().query(FDMgr.filesUri, FDMgr.projection, selection, FDMgr.mediaArgs, orderBy);
            List<FdFile> allFiles = new ArrayList<>();
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            // Indexes follow the projection array.
                            int w = cursor.getInt(3);
                            int h = cursor.getInt(4);
                            String mimeType = cursor.getString(2);
                            boolean isVideo = !TextUtils.isEmpty(mimeType)
                                    && mimeType.startsWith("video/");
                            // Skips 8K videos, and images whose ratio from getRadio exceeds 2.5; a
                            // failure computing the ratio skips the image too.
                            if (isVideo) {
                                if (MediaUtil.is8KVideo(w, h))
                                    continue;
                            } else {
                                try {
                                    //如果是超长图
                                    if (DWBitmapUtils.getRadio(new int[]{w, h}) > 2.5f) {
                                        continue;
                                    }
                                } catch (Exception ignore) {
                                    continue;
                                }
                            }
                            long pathId = cursor.getLong(0);
                            String path = cursor.getString(1);
                            long dateTaken = cursor.getLong(5);
                            FdFile fdf = new FdFile();
                            fdf.width = w;
                            fdf.height = h;
                            fdf.dateTaken = dateTaken;
                            fdf.path = path;
                            fdf.isVideo = isVideo;
                            fdf.pathId = pathId;
                            fdf.duration = cursor.getLong(6);
                            allFiles.add(fdf);
                        } while (cursor.moveToNext());
                    }
                } catch (Exception e) {
                    // A failure while reading ends the loop but keeps the files already collected.
                    e.printStackTrace();
                } finally {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // The list is empty when the query returns null.
            return allFiles;
        }

        //创建Group
        private void groupFiles(List<FdGroup> allGroups, List<FdFile> allFiles, long startTime) {
            // Builds one FdGroup per run of files on the same normalized day, keeping the
            // newest-first order; days is the whole-day distance from startTime. Example: files on
            // day D, D and D-1 give two groups, of 2 files and 1 file.
            if (allFiles != null && !allFiles.isEmpty()) {
                FdGroup group = null;
                long last = -1;
                for (FdFile file : allFiles) {
                    if (file == null) {
                        continue;
                    }
                    long dateTakenDay = BTDateUtils.getCustomTimeInMillis(new Date(file.dateTaken), 0, 0, 0, 0);
                    // A new group starts whenever the day changes; because the input is sorted by
                    // date, each day appears as one run.
                    if (last < 0 || last != dateTakenDay) {
                        group = new FdGroup();
                        group.time = dateTakenDay;
                        group.days = (dateTakenDay - startTime) / (1000 * 60 * 60 * 24);
                        if (group.fileList == null) {
                            group.fileList = new ArrayList<>();
                        }
                        group.fileList.add(file);
                        allGroups.add(group);
                    } else {
                        if (group.fileList != null) {
                            group.fileList.add(file);
                        }
                    }
                    last = dateTakenDay;
                }
            }
        }

        //每组超过图片或视频上限数量的文件删除掉
        private void trimGroups(List<FdGroup> allGroup) {
            // Keeps the first photoLimit photos and the first videoLimit videos of each group in
            // list order, which is newest first, and drops the rest. Example: 45 photos with a
            // limit of 30 loses the 15 oldest.
            if (allGroup != null && !allGroup.isEmpty()) {
                for (FdGroup group : allGroup) {
                    if (group == null) {
                        continue;
                    }
                    if (group.fileList == null) {
                        continue;
                    }
                    List<FdFile> trimFiles = new ArrayList<>();
                    int pCount = 0;
                    int vCount = 0;
                    for (FdFile file : group.fileList) {
                        if (file.isVideo) {
                            if (vCount >= videoLimit)
                                trimFiles.add(file);
                            else
                                vCount++;
                        } else {
                            if (pCount >= photoLimit)
                                trimFiles.add(file);
                            else
                                pCount++;
                        }
                    }
                    if (!trimFiles.isEmpty())
                        group.fileList.removeAll(trimFiles);
                }
            }
        }

        /**
         * Keeps whole groups, newest first, until the running total reaches
         * FdNewBaby.MAX_FILE_NUM, trims the overflow from the end of the group that crossed it,
         * and drops every later group. Example: with a cap of 100 and groups of 60, 55 and 30
         * files, the total hits 115 at the second group, its last 15 files are removed and the
         * third group is left out.
         */
        private List<FdGroup> limitGroupsToMax(List<FdGroup> allGroup) {
            List<FdGroup> out = new ArrayList<>();
            if (allGroup != null && !allGroup.isEmpty()) {
                int tCount = 0;
                int over = 0;
                for (FdGroup group : allGroup) {
                    if (group.fileList == null)
                        continue;
                    tCount += group.fileList.size();
                    out.add(group);
                    if (tCount >= FdNewBaby.MAX_FILE_NUM) {
                        over = tCount - FdNewBaby.MAX_FILE_NUM;
                        // A group that lands exactly on the cap stays whole.
                        if (over <= 0)
                            break;
                        List<FdFile> removeFiles = new ArrayList<>(over);
                        // Removes from the tail, so the oldest files of that day go first.
                        for (int i = group.fileList.size() - 1; i >= 0; i--) {
                            removeFiles.add(group.fileList.get(i));
                            over--;
                            if (over <= 0)
                                break;
                        }
                        group.fileList.removeAll(removeFiles);
                        break;
                    }
                }
            }
            return out;
        }

        //找出所有需要检测的文件之后，返回的是有文件的天数
        private int countGroupDays(List<FdGroup> groups) {
            // Counts groups that have a file list, stopping after the one that brings the total to
            // the cap. The result is the divisor for day-based progress in detectGroups.
            int days = 0;
            int tCount = 0;
            if (groups != null && !groups.isEmpty()) {
                for (FdGroup group : groups) {
                    if (group.fileList == null)
                        continue;
                    tCount += group.fileList.size();
                    days++;
                    if (tCount >= FdNewBaby.MAX_FILE_NUM)
                        break;
                }
            }
            return days;
        }

        //拆分同一天的视频和图片
        private void splitGroups(List<FdGroup> allGroup, List<List<FdGroup>> setupGroup) {
            // For each day, adds a list of batches to setupGroup: batches of up to 20 photos, each
            // carrying up to two videos, then one batch per leftover video. Example: 45 photos and
            // 7 videos give 20+2, 20+2, 5+2 and one batch with the last video. A day with no
            // photos still gets a first batch holding two videos.
            if (allGroup != null && !allGroup.isEmpty() && setupGroup != null) {
                for (FdGroup group : allGroup) {
                    if (group.fileList == null)
                        continue;
                    List<FdGroup> gs = new ArrayList<>();
                    setupGroup.add(gs);
                    List<FdFile> pFiles = filterByVideo(group, false);
                    List<FdFile> vFiles = filterByVideo(group, true);
                    try {
                        do {
                            FdGroup g = new FdGroup();
                            gs.add(g);
                            g.priority = group.priority;
                            g.time = group.time;
                            g.days = group.days;
                            g.fileList = new ArrayList<>();
                            // Only more than 20 photos trigger a split; exactly 20 go into one
                            // final batch through the else branch.
                            if (pFiles.size() > 20) {
                                List<FdFile> split = new ArrayList<>(20);
                                for (int i = 0; i < 20; i++) {
                                    FdFile fdf = pFiles.get(i);
                                    split.add(fdf);
                                }
                                g.fileList.addAll(split);
                                //拆分出一部分图片和视频组合
                                moveExtraFiles(g.fileList, vFiles);
                                // Removing the 20 just taken leaves the rest of pFiles for the
                                // next pass of the loop.
                                pFiles.removeAll(split);
                            } else {
                                g.fileList.addAll(pFiles);
                                moveExtraFiles(g.fileList, vFiles);
                                break;
                            }
                        } while (true);

                        //把剩下的视频全部用单独的Group包裹
                        if (vFiles.size() > 0) {
                            for (FdFile file : vFiles) {
                                FdGroup g = new FdGroup();
                                gs.add(g);
                                g.priority = group.priority;
                                g.time = group.time;
                                g.days = group.days;
                                g.fileList = new ArrayList<>();
                                g.fileList.add(file);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        //给图片移动视频
        private void moveExtraFiles(List<FdFile> target, List<FdFile> source) {
            //每组图片最多附带2个视频
            int maxCount = 2;
            // Moves the first two videos, or fewer if fewer remain, from source into target, so
            // later calls get the next ones.
            if (source != null && source.size() > 0) {
                List<FdFile> vFiles = new ArrayList<>();
                for (FdFile file : source) {
                    if (vFiles.size() < maxCount) {
                        vFiles.add(file);
                    } else {
                        break;
                    }
                }
                target.addAll(vFiles);
                source.removeAll(vFiles);
            }
        }

        /**
         * Returns a new list of the group's videos or photos in their existing order; the group's
         * own list is not changed.
         */
        private List<FdFile> filterByVideo(FdGroup group, boolean isVideo) {
            List<FdFile> leftFiles = new ArrayList<>();
            if (group != null && group.fileList != null) {
                for (FdFile file : group.fileList) {
                    if (isVideo) {
                        if (file.isVideo)
                            leftFiles.add(file);
                    } else {
                        if (!file.isVideo)
                            leftFiles.add(file);
                    }
                }
            }
            return leftFiles;
        }

        //检测的方法，按天依次检测每一组
        private void detectGroups(List<List<FdGroup>> setupGroup, long startTime) {
            // Processes days in order and batches within each day, checking stopped after every
            // batch. After each finished day, progress is processed days times 100 divided by
            // dayCount, clamped to 0..100. Example: 3 of 8 days done reports 37.
            if (setupGroup == null || setupGroup.isEmpty())
                return;
            try {
                //第一层循环
                for (List<FdGroup> allGroup : setupGroup) {
                    //第二层循环
                    for (FdGroup group : allGroup) {
                        stepTime = SystemClock.elapsedRealtime();
                        detectGroup(group, startTime);
                        if (stopped)
                            return;
                        if (Utils.DEBUG)
                            BTLog.e("MAJI", "one group detect over " + (SystemClock.elapsedRealtime() - stepTime)
                                    + ", fileSize = " + (group.fileList == null ? 0 : group.fileList.size()));
                    }
                    if (stopped)
                        return;
                    processedGroups++;
                    if (dayCount > 0) {
                        int oneMonthPercent = 100 * processedGroups / dayCount;
                        if (oneMonthPercent < 0)
                            oneMonthPercent = 0;
                        if (oneMonthPercent > 100)
                            oneMonthPercent = 100;
                        notifyAllProgress(oneMonthPercent);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                // Errors such as running out of memory are caught as well, so run still reaches
                // its finally block and reports the end of the scan.
                e.printStackTrace();
            }
        }

        /**
         * Derives an expected age from the day's distance to startTime and checks each file
         * against that window. The age is 30-day months plus 3, divided by 12 with integer
         * division. Example: 400 days gives 13 months, (13 + 3) / 12 = 1, so ages 0 to 4 are
         * accepted.
         */
        private void detectGroup(FdGroup group, long startTime) {
            if (group == null || group.fileList == null)
                return;
            long detectDate = group.time;
            int age = (int) (((detectDate - startTime) / (1000L * 60 * 60 * 24 * 30) + 3) / 12);
            int startAge = age - AGE_OFF;
            int endAge = age + AGE_OFF;
            if (startAge < 0)
                startAge = 0;
            FdFile vFile = null;
            FdFile vFile1 = null;
            List<FdFile> pFiles = new ArrayList<>();
            long pDate = -1;
            //第三层循环
            long dateTaken = -1;
            for (FdFile file : group.fileList) {
                if (file == null) {
                    continue;
                }

                //生成的MV、PPT、VE文件不需要走识别流程
                if (MediaFileConfig.getInstance().hasMediaFileId(file.pathId)) {
                    BTLog.d("MediaFileConfig", "MV、PPT、VE生成的文件不需要扫描" + file.pathId);
                    continue;
                }
                // Paths containing "screenshot" in any letter case are skipped.
                if (isScreenshot(file.path)) {
                    continue;
                }

                //如果时间很近，都不需要进行解码识别，直接保存，避免有些视频始终解码失败的问题
                if (dateTaken <= 0L || Math.abs(dateTaken - file.dateTaken) > 3000L) {
                    if (!detectFile(file, startAge, endAge))
                        continue;
                }
                //检测完成之后即可替换Fdfile里面的width和height
                fixFileSize(file);
                // The very first accepted file of the whole scan only triggers
                // onFirstFileDetected; it does not update dateTaken or join the lists.
                if (!firstFileDetected) {
                    firstFileDetected = true;
                    //单独记录第一张照片是哪一天
                    notifyFirstFileDetected(file);
                    continue;
                }
                // Only files that reach this point move the anchor for the 3-second rule above.
                dateTaken = file.dateTaken;
                // Only the first two kept videos of a batch are reported; splitGroups never gives
                // a batch more than two.
                if (file.isVideo) {
                    if (vFile == null) {
                        vFile = file;
                    } else {
                        if (vFile1 == null) {
                            vFile1 = file;
                        }
                    }
                } else {
                    // The first kept photo is the newest one, because lists are newest first.
                    if (pDate < 0) {
                        pDate = file.dateTaken;
                    }
                    pFiles.add(file);
                }
            }
            //增加特判，如果pDate还是-1，则使用组时间
            pDate = pDate < 0 ? group.time : pDate;

            //按时间先后回调图片和视频
            finishGroup(group, vFile, vFile1, pDate, pFiles);
        }

        //按拍摄时间顺序回调本组的图片和视频
        private void finishGroup(final FdGroup group, final FdFile vFile, final FdFile vFile1,
                                 final long pDate, final List<FdFile> pFiles) {
            // Emits the photo list and up to two videos newest first, with -1 standing for a
            // missing video. Example: photos at 5000 and videos at 6000 and 5500 give video,
            // video, photos; with the second video at 4000 the order is video, photos, video. With
            // no videos, pDate beats -1 and photos go first.
            long vDate = vFile == null ? -1 : vFile.dateTaken;
            long vDate1 = vFile1 == null ? -1 : vFile1.dateTaken;
            if (pDate > vDate) {
                if (!pFiles.isEmpty())
                    notifyPhotoListReady(pFiles, group.time);
                if (vFile != null)
                    notifyOneVideoReady(vFile);
                if (vFile1 != null)
                    notifyOneVideoReady(vFile1);
            } else {
                if (vFile != null)
                    notifyOneVideoReady(vFile);
                if (pDate < vDate1) {
                    if (vFile1 != null)
                        notifyOneVideoReady(vFile1);
                    if (!pFiles.isEmpty())
                        notifyPhotoListReady(pFiles, group.time);
                } else {
                    if (!pFiles.isEmpty()) {
                        notifyPhotoListReady(pFiles, group.time);
                    }
                    if (vFile1 != null)
                        notifyOneVideoReady(vFile1);
                }
            }
        }

        /**
         * Returns true only when decoding succeeds, brightness is acceptable and at least one
         * detected age lies in startAge..endAge inclusive. Ids left in the crash set by an earlier
         * run are rejected before any decoding.
         */
        private boolean detectFile(FdFile fdFile, int startAge, int endAge) {
            long st = SystemClock.elapsedRealtime();
            boolean errorFile = isCrashPath(fdFile.pathId);
            if (errorFile) {
                return false;
            }
            BTLog.d("DFDB", "isProblemFilePath : " + (SystemClock.elapsedRealtime() - st));
            TFaceResult result = null;
            try {
                if (fdFile.isVideo) {
                    long s = SystemClock.elapsedRealtime();
                    TMediaInfo info = ImageLoaderUtil.getMediaInfo(fdFile.path);
                    if (info == null)
                        return false;
                    int width = fdFile.width;
                    int height = fdFile.height;
                    int videoRotation = info.mVideoRotation;
                    boolean reversal = videoRotation == 90 || videoRotation == 270;
                    //当数据库为空的时候，使用videoWidth和VideoHeigh
                    if (width == 0 || height == 0) {
                        width = info.mVideoWidth;
                        height = info.mVideoHeight;
                    }
                    // Stored dimensions are swapped for rotated videos; width and height come from
                    // the media store or, when either was 0, from the stream.
                    if (reversal) {
                        fdFile.width = height;
                        fdFile.height = width;
                    }
                    BTLog.d("MAJI", "fixFdfileWH video : " + (SystemClock.elapsedRealtime() - s));
                    // Unsupported streams are reported to analytics with their code and path, and
                    // generateVideoThumb then skips TThumbGenerator and uses the system thumbnail
                    // sources.
                    if (!info.isSupport()) {
                        HashMap<String,String> unSupport = new HashMap<>();
                        unSupport.put("support",String.valueOf(info.isSupport()));
                        unSupport.put("code",String.valueOf(info.getUnSupportCode()));
                        unSupport.put("path",fdFile.path);
                        AliAnalytics.logAppMonitor("FFMPEG_WRAP","FDMGR",unSupport);
                    }
                    Bitmap bitmap = generateVideoThumb(fdFile.pathId, fdFile.path, info.isSupport());
                    if (bitmap == null)
                        return false;

                    // bitmapToRgb recycles the bitmap itself, so the isRecycled check below avoids
                    // a second recycle.
                    int dw = bitmap.getWidth();
                    int dh = bitmap.getHeight();
                    byte[] data = bitmapToRgb(dw, dh, bitmap);
                    long s1 = SystemClock.elapsedRealtime();
                    // The id is stored before detection and removed right after, so if the process
                    // dies inside detectBytes the id stays in the set and this file is skipped
                    // next time.
                    addCrashPath(fdFile.pathId);
                    BTLog.d("DFDB", "addProblemFilePath video: " + (SystemClock.elapsedRealtime() - s1));
                    result = detectBytes(data, dw, dh);
                    s1 = SystemClock.elapsedRealtime();
                    removeCrashPath(fdFile.pathId);
                    BTLog.d("DFDB", "removeProblemFilePath video: " + (SystemClock.elapsedRealtime() - s1));
                    if (!bitmap.isRecycled())
                        bitmap.recycle();
                    BTLog.d("MAJI", "video decode :" + (SystemClock.elapsedRealtime() - s));
                } else {
                    long s = SystemClock.elapsedRealtime();
                    long s1 = SystemClock.elapsedRealtime();
                    addCrashPath(fdFile.pathId);
                    BTLog.d("DFDB", "addProblemFilePath photo: " + (SystemClock.elapsedRealtime() - s1));
                    // Photos are decoded by the detector itself with 480 as the size argument, so
                    // no bitmap is built here.
                    result = detectFileResult(fdFile.path, fdFile.pathId, 480);
                    s1 = SystemClock.elapsedRealtime();
                    removeCrashPath(fdFile.pathId);
                    BTLog.d("DFDB", "removeProblemFilePath photo: " + (SystemClock.elapsedRealtime() - s1));
                    BTLog.d("MAJI", "photo decode :" + (SystemClock.elapsedRealtime() - s));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            BTLog.d("FDMgr", "new FD TFaceResult: "
                    + GsonUtil.createSimpleGson().toJson(result)
                    + ",startAge = " + startAge + ", endAge = " + endAge + "，path = " + fdFile.path
                    + ", fdFile.id" + fdFile.pathId);

            if (result == null) {
                return false;
            } else {
                // Values up to 3.5 count as normal brightness; anything larger rejects the file.
                boolean brightnessException = result.brightnessException <= 3.5f;
                if (!brightnessException) {
                    return false;
                }
                List<TAge> ages = result.ages;
                boolean detectOk = false;
                if (ArrayUtils.isNotEmpty(ages)) {
                    for (TAge tAge : ages) {
                        if (tAge == null)
                            continue;
                        // Example: a window of 0..4 with detected ages 30.2 and 3.1 succeeds on
                        // the second face.
                        if (tAge.age >= startAge && tAge.age <= endAge) {
                            BTLog.d("FDMgr", "detectOk startAge = " + startAge
                                    + ", endAge = " + endAge + ", tAge = " + tAge.age + "，path = " + fdFile.path);

                            detectOk = true;
                            break;
                        }
                    }
                }
                return detectOk;
            }
        }

        /**
         * Runs the whole new-baby pipeline on an executor thread: query, group, trim, count, split
         * and detect, with a stop check between steps. Every exit, including the early returns,
         * goes through the finally block that releases the detector, sends onScanEnd and marks the
         * task stopped.
         */
        @Override
        public void run() {
            try {
                HashMap<String, String> map = new HashMap<>();
                long ram = BTDeviceInfoUtils.getTotalRam(context);
                map.put("ram", String.valueOf(ram));
                AliAnalytics.logAppMonitor("App_Ram", "New_Fd", map);
                stepStartTime = SystemClock.elapsedRealtime();
                stepTime = SystemClock.elapsedRealtime();
                initDetector();
                BTLog.d("MAJI", "init FD " + (SystemClock.elapsedRealtime() - stepTime));
                // stopped starts true and is cleared only here, once the detector is ready; stop()
                // sets it again.
                stopped = false;
                //step 1 notify
                notifyScanStart();
                // More than four recorded crash ids end the scan before any query; the finally
                // block still runs.
                int pathCount = crashPathCount();
                //导致崩溃的文件过多时中断检测
                if(pathCount >4){
                    //上传日志
                    HashMap<String,String> map1 = new HashMap<>();
                    map1.put("crash file count ",String.valueOf(pathCount));
                    AliAnalytics.logAppMonitor("BHV_FD_Crash_Count","New_Fd",map1);
                    return;
                }
                long endTime = BTDateUtils.getCustomTimeInMillis(new Date(),0,0,0,0);
                // Group days and the age window are measured from beginTime, the normalized last
                // scan day, even when the query itself begins later.
                long beginTime = BTDateUtils.getCustomTimeInMillis(new Date(lastScanDate),0,0,0,0);
                long lastUploadTime = BTDateUtils.getCustomTimeInMillis(new Date(lastUploadDate),0,0,0,0);
                if (stopped)
                    return;
                //查询从上次扫描时间和上次上传时间中较晚的一天到今天的文件
                long queryBeginTime = Math.max(beginTime,lastUploadTime);
                stepTime = SystemClock.elapsedRealtime();
                // Example: a last scan 10 days ago and a last upload 3 days ago query only from
                // the upload day through today.
                List<FdFile> allFiles = queryFiles(endTime,queryBeginTime);
                BTLog.d("MAJI", "query " + (SystemClock.elapsedRealtime() - stepTime) + "begin=" +queryBeginTime);
                if (stopped)
                    return;
                int fileSize = ArrayUtils.getSize(allFiles);
                //step 2 notify
                notifyFileQueried(fileSize);
                stepTime = SystemClock.elapsedRealtime();
                List<FdGroup> allGroups = new ArrayList<>();
                groupFiles(allGroups, allFiles, beginTime);
                BTLog.d("MAJI", "groupFd " + (SystemClock.elapsedRealtime() - stepTime));
                if (stopped)
                    return;
                // Trimming only runs when the raw count exceeds the cap; below it every queried
                // file is kept.
                if (fileSize > FdNewBaby.MAX_FILE_NUM) {
                    stepTime = SystemClock.elapsedRealtime();
                    trimGroups(allGroups);
                    BTLog.d("MAJI", "delete file if need " + (SystemClock.elapsedRealtime() - stepTime));
                    if (stopped)
                        return;
                    stepTime = SystemClock.elapsedRealtime();
                    allGroups = limitGroupsToMax(allGroups);
                    BTLog.d("MAJI", "check if file over max num " + (SystemClock.elapsedRealtime() - stepTime));
                    if (stopped)
                        return;
                }

                stepTime = SystemClock.elapsedRealtime();
                dayCount = countGroupDays(allGroups);
                BTLog.d("MAJI", "find all file days " + (SystemClock.elapsedRealtime() - stepTime));
                if (stopped)
                    return;

                stepTime = SystemClock.elapsedRealtime();
                // Counted after trimming, so this is the number actually sent to detection.
                int size = countFiles(allGroups);
                //step 3notify
                notifyPreDetect(size);
                BTLog.d("MAJI", "get need detect file num " + (SystemClock.elapsedRealtime() - stepTime));
                // The first file of the first group, which is the newest file, or 0 when nothing
                // remains.
                notifyFirstNeedDetectDate(firstFileDate(allGroups));
                stepTime = SystemClock.elapsedRealtime();
                List<List<FdGroup>> setupGroup = new ArrayList<>();
                splitGroups(allGroups, setupGroup);
                BTLog.d("MAJI", "setupGroupList " + (SystemClock.elapsedRealtime() - stepTime));
                if (stopped)
                    return;
                //给UI留点时间
                SystemClock.sleep(2);
                long detectTime = SystemClock.elapsedRealtime();
                detectGroups(setupGroup, beginTime);
                BTLog.d("MAJI", "all detect " + (SystemClock.elapsedRealtime() - detectTime));
                // With no days to detect, no day progress is ever sent, so completion is signalled
                // with 100 here.
                if (dayCount <= 0) {
                    notifySingleItemProgress(100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                releaseDetector();
                notifyScanEnd();
                stopped = true;
                BTLog.d("FDMgr", "new fd detect over, cost =" + (SystemClock.elapsedRealtime() - stepStartTime) + "ms");
            }
        }

        /**
         * Returns the date of the first file found, which is the newest given the ordering; 0 when
         * every group is empty or missing.
         */
        private long firstFileDate(List<FdGroup> allGroups) {
            if (allGroups == null || allGroups.isEmpty())
                return 0;
            for (FdGroup group : allGroups) {
                if (group == null)
                    continue;
                if (group.fileList == null)
                    continue;
                for (FdFile file : group.fileList) {
                    return file.dateTaken;
                }
            }
            return 0;
        }

        /**
         * Groups without a list add nothing to the total.
         */
        private int countFiles(List<FdGroup> allGroup) {
            int num = 0;
            if (allGroup != null) {
                for (FdGroup group : allGroup) {
                    if (group.fileList != null)
                        num += group.fileList.size();
                }
            }
            return num;
        }

        private void notifyScanStart() {
            // Each notify copies callback into a local first, so a concurrent stop() that nulls
            // the field cannot cause a null dereference mid-call.
            FDCallBack cb = callback;
            if (cb != null) {
                cb.onScanStart();
            }
        }

        private void notifyFileQueried(int allCount) {
            FDCallBack cb = callback;
            if (cb != null) {
                cb.onFileQueryed(allCount);
            }
        }

        private void notifyPreDetect(int pcount) {
            FDCallBack cb = callback;
            if (cb != null) {
                cb.onPreDetect(pcount);
            }
        }

        private void notifyFirstNeedDetectDate(long date) {
            FDCallBack cb = callback;
            if (cb != null) {
                cb.onFirstNeedDetectFileDate(date);
            }
        }

        private void notifyFirstFileDetected(FdFile file) {
            FDCallBack cb = callback;
            if (cb != null && file != null) {
                cb.onFirstFileDetected(file);
            }
        }

        private void notifySingleItemProgress(int progress) {
            FDCallBack cb = callback;
            if (cb != null) {
                cb.onSingleItemProgress(progress);
            }
        }

        private void notifyOneVideoReady(FdFile file) {
            FDCallBack cb = callback;
            if (cb != null && file != null) {
                cb.onOneVideoReady(file);
            }
        }

        private void notifyPhotoListReady(List<FdFile> fileList, long date) {
            FDCallBack cb = callback;
            if (cb != null && fileList != null) {
                cb.onPhotoListReady(fileList, date);
            }
        }

        private void notifyAllProgress(int allProgress) {
            FDCallBack cb = callback;
            if (cb != null) {
                cb.onAllProgress(allProgress);
            }
        }


        private void notifyScanEnd() {
            FDCallBack cb = callback;
            if (cb != null) {
                cb.onScanEnd();
            }
        }
    }

    /**
     * One-off detection on a path with a detector created and released within the call; hopeSize
     * goes straight to the detector. Returns null when anything throws.
     */
    public static TFaceResult detectFaceSync(String path, int hopeSize) {

        TFaceResult result = null;
        TFD detector = null;
        try {
            detector = new TFD();
            detector.FD_init(12, 50);
            result = detector.FD_detect(path, hopeSize);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (detector != null) {
                detector.FD_unInit();
            }
        }
        return result;
    }

    /**
     * Uses commit rather than apply, so the flag is written before decoding starts and survives
     * the process dying during decoding.
     */
    private synchronized void setVideoDecodeCrash(boolean crash) {
        prefs.edit().putBoolean("KEY_VIDEO_DECODE_CRASH", crash).commit();
    }

    private synchronized boolean isVideoDecodeCrash() {
        return prefs.getBoolean("KEY_VIDEO_DECODE_CRASH", false);
    }

    /**
     * 根据视频路径生成bitmap
     *
     * @param pathId   视频唯一id
     * @param path     视频路径
     * @param useQFFmpeg 是否可以使用ffmpeg解码
     * @return 对应的bitmap，解码失败返回null
     */
    private Bitmap generateVideoThumb(long pathId, String path, boolean useQFFmpeg) {
        // Tries up to three sources in order. TThumbGenerator is used when the stream is supported
        // and no earlier decode crash is recorded; then the system thumbnail; then, on Android 10
        // and later, the media store thumbnail by id. Returns null when all fail.
        boolean videoDecodeCrash = isVideoDecodeCrash();
        if (Utils.DEBUG) {
            BTLog.e("FDMgr", "generateVideoThumb: videoDecodeCrash = " + videoDecodeCrash);
        }
        Bitmap bitmap = null;
        if (!videoDecodeCrash && useQFFmpeg) {
            if (Utils.DEBUG) {
                BTLog.e("FDMgr", "generateVideoThumb: setVideoDecodeCrash true");
            }
            // 解码前置位，若进程在解码中崩溃，标记会保留，之后不再使用FFmpeg
            setVideoDecodeCrash(true);
            try {
                // 这里使用FFmpeg可能会发生Crash
                TThumbGenerator g = new TThumbGenerator();
                try {
                    // init is paired with uninit in finally, so the generator is released even
                    // when thumbnail generation throws.
                    g.init(path, 480, 480, true);
                    bitmap = g.generateThumbnail(0L);
                } finally {
                    g.uninit();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The flag is cleared only after decoding returns, so a crash inside leaves it true
            // and TThumbGenerator is not used again.
            setVideoDecodeCrash(false);
            if (Utils.DEBUG) {
                BTLog.e("FDMgr", "generateVideoThumb: setVideoDecodeCrash false");
            }
        }

        if (bitmap == null) {
            if (Utils.DEBUG) {
                BTLog.e("FDMgr", "generateVideoThumb: not use ffmpeg");
            }
            bitmap = BTThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
        }

        if (bitmap == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (Utils.DEBUG) {
                BTLog.e("FDMgr", "generateVideoThumb: not use ffmpeg with Q");
            }
            bitmap = BTThumbnailUtils.loadVideoThumb(pathId, 480, 480);
        }
        return bitmap;
    }

    /**
     * Converts to a packed RGB array of width*height*3 bytes and recycles the source bitmap.
     * Example: a 480x360 bitmap gives 518,400 bytes. If reading pixels throws, the buffer comes
     * back filled with zeros and the bitmap stays unrecycled for the caller to handle.
     */
    private static byte[] bitmapToRgb(int width, int height, Bitmap bitmap) {
        int desSize = width * height * 3;
        byte[] buff = new byte[desSize];
        try {
            int[] argbData = new int[width * height];
            bitmap.getPixels(argbData, 0, width, 0, 0, width, height);
            argbToRgb(buff, argbData, width, height);
            bitmap.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return buff;
    }

    /**
     * Writes pixels row by row, three bytes each, dropping alpha. Example: 0xFF336699 becomes
     * 0x33, 0x66, 0x99.
     */
    private static void argbToRgb(byte[] rgb, int[] argb, int w, int h) {
        int index = 0;
        int did = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                try {
                    int i_argb = argb[index];
                    byte red = (byte) ((argb[index] & 0x00FF0000) >> 16);
                    byte green = (byte) ((argb[index] & 0x0000FF00) >> 8);
                    byte blue = (byte) ((argb[index] & 0x000000FF) >> 0);
                    rgb[did++] = red;
                    rgb[did++] = green;
                    rgb[did++] = blue;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ++index;
            }

        }

    }

    //以下为老宝相关逻辑start


    /**
     * 检测图片识别的年龄段（老宝集成第一步）
     */
    class OldBabyScanTask implements Runnable {
        /**
         * Elapsed-time start, used for the duration logged and reported at the end.
         */
        long startTime;

        private OldBabyScanTask() {
        }

        /**
         * Scans media store rows newer than the watermark, writes the ages of each into
         * FaceAgeDetDao, then refreshes the tip through runPreLaunchCheck(2). The early returns
         * before the try clear scanning themselves because the finally block does not cover them,
         * and those paths do not call runPreLaunchCheck.
         */
        @Override
        public void run() {
            //导致崩溃的文件过多时中断检测
            int pathCount = crashPathCount();
            if(pathCount >4){
                scanning = false;
                //上传日志
                HashMap<String,String> map = new HashMap<>();
                map.put("crash file count ",String.valueOf(pathCount));
                AliAnalytics.logAppMonitor("BHV_FD_Crash_Count","Old_Fd",map);
                return;
            }
            if (!hasEligibleBaby()) {
                //没有符合条件的宝宝
                scanning = false;
                return;
            }
            try {
                startTime = SystemClock.elapsedRealtime();
                //初始化检测器
                initDetector();
                loadLastDetectDateTaken();
                //查询相册
                openCursor();
                if (cursor == null) {
                    //如果数据库IO异常，直接放弃
                    BTLog.d("FDMgr", "cursor can't init");
                    return;
                }
                //统一设置一个时间
                scanTime = System.currentTimeMillis();
                // The loop ends on the 99th recorded file or when rows run out; files that
                // detectOldFile rejects are not counted.
                if (cursor.moveToFirst()) {
                    int count = 0;
                    long firstDateTaken = 0;
                    do {
                        int w = cursor.getInt(3);
                        int h = cursor.getInt(4);
                        String mimeType = cursor.getString(2);
                        boolean isVideo = !TextUtils.isEmpty(mimeType)
                                && mimeType.startsWith("video/");
                        //屏蔽掉8K视频
                        if (isVideo) {
                            if (MediaUtil.is8KVideo(w, h))
                                continue;
                        } else {
                            try {
                                //如果是超长图
                                if (DWBitmapUtils.getRadio(new int[]{w, h}) > 2.5f) {
                                    continue;
                                }
                            } catch (Exception ignore) {
                                continue;
                            }
                        }
                        long pathId = cursor.getLong(0);
                        String path = cursor.getString(1);
                        long dateTaken = cursor.getLong(5);
                        boolean detectCount = detectOldFile(pathId, path, dateTaken, isVideo);
                        // The first row passing the type and ratio filters is the newest, and its
                        // date becomes the new watermark whether or not that row was recorded
                        // itself.
                        if (firstDateTaken == 0) {
                            firstDateTaken = dateTaken;
                        }
                        if (detectCount) {
                            //文件检测成功才计数
                            count++;
                        }
                        if (count >= 99)
                            break;
                    } while (cursor.moveToNext());
                    // The watermark only advances when at least one file was recorded, so a pass
                    // that records nothing will read the same rows again next time.
                    if (count > 0 && firstDateTaken > 0) {
                        //记录本次检测到的最新拍摄时间
                        saveLastDetectDateTaken(firstDateTaken);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                releaseDetector();
                closeCursor();
                scanning = false;
                if (Utils.DEBUG) {
                    BTLog.e("FDMgr", "olf fd detect over, cost =" + (SystemClock.elapsedRealtime() - startTime) + "ms");
                }
                HashMap<String,String> map = new HashMap<>(1);
                map.put("cost",String.valueOf(SystemClock.elapsedRealtime() - startTime));
                AliAnalytics.logDev("FdMgr","Fd_Old_Scan_Duration",map);
                //扫描完成后要尝试执行老宝tip请求
                runPreLaunchCheck(2);
            }
        }
    }

    //检测老宝图片（老宝集成第二部）
    private boolean detectOldFile(long pathId, String path, long dateTaken, boolean isVideo) {

        //生成的MV、PPT、VE文件不需要走识别流程
        if (MediaFileConfig.getInstance().hasMediaFileId(pathId)) {
            if (Utils.DEBUG) {
                BTLog.i("MediaFileConfig","MV、PPT、VE生成的文件不需要扫描");
            }
            return false;
        }
        //以前扫描过的照片不需要重复扫描
        if (FaceAgeDetDao.Instance().query(pathId) != null) {
            return false;
        }

        // Files that were being detected when the process died are skipped.
        boolean errorFile = isCrashPath(pathId);
        if (errorFile) {
            return false;
        }

        // A true result means rows were written: it is returned whenever detection ran with
        // acceptable brightness, even when no face was found.
        TFaceResult result = null;
        if (!TextUtils.isEmpty(path)) {

            if (isScreenshot(path)) {
                return false;
            }

            try {
                if (isVideo) {
                    //读缩略图生成bitmap
                    Bitmap bitmap = BTThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
                    // Falls back to the media store thumbnail by id on Android 10 and later.
                    if (bitmap == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        bitmap = BTThumbnailUtils.loadVideoThumb(pathId, 480, 480);
                    }
                    if (bitmap == null) {
                        return false;
                    }
                    int dw = bitmap.getWidth();
                    int dh = bitmap.getHeight();
                    byte[] data = bitmapToRgb(dw, dh, bitmap);

                    // The same crash bookkeeping as detectFile: the id stays recorded if the
                    // process dies during detection.
                    addCrashPath(pathId);
                    result = detectBytes(data, dw, dh);
                    removeCrashPath(pathId);

                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                } else {
                    // Photos are decoded here to fit within 480 by 480 and passed as RGB bytes,
                    // unlike FaceDetectTask, which lets the detector read the file.
                    Bitmap bitmap = BitmapUtils.loadFitInBitmap(path, 480, 480);
                    if (bitmap == null) {
                        return false;
                    }
                    int dw = bitmap.getWidth();
                    int dh = bitmap.getHeight();
                    byte[] data = bitmapToRgb(dw, dh, bitmap);

                    addCrashPath(pathId);
                    result = detectBytes(data, dw, dh);
                    removeCrashPath(pathId);


                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (Utils.DEBUG) {
                    BTLog.e("FDMgr", "old FD Exception: "
                            + e.getMessage());
                }
            }

            if (Utils.DEBUG) {
                BTLog.i("FDMgr", "old FD TFaceResult: "
                        + GsonUtil.createSimpleGson().toJson(result));
            }
            if (result == null) {
                return false;
            } else {
                //亮度值 <=3.5 是正常亮度，大于则表示是不正常的亮度，要排除
                boolean brightnessException = result.brightnessException <= 3.5f;
                if (!brightnessException) {
                    return false;
                }
                int numberOfHumanFaces = result.number;
                // Stores one row per detected age, or a single no-age row, each with the face
                // count.
                insertAges(result.ages, pathId, path, numberOfHumanFaces, dateTaken);
                return true;
            }
        }
        return false;
    }

    /**
     * Example: ages 2.6 and 31.2 store rows with 3 and 31; an empty or null list stores one row
     * with -1.
     */
    private void insertAges(List<TAge> ages, long pathId, String path, int numberOfHumanFaces, long dateTaken) {
        if (ages == null || ages.isEmpty()) {
            //没有识别到年龄插入空的标志
            insertAge(pathId, path, numberOfHumanFaces, -1, dateTaken);
        } else {
            for (TAge tAge : ages) {
                if (tAge == null)
                    continue;
                // Rounds half up for non-negative ages by adding 0.5 and truncating.
                int age = (int) (tAge.age + 0.5f);
                insertAge(pathId, path, numberOfHumanFaces, age, dateTaken);
            }
        }

    }

    private void insertAge(long pathId, String path, int numberOfHumanFaces, int age, long dateTaken) {
        // Ages below 1, including 0 after rounding, are stored as -1, the same marker used when no
        // age was found. scanTime, set once at the start of the pass, gives every row of one scan
        // the same value.
        FaceAgeDetItem item = FaceAgeDetItem.build(pathId, path, numberOfHumanFaces, age < 1 ? -1 : age, dateTaken, scanTime);
        FaceAgeDetDao.Instance().insert(item);
    }

    /**
     * 获取Cursor
     */
    private void openCursor() {
        // Does nothing while a cursor is still open.
        if (cursor == null) {
            try {
                String where = "";
                // The date-taken condition is added only when a watermark exists; otherwise both
                // branches share the queryFiles filter without its day range.
                if (lastDetectDateTaken > 0) {
                    where = " AND ("
                            + MediaStore.Files.FileColumns.DATE_TAKEN + "> "
                            + lastDetectDateTaken + ")";
                }
                String selection =
                        (!TextUtils.isEmpty(where))
                                ? "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + " = ? OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + " = ?) AND " + "((" + MediaStore.Files.FileColumns.MIME_TYPE + " in (?, ?) AND (" + MediaStore.Files.FileColumns.WIDTH + " >= 480 AND " + MediaStore.Files.FileColumns.HEIGHT + " >= 480))"
                                + " OR " +
                                "((" + MediaStore.Files.FileColumns.MIME_TYPE + " in (?, ?, ?, ?, ?)) AND " +
                                MediaStore.Files.FileColumns.DURATION + " > " + 0 + " AND " + MediaStore.Files.FileColumns.DURATION + "< " + (3 * 60 * 1000) +
                                ")"
                                + ")" + where
                                : "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + " = ? OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + " = ?) AND " + "((" + MediaStore.Files.FileColumns.MIME_TYPE + " in (?, ?) AND (" + MediaStore.Files.FileColumns.WIDTH + " >= 480 AND " + MediaStore.Files.FileColumns.HEIGHT + " >= 480))"
                                        + " OR " +
                                        "((" + MediaStore.Files.FileColumns.MIME_TYPE + " in (?, ?, ?, ?, ?)) AND " +
                                        MediaStore.Files.FileColumns.DURATION + " > " + 0 + " AND " + MediaStore.Files.FileColumns.DURATION + "< " + (3 * 60 * 1000) +
                                        ")"
                                        + ")";
                // LIMIT 1000 rides on the sort clause, so at most the 1000 newest rows are
                // returned.
                String sortOrderString = "case ifnull(" + MediaStore.Files.FileColumns.DATE_TAKEN
                        + ",0) when 0 then " + MediaStore.Files.FileColumns.DATE_MODIFIED + "*1000 else " +
                        MediaStore.Files.FileColumns.DATE_TAKEN + " end DESC, " + MediaStore.Files.FileColumns._ID + " DESC LIMIT 1000";
                cursor = context.getContentResolver().query(FDMgr.filesUri, FDMgr.projection, selection, FDMgr.mediaArgs, sortOrderString);
            } catch (Exception e) {
                // A failure leaves cursor null, which the task treats as an abort.
                e.printStackTrace();
            }
        }
    }

    /**
     * 关闭cursor
     */
    private void closeCursor() {
        // Nulling the field lets the next openCursor build a new query.
        if (cursor != null) {
            try {
                cursor.close();
                cursor = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 加载上次检测到的最新拍摄时间
     */
    private void loadLastDetectDateTaken() {
        // The watermark is 0 when never saved, which means openCursor adds no date-taken
        // condition.
        lastDetectDateTaken = prefs.getLong(
                FDMgrPrefKey.KEY_LAST_DETECT_DATE_TAKEN, 0);
    }

    /**
     * 保存本次检测到的最新拍摄时间
     */
    private void saveLastDetectDateTaken(long detectDateTaken) {
        // apply writes asynchronously; the field is updated at once for this process.
        lastDetectDateTaken = detectDateTaken;
        prefs.edit()
                .putLong(FDMgrPrefKey.KEY_LAST_DETECT_DATE_TAKEN,
                        detectDateTaken).apply();
    }

    //排除截屏的照片， Screenshot、screenshot.jpg
    private boolean isScreenshot(String path) {
        // Matches anywhere in the path, including directory names. Example:
        // "/DCIM/Screenshots/a.jpg" is excluded.
        try {
            if (!TextUtils.isEmpty(path)) {
                String lowerCase = path.toLowerCase();
                if (lowerCase.contains("screenshot")) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    //查询人脸年龄检测记录
    public List<FaceAgeDetItem> queryFaceItemList(String type, long bid) {
        return FaceAgeDetDao.Instance().queryList(type, bid);
    }

    /**
     * Runs only for stored database versions 1 to 489. It copies the ids from FdFileDao into the
     * crash set, replacing any set stored there, and drops the table even when it was empty. A
     * failure before the drop leaves the table in place for a later call.
     */
    public void transDBToMMKVIfNeed(int dbVersion) {
        if (dbVersion <= 0 || dbVersion >= 490) {
            return;
        }
        try {
            List<Long> list = FdFileDao.Instance().queryList();
            if (list != null && !list.isEmpty()) {
                Set<String> set = new HashSet<>(list.size());
                for (Long item : list) {
                    if (item == null) {
                        continue;
                    }
                    set.add(String.valueOf(item));
                }
                crashPathPrefs.edit().putStringSet(KEY_CRASH_PATH_LIST, set).commit();
            }

            FdFileDao.Instance().dropTable();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Single key in crashPathPrefs holding every crash id as a decimal string.
     */
    private static final String KEY_CRASH_PATH_LIST = "key_crash_path_LIST";

    //记录检测中可能导致Crash的文件id
    private void addCrashPath(long crashPathId) {
        // Uses commit, so the id is stored before detection starts and is still there if the
        // process dies during it.
        synchronized (crashPathLock) {
            Set<String> set = crashPathPrefs.getStringSet(KEY_CRASH_PATH_LIST, null);
            if (set == null) {
                set = new HashSet<>();
            }
            set.add(String.valueOf(crashPathId));
            crashPathPrefs.edit().putStringSet(KEY_CRASH_PATH_LIST, set).commit();
        }
    }


    /**
     * Removing an absent id still writes the set back.
     */
    private void removeCrashPath(long crashPathId) {
        synchronized (crashPathLock) {
            Set<String> set = crashPathPrefs.getStringSet(KEY_CRASH_PATH_LIST, null);
            if (set == null) {
                set = new HashSet<>();
            }
            set.remove(String.valueOf(crashPathId));
            crashPathPrefs.edit().putStringSet(KEY_CRASH_PATH_LIST, set).commit();
        }
    }

    //是否是发生过Crash的文件
    private boolean isCrashPath(long pathId) {
        // No stored set means no crash ids.
        synchronized (crashPathLock) {
            Set<String> set = crashPathPrefs.getStringSet(KEY_CRASH_PATH_LIST, null);
            if (set != null) {
                return set.contains(String.valueOf(pathId));
            }
            return false;
        }
    }

    /**
     * Both scans abort when this exceeds 4.
     */
    private int crashPathCount() {
        synchronized (crashPathLock) {
            Set<String> set = crashPathPrefs.getStringSet(KEY_CRASH_PATH_LIST, null);
            if (set != null) {
                return set.size();
            }
            return 0;
        }
    }

    //是否有可进行老宝检测的宝宝（老宝集成第三步）
    private boolean hasEligibleBaby() {
        // True as soon as one non-pregnancy baby passes BabyMgr.isMomOrDad with a right value of
        // 1. False for a null or empty list, when none pass, or when fetching the list throws. An
        // exception on one baby skips only that baby.
        boolean y = true;
        try {
            List<BabyData> babyList = BabyDataMgr.getInstance().getBabyList();
            if (babyList != null && !babyList.isEmpty()) {
                for (BabyData babyData : babyList) {
                    if (babyData == null) {
                        continue;
                    }
                    try {
                        boolean isPregnancy = BabyDataUtils.isPregnancy(babyData);
                        if (isPregnancy) {
                            continue;
                        }

                        if (BabyMgr.isMomOrDad(babyData)
                                && BabyDataUtils.getBabyRight(babyData) == 1
                        ) {
                            return y;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                y = false;
            } else {
                y = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            y = false;
        }
        return y;
    }

    /**
     * Starts an old-baby scan only with storage permission, with the "old_baby_fd_switch" switch
     * on (default on), when logged in, and when no scan is running. scanning is set before
     * submitting, so repeated calls while the task is still queued are ignored too.
     */
    public void scanMediaStore() {
        if(!PermissionHelper.hasStoragePermission(context)){
            return;
        }
        if (!AIFSwitch.getInstance().getBoolean("old_baby_fd_switch", true)) {
            return;
        }
        if (!BTEngine.singleton().isLogin()) {
            return;
        }
        if (scanning) {
            return;
        }
        scanning = true;
        BTExecutorService.execute(new OldBabyScanTask());
    }


    /**
     * 从数据库查询所有匹配的年龄段的人返回
     */
    private List<FaceAgeDetItem> queryPickerFaceItems() {
        // Returns null when no age was set (negative) or no upload time is known.
        if (FDMgr.pickerAge < 0 || FDMgr.pickerLastUploadTime <= 0) {
            //如果小于0说明没有匹配到
            return null;
        }
        int startAge = FDMgr.pickerAge - AGE_OFF;
        int endAge = FDMgr.pickerAge + AGE_OFF;
        if (startAge < 0) {
            startAge = 0;
        }

        List<FaceAgeDetItem> tList;
        // Queries by detect time when the picker's detect time is later than its upload time,
        // otherwise by create time, both within pickerAge ± 3 clamped at 0.
        if (pickerDetectTime > FDMgr.pickerLastUploadTime) {
            tList = FaceAgeDetDao.Instance().queryListByDetectTime(pickerDetectTime, startAge, endAge);
        } else {
            tList = FaceAgeDetDao.Instance().queryListByCreateTime(FDMgr.pickerLastUploadTime, startAge, endAge);
        }

        return tList;
    }

    /**
     * Set from outside before getOldBabyFdTimes; read only by queryPickerFaceItems.
     */
    public static int pickerAge;
    public static long pickerLastUploadTime;
    public static long pickerDetectTime;

    /**
     * 获取老宝照片时间列表
     */
    public List<MediaDateItem> getOldBabyFdTimes(HashSet<String> oldBabyUploadPath) {
        // Returns null when the query had no parameters or returned null. Otherwise it returns one
        // MediaDateItem per calendar day of unuploaded rows, in ascending create-time order, each
        // holding that day's path ids.
        List<FaceAgeDetItem> tList = queryPickerFaceItems();
        if (tList == null) {
            return null;
        }

        //根据创建时间升序
        Collections.sort(tList, new Comparator<FaceAgeDetItem>() {
            @Override
            public int compare(FaceAgeDetItem o1, FaceAgeDetItem o2) {
                return compareCreateTime(o1, o2);
            }

            public int compareCreateTime(FaceAgeDetItem o1, FaceAgeDetItem o2) {
                // Null items sort as create time 0.
                long createTime1 = o1 == null ? 0 : o1.createTime;
                long createTime2 = o2 == null ? 0 : o2.createTime;
                if (createTime1 > createTime2) {
                    return 1;
                } else if (createTime1 == createTime2) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });


        SimpleDateFormat sdf = new SimpleDateFormat(context.getResources()
                .getString(R.string.data_format_1), Locale.getDefault());
        List<MediaDateItem> mediaDateItemList = new ArrayList<>();
        // 当前月-1和日-1
        int month = -1;
        int day = -1;
        int year = -1;
        MediaDateItem latestMDI = null;
        Calendar c = Calendar.getInstance();
        for (FaceAgeDetItem fai : tList) {
            if (fai == null) {
                continue;
            }

            //检测是否上传过
            boolean uploaded = MediaStoreMgr.hasFileUploaded(fai.pathId, null, fai.path);
            // A file counts as uploaded when MediaStoreMgr reports it or its path is in the
            // caller's set; uploaded files are left out.
            if (!uploaded) {
                uploaded = isFileUploaded(oldBabyUploadPath, fai.path);
            }

            if (uploaded) {
                continue;
            }

            long time = fai.createTime;

            String date = sdf.format(new Date(time));
            c.setTimeInMillis(fai.createTime);
            // A new date item starts whenever the year, month or day differs from the previous
            // kept row. Example: rows at 09:00 and 18:00 on one day and one row on the next day
            // give two items, the first holding two ids.
            if (!(year == c.get(Calendar.YEAR) &&
                    month == c.get(Calendar.MONTH) &&
                    day == c.get(Calendar.DAY_OF_MONTH))) {
                // The item time is one millisecond past the day's normalized start value.
                final long dayFirstTime = BTDateUtils.getCustomTimeInMillis(new Date(fai.createTime), 0, 0, 0, 0) + 1;
                latestMDI = new MediaDateItem(dayFirstTime, 0, date);
                if (latestMDI.fdPathIdList == null) {
                    latestMDI.fdPathIdList = new ArrayList<>();
                }
                mediaDateItemList.add(latestMDI);
                latestMDI.fdPathIdList.add(fai.pathId);
            } else {
                if (latestMDI != null) {
                    latestMDI.fdPathIdList.add(fai.pathId);
                }
            }

            day = c.get(Calendar.DAY_OF_MONTH);
            month = c.get(Calendar.MONTH);
            year = c.get(Calendar.YEAR);
        }

        return mediaDateItemList;
    }

    /**
     * False for a null set or a null path.
     */
    private boolean isFileUploaded(HashSet<String> oldBabyUploadPath, String path){
        return oldBabyUploadPath != null && path != null && oldBabyUploadPath.contains(path);
    }

    /**
     * Launch-time entry point; trigger 1 is the only value that sends the launch analytics.
     */
    public void preLoadOldFdTipWhenLaunch() {
        runPreLaunchCheck(1);
    }

    /**
     * @param launchTime 1为应用启动事件，2为老宝扫描结束
     */
    private void runPreLaunchCheck(int launchTime) {
        // The last viewed baby must have a birthday, the switch must be on, and the baby must not
        // be a pregnancy, must pass isMomOrDad with a right value of 1, and must have a last
        // upload time above 0 before scanOldBabyFaces runs. The finally block sends the launch
        // event for trigger 1 even after the early return, so a missing birthday is logged as
        // birthNull.
        HashMap<String, String> params = new HashMap<>();
        try {
            BabyDataMgr babyDataMgr = BabyDataMgr.getInstance();
            long bidLast = babyDataMgr.getLastViewBaby();
            BabyData babyData = babyDataMgr.getBaby(bidLast);
            boolean hasBirthday = babyData != null && babyData.getBirthday() != null;
            if (!hasBirthday) {
                params.put("birthNull", "1");
                return;
            }

            if (AIFSwitch.getInstance().getBoolean("old_baby_fd_switch", true)) {
                boolean isPregnancy = BabyDataUtils.isPregnancy(babyData);
                if (!isPregnancy && BabyMgr.isMomOrDad(babyData) &&
                        BabyDataUtils.getBabyRight(babyData) == 1) {
                    long lastUploadTime = ActivityMgr.getLastMaxUploadTime(bidLast);

                    params.put("lastUploadTime", String.valueOf(lastUploadTime));

                    if (lastUploadTime > 0) {
                        int babyAge = BabyUtils.getBabyAge(babyData.getBirthday());

                        scanOldBabyFaces(bidLast, lastUploadTime, babyAge, launchTime);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            //如果是1，说明是启动
            if (launchTime == 1)
                AliAnalytics.logDev("FdMgr", "Old_FD_Pre_Launch_All", params);
        }

    }


    /**
     * Loads rows in the baby's age window past the later of the last tip detect time and the last
     * upload time, and drops rows for missing files. If a normal-day time is set, it keeps only
     * rows detected after that time, then creates or refreshes the cached FaceData. triggerTime 1
     * is launch and 2 is scan end; 0, from requestFdList, sends no pre-launch events.
     */
    private void scanOldBabyFaces(long bid, long lastUploadTime, int babyAge, int triggerTime) {
        int startAge = babyAge - AGE_OFF;
        int endAge = babyAge + AGE_OFF;
        if (startAge < 0) {
            startAge = 0;
        }

        List<FaceAgeDetItem> tList;
        //上次检测时间晚于上传时间时按检测时间查询，否则按上传时间查询
        long lastDetectTime = getLastDetectTime(bid);
        // Example: a detect time saved at a tip close that is later than the last upload means
        // only rows detected after that close count.
        if (lastDetectTime > lastUploadTime) {
            tList = FaceAgeDetDao.Instance().queryListByDetectTime(lastDetectTime, startAge, endAge);
        } else {
            tList = FaceAgeDetDao.Instance().queryListByCreateTime(lastUploadTime, startAge, endAge);
        }

        //移除文件已被删除的记录
        removeMissingFiles(tList);

        List<FaceAgeDetItem> longDetectTimeList = null;

        //只保留在上次记录的检测时间之后检测到的文件
        long lastRecord45DaysDetectData = getLastDetectTimeForNormalDay(bid);
        // After this filter tList is null if nothing passes, which the emptiness check below
        // treats as empty.
        if (lastRecord45DaysDetectData > 0) {
            if (ArrayUtils.isNotEmpty(tList)) {
                for (FaceAgeDetItem item : tList) {
                    if (item == null) {
                        continue;
                    }
                    if (item.detectTime > lastRecord45DaysDetectData) {
                        if (longDetectTimeList == null) {
                            longDetectTimeList = new ArrayList<>();
                        }
                        longDetectTimeList.add(item);
                    }
                }
            }
            tList = longDetectTimeList;

            if (triggerTime == 1) {
                HashMap<String, String> hashMap = new HashMap<>(1);
                hashMap.put("count", String.valueOf(ArrayUtils.getSize(tList)));
                AliAnalytics.logDev("FdMgr", "Old_FD_Pre_Launch2", hashMap);
            }
        } else {
            if (triggerTime == 1) {
                HashMap<String, String> hashMap = new HashMap<>(1);
                hashMap.put("count", String.valueOf(ArrayUtils.getSize(tList)));
                AliAnalytics.logDev("FdMgr", "Old_FD_Pre_Launch3", hashMap);
            }
        }

        if (ArrayUtils.isNotEmpty(tList)) {
            //有老宝照片新照片
            FaceAgeDetItem firstItem = tList.get(0);
            FaceData fdData = getFdData(bid);

            HashMap<String, String> params = new HashMap<>(2);
            params.put("count", String.valueOf(tList.size()));
            params.put("bid", String.valueOf(bid));

            boolean showTip = false;
            // A new tip needs at least 6 rows; an existing tip is refreshed with any non-empty
            // list, and only that refresh posts the thumbnail message.
            if (fdData == null) {
                if (tList.size() >= 6) {
                    FaceData faceData = new FaceData();
                    faceData.age = babyAge;
                    faceData.lastUploadTime = lastUploadTime;
                    faceData.bid = bid;
                    faceData.newestDataList = buildFdDataItems(tList);
                    // firstItem is whatever the DAO returned first; its detect time is what
                    // closeOldBabyTip later saves.
                    faceData.lastDetectTime = firstItem == null ? 0L : firstItem.detectTime;
                    faceData.pathId = firstItem == null ? 0L : firstItem.pathId;
                    putFaceData(bid, faceData);

                    showTip = true;
                    AliAnalytics.logDev("FdMgr", "SHOW_OLD_FD_TIP", params);
                }
            } else {
                fdData.age = babyAge;
                fdData.lastUploadTime = lastUploadTime;
                fdData.bid = bid;
                fdData.newestDataList = buildFdDataItems(tList);
                fdData.lastDetectTime = firstItem == null ? 0L : firstItem.detectTime;
                fdData.pathId = firstItem == null ? 0L : firstItem.pathId;
                //通知刷新提示的缩略图
                sendRefreshThumbMessage();
            }
            logPreLaunch(showTip, triggerTime, params);
        } else {
            // With no rows left, the cached tip for this baby is removed.
            removeFdData(bid);
            if (triggerTime == 1) {
                AliAnalytics.logDev("FdMgr", "Old_FD_Pre_Launch4", null);
            }

        }
    }

    /**
     * Only triggers 1 and 2 are logged; the events with the extra "1" suffix are added only when a
     * new tip was created.
     */
    private void logPreLaunch(boolean showTip, int triggerTime, HashMap<String, String> params) {
        //启动事件
        if (triggerTime == 1) {
            AliAnalytics.logDev("FdMgr", "Old_FD_Pre_Launch", params);

            if (showTip) {
                AliAnalytics.logDev("FdMgr", "Old_FD_Pre_Launch1", params);
            }
        } else if (triggerTime == 2) {
            //扫描结束
            AliAnalytics.logDev("FdMgr", "Old_FD_Scan_End", params);
            if (showTip) {
                AliAnalytics.logDev("FdMgr", "Old_FD_Scan_End1", params);
            }
        }
    }

    /**
     * Takes at most the first 10 rows, giving each its image URI, or else its video URI. A row is
     * skipped only when neither URI exists and it has no path; with a path it is kept with the
     * video URI.
     */
    private List<FdDataItem> buildFdDataItems(List<FaceAgeDetItem> tList) {
        List<FdDataItem> list = new ArrayList<>();
        if (tList == null || tList.isEmpty()) {
            return list;
        }
        int maxCount = Math.min(tList.size(), 10);
        for (int i = 0; i < maxCount; i++) {
            FaceAgeDetItem item = tList.get(i);
            if (item == null) {
                continue;
            }
            Uri imageUri = MediaStoreMgr.getImageUriWithId(item.pathId);
            if (!MediaHelper.isMediaUriExist(imageUri)) {
                imageUri = MediaStoreMgr.getVideoUriWithId(item.pathId);
            }
            if (!MediaHelper.isMediaUriExist(imageUri) && TextUtils.isEmpty(item.path)) {
                //如果具体文件的不存在了
                continue;
            }
            FdDataItem fdDataItem = new FdDataItem();
            fdDataItem.path = item.path;
            fdDataItem.uri = imageUri;
            list.add(fdDataItem);
        }
        return list;
    }


    /**
     * Posts the refresh action with an empty message on the engine's looper.
     */
    private void sendRefreshThumbMessage() {
        Message message = Message.obtain();
        BTEngine.singleton().getMessageLooper().sendMessage(ACTION_REFRESH_OLD_BABY_TIP_THUMB, message);
    }

    /**
     * Runs scanOldBabyFaces on the executor with trigger 0, so no launch or scan-end analytics are
     * sent.
     */
    public void requestFdList(final long bid, final long lastUploadTime, final int babyAge) {
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                scanOldBabyFaces(bid, lastUploadTime, babyAge, 0);
            }
        });
    }


    /**
     * Deletes rows whose path is empty or whose file no longer exists, both from FaceAgeDetDao and
     * from the list itself. A row whose existence check throws is kept.
     */
    private void removeMissingFiles(List<FaceAgeDetItem> tList) {
        if (tList == null || tList.isEmpty()) {
            return;
        }
        List<FaceAgeDetItem> missFiles = new ArrayList<>();
        for (FaceAgeDetItem item : tList) {
            if (item == null) {
                continue;
            }
            if (TextUtils.isEmpty(item.path)) {
                missFiles.add(item);
                FaceAgeDetDao.Instance().delete(item.pathId);
            } else {
                try {
                    File file = new File(item.path);
                    if (!file.exists()) {
                        missFiles.add(item);
                        FaceAgeDetDao.Instance().delete(item.pathId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (!missFiles.isEmpty()) {
            tList.removeAll(missFiles);
        }

    }

    /**
     * Null data is ignored.
     */
    private void putFaceData(long bid, FaceData data) {
        if (data == null) {
            return;
        }
        synchronized (faceDataLock) {
            if (faceDataMap == null) {
                faceDataMap = new LongSparseArray<>();
            }
            faceDataMap.put(bid, data);
        }
    }

    public FaceData getFdData(long bid) {
        // Reads the field once into a local, so deleteAll setting it to null during the call
        // cannot cause a null dereference.
        LongSparseArray<FaceData> map = faceDataMap;
        if (map != null) {
            return map.get(bid);
        }
        return null;
    }

    public void removeFdData(long bid) {
        synchronized (faceDataLock) {
            LongSparseArray<FaceData> map = faceDataMap;
            if (map != null) {
                map.remove(bid);
            }
        }
    }

    private static class FDMgrPrefKey {
        private static final String KEY_LAST_DETECT_DATE_TAKEN = "key_last_detect_DateTaken";
    }

    /**
     * Stops any previous task first and clears its callback. The old task only sees the flag at
     * its next check, so both can run for a short time, each with its own detector.
     */
    public void createActivitiesByScanMediaStore(FDCallBack callBack, long lastScanDate, long lastUploadDate) {
        if (scanTask != null) {
            scanTask.stop();
            scanTask = null;
        }
        scanTask = new FaceDetectTask(callBack, lastScanDate, lastUploadDate);
        BTExecutorService.execute(scanTask);
    }

    /**
     * Does nothing when no task is set.
     */
    public void stopScaning() {
        if (scanTask != null) {
            scanTask.stop();
            scanTask = null;
        }
    }

    //关闭老宝引导
    public void closeOldBabyTip(long bid) {
        // Acts only when a tip is cached. It increments the stored close count before dropping the
        // tip, and also stores the close time once the count reaches MAX_COUNT. The tip's detect
        // time is saved so that scanOldBabyFaces later counts only rows detected after it.
        // Example: the second close makes the count 2 and records the close time.
        FaceData fdData = getFdData(bid);
        if (fdData != null) {
            long lastDetectTime = fdData.lastDetectTime;
            //先增加次数，再删除数据
            int tipCount = getCloseTipCount(bid) + 1;
            updateCloseTipCount(bid, tipCount);
            removeFdData(bid);

            if (tipCount >= MAX_COUNT) {
                //达到最大关闭次数时记录关闭时间
                updateLastCloseTime(bid);
            }
            if (lastDetectTime > 0) {
                updateLastDetectTime(bid, lastDetectTime);
            }

            if (Utils.DEBUG) {
                BTLog.e("MAJI", "closeOldBabyTip: " + bid);
            }
        }
    }

    //更新最后一次关闭老宝引导的时间
    public void updateLastCloseTime(long bid) {
        // Each key is the prefix, an underscore and the baby id, keeping the values separate per
        // baby.
        String key = String.format("%s_%s", KEY_LAST_CLOSE_TIME, bid);
        prefs.edit().putLong(key, System.currentTimeMillis()).apply();
    }


    public void removeLastCloseTime(long bid) {
        String key = String.format("%s_%s", KEY_LAST_CLOSE_TIME, bid);
        prefs.edit().remove(key).apply();
    }

    //获取最后一次关闭老宝引导的时间
    public long getLastCloseTime(long bid) {
        String key = String.format("%s_%s", KEY_LAST_CLOSE_TIME, bid);
        return prefs.getLong(key, 0L);
    }

    //更新关闭老宝tip的次数
    public void updateCloseTipCount(long bid, int count) {
        // Stores the given count as is; closeOldBabyTip passes the previous count plus one.
        String key = String.format("%s_%s", KEY_CLOSE_TIP_COUNT, bid);
        prefs.edit().putInt(key, count).apply();
    }

    //获取关闭老宝tip的次数
    public int getCloseTipCount(long bid) {
        String key = String.format("%s_%s", KEY_CLOSE_TIP_COUNT, bid);
        // 0 when the tip was never closed.
        return prefs.getInt(key, 0);
    }

    //更新最后一次显示tip的时间
    public void updateLastShowTime(long bid) {
        String key = String.format("%s_%s", KEY_LAST_SHOW_TIME, bid);
        prefs.edit().putLong(key, System.currentTimeMillis()).apply();
    }

    //获取最后一次显示tip的时间
    public long getLastShowTime(long bid) {
        String key = String.format("%s_%s", KEY_LAST_SHOW_TIME, bid);
        return prefs.getLong(key, 0L);
    }


    //记录tip对应的检测时间
    public void updateLastDetectTime(long bid, long detectTime) {
        // Read by scanOldBabyFaces to choose between querying by detect time and by create time.
        String key = String.format("%s_%s", KEY_LAST_TIP_SHOW_DETECT_TIME, bid);
        prefs.edit().putLong(key, detectTime).apply();
    }

    //获取tip对应的检测时间
    public long getLastDetectTime(long bid) {
        String key = String.format("%s_%s", KEY_LAST_TIP_SHOW_DETECT_TIME, bid);
        return prefs.getLong(key, 0L);
    }

    /**
     * scanOldBabyFaces uses this as a lower bound on row detect time; it is written with commit,
     * so the value is stored before the call returns.
     */
    public void updateLastDetectTimeForNormalDay(long bid, long detectTime) {
        String key = String.format("%s_%s", KEY_LAST_TIP_SHOW_DETECT_TIME_FOR_NORMAL_DAY, bid);
        prefs.edit().putLong(key, detectTime).commit();
    }

    public long getLastDetectTimeForNormalDay(long bid) {
        String key = String.format("%s_%s", KEY_LAST_TIP_SHOW_DETECT_TIME_FOR_NORMAL_DAY, bid);
        return prefs.getLong(key, 0L);
    }

    /**
     * A separate key from the normal-day time above; the scan logic in this class does not read
     * it.
     */
    public void recordDetectTimeForNormalDay(long bid, long detectTime) {
        String key = String.format("%s_%s", KEY_LAST_TIP_SHOW_DETECT_TIME_FOR_NORMAL_DAY_FOR_RECORD, bid);
        prefs.edit().putLong(key, detectTime).apply();
    }

    public long getRecordDetectTimeForNormalDay(long bid) {
        String key = String.format("%s_%s", KEY_LAST_TIP_SHOW_DETECT_TIME_FOR_NORMAL_DAY_FOR_RECORD, bid);
        return prefs.getLong(key, 0L);
    }

    private static final String KEY_LAST_TIP_SHOW_DETECT_TIME = "key_last_tip_show_detect_time";

    private static final String KEY_LAST_TIP_SHOW_DETECT_TIME_FOR_NORMAL_DAY = "key_last_tip_show_detect_time_for_normal_day";

    private static final String KEY_LAST_TIP_SHOW_DETECT_TIME_FOR_NORMAL_DAY_FOR_RECORD = "key_last_tip_show_detect_time_for_normal_day_for_record";

    //对应每一个宝宝关闭tip的次数
    private static final String KEY_CLOSE_TIP_COUNT = "key_close_tip_count";

    //每一个宝宝最后一次关闭tip的时间
    private static final String KEY_LAST_CLOSE_TIME = "key_last_close_time";

    //最后一次显示tip的时间
    private static final String KEY_LAST_SHOW_TIME = "key_last_show_time";

    /**
     * Posts the close action with the baby id boxed in message.obj.
     */
    public static void sendCloseOldBabyTipAction(long bid) {
        if (Utils.DEBUG) {
            BTLog.e("MAJI", "sendCloseOldBabyTipAction: " + bid);
        }
        Message message = Message.obtain();
        message.obj = bid;
        BTEngine.singleton().getMessageLooper().sendMessage(KEY_CLOSE_OLD_BABY_TIP, message);
    }
    //以上为老宝相关逻辑end
}
