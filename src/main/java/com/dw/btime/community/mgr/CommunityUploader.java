/*
 * Uploads the media of community posts saved locally, then sends each post to the server once its
 * media has finished. start() launches a PostSyncTask, which runs in this order: it applies
 * uploads that UploadManage reports as ended to the database, reloads local posts into localPosts,
 * and builds an UploadConfig for each media item still to send. It then hands those configs to
 * UploadManage and submits every post whose state is 10. UploadTaskListener callbacks mark each
 * item done (0) or failed (3 or -3); finishPostUpload moves the post to 10 or 3 and calls start()
 * again, so submission happens on a later pass. localPosts is guarded by localPostsLock and both
 * config maps by uploadConfigLock, and each status change is broadcast on the main thread as
 * MSG_COMMUNITY_POST_UPLOAD.
 */
package com.dw.btime.community.mgr;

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
import com.dw.btime.base_library.utils.FileUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.community.R;
import com.dw.btime.community.dao.CommunityPostDao;
import com.dw.btime.config.helper.ConfigSp;
import com.dw.btime.config.helper.FileCacheMgr;
import com.dw.btime.config.upload.UploadConstants;
import com.dw.btime.config.upload.UploadProgressListener;
import com.dw.btime.config.upload.UploadUtil;
import com.dw.btime.config.video.VideoConfig;
import com.dw.btime.dto.commons.ClientVideoBitrateData;
import com.dw.btime.dto.community.Post;
import com.dw.btime.dto.community.PostData;
import com.dw.btime.dto.community.PostRes;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.CloudCommand;
import com.dw.btime.module.qbb_fun.imageloader.DWImageUrlUtil;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.module.qbb_fun.utils.DWBitmapUtils;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.core.utils.ArrayUtils;
import com.dw.ffwrapper.TMediaInfo;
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

public class CommunityUploader {
    /**
     * Message name sent by notifyPostStatus; its data bundle carries community_post_id, status,
     * uid and, when present, error_info.
     */
    public static final String MSG_COMMUNITY_POST_UPLOAD = "MSG.COMMUNITY_POST.UPLOAD";
    /**
     * Posts keyed by local post id. It stays null until loadLocalPosts first creates it, so
     * callbacks that arrive before the first sync find no post and change nothing in memory.
     */
    private LongSparseArray<Post> localPosts;
    /**
     * Configs built in the current pass, keyed by upload tag. runBackgroundWork passes them all to
     * UploadManage, copies them into uploadingConfigs and then clears this map.
     */
    private ArrayMap<String, UploadConfig> pendingUploadConfigs;
    /**
     * Tags already handed to UploadManage and not yet ended or failed. prepareUploads checks it so
     * that an item at 2 whose upload is still running is not queued a second time.
     */
    private ArrayMap<String, UploadConfig> uploadingConfigs;
    /**
     * Set by start() and cleared in onPreExecute, so a start() call made while a pass runs leads
     * onSyncFinished to run one more pass.
     */
    private volatile boolean restartPending = false;
    /**
     * True from onPreExecute until onSyncFinished; while it is true, startUploadTask launches
     * nothing.
     */
    private boolean running = false;
    /**
     * Taken only around the hasUploadingMedia check in finishPostUpload.
     */
    private final Object postCheckLock = new Object();
    private final Object localPostsLock = new Object();
    private final Object uploadConfigLock = new Object();
    private Context context;
    /**
     * notifyPostStatus posts its work here, so cache updates and broadcasts run on the main
     * looper.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Each instance registers one more listener with UploadManage, so each one built receives
     * every upload callback.
     */
    public CommunityUploader(Context context) {
        this.context = context;
        UploadManage.addProgressListener(new UploadTaskListener());
    }

    /**
     * Each callback ignores tags that are not community tags; a community tag decodes to the post
     * id and the index of the media item inside that post.
     */
    class UploadTaskListener extends UploadProgressListener {
        @Override
        public void onTaskStart(long taskId, String tag, String fileName, List<String> fileKeys, boolean isReUpload) {
            if (UploadConstants.isCommunityTag(tag)) {
                BTLog.d("CommunityUploader", "onTaskStart" + tag);
                UploadConstants.Ids ids = UploadConstants.getCommunityIds(tag);
                if (ids != null) {
                    Long postId = ids.getId();
                    Integer mediaIndex = ids.getIndex();
                    if (postId != null && mediaIndex != null) {
                        Post post = getPost(postId);
                        if (post != null) {
                            notifyPostStatus(post, null);
                        }
                    }
                }
            }
        }

