/*
 * Tracks block-based upload progress as a map from module id to group lists, each group holding
 * per-file block counts, and turns those counts into integer percentages. Groups are registered
 * with addGroupProgress and found by module and group id, or by group id alone across all modules.
 * They are dropped per module or all at once. Every access to the map runs under one lock object,
 * and the calculation methods also read block counts under it. getGroupProgressList returns the
 * stored list itself, so callers see later additions.
 */
package com.dw.btime.config.upload.progress;

import androidx.collection.LongSparseArray;

import com.dw.core.utils.ArrayUtils;

import java.util.ArrayList;
import java.util.List;

public class FileUploadProgressHelper {

    /**
     * 以module维度保存组进度列表，一个module对应多个group，一个group又会包含多个file
     */
    private LongSparseArray<List<FileGroupProgress>> moduleGroups;

    /**
     * Guards moduleGroups, which is created lazily by the first add and set back to null by
     * resetGroupProgress.
     */
    private final Object lock = new Object();

    /**
     * 获取文件大小占用的分块数（每块 256KB，至少 1 块）
     * @param fileLen
     * @return
     */
    public long getBlocksWithLen(long fileLen) {
        // Ceiling division by 256 KB (262144 bytes). For example, 600000 bytes gives 2 full blocks
        // with a remainder of 75712, so 3 blocks. A length of 0 gives 0 blocks, which is raised to
        // 1 below.
        long blocks = fileLen / 262144L;
        long moddLen = fileLen % 262144L;
        if(moddLen > 0) {
            blocks ++;
        }
        if(blocks == 0) {
            blocks = 1;
        }
        return blocks;
    }

    /**
     * 根据index和groupId获取文件标记
     * @param index
     * @param groupId
     * @return
     */
    public String getFileTag(int index, long groupId) {
        // For example, index 3 and group 1001 give "3_1001".
        return String.format("%s_%s", index, groupId);
    }

    /**
     * 移除某个模块的组信息
     * @param moduleId
     */
    public void removeGroupProgress(long moduleId) {
        synchronized (lock) {
            if(moduleGroups != null) {
                moduleGroups.remove(moduleId);
            }
        }
    }

    /**
     * 添加组的进度信息
     * @param gFp
     */
    public void addGroupProgress(FileGroupProgress gFp) {
        if(gFp == null) {
            return;
        }
        synchronized (lock) {
            if(moduleGroups == null) {
                moduleGroups = new LongSparseArray<>();
            }
            List<FileGroupProgress> groupProgressList = moduleGroups.get(gFp.moduleId);
            if(groupProgressList == null) {
                groupProgressList = new ArrayList<>();
                moduleGroups.put(gFp.moduleId, groupProgressList);
            }
            // If this module already holds a group with the same groupId, the existing object is
            // kept and the new one is discarded. The same group id can still be added under a
            // different module.
            FileGroupProgress findGroup = findGroupInList(groupProgressList, gFp.groupId);
            if(findGroup == null) {
                groupProgressList.add(gFp);
            }
        }
    }

    /**
     * Linear scan with no locking of its own; both callers already hold the lock.
     */
    private FileGroupProgress findGroupInList(List<FileGroupProgress> groupProgressList, long groupId) {
        for(FileGroupProgress temp : groupProgressList) {
            if(temp.groupId == groupId) {
                return temp;
            }
        }
        return null;
    }

    /**
     * 根据moduleId和groupId获取对应的组信息
     * @param moduleId
     * @param groupId
     * @return
     */
    public FileGroupProgress getGroupProgress(long moduleId, long groupId) {
        synchronized (lock) {
            if(moduleGroups == null) {
                return null;
            }
            List<FileGroupProgress> groupProgressList = moduleGroups.get(moduleId);
            if(groupProgressList == null) {
                return null;
            }
            for(FileGroupProgress temp : groupProgressList) {
                if(temp.groupId != groupId) {
                    continue;
                }
                return temp;
            }
            return null;
        }
    }

    /**
     * 根据groupid 获取组信息
     * @param groupId
     * @return
     */
    public FileGroupProgress getGroupProgress(long groupId) {
        // Modules are visited in LongSparseArray index order, which is ascending key order. If a
        // group id exists under several modules, the match in the lowest module id wins.
        synchronized (lock) {
            if(moduleGroups == null) {
                return null;
            }
            int size = moduleGroups.size();
            for(int index = 0; index < size; index ++) {
                List<FileGroupProgress> groupProgressList = moduleGroups.valueAt(index);
                if(groupProgressList == null) {
                    continue;
                }
                FileGroupProgress fgProgress = findGroupInList(groupProgressList, groupId);
                if(fgProgress != null) {
                    return fgProgress;
                }
            }
            return null;
        }
    }

