/*
 * Keeps locally saved homework submissions in a queue, uploads their file items through a
 * FileUploaderPost, and posts each work to the server once all of its items are finished. A work
 * stays in uploadWorks while its items are prepared or uploading. When submitted it moves to
 * uploadingWorks, and both lists are shared with the uploader callbacks under lock. Each
 * background pass loads pending works from the DAO, rebuilds progress, copies photos, hands files
 * to the uploader until it reports a full queue, and submits works with nothing left to upload.
 * Every upload callback updates item and work states, persists them and schedules another pass, so
 * the pipeline keeps running until nothing is left or stop() is called. Status and progress
 * changes reach the UI as messages on the engine's message looper.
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
import com.dw.btime.config.upload.progress.FileGroupProgress;
import com.dw.btime.config.upload.progress.FileProgress;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.config.video.VideoConfig;
import com.dw.btime.dto.file.FileDataRes;
import com.dw.btime.dto.litclass.HomeWorkSubmitData;
import com.dw.btime.dto.litclass.HomeWorkSubmitDataItem;
import com.dw.btime.dto.litclass.HomeWorkSubmitDataRes;
import com.dw.btime.engine.dao.BlockUploadDBAdapter;
import com.dw.btime.engine.dao.HomeWorkSubmitDataDao;
import com.dw.btime.engine.dao.LitClassCloudFileDao;
import com.dw.btime.litclass.LitClassUtils;
import com.dw.btime.parent.utils.ImageUrlUtil;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.Utils;
import com.dw.core.imageloader.OutOfMemoryException;
import com.dw.core.utils.V;
import com.google.gson.Gson;
import com.dranoria.image.fundamental;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HomeWorkUploader implements FileUploadListener {
    private Context context;
    /**
     * Does the actual file transfers and reports back through this class's FileUploadListener
     * methods; also asked whether its queue is full and told to cancel entries.
     */
    private FileUploaderPost fileUploader;
    /**
     * Works being prepared or having items uploaded, in upload order. It is null until the first
     * load and again after a stop; the methods here change it while holding lock.
     */
    private ArrayList<HomeWorkSubmitData> uploadWorks;
    /**
     * Works whose submit request has been sent. The merge path of loadWorkList checks this list as
     * well, so a reload does not queue such a work a second time.
     */
    private ArrayList<HomeWorkSubmitData> uploadingWorks;
    /**
     * Set by start() so the next pass re-reads the DAO; loadWorkList clears it after reading. It
     * is volatile because it is written by the caller of start() and read on the AsyncTask
     * background thread.
     */
    private volatile boolean needsReload = false;
    /**
     * Checked between the steps of each pass. Once it is set, onPostExecute cancels item uploads,
     * discards both lists and chains no further pass.
     */
    private volatile boolean stopRequested = false;
    private final Object lock;

    public static final String MSG_WORK_UPLOAD_FILE_NOT_EXIST = "MSG.LITCLASS.WORK.UPLOAD.FILE.NOT.EXIST";
    public static final String MSG_WORK_UPLOAD_PROGRESS = "MSG.LITCLASS.WORK.UPLOAD.PROGRESS";
    public static final String MSG_WORK_UPLOAD_PROGRESS_PRE_ACT = "MSG.LITCLASS.WORK.UPLOAD.PROGRESS.PRE.ACT";

    /**
     * Limit for both a work's retryCount and a file's uploadRetries. With 2, a work submitted
     * twice or a file handed out twice is no longer retried.
     */
    public static final int ACTIVITY_RETRY_COUNT = 2;
    /**
     * Message code handled by uiHandler to cancel notifications under id 1000, the same id
     * notifyTempFileFailure uses for its failure notification.
     */
    public final static int CANCEL_FAIL_NOTI = 1;

    public static final String MSG_WORK_UPLOAD = "MSG.LITCLASS.WORK.UPLOAD";

    /**
     * Built with the no-argument Handler constructor, so it runs its messages and posted Runnables
     * on the looper of the thread that creates this uploader. Notifications, progress messages and
     * rerun scheduling all go through it.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CANCEL_FAIL_NOTI:
                    BTEngine.singleton().getNotifyMgr().cancelAll(context, 1000);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Set in onPreExecute and cleared in onPostExecute; while it is true, runUploadTask starts no
     * second pass.
     */
    boolean taskRunning = false;
    /**
     * Set by upload callbacks that arrive while a pass runs, so that onPostExecute chains another
     * pass to act on their results.
     */
    boolean rerunRequested = false;
    /**
     * Wall-clock milliseconds, updated when a work's last pending file finishes and when a submit
     * request is sent or succeeds.
     */
    long lastUploadTime = 0;
    public static final String MSG_WORK_UPLOAD_CREATE_TEMP_FAIL = "MSG.LITCLASS.WORK.UPLOAD.CREATE.TEMP.FAIL";
    /**
     * Holds one FileGroupProgress per work, counted in blocks, from which the class and work
     * percentages sent to the UI are computed.
     */
    private LitWorkUploadProgressHelper progressHelper;

    public HomeWorkUploader(Context context) {
        this.context = context;
        // The block-upload database adapter is set up with the context here, before any upload can
        // start; no pass runs until start() is called.
        BlockUploadDBAdapter.Instance(this.context);
        fileUploader = new FileUploaderPost();
        lock = new Object();
        progressHelper = new LitWorkUploadProgressHelper();
    }

    /**
     * Looks only in uploadWorks, so a work that has moved to uploadingWorks, or has not been
     * loaded yet, yields null.
     */
    public HomeWorkSubmitData getHomeWork(long hId) {
        synchronized (lock) {
            HomeWorkSubmitData homeWork = findWorkInList(hId);
            return homeWork;
        }
    }

    /**
     * A queued work is only marked deleted (4) in place, so the next pass's removeDeletedWorks
     * cancels its uploads and drops it. A work that is not queued has its uploader entries, video
     * splitters and temp files cleaned up here directly from the passed object.
     */
    public void deleteHomeWork(HomeWorkSubmitData homeWork) {
        if(homeWork == null || homeWork.getHid() == null) {
            return;
        }
        long hid = homeWork.getHid().longValue();
        // Progress is dropped first so no further percentages are computed for this work.
        progressHelper.removeWorkProgress(hid);
        synchronized (lock) {
            if (uploadWorks != null) {
                for (HomeWorkSubmitData work : uploadWorks) {
                    // getHid() is unboxed for the comparison with the primitive hid, so equal ids
                    // match even when the Long objects differ.
                    if (work != null && work.getHid() != null && work.getHid() == hid) {
                        // 4: deleted
                        work.setLocal(4);
                        removeFile(hid);

                        List<HomeWorkSubmitDataItem> items = work.getItemList();
                        if (items != null && items.size() > 0) {
                            for (HomeWorkSubmitDataItem item : items) {
                                // In the queued case every local item's video splitter is stopped,
                                // whether or not the file needs splitting; temp files are not
                                // deleted on this path.
                                if (item != null && LitClassUtils.isLocal(item)) {
                                    LocalFileData lfd = FileDataUtils.createLocalFileData(item.getData());
                                    fileUploader.stopVideoSplitter(lfd);
                                }
                            }
                        }
                        // Returning here skips the direct cleanup below, which handles only works
                        // not found in uploadWorks.
                        return;
                    }
                }
            }
        }

        // Work not queued: its uploader entries are removed by id. Then each local item either has
        // its video splitter stopped, if the file needs one, or has its temp file deleted.
        removeFile(hid);
        List<HomeWorkSubmitDataItem> items = homeWork.getItemList();
        if (items != null && items.size() > 0) {
            for (HomeWorkSubmitDataItem item : items) {
                if (item != null && LitClassUtils.isLocal(item)) {
                    LocalFileData lfd = FileDataUtils.createLocalFileData(item.getData());
                    if (VideoConfig.needVideoSplitter(lfd)) {
                        fileUploader.stopVideoSplitter(lfd);
                    } else {
                        FileUploadBaseRunnable.deleteTempFile(lfd);
                    }
                }
            }
        }
    }

    public void removeFile(long hid) {
        if (fileUploader != null)
            fileUploader.removeFile(hid);
    }

    /**
     * needsReload makes the next pass re-read the DAO even when works are already queued. Clearing
     * stopRequested before runUploadTask lets a stopped uploader run again.
     */
    public void start() {
        needsReload = true;
        stopRequested = false;
        runUploadTask();
    }
    public void switchNetworkType() {
        fileUploader.switchNetworkType();
    }
    /**
     * Only sets the flag. The running pass notices it between steps, and onPostExecute does the
     * cancelling; with no pass running, nothing happens until the next start().
     */
    public void stop() {
        stopRequested = true;
    }

    /**
     * Takes a work out of the upload pipeline and marks it editing (6), returning 0. A work that
     * is not queued but is stored as uploading (2) yields 108 and is left unchanged. A hid with no
     * local work in the DAO yields 102.
     */
    public int requestEditLocalWork(long hid) {
        synchronized (lock) {
            if (uploadWorks != null) {
                for (HomeWorkSubmitData work : uploadWorks) {
                    if (work != null) {
                        if (work.getHid() == hid) {
                            // Removing from uploadWorks inside the for-each works only because the
                            // method returns right after; continuing the loop would throw
                            // ConcurrentModificationException.
                            cancelItemUploads(work);
                            uploadWorks.remove(work);
                            if (uploadingWorks != null) {
                                uploadingWorks.remove(work);
                            }
                            progressHelper.removeWorkProgress(hid);
                            // 6: editing
                            work.setLocal(6);
                            HomeWorkSubmitDataDao.Instance().update(work);
                            return 0;
                        }
                    }
                }
            }

            // Not in the queue: the stored copy from the DAO is used instead.
            HomeWorkSubmitData work = HomeWorkSubmitDataDao.Instance().queryLocalHomeWork(hid);
            if (work != null) {
                if (work.getLocal() != null && work.getLocal() == 2) {
                    // can't be edited while we're uploading it.
                    return 108;
                }

                // The stored work is marked editing and persisted. Then each local item has its
                // video splitter stopped or its temp file deleted, just as deleteHomeWork does for
                // works that are not queued.
                work.setLocal(6);
                HomeWorkSubmitDataDao.Instance().update(work);

                List<HomeWorkSubmitDataItem> items = work.getItemList();
                if (items != null && !items.isEmpty()) {
                    for (HomeWorkSubmitDataItem item : items) {
                        if (item != null && LitClassUtils.isLocal(item)) {
                            LocalFileData lfd = FileDataUtils.createLocalFileData(item.getData());
                            if (VideoConfig.needVideoSplitter(lfd)) {
                                fileUploader.stopVideoSplitter(lfd);
                            } else {
                                FileUploadBaseRunnable.deleteTempFile(lfd);
                            }
                        }
                    }
                }

                return 0;
            } else {
                return 102;
            }
        }
    }

    /**
     * Does nothing while a pass is running; upload callbacks set rerunRequested instead. Only
     * Error is caught here, so an exception thrown by execute reaches the caller.
     */
    final void runUploadTask() {
        if (taskRunning)
            return;
        try {
            new HomeWorkUploadTask().execute(0);
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks getDeletedWork for the first work in state 4, cancels its uploading items and removes
     * it from both lists, then scans again from the start. It stops when none is left. Rescanning
     * avoids removing from the list while iterating over it.
     */
    private void removeDeletedWorks() {
        synchronized (lock) {
            if (uploadWorks == null) {
                return;
            }
            HomeWorkSubmitData deletedWork = getDeletedWork();
            while (deletedWork != null) {
                cancelItemUploads(deletedWork);
                uploadWorks.remove(deletedWork);
                if (uploadingWorks != null) {
                    uploadingWorks.remove(deletedWork);
                }
                deletedWork = getDeletedWork();
            }
        }
    }

    /**
     * For each item still uploading (2), rebuilds its LocalFileData with the work id and item
     * index that nextFileToUpload set, so the uploader can match and remove the running entry.
     */
    private void cancelItemUploads(HomeWorkSubmitData deletedWork) {
        if (deletedWork == null) {
            return;
        }
        List<HomeWorkSubmitDataItem> items = deletedWork.getItemList();
        if (items != null && items.size() > 0) {
            for (HomeWorkSubmitDataItem item : items) {
                if (item == null || item.getLocal() == null) {
                    continue;
                }
                // 2: item is uploading
                if (item.getLocal() == 2) {
                    LocalFileData fd = FileDataUtils.createLocalFileData(item.getData());
                    if (fd != null) {
                        fd.setActid(deletedWork.getHid());
                        // indexOf gives the item's position in the list, the same value
                        // nextFileToUpload stored as itemIndex.
                        int index = items.indexOf(item);
                        fd.setItemIndex(index);
                        fileUploader.removeFile(fd);
                    }
                }
            }
        }
    }

    /**
     * Returns the first work in uploadWorks whose state is 4, or null; removeDeletedWorks calls it
     * while holding lock.
     */
    private HomeWorkSubmitData getDeletedWork() {
        if (uploadWorks != null && uploadWorks.size() > 0) {
            for (HomeWorkSubmitData work : uploadWorks) {
                if (work != null) {
                    if (work.getLocal() != null
                            && work.getLocal() == 4)
                        return work;
                }
            }
        }
        return null;
    }

    /**
     * Runs one background pass of the pipeline. Each execution is a new instance, because
     * runUploadTask creates a fresh task every time.
     */
    class HomeWorkUploadTask extends AsyncTask<Object, Void, Integer> {
        private HomeWorkUploadTask() {
        }

        /**
         * Runs the steps of a pass in order: prepare the temp directory, drop deleted works, load
         * the queue, rebuild progress, copy photos, hand out files, then submit finished works. It
         * returns early after any step if stop() was called. The result is always 0, and
         * onPostExecute does not read it.
         */
        @Override
        protected Integer doInBackground(Object... params) {
            try {
                String tempPath = getUploadTempPath();
                File dir = new File(tempPath);

                // A plain file at the temp directory's path would make File.createTempFile fail in
                // uploadFile, so it is deleted and a directory is created in its place.
                if (dir.exists()) {
                    if (dir.isFile()) {
                        FileUtils.deleteFile(dir.getAbsolutePath());
                        dir.mkdirs();
                    }
                } else {
                    dir.mkdirs();
                }

                // Deleted works go first so that no later step uploads or submits them.
                removeDeletedWorks();
                if (stopRequested) {
                    return 0;
                }
                loadWorkList();
                if (stopRequested) {
                    return 0;
                }
                // Progress groups are built after loading, so each queued work has one before
                // upload callbacks report progress for it.
                restoreWorkProgress();
                // Photos move from 1 to 7 here, and nextFileToUpload hands out photos only in
                // state 7, so this step must come before dispatchUploads.
                copyPendingPhotos();
                if (stopRequested) {
                    return 0;
                }
                dispatchUploads();
                if (stopRequested) {
                    return 0;
                }
                // Runs after dispatching, so works whose items all finished in earlier passes are
                // sent now, as are works that need no uploads.
                submitWorks();

                //to delete temporary folder
                synchronized (lock) {
                    // When nothing is left in the queue, the temp directory is deleted and
                    // uploadingWorks is emptied.
                    if (uploadWorks == null || uploadWorks.size() <= 0) {
                        FileUtils.deleteFolder(dir);
                        if (uploadingWorks != null) {
                            uploadingWorks.clear();
                        }
                    }
                }
            }catch (RuntimeException e) {
                e.printStackTrace();
            }
            return 0;
        }

        /**
         * Runs on the thread that calls execute, before doInBackground. rerunRequested is cleared
         * because this pass will act on the state that caused the request.
         */
        @Override
        protected void onPreExecute() {
            taskRunning = true;
            rerunRequested = false;
        }

        /**
         * On stop, every item still marked uploading is cancelled and both lists are discarded, so
         * the next start() reloads everything from the database. Progress groups are reset once
         * the queue is empty. Another pass is chained only when not stopped and a reload or rerun
         * was requested during this pass.
         */
        @Override
        protected void onPostExecute(Integer result) {
            if (stopRequested) {
                // cancel uploading jobs and destroy work list:
                synchronized (lock) {
                    if (uploadWorks != null) {
                        for (HomeWorkSubmitData work : uploadWorks) {
                            cancelItemUploads(work);
                        }
                        uploadWorks.clear();
                        uploadWorks = null;
                        if (uploadingWorks != null) {
                            uploadingWorks.clear();
                        }
                        uploadingWorks = null;
                    }
                }
            }
            // Resetting progress only for an empty queue keeps the percentages of works that are
            // still uploading.
            if (uploadWorks == null || uploadWorks.isEmpty()) {
                resetProgress();
            }
            taskRunning = false;
            if (!stopRequested && (needsReload || rerunRequested)) {
                runUploadTask();
            }
        }
    }

    /**
     * Both paths run under lock and do nothing unless needsReload is set. With works already
     * queued, works from the DAO that are in neither list are merged in at the front. With an
     * empty or null queue, the DAO result replaces uploadWorks. Either way, a retryable failed
     * work (3) restarts at 1, and items not yet at 1, 0 or -3 are reset to 1 when their retries
     * allow, unless the work is editing (6).
     */
    private void loadWorkList () {
        synchronized (lock) {
            if (uploadWorks != null && uploadWorks.size() > 0) {
                if (needsReload) {
                    ArrayList<HomeWorkSubmitData> list = HomeWorkSubmitDataDao.Instance().queryLocalWorkList();
                    if (list != null) {
                        // Walking the DAO list from its end and inserting each work at index 0
                        // leaves the new works at the front in DAO order. For example, DAO [A, B]
                        // before queue [X] gives [A, B, X].
                        for (int i = list.size() - 1; i >= 0; --i) {
                            HomeWorkSubmitData work = list.get(i);
                            if (work != null && work.getLocal() != null) {
                                int local = work.getLocal();
                                // 3: failed, 6: editing, 2: uploading
                                if (local == 3
                                        || local == 6
                                        || local == 2) {
                                    // On this path a work in 3, 6 or 2 that is no longer retryable
                                    // is not merged. A retryable 3 restarts at 1, while 6 and 2
                                    // keep their state.
                                    if (isRetryable(work)) {
                                        if(local == 3) {
                                            work.setLocal(1);
                                        }
                                    } else {
                                        continue;
                                    }
                                }
                                // A work already in either list is left alone, so a reload never
                                // duplicates a queued work or one being submitted.
                                HomeWorkSubmitData uploadWork = findWorkInList(work.getHid());
                                if (uploadWork == null) {
                                    uploadWork = findInUploadingList(work.getHid());
                                }
                                if (uploadWork == null) {
                                    List<HomeWorkSubmitDataItem> items = work.getItemList();
                                    if (items != null) {
                                        for (HomeWorkSubmitDataItem item : items) {
                                            if (item == null) {
                                                continue;
                                            }
                                            Integer itemLocal = item.getLocal();
                                            // Items already uploaded (0) or removed (-3) keep
                                            // their state.
                                            if (itemLocal != null
                                                    && itemLocal == 0) {
                                                continue;
                                            }
                                            if (itemLocal != null
                                                    && itemLocal == -3) {
                                                continue;
                                            }
                                            // Any other item with a type and a state besides 1,
                                            // such as 2, 3 or 7 left from an earlier run, is reset
                                            // to 1 if isItemUploadable allows. Items of an editing
                                            // work (6) keep their state.
                                            if (item.getType() != null && itemLocal != null &&
                                                    itemLocal != 1) {
                                                if (!isItemUploadable(item))
                                                    continue;
                                                if (work.getLocal() != 6) {
                                                    item.setLocal(1);
                                                }
                                            }
                                        }
                                    }
                                    uploadWorks.add(0, work);
                                }
                            }
                        }
                    }

                    needsReload = false;
                }
                // With works queued and no reload requested, the queue is left exactly as it is.
                return;
            }

            if (!needsReload) {
                return;
            }

            uploadWorks = HomeWorkSubmitDataDao.Instance().queryLocalWorkList();
            if (uploadWorks != null && uploadWorks.size() > 0) {
                // Iterating backwards lets uploadWorks.remove(i) drop an entry without skipping
                // the one after it.
                for (int i = uploadWorks.size() - 1; i >= 0; --i) {
                    HomeWorkSubmitData work = uploadWorks.get(i);
                    if (work != null && work.getLocal() != null) {
                        // A work without a hid is looked up in the uploader under 0.
                        long hid = 0;
                        if (work.getHid() != null) {
                            hid = work.getHid();
                        }
                        if (work.getLocal() == 3
                                || work.getLocal() == 6
                                || work.getLocal() == 2) {
                            if (isRetryable(work)) {
                                if (work.getLocal() == 3) {
                                    work.setLocal(1);
                                }
                            } else {
                                // A non-retryable work is dropped if the uploader still has files
                                // running for its id. Otherwise a leftover uploading state 2 is
                                // put back to 1, while 3 and 6 stay as they are.
                                if (fileUploader != null
                                        && fileUploader.hasUploadingByActId(hid)) {
                                    uploadWorks.remove(i);
                                    continue;
                                } else if (work.getLocal() == 2) {
                                    work.setLocal(1);
                                }
                            }
                        }
                        // Same item reset as in the merge path above.
                        List<HomeWorkSubmitDataItem> items = work.getItemList();
                        if (items != null) {
                            for (HomeWorkSubmitDataItem item : items) {
                                if (item == null) {
                                    continue;
                                }
                                Integer itemLocal = item.getLocal();
                                if (itemLocal != null
                                        && itemLocal == 0) {
                                    continue;
                                }
                                if (itemLocal != null
                                        && itemLocal == -3) {
                                    continue;
                                }
                                if (item.getType() != null && itemLocal != null &&
                                        itemLocal != 1) {
                                    if (!isItemUploadable(item))
                                        continue;
                                    if (work.getLocal() != 6) {
                                        item.setLocal(1);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            needsReload = false;
        }
    }

    /**
     * A work is retryable while its submit count is below ACTIVITY_RETRY_COUNT and every local
     * file item is still uploadable. Example: retryCount 1 with all files at 0 retries gives true,
     * while retryCount 2 gives false whatever the items hold.
     */
    private boolean isRetryable(HomeWorkSubmitData work) {
        if (work == null)
            return false;

        int retryCount = work.getRetryCount() != null ? work.getRetryCount() : 0;
        if (retryCount >= ACTIVITY_RETRY_COUNT) {
            return false;
        }
        return allItemsUploadable(work.getItemList());
    }

    /**
     * Only local items of type 0, 1 or 2 are checked; other items never block. A null or empty
     * list counts as uploadable.
     */
    private boolean allItemsUploadable(List<HomeWorkSubmitDataItem> items) {
        if (items != null) {
            for (HomeWorkSubmitDataItem item : items) {
                if (item != null && LitClassUtils.isLocal(item)
                        && item.getType() != null&&
                        (item.getType() == 2
                                || item.getType() == 0
                                || item.getType() == 1)) {
                    if (!isItemUploadable(item)) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Items that are not local, or whose type is outside 0 to 2, are not uploadable.
     * nextFileToUpload adds 1 to uploadRetries each time it hands a file out, so a file handed out
     * twice (retries 2) is refused here.
     */
    private boolean isItemUploadable(HomeWorkSubmitDataItem item) {
        if (item != null && LitClassUtils.isLocal(item)
                && item.getType() != null &&
                (item.getType() == 2
                        || item.getType() == 0
                        || item.getType() == 1)) {
            LocalFileData lfd = FileDataUtils.createLocalFileData(item.getData());
            int retries = lfd != null && lfd.getUploadRetries() != null ? lfd.getUploadRetries() : 0;
            if (retries >= ACTIVITY_RETRY_COUNT) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Iterates uploadWorks directly, so the queue must be non-null when it runs. Only photo items
     * (type 0) at 1 advance to 7 and are copied; other types stay at 1, the state from which
     * nextFileToUpload takes them.
     */
    private void copyPendingPhotos() {
        synchronized (lock) {
            for (HomeWorkSubmitData work : uploadWorks) {
                if (work != null) {
                    List<HomeWorkSubmitDataItem> items = work.getItemList();
                    if (items != null) {
                        for (HomeWorkSubmitDataItem item : items) {
                            if (item == null) {
                                continue;
                            }
                            Integer itemLocal = item.getLocal();
                            if (itemLocal != null && itemLocal == 1
                                    && item.getType() != null) {
                                if (item.getType() == 0) {
                                    // 7: photo copied, ready to upload
                                    item.setLocal(7);
                                    copyItemPhoto(item);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Non-photo and non-local items are ignored; for the others, the LocalFileData parsed from the
     * item's data is passed to FileUtils.copyFile.
     */
    private void copyItemPhoto(HomeWorkSubmitDataItem item) {
        if (item != null && item.getType() != null && item.getType() == 0 && LitClassUtils.isLocal(item)) {
                LocalFileData localFile = FileDataUtils.createLocalFileData(item.getData());
                FileUtils.copyFile(localFile);
        }
    }

    /**
     * Applies the same 1 to 7 step and photo copy as copyPendingPhotos, but on a new thread, over
     * a fresh DAO query and without taking lock.
     */
    public void copyPhotoIfNeed() {
        new Thread() {
            @Override
            public void run() {
                ArrayList<HomeWorkSubmitData> list = HomeWorkSubmitDataDao.Instance().queryLocalWorkList();
                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        HomeWorkSubmitData work = list.get(i);
                        if (work != null) {
                            List<HomeWorkSubmitDataItem> items = work.getItemList();
                            if (items != null) {
                                for (HomeWorkSubmitDataItem item : items) {
                                    if (item == null) {
                                        continue;
                                    }
                                    Integer itemLocal = item.getLocal();
                                    if (itemLocal != null && itemLocal == 1
                                            && item.getType() != null) {
                                        if (item.getType() == 0) {
                                            item.setLocal(7);
                                            copyItemPhoto(item);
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
     * Hands files to the uploader one at a time until no file is waiting or the uploader reports
     * its queue full for the file just added. Remaining files wait for a later pass, which upload
     * callbacks schedule.
     */
    private void dispatchUploads() {
        LocalFileData nextFile = nextFileToUpload();
        while (nextFile != null) {
            uploadFile(nextFile);
            if (fileUploader.isTaskFull(nextFile)) {
                break;
            }
            nextFile = nextFileToUpload();
        }
    }

    /**
     * Makes a private temp copy of the source and queues it. A missing source marks the item
     * removed (-3). Failing to create or fill the temp file marks the item failed and notifies.
     * Otherwise the temp path is stored in lfd and the file is added with its work's class id and
     * work id.
     */
    private void uploadFile(LocalFileData lfd) {
        String srcFilePath = lfd.getExistFilePath();
        if (srcFilePath == null || srcFilePath.equals("")) {
            markItemRemoved(lfd);
            return;
        }
        File srcFile = new File(srcFilePath);
        if (!srcFile.exists()) {
            markItemRemoved(lfd);
            return;
        }
        String tempPath = getUploadTempPath();
        String extName = BTFileUtils.getFileType(srcFilePath);
        // Files that need the video splitter get a temp-file extension converted by ConfigUtils
        // for FFmpeg.
        if(VideoConfig.needVideoSplitter(lfd)) {
            extName = ConfigUtils.transferExtForFFmpeg(extName);
        }
        File tempFile = null;
        try {
            tempFile = File.createTempFile("tmp", extName, new File(tempPath));
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(tempFile == null) {
            HomeWorkSubmitData work = findWorkInList(lfd.getActid());
            if(work != null) {
                markUploadFailed(lfd);
                postHomeWorkNotification(work, false);
                notifyTempFileFailure(work, true);
            }
            return;
        }
        // createTempFile leaves an empty file behind; it is removed so the copy step starts with
        // no file at that path.
        if (tempFile.exists()) {
            tempFile.delete();
        }
        // copy file to temp path
        int mediaType = BTFileUtils.getMediaType(srcFilePath);
        // Media type 1 files that are not GIFs go through BTBitmapUtils.copyPhoto with the size
        // limits from Utils and the value 85. Every other file is copied unchanged, or clipped
        // when it is an item of type 1.
        boolean copyRet = false;
        if (mediaType == 1 && !FileDataUtils.isGIF(srcFilePath)) {
            int imageFormat = fundamental.T_UNKNOWN;
            // If probing the format throws, imageFormat stays T_UNKNOWN and the image is copied
            // the usual way.
            try {
                imageFormat = fundamental.getimagefomat(srcFilePath);
            }catch (Exception e) {
                e.printStackTrace();
            }
            // A HEIF source gets a new temp file with a .jpg suffix as the copy target.
            if (imageFormat == fundamental.T_HEIF) {
                try {
                    tempFile = File.createTempFile("tmp", ".jpg", new File(tempPath));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                copyRet = BTBitmapUtils.copyPhoto(srcFilePath, tempFile.getAbsolutePath(), Utils.getMaxPhotoSize(), Utils.getMaxPhotoWidth(), 85);
            } catch(OutOfMemoryException e) {
                e.printStackTrace();
            }
            if (!copyRet) {
                HomeWorkSubmitData work = findWorkInList(lfd.getActid());
                if(work != null) {
                    markUploadFailed(lfd);
                    postHomeWorkNotification(work, false);
                    notifyTempFileFailure(work, false);
                }
                return;
            }
        } else {
            // getActItemType was set by nextFileToUpload from the item type, so items of type 1
            // are clipped with FileDataUtils.clipVideo into the temp file.
            boolean isClipVideo = V.toInt(lfd.getActItemType()) == 1;
            if (isClipVideo) {
                copyRet = FileDataUtils.clipVideo(lfd, tempFile.getAbsolutePath());
            } else {
                copyRet = BTFileUtils.copyFile(new File(srcFilePath), tempFile);
            }
            if (!copyRet) {
                HomeWorkSubmitData work = findWorkInList(lfd.getActid());
                if (work != null) {
                    markUploadFailed(lfd);
                    postHomeWorkNotification(work, false);
                    notifyTempFileFailure(work, false);
                }
                return;
            }
        }
        // add to uploader
        if (tempFile != null && tempFile.length() > 0) {
            // A zero-length copy is handled like a failed temp file, so nothing empty is queued.
            lfd.setUploadTempPath(tempFile.getAbsolutePath());
            // Without an action id, or without the work or its cid, both ids stay 0.
            long cId = 0;
            long actId = 0;
            if (lfd.getActid() != null) {
                actId = lfd.getActid();
                HomeWorkSubmitData work = findWorkInList(actId);
                if (work != null && work.getCid() != null) {
                    cId = work.getCid();
                }
            }
            // Passing this as the listener makes the uploader report progress and completion back
            // with this same lfd, carrying actid and itemIndex.
            fileUploader.addFile(lfd, tempFile.length(), this, cId, actId, false);
        } else {
            HomeWorkSubmitData work = findWorkInList(lfd.getActid());
            if(work != null) {
                markUploadFailed(lfd);
                postHomeWorkNotification(work, false);
                notifyTempFileFailure(work, true);
            }
            return;
        }
    }

    /**
     * Looks only at the first item still waiting (7 for photos, 1 otherwise) and asks the uploader
     * whether its queue is full for that file. Returns false when no item is waiting.
     */
    private boolean isUploadQueueFull(HomeWorkSubmitData work) {
        if (work != null) {
            List<HomeWorkSubmitDataItem> items = work.getItemList();
            if (items != null) {
                for (HomeWorkSubmitDataItem item : items) {
                    if (item != null) {
                        // photos wait in the copied state, other files in the local state
                        int pendingStatus = (item.getType() != null && item.getType() == 0) ? 7
                                : 1;
                        Integer itemLocal = item.getLocal();
                        if (itemLocal != null && itemLocal == pendingStatus) {
                            LocalFileData lfd = FileDataUtils.createLocalFileData(item.getData());
                            return fileUploader.isTaskFull(lfd);
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Under lock, scans the works in order and returns the first waiting item's LocalFileData.
     * Before returning, it marks the item 2 (and the work 2 if it was 1) and records the type,
     * work id, item index and a raised retry count. Along the way it moves works with nothing to
     * upload to 2 and posts status for works in 5. Returns null when nothing waits.
     */
    private LocalFileData nextFileToUpload() {
        synchronized (lock) {
            for (HomeWorkSubmitData work : uploadWorks) {
                if (work != null) {
                    if(isUploadQueueFull(work))
                        continue;
                    List<HomeWorkSubmitDataItem> items = work.getItemList();
                    // A work without an item list moves straight from 1 to 2, which lets
                    // nextWorkToSubmit pick it up.
                    if (items == null) {
                        if (work.getLocal() == 1) {
                            work.setLocal(2);
                            HomeWorkSubmitDataDao.Instance().update(work);
                            postHomeWorkNotification(work, false);
                        }
                        if (work.getLocal() == 5) {
                            postHomeWorkNotification(work, false);
                        }
                        continue;
                    }
                    // A work at 1 whose items are all 0 or -3 has nothing to upload and becomes 2,
                    // ready for submission.
                    if (work.getLocal() == 1
                            && allItemsDone(work)) {
                        work.setLocal(2);
                        HomeWorkSubmitDataDao.Instance().update(work);
                        postHomeWorkNotification(work, false);
                    }
                    if (work.getLocal() == 5) {
                        postHomeWorkNotification(work, false);
                    }
                    // With the Wi-Fi-only setting on a mobile network no file is handed out, but
                    // the state changes above still happen.
                    if(BTEngine.singleton().getConfig().isUploadInWifi() && BTNetWorkUtils.isMobileNetwork(context)) {
                        continue;
                    }
                    for (HomeWorkSubmitDataItem item : items) {
                        if (item != null) {
                            int pendingStatus = (item.getType() != null && item.getType() == 0) ? 7
                                    : 1;
                            Integer itemLocal = item.getLocal();
                            if (itemLocal != null && itemLocal == pendingStatus) {
                                // The item is marked 2 before it is handed out, so later calls
                                // skip it and cancelItemUploads can find it.
                                item.setLocal(2);
                                if (work.getLocal() == 1) {
                                    work.setLocal(2);
                                    HomeWorkSubmitDataDao.Instance().update(work);
                                    postHomeWorkNotification(work, false);
                                }
                                LocalFileData lfd = FileDataUtils.createLocalFileData(item.getData());
                                if (lfd == null) {
                                    // Returning null also ends dispatchUploads for this pass, even
                                    // if other items are waiting.
                                    return null;
                                }
                                int type = item.getType() != null ? item.getType() : -1;
                                lfd.setActItemType(type);
                                lfd.setActid(work.getHid());
                                int index = items.indexOf(item);
                                lfd.setItemIndex(index);
                                lfd.setStatus(0);

                                // Example: the first dispatch raises retries from null to 1 and
                                // the second to 2. The count is stored in the item's data only by
                                // the failure path of onFileUploadDone, which writes this lfd back
                                // as JSON.
                                int retry = lfd.getUploadRetries() != null ? lfd.getUploadRetries() : 0;
                                lfd.setUploadRetries(retry + 1);

                                return lfd;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Linear search by hid; returns the first match or null.
     */
    private HomeWorkSubmitData findWorkInList(long hId) {
        if (uploadWorks != null) {
            for (HomeWorkSubmitData work : uploadWorks) {
                if (work != null && work.getHid() != null && work.getHid() == hId) {
                    return work;
                }
            }
        }
        return null;
    }

    private HomeWorkSubmitData findInUploadingList(long hId) {
        if (uploadingWorks != null) {
            for (HomeWorkSubmitData work : uploadingWorks) {
                if (work != null && work.getHid() != null && work.getHid() == hId) {
                    return work;
                }
            }
        }
        return null;
    }

    /**
     * A null item list or an out-of-range index yields null instead of an exception.
     */
    private HomeWorkSubmitDataItem getItem(HomeWorkSubmitData work, int index) {
        try {
            return work.getItemList().get(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * True when every item is null, has a null state, or is 0 or -3. A null list also counts as
     * done.
     */
    private boolean allItemsDone(HomeWorkSubmitData work) {
        List<HomeWorkSubmitDataItem> items = work.getItemList();
        if (items == null) {
            return true;
        }

        for (HomeWorkSubmitDataItem item : items) {
            if (item == null) {
                continue;
            }
            // 0: uploaded, -3: removed
            if(item.getLocal() != null &&
                    (item.getLocal() != 0 &&
                            item.getLocal() != -3)) {
                return false;
            }
        }
        return true;
    }

    /**
     * True while any item is 2 or 7. Items still at 1 do not count, so a work can leave the queue
     * through the failure paths while such items remain.
     */
    private boolean hasPendingItems(HomeWorkSubmitData work) {
        List<HomeWorkSubmitDataItem> items = work.getItemList();
        if (items == null) {
            return false;
        }

        for (HomeWorkSubmitDataItem item : items) {
            if (item == null) {
                continue;
            }
            if(item.getLocal() != null &&
                    (item.getLocal() == 2 ||
                            item.getLocal() == 7)) {
                return true;
            }
        }

        return false;
    }
    /**
     * Returns the first work in state 2 or 5 whose items are all done, after raising its
     * retryCount and dropping its -3 items. Example: a null retryCount becomes 1, and a second
     * submission makes it 2, which isRetryable treats as used up. The work stays in uploadWorks
     * until submitWork or submitEditedWork removes it.
     */
    private HomeWorkSubmitData nextWorkToSubmit() {
        synchronized (lock) {
            for (int i = 0; i < uploadWorks.size(); ++i) {
                HomeWorkSubmitData work = uploadWorks.get(i);
                if (work == null) {
                    continue;
                }
                if ((work.getLocal() == 2||
                        work.getLocal() == 5)
                        && allItemsDone(work)) {
                    int retryCount = 0;
                    if (work.getRetryCount() != null) {
                        retryCount = work.getRetryCount();
                    }
                    ++retryCount;
                    work.setRetryCount(retryCount);
                    work = removeInvalidItems(work);
                    return work;
                }
            }
            return null;
        }
    }

    /**
     * Each submit call removes the work from uploadWorks, so the next call to nextWorkToSubmit
     * moves on. isEdit 0 goes to submitEditedWork; anything else, including null, goes to
     * submitWork.
     */
    private void submitWorks() {
        HomeWorkSubmitData work = nextWorkToSubmit();
        while (work != null) {
            if (work.getIsEdit() != null && work.getIsEdit() == 0) {
                submitEditedWork(work);
            } else {
                submitWork(work);
            }
            work = nextWorkToSubmit();
        }
    }

    /**
     * Removes -3 items walking from the end backwards, so the indices of items not yet visited
     * stay valid.
     */
    private HomeWorkSubmitData removeInvalidItems(HomeWorkSubmitData work) {
        if (work != null) {
            List<HomeWorkSubmitDataItem> items = work.getItemList();
            if (items != null) {
                for (int i = items.size() - 1; i >= 0; --i) {
                    HomeWorkSubmitDataItem item = items.get(i);
                    if (item != null && item.getLocal() != null &&item.getLocal() == -3) {
                        items.remove(i);
                    }
                }
            }
        }
        return work;
    }

    /**
     * Called by the uploader when a file finishes. On rc 0 the item takes the server's file data
     * and state 0, leftover copies are deleted, and the temp file is moved to the cache path from
     * the returned URLs. On failure the item, and the work unless it is 5, become 3. Unless the
     * item cannot be found, a new pass is then scheduled, or requested from the running one.
     */
    @Override
    public void onFileUploadDone(LocalFileData lfd, FileDataRes res, String uuid) {
        Gson gson = GsonUtil.createGson();
        synchronized (lock) {
            HomeWorkSubmitData work = findWorkInList(lfd.getActid());
            if (work != null) {
                HomeWorkSubmitDataItem item = getItem(work, lfd.getItemIndex());
                // Returning here also skips the rerun scheduling at the end of the method.
                if(item == null)
                    return;
                if (res != null && res.getRc() == 0) { //success
                    finishProgress(lfd);
                    String data = gson.toJson(res.getFileData());
                    String[] urls;
                    // For non-GIF images the file at getFilePath is deleted. Videos (media type 3)
                    // delete their source only when it lies in the video cache directory, and GIFs
                    // delete the file at getFilePath.
                    if (BTFileUtils.getMediaType(lfd.getUploadTempPath()) == 1 && !FileDataUtils.isGIF(lfd.getUploadTempPath())) {
                        urls = ImageUrlUtil.getLargeImageUrl(res.getFileData());
                        FileUtils.deleteFile(lfd.getFilePath());
                    } else {
                        urls = ImageUrlUtil.getFileUrl(res.getFileData());
                        if (BTFileUtils.getMediaType(lfd.getUploadTempPath()) == 3) {
                            String path = lfd.getSrcFilePath();
                            if (!TextUtils.isEmpty(path) && path.startsWith(FileConfig.getVideoCacheDir())) {
                                File videoFile = new File(path);
                                videoFile.delete();
                            }
                        } else if (FileDataUtils.isGIF(lfd.getUploadTempPath())) {
                            FileUtils.deleteFile(lfd.getFilePath());
                        }
                    }

                    // urls[1] is used as a local file path. The temp file named by uuid, or the
                    // upload temp path when uuid is empty, is renamed to it and registered with
                    // FileCacheMgr.
                    if (urls != null) {
                        File tempFile;
                        if (!TextUtils.isEmpty(uuid)) {
                            tempFile = new File(uuid);
                        } else {
                            tempFile = new File(lfd.getUploadTempPath());
                        }
                        File destFile = new File(urls[1]);
                        tempFile.renameTo(destFile);
                        FileCacheMgr.Instance().addFile(urls[1]);
                    }
                    // fid stays 0 when the response carries no file id.
                    long fid=0;
                    if(res.getFileData()!=null && res.getFileData().getFid()!=null)
                        fid=res.getFileData().getFid();
                    // Items of type 0 and 1 record the server file id in the cloud file table,
                    // keyed by work id and source path.
                    if(item.getType()!=null){
                        if(item.getType()==0){
                            LitClassCloudFileDao.Instance().updateFileId(lfd.getActid(),lfd.getSrcFilePath(),fid);
                        }else if(item.getType()==1){
                            LitClassCloudFileDao.Instance().updateFileId(lfd.getActid(),lfd.getSrcFilePath(),fid);
                        }
                    }

                    item.setData(data);
                    // Persisting the whole work saves the new item data and state together.
                    item.setLocal(0);
                    HomeWorkSubmitDataDao.Instance().update(work);

                    // A work that has already failed (3) leaves the queue once nothing is
                    // uploading or waiting, and its status is posted. Other works stay queued for
                    // submission.
                    if (work.getLocal() == 3) {
                        if (!hasPendingItems(work)) {
                            uploadWorks.remove(work);
                            if (uploadingWorks != null) {
                                uploadingWorks.remove(work);
                            }
                            postHomeWorkNotification(work, false);
                        }
                    }
                    if(!hasPendingItems(work)) {
                        lastUploadTime = System.currentTimeMillis();
                    }
                } else { //failure handling
                    try {
                        // Storing lfd as the item's data keeps its raised uploadRetries, so
                        // isItemUploadable sees the count after a reload. If serialization fails,
                        // the old data stays.
                        item.setData(GsonUtil.createGson().toJson(lfd));
                    } catch (Exception e) {
                    }
                    item.setLocal(3);

                    // State 5 is kept, and a 5 work leaving the queue is announced with
                    // update_invite_bar set.
                    if (work.getLocal() == null || work.getLocal() != 5) {
                        work.setLocal(3);
                        HomeWorkSubmitDataDao.Instance().update(work);
                    }

                    FileUtils.deleteFile(lfd.getUploadTempPath());

                    // Once nothing is uploading or waiting, the failed work leaves both lists and
                    // its status is posted.
                    if (!hasPendingItems(work)) {
                        uploadWorks.remove(work);
                        if (uploadingWorks != null) {
                            uploadingWorks.remove(work);
                        }
                        if (work.getLocal() != null && work.getLocal() == 5) {
                            postHomeWorkNotification(work, true);
                        } else {
                            postHomeWorkNotification(work, false);
                        }
                    }
                }
            } else {
                // The work is no longer queued (deleted, editing or already submitted), so only
                // the temp file is removed.
                FileUtils.deleteFile(lfd.getUploadTempPath());
            }
        }

        // Scheduled on uiHandler so taskRunning is read on that thread rather than the uploader's
        // callback thread. A running pass gets rerunRequested, and onPostExecute then chains
        // another pass.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if(!taskRunning) {
                    runUploadTask();
                } else {
                    rerunRequested = true;
                }
            }
        });
    }

    /**
     * Reports 100% so the file's blocks count as complete before the item state changes.
     */
    private void finishProgress(LocalFileData lfd) {
        onUploadProgress(lfd, 100);
    }

    @Override
    public void onFileUploadDone(LocalFileData localFileData, int errorCode) {

    }

    /**
     * Maps a file's percentage onto its FileProgress entry in the work's group, matched by a tag
     * built from item index and source-path hash, then sends clamped class and work percentages.
     * Example: 8 total blocks at 50% gives 4 uploaded blocks. At 150%, 8 * 150 / 100 = 12 would be
     * capped at 8.
     */
    @Override
    public void onUploadProgress(LocalFileData localFileData, int progress) {
        if (localFileData == null
                || localFileData.getSrcFilePath() == null) {
            return;
        }
        int itemIndex = V.toInt(localFileData.getItemIndex());
        long actId = V.toLong(localFileData.getActid());
        HomeWorkSubmitData homeWorkSubmitData = getHomeWork(actId);
        if(homeWorkSubmitData == null) {
            return;
        }
        HomeWorkSubmitDataItem item = getItem(homeWorkSubmitData, itemIndex);
        if(item == null) {
            return;
        }
        LocalFileData oldLfd = FileDataUtils.createLocalFileData(item.getData());
        if(oldLfd == null || oldLfd.getSrcFilePath() == null) {
            return;
        }
        // Comparing source-path hashes skips updates where the item at this index now holds a
        // different file; equal hashes are taken as the same file.
        long uploadedSrcFileHashCode = localFileData.getSrcFilePath().hashCode();
        long oldSrcFileHashCode = oldLfd.getSrcFilePath().hashCode();
        boolean bNotify = false;
        if(oldSrcFileHashCode == uploadedSrcFileHashCode) {
            FileGroupProgress fileGroupProgress = progressHelper.getWorkProgress(homeWorkSubmitData);
            if(fileGroupProgress == null || fileGroupProgress.fileProgressList == null) {
                return;
            }
            for(FileProgress fileProgress : fileGroupProgress.fileProgressList) {
                if(!TextUtils.equals(progressHelper.getFileTag(itemIndex, uploadedSrcFileHashCode), fileProgress.fileTag)) {
                    continue;
                }
                // Multiplying before dividing keeps precision, for example 7 blocks at 50% gives
                // 350 / 100 = 3.
                long uploadedBlocks = fileProgress.totalBlocks * progress / 100L;
                if(uploadedBlocks > fileProgress.totalBlocks) {
                    uploadedBlocks = fileProgress.totalBlocks;
                }
                BTLog.i("HomeWorkUploader", "onUploadProgress: hId = " + actId + " , index = " + itemIndex + ", uploadedBlocks = " + uploadedBlocks + ", totalBlocks = " + fileProgress.totalBlocks + ", progress = " + progress);
                fileProgress.uploadedBlocks = uploadedBlocks;
                bNotify = true;
                break;
            }
        }
        if(bNotify) {
            notifyCidProgress(V.toLong(homeWorkSubmitData.getCid()));
            notifyWorkProgress(actId);
        }
    }

    /**
     * Clamps the class percentage to 1 to 99, so 0 is sent as 1 and 100 or more as 99.
     */
    private void notifyCidProgress(long cId) {
        int cidProgress = progressHelper.calculateCidProgress(cId);
        if (cidProgress >= 100) {
            cidProgress = 99;
        }
        if (cidProgress < 1) {
            cidProgress = 1;
        }

        sendProgressMessage(cidProgress, cId, false);
        AbsActivityUploader.logActivityUpload("notifyCidProgress = " + cId + " " + cidProgress);
    }
    private void notifyWorkProgress(long hId) {
        // Same 1 to 99 clamping for a single work, sent with isWork true so the message carries
        // the work's ids.
        int workProgress = progressHelper.calculateWorkProgress(hId);
        if (workProgress >= 100) {
            workProgress = 99;
        }
        if (workProgress < 1) {
            workProgress = 1;
        }
        AbsActivityUploader.logActivityUpload("notifyWorkProgress: " + hId + " " + workProgress);

        sendProgressMessage(workProgress, hId, true);
    }

    /**
     * Moves the work from uploadWorks to uploadingWorks and posts a copy of it to the homework
     * submit endpoint. Without a network the work is marked 3, persisted and announced at once,
     * and no request is sent. onResponse updates the database: the server copy is inserted with
     * state -1 and the local row is deleted. afterResponse updates the class manager and fills the
     * result bundle.
     */
    private void submitWork(final HomeWorkSubmitData work) {
        synchronized (lock) {
            uploadWorks.remove(work);
            if (uploadingWorks == null) {
                uploadingWorks = new ArrayList<>();
            }
            // The contains check keeps a resubmitted work from appearing twice.
            if(!uploadingWorks.contains(work)) {
                uploadingWorks.add(work);
            }
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int cmdId, int errorCode, Object responseObj) {
                synchronized (lock) {
                    if (errorCode == 0) {
                        HomeWorkSubmitDataRes homeWorkSubmitDataRes = (HomeWorkSubmitDataRes) responseObj;
                        if (homeWorkSubmitDataRes != null && homeWorkSubmitDataRes.getData() != null) {
                            homeWorkSubmitDataRes.getData().setLocal(-1);
                            HomeWorkSubmitDataDao.Instance().insert(homeWorkSubmitDataRes.getData());
                            HomeWorkSubmitDataDao.Instance().deleteAt(work);
                            BTEngine.singleton().getLitClassMgr().updateActivityInDb(
                                    work.getCid() == null ? 0: work.getCid(),
                                    work.getActid() == null ? 0 : work.getActid());
                        }
                    } else {
                        // A failed submit marks the work 3 and persists it. It stays in
                        // uploadingWorks, so the merge path of loadWorkList does not queue it
                        // again.
                        if (work != null) {
                            work.setLocal(3);
                            HomeWorkSubmitDataDao.Instance().update(work);
                        }
                    }
                }
            }

            // Under lock, updates the class manager with the server result, or with the work
            // itself marked 3 on failure. The bundle gets the local id under
            // key_home_work_local_id and the server ids under key_home_work_id, cid and sid.
            @Override
            public void afterResponse(int cmdId, int errorCode, Object responseObj, Bundle bundle) {
                synchronized (lock) {
                    LitClassMgr cmgr = BTEngine.singleton().getLitClassMgr();
                    HomeWorkSubmitData res = null;
                    if(errorCode == 0) {
                        lastUploadTime = System.currentTimeMillis();
                        HomeWorkSubmitDataRes homeWorkSubmitDataRes = (HomeWorkSubmitDataRes) responseObj;
                        if (homeWorkSubmitDataRes != null) {
                            res = homeWorkSubmitDataRes.getData();
                        }
                        cmgr.updateWorkHome(work, res);
                        cmgr.updateActivityInCache(
                                work.getCid() == null ? 0 : work.getCid(),
                                work.getActid() == null ? 0 : work.getActid());
                    } else {
                        if (work != null) {
                            work.setLocal(3);
                            cmgr.updateWorkHome(work, work);
                            postHomeWorkNotification(work, false);
                        }
                    }
                    if(work != null) {
                        bundle.putLong("key_home_work_local_id", work.getHid() == null ? 0 : work.getHid());
                    }
                    if(work != null) {
                        bundle.putLong("actid", work.getActid() == null ? 0 : work.getActid());
                    }
                    if(res != null) {
                        bundle.putLong("key_home_work_id", res.getHid() == null ? 0 : res.getHid());
                    }
                    if(res != null) {
                        bundle.putLong("cid", res.getCid() == null ? 0 : res.getCid());
                    }
                    if(res != null) {
                        bundle.putLong("sid", res.getSid() == null ? 0 : res.getSid());
                    }
                }
            }
        };
        if (!BTNetWorkUtils.networkIsAvailable(context)) {
            if (work != null) {
                work.setLocal(3);
                HomeWorkSubmitDataDao.Instance().update(work);
                BTEngine.singleton().getLitClassMgr().updateWorkHome(work, work);
                postHomeWorkNotification(work, false);
            }
        } else {
            lastUploadTime = System.currentTimeMillis();
            // A copy is sent so that clearing retryCount and isEdit does not touch the queued
            // object, whose retryCount isRetryable still reads.
            HomeWorkSubmitData requestWork = copyWork(work);
            if(requestWork != null) {
                requestWork.setRetryCount(null);
                requestWork.setIsEdit(null);
            }
            lastUploadTime = System.currentTimeMillis();
            BTEngine.singleton().getCloudCommand().runPostHttps("/litclass/acti/homework/submit",
                    null,
                    requestWork,
                    HomeWorkSubmitDataRes.class,
                    listener);
        }
    }

    /**
     * Same queue move, offline handling and request as submitWork. Here onResponse swaps the
     * database row without taking lock, and lastUploadTime and the activity records are not
     * touched. On success the class manager gets the server data. The bundle always carries the
     * local work's own ids, including hid under key_home_work_id.
     */
    private void submitEditedWork(final HomeWorkSubmitData work) {
        synchronized (lock) {
            uploadWorks.remove(work);
            if (uploadingWorks == null) {
                uploadingWorks = new ArrayList<>();
            }

            if(!uploadingWorks.contains(work)) {
                uploadingWorks.add(work);
            }
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int cmdId, int errorCode, Object responseObj) {
                HomeWorkSubmitDataRes res = (HomeWorkSubmitDataRes) responseObj;
                if (errorCode == 0) {
                    if (res != null && res.getData() != null) {
                        HomeWorkSubmitDataDao.Instance().deleteAt(work);
                        res.getData().setLocal(-1);
                        HomeWorkSubmitDataDao.Instance().insert(res.getData());
                    }
                } else {
                    if (work != null) {
                        work.setLocal(3);
                        HomeWorkSubmitDataDao.Instance().update(work);
                    }
                }
            }

            @Override
            public void afterResponse(int cmdId, int errorCode, Object responseObj, Bundle bundle) {
                synchronized (lock) {
                    HomeWorkSubmitDataRes res = (HomeWorkSubmitDataRes) responseObj;
                    LitClassMgr cmgr = BTEngine.singleton().getLitClassMgr();
                    if(errorCode == 0) {
                        HomeWorkSubmitData resData = res.getData();
                        cmgr.updateWorkHome(work, resData);
                    } else {
                        if (work != null) {
                            work.setLocal(3);
                            cmgr.updateWorkHome(work, work);
                            postHomeWorkNotification(work, false);
                        }
                    }
                    if(work != null) {
                        bundle.putLong("key_home_work_id", work.getHid() == null ? 0 : work.getHid());
                    }
                    if(work != null) {
                        bundle.putLong("cid", work.getCid() == null ? 0 : work.getCid());
                    }
                    if(work != null) {
                        bundle.putLong("actid", work.getActid() == null ? 0 : work.getActid());
                    }
                    if(work != null) {
                        bundle.putLong("sid", work.getSid() == null ? 0 : work.getSid());
                    }
                }
            }
        };
        if (!BTNetWorkUtils.networkIsAvailable(context)) {
            if (work != null) {
                work.setLocal(3);
                HomeWorkSubmitDataDao.Instance().update(work);
                BTEngine.singleton().getLitClassMgr().updateWorkHome(work, work);
                postHomeWorkNotification(work, false);
            }
        } else {
            HomeWorkSubmitData requestWork = copyWork(work);
            if(requestWork != null) {
                requestWork.setRetryCount(null);
                requestWork.setIsEdit(null);
            }
            BTEngine.singleton().getCloudCommand().runPostHttps("/litclass/acti/homework/submit",
                    null,
                    requestWork,
                    HomeWorkSubmitDataRes.class,
                    listener);
        }
    }

    /**
     * Makes a deep copy by a Gson round trip; returns null if serialization or parsing throws.
     */
    private HomeWorkSubmitData copyWork(HomeWorkSubmitData work) {
        if (work != null) {
            Gson gson = GsonUtil.createGson();
            try {
                String json = gson.toJson(work);
                HomeWorkSubmitData copy = gson.fromJson(json,
                        HomeWorkSubmitData.class);
                return copy;
            } catch (Exception e) {

            }
        }
        return null;
    }

    /**
     * With the app in the foreground and isToppingCancel true, MSG_WORK_UPLOAD_CREATE_TEMP_FAIL is
     * sent to the looper. Otherwise a failure notification with id 1000 is shown. uploadFile
     * passes true when the temp file cannot be created or ends up empty, and false when the copy
     * itself fails.
     */
    private void notifyTempFileFailure(final HomeWorkSubmitData work, final boolean isToppingCancel) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                final Message message = Message.obtain();
                message.arg1 = 0;
                if (AppUtils.isAppResume(context) && isToppingCancel) {
                    BTEngine.singleton().getMessageLooper().sendMessage(MSG_WORK_UPLOAD_CREATE_TEMP_FAIL, message);
                } else {
                    String message_create_temp_file = context.getResources().getString(R.string.str_act_create_temp_file_fail);
                    BTEngine.singleton().getNotifyMgr().showUploadFailNotification(context, 1000, message_create_temp_file, 0, true);
                }
            }
        });
    }

    /**
     * Reads ids and status into finals now, since the work may change before the Runnable runs;
     * null fields become 0. On uiHandler it updates the class manager's homework status and
     * broadcasts MSG_WORK_UPLOAD, adding update_invite_bar when asked to.
     */
    public void postHomeWorkNotification(HomeWorkSubmitData work,
                                     boolean updateInviteBar) {
        if (work == null)
            return;
        final long cid = work.getCid() == null ? 0 : work.getCid();
        final long actid = work.getActid() == null ? 0 : work.getActid();
        final int status = work.getLocal() == null ? 0 : work.getLocal();
        final long sid = work.getSid() == null ? 0 : work.getSid();
        final long hid = work.getHid() == null ? 0 : work.getHid();
        final boolean anotherUpdateInviteBar = updateInviteBar;
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                BTEngine.singleton().getLitClassMgr().updateHomeWorkStatus(cid, actid, sid, hid, status);
                final Message message = Message.obtain();
                message.arg1 = 0;
                Bundle data = message.getData();
                data.putLong("actid", actid);data.putInt("status", status);
                data.putLong("key_home_work_id", hid);
                data.putLong("cid", cid);
                data.putLong("sid", sid);
                if (anotherUpdateInviteBar) {
                    data.putBoolean("update_invite_bar", true);
                }
                BTEngine.singleton().getMessageLooper().sendMessage(MSG_WORK_UPLOAD, message);
            }
        });
    }

    /**
     * Puts the edited object in place of the queued one at the same position, keeping queue order;
     * a work that is not queued is ignored. Its progress group is dropped, so restoreWorkProgress
     * rebuilds it from the new items on the next pass.
     */
    public void updateHomeWorkAfterEditDone(HomeWorkSubmitData work) {
        if(work == null || work.getHid() == null) {
            return;
        }
        progressHelper.removeWorkProgress(V.toLong(work.getHid()));
        long hid = work.getHid();
        synchronized (lock) {
            if(uploadWorks != null) {
                for(int i = 0; i < uploadWorks.size(); i++) {
                    HomeWorkSubmitData workInList = uploadWorks.get(i);
                    if(workInList != null && workInList.getHid() != null && workInList.getHid() == hid) {
                        uploadWorks.set(i, work);
                        return;
                    }
                }
            }
        }
    }

    /**
     * For a work, the ids come from the queued work and the message is
     * MSG_WORK_UPLOAD_PROGRESS_PRE_ACT. For a class id, MSG_WORK_UPLOAD_PROGRESS carries only cid.
     * The lookup happens on uiHandler's thread when the Runnable runs.
     */
    private void sendProgressMessage(final int progress,
                                     final long itemId,
                                     final boolean isWork) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                String todo = "";
                Message message = Message.obtain();
                Bundle b = message.getData();
                b.putInt("upload_progress", progress);
                if (isWork) {
                    HomeWorkSubmitData workToUpload = findWorkInList(itemId);
                    if (workToUpload != null) {
                        long cid = workToUpload.getCid() == null ? 0 : workToUpload.getCid();
                        // The local named hid holds the work's actid, and it is sent under actid;
                        // the work's own id goes under key_home_work_id.
                        long hid = workToUpload.getActid() == null ? 0 : workToUpload.getActid();
                        long sid = workToUpload.getSid() == null ? 0 : workToUpload.getSid();
                        b.putLong("key_home_work_id", itemId);
                        b.putLong("actid", hid);
                        b.putLong("cid", cid);
                        b.putLong("sid", sid);
                        todo = MSG_WORK_UPLOAD_PROGRESS_PRE_ACT;
                    }
                } else {
                    b.putLong("cid", itemId);
                    todo = MSG_WORK_UPLOAD_PROGRESS;
                }

                BTEngine.singleton().getMessageLooper()
                        .sendMessage(todo, message);
            }
        });
    }

    /**
     * Applies the same failure bookkeeping as the error branch of onFileUploadDone, except that
     * the item's data is left unchanged and no new pass is scheduled.
     */
    private void markUploadFailed(LocalFileData lfd) {
        synchronized (lock) {
            HomeWorkSubmitData work = findWorkInList(lfd.getActid());
            if (work != null) {
                HomeWorkSubmitDataItem item = getItem(work, lfd.getItemIndex());
                if (item != null) {
                    item.setLocal(3);
                    if (work.getLocal() == null
                            || work.getLocal() != 5) {
                        work.setLocal(3);
                        HomeWorkSubmitDataDao.Instance().update(work);
                    }

                    if (!hasPendingItems(work)) {
                        uploadWorks.remove(work);
                        if (uploadingWorks != null) {
                            uploadingWorks.remove(work);
                        }

                        if (work.getLocal() != null && work.getLocal() == 5) {
                            postHomeWorkNotification(work, true);
                        } else {
                            postHomeWorkNotification(work, false);
                        }
                    }
                }
            }
        }
    }

    /**
     * With -3, allItemsDone ignores the item and removeInvalidItems drops it before submission;
     * the file at getFilePath is deleted as well.
     */
    private void markItemRemoved(LocalFileData lfd) {
        synchronized (lock) {
            HomeWorkSubmitData work = findWorkInList(lfd.getActid());
            if (work != null) {
                HomeWorkSubmitDataItem item = getItem(work, lfd.getItemIndex());
                if (item != null) {
                    item.setLocal(-3);
                    FileUtils.deleteFile(lfd.getFilePath());
                }
            }
        }
    }

    /**
     * A subfolder of the upload cache directory. Each pass creates it if missing and deletes it
     * once the queue is empty.
     */
    private String getUploadTempPath() {
        File tmpDir = new File(FileConfig.getUploadCacheDir(), "tmp_homwwork_upload");
        return tmpDir.getAbsolutePath();
    }


    //for progress
    private void restoreWorkProgress() {
        // Builds and registers a progress group for each queued work that is not marked deleted
        // (4); runs every pass after the queue is loaded.
        synchronized (lock) {
            if (uploadWorks != null) {
                int size = uploadWorks.size();
                for (int index = 0; index < size; index++) {
                    HomeWorkSubmitData homeWorkSubmitData = uploadWorks.get(index);
                    if (homeWorkSubmitData == null
                            || (V.toInt(homeWorkSubmitData.getLocal()) == 4)) {
                        continue;
                    }
                    FileGroupProgress workProgress = progressHelper.calculateWorkProgress(homeWorkSubmitData);
                    if (workProgress != null) {
                        progressHelper.addWorkProgress(workProgress);
                    }
                }
            }
        }

    }

    /**
     * Clears all progress groups; onPostExecute calls it once the queue is empty.
     */
    private void resetProgress() {
        if(progressHelper != null) {
            progressHelper.resetGroupProgress();
        }
    }

    /**
     * Same 1 to 99 clamping as notifyCidProgress, for callers that read the value directly instead
     * of waiting for messages.
     */
    public int getCidProgress(long cId) {
        int progress = progressHelper.calculateCidProgress(cId);
        if (progress >= 100) {
            progress = 99;
        }
        if (progress < 1) {
            progress = 1;
        }
        return progress;
    }

    /**
     * Same 1 to 99 clamping as notifyWorkProgress, computed from the work's registered progress
     * group.
     */
    public int getWorkProgress(long hId) {
        int progress = progressHelper.calculateWorkProgress(hId);
        if (progress >= 100) {
            progress = 99;
        }
        if (progress < 1) {
            progress = 1;
        }
        return progress;
    }
}
