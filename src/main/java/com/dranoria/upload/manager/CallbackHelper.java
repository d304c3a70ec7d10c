/*
 * Fans upload lifecycle events out to registered listeners: service listeners hear that the
 * service is prepared, has failed or has rebound, and progress listeners hear about task start,
 * progress, errors, cancellation and task and group completion. Most send methods first reload the
 * task or group record through DataBaseManager and copy its group ids into a fresh list. They then
 * submit one runnable per listener to a shared fixed thread pool, so callbacks run off the
 * caller's thread and in no fixed order. init must run before any event is delivered, because
 * every dispatch path skips when the executor is null. After an error is reported, checkGroupEnd
 * re-reads group state and may emit group progress and group-end events, while groupStatus
 * remembers ended groups so later size-progress events for them are dropped.
 */
package com.dranoria.upload.manager;

import android.text.TextUtils;
import android.util.Log;

import com.dranoria.upload.config.HttpConfig;
import com.dranoria.upload.config.UploadTaskConfig;
import com.dranoria.upload.utils.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CallbackHelper {

    /**
     * Listeners are kept in copy-on-write lists so the dispatch loops iterate a snapshot while
     * other threads add or remove; release can set these static fields to null, which is why every
     * reader checks for null first.
     */
    private static CopyOnWriteArrayList<UploadManage.ProgressListener> mProgressListenerList = new CopyOnWriteArrayList<>();
    /**
     * Only one message listener exists; setMsgListener ignores null, so once set it can only be
     * replaced, or cleared by release.
     */
    private static UploadManage.MessageListener mMsgListener;
    private static CopyOnWriteArrayList<UploadManage.ServiceListener> mServiceListenerList = new CopyOnWriteArrayList<>();
    /**
     * Null until init runs; while it is null every dispatcher silently drops its event.
     */
    private static ExecutorService callbackExecutor;
    private static HttpConfig httpConfig;
    /**
     * Maps a group id to 1 once sendGroupEnd has run for it; all access synchronizes on the map
     * itself, and entries are removed only through deleteGroupId.
     */
    private static final HashMap<String, Integer> groupStatus = new HashMap<>();

    static void init() {
        // The pool size is the processor count plus two, for example 10 threads on an 8-core
        // device.
        callbackExecutor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() + 2);
    }

    /**
     * Forgets a group's ended flag, so size-progress callbacks for that id are delivered again.
     */
    static void deleteGroupId(String groupId) {
        synchronized (groupStatus) {
            groupStatus.remove(groupId);
        }
    }

    private CallbackHelper() {
    }

    public static HttpConfig getHttpConfig() {
        return httpConfig;
    }

    public static void setHttpConfig(HttpConfig c) {
        httpConfig = c;
    }

    /**
     * Locks on the class, the same monitor the static synchronized send methods use, so
     * registration cannot interleave with their listener loops; the list is recreated after
     * release, and a listener already present is not added twice.
     */
    static void addProgressListener(UploadManage.ProgressListener progressListener) {
        synchronized (CallbackHelper.class) {
            if (mProgressListenerList == null) {
                mProgressListenerList = new CopyOnWriteArrayList<>();
            }
            if (!mProgressListenerList.contains(progressListener)) {
                mProgressListenerList.add(progressListener);
            }
        }
    }

    /**
     * Removal takes no lock; the copy-on-write list handles concurrent removal itself.
     */
    static void removeProgressListener(UploadManage.ProgressListener progressListener) {
        if (mProgressListenerList != null && !mProgressListenerList.isEmpty()) {
            mProgressListenerList.remove(progressListener);
        }
    }

    static void setMsgListener(UploadManage.MessageListener messageListener) {
        if (messageListener == null) {
            return;
        }
        mMsgListener = messageListener;
    }

    public static UploadManage.MessageListener getMsgListener() {
        return mMsgListener;
    }

    static void addServiceListener(UploadManage.ServiceListener serviceListener) {
        synchronized (CallbackHelper.class) {
            if (mServiceListenerList == null) {
                mServiceListenerList = new CopyOnWriteArrayList<>();
            }
            if (!mServiceListenerList.contains(serviceListener)) {
                mServiceListenerList.add(serviceListener);
            }
        }
    }

    static void removeServiceListener(UploadManage.ServiceListener serviceListener) {
        if (mServiceListenerList != null && !mServiceListenerList.isEmpty()) {
            mServiceListenerList.remove(serviceListener);
        }
    }

    /**
     * The listener loop runs inside a single pool task, so all service listeners are notified one
     * after another on one worker thread.
     */
    static void sendPrepared() {
        if (callbackExecutor != null)
            callbackExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if (mServiceListenerList != null && !mServiceListenerList.isEmpty()) {
                        for (UploadManage.ServiceListener serviceListener : mServiceListenerList) {
                            serviceListener.onPrepared();
                        }
                    }
                }
            });
    }

    static void sendServiceError() {
        if (callbackExecutor != null)
            callbackExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if (mServiceListenerList != null && !mServiceListenerList.isEmpty()) {
                        for (UploadManage.ServiceListener serviceListener : mServiceListenerList) {
                            serviceListener.onError();
                        }
                    }
                }
            });
    }

    static void sendServiceReBind() {
        if (callbackExecutor != null)
            callbackExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if (mServiceListenerList != null && !mServiceListenerList.isEmpty()) {
                        for (UploadManage.ServiceListener serviceListener : mServiceListenerList) {
                            serviceListener.onServiceReBind();
                        }
                    }
                }
            });
    }

    static void sendRequestMsg(String content, boolean isResponse, int errcode, int errsubcode, String msg, long length) {
    }

    static void sendRequestStart(final String content) {
    }

    /**
     * Takes tag, path and group ids from the stored config rather than from the tag and filepath
     * arguments; if the task is not in the database, nothing is sent.
     */
    static synchronized void sendTaskStart(final long taskId, String tag, String filepath, final boolean isNetChange) {

        final UploadTaskConfig taskConfig = DataBaseManager.getTaskConfig(taskId);
        if (taskConfig == null) {
            return;
        }

        if (mProgressListenerList == null || mProgressListenerList.isEmpty() || callbackExecutor == null) {
            return;
        }

        final String tag2 = taskConfig.getTag();
        final String path2 = taskConfig.getFilePath();
        final String[] array = taskConfig.getGroupId();
        // The group ids are copied into one new list before dispatch, and every listener's
        // runnable receives that same list.
        final List<String> list = new ArrayList<>();
        if (array != null) {
            list.addAll(Arrays.asList(array));
        }

        for (final UploadManage.ProgressListener progressListener : mProgressListenerList) {
            callbackExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // Each runnable re-reads the list field when it runs, so a listener queued
                    // before release is skipped if release has since nulled or emptied the list.
                    final CopyOnWriteArrayList<UploadManage.ProgressListener> listeners = mProgressListenerList;
                    if (listeners != null && !listeners.isEmpty()) {
                        progressListener.onTaskStart(taskId, tag2, path2, list, isNetChange);
                    }
                }
            });
        }
    }

    /**
     * Follows the same lookup, copy and per-listener dispatch pattern as sendTaskStart, but calls
     * onTaskUploadStart.
     */
    static synchronized void sendTaskUploadStart(final long taskId, String tag, String filepath) {
        final UploadTaskConfig taskConfig = DataBaseManager.getTaskConfig(taskId);
        if (taskConfig == null) {
            return;
        }

        if (mProgressListenerList == null || mProgressListenerList.isEmpty() || callbackExecutor == null) {
            return;
        }

        final String tag2 = taskConfig.getTag();
        final String path2 = taskConfig.getFilePath();
        final String[] array = taskConfig.getGroupId();
        final List<String> list = new ArrayList<>();
        if (array != null) {
            list.addAll(Arrays.asList(array));
        }

        for (final UploadManage.ProgressListener progressListener : mProgressListenerList) {
            callbackExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if (mProgressListenerList != null && !mProgressListenerList.isEmpty()) {
                        progressListener.onTaskUploadStart(taskId, tag2, path2, list);
                    }
                }
            });
        }
    }

    /**
     * Reports only real failures: an errCode of 0 returns at once, and so does a task whose stored
     * status is -2.
     */
    static synchronized void sendResultMsg(final long taskId, boolean isStart, String filepath, String tag, final int errCode, final String errorMsg) {
        final UploadTaskConfig taskConfig = DataBaseManager.getTaskConfig(taskId);
        if (taskConfig == null) {
            return;
        }

        if (mProgressListenerList == null || mProgressListenerList.isEmpty() || callbackExecutor == null) {
            return;
        }

        if (errCode == 0) {
            return;
        }

        if (taskConfig.getStatus() == -2) {
            return;
        }

        final String tag2 = taskConfig.getTag();
        final String path2 = taskConfig.getFilePath();
        final String[] array = taskConfig.getGroupId();
        final List<String> list = new ArrayList<>();
        if (array != null) {
            list.addAll(Arrays.asList(array));
        }

        if (mProgressListenerList == null || mProgressListenerList.isEmpty()) {
            return;
        }
        for (final UploadManage.ProgressListener progressListener : mProgressListenerList) {
            callbackExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    LogUtil.i("tag2 -- " + tag2 + "-errcode-" + errCode);
                    // A listener reply of 1 or 2 asks for the task to be cleared, through both
                    // clearTaskSync and clearTask with the config captured above; any other reply
                    // keeps the task. The group-end check still runs after each listener, whatever
                    // the reply.
                    int result = progressListener.onError(taskId, tag2, path2, list, errCode, errorMsg);
                    if (result == 1 || result == 2) {
                        UploadManage.clearTaskSync(taskId);
                        UploadManage.clearTask(taskId, taskConfig);
                    }
                    //等到任务全部执行完后再回调
                    checkGroupEnd(array);
                }
            });
        }
    }

    //此方法为取消通知调用
    static void sendCancel(final long taskId, final String tag, final String filePath, final List<String> groupId) {
        // Unlike the task-status senders, cancel does not consult the database and notifies all
        // listeners from a single pool task.
        if (mProgressListenerList == null || mProgressListenerList.isEmpty() || callbackExecutor == null) {
            return;
        }
        callbackExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Copies the group ids into a fresh list for this event; groupId must be non-null,
                // because the loop iterates it directly.
                List<String> copylist = new ArrayList<>();
                for (String group : groupId) {
                    try {
                        copylist.add(group);
                    } catch (Exception e) {

                    }
                }
                if (mProgressListenerList != null && !mProgressListenerList.isEmpty()) {
                    for (UploadManage.ProgressListener progressListener : mProgressListenerList) {
                        progressListener.onCancel(taskId, tag, filePath, copylist);
                    }
                }
            }
        });

    }

    /**
     * Applies the same checks, clearing on reply 1 or 2, and group-end check as sendResultMsg,
     * differing only in its log line.
     */
    static synchronized void sendUploadResult(final long taskId, boolean isStart, String filepath, String tag, final int errCode, final String errorMsg) {
        final UploadTaskConfig taskConfig = DataBaseManager.getTaskConfig(taskId);
        if (taskConfig == null) {
            return;
        }

        if (mProgressListenerList == null || mProgressListenerList.isEmpty() || callbackExecutor == null) {
            return;
        }

        if (errCode == 0) {
            return;
        }

        if (taskConfig.getStatus() == -2) {
            return;
        }


        final String tag2 = taskConfig.getTag();
        final String path2 = taskConfig.getFilePath();
        final String[] array = taskConfig.getGroupId();
        final List<String> list = new ArrayList<>();
        if (array != null) {
            list.addAll(Arrays.asList(array));
        }

        if (mProgressListenerList == null || mProgressListenerList.isEmpty()) {
            return;
        }
        for (final UploadManage.ProgressListener progressListener : mProgressListenerList) {
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    LogUtil.i("callback tag--" + tag2 + "--error--" + errCode + "--msg--" + errorMsg);
                    int result = progressListener.onError(taskId, tag2, path2, list, errCode, errorMsg);
                    if (result == 1 || result == 2) {
                        UploadManage.clearTaskSync(taskId);
                        UploadManage.clearTask(taskId, taskConfig);
                    }
                    //等到任务全部执行完后再回调
                    checkGroupEnd(array);
                }
            };
            callbackExecutor.execute(runnable);
        }
    }

    /**
     * Uses the caller's tag, path and group array instead of the stored config; the database
     * lookup happens on the worker thread and only decides whether to deliver, and the listener's
     * reply is not used to clear anything.
     */
    static void sendError(final long taskId, final String[] array, final String tag, final int errCode, final String filepath, final String errorMsg) {
        if (mProgressListenerList == null || mProgressListenerList.isEmpty() || callbackExecutor == null) {
            return;
        }

        for (final UploadManage.ProgressListener progressListener : mProgressListenerList) {
            callbackExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if (mProgressListenerList != null && !mProgressListenerList.isEmpty()) {
                        final List<String> list = new ArrayList<>();
                        if (array != null) {
                            list.addAll(Arrays.asList(array));
                        }
                        final UploadTaskConfig taskConfig = DataBaseManager.getTaskConfig(taskId);
                        if (taskConfig == null) {
                            return;
                        }
                        progressListener.onError(taskId, tag, filepath, list, errCode, errorMsg);
                        //等到任务全部执行完后再回调
                        checkGroupEnd(array);
                    }
                }
            });
        }
    }

    /**
     * Suppresses progress for a task whose status is -2; each runnable reads tag and path from the
     * config fetched here and copies the group list at run time through changeListData.
     */
    static void sendTaskProgress(final long taskId, final List<String> groupId, final long current, final long total) {
        Log.e("TAG", "sendTaskProgress3333: " );
        final UploadTaskConfig taskConfig = DataBaseManager.getTaskConfig(taskId);
        if (taskConfig == null) {
            return;
        }
        if (mProgressListenerList != null && !mProgressListenerList.isEmpty()) {
            if (callbackExecutor == null) {
                return;
            }

            if (taskConfig.getStatus() == -2) {
                return;
            }

            if (mProgressListenerList != null && !mProgressListenerList.isEmpty())
                for (final UploadManage.ProgressListener progressListener : mProgressListenerList) {
                    callbackExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            progressListener.onTaskProgress(taskId, taskConfig.getTag(), taskConfig.getFilePath(), changeListData(groupId), current, total);
                        }
                    });
                }
        }
    }

    /**
     * Reports the merge path when it is set, and otherwise falls back to the upload path.
     */
    static void sendTaskEnd(final long taskId, final List<String> groupId, final String result) {
        final UploadTaskConfig taskConfig = DataBaseManager.getTaskConfig(taskId);
        if (taskConfig == null) {
            return;
        }
        if (mProgressListenerList == null || mProgressListenerList.isEmpty() || callbackExecutor == null) {
            return;
        }
        for (final UploadManage.ProgressListener progressListener : mProgressListenerList) {
            callbackExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    String path = taskConfig.getMergePath();
                    if (TextUtils.isEmpty(path)) {
                        path = taskConfig.getUploadPath();
                    }
                    int code = progressListener.onTaskEnd(taskId, taskConfig.getTag(), taskConfig.getFilePath(), path,
                            changeListData(groupId), result);
                    LogUtil.i("task end result" + code + "--taskid--" + taskId);
                    // A reply of 1 or 2 clears the task's cache and database row only for
                    // ungrouped tasks; tasks in a group are left for group-end handling to remove.
                    if (code == 1 || code == 2) {
                        if (groupId == null) {
                            //不为空的任务由分组结束值才删除
                            LogUtil.i("task end result clear task --taskid--" + taskId);
                            UploadManage.clearTaskCache(taskConfig);
                            UploadManage.clearTaskDB(taskId);
                        }
                    }
                }
            });
        }
    }

    /**
     * Reports a finished count against a total for a group still in the database; checkGroupEnd
     * supplies both values from DataBaseManager, for example 3 of 5.
     */
    static void sendGroupProgress(final String groupId, final long current, final long total) {
        if (DataBaseManager.getGroupConfig(groupId) == null) {
            return;
        }
        if (mProgressListenerList != null && !mProgressListenerList.isEmpty()) {
            if (callbackExecutor != null) {
                for (final UploadManage.ProgressListener progressListener : mProgressListenerList) {
                    callbackExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            progressListener.onGroupProgress(groupId, current, total);
                        }
                    });
                }
            }
        }
    }

    /**
     * A total of 0 skips delivery entirely, and a null group is dropped. Each runnable holds the
     * groupStatus lock across the listener call, so size-progress and group-end callbacks never
     * overlap.
     */
    static void sendGroupSizeProgress(final String group, final long current, final long total) {
        Log.e("TAG", "sendGroupSizeProgress: "+group+ current + total);
        if (mProgressListenerList != null && !mProgressListenerList.isEmpty()) {
            if (callbackExecutor != null && total != 0) {
                for (final UploadManage.ProgressListener progressListener : mProgressListenerList) {
                    callbackExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (groupStatus) {
                                if (group != null) {
                                    Integer integer = groupStatus.get(group);
                                    if (integer != null && integer == 1) {
                                        //已经回调过成功不能再回调此方法
                                        return;
                                    }
                                    progressListener.onGroupSizeProgress(group, current, total);
                                }
                            }
                        }
                    });
                }
            }
        }
    }




    /**
     * Marks the group as ended in groupStatus before calling listeners, inside the same lock, so
     * later size-progress events for it are suppressed. An error value of 1 is reported as success
     * and any other value as failure; a listener reply of 1 or 2 clears the group.
     */
    static synchronized void sendGroupEnd(final String groupId, final int error) {
        if (DataBaseManager.getGroupConfig(groupId) == null) {
            return;
        }
        if (mProgressListenerList != null && !mProgressListenerList.isEmpty()) {
            if (callbackExecutor != null) {
                for (final UploadManage.ProgressListener progressListener : mProgressListenerList) {
                    callbackExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (groupStatus) {
                                groupStatus.put(groupId, 1);
                                if (mProgressListenerList != null && !mProgressListenerList.isEmpty()) {
                                    LogUtil.i("group end groupid--" + groupId + "--success--" + (error == 1));
                                    int result = progressListener.onGroupTaskEnd(groupId, error == 1);
                                    LogUtil.i("groupend result" + result + "--groupid--" + groupId);
                                    if (result == 1 || result == 2) {
                                        UploadManage.clearGroup(groupId);
                                    }
                                }
                            }
                        }
                    });
                }
            }
        }
    }


    static void sendUploadCancel(final long taskId, final String tag, final String filePath, final List<String> groupId) {
        if (mProgressListenerList == null || mProgressListenerList.isEmpty() || callbackExecutor == null) {
            return;
        }
        callbackExecutor.execute(new Runnable() {
            @Override
            public void run() {
                List<String> copylist = new ArrayList<>();
                for (String group : groupId) {
                    try {
                        copylist.add(group);
                    } catch (Exception e) {

                    }
                }
                if (mProgressListenerList != null && !mProgressListenerList.isEmpty()) {
                    for (UploadManage.ProgressListener progressListener : mProgressListenerList) {
                        progressListener.onCancel(taskId, tag, filePath, copylist);
                    }
                }
            }
        });

    }

    /**
     * Calls the message listener directly on the caller's thread, not through the pool, and passes
     * the raw group array.
     */
    static void sendCancelMsg(long taskId, String tag, String[] groupid, String uploadPath) {
        if (getMsgListener() != null) {
            getMsgListener().onCancel(taskId, tag, groupid, uploadPath);
        }
    }

    /**
     * Sends a successful group end only when the group's finished count equals its total size, for
     * example 4 of 4; unlike sendGroupEnd, it does not record the group in groupStatus.
     */
    static void sendGroupEndByCancel(final String groupId) {
        long size = DataBaseManager.getGroupTotalSize(groupId);
        long progress = DataBaseManager.getGroupFinishedCount(groupId);
        LogUtil.i("send group end cancel totalsize" + size + "- groupprogress--" + progress);
        if (size == progress) {
            if (callbackExecutor != null) {
                if (mProgressListenerList != null && !mProgressListenerList.isEmpty()) {
                    for (final UploadManage.ProgressListener progressListener : mProgressListenerList) {
                        callbackExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                int result = progressListener.onGroupTaskEnd(groupId, true);
                                LogUtil.i("groupend result" + result + "--groupid--" + groupId);
                                if (result == 1 || result == 2) {
                                    UploadManage.clearGroup(groupId);
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Nulls both listener lists, which the add methods recreate and which dispatchers treat as
     * having no listeners; the executor and groupStatus are left unchanged.
     */
    static synchronized void release() {
        mProgressListenerList.clear();
        mProgressListenerList = null;
        mMsgListener = null;
        mServiceListenerList.clear();
        mServiceListenerList = null;
    }

    /**
     * 数据复制-多线程防止数据出现意外
     */
    private static List<String> changeListData(List<String> group) {
        // Returns a new list, empty when the input is null, so each callback receives its own
        // copy.
        List<String> result = new ArrayList<>();
        if (group != null) {
            for (String s : group) {
                try {
                    result.add(s);
                } catch (Exception e) {

                }
            }
        }
        return result;
    }

    /**
     * 更新group的状态后再向外界回调
     */
    private static void checkGroupEnd(String[] groupId) {

        // For each group id, reports group progress, then asks DataBaseManager.checkGroupEnd for
        // the flags ended, succeeded and has-error, in that order.
        if (groupId == null) {
            return;
        }

        for (String group : groupId) {
            //向外界回更新分组进度
            sendGroupProgress(group, DataBaseManager.getGroupFinishedCount(group), DataBaseManager.getGroupTotalSize(group));

            boolean[] result = DataBaseManager.checkGroupEnd(group);
            boolean groupHasEnd = result[0];
            boolean isGroupEndSuccess = result[1];
            boolean groupHasError = result[2];
            if (groupHasEnd) {
                if (isGroupEndSuccess) {
                    // A successful end first stores status 6 for the group and then sends success;
                    // success and error are checked independently, so if both flags are true the
                    // group gets two end events.
                    DataBaseManager.updateGroupStatus(group, 6);
                    sendGroupEnd(group, 1);
                }
                if(groupHasError){
                    sendGroupEnd(group, 0);
                }
            }
        }
    }
}
