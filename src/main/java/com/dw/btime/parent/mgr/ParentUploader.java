package com.dw.btime.parent.mgr;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.collection.ArrayMap;
import androidx.collection.LongSparseArray;

import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.base_library.mgr.DWMessageLoopMgr;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.utils.DWUtils;
import com.dw.btime.base_library.utils.FileUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.helper.ConfigSp;
import com.dw.btime.config.helper.FileCacheMgr;
import com.dw.btime.config.upload.UploadConstants;
import com.dw.btime.config.upload.UploadProgressListener;
import com.dw.btime.config.upload.UploadThreadMgr;
import com.dw.btime.config.upload.UploadUtil;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.idea.ContentData;
import com.dw.btime.dto.parenting.PtInteractionTaskComment;
import com.dw.btime.dto.parenting.PtInteractionTaskCommentRes;
import com.dw.btime.engine.CloudCommand;
import com.dw.btime.module.qbb_fun.imageloader.DWImageUrlUtil;
import com.dw.btime.module.qbb_fun.utils.DWBitmapUtils;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.btime.parent.dao.ParentCommentDao;
import com.dw.btime.parent.utils.IdeaUtils;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.V;
import com.dw.uc.dto.UserData;
import com.dw.uc.mgr.UserDataMgr;
import com.google.gson.Gson;
import com.dranoria.upload.config.FileType;
import com.dranoria.upload.config.UploadConfig;
import com.dranoria.upload.config.UploadResult;
import com.dranoria.upload.manager.UploadManage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class ParentUploader {
    private Context context;
    /**
     * Set by start() and cleared in onPreExecute; onUploadsFinished checks it, so a start() that
     * arrives while a pass runs causes one more pass instead of being dropped.
     */
    private volatile boolean restartRequested = false;
    /**
     * Guards against starting a second PendingUploadTask while one is in progress; it is set in
     * onPreExecute and cleared in onUploadsFinished.
     */
    private boolean taskRunning = false;
    /**
     * List backing the screens, loaded lazily from the DAO by getNeedAddComments or
     * getFailedComments; new comments are put at its front. No lock guards it.
     */
    private List<PtInteractionTaskComment> commentCache = null;
    /**
     * Makes the hasUploadingContent checks in CommentUploadRunnable and onFileUploaded run one at
     * a time.
     */
    private final Object contentCheckLock = new Object();
    private final Object commentLock = new Object();
    private final Object uploadConfigLock = new Object();
    /**
     * Comments being worked on, keyed by id; loadLocalComments fills it each pass and
     * uploadPendingComments removes an entry when it submits that comment.
     */
    private LongSparseArray<PtInteractionTaskComment> localComments;
    /**
     * Configs built during the current pass, keyed by upload tag; runUploads moves them into
     * runningUploadConfigs after handing them to UploadManage.
     */
    private ArrayMap<String, UploadConfig> pendingUploadConfigs;
    /**
     * Tags handed to UploadManage whose end or error has not yet been seen; isRunningTag uses this
     * map to avoid queueing a file twice.
     */
    private ArrayMap<String, UploadConfig> runningUploadConfigs;
    /**
     * Posts status updates to the main looper, so commentCache is only changed there by
     * notifyCommentStatus.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Message name for status broadcasts; the bundle carries parent_comment_id, status, uid and,
     * when present, error_info.
     */
    public static final String MSG_PARENT_COMMENT_UPLOAD = "MSG.PARENT_COMMENT.UPLOAD";

    public ParentUploader(Context context) {
        this.context = context;
        // Each instance registers its own listener, which receives progress for every upload;
        // non-comment tags are filtered inside the listener.
        UploadManage.addProgressListener(new ParentUploadProgressListener());
    }

    /**
     * Cancels every upload in the shared comment group and drops all in-memory state. Rows in
     * ParentCommentDao are left as they are.
     */
    public void cancelAll() {
        UploadManage.cancelByGroupId("Group_Parent_Task_Comment");

        synchronized (commentLock) {
            if (localComments != null) {
                localComments.clear();
            }
        }

        synchronized (uploadConfigLock) {
            if (pendingUploadConfigs != null) {
                pendingUploadConfigs.clear();
            }

            if (runningUploadConfigs != null) {
                runningUploadConfigs.clear();
            }
        }

        // Setting the list to null makes the next getNeedAddComments or getFailedComments reload
        // it from the DAO.
        if (commentCache != null) {
            commentCache.clear();
            commentCache = null;
        }
    }

    /**
     * Cancels the comment's own upload group and forgets it in localComments and in both config
     * maps. commentCache and the stored row are not touched here; deleteCommentInCache handles
     * those.
     */
    public void deleteComment(PtInteractionTaskComment comment) {
        if (comment == null) {
            return;
        }

        final Long commentId = comment.getId();

        if (commentId == null) {
            return;
        }

        final long commentIdValue = commentId;

        UploadManage.cancelByGroupId(UploadConstants.getParentTaskCommentGroupId(commentIdValue));

        removeCachedComment(commentIdValue);
        synchronized (uploadConfigLock) {
            if (pendingUploadConfigs != null) {
                // Iterating backwards lets entries be removed without shifting indices that have
                // not been visited yet.
                for (int i = pendingUploadConfigs.size() - 1; i >= 0; i--) {
                    String tag = pendingUploadConfigs.keyAt(i);
                    UploadConstants.Ids ids = UploadConstants.getParentCommentTaskIds(tag);

                    if (ids == null) {
                        continue;
                    }

                    Long idsId = ids.getId();
                    // Each tag is decoded back into its comment id, and only the tags of this
                    // comment are removed.
                    if (idsId != null && idsId == commentIdValue) {
                        pendingUploadConfigs.remove(tag);
                    }
                }
            }

            if (runningUploadConfigs != null) {
                for (int i = runningUploadConfigs.size() - 1; i >= 0; i--) {
                    String tag = runningUploadConfigs.keyAt(i);
                    UploadConstants.Ids ids = UploadConstants.getParentCommentTaskIds(tag);
                    if (ids == null) {
                        continue;
                    }

                    Long idsId = ids.getId();

                    if (idsId != null && idsId == commentIdValue) {
                        runningUploadConfigs.remove(tag);
                    }
                }
            }
        }

    }


    /**
     * Setting the flag first ensures that, if a pass is already running, onUploadsFinished starts
     * another one after it.
     */
    public void start() {
        restartRequested = true;

        runUploadTask();
    }

    private void runUploadTask() {

        // When a pass is running this returns at once; the pending restartRequested flag then
        // schedules the next pass.
        if (taskRunning)
            return;

        try {
            new PendingUploadTask().execute(0);
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Only types 1 and 2 count as media; content with any other type or with no type is ignored by
     * every status check.
     */
    private boolean isMediaContent(ContentData contentData) {

        if (contentData == null
                || contentData.getType() == null)
            return false;

        int type = contentData.getType();

        // 1: 图片, 2: 视频
        return type == 1 || type == 2;
    }

    /**
     * Returns null before the first pass has created the map, for ids never loaded, and for
     * comments already taken out by uploadPendingComments or deleteComment.
     */
    public PtInteractionTaskComment getComment(long id) {
        if (localComments != null) {
            synchronized (commentLock) {
                return localComments.get(id);
            }
        }

        return null;
    }


    /**
     * True as soon as any media content is at 2, which marks a file still uploading. Non-media
     * contents and contents with no status never count.
     */
    private boolean hasUploadingContent(PtInteractionTaskComment comment) {
        if (comment == null) {
            return false;
        }

        List<ContentData> contentDatas = comment.getContentDatas();

        if (contentDatas == null) {
            return false;
        }

        for (ContentData contentData : contentDatas) {

            if (!isMediaContent(contentData))
                continue;

            if (contentData.getLocal() == null) {
                continue;
            }

            if (contentData.getLocal() == 2) {
                return true;
            }
        }

        return false;
    }

    /**
     * True when every media content is at 0 (uploaded) or -3 (missing file). Any other non-null
     * status, such as 2 or 3, returns false. Example: [text, image 0, video -3] gives true, and
     * [image 0, video 3] gives false. A null comment or list also gives true.
     */
    private boolean allContentsUploaded(PtInteractionTaskComment comment) {
        if (comment == null) {
            return true;
        }

        List<ContentData> contentDatas = comment.getContentDatas();

        if (contentDatas == null) {
            return true;
        }

        for (ContentData contentData : contentDatas) {

            if (!isMediaContent(contentData))
                continue;

            if (contentData.getLocal() == null) {
                continue;
            }

            if (contentData.getLocal() == 0
                    || contentData.getLocal() == -3) {
                continue;
            }

            return false;
        }

        return true;
    }

    /**
     * Sends a copy of the comment to the server. The listener updates the stored row and
     * commentCache from the reply; without a network the comment is marked failed (3) at once.
     */
    private void uploadComment(final PtInteractionTaskComment comment) {
        if (comment == null) {
            return;
        }

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int id, int ret, Object data) {
                // On success, the server's comment is stored with status 0 and the local row is
                // deleted; on failure, the local row is kept with status 3.
                synchronized (commentLock) {
                    if (ret == 0) {
                        PtInteractionTaskCommentRes res = (PtInteractionTaskCommentRes) data;

                        if (res == null || res.getComment() == null) {
                            return;
                        }

                        PtInteractionTaskComment newComment = res.getComment();

                        newComment.setLocal(0);

                        ParentCommentDao.Instance().insert(newComment);
                        // The original local object is deleted here, not the copy that was sent.
                        ParentCommentDao.Instance().deleteComment(comment);
                    } else {
                        if (comment != null) {
                            comment.setLocal(3);

                            ParentCommentDao.Instance().update(comment);
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int id, int ret, Object data, Bundle args) {
                synchronized (commentLock) {
                    PtInteractionTaskComment newComment = null;
                    if (ret == 0) {
                        PtInteractionTaskCommentRes res = (PtInteractionTaskCommentRes) data;

                        if (res != null) {
                            newComment = res.getComment();
                            updateComment(comment, newComment);
                        }
                    } else {
                        if (comment != null) {
                            comment.setLocal(3);
                            updateComment(comment, comment);

                            String errorInfo = "";
                            PtInteractionTaskCommentRes res = (PtInteractionTaskCommentRes) data;
                            if (res != null) {
                                errorInfo = res.getErrorInfo();
                            }
                            notifyCommentStatus(comment, errorInfo);
                        }
                    }

                    // comment is non-null here because uploadComment returns early on null. The
                    // local id and, on success, the server id are put into args for whoever
                    // handles the response.
                    args.putLong("parent_comment_local_id", comment.getId());
                    if (newComment != null) {
                        args.putLong("parent_comment_id", newComment.getId());
                    }
                }
            }
        };

        // Offline: no request is made. The comment is marked failed, stored, updated in
        // commentCache and announced, so the screen leaves the sending state.
        if (!DWNetWorkUtils.networkIsAvailable(context)) {
            if (comment != null) {
                comment.setLocal(3);

                ParentCommentDao.Instance().update(comment);
                updateComment(comment, comment);

                notifyCommentStatus(comment, null);
            }
        } else {
            // A Gson round-trip copy is sent, so the request uses a separate object from the one
            // the callbacks later mark, update and delete.
            PtInteractionTaskComment newComment = copyComment(comment);
            ParentAstMgr.getInstance().createParentComment(newComment, listener);
        }

    }

    /**
     * Deep copy made by serializing to JSON and parsing it back; a serialization error is printed
     * and gives null.
     */
    private PtInteractionTaskComment copyComment(PtInteractionTaskComment comment) {
        if (comment != null) {
            Gson mGson = GsonUtil.createGson();
            try {
                String json = mGson.toJson(comment);
                PtInteractionTaskComment newComment = mGson.fromJson(json, PtInteractionTaskComment.class);
                return newComment;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Drops media contents at -3 (file missing) before submission; it iterates backwards so
     * removal does not skip elements. uploadPendingComments calls it only after
     * allContentsUploaded is true, so the upload indices are no longer needed.
     */
    private void removeDeletedContents(PtInteractionTaskComment comment) {
        if (comment == null) {
            return;
        }

        List<ContentData> contentDatas = comment.getContentDatas();

        if (contentDatas == null) {
            return;
        }

        for (int i = contentDatas.size() - 1; i >= 0; i--) {
            ContentData contentData = contentDatas.get(i);

            if (!isMediaContent(contentData)) {
                continue;
            }

            if (contentData.getLocal() == null) {
                continue;
            }

            if (contentData.getLocal() == -3) {
                contentDatas.remove(i);
            }
        }
    }

    /**
     * Reads id, status and uid when called, with 0 for nulls, so the posted runnable uses these
     * values even if the comment changes later. On the main thread it updates commentCache, then
     * broadcasts MSG_PARENT_COMMENT_UPLOAD.
     */
    private void notifyCommentStatus(PtInteractionTaskComment comment, final String errorInfo) {
        if (comment == null) {
            return;
        }

        final long commentId = comment.getId() != null ? comment.getId() : 0;
        final int status = comment.getLocal() != null ? comment.getLocal() : 0;
        final long uid = comment.getUid() != null ? comment.getUid() : 0;

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                updateCommentStatus(commentId, status);

                Message baseMsg = Message.obtain();
                baseMsg.arg1 = 0;

                Bundle args = baseMsg.getData();

                args.putLong("parent_comment_id", commentId);
                args.putInt("status", status);
                args.putLong("uid", uid);
                if (!TextUtils.isEmpty(errorInfo)) {
                    args.putString("error_info", errorInfo);
                }
                DWMessageLoopMgr.getMessageLooper().sendMessage(MSG_PARENT_COMMENT_UPLOAD, baseMsg);
            }
        });

    }


    /**
     * One pass of the queue. The worker thread does the DAO and upload work; the flags are set
     * before and after it.
     */
    class PendingUploadTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            taskRunning = true;
            // Clearing the flag here means only start() calls made after this point cause another
            // pass.
            restartRequested = false;
        }

        @Override
        protected Object doInBackground(Object... params) {
            return runUploads(params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onUploadsFinished((Integer) result);
        }

        /**
         * Order matters: ended uploads are written into the stored rows before loadLocalComments
         * reads them, configs are built from those rows, and comments are submitted last, so only
         * comments with no remaining uploads are sent.
         */
        protected Integer runUploads(Object... params) {
            handleEndedTasks();
            loadLocalComments();
            prepareUploadConfigs();

            synchronized (uploadConfigLock) {
                if (pendingUploadConfigs != null) {
                    Collection<UploadConfig> col = pendingUploadConfigs.values();
                    List<UploadConfig> uploadConfigList = new ArrayList<>(col);
                    if (!uploadConfigList.isEmpty()) {
                        UploadManage.uploadFiles(uploadConfigList);
                    }

                    if (runningUploadConfigs != null) {
                        // Moving the handed-off configs into the running map lets a later pass's
                        // isRunningTag recognize a content at 2 as still in flight.
                        runningUploadConfigs.putAll((Map<String, UploadConfig>) pendingUploadConfigs);
                    }


                    // Clearing the pending map stops the next pass from handing the same configs
                    // to UploadManage again.
                    pendingUploadConfigs.clear();
                }
            }

            uploadPendingComments();

            // The pass always reports 0; onUploadsFinished does not use the value to decide
            // anything.
            return 0;
        }

        /**
         * Runs after doInBackground; it releases the running flag and starts a new pass if start()
         * was called in between.
         */
        protected void onUploadsFinished(Integer result) {
            taskRunning = false;
            if (restartRequested) {
                runUploadTask();
            }
        }
    }

    /**
     * For each ended task that UploadManage passes to the callback, writes the upload result of a
     * parent-comment tag into the stored comment row. Returns 0 for other or undecodable tags, 2
     * when the tag lacks an id or index, and 1 otherwise, the same values as onTaskEnd.
     */
    private void handleEndedTasks() {
        UploadManage.getEndTasks(new UploadManage.EndCallback() {
            @Override
            public int onEnd(UploadResult task) {
                if (task == null) {
                    return 0;
                }

                String tag = task.getTag();

                if (!UploadConstants.isParentCommentTaskTag(tag))
                    return 0;

                String temp = task.getFileData();

                UploadConstants.Ids ids = UploadConstants.getParentCommentTaskIds(tag);

                if (ids == null) {
                    return 0;
                }

                Long commentId = ids.getId();
                Integer position = ids.getIndex();

                if (commentId == null || position == null) {
                    return 2;
                }

                // The local comments are queried once per ended task, and the comment is found by
                // a linear search on its id.
                List<PtInteractionTaskComment> dbCommentList = ParentCommentDao.Instance().queryLocalCommentList();

                if (dbCommentList.isEmpty()) {
                    return 1;
                }

                PtInteractionTaskComment findComment = null;

                for (PtInteractionTaskComment comment : dbCommentList) {
                    if (comment.getId() != null && comment.getId().longValue() == commentId.longValue()) {
                        findComment = comment;
                        break;
                    }
                }

                if (findComment == null) {
                    return 1;
                }


                // An index outside the content list gives null; nothing is written, but the task
                // still returns 1.
                ContentData contentData = getContentDataAt(findComment, position);


                if (contentData != null) {
                    contentData.setLocal(0);
                    // The upload result string replaces the local path in the data field, and
                    // status 0 marks the content as uploaded.
                    contentData.setData(temp);

                    ParentCommentDao.Instance().update(findComment);
                }

                return 1;
            }
        });
    }

    /**
     * Returns the content at position, or null when the comment or its list is null or the
     * position is outside 0..size-1.
     */
    private ContentData getContentDataAt(PtInteractionTaskComment taskComment, int position) {
        ContentData contentData = null;

        if (taskComment != null && taskComment.getContentDatas() != null) {
            List<ContentData> contentDatas = taskComment.getContentDatas();

            if (position >= 0 && position < contentDatas.size()) {
                contentData = contentDatas.get(position);
            }
        }

        return contentData;
    }

    /**
     * Reloads local comments from the DAO and normalizes their status: null or any value other
     * than 0 and 10 becomes 1 (files to upload), 10 stays as it is, and 0 is skipped. For example,
     * a failed comment at 3 becomes 1 so its files are tried again. put replaces any object cached
     * by an earlier pass.
     */
    private void loadLocalComments() {
        synchronized (commentLock) {
            if (localComments == null) {
                localComments = new LongSparseArray<>();
            }
        }

        synchronized (uploadConfigLock) {
            if (runningUploadConfigs == null) {
                runningUploadConfigs = new ArrayMap<>();
            }
        }

        List<PtInteractionTaskComment> dbCommentList = ParentCommentDao.Instance().queryLocalCommentList();

        if (dbCommentList == null || dbCommentList.isEmpty()) {
            return;
        }

        for (PtInteractionTaskComment comment : dbCommentList) {
            if (comment == null)
                continue;

            Long commentId = comment.getId();

            if (commentId == null) {
                continue;
            }

            // These status changes exist only in memory until prepareUploadConfigs stores each
            // status-1 comment.
            if (comment.getLocal() == null) {
                comment.setLocal(1);
                cacheComment(commentId, comment);
            } else if (comment.getLocal() != 0
                    && comment.getLocal() != 10) {
                comment.setLocal(1);
                cacheComment(commentId, comment);
            } else if (comment.getLocal() == 10) {
                cacheComment(commentId, comment);
            }
        }
    }

    /**
     * For every comment at 1, queues an upload for each media content that still needs one and
     * marks it 2. A comment with nothing left to upload is set to 10. Example: comment 7 with
     * [image at 3] gets a config tagged for (7, 0) and stays at 1, while a text-only comment
     * becomes 10.
     */
    private void prepareUploadConfigs() {
        synchronized (uploadConfigLock) {
            if (pendingUploadConfigs == null) {
                pendingUploadConfigs = new ArrayMap<>();
            }
        }

        // loadLocalComments runs just before this in runUploads, so the map exists on that path.
        if (localComments == null) {
            return;
        }

        synchronized (commentLock) {
            int commentNumber = localComments.size();

            for (int i = 0; i < commentNumber; i++) {
                PtInteractionTaskComment comment = localComments.valueAt(i);

                if (comment == null) {
                    continue;
                }

                Long commentId = comment.getId();

                if (commentId == null) {
                    continue;
                }

                if (comment.getLocal() != null
                        && comment.getLocal() == 1) {
                    List<ContentData> contentDatas = comment.getContentDatas();

                    // 没有需要上传的本地文件时，评论可直接提交
                    boolean noLocalFiles = true;

                    if (ArrayUtils.isNotEmpty(contentDatas)) {
                        for (int j = 0; j < contentDatas.size(); j++) {
                            ContentData data = contentDatas.get(j);

                            if (data == null) {
                                continue;
                            }

                            // Contents at 0 (uploaded) and -3 (missing) are skipped, and so is a
                            // content at 2 while its upload still runs. Every other status,
                            // including 3, is queued again.
                            if (!isPendingLocalStatus(data.getLocal())) {
                                continue;
                            }
                            // A content at 2 whose tag is still running counts as outstanding but
                            // is not queued again. A 2 with no running tag, for example after
                            // cancelAll cleared the maps, falls through and is uploaded anew.
                            if (data.getLocal() == 2 &&
                                    isRunningTag(UploadConstants.getParentTaskCommentTag(commentId, j))) {
                                noLocalFiles = false;
                                continue;
                            }

                            String srcFilePath = data.getData();

                            Integer type = data.getType();

                            // Without a path, or with a type other than 1 or 2 (isActiveStatus
                            // accepts only these), the content is marked 0 and treated as
                            // finished.
                            if (TextUtils.isEmpty(srcFilePath)
                                    || type == null
                                    || !isActiveStatus(type)) {
                                data.setLocal(0);
                                continue;
                            }

                            // When no LocalFileData can be built, the content is skipped without
                            // clearing noLocalFiles.
                            LocalFileData localFileData = FileDataUtils.createLocalFileData(srcFilePath);

                            if (localFileData == null) {
                                continue;
                            }

                            UploadConfig uploadConfig = null;
                            if (type == 1) {
                                uploadConfig = buildUploadConfig(localFileData, FileType.IMAGE);
                            } else if (type == 2) {
                                uploadConfig = buildUploadConfig(localFileData, FileType.VIDEO);
                            }

                            if (uploadConfig != null) {
                                //表示此个文件已开始上传
                                data.setLocal(2);
                                // The tag encodes the comment id and the content's position j; the
                                // callbacks decode it to find the same content again, so the list
                                // must keep its order while uploads run.
                                String tag = UploadConstants.getParentTaskCommentTag(commentId, j);
                                uploadConfig.setTag(tag);

                                // Two groups: the shared group lets cancelAll stop everything, and
                                // the per-comment group lets deleteComment stop a single comment.
                                uploadConfig.setGroupIds("Group_Parent_Task_Comment",
                                        UploadConstants.getParentTaskCommentGroupId(commentId));

                                addUploadConfig(tag, uploadConfig);
                            }

                            noLocalFiles = false;
                        }
                    }

                    if (noLocalFiles) {
                        comment.setLocal(10);
                    }

                    // Every status-1 comment is stored, saving both the content changes (2 or 0)
                    // and the comment status (1 or 10).
                    ParentCommentDao.Instance().update(comment);
                }
            }
        }

    }

    /**
     * True for any non-null status except 0 and -3, e.g. 1, 2 or 3.
     */
    private boolean isPendingLocalStatus(Integer local) {
        if (local != null
                && local != 0
                && local != -3) {
            return true;
        }

        return false;
    }


    /**
     * Fills an UploadConfig from the local file data: path, cloud URL, duration, watermark
     * settings and farm. Images also get compression size, quality and transcoding. The block size
     * is applied to every type.
     */
    private UploadConfig buildUploadConfig(LocalFileData localFileData, FileType type) {

        if (localFileData == null) {
            return null;
        }

        UploadConfig uploadConfig = new UploadConfig();
        uploadConfig.setFilePath(localFileData.getSrcFilePath());
        uploadConfig.setUrlPath(localFileData.getCloudUrl());

        if (localFileData.getDuration() != null) {
            uploadConfig.setDuration(localFileData.getDuration().toString());
        }
        if (localFileData.getNeedwatermark() != null) {
            uploadConfig.setAddWaterMark(localFileData.getNeedwatermark());
        }

        Resources resources = DWBitmapUtils.getDefaultRes(context);

        UserData userData = UserDataMgr.getInstance().getUser();
        // The watermark uses the user's screen name, or the fallback string when no name is set,
        // placed into the str_im_from_format text.
        String waterMarkUser = resources.getString(com.dw.btime.parent.R.string.str_watermark_no_name);
        if (userData != null && !TextUtils.isEmpty(userData.getScreenName())) {
            waterMarkUser = userData.getScreenName();
        }
        uploadConfig.setWaterMarkText(context.getResources().getString(com.dw.btime.parent.R.string.str_im_from_format, waterMarkUser));
        uploadConfig.setWaterMarkTextEvent(localFileData.getAdWaterMark());
        uploadConfig.setWaterMarkIcon(com.dw.btime.parent.R.drawable.ic_watermark_icon);
        uploadConfig.setWaterMarkIcon2(com.dw.btime.parent.R.drawable.ic_watermark_icon1);
        uploadConfig.setWaterMarkChart(com.dw.btime.parent.R.drawable.ic_watermark_char);
        uploadConfig.setWaterMarkChart2(com.dw.btime.parent.R.drawable.ic_watermark_char1);
        uploadConfig.setWaterMarkLocation(3);
        uploadConfig.setWaterMarkLocationEvent(2);

        uploadConfig.setFarm(localFileData.getFarm());

        if (type == FileType.IMAGE) {
            int[] sizes = null;

            // Image dimensions come from the stored width and height when a cloud URL exists,
            // otherwise from reading the source file; non-positive stored sizes leave sizes null.
            if (!TextUtils.isEmpty(localFileData.getCloudUrl())) {

                int width = V.ti(localFileData.getWidth());
                int height = V.ti(localFileData.getHeight());

                if (width > 0 && height > 0) {
                    sizes = new int[]{width, height};
                }

            } else if (!TextUtils.isEmpty(localFileData.getSrcFilePath())) {

                sizes = DWBitmapUtils.getImageSize(localFileData.getSrcFilePath(), false);
            }

            float comWidth = ConfigUtils.calculateMinWidth(sizes);
            float comHeight = DWUtils.getWidth(sizes, comWidth);

            // If either computed dimension is 0, both fall back to 1280.
            if (comHeight == 0 || comWidth == 0) {
                comWidth = 1280;
                comHeight = 1280;
            }

            uploadConfig.setCompressWidth((int) comHeight);
            uploadConfig.setCompressHeight((int) comWidth);

            uploadConfig.setQuality(85);
            uploadConfig.setPhotoSize(0L);
            uploadConfig.setTransCode(true);
        }

        uploadConfig.setFileType(type);
        // The configured block size is scaled by 1024, so a stored 512 becomes 524288.
        uploadConfig.setBlockSize(ConfigSp.getInstance().getFileBlockSize() * 1024);
        return uploadConfig;
    }

    /**
     * Repeatedly takes the first cached comment that is at 10 with all media done, removes it from
     * localComments under the lock, and submits it outside the lock, until no such comment
     * remains. Removing it first makes the loop end and stops the comment from being submitted
     * twice in one pass.
     */
    private void uploadPendingComments() {
        boolean hasComment = true;

        while (hasComment) {
            PtInteractionTaskComment pendingComment = null;

            synchronized (commentLock) {
                if (localComments == null) {
                    return;
                }

                int size = localComments.size();

                for (int j = 0; j < size; j++) {
                    PtInteractionTaskComment indexComment = localComments.valueAt(j);

                    if (indexComment == null || indexComment.getLocal() == null) {
                        continue;
                    }

                    if (indexComment.getLocal() == 10
                            && allContentsUploaded(indexComment)) {
                        pendingComment = indexComment;

                        //此时已经检测过所有的媒体文件都已上传
                        removeDeletedContents(pendingComment);

                        //暂时移除掉
                        localComments.removeAt(j);
                        break;
                    }
                }

            }

            if (pendingComment != null) {
                // uploadComment runs outside commentLock; the response listener takes that lock
                // itself.
                uploadComment(pendingComment);
            } else {
                hasComment = false;
            }
        }
    }

    /**
     * A second config with the same tag replaces the first. Nothing is stored if
     * prepareUploadConfigs has not created the map yet.
     */
    private void addUploadConfig(String tag, UploadConfig config) {
        if (config == null || TextUtils.isEmpty(tag)) {
            return;
        }

        synchronized (uploadConfigLock) {
            if (pendingUploadConfigs != null) {
                pendingUploadConfigs.put(tag, config);
            }
        }
    }

    /**
     * Only the running map is touched; a tag removed here makes isRunningTag false, so a content
     * left at 2 is queued again on the next pass.
     */
    private void removeUploadConfig(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return;
        }

        synchronized (uploadConfigLock) {
            if (runningUploadConfigs != null) {
                runningUploadConfigs.remove(tag);
            }
        }
    }

    private boolean isRunningTag(String tag) {
        synchronized (uploadConfigLock) {
            return runningUploadConfigs != null && runningUploadConfigs.containsKey(tag);
        }
    }

    /**
     * No-op until loadLocalComments has created the map.
     */
    private void cacheComment(long id, PtInteractionTaskComment comment) {
        if (comment == null) {
            return;
        }

        synchronized (commentLock) {
            if (localComments != null) {
                localComments.put(id, comment);
            }
        }
    }

    private void removeCachedComment(long id) {
        synchronized (commentLock) {
            if (localComments != null) {
                localComments.remove(id);
            }
        }
    }

    private static boolean isActiveStatus(int status) {
        return status == 1
                || status == 2;
    }

    /**
     * Receives UploadManage callbacks for every upload and acts only on parent-comment tags,
     * updating the cached comment's content status.
     */
    class ParentUploadProgressListener extends UploadProgressListener {

        @Override
        public void onTaskStart(long id, String tag, String groupId, List<String> tagList,
                                boolean hasSameTask) {
            // When a file starts, the comment's current status is broadcast so the screen can show
            // that sending is in progress.
            if (UploadConstants.isParentCommentTaskTag(tag)) {
                BTLog.d("ParentCommentUploader", "onTaskStart" + tag);
                UploadConstants.Ids ids = UploadConstants.getParentCommentTaskIds(tag);
                if (ids == null) {
                    return;
                }

                Long commentId = ids.getId();
                Integer position = ids.getIndex();

                if (commentId == null || position == null) {
                    return;
                }

                // Null when the comment was deleted, cancelled or already submitted; the start is
                // then not announced.
                PtInteractionTaskComment taskComment = getComment(commentId);

                if (taskComment == null) {
                    return;
                }

                notifyCommentStatus(taskComment, null);
            }
        }

        /**
         * Handles a finished upload: the tag leaves the running map, the content gets status 0 and
         * the result string, and onFileUploaded settles the comment. An empty result is ignored
         * with 0; a tag without an id or index returns 2; a handled tag returns 1.
         */
        @Override
        public int onTaskEnd(long id, String tag, String groupId, String fileName, List<String> tagList,
                             String result) {

            if (TextUtils.isEmpty(result)) {
                return 0;
            }

            if (!UploadConstants.isParentCommentTaskTag(tag))
                return 0;

            BTLog.d("ParentCommentUploader", "onTaskEnd: " + tag + "\n" + result);

            // Removed before decoding, so the tag leaves the running map even when its ids cannot
            // be read.
            removeUploadConfig(tag);

            UploadConstants.Ids ids = UploadConstants.getParentCommentTaskIds(tag);

            if (ids == null) {
                return 0;
            }

            Long commentId = ids.getId();
            Integer position = ids.getIndex();

            if (commentId == null || position == null) {
                return 2;
            }

            PtInteractionTaskComment taskComment = getComment(commentId);

            if (taskComment == null) {
                return 0;
            }

            // An out-of-range index gives null here instead of throwing, and the callback still
            // returns 1.
            ContentData contentData = getContentDataSafely(taskComment, position);

            if (contentData != null) {
                // The local file data is built from the content's path before setLocal and setData
                // overwrite it with the uploaded result.
                LocalFileData localFileData = FileDataUtils.createLocalFileData(contentData.getData());
                contentData.setLocal(0);
                contentData.setData(result);
                onFileUploaded(taskComment, localFileData, result, fileName);
            }

            return 1;
        }

        @Override
        public void onGroupSizeProgress(String groupId, long sizeD, long sizeT) {
            super.onGroupSizeProgress(groupId, sizeD, sizeT);

        }

        @Override
        public int onGroupTaskEnd(String groupId, boolean isLastGroup) {
            return super.onGroupTaskEnd(groupId, isLastGroup);
        }

        /**
         * Marks the failed content -3 for code -404 (file does not exist) or 3 otherwise, then
         * settles the comment on an UploadThreadMgr thread. It returns 2 for -404, for tags
         * without an id or index, for an unknown comment, and for a content already at 0;
         * otherwise it returns 0.
         */
        @Override
        public int onError(long id, String tag, String groupId, List<String> tagList,
                           int code, String message) {

            if (!UploadConstants.isParentCommentTaskTag(tag)) {
                return 0;
            }

            BTLog.d("ParentCommentUploader", "onError: " + tag + " " + message);

            UploadConstants.Ids ids = UploadConstants.getParentCommentTaskIds(tag);

            if (ids == null) {
                return 0;
            }

            Long commentId = ids.getId();
            Integer position = ids.getIndex();

            if (commentId == null || position == null) {
                return 2;
            }

            removeUploadConfig(tag);

            // The tag has already left the running map at this point, even if nothing else is
            // updated.
            if (localComments == null) {
                return 0;
            }


            PtInteractionTaskComment taskComment = getComment(commentId);

            if (taskComment == null) {
                return 2;
            }

            ContentData contentData = getContentDataSafely(taskComment, position);

            if (contentData != null) {

                // A content that already reached 0 keeps its success status even when an error
                // arrives for it.
                if (contentData.getLocal() != null
                        && contentData.getLocal() == 0) {
                    //已经上传成功，不必设置为失败
                    return 2;
                }

                if (code == -404) {
                    //表示文件不存在
                    contentData.setLocal(-3);
                } else {
                    contentData.setLocal(3);
                }

                UploadThreadMgr.getInstance().execute(new CommentUploadRunnable(taskComment));
            } else {
                return 0;
            }

            if (code == -404) {
                return 2;
            }
            return 0;
        }

    }

    /**
     * 所有文件处理完后更新评论状态
     */
    class CommentUploadRunnable implements Runnable {

        /**
         * The comment to settle; it is the object cached in localComments, so status changes here
         * are seen by the next pass.
         */
        private PtInteractionTaskComment comment;

        CommentUploadRunnable(PtInteractionTaskComment comment) {
            this.comment = comment;
        }

        /**
         * Acts only when no file of the comment is at 2. It sets 10 if all media are uploaded or
         * missing, and 3 otherwise, then stores and announces the result. Example: image 0 with
         * video -3 gives 10 (the video is dropped at submission); image 0 with video 3 gives 3.
         * Status 10 calls start() so a pass submits it.
         */
        @Override
        public void run() {
            boolean shouldStartUpload = false;
            if (comment != null) {
                boolean available;
                synchronized (contentCheckLock) {
                    available = !hasUploadingContent(comment);
                }

                if (available) {
                    if (allContentsUploaded(comment)) {
                        comment.setLocal(10);
                        shouldStartUpload = true;
                    } else {
                        comment.setLocal(3);
                    }

                    ParentCommentDao.Instance().update(comment);
                    notifyCommentStatus(comment, null);
                }
            }

            if (shouldStartUpload) {
                start();
            }
        }
    }

    /**
     * Called after a file succeeds: settles the comment when no file of it is still at 2, copies
     * the uploaded file into the file cache under a path derived from the server's file data, and
     * lets UploadUtil clean up the source file.
     */
    private void onFileUploaded(final PtInteractionTaskComment comment, LocalFileData data, String fileData, String fileName) {
        if (comment == null) {
            return;
        }

        boolean commentReady = false;
        boolean shouldStartUpload = false;

        try {
            FileData file = FileDataUtils.createFileData(fileData);

            synchronized (contentCheckLock) {
                // onTaskEnd has already set this content to 0, so the file that just finished does
                // not count as still uploading.
                commentReady = !hasUploadingContent(comment);
            }
            String cacheFilePath = "";

            // The comment is settled only when no file of it is still uploading; every uploaded
            // file is cached and its source cleaned up.
            if (commentReady) {

                if (allContentsUploaded(comment)) {
                    comment.setLocal(10);
                    shouldStartUpload = true;
                } else {
                    comment.setLocal(3);
                }

                ParentCommentDao.Instance().update(comment);
            }

            // The cache entry is typed by the original source path when it is known, otherwise by
            // the file name reported by the upload.
            if (data != null) {
                cacheFilePath = data.getSrcFilePath();
            } else {
                cacheFilePath = fileName;
            }

            String[] fileUrl;
            // 1: 图片, 3: 视频
            switch (FileUtils.getMediaType(cacheFilePath)) {
                // Non-GIF images are cached under the large-image URL and GIFs under the plain
                // file URL; videos also get their thumbnail copied.
                case 1:
                    if (!FileDataUtils.isGIF(cacheFilePath)) {
                        fileUrl = DWImageUrlUtil.getLargeImageUrl(file);
                    } else {
                        fileUrl = DWImageUrlUtil.getFileUrl(file);
                    }
                    break;
                case 3:
                    fileUrl = DWImageUrlUtil.getFileUrl(file);
                    UploadUtil.copyVideoThumbToFile(file, data, context);
                    break;
                default:
                    fileUrl = DWImageUrlUtil.getFileUrl(file);
                    break;
            }

            if (fileUrl != null) {
                // fileUrl[1] is used as the cache destination, and the file is registered with
                // FileCacheMgr.
                FileUtils.copyFile(fileName, fileUrl[1]);
                FileCacheMgr.Instance().addFile(fileUrl[1]);
            }

            if (commentReady) {
                notifyCommentStatus(comment, null);
            }

            // Runs whether or not the comment was settled, so each finished file's source is
            // cleaned up right away.
            UploadUtil.checkDeleteSrcFile(data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Placed outside the try, so a failure while copying or cleaning up does not stop a
        // comment that reached 10 from being submitted.
        if (shouldStartUpload) {
            start();
        }
    }

    /**
     * Sets the status of the first commentCache entry with this id; called on the main thread by
     * notifyCommentStatus. It does nothing before the cache has been loaded.
     */
    public void updateCommentStatus(long id, int status) {
        if (commentCache == null)
            return;

        for (int i = 0; i < commentCache.size(); i++) {
            PtInteractionTaskComment comment = commentCache.get(i);
            if (comment == null || comment.getId() == null)
                continue;
            if (comment.getId() == id) {
                comment.setLocal(status);
                break;
            }
        }
    }

    /**
     * Linear search by id; null when the cache is not loaded or has no such entry.
     */
    public PtInteractionTaskComment getCommentFromCache(long id) {
        if (commentCache == null)
            return null;

        for (int i = 0; i < commentCache.size(); i++) {
            PtInteractionTaskComment report = commentCache.get(i);
            if (report == null || report.getId() == null)
                continue;
            if (report.getId() == id) {
                return report;
            }
        }

        return null;
    }

    /**
     * Replaces the cache entry whose id matches the old comment with newComment: the server
     * comment after success, or the same local object after failure. A null old id becomes 0 and
     * matches only an entry with id 0.
     */
    public void updateComment(PtInteractionTaskComment oldComment, PtInteractionTaskComment newComment) {
        if (commentCache == null || oldComment == null || newComment == null)
            return;

        long id = 0L;
        if (oldComment.getId() != null) {
            id = oldComment.getId();
        }

        for (int i = 0; i < commentCache.size(); i++) {
            PtInteractionTaskComment comment = commentCache.get(i);
            if (comment == null || comment.getId() == null)
                continue;
            if (comment.getId() == id) {
                commentCache.set(i, newComment);
                return;
            }
        }
    }

    /**
     * Loads commentCache from the DAO on first use. Returns null, not an empty list, when nothing
     * is cached; otherwise returns a new list of the comments that pass isNotFailed, sharing the
     * cached objects.
     */
    public List<PtInteractionTaskComment> getNeedAddComments() {
        if (commentCache == null) {
            commentCache = ParentCommentDao.Instance().queryLocalCommentList();
        }
        if (commentCache == null || commentCache.isEmpty())
            return null;
        List<PtInteractionTaskComment> commentList = new ArrayList<>();
        for (int i = 0; i < commentCache.size(); i++) {
            PtInteractionTaskComment comment = commentCache.get(i);
            if (comment == null)
                continue;
            if (isNotFailed(comment)) {
                commentList.add(comment);
            }
        }
        return commentList;
    }

    /**
     * Same loading rule as getNeedAddComments, but keeps only the comments at status 3 that pass
     * IdeaUtils.isLocal.
     */
    public List<PtInteractionTaskComment> getFailedComments() {
        if (commentCache == null) {
            commentCache = ParentCommentDao.Instance().queryLocalCommentList();
        }
        if (commentCache == null || commentCache.isEmpty())
            return null;
        List<PtInteractionTaskComment> reportList = new ArrayList<>();
        for (int i = 0; i < commentCache.size(); i++) {
            PtInteractionTaskComment comment = commentCache.get(i);
            if (comment == null)
                continue;
            if (isLocalAndFail(comment)) {
                reportList.add(comment);
            }
        }
        return reportList;
    }

    /**
     * Inserts at index 0 so the newest comment comes first. Creating the list here means a later
     * getter will not reload it from the DAO.
     */
    public void addCommentToCache(PtInteractionTaskComment comment) {
        if (comment == null)
            return;
        if (commentCache == null) {
            commentCache = new ArrayList<>();
        }
        commentCache.add(0, comment);
    }

    /**
     * A comment without an id resolves to 0, which the id overload ignores.
     */
    public void deleteCommentInCache(PtInteractionTaskComment comment) {
        if (comment == null)
            return;

        long id = 0L;
        if (comment.getId() != null) {
            id = comment.getId();
        }

        deleteCommentInCache(id);
    }

    /**
     * Ids of 0 or below are ignored. Only the first cached match is removed, and its stored row is
     * deleted too; a comment not in the cache is left in the DAO.
     */
    public void deleteCommentInCache(long id) {
        if (id <= 0 || commentCache == null)
            return;
        for (int i = 0; i < commentCache.size(); i++) {
            PtInteractionTaskComment report = commentCache.get(i);
            if (report == null || report.getId() == null)
                continue;
            if (report.getId() == id) {
                commentCache.remove(i);
                ParentCommentDao.Instance().deleteComment(report);
                break;
            }
        }
    }

    /**
     * Requires a non-null status that IdeaUtils.isLocal accepts and that is not 3; a null comment
     * or status gives false.
     */
    public static boolean isNotFailed(PtInteractionTaskComment comment) {
        if (comment != null && comment.getLocal() != null) {
            return IdeaUtils.isLocal(comment.getLocal()) && comment.getLocal() != 3;
        }
        return false;
    }

    public static boolean isLocalAndFail(PtInteractionTaskComment comment) {
        if (comment != null && comment.getLocal() != null) {
            return IdeaUtils.isLocal(comment.getLocal()) && comment.getLocal() == 3;
        }
        return false;
    }

    /**
     * Any exception, such as a null list or an index out of range, is printed and gives null, so
     * the callbacks can skip the content.
     */
    private ContentData getContentDataSafely(PtInteractionTaskComment comment, int position) {

        try {
            return comment.getContentDatas().get(position);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
