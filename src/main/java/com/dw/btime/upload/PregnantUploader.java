/*
 * Uploads the report files of locally saved prenatal care records, then posts each settled record
 * to the server as a new item or as an update. Each pass is a PrepareUploadTask run in the
 * background. It drops records at status 4, merges stored records from PrenatalCareDao into
 * careDataList, hands report files one at a time to FileUploaderPost, and submits records whose
 * reports are all settled. Results come back through onFileUploadDone, which updates the item's
 * status and then starts another pass or sets restartRequested. Most access to the shared
 * careDataList is guarded by lock.
 */
package com.dw.btime.upload;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.btime.R;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.base_library.utils.AppUtils;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.utils.FileUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.helper.FileCacheMgr;
import com.dw.btime.config.upload.FileUploadListener;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.config.video.VideoConfig;
import com.dw.btime.dto.file.FileDataRes;
import com.dw.btime.dto.pregnant.NewPrenatalCareDataRes;
import com.dw.btime.dto.pregnant.PrenatalCareData;
import com.dw.btime.dto.pregnant.PrenatalCareReportItem;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.CloudCommand;
import com.dw.btime.engine.FileUploadBaseRunnable;
import com.dw.btime.engine.FileUploaderPost;
import com.dw.btime.engine.dao.BlockUploadDBAdapter;
import com.dw.btime.module.qbb_fun.utils.DWBitmapUtils;
import com.dw.btime.parent.utils.ImageUrlUtil;
import com.dw.btime.pregnant.PregnantMgr;
import com.dw.btime.pregnant.dao.PrenatalCareDao;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.core.imageloader.OutOfMemoryException;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.V;
import com.dw.uc.dto.UserData;
import com.google.gson.Gson;
import com.dranoria.image.fundamental;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 孕期-体征数据上传
 *
 */
public class PregnantUploader implements FileUploadListener {
    public static final String MSG_CAREDATA_UPLOAD = "MSG.CAREDATA.UPLOAD";
    public static final String MSG_CAREDATA_UPLOAD_PROGRESS = "MSG.CAREDATA.UPLOAD.PROGRESS";
    public static final String MSG_CAREDATA_UPLOAD_PROGRESS_PRE_ACT = "MSG.CAREDATA.UPLOAD.PROGRESS.PRE.ACT";

    public static final String MSG_CAREDATA_UPLOAD_CREATE_TEMP_FAIL = "MSG.CAREDATA.UPLOAD.CREATE.TEMP.FAIL";
    public static final String MSG_CAREDATA_UPLOAD_FILE_NOT_EXIST = "MSG.CAREDATA.UPLOAD.FILE.NOT.EXIST";


    private Context context;
    /**
     * Queue of records being processed. It is null until the first load, and it is set back to
     * null when a pass ends after stop(). Records leave it when they are deleted, edited,
     * submitted, or finished after a failure.
     */
    private ArrayList<PrenatalCareData> careDataList;
    private FileUploaderPost fileUploader;
    /**
     * Monitor for careDataList and for the statuses of the records in it; the background pass and
     * the upload and response callbacks all take it.
     */
    private Object lock = null;
    /**
     * Set by start() and cleared once loadLocalCareData has read PrenatalCareDao, so the database
     * is only read when asked; while it is set, finishPrepare starts another pass.
     */
    private volatile boolean reloadPending = false;
    /**
     * Checked between the steps of a pass so that the pass returns early. When a pass ends with it
     * set, finishPrepare cancels the queued report uploads and discards careDataList.
     */
    private volatile boolean stopped = false;

    /**
     * True from onPreExecute until finishPrepare, so runUploadTask never overlaps passes.
     * restartRequested records a request that arrives meanwhile so that finishPrepare runs one
     * more pass; both fields are package-visible for the posted runnables.
     */
    boolean running = false;
    boolean restartRequested = false;

    public PregnantUploader(Context c) {
        this.context = c;
        BlockUploadDBAdapter.Instance(BTEngine.singleton().getContext());
        fileUploader = new FileUploaderPost();
        lock = new Object();
    }

    /**
     * Marks a queued record with status 4 so the next pass cancels its in-flight report uploads
     * and drops it. Matching is by id, so a copy with the same id works. A record not in the queue
     * only has the temp files of its local report items deleted.
     */
    public void deleteCareData(PrenatalCareData data) {
        if (data == null) {
            return;
        }
        boolean deleted = false;
        synchronized (lock) {
            if (careDataList != null) {
                for (PrenatalCareData careData : careDataList) {
                    if (careData != null && careData.getId() != null && careData.getId().longValue() == data.getId().longValue()) {
                        careData.setLocal(4);
                        deleted = true;
                        break;
                    }
                }
            }
        }

        if (!deleted) {
            List<PrenatalCareReportItem> reportList = data.getReportList();
            if (reportList != null && reportList.size() > 0) {
                for (PrenatalCareReportItem reportItem : reportList) {
                    if (reportItem != null && PregnantMgr.isLocal(reportItem)) {
                        LocalFileData file = FileDataUtils.createLocalFileData(reportItem.getData());
                        FileUploadBaseRunnable.deleteTempFile(file);
                    }
                }
            }
        }
    }

