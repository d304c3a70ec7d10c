package com.dw.btime.engine;

import android.content.Context;
import android.os.Message;

import androidx.collection.ArrayMap;
import androidx.collection.LongSparseArray;
import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.helper.BTExecutorService;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.DWUtils;
import com.dw.btime.base_library.utils.FileUtils;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.BaseMgr;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.activity.ActivityTag;
import com.dw.btime.dto.activity.ActivityViewRange;
import com.dw.btime.dto.activity.Comment;
import com.dw.btime.dto.activity.QuickLike;
import com.dw.btime.dto.activity.TagListRes;
import com.dw.btime.engine.dao.ActivityDao;
import com.dw.btime.engine.dao.ActivityPrivacyDao;
import com.dw.btime.engine.dao.ActivityStatisDao;
import com.dw.btime.engine.dao.ActivityTagDao;
import com.dw.btime.engine.dao.FavorFileDao;
import com.dw.btime.engine.dao.LocalActCommentDao;
import com.dw.btime.engine.dao.LocalActQuickLikeDao;
import com.dw.btime.engine.dao.RefreshTimeDao;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.view.CommentEx;
import com.dw.btime.view.QuickLikeEx;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.V;
import com.dranoria.upload.manager.UploadManage;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class ActivityMgr extends BaseMgr {
    private static final Object idLock = new Object();
    private static final Object lock = new Object();
    private static long currentBid;
    private static MMKV activityMmkv;
    private static MMKV extraMmkv;
    private Context context;
    private IActivityUploader uploader;
    private List<FavorFileDao.FavorItem> favorItems;
    private Thread workerThread;
    private Thread backgroundThread;
    private ArrayList<Activity> preUploadActis;
    private ArrayMap<String, List<ActivityViewRange>> viewRangeCache;
    private ConcurrentHashMap<Long, List<Comment>> commentCache;
    private ConcurrentHashMap<Long, List<QuickLike>> localQuickLikeCache;
    private String activityTextHistory;
    private LongSparseArray<TagListRes> tagListCache;
    private LongSparseArray<List<ActivityTag>> activityTagCache;
    private ArrayList<ActivityContainer> containers;
    private static LongSparseArray<ActivityLocalState> localStates;

    private void updateActivityFlags(Activity act) {
        if (act == null) {
            return;
        }
        // The flags are cleared first so they reflect only the current items. Types 0, 1, 2 and 7
        // set the photo, video, audio and first-time flags. Several items can set several flags,
        // and items with a null type are skipped.
        act.setHasPhoto(false);
        act.setHasVideo(false);
        act.setHasAudio(false);
        act.setFirstTime(false);
        List<ActivityItem> items = act.getItemList();
        if (items != null) {
            for (ActivityItem item : items) {
                if (item.getType() == null) {
                    continue;
                }
                if (item.getType() == 0) {
                    act.setHasPhoto(true);
                } else if (item.getType() == 1) {
                    act.setHasVideo(true);
                } else if (item.getType() == 2) {
                    act.setHasAudio(true);
                } else if (item.getType() == 7) {
                    act.setFirstTime(true);
                }
            }
        }
    }

    public void updatePreUploadAct(Activity act) {
        // Replaces only the first entry with the same id. An activity that is not already in the
        // list is not added.
        if (act != null && act.getActid() != null) {
            long actId = act.getActid();
            if (preUploadActis != null) {
                final int size = preUploadActis.size();
                for (int i = 0; i < size; i++) {
                    Activity item = preUploadActis.get(i);
                    if (item != null && item.getActid() != null &&
                            item.getActid() == actId) {
                        preUploadActis.set(i, act);
                        break;
                    }
                }
            }
        }

    }

    private void fixInvalidLocalActivities() {
        if (backgroundThread == null) {
            // While a run is in progress, further calls do nothing. The field is reset to null at
            // the end so a later call can start a new pass. Invalid rows are deleted first, and
            // then the remaining local values 2 and 6 are reset to 1 and written back.
            backgroundThread = new Thread() {
                @Override
                public void run() {
                    ActivityDao.Instance().deleteInvalidActivity();
                    List<Activity> acts = ActivityDao.Instance().queryLocalActivityList();
                    if (acts != null) {
                        Activity act;
                        for (int i = 0; i < acts.size(); i++) {
                            act = acts.get(i);
                            if (act != null && act.getLocal() != null
                                    && (act.getLocal() == 2 || act.getLocal() == 6)) {
                                act.setLocal(1);
                                ActivityDao.Instance().update(act);
                            }
                        }
                    }
                    backgroundThread = null;
                }
            };
            backgroundThread.start();
        }
    }

    public void protectCancelUploadStatusService() {
        if (uploader != null) {
            uploader.protectCancelUploadStatusService();
        }
    }

    private void loadFavorItemsAsync() {
        // Loads at most once. Nothing happens if the items are already loaded or a load is still
        // running. The list is assigned from the worker thread.
        if (favorItems == null && workerThread == null) {
            workerThread = new Thread() {
                @Override
                public void run() {
                    favorItems = FavorFileDao.Instance().queryAllItems();
                    workerThread = null;
                }
            };
            workerThread.start();
        }
    }

    /**
     * Returns null until refreshLocalActivityState has run for this bid, and again after deleteAll
     * clears the map.
     */
    public static ActivityLocalState getActivityLocalStateByBid(long bid) {
        synchronized (lock) {
            if (localStates != null) {
                return localStates.get(bid);
            }
            return null;
        }
    }

    public static void checkAllBabyActivityLocalState() {
        List<BabyData> babyList = BabyDataMgr.getInstance().getBabyList();
        if (babyList != null && !babyList.isEmpty()) {
            for (BabyData baby : babyList) {
                if (baby == null) {
                    continue;
                }
                long bid = V.toLong(baby.getBID());
                checkActivityLocalState(bid);
            }
        }
    }

    public static void checkActivityLocalState(Activity act) {
        if (act == null) {
            return;
        }
        final long bid = V.toLong(act.getBID());
        checkActivityLocalState(bid);
    }

    public static void checkActivityLocalState(long bid) {
        // On the main thread the counting, which queries the database, is moved to the executor.
        // On any other thread it runs synchronously before returning.
        if (DWUtils.isMainThread()) {
            BTExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    refreshLocalActivityState(bid);
                }
            });
        } else {
            refreshLocalActivityState(bid);
        }
    }

    public static void sendActivityLocalStateAction(long bid) {
        Message msg = Message.obtain();
        // The bid is boxed into a Long in obj, so the receiver must unbox it as a Long.
        msg.obj = bid;
        BTEngine.singleton().getMessageLooper().sendMessage("ActivityLocalStateAction", msg);
    }

    // 统计该宝贝下本地活动的完成、等待、失败、新建数量
    private static void refreshLocalActivityState(long bid) {
        ActivityLocalState state;
        int doCount = 0;
        int waitCount = 0;
        int failCount = 0;
        int createCount = 0;
        // The lock covers only the lookup and creation of the per-bid state object. Later callers
        // reuse the same instance.
        synchronized (lock) {
            if (localStates == null) {
                localStates = new LongSparseArray<>();
            }
            state = localStates.get(bid);
            if (state == null) {
                state = new ActivityLocalState();
                localStates.put(bid, state);
            }
        }
        try {
            List<Activity> acts = ActivityDao.Instance().queryLocalAndLastRunUploadActivityList(bid);
            if (acts != null && !acts.isEmpty()) {
                Activity act;
                for (int i = 0; i < acts.size(); i++) {
                    act = acts.get(i);
                    if (act != null) {
                        // Null is tested before -1 so unboxing never meets null. Null and -1 count
                        // as done, 3 and 6 as failed, 1 as waiting and 2 as created. Any other
                        // value is not counted.
                        if (act.getLocal() == null || act.getLocal() == -1) {
                            doCount++;
                        } else if (act.getLocal() == 3 || act.getLocal() == 6) {
                            failCount++;
                        } else if (act.getLocal() == 1) {
                            waitCount++;
                        } else if (act.getLocal() == 2) {
                            createCount++;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            state.doneCount = doCount;
            state.waitCount = waitCount;
            state.failCount = failCount;
            state.createCount = createCount;
        }
    }


    private boolean isRefreshExpired(long t) {
        // Refresh is due only after more than 12 hours: 12*60*60*1000 = 43,200,000 ms. Exactly 12
        // hours is not yet due. A stored time of 0 always counts as due.
        return System.currentTimeMillis() - t > 12 * 60 * 60 * 1000;
    }

    public boolean needRefreshActivity(long bid, int type, int categoryId) {
        long t = RefreshTimeDao.Instance().queryActivityRefreshTime(bid, type, categoryId);
        return isRefreshExpired(t);
    }

    public long getActivityRefreshTime(long bid, int type, int categoryId, int subType) {
        long t;
        // A subType of 7 uses the query without a subType. The other refresh-time methods below
        // follow the same rule.
        if (subType == 7) {
            t = RefreshTimeDao.Instance().queryActivityRefreshTime(bid, type, categoryId);
        } else {
            t = RefreshTimeDao.Instance().queryActivityRefreshTime(bid,
                    type, categoryId, subType);
        }
        return t;
    }

    public long getFavRefreshTime(long bid, int type, int categoryId, int subType) {
        long t;
        if (subType == 7) {
            t = RefreshTimeDao.Instance().queryFavRefreshTime(bid, type, categoryId);
        } else {
            t = RefreshTimeDao.Instance().queryFavRefreshTime(bid,
                    type, categoryId, subType);
        }
        return t;
    }

    public boolean needRefreshActivity(long bid, int type, int categoryId, int subType) {
        if (subType == 7) {
            return needRefreshActivity(bid, type, categoryId);
        }
        long t = RefreshTimeDao.Instance().queryActivityRefreshTime(bid, type, categoryId, subType);
        return isRefreshExpired(t);
    }

    public boolean needRefreshActivityStatis(long bid, int type, int categoryId) {
        long t = RefreshTimeDao.Instance().queryActivityStatisRefreshTime(bid, type, categoryId);
        return isRefreshExpired(t);
    }

    public boolean needRefreshMediaStatis(long bid) {
        long t = RefreshTimeDao.Instance().queryMediaStatisRefreshTime(bid);
        return isRefreshExpired(t);
    }

    public boolean needRefreshFav(long bid, int type, int categoryId, int subType) {
        if (subType == 7) {
            return needRefreshFavDefault(bid, type, categoryId);
        }
        long t = RefreshTimeDao.Instance().queryFavRefreshTime(bid, type, categoryId, subType);
        return isRefreshExpired(t);
    }

    private boolean needRefreshFavDefault(long bid, int type, int categoryId) {
        long t = RefreshTimeDao.Instance().queryFavRefreshTime(bid, type, categoryId);
        return isRefreshExpired(t);
    }

    public void resetUploadState(long bid) {
        List<Activity> acts = null;
        // A positive bid limits the reset to one baby. Zero or a negative bid resets the
        // activities of all babies.
        if (bid > 0) {
            acts = ActivityDao.Instance().queryLastUploadActivitysByBid(bid);
        } else {
            acts = ActivityDao.Instance().queryLastUploadActivitys();
        }
        if (acts != null) {
            Activity act;
            // The cutoff is 172,800,000 ms before now, which is 48 hours. An activity whose local
            // value is null or -1 becomes -2 if it was created at or after the cutoff, and 0 if it
            // is older. A missing create time counts as 0, so such an activity always counts as
            // older.
            long t = System.currentTimeMillis() - 172800000L;
            for (int i = 0; i < acts.size(); i++) {
                act = acts.get(i);
                if (act != null) {
                    long createTime = 0;
                    if (act.getCreateTime() != null) {
                        createTime = act.getCreateTime().getTime();
                    }
                    if (act.getLocal() == null || act.getLocal() == -1) {
                        if (createTime >= t) {
                            act.setLocal(-2);
                        } else {
                            act.setLocal(0);
                        }
                        ActivityDao.Instance().update(act);
                    } else if (act.getLocal() == -2 && createTime < t) {
                        act.setLocal(0);
                        ActivityDao.Instance().update(act);
                    }
                }
            }
            // The local-state counts are refreshed only when the query returned a list.
            if (bid > 0) {
                checkActivityLocalState(bid);
            } else {
                checkAllBabyActivityLocalState();
            }
        }
    }

    public void clearAllUpload() {
        try {
            // The upload folder is deleted before the group's uploads are cancelled. Any exception
            // from either step is caught and printed.
            File uploadoing_dir = new File(FileConfig.getUploadActPath());
            FileUtils.deleteFolder(uploadoing_dir);
            UploadManage.cancelByGroupId("Group_Activity");
            AbsActivityUploader.logActivityUpload("没有本地的activity清除上传相关的缓存文件");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startUpload() {
        // With network available, uploader must be non-null; the offline branch alone checks it.
        // Local comments and quick likes are re-submitted only when online.
        if (BTNetWorkUtils.networkIsAvailable(context)) {
            uploader.start();
            startUploadLocalComment();
        } else {
            if (uploader != null) {
                uploader.prepareUpload();
            }
        }
    }

    private void restoreLocalComments() {
        List<CommentEx> comments = LocalActCommentDao.Instance().queryAllComments();
        if (comments != null) {
            CommentEx comment;
            Activity act;
            Comment com;
            for (int i = 0; i < comments.size(); i++) {
                comment = comments.get(i);
                if (comment != null) {
                    act = comment.getActivity();
                    com = comment.getComment();
                    // Comments whose activity is still local are skipped.
                    if (act != null && com != null
                            && !ActivityMgr.isLocal(act)) {
                        addComment(act, com, comment.getYear(),
                                comment.getMonth(),
                                true, false, false, false);
                    }
                }
            }
        }
    }

    private void restoreLocalCommentsAsync() {
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                restoreLocalComments();
            }
        });
    }

    private void restoreLocalQuickLikesAsync() {
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                restoreLocalQuickLikes();
            }
        });
    }

    private void restoreLocalQuickLikes() {
        List<QuickLikeEx> quickLikeEs = LocalActQuickLikeDao.Instance().queryAllQuickLikes();
        if (quickLikeEs != null) {
            QuickLikeEx quickLikeEx;
            Activity act;
            QuickLike quickLike;
            for (int i = 0; i < quickLikeEs.size(); i++) {
                quickLikeEx = quickLikeEs.get(i);
                if (quickLikeEx != null) {
                    act = quickLikeEx.getActivity();
                    quickLike = quickLikeEx.getQuickLike();
                    if (act != null && quickLike != null
                            && !ActivityMgr.isLocal(act)) {
                        addQuickLike(act, quickLike, quickLikeEx.getYear(),
                                quickLikeEx.getMonth(),
                                true, false, false);
                    }
                }
            }
        }
    }

    /**
     * 异步重新提交本地保存的回复和快速点赞
     */
    public void startUploadLocalComment() {
        restoreLocalCommentsAsync();
        restoreLocalQuickLikesAsync();
    }

    /**
     * 提供一个同步的方式，如果进入这个方法，就需要在子线程中跑
     */
    public void startUploadLocalCommentSync() {
        // Any exception is caught and printed. If restoring comments throws, quick likes are not
        // restored on this call.
        try {
            restoreLocalComments();
            restoreLocalQuickLikes();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getBidProgress(long bid) {
        return uploader.getBidProgress(bid);
    }

    /**
     * 取得活动的上传进度
     */
    public int getActProgress(long actId) {
        return uploader.getActProgress(actId);
    }

    /**
     * Clears memory caches, uploader state and the activity MMKV store, but not database tables,
     * which deleteDB clears. The containers list is emptied and kept, while the other caches are
     * set to null.
     */
    public void deleteAll() {
        if (containers != null) {
            ActivityContainer container;
            for (int i = 0; i < containers.size(); i++) {
                container = containers.get(i);
                if (container != null) {
                    container.cleanAll();
                }
            }

            containers.clear();
        }

        if (activityTagCache != null) {
            activityTagCache.clear();
            activityTagCache = null;
        }
        if (tagListCache != null) {
            tagListCache.clear();
            tagListCache = null;
        }

        if (favorItems != null) {
            favorItems.clear();
            favorItems = null;
        }

        if (viewRangeCache != null) {
            viewRangeCache.clear();
            viewRangeCache = null;
        }

        if (commentCache != null) {
            commentCache.clear();
            commentCache = null;
        }

        if (localQuickLikeCache != null) {
            localQuickLikeCache.clear();
            localQuickLikeCache = null;
        }

        if (uploader != null) {
            uploader.deleteAll();
        }

        synchronized (lock) {
            if (localStates != null) {
                localStates.clear();
            }
        }

        activityTextHistory = null;

        if (activityMmkv != null) {
            // apply writes asynchronously, so the store may not be empty on disk when this
            // returns.
            activityMmkv.edit().clear().apply();
        }
    }


    public void deleteDB() {
        ActivityTagDao.Instance().deleteAll();
        ActivityDao.Instance().deleteAllInDB();
        ActivityStatisDao.Instance().deletaAll();
        FavorFileDao.Instance().deletaAll();
        ActivityPrivacyDao.Instance().deleteAll();
    }

    public void deleteUploaderActivity(long bid) {
        if (uploader != null) {
            uploader.deleteAllWithBid(bid);
        }
    }

    @Override
    public void switchNetworkType() {
        super.switchNetworkType();
        uploader.switchNetworkType();
    }

    /**
     * 请求编辑本地活动，成功时将缓存中的活动标记为编辑中，并重新开始上传
     */
    public int requestEditLocalActivity(long bid, long actId) {
        long startTime = System.currentTimeMillis();
        int result = uploader.requestEditLocalActivity(actId);
        // A result of 0 changes only the cached copy to local 6, not the database row. Upload
        // restarts whatever the result, and the logged duration is in milliseconds.
        if (result == 0) {
            Activity act = findActivity(bid, actId);
            if (act != null) {
                act.setLocal(6);
            }
        }
        startUpload();
        //埋点部分
        HashMap<String, String> arg = new HashMap<>(1);
        arg.put("Duration", String.valueOf(System.currentTimeMillis() - startTime));
        AliAnalytics.logDev("ActivityMgr", "Act_Edit_Time", arg);
        return result;
    }

    /***
     * 取消编辑本地活动，将编辑中的本地活动还原为待发状态
     * @param actId activityId
     */
    public void cancelEditLocalActivity(long bid, long actId) {
        Activity act = findActivity(bid, actId);

        // Falls back to the database when the activity is not in the memory cache.
        if (act == null) {
            act = ActivityDao.Instance().queryActivity(actId);
        }

        if (act != null && act.getLocal() != null && act.getLocal() == 6) {
            act.setLocal(1);

            List<ActivityItem> itemList = act.getItemList();
            if (itemList != null) {
                for (ActivityItem item : itemList) {
                    // Items with local 0 keep it, and every other non-null value becomes 1.
                    if (item != null && item.getLocal() != null && item.getLocal() != 0) {
                        item.setLocal(1);
                    }
                }
            }

            // The row is persisted before the uploader is told, and upload restarts only when the
            // network is available.
            ActivityDao.Instance().update(act);

            if (uploader != null) {
                uploader.cancelEditLocalActivity(act);
            }
            boolean networkAvailable = BTNetWorkUtils.networkIsAvailable(context);

            if (networkAvailable) {
                startUpload();
            }
        }
    }

    public Activity findActivityInDB(long actId) {
        return ActivityDao.Instance().queryActivity(actId);
    }

    /**
     * 用于查找activity，先比对当前选中的活动，再从缓存中查找
     */
    public Activity findActivity(long bid, long actId) {
        Activity selectedAct = null;
        long selActId = 0;
        try {
            // A selected object that is not an Activity throws on the cast. It is caught here and
            // treated as no selection.
            selectedAct = (Activity) BTEngine.singleton().getConfig().getSelObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (selectedAct != null) {
            selActId = V.tl(selectedAct.getActid());
        }

        ActivityContainer container = peekContainer(bid);
        // When the id equals the selected object's id, the copy with the newer update time wins. A
        // tie goes to the cached copy, and a missing update time counts as 0. With no selected
        // object, selActId is 0, so an actId of 0 also takes this path.
        if (actId == selActId) {
            if (container == null) {
                return selectedAct;
            }
            Activity cacheAct = container.findActivity(actId);
            if (selectedAct == null) {
                return cacheAct;
            } else if (cacheAct == null) {
                return selectedAct;
            } else {
                long updateTime1 = selectedAct.getUpdateTime() == null ? 0 : selectedAct.getUpdateTime().getTime();
                long updateTime2 = cacheAct.getUpdateTime() == null ? 0 : cacheAct.getUpdateTime().getTime();
                return updateTime1 > updateTime2 ? selectedAct : cacheAct;
            }
        } else {
            if (container == null) {
                return null;
            }
            return container.findActivity(actId);
        }
    }

    public void removeSearchList(long bid) {
        ActivityContainer container = peekContainer(bid);
        if (container == null) {
            return;
        }
        container.removeSearchList();
    }

    public List<Comment> getLocalComments(long actId) {
        return LocalActCommentDao.Instance().queryComments(actId);
    }

    public List<QuickLike> getLocalQuickLikes(long actId) {
        return LocalActQuickLikeDao.Instance().queryQuicks(actId);
    }

    public boolean addActivityInCache(Activity act) {
        updateActivityFlags(act);
        // act and its BID must be non-null, or this throws.
        ActivityContainer container = getContainer(act.getBID().longValue());

        container.addNewActivity(act);
        BTLog.d("ActivityMgr", "addActivityInCache: actId = " + act.getActid());
        return true;
    }

    public boolean addActivityListToDB(List<Activity> actList) {
        if (ArrayUtils.isEmpty(actList)) {
            return false;
        }
        // Returns false for an empty list or when no rows were inserted. In either case no media
        // ids are added and upload does not start.
        if (ActivityDao.Instance().insertList(actList) <= 0) {
            return false;
        }
        for (final Activity act : actList) {
            addMediaStoreIdsForActivity(act);
        }
        startUpload();
        return true;
    }
}