        @Override
        public int onTaskEnd(long taskId, String tag, String fileName, String atthnFile, List<String> fileKeys, String fileData) {
            if (TextUtils.isEmpty(fileData)) return 0;
            if (UploadConstants.isCommunityTag(tag)) {
                BTLog.d("CommunityUploader", "onTaskEnd: " + tag + "\n" + fileData);
                // The tag is dropped from uploadingConfigs before anything else is checked, so it
                // no longer counts as uploading even if the post is gone.
                removeUploadConfig(tag);
                UploadConstants.Ids ids = UploadConstants.getCommunityIds(tag);
                if (ids == null) {
                    return 0;
                }
                Long postId = ids.getId();
                Integer mediaIndex = ids.getIndex();
                if (postId == null || mediaIndex == null) {
                    return 2;
                }
                if (localPosts != null) {
                    Post post = getPost(postId);
                    if (post != null) {
                        PostData item = getPostData(post, mediaIndex);
                        if (item != null) {
                            // The LocalFileData is built from the old local path before setData
                            // overwrites it, so finishPostUpload can still delete the source file
                            // and copy the video thumbnail.
                            LocalFileData localFile = FileDataUtils.createLocalFileData(item.getData());
                            // The item is marked 0 before finishPostUpload runs, so
                            // hasUploadingMedia and allMediaReady already count it as finished.
                            item.setLocal(0);
                            item.setData(fileData);
                            finishPostUpload(post, localFile, fileData, atthnFile);
                        }
                        // Returns 1 even when the index is out of range, because getPostData
                        // returns null and the item step is skipped.
                        return 1;
                    }
                }
            }
            return 0;
        }

        @Override
        public void onGroupSizeProgress(String s, long l, long l1) {
            super.onGroupSizeProgress(s, l, l1);
        }

        @Override
        public int onGroupTaskEnd(String groupId, boolean hasFailed) {
            return super.onGroupTaskEnd(groupId, hasFailed);
        }

        @Override
        public int onError(long taskId, String tag, String fileName, List<String> fileKeys, int code, String message) {
            if (UploadConstants.isCommunityTag(tag)) {
                BTLog.d("CommunityUploader", "onError: " + tag + " " + message);
                UploadConstants.Ids ids = UploadConstants.getCommunityIds(tag);
                if (ids == null) {
                    return 0;
                }
                Long postId = ids.getId();
                Integer mediaIndex = ids.getIndex();
                if (postId == null || mediaIndex == null) {
                    return 2;
                }
                // Unlike onTaskEnd, the tag is removed only after the id and index have been
                // checked.
                removeUploadConfig(tag);
                if (localPosts != null) {
                    Post post = getPost(postId);
                    if (post == null) {
                        return 2;
                    }
                    PostData item = getPostData(post, mediaIndex);
                    if (item != null) {
                        if (item.getLocal() != null && item.getLocal() == 0)
                            return 2;
                        if (code == -404) {
                            item.setLocal(-3);
                        } else {
                            item.setLocal(3);
                            // cancelUpload removes the tag once more, which does nothing here, and
                            // also asks UploadManage to cancel the task by its tag.
                            cancelUpload(tag);
                            BTLog.d("CommunityUploader", "onError: cancelUploadByTag  tag ==  " + tag);
                        }
                        // finishPostUpload gets no file data here. Any exception it meets while
                        // caching is caught inside it, and the post state is settled before the
                        // caching step.
                        finishPostUpload(post, null, null, null);
                        return code == -404 ? 2 : 0;
                    }
                }
            }
            return 0;
        }
    }


    /**
     * One sync pass; the background result is always 0.
     */
    class PostSyncTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return runBackgroundWork(params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onSyncFinished((Integer) result);
        }

        @Override
        protected void onPreExecute() {
            // Clearing restartPending here means that only start() calls made after this point
            // trigger the follow-up pass.
            running = true;
            restartPending = false;
        }

