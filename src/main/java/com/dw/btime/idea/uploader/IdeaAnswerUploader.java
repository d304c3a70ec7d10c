/*
 * Runs the upload of images attached to locally saved idea answers, then submits each answer to
 * the server once its images are settled. A background task runs the steps in order: record
 * uploads that ended while no listener was attached, reload unsent answers from the database,
 * queue image uploads, hand the queue to UploadManage, and submit the answers that are ready.
 * UploadListener reacts to start, end and error events from the upload manager and updates the
 * cached answers. When every image of an answer is settled it asks for another task run, and that
 * run submits the answer. Answers are cached in localAnswers, and upload configs are cached in
 * pendingConfigs and startedConfigs.
 */
package com.dw.btime.idea.uploader;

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
import com.dw.btime.base_library.utils.DWUtils;
import com.dw.btime.base_library.utils.FileUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.helper.ConfigSp;
import com.dw.btime.config.helper.FileCacheMgr;
import com.dw.btime.config.upload.UploadConstants;
import com.dw.btime.config.upload.UploadProgressListener;
import com.dw.btime.config.upload.UploadUtil;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.idea.Answer;
import com.dw.btime.dto.idea.AnswerRes;
import com.dw.btime.dto.idea.ContentData;
import com.dw.btime.engine.CloudCommand;
import com.dw.btime.idea.IDeaMgr;
import com.dw.btime.idea.dao.IdeaUploadAnswerDao;
import com.dw.btime.module.qbb_fun.imageloader.DWImageUrlUtil;
import com.dw.btime.module.qbb_fun.utils.DWBitmapUtils;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.btime.parent.R;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.NetWorkUtils;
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

public class IdeaAnswerUploader {
    /**
     * Guards only the isUploading check in finishUpload, so two upload callbacks for the same
     * answer check its image states one at a time.
     */
    private final Object answerLock = new Object();
    /**
     * Guards localAnswers and also wraps the submit callbacks and the selection loop in
     * uploadPendingAnswers.
     */
    private final Object localAnswersLock = new Object();
    private final Object configsLock = new Object();
    private Context context;
    /**
     * Unsent answers keyed by answer id, created lazily by loadLocalAnswers; until then every
     * accessor treats the null map as empty.
     */
    private LongSparseArray<Answer> localAnswers;
    /**
     * Configs built by prepareUploads in the current run, keyed by upload tag; runUpload hands
     * them to UploadManage and empties the map.
     */
    private ArrayMap<String, UploadConfig> pendingConfigs;
    /**
     * Tags already handed to UploadManage; prepareUploads skips content whose tag is here, and end
     * or error events remove it.
     */
    private ArrayMap<String, UploadConfig> startedConfigs;
    /**
     * Set by start() and cleared in onPreExecute, so any start() call during a run makes
     * finishTask launch exactly one more run.
     */
    private volatile boolean restartRequested = false;
    /**
     * True from onPreExecute until finishTask; startTask uses it so that only one UploadTask runs
     * at a time.
     */
    private boolean taskRunning = false;

    /**
     * notifyStatus posts through this handler, so status messages and IDeaMgr status updates
     * always run on the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Each instance registers its own listener with the static UploadManage. Every upload event,
     * not only idea ones, reaches UploadListener, which filters events by tag.
     */
    public IdeaAnswerUploader(Context context) {
        this.context = context;
        UploadManage.addProgressListener(new UploadListener());
    }

    /**
     * Configs carry "Group_Idea" as one of their group ids, so this single cancel reaches every
     * idea upload before the caches are emptied.
     */
    public void cancelAll() {
        UploadManage.cancelByGroupId("Group_Idea");
        synchronized (localAnswersLock) {
            if (localAnswers != null) {
                localAnswers.clear();
            }
        }
        synchronized (configsLock) {
            if (pendingConfigs != null) {
                pendingConfigs.clear();
            }
            if (startedConfigs != null) {
                startedConfigs.clear();
            }
        }
    }

    /**
     * Returns null for an answer without an id, so isUploading treats it as not uploading, while
     * isUploadDone and removeFailedContent skip its content.
     */
    private List<ContentData> loadContentData(Answer answer) {
        if (answer != null && answer.getAid() != null) {
            return IDeaMgr.getContentData(answer);
        }
        return null;
    }