    /**
     * start the upload task 开始执行上传任务
     */
    public void start() {
        // Forces the pass to merge records saved since the last load; if a pass is already
        // running, finishPrepare sees the flag and runs again.
        reloadPending = true;
        stopped = false;
        runUploadTask();
    }


    /**
     * Forwards a network type change to the file uploader.
     */
    public void switchNetworkType() {
        fileUploader.switchNetworkType();
    }

    /**
     * Only sets the flag. Cancelling happens in finishPrepare, and only when a pass ends while the
     * flag is still set; start() clears it again.
     */
    public void stop() {
        stopped = true;
    }

    /**
     * Takes a record out of the upload flow by setting status 6 and saving it. A queued record
     * also has its in-flight report uploads cancelled and is removed from careDataList. Otherwise
     * the stored copy is used; a stored copy already at 2 is left unchanged and 108 is returned.
     * The method returns 0 after a change and 102 when nothing is stored for careId; bid is used
     * only for the database lookup.
     */
    public int requestEditLocalCareData(long bid, long careId) {
        synchronized (lock) {
            PrenatalCareData c = null;
            if (careDataList != null) {
                for (PrenatalCareData data : careDataList) {
                    if (data != null && data.getId() != null && data.getId().longValue() == careId) {
                        c = data;
                        break;
                    }
                }
                if (c != null) {
                    cancelReportUploads(c);
                    careDataList.remove(c);
                    c.setLocal(6);
                    PrenatalCareDao.Instance().updateCareData(c);
                    return 0;
                }
            }
            c = PrenatalCareDao.Instance().queryLocalCareData(bid, careId);
            if (c != null) {
                if (c.getLocal() != null && c.getLocal().intValue() == 2) {
                    return 108;
                } else {
                    c.setLocal(6);
                    PrenatalCareDao.Instance().updateCareData(c);
                    return 0;
                }
            } else {
                return 102;
            }
        }
    }

