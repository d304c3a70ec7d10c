/*
 * Keeps upload task state in four MMKV key-value stores opened in multi-process mode. One store
 * holds each task's UploadTaskConfig under its decimal id, one maps a tag to a set of task ids,
 * one maps a group key to a GroupTaskConfig holding a list of task ids and a group status, and one
 * holds loose string and boolean values. Each method that touches a store calls checkMMKV first,
 * so one of the init overloads has to have run MMKV.initialize before the first store is opened.
 * Task and group ids come from in-memory counters seeded from the largest stored key. Updates are
 * read-modify-write: decode the stored record, change fields, encode it back under the same key.
 * Deleting a task removes its record, then strips its id from every tag set and group list.
 */
package com.dranoria.upload.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.dranoria.upload.config.FileBlock;
import com.dranoria.upload.config.GroupTaskConfig;
import com.dranoria.upload.config.TagTaskConfig;
import com.dranoria.upload.config.UploadTaskConfig;
import com.dranoria.upload.config.UploadTaskConfig0;
import com.dranoria.upload.utils.LogUtil;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class DataBaseManager {


    public static final String TAG = "DataBaseManager";
    /**
     * Null until checkMMKV opens them. mmkv holds task records keyed by decimal task id, mmkvTag
     * maps a tag to a TagTaskConfig, mmkvGroup maps a group key to a GroupTaskConfig, and
     * mmkvUpload holds the values under the key constants below. They are static, so every
     * instance and caller in the process shares them.
     */
    private static MMKV mmkv, mmkvTag, mmkvGroup, mmkvUpload;

    /**
     * A value of 0 means not yet seeded, and the next create call then scans the store. The
     * counters live only in memory, so after a process restart they are seeded again from the
     * stored keys.
     */
    private static long lastTaskId = 0, lastGroupId = 0;

    /**
     * These keys address single values in mmkvUpload through the instance getters and setters near
     * the end of the class.
     */
    public static final String CURRENT_SIZE = "CURRENT_SIZE";
    public static final String TOTAL_SIZE = "TOTAL_SIZE";

    public static final String TASK_QUEUE = "TASK_QUEUE";
    public static final String BLOCK_QUEUE = "BLOCK_QUEUE";
    public static final String FID_MAP = "FID_MAP";
    public static final String USER_UNBIND = "USER_UNBIND";

    /**
     * MMKV needs its root directory set before mmkvWithID is called, so this must run before any
     * other method here.
     */
    public static void init(Context context) {
        MMKV.initialize(context);
    }

    /**
     * Same as init(Context), but takes an explicit root directory path.
     */
    static void init(String rootDir) {
        MMKV.initialize(rootDir);
    }

    /**
     * MULTI_PROCESS_MODE lets separate processes of the app open the same files and see each
     * other's writes. The IDs are fixed strings, so changing one points at a different, empty
     * store.
     */
    private static void createMMKV() {
        mmkv = MMKV.mmkvWithID("qbb", MMKV.MULTI_PROCESS_MODE);
        mmkvTag = MMKV.mmkvWithID("qbbkey", MMKV.MULTI_PROCESS_MODE);
        mmkvGroup = MMKV.mmkvWithID("group", MMKV.MULTI_PROCESS_MODE);
        mmkvUpload = MMKV.mmkvWithID("upload", MMKV.MULTI_PROCESS_MODE);
    }

    /**
     * All four stores are reopened if any one of them is null. Callers therefore never open stores
     * themselves. This method is not synchronized.
     */
    private static void checkMMKV() {
        if (mmkv == null || mmkvTag == null || mmkvGroup == null || mmkvUpload == null) {
            createMMKV();
        }
    }

    /**
     * After the first call, the id just increments in memory. The first call seeds from the store
     * instead. With stored task keys "3" and "10", it returns 11, and the calls after that return
     * 12, 13 and so on. An empty store gives 1.
     */
    static synchronized long createTaskId() {
        if (lastTaskId != 0) {
            lastTaskId = lastTaskId + 1;
            return lastTaskId;
        }
        checkMMKV();
        String[] keys = mmkv.allKeys();
        if (keys == null || keys.length == 0) {
            lastTaskId = 1;
            return 1;
        }
        List<Long> list = new ArrayList<>();
        for (String key : keys) {
            // Empty keys are skipped. Every other key is read as a decimal task id.
            if (!TextUtils.isEmpty(key)) {
                list.add(Long.valueOf(key));
            }
        }
        // Taking the largest stored id plus one puts a fresh id above every task key present at
        // seeding time.
        lastTaskId = Collections.max(list) + 1;
        return lastTaskId;

    }

    /**
     * Like createTaskId, this seeds from the largest stored numeric group key plus one. With
     * stored group keys "2" and "5" the first id is 6, then 7.
     */
    static synchronized long createGroupId() {

        if (lastGroupId != 0) {
            lastGroupId = lastGroupId + 1;
            return lastGroupId;
        }

        checkMMKV();
        String[] keys = mmkvGroup.allKeys();
        if (keys == null || keys.length == 0) {
            lastGroupId = 1;
            return 1;
        }

        // Unlike createTaskId, keys that do not parse are skipped through the catch. If no key
        // parses, the maximum stays 0 and the first id is 1.
        long maxGroupId = 0;
        for (String key : keys) {
            try {
                maxGroupId = Math.max(maxGroupId, Long.parseLong(key));
            } catch (NumberFormatException ignored) {
            }
        }
        lastGroupId = maxGroupId + 1;

        return lastGroupId;
    }

    /**
     * 根据tag获取所有的任务
     *
     * @param tag 文件分组标识
     * @return 任务id集合
     */
    public static HashSet<Long> getTaskIdByTag(String tag) {
        checkMMKV();
        // decodeParcelable returns null for a tag that has no record, and the method then returns
        // null rather than an empty set.
        TagTaskConfig tagTaskConfig = mmkvTag.decodeParcelable(tag, TagTaskConfig.class);
        if (tagTaskConfig != null) {
            return tagTaskConfig.getSet();
        }

        return null;
    }

    /**
     * Adds the task id to its tag's set and creates the set on first use. A task with an empty tag
     * is not indexed by tag at all. Because the set is a HashSet, saving the same task twice
     * leaves one entry.
     */
    static void saveTaskTag(UploadTaskConfig config) {
        checkMMKV();
        String tag = config.getTag();
        if (TextUtils.isEmpty(tag)) return;
        long taskId = config.getTaskId();

        TagTaskConfig tagTaskConfig = mmkvTag.decodeParcelable(tag, TagTaskConfig.class);
        if (tagTaskConfig == null) {
            tagTaskConfig = new TagTaskConfig();
            HashSet<Long> set = new HashSet<>();
            set.add(taskId);
            tagTaskConfig.setSet(set);
        } else {
            HashSet<Long> set = tagTaskConfig.getSet();
            if (set != null) {
                set.add(taskId);
            }
        }

        mmkvTag.encode(config.getTag(), tagTaskConfig);
    }

    /**
     * Writes the whole record under its decimal id, creating the key if needed. Unlike
     * updateUploadTask, it does no merging with what is stored.
     */
    public static synchronized void saveUploadTask(UploadTaskConfig config) {
        checkMMKV();
        long taskId = config.getTaskId();
        mmkv.encode(String.valueOf(taskId), config);
    }

    /**
     * Drops the block list but keeps the rest of the record. An unknown id is a no-op.
     */
    public static synchronized void clearBlocks(long taskId) {
        checkMMKV();
        UploadTaskConfig uploadTaskConfig = mmkv.decodeParcelable(String.valueOf(taskId), UploadTaskConfig.class);
        if (uploadTaskConfig == null) {
            return;
        }
        uploadTaskConfig.setFileBlockList(null);
        mmkv.encode(String.valueOf(taskId), uploadTaskConfig);
    }

    /**
     * Only ids that already have a record are written. An unknown id returns without storing
     * anything. The incoming config wins except for the stored fields copied back below, and its
     * status is then recomputed from the blocks.
     */
    public static synchronized void updateUploadTask(UploadTaskConfig taskConfig) {
        checkMMKV();
        long taskId = taskConfig.getTaskId();
        if (mmkv.containsKey(String.valueOf(taskId))) {
            UploadTaskConfig uploadTaskConfig = mmkv.decodeParcelable(String.valueOf(taskId), UploadTaskConfig.class);
            // 将新的block 整合到原来的block里
            List<FileBlock> fileBlockList = uploadTaskConfig.getFileBlockList();

            List<FileBlock> fileBlocks = taskConfig.getFileBlockList();
            // If either block list is null, no merge happens. taskConfig is stored as given, apart
            // from the status recomputation.
            if (fileBlockList != null && fileBlocks != null) {
                List<FileBlock> fileBlockList1 = new ArrayList<>();
                // Blocks are keyed by index, so an incoming block replaces the stored block with
                // the same index. SparseArray keeps its keys in ascending order, so the merged
                // list is sorted by index. Stored indexes 0, 1, 2 plus incoming 1, 3 give 0, 1
                // (incoming), 2, 3.
                SparseArray<FileBlock> fileBlockSparseArray = new SparseArray<>();

                for (FileBlock fileBlockTemp : fileBlockList) {
                    fileBlockSparseArray.put(fileBlockTemp.getIndex(), fileBlockTemp);
                }

                for (FileBlock fileBlockTemp : fileBlocks) {
                    LogUtil.i("updateUploadTask: block save: " + fileBlockTemp.getIndex());
                    fileBlockSparseArray.put(fileBlockTemp.getIndex(), fileBlockTemp);
                }

                for (int i = 0; i < fileBlockSparseArray.size(); i++) {
                    fileBlockList1.add(fileBlockSparseArray.valueAt(i));
                }

                taskConfig.setFileBlockList(fileBlockList1);
                //以防其他地方改变uploadTag 或者uploadFileName  没有通知getAllTask 的mmkv更新
                if (!TextUtils.isEmpty(uploadTaskConfig.getUploadTag())) {
                    taskConfig.setUploadTag(uploadTaskConfig.getUploadTag());
                }
                if (!TextUtils.isEmpty(uploadTaskConfig.getUploadFileName())) {
                    taskConfig.setUploadFileName(uploadTaskConfig.getUploadFileName());
                }
                //以防 在保存的时候 进度保存不准
                if (uploadTaskConfig.getCurrentSize() > 0) {
                    // A stored positive currentSize overrides the incoming one. A stored 0 lets
                    // the caller's value stand. Stored progress itself is moved by
                    // updateBlockProgress and resetTaskProgress.
                    taskConfig.setCurrentSize(uploadTaskConfig.getCurrentSize());
                }

                // fidTime and fileData follow the same rule. A stored nonzero or nonempty value is
                // kept over the incoming one.
                if (uploadTaskConfig.getFidTime() > 0) {
                    taskConfig.setFidTime(uploadTaskConfig.getFidTime());
                }

                if (!TextUtils.isEmpty(uploadTaskConfig.getFileData())) {
                    taskConfig.setFileData(uploadTaskConfig.getFileData());
                }

                // A stored status of -3 survives the merge. setTaskStatus then leaves it alone as
                // well.
                if (uploadTaskConfig.getStatus() == -3){
                    taskConfig.setStatus(-3);
                }
                //以防status 缺失
                taskConfig.setSubStatus(uploadTaskConfig.getSubStatus());
            }
            //检查是否全部完成
            setTaskStatus(taskConfig);
            // setTaskStatus runs before this write, so the status it derives from the merged
            // blocks is what gets stored. The boolean from encode is only logged.
            boolean b = mmkv.encode(String.valueOf(taskId), taskConfig);
            LogUtil.i("updateUploadTask:  block save result --" + b);
        }
    }

    /**
     * Resolves the tag to its ids, then each id to its record. Ids whose record is gone are
     * skipped. The result is an empty list, never null. Its order follows HashSet iteration, so it
     * is not predictable.
     */
    public static List<UploadTaskConfig> getTaskConfig(String tag) {
        checkMMKV();
        List<UploadTaskConfig> list = new ArrayList<>();
        HashSet<Long> taskIdByTag = getTaskIdByTag(tag);
        if (taskIdByTag == null || taskIdByTag.size() == 0) return list;
        for (Long aLong : taskIdByTag) {
            if (aLong != null) {
                UploadTaskConfig config = getTaskConfig(aLong);
                if (config != null) {
                    list.add(config);
                }
            }
        }
        return list;
    }

    public static synchronized UploadTaskConfig getTaskConfig(long taskId) {
        // Ids of 0 or below count as no task and never reach the store.
        if (taskId <= 0) return null;
        checkMMKV();
        return mmkv.decodeParcelable(String.valueOf(taskId), UploadTaskConfig.class);
    }

    /**
     * Reading also prunes the store. Groups with status 6 or -2 are deleted, and all other groups
     * are returned. With key "1" at status 0 and key "2" at status 6, the result is [1] and key
     * "2" is removed. Keys are parsed as int, not long.
     */
    public static List<Integer> getAllGroupIds() {
        checkMMKV();
        List<Integer> list = new ArrayList<>();
        String[] allKeys = mmkvGroup.allKeys();
        if (allKeys != null) {
            for (String key : allKeys) {
                GroupTaskConfig groupTaskConfig = mmkvGroup.decodeParcelable(key, GroupTaskConfig.class);
                if (TextUtils.isEmpty(key) || groupTaskConfig == null) continue;

                if (groupTaskConfig.getStatus() != 6 && groupTaskConfig.getStatus() != -2) {
                    list.add(Integer.valueOf(key));
                }

                if (groupTaskConfig.getStatus() == 6 || groupTaskConfig.getStatus() == -2) {
                    mmkvGroup.removeValueForKey(key);
                }
            }
        }
        return list;
    }

    /**
     * Returns null, not an empty list, when the group name is empty, the group is unknown or its
     * list is null. Otherwise it keeps the group's id order and skips ids whose task record is
     * missing.
     */
    public static List<UploadTaskConfig> getGroupTaskConfigs(String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            return null;
        }
        checkMMKV();
        GroupTaskConfig groupTaskConfig = mmkvGroup.decodeParcelable(String.valueOf(groupId), GroupTaskConfig.class);
        if (groupTaskConfig == null) return null;
        List<Long> list = groupTaskConfig.getList();
        if (list == null) return null;
        List<UploadTaskConfig> configList = new ArrayList<>();

        for (Long aLong : list) {
            UploadTaskConfig uploadTaskConfig = mmkv.decodeParcelable(String.valueOf(aLong), UploadTaskConfig.class);
            if (uploadTaskConfig != null) {
                configList.add(uploadTaskConfig);
            }
        }
        return configList;
    }

    /**
     * Returns null for an empty name or an unknown group key.
     */
    public static GroupTaskConfig getGroupConfig(String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            return null;
        }
        checkMMKV();
        return mmkvGroup.decodeParcelable(String.valueOf(groupId), GroupTaskConfig.class);
    }


    /**
     * Loads every task record and migrates it by the stored version from ShutDownManager. At -1,
     * each key is decoded as UploadTaskConfig0, converted and rewritten. Below the current
     * version, the record and each of its blocks get the current version stamped and are
     * rewritten. Otherwise the record is just decoded. A null allKeys saves the version and
     * returns null, not an empty list.
     */
    public static synchronized List<UploadTaskConfig> getAllTask() {
        checkMMKV();
        List<UploadTaskConfig> list = new ArrayList<>();
        String[] allKeys = mmkv.allKeys();
        if (allKeys == null) {
            ShutDownManager.saveVersion();
            return null;
        }
        // Start time for the duration written to the log at the end.
        long time = System.currentTimeMillis();
        int version = ShutDownManager.getVersion();

        for (String key : allKeys) {
            UploadTaskConfig config = null;
            if (version == -1) {
                UploadTaskConfig0 uploadTaskConfig0 = mmkv.decodeParcelable(key, UploadTaskConfig0.class);
                config = ModelChangeHelper.getChangeTaskConfig(uploadTaskConfig0);
                mmkv.encode(key, config);
            } else if (version < ShutDownManager.getCurrentVersion()) {
                config = mmkv.decodeParcelable(key, UploadTaskConfig.class);
                // A record that fails to decode stays null here and is removed by the cleanup
                // below.
                if (config != null) {
                    config.setVersion(ShutDownManager.getCurrentVersion());
                    List<FileBlock> fileBlockList = config.getFileBlockList();
                    if (fileBlockList != null && !fileBlockList.isEmpty()) {
                        for (FileBlock fileBlock : fileBlockList) {
                            fileBlock.setVersion(ShutDownManager.getCurrentVersion());
                        }
                    }
                    mmkv.encode(key, config);
                }
            } else {
                config = mmkv.decodeParcelable(key, UploadTaskConfig.class);
            }

            // Keys whose record decodes to null are deleted through clearTask, which also strips
            // the id from tag sets and group lists. allKeys is an array taken before the loop, so
            // deleting keys during the loop does not disturb it. A key that does not parse throws,
            // and the exception is caught and printed.
            if (config != null) {
                list.add(config);
            } else {
                try {
                    clearTask(Long.parseLong(key));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        // The version is saved once, after every key has been processed, not per record.
        if (version < ShutDownManager.getCurrentVersion()) {
            ShutDownManager.saveVersion();
        }

        LogUtil.i(TAG, "getAllTask: " + (System.currentTimeMillis() - time));
        return list;
    }

    /**
     * Same load and migration as getAllTask, and it also seeds the in-memory task id counter.
     */
    public static synchronized List<UploadTaskConfig> getAllTaskAndInitTaskId() {
        checkMMKV();
        List<UploadTaskConfig> list = new ArrayList<>();
        String[] allKeys = mmkv.allKeys();
        if (allKeys == null) {
            ShutDownManager.saveVersion();
            return null;
        }
        long time = System.currentTimeMillis();
        int version = ShutDownManager.getVersion();

        for (String key : allKeys) {
            UploadTaskConfig config = null;
            if (version == -1) {
                UploadTaskConfig0 uploadTaskConfig0 = mmkv.decodeParcelable(key, UploadTaskConfig0.class);
                config = ModelChangeHelper.getChangeTaskConfig(uploadTaskConfig0);
                mmkv.encode(key, config);
            } else if (version < ShutDownManager.getCurrentVersion()) {
                config = mmkv.decodeParcelable(key, UploadTaskConfig.class);
                if (config != null) {
                    config.setVersion(ShutDownManager.getCurrentVersion());
                    List<FileBlock> fileBlockList = config.getFileBlockList();
                    if (fileBlockList != null && !fileBlockList.isEmpty()) {
                        for (FileBlock fileBlock : fileBlockList) {
                            fileBlock.setVersion(ShutDownManager.getCurrentVersion());
                        }
                    }
                    mmkv.encode(key, config);
                }
            } else {
                config = mmkv.decodeParcelable(key, UploadTaskConfig.class);
            }

            if (config != null) {
                list.add(config);
            } else {
                try {
                    clearTask(Long.parseLong(key));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        if (version < ShutDownManager.getCurrentVersion()) {
            ShutDownManager.saveVersion();
        }

        // The seed uses allKeys as taken before the loop, so it counts keys the loop deleted.
        // Because createTaskId increments a nonzero counter before returning, the next id issued
        // is the stored maximum plus two. Keys 4 and 9 set the counter to 10, and the next
        // createTaskId returns 11. An empty store sets 1, and the next id is 2.
        if (allKeys.length == 0) {
            lastTaskId = 1;
        } else {
            List<Long> list1 = new ArrayList<>();

            for (String key : allKeys) {
                list1.add(Long.valueOf(key));
            }

            lastTaskId = Collections.max(list1) + 1;
        }

        LogUtil.i("DataManager", "getAllTask: " + (System.currentTimeMillis() - time));
        return list;
    }


    /**
     * Only changes the in-memory config, and the caller encodes it. It leaves status -3 alone and
     * does nothing for a null or empty block list. If every block has status 5, the task gets 5.
     * Any block at 4 then sets 4, so a failed block wins because it is checked second. Blocks
     * 5,5,5 give 5; 5,5,4 give 4; 5,5,2 leave the status unchanged.
     */
    private static void setTaskStatus(UploadTaskConfig config) {
        checkMMKV();
        //手动取消过也不在重新设置
        if (config.getStatus() == -3) return;
        int blockEndSize = 0;
        int blockFailSize = 0;
        List<FileBlock> blockList = config.getFileBlockList();

        if (blockList == null || blockList.isEmpty()) return;

        for (FileBlock block : blockList) {
            if (block.getStatus() == 5) blockEndSize++;
            if (block.getStatus() == 4) blockFailSize++;
        }

        if (blockEndSize == blockList.size()) config.setStatus(5);

        if (blockFailSize > 0) config.setStatus(4);


    }

    public static int getTaskStatus(long taskId) {
        checkMMKV();
        // Returns -1 when no record exists under the id, which callers can tell apart from real
        // statuses.
        if (!mmkv.containsKey(String.valueOf(taskId))) return -1;
        UploadTaskConfig uploadTaskConfig = mmkv.decodeParcelable(String.valueOf(taskId), UploadTaskConfig.class);
        return uploadTaskConfig.getStatus();
    }

    /**
     * Returns -2 for a group whose own status is -2. It returns 6 only when the list is non-empty
     * and every listed task reports 6. Any other case gives -1. A listed id with no record reports
     * -1 and so is never counted as done. Tasks at 6, 6 and 5 give -1.
     */
    public static int getGroupTaskStatus(String group) {
        checkMMKV();

        GroupTaskConfig groupTaskConfig = getGroupConfig(group);

        if (groupTaskConfig == null) return -1;
        if (groupTaskConfig.getStatus() == -2) return -2;

        List<Long> list = groupTaskConfig.getList();

        if (list == null) return -1;

        int totalSize = 0;
        int doneSize = 0;

        for (Long aLong : list) {
            totalSize += 1;
            if (getTaskStatus(aLong) == 6) doneSize += 1;
        }

        if (totalSize > 0 && totalSize == doneSize) return 6;


        return -1;
    }

    public static List<Long> getTaskIdsByGroup(long groupId) {
        checkMMKV();

        // The group key here is the decimal form of a long. The stored list is returned as
        // decoded, or null for an unknown group.
        GroupTaskConfig groupTaskConfig = mmkvGroup.decodeParcelable(String.valueOf(groupId), GroupTaskConfig.class);

        if (groupTaskConfig != null) return groupTaskConfig.getList();

        return null;
    }

    /**
     * For each group key, the task id is appended to a copy of the stored list unless it is
     * already present. A missing group config is created on first use. With list [3, 7], task 7
     * leaves [3, 7] and task 9 gives [3, 7, 9]. Each group is re-encoded even when nothing
     * changed.
     */
    public static void addTaskIdByGroup(long taskId, String[] groups) {

        checkMMKV();

        for (String group : groups) {

            GroupTaskConfig groupTaskConfig = mmkvGroup.decodeParcelable(String.valueOf(group), GroupTaskConfig.class);

            if (groupTaskConfig == null) groupTaskConfig = new GroupTaskConfig();

            List<Long> longList = new ArrayList<>();

            List<Long> list = groupTaskConfig.getList();

            if (list != null) {
                longList.addAll(list);
            }

            boolean isExist = false;

            if (list != null && !list.isEmpty()) {
                for (Long aLong : list) {
                    if (taskId == aLong) {
                        isExist = true;
                        break;
                    }
                }
            }

            if (!isExist) longList.add(taskId);

            groupTaskConfig.setList(longList);

            mmkvGroup.encode(String.valueOf(group), groupTaskConfig);

        }


    }

    /**
     * Returns 0 for an empty name (nothing is written) and also on success. An unknown group gives
     * -1. The group record is written first. Status -2 then cascades to every listed task through
     * updateTaskStatus, whose class lock this thread already holds.
     */
    public synchronized static int updateGroupStatus(String group, int status) {
        checkMMKV();

        if (TextUtils.isEmpty(group)) return 0;

        GroupTaskConfig groupTaskConfig = mmkvGroup.decodeParcelable(String.valueOf(group), GroupTaskConfig.class);

        if (groupTaskConfig == null) return -1;

        groupTaskConfig.setStatus(status);

        mmkvGroup.encode(String.valueOf(group), groupTaskConfig);

        if (status == -2) {
            List<Long> list = groupTaskConfig.getList();
            if (list == null) return 0;
            for (Long aLong : list) {
                if (aLong != null) {
                    updateTaskStatus(aLong, status);
                }
            }
        }

        return 0;
    }

    /**
     * Every stored block with the same index takes the given block's status, uploadTag,
     * uploadFileName and host, including empty or null values. If no stored block has that index,
     * the given block is appended. Task-level host, uploadTag and uploadFileName change only for
     * nonempty values. It returns -1 for a null block, an unknown task or a null block list, and 0
     * otherwise, since the encode result is only logged.
     */
    public synchronized static int updateBlockStatus(FileBlock block) {

        checkMMKV();

        if (block == null) return -1;

        UploadTaskConfig uploadTaskConfig = mmkv.decodeParcelable(String.valueOf(block.getTaskId()), UploadTaskConfig.class);

        if (uploadTaskConfig == null) return -1;

        List<FileBlock> blocks = uploadTaskConfig.getFileBlockList();

        if (blocks == null) return -1;

        boolean isExist = false;

        for (FileBlock fileBlock : blocks) {
            if (fileBlock.getIndex() == block.getIndex()) {
                isExist = true;
                fileBlock.setStatus(block.getStatus());
                fileBlock.setUploadTag(block.getUploadTag());
                fileBlock.setUploadFileName(block.getUploadFileName());
                fileBlock.setHost(block.getHost());
            }
        }

        if (!isExist) {
            blocks.add(block);
            uploadTaskConfig.setFileBlockList(blocks);
        }

        if (!TextUtils.isEmpty(block.getHost())) {
            uploadTaskConfig.setHost(block.getHost());
        }
        if (!TextUtils.isEmpty(block.getUploadTag())) {
            uploadTaskConfig.setUploadTag(block.getUploadTag());
        }
        if (!TextUtils.isEmpty(block.getUploadFileName())) {
            uploadTaskConfig.setUploadFileName(block.getUploadFileName());
        }

        boolean result = mmkv.encode(String.valueOf(block.getTaskId()), uploadTaskConfig);
        if (LogUtil.isOpen()) {
            // secret 不直接输出到日志
            LogUtil.i("block save fid--" + block.getUploadTag() + "-secret-" + (TextUtils.isEmpty(block.getUploadFileName()) ? "" : "***") + "-result-" + result + "-index-" + block.getIndex());
        }
        return 0;
    }


    /**
     * Overwrites the status unconditionally, even a stored -3, unlike the merge in
     * updateUploadTask. Setting -3 also resets subStatus to 0. An unknown id gives -1.
     */
    public static synchronized int updateTaskStatus(long taskId, int status) {
        checkMMKV();
        UploadTaskConfig uploadTaskConfig = mmkv.decodeParcelable(String.valueOf(taskId), UploadTaskConfig.class);
        if (uploadTaskConfig == null) return -1;
        uploadTaskConfig.setStatus(status);
        if (status == -3) uploadTaskConfig.setSubStatus(0);
        mmkv.encode(String.valueOf(taskId), uploadTaskConfig);
        return 0;
    }

    /**
     * Sets status 6 together with fileData in one write. It returns the updated record, or null
     * for an unknown id.
     */
    public static synchronized UploadTaskConfig setTaskEndAndFileData(long taskId, String fileData) {
        checkMMKV();
        UploadTaskConfig uploadTaskConfig = mmkv.decodeParcelable(String.valueOf(taskId), UploadTaskConfig.class);
        if (uploadTaskConfig == null) return null;
        uploadTaskConfig.setStatus(6);
        uploadTaskConfig.setFileData(fileData);
        mmkv.encode(String.valueOf(taskId), uploadTaskConfig);
        return uploadTaskConfig;
    }


    /**
     * Stores the fid time on the task. It returns -1 for an unknown id and 0 otherwise.
     */
    public static synchronized int setFidTime(long taskId, long time) {
        checkMMKV();
        UploadTaskConfig uploadTaskConfig = mmkv.decodeParcelable(String.valueOf(taskId), UploadTaskConfig.class);
        if (uploadTaskConfig == null) return -1;
        uploadTaskConfig.setFidTime(time);
        mmkv.encode(String.valueOf(taskId), uploadTaskConfig);
        return 0;
    }

    /**
     * Returns {sum of block current sizes, task total size}, or {0, 0} for an id of 0 or below, an
     * unknown task or a null block list. The matching block is updated before it is added to the
     * sum. With block sizes 100, 200 and 0, an update of index 2 to 50 gives 350. The total comes
     * from the task record, not from the total argument.
     */
    static synchronized long[] updateBlockProgress(long taskId, long current, long total, int index) {
        long[] result = new long[2];
        if (taskId <= 0) return result;

        checkMMKV();

        UploadTaskConfig uploadTaskConfig = mmkv.decodeParcelable(String.valueOf(taskId), UploadTaskConfig.class);

        if (uploadTaskConfig == null || uploadTaskConfig.getFileBlockList() == null) return result;

        long currentProgress = 0;
        for (FileBlock fileBlock : uploadTaskConfig.getFileBlockList()) {
            if (index == fileBlock.getIndex()) {
                fileBlock.setCurrentSize(current);
                fileBlock.setTotalSize(total);
            }
            currentProgress = currentProgress + fileBlock.getCurrentSize();
        }

        long totalProgress = uploadTaskConfig.getTotalSize();

        uploadTaskConfig.setCurrentSize(currentProgress);
        mmkv.encode(String.valueOf(taskId), uploadTaskConfig);

        result[0] = currentProgress;
        result[1] = totalProgress;
        return result;
    }

    /**
     * Zeroes the current size of every block and of the task, so both the block sum and the task
     * total start over. Upload tags, file names and statuses are kept.
     */
    static synchronized void resetTaskProgress(long taskId) {
        checkMMKV();

        UploadTaskConfig uploadTaskConfig = mmkv.decodeParcelable(String.valueOf(taskId), UploadTaskConfig.class);

        if (uploadTaskConfig == null) return;

        List<FileBlock> list = uploadTaskConfig.getFileBlockList();

        if (!(list == null || list.isEmpty())) {
            for (FileBlock fileBlock : list) {
                fileBlock.setCurrentSize(0);
            }
        }

        uploadTaskConfig.setCurrentSize(0);

        mmkv.encode(String.valueOf(taskId), uploadTaskConfig);
    }

    /**
     * Returns -1 for an id of 0 or below or an unknown task. Otherwise it returns the stored total
     * in the same unit updateBlockProgress reports.
     */
    static long getTaskTotalSize(long taskId) {
        checkMMKV();
        if (taskId <= 0) return -1;
        UploadTaskConfig uploadTaskConfig = mmkv.decodeParcelable(String.valueOf(taskId), UploadTaskConfig.class);

        if (uploadTaskConfig == null) return -1;

        return uploadTaskConfig.getTotalSize();

    }

    /**
     * Counts tasks with status 6, not bytes. Three finished tasks out of
     * five give 3. It gives -1 for an empty name, an unknown group or a null list.
     */
    public synchronized static long getGroupFinishedCount(String group) {
        checkMMKV();

        if (TextUtils.isEmpty(group)) return -1;

        GroupTaskConfig groupTaskConfig = mmkvGroup.decodeParcelable(String.valueOf(group), GroupTaskConfig.class);

        if (groupTaskConfig == null) return -1;

        List<Long> list = groupTaskConfig.getList();

        if (list == null) return -1;

        int endSize = 0;

        if (!list.isEmpty()) {
            for (Long aLong : list) {
                UploadTaskConfig config = mmkv.decodeParcelable(String.valueOf(aLong), UploadTaskConfig.class);
                // Listed ids without a record are skipped, so they count as unfinished.
                if (config == null) continue;
                if (config.getStatus() == 6) endSize += 1;
            }
        }

        return endSize;
    }


    /**
     * Counts listed tasks that have a record and a status other than -2. It is a task count, not
     * bytes. Ids 1, 2 and 3 at statuses 6, -2 and 5 give 2. It returns -1 for an empty name, an
     * unknown group or a null list.
     */
    public synchronized static long getGroupTotalSize(String group) {

        checkMMKV();

        if (TextUtils.isEmpty(group)) return -1;

        GroupTaskConfig groupTaskConfig = mmkvGroup.decodeParcelable(String.valueOf(group), GroupTaskConfig.class);

        if (groupTaskConfig == null) return -1;

        List<Long> list = groupTaskConfig.getList();

        if (list == null) return -1;

        int size = 0;

        for (Long aLong : list) {
            UploadTaskConfig config = mmkv.decodeParcelable(String.valueOf(aLong), UploadTaskConfig.class);
            if (config == null || config.getStatus() == -2)
                continue;
            size += 1;
        }

        return size;
    }


    /**
     * Returns {sum of task currentSize, sum of task totalSize} over listed tasks that have a
     * record and are not at status -2. It returns {0, 0} for an id of 0 or below, an unknown group
     * or a null list. The sums use the task-level currentSize that updateBlockProgress maintains.
     */
    public static long[] getGroupSizeProgress(long group) {

        checkMMKV();

        long[] result = new long[2];

        if (group <= 0) return result;

        GroupTaskConfig groupTaskConfig = mmkvGroup.decodeParcelable(String.valueOf(group), GroupTaskConfig.class);

        if (groupTaskConfig == null) return result;

        List<Long> list = groupTaskConfig.getList();

        if (list == null) return result;

        long progress = 0;
        long totalSize = 0;

        for (Long id : list) {
            UploadTaskConfig config = mmkv.decodeParcelable(String.valueOf(id), UploadTaskConfig.class);
            if (config == null || config.getStatus() == -2)
                continue;
            //长度 用具体的文件大小进行计算
            long totalTaskSize = config.getTotalSize();

            long currentTaskProgress = config.getCurrentSize();

            progress += currentTaskProgress;

            totalSize += totalTaskSize;
        }

        result[0] = progress;
        result[1] = totalSize;
        return result;
    }


    /**
     * result[0] is true once the group has a non-empty list, even if no record decodes. result[1]
     * means every task not at -2 is at 6. result[2] means every such task is at 6 or -3. Statuses
     * 6, 6, -3 and -2 give a base of 3, so the result is true, false, true. All three are false
     * for an empty name, an unknown group or an empty list.
     */
    public static boolean[] checkGroupEnd(String group) {
        checkMMKV();

        boolean[] result = new boolean[3];

        if (TextUtils.isEmpty(group)) return result;

        GroupTaskConfig groupTaskConfig = mmkvGroup.decodeParcelable(String.valueOf(group), GroupTaskConfig.class);

        if (groupTaskConfig == null) return result;

        List<Long> list = groupTaskConfig.getList();

        if (list == null || list.size() == 0) return result;

        int groupSumTaskSize = 0;
        int groupSumTaskEndSize = 0;
        int groupSumTaskUserCancelSize = 0;
        for (Long aLong : list) {
            UploadTaskConfig config = mmkv.decodeParcelable(String.valueOf(aLong), UploadTaskConfig.class);
            if (config == null) continue;
            if (config.getStatus() != -2) groupSumTaskSize += 1;
            if (config.getStatus() == 6) groupSumTaskEndSize += 1;
            if (config.getStatus() == -3) groupSumTaskUserCancelSize += 1;
        }

        result[0] = true;
        // A base of zero, for example every task at -2, yields false rather than true.
        result[1] = groupSumTaskSize != 0 && groupSumTaskSize == groupSumTaskEndSize;
        result[2] = groupSumTaskSize != 0 && groupSumTaskSize == (groupSumTaskEndSize + groupSumTaskUserCancelSize);


        return result;
    }


    /**
     * Sets every block back to status 2 with zero progress and empty uploadTag and uploadFileName.
     * It also clears the task's progress, tag and file name. The host is kept. It returns the
     * updated record, or null for an unknown id.
     */
    public synchronized static UploadTaskConfig clearFid(long taskId) {
        checkMMKV();
        UploadTaskConfig uploadTaskConfig = mmkv.decodeParcelable(String.valueOf(taskId), UploadTaskConfig.class);
        if (uploadTaskConfig == null) return null;
        List<FileBlock> blockList = uploadTaskConfig.getFileBlockList();
        if (!(blockList == null || blockList.isEmpty())) {
            for (FileBlock fileBlock : blockList) {
                fileBlock.setStatus(2);
                fileBlock.setCurrentSize(0);
                fileBlock.setUploadTag("");
                fileBlock.setUploadFileName("");
            }
        }
        uploadTaskConfig.setCurrentSize(0);
        uploadTaskConfig.setUploadTag("");
        uploadTaskConfig.setUploadFileName("");
        mmkv.encode(String.valueOf(taskId), uploadTaskConfig);
        return uploadTaskConfig;
    }

    /**
     * Same reset as clearFid, and it also nulls the host on every block and on the task.
     */
    public synchronized static UploadTaskConfig clearFidAndHost(long taskId) {
        checkMMKV();
        UploadTaskConfig uploadTaskConfig = mmkv.decodeParcelable(String.valueOf(taskId), UploadTaskConfig.class);
        if (uploadTaskConfig == null) return null;
        List<FileBlock> blockList = uploadTaskConfig.getFileBlockList();
        if (!(blockList == null || blockList.isEmpty())) {
            for (FileBlock fileBlock : blockList) {
                fileBlock.setStatus(2);
                fileBlock.setCurrentSize(0);
                fileBlock.setHost(null);
                fileBlock.setUploadTag("");
                fileBlock.setUploadFileName("");
            }
        }
        uploadTaskConfig.setCurrentSize(0);
        uploadTaskConfig.setHost(null);
        uploadTaskConfig.setUploadTag("");
        uploadTaskConfig.setUploadFileName("");
        mmkv.encode(String.valueOf(taskId), uploadTaskConfig);
        return uploadTaskConfig;
    }

    /**
     * Sets startEnterTime to 0. It returns -1 for an unknown id and 0 otherwise.
     */
    public synchronized static int resetStartEnterTime(long taskId) {
        checkMMKV();
        UploadTaskConfig uploadTaskConfig = mmkv.decodeParcelable(String.valueOf(taskId), UploadTaskConfig.class);
        if (uploadTaskConfig == null) return -1;
        uploadTaskConfig.setStartEnterTime(0);
        mmkv.encode(String.valueOf(taskId), uploadTaskConfig);
        return 0;
    }


    /* 以下是删除任务接口，删除数据库里已经存在的任务*/

    public static void clearAll() {
        checkMMKV();
        // Empties the task, group and tag stores but not mmkvUpload. The in-memory id counters are
        // not reset, so new ids keep counting from their previous values.
        mmkv.clearAll();
        mmkvGroup.clearAll();
        mmkvTag.clearAll();
    }

    /**
     * Deletes each listed task record and removes its id from every tag set, then deletes the
     * group record itself. Other groups' lists are not scanned.
     */
    public synchronized static void clearTaskByGroup(String group) {
        checkMMKV();

        if (TextUtils.isEmpty(group)) return;

        GroupTaskConfig groupTaskConfig = mmkvGroup.decodeParcelable(String.valueOf(group), GroupTaskConfig.class);

        if (groupTaskConfig == null || groupTaskConfig.getList() == null)
            return;

        for (Long aLong : groupTaskConfig.getList()) {
            mmkv.removeValueForKey(String.valueOf(aLong));
            removeTag(aLong);
        }
        mmkvGroup.removeValueForKey(String.valueOf(group));

    }

    //清除给定tag的所有任务
    public static void clearTask(String tag) {
        checkMMKV();
        // Each id goes through clearTask(long), which removes it from every tag set. Removing the
        // last id empties this tag's set, and the tag's own record is then deleted. The loop runs
        // over the locally decoded set, so store edits do not affect it.
        HashSet<Long> taskIdByTag = getTaskIdByTag(tag);
        if (taskIdByTag == null || taskIdByTag.size() == 0) return;
        for (Long aLong : taskIdByTag) {
            if (aLong != null) {
                clearTask(aLong);
            }
        }
    }

    //清除单个任务
    public static void clearTask(long taskId) {
        checkMMKV();
        // Negative ids are ignored. 0 passes and is removed like any other id.
        if (taskId < 0) return;
        mmkv.removeValueForKey(String.valueOf(taskId));
        removeTag(taskId);
        removeGroup(taskId);
    }

    /**
     * Scans every tag record. A set that is already empty is deleted even if it never held the id.
     * A set that becomes empty is deleted, a changed set is re-encoded, and an unchanged set is
     * not written.
     */
    private static synchronized void removeTag(long taskId) {
        checkMMKV();
        String[] allKeys = mmkvTag.allKeys();
        if (allKeys == null) return;

        for (String key : allKeys) {
            TagTaskConfig tagTaskConfig = mmkvTag.decodeParcelable(key, TagTaskConfig.class);
            if (tagTaskConfig == null) continue;
            HashSet<Long> set = tagTaskConfig.getSet();
            if (set == null) continue;

            if (set.isEmpty()) {
                mmkvTag.removeValueForKey(key);
                continue;
            }

            boolean change = false;
            Iterator<Long> it = set.iterator();
            while (it.hasNext()) {
                Long s = it.next();
                if (s != null && s == taskId) {
                    it.remove();
                    change = true;
                }
            }
            if (set.isEmpty()) {
                mmkvTag.removeValueForKey(key);
            } else if (change) {
                mmkvTag.encode(key, tagTaskConfig);
            }
        }
    }

    /**
     * Unlike removeTag, a list emptied by this removal is stored as empty rather than deleted. A
     * later scan then deletes it through the size check. A group [5] losing 5 is stored as [], and
     * the next removeGroup call deletes it.
     */
    private static synchronized void removeGroup(long taskId) {
        checkMMKV();
        String[] allKeys = mmkvGroup.allKeys();
        if (allKeys == null) return;
        for (String key : allKeys) {
            GroupTaskConfig groupTaskConfig = mmkvGroup.decodeParcelable(key, GroupTaskConfig.class);
            if (groupTaskConfig == null) continue;

            List<Long> list = groupTaskConfig.getList();

            if (list == null) continue;

            if (list.size() == 0) {
                mmkvGroup.removeValueForKey(key);
                continue;
            }

            boolean change = false;

            Iterator<Long> it = list.iterator();

            while (it.hasNext()) {
                Long s = it.next();
                if (s != null && s == taskId) {
                    it.remove();
                    change = true;
                }
            }

            if (change) {
                mmkvGroup.encode(key, groupTaskConfig);
            }
        }

    }

    /**
     * Takes an int id and reads the record under its decimal form. It returns -1 when no record
     * exists.
     */
    public synchronized static int getSubStatus(int taskId) {
        checkMMKV();
        UploadTaskConfig uploadTaskConfig = mmkv.decodeParcelable(String.valueOf(taskId), UploadTaskConfig.class);
        if (uploadTaskConfig == null) return -1;
        return uploadTaskConfig.getSubStatus();
    }

    /**
     * An unknown id returns without writing anything.
     */
    public synchronized static void setSubStatus(long taskId, int subStatus) {
        checkMMKV();
        UploadTaskConfig uploadTaskConfig = mmkv.decodeParcelable(String.valueOf(taskId), UploadTaskConfig.class);
        if (uploadTaskConfig == null) return;
        uploadTaskConfig.setSubStatus(subStatus);
        mmkv.encode(String.valueOf(taskId), uploadTaskConfig);
    }

    /**
     * These methods are instance methods, but they use the static mmkvUpload store, so every
     * instance reads and writes the same values. The flag defaults to false when unset.
     */
    public void setUserUnbind(boolean userUnbind) {
        checkMMKV();
        mmkvUpload.encode(USER_UNBIND, userUnbind);
    }

    public boolean isUserUnbind() {
        checkMMKV();
        return mmkvUpload.decodeBool(USER_UNBIND, false);
    }

    public void setCurrentSize(String currentSize) {
        checkMMKV();
        mmkvUpload.encode(CURRENT_SIZE, currentSize);
    }

    public String getCurrentSize() {
        checkMMKV();
        // Returns "" when the value was never set. The same default applies to the other string
        // getters below.
        return mmkvUpload.decodeString(CURRENT_SIZE, "");
    }

    public void setTotalSize(String totalSize) {
        checkMMKV();
        mmkvUpload.encode(TOTAL_SIZE, totalSize);
    }

    public String getTotalSize() {
        checkMMKV();
        return mmkvUpload.decodeString(TOTAL_SIZE, "");
    }

    public void setTaskQueue(String taskQueue) {
        checkMMKV();
        mmkvUpload.encode(TASK_QUEUE, taskQueue);
    }

    public String getTaskQueue() {
        checkMMKV();
        return mmkvUpload.decodeString(TASK_QUEUE, "");
    }

    public void setBlockQueue(String blockQueue) {
        checkMMKV();
        mmkvUpload.encode(BLOCK_QUEUE, blockQueue);
    }

    public String getBlockQueue() {
        checkMMKV();
        return mmkvUpload.decodeString(BLOCK_QUEUE, "");
    }

    public  void setFidMap(String fidMap) {
        checkMMKV();
        mmkvUpload.encode(FID_MAP, fidMap);
    }

    public String getFidMap() {
        checkMMKV();
        return mmkvUpload.decodeString(FID_MAP, "");
    }

    /**
     * Sets status -4 on every listed task through updateTaskStatus. Ids without a record are left
     * alone. This method locks the instance, while updateTaskStatus locks the class.
     */
    private synchronized void setTaskDelByGroup(String group) {
        checkMMKV();

        if (TextUtils.isEmpty(group)) return;

        GroupTaskConfig groupTaskConfig = mmkvGroup.decodeParcelable(String.valueOf(group), GroupTaskConfig.class);

        if (groupTaskConfig == null || groupTaskConfig.getList() == null)
            return;

        for (Long aLong : groupTaskConfig.getList()) {
            if (aLong != null) {
                updateTaskStatus(aLong, -4);
            }
        }

    }


}