    /**
     * Cancels the uploads tagged with this answer's group id, drops the cached answer, and removes
     * every queued or started config whose tag parses back to this answer id.
     */
    public void deleteAnswer(Answer answer) {
        if (answer == null || answer.getAid() == null) {
            return;
        }
        long answerId = answer.getAid();
        UploadManage.cancelByGroupId(UploadConstants.getIdeaAnswerGroupId(answerId));
        removeAnswer(answerId);
        synchronized (configsLock) {
            if (pendingConfigs != null) {
                // The loop walks backwards so that removing a key does not shift an entry that has
                // not been checked yet.
                for (int i = pendingConfigs.size() - 1; i >= 0; i--) {
                    String tag = pendingConfigs.keyAt(i);
                    UploadConstants.Ids ids = UploadConstants.getIdeaAnswerIds(tag);
                    if (ids != null && ids.getId() != null && ids.getId() == answerId) {
                        pendingConfigs.remove(tag);
                    }
                }
            }
            if (startedConfigs != null) {
                for (int i = startedConfigs.size() - 1; i >= 0; i--) {
                    String tag = startedConfigs.keyAt(i);
                    UploadConstants.Ids ids = UploadConstants.getIdeaAnswerIds(tag);
                    if (ids != null && ids.getId() != null && ids.getId() == answerId) {
                        startedConfigs.remove(tag);
                    }
                }
            }
        }
    }

    /**
     * Flags a restart before trying to launch. If a task is already running, the flag makes
     * finishTask start another run when the current one ends.
     */
    public void start() {
        restartRequested = true;
        startTask();
    }

    private void startTask() {
        if (taskRunning) {
            return;
        }
        try {
            // Errors thrown while scheduling are printed and swallowed; taskRunning stays false,
            // so a later start() can try again.
            new UploadTask().execute(0);
        } catch (Error error) {
            error.printStackTrace();
        }
    }

    /**
     * Only content of type 1 is treated as an image. Both the upload checks and the removal of
     * failed content ignore every other type.
     */
    private boolean isImageContent(ContentData data) {
        return data != null && data.getType() != null
                && data.getType() == 1;
    }

