/*
 * Uploads the media files of outgoing IM messages (images, voice and video) and then hands each
 * finished message to ImMgr for sending, across three message tables: user, room and service. Each
 * pass of the background UploadTask runs in a fixed order. It first writes finished results
 * reported by UploadManage back to the database. It then restores at most one pending message per
 * table into uploadMsgs and builds an UploadConfig for each message still marked local 1. Those
 * configs are submitted and moved from pendingUploads into activeUploads, and one message whose
 * upload is complete is sent. UploadListener callbacks update the cached message, persist it, post
 * status and progress to the engine's message looper, and start another pass. msgLock guards
 * uploadMsgs, configLock guards both config maps, and running with restartNeeded keeps one pass
 * alive at a time while queuing a rerun.
 */
package com.dw.btime.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.collection.ArrayMap;
import androidx.collection.LongSparseArray;

import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.base_library.helper.BTExecutorService;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.FileUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.helper.ConfigSp;
import com.dw.btime.config.helper.FileCacheMgr;
import com.dw.btime.config.upload.UploadConstants;
import com.dw.btime.config.upload.UploadProgressListener;
import com.dw.btime.config.video.VideoConfig;
import com.dw.btime.dto.commons.ClientVideoBitrateData;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.dao.BlockUploadDBAdapter;
import com.dw.btime.engine.dao.ext.IMRoomMsgV1Dao;
import com.dw.btime.engine.dao.ext.IMServiceMsgV1Dao;
import com.dw.btime.engine.dao.ext.IMUserMsgV1Dao;
import com.dw.btime.im.message.Message;
import com.dw.btime.im.structv1.IMBaseMsgV1;
import com.dw.btime.im.structv1.IMRoomMessageV1;
import com.dw.btime.im.structv1.IMServiceMessageV1;
import com.dw.btime.im.structv1.IMUserMessageV1;
import com.dw.btime.module.qbb_fun.farm.FarmMgr;
import com.dw.btime.module.qbb_fun.imageloader.DWImageUrlUtil;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.module.qbb_fun.imageloader.ImageUrlImpl;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTVideoUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.Utils;
import com.dw.core.utils.ScreenUtils;
import com.dw.core.utils.V;
import com.dw.ffwrapper.TMediaInfo;
import com.dw.ffwrapper.TThumbGenerator;
import com.dranoria.upload.config.FileType;
import com.dranoria.upload.config.UploadConfig;
import com.dranoria.upload.config.UploadResult;
import com.dranoria.upload.manager.UploadManage;
import com.dranoria.upload.utils.BTBitmapUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IMUploader {
    private Context context;
    /**
     * Looper key for status events; each one carries "type" (convert type), "status" and "id"
     * (message id) in its Bundle.
     */
    public static final String MSG_IM_UPLOAD = "IM.MSG.UPLOAD";
    /**
     * Looper key for progress events; each one carries "upload_progress" (0 to 100) and "id".
     */
    public static final String MSG_IM_UPLOAD_PROGRESS = "IM.MSG.UPLOAD.PROGRESS";
    /**
     * Guards uploadMsgs; the callbacks read it from upload threads while UploadTask fills it in
     * the background.
     */
    private final Object msgLock = new Object();
    /**
     * Guards pendingUploads and activeUploads, which are reached from the task, the cancel methods
     * and the listener callbacks.
     */
    private final Object configLock = new Object();
    /**
     * Set in onPreExecute and cleared in onUploadFinished; while it is true, startUploadTask only
     * records a rerun.
     */
    private boolean running = false;
    /**
     * Set when a start request arrives mid-pass or when sendNextMessage sent a message;
     * onUploadFinished then starts another pass.
     */
    private boolean restartNeeded = false;

    /**
     * Keyed by the IM tag built from UploadConstants.getIMTag(msgId, 0); entries are removed in
     * onTaskEnd, onError or cancel.
     */
    private ArrayMap<String, UploadConfig> activeUploads;//上传中的UploadConfig
    /**
     * Filled by queueUploads and emptied in the same pass once its configs are handed to
     * UploadManage.uploadFiles.
     */
    private ArrayMap<String, UploadConfig> pendingUploads;//等待上传的UploadConfig
    /**
     * Message id to cached message; it is created lazily in restoreLocalMessages, so putMsg and
     * getMsg do nothing or return null before the first pass.
     */
    private LongSparseArray<IMBaseMsgV1> uploadMsgs;
    /**
     * A Handler built without a Looper binds to the constructing thread's looper, so postProgress
     * and postStatus forward their events on that thread.
     */
    private Handler handler = new Handler();

    public IMUploader(Context context) {
        // Only the application context is kept, so the uploader does not hold on to an Activity.
        this.context = context.getApplicationContext();
        BlockUploadDBAdapter.Instance(this.context);
        // A new listener is registered each time an instance is constructed; every IM callback
        // from UploadManage reaches it.
        UploadManage.addProgressListener(new UploadListener());
        // Messages left in uploading states by an earlier run are reset in the background before
        // uploads are resumed.
        asyncResetDBStatus();
    }

    /**
     * 取消某条消息的上传
     *
     * @param message
     */
    public void cancelUpload(IMBaseMsgV1 message) {
        if (message == null) {
            return;
        }
        cancelUpload(message.getMsgId());
    }

    /**
     * 取消某条消息的上传
     *
     * @param msgId
     */
    public void cancelUpload(long msgId) {
        // The tag is built the same way as in queueUploads, so the running transfer for this
        // message is cancelled before its cached message and its configs are dropped.
        UploadManage.cancelByTag(UploadConstants.getIMTag(msgId, 0));
        removeMsg(msgId);
        synchronized (configLock) {
            if (pendingUploads != null) {
                // The loop walks backwards because ArrayMap.remove shifts later entries down, and
                // this keeps the indices still to be visited valid.
                for (int i = pendingUploads.size() - 1; i >= 0; i--) {
                    String tag = pendingUploads.keyAt(i);
                    // A tag is matched by decoding its message id rather than by rebuilding the
                    // tag, so any tag that carries this id is removed.
                    UploadConstants.Ids ids = UploadConstants.getIMIds(tag);
                    if (ids != null && ids.getId() != null && ids.getId().longValue() == msgId) {
                        pendingUploads.remove(tag);
                    }
                }
            }
            // Configs already handed to UploadManage are forgotten here as well; the transfer
            // itself was cancelled by tag above.
            if (activeUploads != null) {
                for (int i = activeUploads.size() - 1; i >= 0; i--) {
                    String tag = activeUploads.keyAt(i);
                    UploadConstants.Ids ids = UploadConstants.getIMIds(tag);
                    if (ids != null && ids.getId() != null && ids.getId().longValue() == msgId) {
                        activeUploads.remove(tag);
                    }
                }
            }
        }
    }

    public void start() {
        startUploadTask();
    }

    private void startUploadTask() {
        // Only one batch task runs at a time. A request made during a run is remembered and
        // replayed by onUploadFinished instead of being lost.
        if (running) {
            //一次只执行一个批量上传Task，如果Task执行中，则等待执行完毕后重新启动
            restartNeeded = true;
            return;
        }
        try {
            // An Error thrown while starting the task is printed and swallowed, so the request is
            // dropped until the next start.
            new UploadTask().execute(0);
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据消息ID，获取缓存的IMBaseMsgV1，若不存在，返回空
     *
     * @param msgId
     * @return
     */
    public IMBaseMsgV1 getMsgById(long msgId) {
        return getMsg(msgId);
    }

    /**
     * The raw AsyncTask carries no typed params; runUploadWork always returns 0, and onPostExecute
     * casts that back to Integer.
     */
    private class UploadTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            // Clearing the flag here means only requests that arrive after this point trigger a
            // rerun.
            running = true;
            restartNeeded = false;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return runUploadWork(params);
        }

        protected Integer runUploadWork(Object... params) {
            // Finished uploads are written as local 10 first, so restoreLocalMessages reads their
            // up-to-date rows from the tables.
            handleEndTasks();
            restoreLocalMessages();
            // queueUploads only sees messages that restoreLocalMessages has just put into
            // uploadMsgs.
            queueUploads();
            synchronized (configLock) {
                if (pendingUploads != null) {
                    Collection<UploadConfig> configs = pendingUploads.values();
                    if (!configs.isEmpty()) {
                        // The values view is copied into an ArrayList because pendingUploads is
                        // cleared right after.
                        UploadManage.uploadFiles(new ArrayList<UploadConfig>(configs));
                        if (activeUploads != null) {
                            // Moving the configs into activeUploads lets onTaskEnd and onError
                            // drop them by tag when UploadManage reports back.
                            activeUploads.putAll((Map<String, UploadConfig>) pendingUploads);
                        }
                        pendingUploads.clear();
                    }
                }
            }
            // sendNextMessage sends at most one message; a true result forces another pass so the
            // next ready message is sent too.
            if (sendNextMessage()) {
                restartNeeded = true;
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Object result) {
            onUploadFinished((Integer) result);
        }

        /**
         * running is cleared before the flag is checked, so startUploadTask really starts a new
         * task instead of just setting the flag again.
         */
        protected void onUploadFinished(Integer result) {
            running = false;
            if (restartNeeded) {
                startUploadTask();
            }
        }
    }

    /**
     * convertType selects the DAO (0 user, 1 room, 2 service), and the cast must match it; any
     * other value writes nothing.
     */
    private void saveMsgToDb(IMBaseMsgV1 sendingMessage) {
        if (sendingMessage != null) {
            if (sendingMessage.getConvertType() == 0) {
                IMUserMsgV1Dao.Instance().update((IMUserMessageV1) sendingMessage);
            } else if (sendingMessage.getConvertType() == 1) {
                IMRoomMsgV1Dao.Instance().update((IMRoomMessageV1) sendingMessage);
            } else if (sendingMessage.getConvertType() == 2) {
                IMServiceMsgV1Dao.Instance().update((IMServiceMessageV1) sendingMessage);
            }
        }
    }

    private boolean isVoiceMsg(IMBaseMsgV1 message) {
        // Message types are compared with the numeric values of Message.MessageType, so a null
        // message is never counted as media.
        return message != null && message.getType() == Message.MessageType.MT_VOICE.getNumber();
    }

    private boolean isImageMsg(IMBaseMsgV1 message) {
        return message != null && message.getType() == Message.MessageType.MT_IMAGE.getNumber();
    }

    private boolean isVideoMsg(IMBaseMsgV1 message) {
        return message != null && message.getType() == Message.MessageType.MT_VIDEO.getNumber();
    }

    /**
     * With a network the message goes straight to ImMgr.sendMessage. Without one, a message with
     * content is marked failed (local 3, send status 3), added to ImMgr's failed list, saved, and
     * announced with status 3. A null message or one with empty content gets no failure handling
     * offline.
     */
    private void sendOrSaveFailed(IMBaseMsgV1 message) {
        boolean isNetworkAvaliable = BTNetWorkUtils.networkIsAvailable(context);
        if (isNetworkAvaliable) {
            BTEngine.singleton().getImMgr().sendMessage(message);
        } else {
            if (message != null && !TextUtils.isEmpty(message.getContent())) {
                //处理消息，发送失败
                message.setLocal(3);
                message.setSendStatus(3);
                ImMgr imMgr = BTEngine.singleton().getImMgr();
                imMgr.addFailedLocalId2List(message);
                saveMsgToDb(message);
                postStatus(3, message.getMsgId(), message.getConvertType());
                //在失败消息保存之后
                imMgr.updateRecordAfterAdd(message, null);
            }

        }
    }

    public void cancelAll() {
        // Every IM config is placed in group "Group_Im" by queueUploads, so this one call stops
        // all IM transfers before the local caches are emptied.
        UploadManage.cancelByGroupId("Group_Im");
        synchronized (msgLock) {
            if (uploadMsgs != null) {
                uploadMsgs.clear();
            }
        }
        synchronized (configLock) {
            if (pendingUploads != null) {
                pendingUploads.clear();
            }
            if (activeUploads != null) {
                activeUploads.clear();
            }
        }
    }

    /**
     * The event is posted through the handler, so it is built and sent on the handler's thread and
     * not on the upload thread that reported it.
     */
    private void postProgress(final int progress, final long msgId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                android.os.Message msg = android.os.Message.obtain();
                // Message.getData creates an empty Bundle when none is set, so the puts below
                // never see null.
                Bundle data = msg.getData();
                data.putInt("upload_progress", progress);
                data.putLong("id", msgId);
                BTEngine.singleton().getMessageLooper().sendMessage(MSG_IM_UPLOAD_PROGRESS, msg);
            }
        });
    }

    /**
     * Statuses posted from this file are 2 when a transfer starts, 3 for an offline failure, and
     * the message's local value from onUploadDone (10, 3 or -3).
     */
    private void postStatus(final int status, final long msgId, final int type) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                android.os.Message msg = android.os.Message.obtain();
                Bundle data = msg.getData();
                data.putInt("type", type);
                data.putInt("status", status);
                data.putLong("id", msgId);
                BTEngine.singleton().getMessageLooper().sendMessage(MSG_IM_UPLOAD, msg);
            }
        });
    }

    public void asyncResetDBStatus() {
        // The three DAO queries and updates run on BTExecutorService, so the constructor does not
        // block the calling thread.
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                resetDBStatus();
            }
        });
    }

    /**
     * Normalizes rows left behind by an earlier run in all three tables. Local 0 is left alone.
     * Local 10 keeps its state but gets send status 3 unless it is 2. Every other local value
     * becomes local 3 with send status 3. For example, a row left at local 2 while uploading
     * becomes local 3 and send status 3.
     */
    private void resetDBStatus() {
        ArrayList<IMUserMessageV1> userList = IMUserMsgV1Dao.Instance().queryLocalList();
        ArrayList<IMRoomMessageV1> roomList = IMRoomMsgV1Dao.Instance().queryLocalList();
        ArrayList<IMServiceMessageV1> serviceList = IMServiceMsgV1Dao.Instance().queryLocalList();
        if (userList != null && !userList.isEmpty()) {
            for (IMUserMessageV1 msg : userList) {
                int localStatus = msg.getLocal();
                if (localStatus == 0 ||
                        localStatus == 10) {
                    if (localStatus == 10 && msg.getSendStatus() != 2) {
                        msg.setSendStatus(3);
                        IMUserMsgV1Dao.Instance().update(msg);
                    }
                    continue;
                }
                msg.setLocal(3);
                msg.setSendStatus(3);
                IMUserMsgV1Dao.Instance().update(msg);
            }
        }
        if (roomList != null && !roomList.isEmpty()) {
            for (IMRoomMessageV1 msg : roomList) {
                int localStatus = msg.getLocal();
                if (localStatus == 0 ||
                        localStatus == 10) {
                    if (localStatus == 10 && msg.getSendStatus() != 2) {
                        msg.setSendStatus(3);
                        IMRoomMsgV1Dao.Instance().update(msg);
                    }
                    continue;
                }
                msg.setLocal(3);
                msg.setSendStatus(3);
                IMRoomMsgV1Dao.Instance().update(msg);
            }
        }
        if (serviceList != null && !serviceList.isEmpty()) {
            for (IMServiceMessageV1 msg : serviceList) {
                int localStatus = msg.getLocal();
                if (localStatus == 0 ||
                        localStatus == 10) {
                    if (localStatus == 10 && msg.getSendStatus() != 2) {
                        msg.setSendStatus(3);
                        IMServiceMsgV1Dao.Instance().update(msg);
                    }
                    continue;
                }
                msg.setLocal(3);
                msg.setSendStatus(3);
                IMServiceMsgV1Dao.Instance().update(msg);
            }
        }
    }


    /**
     * 处理上传结束的任务
     */
    private void handleEndTasks() {
        // UploadManage hands each finished transfer to this callback. For IM tags the database row
        // itself, not the cached message, is set to local 10 with the server file data as content.
        // The callback returns 2 when the tag has no id, 1 once an id is found, and 0 for null or
        // non-IM results.
        UploadManage.getEndTasks(new UploadManage.EndCallback() {
            @Override
            public int onEnd(UploadResult result) {
                if (result != null) {
                    String tag = result.getTag();
                    //按照给清单任务的类型，相应的修改需要重传的条目
                    if (UploadConstants.isIMTag(tag)) {
                        String fileData = result.getFileData();
                        UploadConstants.Ids ids = UploadConstants.getIMIds(tag);
                        if (ids != null) {
                            Long id = ids.getId();
                            if (id == null) {
                                return 2;
                            }
                            // The table is picked by ImMgr.getLocalType from the message id, which
                            // is first narrowed to int with intValue.
                            int localType = ImMgr.getLocalType(id.intValue());
                            if (localType == 0) {
                                IMUserMessageV1 msg = IMUserMsgV1Dao.Instance().query(id);
                                if (msg != null) {
                                    // The local file data is parsed before the content is
                                    // overwritten, so cacheUploadedFile still learns the original
                                    // source path.
                                    LocalFileData lfd = FileDataUtils.createLocalFileData(msg.getContent());
                                    //更改状态为UPLOAD_COMPLETE
                                    msg.setLocal(10);
                                    //设置内容为服务器内容
                                    msg.setContent(fileData);
                                    IMUserMsgV1Dao.Instance().update(msg);
                                    cacheUploadedFile(lfd, fileData, result.getUploadPath());
                                }
                            } else if (localType == 1) {
                                IMRoomMessageV1 msg = IMRoomMsgV1Dao.Instance().query(id);
                                if (msg != null) {
                                    LocalFileData lfd = FileDataUtils.createLocalFileData(msg.getContent());
                                    //更改状态为UPLOAD_COMPLETE
                                    msg.setLocal(10);
                                    //设置内容为服务器内容
                                    msg.setContent(fileData);
                                    IMRoomMsgV1Dao.Instance().update(msg);
                                    cacheUploadedFile(lfd, fileData, result.getUploadPath());
                                }
                            } else if (localType == 2) {
                                IMServiceMessageV1 msg = IMServiceMsgV1Dao.Instance().query(id);
                                if (msg != null) {
                                    LocalFileData lfd = FileDataUtils.createLocalFileData(msg.getContent());
                                    //更改状态为UPLOAD_COMPLETE
                                    msg.setLocal(10);
                                    //设置内容为服务器内容
                                    msg.setContent(fileData);
                                    IMServiceMsgV1Dao.Instance().update(msg);
                                    cacheUploadedFile(lfd, fileData, result.getUploadPath());
                                }
                            }
                            // 1 is returned whenever the tag has an id, even when no row matched
                            // or the local type is not 0, 1 or 2.
                            return 1;
                        }
                    }
                }
                return 0;
            }
        });
    }

    /**
     * 恢复本地未完成上传的消息
     */
    private void restoreLocalMessages() {
        // Both containers are created on first use under their own locks before the DAO lists are
        // read.
        synchronized (msgLock) {
            if (uploadMsgs == null) {
                uploadMsgs = new LongSparseArray<>();
            }
        }
        synchronized (configLock) {
            if (activeUploads == null) {
                activeUploads = new ArrayMap<>();
            }
        }
        ArrayList<IMUserMessageV1> userList = IMUserMsgV1Dao.Instance().queryLocalList();
        ArrayList<IMRoomMessageV1> roomList = IMRoomMsgV1Dao.Instance().queryLocalList();
        ArrayList<IMServiceMessageV1> serviceList = IMServiceMsgV1Dao.Instance().queryLocalList();
        boolean userSendingExists = false;
        boolean roomSendingExists = false;
        //如果已经有一条在发送的消息，则等待...
        //如果没有在发送的消息，需要添加一条本地未发送的消息
        if (userList != null && !userList.isEmpty()) {
            for (IMUserMessageV1 msg : userList) {
                if (msg == null) continue;
                if (msg.getLocal() == 2) {
                    userSendingExists = true;
                    break;
                }
            }
            if (!userSendingExists) {
                for (IMUserMessageV1 msg : userList) {
                    if (msg == null) continue;
                    long id = msg.getMsgId();
                    // needsUpload may change local and send status on the object in memory; that
                    // object is cached but not saved here.
                    if (needsUpload(msg)) {
                        putMsg(id, msg);
                        break;
                    }
                }
            }
        }
        // Room messages follow the same one-at-a-time rule as user messages.
        if (roomList != null && !roomList.isEmpty()) {
            for (IMRoomMessageV1 msg : roomList) {
                if (msg == null) continue;
                if (msg.getLocal() == 2) {
                    roomSendingExists = true;
                    break;
                }
            }
            if (!roomSendingExists) {
                for (IMRoomMessageV1 msg : roomList) {
                    if (msg == null) continue;
                    long id = msg.getMsgId();
                    if (needsUpload(msg)) {
                        putMsg(id, msg);
                        break;
                    }
                }
            }
        }

        // Service messages follow the same rule.
        boolean isServiceSending = false;
        if (serviceList != null && !serviceList.isEmpty()) {
            for (IMServiceMessageV1 msg : serviceList) {
                if (msg == null) continue;
                if (msg.getLocal() == 2) {
                    isServiceSending = true;
                    break;
                }
            }
            if (!isServiceSending) {
                for (IMServiceMessageV1 msg : serviceList) {
                    if (msg == null) continue;
                    long id = msg.getMsgId();
                    if (needsUpload(msg)) {
                        putMsg(id, msg);
                        break;
                    }
                }
            }

        }
    }

    /**
     * Decides whether a restored message enters uploadMsgs, and may change it in memory. Local 1
     * always returns true with send status reset to 0. Types 1 and 7 become local 10. Other types
     * become local 10 only when their content already parses as file data. Local 10 returns true
     * only with send status 0. Every other local value returns false. For example, an image at
     * local 1 whose content is a local path stays at local 1 and is uploaded by queueUploads.
     */
    private boolean needsUpload(IMBaseMsgV1 msg) {
        if (msg == null) {
            return false;
        }
        int type = msg.getType();
        int sendStatus = msg.getSendStatus();
        ImMgr imMgr = BTEngine.singleton().getImMgr();
        int local = msg.getLocal();
        if (local == 3 ||
                local == -3) {
            if (msg instanceof IMUserMessageV1) {
                if (imMgr.isLocalIdInFailedList(0,
                        ((IMUserMessageV1) msg).getToUid(), msg.getLocalId())) {
                    return false;
                }
            } else if (msg instanceof IMRoomMessageV1) {
                if (imMgr.isLocalIdInFailedList(1,
                        ((IMRoomMessageV1) msg).getRoomId(), msg.getLocalId())) {
                    return false;
                }
            } else if (msg instanceof IMServiceMessageV1) {
                // Service messages are checked against the failed list with the fixed conversation
                // id -9999L instead of a user or room id.
                if (imMgr.isLocalIdInFailedList(2, -9999L, msg.getLocalId())) {
                    return false;
                }
            }
        }
        if (local == 1) {
            msg.setSendStatus(0);
            if (type == 1 ||
                    type == 7) {
                msg.setLocal(10);
                if (sendStatus != 1 &&
                        sendStatus != 3 &&
                        sendStatus != 2) {
                    msg.setSendStatus(0);
                }
            } else {
                if (FileDataUtils.isFileData(msg.getContent())) {
                    msg.setLocal(10);
                    if (sendStatus != 3 &&
                            sendStatus != 2) {
                        msg.setSendStatus(0);
                    }
                }
            }
            return true;
        } else if (local == 10) {
            if (sendStatus == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 列出所有等待上传或者正在上传中的消息
     */
    private void queueUploads() {
        // Builds an upload config for each cached message still at local 1. Messages with empty
        // content, content that cannot be parsed, or a type other than image, voice or video jump
        // straight to local 10 in memory, so sendNextMessage sends them without any upload.
        synchronized (configLock) {
            if (pendingUploads == null) {
                pendingUploads = new ArrayMap<>();
            }
        }
        if (uploadMsgs != null) {
            synchronized (msgLock) {
                // The size is read once; nothing in the loop adds or removes entries, so the
                // indices stay valid.
                int size = uploadMsgs.size();
                for (int i = 0; i < size; i++) {
                    IMBaseMsgV1 msg = uploadMsgs.valueAt(i);
                    if (msg == null) continue;
                    long id = msg.getMsgId();
                    if (msg.getLocal() != 1) {
                        continue;
                    }
                    String content = msg.getContent();
                    if (TextUtils.isEmpty(content)) {
                        msg.setLocal(10);
                        continue;
                    }
                    LocalFileData localData = FileDataUtils.createLocalFileData(content);
                    if (localData == null) {
                        msg.setLocal(10);
                        continue;
                    }
                    UploadConfig config = null;
                    if (isImageMsg(msg)) {
                        config = buildUploadConfig(localData, FileType.IMAGE);
                    } else if (isVoiceMsg(msg)) {
                        config = buildUploadConfig(localData, FileType.AUDIO);
                    } else if (isVideoMsg(msg)) {
                        config = buildUploadConfig(localData, FileType.VIDEO);
                    } else {
                        msg.setLocal(10);
                        continue;
                    }
                    if (config == null) {
                        continue;
                    }
                    // Local 2 is saved before the config is registered, so a later
                    // restoreLocalMessages sees a sending message and holds back the rest of its
                    // table.
                    msg.setLocal(2);
                    saveMsgToDb(msg);
                    String tag = UploadConstants.getIMTag(id, 0);
                    config.setTag(tag);
                    // "Group_Im" lets cancelAll stop every IM transfer at once, and the
                    // per-message group id separates individual messages.
                    config.setGroupIds("Group_Im", UploadConstants.getIMGroupId(id));
                    addUploadConfig(tag, config);
                }
            }
        }
    }

    /**
     * 创建上传需要的配置
     * @param localFileData
     * @param type
     * @return
     */
    private UploadConfig buildUploadConfig(LocalFileData localFileData, FileType type) {
        // Returns null only for null input. Images are capped at 1280 by 1280 with quality 85,
        // photo size 0 and transcoding on. Video is transcoded only when
        // VideoConfig.needVideoSplitter says so. Audio gets no type-specific settings.
        if (localFileData == null) {
            return null;
        }
        UploadConfig config = new UploadConfig();
        config.setFileType(type);//文件类型
        config.setFilePath(localFileData.getSrcFilePath());//文件路径
        config.setFarm(localFileData.getFarm());
        if (localFileData.getDuration() != null) {
            // The duration is passed to the upload config as a string.
            config.setDuration(localFileData.getDuration().toString());
        }
        if (type == FileType.IMAGE) {
            //压缩宽度
            config.setCompressWidth(1280L);
            //压缩高度
            config.setCompressHeight(1280L);
            //质量
            config.setQuality(85);
            //图片压缩大小
            config.setPhotoSize(0L);
            config.setTransCode(true);
        } else if (type == FileType.VIDEO) {
            // Target size and bitrate are taken from findMaxVideoSizeLevel for the source
            // dimensions, and only when all three values are present; otherwise transcoding runs
            // without them.
            boolean transCode = VideoConfig.needVideoSplitter(localFileData);
            config.setTransCode(transCode);
            if (transCode) {
                TMediaInfo midaInfo = Utils.getMediaInfo(localFileData.getSrcFilePath());
                if (midaInfo != null) {
                    ClientVideoBitrateData videoLevelData = VideoConfig.findMaxVideoSizeLevel(midaInfo.mVideoWidth, midaInfo.mVideoHeight);
                    if (videoLevelData != null && videoLevelData.getWidth() != null && videoLevelData.getHeight() != null && videoLevelData.getVideoBitrate() != null) {
                        config.setCompressWidth(videoLevelData.getWidth().intValue());
                        config.setCompressHeight(videoLevelData.getHeight().intValue());
                        config.setVideoBitrate(videoLevelData.getVideoBitrate());
                    }
                }
            }
            // Trim positions are copied only when set, so untrimmed videos keep the uploader's
            // defaults.
            if (localFileData.getVideoStartPos() != null) {
                config.setVideoStart(localFileData.getVideoStartPos().intValue());
            }
            if (localFileData.getVideoEndPos() != null) {
                config.setVideoEnd(localFileData.getVideoEndPos().intValue());
            }
            //设置清晰度
            config.setHighDefinition(true);
            config.setCrf(BTVideoUtils.getVideoCRF());
        } else if (type == FileType.AUDIO) {

        }
        // The configured block size is multiplied by 1024; a setting of 256 gives 262144.
        config.setBlockSize(1024 * ConfigSp.getInstance().getFileBlockSize());
        return config;
    }

    /**
     * 发送下一条能被发送的消息
     *
     * @return 是否能提交一条消息
     */
    private boolean sendNextMessage() {
        // Takes the first cached message with local 10 and send status 0, removes it from the
        // cache under the lock, logs an analytics event carrying its JSON, and then sends it or
        // marks it failed outside the lock. Returns true after a single message, and false when
        // none is ready.
        boolean canSend = true;
        while (canSend) {
            IMBaseMsgV1 msg = null;
            synchronized (msgLock) {
                if (uploadMsgs != null) {
                    int size = uploadMsgs.size();
                    for (int i = 0; i < size; i++) {
                        IMBaseMsgV1 tmp = uploadMsgs.valueAt(i);
                        if (tmp == null) continue;
                        if (tmp.getLocal() == 10 &&
                                tmp.getSendStatus() == 0) {
                            msg = tmp;
                            // Removing the entry before sending means getMsg and the listener
                            // callbacks no longer find this message.
                            uploadMsgs.removeAt(i);
                            break;
                        }
                    }
                }
            }
            if (msg != null) {
                HashMap<String, String> pros = new HashMap<>();
                pros.put("Info", GsonUtil.createGson().toJson(msg));
                pros.put("State", "upload success");
                AliAnalytics.logAppMonitor("im_upload_state", "IMUploader", pros);
                sendOrSaveFailed(msg);
                return true;
            } else {
                canSend = false;
            }
        }
        return false;
    }

    /**
     * A null config or empty tag is ignored, and configs are dropped if pendingUploads has not
     * been created yet.
     */
    private void addUploadConfig(String tag, UploadConfig config) {
        if (config != null && !TextUtils.isEmpty(tag)) {
            synchronized (configLock) {
                if (pendingUploads != null) {
                    pendingUploads.put(tag, config);
                }
            }
        }
    }

    /**
     * An existing entry with the same id is replaced.
     */
    private void putMsg(long msgId, IMBaseMsgV1 msg) {
        if (msg != null) {
            synchronized (msgLock) {
                if (uploadMsgs != null) {
                    uploadMsgs.put(msgId, msg);
                }
            }
        }
    }

    private void removeMsg(long msgId) {
        synchronized (msgLock) {
            if (uploadMsgs != null) {
                uploadMsgs.remove(msgId);
            }
        }
    }

    /**
     * Only activeUploads is touched, because callbacks arrive only for configs that were already
     * submitted.
     */
    private void removeUploadConfig(String tag) {
        if (!TextUtils.isEmpty(tag)) {
            synchronized (configLock) {
                if (activeUploads != null) {
                    activeUploads.remove(tag);
                }
            }
        }
    }

    /**
     * Returns null before the first pass creates the cache, after cancellation, and once
     * sendNextMessage has taken the message.
     */
    public IMBaseMsgV1 getMsg(long msgId) {
        synchronized (msgLock) {
            if (uploadMsgs != null) {
                return uploadMsgs.get(msgId);
            }
        }
        return null;
    }


    /**
     * 将上传完成的文件复制到本地缓存
     *
     * @param localFileData 本地文件信息
     * @param json          服务器返回的文件数据
     * @param filePath      上传的文件路径
     */
    private void cacheUploadedFile(LocalFileData localFileData, String json, String filePath) {
        // The source path comes from the local file data when present, otherwise from the upload
        // path. Media type 1 files that are not GIFs get the large-image URL pair, and all others
        // get the file URL pair. Media type 3 files also get a thumbnail written. The uploaded
        // file is copied to the second URL entry, registered with FileCacheMgr, and capture-cache
        // sources are queued for deletion.
        String srcFilePath;
        if (localFileData != null) {
            srcFilePath = localFileData.getSrcFilePath();
        } else {
            srcFilePath = filePath;
        }
        FileData uploadFileData = com.dw.btime.module.qbb_fun.utils.FileDataUtils.createFileData(json);
        String[] urls;
        if (FileUtils.getMediaType(srcFilePath) == 1 &&
                !com.dw.btime.module.qbb_fun.utils.FileDataUtils.isGIF(srcFilePath)) {
            urls = DWImageUrlUtil.getLargeImageUrl(uploadFileData);
        } else {
            urls = DWImageUrlUtil.getFileUrl(uploadFileData);
            if (FileUtils.getMediaType(srcFilePath) == 3) {
                copyVideoThumbToFile(uploadFileData, localFileData, context);
            }
        }
        if (urls != null) {
            // The copy reads from the upload path, which can differ from the source path used
            // above to choose the branch.
            FileUtils.copyFile(filePath, urls[1]);
            FileCacheMgr.Instance().addFile(urls[1]);
        }
        cleanTmpFile(localFileData);
    }

    /**
     * Saves the message by its runtime class and adds it to ImMgr's failed list when local or send
     * status is 3. It then caches the file and posts the local value as the status before asking
     * ImMgr to check the record. The error path passes null file data and paths.
     */
    private void onUploadDone(IMBaseMsgV1 msg, LocalFileData fd, String fileData, String filePath) {
        if (msg instanceof IMUserMessageV1) {
            IMUserMsgV1Dao.Instance().update((IMUserMessageV1) msg);
        } else if (msg instanceof IMRoomMessageV1) {
            IMRoomMsgV1Dao.Instance().update((IMRoomMessageV1) msg);
        } else if (msg instanceof IMServiceMessageV1) {
            IMServiceMsgV1Dao.Instance().update((IMServiceMessageV1) msg);
        }
        if (msg.getLocal() == 3 ||
                msg.getSendStatus() == 3) {
            BTEngine.singleton().getImMgr().addFailedLocalId2List(msg);
        }
        cacheUploadedFile(fd, fileData, filePath);
        postStatus(msg.getLocal(), msg.getMsgId(), msg.getConvertType());
        BTEngine.singleton().getImMgr().checkRecordStatus(msg);
    }

    /**
     * 复制视频行缩略图到指定目录
     *
     * @param fileData
     * @param localFileData
     */
    public static void copyVideoThumbToFile(FileData fileData, LocalFileData localFileData, Context context) {
        // Nothing is done unless both arguments are non-null. Thumbnail width and height are
        // computed with V.ti from the local file's dimensions and the screen's.
        if (fileData != null && localFileData != null) {
            if (com.dranoria.bbstory.utils.Utils.DEBUG) {
                BTLog.i("LargeFile", "copyVideoThumbToFile fileData = " + GsonUtil.createGson().toJson(fileData)
                        + ", Farm = " + GsonUtil.createGson().toJson(FarmMgr.getInstance().getFarm(fileData)));
            }
            try {
                String videoFile = localFileData.getExistFilePath();
                if (new File(videoFile).exists()) {
                    //取得合适的分辨率
                    int thumbWidth = V.ti(localFileData.getWidth(), ScreenUtils.getScreenWidth(context));
                    int thumbHeight = V.ti(localFileData.getHeight(), ScreenUtils.getScreenHeight(context));
                    Bitmap bmp = null;
                    //如果有视频缩略图时间
                    if (localFileData.getVideoThumbPos() != null && localFileData.getVideoThumbPos() > 0) {
                        long position = localFileData.getVideoThumbPos();
                        try {
                            TMediaInfo midaInfo = ImageLoaderUtil.getMediaInfo(videoFile);
                            if (midaInfo != null) {
                                TThumbGenerator generator = new TThumbGenerator();
                                try {
                                    generator.init(videoFile, thumbWidth, thumbHeight,
                                            Boolean.TRUE);
                                    bmp = generator.generateThumbnail(position);
                                } finally {
                                    // uninit runs in finally, so the generator is released even
                                    // when init or generateThumbnail throws.
                                    generator.uninit();
                                }
                                // Frames from videos rotated 90 or 270 are rotated by that angle
                                // before saving.
                                if (midaInfo.mVideoRotation == 90
                                        || midaInfo.mVideoRotation == 270) {
                                    bmp = BTBitmapUtils.rotate(bmp, midaInfo.mVideoRotation);
                                }
                                BTLog.d("LargeFile", "ffmpeg generate bitmap ok");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (bmp == null) {
                            bmp = BTThumbnailUtils.loadVideoFrame(videoFile, position);
                        }
                    } else {
                        // Without a thumbnail position, the frame is taken at the video start
                        // position, or at 50 when no start is set.
                        bmp = BTThumbnailUtils.loadVideoFrame(videoFile, localFileData.getVideoStartPos() != null ? localFileData.getVideoStartPos() : 50);
                        BTLog.d("LargeFile", "retriever generate bitmap ok");
                    }
                    if (bmp == null) {
                        return;
                    }
                    String save[] = ImageUrlImpl.getInstance().getFitinImageUrl(fileData, thumbWidth, thumbHeight, true);
                    if (save != null) {
                        File file = new File(save[1]);
                        // An existing file at the fit-in path is not overwritten.
                        if (!file.exists()) {
                            FileUtils.saveBitmapToFile(bmp, save[1]);
                        }
                        if (com.dranoria.bbstory.utils.Utils.DEBUG) {
                            BTLog.i("LargeFile", "copyVideoThumbToFile path ==>" + save[1]);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 相机产生的文件缓存在对应的目录中，需要删除
     */
    private void cleanTmpFile(LocalFileData localFileData) {
        // Only sources under the capture cache directory are handed to TmpFileMgr; files the user
        // picked elsewhere are left alone.
        if (localFileData == null) {
            return;
        }
        String src = localFileData.getSrcFilePath();
        if (!TextUtils.isEmpty(src) && src.startsWith(FileConfig.getCaptureCacheDir())) {
            TmpFileMgr.getInstance().addTmpFile(src);
        }
    }

    /**
     * Receives UploadManage callbacks for every tag. Each method first filters for IM tags, then
     * recovers the message id from the tag.
     */
    class UploadListener extends UploadProgressListener {
        @Override
        public void onTaskStart(long l, String tag, String groupId, List<String> objectKeys, boolean multiUpload) {
            // Status 2 is posted only while the message is still cached, since its convert type
            // comes from the cached object.
            if (UploadConstants.isIMTag(tag)) {
                BTLog.d("IMUploader", "onTaskStart" + tag);
                UploadConstants.Ids ids = UploadConstants.getIMIds(tag);
                if (ids != null) {
                    Long id = ids.getId();
                    if (id != null) {
                        IMBaseMsgV1 message = getMsg(id);
                        if (message != null) {
                            postStatus(2, id, message.getConvertType());
                        }
                    }
                }
            }
        }

        @Override
        public void onTaskProgress(long taskId, String tag, String groupId, List<String> objectKeys, long uploadBytes, long totalBytes) {
            super.onTaskProgress(taskId, tag, groupId, objectKeys, uploadBytes, totalBytes);
            if (!UploadConstants.isIMTag(tag)) {
                return;
            }
            UploadConstants.Ids ids = UploadConstants.getIMIds(tag);
            if (ids != null) {
                Long id = ids.getId();
                if (id == null) {
                    return;
                }
                // The percentage is computed in long arithmetic before the cast; 512000 of 2048000
                // bytes gives 25.
                int progress = (int) (uploadBytes * 100 / totalBytes);
                BTLog.d("IMUploader", "onProgress: " + tag + " " + progress);
                postProgress(progress, id);
            }
        }

        @Override
        public int onTaskEnd(long l, String tag, String groupId, String path, List<String> objectKeys, String fileData) {
            // A result without file data returns 0 before the tag is checked, and its config stays
            // in activeUploads.
            if (TextUtils.isEmpty(fileData)) {
                return 0;
            }
            if (UploadConstants.isIMTag(tag)) {
                BTLog.d("IMUploader", "onTaskEnd: " + tag + "\n" + fileData);
                // The config is removed first, so a later cancel cannot find this finished
                // transfer.
                removeUploadConfig(tag);
                UploadConstants.Ids ids = UploadConstants.getIMIds(tag);
                if (ids != null) {
                    Long id = ids.getId();
                    if (id == null) {
                        return 2;
                    }
                    if (uploadMsgs != null) {
                        IMBaseMsgV1 msg = getMsg(id);
                        if (msg != null) {
                            //文件的本地路径
                            LocalFileData localFileData = FileDataUtils.createLocalFileData(msg.getContent());
                            //设置消息为上传完成，并设置为服务器内容
                            msg.setLocal(10);
                            msg.setContent(fileData);
                            // Local 10 with send status 0 is exactly the state sendNextMessage
                            // looks for.
                            msg.setSendStatus(0);
                            onUploadDone(msg, localFileData, fileData, path);
                            // A new pass is started only when no rerun is already queued, so the
                            // finished message is sent by sendNextMessage.
                            if (!restartNeeded) {
                                startUploadTask();
                            }
                            // Returns 1 when a cached message was updated, 2 when the tag has no
                            // id, and 0 otherwise, including when the message is no longer cached.
                            return 1;
                        }
                    }
                }
            }
            return 0;
        }

        @Override
        public int onError(long l, String tag, String groupId, List<String> objectKeys, int errorCode, String msg) {
            if (UploadConstants.isIMTag(tag)) {
                BTLog.d("IMUploader", "onError: " + tag + " " + msg);
                UploadConstants.Ids ids = UploadConstants.getIMIds(tag);
                if (ids != null) {
                    Long id = ids.getId();
                    if (id == null) {
                        return 2;
                    }
                    // The config is removed only after the id has been checked; a tag without an
                    // id returns 2 and leaves its config in activeUploads.
                    removeUploadConfig(tag);
                    if (uploadMsgs != null) {
                        IMBaseMsgV1 message = getMsg(id);
                        if (message == null) {
                            return 2;
                        }
                        // 如果数据已经上传完，但是还是出错 此次不重传
                        if (message.getLocal() == 10) {
                            return 2;
                        }
                        // Error code -404 marks local -3 and returns 2; any other code marks local
                        // 3 and returns 0. Both set send status 3 and go through onUploadDone with
                        // nulls.
                        if (errorCode == -404) {
                            message.setLocal(-3);
                        } else {
                            message.setLocal(3);
                        }
                        message.setSendStatus(3);
                        onUploadDone(message, null, null, null);
                        if (errorCode == -404) {
                            return 2;
                        }
                    }
                }
            }
            return 0;
        }
    }
}
