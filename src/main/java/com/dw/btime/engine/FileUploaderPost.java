/*
 * Chooses which upload runnable to start for a local file, limits how many run at once, and keeps
 * the launched runnables in one list guarded by lock. addFile first asks isTaskFull, which runs
 * needTransCoding. It then picks a transcoding or plain block runnable from needTransCoding, the
 * multipart switch and hasOldCompletedBlock, records it, and starts it on a new thread. Block
 * records in the older TableBlockUpload table or the newer TableBlockUploadV1 table decide whether
 * a video still needs splitting. The remove, query, splitter-stop and network methods all scan the
 * same shared list under the same lock.
 */
package com.dw.btime.engine;

import android.text.TextUtils;

import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.upload.FileUploadListener;
import com.dw.btime.config.video.VideoConfig;
import com.dw.btime.engine.dao.BlockUploadDBAdapter;
import com.dw.btime.engine.dao.FileBlock;
import com.dw.btime.engine.dao.TableBlockUpload;
import com.dw.btime.engine.dao.TableBlockUploadV1;
import com.dw.btime.engine.multipartfile.BlockFileUploadRunnableV1;
import com.dw.btime.engine.multipartfile.TransBlockFileUploadRunnableV1;
import com.dw.btime.util.BtimeSwitcher;
import com.dw.core.utils.V;

import java.util.ArrayList;
import java.util.List;

public class FileUploaderPost {

    /**
     * Every runnable addFile has launched. All reads and writes happen inside synchronized (lock),
     * and entries that are finished or cancelled are pruned only when addFile runs.
     */
    private ArrayList<FileUploadBaseRunnable> uploadTasks;
    /**
     * Cap on concurrent non-transcoding block uploads. A value of zero or less makes isTaskFull
     * fall back to 3.
     */
    public int mCustomMaxUploadTask;
    private final Object lock = new Object();

    public FileUploaderPost() {
        uploadTasks = new ArrayList<>();
    }

    public void setCustomMaxUploadTask(int count) {
        mCustomMaxUploadTask = count;
    }

    /**
     * With the multipart switch on, a file that already has blocks in the older table counts as
     * not needing transcoding, so addFile resumes it with an older-format runnable. Otherwise the
     * V1 table decides. With the switch off, only the older table is consulted.
     */
    public boolean needTransCoding(LocalFileData fileData) {
        if (BtimeSwitcher.isMultiPartFileUploadOpen()) {
            BTLog.i("MultiPartFileUpload", "needTransCoding: MultiPartFileUploadSwitch : 1");
            if (hasOldCompletedBlock(fileData)) {
                BTLog.i("MultiPartFileUpload", "needTransCoding: hasOldCompletedBlock : 1");
                return false;
            } else {
                BTLog.i("MultiPartFileUpload", "needTransCoding: hasOldCompletedBlock : 0");
                return needTransCodingV1(fileData);
            }
        } else {
            BTLog.i("MultiPartFileUpload", "needTransCoding: MultiPartFileUploadSwitch : 0");
            return needTransCodingV0(fileData);
        }
    }

    /**
     * Transcoding is needed only when the file needs splitting and its older-table record shows no
     * blocks or no last block. For example, a split video with 0 blocks gives true, while one with
     * 3 blocks including the last gives false.
     */
    private boolean needTransCodingV0(LocalFileData fileData) {
        if (fileData == null) {
            return false;
        }

        TableBlockUpload instance = TableBlockUpload.Instance();
        BlockUploadDBAdapter dbAdapter = BlockUploadDBAdapter.Instance();
        String localPathKey = fileData.getUploadTempPath();
        boolean needSplit = VideoConfig.needVideoSplitter(fileData);
        boolean blockUploadComplete = false;
        ArrayList<FileBlock> fileBlocks = instance.getFileBlocks(dbAdapter, localPathKey);
        // haveLastBlocks is queried only when blocks exist, so blockUploadComplete stays false for
        // a file with no record.
        if (needSplit && fileBlocks.size() > 0) {
            //有断点，已经分块，绝大部分已经分块的视频会在这里处理
            blockUploadComplete = instance.haveLastBlocks(dbAdapter, localPathKey);
        }
        return needSplit && (fileBlocks.size() <= 0 || !blockUploadComplete);
    }

