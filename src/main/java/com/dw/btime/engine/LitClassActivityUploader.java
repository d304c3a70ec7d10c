/*
 * Queues class activities stored on the device, uploads each one's local media files through a
 * FileUploaderPost, then posts the finished activity to the server as a new or edited activity.
 * Each pass runs in an ActivityUploadTask. It purges deleted entries, loads or merges pending
 * activities from LitClassActivityDao, rebuilds progress and marks type-0 items for copying; it
 * then hands waiting files to the uploader and submits activities whose items are all done.
 * Uploader callbacks update item and activity status, persist them, and post UI messages and
 * notifications through a Handler. activityList and failedActivityList are shared by the task
 * thread, uploader callbacks and public calls, and the code that changes them synchronizes on
 * lock. A pass chains another one when start() set running or a file result arrived during it,
 * until stop() is called.
 */
package com.dw.btime.engine;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dw.btime.R;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.base_library.utils.AppUtils;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.FileUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.helper.FileCacheMgr;
import com.dw.btime.config.upload.FileUploadListener;
import com.dw.btime.config.upload.UploadUtil;
import com.dw.btime.config.upload.progress.FileGroupProgress;
import com.dw.btime.config.upload.progress.FileProgress;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.config.video.VideoConfig;
import com.dw.btime.dto.file.FileDataRes;
import com.dw.btime.dto.litclass.Activity;
import com.dw.btime.dto.litclass.ActivityItem;
import com.dw.btime.dto.litclass.ActivityRes;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.engine.dao.BlockUploadDBAdapter;
import com.dw.btime.engine.dao.LitClassActivityDao;
import com.dw.btime.engine.dao.LitClassCloudFileDao;
import com.dw.btime.engine.dao.LitClassDao;
import com.dw.btime.engine.dao.LitClassRefreshTimeDao;
import com.dw.btime.litclass.LitClassUtils;
import com.dw.btime.parent.utils.ImageUrlUtil;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.Utils;
import com.dw.core.imageloader.OutOfMemoryException;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.V;
import com.google.gson.Gson;
import com.dranoria.image.fundamental;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Implements FileUploadListener so the uploader reports per-file progress and results back here,
 * keyed by the actid and itemIndex that nextPendingFile sets on each LocalFileData.
 */
public class LitClassActivityUploader implements FileUploadListener {
    /**
     * Message names sent through the engine's message looper. MSG_ACTIVITY_UPLOAD carries actid
     * and status. The two progress messages carry upload_progress with either lit_class_id or
     * actid. The temp-file message is sent only while the app is resumed.
     */
    public static final String MSG_ACTIVITY_UPLOAD = "MSG.LITCLASS.ACTIVITY.UPLOAD";
    public static final String MSG_ACTIVITY_UPLOAD_PROGRESS = "MSG.LITCLASS.ACTIVITY.UPLOAD.PROGRESS";
    public static final String MSG_ACTIVITY_UPLOAD_PROGRESS_PRE_ACT = "MSG.LITCLASS.ACTIVITY.UPLOAD.PROGRESS.PRE.ACT";
    public static final String MSG_ACTIVITY_UPLOAD_CREATE_TEMP_FAIL = "MSG.LITCLASS.ACTIVITY.UPLOAD.CREATE.TEMP.FAIL";
    public static final String MSG_ACTIVITY_UPLOAD_FILE_NOT_EXIST = "MSG.LITCLASS.ACTIVITY.UPLOAD.FILE.NOT.EXIST";

    /**
     * One limit serves two counters: activity submissions (retryCount, raised in
     * nextActivityToSubmit) and per-file uploads (uploadRetries, raised in nextPendingFile).
     * canUploadActivity and canUploadItem refuse once a count reaches 4, so a count of 3 still
     * passes.
     */
    public static final int ACTIVITY_RETRY_COUNT = 4;
    /**
     * In-memory queue of activities being processed. refreshActivityList loads or merges it from
     * the DAO, and onUploadFinished sets it to null after stop().
     */
    private ArrayList<Activity> activityList;
    /**
     * Activities already handed to createActivity or updateActivity. mergeLocalActivities checks
     * it so an activity with a request in flight is not queued again from the DAO. It is cleared
     * when a pass ends with activityList empty.
     */
    private ArrayList<Activity> failedActivityList;
    private Context context;
    /**
     * Monitor for both lists and for the status fields of the objects in them; the task thread,
     * uploader callbacks and public methods synchronize on it.
     */
    private Object lock = null;
    /**
     * Set by start() and cleared once refreshActivityList has read the DAO, so the DAO is re-read
     * only after a start() call. onUploadFinished also chains another pass while it is set.
     */
    private volatile boolean running = false;
    /**
     * Set by stop() and cleared by start(). doUpload checks it between steps, and onUploadFinished
     * then drops the queues and stops chaining passes.
     */
    private volatile boolean stopped = false;
    private FileUploaderPost fileUploader;
    /**
     * True from onPreExecute to onPostExecute of ActivityUploadTask; startUpload ignores calls
     * while it is set, so only one pass runs at a time.
     */
    boolean uploading = false;
    /**
     * Set when a file result arrives while a pass is running; onUploadFinished then starts another
     * pass. Each pass clears it in onPreExecute.
     */
    boolean rescheduled = false;

    /**
     * What-code for the handler below; it cancels notification id 1000, the id every
     * upload-failure notification here uses.
     */
    public static final int CANCEL_FAIL_NOTI = 1;