        /**
         * The order matters. handleEndedTasks writes finished items to the database before
         * loadLocalPosts reads it. loadLocalPosts creates uploadingConfigs before prepareUploads
         * consults it. prepareUploads fills the pending map before it is drained. Posts turned to
         * 10 in this pass are submitted at the end.
         */
        protected Integer runBackgroundWork(Object... params) {
            // 处理已结束的上传任务
            handleEndedTasks();
            // 加载本地帖子
            loadLocalPosts();
            prepareUploads();
            // 遍历 pendingUploadConfigs 去开始上传
            synchronized (uploadConfigLock) {
                if (pendingUploadConfigs != null) {
                    Collection<UploadConfig> values = pendingUploadConfigs.values();
                    // A separate list is handed over because pendingUploadConfigs is cleared right
                    // after.
                    ArrayList<UploadConfig> uploadConfigs = new ArrayList<>(values);
                    if (!uploadConfigs.isEmpty()) {
                        UploadManage.uploadFiles(uploadConfigs);
                    }
                    if (uploadingConfigs != null) {
                        // Moving the tags into uploadingConfigs lets later passes recognise items
                        // at 2 as still running; loadLocalPosts has already created that map by
                        // this point.
                        uploadingConfigs.putAll((Map<String, UploadConfig>) pendingUploadConfigs);
                    }
                    pendingUploadConfigs.clear();
                }
            }
            submitReadyPosts();
            return 0;
        }