    /**
     * Same decision as needTransCodingV0, but it reads block records from the V1 table.
     */
    private boolean needTransCodingV1(LocalFileData fileData) {
        if (fileData == null) {
            return false;
        }

        TableBlockUploadV1 instance = TableBlockUploadV1.Instance();
        BlockUploadDBAdapter dbAdapter = BlockUploadDBAdapter.Instance();
        String localPathKey = fileData.getUploadTempPath();
        boolean needSplit = VideoConfig.needVideoSplitter(fileData);
        boolean blockUploadComplete = false;
        ArrayList<FileBlock> fileBlocks = instance.getFileBlocks(dbAdapter, localPathKey);
        if (needSplit && fileBlocks.size() > 0) {
            //有断点，已经分块，绝大部分已经分块的视频会在这里处理
            blockUploadComplete = instance.haveLastBlocks(dbAdapter, localPathKey);
        }
        return needSplit && (fileBlocks.size() <= 0 || !blockUploadComplete);
    }

    /**
     * Looks for resumable progress in the older table. For a split video, blocks count only if the
     * last block is recorded. For a non-split file, any recorded block counts, so a non-split file
     * with 2 stored blocks gives true.
     */
    private boolean hasOldCompletedBlock(LocalFileData fileData) {
        if (fileData == null) {
            return false;
        }

        TableBlockUpload instance = TableBlockUpload.Instance();
        BlockUploadDBAdapter dbAdapter = BlockUploadDBAdapter.Instance();
        String localPathKey = fileData.getUploadTempPath();

        ArrayList<FileBlock> fileBlocks = instance.getFileBlocks(dbAdapter, localPathKey);
        boolean needSplit = VideoConfig.needVideoSplitter(fileData);
        boolean hasOldCompletedBlock = fileBlocks.size() > 0;
        return needSplit && hasOldCompletedBlock ? instance.haveLastBlocks(dbAdapter, localPathKey) : hasOldCompletedBlock;
    }

    /**
     * Judges fullness against the kind of runnable the file would get: transcoding uploads and
     * plain block uploads have separate limits. A null file is never considered full.
     */
    public boolean isTaskFull(LocalFileData fileData) {
        if (fileData == null) {
            return false;
        }

        int runningTasks = 0;
        if (needTransCoding(fileData)) {
            synchronized (lock) {
                runningTasks = countRunningTransTasks();
            }
            // At most one transcoding upload may run at a time.
            return runningTasks >= 1;
        } else {
            synchronized (lock) {
                runningTasks = countRunningBlockTasks();
            }
            // For example, mCustomMaxUploadTask of 0 gives a limit of 3, so a fourth block upload
            // is refused once 3 are running.
            int customMaxUploadTask = mCustomMaxUploadTask <= 0 ? 3 :
                    mCustomMaxUploadTask;
            return runningTasks >= customMaxUploadTask;
        }
    }

    /**
     * Counts both transcoding runnable versions that are running and not cancelled. Callers must
     * hold lock.
     */
    private int countRunningTransTasks() {
        int count = 0;
        for (FileUploadBaseRunnable runnable : uploadTasks) {
            if (runnable instanceof TransBlockFileUploadRunnable
                    || runnable instanceof TransBlockFileUploadRunnableV1) {
                if (runnable.isRunning() && !runnable.isCanceled())
                    count++;
            }
        }
        return count;
    }

    /**
     * Counts both plain block runnable versions that are running and not cancelled. Callers must
     * hold lock.
     */
    private int countRunningBlockTasks() {
        int count = 0;
        for (FileUploadBaseRunnable runnable : uploadTasks) {
            if (runnable instanceof BlockFileUploadRunnable
                    || runnable instanceof BlockFileUploadRunnableV1) {
                if (runnable.isRunning() && !runnable.isCanceled())
                    count++;
            }
        }
        return count;
    }