    public static final int CANCEL_FAIL_NOTI = 1;
    /**
     * Main-looper handler used to post status work to the main thread and to receive the delayed
     * CANCEL_FAIL_NOTI message that postCareDataNotification schedules.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CANCEL_FAIL_NOTI) {
                BTEngine.singleton().getNotifyMgr().cancelAll(context, 1000);
            }
        }
    };

    /**
     * Starts one PrepareUploadTask unless a pass is running. AsyncTask calls onPreExecute on the
     * calling thread inside execute, so running is already true when the next call arrives. An
     * Error thrown by execute is printed and dropped, and running stays false.
     */
    final void runUploadTask() {
        if (running) {
            return;
        }
        try {
            new PrepareUploadTask().execute(0);
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Searches again after each removal until no record at 4 remains, because removing during a
     * for-each over careDataList would throw ConcurrentModificationException. Each record is
     * removed only after its in-flight report uploads are cancelled.
     */
    private void cleanupDeletedCareData() {
        synchronized (lock) {
            if (careDataList == null) {
                return;
            }
            PrenatalCareData deledData = null;
            do {
                deledData = findDeletedCareData();
                if (deledData == null) {
                    break;
                }
                cancelReportUploads(deledData);
                careDataList.remove(deledData);
            } while (true);
        }
    }

    /**
     * Rebuilds the LocalFileData of each report at 2 with the record id as pid and the item's list
     * index, the same values nextUploadFile gave the queued file, and asks FileUploaderPost to
     * remove it.
     */
    private void cancelReportUploads(PrenatalCareData data) {
        if (data == null) {
            return;
        }
        List<PrenatalCareReportItem> reportList = data.getReportList();
        if (reportList != null && reportList.size() > 0) {
            for (PrenatalCareReportItem reportItem : reportList) {
                if (reportItem != null && reportItem.getLocal() != null && reportItem.getLocal().intValue() == 2) {
                    LocalFileData file = FileDataUtils.createLocalFileData(reportItem.getData());
                    if (file != null) {
                        file.setPid(data.getId());
                        file.setItemIndex(reportList.indexOf(reportItem));
                        fileUploader.removeFile(file);
                    }
                }
            }
        }
    }

    private PrenatalCareData findDeletedCareData() {
        PrenatalCareData ret = null;
        if (careDataList != null && careDataList.size() > 0) {
            for (PrenatalCareData data : careDataList) {
                if (data != null && data.getLocal() != null && data.getLocal().intValue() == 4) {
                    ret = data;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Fills careDataList from PrenatalCareDao, but only while reloadPending is set. If records are
     * already queued, it merges in the stored records that are not present yet. If the list is
     * null or empty, the stored list replaces it. Both paths clear reloadPending at the end.
     */
    private void loadLocalCareData() {
        synchronized (lock) {
            if (ArrayUtils.isNotEmpty(careDataList)) {
                if (reloadPending) {
                    ArrayList<PrenatalCareData> list = PrenatalCareDao.Instance().queryLocalCareDatas();
                    if (list != null) {
                        // Walking the stored list backwards and inserting each new record at the
                        // front keeps the database order. For example, stored [A, B] with both
                        // missing puts B at index 0 and then A at index 0, so the list starts A,
                        // B.
                        for (int i = list.size() - 1; i >= 0; i--) {
                            PrenatalCareData data = list.get(i);
                            if (data != null && data.getLocal() != null) {
                                // A record left at 3 goes back to 1 so this pass retries it.
                                if (data.getLocal().intValue() == 3) {
                                    data.setLocal(1);
                                }
                                PrenatalCareData dest = findCareDataById(data.getId());
                                if (dest == null) {
                                    requeueReportItems(data);
                                    careDataList.add(0, data);
                                }
                            }
                        }
                    }
                    reloadPending = false;
                }
                return;
            }
            if (!reloadPending) {
                return;
            }
            // The stored list itself becomes the queue.
            careDataList = PrenatalCareDao.Instance().queryLocalCareDatas();
            if (ArrayUtils.isNotEmpty(careDataList)) {
                // The loop runs backwards because records may be removed by index inside it.
                for (int i = careDataList.size() - 1; i >= 0; --i) {
                    PrenatalCareData data = careDataList.get(i);
                    if (data != null && data.getLocal() != null) {
                        long cid = V.toLong(data.getId());

                        // A record at 2, 3 or 6 is left out while FileUploaderPost reports an
                        // upload running for its id. Otherwise 2 and 3 become 1, 6 keeps its
                        // status, and the reports are requeued.
                        if (ArrayUtils.isAny(data.getLocal(), 2, 3, 6)) {
                            boolean removed = false;
                            if (fileUploader != null && fileUploader.hasUploadingById(cid)) {
                                careDataList.remove(i);
                                removed = true;
                            }

                            if (!removed) {
                                if (ArrayUtils.isAny(data.getLocal(), 2, 3)) {
                                    data.setLocal(1);
                                }
                                requeueReportItems(data);
                            }
                        } else {
                            requeueReportItems(data);
                        }
                    }
                }
            }
            reloadPending = false;
        }
    }

    /**
     * Sets every report item to 1 except items at 0 or -3; an item with a null status is also set
     * to 1. For example, items at 2, 3 and 0 become 1, 1 and 0.
     */
    private void requeueReportItems(PrenatalCareData data) {
        List<PrenatalCareReportItem> reportList = data.getReportList();
        if (reportList != null) {
            for (PrenatalCareReportItem reportItem : reportList) {
                if (reportItem != null) {
                    Integer local = reportItem.getLocal();
                    if ((local == null || local.intValue() != 0) &&
                            (local == null || local.intValue() != -3)) {
                        reportItem.setLocal(1);
                    }

                }
            }
        }
    }

    private void dispatchPendingFiles() {
        // Hands out one file per call until none is pending or FileUploaderPost reports its task
        // limit reached for that file. The remaining files wait for a later pass, which
        // onFileUploadDone triggers.
        LocalFileData uploadFile = nextUploadFile();
        while (uploadFile != null) {
            // Prepare the upload file
            prepareAndUploadFile(uploadFile);
            // check if reach the max task or not
            if (fileUploader.isTaskFull(uploadFile)) {
                break;
            }
            uploadFile = nextUploadFile();
        }
    }

    /**
     * Copies the source into a temp file under getUploadTempDir and queues the copy with this
     * class as listener. A missing source sets the item to -3: allReportsDone counts that as
     * settled and removeInvalidReports strips it, so the record can still be sent without it.
     * Later failures go through markUploadFailed.
     */
    private void prepareAndUploadFile(LocalFileData file) {
        String srcFilePath = file.getExistFilePath();
        if (TextUtils.isEmpty(srcFilePath)) {
            markReportItemRetryLater(file);
            return;
        } else {
            File src = new File(srcFilePath);
            if (!src.exists()) {
                markReportItemRetryLater(file);
                return;
            }
        }

        String tempDir = getUploadTempDir();
        File temp = null;
        try {
            // A video that VideoConfig marks for splitting gets the extension that ConfigUtils
            // maps for FFmpeg; any other file keeps its own type as the suffix.
            String suffix = VideoConfig.needVideoSplitter(file) ? ConfigUtils.transferExtForFFmpeg(BTFileUtils.getFileType(srcFilePath)) : BTFileUtils.getFileType(srcFilePath);
            temp = File.createTempFile("tmp", suffix, new File(tempDir));
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (temp == null) {
            markUploadFailed(file, true);
            return;
        }
        // The empty file made by createTempFile is removed, leaving only its reserved name for the
        // copy step below.
        if (temp.exists()) temp.delete();

        boolean copyResult = false;
        // Still images other than GIFs are re-encoded through DWBitmapUtils.copyPhoto with the
        // user's screen name, or an empty name when there is no user data. Other files are clipped
        // or copied as they are.
        if (BTFileUtils.getMediaType(srcFilePath) == 1 && !FileDataUtils.isGIF(srcFilePath)) {
            try {
                UserData userData = BTEngine.singleton().getUserMgr().getUserData();
                String userName = userData == null ? "" : userData.getScreenName();

                int type = fundamental.T_UNKNOWN;
                try {
                    type = fundamental.getimagefomat(srcFilePath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A HEIF source gets a new .jpg temp file as its target. If creating that file
                // throws, the temp file made earlier is used.
                if (type == fundamental.T_HEIF) {
                    try {
                        temp = File.createTempFile("tmp", ".jpg", new File(tempDir));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                copyResult = DWBitmapUtils.copyPhoto(context, srcFilePath, temp.getAbsolutePath(), 1280, 1280, 85, false, 0, 0, null, userName);
            } catch (OutOfMemoryException e) {
                e.printStackTrace();
                copyResult = false;
            }
            // A failed re-encode marks the item failed without the temp-file notification; an
            // OutOfMemoryException ends up here too.
            if (!copyResult) {
                markUploadFailed(file, false);
                return;
            }

        } else {
            if (VideoConfig.needVideoSplitter(file)) {
                copyResult = FileDataUtils.clipVideo(file, temp.getAbsolutePath());
            } else {
                copyResult = BTFileUtils.copyFile(new File(srcFilePath), temp);
            }
            if (!copyResult) {
                markUploadFailed(file, false);
                return;
            }
        }

        // A copy that produced an empty file counts as a failure and asks for the notification.
        if (temp == null || temp.length() <= 0) {
            markUploadFailed(file, true);
            return;
        }

        file.setUploadTempPath(temp.getAbsolutePath());
        // cid is the record id that nextUploadFile set as pid. bid comes from that record and
        // stays 0 if the record is no longer queued.
        long bid = 0;
        long cid = 0;
        if (file.getPid() != null) {
            cid = file.getPid();
            PrenatalCareData pcd = findCareDataById(cid);
            if (pcd != null) {
                bid = V.toLong(pcd.getBid());
            }
        }
        fileUploader.addFile(file, temp.length(), this, bid, cid, false);

    }


    /**
     * Acts only while the parent record is still queued. It marks the item failed, broadcasts the
     * record's status, and runs the temp-file failure hook with the given flag.
     */
    private void markUploadFailed(LocalFileData item, boolean needShowNotification) {
        PrenatalCareData cd;
        synchronized (lock) {
            cd = findCareDataById(item.getPid());
        }
        if (cd != null) {
            markReportItemFailed(item, false);
            postCareDataNotification(cd, false, false);
            notifyTempFileFailure(needShowNotification);
        }
    }

    /**
     * Looks only at the first report still at 1 and asks FileUploaderPost whether the task for a
     * file like it is full. A record with no report at 1 gives false.
     */
    private boolean hasFullUploadTask(PrenatalCareData data) {
        if (data != null) {
            List<PrenatalCareReportItem> reportList = data.getReportList();
            if (reportList != null) {
                for (PrenatalCareReportItem reportItem : reportList) {
                    if (reportItem != null) {
                        Integer local = reportItem.getLocal();
                        if (local != null && local.intValue() == 1) {
                            LocalFileData nextFile = FileDataUtils.createLocalFileData(reportItem.getData());
                            return fileUploader.isTaskFull(nextFile);
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the next report file to upload, or null when none is pending, and moves statuses
     * forward as it scans. Records whose next file type has a full task are skipped. Each call
     * claims at most one item.
     */
    private LocalFileData nextUploadFile() {
        LocalFileData nextFile = null;
        synchronized (lock) {
            for (PrenatalCareData data : careDataList) {
                if (data != null && !hasFullUploadTask(data)) {
                    List<PrenatalCareReportItem> reportList = data.getReportList();
                    // A record without reports has nothing to upload. At 1 it moves straight to 2
                    // so nextCareDataToSubmit can pick it up; at 5 it is only broadcast.
                    if (reportList == null) {
                        if (data.getLocal().intValue() == 1) {
                            data.setLocal(2);
                            PrenatalCareDao.Instance().updateCareData(data);
                            postCareDataNotification(data, false, true);
                        }

                        if (data.getLocal().intValue() == 5) {
                            postCareDataNotification(data, false, true);
                        }
                        continue;
                    }

                    // A record at 1 whose reports are all at 0 or -3 also moves to 2 and becomes
                    // ready to submit.
                    if (data.getLocal().intValue() == 1 && allReportsDone(data)) {
                        data.setLocal(2);
                        PrenatalCareDao.Instance().updateCareData(data);
                        postCareDataNotification(data, false, true);
                    }
                    if (data.getLocal().intValue() == 5) {
                        postCareDataNotification(data, false, true);
                    }

                    for (PrenatalCareReportItem reportItem : reportList) {
                        if (reportItem != null) {
                            Integer local = reportItem.getLocal();
                            if (local == null || local.intValue() != 1) {
                                continue;
                            }
                            // Claiming the item as 2 before returning stops the next call from
                            // handing it out again.
                            reportItem.setLocal(2);
                            if (data.getLocal().intValue() == 1) {
                                data.setLocal(2);
                                PrenatalCareDao.Instance().updateCareData(data);
                                postCareDataNotification(data, false, true);
                            }
                            nextFile = FileDataUtils.createLocalFileData(reportItem.getData());
                            if (nextFile != null) {
                                // The pid and item index are what onFileUploadDone and the mark
                                // methods use to find this item again.
                                nextFile.setActid(data.getId());
                                nextFile.setPid(data.getId());
                                nextFile.setItemIndex(reportList.indexOf(reportItem));
                                nextFile.setStatus(0);
                                // The retry total counts attempts: null becomes 1, and 4 becomes
                                // 5. onFileUploadDone sets the item to -3 after a failure once the
                                // total is 20 or more.
                                int retry = 0;
                                if (nextFile.getUploadRetriesInAll() != null) {
                                    retry = nextFile.getUploadRetriesInAll().intValue();
                                }
                                nextFile.setUploadRetriesInAll(Integer.valueOf(retry + 1));
                            }
                            return nextFile;
                        }
                    }
                }
            }
        }
        return nextFile;
    }

    /**
     * True while any report item is at 2, the status nextUploadFile sets when it hands a file to
     * the uploader.
     */
    private boolean hasUploadingReport(PrenatalCareData data) {
        if (data == null) {
            return false;
        }
        List<PrenatalCareReportItem> reportList = data.getReportList();
        if (reportList == null) {
            return false;
        }
        for (PrenatalCareReportItem reportItem : reportList) {
            if (reportItem != null && reportItem.getLocal() != null && reportItem.getLocal().intValue() == 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts 0 and -3 as settled and skips items, or statuses, that are null; a null record or
     * report list also counts as done. For example, statuses 0, -3 and null give true, while 0 and
     * 1 give false.
     */
    private boolean allReportsDone(PrenatalCareData data) {
        if (data == null) {
            return true;
        }
        List<PrenatalCareReportItem> reportList = data.getReportList();
        if (reportList == null) {
            return true;
        }
        for (PrenatalCareReportItem reportItem : reportList) {
            if (reportItem != null && reportItem.getLocal() != null) {
                if (reportItem.getLocal().intValue() != 0 &&
                        reportItem.getLocal().intValue() != -3) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Picks the first record at 2 or 5 whose reports are all settled, and strips its -3 reports
     * before returning it, so the request leaves out items that were given up on.
     */
    private PrenatalCareData nextCareDataToSubmit() {
        PrenatalCareData data = null;
        synchronized (lock) {
            for (PrenatalCareData d : careDataList) {
                if (d != null && (d.getLocal().intValue() == 2 || d.getLocal().intValue() == 5) &&
                        allReportsDone(d)) {
                    data = d;
                    break;
                }
            }
            if (data != null) {
                removeInvalidReports(data);
            }
        }
        return data;
    }

    /**
     * Records at 5 go to the update endpoint and all others to the add endpoint. The loop ends
     * because both post methods first remove the record from careDataList; without that removal,
     * nextCareDataToSubmit would keep returning the same record.
     */
    private void submitCareData() {
        PrenatalCareData data = nextCareDataToSubmit();
        while (data != null) {
            if (data.getLocal() != null && data.getLocal().intValue() == 5) {
                postCareDataUpdate(data);
            } else {
                postNewCareData(data);
            }
            data = nextCareDataToSubmit();
        }
    }

    /**
     * Removes -3 items by index from the end so the indexes still to visit stay valid; it returns
     * the same record.
     */
    private PrenatalCareData removeInvalidReports(PrenatalCareData data) {
        if (data == null) {
            return null;
        }
        List<PrenatalCareReportItem> reportList = data.getReportList();
        if (reportList != null) {
            for (int i = reportList.size() - 1; i >= 0; --i) {
                PrenatalCareReportItem item = reportList.get(i);
                if (item != null && item.getLocal() != null && item.getLocal().intValue() == -3) {
                    reportList.remove(i);
                }
            }
        }
        return data;
    }

    /**
     * Sends a record to the add endpoint. The record leaves careDataList first, so after a failure
     * it is only retried once a later reload reads it back from the database at 3.
     */
    private void postNewCareData(final PrenatalCareData data) {
        synchronized (lock) {
            careDataList.remove(data);
        }

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int rc, Object response) {
                synchronized (lock) {
                    // On success, the server copy is stored at 0 and the local record is deleted;
                    // on failure, the local record is saved at 3.
                    if (rc == 0) {
                        NewPrenatalCareDataRes res = (NewPrenatalCareDataRes) response;
                        if (res != null && res.getData() != null) {
                            res.getData().setLocal(0);
                            PrenatalCareDao.Instance().insertCareData(res.getData());
                            PrenatalCareDao.Instance().deleteCareData(data);
                        }
                    } else {
                        if (data != null) {
                            data.setLocal(3);
                            PrenatalCareDao.Instance().updateCareData(data);
                        }
                    }
                }
            }

            // Passes the outcome to PregnantMgr and fills valueBundle: lcareid is the local id,
            // and on success careid and bid come from the server copy. A failure also broadcasts
            // the record at 3.
            @Override
            public void afterResponse(int id, int rc, Object response, Bundle valueBundle) {
                synchronized (lock) {
                    PregnantMgr mgr = PregnantMgr.getInstance();
                    PrenatalCareData out = null;
                    if (rc == 0) {
                        NewPrenatalCareDataRes res = (NewPrenatalCareDataRes) response;
                        if (res != null) {
                            out = res.getData();
                        }
                        mgr.updateCareData(data, out);
                    } else {
                        if (data != null) {
                            data.setLocal(3);
                            mgr.updateCareData(data, data);
                            postCareDataNotification(data, false, true);
                        }
                    }
                    if (data != null) {
                        valueBundle.putLong("lcareid", data.getId());
                    }
                    if (out != null) {
                        valueBundle.putLong("careid", out.getId());
                    }
                    if (out != null) {
                        valueBundle.putLong("bid", out.getBid());
                    }
                }
            }
        };
        // Without a network, no request is made and the record is handled as a failure at once.
        if (!DWNetWorkUtils.networkIsAvailable(context)) {
            if (data != null) {
                data.setLocal(3);
                PrenatalCareDao.Instance().updateCareData(data);
                PregnantMgr mgr = PregnantMgr.getInstance();
                mgr.updateCareData(data, data);
                postCareDataNotification(data, false, true);
            }
            return;
        }
        BTEngine.singleton().getCloudCommand().runPostHttps("/pregnant/baby/item/add", null, data, NewPrenatalCareDataRes.class, listener);
    }


    /**
     * Follows the same flow as postNewCareData but uses the update endpoint. Here the failure path
     * passes null to PregnantMgr.updateCareData instead of the record.
     */
    private void postCareDataUpdate(final PrenatalCareData data) {
        synchronized (lock) {
            careDataList.remove(data);
        }

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int rc, Object response) {
                NewPrenatalCareDataRes res = (NewPrenatalCareDataRes) response;
                if (rc == 0) {
                    if (res != null && res.getData() != null) {
                        // The local record is deleted before the server copy is inserted at 0.
                        PrenatalCareDao.Instance().deleteCareData(data);
                        res.getData().setLocal(0);
                        PrenatalCareDao.Instance().insertCareData(res.getData());
                    }
                } else {
                    if (data != null) {
                        data.setLocal(3);
                        PrenatalCareDao.Instance().updateCareData(data);
                    }
                }
            }

            @Override
            public void afterResponse(int id, int rc, Object response, Bundle valueBundle) {
                synchronized (lock) {
                    PregnantMgr mgr = PregnantMgr.getInstance();
                    PrenatalCareData out = null;
                    if (rc == 0) {
                        NewPrenatalCareDataRes res = (NewPrenatalCareDataRes) response;
                        if (res != null) {
                            out = res.getData();
                        }
                        mgr.updateCareData(data, out);
                    } else {
                        if (data != null) {
                            data.setLocal(3);
                            mgr.updateCareData(data, null);
                            postCareDataNotification(data, false, true);
                        }
                    }
                    if (data != null) {
                        valueBundle.putLong("lcareid", data.getId());
                    }
                    if (out != null) {
                        valueBundle.putLong("careid", out.getId());
                    }
                    if (out != null) {
                        valueBundle.putLong("bid", out.getBid());
                    }
                }
            }
        };
        if (!DWNetWorkUtils.networkIsAvailable(context)) {
            if (data != null) {
                data.setLocal(3);
                PrenatalCareDao.Instance().updateCareData(data);
                PregnantMgr mgr = PregnantMgr.getInstance();
                mgr.updateCareData(data, data);
                postCareDataNotification(data, false, true);
            }
            return;
        }
        BTEngine.singleton().getCloudCommand().runPostHttps("/pregnant/baby/data/update", null, data, NewPrenatalCareDataRes.class, listener);
    }

    /**
     * On the main thread, sends MSG_CAREDATA_UPLOAD_CREATE_TEMP_FAIL only when the app is in the
     * foreground and the caller asked for the notification.
     */
    private void notifyTempFileFailure(final boolean needShowNotification) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.arg1 = 0;
                if (AppUtils.isAppResume(context) && needShowNotification) {
                    BTEngine.singleton().getMessageLooper().sendMessage(MSG_CAREDATA_UPLOAD_CREATE_TEMP_FAIL, msg);
                } else {
                    context.getResources().getString(R.string.str_act_create_temp_file_fail);
                }
            }
        });
    }


    /**
     * Broadcasts a record's status. On the main thread it updates PregnantMgr and sends
     * MSG_CAREDATA_UPLOAD with careid and status, adding update_invite_bar when inviter is true.
     */
    public void postCareDataNotification(PrenatalCareData data, final boolean inviter, final boolean failedNotification) {
        if (data == null) {
            return;
        }
        // These values are read before posting, so the message carries the status at call time
        // even if the record changes before the runnable runs.
        final long bid = data.getBid();
        final long careid = data.getId();
        final int status = data.getLocal();
        handler.post(new Runnable() {
            @Override
            public void run() {
                PregnantMgr analysisMgr = PregnantMgr.getInstance();
                analysisMgr.updateCareDataStatus(bid, careid, status);

                Message msg = Message.obtain();
                msg.arg1 = 0;
                Bundle bundle = msg.getData();
                bundle.putLong("careid", careid);
                bundle.putInt("status", status);
                if (inviter) {
                    bundle.putBoolean("update_invite_bar", true);
                }
                BTEngine.singleton().getMessageLooper().sendMessage(MSG_CAREDATA_UPLOAD, msg);

                // When a record at 3 is broadcast with failedNotification set and the app is in
                // the foreground, CANCEL_FAIL_NOTI is scheduled 5000 ms later so the handler can
                // clear notifications through NotifyMgr.
                if (status == 3 && failedNotification) {
                    BabyData babyData = BabyDataMgr.getInstance().getBaby(bid);
                    String nickname = babyData != null ? babyData.getNickName() : "";
                    context.getResources().getString(R.string.str_act_fail_notification, nickname);
                    if (AppUtils.isAppResume(context) && handler != null) {
                        Message delMsg = handler.obtainMessage(CANCEL_FAIL_NOTI);
                        handler.sendMessageDelayed(delMsg, 5000);
                    }
                }
            }
        });

    }

    /**
     * Linear search by id that returns the first match. It takes no lock of its own and throws if
     * careDataList is null.
     */
    private PrenatalCareData findCareDataById(long id) {
        PrenatalCareData ret = null;
        for (PrenatalCareData tmp : careDataList) {
            if (tmp != null && tmp.getId() != null && tmp.getId().longValue() == id) {
                ret = tmp;
                break;
            }
        }
        return ret;
    }

    /**
     * Returns null instead of throwing when the report list is null or the index is out of range;
     * for example, index 3 on a two-item list gives null.
     */
    private PrenatalCareReportItem getReportItem(PrenatalCareData data, int index) {
        PrenatalCareReportItem reportItem = null;
        try {
            reportItem = data.getReportList().get(index);
        } catch (Exception e) {
            return null;
        }
        return reportItem;
    }

    @Override
    public void onUploadProgress(LocalFileData pb, int progress) {

    }

    /**
     * Result callback from FileUploaderPost for a file queued by prepareAndUploadFile. Under lock,
     * it finds the report item by pid and item index and records success or failure; if the record
     * is no longer queued, only the temp file is deleted. It then posts a runnable that starts
     * another pass or requests one, so the next file and any ready submission follow.
     */
    @Override
    public void onFileUploadDone(LocalFileData file, FileDataRes result, String destFilePath) {
        final Gson gson = GsonUtil.createGson();
        synchronized (lock) {
            PrenatalCareData data = findCareDataById(file.getPid());
            if (data != null) {
                int index = file.getItemIndex();
                PrenatalCareReportItem nextOne = getReportItem(data, index);
                if (nextOne != null) {
                    if (result != null && result.getRc() == 0) {
                        String fileData = gson.toJson(result.getFileData());
                        String[] paths = null;
                        // A non-GIF image takes the large-image URL paths and deletes the file at
                        // getFilePath. Any other file takes the plain file paths. A video also
                        // deletes its source when that source lies in the video cache directory,
                        // and a GIF deletes the file at getFilePath.
                        if (BTFileUtils.getMediaType(file.getUploadTempPath()) == 1 && !FileDataUtils.isGIF(file.getUploadTempPath())) {
                            paths = ImageUrlUtil.getLargeImageUrl(result.getFileData());
                            FileUtils.deleteFile(file.getFilePath());
                        } else {
                            paths = ImageUrlUtil.getFileUrl(result.getFileData());
                            if (BTFileUtils.getMediaType(file.getUploadTempPath()) == 3) {
                                String srcPath = file.getSrcFilePath();
                                if (!TextUtils.isEmpty(srcPath) && srcPath.startsWith(FileConfig.getVideoCacheDir())) {
                                    File src = new File(srcPath);
                                    src.delete();
                                }
                            } else if (FileDataUtils.isGIF(file.getUploadTempPath())) {
                                FileUtils.deleteFile(file.getFilePath());
                            }
                        }
                        // The uploaded copy is renamed to the second path from ImageUrlUtil and
                        // registered with FileCacheMgr; that copy is destFilePath when given and
                        // the temp file otherwise.
                        if (paths != null) {
                            File temp = null;
                            if (!TextUtils.isEmpty(destFilePath)) {
                                temp = new File(destFilePath);
                            } else {
                                temp = new File(file.getUploadTempPath());
                            }
                            temp.renameTo(new File(paths[1]));
                            FileCacheMgr.Instance().addFile(paths[1]);
                        }
                        // The item now holds the server's file data as JSON with status 0, and the
                        // record is saved.
                        nextOne.setData(fileData);
                        nextOne.setLocal(0);

                        PrenatalCareDao.Instance().updateCareData(data);
                        // done all uploads of the care data
                        if (data.getLocal().intValue() == 3 && !hasUploadingReport(data)) {
                            // A record that failed earlier is dropped and broadcast only once none
                            // of its reports is still at 2.
                            careDataList.remove(data);
                            postCareDataNotification(data, false, true);
                        }
                    } else {
                        // After 20 or more attempts the item goes to -3 and is stripped at
                        // submission. Otherwise it goes to 3, which requeueReportItems turns back
                        // into 1 on a later reload. For example, a total of 19 gives 3 and a total
                        // of 20 gives -3.
                        if (V.toInt(file.getUploadRetriesInAll()) >= 20) {
                            nextOne.setLocal(-3);
                        } else {
                            nextOne.setLocal(3);
                        }
                        // The failed file, including its retry total, is saved as the item's data
                        // in place of server data.
                        try {
                            nextOne.setData(gson.toJson(file));
                        } catch (Exception ignored) {
                        }
                        // A record at 5 keeps its status; any other record is saved at 3.
                        if (canBeSubmitted(data)) {
                            data.setLocal(3);
                            PrenatalCareDao.Instance().updateCareData(data);
                        }
                        FileUtils.deleteFile(file.getUploadTempPath());
                        // Once no report is still at 2, the record leaves the queue and is
                        // broadcast; a record at 5 is broadcast with update_invite_bar set.
                        if (!hasUploadingReport(data)) {
                            careDataList.remove(data);
                            if (canBeSubmitted(data)) {
                                postCareDataNotification(data, false, true);
                            } else {
                                postCareDataNotification(data, true, true);
                            }
                        }
                    }
                }
            } else {
                FileUtils.deleteFile(file.getUploadTempPath());
            }
        }
        // Runs on the main thread, where onPreExecute and finishPrepare also change running. If a
        // pass is in progress, the request is stored so finishPrepare runs another pass.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!running) {
                    runUploadTask();
                } else {
                    restartRequested = true;
                }
            }
        });
    }

    /**
     * Returns false only for status 5; a null status gives true. The failure paths use it to keep
     * a record at 5 instead of moving it to 3.
     */
    private boolean canBeSubmitted(PrenatalCareData data) {
        if (data.getLocal() != null && data.getLocal().intValue() == 5) {
            return false;
        }
        return true;
    }

    /**
     * Sets the item to 3 and, unless the record is at 5, saves the record at 3. Once no report is
     * still at 2, the record leaves the queue and is broadcast with the given notification flag.
     */
    private void markReportItemFailed(LocalFileData file, boolean needShowNotification) {
        synchronized (lock) {
            PrenatalCareData data = findCareDataById(file.getPid());
            if (data != null) {
                int index = file.getItemIndex();
                PrenatalCareReportItem nextOne = getReportItem(data, index);
                if (nextOne != null) {
                    nextOne.setLocal(3);
                    if (canBeSubmitted(data)) {
                        data.setLocal(3);
                        PrenatalCareDao.Instance().updateCareData(data);
                    }

                    if (!hasUploadingReport(data)) {
                        careDataList.remove(data);
                        if (canBeSubmitted(data)) {
                            postCareDataNotification(data, false, needShowNotification);
                        } else {
                            postCareDataNotification(data, true, needShowNotification);
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets the item to -3 without saving. allReportsDone then treats it as settled,
     * removeInvalidReports drops it at submission, and requeueReportItems leaves it as it is.
     */
    private void markReportItemRetryLater(LocalFileData file) {
        synchronized (lock) {
            PrenatalCareData data = findCareDataById(file.getPid());
            if (data != null) {
                int index = file.getItemIndex();
                PrenatalCareReportItem nextOne = getReportItem(data, index);
                if (nextOne != null) {
                    nextOne.setLocal(-3);
                }
            }
        }
    }

    @Override
    public void onFileUploadDone(LocalFileData file, int result) {

    }

    /**
     * Every temp copy goes into this one subdirectory, which is deleted when a pass ends with an
     * empty queue.
     */
    private String getUploadTempDir() {
        return new File(FileConfig.getUploadPregnantPath(), "tmp_pregnant_upload").getAbsolutePath();
    }

    /**
     * Runs one pass. execute is called with 0 and the pass always returns 0; its effects come only
     * from the shared fields and statuses.
     */
    class PrepareUploadTask extends AsyncTask<Object, Void, Integer> {
        @Override
        protected void onPreExecute() {
            // AsyncTask runs this on the thread that called execute, before any background work
            // starts.
            running = true;
            restartRequested = false;
        }

        @Override
        protected Integer doInBackground(Object... params) {
            // Any RuntimeException ends the pass quietly, so onPostExecute still runs and running
            // is reset.
            try {
                String tempDir = getUploadTempDir();
                File f = new File(tempDir);
                // A plain file in the way of the temp directory is replaced by a directory.
                if (f.exists()) {
                    if (f.isFile()) {
                        FileUtils.deleteFile(f.getAbsolutePath());
                        f.mkdirs();
                    }
                } else {
                    f.mkdirs();
                }
                // stopped is checked between steps so that stop() ends the pass at the next step.
                // Files are dispatched before submission, so a record that nextUploadFile moves to
                // 2 in this pass is submitted in the same pass.
                cleanupDeletedCareData();
                if (stopped) {
                    return 0;
                }
                loadLocalCareData();
                if (stopped) {
                    return 0;
                }
                dispatchPendingFiles();
                if (stopped) {
                    return 0;
                }
                submitCareData();
                // With nothing queued, the temp directory and any copies left in it are removed.
                synchronized (lock) {
                    if (careDataList == null || careDataList.size() <= 0) {
                        FileUtils.deleteFolder(f);
                    }
                }
            } catch (RuntimeException ignored) {
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            finishPrepare(result);
        }

        /**
         * After a stopped pass, the in-flight report uploads of every queued record are cancelled
         * and careDataList is set to null. The next start() therefore rebuilds the list through
         * the full-load branch of loadLocalCareData. If the pass was not stopped, a pending reload
         * or a restart requested meanwhile starts another pass at once.
         */
        protected void finishPrepare(Integer result) {
            if (stopped) {
                synchronized (lock) {
                    if (careDataList != null) {
                        for (PrenatalCareData data : careDataList) {
                            cancelReportUploads(data);
                        }
                        careDataList.clear();
                        careDataList = null;
                    }
                }
            }
            running = false;
            if (!stopped && (reloadPending || restartRequested)) {
                runUploadTask();
            }
        }
    }

}