    /**
     * 获取某个模块的组列表信息
     * @param moduleId
     * @return
     */
    public List<FileGroupProgress> getGroupProgressList(long moduleId) {
        synchronized (lock) {
            if(moduleGroups == null) {
                return null;
            }
            // Returns the live list, not a copy, so any change the caller makes alters the tracked
            // state.
            List<FileGroupProgress> gFgProgressList = moduleGroups.get(moduleId);
            return gFgProgressList;
        }
    }

    /**
     * 重置所有数据
     */
    public void resetGroupProgress() {
        synchronized (lock) {
            if(moduleGroups != null) {
                // After a reset, the next addGroupProgress builds a fresh map.
                moduleGroups.clear();
                moduleGroups = null;
            }
        }
    }

    /**
     * 计算组的进度
     * @param groups
     */
    public int calculateProgress(List<FileGroupProgress> groups) {
        // A null or empty list reports 0.
        if(ArrayUtils.isEmpty(groups)) {
            return 0;
        }
        long totalBlocks = 0;
        long uploadedBlocks = 0;
        synchronized (lock) {
            for (FileGroupProgress group : groups) {
                if (group == null || group.fileProgressList == null) {
                    continue;
                }
                for (FileProgress fileProgress : group.fileProgressList) {
                    totalBlocks += fileProgress.totalBlocks;
                    uploadedBlocks += fileProgress.uploadedBlocks;
                }
            }
        }
        // Multiplying before dividing keeps precision. For example, 3 uploaded of 8 total blocks
        // gives 300 / 8 = 37 after truncation. A zero total reports 0 instead of dividing by zero.
        return (totalBlocks > 0 ? (int)(uploadedBlocks * 100 / totalBlocks) : 0);
    }

    /**
     * 计算所有上传的总进度
     * @return
     */
    public int calculateAllModuleProgress() {
        // Pools every module's groups into one list, so the overall percentage is weighted by
        // block counts rather than averaged per module. The lock is released before
        // calculateProgress takes it again.
        List<FileGroupProgress> gGroups = new ArrayList<>();
        synchronized (lock) {
            if (moduleGroups == null) {
                return 0;
            }
            int gSize = moduleGroups.size();
            for (int index = 0; index < gSize; index++) {
                List<FileGroupProgress> groupProgressList = moduleGroups.valueAt(index);
                if(groupProgressList == null) {
                    continue;
                }
                gGroups.addAll(groupProgressList);
            }
        }
        return calculateProgress(gGroups);
    }

    /**
     * 计算模块进度
     * @param moduleId
     * @return
     */
    public int calculateModuleProgress(long moduleId) {
        // An unknown module yields a null list, which calculateProgress reports as 0.
        List<FileGroupProgress> groupProgressList = getGroupProgressList(moduleId);
        return calculateProgress(groupProgressList);
    }

    /**
     * 计算组上传进度
     * @param groupId
     * @return
     */
    public int calculateGroupProgress(long groupId) {
        // Same block formula as calculateProgress, applied to the one group found by id across all
        // modules.
        FileGroupProgress fgProgress = getGroupProgress(groupId);
        if(fgProgress == null || fgProgress.fileProgressList == null) {
            return 0;
        }
        long totalBlocks = 0;
        long uploadedBlocks = 0;
        synchronized (lock) {
            for (FileProgress fileProgress : fgProgress.fileProgressList) {
                totalBlocks += fileProgress.totalBlocks;
                uploadedBlocks += fileProgress.uploadedBlocks;
            }
        }
        return (totalBlocks > 0 ? (int)(uploadedBlocks * 100 / totalBlocks) : 0);
    }

    /**
     * 根据时长计算大文件的文件长度
     * @param durationMSec
     * @return
     */
    public long getVideoFileLen(long durationMSec) {
        // Estimates the size at 10 MB per minute. For example, 90000 ms is 1.5 minutes, giving
        // 15728640 bytes. The float division keeps partial minutes.
        return (long) (10 * 1024 * 1024L * (durationMSec / 60000f));
    }
}