    /**
     * Returns false without creating anything when the queue for this kind of upload is full.
     * Otherwise it returns true as soon as the runnable's thread starts, not when the upload ends.
     */
    public boolean addFile(final LocalFileData fileData, long localId,
                           FileUploadListener listener, long id, long pid, boolean isIMUpload) {
        if (isTaskFull(fileData)) {
            // A refused file is logged to analytics as a cancelled upload.
            AliAnalytics.logFileUploadCancel(fileData);
            return false;//上传队列已经满了，无法继续添加
        }
        FileUploadBaseRunnable runnable = null;
        if (needTransCoding(fileData)) {
            BTLog.d("MultiPartFileUpload", "addFile===> needTransCoding : 1");
            if (BtimeSwitcher.isMultiPartFileUploadOpen()) {
                BTLog.d("MultiPartFileUpload", "addFile===> MultiPartFileUploadSwitch : 1");
                runnable = new TransBlockFileUploadRunnableV1(fileData, localId, listener, id, pid);
            } else {
                BTLog.d("MultiPartFileUpload", "addFile===> MultiPartFileUploadSwitch : 0");
                runnable = new TransBlockFileUploadRunnable(fileData, localId, listener, id, pid);
            }
        } else {
            BTLog.d("MultiPartFileUpload", "addFile===> needTransCoding : 0");
            if (BtimeSwitcher.isMultiPartFileUploadOpen()) {
                BTLog.d("MultiPartFileUpload", "addFile===> MultiPartFileUploadSwitch : 1");
                // Older-table progress is resumed with the older runnable so its stored blocks
                // stay usable. Files without it use the V1 runnable.
                if (hasOldCompletedBlock(fileData)) {
                    BTLog.d("MultiPartFileUpload", "addFile===> hasOldCompletedBlock : 1");
                    runnable = new BlockFileUploadRunnable(fileData, localId, listener, id, pid);
                } else {
                    BTLog.d("MultiPartFileUpload", "addFile===> hasOldCompletedBlock : 0");
                    runnable = new BlockFileUploadRunnableV1(fileData, localId, listener, id, pid);
                }
            } else {
                BTLog.d("MultiPartFileUpload", "addFile===> MultiPartFileUploadSwitch : 0");
                runnable = new BlockFileUploadRunnable(fileData, localId, listener, id, pid);
            }
        }

        runnable.setIMUpload(isIMUpload);
        // Adding and pruning share one lock so counting methods never see the list mid-change.
        synchronized (lock) {
            uploadTasks.add(runnable);

            //移除已经不在执行状态的任务
            List<FileUploadBaseRunnable> shouldbeRemove = new ArrayList<FileUploadBaseRunnable>();
            for (FileUploadBaseRunnable fileTask : uploadTasks) {
                if (!fileTask.isRunning() || fileTask.isCanceled())
                    shouldbeRemove.add(fileTask);
            }
            uploadTasks.removeAll(shouldbeRemove);
        }

        // Each upload gets its own new thread. Nothing here joins or tracks the thread.
        Thread thread = new Thread(runnable);
        thread.start();

        return true;
    }