        /**
         * Runs after the background work; if start() was called during the pass, another pass
         * begins at once.
         */
        protected void onSyncFinished(Integer result) {
            running = false;
            if (restartPending) {
                startUploadTask();
            }
        }
    }

    /**
     * Types 1 and 4 count as media; prepareUploads maps 1 to FileType.IMAGE and 4 to
     * FileType.VIDEO.
     */
    private static boolean isMediaType(int type) {
        return type == 1 || type == 4;
    }

    /**
     * Cancels every upload in Group_Community and empties the in-memory maps. Database rows are
     * kept, so the next loadLocalPosts picks the posts up again.
     */
    public void cancelAll() {
        UploadManage.cancelByGroupId("Group_Community");
        synchronized (localPostsLock) {
            if (localPosts != null) {
                localPosts.clear();
            }
        }
        synchronized (uploadConfigLock) {
            if (pendingUploadConfigs != null) {
                pendingUploadConfigs.clear();
            }
            if (uploadingConfigs != null) {
                uploadingConfigs.clear();
            }
        }
    }

    /**
     * Cancels the post's upload group and drops the post and its tags from memory; the database
     * row is not touched here.
     */
    public void deletePost(Post post) {
        if (post == null || post.getId() == null) {
            return;
        }
        long localPostId = post.getId();
        String groupId = UploadConstants.getCommunityGroupId(localPostId);
        UploadManage.cancelByGroupId(groupId);
        removePost(localPostId);
        synchronized (uploadConfigLock) {
            if (pendingUploadConfigs != null) {
                // The loop runs backwards so that removing an entry does not shift entries not yet
                // visited.
                for (int i = pendingUploadConfigs.size() - 1; i >= 0; i--) {
                    String tag = pendingUploadConfigs.keyAt(i);
                    UploadConstants.Ids ids = UploadConstants.getCommunityIds(tag);
                    // ids.getId() is unboxed here, so this is a numeric comparison with
                    // localPostId, not a reference comparison.
                    if (ids != null && ids.getId() != null &&
                            ids.getId() == localPostId) {
                        pendingUploadConfigs.remove(tag);
                    }
                }
            }
            if (uploadingConfigs != null) {
                for (int i = uploadingConfigs.size() - 1; i >= 0; i--) {
                    String tag = uploadingConfigs.keyAt(i);
                    UploadConstants.Ids ids = UploadConstants.getCommunityIds(tag);
                    if (ids != null && ids.getId() != null &&
                            ids.getId() == localPostId) {
                        uploadingConfigs.remove(tag);
                    }
                }
            }
        }
    }

    /**
     * Always sets restartPending first, so a call made while a pass runs is not lost:
     * onSyncFinished starts another pass.
     */
    public void start() {
        // 标记需要重新执行，正在运行时会在结束后再次启动
        restartPending = true;
        startUploadTask();
    }

    /**
     * Only Error is caught around execute; an exception from it propagates to the caller.
     */
    private void startUploadTask() {
        if (!running) {
            try {
                new PostSyncTask().execute(0);
            } catch (Error e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same type rule as isMediaType, but returns false for a null item or a null type.
     */
    private boolean isMediaData(PostData item) {
        if (item == null || item.getType() == null) {
            return false;
        }
        int type = item.getType();
        return type == 1 || type == 4;
    }

    /**
     * The field is read once into a local variable, so it cannot change between the null check and
     * get(). get() takes localPostsLock, because upload callbacks call this while the sync task
     * fills or removes entries.
     */
    public Post getPost(long postId) {
        LongSparseArray<Post> posts = localPosts;
        if (posts != null) {
            synchronized (localPostsLock) {
                return posts.get(postId);
            }
        }
        return null;
    }

    /**
     * True as soon as one media item is at 2; non-media items and items with a null state are
     * skipped.
     */
    private boolean hasUploadingMedia(Post post) {
        if (post == null) {
            return false;
        }
        List<PostData> mediaList = post.getPostDataList();
        if (mediaList == null) {
            return false;
        }
        for (PostData item : mediaList) {
            if (!isMediaData(item)) {
                continue;
            }
            if (item.getLocal() != null) {
                // 检查是否有正在上传中的媒体
                if (item.getLocal() == 2)
                    return true;
            }
        }
        return false;
    }

    /**
     * False only when some media item has a non-null state other than 0 or -3. A null post, a null
     * list, or items with a null state count as ready.
     */
    private boolean allMediaReady(Post post) {
        if (post == null) {
            return true;
        }
        List<PostData> mediaList = post.getPostDataList();
        if (mediaList == null) {
            return true;
        }
        for (PostData item : mediaList) {
            if (!isMediaData(item)) {
                continue;
            }
            if (item.getLocal() != null) {
                // 检查是否有媒体尚未就绪
                if (item.getLocal() != 0 && item.getLocal() != -3) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Without a network the post is set to 3, saved and broadcast, and no request is made.
     * Otherwise a copy is sent. On success the server post is stored with state 0 and the local
     * row is deleted; on failure the post is set to 3 and saved. The post has already left
     * localPosts, so a post at 3 is retried only when a later loadLocalPosts turns it back into 1.
     */
    private void submitPost(final Post localPost) {
        if (localPost == null) {
            return;
        }
        CloudCommand.OnResponseListener onResponseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int type, int errorCode, Object data) {
                // Both callbacks hold localPostsLock while they change the post and the database.
                synchronized (localPostsLock) {
                    if (errorCode == 0) {
                        PostRes res = (PostRes) data;
                        if (res != null && res.getPost() != null) {
                            Post cloudPost = res.getPost();
                            cloudPost.setLocal(0);
                            CommunityPostDao.Instance().insert(cloudPost);
                            CommunityPostDao.Instance().deletePost(localPost);
                        }
                    } else {
                        if (localPost != null) {
                            localPost.setLocal(3);
                            CommunityPostDao.Instance().update(localPost);
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int type, int errorCode, Object responseData, Bundle args) {
                synchronized (localPostsLock) {
                    CommunityMgr instance = CommunityMgr.getInstance();
                    Post finalPost = null;
                    if (errorCode == 0) {
                        PostRes res = (PostRes) responseData;
                        if (res != null) {
                            finalPost = res.getPost();
                        }
                        instance.updatePost(localPost, finalPost);
                        CommunityMgr.getInstance().updateAfterAddPost(finalPost);
                    } else {
                        localPost.setLocal(3);
                        instance.updatePost(localPost, localPost);
                        String info = "";
                        PostRes res = (PostRes) responseData;
                        if (res != null) {
                            info = res.getErrorInfo();
                        }
                        notifyPostStatus(localPost, info);
                    }
                    args.putLong("community_local_post_id", localPost.getId());
                    if (finalPost != null) {
                        args.putLong("community_post_id", finalPost.getId());
                    }
                }
            }
        };
        // 检查网络
        if (!DWNetWorkUtils.networkIsAvailable(context)) {
            if (localPost != null) {
                localPost.setLocal(3);
                CommunityPostDao.Instance().update(localPost);
                // 无网络，直接返回错误
                CommunityMgr.getInstance().updatePost(localPost, localPost);
                notifyPostStatus(localPost, null);
            }
            return;
        }
        // Sending a copy lets retryCount be nulled for the request without changing localPost,
        // which both callbacks still use.
        Post post = copyPost(localPost);
        if (post != null) {
            post.setRetryCount(null);
        }
        CommunityMgr.getInstance().requestCreatePost(post, onResponseListener);
    }

    /**
     * Deep copy made by a Gson round trip; returns null if serialising or parsing throws.
     */
    private Post copyPost(Post post) {
        Post outPost = null;
        if (post != null) {
            Gson gson = GsonUtil.createGson();
            if (gson != null) {
                try {
                    String str = gson.toJson(post);
                    if (str != null) {
                        outPost = gson.fromJson(str, Post.class);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return outPost;
    }

    /**
     * Removes the media items at -3; the loop runs backwards so that each removal leaves the
     * unvisited indexes in place.
     */
    private void removeFailedMedia(Post post) {
        if (post == null) {
            return;
        }
        List<PostData> mediaList = post.getPostDataList();
        if (mediaList == null) {
            return;
        }
        for (int i = mediaList.size() - 1; i >= 0; i--) {
            PostData item = mediaList.get(i);
            if (isMediaData(item)) {
                if (item.getLocal() != null) {
                    if (item.getLocal() == -3) {
                        mediaList.remove(i);
                    }
                }
            }
        }
    }

    /**
     * The id, state and uid are read at call time, with null read as 0. The cache update and
     * broadcast run later on the main looper and receive the live post object.
     */
    private void notifyPostStatus(Post post, String err) {
        if (post == null) {
            return;
        }
        long postId = post.getId() == null ? 0 : post.getId();
        int status = post.getLocal() == null ? 0 : post.getLocal();
        long uid = post.getUid() == null ? 0 : post.getUid();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // 更新缓存中对应的post
                CommunityMgr.getInstance().updateLocalCache(postId, post);
                Message msg = Message.obtain();
                msg.arg1 = 0;
                Bundle extra = msg.getData();
                extra.putLong("community_post_id", postId);
                extra.putInt("status", status);
                extra.putLong("uid", uid);
                if (!TextUtils.isEmpty(err)) {
                    extra.putString("error_info", err);
                }
                DWMessageLoopMgr.getMessageLooper().sendMessage(MSG_COMMUNITY_POST_UPLOAD, msg);
            }
        });
    }

    /**
     * Any exception, such as a null list or an index out of range, is logged and turned into a
     * null result.
     */
    private PostData getPostData(Post post, int index) {
        PostData item = null;
        try {
            List<PostData> mediaList = post.getPostDataList();
            item = mediaList.get(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * Applies each ended result straight to the database, because localPosts may not be loaded
     * yet. The item becomes 0 with the returned file data, and its source file is checked for
     * deletion. The post state is not changed here; the next prepareUploads sees the item at 0 and
     * does not queue it again. The callback returns 1 for a community tag with both ids, 2 when
     * either is missing, and 0 otherwise.
     */
    private void handleEndedTasks() {
        UploadManage.getEndTasks(new UploadManage.EndCallback() {
            @Override
            public int onEnd(UploadResult endResult) {
                if (endResult != null) {
                    String tag = endResult.getTag();
                    if (UploadConstants.isCommunityTag(tag)) {
                        String urlData = endResult.getFileData();
                        UploadConstants.Ids ids = UploadConstants.getCommunityIds(tag);
                        if (ids != null) {
                            Long postId = ids.getId();
                            Integer mediaIndex = ids.getIndex();
                            if (postId != null && mediaIndex != null) {
                                // 从数据库中查询全部本地帖子
                                ArrayList<Post> localList = CommunityPostDao.Instance().queryLocalPostList();
                                if (!localList.isEmpty()) {
                                    Post localPost = null;
                                    for (Post item : localList) {
                                        if (item.getId() != null && item.getId().longValue() == postId.longValue()) {
                                            localPost = item;
                                            break;
                                        }
                                    }

                                    if (localPost != null) {
                                        // 从localPost拿到post的第index的media数据
                                        PostData postData = findPostData(localPost, mediaIndex);
                                        if (postData != null) {
                                            LocalFileData localFile = FileDataUtils.createLocalFileData(postData.getData());
                                            UploadUtil.checkDeleteSrcFile(localFile);
                                            postData.setLocal(0);
                                            postData.setData(urlData);
                                            CommunityPostDao.Instance().update(localPost);
                                            return 1;

                                        }
                                    }
                                    return 1;
                                }
                                return 1;
                            }
                            return 2;
                        }
                    }
                }

                return 0;
            }
        });
    }

    /**
     * Bounds-checked lookup used by handleEndedTasks; it returns null when the index is outside
     * the list.
     */
    private PostData findPostData(Post post, int mediaIndex) {
        if (post == null || post.getPostDataList() == null) {
            return null;
        }

        List<PostData> mediaList = post.getPostDataList();
        if (mediaIndex >= 0 && mediaIndex < mediaList.size()) {
            return mediaList.get(mediaIndex);
        }

        return null;
    }

    /**
     * Mapping of states: null becomes 1; 0 is skipped; 10 is kept as is; any other state, such as
     * 3 after a failed submit, becomes 1 so its media is prepared again. The new state is set only
     * in memory until prepareUploads saves it. Posts come in as fresh database objects and replace
     * any entry with the same id.
     */
    private void loadLocalPosts() {
        synchronized (localPostsLock) {
            if (localPosts == null) {
                localPosts = new LongSparseArray<>();
            }
        }
        synchronized (uploadConfigLock) {
            if (uploadingConfigs == null) {
                uploadingConfigs = new ArrayMap<>();
            }
        }

        // Both maps exist by this point, so the loop below only fills localPosts.
        ArrayList<Post> list = CommunityPostDao.Instance().queryLocalPostList();
        if (list != null && !list.isEmpty()) {
            for (Post post : list) {
                if (post == null) {
                    continue;
                }
                Long postId = post.getId();
                if (postId == null) {
                    continue;
                }
                if (post.getLocal() == null) {
                    post.setLocal(1);
                    putPost(postId, post);
                } else {
                    if (post.getLocal() == 0 ||
                            post.getLocal() == 10) {
                        if (post.getLocal() == 10) {
                            putPost(postId, post);
                        }
                    } else {
                        post.setLocal(1);
                        putPost(postId, post);
                    }
                }
            }
        }
    }

    /**
     * Only posts at 1 are handled. Each item not at 0 or -3 is left alone while its upload is
     * still running, else queued as an upload and set to 2, or, if it is not media or has no
     * path, set to 0. If nothing was queued or running the post
     * becomes 10. The post is always written back to the database.
     */
    private void prepareUploads() {
        synchronized (uploadConfigLock) {
            if (pendingUploadConfigs == null) {
                pendingUploadConfigs = new ArrayMap<>();
            }
        }

        if (localPosts != null) {
            synchronized (localPostsLock) {
                int length = localPosts.size();
                for (int i = 0; i < length; i++) {
                    Post post = localPosts.valueAt(i);
                    if (post == null) {
                        continue;
                    }
                    Long postId = post.getId();
                    if (postId == null) {
                        continue;
                    }

                    // 如果是待上传状态
                    if (post.getLocal() == 1) {
                        boolean allUploaded = true;
                        List<PostData> postDataList = post.getPostDataList();
                        if (ArrayUtils.isNotEmpty(postDataList)) {
                            // 遍历所有媒体数据
                            for (int j = 0; j < postDataList.size(); j++) {
                                PostData item = postDataList.get(j);
                                if (item == null) {
                                    continue;
                                }
                                // An item at 2 whose tag is not in uploadingConfigs, such as one
                                // left at 2 in the database by an earlier run, falls through and
                                // is queued again.
                                if (item.getLocal() != null && item.getLocal() == 2 &&
                                        isUploadingTag(UploadConstants.getCommunityTag(postId, j))) {
                                    allUploaded = false;
                                    continue;
                                }
                                // For example, with post 7 holding a path-backed item of type 1 at
                                // index 0, the item gets tag (7, 0), an IMAGE config and state 2,
                                // and the post stays at 1. An item that is not media, or has an
                                // empty path, is simply marked 0.
                                if (!ArrayUtils.isAny(item.getLocal(), 0, -3)) {
                                    String path = item.getData();
                                    Integer type = item.getType();
                                    if (!TextUtils.isEmpty(path) && type != null && isMediaType(type)) {
                                        // 把String转换成LocalFileData
                                        LocalFileData localFileData = FileDataUtils.createLocalFileData(path);
                                        // If the path yields no LocalFileData, the item is left as
                                        // it is and does not stop the post from becoming 10.
                                        if (localFileData != null) {
                                            UploadConfig config = null;
                                            if (type == 1) {
                                                config = createUploadConfig(localFileData, FileType.IMAGE);
                                            } else if (type == 4) {
                                                config = createUploadConfig(localFileData, FileType.VIDEO);
                                            }
                                            if (config != null) {
                                                item.setLocal(2);
                                                String tag = UploadConstants.getCommunityTag(postId, j);
                                                config.setTag(tag);
                                                // The two group ids let cancelAll cancel every
                                                // community upload and deletePost cancel only this
                                                // post's uploads.
                                                config.setGroupIds("Group_Community", UploadConstants.getCommunityGroupId(postId));
                                                // 加入待上传列表
                                                putUploadConfig(tag, config);
                                            }
                                            allUploaded = false;
                                        }
                                    } else {
                                        item.setLocal(0);
                                    }
                                }
                            }
                        }
                        if (allUploaded) {
                            post.setLocal(10);
                        }
                        // Saved on every visit, so item states set to 2 or 0 reach the database
                        // even while the post stays at 1.
                        CommunityPostDao.Instance().update(post);
                    }
                }
            }
        }
    }

    /**
     * Builds the upload settings for a local file: paths, duration, watermark text that falls back
     * to a no-name string when the user has no screen name, watermark icons, and farm. Images are
     * capped at 1280 by 1280 with quality 85 and always transcoded. Videos are transcoded only
     * when VideoConfig says they need splitting; the size and bitrate then come from the level
     * matched to the source dimensions, and trim positions and CRF are applied.
     */
    private UploadConfig createUploadConfig(LocalFileData localFile, FileType type) {
        if (localFile == null) {
            return null;
        }
        UploadConfig config = new UploadConfig();
        config.setFilePath(localFile.getSrcFilePath());
        config.setUrlPath(localFile.getCloudUrl());
        if (localFile.getDuration() != null) {
            config.setDuration(String.valueOf(localFile.getDuration()));
        }
        if (localFile.getNeedwatermark() != null) {
            config.setAddWaterMark(localFile.getNeedwatermark());
        }
        Resources res = DWBitmapUtils.getDefaultRes(context);
        UserData userData = UserDataMgr.getInstance().getUser();
        String strUserName = res.getString(R.string.str_watermark_no_name);
        if (userData != null && !TextUtils.isEmpty(userData.getScreenName())) {
            strUserName = userData.getScreenName();
        }
        config.setWaterMarkText(context.getResources().getString(R.string.str_im_from_format, strUserName));
        config.setWaterMarkTextEvent(localFile.getAdWaterMark());
        config.setWaterMarkIcon(R.drawable.ic_watermark_icon);
        config.setWaterMarkIcon2(R.drawable.ic_watermark_icon1);
        config.setWaterMarkChart(R.drawable.ic_watermark_char);
        config.setWaterMarkChart2(R.drawable.ic_watermark_char1);
        config.setWaterMarkLocation(3);
        config.setWaterMarkLocationEvent(2);
        config.setFarm(localFile.getFarm());

        if (type == FileType.IMAGE) {
            config.setCompressWidth(1280L);
            config.setCompressHeight(1280L);
            config.setQuality(85);
            config.setPhotoSize(0L);
            config.setTransCode(true);
        } else if (type == FileType.VIDEO) {
            boolean transCode = VideoConfig.needVideoSplitter(localFile);
            config.setTransCode(transCode);
            if (transCode) {
                TMediaInfo mediaInfo = ImageLoaderUtil.getMediaInfo(localFile.getSrcFilePath());
                if (mediaInfo != null) {
                    ClientVideoBitrateData videoLevel = VideoConfig.findMaxVideoSizeLevel(mediaInfo.mVideoWidth, mediaInfo.mVideoHeight);
                    if (videoLevel != null) {
                        Integer width = videoLevel.getWidth();
                        Integer height = videoLevel.getHeight();
                        Integer videoBitrate = videoLevel.getVideoBitrate();
                        // The compress size and bitrate are set only when the level supplies all
                        // three values; otherwise the upload library's defaults stay in place.
                        if (width != null && height != null && videoBitrate != null) {
                            config.setCompressWidth(width.intValue());
                            config.setCompressHeight(height.intValue());
                            config.setVideoBitrate(videoBitrate);
                        }
                    }
                }
            }
            if (localFile.getVideoStartPos() != null) {
                config.setVideoStart(localFile.getVideoStartPos().intValue());
            }
            if (localFile.getVideoEndPos() != null) {
                config.setVideoEnd(localFile.getVideoEndPos().intValue());
            }
            config.setHighDefinition(true);
            config.setCrf(ConfigSp.getInstance().getVideoCRF());
        } else if (type == FileType.AUDIO) {
        }
        config.setFileType(type);
        // The configured block size is multiplied by 1024 before it is passed on.
        config.setBlockSize(ConfigSp.getInstance().getFileBlockSize() * 1024);
        return config;
    }


    /**
     * Submits posts at 10 whose media is all ready, one per scan. After each removal the scan
     * starts over, because removeAt shifts the indexes of the remaining posts. submitPost runs
     * after the lock is released, and its callbacks take the same lock. Posts at 10 whose media is
     * not ready stay in the map.
     */
    private void submitReadyPosts() {
        boolean anySubmit = true;
        while (anySubmit) {
            anySubmit = false;
            Post needUploadPost = null;
            synchronized (localPostsLock) {
                if (localPosts != null) {
                    int size = localPosts.size();
                    for (int index = 0; index < size; index++) {
                        Post post = localPosts.valueAt(index);
                        if (post != null && post.getLocal() != null) {
                            if (post.getLocal() == 10) {
                                if (allMediaReady(post)) {
                                    // 如果帖子状态是准备就绪
                                    // 移除失败的媒体

                                    // 移除列表中的这个post
                                    removeFailedMedia(post);
                                    localPosts.removeAt(index);
                                    anySubmit = true;
                                    needUploadPost = post;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            if (needUploadPost != null) {
                submitPost(needUploadPost);
            }
        }
    }

    /**
     * Ignores a null config or an empty tag; a repeated tag replaces the earlier config.
     */
    private void putUploadConfig(String tag, UploadConfig config) {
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
     * Only uploadingConfigs is touched; a pending entry with the same tag stays.
     */
    private void removeUploadConfig(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        synchronized (uploadConfigLock) {
            if (uploadingConfigs != null) {
                uploadingConfigs.remove(tag);
            }
        }
    }

    /**
     * False before loadLocalPosts has created the map.
     */
    private boolean isUploadingTag(String tag) {
        synchronized (uploadConfigLock) {
            return uploadingConfigs != null && uploadingConfigs.containsKey(tag);
        }
    }

    /**
     * Does nothing while localPosts is null, so putPost only takes effect once loadLocalPosts has
     * created the map.
     */
    private void putPost(long postId, Post post) {
        if (post == null) {
            return;
        }
        synchronized (localPostsLock) {
            if (localPosts != null) {
                localPosts.put(postId, post);
            }
        }
    }

    private void removePost(long postId) {
        synchronized (localPostsLock) {
            if (localPosts != null) {
                localPosts.remove(postId);
            }
        }
    }

    /**
     * Drops the tag from tracking and asks UploadManage to cancel it.
     */
    private void cancelUpload(String tag) {
        removeUploadConfig(tag);
        UploadManage.cancelByTag(tag);
    }

    /**
     * Every uploaded media is cached and its source deleted. The post is settled only when no
     * media is still at 2: it becomes 10 if all media is ready and 3 if not. At 10, start() runs
     * afterwards so the post is submitted. Exceptions are logged and swallowed.
     */
    private void finishPostUpload(Post post, LocalFileData localFile, String urlData, String atthnFile) {
        boolean needStart = false;
        if (post != null) {
            try {
                FileData fileData = FileDataUtils.createFileData(urlData);
                boolean canClear = false;
                // Only the check for media still at 2 is done under postCheckLock; the state
                // change that follows runs outside it.
                synchronized (postCheckLock) {
                    canClear = !hasUploadingMedia(post);
                }
                if (canClear) {
                    if (allMediaReady(post)) {
                        post.setLocal(10);
                        needStart = true;
                    } else {
                        post.setLocal(3);
                    }
                    // 媒体全部就绪则更新为等待提交，否则更新为失败
                    CommunityPostDao.Instance().update(post);
                }
                // 下面的代码主要做的事情是把上传好的媒体缓存到本地
                String localFileName = localFile != null ? localFile.getSrcFilePath() : atthnFile;
                String[] filePaths;
                // Non-GIF images are cached under the large image URL; other files use the plain
                // file URL, and videos also get their thumbnail copied.
                if (FileUtils.getMediaType(localFileName) == 1 &&
                        !FileDataUtils.isGIF(localFileName)) {
                    filePaths = DWImageUrlUtil.getLargeImageUrl(fileData);
                } else {
                    filePaths = DWImageUrlUtil.getFileUrl(fileData);
                    if (FileUtils.getMediaType(localFileName) == 3) {
                        UploadUtil.copyVideoThumbToFile(fileData, localFile, context);
                    }
                }
                if (filePaths != null) {
                    // atthnFile is copied to the second path returned and registered with
                    // FileCacheMgr.
                    FileUtils.copyFile(atthnFile, filePaths[1]);
                    FileCacheMgr.Instance().addFile(filePaths[1]);
                }
                // 通知帖子状态更新
                if (canClear) {
                    notifyPostStatus(post, null);
                }
                // 删除源文件
                UploadUtil.checkDeleteSrcFile(localFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // start() runs outside the try block, so the next pass begins even if caching threw after
        // the post was set to 10.
        if (needStart) {
            start();
        }
    }

}