    long lastUploadTime = 0;

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs this uploader. Every message-looper send and notification in this class is posted
     * through it.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CANCEL_FAIL_NOTI:
                    BTEngine.singleton().getNotifyMgr().cancelAll(context, 1000);
                    break;
            }
        }

    };

    private LitActivityUploadProgressHelper progressHelper;
    
    /**
     * Calls BlockUploadDBAdapter.Instance(context) before creating the file uploader, the lock and
     * the progress helper. No pass starts until start() is called.
     */
    public LitClassActivityUploader(Context context) {
        this.context = context;
        BlockUploadDBAdapter.Instance(context);
        fileUploader = new FileUploaderPost();
        lock = new Object();
        progressHelper = new LitActivityUploadProgressHelper();
    }

    /**
     * Empties both queues but keeps the list objects, so a running pass sees empty lists rather
     * than null. Group progress is reset outside the lock. No uploader call is made here, so files
     * already handed over are not removed.
     */
    public void deleteAll() {
        try {
            synchronized (lock) {
                if (activityList != null) {
                    activityList.clear();
                }
                if (failedActivityList != null) {
                    failedActivityList.clear();
                }
            }

            progressHelper.resetGroupProgress();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every queued activity of class cid from both lists; entries with a null cid never
     * match. Progress entries are dropped only for matches found in activityList.
     */
    public void deleteAllWithCid(long cid) {
        try {
            synchronized (lock) {
                if (activityList != null) {
                    // Matches are collected first and removed after the loop, because removing
                    // inside the for-each would throw ConcurrentModificationException.
                    List<Activity> list = new ArrayList<>();
                    for (Activity activity : activityList) {
                        if (activity == null) {
                            continue;
                        }
                        // getCid() is a Long, and comparing it with the long cid unboxes it, so
                        // null has to be checked first.
                        if (activity.getCid() == null || activity.getCid() != cid) {
                            continue;
                        }
                        list.add(activity);
                        progressHelper.removeActProgress(V.toLong(activity.getActid()));
                    }
                    if (!list.isEmpty()) {
                        activityList.removeAll(list);
                    }
                }

                if (failedActivityList != null) {
                    List<Activity> failedList = new ArrayList<>();
                    for (Activity activity : failedActivityList) {
                        if (activity == null) {
                            continue;
                        }
                        if (activity.getCid() == null || activity.getCid() != cid) {
                            continue;
                        }
                        failedList.add(activity);
                    }

                    if (!failedList.isEmpty()) {
                        failedActivityList.removeAll(failedList);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A queued activity is only marked with status 4 here; the next pass's removeDeletedActivities
     * takes it out of the lists and removes its pending files. An activity that is not queued has
     * its uploader work and temp files cleaned up at once.
     */
    public void deleteActivity(Activity activity) {
        if (activity == null || activity.getActid() == null) {
            return;
        }
        long actId = activity.getActid();
        progressHelper.removeActProgress(actId);
        synchronized (lock) {
            if (activityList != null) {
                for (Activity obj : activityList) {
                    if (obj != null && obj.getActid() != null) {
                        if (obj.getActid().longValue() == actId) {
                            // Status 4 is what findDeletedActivity looks for, and rebuildProgress
                            // skips it.
                            obj.setLocal(4);
                            // The actid is passed because uploadFile registers every file of an
                            // activity with that actid as its fileItemId.
                            removeFile(actId);
                            List<ActivityItem> itemList = obj.getItemList();
                            if (itemList != null && itemList.size() > 0) {
                                Gson gson = GsonUtil.createGson();
                                for (ActivityItem item : itemList) {
                                    if (item != null) {
                                        if (LitClassUtils.isLocal(item)) {
                                            LocalFileData localFileData = FileDataUtils.createLocalFileData(item.getData());
                                            fileUploader.stopVideoSplitter(localFileData);
                                        }
                                    }
                                }
                            }
                            return;
                        }
                    }
                }
            }
        }

        // Not queued, or no queue at all: cancel uploader work for this actid, then for each local
        // item either stop its video splitter or delete its temp file, depending on
        // VideoConfig.needVideoSplitter.
        removeFile(actId);
        List<ActivityItem> itemList = activity.getItemList();
        if (itemList != null && itemList.size() > 0) {
            Gson gson = GsonUtil.createGson();
            for (ActivityItem item : itemList) {
                if (item == null) {
                    continue;
                }
                if (LitClassUtils.isLocal(item)) {
                    LocalFileData localFileData = FileDataUtils.createLocalFileData(item.getData());
                    if (VideoConfig.needVideoSplitter(localFileData)) {
                        fileUploader.stopVideoSplitter(localFileData);
                    } else {
                        FileUploadBaseRunnable.deleteTempFile(localFileData);
                    }
                }
            }
        }
    }

    public void start() {
        running = true;
        // Clearing stopped and setting running makes the next pass read the DAO and lets
        // onUploadFinished chain passes again.
        stopped = false;
        startUpload();
    }

    public void switchNetworkType() {
        // Forwarded to the uploader; the queues are not touched.
        fileUploader.switchNetworkType();
    }

    public void stop() {
        // Only sets the flag. The current pass stops at its next checkpoint in doUpload, and
        // onUploadFinished then clears the queues.
        stopped = true;
    }

    /**
     * Takes an activity out of uploading so it can be edited, giving it status 6 and persisting
     * that. Returns 0 on success, 102 when neither DAO query finds it, and 108 when the stored
     * copy has status 2. The whole method runs while holding lock.
     */
    public int requestEditLocalActivity(long actId) {
        synchronized (lock) {
            if (activityList != null) {
                for (Activity obj : activityList) {
                    if (obj != null) {
                        // A queued match loses its pending uploader files, both list entries and
                        // its progress before it is marked 6 and persisted. The status-2 check
                        // further down does not apply to this branch.
                        if (obj.getActid() == actId) {
                            removeActivityPendingFiles(obj);
                            activityList.remove(obj);
                            if (failedActivityList != null) {
                                failedActivityList.remove(obj);
                            }
                            progressHelper.removeActProgress(actId);
                            obj.setLocal(6);
                            LitClassActivityDao.Instance().update(obj);
                            return 0;
                        }
                    }
                }
            }

            // Prefers the local-activity table and falls back to the general query.
            Activity act = LitClassActivityDao.Instance().queryLocalActivity(actId);
            if (act == null) {
                act = LitClassActivityDao.Instance().queryActivity(actId);
            }
            if (act == null) {
                return 102;
            }
            if (act.getLocal() != null && act.getLocal() == 2) {
                return 108;
            } else {
                act.setLocal(6);
                LitClassActivityDao.Instance().update(act);
                List<ActivityItem> itemList = act.getItemList();
                if (itemList == null || itemList.isEmpty()) {
                    return 0;
                }
                // For each local item, the splitter is stopped if the file needs one; otherwise
                // the temp copy is deleted.
                for (ActivityItem item : itemList) {
                    if (item == null) {
                        continue;
                    }
                    if (LitClassUtils.isLocal(item)) {
                        LocalFileData localFileData = FileDataUtils.createLocalFileData(item.getData());
                        if (VideoConfig.needVideoSplitter(localFileData)) {
                            fileUploader.stopVideoSplitter(localFileData);
                        } else {
                            FileUploadBaseRunnable.deleteTempFile(localFileData);
                        }
                    }
                }
            }
        }
        return 0;
    }

    /**
     * 上传
     */
    final void startUpload() {
        // Only one pass at a time: while one runs, the request is dropped here, and the running
        // pass's onUploadFinished, or the rescheduled flag set by onFileUploadDone, starts the
        // next one.
        if (uploading) {
            return;
        }
        try {
            // An Error thrown while starting the task is printed and swallowed.
            new ActivityUploadTask().execute(0);
        } catch (Error e) {
            e.printStackTrace();
        }

    }

    /**
     * Calls findDeletedActivity again after each removal instead of removing while iterating, so
     * no removal happens inside a for-each over activityList. Each removed activity also has its
     * status-2 files removed from the uploader.
     */
    private void removeDeletedActivities() {
        synchronized (lock) {
            if (activityList == null) {
                return;
            }

            Activity deletedActivity = findDeletedActivity();
            while (deletedActivity != null) {
                removeActivityPendingFiles(deletedActivity);
                activityList.remove(deletedActivity);
                if (failedActivityList != null) {
                    failedActivityList.remove(deletedActivity);
                }
                deletedActivity = findDeletedActivity();
            }
        }
    }

    /**
     * Only items at status 2, the ones nextPendingFile already handed to the uploader, are
     * removed. Each LocalFileData is rebuilt with the same actid and item index that
     * nextPendingFile set before the upload.
     */
    private void removeActivityPendingFiles(Activity activity) {
        List<ActivityItem> itemList = activity.getItemList();
        if (itemList != null && itemList.size() > 0) {
            for (ActivityItem item : itemList) {
                if (item == null) {
                    continue;
                }
                if (item.getLocal() == null || item.getLocal() != 2) {
                    continue;
                }
                LocalFileData localFileData = FileDataUtils.createLocalFileData(item.getData());
                if (localFileData == null) {
                    continue;
                }
                localFileData.setActid(activity.getActid());
                localFileData.setItemIndex(itemList.indexOf(item));
                fileUploader.removeFile(localFileData);
            }
        }
    }

    /**
     * Returns the first status-4 activity, or null. Its only caller already holds lock.
     */
    private Activity findDeletedActivity() {
        if (activityList != null && activityList.size() > 0) {
            for (Activity activity : activityList) {
                if (activity != null) {
                    if (activity.getLocal() != null && activity.getLocal() == 4) {
                        return activity;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Works in two modes. With a non-empty queue, a pending start() merges new DAO activities into
     * it. With an empty queue, a pending start() replaces it with the DAO's local list and adjusts
     * each entry. Without a pending start() nothing is read, and either read clears running.
     */
    private void refreshActivityList() {
        synchronized (lock) {
            if (ArrayUtils.isNotEmpty(activityList)) {
                if (running) {
                    ArrayList<Activity> localActList = LitClassActivityDao.Instance().queryLocalActivityList();
                    mergeLocalActivities(localActList);
                    running = false;
                }
                return;
            }
            if (!running) {
                return;
            }
            // The queue is replaced wholesale. The loop below runs backwards so that remove(i)
            // does not shift entries not yet visited.
            activityList = LitClassActivityDao.Instance().queryLocalActivityList();
            if (ArrayUtils.isNotEmpty(activityList)) {
                for (int i = activityList.size() - 1; i >= 0; i--) {
                    Activity activity = activityList.get(i);
                    if (activity == null) {
                        continue;
                    }
                    long actIdLong = V.tl(activity.getActid());

                    // Entries at status 3, 6 or 2 are checked again. Uploadable ones move from 3
                    // to 1, while 6 and 2 stay. Ones the uploader is still working on are dropped
                    // from the queue. The rest move from 2 to 1.
                    if (ArrayUtils.isAny(activity.getLocal(), 3, 6, 2)) {
                        if (canUploadActivity(activity)) {
                            if (ArrayUtils.isAny(activity.getLocal(), 3)) {
                                activity.setLocal(1);
                            }
                        } else if (fileUploader != null
                                && fileUploader.hasUploadingByActId(actIdLong)) {
                            activityList.remove(i);
                            continue;
                        } else {
                            if (ArrayUtils.isAny(activity.getLocal(), 2)) {
                                activity.setLocal(1);
                            }
                        }
                    }

                    // Every remaining entry gets its items reset, whatever its status.
                    resetActivityItems(activity);
                }
            }
            running = false;
        }
    }

    /**
     * Only activities at status 6 have items changed: each item not already at 0, -3 or 1 that
     * canUploadItem accepts goes back to 1, where nextPendingFile will pick it. Example: a local
     * type-2 item at status 3 with uploadRetries 2 becomes 1; with uploadRetries 4 it stays at 3.
     */
    private void resetActivityItems(Activity activity) {
        if (activity == null) {
            return;
        }

        List<ActivityItem> itemList = activity.getItemList();
        if (itemList == null) {
            return;
        }

        for (ActivityItem item : itemList) {
            if (item == null) {
                continue;
            }

            int status = V.ti(item.getLocal());
            if (status == 0
                    || status == -3
                    || status == 1) {
                continue;
            }
            if (canUploadItem(item)) {
                if (ArrayUtils.isAny(activity.getLocal(), 6)) {
                    item.setLocal(1);
                }
            }
        }
    }

    /**
     * Adds DAO activities that are in neither queue, inserting each at index 0. Because the loop
     * runs from the end, the DAO's first entry ends up first. Entries at status 3, 6 or 2 that
     * canUploadActivity rejects are skipped, and accepted status-3 ones become 1. Activities
     * already held in memory keep their in-memory state.
     */
    private void mergeLocalActivities(ArrayList<Activity> localActList) {
        if (localActList == null) {
            return;
        }

        for (int i = localActList.size() - 1; i >= 0; i--) {
            Activity localAct = localActList.get(i);
            if (localAct == null) {
                continue;
            }

            if (ArrayUtils.isAny(localAct.getLocal(), 3, 6, 2)) {
                if (canUploadActivity(localAct)) {
                    if (ArrayUtils.isAny(localAct.getLocal(), 3)) {
                        localAct.setLocal(1);
                    }
                } else {
                    continue;
                }
            }
            Activity activity = findActivityById(localAct.getActid());
            if (activity == null) {
                activity = findFailedActivity(localAct.getActid());
            }
            if (activity == null) {
                List<ActivityItem> itemList = localAct.getItemList();
                if (itemList != null) {
                    for (ActivityItem item : itemList) {
                        if (item == null) {
                            continue;
                        }

                        int status = V.ti(item.getLocal());
                        if (status == 0
                                || status == -3) {
                            continue;
                        }
                        if (item.getType() == null) {
                            continue;
                        }
                        if (status == 1) {
                            continue;
                        }
                        // Unlike resetActivityItems, items are reset to 1 here for every activity
                        // status except 6.
                        if (canUploadItem(item)) {
                            if (V.ti(localAct.getLocal()) != 6) {
                                item.setLocal(1);
                            }
                        }
                    }
                }
                activityList.add(0, localAct);
            }
        }
    }

    /**
     * Accepts when fewer than ACTIVITY_RETRY_COUNT submissions were made and no local item of an
     * uploadable type has used up its file retries. A null retryCount counts as 0.
     */
    private boolean canUploadActivity(Activity activity) {
        if (activity == null) {
            return false;
        }

        int retryCount = activity.getRetryCount() != null ? activity
                .getRetryCount() : 0;
        if (retryCount >= ACTIVITY_RETRY_COUNT) {
            return false;
        }

        List<ActivityItem> itemList = activity.getItemList();
        if (allItemsUploadable(itemList)) {
            return true;
        }
        return false;
    }

    /**
     * Returns false as soon as one local item of type 0, 1, 2, 3, 4 or 7 fails canUploadItem.
     * Local items of other types, non-local items and a null list all pass.
     */
    private boolean allItemsUploadable(List<ActivityItem> itemList) {
        if (itemList != null) {
            for (ActivityItem item : itemList) {
                if (item != null && LitClassUtils.isLocal(item)) {
                    if (item.getType() != null
                            && (item.getType() == 2
                            || item.getType() == 0
                            || item.getType() == 1
                            || item.getType() == 4
                            || item.getType() == 3 || item
                            .getType() == 7)
                            && !canUploadItem(item)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * True only for a local item of type 0, 1, 2, 3, 4 or 7 whose stored LocalFileData has fewer
     * than ACTIVITY_RETRY_COUNT upload retries; unparseable data counts as 0. The failure branch
     * of onFileUploadDone stores the raised count in the item. Example: four failed uploads
     * reported there leave uploadRetries at 4, and the item is refused.
     */
    private boolean canUploadItem(ActivityItem item) {
        if (item == null) {
            return false;
        }
        if (LitClassUtils.isLocal(item)) {
            if (item.getType() == null) {
                return false;
            }
            if (item.getType() == 2
                    || item.getType() == 0
                    || item.getType() == 1
                    || item.getType() == 4
                    || item.getType() == 3
                    || item.getType() == 7) {
                LocalFileData localFileData = FileDataUtils
                        .createLocalFileData(item.getData());
                int uploadRetries = localFileData != null
                        && localFileData.getUploadRetries() != null ? localFileData
                        .getUploadRetries() : 0;
                if (uploadRetries < ACTIVITY_RETRY_COUNT) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Under lock, moves every type-0 item at status 1 to status 7 and copies its file through
     * FileUtils.copyFile. nextPendingFile picks type-0 items only at status 7, so they reach the
     * uploader only after passing through that status.
     */
    private void markPhotosForCopy() {
        synchronized (lock) {
            for (Activity activity : activityList) {
                if (activity == null) {
                    continue;
                }

                List<ActivityItem> itemList = activity.getItemList();
                if (itemList == null) {
                    continue;
                }
                for (ActivityItem item : itemList) {
                    if (item == null) {
                        continue;
                    }
                    Integer status = item.getLocal();
                    if (status != null && status == 1
                            && item.getType() != null
                            && item.getType() == 0) {
                        item.setLocal(7);
                        copyPhotoItem(item);
                    }
                }
            }
        }
    }

    private void copyPhotoItem(ActivityItem item) {
        if (item != null && item.getType() != null
                && item.getType() == 0 && LitClassUtils.isLocal(item)) {
            // file_data
            LocalFileData localFileData = FileDataUtils
                    .createLocalFileData(item.getData());
            FileUtils.copyFile(localFileData);
        }
    }

    public void copyPhotoIfNeed() {
        // Does the same 1-to-7 marking and copy on a freshly queried DAO list in a new thread,
        // without taking lock. The status changes are made on the queried objects, and no DAO
        // update follows in this method.
        Thread thread = new Thread() {
            @Override
            public void run() {
                ArrayList<Activity> actList = LitClassActivityDao
                        .Instance().queryLocalActivityList();
                if (actList != null) {
                    for (int index = 0; index < actList.size(); index++) {
                        Activity activity = actList.get(index);
                        if (activity == null) {
                            continue;
                        }

                        List<ActivityItem> itemList = activity.getItemList();
                        if (itemList == null) {
                            continue;
                        }
                        for (ActivityItem item : itemList) {
                            if (item == null) {
                                continue;
                            }
                            Integer status = item.getLocal();
                            if (status != null
                                    && status == 1
                                    && item.getType() != null
                                    && item.getType() == 0) {
                                item.setLocal(7);
                                copyPhotoItem(item);
                            }
                        }
                    }
                }
            }
        };
        thread.start();

    }

    private void uploadNextFiles() {
        // Hands waiting files to the uploader one at a time and stops after the first file whose
        // uploader queue reports full. When nothing is waiting, the loop ends at once.
        // nextPendingFile has already moved each returned item to status 2.
        LocalFileData localFileData = nextPendingFile();
        while (localFileData != null) {
            uploadFile(localFileData);
            if (fileUploader.isTaskFull(localFileData)) {
                break;
            }
            localFileData = nextPendingFile();
        }
    }

    /**
     * Makes a temp copy of a waiting file and queues it. The order is: check that the source
     * exists, create an empty temp file in the upload temp dir, fill it by recompressing, copying
     * or clipping, reject an empty result, then register the temp path with the uploader. Each
     * failure marks the item failed, posts a status message, shows the temp-file error and returns
     * without queuing anything.
     */
    private void uploadFile(LocalFileData fileData) {
        // Defaults to -1 when unset; it only selects the resize limits used below.
        int qulityTypeLong = V.ti(fileData.getQualityType(), -1);

        String filePath = fileData.getExistFilePath();
        // A missing source sets the item to -3. allItemsDone treats that status as done, and
        // removeFailedItems strips it before submission.
        if (TextUtils.isEmpty(filePath)) {
            markFileDeleted(fileData);
            return;
        } else {
            File file = new File(filePath);
            if (!file.exists()) {
                markFileDeleted(fileData);
                return;
            }
        }
        String tempDir = getUploadTempDir();
        // The extension of the source file, mapped through ConfigUtils.transferExtForFFmpeg when
        // the file needs the video splitter.
        String ext = getTempFileType(fileData, filePath);
        File tempFile = null;
        try {
            // createTempFile makes an empty, uniquely named file. It is deleted just below, and
            // the copy steps write to the same path again.
            tempFile = File.createTempFile("tmp", ext, new File(tempDir));
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (tempFile == null) {
            Activity activity = findActivityById(fileData.getActid());
            if (activity != null) {
                // A failure to create the temp file, or an empty result, uses showTempFileError
                // with true; copy and clip failures pass false.
                markFileFailed(fileData, false);
                postActivityNotification(activity, false, false);
                showTempFileError(activity, true);
            }
            return;
        }
        if (tempFile.exists()) {
            tempFile.delete();
        }
        boolean result;
        // Media type 1 that is not a GIF is recompressed unless original quality was chosen. GIFs
        // fall through to the plain copy in the last branch.
        if (BTFileUtils.getMediaType(filePath) == 1 && !FileDataUtils.isGIF(filePath)) {
            if (fileData.isOriQuality()) {
                if (Utils.DEBUG) {
                    BTLog.i("PhotoConfig", "isOriQuality");
                }
                result = BTFileUtils.copyFile(new File(filePath), tempFile);
            } else {
                try {
                    if (Utils.DEBUG) {
                        BTLog.i("PhotoConfig", "qualityType = " + qulityTypeLong + ", size = " + Utils.getMaxPhotoSize(qulityTypeLong) + ", width = " + Utils.getMaxPhotoWidth(qulityTypeLong));
                    }
                    int format = fundamental.T_UNKNOWN;
                    try {
                        format = fundamental.getimagefomat(filePath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // HEIF sources get a new temp file with a .jpg extension as the target. If
                    // creating it throws, the earlier temp path is used.
                    if (format == fundamental.T_HEIF) {
                        try {
                            tempFile = File.createTempFile("tmp", ".jpg", new File(tempDir));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Size and width limits come from Utils for the quality type. An
                    // OutOfMemoryException counts as a failed copy.
                    result = BTBitmapUtils.copyPhoto(filePath, tempFile.getAbsolutePath(), Utils.getMaxPhotoSize(qulityTypeLong), Utils.getMaxPhotoWidth(qulityTypeLong), 85);
                } catch (OutOfMemoryException e) {
                    e.printStackTrace();
                    result = false;
                }
            }
            if (!result) {
                Activity activity = findActivityById(fileData.getActid());
                if (activity != null) {
                    markFileFailed(fileData, false);
                    postActivityNotification(activity, false, false);
                    showTempFileError(activity, false);
                }
                return;
            }
        } else if (V.toInt(fileData.getActItemType()) == 1) {
               result = FileDataUtils.clipVideo(fileData, tempFile.getAbsolutePath());
               if (!result) {
                    Activity activity = findActivityById(fileData.getActid());
                   if (activity != null) {
                       markFileFailed(fileData, false);
                       postActivityNotification(activity, false, false);
                       showTempFileError(activity, false);
                   }
                   return;
               }
        } else {
            result = BTFileUtils.copyFile(new File(filePath), tempFile);
            if (!result) {
                Activity activity = findActivityById(fileData.getActid());
                if (activity != null) {
                    markFileFailed(fileData, false);
                    postActivityNotification(activity, false, false);
                    showTempFileError(activity, false);
                }
                return;
            }
        }

        // A zero-length temp file is treated like a failure to create the temp file.
        if (tempFile.length() <= 0) {
            Activity activity = findActivityById(fileData.getActid());
            if (activity != null) {
                markFileFailed(fileData, false);
                postActivityNotification(activity, false, false);
                showTempFileError(activity, true);
            }
            return;
        }

        // The temp path is stored on the LocalFileData so onFileUploadDone can rename or delete it
        // later. The actid doubles as fileItemId, the same id that deleteActivity passes to
        // removeFile.
        fileData.setUploadTempPath(tempFile.getAbsolutePath());
        long fileItemId = V.tl(fileData.getActid());
        Activity activity = findActivityById(fileData.getActid());
        // cid falls back to 0 when the activity has meanwhile left the queue.
        long cid = activity != null ? V.tl(activity.getCid()) : 0;
        fileUploader.addFile(fileData, tempFile.length(), this, cid, fileItemId, false);
    }

    @Override
    public void onFileUploadDone(LocalFileData fileData, int errorCode) {
    }

    @Override
    public void onFileUploadDone(LocalFileData fileData, FileDataRes fileDataRes, String filePathBuffer) {
        Gson gson = GsonUtil.createGson();
        synchronized (lock) {
            Activity activity = findActivityById(fileData.getActid());
            if (activity != null) {
                ActivityItem item = getActivityItem(activity, fileData.getItemIndex());
                // Returning here also skips the restart posted at the end of the method.
                if (item == null) {
                    return;
                }
                long cid;
                if (fileDataRes != null && fileDataRes.getRc() == 0) {
                    notifyUploadComplete(fileData);

                    String fileJson = gson.toJson(fileDataRes.getFileData());
                    // newFilePath[1] is the rename destination. When the array is null, the buffer
                    // or temp file stays where it is.
                    String[] newFilePath = moveUploadedFile(fileData, fileDataRes);
                    if (newFilePath != null) {
                        // filePathBuffer, when given, names the file to move; otherwise the temp
                        // file from uploadFile is moved.
                        File srcFile = TextUtils.isEmpty(filePathBuffer) ? new File(fileData.getUploadTempPath()) : new File(filePathBuffer);
                        File desFile = new File(newFilePath[1]);
                        srcFile.renameTo(desFile);

                        FileCacheMgr.Instance().addFile(newFilePath[1]);
                    }

                    // The local named cid holds the server file id (fid), or 0 when no file data
                    // came back. It is written to the cloud-file table only for items of type 0
                    // and 1.
                    cid = fileDataRes.getFileData() != null ? V.tl(fileDataRes.getFileData().getFid()) : 0;
                    int urlType = V.ti(item.getType());
                    if (urlType == 0) {
                        LitClassCloudFileDao.Instance().updateFileId(fileData.getActid(), fileData.getSrcFilePath(), cid);
                    } else if (urlType == 1) {
                        LitClassCloudFileDao.Instance().updateFileId(fileData.getActid(), fileData.getSrcFilePath(), cid);
                    }

                    item.setData(fileJson);
                    item.setLocal(0);
                    LitClassActivityDao.Instance().update(activity);

                    // An activity already at status 3 because another item failed is finished once
                    // no item is at 2 or 7. It then leaves both lists and its status is posted.
                    // Activities at other statuses stay queued for nextActivityToSubmit.
                    if (activity.getLocal() == 3
                            && !hasUnfinishedItems(activity)) {
                        activityList.remove(activity);
                        if (failedActivityList != null) {
                            failedActivityList.remove(activity);
                        }
                        postActivityNotification(activity, false, true);
                    }

                    if (!hasUnfinishedItems(activity)) {
                        lastUploadTime = System.currentTimeMillis();
                    }
                } else {
                    try {
                        // Storing the LocalFileData keeps its uploadRetries in the item, where
                        // canUploadItem later compares it with ACTIVITY_RETRY_COUNT. A
                        // serialization error leaves the old data in place.
                        item.setData(GsonUtil.createGson().toJson(fileData));
                    } catch (Exception e) {

                    }
                    item.setLocal(3);
                    // Status 5 is kept, and it selects the invite-bar variant of the status
                    // message below.
                    if (activity.getLocal() == null || activity.getLocal() != 5) {
                        activity.setLocal(3);
                        LitClassActivityDao.Instance().update(activity);
                    }

                    // The temp copy is deleted on failure, so each retry creates a new one in
                    // uploadFile.
                    FileUtils.deleteFile(fileData.getUploadTempPath());
                    if (!hasUnfinishedItems(activity)) {
                        activityList.remove(activity);
                        if (failedActivityList != null) {
                            failedActivityList.remove(activity);
                        }
                        if (activity.getLocal() != null &&
                                activity.getLocal() == 5) {
                            postActivityNotification(activity, true, true);
                        } else {
                            postActivityNotification(activity, false, true);
                        }
                    }
                }
            } else {
                // A result for an activity no longer queued, for example one deleted or stopped
                // meanwhile, only loses its temp file.
                FileUtils.deleteFile(fileData.getUploadTempPath());
            }
        }

        // If a pass is running, rescheduled makes its onUploadFinished start another pass instead
        // of starting one here.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!uploading) {
                    startUpload();
                } else {
                    rescheduled = true;
                }
            }
        });

    }

    /**
     * Returns the cache paths for the uploaded file and deletes local copies. For non-GIF media
     * type 1 it uses the large-image path and deletes the file at getFilePath(). For media type 3
     * it copies the uploaded file's thumbnail through UploadUtil.copyVideoThumbToFile and deletes
     * the source only when it lies under the video cache dir. For GIFs it deletes the
     * getFilePath() copy.
     */
    private String[] moveUploadedFile(LocalFileData fileData, FileDataRes fileDataRes) {
        int mediaType = BTFileUtils.getMediaType(fileData.getUploadTempPath());
        String[] newFilePath;

        if (mediaType == 1 && !FileDataUtils.isGIF(fileData.getUploadTempPath())) {
            newFilePath = ImageUrlUtil.getLargeImageUrl(fileDataRes.getFileData());
            FileUtils.deleteFile(fileData.getFilePath());
        } else {
            newFilePath = ImageUrlUtil.getFileUrl(fileDataRes.getFileData());
            if (mediaType == 3) {
                UploadUtil.copyVideoThumbToFile(fileDataRes.getFileData(), fileData, context);
                String desFilePath = fileData.getSrcFilePath();
                // Only a source inside the video cache dir is deleted; a file anywhere else is
                // left in place.
                if (!TextUtils.isEmpty(desFilePath) && desFilePath.startsWith(FileConfig.getVideoCacheDir())) {
                    File videoTempFile = new File(desFilePath);
                    videoTempFile.delete();
                }
            } else if (FileDataUtils.isGIF(fileData.getUploadTempPath())) {
                FileUtils.deleteFile(fileData.getFilePath());
            }
        }

        return newFilePath;
    }

    private String getTempFileType(LocalFileData fileData, String tempFile) {
        String ext = "";
        if (VideoConfig.needVideoSplitter(fileData)) {
            ext = ConfigUtils.transferExtForFFmpeg(BTFileUtils.getFileType(tempFile));
        } else {
            ext = BTFileUtils.getFileType(tempFile);
        }
        return ext;
    }

    /**
     * Looks only at the first item still waiting (status 7 for type 0, 1 otherwise) and asks the
     * uploader whether that file's queue is full. Returns false when nothing is waiting. When it
     * returns true, nextPendingFile skips the whole activity.
     */
    private boolean isActivityTaskFull(Activity activity) {
        if (activity != null) {
            List<ActivityItem> itemList = activity.getItemList();
            if (itemList != null) {
                for (ActivityItem item : itemList) {
                    if (item == null) {
                        continue;
                    }

                    int type = item.getType() == null ? -1 : item.getType();
                    int status = type == 0 ? 7 : 1;
                    if (item.getLocal() != null && item.getLocal() == status) {
                        LocalFileData fileData = FileDataUtils.createLocalFileData(item.getData());
                        return fileUploader.isTaskFull(fileData);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Scans the queue under lock for the next waiting item, moves it to status 2 and returns its
     * LocalFileData. The actid, item index, type and status 0 are set on it, and uploadRetries is
     * raised by one. Along the way, a status-1 activity becomes 2 when it has nothing left to
     * upload or when its first item is picked. Returns null when nothing is waiting.
     */
    private LocalFileData nextPendingFile() {
        synchronized (lock) {
            for (Activity activity : activityList) {
                if (activity == null) {
                    continue;
                }

                if (isActivityTaskFull(activity)) {
                    continue;
                }

                List<ActivityItem> itemList = activity.getItemList();
                if (itemList == null) {
                    // With no item list, a status-1 activity is ready to submit as it is.
                    if (activity.getLocal() == 1) {
                        activity.setLocal(2);
                        LitClassActivityDao.Instance().update(activity);
                        postActivityNotification(activity, false, true);
                    }

                    // A status-5 activity has its status posted on every scan that reaches it.
                    if (activity.getLocal() == 5) {
                        postActivityNotification(activity, false, true);
                    }
                    continue;
                } else {
                    if (activity.getLocal() == 1) {
                        if (allItemsDone(activity)) {
                            activity.setLocal(2);
                            LitClassActivityDao.Instance().update(activity);
                            postActivityNotification(activity, false, true);
                        }
                    }

                    if (activity.getLocal() == 5) {
                        postActivityNotification(activity, false, true);
                    }
                }

                // With wifi-only uploads on a mobile network, the status changes above still
                // happen; only picking files is skipped.
                if (BTEngine.singleton().getConfig().isUploadInWifi() && BTNetWorkUtils.isMobileNetwork(context)) {
                    continue;
                }
                for (ActivityItem item : itemList) {
                    if (item == null) {
                        continue;
                    }
                    Integer status = item.getLocal();
                    int type = V.ti(item.getType(), -1);
                    // photo items are picked up once copied (7), other items while waiting (1)
                    int pendingStatus = type == 0 ? 7 : 1;
                    if (status != null
                            && status == pendingStatus) {
                        item.setLocal(2);
                        if (activity.getLocal() == 1) {
                            activity.setLocal(2);
                            LitClassActivityDao.Instance().update(activity);
                            postActivityNotification(activity, false, true);
                        }
                        LocalFileData fileData = FileDataUtils.createLocalFileData(item.getData());
                        // Unparseable data ends the whole scan for this pass and leaves the item
                        // at status 2.
                        if (fileData == null) {
                            return null;
                        }
                        fileData.setActItemType(type);
                        fileData.setActid(activity.getActid());
                        // onFileUploadDone and onUploadProgress read the item back through
                        // getActivityItem at this index.
                        fileData.setItemIndex(itemList.indexOf(item));
                        fileData.setStatus(0);
                        // Example: a stored uploadRetries of 2 becomes 3 on this pick, and a
                        // stored null becomes 1.
                        int retry = fileData.getUploadRetries() != null ? fileData.getUploadRetries() : 0;
                        retry++;
                        fileData.setUploadRetries(retry);
                        return fileData;
                    }
                }
            }
            return null;
        }
    }

    /**
     * True while any item is at status 2 (handed to the uploader) or 7 (copied and waiting). Null
     * items and a null list count as finished.
     */
    private boolean hasUnfinishedItems(Activity activity) {
        List<ActivityItem> itemList = activity.getItemList();
        if (itemList == null) {
            return false;
        } else {
            for (ActivityItem item : itemList) {
                if (item == null) {
                    continue;
                }

                if (item.getLocal() != null
                        && (item.getLocal() == 2 || item
                        .getLocal() == 7)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * True when every item that has a status is at 0 or -3; an item with a null status does not
     * block. Example: statuses [0, -3, null] give true, and [0, 3] give false.
     */
    private boolean allItemsDone(Activity activity) {
        List<ActivityItem> itemList = activity.getItemList();
        if (itemList == null) {
            return true;
        } else {
            for (ActivityItem item : itemList) {
                if (item == null) {
                    continue;
                }

                if (item.getLocal() != null
                        && item.getLocal() != 0
                        && item.getLocal() != -3) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Returns the first activity at status 2 or 5 whose items are all done, after raising its
     * retryCount and stripping its -3 items. It does not take the activity out of the queue.
     * createActivity and updateActivity do that, which is what lets the loop in submitActivities
     * end.
     */
    private Activity nextActivityToSubmit() {
        synchronized (lock) {
            for (Activity activity : activityList) {
                if (activity == null) {
                    continue;
                }

                if (activity.getLocal() == 2
                        || activity.getLocal() == 5) {
                    if (allItemsDone(activity)) {
                        int retryCount = activity.getRetryCount() != null ? activity
                                .getRetryCount() : 0;
                        retryCount++;
                        activity.setRetryCount(retryCount);
                        // Because the count rises before each submission, the fourth submission
                        // brings it to 4, and canUploadActivity refuses the activity after that.
                        return removeFailedItems(activity);
                    }
                }
            }
            return null;
        }
    }

    private void submitActivities() {
        Activity activity = nextActivityToSubmit();
        while (activity != null) {

            // isEdit 0 sends an update of an existing activity; any other value, including null,
            // creates a new one.
            if (activity.getIsEdit() != null && activity.getIsEdit() == 0) {
                updateActivity(activity);
            } else {
                createActivity(activity);
            }

            activity = nextActivityToSubmit();
        }
    }

    /**
     * 去掉所有不需要上传的item， = 本地已删除
     */
    private Activity removeFailedItems(Activity activity) {
        // Walks backwards so remove(i) leaves the indexes still to be visited intact. Only -3
        // items are dropped, and the same activity object is returned.
        if (activity == null) {
            return null;
        }

        List<ActivityItem> itemList = activity.getItemList();
        if (itemList != null) {
            for (int i = itemList.size() - 1; i >= 0; i--) {
                ActivityItem item = itemList.get(i);
                if (item == null) {
                    continue;
                }
                int local = V.ti(item.getLocal(), -1);
                if (local == -3) {
                    itemList.remove(i);
                    continue;
                } else {
                    continue;
                }
            }
        }
        return activity;
    }

    /**
     * Moves the activity from activityList to failedActivityList first, so the next
     * nextActivityToSubmit call skips it and mergeLocalActivities does not queue it again. Without
     * a network it becomes status 3 at once. Otherwise a Gson clone without retryCount and isEdit
     * is posted to /litclass/acti/new.
     */
    private void createActivity(final Activity activity) {
        synchronized (lock) {
            activityList.remove(activity);

            if (failedActivityList == null) {
                failedActivityList = new ArrayList<Activity>();
            }
            if (!failedActivityList.contains(activity)) {
                failedActivityList.add(activity);
            }
        }

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int resultCode, Object responseObject) {
                // On success the server copy replaces the local row, cloud-file rows move to the
                // new actid, and the class's activity count in the DB rises by one. On failure the
                // local row is saved with status 3.
                synchronized (lock) {
                    if (resultCode == 0) {
                        BTEngine.singleton().getLitClassMgr().setActivityTextHistory("");
                        ActivityRes res = (ActivityRes) responseObject;
                        long cid = 0;
                        if (res != null && res.getActivity() != null) {
                            // The server copy is stored with status -1 before the local row is
                            // deleted.
                            res.getActivity().setLocal(-1);
                            LitClassActivityDao.Instance().insert(res.getActivity());
                            LitClassActivityDao.Instance().deleteAt(activity);
                            if (activity.getActid() != null
                                    && res.getActivity().getActid() != null) {
                                LitClassCloudFileDao.Instance().updateActId(activity.getActid(), res.getActivity().getActid());
                            }
                            if (res.getActivity().getCid() != null) {
                                cid = res.getActivity().getCid();
                            }
                            // The class's media refresh time is reset to 0 for the returned cid,
                            // or for cid 0 when it is absent.
                            LitClassRefreshTimeDao.Instance().replaceMediaStatisRefreshTime(cid, 0);
                            LitClass litClass = LitClassDao.Instance().queryLitClass(cid);
                            if (litClass != null) {
                                int activityNum = (litClass.getActiNum() == null ? 0 : litClass.getActiNum()) + 1;
                                litClass.setActiNum(activityNum);
                                LitClassDao.Instance().update(litClass);
                            }
                        }
                    } else if (activity != null) {
                        activity.setLocal(3);
                        LitClassActivityDao.Instance().update(activity);
                    }
                }
            }

            @Override
            public void afterResponse(int id, int resultCode,
                                      Object responseObject, Bundle responseBundle) {
                // Updates the in-memory manager. On success it swaps in the server activity,
                // passing 0 for year and month, and raises the cached class count. On failure it
                // marks the activity 3 and posts its status with notify set. The bundle gets
                // lactid, plus actid and lit_class_id when the server returned an activity.
                synchronized (lock) {
                    LitClassMgr litClassMgr = BTEngine.singleton()
                            .getLitClassMgr();
                    Activity newActivity = null;
                    int year = 0;
                    int month = 0;
                    if (resultCode == 0) {
                        lastUploadTime = System.currentTimeMillis();
                        ActivityRes res = (ActivityRes) responseObject;
                        if (res != null) {
                            newActivity = res.getActivity();
                        }
                        litClassMgr.updateActivity(activity, newActivity, year, month);
                        // Class id 0 is looked up when the server returned no activity or no cid.
                        LitClass litClass = litClassMgr.getLitClass(newActivity != null && newActivity.getCid() != null ? newActivity.getCid() : 0);
                        if (litClass != null) {
                            int activityNum = (litClass.getActiNum() == null ? 0 : litClass.getActiNum()) + 1;
                            litClass.setActiNum(activityNum);
                            litClassMgr.updateClassInCache(litClass);
                        }
                        LitClassUtils.sendNoticeIMMsg(newActivity, context);
                    } else if (activity != null) {
                        activity.setLocal(3);
                        litClassMgr.updateActivity(activity, activity, year, month);
                        postActivityNotification(activity, false, true);
                    }

                    if (activity != null) {
                        responseBundle.putLong("lactid", activity.getActid());
                    }
                    if (newActivity != null) {
                        responseBundle.putLong("actid", newActivity.getActid());
                    }
                    if (newActivity != null) {
                        responseBundle.putLong("lit_class_id",
                                newActivity.getCid());
                    }
                }
            }
        };

        // The network check comes after the move to failedActivityList. An offline activity
        // therefore stays there, marked 3, until a pass ends with an empty queue or a delete or
        // edit call removes it.
        if (!BTNetWorkUtils.networkIsAvailable(context)) {
            if (activity != null) {
                activity.setLocal(3);
                LitClassActivityDao.Instance().update(activity);
                BTEngine.singleton().getLitClassMgr().updateActivity(activity, activity, 0, 0);
                postActivityNotification(activity, false, true);
            }
            return;
        }

        lastUploadTime = System.currentTimeMillis();

        // The clone is what gets sent, so nulling retryCount and isEdit leaves the queued object
        // unchanged.
        Activity appActivity = cloneActivity(activity);
        if (appActivity != null) {
            appActivity.setRetryCount(null);
            appActivity.setIsEdit(null);
        }
        lastUploadTime = System.currentTimeMillis();

        BTEngine.singleton().getCloudCommand()
                .runPostHttps("/litclass/acti/new", null,
                        appActivity, ActivityRes.class, listener);
    }

    /**
     * Same flow as createActivity but against /litclass/acti/update. Here year and month for the
     * manager come from actiTime, and user messages that refer to the activity are refreshed in DB
     * and cache. Example: an actiTime in March gives Calendar.MONTH 2, so month 3 is passed.
     */
    private void updateActivity(final Activity activity) {
        synchronized (lock) {
            activityList.remove(activity);

            if (failedActivityList == null) {
                failedActivityList = new ArrayList<Activity>();
            }
            if (!failedActivityList.contains(activity)) {
                failedActivityList.add(activity);
            }
        }

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int resultCode, Object responseObject) {
                ActivityRes res = (ActivityRes) responseObject;
                if (resultCode == 0) {
                    if (res != null && res.getActivity() != null) {
                        LitClassActivityDao.Instance().deleteAt(activity);
                        res.getActivity().setLocal(-1);
                        LitClassActivityDao.Instance().insert(res.getActivity());
                        if (res.getActivity().getCid() != null) {
                            LitClassRefreshTimeDao.Instance().replaceMediaStatisRefreshTime(res.getActivity().getCid(), 0);
                        }
                        MsgMgr msgMgr = BTEngine.singleton().getMsgMgr();
                        msgMgr.updateUserMsgByLitActIdInDb(res.getActivity());
                        msgMgr.updateUserMsgByLitActIdInCache(res.getActivity());
                    }
                } else if (activity != null) {
                    activity.setLocal(3);
                    LitClassActivityDao.Instance().update(activity);
                }
            }

            @Override
            public void afterResponse(int id, int resultCode,
                                      Object responseObject, Bundle responseBundle) {
                synchronized (lock) {
                    ActivityRes res = (ActivityRes) responseObject;
                    LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
                    Activity newActivity = null;
                    if (resultCode == 0) {
                        newActivity = res.getActivity();
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(newActivity.getActiTime());
                        int year = calendar.get(Calendar.YEAR);
                        int month = calendar.get(Calendar.MONTH) + 1;
                        litClassMgr.updateActivity(activity, newActivity, year, month);
                        LitClassUtils.sendNoticeIMMsg(newActivity, context);
                    } else if (activity != null) {
                        activity.setLocal(3);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(activity.getActiTime());
                        int year = calendar.get(Calendar.YEAR);
                        int month = calendar.get(Calendar.MONTH) + 1;
                        litClassMgr.updateActivity(activity, activity, year, month);
                        postActivityNotification(activity, false, true);
                    }

                    if (activity != null) {
                        responseBundle.putLong("lactid", activity.getActid());
                    }
                    if (newActivity != null) {
                        responseBundle.putLong("actid", newActivity.getActid());
                    }
                    if (newActivity != null) {
                        responseBundle.putLong("lit_class_id", newActivity.getCid());
                    }

                }
            }
        };

        if (!BTNetWorkUtils.networkIsAvailable(context)) {
            if (activity != null) {
                activity.setLocal(3);
                LitClassActivityDao.Instance().update(activity);
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(activity.getActiTime());
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH) + 1;
                BTEngine.singleton().getLitClassMgr().updateActivity(activity, activity, year, month);
                postActivityNotification(activity, false, true);
            }
            return;
        }

        Activity appActivity = cloneActivity(activity);
        if (appActivity != null) {
            appActivity.setRetryCount(null);
            appActivity.setIsEdit(null);
        }

        BTEngine.singleton().getCloudCommand().runPostHttps("/litclass/acti/update", null, appActivity, ActivityRes.class, listener);
    }

    /**
     * Deep copy through a Gson round trip; any exception yields null.
     */
    private Activity cloneActivity(Activity activity) {
        if (activity == null) {
            return null;
        }

        Gson gson = GsonUtil.createGson();
        try {
            String json = gson.toJson(activity);
            return gson.fromJson(json, Activity.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * With the app resumed and a temp-creation failure, the UI gets
     * MSG_ACTIVITY_UPLOAD_CREATE_TEMP_FAIL. Every other case shows the failure notification with
     * id 1000 and class id 0.
     */
    private void showTempFileError(Activity activity, final boolean createTempFile) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.arg1 = 0;
                if (AppUtils.isAppResume(context) && createTempFile) {
                    BTEngine.singleton().getMessageLooper()
                            .sendMessage(MSG_ACTIVITY_UPLOAD_CREATE_TEMP_FAIL, msg);
                } else {
                    String text = context.
                            getResources().getString(R.string.str_act_create_temp_file_fail);
                    BTEngine.singleton().getNotifyMgr()
                            .showUploadFailNotification(context, 1000,
                                    text, 0, true);
                }
            }
        });
    }

    /**
     * cid, actid and status are read now, on the caller's thread, so later status changes do not
     * alter what is posted. On the handler thread it updates the manager's status and sends
     * MSG_ACTIVITY_UPLOAD. For status 3 with notify set, it also shows the class failure
     * notification.
     */
    public void postActivityNotification(Activity activity, final boolean inviteBar, final boolean notify) {
        if (activity == null) {
            return;
        }

        final long cid = activity.getCid();
        final long actId = activity.getActid();
        final int status = activity.getLocal();
        handler.post(new Runnable() {
            @Override
            public void run() {
                BTEngine btEngine = BTEngine.singleton();
                LitClassMgr litClassMgr = btEngine.getLitClassMgr();
                litClassMgr.updateActivityStatus(cid, actId, status, 0, 0);
                Message msg = Message.obtain();
                msg.arg1 = 0;
                Bundle bundle = msg.getData();
                bundle.putLong("actid", actId);
                bundle.putInt("status", status);
                if (inviteBar) {
                    bundle.putBoolean("update_invite_bar", true);
                }
                btEngine.getMessageLooper().sendMessage(MSG_ACTIVITY_UPLOAD,
                        msg);
                if (status == 3 && notify) {
                    LitClass litClass = btEngine.getLitClassMgr().getLitClass(cid);
                    String litClassName = litClass != null ? litClass.getName() : "";
                    String text = context.getResources().
                            getString(R.string.str_act_fail_notification, litClassName);
                    btEngine.getNotifyMgr()
                            .showUploadFailNotification(context, 1000,
                                    text, cid, true);

                    // While the app is resumed, the notification is withdrawn 5000 ms later
                    // through CANCEL_FAIL_NOTI.
                    if (AppUtils.isAppResume(context)) {
                        if (handler != null) {
                            Message message = handler.obtainMessage(CANCEL_FAIL_NOTI);
                            handler.sendMessageDelayed(message, 5000);
                        }
                    }
                }
            }
        });
    }

    /**
     * Searches only activityList, not failedActivityList, and takes no lock itself.
     */
    private Activity findActivityById(long actId) {
        if (activityList != null) {
            for (Activity activity : activityList) {
                if (activity == null) {
                    continue;
                }

                if (activity.getActid() != null) {
                    if (activity.getActid() == actId) {
                        return activity;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Puts the edited object in place of the queued one at the same index, so later file callbacks
     * find the new object. Progress for the actid is cleared first, and rebuildProgress adds it
     * again on the next pass.
     */
    public void updateActivityAfterEditDone(Activity act) {
        if (act != null && act.getActid() != null) {
            progressHelper.removeActProgress(V.toLong(act.getActid()));
        } else {
            return;
        }

        long actId = act.getActid();
        synchronized (lock) {
            if (activityList != null) {
                for (int i = 0; i < activityList.size(); i++) {
                    Activity obj = activityList.get(i);
                    if (obj != null) {
                        if (obj.getActid() != null) {
                            if (obj.getActid().longValue() == actId) {
                                activityList.set(i, act);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Asks the uploader to drop every file registered under this id; uploadFile registers them
     * under the actid.
     */
    public void removeFile(long fileItemId) {
        if (fileUploader != null) {
            fileUploader.removeFile(fileItemId);
        }
    }

    /**
     * Counterpart of findActivityById for failedActivityList. mergeLocalActivities uses it so
     * submitted activities are not queued again.
     */
    private Activity findFailedActivity(long actId) {
        if (failedActivityList != null) {
            for (Activity activity : failedActivityList) {
                if (activity == null) {
                    continue;
                }

                if (activity.getActid() != null) {
                    if (activity.getActid() == actId) {
                        return activity;
                    }
                }
            }
        }
        return null;
    }

    /**
     * A null item list or an out-of-range index is caught and returns null.
     */
    private ActivityItem getActivityItem(Activity activity, int itemIndex) {
        try {
            return activity.getItemList().get(itemIndex);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * One upload pass. onPreExecute marks it running, doUpload does the work on the background
     * thread, and onUploadFinished decides whether to chain another pass.
     */
    class ActivityUploadTask extends AsyncTask<Object, Integer, Integer> {
        @Override
        protected Integer doInBackground(Object... arg0) {
            return doUpload(arg0);
        }

        @Override
        protected void onPostExecute(Integer result) {
            onUploadFinished(result);
        }

        @Override
        protected void onPreExecute() {
            uploading = true;
            rescheduled = false;
        }

        /**
         * Steps run in a fixed order: make sure the temp dir exists, purge status-4 entries,
         * refresh from the DAO, rebuild progress, mark photos for copy, upload files, submit
         * finished activities. stopped is checked between steps, so stop() takes effect at the
         * next step boundary. A RuntimeException ends the pass early, and 0 is still returned.
         */
        protected Integer doUpload(Object... arg0) {
            try {
                String tempDirPath = getUploadTempDir();
                File tempDir = new File(tempDirPath);
                // A plain file sitting at the temp dir path is deleted so the directory can be
                // created.
                if (tempDir.exists()) {
                    if (tempDir.isFile()) {
                        FileUtils.deleteFile(tempDir.getAbsolutePath());
                        tempDir.mkdirs();
                    }
                } else {
                    tempDir.mkdirs();
                }
                removeDeletedActivities();
                if (stopped) {
                    return 0;
                }
                refreshActivityList();
                if (stopped) {
                    return 0;
                }
                rebuildProgress();
                markPhotosForCopy();

                if (stopped) {
                    return 0;
                }
                uploadNextFiles();

                if (stopped) {
                    return 0;
                }
                submitActivities();

                // With an empty queue the temp dir is removed and failedActivityList is cleared,
                // including entries whose requests are still in flight.
                synchronized (lock) {
                    if (activityList == null || activityList.size() <= 0) {
                        FileUtils.deleteFolder(tempDir);
                        if (failedActivityList != null) {
                            failedActivityList.clear();
                        }
                    }
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            return 0;
        }

        /**
         * After stop(), the pending uploader files of every queued activity are removed and both
         * lists set to null, so the next start() reloads from the DAO. uploading is cleared before
         * the restart check; otherwise startUpload would return at once.
         */
        protected void onUploadFinished(Integer result) {
            if (stopped) {
                synchronized (lock) {
                    if (activityList != null) {
                        for (Activity activity : activityList) {
                            removeActivityPendingFiles(activity);
                        }

                        activityList.clear();
                        activityList = null;

                        if (failedActivityList != null) {
                            failedActivityList.clear();
                        }
                        failedActivityList = null;
                    }
                }
            }

            // Checked outside lock; progress is reset when no activity is queued.
            if (activityList == null || activityList.isEmpty()) {
                resetProgress();
            }

            uploading = false;
            if(!stopped){
                // running is still true only if start() was called after this pass's refresh.
                // rescheduled covers file results that arrived during the pass.
                if (running || rescheduled) {
                    startUpload();
                }
            }
        }
    }

    private String getUploadTempDir() {
        // A fixed subfolder of the upload cache dir. doUpload creates it and removes it when the
        // queue is empty.
        File dir = new File(FileConfig.getUploadCacheDir(), "tmp_litclass_upload");
        return dir.getAbsolutePath();
    }

    /**
     * Adds a progress group for every queued activity except those at status 4; activities for
     * which calculateActProgress returns null are skipped.
     */
    private void rebuildProgress() {
        synchronized (lock) {
            if (activityList != null) {
                int size = activityList.size();
                for (int i = 0; i < size; i++) {
                    Activity activity = activityList.get(i);
                    if (activity == null) {
                        continue;
                    }
                    if (V.toInt(activity.getLocal()) == 4) {
                        continue;
                    }
                    FileGroupProgress progress = progressHelper.calculateActProgress(activity);
                    if (progress == null) {
                        continue;
                    }
                    progressHelper.addActProgress(progress);
                }
            }
        }
    }

    private void resetProgress() {
        if (progressHelper != null) {
            progressHelper.resetGroupProgress();
        }
    }

    /**
     * Clamped to 1..99. Example: 0 gives 1, 100 gives 99, and 42 stays 42.
     */
    public int getCidProgress(long cid) {
        int progress = progressHelper.calculateCidProgress(cid);
        if (progress >= 100) {
            progress = 99;
        }
        if (progress < 1) {
            progress = 1;
        }
        return progress;
    }

    /**
     * Same 1..99 clamp as getCidProgress, computed for a single activity.
     */
    public int getActProgress(long actId) {
        int progress = progressHelper.calculateActProgress(actId);
        if (progress >= 100) {
            progress = 99;
        }
        if (progress < 1) {
            progress = 1;
        }
        return progress;
    }

    /**
     * Maps the uploader's percentage onto the block count of the matching FileProgress, then posts
     * class and activity progress. The file matches only when the item's current source path has
     * the same hash as the reported one, so a report for an item whose source has changed is
     * ignored.
     */
    @Override
    public void onUploadProgress(LocalFileData fileData, int progress) {
        if (fileData == null || fileData.getSrcFilePath() == null) {
            return;
        }

        int itemIndex = V.toInt(fileData.getItemIndex());
        long actId = V.toLong(fileData.getActid());
        Activity activity;
        ActivityItem item;
        synchronized (lock) {
            activity = findActivityById(actId);
            // Only the lookup happens under lock; the FileProgress update below runs outside it.
            item = activity != null ? getActivityItem(activity, itemIndex) : null;
        }
        if (activity == null) {
            return;
        }
        if (item == null) {
            return;
        }
        LocalFileData currFileData = FileDataUtils.createLocalFileData(item.getData());
        if (currFileData == null || currFileData.getSrcFilePath() == null) {
            return;
        }
        long hashCode = fileData.getSrcFilePath().hashCode();
        long currHashCode = currFileData.getSrcFilePath().hashCode();
        if (currHashCode == hashCode) {
            boolean needUpdate = false;
            FileGroupProgress groupProgress = progressHelper.getActProgress(activity);
            if (groupProgress != null && groupProgress.fileProgressList != null) {
                for (FileProgress fileProgress : groupProgress.fileProgressList) {
                    // The tag combines item index and path hash, the same inputs the progress
                    // helper is given here to find this file's entry.
                    String currFileTag = progressHelper.getFileTag(itemIndex, hashCode);
                    if (TextUtils.equals(currFileTag, fileProgress.fileTag)) {
                        // Example: totalBlocks 20 and progress 37 give 20*37/100 = 7 with long
                        // division. The cap keeps a progress above 100 from exceeding totalBlocks.
                        long uploadedBlocks = fileProgress.totalBlocks * progress / 100;
                        if (uploadedBlocks > fileProgress.totalBlocks) {
                            uploadedBlocks = fileProgress.totalBlocks;
                        }
                        BTLog.i("LitClassActivityUploader", "onUploadProgress: actId = " + actId + " , index = " + itemIndex + ", uploadedBlocks = " + uploadedBlocks + ", totalBlocks = " + fileProgress.totalBlocks + ", progress = " + progress);
                        fileProgress.uploadedBlocks = uploadedBlocks;
                        needUpdate = true;
                        break;
                    }
                }
            }
            if (needUpdate) {
                notifyCidProgress(V.toLong(activity.getCid()));
                notifyActProgress(actId);
            }
        }
    }

    /**
     * Same 1..99 clamp; posts with tag false, so MSG_ACTIVITY_UPLOAD_PROGRESS goes out keyed by
     * lit_class_id.
     */
    private void notifyCidProgress(long cid) {
        int cidProgress = progressHelper.calculateCidProgress(cid);
        if (cidProgress >= 100) {
            cidProgress = 99;
        }
        if (cidProgress < 1) {
            cidProgress = 1;
        }
        int currProgress = cidProgress;
        postUploadProgress(currProgress, cid, false);
        AbsActivityUploader.logActivityUpload("notifyCidProgress = " + cid + " " + currProgress);
    }

    /**
     * Same 1..99 clamp; posts with tag true, so MSG_ACTIVITY_UPLOAD_PROGRESS_PRE_ACT goes out
     * keyed by actid.
     */
    private void notifyActProgress(long actId) {
        int actProgress = progressHelper.calculateActProgress(actId);
        if (actProgress >= 100) {
            actProgress = 99;
        }
        if (actProgress < 1) {
            actProgress = 1;
        }
        AbsActivityUploader.logActivityUpload("notifyActProgress: " + actId + " " + actProgress);
        postUploadProgress(actProgress, actId, true);
    }

    /**
     * Mirrors the failure branch of onFileUploadDone but leaves item data and the temp file alone.
     * The item becomes 3 and the activity becomes 3 unless it is at 5, and the change is
     * persisted. Once nothing is in flight, the activity is removed and its status posted.
     * notation is passed as the notify flag.
     */
    private void markFileFailed(LocalFileData fileData, boolean notation) {
        synchronized (lock) {
            Activity activity = findActivityById(fileData.getActid());
            if (activity != null) {
                ActivityItem item = getActivityItem(activity, fileData.getItemIndex());
                if (item != null) {
                    item.setLocal(3);

                    if (activity.getLocal() == null
                            || activity.getLocal() != 5) {
                        activity.setLocal(3);
                        LitClassActivityDao.Instance().update(activity);
                    }

                    if (!hasUnfinishedItems(activity)) {
                        activityList.remove(activity);
                        if (failedActivityList != null) {
                            failedActivityList.remove(activity);
                        }
                        if (activity.getLocal() != null &&
                                activity.getLocal() == 5) {
                            postActivityNotification(activity, true, notation);
                        } else {
                            postActivityNotification(activity, false, notation);
                        }
                    }
                }
            }
        }
    }

    /**
     * Status -3 lets allItemsDone pass the item and makes removeFailedItems drop it before
     * submission. The file at getFilePath() is deleted as well.
     */
    private void markFileDeleted(LocalFileData fileData) {
        synchronized (lock) {
            Activity activity = findActivityById(fileData.getActid());
            if (activity != null) {
                ActivityItem item = getActivityItem(activity, fileData.getItemIndex());
                if (item != null) {
                    item.setLocal(-3);
                    FileUtils.deleteFile(fileData.getFilePath());
                }
            }
        }
    }

    /**
     * tag true sends MSG_ACTIVITY_UPLOAD_PROGRESS_PRE_ACT with actid; tag false sends
     * MSG_ACTIVITY_UPLOAD_PROGRESS with lit_class_id. Both carry upload_progress.
     */
    private void postUploadProgress(final int progress, final long id, final boolean tag) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                String msgName = tag ? MSG_ACTIVITY_UPLOAD_PROGRESS_PRE_ACT : MSG_ACTIVITY_UPLOAD_PROGRESS;
                Message msg = Message.obtain();
                Bundle bundle = msg.getData();
                bundle.putInt("upload_progress", progress);
                if (tag) {
                    bundle.putLong("actid", id);
                } else {
                    bundle.putLong("lit_class_id", id);
                }
                BTEngine.singleton().getMessageLooper().sendMessage(msgName, msg);
            }
        });
    }

    /**
     * Reports 100% through the normal progress path, so the file's uploadedBlocks reach
     * totalBlocks; the values posted are still clamped to 99.
     */
    private void notifyUploadComplete(LocalFileData fileData) {
        onUploadProgress(fileData, 100);
    }
}
