/*
 * Relays upload events to remote listeners held in a RemoteCallbackList and to a local message
 * listener obtained from CallbackHelper. Per-task configs are cached in a LongSparseArray keyed by
 * task id. sendProgress adds up block progress for a task, turns it into a percent, and broadcasts
 * only when that percent rises. taskEnd sends the final task progress and the end event, then
 * checks each of the task's groups against the database. When a group succeeds, its cached configs
 * are dropped. Cache access and most broadcasts run while holding one static lock object.
 */
package com.dranoria.upload.manager;

import android.net.Uri;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.LongSparseArray;

import com.dw.core.utils.GsonUtil;
import com.dw.core.utils.MD5Digest;
import com.dranoria.upload.IUploadMessageReceiver;
import com.dranoria.upload.config.FileBlock;
import com.dranoria.upload.config.FileType;
import com.dranoria.upload.config.MessageModel;
import com.dranoria.upload.config.UploadTaskConfig;
import com.dranoria.upload.model.FileData;
import com.dranoria.upload.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class BroadcastManager {

    /**
     * Broadcasts read this field at call time, so after init replaces it, only listeners
     * registered on the new list are notified.
     */
    private static RemoteCallbackList<IUploadMessageReceiver> mListenerList = new RemoteCallbackList<>();
    /**
     * Serializes cache access and broadcasts, since a RemoteCallbackList allows one active
     * beginBroadcast at a time. Java monitors are reentrant, so nested use such as sendProgress
     * calling saveBlockProgress does not deadlock.
     */
    private static final Object object = new Object();
    private static final String TAG = "BroadcastManager";

    /**
     * Holds each task's block list, summed current size, last sent percent and status. Entries
     * come from addTaskConfig(s) and leave through removeTaskConfigByGroup.
     */
    private static final LongSparseArray<UploadTaskConfig> taskConfigs = new LongSparseArray<>();

    public static void init(RemoteCallbackList<IUploadMessageReceiver> remoteCallbackList) {
        mListenerList = remoteCallbackList;
    }

    /**
     * @param groupId     组id
     */
    public static void sendProgress(long taskId, String[] groupId, long currentSize, long totalSize, int index) {
        // Stores one block's bytes, re-sums the task, and sends task progress only when the
        // integer percent exceeds the stored one. This yields at most one event per percent step.
        synchronized (object) {
            UploadTaskConfig uploadTaskConfig = taskConfigs.get(taskId);
            // Tasks that were never added, or were dropped with their group, are ignored.
            if (uploadTaskConfig == null) {
                LogUtil.e(TAG, "sendProgress: return config == null taskid ==" + taskId);
                return;
            }

            long[] longs = saveBlockProgress(taskId, currentSize, totalSize, index);
            LogUtil.d("sendProgress--total--" + longs[1]);
            // 总大小为0
            if (longs[1] == 0) {
                // Returning here also prevents a division by zero at the percent step.
                // saveBlockProgress returns {0, 0} when the block list is null, so that case ends
                // here too.
                return;
            }

            // A block counts as finished when its current size equals its total. Partial block
            // sizes are kept only in the cached FileBlock.
            if (currentSize == totalSize) {
                //每次块完成就去更新数据库
                DataBaseManager.updateBlockProgress(taskId, currentSize, totalSize, index);
            }

            // The multiplication is done in long before the int cast. For example, 257 of 1000
            // bytes gives 25700 / 1000 = 25.
            int progress = (int) (100 * longs[0] / longs[1]);
            if (progress > 100) {
                // Block sums can exceed the config's total, because the total is not derived from
                // the blocks. Such readings are dropped without changing the stored percent.
                return;
            }

            // If the stored percent is 24 and this reading is 25, the event is sent and 25 is
            // stored. A later reading of 259/1000 still gives 25, so it sends nothing.
            if (progress > uploadTaskConfig.getPercent()) {
                sendTaskProgress(taskId, groupId, longs[0], longs[1]);
                uploadTaskConfig.setPercent(progress);
                LogUtil.d("sendProgress index == " + index + "--" + progress);
            }
        }
    }

    /**
     * 收到的msg
     *
     * @param messageModel
     */
    public static void sendMessage(MessageModel messageModel) {
        // Start messages go only to the local listener. Other messages are routed by request type:
        // 0 for a per-request message, -1 for the final result. Any other type is ignored.
        if (messageModel.isStart()) {
            sendStart(messageModel);
            return;
        }
        switch (messageModel.getRequestType()) {
            case 0:
                sendMsg(messageModel);
                break;
            case -1:
                sendResult(messageModel);
                break;
        }
    }

    private static void sendStart(MessageModel messageModel) {
        long requestId = messageModel.getRequestId();
        // Stays null when the file type code matches none of the three constants.
        FileType fileType = null;
        // 1 图片, 2 视频, 3 音频
        switch (messageModel.getFileType()) {
            case UploadTaskConfig.IMAGE:
                fileType = FileType.IMAGE;
                break;
            case UploadTaskConfig.VIDEO:
                fileType = FileType.VIDEO;
                break;
            case UploadTaskConfig.AUDIO:
                fileType = FileType.AUDIO;
                break;
        }

        // Start events are not broadcast to remote listeners.
        if (CallbackHelper.getMsgListener() != null) {
            CallbackHelper.getMsgListener().onRequestStart(messageModel.getName(), messageModel.getPath(), fileType,
                    CallbackHelper.getHttpConfig(), requestId);
        }
    }

    private static void sendResult(MessageModel messageModel) {
        // Reads the config from the database rather than the in-memory cache, so a result is still
        // reported after the cache entry has been removed.
        LogUtil.d(TAG, "sendResultMsg: enter ");
        boolean success = messageModel.isSuccess();
        String fileExt = messageModel.getFileExt();
        String errorMsg = messageModel.getErrorMsg();
        int errorCode = messageModel.getErrorCode();
        // 获取对应的taskConfig
        long taskId = messageModel.getTaskId();
        String uploadTag = messageModel.getUploadTag();
        long costTime = messageModel.getCostTime();

        UploadTaskConfig taskConfig = DataBaseManager.getTaskConfig(taskId);
        if (taskConfig == null) {
            LogUtil.e(TAG, "sendResultMsg: return taskid -- " + taskId);
            return;
        }

        String[] groupId = taskConfig.getGroupId();
        String tag = taskConfig.getTag();

        String filePath = null;
        // Origin type 1 takes the URI path. Otherwise a local file path is preferred over a URL.
        // If none is set, filePath stays null.
        if (taskConfig.getOriginType() == 1) {
            Uri fileUri = taskConfig.getFileUri();
            if (fileUri != null) {
                filePath = fileUri.getPath();
            }
        } else {
            if (!TextUtils.isEmpty(taskConfig.getFilePath())) {
                //原始本地文件
                filePath = taskConfig.getFilePath();
            } else if (!TextUtils.isEmpty(taskConfig.getUrlPath())) {
                //网络资源
                filePath = taskConfig.getUrlPath();
            }
        }
        // The same digest value goes to both the local listener and every remote listener.
        String md5 = MD5Digest.MD5Encode(filePath, "utf-8");
        if (CallbackHelper.getMsgListener() != null) {
            CallbackHelper.getMsgListener().onResult(taskId, tag, groupId, success, filePath,
                    md5, fileExt, errorCode, errorMsg,
                    CallbackHelper.getHttpConfig(), uploadTag, costTime);
        } else {
            LogUtil.e(TAG, "sendResultMsg: callback == null ");
        }

        // Runs under the lock so this broadcast cannot overlap another broadcast on the same list.
        synchronized (object) {
            int itemCount = mListenerList.beginBroadcast();
            for (int index = 0; index < itemCount; index++) {
                IUploadMessageReceiver listener = mListenerList.getBroadcastItem(index);
                if (listener != null) {
                    try {
                        listener.onResultMsg(taskId, success, md5, fileExt, errorCode, errorMsg);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
            mListenerList.finishBroadcast();
        }

    }

    private static void sendMsg(MessageModel messageModel) {
        long requestId = messageModel.getRequestId();
        String name = messageModel.getName();
        messageModel.isSuccess();
        int httpcode = messageModel.getHttpcode();
        int rc = messageModel.getRc();
        String errorMsg = messageModel.getErrorMsg();
        long dataSize = messageModel.getDataSize();

        // Per-request HTTP details go only to the local listener, if one is set.
        if (CallbackHelper.getMsgListener() != null) {
            CallbackHelper.getMsgListener().onRequestMessage(name, httpcode, rc, errorMsg,
                    dataSize, CallbackHelper.getHttpConfig(), requestId);
        }

    }

    /**
     * 保存taskid对应的每个分块的进度
     *
     * @return [已上传大小, 总大小]
     */
    private static long[] saveBlockProgress(long taskId, long currentSize, long totalSize, int index) {
        // Stays {0, 0} for an unknown task or a missing block list. sendProgress treats that as a
        // zero total.
        long[] longs = new long[2];
        synchronized (object) {
            UploadTaskConfig uploadTaskConfig = taskConfigs.get(taskId);
            if (uploadTaskConfig == null || uploadTaskConfig.getFileBlockList() == null) {
                return longs;
            }

            long sumCurrent = 0;
            // The block with the matching index is updated first, then every block's current size
            // is summed. For example, blocks holding 100, 50 and 0 bytes, with block 1 now
            // reporting 80, sum to 180. If no index matches, nothing changes, but the sum is still
            // returned.
            for (FileBlock fileBlock : uploadTaskConfig.getFileBlockList()) {
                if (index == fileBlock.getIndex()) {
                    fileBlock.setCurrentSize(currentSize);
                    fileBlock.setTotalSize(totalSize);
                }
                sumCurrent += fileBlock.getCurrentSize();
            }
            // The total is the config's own total, not the sum of the block totals.
            long sumTotal = uploadTaskConfig.getTotalSize();

            // Cached here so getGroupProgress can add it into group sums.
            uploadTaskConfig.setCurrentSize(sumCurrent);

            longs[0] = sumCurrent;
            longs[1] = sumTotal;
            return longs;
        }
    }


    /**
     * 任务完成
     */
    public static void taskEnd(long taskId, String[] groupIds, FileData fileData) {
        // Order matters: listeners first get the task at full progress, with current equal to
        // total taken from the database, then the end event, then group progress and completion.
        synchronized (object) {
            // 任务完成,更新完成的进度
            long taskTotalSize = getTaskTotalSize(taskId);
            sendTaskProgress(taskId, groupIds, taskTotalSize, taskTotalSize);
            sendTaskEnd(taskId, groupIds, fileData);
            checkGroupEnd(groupIds);
        }
    }

    // 判断传进来的组是否完成
    private static void checkGroupEnd(String[] groupIds) {
        // For each group, progress is sent using two database values: the finished count and the
        // group total size.
        for (String groupId : groupIds) {
            long totalSize = DataBaseManager.getGroupTotalSize(groupId);
            long groupProgress = DataBaseManager.getGroupFinishedCount(groupId);
            sendGroupProgress(groupId, groupProgress, totalSize);
            // 检查当前组是否完成,如果完成，成功还是失败
            boolean[] groupEnd = DataBaseManager.checkGroupEnd(groupId);
            boolean isFinish = groupEnd[0];
            boolean isSuccess = groupEnd[1];
            boolean isFail = groupEnd[2];
            if (isFinish) {
                if (isSuccess) {
                    // Status 6 is written to the database. Listeners then see full progress and a
                    // successful end. The group's cached configs are removed last, so later
                    // sendProgress calls for those tasks are ignored.
                    DataBaseManager.updateGroupStatus(groupId, 6);
                    sendGroupProgress(groupId, totalSize, totalSize);
                    // group任务回调
                    sendGroupEnd(groupId, true);
                    removeTaskConfigByGroup(groupId);
                } else if (isFail) {
                    sendGroupEnd(groupId, false);
                }
            }
        }
    }

    private static long getTaskTotalSize(long taskId) {
        return DataBaseManager.getTaskTotalSize(taskId);
    }

    private static void sendTaskProgress(long taskId, String[] groupIds, long currentSize, long totalSize) {
        // Each listener first receives the task's progress, then the byte sums for each of the
        // task's groups, computed from the cache.
        int itemCount = mListenerList.beginBroadcast();
        for (int index = 0; index < itemCount; index++) {
            IUploadMessageReceiver listener = mListenerList.getBroadcastItem(index);
            if (listener != null) {
                try {
                    listener.onTaskProgress(taskId, changeData(groupIds),
                            currentSize, totalSize);
                    for (String groupId : groupIds) {
                        // Group sums are recomputed for every listener.
                        long[] groupProgress = getGroupProgress(groupId);
                        if (groupProgress.length == 0) {
                            continue;
                        }
                        listener.onGroupSizeProgress(groupId, groupProgress[0], groupProgress[1]);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        mListenerList.finishBroadcast();
    }

    private static void sendTaskEnd(long taskId, String[] groupIds, FileData fileData) {
        int itemCount = mListenerList.beginBroadcast();
        for (int index = 0; index < itemCount; index++) {
            IUploadMessageReceiver listener = mListenerList.getBroadcastItem(index);
            if (listener != null) {
                try {
                    // FileData reaches the listener as a JSON string built with Gson.
                    listener.onTaskEnd(taskId, changeData(groupIds), GsonUtil.createGson().toJson(fileData));
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        mListenerList.finishBroadcast();
    }

    private static void sendGroupProgress(String groupId, long currentSize, long totalSize) {
        int itemCount = mListenerList.beginBroadcast();
        for (int index = 0; index < itemCount; index++) {
            IUploadMessageReceiver listener = mListenerList.getBroadcastItem(index);
            if (listener != null) {
                try {
                    listener.onGroupProgress(groupId, currentSize, totalSize);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        mListenerList.finishBroadcast();
    }

    private static void sendGroupEnd(String groupId, boolean isSuccess) {
        int itemCount = mListenerList.beginBroadcast();
        for (int index = 0; index < itemCount; index++) {
            IUploadMessageReceiver listener = mListenerList.getBroadcastItem(index);
            if (listener != null) {
                try {
                    // Success is sent as 1 and failure as 0.
                    listener.onGroupEnd(groupId, isSuccess ? 1 : 0);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        mListenerList.finishBroadcast();
    }

    private static List<String> changeData(String[] strings) {
        // Converts the array for the listener interface. String.valueOf turns a null entry into
        // the text "null". A null array throws NullPointerException.
        List<String> list = new ArrayList<>();
        for (String s : strings) {
            list.add(String.valueOf(s));
        }
        return list;
    }

    public static void addTaskConfig(UploadTaskConfig taskConfig) {
        synchronized (object) {
            long taskId = taskConfig.getTaskId();
            UploadTaskConfig config = taskConfigs.get(taskId);
            if (config != null) {
                // An existing entry with status -2 is kept and the new config is not stored. Any
                // other existing entry is replaced.
                if (config.getStatus() == -2) {
                    return;
                }
            }
            taskConfigs.put(taskConfig.getTaskId(), taskConfig);
        }
    }

    // 添加配置类
    public static void addTaskConfigs(List<UploadTaskConfig> configList) {
        synchronized (object) {
            // Each entry follows the same rule as addTaskConfig, but the whole batch runs under a
            // single lock hold.
            for (UploadTaskConfig taskConfig : configList) {
                UploadTaskConfig config = taskConfigs.get(taskConfig.getTaskId());
                if (config != null) {
                    // An existing -2 entry is kept and skipped; configs later in the list are
                    // still added.
                    if (config.getStatus() == -2) {
                        continue;
                    }
                }
                taskConfigs.put(taskConfig.getTaskId(), taskConfig);
            }
            LogUtil.d(TAG, "addTaskConfigs: " + taskConfigs.size());
        }
    }

    // 根据组名来删除任务
    public static void removeTaskConfigByGroup(String group) {
        synchronized (object) {
            int size = taskConfigs.size();
            List<Integer> positions = new ArrayList<>();
            // A task matches when any of its group ids equals the given group. A task in several
            // groups is removed when any one of them is cleared.
            for (int index = 0; index < size; index++) {
                UploadTaskConfig taskConfig = taskConfigs.valueAt(index);
                if (taskConfig == null) {
                    continue;
                }
                String[] groupId = taskConfig.getGroupId();
                if (groupId == null) {
                    continue;
                }
                for (String s : groupId) {
                    if (TextUtils.equals(group, s)) {
                        // 完成的任务删除
                        positions.add(index);
                        break;
                    }
                }
            }
            // 从后往前删除，避免下标错位
            for (int i = positions.size() - 1; i >= 0; i--) {
                taskConfigs.removeAt(positions.get(i));
            }
        }
    }

    /**
     * 更新任务状态
     *
     * @param taskId
     * @param status
     */
    public static void updateTaskStatus(long taskId, int status) {
        synchronized (object) {
            // Unknown ids change nothing. Setting -2 makes addTaskConfig(s) keep the entry and
            // excludes it from group sums.
            UploadTaskConfig config = taskConfigs.get(taskId);
            if (config != null) {
                config.setStatus(status);
            }
        }
    }

    /**
     * 更新组内任务状态
     *
     * @param group
     * @param status
     */
    public static void updateGroupStatus(String group, int status) {
        synchronized (object) {
            // Only cached configs change; the database is not touched. A group id listed twice
            // just sets the same status twice.
            for (int index = 0; index < taskConfigs.size(); index++) {
                UploadTaskConfig taskConfig = taskConfigs.valueAt(index);
                String[] groupId = taskConfig.getGroupId();
                if (groupId == null) {
                    continue;
                }
                for (String s : groupId) {
                    if (TextUtils.equals(group, s)) {
                        taskConfig.setStatus(status);
                    }
                }
            }
        }
    }

    private static void setConfigCurrentSize(long taskId, long currentSize) {
        synchronized (object) {
            UploadTaskConfig config = taskConfigs.get(taskId);
            if (config != null) {
                config.setCurrentSize(currentSize);
            }
        }
    }

    /**
     * Sums current and total size over the cached tasks of the group, skipping status -2. For
     * example, two tasks at 300/1000 and 500/500 give {800, 1500}. Tasks already removed from the
     * cache do not count.
     */
    private static long[] getGroupProgress(String group) {
        synchronized (object) {
            long[] longs = new long[2];
            long sumCurrent = 0;
            long sumTotal = 0;

            for (int index = 0; index < taskConfigs.size(); index++) {
                UploadTaskConfig taskConfig = taskConfigs.valueAt(index);
                if (taskConfig.getStatus() == -2) {
                    continue;
                }
                String[] groupId = taskConfig.getGroupId();
                if (groupId == null) {
                    continue;
                }
                for (String s : groupId) {
                    if (TextUtils.equals(s, group)) {
                        long currentSize = taskConfig.getCurrentSize();
                        long totalSize = taskConfig.getTotalSize();
                        sumCurrent += currentSize;
                        sumTotal += totalSize;
                    }
                }
            }

            longs[0] = sumCurrent;
            longs[1] = sumTotal;
            return longs;
        }
    }

    public static void resetTaskProgress(long taskId) {
        // Clears both the cached summed size and the database progress for the task.
        setConfigCurrentSize(taskId, 0);
        DataBaseManager.resetTaskProgress(taskId);
    }

    /**
     * Returns -1 for a task that is not cached. The method holds both the class monitor and the
     * shared lock object.
     */
    public synchronized static int getTaskConfigStatus(long taskId) {
        synchronized (object) {
            if (taskConfigs.get(taskId) != null) {
                return taskConfigs.get(taskId).getStatus();
            }
            return -1;
        }
    }

}