    /**
     * True as soon as one image content is at 2. Null answers, answers without ids and content
     * lists of other types all give false.
     */
    private boolean isUploading(Answer answer) {
        if (answer == null) {
            return false;
        }
        List<ContentData> contentDataList = loadContentData(answer);
        if (contentDataList == null) {
            return false;
        }
        for (ContentData data : contentDataList) {
            if (isImageContent(data) && data.getLocal() != null
                    && data.getLocal() == 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * Done means no image is at a state other than 0, -3 or null. For example, images at [0, -3]
     * are done, but [0, 3] is not, because 3 still needs a retry.
     */
    private boolean isUploadDone(Answer answer) {
        if (answer == null) {
            return true;
        }
        List<ContentData> contentDataList = loadContentData(answer);
        if (contentDataList == null) {
            return true;
        }
        for (ContentData data : contentDataList) {
            if (isImageContent(data) && data.getLocal() != null
                    && data.getLocal() != 0
                    && data.getLocal() != -3) {
                return false;
            }
        }
        return true;
    }

    /**
     * Removes and submits one ready answer per pass. Each pass scans again from the start, because
     * removeAt shifts the indexes. Notifying and submitting happen outside the lock, and the loop
     * stops when a scan finds nothing.
     */
    private void uploadPendingAnswers() {
        boolean found = true;
        while (found) {
            Answer answer = null;
            synchronized (localAnswersLock) {
                if (localAnswers != null) {
                    int size = localAnswers.size();
                    for (int i = 0; i < size; i++) {
                        Answer candidate = localAnswers.valueAt(i);
                        if (candidate == null) {
                            continue;
                        }
                        // An answer at 10 whose images are not all settled stays in the map and is
                        // looked at again on the next run.
                        if (candidate.getLocal() != null && candidate.getLocal() == 10 && isUploadDone(candidate)) {
                            answer = candidate;
                            // Images whose source was missing (-3) are dropped before submission,
                            // so the server never receives them.
                            removeFailedContent(answer);
                            localAnswers.removeAt(i);
                            break;
                        }
                    }
                }
            }
            if (answer != null) {
                notifyStatus(answer, null);
                submitAnswer(answer);
            }else {
                found = false;
            }
        }
    }

    /**
     * Offline, the answer is marked failed (3) at once and no request is made. Online, a copy is
     * sent. The callbacks below still work on the original object, so its stored row is the one
     * deleted or updated.
     */
    private void submitAnswer(final Answer answer) {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int sign, int status, Object obj) {
                // On success, the server's answer is stored with local state 0 and the local row
                // is deleted. On failure, the local row is kept with state 3, so loadLocalAnswers
                // resets it to 1 and the next run retries it.
                synchronized (localAnswersLock) {
                    if (status == 0) {
                        AnswerRes res = (AnswerRes) obj;
                        if (res != null && res.getAnswer() != null) {
                            Answer savedAnswer = res.getAnswer();
                            savedAnswer.setLocal(0);
                            IdeaUploadAnswerDao.Instance().insertAnswer(savedAnswer);
                            IdeaUploadAnswerDao.Instance().delete(answer);
                        }
                    } else {
                        if (answer != null) {
                            answer.setLocal(3);
                            IdeaUploadAnswerDao.Instance().updateAnswer(answer);
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int sign, final int status, Object obj, final Bundle bundle) {
                // Updates IDeaMgr's cached answer and broadcasts IDEA_ANSWER_ADD. The bundle
                // carries the local answer id and, on success, the id returned by the server, so
                // listeners can swap one for the other.
                synchronized (localAnswersLock) {
                    IDeaMgr ideaMgr = IDeaMgr.getInstance();
                    Answer successAnswer = null;
                    if (status == 0) {
                        AnswerRes res = (AnswerRes) obj;
                        successAnswer = res == null ? null : res.getAnswer();
                        ideaMgr.updateAnswer(answer, successAnswer);
                    } else {
                        if (answer != null) {
                            answer.setLocal(3);
                            ideaMgr.updateAnswer(answer, answer);
                            // A failure with no response object reports an empty error text, which
                            // notifyStatus then leaves out of the message.
                            String errorInfo = obj == null ? "" : ((AnswerRes) obj).getErrorInfo();
                            notifyStatus(answer, errorInfo);
                        }
                    }
                    if (answer != null) {
                        bundle.putLong("idea_local_answer_id", answer.getAid());
                    }
                    if (successAnswer != null) {
                        bundle.putLong("idea_answer_id", successAnswer.getAid());
                    }
                    Message msg = Message.obtain();
                    msg.arg1 = status;
                    msg.setData(bundle);
                    DWMessageLoopMgr.getMessageLooper().sendMessage("IDEA_ANSWER_ADD", msg);
                }
            }
        };
        if (!NetWorkUtils.networkIsAvailable(context)) {
            if (answer != null) {
                answer.setLocal(3);
                IdeaUploadAnswerDao.Instance().updateAnswer(answer);
                IDeaMgr.getInstance().updateAnswer(answer, answer);
                notifyStatus(answer, null);
            }
        } else {
            // The copy lets the retry count be cleared in the request without changing the
            // original answer held in the map.
            Answer newAnswer = copyAnswer(answer);
            if (newAnswer != null) {
                newAnswer.setRetryCount(null);
            }
            IDeaMgr.getInstance().requestAddAnswer(newAnswer, listener);
        }
    }

    /**
     * Deep-copies the answer by a Gson round trip. It returns null for a null answer or when
     * serialisation throws.
     */
    private Answer copyAnswer(Answer answer) {
        if (answer != null) {
            Gson gson = GsonUtil.createGson();
            try {
                String json = gson.toJson(answer);
                return gson.fromJson(json, Answer.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Walks backwards so that removing an item does not skip the next one. The pruned list is
     * saved back through IDeaMgr even when nothing was removed.
     */
    private Answer removeFailedContent(Answer answer) {
        if (answer != null) {
            List<ContentData> contentDatas = loadContentData(answer);
            if (contentDatas != null) {
                for (int i = contentDatas.size() - 1; i >= 0; i--) {
                    ContentData data = contentDatas.get(i);
                    if (isImageContent(data) && data.getLocal() != null
                            && data.getLocal() == -3) {
                        contentDatas.remove(i);
                    }
                }
            }
            IDeaMgr.saveContentData(answer, contentDatas);
        }
        return answer;
    }

    /**
     * Reads the ids and the status on the calling thread before posting. The message therefore
     * shows the state at the time of the call, and null fields are sent as 0.
     */
    private void notifyStatus(final Answer answer, final String errorInfo) {
        if (answer == null) {
            return;
        }
        final long answerId = answer.getAid() == null ? 0 : answer.getAid();
        final long qid = answer.getQid() == null ? 0 : answer.getQid();
        final int status = answer.getLocal() == null ? 0 : answer.getLocal();
        final long uid = answer.getUid() == null ? 0 : answer.getUid();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                IDeaMgr.getInstance().updateAnswerStatus(answerId, status);
                Message msg = Message.obtain();
                msg.arg1 = 0;
                Bundle data = msg.getData();
                data.putLong("idea_answer_id", answerId);
                data.putLong("idea_answer_qid", qid);
                data.putInt("status", status);
                data.putLong("uid", uid);
                if (!TextUtils.isEmpty(errorInfo)) {
                    data.putString("error_info", errorInfo);
                }
                DWMessageLoopMgr.getMessageLooper().sendMessage("MSG.IDEA_ANSWER.UPLOAD", msg);
            }
        });
    }

    /**
     * Processes uploads that UploadManage reports as ended. For each one, it writes the result
     * into the stored row of the matching answer. It runs before loadLocalAnswers reads the
     * database, so these writes come before that read.
     */
    private void handleEndTasks() {
        UploadManage.getEndTasks(new UploadManage.EndCallback() {
            @Override
            public int onEnd(UploadResult result) {
                // The callback returns 0 for null or non-idea results and 2 when the tag lacks an
                // id. Every other case returns 1, whether or not a matching answer or content was
                // found.
                if (result == null) {
                    return 0;
                }
                String tag = result.getTag();
                if (!UploadConstants.isIdeaAnswerTag(tag)) {
                    return 0;
                }
                String data = result.getFileData();
                UploadConstants.Ids ids = UploadConstants.getIdeaAnswerIds(tag);
                if (ids == null) {
                    return 0;
                }
                Long answerId = ids.getId();
                Long qid = ids.getId2();
                Integer contentIndex = ids.getIndex();
                if (answerId == null || qid == null || contentIndex == null) {
                    return 2;
                }
                // Candidates are looked up by question id and then matched by answer id, because
                // the tag carries both ids.
                List<Answer> answerList = IdeaUploadAnswerDao.Instance().queryLocalAnswers(qid);
                if (answerList.isEmpty()) {
                    return 1;
                }
                Answer answer = null;
                for (Answer candidate : answerList) {
                    if (candidate.getAid() != null && candidate.getAid().longValue() == answerId.longValue()) {
                        answer = candidate;
                        break;
                    }
                }
                if (answer != null) {
                    ContentData content = getContentAt(answer, contentIndex);
                    if (content != null) {
                        // The content is marked finished (0) and its local data is replaced by the
                        // uploaded file data returned from the upload.
                        content.setLocal(0);
                        content.setData(data);
                        IdeaUploadAnswerDao.Instance().updateAnswer(answer);
                        return 1;
                    }
                }
                return 1;
            }
        });
    }

    /**
     * Returns null for a null answer or list and for an index out of range. For example, index 3
     * in a list of size 3 gives null. The element returned is the live list item, so changing it
     * changes the answer.
     */
    private ContentData getContentAt(Answer answer, int index) {
        if (answer != null && answer.getContentDatas() != null) {
            List<ContentData> list = answer.getContentDatas();
            if (index < 0 || index >= list.size()) {
                return null;
            }
            return list.get(index);
        }
        return null;
    }

    /**
     * Every stored answer with ids is put in the map under its id, replacing any cached object for
     * that id, except those at 0. A null state or any state other than 0 and 10 becomes 1, so
     * failed (3) answers are retried on each run. Answers at 10 are kept for submission.
     */
    private void loadLocalAnswers() {
        synchronized (localAnswersLock) {
            if (localAnswers == null) {
                localAnswers = new LongSparseArray<>();
            }
        }
        synchronized (configsLock) {
            if (startedConfigs == null) {
                startedConfigs = new ArrayMap<>();
            }
        }
        List<Answer> answers = IdeaUploadAnswerDao.Instance().queryLocalAnswerList();
        if (answers == null || answers.isEmpty()) {
            return;
        }
        for (Answer answer : answers) {
            if (answer != null) {
                Long answerId = answer.getAid();
                Long qid = answer.getQid();
                if (answerId != null && qid != null) {
                    if (answer.getLocal() == null) {
                        answer.setLocal(1);
                        putAnswer(answerId, answer);
                    } else if (answer.getLocal() == 10
                            || answer.getLocal() == 0) {
                        if (answer.getLocal() == 10) {
                            putAnswer(answerId, answer);
                        }
                    } else {
                        answer.setLocal(1);
                        putAnswer(answerId, answer);
                    }
                }
            }
        }
    }

    /**
     * For each answer at 1, queues an upload for each image that still needs one. An answer with
     * no content left to upload moves to 10. Every answer at 1 is written back to the database.
     */
    private void prepareUploads() {
        synchronized (configsLock) {
            if (pendingConfigs == null) {
                pendingConfigs = new ArrayMap<>();
            }
        }
        if (localAnswers == null) {
            return;
        }
        synchronized (localAnswersLock) {
            int size = localAnswers.size();
            for (int i = 0; i < size; i++) {
                Answer answer = localAnswers.valueAt(i);
                if (answer == null) {
                    continue;
                }
                Long answerId = answer.getAid();
                Long qid = answer.getQid();
                if (answerId == null || qid == null) {
                    continue;
                }
                // Every answer in the map has a non-null state here, because loadLocalAnswers
                // fills in a missing one before putAnswer.
                if (answer.getLocal() != 1) {
                    continue;
                }
                boolean canSubmit = true;
                List<ContentData> contentDataList = answer.getContentDatas();
                if (ArrayUtils.isNotEmpty(contentDataList)) {
                    for (int index = 0; index < contentDataList.size(); index++) {
                        ContentData contentData = contentDataList.get(index);
                        if (contentData == null) {
                            continue;
                        }
                        Integer contentLocal = contentData.getLocal();
                        // Content at 0 (finished) or -3 (source missing) does not block the
                        // answer. States such as 1, 2 or 3 are handled below.
                        if (!needsUpload(contentLocal)) {
                            continue;
                        }
                        // A content at 2 whose upload still runs is not queued again.
                        if (contentLocal == 2 &&
                                isStartedTag(UploadConstants.getIdeaAnswerTag(answerId, qid, index))) {
                            canSubmit = false;
                            continue;
                        }
                        //需要上传
                        String datas = contentData.getData();
                        Integer type = contentData.getType();
                        // Content without data, or of any type other than 1, is marked finished
                        // here. Only images are ever uploaded.
                        if (TextUtils.isEmpty(datas) || type == null || !isNewStatus(type)) {
                            contentData.setLocal(0);
                            continue;
                        }
                        LocalFileData localFile = FileDataUtils.createLocalFileData(datas);
                        // When no local file data can be built, the content is skipped without
                        // clearing canSubmit, so it does not hold back the answer.
                        if (localFile == null) {
                            continue;
                        }
                        UploadConfig config = null;
                        if (type == 1) {
                            config = buildUploadConfig(localFile, FileType.IMAGE);
                        }
                        if (config != null) {
                            // The content becomes 2, and its tag is built from the answer id,
                            // question id and content index. UploadListener parses these back from
                            // the tag to find the content again.
                            contentData.setLocal(2);
                            String tag = UploadConstants.getIdeaAnswerTag(answerId, qid, index);
                            config.setTag(tag);
                            // The shared group lets cancelAll stop every idea upload, and the
                            // per-answer group lets deleteAnswer stop only this answer's uploads.
                            config.setGroupIds("Group_Idea", UploadConstants.getIdeaAnswerGroupId(answerId));
                            putConfig(tag, config);
                        }
                        canSubmit = false;
                    }
                }
                // Example: contents [text at 1, image at 0] turn into [0, 0] and the answer
                // becomes 10. With an image at 3, a config is queued and the answer stays at 1.
                if (canSubmit) {
                    //需要发送到服务器的数据都上传成功的时候，将状态改为待提交
                    answer.setLocal(10);
                }
                IdeaUploadAnswerDao.Instance().updateAnswer(answer);
            }
        }
    }

    /**
     * The status passed here is the content type. It is true only for type 1, the same value
     * isImageContent checks.
     */
    private static boolean isNewStatus(int status) {
        return status == 1;
    }

    /**
     * Null, 0 and -3 need no upload. Any other state does, including 3 after a failed attempt.
     */
    private boolean needsUpload(Integer contentLocal) {
        return contentLocal != null && contentLocal != 0
                && contentLocal != -3;
    }

    /**
     * Builds the upload settings for one local file: source path, cloud URL, duration, watermark
     * and farm. Images also get compression settings. The result is never null when localFile is
     * non-null.
     */
    private UploadConfig buildUploadConfig(LocalFileData localFile, FileType fileType) {
        if (localFile == null) {
            return null;
        }
        int[] size = null;
        float imageHeight = 0;
        float imageWidth = 0;
        UploadConfig config = new UploadConfig();
        config.setFilePath(localFile.getSrcFilePath());
        config.setUrlPath(localFile.getCloudUrl());
        if (localFile.getDuration() != null) {
            config.setDuration(localFile.getDuration().toString());
        }
        if (localFile.getNeedwatermark() != null) {
            config.setAddWaterMark(localFile.getNeedwatermark());
        }
        Resources resources = DWBitmapUtils.getDefaultRes(context);
        UserData user = UserDataMgr.getInstance().getUser();
        // The watermark names the user by screen name and falls back to a fixed resource string
        // when there is no user or the name is empty.
        String speckName = resources.getString(R.string.str_watermark_no_name);
        if (user != null && !TextUtils.isEmpty(user.getScreenName())) {
            speckName = user.getScreenName();
        }
        config.setWaterMarkText(context.getResources().getString(R.string.str_im_from_format, speckName));
        config.setWaterMarkTextEvent(localFile.getAdWaterMark());
        config.setWaterMarkIcon(R.drawable.ic_watermark_icon);
        config.setWaterMarkIcon2(R.drawable.ic_watermark_icon1);
        config.setWaterMarkChart(R.drawable.ic_watermark_char);
        config.setWaterMarkChart2(R.drawable.ic_watermark_char1);
        config.setWaterMarkLocation(3);
        config.setWaterMarkLocationEvent(2);
        config.setFarm(localFile.getFarm());
        if (fileType == FileType.IMAGE) {
            // When a cloud URL exists, the stored width and height are used. Otherwise the size is
            // read from the source file. If neither case applies, size stays null.
            if (!TextUtils.isEmpty(localFile.getCloudUrl())) {
                int width = V.ti(localFile.getWidth());
                int height = V.ti(localFile.getHeight());
                if (width > 0 && height > 0) {
                    size = new int[]{width, height};
                }
            } else if (!TextUtils.isEmpty(localFile.getSrcFilePath())) {
                size = DWBitmapUtils.getImageSize(localFile.getSrcFilePath(), false);
            }
            // The target height comes from the image size and the width is derived from it. If
            // either is 0, for example because no size could be found, both fall back to 1280.
            imageHeight = ConfigUtils.calculateMinWidth(size);
            imageWidth = DWUtils.getWidth(size, imageHeight);
            if (imageWidth == 0 || imageHeight == 0) {
                imageHeight = imageWidth = 1280;
            }
            config.setCompressWidth((int) imageWidth);
            config.setCompressHeight((int) imageHeight);
            config.setQuality(85);
            config.setPhotoSize(0l);
            config.setTransCode(true);
        }
        config.setFileType(fileType);
        // The configured block size is multiplied by 1024. A setting of 256, for example, gives
        // 262144.
        config.setBlockSize(ConfigSp.getInstance().getFileBlockSize() * 1024);
        return config;
    }

    /**
     * Ignores a null config or an empty tag. Before prepareUploads creates pendingConfigs, the
     * call does nothing.
     */
    private void putConfig(String tag, UploadConfig config) {
        if (config == null || TextUtils.isEmpty(tag)) {
            return;
        }
        synchronized (configsLock) {
            if (pendingConfigs != null) {
                pendingConfigs.put(tag, config);
            }
        }
    }

    private boolean isStartedTag(String tag) {
        synchronized (configsLock) {
            return startedConfigs != null && startedConfigs.containsKey(tag);
        }
    }

    /**
     * Only startedConfigs is touched. Once its tag is removed, the content can be queued again by
     * a later prepareUploads.
     */
    private void removeConfig(String tag) {
        if (!TextUtils.isEmpty(tag)) {
            synchronized (configsLock) {
                if (startedConfigs != null) {
                    startedConfigs.remove(tag);
                }
            }
        }
    }

    /**
     * Does nothing until loadLocalAnswers has created the map.
     */
    private void putAnswer(long answerId, Answer answer) {
        if (answer != null) {
            synchronized (localAnswersLock) {
                if (localAnswers != null) {
                    localAnswers.put(answerId, answer);
                }
            }
        }
    }

    private void removeAnswer(long answerId) {
        synchronized (localAnswersLock) {
            if (localAnswers != null) {
                localAnswers.remove(answerId);
            }
        }
    }

    /**
     * Returns null for an unknown id or while the map is missing. Upload events for such answers
     * are then ignored.
     */
    private Answer getAnswer(long answerId) {
        if (localAnswers != null) {
            synchronized (localAnswersLock) {
                return localAnswers.get(answerId);
            }
        }
        return null;
    }

    /**
     * Called for each finished or failed image. Each finished image is cached and its source
     * cleaned up. The answer is settled only once none of its images is at 2: it becomes 10 if
     * every image is 0 or -3, otherwise 3. On 10 it calls start() so the answer gets submitted; an
     * exception skips that restart.
     */
    private void finishUpload(Answer answer, LocalFileData localFile, String data, String resultFile) {
        // checkMore is set only on the last line of the try block, so an exception anywhere above
        // it leaves it false.
        boolean checkMore = false;
        if (answer == null) {
            return;
        }
        try {
            FileData fileData = FileDataUtils.createFileData(data);
            boolean prepared = false;
            // prepared is true when no image of this answer is still at 2, meaning this was its
            // last running upload.
            synchronized (answerLock) {
                prepared = !isUploading(answer);
            }
            boolean missing = false;
            //说明此话题所有图片上传完成
            if (prepared) {
                if (isUploadDone(answer)) {
                    //所有图片都已处理完成，状态改为待提交
                    answer.setLocal(10);
                    missing = true;
                } else {
                    answer.setLocal(3);
                }
                IdeaUploadAnswerDao.Instance().updateAnswer(answer);
            }
            String[] path = null;
            // Error calls pass null for localFile, data and resultFile, so src is null on that
            // path.
            String src = localFile != null ? localFile.getSrcFilePath() : resultFile;
            if (FileUtils.getMediaType(src) == 1 && !FileDataUtils.isGIF(src)) {
                path = DWImageUrlUtil.getLargeImageUrl(fileData);
            } else {
                path = DWImageUrlUtil.getFileUrl(fileData);
                if (FileUtils.getMediaType(src) == 3) {
                    UploadUtil.copyVideoThumbToFile(fileData, localFile, context);
                }
            }
            // The uploaded result is copied to the second path from DWImageUrlUtil and registered
            // with FileCacheMgr, so later loads of that URL can use the local copy.
            if (path != null) {
                FileUtils.copyFile(resultFile, path[1]);
                FileCacheMgr.Instance().addFile(path[1]);
            }
            // A status message goes out only when the answer was settled above, not for each
            // finished image.
            if (prepared) {
                notifyStatus(answer, null);
            }
            UploadUtil.checkDeleteSrcFile(localFile);
            checkMore = missing;

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (checkMore) {
            //图片处理完成后，重新触发提交到服务器
            start();
        }
    }

    /**
     * Receives events for every upload and keeps only those with an idea-answer tag. It updates
     * the cached answer whose id is parsed from the tag.
     */
    class UploadListener extends UploadProgressListener {
        @Override
        public void onTaskStart(long l, String tag, String srcPath, List<String> list, boolean compressSuccess) {
            // Only a status notification is sent; no state changes on start.
            if (!UploadConstants.isIdeaAnswerTag(tag)) {
                return;
            }
            BTLog.d("AnswerUploader", "onTaskStart" + tag);
            UploadConstants.Ids ids = UploadConstants.getIdeaAnswerIds(tag);
            if (ids == null) {
                return;
            }
            Long answerId = ids.getId();
            Long qid = ids.getId2();
            Integer contentIndex = ids.getIndex();
            if (answerId == null || qid == null || contentIndex == null) {
                return;
            }
            Answer answer = getAnswer(answerId);
            if (answer != null) {
                notifyStatus(answer, null);
            }
        }

        @Override
        public int onTaskEnd(long l, String tag, String srcPath, String resultFile, List<String> farmPaths, String data) {
            // An end event without result data is ignored and returns 0, leaving the tag in
            // startedConfigs.
            if (TextUtils.isEmpty(data)) {
                return 0;
            }
            if (!UploadConstants.isIdeaAnswerTag(tag)) {
                return 0;
            }
            BTLog.d("AnswerUploader", "onTaskEnd: " + tag + "\n" + data);
            // The tag is released first, so it no longer counts as running even when the answer
            // lookup below fails.
            removeConfig(tag);
            UploadConstants.Ids ids = UploadConstants.getIdeaAnswerIds(tag);
            if (ids == null) {
                return 0;
            }
            Long answerId = ids.getId();
            Long qid = ids.getId2();
            Integer contentIndex = ids.getIndex();
            if (answerId == null || qid == null || contentIndex == null) {
                return 2;
            }
            Answer answer = getAnswer(answerId);
            if (answer == null) {
                return 0;
            }
            ContentData content = getContentAt(answer, contentIndex);
            if (content != null) {
                // The local file data is read from the old content data before setData replaces
                // it, because finishUpload needs it to clean up the source file.
                LocalFileData localFile = FileDataUtils.createLocalFileData(content.getData());
                content.setLocal(0);
                content.setData(data);
                finishUpload(answer, localFile, data, resultFile);
            }
            // The content change is in memory only. finishUpload writes the answer to the database
            // only once the answer is settled.
            return 1;
        }

        @Override
        public int onError(long taskId, String tag, String filePath, List<String> extraPath, int code, String errorInfo) {
            // Returns 0 for non-idea tags and 2 for tags without an id or for an answer that is
            // not cached.
            if (!UploadConstants.isIdeaAnswerTag(tag)) {
                return 0;
            }
            int errorNotify = 0;
            BTLog.d("AnswerUploader", "onError: " + tag + " " + errorInfo);
            UploadConstants.Ids ids = UploadConstants.getIdeaAnswerIds(tag);
            if (ids == null) {
                return 0;
            }
            Long answerId = ids.getId();
            Long qid = ids.getId2();
            Integer contentIndex = ids.getIndex();
            if (answerId == null || qid == null || contentIndex == null) {
                return 2;
            }
            // Releasing the tag lets the next prepareUploads queue the failed image again.
            removeConfig(tag);
            if (localAnswers == null) {
                return 0;
            }
            Answer answer = getAnswer(answerId);
            if (answer == null) {
                return 2;
            }
            ContentData content = getContentAt(answer, contentIndex);
            if (content != null) {
                // An error for content already at 0 is ignored, so a late error cannot undo a
                // finished upload.
                if (content.getLocal() != null && content.getLocal() == 0) {
                    return 2;
                }
                // -404: the source file is missing
                if (code == -404) {
                    content.setLocal(-3);
                } else {
                    content.setLocal(3);
                }
                finishUpload(answer, null, null, null);
                // Only the -404 case returns 2. Other failures return 0, and the content is left
                // at 3 for a retry.
                if (code == -404) {
                    errorNotify = 2;
                }
            }
            return errorNotify;
        }
    }

    /**
     * Runs one pass of the pipeline in the background. onPostExecute decides whether to run again.
     */
    class UploadTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            // onPreExecute clears the restart flag, so a start() that arrives after this point is
            // the one that triggers a further run.
            taskRunning = true;
            restartRequested = false;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return runUpload(params);
        }

        @Override
        protected void onPostExecute(Object o) {
            finishTask((Integer) o);
        }

        /**
         * The order matters. Stored results are applied before the reload, and uploads are queued
         * before the ready answers are submitted. The result is always 0.
         */
        protected Integer runUpload(Object... params) {
            handleEndTasks();
            loadLocalAnswers();
            prepareUploads();
            // The handoff and the move into startedConfigs happen under one lock, so
            // prepareUploads never sees a tag that is neither pending nor started.
            synchronized (configsLock) {
                if (pendingConfigs != null) {
                    Collection<UploadConfig> configs = pendingConfigs.values();
                    List<UploadConfig> uploadList = new ArrayList<UploadConfig>(configs);
                    if (!uploadList.isEmpty()) {
                        UploadManage.uploadFiles(uploadList);
                    }
                    if (startedConfigs != null) {
                        startedConfigs.putAll((Map<String, UploadConfig>) pendingConfigs);
                    }
                    pendingConfigs.clear();
                }
            }
            // Answers that reached 10 in prepareUploads are submitted in this same run.
            uploadPendingAnswers();
            return 0;
        }

        /**
         * The result value is not used. Only the restart flag decides whether another run follows.
         */
        protected void finishTask(Integer result) {
            taskRunning = false;
            if (restartRequested) {
                startTask();
            }
        }
    }
}
