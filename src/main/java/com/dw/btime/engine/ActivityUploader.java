/*
 * Queues locally saved activities (posts made of photo, video and audio items), turns each item's
 * file into an upload-ready copy, hands the files to a FileUploaderPost, and posts each activity
 * to the server as a new or edited entry once all its files are uploaded. One AsyncTask pass at a
 * time drives the work: it drops cancelled activities, loads local activities from ActivityDao,
 * registers progress, marks photo and video items ready, queues files until the uploader is full,
 * and submits activities whose files are done. Upload callbacks update items under the shared
 * lock, save them, report progress, and start another pass or set needsResync. pendingActivities
 * holds activities still uploading and postingActivities those with a server request in flight;
 * items and activities move through integer "local" codes such as 1, 7, 2, 0 and 3. start() sets
 * reloadPending, without which no pass loads anything from the database.
 */
package com.dw.btime.engine;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.base_library.helper.BTExecutorService;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.FileUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.helper.FileCacheMgr;
import com.dw.btime.config.upload.FileUploadListener;
import com.dw.btime.config.upload.UploadUtil;
import com.dw.btime.config.upload.progress.FileGroupProgress;
import com.dw.btime.config.upload.progress.FileProgress;
import com.dw.btime.config.utils.LogUtils;
import com.dw.btime.config.video.VideoConfig;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.activity.Comment;
import com.dw.btime.dto.activity.NewActivityRes;
import com.dw.btime.dto.activity.QuickLike;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.file.FileDataRes;
import com.dw.btime.engine.dao.ActivityDao;
import com.dw.btime.engine.dao.BlockUploadDBAdapter;
import com.dw.btime.engine.dao.LocalActCommentDao;
import com.dw.btime.engine.dao.LocalActQuickLikeDao;
import com.dw.btime.engine.dao.RefreshTimeDao;
import com.dw.btime.engine.service.UploadStatusService;
import com.dw.btime.engine.uploadlog.UploadLogger;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.parent.utils.ImageUrlUtil;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BtimeSwitcher;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.CommentEx;
import com.dw.btime.view.QuickLikeEx;
import com.dw.core.imageloader.OutOfMemoryException;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BitmapUtils;
import com.dw.core.utils.StackMsgUtils;
import com.dw.core.utils.StorageUtils;
import com.dw.core.utils.V;
import com.dw.ffwrapper.TMediaInfo;
import com.google.gson.Gson;
import com.dranoria.image.fundamental;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class ActivityUploader extends AbsActivityUploader implements FileUploadListener, IActivityUploader {
    /**
     * Receives every file picked for upload and reports back through this class's
     * FileUploadListener callbacks; it is also asked to cancel transfers by activity id and to
     * stop video splitting.
     */
    private FileUploaderPost fileUploader;
    /**
     * Activities whose files are still being converted or uploaded, in upload order. It stays null
     * until the first load and is read and changed under lock by the sync pass and by the upload
     * callbacks.
     */
    private ArrayList<Activity> pendingActivities;
    /**
     * Guards pendingActivities, postingActivities and the activity objects in them, because the
     * sync task, the upload callbacks and the public edit and delete requests all reach them from
     * different threads.
     */
    private final Object lock = new Object();
    /**
     * Set by start(); the next pass then merges local activities from the database into the queue,
     * and clears the flag once that is done.
     */
    private volatile boolean reloadPending = false;
    /**
     * Checked between the steps of a pass so that it returns early; onSyncDone then drops every
     * queued upload and both lists.
     */
    private volatile boolean stopped = false;
    /**
     * True while a SyncTask is running, so that startSyncTask and the upload callbacks never run a
     * second pass at the same time.
     */
    private volatile boolean syncRunning = false;
    /**
     * Asks for one more pass once the current one ends. Upload callbacks, deletion requests and
     * items whose server data is missing set it; onPreExecute clears it.
     */
    private boolean needsResync = false;
    /**
     * Counts calls to refreshDiskSpaceFlag, so the storage check runs on one call out of every
     * six.
     */
    private int checkCounter = 0;
    /**
     * Cached result of the last storage check; while false, copyItemFile copies nothing.
     */
    private boolean hasSpaceForCopy = true;
    /**
     * Activities removed from pendingActivities whose create or update request is still in flight.
     * enqueueLocalActivities consults it so that such an activity is not queued again from the
     * database.
     */
    private ArrayList<Activity> postingActivities;

    public ActivityUploader(Context context) {
        super();
        mContext = context;
        // Creates the block-upload database adapter for the engine context before any upload can
        // begin.
        BlockUploadDBAdapter.Instance(BTEngine.singleton().getContext());
        fileUploader = new FileUploaderPost();
    }

    private void deleteUploadTempFile(LocalFileData fileData) {
        if (fileData != null) {
            // The upload temp path can point at the source file when a conversion fell back to
            // uploading the original, so the file is deleted only when the two paths differ.
            if (!TextUtils.equals(fileData.getSrcFilePath(), fileData.getUploadTempPath())) {
                AliAnalytics.logDeleteActTempFile(fileData.getUploadTempPath());
                FileUtils.deleteFile(fileData.getUploadTempPath());
            }
        }
    }

    /**
     * Only sets the flag; a running pass notices it at its next check, and onSyncDone clears the
     * queues.
     */
    public void stop() {
        stopped = true;
    }

    /**
     * Runs deleteActivityTempFiles on the shared executor, because it touches the file system and
     * may be called while lock is held.
     */
    private void cleanupActivityFilesAsync(final Activity activity) {
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                deleteActivityTempFiles(activity);
            }
        });
    }

    /**
     * For each local item, a video that needs splitting has its splitter stopped through the
     * uploader, and any other item has its temp file deleted with FileUploadBaseRunnable; in both
     * cases the upload copy is then removed as long as it is not the source file.
     */
    private void deleteActivityTempFiles(Activity activity) {
        if (activity == null) {
            return;
        }
        List<ActivityItem> items = activity.getItemList();
        if (items != null && !items.isEmpty()) {
            for (ActivityItem item : items) {
                if (item != null && ActivityMgr.isLocal(item)) {
                    LocalFileData fileData = FileDataUtils.createLocalFileData(item.getData());
                    if (VideoConfig.needVideoSplitter(fileData)) {
                        fileUploader.stopVideoSplitter(fileData);
                    } else {
                        FileUploadBaseRunnable.deleteTempFile(fileData, true);
                    }
                    deleteUploadTempFile(fileData);
                }
            }
        }
    }

    /**
     * Synchronized, so two callers cannot both see syncRunning as false and start two passes.
     * AsyncTask runs onPreExecute within execute(), so syncRunning is already true when this
     * method returns.
     */
    private synchronized void startSyncTask() {
        if (syncRunning) {
            return;
        }
        try {
            new SyncTask().execute(0);
        } catch (Error e) {
            e.printStackTrace();
            syncRunning = false;
        }
    }

    /**
     * One pass of the upload pipeline: doInBackground runs the steps in doSync off the main
     * thread, and onPostExecute decides whether to clean up and whether to run again.
     */
    private class SyncTask extends AsyncTask<Object, Object, Integer> {
        @Override
        protected void onPreExecute() {
            syncRunning = true;
            // Requests raised before this pass starts are covered by it, so the flag is cleared
            // here; anything that sets it from now on causes another pass.
            needsResync = false;
        }

        @Override
        protected Integer doInBackground(Object... params) {
           return doSync(params);
        }

        @Override
        protected void onPostExecute(Integer result) {
            onSyncDone(result);
        }

        /**
         * The order matters: cancelled activities are removed before anything is loaded or picked,
         * items must reach the ready state 7 before uploadPendingFiles can pick them, and
         * activities are submitted last, after their final files have been queued.
         */
        protected Integer doSync(Object... params) {
            try {
                String tmpPath = getUploadTmpDir();
                File tmpDir = new File(tmpPath);
                // Makes sure the temp directory exists as a directory; a plain file with that name
                // would make File.createTempFile fail in every conversion, so it is deleted first.
                if (tmpDir.exists()) {
                    if (tmpDir.isFile()) {
                        FileUtils.deleteFile(tmpDir.getAbsolutePath());
                        tmpDir.mkdirs();
                    }
                } else {
                    tmpDir.mkdirs();
                }

                cancelPendingCancels();
                if (stopped) {
                    return 0;
                }

                // Reads the local activities from the database outside the lock and merges them
                // under lock.
                loadLocalActivities();
                if (stopped) {
                    return 0;
                }

                // Progress groups are registered before files are queued so that onUploadProgress
                // finds a group for every activity that is not cancelled.
                registerActivityProgress();
                processPendingItems();
                if (stopped) {
                    return 0;
                }

                // Hands files to the uploader until no ready item is left or the uploader reports
                // it is full.
                uploadPendingFiles();
                if (stopped) {
                    return 0;
                }
                // Submits each activity whose files have all been uploaded, as a new or an edited
                // entry.
                retryErroredActivities();

                // With nothing left pending, the posting list is cleared as well.
                synchronized (lock) {
                    if ((pendingActivities == null || pendingActivities.size() <= 0) &&
                            postingActivities != null) {
                        postingActivities.clear();
                    }
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                HashMap<String, String> props = new HashMap<String, String>();
                props.put("Error", e.getMessage());
                props.put("Stacks", StackMsgUtils.getStackTraceString(e));
                logUpload("SyncTaskError", props);
            }
            return 0;
        }

        /**
         * Runs on the main thread. If stop() was called, it cancels the queued uploads of every
         * pending activity and drops both lists; with an empty queue it resets progress and stops
         * the status service; it then starts another pass when a reload or a resync was requested
         * during this one.
         */
        protected void onSyncDone(Integer result) {
            if (stopped) {
                synchronized (lock) {
                    if (pendingActivities != null) {
                        for (Activity activity : pendingActivities) {
                            removeActivityUploads(activity);
                        }
                        pendingActivities.clear();
                        pendingActivities = null;
                        if (postingActivities != null) {
                            postingActivities.clear();
                            postingActivities = null;
                        }
                    }
                }
            }

            if(pendingActivities == null || pendingActivities.isEmpty()) {
                resetGroupProgress();
                UploadStatusService.cancelUploadStatusService(mContext);
            }
            syncRunning = false;
            // syncRunning is cleared first so that this startSyncTask call is not turned away by
            // its own guard.
            if (!stopped && (reloadPending || needsResync))
                startSyncTask();
        }

    }

    /**
     * findCancelledActivity scans again from the front after each removal, so the list is never
     * changed inside its own for-each loop, which would throw ConcurrentModificationException.
     */
    private void cancelPendingCancels() {
        synchronized (lock) {
            for (Activity activity = findCancelledActivity();
                 activity != null;
                 activity = findCancelledActivity()) {
                // Each activity in state 4 has its queued file uploads removed and is taken off
                // both lists before any loading or picking takes place.
                UploadLogger.pick(activity, "1", "canceled");
                removeActivityUploads(activity);
                if (pendingActivities != null) {
                    pendingActivities.remove(activity);
                }
                if (postingActivities != null) {
                    postingActivities.remove(activity);
                }
            }
        }
    }

    // Removes the activity's queued uploads on a background thread
    private void removeActivityFilesAsync(final Activity activity) {
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                removeActivityUploads(activity);
            }
        });
    }

    /**
     * Only items in state 2, which pickItemFileData set when it handed them to the uploader, have
     * a transfer to cancel. The activity id and item index are copied onto the file data so that
     * the uploader can match it. The activity must not be null.
     */
    private void removeActivityUploads(Activity activity) {
        List<ActivityItem> items = activity.getItemList();
        if (items != null && items.size() > 0) {
            for (ActivityItem item : items) {
                if (item != null &&
                        item.getLocal() != null && item.getLocal() == 2) {
                    LocalFileData fileData = FileDataUtils.createLocalFileData(item.getData());
                    if (fileData != null) {
                        fileData.setActid(activity.getActid());
                        fileData.setItemIndex(items.indexOf(item));
                        fileUploader.removeFileV1(fileData);
                    }
                }
            }
        }
    }

    /**
     * Returns the first queued activity in state 4, or null when there is none or the queue is
     * empty or null.
     */
    private Activity findCancelledActivity() {
        if (pendingActivities != null && pendingActivities.size() > 0) {
            for (Activity activity : pendingActivities) {
                if (activity != null &&
                        activity.getLocal() != null && activity.getLocal() == 4) {
                    return activity;
                }
            }
        }
        return null;
    }

    /**
     * Does nothing unless reloadPending is set. It walks the list from the end and inserts each
     * new activity at index 0, so the database order is kept ahead of the existing queue: with a
     * database list [A, B, C], C goes in first, then B, then A, giving [A, B, C, ...old].
     */
    private void enqueueLocalActivities(ArrayList<Activity> activities) {
        if (reloadPending) {
            if (activities != null) {
                for (int i = activities.size() - 1; i >= 0; i--) {
                    Activity activity = activities.get(i);
                    if (activity == null || activity.getLocal() == null) {
                        continue;
                    }
                    // Activities in states 3, 6 or 2 are queued only if allowUploadAuto accepts
                    // them; an accepted activity in state 3 is moved back to 1 so that its items
                    // are picked again.
                    if (activity.getLocal() == 3 || activity.getLocal() == 6 ||
                            activity.getLocal() == 2) {
                        if (!allowUploadAuto(activity)) {
                            continue;
                        } else if (activity.getLocal() == 3) {
                            activity.setLocal(1);
                        }
                    }
                    // An activity already queued or already being posted to the server is skipped,
                    // so the same local id never appears twice.
                    long lactid = V.toLong(activity.getActid());
                    Activity act = findPendingActivity(lactid);
                    if (act == null) {
                        act = findPostingActivity(lactid);
                    }
                    if (act == null) {
                        // Item states are brought up to date before the activity joins the queue.
                        updateItemLocalStates(activity);
                        pendingActivities.add(0, activity);
                        UploadLogger.load(activity);
                    }
                }
            }
            // Cleared only after the merge, so a start() that arrives in the meantime is handled
            // by a later pass.
            reloadPending = false;
        }
    }

    /**
     * Used when the database list has just become the queue. It walks backwards so that
     * pendingActivities.remove(i) does not shift the entries still to be visited.
     */
    private void refreshActivityStates() {
        if (pendingActivities != null && pendingActivities.size() > 0) {
            for (int i = pendingActivities.size() - 1; i >= 0; i--) {
                Activity activity = pendingActivities.get(i);
                if (activity == null || activity.getLocal() == null) {
                    continue;
                }
                UploadLogger.load(activity);
                Long actId = 0l;
                if (activity.getActid() != null) {
                    actId = activity.getActid();
                }
                if (activity.getLocal() == 3 || activity.getLocal() == 6 ||
                        activity.getLocal() == 2) {
                    // If allowUploadAuto refuses the activity and the uploader still has a
                    // transfer for its id, the activity leaves the queue. Otherwise state 2 goes
                    // back to 1, while states 3 and 6 stay as they are.
                    if (allowUploadAuto(activity)) {
                        if (activity.getLocal() == 3) {
                            activity.setLocal(1);
                        }
                    }else {
                        if (fileUploader != null && fileUploader.hasUploadingByActId(actId)) {
                            pendingActivities.remove(i);
                            continue;
                        }
                        if (activity.getLocal() == 2) {
                            activity.setLocal(1);
                        }
                    }
                }
                // Runs for every activity still in the queue, including those whose state was left
                // unchanged.
                updateItemLocalStates(activity);
            }
        }

    }
    /**
     * The database is read before the lock is taken. A queue that already holds activities gets
     * new ones merged in; an empty or null queue is replaced by the database list only when a
     * reload was asked for.
     */
    private void loadLocalActivities() {
        ArrayList<Activity> acts = ActivityDao.Instance().queryLocalActivityList();

        synchronized (lock) {
            if (pendingActivities != null && pendingActivities.size() > 0) {
                enqueueLocalActivities(acts);
            } else if (reloadPending) {
                pendingActivities = acts;
                refreshActivityStates();
                reloadPending = false;
            }
        }
    }

    /**
     * Items in state 0 or -3 are never touched. Items of types 6 and 7 are set to 0 straight away,
     * since they have no file to upload. Any other item moves to state 1 only when its state is
     * not null and not already 1, needStartUploadAuto accepts it, and the activity is not in state
     * 6.
     */
    private void updateItemLocalStates(Activity activity) {
        List<ActivityItem> items = activity.getItemList();
        if (items != null && !items.isEmpty()) {
            for (ActivityItem item : items) {
                if (item == null) {
                    continue;
                }
                Integer local = item.getLocal();
                if ((local == null || local != 0) &&
                        (local == null || local != -3) &&
                        (item.getType() != null)) {
                    if (item.getType() == 6 ||
                            item.getType() == 7) {
                        item.setLocal(0);
                    } else if (local == null || local == 1 || !needStartUploadAuto(item) ||
                            activity.getLocal() == 6) {
                        // do nothing
                    } else {
                        item.setLocal(1);
                    }
                }
            }
        }
    }

    /**
     * Moves every state 1 photo (type 0) or video (type 1) item to the ready state 7 and saves it
     * at once, then makes a local copy of the file. Audio items stay in state 1, which is their
     * ready state in pickItemFileData.
     */
    private void processPendingItems() {
        if (ArrayUtils.isEmpty(pendingActivities)) { // Empty
            return;
        }

        synchronized (lock) {
            for (Activity activity : pendingActivities) {
                if (activity == null) continue;
                List<ActivityItem> items = activity.getItemList();
                if (items == null) continue;
                for (ActivityItem item : items) {
                    if (item == null) continue;
                    Integer local = item.getLocal();
                    if (local != null && local == 1) {
                        LocalFileData localFileData = null;
                        // The action type text is set only for local items whose data parses; for
                        // any other item localFileData stays null.
                        if (item.getType() != null && ActivityMgr.isLocal(item)) {
                            localFileData = FileDataUtils.createLocalFileData(item.getData());
                            if (localFileData != null) {
                                if (item.getType() == 1) {
                                    localFileData.setActType("Video");
                                } else if (item.getType() == 2) {
                                    localFileData.setActType("Audio");
                                } else if (item.getType() == 0) {
                                    localFileData.setActType("Photo");
                                }
                            }
                        }
                        Integer type = item.getType();
                        if (type == null) {
                            continue;
                        }
                        if(type == 0) {
                            // The source identifier is filled in before the data is serialized
                            // back into the item, so it is saved in the database along with the
                            // state change.
                            fillSrcPathMd5(localFileData);
                            item.setData(GsonUtil.createGson().toJson(localFileData));
                            item.setLocal(7);
                            ActivityDao.Instance().update(activity);
                            // Photos are always copied, subject to the disk checks, while videos
                            // are copied only when they are small enough (see copySmallItemFile).
                            // The item is already in state 7 and saved before the copy starts.
                            copyItemFile(item, localFileData);
                        }
                        else if (type == 1) {
                            fillSrcPathMd5(localFileData);
                            item.setData(GsonUtil.createGson().toJson(localFileData));
                            item.setLocal(7);
                            ActivityDao.Instance().update(activity);
                            copySmallItemFile(item, localFileData);
                        }
                    }
                }
            }
        }
    }

    /**
     * On devices accepted by UploaderHelper.isHWAccessableDevice, records a file identifier for
     * the source path, once per file; ensureSourceFileExists may later use the recycle-bin lookup
     * for these files.
     */
    private void fillSrcPathMd5(LocalFileData fileData) {
        if(!UploaderHelper.isHWAccessableDevice(mContext)) {
            return;
        }
        if (fileData != null && fileData.getSrcPathMD5() == null) {
            fileData.setSrcPathMD5(UploaderHelper.getFileIdentify(fileData.getSrcFilePath()));
        }
    }

    /**
     * Runs the storage check on calls 1, 7, 13 and so on: the counter starts at 0, which passes
     * the modulo test, and is reset to 0 each time it reaches 6. Copying is allowed only when more
     * than 500 MB are free and the upload folder is smaller than 1024 MB; with 600 MB free and a
     * 1100 MB folder, the flag is false.
     */
    private void refreshDiskSpaceFlag() {
        if (checkCounter % 6 == 0) {
            checkCounter = 0;

            long free = StorageUtils.getSDAvailableStore();
            // Turns the byte count into megabytes with whole-number division, so a value just
            // under a whole megabyte counts as the megabyte below.
            free = free / 1024 / 1024;
            hasSpaceForCopy = free > 500;
            if (hasSpaceForCopy) {
                long size = BTFileUtils.getDirOrFileSize(new File(FileConfig.getUploadActPath()));
                if (size / 1024 / 1024 >= 1024) {
                    hasSpaceForCopy = false;
                }
            }
        }
        checkCounter++;
    }

    /**
     * A local video is copied only if its source exists and is at most 5,242,880 bytes (5 × 1024 ×
     * 1024); a 6 MB clip is left in place and converted from its source path later.
     */
    private void copySmallItemFile(ActivityItem item, LocalFileData fileData) {
        if (BtimeSwitcher.isSkipCopy()) {
            return;
        }
        if (fileData != null && item != null && ActivityMgr.isLocal(item)) {
            String srcFilePath = fileData.getSrcFilePath();
            File srcFilePathFile = new File(srcFilePath);
            if (srcFilePathFile.exists() && srcFilePathFile.length() <= 5242880){
                copyItemFile(item, fileData);
            }
        }
    }

    /**
     * Skipped when copying is switched off or storage is short. The item's data is parsed here
     * when the caller had none, and a copy that fails with IOException is only logged, so the item
     * stays in state 7 and can still be uploaded.
     */
    private void copyItemFile(ActivityItem item, LocalFileData fileData) {
        if (BtimeSwitcher.isSkipCopy()) {
            return;
        }
        refreshDiskSpaceFlag();

        if (hasSpaceForCopy && item != null && ActivityMgr.isLocal(item)) {
            if (fileData == null) {
                fileData = FileDataUtils.createLocalFileData(item.getData());
            }
            try {
                BTFileUtils.copyFileThrowException(fileData);
            } catch (IOException e) {
                HashMap<String, String> properties = new HashMap<>();
                properties.put("errorMsg", e.getMessage());
                properties.put("stackTrace", LogUtils.getStackTraceString(e));
                AliAnalytics.logActivityUploadV3("CopyLocalFileDataError", properties);
            }
        }
    }

    /**
     * Does what processPendingItems does, but on a new thread and straight from the database rows,
     * without filling the source identifier or the action type; it moves state 1 photo and video
     * items to 7 so that the next pass can pick them.
     */
    private void markItemsForUpload() {
        new Thread(){
            @Override
            public void run() {
                ArrayList<Activity> activities = ActivityDao.Instance().queryLocalActivityList();
                if(activities != null){
                    for(int i = 0; i < activities.size(); i++){
                        Activity activity = activities.get(i);
                        if(activity != null){
                            List<ActivityItem> items = activity.getItemList();
                            if(items != null){
                                for (ActivityItem item : items) {
                                    if (item == null) continue;
                                    Integer local = item.getLocal();
                                    if (local != null && local == 1) {
                                        LocalFileData localFileData = null;
                                        if (item.getType() != null && ActivityMgr.isLocal(item)) {
                                            localFileData = FileDataUtils.createLocalFileData(item.getData());
                                        }
                                        Integer type = item.getType();
                                        if (type == null) {
                                            continue;
                                        }
                                        if(type == 0) {
                                            item.setLocal(7);
                                            ActivityDao.Instance().update(activity);
                                            copyItemFile(item, localFileData);
                                        }
                                        else if (type == 1) {
                                            item.setLocal(7);
                                            ActivityDao.Instance().update(activity);
                                            copySmallItemFile(item, localFileData);
                                        }
                                    }
                                }
                            }
                        }

                    }
                }
            }
        }.start();
    }

    /**
     * Each pick already moves the item to state 2. When the uploader reports it is full for the
     * picked file, the loop stops and later items wait for another pass.
     */
    private void uploadPendingFiles() {
        LocalFileData fileData = pickNextFile();
        while (fileData != null) {
            if (fileUploader.isTaskFull(fileData)) {
                break;
            }

            // Marks the file as activity content before it is converted and queued.
            fileData.setIsActivity(true);
            convertAndQueueFile(fileData);
            fileData = pickNextFile();
        }
    }

    /**
     * Returns true when the source exists, or when it was missing and a copy from the recycle bin
     * now exists at fileData's file path. Each failure path records error -404 through
     * handleConvertFailure, sends the upload log and returns false.
     */
    private boolean ensureSourceFileExists(String existingFile, LocalFileData fileData, boolean actRemoved, Activity activity) {
        boolean result = true;
        if (!BTFileUtils.isFileExist(existingFile)) {
            // A null result means no copy of the file was found in the recycle bin.
            String recycleBinPath = UploaderHelper.checkHWRecycleBin(mContext, fileData);
            if (recycleBinPath == null) {
                handleConvertFailure(fileData, -404);
                UploadLogger.convert(fileData, "2_2", "file not exist and actRemoved =" + actRemoved);
                UploadLogger.send(fileData);
                result = false;
            } else {
                // Starts at 1 so that an exception thrown while updating the activity counts as a
                // failure; only a result of 0 counts as success.
                int updateResult = 1 ;
                try{
                    updateResult = UploaderHelper.updateActivityWithRecycleBinPath(activity, fileData, recycleBinPath);
                } catch (Exception | Error e ){
                    e.printStackTrace();
                }

                if (updateResult != 0) {
                    handleConvertFailure(fileData, -404);
                    AliAnalytics.logRecycleBinCopyFailed(existingFile, recycleBinPath, updateResult);
                    UploadLogger.convert(fileData, "2_3", "file not exist and copy from recycleBin failed");
                    UploadLogger.send(fileData);
                    result = false;
                } else {
                    // After a successful update the file path in fileData must point at the copy,
                    // which is checked again before the conversion goes on.
                    String copiedPath = fileData.getFilePath();
                    if (!BTFileUtils.isFileExist(copiedPath)) {
                        handleConvertFailure(fileData, -404);
                        UploadLogger.convert(fileData, "2_4", "file not exist and copy from recycleBin failed");
                        UploadLogger.send(fileData);
                        result = false;
                    } else {
                        AliAnalytics.logRecycleBinCopySuccess(copiedPath, recycleBinPath);
                        UploadLogger.convert(fileData, "2_5", "recycleBin copied path = " + copiedPath);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Maps an image format found by reading the file's content to an extension; BMP, GIF, PNG and
     * HEIF have their own, and every other value, unknown included, gives ".jpg".
     */
    private String imageExtension(int format) {
        if (format == fundamental.T_BMP) {
            return ".bmp";
        }
        if (format == fundamental.T_GIF) {
            return ".gif";
        }
        if (format == fundamental.T_PNG) {
            return ".png";
        }
        if (format == fundamental.T_HEIF) {
            return ".heic";
        }
        return ".jpg";
    }

    /**
     * Logs one analytics event when the source image is HEIF.
     */
    private void logHeifUsage(int originalType, String existingFile) {
        if (originalType == fundamental.T_HEIF) {
            HashMap<String, String> props = new HashMap<>(1);
            props.put("path", existingFile);
            AliAnalytics.logDev("ActivityUploader", "Bhv_Heif", props);
        }
    }

    /**
     * Returns the file to upload, or null after the activity has been marked failed. When the copy
     * or the resize fails, the source file itself is returned; null comes back only after an
     * OutOfMemoryException that struck before a copy had succeeded.
     */
    private File convertImageFile(int originalType, LocalFileData fileData, String originalExt,
                                   String tmpDir, String existingFile, int qualityType,
                                   HashMap<String, String> properties){
        boolean success = true;
        boolean copied = false;
        int result = -1;
        File tempFile = null;
        // Original quality copies the file byte for byte; any other quality resizes it to limits
        // chosen by qualityType.
        boolean isOriginal = isOriginalQuality(fileData,originalType);
        try{
            if (isOriginal) {
                properties.put("isOriginal", "1");
                // When forced memory upload is on, no temp file is made, so the code below falls
                // back to the source path with result -200.
                if (!BtimeSwitcher.isForceMemoryUpload()) {
                    tempFile = createTempFile(originalExt, tmpDir);
                }
                if (tempFile != null) {
                    copied = BTFileUtils.copyFile(new File(existingFile), tempFile);
                }
                // result is used for logging only on the failure path, so these fallbacks still
                // return the source file with success left true.
                if (!copied) {
                    // Fall back to uploading the original file
                    result = -200;
                    UploadLogger.convert(fileData, "2_6", "copy image file error");
                    tempFile = new File(existingFile);
                }
            } else {
                properties.put("qualityType", String.valueOf(qualityType));
                properties.put("isOriginal", "0");
                // HEIF sources are re-encoded to JPEG, so the temp file gets ".jpg" whatever the
                // source extension was.
                if (originalType == fundamental.T_HEIF) {
                    tempFile = createTempFile(".jpg", tmpDir);
                    properties.put("uploadExt", ".jpg");
                } else {
                    tempFile = createTempFile(originalExt, tmpDir);
                    properties.put("uploadExt", originalExt);
                }
                // When no temp file can be made, onTempFileFailed marks the activity failed;
                // copied stays false, so the code below still falls back to the source path.
                if (tempFile == null) {
                    onTempFileFailed(fileData, false);
                } else {
                    // Resizes into the temp file using the size and width limits for qualityType
                    // and a quality setting of 85, then records the size, width and height of the
                    // result.
                    copied = BTBitmapUtils.copyPhoto(existingFile, tempFile.getAbsolutePath(),
                            Utils.getMaxPhotoSize(qualityType), Utils.getMaxPhotoWidth(qualityType), 85);
                    HashMap<String, String> sizeStats = buildImageSizeStats(tempFile.getAbsolutePath(), "upload");
                    if (sizeStats != null) {
                        properties.putAll(sizeStats);
                    }
                }
                if (!copied) {
                    // Fall back to uploading the original file
                    result = -201;
                    UploadLogger.convert(fileData, "2_7", "copy and resize image file error");
                    tempFile = new File(existingFile);
                }
            }
        } catch (OutOfMemoryException e) {
            e.printStackTrace();
            // If the copy had already succeeded before the out-of-memory error, the conversion
            // counts as done; otherwise result -202 is logged and the activity is failed.
            success = copied;
            result = -202;
        }
        if (!success) {
            AliAnalytics.logFileUploadError(fileData,
                    fileData.getFid() == null ? -1 : fileData.getFid(),
                    fileData.getServerHost(),
                    result, "Convert", AliAnalytics.FarmType.ACTIVITY);
            UploadLogger.send(fileData);
            markActivityFailed(fileData);
            postActUploadCreateTempFail(false);
            return null;
        }
        return tempFile;
    }

    /**
     * Logs an analytics event for a video whose mode is not 1, 3, 4 or 6; a missing mode counts as
     * 2, so it is logged too.
     */
    private void checkVideoTranscode(LocalFileData fileData) {
        int videoMode = V.toInt(fileData.getVideoMode(), 2);
        if (videoMode != 1 && videoMode != 3 &&
                videoMode != 4 && videoMode != 6) {
            AliAnalytics.logGalleryVideoNoTransCode(fileData);
        }
    }

    /**
     * Converts videos, audio and GIFs. Videos that need splitting are copied whole in mode 1 or
     * clipped otherwise; other videos are always clipped; audio and GIFs are copied, falling back
     * to the source. Returns the file to upload, or null after marking the activity failed.
     */
    private File convertMediaFile(LocalFileData fileData, String existingFile, String originalExt,
                                   String tmpDir, int itemType, HashMap<String, String> properties){
        boolean success = true;
        int result = -1;
        File tempFile = null;
        if (VideoConfig.needVideoSplitter(fileData)) {
            int videoMode = V.toInt(fileData.getVideoMode(), -1);
            // In mode 1 the whole video is uploaded, so an end position is filled in first and the
            // file is copied rather than clipped.
            if(videoMode == 1){
                fillVideoDuration(fileData, existingFile);
                if (!BtimeSwitcher.isForceMemoryUpload()) {
                    tempFile = createTempFile(originalExt, tmpDir);
                }
                success = false;
                if (tempFile != null) {
                    File videoFile = new File(existingFile);
                    success = BTFileUtils.copyFile(videoFile, tempFile);
                    // A copy whose length differs from the source counts as failed even when
                    // copyFile reported success.
                    long targetFileSize = tempFile.length();
                    if (targetFileSize != videoFile.length()) {
                        success = false;
                    }
                }
                // When the copy failed because storage is full or forced memory upload is on, the
                // original video is uploaded instead; in any other failure case the error -210 is
                // logged.
                if (!success && (StorageUtils.checkSDCardFull() || BtimeSwitcher.isForceMemoryUpload())) {
                    success = true;
                    tempFile = new File(existingFile);
                    UploadLogger.convert(fileData, "2_9", "copy video file error use original");
                }
                if (!success) {
                    result = -210;
                    UploadLogger.convert(fileData, "2_10", "copy video file error");
                }
            }else {
                // In any other mode the video is clipped or transcoded into the temp file, and
                // only a clip result of 0 counts as success.
                tempFile = createTempFile(originalExt, tmpDir);
                if (tempFile == null) {
                    onTempFileFailed(fileData, true);
                    return null;
                }
                int clipResult = -1;
                try {
                    clipResult = FileDataUtils.clipVideoWithException(fileData, tempFile.getAbsolutePath());
                    success = (clipResult == 0);
                } catch (Exception e) {
                    e.printStackTrace();
                    success = false;
                }
                if (!success) {
                    UploadLogger.convert(fileData, "2_11", "clip trans video file error, result = " + clipResult);
                    // A clip result of -2 is logged as -500 and any other failure as -211.
                    result = mapUploadError(clipResult);
                }
            }
        }else {
            if (itemType == 1) {
                // Videos that do not need splitting are always clipped, after the mode check is
                // logged.
                checkVideoTranscode(fileData);
                tempFile = createTempFile(originalExt, tmpDir);
                if (tempFile == null) {
                    onTempFileFailed(fileData, true);
                    return null;
                }
                int clipResult = -1;
                try {
                    clipResult = FileDataUtils.clipVideoWithException(fileData, tempFile.getAbsolutePath());
                    success = (clipResult == 0);
                } catch (Exception e) {
                    e.printStackTrace();
                    success = false;
                }
                if (!success) {
                    UploadLogger.convert(fileData, "2_11", "clip video file error, result = " + clipResult);
                    result = mapUploadError(clipResult);
                }
            } else {
                // Audio and GIF files are copied whole and checked by length.
                if (!BtimeSwitcher.isForceMemoryUpload()) {
                    tempFile = createTempFile(originalExt, tmpDir);
                }
                success = false;
                if (tempFile != null) {
                    File audioFile = new File(existingFile);
                    success = BTFileUtils.copyFile(audioFile, tempFile);
                    long targetFileSize = tempFile.length();
                    if (targetFileSize != audioFile.length()) {
                        success = false;
                    }
                    properties.put("isOriginal", "1");
                }
                // Copy failures never fail audio or GIF items: the source path is uploaded
                // instead.
                if (!success) {
                    // Fall back to uploading the original file
                    success = true;
                    tempFile = new File(existingFile);
                    UploadLogger.convert(fileData, "2_12", "copy gif or audio file error");
                }
            }
        }
        if (!success) {
            AliAnalytics.logFileUploadError(fileData,
                    V.toLong(fileData.getFid(), -1),
                    fileData.getServerHost(),
                    result, "Convert", AliAnalytics.FarmType.ACTIVITY);
            markActivityFailed(fileData);
            postActUploadCreateTempFail(false);
            UploadLogger.send(fileData);
            return null;
        }
        return tempFile;
    }

    /**
     * Fills the end position only when it is 0: the stored duration is used if it is positive,
     * otherwise the duration is read from the file's media info. If the media info cannot be read,
     * both values stay as they were.
     */
    private void fillVideoDuration(LocalFileData fileData, String existingFile) {
        int endPos = V.toInt(fileData.getVideoEndPos());
        if (endPos == 0) {
            int duration = V.toInt(fileData.getDuration());
            if (duration > 0) {
                fileData.setVideoEndPos(duration);
            } else {
                TMediaInfo mediaInfo = ImageLoaderUtil.getMediaInfo(existingFile);
                if (mediaInfo != null) {
                    fileData.setDuration(mediaInfo.mDuration);
                    fileData.setVideoEndPos(mediaInfo.mDuration);
                }
            }
        }
    }

    /**
     * Logs the detected media type with the extension and item type, under a separate event name
     * when the media type is 0.
     */
    private void logMediaType(int mediaType, String originalExt, int itemType){
        HashMap<String, String> properties = new HashMap<>();
        properties.put("mediaType", String.valueOf(mediaType));
        properties.put("ext", originalExt);
        properties.put("itemType", String.valueOf(itemType));
        String eventName = mediaType == 0 ? "Bhv_MediaType_Null" : "Bhv_MediaType";
        AliAnalytics.logDev("ActivityUploader", eventName, properties);
    }

    /**
     * Returns null only for an empty path. Otherwise it fills up to three entries named from the
     * prefix, such as originalLength, originalWidth and originalHeight; an exception while reading
     * the image leaves whatever entries were already filled.
     */
    private HashMap<String, String> buildImageSizeStats(String imagePath, String prefix) {
        if (TextUtils.isEmpty(imagePath)) {
            return null;
        }
        HashMap<String, String> stats = new HashMap<>(3);
        try {
            File file = new File(imagePath);
            stats.put(prefix + "Length", String.valueOf(file.length()));
            int[] size = BitmapUtils.getImageSize(imagePath, true);
            stats.put(prefix + "Width", String.valueOf(size[0]));
            stats.put(prefix + "Height", String.valueOf(size[1]));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stats;
    }

    /**
     * Turns one picked file into an upload: it reuses an existing upload copy when there is one,
     * otherwise checks the source, converts it into a temp file, saves the temp path in the item,
     * and finally queues the file with FileUploaderPost. Every failure path marks the item or the
     * activity and returns without queuing.
     */
    private void convertAndQueueFile(LocalFileData fileData) {
        long length = 0;
        HashMap<String, String> properties = new HashMap<>();
        UploadLogger.convert(fileData, "2", "start convert");
        AliAnalytics.logFileUploadStart(fileData.getSrcFilePath(),
                fileData.getActType(), AliAnalytics.FarmType.ACTIVITY);
        AliAnalytics.logFileUploadStep(fileData, "Convert_start");

        // The activity is looked up under lock to get its baby id for the upload; when it is no
        // longer queued, actRemoved stays true and the baby id stays 0.
        long lactId = V.toLong(fileData.getActid());
        Activity act;
        long bid = 0;
        boolean actRemoved = true;
        synchronized (lock) {
            act = findPendingActivity(lactId);
        }

        if (act != null) {
            bid = V.toLong(act.getBID());
            actRemoved = false;
        }

        int qualityType = V.toInt(fileData.getQualityType(), -1);

        File existFile;
        String existingFile = fileData.getExistFilePath();

        // A temp file left by an earlier attempt is uploaded as it is, with its current length,
        // skipping conversion entirely.
        boolean isTempFileExist = false;
        if (!TextUtils.isEmpty(fileData.getUploadTempPath())) {
            File tempFile = new File(fileData.getUploadTempPath());
            isTempFileExist = tempFile.exists();
            length = tempFile.length();
        }
        int lactItemType = V.toInt(fileData.getActItemType());
        if (!isTempFileExist) {
            // An empty source path cannot be converted, so the item is failed with -405.
            if (TextUtils.isEmpty(existingFile)) {
                handleConvertFailure(fileData, -405);
                UploadLogger.convert(fileData, "2_1", "file path is not right and actRemoved =" + actRemoved);
                UploadLogger.send(fileData);
                return;
            } else {
                if (!ensureSourceFileExists(existingFile, fileData, actRemoved, act)) {
                    return;
                }
            }

            String tmpDir = getUploadTmpDir();

            // Photos get their extension from the file's actual format rather than its name, and
            // videos are always converted to ".mp4"; a PNG saved as "a.jpg" is therefore uploaded
            // with ".png".
            String originalExt = BTFileUtils.getFileType(existingFile);
            int originalType = fundamental.T_UNKNOWN;
            if (lactItemType == 0) {
                try {
                    originalType = fundamental.getimagefomat(existingFile);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                originalExt = imageExtension(originalType);
            } else if (lactItemType == 1){
                originalExt = ".mp4";
            }

            properties.put("originalType", String.valueOf(originalType));
            properties.put("originalExt", originalExt);
            properties.put("MD5", AliAnalytics.generateMD5(fileData.getSrcFilePath()));
            HashMap<String, String> originalStats = buildImageSizeStats(existingFile, "original");
            if (originalStats != null) {
                properties.putAll(originalStats);
            }

            // Non-GIF images take the image path, which can resize; GIFs, audio and video take the
            // media path, which copies or clips.
            int mediaType = BTFileUtils.getMediaTypeByExt(originalExt);
            logMediaType(mediaType, originalExt, lactItemType);
            if(mediaType == 1 && !FileDataUtils.isGIF(existingFile)){
                logHeifUsage(originalType, existingFile);
                existFile = convertImageFile(originalType, fileData, originalExt, tmpDir, existingFile, qualityType, properties);
            }else {
                existFile = convertMediaFile(fileData, existingFile, originalExt, tmpDir, lactItemType, properties);
            }
            AliAnalytics.logDev("ActivityUploader", "Bhv_Upload_File_Info", properties);
            // A null file means the conversion has already marked the activity failed and logged
            // the error.
            if (existFile == null) {
                return;
            }
            length = existFile.length();
            // An empty result file fails the activity with -700 instead of being uploaded.
            if(length <= 0){
                markActivityFailed(fileData);
                postActUploadCreateTempFail(true);
                AliAnalytics.logFileUploadError(fileData,
                        V.toLong(fileData.getFid(), -1),
                        fileData.getServerHost(),
                        -700, "Convert", AliAnalytics.FarmType.ACTIVITY);
                UploadLogger.convert(fileData, "2_13", "tempFile length <=0");
                UploadLogger.send(fileData);
                return;
            }
            try {
                length = existFile.length();
                // The temp path is stored in the item's data and saved, so a later pass reuses
                // this file instead of converting again; an exception here is logged with -701 and
                // the upload still goes ahead.
                fileData.setUploadTempPath(existFile.getAbsolutePath());
                synchronized(lock){
                    Activity existAct = findPendingActivity(lactId);
                    if (existAct != null) {
                        ActivityItem item = getActivityItem(existAct, fileData.getItemIndex());
                        if (item != null) {
                            item.setData(GsonUtil.createGson().toJson(fileData));
                            ActivityDao.Instance().update(existAct);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                AliAnalytics.logFileUploadError(fileData,
                        fileData.getFid() == null ? -1 : fileData.getFid(),
                        fileData.getServerHost(),
                        -701, "Convert", AliAnalytics.FarmType.ACTIVITY);
                UploadLogger.convert(fileData, "2_14", "convert exception : " + e.getMessage());
            }
            BTLog.i("ActivityPath", "uploadFiles tempFile====>" + existFile.getAbsolutePath());
        }
        UploadLogger.convert(fileData, "2_15", "addFile");
        AliAnalytics.logFileUploadStep(fileData, "Convert_end");
        // The length passed is that of the file actually uploaded, which can be the source file
        // after a fallback.
        fileUploader.addFile(fileData, length, this, bid, lactId, false);
    }

    /**
     * Used when a temp file cannot be created. Videos log upload error -300, photos log a monitor
     * event with the source path; both mark the item and activity failed and post a failure
     * notice.
     */
    private void onTempFileFailed(LocalFileData fileData, boolean isVideo) {
        if (isVideo) {
            AliAnalytics.logFileUploadError(fileData,
                    fileData.getFid() == null ? -1 : fileData.getFid(),
                    fileData.getServerHost(),
                    -300, "Convert", AliAnalytics.FarmType.ACTIVITY);
        }else {
            HashMap<String, String> properties = new HashMap<>();
            properties.put("srcFile", fileData.getSrcFilePath());
            AliAnalytics.logAppMonitor("CreateTempFail", "Qbb_Timeline", properties);
        }
        markActivityFailed(fileData);
        postActUploadCreateTempFail(true);
        UploadLogger.convert(fileData, "2_8", "tempFile create error");
    }

    /**
     * File.createTempFile reserves a unique "tmp…" name with the given extension in tmpDir; the
     * empty file it makes is deleted at once, so callers receive only the path and the copy or
     * clip creates the file. Returns null if creation throws IOException.
     */
    private File createTempFile(String originalExt, String tmpDir){
        File tempFile = null;
        try {
            tempFile = File.createTempFile("tmp", originalExt, new File(tmpDir));
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (tempFile != null && tempFile.exists()) {
            tempFile.delete();
        }
        return tempFile;
    }

    /**
     * Only the first item in its ready state decides the answer: 7 for photos and videos, 1 for
     * other types. An activity with no such item never counts as full.
     */
    private boolean isUploadTaskFull(Activity act){
        if(act != null){
            List<ActivityItem> items = act.getItemList();
            if(items != null){
                for(ActivityItem item : items){
                    if(item != null){
                        int itemType = V.toInt(item .getType(), -1);
                        int uploadReadyState = 1;
                        if (itemType == 0 || itemType == 1) {
                            uploadReadyState = 7;
                        }
                        Integer local = item.getLocal();
                        if(local != null && local == uploadReadyState){
                            LocalFileData fileData = FileDataUtils.createLocalFileData(item.getData());
                            return fileUploader.isTaskFull(fileData);
                        }
                    }
                }
            }
        }
        return false;
    }
    /**
     * Returns the first ready file from the first activity that qualifies. Cancelled activities,
     * activities the uploader reports full, and every activity while uploading is limited to Wi-Fi
     * and the device is on mobile data, are skipped. Moves activities from 1 to 2 when they have
     * no items or all their files are done.
     */
    private LocalFileData pickNextFile() {
        synchronized (lock) {
            for (Activity activity : pendingActivities) {
                if (activity == null) continue;
                UploadLogger.pick(activity, "1_1", "start pick");
                if (activity.getLocal() != null && activity.getLocal() == 4) {
                    // Cancelled
                    UploadLogger.pick(activity, "1_2", "activity cancel");
                    UploadLogger.send(activity);
                    continue;
                }
                if(isUploadTaskFull(activity)){
                    UploadLogger.pick(activity, "1_3", "task full");
                    continue;
                }
                List<ActivityItem> items = activity.getItemList();
                // An activity with no item list has nothing to upload, so state 1 moves to 2 at
                // once, which lets retryErroredActivities submit it.
                if (items == null) {
                    if (activity.getLocal() == 1) {
                        activity.setLocal(2);
                        ActivityDao.Instance().update(activity);
                        ActivityMgr.checkActivityLocalState(activity);
                        postActivityNotification(activity, true, false);

                    }
                    continue;
                }

                // With every file already uploaded, the activity moves to 2 here so that
                // retryErroredActivities can submit it in the same pass.
                if (activity.getLocal() == 1 && isActivityFilesUploaded(activity)) {
                    activity.setLocal(2);
                    ActivityDao.Instance().update(activity);
                    ActivityMgr.checkActivityLocalState(activity);
                    postActivityNotification(activity, true, false);
                }

                // When uploads are limited to Wi-Fi and the device is on mobile data, every
                // activity is skipped with a log entry, so the pass queues nothing.
                if (BTEngine.singleton().getConfig().isUploadInWifi() && BTNetWorkUtils.isMobileNetwork(mContext)) {
                    AliAnalytics.logActivityUploadV3("BHV_WIFI_UPLOAD", null);
                    UploadLogger.pick(activity, "1_4", "Wifi Upload");
                    continue;
                }

                LocalFileData fileData = pickItemFileData(activity, items);
                if (fileData != null) {
                    return fileData;
                }

                AliAnalytics.logActivityUploadV3("BHV_NO_UPLOAD", null);
            }
        }
        return null;
    }

    /**
     * Takes the first item in its ready state, moves it to 2 so later picks skip it, and moves the
     * activity from 1 to 2, saving it and posting a notice. The returned data carries the item
     * type, action type, activity id, item index, status 0 and an upload retry count raised by
     * one.
     */
    private LocalFileData pickItemFileData(Activity activity, List<ActivityItem> items) {
        for (ActivityItem item : items) {
            if (item != null) {
                Integer local = item.getLocal();
                int itemType = V.toInt(item.getType(), -1);
                int uploadReadyState = 1;
                 if (itemType == 0 || itemType == 1) {
                    uploadReadyState = 7;
                }
                UploadLogger.pick(activity, "1_5", "pick LocalFileData");
                if (local != null && local == uploadReadyState) {
                    item.setLocal(2);
                    if (activity.getLocal() == 1) {
                        activity.setLocal(2);
                        ActivityDao.Instance().update(activity);
                        ActivityMgr.checkActivityLocalState(activity);
                        postActivityNotification(activity, true, false);
                    }

                    LocalFileData result = FileDataUtils.createLocalFileData(item.getData());
                    if (result != null) {
                        result.setActItemType(itemType);
                        if (itemType == 1) {
                            result.setActType("Video");
                        } else if (itemType == 2) {
                            result.setActType("Audio");
                        } else if (itemType == 0) {
                            result.setActType("Photo");
                        }
                        result.setActid(activity.getActid());
                        result.setItemIndex(items.indexOf(item));
                        result.setStatus(0);
                        // A missing retry count counts as 0, so the first pick stores 1.
                        int retries = result.getUploadRetries() != null ? result.getUploadRetries() : 0;
                        result.setUploadRetries(retries + 1);
                    }
                    UploadLogger.pick(activity, "1_6", GsonUtil.createGson().toJson(result));
                    return result;
                }
            }
        }
        return null;
    }

    /**
     * Items marked done (state 0) of types 0, 1 or 2 whose data does not parse as server file data
     * are put back to state 1 so they upload again. If any were found, the activity is saved,
     * needsResync is set and true is returned.
     */
    private boolean markMissingDataItems(Activity activity) {
        boolean found = false;
        if (activity != null) {
            List<ActivityItem> items = activity.getItemList();
            if (items != null && !items.isEmpty()) {
                for (ActivityItem item : items) {
                    if (item != null && item.getType() != null &&
                            item.getLocal() != null && !TextUtils.isEmpty(item.getData())) {
                        if (item.getLocal() == 0 && (item.getType() == 2 ||
                                item.getType() == 0 ||
                                item.getType() == 1)) {
                            FileData fileData = FileDataUtils.createFileData(item.getData());
                            if (fileData == null) {
                                item.setLocal(1);
                                found = true;
                            }
                        }
                    }
                }
            }
            if (found) {
                needsResync = true;
                ActivityDao.Instance().update(activity);
                return true;
            }
        }
        return false;
    }

    /**
     * Despite its name, returns the first queued activity in state 2 whose files are all uploaded,
     * after raising its retry count, and passes it through deleteErrorItem. Activities with items
     * reset by markMissingDataItems are skipped until a later pass.
     */
    private Activity pickErroredActivity() {
        synchronized (lock) {
            for (Activity activity : pendingActivities) {
                if (activity != null && activity.getLocal() == 2 &&
                        isActivityFilesUploaded(activity)) {
                    if (markMissingDataItems(activity)) {
                        // Missing data items should be re-scanned
                        continue;
                    }
                    int retries = activity.getRetryCount() != null ?
                            activity.getRetryCount() : 0;
                    retries++;
                    activity.setRetryCount(retries);
                    return deleteErrorItem(activity);
                }
            }
        }
        return null;
    }

    /**
     * Each submission removes the activity from pendingActivities before the next pick, so the
     * loop ends once no queued activity is ready.
     */
    private void retryErroredActivities() {
        Activity activity = pickErroredActivity();
        while (activity != null) {
            // An isEdit value of 0 marks an edit of an existing entry and is sent as an update;
            // any other value, null included, creates a new entry.
            if (activity.getIsEdit() != null && activity.getIsEdit() == 0) {
                updateActivityOnServer(activity);
            } else {
                createActivityOnServer(activity);
            }
            activity = pickErroredActivity();
        }
        logActivityStatusLog(pendingActivities);
    }

    /**
     * Moves the activity from the pending to the posting list, deletes it instead when it has no
     * valid content, and sends a create request with a cleaned copy. On success the local row is
     * replaced by the server's activity, and local comments and quick likes are moved to the new
     * id; on failure the activity is saved in state 3.
     */
    private void createActivityOnServer(final Activity activity) {
        synchronized(lock) {
            pendingActivities.remove(activity);
            if (!ActivityMgr.hasValidContentActivity(activity)) {
                BTEngine.singleton().getActivityMgr().deleteEmptyActivity(activity);
                logUpload("DeleteEmptyActivity", null);
                return;
            }
            if (postingActivities == null) {
                postingActivities = new ArrayList<Activity>();
            }
            if (!postingActivities.contains(activity)) {
                postingActivities.add(activity);
            }
        }
        // onResponse handles the stored data and afterResponse the managers and the result bundle;
        // both branch on a result code of 0.
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestToken, int result, Object res) {
                if (result == 0) {
                    BTEngine.singleton().getActivityMgr().setActivityTextHistory("");
                    NewActivityRes resp = (NewActivityRes)res;
                    if (resp != null && resp.getActi() != null) {
                        Activity act = resp.getActi();
                        long actId = V.toLong(act.getActid());
                        long bid = V.toLong(act.getBID());
                        // The server copy is stored in state -1 before the local row is deleted.
                        act.setLocal(-1);
                        ActivityDao.Instance().insert(act);
                        addActivityUploadTimeLog(activity, actId);

                        // Deleting the local row after the insert means the activity is never
                        // missing from the database.
                        ActivityDao.Instance().deleteAt(activity);

                        // Resets the media statistics refresh time for the baby, which forces a
                        // later refresh.
                        RefreshTimeDao.Instance().replaceMediaStatisRefreshTime(bid, 0);

                        // Comments and quick likes made while the activity existed only locally
                        // are read by the local id, deleted, pointed at the server activity and
                        // id, then inserted again.
                        List<CommentEx> comments = LocalActCommentDao.Instance().queryCommentExs(activity.getActid());
                        if (comments != null && !comments.isEmpty()) {
                            LocalActCommentDao.Instance().deleteComment(activity.getActid());
                            for (int i=0; i<comments.size(); i++) {
                                CommentEx cx = comments.get(i);
                                if (cx != null) {
                                    cx.setActivity(act);
                                    Comment comment = cx.getComment();
                                    if (comment != null) {
                                        comment.setActid(actId);
                                    }
                                }
                            }
                            LocalActCommentDao.Instance().insertComments(comments);
                        }
                        List<QuickLikeEx> quickLikes = LocalActQuickLikeDao.Instance().queryQuickLikeExs(activity.getActid());
                        if (quickLikes != null && !quickLikes.isEmpty()) {
                            LocalActQuickLikeDao.Instance().deleteQuickLike(activity.getActid());
                            for (int i = 0; i < quickLikes.size(); i++) {
                                QuickLikeEx qx = quickLikes.get(i);
                                if (qx != null) {
                                    qx.setActivity(act);
                                    QuickLike quickLike = qx.getQuickLike();
                                    if (quickLike != null) {
                                        quickLike.setActid(actId);
                                    }
                                }
                            }
                            LocalActQuickLikeDao.Instance().insertQuickLikes(quickLikes);
                        }

                        ActivityMgr mgr = BTEngine.singleton().getActivityMgr();
                        mgr.syncCommentQuickLikeList(actId, comments, quickLikes);
                        mgr.startUploadLocalCommentSync();
                    }
                } else {
                    // A failed create leaves the activity in state 3, so the next reload can queue
                    // it again if allowUploadAuto accepts it.
                    activity.setLocal(3);   // failed
                    ActivityDao.Instance().update(activity);
                }
                ActivityMgr.checkActivityLocalState(activity);
                // The activity leaves the posting list whatever the outcome, so
                // enqueueLocalActivities can queue it again.
                synchronized (lock) {
                    if (postingActivities != null) {
                        postingActivities.remove(activity);
                    }
                }
            }

            @Override
            public void afterResponse(int requestToken, int resultCode, Object res, Bundle data) {
                // Stops the upload status service when nothing is pending any more.
                protectCancelUploadStatusService();
                logUpload("Activity_New_API", getExtLog(resultCode));
                Activity act = null;
                ActivityMgr mgr = BTEngine.singleton().getActivityMgr();
                if (resultCode == 0) {
                    NewActivityRes resp = (NewActivityRes)res;
                    if (resp != null) {
                        act = resp.getActi();
                    }
                    mgr.updateActivity(activity, act, 0, 0);
                    // With no server activity in the response the baby id is 0, so the count
                    // update below finds no baby.
                    long bid = act != null ? V.toLong(act.getBID()) : 0;
                    BabyData baby = BabyDataMgr.getInstance().getBaby(bid);

                    if (baby != null) {
                        // The baby's activity count goes up by one; a null count counts as 0.
                        baby.setActiNum((baby.getActiNum() != null ? baby.getActiNum() : 0) + 1);
                        BabyDataMgr.getInstance().insertOrUpdateBaby(baby);
                    }
                } else { // Failed
                    activity.setLocal(3);   // Failed
                    mgr.updateActivity(activity, activity, 0, 0);
                    postActivityNotification(activity, !hasPendingActivities(), true);
                    UploadLogger.callApi(activity, "4_2","create activity error, result = " + resultCode);
                    UploadLogger.send(activity);
                }
                // Puts the local id, and when known the server id and baby id, into the bundle
                // passed to afterResponse.
                data.putLong("lactid", activity.getActid());
                if (act != null) {
                    data.putLong("actid", act.getActid());
                }
                if (act != null) {
                    data.putLong("bid", act.getBID());
                }
            }
        };

        // Without a network connection no request is sent; the activity fails at once with state
        // 3, is saved, updated, notified and logged.
        if (!BTNetWorkUtils.networkIsAvailable(mContext)) {
            synchronized (lock) {
                if (postingActivities != null) {
                    postingActivities.remove(activity);
                }
            }
            activity.setLocal(3); // Failed
            ActivityDao.Instance().update(activity);
            BTEngine.singleton().getActivityMgr().updateActivity(activity, activity, 0, 0);
            ActivityMgr.checkActivityLocalState(activity);
            postActivityNotification(activity, !hasPendingActivities(), true);
            UploadLogger.callApi(activity, "4","create activity error, net work error");
            UploadLogger.send(activity);
            return;
        }

        // The request is a clone, so clearing the retry count, edit flag and sync baby ids does
        // not change the stored activity.
        Activity req = clone(activity);
        if (req != null) {
            // Tells the server whether this is the last activity in the queue; the activity has
            // already been removed from pendingActivities above.
            req.setIsPublishEnd(pendingActivities == null || pendingActivities.size() <= 0);
            req.setRetryCount(null);
            req.setIsEdit(null);
            // Sends an empty item list instead of null.
            if(req.getItemList() == null){
                req.setItemList(new ArrayList<ActivityItem>());
            }
            req.setSyncBids(null);
        }

        HashMap<String, Object> param = new HashMap<String, Object>();
        // Extra baby ids are sent as a JSON array parameter, and only when there is at least one.
        List<Long> syncBids = activity.getSyncBids();
        if(syncBids != null && syncBids.size() > 0){
            param.put("syncBids", GsonUtil.createSimpleGson().toJson(syncBids));
        }

        BTEngine.singleton().getCloudCommand().runPostHttps("/acti/new",
                param,
                req,
                NewActivityRes.class, listener);
    }

    /**
     * Works like createActivityOnServer but sends an edit: on success it also updates the user
     * messages that refer to the activity, and results are passed to ActivityMgr with the year and
     * month of the activity time.
     */
    private void updateActivityOnServer(final Activity activity) {
        synchronized (lock) {
            pendingActivities.remove(activity);
            if (!ActivityMgr.hasValidContentActivity(activity)) {
                BTEngine.singleton().getActivityMgr().deleteEmptyActivity(activity);
                logUpload("DeleteEmptyActivity", null);
                return;
            }
            if (postingActivities == null) {
                postingActivities = new ArrayList<Activity>();
            }
            if (!postingActivities.contains(activity)) {
                postingActivities.add(activity);
            }
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestToken, int result, Object res) {
                NewActivityRes resp = (NewActivityRes)res;
                if (result == 0) {
                    if (resp != null && resp.getActi() != null) {
                        Activity act = resp.getActi();
                        long actId = V.toLong(act.getActid());
                        long lactId = V.toLong(activity.getActid());
                        long bid = V.toLong(act.getBID());

                        // Here the local row is deleted before the server copy is inserted.
                        ActivityDao.Instance().deleteAt(activity);

                        act.setLocal(-1);
                        ActivityDao.Instance().insert(act);
                        RefreshTimeDao.Instance().replaceMediaStatisRefreshTime(bid, 0);

                        // User messages that point at this activity are updated in the database
                        // and in the cache.
                        MsgMgr msgMgr = BTEngine.singleton().getMsgMgr();
                        msgMgr.updateUserMsgByActIdInDb(act);
                        msgMgr.updateUserMsgByActIdInCache(act);

                        // Local comments and quick likes are moved from the local id to the server
                        // id, as in the create path.
                        List<CommentEx> comments = LocalActCommentDao.Instance().queryCommentExs(lactId);
                        if (comments != null && !comments.isEmpty()) {
                            LocalActCommentDao.Instance().deleteComment(lactId);
                            for (int i=0; i<comments.size(); i++) {
                                CommentEx cx = comments.get(i);
                                if (cx != null) {
                                    cx.setActivity(act);
                                    Comment comment = cx.getComment();
                                    if (comment != null) {
                                        comment.setActid(actId);
                                    }
                                }
                            }
                            LocalActCommentDao.Instance().insertComments(comments);
                        }
                        List<QuickLikeEx> quickLikes = LocalActQuickLikeDao.Instance().queryQuickLikeExs(lactId);
                        if (quickLikes != null && !quickLikes.isEmpty()) {
                            LocalActQuickLikeDao.Instance().deleteQuickLike(lactId);
                            for (int i = 0; i < quickLikes.size(); i++) {
                                QuickLikeEx qx = quickLikes.get(i);
                                if (qx != null) {
                                    qx.setActivity(act);
                                    QuickLike quickLike = qx.getQuickLike();
                                    if (quickLike != null) {
                                        quickLike.setActid(actId);
                                    }
                                }
                            }
                            LocalActQuickLikeDao.Instance().insertQuickLikes(quickLikes);
                        }
                        BTEngine.singleton().getActivityMgr().startUploadLocalCommentSync();
                    }
                } else {
                    activity.setLocal(3);   // failed
                    ActivityDao.Instance().update(activity);
                }

                ActivityMgr.checkActivityLocalState(activity);
                synchronized (lock) {
                    if (postingActivities != null) {
                        postingActivities.remove(activity);
                    }
                }
            }

            @Override
            public void afterResponse(int requestToken, int resultCode, Object res, Bundle data) {
                protectCancelUploadStatusService();
                logUpload("Activity_Update_API", getExtLog(resultCode));
                NewActivityRes resp = (NewActivityRes)res;
                Activity act =  null;
                ActivityMgr mgr = BTEngine.singleton().getActivityMgr();
                if (resultCode == 0) {
                    // Calendar.MONTH starts at 0, so 1 is added: an activity dated March gives 2 +
                    // 1 = 3.
                    act = resp.getActi();
                    if (act != null) {
                        Calendar calendarItem = Calendar.getInstance();
                        calendarItem.setTime(act.getActiTime());
                        int year = calendarItem.get(Calendar.YEAR);
                        int month = calendarItem.get(Calendar.MONTH) + 1;
                        mgr.updateActivity(activity, act, year, month);
                    }
                }else {
                    UploadLogger.callApi(activity, "4_5","edit activity error, result = " + resultCode);
                    activity.setLocal(3);   // failed
                    Calendar calendarItem = Calendar.getInstance();
                    calendarItem.setTime(activity.getActiTime());
                    int year = calendarItem.get(Calendar.YEAR);
                    int month = calendarItem.get(Calendar.MONTH) + 1;
                    mgr.updateActivity(activity, activity, year, month);
                    postActivityNotification(activity, !hasPendingActivities(), true);
                    UploadLogger.send(activity);
                }

                data.putLong("lactid", activity.getActid());
                if (act != null) {
                    data.putLong("actid", act.getActid());
                }
                if (act != null) {
                    data.putLong("bid", act.getBID());
                }
            }
        };

        // Without a network connection the edit fails at once with state 3, and the activity's
        // year and month are passed to the manager.
        if (!BTNetWorkUtils.networkIsAvailable(mContext)) {
            synchronized (lock) {
                if (postingActivities != null) {
                    postingActivities.remove(activity);
                }
            }
            activity.setLocal(3); // Failed
            ActivityDao.Instance().update(activity);
            Calendar calendarItem = Calendar.getInstance();
            calendarItem.setTime(activity.getActiTime());
            int year = calendarItem.get(Calendar.YEAR);
            int month = calendarItem.get(Calendar.MONTH) + 1;
            BTEngine.singleton().getActivityMgr().updateActivity(activity, activity, year, month);
            ActivityMgr.checkActivityLocalState(activity);
            postActivityNotification(activity, !hasPendingActivities(), true);
            UploadLogger.callApi(activity, "4_3","edit activity error, net work error");
            UploadLogger.send(activity);
            return;
        }

        // The edit request keeps the sync baby ids, unlike the create request.
        Activity req = clone(activity);
        if (req != null) {
            req.setRetryCount(null);
            req.setIsEdit(null);
            if(req.getItemList() == null){
                req.setItemList(new ArrayList<ActivityItem>());
            }
        }

        BTEngine.singleton().getCloudCommand().runPostHttps("/acti/update",
                null,
                req,
                NewActivityRes.class, listener);
    }

    /**
     * Called with the lock held. Any exception while iterating is swallowed and yields null.
     */
    private Activity findPendingActivity(long lactId) {
        try {
            if (pendingActivities != null) {
                for (Activity activity : pendingActivities) {
                    if (activity != null && activity.getActid() != null && activity.getActid() == lactId) {
                        return activity;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private Activity findPostingActivity(long lactId) {
        try {
            if (postingActivities != null) {
                for (Activity activity : postingActivities) {
                    if (activity != null && activity.getActid() != null
                            && activity.getActid() == lactId) {
                        return activity;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the activity row by local id, whether or not it is queued.
     */
    private Activity queryActivityFromDb(long lactId) {
        return ActivityDao.Instance().queryActivity(lactId);
    }

    /**
     * Interfaces
     */
    public void updateActivityAfterEditDone(Activity activity) {
        // Replaces the queued activity that has the same id with the edited object at the same
        // place in the queue; if none is queued, nothing changes.
        if (activity != null && activity.getActid() != null) {
            long actId = activity.getActid();
            synchronized (lock) {
                if (pendingActivities != null) {
                    for (int i = 0; i < pendingActivities.size(); i++) {
                        Activity act = pendingActivities.get(i);
                        if (act != null && act.getActid() != null && act.getActid() == actId) {
                            pendingActivities.set(i, activity);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Asks the uploader to drop every transfer for this local activity id.
     */
    public void removeFile(long lactId) {
        if (fileUploader != null) {
            fileUploader.removeFile(lactId);
        }
    }
    /**
     * Deletes a file on the shared executor, so callers holding lock do not wait on disk access.
     */
    private void deleteFileInBackground(final String path) {
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                FileUtils.deleteFile(path);
            }
        });
    }

    private void logUploadSuccess(LocalFileData fileData, long fid, String uploadTag, long startUploadTime) {
        String filePath = fileData.getSrcFilePath();
        long cost = AliAnalytics.getUploadCost(startUploadTime, filePath);
        if (BtimeSwitcher.isMultiPartFileUploadOpen() && !TextUtils.isEmpty(uploadTag)) {
            AliAnalytics.logFileUploadSuccess(filePath,
                    fileData.getActType(), uploadTag, fileData.getServerHost(),
                    cost, AliAnalytics.FarmType.ACTIVITY);
        } else {
            AliAnalytics.logFileUploadSuccess(filePath,
                    fileData.getActType(), fid, fileData.getServerHost(),
                    cost, AliAnalytics.FarmType.ACTIVITY);
        }
    }

    /**
     * Registers a source file kept in the capture cache folder with TmpFileMgr once its upload has
     * finished.
     */
    private void trackCaptureTmpFile(String srcFilePath) {
        if (!TextUtils.isEmpty(srcFilePath) && srcFilePath.startsWith(FileConfig.getCaptureCacheDir())) {
            TmpFileMgr.getInstance().addTmpFile(srcFilePath);
        }
    }

    /**
     * Deletes the target in the background only when it is not the source file itself.
     */
    private void deleteFileIfNotEqual(String srcPath, String targetPath) {
        if (!TextUtils.equals(srcPath, targetPath)) {
            deleteFileInBackground(targetPath);
        }
    }

    /**
     * Handles a finished file upload. Success stores the server file data in the item as state 0,
     * moves the upload copy into the file cache and deletes leftovers; failure sets the item and
     * the activity to 3 and cancels the activity's remaining uploads. Either way it posts a notice
     * and asks for another pass.
     */
    @Override
    public void onFileUploadDone(LocalFileData fileData, FileDataRes res, String existingTempPath) {
        FileData resultData = null;
        boolean hasTempfile = false;
        Gson gson = GsonUtil.createGson();
        Activity activity = null;
        synchronized (lock) {
            long actId = V.toLong(fileData.getActid());
            activity = findPendingActivity(actId);
            if (activity != null) {
                ActivityItem item = getActivityItem(activity, fileData.getItemIndex());
                // A missing item returns straight away, skipping the notice and the sync request
                // below.
                if (item == null) return;
                if (res != null && res.getRc() == 0) {
                    // Progress is pushed to 100% before anything is stored.
                    reportUploadProgressDone(fileData);
                    long fid = 0;
                    String uploadTag = null;
                    if (res.getFileData() != null) {
                        fid = V.toLong(res.getFileData().getFid());
                        uploadTag = res.getFileData().getUploadTag();
                    }
                    logUploadSuccess(fileData, fid, uploadTag, actId);
                    String[] urls = null;
                    // Images other than GIFs are stored under the large image URL and treated as
                    // having a copy to delete; other files use the plain file URL, and media type
                    // 3 also keeps the server data for the thumbnail copy made later.
                    if(BTFileUtils.getMediaType(fileData.getUploadTempPath()) == 1
                            && !FileDataUtils.isGIF(fileData.getUploadTempPath())){
                        urls = ImageUrlUtil.getLargeImageUrl(res.getFileData());
                        hasTempfile = true;
                    }else{
                        urls = ImageUrlUtil.getFileUrl(res.getFileData());
                        if(BTFileUtils.getMediaType(fileData.getUploadTempPath()) == 3){
                            resultData = res.getFileData();
                            hasTempfile = true;
                        }else if (FileDataUtils.isGIF(fileData.getUploadTempPath())) {
                            hasTempfile = true;
                        }
                    }
                    if(urls != null){
                        File cacheFile = null;
                        boolean renameSucc = false;
                        // The temp file named by the uploader is preferred; otherwise the upload
                        // copy is used, but never the source file itself.
                        if(!TextUtils.isEmpty(existingTempPath)){
                            cacheFile = new File(existingTempPath);
                        }else if(!TextUtils.equals(fileData.getSrcFilePath(), fileData.getUploadTempPath())){
                           cacheFile = new File(fileData.getUploadTempPath());
                        }
                        if(cacheFile != null){
                            // Renaming the copy to the cache path in urls[1] means the file need
                            // not be downloaded again; only a successful rename adds it to
                            // FileCacheMgr.
                            renameSucc = cacheFile.renameTo(new File(urls[1]));
                        }
                        if(renameSucc){
                            FileCacheMgr.Instance().addFile(urls[1]);
                        }
                    }

                    // Storing the server data and state 0 marks this item done; once all items are
                    // done, pickErroredActivity can submit the activity.
                    item.setData(gson.toJson(res.getFileData()));
                    item.setLocal(0); // Done
                    ActivityDao.Instance().update(activity);

                    // An activity already marked failed while this upload was running is removed
                    // from both lists instead of being submitted.
                    if (activity.getLocal() == 3) {
                        pendingActivities.remove(activity);
                        if (postingActivities != null) {
                            postingActivities.remove(activity);
                        }
                    }
                    deleteFileIfNotEqual(fileData.getSrcFilePath(), fileData.getUploadTempPath());
                    trackCaptureTmpFile(fileData.getSrcFilePath());
                } else {
                    // On failure the local file data is kept in the item, so a retry can reuse the
                    // same temp path.
                    UploadLogger.upload(fileData, "3_12", "file upload failed");
                    UploadLogger.send(fileData);
                    try {
                        item.setData(GsonUtil.createGson().toJson(fileData));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    item.setLocal(3); // Failed
                    activity.setLocal(3); // Failed
                    ActivityDao.Instance().update(activity);
                    pendingActivities.remove(activity);
                    if (postingActivities != null) {
                        postingActivities.remove(activity);
                    }
                    // The activity's other transfers are cancelled, since the activity has failed
                    // as a whole.
                    removeFile(actId);
                }
            }else {
                // When the activity is no longer queued, for instance after it was deleted or put
                // into editing, the result is dropped and only the upload copy is deleted.
                UploadLogger.send(fileData);
                deleteFileIfNotEqual(fileData.getSrcFilePath(), fileData.getUploadTempPath());
            }
        }

        if (activity != null) {
            // The thumbnail copy and file deletions run outside the lock.
            if (resultData != null) {
                UploadUtil.copyVideoThumbToFile(resultData, fileData, mContext);
            }
            deleteCopiedFile(fileData, hasTempfile);
            ActivityMgr.checkActivityLocalState(activity);
            postActivityNotification(activity, !hasPendingActivities(), true);
        }
        // Posted to mHandler so that the sync state is checked on the handler's thread: a new pass
        // starts when none is running, otherwise needsResync makes the running one repeat.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!syncRunning) {
                    startSyncTask();
                }else {
                    needsResync = true;
                }
            }
        });
    }

    /**
     * Deletes the copy at the file path, for example one made by copyItemFile, only for file types
     * that onFileUploadDone marked and only when that path is not the source file.
     */
    private void deleteCopiedFile(LocalFileData fileData, boolean hasTempfile) {
        if (fileData == null) {
            return;
        }
        if(hasTempfile){
            deleteFileIfNotEqual(fileData.getSrcFilePath(), fileData.getFilePath());
        }
    }
    /**
     * Posts a progress message through the engine's message looper, keyed by activity id for the
     * single-activity message or by baby id for the baby-wide one.
     */
    private void postUploadProgress(final int progress, final long actId, final boolean isPreAct) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                Bundle b = msg.getData();
                b.putInt("upload_progress", progress);
                String name;
                if (isPreAct) {
                    b.putLong("actid", actId);
                    name = "MSG.ACTIVITY.UPLOAD.PROGRESS.PRE.ACT";
                }else {
                    b.putLong("bid", actId);
                    name = "MSG.ACTIVITY.UPLOAD.PROGRESS";
                }
                BTEngine.singleton().getMessageLooper().sendMessage(name, msg);
            }
        });
    }

    /**
     * Reports a finished file as 100% through the normal progress path.
     */
    private void reportUploadProgressDone(LocalFileData fileData) {
        onUploadProgress(fileData, 100);
    }

    /**
     * Turns a file's percentage into uploaded blocks in the activity's progress group, then
     * refreshes the baby, activity and overall progress. Callbacks for an activity that is no
     * longer queued, or whose item at that index now holds a different source file, are ignored.
     */
    @Override
    public void onUploadProgress(LocalFileData fileData, int progress) {
        if (fileData == null || fileData.getSrcFilePath() == null) {
            return;
        }
        int index = V.toInt(fileData.getItemIndex());
        long actId = V.toLong(fileData.getActid());
        Activity activity;
        synchronized (lock) {
            activity = findPendingActivity(actId);
        }
        if (activity == null) {
            return;
        }

        ActivityItem item = getActivityItem(activity, index);
        if (item == null) {
            return;
        }
        LocalFileData sysFileData =  FileDataUtils.createLocalFileData(item.getData());
        if (sysFileData == null || sysFileData.getSrcFilePath() == null) {
            return;
        }
        // Comparing the hash codes of the source paths tells whether the item at this index is
        // still the file being uploaded, which it may not be after an edit put in a new item list.
        long sysKey = fileData.getSrcFilePath().hashCode();
        long localKey = sysFileData.getSrcFilePath().hashCode();
        boolean needUpdate = false;
        if (localKey == sysKey) {
            FileGroupProgress groupProgress = activityUploadProgressHelper.getActProgress(activity);

            if (groupProgress == null || groupProgress.fileProgressList == null) {
                return;
            }
            for (FileProgress fileProgress : groupProgress.fileProgressList) {
                if (TextUtils.equals(activityUploadProgressHelper.getFileTag(index, localKey), fileProgress.fileTag)) {
                    // With progress 40 and 25 total blocks this gives 40 × 25 / 100 = 10 blocks; a
                    // value above the total, such as 120 giving 30, is capped at 25.
                    long uploadedBlocks = progress * fileProgress.totalBlocks / 100;
                    if (uploadedBlocks > fileProgress.totalBlocks) {
                        uploadedBlocks = fileProgress.totalBlocks;
                    }
                    BTLog.i("ActivityUploader", "onUploadProgress: actId = " + actId  + " , index = " + index
                            + ", uploadedBlocks = " + uploadedBlocks
                            + ", totalBlocks = " + fileProgress.totalBlocks + ", progress = " + progress);

                    fileProgress.uploadedBlocks = uploadedBlocks;
                    needUpdate = true;
                    break;
                }
            }
        }

        if (needUpdate) {
            notifyBidProgress(V.toLong(activity.getBID()));
            notifyActProgress(actId);
            notifyAllProgress();
        }
    }

    /**
     * Starts the status service when activities are queued and none is running, then pushes the
     * overall progress clamped to 1–100. Exceptions are caught and ignored, so progress reporting
     * cannot break an upload callback.
     */
    private void notifyAllProgress() {
        try{
            if (pendingActivities != null && !pendingActivities.isEmpty() && UploadStatusService.instance == null) {
                UploadStatusService.startThisService();
            }
            int allProgress = activityUploadProgressHelper.calculateAllProgress();
            if (allProgress > 100) {
                allProgress = 100;
            }
            if (allProgress < 1) {
                allProgress = 1;
            }
            if (UploadStatusService.instance != null) {
                UploadStatusService.instance.updateProgress(allProgress);
            }
            logActivityUpload("notifyAllProgress =  " + allProgress);
        }catch (Exception e){

        }
    }

    /**
     * Clamps baby progress to 1–99, so a computed 100 shows as 99 and 0 as 1.
     */
    private void notifyBidProgress(long bid) {
        int progress = activityUploadProgressHelper.calculateBidProgress(bid);
        if (progress >= 100) {
            progress = 99;
        }
        if (progress < 1)
            progress = 1;

        postUploadProgress(progress, bid, false);
        logActivityUpload("notifyBidProgress = " + bid + " " + progress);
    }

    /**
     * Uses the same 1–99 clamp for one activity.
     */
    private void notifyActProgress(long actId) {
        int progress = activityUploadProgressHelper.calculateActProgress(actId);
        if (progress >= 100) {
            progress = 99;
        }
        if (progress < 1) {
            progress = 1;
        }
        logActivityUpload("onGroupProgress: " + actId + " " + progress);
        postUploadProgress(progress, actId, true);
    }


    @Override
    public void onFileUploadDone(LocalFileData fileData, int errorCode) {
    }



    /**
     * Fails the whole activity only when the file's item is found: item and activity go to state
     * 3, leave both lists and are saved; the notice is sent after the lock is released.
     */
    private void markActivityFailed(LocalFileData fileData) {
        Activity activity;
        synchronized (lock) {
            activity = findPendingActivity(fileData.getActid());
            if (activity != null) {
                ActivityItem item = getActivityItem(activity, fileData.getItemIndex());
                if (item != null) {
                    item.setLocal(3); // Failed
                    activity.setLocal(3); // Failed
                    pendingActivities.remove(activity);
                    if (postingActivities != null) {
                        postingActivities.remove(activity);
                    }
                    ActivityDao.Instance().update(activity);
                }
            }
        }
        if (activity != null) {
            ActivityMgr.checkActivityLocalState(activity);
            postActivityNotification(activity, !hasPendingActivities(), false);
        }

    }

    /**
     * Sets the item to -3, a state that updateItemLocalStates never resets, and deletes copies
     * that are not the source. The failure is logged as a cancel when the activity is no longer
     * queued, is in state 4, or is in state 6 in the database; otherwise it is logged as an upload
     * error with the given code.
     */
    private void handleConvertFailure(LocalFileData fileData, int errorCode) {
        boolean needsDelete = false;
        boolean canceled = false;
        synchronized (lock) {
            Activity activity = findPendingActivity(fileData.getActid());
            if (activity != null) {
                if (activity.getLocal() != null && activity.getLocal() == 4) {
                    canceled = true;
                }
                ActivityItem item = getActivityItem(activity, fileData.getItemIndex());
                if (item != null) {
                    item.setLocal(-3);
                    needsDelete = true;
                }
            } else {
                canceled = true;
            }
        }
        if (needsDelete) {
            if (!TextUtils.equals(fileData.getSrcFilePath(), fileData.getFilePath())) {
                FileUtils.deleteFile(fileData.getFilePath());
            }
            if (!TextUtils.equals(fileData.getSrcFilePath(), fileData.getUploadTempPath())) {
                FileUtils.deleteFile(fileData.getUploadTempPath());
            }
        }
        // The database is read to tell an edit started by the user from a real conversion failure.
        Activity re = queryActivityFromDb(fileData.getActid());
        boolean isCancelled = false;
        if (re != null && re.getLocal() != null && re.getLocal() == 6) { // Editing
            isCancelled = true;
        }
        if (!canceled && !isCancelled) {
            AliAnalytics.logFileUploadError(fileData,
                    fileData.getFid() == null ? -1 : fileData.getFid(),
                    fileData.getServerHost(),
                    errorCode, "Convert", AliAnalytics.FarmType.ACTIVITY);
        } else {
            AliAnalytics.logFileUploadCancel(fileData);
        }
    }

    /**
     * The folder under the activity upload path where temp copies are made; doSync creates it at
     * the start of each pass.
     */
    private String getUploadTmpDir() {
        return new File(FileConfig.getUploadActPath(), "tmp_upload").getAbsolutePath();
    }

    /**
     * Interface
     */
    @Override
    public void start() {
        // Makes the next pass reload local activities from the database, and allows passes to run
        // again after stop().
        reloadPending = true;
        stopped = false;
        startSyncTask();
    }

    /**
     * Marks ready items from the database on a background thread; the files are queued by a later
     * pass.
     */
    @Override
    public void prepareUpload() {
        markItemsForUpload();
    }

    /**
     * Removes this baby's activities from both lists, and progress only for the pending ones,
     * stopping the status service if nothing remains; exceptions are only printed. Transfers
     * already handed to the uploader are not removed here.
     */
    @Override
    public void deleteAllWithBid(long bid) {
        try {
            synchronized (lock) {
                if (pendingActivities != null) {
                    List<Activity> deleteActivity = new ArrayList<>();
                    for(Activity activity : pendingActivities){
                        if(activity != null && activity.getBID() != null
                                && activity.getBID() == bid){
                            deleteActivity.add(activity);
                            activityUploadProgressHelper.removeActProgress(V.toLong(activity.getActid()));
                        }
                    }
                    if(!deleteActivity.isEmpty()){
                        pendingActivities.removeAll(deleteActivity);
                    }
                }
                if(pendingActivities == null || pendingActivities.isEmpty()){
                    UploadStatusService.cancelUploadStatusService(mContext);
                }
                if (postingActivities != null) {
                    List<Activity> deleteActivity = new ArrayList<>();
                    for(Activity activity : postingActivities){
                        if(activity != null && activity.getBID() != null
                                && activity.getBID() == bid){
                            deleteActivity.add(activity);
                        }
                    }
                    if(!deleteActivity.isEmpty()){
                        postingActivities.removeAll(deleteActivity);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Clears both lists and all progress groups and stops the status service.
     */
    @Override
    public void deleteAll() {
        try {
            synchronized (lock) {
                if (pendingActivities != null) {
                    pendingActivities.clear();
                }
                if (postingActivities != null) {
                    postingActivities.clear();
                }
            }
            if(pendingActivities == null || pendingActivities.isEmpty()){
                UploadStatusService.cancelUploadStatusService(mContext);
            }
            activityUploadProgressHelper.resetGroupProgress();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Puts an activity into the editing state 6 and cancels its uploads. A queued activity is
     * removed from both lists and 0 is returned. An activity not queued returns 108 while it is in
     * state 2; otherwise it is set to 6 and 0 is returned. 102 means no such row exists.
     */
    @Override
    public int requestEditLocalActivity(long lactId) {
        synchronized (lock) {
            if (pendingActivities != null) {
                for (Activity activity : pendingActivities) {
                    if (activity != null &&
                            activity.getActid() != null && activity.getActid() == lactId) {
                        AliAnalytics.logEditActivity(GsonUtil.createGson().toJson(activity));
                        // The cancels run in the background after the activity has left the queue,
                        // so no pass picks its files again.
                        removeActivityFilesAsync(activity);
                        pendingActivities.remove(activity);
                        if (postingActivities != null) {
                            postingActivities.remove(activity);
                        }
                        activityUploadProgressHelper.removeActProgress(lactId);
                        activity.setLocal(6); // Editing
                        ActivityDao.Instance().update(activity);
                        cleanupActivityFilesAsync(activity);
                        return 0;
                    }
                }
            }
        }
        Activity activity = ActivityDao.Instance().queryActivity(lactId);
        if (activity != null) {
            if (activity.getLocal() != null && activity.getLocal() == 2) {
                return 108; // Uploading
            }
            AliAnalytics.logEditActivity(GsonUtil.createGson().toJson(activity));
            activity.setLocal(6); // Editing
            ActivityDao.Instance().update(activity);
            cleanupActivityFilesAsync(activity);
            return 0;
        }
        return 102; // Activity not found
    }

    /**
     * Ends an edit without saving changes: clears the progress, puts the given object back in the
     * queue where the id matches, cancels transfers for the id and posts a notice.
     */
    @Override
    public void cancelEditLocalActivity(Activity activity) {
        if (activity != null) {
            activityUploadProgressHelper.removeActProgress(V.toLong(activity.getActid()));
            updateActivityAfterEditDone(activity);
            if (activity.getActid() != null) {
                removeFile(activity.getActid());
            }
            postActivityNotification(activity, false, false);
        }

    }

    /**
     * Takes the edited activity: replaces the queued copy with the same id, clears its progress
     * and cancels its transfers, so the next pass uploads the new content.
     */
    @Override
    public void requestUpdateActivity(Activity activity) {
        if (activity != null) {
            updateActivityAfterEditDone(activity);
            activityUploadProgressHelper.removeActProgress(V.toLong(activity.getActid()));
            if (activity.getActid() != null) {
                removeFile(activity.getActid());
            }
        }
    }

    /**
     * A queued activity is only marked 4 and a resync is requested, so the next pass removes it in
     * cancelPendingCancels; its transfers and temp files are cancelled right away. An activity not
     * in the queue only has its transfers and temp files cleaned up.
     */
    @Override
    public void requestDeleteActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        long actId = V.toLong(activity.getActid());
        activityUploadProgressHelper.removeActProgress(actId);
        synchronized (lock) {
            if (pendingActivities != null) {
                for (Activity act : pendingActivities) {
                    if (act != null && act.getActid() != null && act.getActid() == actId) {
                        act.setLocal(4); // Del
                        removeFile(actId);
                        cleanupActivityFilesAsync(act);
                        needsResync = true;
                        return;
                    }
                }
            }
        }
        removeFile(actId);
        cleanupActivityFilesAsync(activity);
    }

    @Override
    public void resetActivityState(Activity activity) {

    }

    /**
     * Passes a network type change on to the uploader.
     */
    @Override
    public void switchNetworkType() {
        if(fileUploader != null){
            fileUploader.switchNetworkType();
        }
    }

    @Override
    public void addActivityBackgroundUploadLog() {
        // Reads the field once into a local, so a concurrent reset to null between the check and
        // size() cannot throw.
        ArrayList<Activity> temp = pendingActivities;
        if(temp != null){
            int count = temp.size();
            HashMap<String, String> properties = new HashMap<>();
            properties.put("activityUploadingCount", String.valueOf(count));
            AliAnalytics.logActivityUploadV3("Activity_Upload_BackgroundTask_Count", properties);
        }
    }

    @Override
    public void protectCancelUploadStatusService() {
        // Reads the field once, as above, and stops the status service when nothing is queued.
        ArrayList<Activity> temp = pendingActivities;
        if(temp == null || temp.isEmpty()){
            UploadStatusService.cancelUploadStatusService(mContext);
        }
    }

    /**
     * Returns false both for an empty or null queue and when the check throws.
     */
    private boolean hasPendingActivities() {
        try{
            return pendingActivities != null && !pendingActivities.isEmpty();
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Adds a progress group for each queued activity not in state 4, computed from its current
     * items.
     */
    private void registerActivityProgress() {
        synchronized (lock) {
            if(pendingActivities != null){
                int size = pendingActivities.size();
                for (int i = 0; i < size; i++) {
                    Activity activity = pendingActivities.get(i);
                    if (activity != null && V.toInt(activity.getLocal()) != 4) {
                        FileGroupProgress progress = activityUploadProgressHelper.calculateActProgress(activity);
                        if(progress != null){
                            activityUploadProgressHelper.addActProgress(progress);
                        }
                    }
                }
            }
        }

    }

    /**
     * Resets all groups when the helper is set.
     */
    private void resetGroupProgress() {
        if(activityUploadProgressHelper != null){
            activityUploadProgressHelper.resetGroupProgress();
        }
    }

    @Override
    public int getBidProgress(long bid) {
        return getSuperBidProgress(bid);
    }

    @Override
    public int getActProgress(long actId) {
        return getSuperActProgress(actId);
    }

    /**
     * Maps a clip result: -2 becomes -500 and every other failure becomes -211.
     */
    private int mapUploadError(int result) {
        if (result == -2) {
            return -500;
        }
        return -211;
    }
}
