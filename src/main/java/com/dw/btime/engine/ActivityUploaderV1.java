/*
 * Uploads locally created or edited activities to the server. Each background run reloads local
 * activities from the database, builds one upload config per pending media item, hands the configs
 * to UploadManage and, once all of an activity's files are uploaded, posts the activity as new or
 * edited. UploadManage callbacks write each finished file's server data back into its item, change
 * activity and item states, report progress per baby and per activity, and start further runs. The
 * task and the callbacks share three maps, each under its own lock: cached activities, activities
 * with a request in flight, and configs by tag. The running and rerunNeeded flags keep one run at
 * a time and fold any request made during a run into one follow-up run.
 */
package com.dw.btime.engine;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import androidx.collection.LongSparseArray;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.base_library.utils.FileUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.helper.ConfigSp;
import com.dw.btime.config.helper.FileCacheMgr;
import com.dw.btime.config.upload.UploadConstants;
import com.dw.btime.config.upload.UploadProgressListener;
import com.dw.btime.config.upload.UploadUtil;
import com.dw.btime.config.upload.progress.FileGroupProgress;
import com.dw.btime.config.upload.progress.FileProgress;
import com.dw.btime.config.video.VideoConfig;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.activity.Comment;
import com.dw.btime.dto.activity.NewActivityRes;
import com.dw.btime.dto.activity.QuickLike;
import com.dw.btime.dto.commons.ClientVideoBitrateData;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.dao.ActivityDao;
import com.dw.btime.engine.dao.LocalActCommentDao;
import com.dw.btime.engine.dao.LocalActQuickLikeDao;
import com.dw.btime.engine.dao.RefreshTimeDao;
import com.dw.btime.engine.service.UploadStatusService;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.parent.utils.ImageUrlUtil;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTVideoUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.CommentEx;
import com.dw.btime.view.QuickLikeEx;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.V;
import com.dw.ffwrapper.TMediaInfo;
import com.dranoria.image.fundamental;
import com.dranoria.upload.config.FileType;
import com.dranoria.upload.config.UploadConfig;
import com.dranoria.upload.config.UploadResult;
import com.dranoria.upload.manager.UploadManage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityUploaderV1 extends AbsActivityUploader implements IActivityUploader {
    /**
     * Activities the background run is working on, keyed by actid and guarded by activityLock.
     * loadLocalActivities refills it from the database on every run, and deleteAll sets it to
     * null, so every reader checks for null first.
     */
    private LongSparseArray<Activity> uploadingActivities;
    /**
     * Activities whose create or update request is in flight, keyed by actid under editLock.
     * loadLocalActivities skips them, so a run never queues an activity that is already being
     * sent, and hasPendingActivities counts them as pending.
     */
    private LongSparseArray<Activity> editingActivities;
    /**
     * Upload configs keyed by upload tag under configLock. A config stays here from
     * prepareUploadConfigs until its task ends or fails, and uploadPendingConfigs passes a
     * snapshot of all of them to UploadManage on each run.
     */
    private HashMap<String, UploadConfig> uploadConfigs;
    /**
     * Each map has its own lock, so changing one never waits on another; cancelUploadConfigs and
     * deleteAll take these locks one at a time, never nested.
     */
    private final Object activityLock = new Object();
    private final Object editLock = new Object();
    private final Object configLock = new Object();
    /**
     * Set when startUploadTask is called during a run, or when markMissingItems resets items;
     * onTaskFinished then starts one more run. onPreExecute clears it at the start of every run.
     */
    private boolean rerunNeeded = false;
    /**
     * True from onPreExecute until onTaskFinished, so at most one UploadTask runs at a time;
     * startUploadTask turns further requests into rerunNeeded.
     */
    private boolean running = false;

    public ActivityUploaderV1(Context context) {
        mContext = context;
        // Memory limit of 100 * 1024 * 1024 = 104857600 bytes.
        UploadManage.setMemoryLimit(100L * 1024 * 1024);
        // The listener is registered once per uploader and receives callbacks for every upload
        // tag; each callback checks for an activity tag itself.
        UploadManage.addProgressListener(new ActivityProgressListener());
    }

    /**
     * Maps UploadManage callbacks for activity tags back to a cached activity and item. A tag
     * carries the actid, the hash of the item's source path and the item's index, so a callback
     * only changes an item that still sits at that index with the same source path.
     */
    class ActivityProgressListener extends UploadProgressListener {
        @Override
        public void onTaskStart(long id, String tag, String uploadId, List<String> listGroupTag, boolean isWifi) {
            super.onTaskStart(id, tag, uploadId, listGroupTag, isWifi);
            // Tags that are not activity tags pass through without effect.
            if (UploadConstants.isActivityTag(tag)) {
                UploadConstants.Ids ids = UploadConstants.getActivityIds(tag);
                if (ids != null) {
                    Long actId = ids.getId();
                    if (actId != null) {
                        logActivityUpload("onTaskStart: actId==>" + actId);
                        // Only activities in the cache are handled; one removed by an edit or a
                        // delete is ignored here.
                        Activity activity = getCachedActivity(actId);
                        if (activity != null) {
                            Long fileHash = ids.getId2();
                            Integer position = ids.getIndex();
                            if (fileHash != null && position != null) {
                                ActivityItem actItem = getActivityItem(activity, position);
                                if (actItem != null) {
                                    LocalFileData localFileData = FileDataUtils.createLocalFileData(
                                            actItem.getData());
                                    if (localFileData != null && localFileData.getSrcFilePath() != null) {
                                        int hash = localFileData.getSrcFilePath().hashCode();
                                        // The tag's hash was taken from this same path when the
                                        // config was built. A mismatch means the item at this
                                        // index has changed since then, so its state is left
                                        // alone.
                                        if (hash == fileHash) {
                                            actItem.setLocal(2);
                                        }
                                    }
                                }
                            }
                            // Off Wi-Fi only an analytics event is logged. This callback moves an
                            // activity from state 1 to 2 only on Wi-Fi, while onTaskProgress does
                            // so on any network.
                            if (!isWifi) {
                                AliAnalytics.logActivityUploadV3("BHV_WIFI_UPLOAD", null);
                            } else {
                                markActivityUploading(activity);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public int onTaskEnd(long id, String tag, String uploadId, String filePath, List<String> listGroupTag,
                             String data) {
            // Empty or unparsable result data returns 0 before the tag is even checked.
            if (TextUtils.isEmpty(data)) {
                return 0;
            }
            FileData fd = FileDataUtils.createFileData(data);
            if (fd == null) {
                return 0;
            }
            if (UploadConstants.isActivityTag(tag)) {
                logActivityUpload("onTaskEnd: " + tag + "\n" + data);
                // The config is dropped as soon as its task ends, so later runs do not pass it to
                // UploadManage again.
                removeUploadConfig(tag);
                UploadConstants.Ids ids = UploadConstants.getActivityIds(tag);
                if (ids != null) {
                    Long actId = ids.getId();
                    Long fileHash = ids.getId2();
                    Integer position = ids.getIndex();
                    if (actId != null && fileHash != null && position != null) {
                        Activity act = getCachedActivity(actId);
                        // When the activity is no longer cached, the result is not written and 2
                        // is returned.
                        if (act == null) {
                            return 2;
                        }
                        // applyUploadResult stores the server data in the item and saves the
                        // activity. It returns false when the item fails allowUpload or its path
                        // hash no longer matches.
                        boolean updated = applyUploadResult(act, fileHash, position, data, filePath);
                        if (updated) {
                            // After the last file a run is started so the activity can be
                            // submitted. If rerunNeeded is already set, a restart is due when the
                            // current run ends, so none is requested here.
                            if (isActivityFilesUploaded(act) && !rerunNeeded) {
                                startUploadTask();
                            }
                        }
                        // Returns 1 whether or not the result was applied.
                        return 1;
                    }
                    return 2;
                }
            }
            return 0;
        }

        @Override
        public int onError(long id, String tag, String uploadId, List<String> listGroupTag, int error,
                           String msg) {
            if (UploadConstants.isActivityTag(tag)) {
                logActivityUpload("onError: " + tag + " " + msg);
                UploadConstants.Ids ids = UploadConstants.getActivityIds(tag);
                if (ids != null) {
                    Long actId = ids.getId();
                    Long fileHash = ids.getId2();
                    Integer position = ids.getIndex();
                    if (actId != null && fileHash != null && position != null) {
                        // The failed config is dropped in every case, so it is not passed on again
                        // until prepareUploadConfigs rebuilds it.
                        removeUploadConfig(tag);
                        Activity act = getCachedActivity(actId);
                        ActivityItem actItem = getActivityItem(act, position);
                        if (actItem == null) {
                            return 2;
                        }
                        // An item already in state 0 has its result, so a late error for it is
                        // ignored.
                        if (actItem.getLocal() != null && actItem.getLocal() == 0) {
                            return 2;
                        }
                        // Error -404 marks only this item with -3 and returns 2, and the rest of
                        // the activity keeps uploading; loadLocalActivities and
                        // prepareUploadConfigs skip -3 items. Any other error marks the item 3 and
                        // fails the whole activity below.
                        boolean isRef = (error == -404);
                        if (isRef) {
                            actItem.setLocal(-3);
                        } else {
                            actItem.setLocal(3);
                        }
                        if (isRef) {
                            return 2;
                        }
                        // The failing activity leaves both in-memory sets, its pending configs are
                        // dropped and its running uploads are cancelled through its group id
                        // before it is saved with state 3. loadLocalActivities brings a state-3
                        // activity back only when allowUploadAuto accepts it.
                        removeEditingActivity(act);
                        removeActivity(act);
                        cancelUploadConfigs(act);
                        cancelActivityGroup(act);
                        if (act != null) {
                            act.setLocal(3);
                            ActivityDao.Instance().update(act);
                            ActivityMgr.checkActivityLocalState(act);
                            // The second argument is true only when neither the cache nor the
                            // in-flight set holds an entry.
                            postActivityNotification(act, !hasPendingActivities(), true);
                        }
                        return 0;
                    }
                    return 2;
                }
            }
            return 0;
        }

        @Override
        public void onGroupSizeProgress(String groupTag, long curSize, long totalSize) {
            super.onGroupSizeProgress(groupTag, curSize, totalSize);
        }

        @Override
        public int onGroupTaskEnd(String groupTag, boolean isfail) {
            // Bid groups are excluded first. When an activity group ends with isfail true, a new
            // run checks the activity again in prepareUploadConfigs and in the submission step.
            if (!UploadConstants.isBidGroupId(groupTag) && UploadConstants.isActivityGroupId(groupTag) && isfail) {
                logActivityUpload("onGroupTaskEnd: 全部上传成功的话需要重走一次,检查是否要创建activity" + groupTag);
                startUploadTask();
            }
            logActivityUpload("onGroupTaskEnd: " + groupTag + " " + isfail);
            return super.onGroupTaskEnd(groupTag, isfail);
        }

        @Override
        public void onTaskProgress(long id, String tag, String uploadId, List<String> listGroupTag, long curProgress,
                                   long totalProgress) {
            super.onTaskProgress(id, tag, uploadId, listGroupTag, curProgress, totalProgress);
            // totalProgress > 0 guards the division further down.
            if (UploadConstants.isActivityTag(tag) && totalProgress > 0 && curProgress >= 0) {
                UploadConstants.Ids ids = UploadConstants.getActivityIds(tag);
                if (ids == null) {
                    return;
                }
                Long actId = ids.getId();
                Long fileHash = ids.getId2();
                Integer position = ids.getIndex();
                if (actId != null && fileHash != null && position != null) {
                    Activity activity = getCachedActivity(actId);
                    // Any progress moves an activity still in state 1 to state 2, on any network.
                    markActivityUploading(activity);
                    boolean changed = false;
                    ActivityItem actItem = getActivityItem(activity, position);
                    if (actItem == null) {
                        return;
                    }
                    LocalFileData localFileData = FileDataUtils.createLocalFileData(actItem.getData());
                    if (localFileData != null && localFileData.getSrcFilePath() != null) {
                        int hash = localFileData.getSrcFilePath().hashCode();
                        if (hash == fileHash) {
                            FileGroupProgress fileGroupProgress = activityUploadProgressHelper
                                    .getActProgress(activity);
                            if (fileGroupProgress != null && fileGroupProgress.fileProgressList != null) {
                                for (FileProgress fileProgress : fileGroupProgress.fileProgressList) {
                                    String fileTag = activityUploadProgressHelper.getFileTag(position, fileHash);
                                    String fileTagTmp = fileProgress.fileTag;
                                    if (TextUtils.equals(fileTag, fileTagTmp)) {
                                        // Scales byte progress to the file's block count. Example:
                                        // with totalBlocks 8, curProgress 3 and totalProgress 4,
                                        // the result is 8 * 3 / 4 = 6 blocks. A curProgress above
                                        // totalProgress would give more than 8 and is capped at 8.
                                        // Multiplying before dividing keeps integer division from
                                        // dropping the result to 0.
                                        long multiple = fileProgress.totalBlocks * curProgress / totalProgress;
                                        if (multiple > fileProgress.totalBlocks) {
                                            multiple = fileProgress.totalBlocks;
                                        }
                                        fileProgress.uploadedBlocks = multiple;
                                        changed = true;
                                        // Only the first file entry with this position and hash is
                                        // updated.
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // Group progress is recomputed only when a file entry changed, once for each
                    // group tag UploadManage reports for the task.
                    if (changed) {
                        if (ArrayUtils.isNotEmpty(listGroupTag)) {
                            for (String groupTag : listGroupTag) {
                                updateGroupProgress(groupTag);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Recomputes and posts the percentage for a bid group or an activity group, checking for a
         * bid group first; other group tags only update the status service.
         */
        private void updateGroupProgress(String groupTag) {
            if (UploadConstants.isBidGroupId(groupTag)) {
                long bid = UploadConstants.getBidFromGroupId(groupTag);
                int progress = activityUploadProgressHelper.calculateBidProgress(bid);
                // Posted values stay within 1 to 99: a computed 100 is posted as 99, and 0 as 1.
                if (progress >= 100) {
                    progress = 99;
                }
                if (progress < 1) {
                    progress = 1;
                }
                postUploadProgress(progress, bid, false);
                logActivityUpload("onGroupProgressBid = " + bid + " " + progress);
            } else if (UploadConstants.isActivityGroupId(groupTag)) {
                long actId = UploadConstants.getActIdFromGroupId(groupTag);
                int progress = activityUploadProgressHelper.calculateActProgress(actId);
                if (progress >= 100) {
                    progress = 99;
                }
                if (progress < 1) {
                    progress = 1;
                }
                logActivityUpload("onGroupProgress: " + groupTag + " " + progress);
                postUploadProgress(progress, actId, true);
            }
            // Starts the status service when the cache holds activities and no instance exists,
            // then passes it the overall percentage. Any exception here is swallowed, so a service
            // failure does not end the progress callback.
            try {
                if (uploadingActivities != null && !uploadingActivities.isEmpty()
                        && UploadStatusService.instance == null) {
                    UploadStatusService.startThisService();
                }
                if (UploadStatusService.instance != null) {
                    UploadStatusService.instance.updateProgress(activityUploadProgressHelper.calculateAllProgress());
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * One background pass over all local activities. onPreExecute and onPostExecute run on the
     * main thread, and doInBackground runs on a worker thread.
     */
    class UploadTask extends AsyncTask<Object, Object, Integer> {
        @Override
        protected void onPreExecute() {
            // Clearing rerunNeeded here means any request made before this run started is covered
            // by this run.
            running = true;
            rerunNeeded = false;
        }

        @Override
        protected Integer doInBackground(Object... args) {
            return runUploadSteps(args);
        }

        @Override
        protected void onPostExecute(Integer result) {
            onTaskFinished(result);
        }

        /**
         * The order matters. Ended results are written to the database first, so
         * loadLocalActivities reloads activities with those items already done. The cache must be
         * filled before progress and configs are built. prepareUploadConfigs moves fully uploaded
         * activities to state 2, which the submission step then polls for.
         */
        protected Integer runUploadSteps(Object... args) {
            collectEndedTasks();
            loadLocalActivities();
            refreshProgress();
            prepareUploadConfigs();
            uploadPendingConfigs();
            submitFinishedActivities();
            return 0;
        }

        protected void onTaskFinished(Integer result) {
            // Calls the base onPostExecute, then clears running before deciding whether another
            // run is needed.
            super.onPostExecute(result);
            running = false;
            // A request that arrived during the run starts one new run; otherwise progress state
            // is reset, but only if no activity is cached.
            if (rerunNeeded) {
                startUploadTask();
            } else {
                resetProgressIfIdle();
            }
        }
    }

    private void startUploadTask() {
        // While a run is active the request is only recorded, so a burst of callbacks adds at most
        // one extra run.
        if (running) {
            rerunNeeded = true;
            return;
        }
        try {
            UploadTask task = new UploadTask();
            task.execute(0);
        } catch (Error error) {
            error.printStackTrace();
            running = false;
        }
    }

    /**
     * Pulls ended task results from UploadManage and writes each activity result into the database
     * copy of its activity. The callback returns 1 for an applied activity tag, 2 for an activity
     * tag with incomplete ids and 0 for anything else.
     */
    private void collectEndedTasks() {
        UploadManage.getEndTasks(new UploadManage.EndCallback() {

            @Override
            public int onEnd(UploadResult uploadResult) {
                if (uploadResult != null) {
                    String tag = uploadResult.getTag();
                    if (UploadConstants.isActivityTag(tag)) {
                        String uploadFileData = uploadResult.getFileData();
                        UploadConstants.Ids ids = UploadConstants.getActivityIds(tag);
                        if (ids != null) {
                            Long actId = ids.getId();
                            Long fileHash = ids.getId2();
                            Integer position = ids.getIndex();
                            if (actId != null && fileHash != null && position != null) {
                                applyUploadResultById(actId, fileHash, position,
                                        uploadFileData, uploadResult.getUploadPath());
                                return 1;
                            }
                            return 2;
                        }
                    }
                }
                return 0;
            }
        });
    }

    /**
     * Writes one finished upload into an item. It returns true only when the data parses, the item
     * at position passes allowUpload and its source path still hashes to fileHash; the item then
     * takes the server data and state 0, and the activity is saved.
     */
    private boolean applyUploadResult(Activity activity, long fileHash, int position,
                                      String dataStr, String uploadPath) {
        FileData fd = FileDataUtils.createFileData(dataStr);
        if (fd == null) {
            return false;
        }
        if (activity != null) {
            ActivityItem actItem = getActivityItem(activity, position);
            if (allowUpload(actItem)) {
                LocalFileData localFileData = FileDataUtils
                        .createLocalFileData(actItem.getData());
                if (localFileData != null && localFileData.getSrcFilePath() != null) {
                    String srcImagePath = localFileData.getSrcFilePath();
                    int hash = srcImagePath.hashCode();
                    if (hash == fileHash) {
                        String[] url;
                        // Media type 1 that is not a GIF uses the large image URL. Everything else
                        // uses the plain file URL, and media type 3 also copies its video
                        // thumbnail for the new file data.
                        if (BTFileUtils.getMediaType(srcImagePath) == 1
                                && !FileDataUtils.isGIF(srcImagePath)) {
                            url = ImageUrlUtil.getLargeImageUrl(fd);
                        } else {
                            url = ImageUrlUtil.getFileUrl(fd);
                            if (BTFileUtils.getMediaType(srcImagePath) == 3) {
                                UploadUtil.copyVideoThumbToFile(fd, localFileData, mContext);
                            }
                        }
                        // The uploaded local file is copied to the second entry of the returned
                        // URL array and registered with FileCacheMgr.
                        if (url != null) {
                            FileUtils.copyFile(uploadPath, url[1]);
                            FileCacheMgr.Instance().addFile(url[1]);
                        }
                        actItem.setData(dataStr);
                        actItem.setLocal(0);
                        ActivityDao.Instance().update(activity);
                        // Runs after the save, so the capture file is handed over only once the
                        // item holds the server data.
                        addCaptureTmpFile(srcImagePath);
                        return true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * Reads the activity from the database by actid rather than from the cache, so it works before
     * loadLocalActivities fills the cache. A missing row makes applyUploadResult return false.
     */
    private boolean applyUploadResultById(
            long actId, long fileHash, int position,
            String dataStr, String uploadPath) {
        Activity activity = ActivityDao.Instance().queryActivity(actId);
        return applyUploadResult(activity, fileHash, position, dataStr, uploadPath);
    }

    /**
     * Only paths under the capture cache directory are handed to TmpFileMgr; other source files
     * are left alone.
     */
    private void addCaptureTmpFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            if (path.startsWith(FileConfig.getCaptureCacheDir())) {
                TmpFileMgr.getInstance().addTmpFile(path);
            }
        }
    }

    /**
     * Sets component upload state 1 and saves, but only for activities that have none; an existing
     * value is never changed.
     */
    private void initComponentUploadState(Activity activity) {
        if (activity.getComponentUploadState() == null) {
            activity.setComponentUploadState(1);
            ActivityDao.Instance().update(activity);
        }
    }

    /**
     * The cache is keyed by actid and the run branches on local state, so rows missing either one
     * are skipped.
     */
    private boolean isInvalidActivity(Activity activity) {
        return activity == null
                || activity.getLocal() == null
                || activity.getActid() == null;
    }

    /**
     * Rebuilds the cache from the database's local activity list on every run, replacing cached
     * objects with fresh copies. Except for initComponentUploadState, the state changes made here
     * live only on the cached objects until something saves them.
     */
    private void loadLocalActivities() {
        List<Activity> localActivities = ActivityDao.Instance().queryLocalActivityList();
        if (ArrayUtils.isEmpty(localActivities)) {
            return;
        }
        for (Activity activity : localActivities) {
            if (isInvalidActivity(activity)) {
                continue;
            }
            // Runs before the skips below, so even activities left out of the cache get a
            // component upload state.
            initComponentUploadState(activity);
            // Activities with a request in flight, and those in states 4 and 6, stay out of the
            // cache; requestEditLocalActivity puts an activity into state 6.
            if (isEditingActivity(activity)) {
                continue;
            }
            if (activity.getLocal() == 4) {
                continue;
            }
            if (activity.getLocal() == 6) {
                continue;
            }

            // State 3 returns as 1 only when allowUploadAuto accepts it; state 7 always becomes 1.
            if (activity.getLocal() == 3) {
                if (!allowUploadAuto(activity)) {
                    continue;
                }
                activity.setLocal(1);
            }
            if (activity.getLocal() == 7) {
                activity.setLocal(1);
            }
            Long actId = activity.getActid();

            // Every remaining activity is cached, whatever its items look like.
            putActivity(actId, activity);
            List<ActivityItem> list = activity.getItemList();
            if (list == null || list.isEmpty()) {
                continue;
            }
            for (ActivityItem actItem : list) {
                Integer itemLocal = actItem.getLocal();
                // Item states are handled as follows. Null becomes 0. States 0 and -3 are kept.
                // Items failing allowUpload become 0. State 1 stays 1. Any other state becomes 1
                // only if needStartUploadAuto accepts it. Example: an item in state 3 with auto
                // start allowed becomes 1 and gets a config in prepareUploadConfigs.
                if (itemLocal == null) {
                    actItem.setLocal(0);
                    continue;
                }
                if (itemLocal == 0 ||
                        itemLocal == -3) {
                    continue;
                }
                if (!allowUpload(actItem)) {
                    actItem.setLocal(0);
                    continue;
                }
                if (itemLocal == 1) {
                    continue;
                }
                if (needStartUploadAuto(actItem)) {
                    actItem.setLocal(1);
                }
            }
        }
    }

    /**
     * Adds the activity to the in-flight set, creating the set on first use under editLock; a null
     * activity or actid is ignored.
     */
    private void addEditingActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        Long actId = activity.getActid();
        if (actId == null) {
            return;
        }
        synchronized (editLock) {
            if (editingActivities == null) {
                editingActivities = new LongSparseArray<>();
            }
            editingActivities.put(actId, activity);
        }
    }

    /**
     * Removing an activity that is not in the set, or before the set exists, does nothing.
     */
    private void removeEditingActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        Long actId = activity.getActid();
        if (actId == null) {
            return;
        }
        synchronized (editLock) {
            if (editingActivities != null) {
                editingActivities.remove(actId);
            }
        }
    }

    /**
     * Returns false for null input or before the set exists.
     */
    private boolean isEditingActivity(Activity activity) {
        if (activity == null) {
            return false;
        }
        Long actId = activity.getActid();
        if (actId == null) {
            return false;
        }
        synchronized (editLock) {
            if (editingActivities != null) {
                return editingActivities.containsKey(actId);
            }
        }
        return false;
    }

    /**
     * Adds the activity, or replaces it by actid; the array is created on first use.
     */
    private void putActivity(long actId, Activity activity) {
        synchronized (activityLock) {
            if (uploadingActivities == null) {
                uploadingActivities = new LongSparseArray<Activity>();
            }
            uploadingActivities.put(actId, activity);
        }
    }

    private void removeActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        Long actId = activity.getActid();
        if (actId == null) {
            return;
        }
        synchronized (activityLock) {
            if (uploadingActivities != null) {
                uploadingActivities.remove(actId);
            }
        }
    }

    /**
     * Replaces the cached copy only when an activity with the same actid is already cached, and
     * reports whether it did; an activity not in the cache is not added.
     */
    private boolean updateCachedActivity(Activity activity) {
        if (activity == null) {
            return false;
        }
        Long actId = activity.getActid();
        if (actId == null) {
            return false;
        }
        synchronized (activityLock) {
            if (uploadingActivities != null && uploadingActivities.get(actId) != null) {
                uploadingActivities.put(actId, activity);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null when the cache was never created or was cleared by deleteAll.
     */
    private Activity getCachedActivity(long actId) {
        synchronized (activityLock) {
            if (uploadingActivities != null) {
                return uploadingActivities.get(actId);
            }
        }
        return null;
    }

    /**
     * Builds upload configs for every cached activity in state 1, holding activityLock for the
     * whole pass. An activity whose files are all uploaded, or that has no items, moves to state 2
     * and is saved, ready for submitFinishedActivities.
     */
    private void prepareUploadConfigs() {
        synchronized (activityLock) {
            if (uploadingActivities == null || uploadingActivities.isEmpty()) {
                return;
            }
            int len = uploadingActivities.size();
            for (int i = 0; i < len; ++i) {
                Activity activity = uploadingActivities.valueAt(i);
                if (activity != null && activity.getLocal() != null &&
                        activity.getLocal() == 1) {
                    if (isActivityFilesUploaded(activity)) {
                        activity.setLocal(2);
                        ActivityDao.Instance().update(activity);
                        continue;
                    }
                    List<ActivityItem> list = activity.getItemList();
                    if (ArrayUtils.isEmpty(list)) {
                        activity.setLocal(2);
                        ActivityDao.Instance().update(activity);
                        continue;
                    }
                    long actId = V.toLong(activity.getActid());
                    long bid = V.toLong(activity.getBID());
                    for (int j = 0; j < list.size(); ++j) {
                        ActivityItem actItem = list.get(j);
                        // Only items waiting to upload (1) get a config. Missing (-3), done and
                        // manual-only items are left as they are.
                        Integer itemLocal = actItem.getLocal();
                        if (itemLocal == null || itemLocal != 1) {
                            continue;
                        }
                        String itemData = actItem.getData();
                        Integer type = actItem.getType();
                        // An item without data or type cannot be uploaded, so it is set to 0.
                        if (itemData == null || type == null) {
                            actItem.setLocal(0);
                            continue;
                        }
                        LocalFileData localFileData
                                = FileDataUtils.createLocalFileData(itemData);
                        // Without a source path there is nothing to hash or upload; the item keeps
                        // state 1 and is tried again on the next run.
                        if (localFileData == null || localFileData.getSrcFilePath() == null) {
                            continue;
                        }
                        // The int hash widens to long. onTaskStart, onTaskProgress and
                        // applyUploadResult compare the decoded tag value with the same hashCode,
                        // so the values match.
                        long fileHash = localFileData.getSrcFilePath().hashCode();
                        UploadConfig config = null;
                        // Type 2 uploads as audio, 0 as image and 1 as video; any other type gets
                        // no config, and its item stays in state 1.
                        if (type == 2) {
                            config = createUploadConfig(localFileData, FileType.AUDIO);
                        } else if (type == 0) {
                            config = createUploadConfig(localFileData, FileType.IMAGE);
                        } else if (type == 1) {
                            config = createUploadConfig(localFileData, FileType.VIDEO);
                        }
                        if (config != null) {
                            // The tag encodes actid, path hash and item index j, which the
                            // callbacks decode. Each config joins three groups: the shared group
                            // that deleteAll cancels, the baby's bid group that deleteAllWithBid
                            // cancels, and the activity group used to cancel a single activity.
                            String tag = UploadConstants.getActivityTag(actId, fileHash, j);
                            config.setTag(tag);
                            config.setGroupIds(
                                    "Group_Activity",
                                    UploadConstants.getBidGroupId(bid),
                                    UploadConstants.getActivityGroupId(actId));
                            // Keyed by tag, so building the same item again replaces the earlier
                            // config instead of adding a second one.
                            putUploadConfig(tag, config);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a config from the local file data; the caller sets the tag and groups.
     */
    private UploadConfig createUploadConfig(LocalFileData localFileData, FileType fileType) {
        String filePath = localFileData.getSrcFilePath();
        UploadConfig config = new UploadConfig();
        config.setPriority(10);
        config.setFilePath(filePath);
        config.setAllowWifiControl(true);
        if (localFileData.getDuration() != null) {
            config.setDuration(localFileData.getDuration().toString());
        }
        // A malformed URI string is logged, and the config keeps only the file path.
        try {
            if (localFileData.getFileUri() != null) {
                config.setFileUri(Uri.parse(localFileData.getFileUri()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        config.setFarm(localFileData.getFarm());
        // GIFs are sent as they are. Other images are compressed unless isOriginalQuality says to
        // keep them; if reading the image format throws, T_UNKNOWN is passed to isOriginalQuality.
        if (fileType == FileType.IMAGE) {
            if (!FileDataUtils.isGIF(localFileData.getSrcFilePath())) {
                int imageFormat = fundamental.T_UNKNOWN;
                try {
                    imageFormat = fundamental.getimagefomat(filePath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!isOriginalQuality(localFileData, imageFormat)) {
                    // A missing quality type is passed as -1. The width limit is used for both
                    // width and height, so the image fits a square box, with quality 85 and a size
                    // limit from getMaxPhotoSize.
                    int qualitySize = localFileData.getQualityType() == null ? -1
                            : localFileData.getQualityType();
                    int maxPhotoWidth = Utils.getMaxPhotoWidth(qualitySize);
                    int maxSize = (int) Utils.getMaxPhotoSize(qualitySize);
                    config.setCompressWidth(maxPhotoWidth);
                    config.setCompressHeight(maxPhotoWidth);
                    config.setQuality(85);
                    config.setPhotoSize(maxSize);
                    config.setTransCode(true);
                }
            }
        } else if (fileType == FileType.VIDEO) {
            // Videos are transcoded only when needVideoSplitter says so. Width, height and bitrate
            // then come from the size level matching the source dimensions, and are applied only
            // when all three are present; trim start and end, high definition and CRF are also
            // set.
            boolean needVideoSplitter = VideoConfig.needVideoSplitter(localFileData);
            config.setTransCode(needVideoSplitter);
            if (needVideoSplitter) {
                TMediaInfo tMediaInfo = ImageLoaderUtil.getMediaInfo(localFileData.getSrcFilePath());
                if (tMediaInfo != null) {
                    ClientVideoBitrateData videoSize = VideoConfig.findMaxVideoSizeLevel(
                            tMediaInfo.mVideoWidth, tMediaInfo.mVideoHeight);
                    if (videoSize != null && videoSize.getWidth() != null && videoSize.getHeight() != null && videoSize.getVideoBitrate() != null) {
                        config.setCompressWidth(videoSize.getWidth());
                        config.setCompressHeight(videoSize.getHeight());
                        config.setVideoBitrate(videoSize.getVideoBitrate());
                    }
                }
                if (localFileData.getVideoStartPos() != null) {
                    config.setVideoStart(localFileData.getVideoStartPos().intValue());
                }
                if (localFileData.getVideoEndPos() != null) {
                    config.setVideoEnd(localFileData.getVideoEndPos().intValue());
                }
                config.setHighDefinition(true);
                config.setCrf(BTVideoUtils.getVideoCRF());
            }
        }
        config.setFileType(fileType);
        // The stored block size is multiplied by 1024; for example, 512 becomes 524288.
        config.setBlockSize(ConfigSp.getInstance().getFileBlockSize() * 1024);
        return config;
    }

    /**
     * Creates the map on first use, under configLock.
     */
    private void putUploadConfig(String tag, UploadConfig config) {
        synchronized (configLock) {
            if (uploadConfigs == null) {
                uploadConfigs = new HashMap<String, UploadConfig>();
            }
            uploadConfigs.put(tag, config);
        }
    }

    private void removeUploadConfig(String tag) {
        synchronized (configLock) {
            if (uploadConfigs != null) {
                uploadConfigs.remove(tag);
            }
        }
    }

    /**
     * Drops every config whose tag decodes to this actid. Tags are collected under configLock and
     * removed afterwards, so the map is not changed while it is being iterated. Uploads already
     * passed to UploadManage are stopped separately by cancelActivityGroup.
     */
    private void cancelUploadConfigs(Activity activity) {
        if (activity == null || activity.getActid() == null) {
            return;
        }
        List<String> tagList = null;
        synchronized (configLock) {
            if (uploadConfigs != null) {
                for (Map.Entry<String, UploadConfig> entry : uploadConfigs.entrySet()) {
                    if (entry == null || entry.getKey() == null) {
                        continue;
                    }
                    UploadConstants.Ids ids = UploadConstants.getActivityIds(entry.getKey());
                    if (ids != null && ids.getId() != null
                            && ids.getId().longValue() == activity.getActid().longValue()) {
                        if (tagList == null) {
                            tagList = new ArrayList<String>();
                        }
                        tagList.add(entry.getKey());
                    }
                }
            }
        }
        if (tagList != null) {
            for (String tag : tagList) {
                removeUploadConfig(tag);
            }
        }
    }

    /**
     * Cancels every UploadManage task in the activity's group.
     */
    private void cancelActivityGroup(Activity activity) {
        if (activity == null || activity.getActid() == null) {
            return;
        }
        String tag = UploadConstants.getActivityGroupId(activity.getActid());
        UploadManage.cancelByGroupId(tag);
        logActivityUpload("cancel actGroupTag :  " + tag);
    }

    /**
     * Cancels all activity uploads of one baby, since every config joined its bid group.
     */
    private void cancelBidGroup(long bid) {
        String tag = UploadConstants.getBidGroupId(bid);
        UploadManage.cancelByGroupId(tag);
        logActivityUpload("cancel bidGroupTag :  " + tag);
    }

    /**
     * Copies the configs under the lock and calls UploadManage outside it, so the lock is not held
     * during the hand-off. Configs stay in the map until their task ends or fails, so each run
     * passes them again.
     */
    private void uploadPendingConfigs() {
        List<UploadConfig> uploadConfigList = null;
        synchronized (configLock) {
            if (uploadConfigs != null) {
                uploadConfigList = new ArrayList<>(uploadConfigs.values());
            }
        }
        if (uploadConfigList != null && !uploadConfigList.isEmpty()) {
            UploadManage.uploadFiles(uploadConfigList);
        }
    }

    /**
     * Sends every activity the poll returns: isEdit equal to 0 goes to updateRemoteActivity,
     * anything else, including null, to createRemoteActivity. Both first drop the activity they
     * receive from the cache by its actid, and the loop ends when the poll returns null.
     */
    private void submitFinishedActivities() {
        Activity activity = pollRetryActivity();
        while (activity != null) {
            if (activity.getIsEdit() != null
                    && activity.getIsEdit() == 0) {
                updateRemoteActivity(activity);
            } else {
                createRemoteActivity(activity);
            }
            activity = pollRetryActivity();
        }
    }

    /**
     * Returns the first cached activity in state 2 whose files are all uploaded and that has no
     * items reset by markMissingItems. Before returning, it adds one to the retry count; null
     * counts as 0, so the first attempt stores 1.
     */
    private Activity pollRetryActivity() {
        synchronized (activityLock) {
            if (uploadingActivities != null) {
                int len = uploadingActivities.size();
                for (int i = 0; i < len; ++i) {
                    Activity activity = uploadingActivities.valueAt(i);
                    if (activity != null && activity.getLocal() == 2) {
                        if (isActivityFilesUploaded(activity) && !markMissingItems(activity)) {
                            int retryCount = activity.getRetryCount() == null ?
                                    0 : activity.getRetryCount();
                            activity.setRetryCount(++retryCount);
                            return deleteErrorItem(activity);
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Looks for items of type 0, 1 or 2 in state 0 whose data no longer parses as server file
     * data, and puts each back to state 1. If any changed, the activity is saved, a rerun is
     * requested and true is returned, so pollRetryActivity does not submit it in this run. Items
     * with a null type or state, or empty data, are skipped.
     */
    private boolean markMissingItems(Activity activity) {
        if (activity != null) {
            List<ActivityItem> itemList = activity.getItemList();
            boolean hasMissingItem = false;
            if (itemList != null && !itemList.isEmpty()) {
                for (ActivityItem item : itemList) {
                    if (item == null
                            || item.getType() == null
                            || item.getLocal() == null
                            || TextUtils.isEmpty(item.getData())) {
                        continue;
                    }
                    if (item.getLocal() == 0
                            && (item.getType() == 2
                            || item.getType() == 0
                            || item.getType() == 1)) {
                        FileData fileData = FileDataUtils.createFileData(item.getData());
                        if (fileData == null) {
                            item.setLocal(1);
                            hasMissingItem = true;
                        }
                    }
                }
            }
            if (hasMissingItem) {
                rerunNeeded = true;
                ActivityDao.Instance().update(activity);
                return true;
            }
        }
        return false;
    }

    /**
     * Publishes a new activity. It leaves the upload cache and enters the in-flight set first, so
     * neither the next run nor the poll loop picks it up again. The early returns and onResponse
     * remove it from the in-flight set.
     */
    private void createRemoteActivity(final Activity localActivity) {
        removeActivity(localActivity);
        addEditingActivity(localActivity);
        // An activity without valid content is deleted instead of sent.
        if (!ActivityMgr.hasValidContentActivity(localActivity)) {
            BTEngine.singleton().getActivityMgr().deleteEmptyActivity(localActivity);
            logUpload("DeleteEmptyActivity", null);
            removeEditingActivity(localActivity);
            return;
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int cmd, int id, final Object param) {
                // An id of 0 is handled as success.
                if (id == 0) {
                    //上传成功后，将之前抓取得文本进行清空
                    BTEngine.singleton().getActivityMgr().setActivityTextHistory("");
                    NewActivityRes res = (NewActivityRes) param;
                    if (res != null && res.getActi() != null) {
                        // The server copy is saved with local state -1, the local row is deleted,
                        // and the baby's media statistics refresh time is set to 0. A missing
                        // server actid or bid counts as 0.
                        res.getActi().setLocal(-1);
                        ActivityDao.Instance().insert(res.getActi());
                        if (localActivity != null) {
                            addActivityUploadTimeLog(localActivity,
                                    res.getActi().getActid() == null ? 0L : res.getActi().getActid());
                            ActivityDao.Instance().deleteAt(localActivity);
                        }
                        long bid = res.getActi().getBID() == null ? 0L : res.getActi().getBID();
                        RefreshTimeDao.Instance().replaceMediaStatisRefreshTime(bid, 0L);
                    }
                } else {
                    // On failure the local row is kept with state 3, so loadLocalActivities can
                    // bring it back when allowUploadAuto allows.
                    if (localActivity != null) {
                        localActivity.setLocal(3);
                        ActivityDao.Instance().update(localActivity);
                    }
                }
                removeEditingActivity(localActivity);
                ActivityMgr.checkActivityLocalState(localActivity);
            }

            @Override
            public void afterResponse(int cmd, int id, Object param, final Bundle bundle) {
                // Stops the status service if nothing is left in the upload cache.
                protectCancelUploadStatusService();
                logUpload("Activity_New_API", getExtLog(id));
                ActivityMgr actMgr = BTEngine.singleton().getActivityMgr();
                Activity activity = null;
                if (id == 0) {
                    if (param != null) {
                        activity = ((NewActivityRes) param).getActi();
                    }
                    // The year and month passed here are 0, unlike on the update path.
                    actMgr.updateActivity(localActivity, activity, 0, 0);
                    long bid = activity != null ? V.toLong(activity.getBID()) : 0;
                    // The baby's activity count goes up by one; for example, 5 becomes 6.
                    BabyData data = BabyDataMgr.getInstance().getBaby(bid);
                    if (data != null) {
                        data.setActiNum(V.toInt(data.getActiNum()) + 1);
                        BabyDataMgr.getInstance().insertOrUpdateBaby(data);
                    }
                    // Comments written while the activity was local are read under the local actid
                    // and their rows deleted. They are then pointed at the server activity and its
                    // actid and inserted again. Quick likes go through the same steps, and
                    // startUploadLocalComment then sends them.
                    List<CommentEx> commentExList =
                            LocalActCommentDao.Instance().queryCommentExs(localActivity.getActid());
                    if (ArrayUtils.isNotEmpty(commentExList)) {
                        LocalActCommentDao.Instance().deleteComment(localActivity.getActid());
                        for (int i = 0; i < commentExList.size(); i++) {
                            CommentEx commentEx = commentExList.get(i);
                            if (commentEx != null) {
                                commentEx.setActivity(activity);
                                Comment comment = commentEx.getComment();
                                if (comment != null && activity != null) {
                                    comment.setActid(activity.getActid());
                                }
                            }
                        }
                        LocalActCommentDao.Instance().insertComments(commentExList);
                    }
                    List<QuickLikeEx> quickLikeExList = LocalActQuickLikeDao.Instance().queryQuickLikeExs(
                            localActivity
                                    .getActid());
                    if (ArrayUtils.isNotEmpty(quickLikeExList)) {
                        LocalActQuickLikeDao.Instance().deleteQuickLike(localActivity.getActid());
                        for (int i = 0; i < quickLikeExList.size(); i++) {
                            QuickLikeEx quickLikeEx = quickLikeExList.get(i);
                            if (quickLikeEx != null) {
                                quickLikeEx.setActivity(activity);
                                QuickLike quickLike = quickLikeEx.getQuickLike();
                                if (quickLike != null && activity != null) {
                                    quickLike.setActid(activity.getActid());
                                }
                            }
                        }
                        LocalActQuickLikeDao.Instance().insertQuickLikes(quickLikeExList);
                    }
                    actMgr.startUploadLocalComment();
                } else {
                    // On failure the local activity takes state 3, the manager is given the local
                    // copy, and listeners are notified.
                    localActivity.setLocal(3);
                    actMgr.updateActivity(localActivity, localActivity, 0, 0);
                    postActivityNotification(localActivity, !hasPendingActivities(), true);
                }
                // The bundle carries the local actid and, on success, the server actid and bid.
                bundle.putLong("lactid", localActivity.getActid());
                if (activity != null) {
                    bundle.putLong("actid", activity.getActid());
                }
                if (activity != null) {
                    bundle.putLong("bid", activity.getBID());
                }
            }
        };
        // Without a network the request is not sent. The activity is saved with state 3, the
        // manager and listeners are updated, and it leaves the in-flight set.
        if (!BTNetWorkUtils.networkIsAvailable(mContext)) {
            localActivity.setLocal(3);
            ActivityDao.Instance().update(localActivity);
            BTEngine.singleton().getActivityMgr().updateActivity(localActivity, localActivity, 0, 0);
            ActivityMgr.checkActivityLocalState(localActivity);
            postActivityNotification(localActivity, !hasPendingActivities(), true);
            removeEditingActivity(localActivity);
            return;
        }
        // The clone is what gets sent, so the local object keeps its retryCount and isEdit.
        // isPublishEnd is true when no other activity remains in the upload cache, since this one
        // was removed above. A null item list is sent as an empty list.
        Activity cloneActi = clone(localActivity);
        if (cloneActi != null) {
            cloneActi.setIsPublishEnd(uploadingActivities == null || uploadingActivities.size() <= 0);
            cloneActi.setRetryCount(null);
            cloneActi.setIsEdit(null);
            if(cloneActi.getItemList() == null){
                cloneActi.setItemList(new ArrayList<ActivityItem>());
            }
        }
        HashMap<String, Object> paramsMap = new HashMap<String, Object>();
        Long localActId = localActivity.getActid();
        if (localActId != null) {
            long curBId = localActId;
        }
        // Extra bids are sent as a JSON array string in the syncBids parameter, and only when
        // there are any.
        List<Long> syncBids = localActivity.getSyncBids();
        if (syncBids != null && syncBids.size() > 0) {
            paramsMap.put("syncBids", GsonUtil.createSimpleGson().toJson(syncBids));
        }
        BTEngine.singleton().getCloudCommand().runPostHttps(
                "/acti/new", paramsMap,
                cloneActi, NewActivityRes.class, listener);

    }

    /**
     * Sends an edited activity. The flow matches createRemoteActivity, but the request goes to
     * /acti/update with no extra parameters.
     */
    private void updateRemoteActivity(final Activity localActivity) {
        removeActivity(localActivity);
        addEditingActivity(localActivity);
        if (!ActivityMgr.hasValidContentActivity(localActivity)) {
            BTEngine.singleton().getActivityMgr().deleteEmptyActivity(localActivity);
            logUpload("DeleteEmptyActivity", null);
            removeEditingActivity(localActivity);
            return;
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int cmd, int id, Object param) {
                NewActivityRes res = (NewActivityRes) param;
                // On success the local row is deleted before the server copy is inserted with
                // state -1. The refresh time is reset only when the bid is known, and user
                // messages for this activity are updated in both the database and the message
                // cache.
                if (id == 0) {
                    if (res != null && res.getActi() != null) {
                        ActivityDao.Instance().deleteAt(localActivity);
                        res.getActi().setLocal(-1);
                        ActivityDao.Instance().insert(res.getActi());
                        if (res.getActi().getBID() != null) {
                            RefreshTimeDao.Instance().replaceMediaStatisRefreshTime(
                                    res.getActi().getBID(), 0L);
                        }
                        MsgMgr msgMgr = BTEngine.singleton().getMsgMgr();
                        msgMgr.updateUserMsgByActIdInDb(res.getActi());
                        msgMgr.updateUserMsgByActIdInCache(res.getActi());
                    }
                } else {
                    localActivity.setLocal(3);
                    ActivityDao.Instance().update(localActivity);
                }
                ActivityMgr.checkActivityLocalState(localActivity);
                removeEditingActivity(localActivity);
            }

            @Override
            public void afterResponse(int cmd, int id, Object param, Bundle bundle) {
                protectCancelUploadStatusService();
                logUpload("Activity_Update_API", getExtLog(id));
                NewActivityRes res = (NewActivityRes) param;
                ActivityMgr actMgr = BTEngine.singleton().getActivityMgr();
                Activity activity = null;
                if (id == 0) {
                    activity = res.getActi();
                    // Calendar.MONTH counts from 0, so 1 is added: an activity time in March gives
                    // month 2 + 1 = 3. Year and month go to updateActivity.
                    Calendar c = Calendar.getInstance();
                    c.setTime(activity.getActiTime());
                    int year = c.get(Calendar.YEAR);
                    int month = c.get(Calendar.MONTH) + 1;
                    actMgr.updateActivity(localActivity, activity, year, month);
                    List<CommentEx> commentExList =
                            LocalActCommentDao.Instance().queryCommentExs(localActivity.getActid());
                    // Comments and quick likes move to the server activity the same way as on the
                    // create path.
                    if (commentExList != null && !commentExList.isEmpty()) {
                        LocalActCommentDao.Instance().deleteComment(localActivity.getActid());
                        for (int i = 0; i < commentExList.size(); i++) {
                            CommentEx commentEx = commentExList.get(i);
                            if (commentEx != null) {
                                commentEx.setActivity(activity);
                                Comment comment = commentEx.getComment();
                                if (comment != null) {
                                    comment.setActid(activity.getActid());
                                }
                            }
                        }
                        LocalActCommentDao.Instance().insertComments(commentExList);
                    }
                    List<QuickLikeEx> quickLikeExList = LocalActQuickLikeDao.Instance().queryQuickLikeExs(
                            localActivity
                                    .getActid());
                    if (quickLikeExList != null && !quickLikeExList.isEmpty()) {
                        LocalActQuickLikeDao.Instance().deleteQuickLike(localActivity.getActid());
                        for (int i = 0; i < quickLikeExList.size(); i++) {
                            QuickLikeEx quickLikeEx = quickLikeExList.get(i);
                            if (quickLikeEx != null) {
                                quickLikeEx.setActivity(activity);
                                QuickLike quickLike = quickLikeEx.getQuickLike();
                                if (quickLike != null) {
                                    quickLike.setActid(activity.getActid());
                                }
                            }
                        }
                        LocalActQuickLikeDao.Instance().insertQuickLikes(quickLikeExList);
                    }
                    actMgr.startUploadLocalComment();
                } else {
                    // On failure the activity takes state 3 and the manager is updated using the
                    // year and month of the local activity time.
                    localActivity.setLocal(3);
                    Calendar c = Calendar.getInstance();
                    c.setTime(localActivity.getActiTime());
                    int year = c.get(Calendar.YEAR);
                    int month = c.get(Calendar.MONTH) + 1;
                    actMgr.updateActivity(localActivity, localActivity, year, month);
                    postActivityNotification(localActivity, !hasPendingActivities(), true);
                }
                bundle.putLong("lactid", localActivity.getActid());
                if (activity != null) {
                    bundle.putLong("actid", activity.getActid());
                }
                if (activity != null) {
                    bundle.putLong("bid", activity.getBID());
                }
            }
        };
        // Offline handling matches the create path, except that year and month come from the local
        // activity time.
        if (!BTNetWorkUtils.networkIsAvailable(mContext)) {
            localActivity.setLocal(3);
            ActivityDao.Instance().update(localActivity);
            Calendar c = Calendar.getInstance();
            c.setTime(localActivity.getActiTime());
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH) + 1;
            BTEngine.singleton().getActivityMgr().updateActivity(localActivity, localActivity, year, month);
            ActivityMgr.checkActivityLocalState(localActivity);
            postActivityNotification(localActivity, !hasPendingActivities(), true);
            removeEditingActivity(localActivity);
            return;
        }
        // Unlike the create path, no isPublishEnd is set on this clone.
        Activity cloneActi = clone(localActivity);
        if (cloneActi != null) {
            cloneActi.setRetryCount(null);
            cloneActi.setIsEdit(null);
            if(cloneActi.getItemList() == null){
                cloneActi.setItemList(new ArrayList<ActivityItem>());
            }
        }
        BTEngine.singleton().getCloudCommand().runPostHttps("/acti/update",
                null, cloneActi, NewActivityRes.class, listener);
    }

    /**
     * Computes a progress record for each cached activity and stores it in the helper, so later
     * progress callbacks find file entries to update.
     */
    private void refreshProgress() {
        synchronized (activityLock) {
            if (uploadingActivities == null) {
                return;
            }
            int len = uploadingActivities.size();
            for (int i = 0; i < len; ++i) {
                Activity activity = uploadingActivities.valueAt(i);
                if (activity != null) {
                    FileGroupProgress fileGroupProgress =
                            activityUploadProgressHelper.calculateActProgress(
                                    activity);
                    if (fileGroupProgress != null) {
                        activityUploadProgressHelper.addActProgress(fileGroupProgress);
                    }
                }
            }
        }
    }

    /**
     * Does nothing when the helper is null.
     */
    private void resetProgressState() {
        if (activityUploadProgressHelper != null) {
            activityUploadProgressHelper.resetGroupProgress();
        }
    }

    /**
     * Resets group progress only when no activity is cached; any exception is logged so the end of
     * the run carries on.
     */
    private void resetProgressIfIdle() {
        try {
            if (uploadingActivities == null || uploadingActivities.isEmpty()) {
                resetProgressState();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves an activity from state 1 to 2, saves it, rechecks its local state and notifies
     * listeners; a null activity or any other state is left alone.
     */
    private void markActivityUploading(Activity activity) {
        if (activity != null && activity.getLocal() != null &&
                activity.getLocal() == 1) {
            activity.setLocal(2);
            ActivityDao.Instance().update(activity);
            ActivityMgr.checkActivityLocalState(activity);
            postActivityNotification(activity, true, false);
        }
    }

    /**
     * Posts through mHandler, so the message is sent from the handler's thread. isPreAct selects
     * the per-activity progress message keyed by actid; otherwise the per-baby message keyed by
     * bid is sent.
     */
    private void postUploadProgress(final long progress, final long idTmp,
                                    final boolean isPreAct) {
        final int finalProgress = (int) progress;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Message p = Message.obtain();
                Bundle bundle = p.getData();
                bundle.putInt("upload_progress", finalProgress);
                String key = null;
                if (isPreAct) {
                    bundle.putLong("actid", idTmp);
                    key = "MSG.ACTIVITY.UPLOAD.PROGRESS.PRE.ACT";
                } else {
                    bundle.putLong("bid", idTmp);
                    key = "MSG.ACTIVITY.UPLOAD.PROGRESS";
                }
                BTEngine.singleton().getMessageLooper().sendMessage(key, p);
            }
        });
    }

    @Override
    public void prepareUpload() {

    }

    @Override
    public void start() {
        // Starts a run, or marks a rerun if one is already active.
        startUploadTask();
    }

    /**
     * Removes every cached activity of one baby. They are collected under activityLock first,
     * since removeActivity changes the array, then dropped from both sets with their configs and
     * progress. The bid group is then cancelled so running uploads stop. Database rows are not
     * changed here.
     */
    @Override
    public void deleteAllWithBid(long bid) {
        List<Activity> actList = null;
        synchronized (activityLock) {
            if (uploadingActivities != null) {
                int len = uploadingActivities.size();
                for (int i = 0; i < len; ++i) {
                    Activity activity = uploadingActivities.valueAt(i);
                    if (activity != null && activity.getBID() != null && activity.getBID() == bid) {
                        if (actList == null) {
                            actList = new ArrayList<>();
                        }
                        actList.add(activity);
                    }
                }
            }
        }
        if (actList != null) {
            for (Activity activity : actList) {
                removeActivity(activity);
                removeEditingActivity(activity);
                cancelUploadConfigs(activity);
                if (activity != null) {
                    activityUploadProgressHelper.removeActProgress(V.toLong(activity.getActid()));
                }
            }
        }
        cancelBidGroup(bid);
    }

    /**
     * Clears all three maps and sets each to null under its own lock, resets progress, and cancels
     * the shared group that every config joined.
     */
    @Override
    public void deleteAll() {
        synchronized (activityLock) {
            if (uploadingActivities != null) {
                uploadingActivities.clear();
                uploadingActivities = null;
            }
        }
        synchronized (editLock) {
            if (editingActivities != null) {
                editingActivities.clear();
                editingActivities = null;
            }
        }
        synchronized (configLock) {
            if (uploadConfigs != null) {
                uploadConfigs.clear();
                uploadConfigs = null;
            }
        }
        activityUploadProgressHelper.resetGroupProgress();
        UploadManage.cancelByGroupId("Group_Activity");
    }

    /**
     * Puts an activity into state 6, which loadLocalActivities skips. A cached activity first has
     * its progress, configs and uploads cancelled. An uncached activity saved in state 2 is
     * refused with 108, an actid found nowhere returns 102, and every other case returns 0.
     */
    @Override
    public int requestEditLocalActivity(long actId) {
        Activity activity = getCachedActivity(actId);
        if (activity != null) {
            activityUploadProgressHelper.removeActProgress(V.toLong(activity.getActid()));
            AliAnalytics.logEditActivity(GsonUtil.createGson().toJson(activity));
            removeActivity(activity);
            cancelUploadConfigs(activity);
            cancelActivityGroup(activity);
            activity.setLocal(6);
            ActivityDao.Instance().update(activity);
            removeEditingActivity(activity);
            return 0;
        }
        activity = ActivityDao.Instance().queryActivity(actId);
        if (activity != null) {
            if (activity.getLocal() != null
                    && activity.getLocal() == 2) {
                return 108;
            }
            AliAnalytics.logEditActivity(GsonUtil.createGson().toJson(activity));
            activity.setLocal(6);
            ActivityDao.Instance().update(activity);
            return 0;
        }
        return 102;
    }

    @Override
    public void cancelEditLocalActivity(Activity activity) {
        if (activity != null) {
            // Replaces the cached copy only if the activity is still cached; its old configs,
            // uploads and progress are then dropped. Listeners are notified in both cases.
            if (updateCachedActivity(activity)) {
                cancelUploadConfigs(activity);
                cancelActivityGroup(activity);
                activityUploadProgressHelper.removeActProgress(V.toLong(activity.getActid()));
            }
            postActivityNotification(activity, false, false);
        }
    }

    @Override
    public void requestUpdateActivity(Activity activity) {
        if (activity != null) {
            // Same as cancelEditLocalActivity, but without the notification.
            if (updateCachedActivity(activity)) {
                cancelUploadConfigs(activity);
                cancelActivityGroup(activity);
                activityUploadProgressHelper.removeActProgress(V.toLong(activity.getActid()));
            }
        }
    }

    @Override
    public void requestDeleteActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        long actId = V.toLong(activity.getActid());
        // Progress is removed and the activity group cancelled even when the activity is not
        // cached; the cache, in-flight set and configs are cleaned only when it is.
        activityUploadProgressHelper.removeActProgress(actId);
        Activity acti = getCachedActivity(actId);
        if (acti != null) {
            removeActivity(acti);
            removeEditingActivity(activity);
            cancelUploadConfigs(acti);
        }
        cancelActivityGroup(activity);
    }

    @Override
    public void switchNetworkType() {
        // Passes the network change on to UploadManage.
        UploadManage.setNetWorkChange();
    }

    @Override
    public void addActivityBackgroundUploadLog() {
        // Logs the cached activity count; nothing is logged if the cache was never created or was
        // cleared by deleteAll.
        if (uploadingActivities != null) {
            int actCount = uploadingActivities.size();
            HashMap<String, String> map = new HashMap<>();
            map.put("activityUploadingCount", String.valueOf(actCount));
            AliAnalytics.logActivityUploadV3(
                    "Activity_Upload_BackgroundTask_Count", map);
        }
    }

    @Override
    public void protectCancelUploadStatusService() {
        // Stops the status service once no activity is cached; activities with a request in flight
        // do not keep it running.
        if (uploadingActivities == null || uploadingActivities.isEmpty()) {
            UploadStatusService.cancelUploadStatusService(mContext);
        }
    }

    @Override
    public void resetActivityState(Activity activity) {
        if (activity == null || activity.getActid() == null) {
            return;
        }
        // Resets UploadManage's retry counts for the activity's group; a null activity or actid is
        // ignored.
        String actGroupTag = UploadConstants.getActivityGroupId(activity.getActid());
        UploadManage.resetRetryCountByGroup(actGroupTag);

        logActivityUpload("reset actGroupTag :  " + actGroupTag);
    }

    /**
     * True while either the cache or the in-flight set holds an entry; an exception counts as
     * false. Callers pass the negation to notifications.
     */
    private boolean hasPendingActivities() {
        try {
            if ((uploadingActivities == null || uploadingActivities.isEmpty()) &&
                    (editingActivities == null || editingActivities.isEmpty())) {
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public int getBidProgress(long bid) {
        // Both progress getters pass straight through to the base class.
        return getSuperBidProgress(bid);
    }

    @Override
    public int getActProgress(long lactid) {
        return getSuperActProgress(lactid);
    }
}
