/*
 * Uploads the media files of locally created event posts and then creates the posts on the server.
 * Each run of UploadTask first applies results that UploadManage reports as ended. It then loads
 * unfinished posts from EventPostDao into posts and turns each pending item into an UploadConfig,
 * keyed by a tag built from topic id, post id and item index. Those configs go to UploadManage,
 * and every post whose items are all finished is submitted. EventUploadListener gets per-file
 * results, updates item statuses and data, and schedules PostUploadTask, which settles the post
 * status and calls start() again once every item is done. Status and progress reach other code as
 * DWMessageLoopMgr messages posted through handler, while posts and both config maps are shared
 * across threads under postLock and configLock.
 */
package com.dw.btime.event.mgr;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.collection.ArrayMap;
import androidx.collection.LongSparseArray;

import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.base_library.mgr.DWMessageLoopMgr;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.FileUtils;
import com.dw.btime.config.helper.ConfigSp;
import com.dw.btime.config.upload.UploadConstants;
import com.dw.btime.config.upload.UploadProgressListener;
import com.dw.btime.config.upload.UploadThreadMgr;
import com.dw.btime.config.video.VideoConfig;
import com.dw.btime.dto.commons.ClientVideoBitrateData;
import com.dw.btime.dto.event.EventPost;
import com.dw.btime.dto.event.EventPostItem;
import com.dw.btime.dto.event.EventTopic;
import com.dw.btime.dto.event.NewEventPostRes;
import com.dw.btime.engine.CloudCommand;
import com.dw.btime.event.R;
import com.dw.btime.event.dao.EventPostDao;
import com.dw.btime.event.dao.EventTopicDao;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.module.qbb_fun.utils.DWBitmapUtils;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.ffwrapper.TMediaInfo;
import com.dw.uc.dto.UserData;
import com.dw.uc.mgr.UserDataMgr;
import com.dranoria.upload.config.FileType;
import com.dranoria.upload.config.UploadConfig;
import com.dranoria.upload.config.UploadResult;
import com.dranoria.upload.manager.UploadManage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class EventUploader {

    /**
     * Message key for post status changes; its Bundle carries event_topic_id, event_post_id and
     * status, and arg1 is 0.
     */
    public static final String MSG_EVENT_UPLOAD = "MSG.EVENT.UPLOAD";
    /**
     * Message key for upload progress; its Bundle carries upload_progress as a whole percentage
     * and event_post_id.
     */
    public static final String MSG_EVENT_UPLOAD_PROGRESS = "MSG.EVENT.UPLOAD.PROGRESS";

    /**
     * Set by start() and cleared in onPreExecute, so a start() that arrives while a run is active
     * is remembered and triggers exactly one more run from onUploadFinished.
     */
    private volatile boolean startRequested = false;//开启任务请求
    /**
     * Set in onPreExecute and cleared in onUploadFinished; startUploadTask does not launch a
     * second task while it is true.
     */
    private boolean running = false;//任务正在进行

    /**
     * Posts waiting for upload or submission, keyed by pid and created lazily by loadLocalPosts;
     * every entry put here has status 1 or 10. Guarded by postLock.
     */
    private LongSparseArray<EventPost> posts;

    /**
     * Configs built by the current run and not yet handed to UploadManage, keyed by event tag;
     * emptied at the end of each run after being copied into submittedConfigs.
     */
    private ArrayMap<String, UploadConfig> uploadConfigs;
    /**
     * Tags already handed to UploadManage whose upload has not yet reported an end or an error;
     * prepareUploadConfigs consults it so an item at status 2 is not queued twice.
     */
    private ArrayMap<String, UploadConfig> submittedConfigs;

    /**
     * Serialises the hasUploadingItem check made by concurrent PostUploadTask runs.
     */
    private final Object itemLock = new Object();
    private final Object postLock = new Object();
    private final Object configLock = new Object();

    /**
     * Created on the thread that constructs the uploader, so every Runnable posted through it runs
     * on that thread's looper.
     */
    private Handler handler = new Handler();

    /**
     * Marks posts whose first onTaskStart has already sent a status and a 1% progress message;
     * cleared by PostUploadTask once every upload of the post has ended.
     */
    private LongSparseArray<Boolean> progressStarted = new LongSparseArray<>();
    private Context context;

    /**
     * Registers the progress listener on construction, so each new instance adds another listener
     * to UploadManage.
     */
    public EventUploader(Context context) {
        this.context = context;
        addListener();
    }

    private void addListener() {
        UploadManage.addProgressListener(new EventUploadListener());
    }

    /**
     * Cancels the post's upload group, drops it from posts and removes every pending or submitted
     * config whose tag carries this pid; a null post or pid does nothing.
     */
    public void deletePost(EventPost post) {
        if (post == null) {
            return;
        }
        Long pid = post.getPid();
        if (pid == null) {
            return;
        }
        UploadManage.cancelByGroupId(UploadConstants.getEventGroupId(pid));
        removePost(pid);
        synchronized (configLock) {
            if (uploadConfigs != null) {
                // Walks backwards so removing an entry does not shift the indexes still to be
                // visited.
                for (int i = uploadConfigs.size() - 1; i >= 0; i--) {
                    String tag = uploadConfigs.keyAt(i);
                    UploadConstants.Ids ids = UploadConstants.getEventIds(tag);
                    if (ids != null) {
                        Long id2 = ids.getId2();
                        if (id2 != null && id2.longValue() == pid) {
                            uploadConfigs.remove(tag);
                        }
                    }
                }
            }
            if (submittedConfigs != null) {
                for (int i = submittedConfigs.size() - 1; i >= 0; i--) {
                    String tag = submittedConfigs.keyAt(i);
                    UploadConstants.Ids ids = UploadConstants.getEventIds(tag);
                    if (ids != null) {
                        Long id2 = ids.getId2();
                        if (id2 != null && id2.longValue() == pid) {
                            submittedConfigs.remove(tag);
                        }
                    }
                }
            }
        }
    }

    /**
     * Marks the request before launching, so if a run is already active the request is picked up
     * when that run finishes instead of being lost.
     */
    public void start() {
        startRequested = true;
        startUploadTask();
    }

    /**
     * Cancels every event upload through the shared group name that prepareUploadConfigs gives
     * each config, then forgets all cached posts and configs; the posts themselves stay in the
     * database and are read again by the next run.
     */
    public void cancelAll() {
        UploadManage.cancelByGroupId("Group_Event");
        synchronized (postLock) {
            if (posts != null) {
                posts.clear();
            }
        }
        synchronized (configLock) {
            if (uploadConfigs != null) {
                uploadConfigs.clear();
            }
            if (submittedConfigs != null) {
                submittedConfigs.clear();
            }
        }
    }

    private void startUploadTask() {
        // A run in progress re-checks startRequested when it finishes, so returning here loses no
        // request.
        if (running) {
            return;
        }
        // An Error thrown while starting the AsyncTask is only printed, not rethrown.
        try {
            new UploadTask().execute(0);
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * One pass of the upload pipeline on a background thread; onPreExecute and onPostExecute
     * bracket it by setting and clearing running.
     */
    class UploadTask extends AsyncTask<Object, Object, Integer> {

        @Override
        protected void onPreExecute() {
            running = true;
            // Cleared here because this run will pick up all pending work; a start() arriving
            // later sets it again.
            startRequested = false;
        }

        @Override
        protected Integer doInBackground(Object... params) {
            return uploadInBackground(params);
        }

        /**
         * Order matters: ended results must be written to the database before loadLocalPosts reads
         * it, configs must exist before they are handed over, and submitReadyPosts runs last so
         * posts that prepareUploadConfigs just moved to 10 are submitted in the same pass.
         */
        protected Integer uploadInBackground(Object... params) {
            //查询上次退出时尚未完成的任务
            collectEndedTasks();
            //查询本地数据库中的分享帖子列表
            loadLocalPosts();

            //生成上传对象
            prepareUploadConfigs();
            //上传
            synchronized (configLock) {
                if (uploadConfigs != null) {
                    Collection<UploadConfig> values = uploadConfigs.values();
                    // Copied into a list so UploadManage receives a snapshot independent of the
                    // map that is cleared right after.
                    List<UploadConfig> configs = new ArrayList<>(values);
                    if (!configs.isEmpty()) {
                        UploadManage.uploadFiles(configs);
                    }
                    if (submittedConfigs != null) {
                        // Moving the tags into submittedConfigs lets the next run recognise,
                        // through isSubmittedTag, items whose upload is still running.
                        submittedConfigs.putAll((Map<String, UploadConfig>) uploadConfigs);
                    }
                    uploadConfigs.clear();
                }
            }
            //创建没有上传任务的帖子
            submitReadyPosts();

            // The result is always 0, and onUploadFinished does not read it.
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            onUploadFinished(result);
        }

        /**
         * If start() was called while this run was active, one more run begins; any number of
         * calls in between collapse into that one.
         */
        protected void onUploadFinished(Integer result) {
            running = false;
            if (startRequested) {
                startUploadTask();
            }
        }
    }

    /**
     * True when any item still has status 2, the value prepareUploadConfigs sets when it queues an
     * item; null items and null statuses are skipped.
     */
    private boolean hasUploadingItem(EventPost post) {
        List<EventPostItem> items = post.getItemList();
        if (items == null) {
            return false;
        }
        for (EventPostItem item : items) {
            if (item != null && item.getLocal() != null) {
                if (item.getLocal() == 2) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when every item with a status is at 0 or -3; a null list counts as done and null items
     * or statuses are ignored. Statuses [0, -3, null] give true, [0, 3] give false.
     */
    private boolean allItemsDone(EventPost post) {
        List<EventPostItem> items = post.getItemList();
        if (items == null) {
            return true;
        }
        for (EventPostItem item : items) {
            if (item != null && item.getLocal() != null) {
                if (item.getLocal() != 0
                        && item.getLocal() != -3) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Removes items at -3 from the list in place and returns the same post; walking backwards
     * keeps the remaining indexes valid during removal. Afterwards item indexes no longer match
     * those encoded in upload tags.
     */
    private EventPost removeDeletedItems(EventPost post) {
        if (post != null) {
            List<EventPostItem> items = post.getItemList();
            if (items != null) {
                for (int i = items.size() - 1; i >= 0; i--) {
                    EventPostItem item = items.get(i);
                    if (item != null && item.getLocal() != null
                            && item.getLocal() == -3) {
                        items.remove(i);
                    }
                }
            }
        }
        return post;
    }

    /**
     * Creates the post on the server through EventMgr.createPost; both callbacks lock postLock.
     * onResponse rewrites the database, and afterResponse updates EventMgr's in-memory caches and
     * fills extra with the local and new ids.
     */
    private void submitPost(final EventPost post) {
        if (post == null) {
            return;
        }
        // Keyed by topic id, so the post is stored under the latest list of its topic.
        final int postKey = EventMgr.createPostKey(
                "latest", post.getTid());
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int transid, int errorCode, Object response) {
                synchronized (postLock) {
                    NewEventPostRes res = (NewEventPostRes) response;
                    if (errorCode == 0) {
                        // The local row is deleted only when a server post came back, so a success
                        // without one leaves the local copy in place.
                        if (res != null && res.getPost() != null) {
                            res.getPost().setLocal(0);
                            EventPostDao.Instance().insertPost(
                                    postKey, res.getPost());
                            EventPostDao.Instance().deleteAt(post);
                        }

                        //跟新话题缓存
                        long tid = 0;
                        // tid falls back to 0 when the post has no topic id; the topic is looked
                        // up in the all list first, then in the owned list.
                        if (post.getTid() != null) {
                            tid = post.getTid();
                        }
                        EventTopic topic = EventTopicDao.Instance()
                                .queryTopic(tid, "all");
                        if (topic == null) {
                            topic = EventTopicDao.Instance().queryTopic(
                                    tid, "owned");
                        }
                        if (topic != null) {
                            topic.setHasJoin(true);
                            EventTopicDao.Instance().updateAllTopic(topic);
                        }
                    } else {
                        // Any error code marks the post 3 and saves it; the next loadLocalPosts
                        // resets it to 1, and with all items done prepareUploadConfigs moves it to
                        // 10 so it is submitted again.
                        post.setLocal(3);
                        EventPostDao.Instance().updatePost(postKey, post);
                    }
                }
            }

            @Override
            public void afterResponse(int transid, int errorCode, Object response, Bundle extra) {
                synchronized (postLock) {
                    NewEventPostRes res = (NewEventPostRes) response;
                    EventMgr mgr = EventMgr.getInstance();
                    EventPost newPost = null;
                    // Success swaps the local post for the server one in the latest cache and
                    // raises the topic's post count; an error only updates the cached status and
                    // broadcasts it.
                    if (errorCode == 0) {
                        newPost = res.getPost();
                        mgr.updateEventPost("latest", post, newPost);

                        //跟新话题缓存
                        long tid = 0;
                        if (post.getTid() != null) {
                            tid = post.getTid();
                        }
                        EventTopic topic = mgr.getEventTopicFromCache(tid);
                        if (topic == null) {
                            topic = mgr.getSkipEventTopic(tid);
                        }
                        if (topic != null) {
                            topic.setHasJoin(true);
                            // A missing count is treated as 0, so null becomes 1 and a count of 4
                            // becomes 5.
                            int postNum = topic.getPostNum() != null ? topic.getPostNum() : 0;
                            postNum = postNum + 1;
                            topic.setPostNum(postNum);
                            mgr.updateTopicInCache(topic);
                            mgr.updateEventTopicInSkipCache(topic);
                        }
                    } else {
                        post.setLocal(3);
                        mgr.updateEventPost("latest", post, post);
                        notifyPostStatus(post);
                    }
                    // extra always gets the local pid; the server post and topic ids are added
                    // only when a post came back.
                    extra.putLong("local_event_post_id", post.getPid());
                    if (newPost != null) {
                        extra.putLong("event_post_id", newPost.getPid());
                        extra.putLong("event_topic_id", newPost.getTid());
                    }
                }
            }
        };
        EventMgr.getInstance().createPost(post, listener);
    }

    /**
     * Copies tid, pid and status now, so the message reflects the state at call time even if the
     * post changes before handler runs it. All three must be non-null because they are unboxed
     * here.
     */
    private void notifyPostStatus(EventPost post) {
        if (post == null) {
            return;
        }

        final long tid = post.getTid();
        final long pid = post.getPid();
        final int status = post.getLocal();
        // Posting to handler moves the cache update and the broadcast onto the handler's thread,
        // away from the upload callback threads.
        handler.post(new Runnable() {

            @Override
            public void run() {
                EventMgr mgr = EventMgr.getInstance();
                mgr.updateEventPostStatus("latest",
                        tid, pid, status);
                Message msg = Message.obtain();
                msg.arg1 = 0;
                Bundle data = msg.getData();
                data.putLong("event_topic_id", tid);
                data.putLong("event_post_id", pid);
                data.putInt("status", status);
                DWMessageLoopMgr.getMessageLooper().sendMessage(MSG_EVENT_UPLOAD, msg);
            }
        });
    }

    /**
     * Returns null when posts has not been created yet or holds no entry for pid.
     */
    public EventPost getPost(long pid) {
        synchronized (postLock) {
            return posts != null ? posts.get(pid) : null;
        }
    }

    /**
     * Bounds-checked lookup: a null post, a null list or an index outside 0 to size-1 gives null,
     * so a stale tag index cannot throw.
     */
    private EventPostItem getPostItem(EventPost post, int index) {
        if (post == null) {
            return null;
        }
        List<EventPostItem> items = post.getItemList();
        if (items != null && index >= 0 && index < items.size()) {
            return items.get(index);
        }
        return null;
    }

    /**
     * Progress is broadcast from the handler's thread, like status changes.
     */
    private void notifyUploadProgress(final int percent, final long pid) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                Message msg = Message.obtain();
                Bundle data = msg.getData();
                data.putInt("upload_progress", percent);
                data.putLong("event_post_id", pid);
                DWMessageLoopMgr.getMessageLooper().sendMessage(MSG_EVENT_UPLOAD_PROGRESS, msg);

            }
        });
    }

    /**
     * 遍历数据库查找已经结束的任务，并更新到数据库中
     */
    private void collectEndedTasks() {
        // Applies results UploadManage reports as ended tasks. Each event-tag result returns 1
        // once handled and 2 when the tag lacks a pid or index; every other result returns 0.
        UploadManage.getEndTasks(new UploadManage.EndCallback() {
            @Override
            public int onEnd(UploadResult result) {
                if (result != null) {
                    String tag = result.getTag();
                    if (UploadConstants.isEventTag(tag)) {
                        String value = result.getFileData();
                        UploadConstants.Ids ids = UploadConstants.getEventIds(tag);
                        if (ids != null) {
                            Long id = ids.getId();
                            if (id == null) {
                                id = 0L;
                            }
                            Long id2 = ids.getId2();
                            Integer index = ids.getIndex();
                            if (id2 == null || index == null) {
                                return 2;
                            }
                            // Queries local posts with the tag's first id and picks the one whose
                            // pid equals the tag's second id.
                            int postKey = EventMgr.createPostKey("latest", id);
                            ArrayList<EventPost> posts =
                                    EventPostDao.Instance().queryLocalPostList(id);
                            if (!posts.isEmpty()) {
                                EventPost post = null;
                                for (EventPost p : posts) {
                                    if (p.getPid() != null && p.getPid().longValue() == id2.longValue()) {
                                        post = p;
                                        break;
                                    }
                                }
                                if (post != null) {
                                    // The item's old file data is read before being replaced so
                                    // its cached video copy can be deleted; the item then takes
                                    // the uploaded file data at status 0.
                                    EventPostItem item = getPostItem(post, index);
                                    if (item != null) {
                                        LocalFileData fileData =
                                                FileDataUtils.createLocalFileData(item.getData());
                                        deleteCachedVideo(fileData);
                                        item.setLocal(0);
                                        item.setData(value);
                                    }
                                    // Saved even when the index no longer points at an item,
                                    // keeping the database copy of the post in step.
                                    EventPostDao.Instance().updatePost(postKey, post);
                                }
                            }
                            // A result whose post no longer exists locally still returns 1.
                            return 1;
                        }
                    }
                }
                return 0;
            }
        });
    }

    /**
     * 查询数据库中的本地帖子
     */
    private void loadLocalPosts() {
        // Creates the post and submitted-config maps on first use; they persist across runs, while
        // each post read from the database replaces any cached entry with the same pid.
        synchronized (postLock) {
            if (posts == null) {
                posts = new LongSparseArray<>();
            }
        }
        synchronized (configLock) {
            if (submittedConfigs == null) {
                submittedConfigs = new ArrayMap<>();
            }
        }
        ArrayList<EventPost> list = EventPostDao.Instance().queryLocalPostList(0);
        if (list != null && !list.isEmpty()) {
            for (EventPost post : list) {
                if (post != null) {
                    Long pid = post.getPid();
                    if (pid == null) {
                        continue;
                    }
                    // Posts at 0 are left out and posts at 10 are cached unchanged for submission;
                    // null or any other status, such as 3 from a failed run, is reset to 1 so
                    // prepareUploadConfigs retries its items.
                    if (post.getLocal() == null) {
                        post.setLocal(1);
                        putPost(pid, post);
                    } else if (post.getLocal() != 0 &&
                            post.getLocal() != 10) {
                        post.setLocal(1);
                        putPost(pid, post);
                    } else if (post.getLocal() == 10) {
                        putPost(pid, post);
                    }
                }
            }
        }
    }

    /**
     * 准备上传文件信息
     */
    private void prepareUploadConfigs() {
        // Runs over every cached post at status 1, queues an UploadConfig for each item that still
        // needs a file uploaded, and saves the post with its updated item statuses.
        synchronized (configLock) {
            if (uploadConfigs == null) {
                uploadConfigs = new ArrayMap<>();
            }
        }
        if (posts != null) {
            synchronized (postLock) {
                for (int i = 0, size = posts.size(); i < size; i++) {
                    //上传上次未完成的任务
                    EventPost post = posts.valueAt(i);
                    if (post == null) {
                        continue;
                    }
                    Long tid = post.getTid();
                    if (tid == null) {
                        tid = 0L;
                    }
                    int postKey = EventMgr.createPostKey(
                            "latest", tid);
                    Long pid = post.getPid();
                    if (pid == null) {
                        continue;
                    }
                    // Every cached post has a non-null status, since loadLocalPosts only caches
                    // posts it has set to 1 or found at 10.
                    int local = post.getLocal();
                    // Stays true only when no item was queued, found already in flight, or had
                    // parseable file data; such a post moves to 10 below so submitReadyPosts sends
                    // it without uploads. For example, a post whose items are all 0 gets no
                    // configs and becomes 10.
                    boolean hasAllUploadFail = true;
                    if (local == 1) {
                        List<EventPostItem> items = post.getItemList();
                        if (items != null && !items.isEmpty()) {
                            for (int j = 0; j < items.size(); j++) {
                                EventPostItem item = items.get(j);
                                if (item != null) {
                                    Integer itemLocal = item.getLocal();
                                    // Items at null, 0 or -3 need no upload, nor does an item
                                    // at 2 whose upload still runs. Any other status, such as 2
                                    // or 3 left from an earlier run, is queued again.
                                    if (itemLocal == null
                                            || itemLocal == 0
                                            || itemLocal == -3) {
                                        continue;
                                    }
                                    // A new EventUploader starts with an empty submittedConfigs,
                                    // so an item left at 2 by an earlier instance is queued again.
                                    if (itemLocal == 2 &&
                                            isSubmittedTag(UploadConstants.getEventTag(tid, pid, j))) {
                                        hasAllUploadFail = false;
                                        continue;
                                    }

                                    UploadConfig config = null;
                                    String value = item.getData();
                                    Integer type = item.getType();
                                    // An item with no data or an unknown type is marked 0 and
                                    // counted as finished, so it never holds the post back.
                                    if (TextUtils.isEmpty(value)
                                            || type == null || !isValidFileType(type)) {
                                        item.setLocal(0);
                                        continue;
                                    }
                                    LocalFileData fileData =
                                            FileDataUtils.createLocalFileData(value);
                                    // When the data cannot be parsed, the item keeps its status
                                    // and gets no config.
                                    if (fileData != null) {
                                        if (type == 0) {
                                            config = createUploadConfig(fileData, FileType.IMAGE);
                                            if (config != null) {
                                                config.setFileType(FileType.IMAGE);
                                            }
                                        } else if (type == 1) {
                                            config = createUploadConfig(fileData, FileType.VIDEO);
                                            if (config != null) {
                                                config.setFileType(FileType.VIDEO);
                                            }
                                        } else if (type == 2) {
                                            config = createUploadConfig(fileData, FileType.AUDIO);
                                            if (config != null) {
                                                config.setFileType(FileType.AUDIO);
                                            }
                                        }
                                        // The tag encodes topic id, pid and item index so listener
                                        // callbacks can find the item again; the two group ids let
                                        // cancelAll stop every event upload and deletePost stop
                                        // just this post's.
                                        if (config != null) {
                                            item.setLocal(2);
                                            String tag = UploadConstants.getEventTag(tid, pid, j);
                                            config.setTag(tag);
                                            config.setGroupIds("Group_Event",
                                                    UploadConstants.getEventGroupId(pid));
                                            putUploadConfig(tag, config);
                                        }
                                        hasAllUploadFail = false;
                                    }
                                }
                            }
                        }
                        // Status 10 here means nothing is left to upload for this post; the
                        // database write after it persists this and the item statuses changed
                        // above.
                        if (hasAllUploadFail) {
                            //全部上传失败
                            post.setLocal(10);
                        }
                        //更新数据库
                        EventPostDao.Instance().updatePost(postKey, post);
                    }
                }
            }
        }
    }

    /**
     * Builds one upload request from an item's local file data: source path, cloud url, duration,
     * watermark settings and farm, then type-specific compression. Returns null only for null file
     * data.
     */
    private UploadConfig createUploadConfig(LocalFileData fileData, FileType type) {
        if (fileData == null) {
            return null;
        }
        UploadConfig config = new UploadConfig();
        config.setFilePath(fileData.getSrcFilePath());
        config.setUrlPath(fileData.getCloudUrl());
        if (fileData.getDuration() != null) {
            config.setDuration("" + (fileData.getDuration()));
        }
        if (fileData.getNeedwatermark() != null) {
            config.setAddWaterMark(fileData.getNeedwatermark());
        }
        Resources res = DWBitmapUtils.getDefaultRes(context);
        String name = null;
        UserData userData = UserDataMgr.getInstance().getUser();
        // The watermark text uses the user's screen name, or a stock string when there is no user
        // or the name is empty.
        if (userData != null && !TextUtils.isEmpty(userData.getScreenName())) {
            name = userData.getScreenName();
        } else {
            name = res.getString(R.string.str_watermark_no_name);
        }
        config.setWaterMarkText(context.getResources().getString(R.string.str_im_from_format, name));
        config.setWaterMarkTextEvent(fileData.getAdWaterMark());
        config.setWaterMarkIcon(R.drawable.ic_watermark_icon);
        config.setWaterMarkIcon2(R.drawable.ic_watermark_icon1);
        config.setWaterMarkChart(R.drawable.ic_watermark_char);
        config.setWaterMarkChart2(R.drawable.ic_watermark_char1);
        config.setWaterMarkLocation(3);
        config.setWaterMarkLocationEvent(2);
        config.setFarm(fileData.getFarm());
        // Images are scaled to fit 1280 by 1280 at quality 85 and are always transcoded.
        if (type == FileType.IMAGE) {
            config.setCompressWidth(1280L);
            config.setCompressHeight(1280L);
            config.setQuality(85);
            config.setPhotoSize(0L);
            config.setTransCode(true);
        } else if (type == FileType.VIDEO) {
            // Videos are transcoded only when VideoConfig asks for splitting; width, height and
            // bitrate then come from the level VideoConfig picks for the source size, applied only
            // when all three are present.
            boolean needVideoSplitter = VideoConfig.needVideoSplitter(fileData);
            config.setTransCode(needVideoSplitter);
            if (needVideoSplitter) {
                TMediaInfo info = ImageLoaderUtil.getMediaInfo(fileData.getSrcFilePath());
                if (info != null) {
                    ClientVideoBitrateData maxLV =
                            VideoConfig.findMaxVideoSizeLevel(info.mVideoWidth, info.mVideoHeight);
                    if (maxLV != null && maxLV.getWidth() != null && maxLV.getHeight() != null &&
                            maxLV.getVideoBitrate() != null) {
                        config.setCompressWidth(maxLV.getWidth());
                        config.setCompressHeight(maxLV.getHeight());
                        config.setVideoBitrate(maxLV.getVideoBitrate());
                    }
                }
            }
            // Trim start and end are passed through whenever set, whatever the transcoding
            // decision.
            if (fileData.getVideoStartPos() != null) {
                config.setVideoStart(fileData.getVideoStartPos());
            }
            if (fileData.getVideoEndPos() != null) {
                config.setVideoEnd(fileData.getVideoEndPos());
            }
            config.setHighDefinition(true);
            config.setCrf(ConfigSp.getInstance().getVideoCRF());
        }
        // The configured block size is multiplied by 1024, so a setting of 512 gives 524288.
        config.setBlockSize(ConfigSp.getInstance().getFileBlockSize() * 1024);
        return config;
    }

    /**
     * 提交未提交任务的帖子，更新数据库
     */
    private void submitReadyPosts() {
        // Submits one ready post per pass: the scan restarts after each removal because removeAt
        // shifts indexes, and submitPost runs outside postLock so the lock is not held while the
        // request is made.
        boolean next = true;
        while (next) {
            EventPost sp = null;
            synchronized (postLock) {
                if (posts != null) {
                    for (int i = 0, size = posts.size(); i < size; i++) {
                        EventPost post = posts.valueAt(i);
                        // A post at 10 whose items are not all done stays cached until a later
                        // run.
                        if (post != null && post.getLocal() != null &&
                                post.getLocal() == 10) {
                            if (allItemsDone(post)) {
                                removeDeletedItems(post);
                                posts.removeAt(i);
                                sp = post;
                                break;
                            }
                        }
                    }
                }
            }
            if (sp != null) {
                submitPost(sp);
            } else {
                next = false;
            }
        }
    }

    /**
     * Accepts 0, 1 and 2, the types prepareUploadConfigs maps to image, video and audio.
     */
    private static boolean isValidFileType(int type) {
        if (type == 0
                || type == 2
                || type == 1) {
            return true;
        }
        return false;
    }

    private void putUploadConfig(String tag, UploadConfig config) {
        // Ignored when the tag is empty or before prepareUploadConfigs has created uploadConfigs.
        if (config != null && !TextUtils.isEmpty(tag)) {
            synchronized (configLock) {
                if (uploadConfigs != null) {
                    uploadConfigs.put(tag, config);
                }
            }
        }
    }

    /**
     * Removes the tag from submittedConfigs, not uploadConfigs, marking the upload as no longer in
     * flight.
     */
    private void removeUploadConfig(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        synchronized (configLock) {
            if (submittedConfigs != null) {
                submittedConfigs.remove(tag);
            }
        }
    }

    /**
     * A null map counts as not submitted.
     */
    private boolean isSubmittedTag(String tag) {
        synchronized (configLock) {
            return submittedConfigs != null && submittedConfigs.containsKey(tag);
        }
    }

    /**
     * Dropped when posts has not been created yet.
     */
    private void putPost(long pid, EventPost post) {
        if (post == null) {
            return;
        }
        synchronized (postLock) {
            if (posts != null) {
                posts.put(pid, post);
            }
        }
    }

    private void removePost(long pid) {
        synchronized (postLock) {
            if (posts != null) {
                posts.remove(pid);
            }
        }
    }

    /**
     * Clearing the flag lets the next onTaskStart for this post send a status and 1% message
     * again.
     */
    private void removeProgressFlag(long pid) {
        if (progressStarted != null) {
            progressStarted.remove(pid);
        }
    }

    /**
     * Deletes the source file only when its media type is 3 and it lies under the video cache
     * directory; files anywhere else are kept, and any exception is printed and ignored.
     */
    private void deleteCachedVideo(LocalFileData fileData) {
        if (fileData == null) {
            return;
        }
        try {
            String filePath = fileData.getSrcFilePath();
            int mediaType = FileUtils.getMediaType(filePath);
            // 只删除视频缓存目录中的视频文件
            if (mediaType == 3 && !TextUtils.isEmpty(filePath)
                    && filePath.startsWith(FileConfig.getVideoCacheDir())) {
                File file = new File(filePath);
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs on UploadThreadMgr after each item result and settles the post once no item is at 2: 10
     * when all items are done, 3 otherwise, then saves it, broadcasts the status and clears the
     * progress flag.
     */
    class PostUploadTask implements Runnable {

        private long postId;
        private int postKey;
        private EventPost post;

        PostUploadTask(long postId, int postKey, EventPost post) {
            this.postId = postId;
            this.postKey = postKey;
            this.post = post;
        }

        @Override
        public void run() {
            //检查本帖子内，所有任务都执行结束
            boolean endAll = false;
            boolean allSuccess = false;
            if (post != null) {
                synchronized (itemLock) {
                    if (!hasUploadingItem(post)) {
                        endAll = true;
                    }
                }
                // While another item is still uploading nothing changes; the last result to arrive
                // does the settling. With statuses [0, 2, 3] nothing happens, and once the 2 turns
                // into 0 the post becomes 3.
                if (endAll) {
                    //上传任务结束，更新帖子，并提交服务器
                    if (allItemsDone(post)) {
                        post.setLocal(10);
                        allSuccess = true;
                    } else {
                        post.setLocal(3);
                    }
                    EventPostDao.Instance().updatePost(postKey, post);
                    //通知帖子状态被改变
                    notifyPostStatus(post);
                    //取消进度通知
                    removeProgressFlag(postId);
                }
            }
            //全部上传成功时重新开启任务，提交帖子
            if (allSuccess) {
                // A new run is needed because only submitReadyPosts sends posts at 10 to the
                // server.
                start();
            }
        }
    }

    /**
     * Receives UploadManage callbacks for all uploads and acts only on event tags or event group
     * names.
     */
    class EventUploadListener extends UploadProgressListener {

        /**
         * Last percent broadcast per post, so only rising values are sent; cleared when the post's
         * upload group ends.
         */
        private LongSparseArray<Integer> progressPercents = new LongSparseArray<>();

        @Override
        public int onError(long id, String tag, String groupname, List<String> filePathList,
                           int errorCode, String res) {
            // An already finished item is left alone; code -404 marks the item -3 so it is dropped
            // at submission, any other code marks it 3, and either way PostUploadTask re-checks
            // the post.
            if (UploadConstants.isEventTag(tag)) {
                BTLog.d("EventUploader", "onError: " + tag + " " + res);
                UploadConstants.Ids ids = UploadConstants.getEventIds(tag);
                if (ids != null) {
                    // Here id2 holds the tag's first id, used for the post key, and pid holds its
                    // second.
                    Long id2 = ids.getId();
                    Long pid = ids.getId2();
                    int index = ids.getIndex() == null ? 0 : ids.getIndex();
                    if (id2 == null || pid == null) {
                        return 2;
                    }
                    // Removed from submittedConfigs first so a later run queues the item again if
                    // it is still unfinished.
                    removeUploadConfig(tag);
                    if (posts != null) {
                        EventPost post = getPost(pid);
                        if (post == null) {
                            return 2;
                        }
                        int postKey = EventMgr.createPostKey("latest", id2);
                        EventPostItem item = getPostItem(post, index);
                        if (item != null) {
                            if (item.getLocal() != null && item.getLocal() == 0) {
                                //已经上传成功，不需要处理错误
                                return 2;
                            }
                            if (errorCode == -404) {
                                //文件已被删除,不再上传
                                item.setLocal(-3);
                            } else {
                                item.setLocal(3);
                            }
                            UploadThreadMgr.getInstance().execute(new PostUploadTask(pid, postKey, post));

                            if (errorCode == -404) {
                                //文件已被删除，记录错误项目，且不需要通知用户发生错误
                                return 2;
                            }
                            return 0;
                        }
                    }
                }
            }
            // Other tags, and event tags whose ids or item cannot be resolved, return 0 without
            // changing anything.
            return 0;
        }

        @Override
        public int onGroupTaskEnd(String groupname, boolean sizeLimited) {
            // Forgets the last percent so a later upload of the same post reports progress from
            // scratch.
            if (UploadConstants.isEventGroupId(groupname)) {
                long id = UploadConstants.getEventPidFromGroupId(groupname);
                progressPercents.remove(id);
            }
            return super.onGroupTaskEnd(groupname, sizeLimited);
        }

        @Override
        public void onTaskStart(long id, String tag, String filePath, List<String> groupname,
                                boolean sizeLimited) {
            // Only the first start per post broadcasts its status and 1% progress; later file
            // starts for the same post stay silent until the flag is cleared.
            if (UploadConstants.isEventTag(tag)) {
                BTLog.d("EventUploader", "onTaskStart" + tag);
                UploadConstants.Ids ids = UploadConstants.getEventIds(tag);
                if (ids != null) {
                    Long pid = ids.getId2();
                    if (pid != null) {
                        EventPost post = getPost(pid);
                        Boolean start = progressStarted != null
                                ? progressStarted.get(pid) : Boolean.FALSE;
                        if (start == null || !start) {
                            if (progressStarted != null) {
                                progressStarted.put(pid, true);
                            }
                            if (post != null) {
                                notifyPostStatus(post);
                            }
                            notifyUploadProgress(1, pid);
                        }
                    }
                }
            }
        }

        @Override
        public void onCancel(long id, String tag, String filePath, List<String> groupname) {
            super.onCancel(id, tag, filePath, groupname);
        }

        /**
         * Per-file progress is ignored; progress is reported per group in onGroupSizeProgress.
         */
        @Override
        public void onTaskProgress(long id, String tag, String filePath,
                                   List<String> groupname, long totalSize,
                                   long completedSize) {
        }

        @Override
        public void onGroupSizeProgress(String groupname, long completedSize, long totalSize) {
            if (UploadConstants.isEventGroupId(groupname)) {
                BTLog.d("EventUploader", "onGroupSizeProgress groupId= " + groupname);
                // Integer percent of the whole group, so 3000000 of 8000000 bytes gives 37. Only
                // values above the last one sent and at most 100 are broadcast, and only for posts
                // still cached.
                int percent = (int) (100L * completedSize / totalSize);
                long pid = UploadConstants.getEventPidFromGroupId(groupname);
                Integer cachedPercent = progressPercents.get(pid);
                if (cachedPercent != null && cachedPercent >= percent) {
                    //已经通知过相同进度
                    BTLog.d("EventUploader", "onGroupSizeProgress groupId= " + groupname + " same or smaller percent");
                    return;
                }
                EventPost post = null;
                synchronized (postLock) {
                    if (posts != null) {
                        post = posts.get(pid);
                    }
                }
                if (post != null) {
                    BTLog.d("EventUploader", "onGroupSizeProgress: progress=" + completedSize + " total="
                            + totalSize + " percent=" + percent);
                    if (percent <= 100) {
                        progressPercents.put(pid, percent);
                        notifyUploadProgress(percent, pid);
                    }
                }
            }
        }

        @Override
        public void onGroupProgress(String groupname, long completesize, long totalsize) {
        }

        @Override
        public int onTaskEnd(long id, String tag, String filePath,
                             String groupname, List<String> groupNameList, String value) {
            // An empty result value returns 0 before any state changes.
            if (TextUtils.isEmpty(value)) {
                return 0;
            }

            if (UploadConstants.isEventTag(tag)) {
                BTLog.d("EventUploader", "onTaskEnd: " + tag + "\n" + value);
                // On success the tag leaves submittedConfigs, the cached video copy is deleted,
                // and the item takes the returned value as its data at status 0.
                removeUploadConfig(tag);

                UploadConstants.Ids ids = UploadConstants.getEventIds(tag);
                if (ids != null) {
                    Long id2 = ids.getId();
                    if (id2 == null) {
                        id2 = 0L;
                    }
                    Long pid = ids.getId2();
                    Integer index = ids.getIndex();
                    if (pid == null || index == null) {
                        //组ID获取失败，不再继续
                        return 2;
                    }
                    int postKey = EventMgr.createPostKey("latest", id2);
                    if (posts != null) {
                        EventPost post = getPost(pid);
                        if (post != null) {
                            EventPostItem item = getPostItem(post, index);
                            if (item != null) {
                                LocalFileData fileData = FileDataUtils.createLocalFileData(item.getData());
                                deleteCachedVideo(fileData);
                                item.setLocal(0);
                                item.setData(value);
                            }
                            // Scheduled even when the index no longer matches an item, so the post
                            // is still settled.
                            UploadThreadMgr.getInstance().execute(new PostUploadTask(pid, postKey, post));
                            return 1;
                        }
                    }
                }
            }
            return 0;
        }
    }

}
