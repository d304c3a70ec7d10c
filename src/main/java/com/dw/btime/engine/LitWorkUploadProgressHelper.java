/*
 * Builds and tracks upload progress for a homework submission, treating the submission as one
 * group keyed by its hid, with its cid as the module. calculateWorkProgress turns each typed item
 * into a FileProgress whose block count comes from the file size, and marks items that are not
 * local as fully uploaded. The other methods pass the group, the hid or the cid to the inherited
 * progress helpers.
 */
package com.dw.btime.engine;

import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.config.upload.progress.FileGroupProgress;
import com.dw.btime.config.upload.progress.FileProgress;
import com.dw.btime.config.upload.progress.FileUploadProgressHelper;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.litclass.HomeWorkSubmitData;
import com.dw.btime.dto.litclass.HomeWorkSubmitDataItem;
import com.dw.btime.util.FileDataUtils;
import com.dw.core.utils.V;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LitWorkUploadProgressHelper extends FileUploadProgressHelper {
    /**
     * Returns null for a null submission or a null item list. Items with no type are skipped, but
     * the loop index is still passed on, so each tag reflects the item's position in the original
     * list.
     */
    public FileGroupProgress calculateWorkProgress(HomeWorkSubmitData data) {
        if (data == null) {
            return null;
        }
        long hid;
        Long id = data.getHid();
        hid = V.toLong(id);
        Long cid = data.getCid();
        long scid = V.toLong(cid);

        List<HomeWorkSubmitDataItem> items = data.getItemList();
        if (items == null) {
            return null;
        }
        FileGroupProgress groupProgress = new FileGroupProgress();
        groupProgress.groupId = hid;
        groupProgress.moduleId = scid;
        groupProgress.fileProgressList = new ArrayList<FileProgress>();
        FileProgress fileProgress;
        for (int i = 0; i < items.size(); i++) {
            HomeWorkSubmitDataItem item = items.get(i);
            if (item == null || item.getType() == null) {
                continue;
            }
            fileProgress = buildFileProgress(item, i);
            if (fileProgress != null) {
                groupProgress.fileProgressList.add(fileProgress);
            }
        }
        return groupProgress;
    }

    /**
     * Size comes from one of three places: for items not marked local, the parsed server FileData;
     * for local videos, an estimate from the clip length; for local type 0 or 2 items, the file on
     * disk. Any other type gets size 0.
     */
    private FileProgress buildFileProgress(HomeWorkSubmitDataItem item, int index) {
        if (item == null || item.getType() == null) {
            return null;
        }
        FileProgress fileProgress = new FileProgress();
        long srcFilePath;
        long uploadedBlock = 0;
        long totalBlock;
        long size = 0;
        int type = item.getType();
        if (type == 1) {
            // video: size is estimated from the clip duration
            if (item.getLocal() == null || item.getLocal() == 0) {
                FileData data = FileDataUtils.createFileData(item.getData());
                uploadedBlock = 1;
                if (data != null) {
                    size = V.toLong(data.getSize());
                }
                srcFilePath = 0;
            } else {
                LocalFileData lfd = FileDataUtils.createLocalFileData(item.getData());
                if (lfd != null) {
                    // The hash code of the path identifies the file in its tag; with no path it is
                    // 0.
                    srcFilePath = lfd.getSrcFilePath() != null ? lfd.getSrcFilePath().hashCode() : 0;

                    long duration = V.toInt(lfd.getDuration());
                    long s = V.toInt(lfd.getVideoStartPos());
                    long e = V.toInt(lfd.getVideoEndPos());
                    // The trimmed length is end minus start, e.g. 2000 and 5000 give 3000; when
                    // that is not positive, the full duration is used.
                    long clipSize = e - s;
                    size = getVideoFileLen(clipSize > 0 ? clipSize : duration);
                } else {
                    srcFilePath = 0;
                }
            }

        } else if (type == 0 || type == 2) {
            if (item.getLocal() == null || item.getLocal() == 0) {
                FileData data = FileDataUtils.createFileData(item.getData());
                uploadedBlock = 1;
                if (data != null) {
                    size = V.toLong(data.getSize());
                }
                srcFilePath = 0;
            } else {
                LocalFileData lfd = FileDataUtils.createLocalFileData(item.getData());
                if (lfd != null && lfd.getSrcFilePath() != null) {
                    srcFilePath = lfd.getSrcFilePath().hashCode();
                    try {
                        // File.length returns 0 for a missing file, so such an item gets size 0.
                        size = new File(lfd.getSrcFilePath()).length();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    srcFilePath = 0;
                }
            }
        } else {
            srcFilePath = 0;
        }
        totalBlock = getBlocksWithLen(size);
        fileProgress.totalBlocks = totalBlock;
        fileProgress.fileTag = getFileTag(index, srcFilePath);
        // Items that are not local have their uploaded blocks set equal to the total, so they
        // count as complete.
        if (uploadedBlock != 0) {
            fileProgress.uploadedBlocks = totalBlock;
        }
        return fileProgress;
    }

    /**
     * 获取进度
     * @param workSubmitData
     * @return
     */
    public FileGroupProgress getWorkProgress(HomeWorkSubmitData workSubmitData) {
        if (workSubmitData == null) {
            return null;
        }
        long groupId;
        Long id = workSubmitData.getHid();
        groupId = V.toLong(id);
        Long cidStr = workSubmitData.getCid();
        long cid = V.toLong(cidStr);
        // Looks up the group already registered under the submission's cid and hid.
        return getGroupProgress(cid, groupId);
    }

    /**
     * 添加进度
     * @param workProgress
     */
    public void addWorkProgress(FileGroupProgress workProgress) {
        addGroupProgress(workProgress);
    }

    /**
     * 移除进度
     * @param hid
     */
    public void removeWorkProgress(long hid) {
        removeGroupProgress(hid);
    }

    /**
     * Overload that takes the hid directly and returns the inherited group calculation for it.
     */
    public int calculateWorkProgress(long hid) {
        return calculateGroupProgress(hid);
    }


    public int calculateAllProgress() {
        return calculateAllModuleProgress();
    }

    public int calculateCidProgress(long cid) {
        return calculateModuleProgress(cid);
    }
}
