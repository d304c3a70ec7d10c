/*
 * Builds and tracks upload progress for class activities. calculateActProgress(Activity) turns
 * each usable item into a FileProgress whose block total comes from a byte size: the file size, or
 * for a local type 1 item a length estimated from its clipped duration. It gathers them into a
 * FileGroupProgress keyed by activity id, with the class id as module. The other public methods
 * pass those ids to the inherited group and module store, where totals are kept and computed.
 */
package com.dw.btime.engine;

import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.config.upload.progress.FileGroupProgress;
import com.dw.btime.config.upload.progress.FileProgress;
import com.dw.btime.config.upload.progress.FileUploadProgressHelper;
import com.dw.btime.dto.litclass.Activity;
import com.dw.btime.dto.litclass.ActivityItem;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.util.FileDataUtils;
import com.dw.core.utils.V;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Upload progress of class activities: one group per activity, grouped by class (cid).
 */
public class LitActivityUploadProgressHelper extends FileUploadProgressHelper {
    public LitActivityUploadProgressHelper() {
        super();
    }

    /**
     * Returns null when the activity or its item list is null; an empty list still yields a group
     * with no file entries.
     */
    public FileGroupProgress calculateActProgress(Activity act) {
        if (act == null) {
            return null;
        }
        List<ActivityItem> items = act.getItemList();
        if (items == null) {
            return null;
        }
        FileGroupProgress actPorgress = new FileGroupProgress();
        actPorgress.groupId = V.toLong(act.getActid());
        actPorgress.moduleId = V.toLong(act.getCid());
        actPorgress.fileProgressList = new ArrayList<>();
        // The item's list index, not its position among kept entries, goes into the file tag, so
        // skipped null or untyped items leave gaps in the indexes.
        for (int ind = 0; ind < items.size(); ind++) {
            ActivityItem ai = items.get(ind);
            if (ai == null) {
                continue;
            }
            if (ai.getType() == null) {
                continue;
            }
            FileProgress fileProgress = buildFileProgress(ai, ind);
            if (fileProgress != null) {
                actPorgress.fileProgressList.add(fileProgress);
            }
        }
        return actPorgress;
    }

    private FileProgress buildFileProgress(ActivityItem ai, int ind) {
        if (ai == null || ai.getType() == null) {
            return null;
        }
        // Types other than 0, 1 and 2 still get an entry, with size 0 and file id 0.
        FileProgress fileProgress = new FileProgress();
        long fileSize = 0;
        long fileId = 0;
        boolean hasFile = false;
        if (ai.getType() == 2 || ai.getType() == 0) {
            if (ai.getLocal() != null && ai.getLocal() != 0) {
                LocalFileData imgLocalData = FileDataUtils.createLocalFileData(ai.getData());
                if (imgLocalData != null) {
                    if (imgLocalData.getSrcFilePath() != null) {
                        // The file id is the hash of the local source path; items without a local
                        // path keep id 0 and are told apart only by index.
                        fileId = imgLocalData.getSrcFilePath().hashCode();
                        try {
                            // A missing file reports length 0, and a thrown exception also leaves
                            // the size at 0.
                            fileSize = (new File(imgLocalData.getSrcFilePath())).length();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                FileData fileData = FileDataUtils.createFileData(ai.getData());
                if (fileData != null) {
                    fileSize = V.toLong(fileData.getSize());
                }
                hasFile = true;
            }
        } else if (ai.getType() == 1) {
            if (ai.getLocal() != null && ai.getLocal() != 0) {
                LocalFileData localData = FileDataUtils.createLocalFileData(ai.getData());
                if (localData != null) {
                    if (localData.getSrcFilePath() != null) {
                        fileId = localData.getSrcFilePath().hashCode();
                    }
                    // Duration and clip points default to 0 when absent.
                    long oriDuration = V.toInt(localData.getDuration());
                    long cutStart = V.toInt(localData.getVideoStartPos());
                    long cutEnd = V.toInt(localData.getVideoEndPos());
                    // Start 2000 and end 5000 give a clipped length of 3000. With no clip points
                    // set, 0 minus 0 is not positive, so the original duration is used.
                    long cutDuration = cutEnd - cutStart;
                    if (cutDuration <= 0) {
                        cutDuration = oriDuration;
                    }
                    // The length is estimated from duration because a local video's output file
                    // does not exist yet.
                    fileSize = getVideoFileLen(cutDuration);
                }
            } else {
                FileData videoData = FileDataUtils.createFileData(ai.getData());
                if (videoData != null) {
                    fileSize = V.toLong(videoData.getSize());
                }
                hasFile = true;
            }
        }

        // Block count is derived from the byte size by the inherited helper, so a size of 0 gives
        // whatever it returns for an empty file.
        fileProgress.totalBlocks = getBlocksWithLen(fileSize);
        fileProgress.fileTag = getFileTag(ind, fileId);
        if (hasFile) {
            // non-local data counts as fully uploaded
            fileProgress.uploadedBlocks = fileProgress.totalBlocks;
        }
        return fileProgress;
    }

    /**
     * Reads the stored group through both the class id and the activity id; nothing is computed
     * here.
     */
    public FileGroupProgress getActProgress(Activity act) {
        if (act == null) {
            return null;
        }
        long actId = V.toLong(act.getActid());
        return getGroupProgress(V.toLong(act.getCid()),
                actId);
    }

    public void addActProgress(FileGroupProgress fileGroupProgress) {
        addGroupProgress(fileGroupProgress);
    }

    /**
     * Removal and per-activity progress use the activity id alone, while calculateCidProgress
     * aggregates all groups under one class id.
     */
    public void removeActProgress(long actId) {
        removeGroupProgress(actId);
    }

    public int calculateActProgress(long actId) {
        return calculateGroupProgress(actId);
    }

    public int calculateCidProgress(long cid) {
        return calculateModuleProgress(cid);
    }

}