    /**
     * Matches tasks by both activity id and item index. Clearing mListener before cancel stops
     * further callbacks to the caller. Resetting the task's actid to 0 keeps later actid-based
     * lookups from matching it. Block uploads of split videos have their splitter stopped, and
     * other block uploads have their temp file deleted.
     */
    public void removeFile(LocalFileData fileData) {
        if (fileData == null) {
            return;
        }
        // An unparsable actid becomes 0 and an unparsable item index becomes -1, and either value
        // skips the removal.
        long actid = V.toLong(fileData.getActid(), 0L);
        int itemIndex = V.toInt(fileData.getItemIndex(), -1);

        if (actid != 0 && itemIndex >= 0) {//大于等于0

            synchronized (lock) {
                for (FileUploadBaseRunnable runnable : uploadTasks) {
                    if (runnable.getLocalFileData().getActid() == actid &&
                            runnable.getLocalFileData().getItemIndex() == itemIndex) {
                        runnable.mListener = null;
                        runnable.getLocalFileData().setActid(0L);
                        runnable.cancel();
                        if (runnable instanceof BlockFileUploadBaseRunnable) {
                            if (VideoConfig.needVideoSplitter(fileData)) {
                                stopVideoSplitter(fileData);
                            } else {
                                FileUploadBaseRunnable.deleteTempFile(runnable.getLocalFileData());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Same as removeFile(LocalFileData), except the temp file is deleted through the overload that
     * takes true.
     */
    public void removeFileV1(LocalFileData fileData) {
        if (fileData == null) {
            return;
        }
        long actid = V.toLong(fileData.getActid(), 0L);
        int itemIndex = V.toInt(fileData.getItemIndex(), -1);

        if (actid != 0 && itemIndex >= 0) {//大于等于0

            synchronized (lock) {
                for (FileUploadBaseRunnable runnable : uploadTasks) {
                    if (runnable.getLocalFileData().getActid() == actid &&
                            runnable.getLocalFileData().getItemIndex() == itemIndex) {
                        runnable.mListener = null;
                        runnable.getLocalFileData().setActid(0L);
                        runnable.cancel();
                        if (runnable instanceof BlockFileUploadBaseRunnable) {
                            if (VideoConfig.needVideoSplitter(fileData)) {
                                stopVideoSplitter(fileData);
                            } else {
                                FileUploadBaseRunnable.deleteTempFile(runnable.getLocalFileData(), true);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Cancels every task of the activity and detaches its listener. Unlike the item-level removal,
     * it stops no splitter and deletes no temp file.
     */
    public void removeFile(long actid) {
        synchronized (lock) {
            for (FileUploadBaseRunnable runnable : uploadTasks) {
                if (runnable.getLocalFileData().getActid() == actid) {
                    runnable.mListener = null;
                    runnable.getLocalFileData().setActid(0L);
                    runnable.cancel();
                }
            }
        }
    }

    /**
     * True if any running, uncancelled task belongs to the activity. Tasks already removed have
     * actid 0, so they no longer match.
     */
    public boolean hasUploadingByActId(long actid) {
        boolean flag = false;
        synchronized (lock) {
            for (FileUploadBaseRunnable runnable : uploadTasks) {
                if (runnable.isRunning() && !runnable.isCanceled()
                        && runnable.getLocalFileData().getActid() == actid) {
                    flag = true;
                }
            }
        }
        return flag;
    }

    /**
     * The id argument is compared with each task's pid, not with its own id.
     */
    public boolean hasUploadingById(long id) {
        boolean flag = false;
        synchronized (lock) {
            for (FileUploadBaseRunnable runnable : uploadTasks) {
                if (runnable.isRunning() && !runnable.isCanceled()
                        && runnable.getLocalFileData().getPid() == id) {
                    flag = true;
                }
            }
        }
        return flag;
    }

    /**
     * Matches tasks by source file path and stops the splitter only on the two transcoding
     * runnable types. Other matches are ignored, and an empty path returns at once.
     */
    public void stopVideoSplitter(LocalFileData fileData) {
        if (fileData == null) {
            return;
        }
        String srcFilepath = fileData.getSrcFilePath();
        if (TextUtils.isEmpty(srcFilepath)) {
            return;
        }
        synchronized (lock) {
            for (FileUploadBaseRunnable runnable : uploadTasks) {
                if (srcFilepath.equals(runnable.getLocalFileData().getSrcFilePath())) {
                    if (runnable instanceof TransBlockFileUploadRunnable) {
                        ((TransBlockFileUploadRunnable) runnable).stopVideoSplitter();
                    } else if (runnable instanceof TransBlockFileUploadRunnableV1) {
                        ((TransBlockFileUploadRunnableV1) runnable).stopVideoSplitter();
                    }
                }
            }
        }
    }

    /**
     * Passes a network change to every tracked task, skipping null entries.
     */
    public void switchNetworkType() {
        synchronized (lock) {
            for (FileUploadBaseRunnable fileTask : uploadTasks) {
                if (fileTask == null) {
                    continue;
                }
                fileTask.switchNetworkType();
            }
        }
    }
}
