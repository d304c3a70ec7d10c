/*
 * Keeps each baby's timeline activities in memory and in the database, and talks to the server for
 * pages, statistics, comments, quick likes, favorites, tags and view ranges. At most three
 * per-baby ActivityContainer caches are held, newest first, and DAO tables hold the same data.
 * Many request methods split their work in the same way: onResponse writes the reply to the
 * database, and afterResponse updates containers or field caches and fills the result bundle.
 * Activities with a positive local state are inserted into the database and container, then pushed
 * by the IActivityUploader picked at construction. startUpload also resends comments and quick
 * likes that were saved while their activity was still local. Static counters and the id store are
 * shared, and the MMKV stores they use are opened by the constructor.
 */
package com.dw.btime.engine;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;
import androidx.collection.LongSparseArray;
import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.btime.base_library.helper.BTExecutorService;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.config.BaseMgr;
import com.dw.btime.config.ConfigErrorCode;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.activity.ActivityTag;
import com.dw.btime.dto.activity.ActivityViewRange;
import com.dw.btime.dto.activity.Comment;
import com.dw.btime.dto.activity.QuickLike;
import com.dw.btime.dto.activity.TagListRes;
import com.dw.btime.engine.dao.ActivityDao;
import com.dw.btime.engine.dao.ActivityPrivacyDao;
import com.dw.btime.engine.dao.FavorFileDao;
import com.dw.btime.engine.dao.HistoryDao;
import com.dw.btime.engine.dao.LocalActCommentDao;
import com.dw.btime.engine.dao.LocalActQuickLikeDao;
import com.dw.btime.util.BtimeSwitcher;
import com.dw.btime.util.Utils;
import com.dw.btime.view.CommentEx;
import com.dw.btime.view.QuickLikeEx;
import com.dw.core.utils.V;
import com.dranoria.upload.manager.UploadManage;
import com.tencent.mmkv.MMKV;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import android.os.Message;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.utils.DWUtils;
import com.dw.btime.base_library.utils.FileUtils;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.engine.dao.ActivityStatisDao;
import com.dw.btime.engine.dao.ActivityTagDao;
import com.dw.btime.engine.dao.RefreshTimeDao;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.core.utils.ArrayUtils;
import java.io.File;
import java.util.HashMap;
import android.os.Bundle;
import com.dw.btime.MyApplication;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.dto.activity.ActivityStatis;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.util.FileDataUtils;
import com.google.gson.Gson;
import java.util.Calendar;
import java.util.GregorianCalendar;
import com.dw.btime.dto.activity.CommentListRes;
import com.dw.btime.dto.activity.CommentRes;
import com.dw.btime.dto.activity.QuickLikeRes;
import com.dw.btime.util.DateUtils;
import com.dw.btime.dto.activity.ActivitySharedRes;
import com.dw.btime.dto.activity.ActivityStatisListRes;
import com.dw.btime.engine.dao.ActivityMediaStatisDao;
import com.dw.btime.dto.activity.ActivityListRes;
import com.dw.btime.dto.activity.ActivityViewRangeListRes;
import com.dw.btime.engine.net.CacheRequestInterceptor;
import com.dw.cloudcommand.Request2;
import com.dw.cloudcommand.Response2;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import com.dw.btime.R;
import com.dw.btime.dto.activity.ActivitySearchRes;
import com.dw.btime.dto.activity.ActivityViewRangeRes;
import com.dw.btime.dto.activity.FirstTimeData;
import com.dw.btime.dto.activity.TagData;
import com.dw.btime.dto.commons.SearchKey;
import com.dw.btime.util.BTDateUtils;
import com.dw.ad.utils.AdBannerMgr;
import com.dw.btime.config.helper.DWApiCacheConfig;
import com.dw.btime.config.utils.BTDeviceInfoUtils;
import com.dw.btime.dto.activity.ActivityBatchAddTagParam;
import com.dw.btime.dto.activity.ActivityTagQueryParam;
import com.dw.btime.dto.activity.ActivityWorkRecommendRes;
import com.dw.btime.dto.activity.TagActivityListRes;
import com.dw.btime.dto.activity.TagDataListRes;
import com.dw.btime.dto.activity.WorkActivityListRes;
import com.dw.btime.dto.ad.AdBanner;
import com.dw.btime.dto.device.DeviceInfo;
import com.dw.btime.dto.timelinetip.TimelineMenuCornerMark;
import com.dw.btime.dto.timelinetip.TimelineMenuInfoListRes;
import com.dw.btime.engine.dao.TagDataV1Dao;
import com.dw.uc.mgr.UserDataMgr;
import com.dw.btime.dto.activity.ActivityHomeRes;

/**
 * 生活圈的管理类，用于缓存生活圈的列表，以及上传处理生活圈
 *
 */
public class ActivityMgr extends BaseMgr {
    /**
     * Upload engine, chosen once in the constructor from the upload-component switch. startUpload,
     * the progress queries, edit, delete and reupload all delegate to it, and several of those
     * calls use it directly, so they rely on the constructor having set it.
     */
    private IActivityUploader uploader;
    private Context context;
    /**
     * Per-baby caches, newest first. getContainer keeps at most three and drops the last one when
     * a fourth baby is asked for. deleteAll, deleteActivityByBid and removeActivitiesInCache empty
     * it or take containers out of it.
     */
    private ArrayList<ActivityContainer> containers;
    /**
     * 上传是否提示过
     **/
    private Boolean activityUploadTip = null;
    private Boolean cachedState = null;
    /**
     * Twenty is also the page size that the fetch methods below put into their requests and
     * compare results against to decide whether more pages remain.
     */
    public static final int ACTIVITY_REQUEST_COUNT = 20;
    public static final String FARM_ACTIVITY = "file";
    /**
     * Guards the static localStates map. refreshLocalActivityState holds it only while finding or
     * creating a baby's state object and writes the counters after releasing it.
     */
    private static final Object lock = new Object();

    /**
     * Last id handed out by generateActivityId. It is loaded from activityIdStore in the
     * constructor and only changed under idLock.
     */
    private static long currentBid;
    private static final Object idLock = new Object();

    public static final int MEDIA_STATIS_REQUEST_COUNT = 20;

    /**
     * addActivity checks the same threshold of ten photo and video files, written as a literal,
     * before turning on the multi-upload hint.
     */
    public static final int UPLOAD_COUNT_MULT = 10;

    private static final String ACTIVITY_TEXT_HISTORY = "activity_text_history";
    /**
     * Static, but assigned only in the constructor, so the text-history getters and setters skip
     * persistence while it is still null.
     */
    private static MMKV activityMmkv;
    private String activityTextHistory;

    /**
     * In-memory list of activities held before upload, null until the first add.
     * clearPreUploadActis sets it back to null, so getPreUploadActis can return null.
     */
    private ArrayList<Activity> preUploadActis;

    /**
     * Each thread field is set only while its thread runs and is reset to null at the end of run;
     * that reset is what allows another start later.
     */
    private Thread backgroundThread;
    private Thread workerThread;
    /**
     * 作品相关
     **/
    private LongSparseArray<TagListRes> tagListCache;
    /**
     * Tag lists by baby id. Reads fall back to ActivityTagDao, and a refreshing requestFTTagList
     * replaces or removes the entry.
     */
    private LongSparseArray<List<ActivityTag>> activityTagCache;

    //local activity id sp
    private static MMKV activityIdStore;

    /**
     * Together with ALL_TYPE_YEAR_MONTH these values form the dates of the synthetic
     * media-statistics entries. ALL_TYPE_YEAR_MONTH * 100 + ALL_TYPE_PHOTO is 30001231, the date
     * fetchMediaStatis gives its photo entry. The tag, like and video entries use 28, 29 and 30 in
     * the same way.
     */
    public static final int ALL_TYPE_TAG = 28;
    public static final int ALL_TYPE_FAV = 29;
    public static final int ALL_TYPE_PHOTO = 31;
    public static final int ALL_TYPE_VIDEO = 30;

    /**
     * getPhotoNum skips statistics whose year segment equals this value while it looks for the
     * first ordinary month.
     */
    public static final int ALL_TYPE_YEAR = 3000;

    /**
     * getActivityList and fetchActivityList treat the pair (this value, ALL_TYPE_FAV), that is
     * year 300012 and month 29, as a request without a normal month window.
     */
    public static final int ALL_TYPE_YEAR_MONTH = 300012;

    /**
     * Upload counters per baby, shared by all instances and guarded by lock. Entries are created
     * on the first refresh for a baby and emptied by deleteAll.
     */
    private static LongSparseArray<ActivityLocalState> localStates;
    /**
     * View ranges keyed by createRangeKey(uid, bid). Lists filled from a server reply include the
     * three default entries added by withDefaultRanges.
     */
    private ArrayMap<String, List<ActivityViewRange>> viewRangeCache;

    /**
     * Comments saved locally, grouped by activity id. The constructor's background task fills it
     * from LocalActCommentDao, and later adds or syncs append to it or replace entries.
     */
    private ConcurrentHashMap<Long, List<Comment>> commentCache;
    /**
     * Quick likes saved locally, grouped by activity id and filled the same way as commentCache.
     */
    private ConcurrentHashMap<Long, List<QuickLike>> localQuickLikeCache;

    /**
     * Favorite media items across all babies. It is loaded on a worker thread at start, lazily by
     * isFavor, and rebuilt or extended by the babyLiked list requests.
     */
    private List<FavorFileDao.FavorItem> favorItems;

    // newest activity time first
    private static Comparator<Activity> activityTimeComparator = new Comparator<Activity>() {
        // A pair compares equal when either time is null or both times are the same; otherwise the
        // later time sorts first.
        @Override
        public int compare(Activity o1, Activity o2) {
            if (o1.getActiTime() != null && o2.getActiTime() != null) {
                if (o1.getActiTime().after(o2.getActiTime())) {
                    return -1;
                }
                if (o1.getActiTime().before(o2.getActiTime())) {
                    return 1;
                }
            }
            return 0;
        }
    };

    public static void cancelUploadComponent() {
        try {
            // Cancels every upload-component task queued under the activity group. Any exception
            // is printed and swallowed, so the caller continues even if cancelling fails.
            UploadManage.cancelByGroupId("Group_Activity");
            AbsActivityUploader.logActivityUpload("切换到老上传则停止所有组件上传的activity任务");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void resetUploadComponentActivity() {
        AbsActivityUploader.logActivityUpload("重置组件上传过的activity状态");
        //重置activity状态，清除组件结果
        ArrayList<Activity> activities = ActivityDao.Instance().queryLocalActivityList();
        if (activities ==null || activities.isEmpty()){
            AbsActivityUploader.logActivityUpload("没有重置组件上传过的activity");
            return;
        }
        for(Activity activity: activities){
            if(activity != null && activity.getComponentUploadState() != null){
                resetActivityUpload(activity);
            }
        }
    }

    public static boolean allowUpload(ActivityItem item) {
        // Types 0, 1 and 2 are the ones updateActivityFlags maps to photo, video and audio. Every
        // other type, and a null item or type, is not uploaded.
        return item != null && item.getType() != null && (item.getType() == 2 ||
                item.getType() == 0 || item.getType() == 1);
    }

    private static void resetActivityUpload(Activity activity){
        // Puts every uploadable item and the activity itself into local state 1 and clears the
        // component result, then writes the row back, so the next upload run sees a waiting
        // activity.
        List<ActivityItem> activityItems = activity.getItemList();
        if (activityItems != null && !activity.getItemList().isEmpty()) {
            for (ActivityItem activityItem : activity.getItemList()) {
                //只需要修改能上传的类型
                if(allowUpload(activityItem)){
                    activityItem.setLocal(1);
                }
            }
        }
        activity.setLocal(1);
        activity.setComponentUploadState(null);
        ActivityDao.Instance().update(activity);

    }

    public static void syncWifiUpload(){
        // Acts only while the upload component is on, copying the engine config's wifi-only
        // setting into UploadManage.
        if(BtimeSwitcher.isUploadComponentOpen()){
            UploadManage.setWifiUpload(BTEngine.singleton().getConfig().isUploadInWifi());
            AbsActivityUploader.logActivityUpload("同步Wifi下上传状态");
        }
    }

    public static void switchWifiUpload(){
        // Tells UploadManage that the network changed, again only while the upload component is
        // on.
        if(BtimeSwitcher.isUploadComponentOpen()){
            UploadManage.setNetWorkChange();
            AbsActivityUploader.logActivityUpload("网络切换 net change");
        }
    }

    public static boolean isOnlyNoneContentType(List<ActivityItem> items) {
        // Returns false as soon as one item has a type outside 1000, 7, 9, 1001, 1002 and 6. Null
        // items and null types are ignored, and a null or empty list yields true. For example,
        // types [7, 9] give true, while [7, 0] give false because of the 0.
        if (items != null && !items.isEmpty()) {
            for (ActivityItem item : items) {
                if (item != null && item.getType() != null && item.getType() != 1000
                        && item.getType() != 7 && item.getType() != 9
                        && item.getType() != 1001 && item.getType() != 1002
                        && item.getType() != 6) {
                    return false;
                }
            }
        }
        return true;
    }

    public static long getLastMaxUploadTime(long bid) {
        // Returns 0 for an unknown baby. The activity list comes from getActivityList(bid, 0, 0),
        // which may read the database and fill the baby's container as a side effect.
        BabyData baby = BabyDataMgr.getInstance().getBaby(bid);
        if (baby == null) {
            return 0L;
        }
        long lastUploadTime = getLastUploadTime(BTEngine.singleton().getActivityMgr().getActivityList(bid, 0, 0));
        BTLog.d("TimelineFragment", "getLastMaxUploadTime: " + lastUploadTime);
        // only uploads within the last 90 days count
        if (lastUploadTime > 0L && System.currentTimeMillis() - lastUploadTime <= 7776000000L) {
            long birthday = baby.getBirthday() != null ? baby.getBirthday().getTime() : 0L;
            long regTime = baby.getRegTime() != null ? baby.getRegTime().getTime() : 0L;
            return Math.max(lastUploadTime, Math.max(birthday, regTime));
        }
        return 0L;
    }

    public static long getLastUploadTime(List<Activity> activities) {
        // Keeps the largest create time among activities with at least one photo (type 0) or video
        // (type 1) item whose owner is the current user. Entries without a create time or owner
        // are skipped, and a null list returns 0.
        long lastTime = 0L;
        if (activities != null) {
            for (Activity activity : activities) {
                if (activity.getCreateTime() == null || activity.getOwner() == null) {
                    continue;
                }
                List<ActivityItem> photoItems = Utils.getActiItems(activity.getItemList(), 0);
                List<ActivityItem> videoItems = Utils.getActiItems(activity.getItemList(), 1);
                if ((photoItems != null && !photoItems.isEmpty() || videoItems != null && !videoItems.isEmpty())
                        && activity.getOwner() == BTEngine.singleton().getUserMgr().getUID()
                        && activity.getCreateTime().getTime() > lastTime) {
                    lastTime = activity.getCreateTime().getTime();
                }
            }
        }
        return lastTime;
    }

    public String getActivityTextHistory() {
        // The stored text is read from MMKV only while the cached copy is null or empty, so an
        // empty draft makes every call read again.
        if (TextUtils.isEmpty(activityTextHistory) && activityMmkv != null) {
            activityTextHistory = activityMmkv.decodeString(ACTIVITY_TEXT_HISTORY, null);
        }
        return activityTextHistory;
    }

    public void setActivityTextHistory(String activityTextHistory) {
        // Keeps the draft in memory and, once the MMKV store is open, persists it as well; a null
        // draft is encoded as given.
        this.activityTextHistory = activityTextHistory;
        if (activityMmkv != null) {
            activityMmkv.encode(ACTIVITY_TEXT_HISTORY, activityTextHistory);
        }
    }

    ActivityMgr(Context context) {
        super("RPC-ActivityMgr");
        this.context = context;
        // Favor items load on one thread and stale local activities are repaired on another.
        // Neither thread touches containers, which is created right after.
        loadFavorItemsAsync();
        fixInvalidLocalActivities();
        containers = new ArrayList<>();
        // The upload-component switch is read once here; later changes to it do not replace the
        // uploader until a new manager is built.
        if(BtimeSwitcher.isUploadComponentOpen()){
            uploader = new ActivityUploaderV1(context);
            AbsActivityUploader.logActivityUpload("初始化组件上传");
        } else {
            uploader = new ActivityUploader(context);
            AbsActivityUploader.logActivityUpload("初始化老上传");
        }
        // The MMKV stores are static but opened here, so static helpers such as generateActivityId
        // need an ActivityMgr to have been built first.
        activityMmkv = MMKV.mmkvWithID("activity_history_text");
        activityIdStore = MMKV.mmkvWithID("activity_id_sp");
        // The stored counter is read into currentBid (-99999 when absent), and the stored value is
        // moved 100 lower while currentBid keeps the read value. With nothing stored, currentBid
        // becomes -99999 and -100099 is saved until generateActivityId next writes -100000.
        currentBid = activityIdStore.getLong("activity_id", -99999);
        long actId = currentBid-100;
        activityIdStore.edit().putLong("activity_id",actId).apply();
        // Locally saved comments and quick likes are grouped by activity id off the calling
        // thread. Until this finishes, getLocalCommentList and getLocalQuickLikeList return null
        // for ids that have not been cached in another way.
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                List<Comment> localCommentList = LocalActCommentDao.Instance().queryList();
                List<QuickLike> localQuickLike = LocalActQuickLikeDao.Instance().queryQuicks();
                indexComments(localCommentList);
                indexQuickLikes(localQuickLike);
            }
        });
    }

    public void addActivityBackgroundUploadLog(){
        if(uploader != null){
            uploader.addActivityBackgroundUploadLog();
        }

    }

    public void syncCommentQuickLikeList(long actId,List<CommentEx> comments,List<QuickLikeEx> quickLikes){
        // Replaces the cached comment and quick-like lists for actId with the objects unwrapped
        // from the view models, skipping wrappers whose inner object is null. A null or empty
        // input list leaves the existing entry as it was rather than clearing it. Exceptions are
        // printed and swallowed.
        try {
            if(comments != null && !comments.isEmpty()){
                List<Comment> commentList = new ArrayList<>(comments.size());
                for (CommentEx exItem : comments){
                    if(exItem.getComment() != null){
                        commentList.add(exItem.getComment());
                    }
                }
                if(commentCache == null){
                    commentCache = new ConcurrentHashMap<>();
                }
                commentCache.put(actId,commentList);
            }
            if(quickLikes != null && !quickLikes.isEmpty()){
                List<QuickLike> quickLikeList = new ArrayList<>(quickLikes.size());
                for (QuickLikeEx exItem : quickLikes){
                    if(exItem.getQuickLike() != null){
                        quickLikeList.add(exItem.getQuickLike());
                    }
                }
                if(localQuickLikeCache == null){
                    localQuickLikeCache = new ConcurrentHashMap<>();
                }
                localQuickLikeCache.put(actId,quickLikeList);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    private void cacheComment(Comment comment){
        // Appends to the activity's list, creating the map and the list on first use. Comments
        // without an activity id are ignored, and exceptions are printed.
        try {
            if(comment != null && comment.getActid() != null){
                if(commentCache==null){
                    commentCache = new ConcurrentHashMap<>();
                }
                List<Comment> commentList = commentCache.get(comment.getActid());
                if(commentList==null){
                    commentList = new ArrayList<>();
                }
                commentList.add(comment);
                commentCache.put(comment.getActid(),commentList);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    private void cacheQuickLike(QuickLike quickLike){
        // Appends to the activity's quick-like list in the same way as cacheComment. Entries
        // without an activity id are ignored.
        try {
            if(quickLike != null && quickLike.getActid() != null){

                if(localQuickLikeCache==null){
                    localQuickLikeCache = new ConcurrentHashMap<>();
                }
                List<QuickLike> quickLikes = localQuickLikeCache.get(quickLike.getActid());
                if(quickLikes==null){
                    quickLikes = new ArrayList<>();
                }
                quickLikes.add(quickLike);
                localQuickLikeCache.put(quickLike.getActid(),quickLikes);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    private void indexComments(List<Comment> comments) {
        // Sorts by activity id and then walks the list once, starting a new list whenever the id
        // changes and storing it in the cache, which replaces any list already kept under that id.
        // For ids [5, 3, 5] the sort gives [3, 5, 5], and the cache ends with 3 mapped to one
        // comment and 5 to two.
        if(comments!=null&&!comments.isEmpty()){
            Collections.sort(comments, new Comparator<Comment>() {
                @Override
                public int compare(Comment o1, Comment o2) {
                    // A null activity id makes the unboxing throw; the exception is printed and
                    // the pair compares equal.
                    try {
                        if(o1.getActid()>o2.getActid()){
                            return 1;
                        }else if(o1.getActid()<o2.getActid()){
                            return -1;
                        }else {
                            return 0;
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    return 0;
                }
            });
            if(commentCache==null){
                commentCache = new ConcurrentHashMap<>();
            }
            // actId holds the previous comment's id. The first comment with an id always opens a
            // new list because commentList is still null, so the starting 0 is never merged with a
            // real id.
            long actId = 0;
            List<Comment> commentList = null;
            for (Comment comment:comments){
                if(comment.getActid()==null){
                    continue;
                }
                if(commentList==null){
                    commentList = new ArrayList<>();
                    commentList.add(comment);
                    commentCache.put(comment.getActid(),commentList);
                }else {
                    if(comment.getActid()!=actId){
                        commentList = new ArrayList<>();
                        commentList.add(comment);
                        commentCache.put(comment.getActid(),commentList);
                    }else {
                        commentList.add(comment);
                    }
                }
                actId = comment.getActid();
            }
        }
    }


    private void indexQuickLikes(List<QuickLike> quickLikes) {
        // Groups quick likes by activity id with the same sort-then-split pass as indexComments,
        // so [8, 2, 8] ends as 2 mapped to one entry and 8 to two.
        if(quickLikes!=null&&!quickLikes.isEmpty()){
            Collections.sort(quickLikes, new Comparator<QuickLike>() {
                @Override
                public int compare(QuickLike o1, QuickLike o2) {
                    try {
                        if(o1.getActid()>o2.getActid()){
                            return 1;
                        }else if(o1.getActid()<o2.getActid()){
                            return -1;
                        }else {
                            return 0;
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    return 0;
                }
            });
            if(localQuickLikeCache==null){
                localQuickLikeCache = new ConcurrentHashMap<>();
            }
            long actId = 0;
            List<QuickLike> quickLikeEntityList = null;
            for (QuickLike quickLike:quickLikes){
                if(quickLike.getActid()==null){
                    continue;
                }
                if(quickLikeEntityList==null){
                    quickLikeEntityList = new ArrayList<>();
                    quickLikeEntityList.add(quickLike);
                    localQuickLikeCache.put(quickLike.getActid(),quickLikeEntityList);
                }else {
                    if(quickLike.getActid()!=actId){
                        quickLikeEntityList = new ArrayList<>();
                        quickLikeEntityList.add(quickLike);
                        localQuickLikeCache.put(quickLike.getActid(),quickLikeEntityList);
                    }else {
                        quickLikeEntityList.add(quickLike);
                    }
                }
                actId = quickLike.getActid();
            }
        }
    }

    public List<Comment> getLocalCommentList(long activityId){
        // Reads only the in-memory index and does not fall back to LocalActCommentDao, unlike
        // getLocalComments.
        if(commentCache!=null){
            return commentCache.get(activityId);
        }
        return null;
    }

    public List<QuickLike> getLocalQuickLikeList(long activityId){
        // Reads only the in-memory quick-like index, returning null when the index or the entry is
        // missing.
        if(localQuickLikeCache!=null){
            return localQuickLikeCache.get(activityId);
        }
        return null;
    }


    public static long generateActivityId(){
        // Each call lowers the shared counter by one and persists it while holding idLock, so
        // concurrent callers never get the same value. Starting from -99999, two calls return
        // -100000 and then -100001.
        synchronized (idLock) {
            currentBid--;
            activityIdStore.edit().putLong("activity_id",currentBid).apply();
            BTLog.d("ActivityMgr", "generateActivityId: currentActId = " + currentBid);
            return currentBid;
        }
    }

    public static String createRangeKey(long uid, long bid) {
        // uid 12 and bid 34 give "12_34". The uid comes first, so callers must pass (uid, bid) in
        // that order.
        return uid + "_" + bid;
    }

    public List<ActivityViewRange> getActivityViewRanges(long uid, long bid) {
        // Uses the cache when the key exists, otherwise loads from ActivityPrivacyDao and caches
        // the result. The key stays present even if the DAO returned null, so later calls return
        // that null without querying until requestActivityViewRanges replaces the entry.
        String key = createRangeKey(uid, bid);
        if (viewRangeCache != null && viewRangeCache.containsKey(key)) {
            return viewRangeCache.get(key);
        }
        ArrayList<ActivityViewRange> ranges = ActivityPrivacyDao.Instance().queryRanges(bid, uid);
        if(viewRangeCache==null){
            viewRangeCache = new ArrayMap<>();
        }
        viewRangeCache.put(key, ranges);
        return ranges;
    }

    public ActivityViewRange getActivityViewRange(long uid, long bid, long id) {
        // Looks only in the cache and never queries the database, so it returns null for a key
        // that getActivityViewRanges or a server reply has not filled yet.
        String key = createRangeKey(uid, bid);
        if (viewRangeCache != null && viewRangeCache.containsKey(key)) {
            return findRangeById(viewRangeCache.get(key), id);
        }
        return null;
    }


    private ActivityViewRange findRangeById(List<ActivityViewRange> ranges, long id) {
        // Linear scan for the first non-null range whose id equals the requested one.
        if (ranges != null) {
            for (ActivityViewRange range : ranges) {
                if (range != null && range.getId() != null && range.getId() == id) {
                    return range;
                }
            }
        }
        return null;
    }

    private boolean replaceViewRange(ActivityViewRange newRange) {
        // Returns true only when a cached entry with the same uid, bid and id exists and is
        // overwritten in place. An uncached key, an empty list or an unknown id leaves the cache
        // unchanged.
        if (viewRangeCache != null && newRange != null) {
            long uid = V.tl(newRange.getUid());
            long bid = V.tl(newRange.getBid());
            long id = V.tl(newRange.getId());
            String key = createRangeKey(uid, bid);
            if (viewRangeCache.containsKey(key)) {
                List<ActivityViewRange> ranges = viewRangeCache.get(key);
                if (ranges != null && !ranges.isEmpty()) {
                    for (int i = 0; i < ranges.size(); i++) {
                        ActivityViewRange range = ranges.get(i);
                        if (range != null && V.tl(range.getId()) == id) {
                            ranges.set(i, newRange);
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private void removeViewRange(long uid, long bid, long id) {
        // Removes the first cached range with the given id and stops; nothing happens when the key
        // or the id is not cached.
        if (viewRangeCache != null) {
            String key = createRangeKey(uid, bid);
            if (viewRangeCache.containsKey(key)) {
                List<ActivityViewRange> ranges = viewRangeCache.get(key);
                if (ranges != null) {
                    for (int i =0; i < ranges.size();i++) {
                        ActivityViewRange range = ranges.get(i);
                        if (range != null && V.tl(range.getId()) == id) {
                            ranges.remove(i);
                            return;
                        }
                    }
                }
            }
        }
    }

    private void addViewRange(ActivityViewRange newRange) {
        // A new range goes just before the last entry, which keeps the selection entry that
        // withDefaultRanges appends at the end. For example, [public, private, A, select] becomes
        // [public, private, A, B, select]; an empty list simply receives the range.
        if (newRange != null) {
            long uid = V.tl(newRange.getUid());
            long bid = V.tl(newRange.getBid());
            if(viewRangeCache==null){
                viewRangeCache = new ArrayMap<>();
            }
            String key = createRangeKey(uid, bid);
            List<ActivityViewRange> ranges = viewRangeCache.get(key);
            if (ranges == null) {
                ranges = new ArrayList<>();
            }
            if (ranges.size() <= 0) {
                ranges.add(newRange);
            } else {
                ranges.add(ranges.size() - 1, newRange);
            }
            viewRangeCache.put(key, ranges);
        }
    }

    public List<String> getActivitySearchKeys(int type) {

        // Thin pass-through to HistoryDao for the stored search keys of one search type.
        return HistoryDao.Instance().queryAllList(type);
    }

    public int updateSearchKey(int type,String key) {
        // HistoryDao.update takes the key first and the type second, the reverse of this method's
        // parameter order.
        return HistoryDao.Instance().update(key,type);
    }

    public void addPreUploadActi(Activity activity) {
        // Null activities are ignored, and the list is created on first use.
        if (activity != null) {
            if (preUploadActis == null) {
                preUploadActis = new ArrayList<>();
            }
            preUploadActis.add(activity);
        }
    }

    public void clearPreUploadActis() {
        // Drops the list entirely rather than leaving an empty one, so later readers see null.
        if (preUploadActis != null) {
            preUploadActis.clear();
            preUploadActis = null;
        }
    }

    public void addPreUploadActis(ArrayList<Activity> activities) {
        // Replaces the current contents with the given activities. A null argument leaves the list
        // untouched.
        if (activities != null) {
            if (preUploadActis == null) {
                preUploadActis = new ArrayList<>();
            }
            preUploadActis.clear();
            preUploadActis.addAll(activities);
        }
    }

    /**
     * 添加预上传的活动 不去重
     */
    public void addPreUploadActisWithOutClear(ArrayList<Activity> activities) {
        // After this call the list may hold the same activity twice; findPreUploadAct,
        // deletePreUploadAct and updatePreUploadAct act only on the first match.
        if (activities != null) {
            if (preUploadActis == null) {
                preUploadActis = new ArrayList<>();
            }
            preUploadActis.addAll(activities);
        }
    }

    public ArrayList<Activity> getPreUploadActis() {
        return preUploadActis;
    }

    public Activity findPreUploadAct(long actId) {
        // Linear search by activity id; entries that are null or lack an id never match.
        Activity activity = null;
        if (preUploadActis != null) {
            for (int i = 0; i < preUploadActis.size(); i++) {
                activity = preUploadActis.get(i);
                if (activity != null && activity.getActid() != null && activity.getActid() == actId) {
                    return activity;
                }
            }
        }
        return null;
    }

    public void deletePreUploadAct(long actId) {
        // Removes only the first entry with this id and stops, so a duplicate added by
        // addPreUploadActisWithOutClear stays.
        Activity activity = null;
        if (preUploadActis != null) {
            for (int i = 0; i < preUploadActis.size(); i++) {
                activity = preUploadActis.get(i);
                if (activity != null && activity.getActid() != null && activity.getActid() == actId) {
                     preUploadActis.remove(i);
                     return;
                }
            }
        }
    }



    private static MMKV extraMmkv;

    private void updateActivityFlags(Activity act) {
        // All four flags are cleared first and then set from the items, so removing the last photo
        // also clears hasPhoto. Types 0, 1, 2 and 7 set photo, video, audio and first-time; other
        // types and null types change nothing. All three callers run it before storing or caching
        // the activity.
        if (act == null) {
            return;
        }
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
        // Overwrites the first pre-upload entry with the same id; an activity that is not already
        // in the list is not added.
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
        // Runs once per construction on its own thread. It deletes what the DAO treats as invalid,
        // then moves every local activity in state 2 or 6 back to 1, the state
        // cancelEditLocalActivity also restores, and writes each one back.
        if (backgroundThread == null) {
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
        // Starts only when no favor items are loaded and no loader is running. The list is
        // assigned from the worker thread; isFavor loads the same list synchronously if it is
        // still null when asked.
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

    public static ActivityLocalState getActivityLocalStateByBid(long bid) {
        // Returns the live ActivityLocalState object, not a copy. Its counters are overwritten by
        // later refreshes, and null means no refresh has run for that baby since start or
        // deleteAll.
        synchronized (lock) {
            if (localStates != null) {
                return localStates.get(bid);
            }
            return null;
        }
    }

    public static void checkAllBabyActivityLocalState() {
        // Refreshes the counters of every known baby, one checkActivityLocalState call per
        // non-null baby.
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
        // A null activity is ignored; otherwise the counters of its baby are refreshed.
        if (act == null) {
            return;
        }
        final long bid = V.toLong(act.getBID());
        checkActivityLocalState(bid);
    }

    public static void checkActivityLocalState(long bid) {
        // Counting reads the database, so on the main thread it is moved to BTExecutorService; on
        // any other thread it runs inline and the counts are ready when the call returns.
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
        // obj carries the baby id as a boxed Long for receivers of the ActivityLocalStateAction
        // message.
        Message msg = Message.obtain();
        msg.obj = bid;
        BTEngine.singleton().getMessageLooper().sendMessage("ActivityLocalStateAction", msg);
    }

    // 统计该宝贝下本地活动的完成、等待、失败、新建数量
    private static void refreshLocalActivityState(long bid) {
        // States null or -1 count as done, 3 and 6 as failed, 1 as waiting and 2 as created; any
        // other value is not counted. For states [null, 1, 1, 3, 2] the counts are done 1, wait 2,
        // fail 1 and create 1.
        ActivityLocalState state;
        int doCount = 0;
        int waitCount = 0;
        int failCount = 0;
        int createCount = 0;
        // The lock covers only finding or creating the state, so two refreshes for the same baby
        // share one object and the one whose finally block runs last sets the counters.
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
        // 12 * 60 * 60 * 1000 is 43,200,000 ms, or 12 hours. A stored time of 0, such as the one
        // deleteActivity writes for media statistics, is always expired.
        return System.currentTimeMillis() - t > 12 * 60 * 60 * 1000;
    }

    public boolean needRefreshActivity(long bid, int type, int categoryId) {
        // Checks the refresh time stored without a subtype for this baby, type and category.
        long t = RefreshTimeDao.Instance().queryActivityRefreshTime(bid, type, categoryId);
        return isRefreshExpired(t);
    }

    public long getActivityRefreshTime(long bid, int type, int categoryId, int subType) {
        long t;
        // subType 7 reads the key stored without a subtype, the same one needRefreshActivity(bid,
        // type, categoryId) checks; any other subType reads its own key.
        if (subType == 7) {
            t = RefreshTimeDao.Instance().queryActivityRefreshTime(bid, type, categoryId);
        } else {
            t = RefreshTimeDao.Instance().queryActivityRefreshTime(bid,
                    type, categoryId, subType);
        }
        return t;
    }

    public long getFavRefreshTime(long bid, int type, int categoryId, int subType) {
        // Uses the same subtype rule as getActivityRefreshTime, but on the favorite refresh times.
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
        // subType 7 falls back to the key without a subtype, so both overloads agree for the
        // default media type.
        if (subType == 7) {
            return needRefreshActivity(bid, type, categoryId);
        }
        long t = RefreshTimeDao.Instance().queryActivityRefreshTime(bid, type, categoryId, subType);
        return isRefreshExpired(t);
    }

    public boolean needRefreshActivityStatis(long bid, int type, int categoryId) {
        // Statistics expire on the same 12-hour rule as activity pages.
        long t = RefreshTimeDao.Instance().queryActivityStatisRefreshTime(bid, type, categoryId);
        return isRefreshExpired(t);
    }

    public boolean needRefreshMediaStatis(long bid) {
        // Returns true after 12 hours, or right away once deleteActivity has reset this baby's
        // time to 0.
        long t = RefreshTimeDao.Instance().queryMediaStatisRefreshTime(bid);
        return isRefreshExpired(t);
    }

    public boolean needRefreshFav(long bid, int type, int categoryId, int subType) {
        // subType 7 falls back to the favorite refresh time stored without a subtype.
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
        // A positive bid limits the work to that baby's last-upload activities. Zero or a negative
        // bid processes all of them and then refreshes every baby's counters.
        List<Activity> acts = null;
        if (bid > 0) {
            acts = ActivityDao.Instance().queryLastUploadActivitysByBid(bid);
        } else {
            acts = ActivityDao.Instance().queryLastUploadActivitys();
        }
        if (acts != null) {
            Activity act;
            // 172800000 ms is 48 hours. States null or -1 become -2 when created within that
            // window and 0 otherwise, and a -2 older than the window becomes 0. A -1 activity
            // created 30 hours ago becomes -2, one created 50 hours ago becomes 0, and a missing
            // create time always counts as outside the window.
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
            // Counters are refreshed only when the DAO returned a list, even if nothing in it
            // changed.
            if (bid > 0) {
                checkActivityLocalState(bid);
            } else {
                checkAllBabyActivityLocalState();
            }
        }
    }

    public void clearAllUpload() {
        // Deletes the folder of upload working files and cancels the component's activity tasks;
        // any failure is printed and ignored.
        try {
            File uploadoing_dir = new File(FileConfig.getUploadActPath());
            FileUtils.deleteFolder(uploadoing_dir);
            UploadManage.cancelByGroupId("Group_Activity");
            AbsActivityUploader.logActivityUpload("没有本地的activity清除上传相关的缓存文件");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startUpload() {
        // With a network it starts the uploader and resends locally stored comments and quick
        // likes; offline it only asks the uploader to prepare.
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
        // Only comments whose activity is no longer local are resent, with resend true, so
        // addComment reuses the stored negative id instead of saving a second copy. Comments on
        // activities that are still local wait for a later run.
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
        // Runs the comment resend on the shared executor so startUpload does not block its caller.
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                restoreLocalComments();
            }
        });
    }

    private void restoreLocalQuickLikesAsync() {
        // Runs the quick-like resend on the shared executor, independently of the comment resend.
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                restoreLocalQuickLikes();
            }
        });
    }

    private void restoreLocalQuickLikes() {
        // Resends stored quick likes the same way restoreLocalComments does: only those whose
        // activity has left the local state, and with resend true so the stored id is reused.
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
        // Both tasks are queued separately, so comments and quick likes may be sent in either
        // order.
        restoreLocalCommentsAsync();
        restoreLocalQuickLikesAsync();
    }

    /**
     * 提供一个同步的方式，如果进入这个方法，就需要在子线程中跑
     */
    public void startUploadLocalCommentSync() {
        // Runs both resends on the calling thread; any exception is printed, so a failure in the
        // comment pass also skips the quick-like pass.
        try {
            restoreLocalComments();
            restoreLocalQuickLikes();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getBidProgress(long bid) {
        // Delegates to the uploader; the value's scale is defined there.
        return uploader.getBidProgress(bid);
    }

    /**
     * 取得活动的上传进度
     */
    public int getActProgress(long actId) {
        // Delegates to the uploader for a single activity's progress.
        return uploader.getActProgress(actId);
    }

    public void deleteAll() {
        // Clears memory only: containers, tag, favor, view-range, comment and quick-like caches,
        // the uploader's state, the upload counters and the text draft, which is also wiped in
        // MMKV. Database rows stay until deleteDB, and activityIdStore is untouched, so generated
        // ids keep decreasing.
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

        // localStates is static and shared, so its entries are cleared under the same lock
        // refreshLocalActivityState uses.
        synchronized (lock) {
            if (localStates != null) {
                localStates.clear();
            }
        }

        activityTextHistory = null;

        if (activityMmkv != null) {
            activityMmkv.edit().clear().apply();
        }
    }


    public void deleteDB() {
        // Empties the tag, activity, statistics, favorite and privacy tables. It leaves memory
        // caches alone, so callers pair it with deleteAll.
        ActivityTagDao.Instance().deleteAll();
        ActivityDao.Instance().deleteAllInDB();
        ActivityStatisDao.Instance().deletaAll();
        FavorFileDao.Instance().deletaAll();
        ActivityPrivacyDao.Instance().deleteAll();
    }

    public void deleteUploaderActivity(long bid) {
        // Only the uploader's work for this baby is removed; cache and database entries stay.
        if (uploader != null) {
            uploader.deleteAllWithBid(bid);
        }
    }

    @Override
    public void switchNetworkType() {
        // Lets the base class react first, then the uploader.
        super.switchNetworkType();
        uploader.switchNetworkType();
    }

    /**
     * 请求编辑本地活动，成功时将缓存中的活动标记为编辑中，并重新开始上传
     */
    public int requestEditLocalActivity(long bid, long actId) {
        // A result of 0 means the uploader accepted the edit, and only then is the cached copy set
        // to state 6. Upload restarts either way, and the elapsed time is logged as a development
        // event.
        long startTime = System.currentTimeMillis();
        int result = uploader.requestEditLocalActivity(actId);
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
        // The cached copy is preferred so on-screen objects change too; the database copy is used
        // when the baby or activity is not cached.
        Activity act = findActivity(bid, actId);

        if (act == null) {
            act = ActivityDao.Instance().queryActivity(actId);
        }

        // Only activities in state 6 are restored to 1. Items whose local value is non-null and
        // not 0 go back to 1; items at 0 or null keep their value.
        if (act != null && act.getLocal() != null && act.getLocal() == 6) {
            act.setLocal(1);

            List<ActivityItem> itemList = act.getItemList();
            if (itemList != null) {
                for (ActivityItem item : itemList) {
                    if (item != null && item.getLocal() != null && item.getLocal() != 0) {
                        item.setLocal(1);
                    }
                }
            }

            // The row is written before the uploader is told, so the uploader reads the restored
            // state; upload restarts only when a network is available.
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
        // The config's selected object is checked first. When it and the cached copy both exist
        // for the requested id, the later update time wins and ties go to the cached copy; update
        // times 1000 and 900 return the selected object. A selected object that is not an Activity
        // makes the cast throw, which is caught, and only the cache is searched.
        Activity selectedAct = null;
        long selActId = 0;
        try {
            selectedAct = (Activity) BTEngine.singleton().getConfig().getSelObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (selectedAct != null) {
            selActId = V.tl(selectedAct.getActid());
        }

        // peekContainer does not create a container, so looking up an uncached baby's activity
        // does not evict another baby.
        ActivityContainer container = peekContainer(bid);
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
        // Does nothing when the baby has no container.
        ActivityContainer container = peekContainer(bid);
        if (container == null) {
            return;
        }
        container.removeSearchList();
    }

    public List<Comment> getLocalComments(long actId) {
        // Reads stored comments straight from the database, unlike the in-memory
        // getLocalCommentList.
        return LocalActCommentDao.Instance().queryComments(actId);
    }

    public List<QuickLike> getLocalQuickLikes(long actId) {
        return LocalActQuickLikeDao.Instance().queryQuicks(actId);
    }

    public boolean addActivityInCache(Activity act) {
        // Adds to the memory cache only, without a database write. getBID() must be non-null
        // because it is unboxed, and the method always returns true.
        updateActivityFlags(act);
        ActivityContainer container = getContainer(act.getBID().longValue());

        container.addNewActivity(act);
        BTLog.d("ActivityMgr", "addActivityInCache: actId = " + act.getActid());
        return true;
    }

    public boolean addActivityListToDB(List<Activity> actList) {
        // Fails for an empty list or when the DAO reports no inserted rows. Otherwise it registers
        // each activity's media files and starts uploading; only the row count is checked, not
        // that every activity was inserted.
        if (ArrayUtils.isEmpty(actList)) {
            return false;
        }
        if (ActivityDao.Instance().insertList(actList) <= 0) {
            return false;
        }
        for (final Activity act : actList) {
            addActivityMediaStoreIds(act);
        }
        startUpload();
        return true;
    }


	private static long sLastTime;
	private static MMKV sMmkv;
	private static final Object sLock = new Object();
	private Thread workThread;

	// 将生活帖子中的图片和视频文件登记到媒体库记录
	private void addActivityMediaStoreIds(Activity activity) {
		// Each photo (type 0) or video (type 1) item whose data parses as LocalFileData adds one
		// MediaCloudFile with its source path and URI. Empty values are left unset, so an entry
		// may carry only one of them or neither, and nothing is sent when no such item exists.
		List<ActivityItem> itemList = activity.getItemList();
		if (itemList != null) {
			List<MediaCloudFile> cloudFileList = new ArrayList<>();
			for (ActivityItem item : itemList) {
				if (item.getType() != null && (item.getType() == 1 || item.getType() == 0)) {
					LocalFileData localFileData = FileDataUtils.createLocalFileData(item.getData());
					if (localFileData != null) {
						MediaCloudFile cloudFile = new MediaCloudFile();
						String filePath = localFileData.getSrcFilePath();
						if (!TextUtils.isEmpty(filePath)) {
							cloudFile.filePath = filePath;
						}
						String fileUri = localFileData.getFileUri();
						if (!TextUtils.isEmpty(fileUri)) {
							cloudFile.fileUri = fileUri;
						}

						cloudFileList.add(cloudFile);
					}
				}
			}
			if (cloudFileList.size() > 0) {
				MediaStoreMgr.addMediaStoreIds(cloudFileList);
			}
		}
	}

	/**
	 * 增加一条生活帖子
	 *
	 * @param upload 是否立即开始上传
	 */
	public boolean addActivity(Activity activity, boolean upload) {
		// Flags are computed before the insert so the stored row carries them. A failed insert
		// returns false before anything is cached or uploaded.
		updateActivityFlags(activity);
		if (ActivityDao.Instance().insert(activity) <= 0) {
			return false;
		}
		List<ActivityItem> itemList = null;
		long bid = 0;
		if (activity != null) {
			itemList = activity.getItemList();
			bid = V.tl(activity.getBID());
//			添加生活记录, 需要多于10个文件上传开关
			if (getActFileNum(activity) >= 10) {
				if (!BTEngine.singleton().getSpMgr().isActivityUploadTip()) {
					BTEngine.singleton().getActivityMgr().setActivityUploadTip(true);
				}
				BTEngine.singleton().getActivityMgr().setShowActivityMultUpload(true);
			}
		}

		if (itemList != null) {
			// Registers the new activity's photo and video files with the media store in the same
			// way as addActivityMediaStoreIds.
			List<MediaCloudFile> cloudFileList = new ArrayList<>();
			for (ActivityItem item : itemList) {
				if (item.getType() != null && (item.getType() == 1
						|| item.getType() == 0)) {

					LocalFileData localFileData = FileDataUtils.createLocalFileData(item.getData());
					if (localFileData != null) {
						MediaCloudFile cloudFile = new MediaCloudFile();
						String filePath = localFileData.getSrcFilePath();
						if (!TextUtils.isEmpty(filePath)) {
							cloudFile.filePath = filePath;
						}
						String fileUri = localFileData.getFileUri();
						if (!TextUtils.isEmpty(fileUri)) {
							cloudFile.fileUri = fileUri;
						}

						cloudFileList.add(cloudFile);
					}
				}
			}
			if (cloudFileList.size() > 0) {
				MediaStoreMgr.addMediaStoreIds(cloudFileList);
			}
		}

		// The activity is added to its baby's container and the baby's counters are refreshed;
		// uploading starts only when upload is true.
		ActivityContainer container = getContainer(bid);
		container.addNewActivity(activity);
		checkActivityLocalState(activity);

		if (upload) {
			startUpload();
		}

		return true;
	}
	
	public static void logAddAct(String type, Activity activity){
		// Builds one "filePath: <path>&exist: 1|0&" segment per photo or video item with a source
		// path, walking over a copy of the item list, and sends it with the activity's JSON to the
		// analytics logger. Exceptions during building are printed, and the log call still runs
		// with whatever was built.
		if (activity == null || activity.getItemList() == null)
			return;
		StringBuilder builder = new StringBuilder();
		try{
			List<ActivityItem> items = activity.getItemList();
			List<ActivityItem> tempItems = new ArrayList<>(items);
			for(ActivityItem item : tempItems){
				if(item.getType() != null) {
					String filePath = null;
					if (item.getType() == 0 || item.getType() == 1) {
						LocalFileData fileData = FileDataUtils.createLocalFileData(item.getData());
						if (fileData != null) {
							filePath = fileData.getSrcFilePath();
						}
					}

					if (filePath != null) {
						File file = new File(filePath);
						builder.append("filePath: ").append(filePath).append("&")
								.append("exist: ").append(file.exists() ? "1" : "0").append("&");
					}
				}
			}
		} catch(Exception e){
			e.printStackTrace();
		}
		AliAnalytics.logAddActivityInfo(type, GsonUtil.createGson().toJson(activity), builder.toString());
	}
	
	public static int getActFileNum(Activity activity) {
		// Counts photo (type 0) and video (type 1) items; audio and other items are not included.
		int num = 0;
		if (activity != null && activity.getItemList() != null) {
			List<ActivityItem> photoList = Utils.getActiItems(activity.getItemList(), 0);
			if (photoList != null)
				num += photoList.size();
			List<ActivityItem> videoList = Utils.getActiItems(activity.getItemList(), 1);
			if (videoList != null) {
				num += videoList.size();
			}
		}
		return num;
	}

	public boolean editActivity(Activity activity, Activity newActivity,
			int thisYear, int thisMonth) {
		// A local activity keeps its row and is updated in place. A cloud activity's row is
		// deleted and the new one inserted, and a failed insert returns false before caches or the
		// uploader change.
		updateActivityFlags(newActivity);
		if (isLocal(activity)) {
			ActivityDao.Instance().update(newActivity);
		} else {
			ActivityDao.Instance().deleteAt(activity);
			if (ActivityDao.Instance().insert(newActivity) <= 0) {
				return false;
			}
		}
		
		if (activity != null) {
			ActivityContainer container = getContainer(activity.getBID());
			// A changed activity time can move the post to another month, so it is removed from
			// the old year and month and added again; with the same time it is updated in place.
			// Both activities need a non-null time here.
			if (activity.getActiTime().getTime() != newActivity.getActiTime()
					.getTime()) {
				container.deleteActivity(activity, thisYear, thisMonth);
				container.addNewActivity(newActivity);
			} else {
				updateActivity(activity, newActivity, thisYear, thisMonth);
			}
		}

		// The uploader is told about the new version, and uploading restarts only when a network
		// is available.
		if (uploader != null) {
			uploader.requestUpdateActivity(newActivity);
		}

		if (BTNetWorkUtils.networkIsAvailable(context)) {
			startUpload();
		}

		return true;
	}
	
	public void reuploadActListAsync(final List<Activity> actList) {
		// Runs on the executor. Each database copy is reset to waiting and written back, and an
		// activity whose write fails is skipped. Uploading is started from the main handler once,
		// after the whole list has been processed.
		if (ArrayUtils.isEmpty(actList))
			return;
		BTExecutorService.execute(new Runnable() {
			@Override
			public void run() {
				for (Activity act: actList) {
					Long localId = act.getActid();
					Activity dbAct = ActivityDao.Instance().queryActivity(localId);
					if (dbAct!= null) {
						resetLocalUploadState(dbAct);
						if (ActivityDao.Instance().update(dbAct) <= 0) {
							continue;
						}
					}
					uploader.resetActivityState(dbAct);
					uploader.requestDeleteActivity(dbAct);
				}

				MyApplication.mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (BTNetWorkUtils.networkIsAvailable(context)) {
							startUpload();
						}
					}
				});
			}
		});
	}

	public boolean reuploadActivity(Activity activity) {
		// Returns false for a null activity or id, or when the reset row cannot be written. Upload
		// restarts only when a network is available.
		if(activity != null && activity.getActid() != null){
			Long localId = activity.getActid();
			Activity dbAct = ActivityDao.Instance().queryActivity(localId);
			if (dbAct!= null) {
				resetLocalUploadState(dbAct);
				if (ActivityDao.Instance().update(dbAct) <= 0) {
					return false;
				}
			}
			uploader.resetActivityState(dbAct);
			uploader.requestDeleteActivity(dbAct);
			if (BTNetWorkUtils.networkIsAvailable(context)) {
				startUpload();
			}
			return true;
		}
		return false;

	}

	private void resetLocalUploadState(Activity activity){
		// Puts the activity in state 1 with no retries. Each local photo, video or audio item gets
		// state 1 and its LocalFileData is serialised again with zero upload retries, so the
		// stored item data carries the reset count.
		if (activity != null) {
			activity.setLocal(1);
			activity.setRetryCount(0);
			List<ActivityItem> itemList = activity.getItemList();
			if (itemList != null) {
				Gson gson = GsonUtil.createGson();
				for (ActivityItem item : itemList) {
					if (item != null && isLocal(item) && item.getType() != null &&
							(item.getType() == 2 || item.getType() == 0
									|| item.getType() == 1)) {
						LocalFileData localFileData = FileDataUtils.createLocalFileData(item.getData());
						if (localFileData != null) {
							localFileData.setUploadRetries(0);
							item.setLocal(1);
							item.setData(gson.toJson(localFileData));
						}
					}
				}
			}
		}
	}

	// 检查文件或内容是否存在
	public static boolean hasValidContentActivity(Activity activity) {
		// A non-empty description is enough; otherwise an item of type 0, 1, 2, 3 or 8 is needed.
		// A post made only of type 7 or 9 items counts as empty.
		if(activity == null){
			return false;
		}
		if (!TextUtils.isEmpty(activity.getDes())) {
			return true;
		}
		List<ActivityItem> itemList = activity.getItemList();
		if (itemList != null && !itemList.isEmpty()) {
			for (ActivityItem item : itemList) {
				if (item.getType() == null)
					continue;
				if (item.getType() == 0
						|| item.getType() == 1
						|| item.getType() == 2
						|| item.getType() == 3
						|| item.getType() == 8) {
					return true;
				}
			}
		}
		
		return false;
	}

	public static void deleteMediaIdListWithActivity(Activity activity) {
		// Works only for local activities: the source paths and URIs of their local photo and
		// video items are removed from the media-store records, the reverse of
		// addActivityMediaStoreIds.
		if (isLocal(activity)) {
			List<ActivityItem> itemList = activity.getItemList();
			if (itemList != null && itemList.size() > 0) {
				List<MediaCloudFile> cloudFileList = new ArrayList<>();
				for (ActivityItem item : itemList) {
					if (isLocal(item) && item.getType() != null &&
							(item.getType() == 1
									|| item.getType() == 0)) {
						LocalFileData localFileData = FileDataUtils.createLocalFileData(item.getData());
						if (localFileData != null) {
							MediaCloudFile cloudFile = new MediaCloudFile();
							String filePath = localFileData.getSrcFilePath();
							if (!TextUtils.isEmpty(filePath)) {
								cloudFile.filePath = filePath;
							}
							String fileUri = localFileData.getFileUri();
							if (!TextUtils.isEmpty(fileUri)) {
								cloudFile.fileUri = fileUri;
							}

							cloudFileList.add(cloudFile);
						}
					}
				}

				if (cloudFileList.size() > 0) {
					MediaStoreMgr.removeMediaStoreIds(cloudFileList);
				}
			}
		}
	}

	public boolean deleteEmptyActivity(final Activity activity) {
		if (activity == null) {
			return false;
		}

		GregorianCalendar calendar = new GregorianCalendar();
		// The container bucket is found by the year and month of the activity time. Calendar.MONTH
		// counts from 0, so the +1 turns March (2) into 3. getActiTime() must be non-null.
		calendar.setTime(activity.getActiTime());
		final int thisYear = calendar.get(Calendar.YEAR);
		final int thisMonth = calendar.get(Calendar.MONTH) + 1;
		long bid = activity.getBID() != null ? activity.getBID() : 0;
		long tempActId = activity.getActid() != null ? activity.getActid() : 0;
		final long localActId = tempActId;
		final long localBid = bid;
		// Works only for local activities; a cloud activity returns false and nothing changes.
		if (isLocal(activity)) {
			deleteMediaIdListWithActivity(activity);
			ActivityContainer container = getContainer(bid);
			ActivityDao.Instance().deleteAt(activity);
			container.deleteActivity(activity, thisYear, thisMonth);
			uploader.requestDeleteActivity(activity);
			LocalActCommentDao.Instance().deleteComment(localActId);
			LocalActQuickLikeDao.Instance().deleteQuickLike(localActId);

			List<ActivityItem> itemList = activity.getItemList();
			if (itemList != null && itemList.size() > 0) {
				for (ActivityItem item : itemList) {
					// A video file is deleted only when its source path lies in the app's video
					// cache directory, so files outside it stay. Photo files are removed through
					// the LocalFileData overload of deleteFile.
					if (isLocal(item) && item.getType() != null) {
						if (item.getType() == 1) {
							LocalFileData localFileData = FileDataUtils.createLocalFileData(item.getData());
							if (localFileData != null) {
								String filepath = localFileData.getSrcFilePath();
								if (!TextUtils.isEmpty(filepath) && filepath.startsWith(FileConfig.getVideoCacheDir())) {
									FileUtils.deleteFile(filepath);
								}
							}
						} else if (item.getType() == 0) {
							FileUtils.deleteFile(FileDataUtils.createLocalFileData(item.getData()));
						}
					}

				}
			}

			checkActivityLocalState(activity);

			// notify that the activity was deleted
			final Message message = Message.obtain();
			message.arg1 = 0;
			Bundle data = message.getData();
			data.putLong("actid", localActId);
			data.putLong("bid", localBid);
			MyApplication.mHandler.post(new Runnable() {
				@Override
				public void run() {
					BTEngine.singleton().getMessageLooper().sendMessage("/acti/del/single", message);
				}
			});

			startUpload();

			return true;
		}

		return false;
	}

	public boolean deleteActivity(final Activity activity, final int thisYear,
			final int thisMonth) {
		// Local posts are removed right away from the database, cache, upload queue and local
		// comment stores, and their files are deleted. Cloud posts leave the upload queue and
		// local comment stores at once, while their row and cache entry go only after the server
		// confirms.
		if (activity == null) {
			return false;
		}
		long bid = activity.getBID() != null ? activity.getBID() : 0;
		long tempActId = activity.getActid() != null ? activity.getActid() : 0;
		final long localActId = tempActId;
		final long localBid = bid;
		if (isLocal(activity)) {
			deleteMediaIdListWithActivity(activity);
			ActivityContainer container = getContainer(bid);
			ActivityDao.Instance().deleteAt(activity);
			container.deleteActivity(activity, thisYear, thisMonth);
			uploader.requestDeleteActivity(activity);
			LocalActCommentDao.Instance().deleteComment(localActId);
			LocalActQuickLikeDao.Instance().deleteQuickLike(localActId);

			List<ActivityItem> itemList = activity.getItemList();
			if (itemList != null && itemList.size() > 0) {
				for (ActivityItem item : itemList) {
					if (isLocal(item) && item.getType() != null) {
						if (item.getType() == 1) {
							LocalFileData localFileData = FileDataUtils.createLocalFileData(item.getData());
							String localFilePath = "";
							String originFilePath = "";
							if (localFileData != null) {
								localFilePath = localFileData.getSrcFilePath();
								if (!TextUtils.isEmpty(localFilePath) && localFilePath.startsWith(FileConfig.getVideoCacheDir())) {
									FileUtils.deleteFile(localFilePath);
								}
								// For videos, the file at getFilePath() is deleted as well when it
								// differs from the source path; this second delete is not limited
								// to the cache directory.
								originFilePath = localFileData.getFilePath();
								if (!TextUtils.equals(localFilePath, originFilePath)){
									FileUtils.deleteFile(originFilePath);
								}
							}
						} else if (item.getType() == 0) {
							FileUtils.deleteFile(FileDataUtils.createLocalFileData(item.getData()));
						}
					}

				}
			}
			checkActivityLocalState(activity);

			// notify that the activity was deleted
			final Message message = Message.obtain();
			message.arg1 = 0;
			Bundle data = message.getData();
			data.putLong("actid", localActId);
			// Unlike deleteEmptyActivity, the message is sent directly from the calling thread and
			// carries no bid.
			BTEngine.singleton().getMessageLooper().sendMessage("/acti/del/single", message);

			startUpload();

			return true;
		} else {
			uploader.requestDeleteActivity(activity);
			LocalActCommentDao.Instance().deleteComment(localActId);
			LocalActQuickLikeDao.Instance().deleteQuickLike(localActId);

			HashMap<String, Object> params = new HashMap<String, Object>();
			// bid is sent only when positive, and the secret goes with the activity id.
			if (bid > 0) {
				params.put("bid", bid);
			}
			params.put("actid", localActId);
			params.put("secret", activity.getSecret());
			CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
				@Override
				public void onResponse(int requestCode, int resultCode, Object responseData) {
					// On success the row is deleted, the activity is removed from the saved
					// overall statistics, the media-statistics refresh time is set to 0 so
					// needRefreshMediaStatis reports expired, and user messages about the activity
					// are deleted.
					if (resultCode == 0) {
						ActivityDao.Instance().deleteAt(activity);
						if (activity.getActid() != null) {
							ActivityStatisDao actStatisDao = ActivityStatisDao.Instance();
							ArrayList<ActivityStatis> statisList = actStatisDao.queryStatisList(localBid, 0, 0);
							removeActivityFromSavedStatis(statisList, activity, localBid, thisYear, thisMonth);
						}
						RefreshTimeDao.Instance().replaceMediaStatisRefreshTime(localBid, 0L);
						MsgMgr msgMgr = BTEngine.singleton().getMsgMgr();
						msgMgr.deleteUserMsgByActIdInDb(localActId);
						msgMgr.deleteUserMsgByActIdInCache(localActId);
					}
				}

				// 从统计列表中移除该帖子并重新写入数据库
				private void removeActivityFromSavedStatis(ArrayList<ActivityStatis> statisList, Activity activity, long bid, int thisYear, int thisMonth) {
					// Each statistic whose year matches and whose month is 0 or the activity's
					// month loses the first list entry with the activity's id. Its count also
					// drops by one, with 0 as the floor, even when the activity was not in that
					// entry's list. A count of 5 becomes 4, and 0 stays 0.
					if (statisList != null && !statisList.isEmpty()) {
						boolean changed = false;
						for (ActivityStatis statis : statisList) {
							if (statis.getDate() != null) {
								int[] date = Utils.getDateSegment(statis.getDate());
								if (date[0] == thisYear && (date[1] == 0 || (date[1] == thisMonth))) {
									List<Activity> list = statis.getActList();
									if (list != null && !list.isEmpty()) {
										for (int i = 0; i < list.size(); i++) {
											Activity tp = list.get(i);
											if (tp.getActid() != null && tp.getActid().longValue() == activity.getActid().longValue()) {
												list.remove(i);
												break;
											}
										}
									}
									Integer count = statis.getCount();
									if (count != null) {
										statis.setCount(Math.max(0, count - 1));
										changed = true;
									}
								}
							}
						}
						// The saved statistics for this baby are replaced under the same key they
						// were read from, by deleting them and then inserting the updated list.
						if (changed) {
							ActivityStatisDao.Instance().deleteAll(bid, 0, 0);
							ActivityStatisDao.Instance().insert(statisList, 0, 0);
						}
					}
				}

				@Override
				public void afterResponse(int requestCode, int resultCode, Object responseData, Bundle extra) {
					// The memory side mirrors onResponse: the container drops the post, the cached
					// overall statistics are adjusted, and the baby's activity count goes down by
					// one (not below 0) and is saved. The bundle gets actid and bid even on
					// failure.
					if(resultCode == 0) {
						BTEngine.singleton().getConfig().setBabyDynamicNeedRefresh(localBid, true);
						ActivityContainer bc = getContainer(localBid);
						bc.deleteActivity(activity, thisYear, thisMonth);
						List<ActivityStatis> statisList = bc.getStatisList(0, 0);
						removeActivityFromStatis(statisList, activity, thisYear, thisMonth);
						BabyData baby = BabyDataMgr.getInstance().getBaby(localBid);
						if (baby != null) {
							int actiNum = baby.getActiNum() != null ? baby.getActiNum() : 0;
							actiNum--;
							baby.setActiNum(actiNum >= 0 ? actiNum : 0);
							BabyDataMgr.getInstance().insertOrUpdateBaby(baby);
						}
					}
					extra.putLong("actid", activity.getActid());
					extra.putLong("bid", localBid);
				}

				private void removeActivityFromStatis(List<ActivityStatis> statisList, Activity activity, int thisYear, int thisMonth) {
					if (statisList != null && !statisList.isEmpty()) {
						for (ActivityStatis statis : statisList) {
							if (statis.getDate() != null) {
								int[] date = Utils.getDateSegment(statis.getDate());
								if (date[0] == thisYear && (date[1] == 0 || (date[1] == thisMonth))) {
									List<Activity> list = statis.getActList();
									if (list != null && !list.isEmpty()) {
										for (int i = 0; i < list.size(); i++) {
											Activity tp = list.get(i);
											if (tp.getActid() != null && tp.getActid().longValue() == activity.getActid().longValue()) {
												list.remove(i);
												break;
											}
										}
									}
									Integer count = statis.getCount();
									if (count != null) {
										statis.setCount(Math.max(0, count - 1));
									}
								}
							}
						}
					}
				}

			};
			mRPCClient.runPostHttps("/acti/del/single", params, null, CommonRes.class, listener);
		}
		// Uploading restarts after a cloud deletion too; the local branch returned earlier after
		// starting its own upload.
		startUpload();
		return true;
	}




    private Context                         mContext;

    private IActivityUploader               mActivityUploader;

    private long addComment(final Activity act, final Comment comment, final int year, final int month, final boolean resend, final boolean from,
                            final boolean isModuleSkip, final boolean fromBabyDynamic) {
        // There are three paths. A local activity stores the comment under a new negative id and
        // reports success through the message looper with no request. A first send to a cloud
        // activity stores the same kind of copy and posts it. A resend reuses the id already in
        // the comment. A resend for a local activity returns 0 and does nothing.
        if (act == null)
            return 0;
        if (isLocal(act)) {
            if (resend)
                return 0;
            // Negating the RPC request id gives unsent comments negative ids, which deleteComment
            // treats as never sent to the server.
            long lid = -mRPCClient.generateRequestID();
            if (comment != null) {
                comment.setId(lid);
                CommentEx localCommentEx = new CommentEx(act, comment, year, month);
                LocalActCommentDao.Instance().insertComment(localCommentEx);
                cacheComment(comment);
            }
            Message msg = Message.obtain();
            msg.arg1 = 0;
            Bundle data = msg.getData();
            data.putBoolean("from", from);
            BTEngine.singleton().getMessageLooper().sendMessage("/acti/comment/reply/add", msg);
            return lid;
        }
        HashMap<String, Object> getUrlParams = new HashMap<>();
        long actid = V.tl(act.getActid());
        long bid = V.tl(act.getBID());
        if (bid > 0) {
            getUrlParams.put("bid", bid);
        }
        getUrlParams.put("actid", actid);
        getUrlParams.put("secret", act.getSecret());
        // type 0 marks the reply as a comment; the server path is the same one used for replies.
        getUrlParams.put("type", 0); //留言
        final long currentCommentId;
        // A first send stores a local copy before posting, so restoreLocalComments can resend it
        // if the request does not finish. A resend expects a non-null comment.
        if (!resend) {
            currentCommentId = -mRPCClient.generateRequestID();
            if (comment != null) {
                comment.setId(currentCommentId);
                CommentEx localCommentEx = new CommentEx(act, comment, year, month);
                LocalActCommentDao.Instance().insertComment(localCommentEx);
            }
        } else {
            if (comment.getId() != null)
                currentCommentId = comment.getId();
            else
                currentCommentId = 0;
        }
        mRPCClient.runPostHttps("/acti/comment/reply/add", getUrlParams, comment, CommentRes.class, new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int sequence, int code, Object res) {
                // Any of these codes ends the retry, so the stored local copy is removed. Only
                // code 0 also appends the server's comment, raises the count by one, and writes
                // the activity and its message-list entries.
                if (code == 0 || code == 1005 || code == 3007 || code == ConfigErrorCode.ERR_INVALID_ACTID) {

                    if (comment != null)
                        LocalActCommentDao.Instance().deleteComment(act.getActid(), comment.getId());
                    if (code == 0) {
                        CommentRes r = (CommentRes) res;
                        List<Comment> commentList = act.getCommentList();
                        if (commentList == null) {
                            commentList = new ArrayList<Comment>();
                            act.setCommentList(commentList);
                        }
                        if (r.getComment() != null)
                            commentList.add(r.getComment());
                        act.setCommentNum(act.getCommentNum() + 1);
                        ActivityDao.Instance().update(act);
                        //更新消息列表活动的数据
                        MsgMgr msgMgr = BTEngine.singleton().getMsgMgr();
                        msgMgr.updateUserMsgByActIdInDb(act);
                        msgMgr.updateUserMsgByActIdInCache(act);
                    }
                }
            }

            @Override
            public void afterResponse(int sequence, int code, Object res, Bundle bundle) {
                // lcommentid carries the negative local id and commentid the server id,
                // which is 0 unless code is 0 and the reply has an id.
                bundle.putLong("actid", act.getActid());
                bundle.putString("secret", act.getSecret());
                bundle.putInt("comment_type", 0); //0 表示留言
                bundle.putBoolean("from", from);
                bundle.putBoolean("from_baby_dynamic", fromBabyDynamic);
                bundle.putBoolean("from_background", resend);
                bundle.putBoolean("is_module_skip", isModuleSkip);
                long serverCommentId = 0;
                if (code == 0) {
                    BTEngine.singleton().getConfig().setBabyDynamicNeedRefresh(bid, true);
                    CommentRes commentRes = (CommentRes) res;
                    if (commentRes.getComment() != null && commentRes.getComment().getId() != null) {
                        serverCommentId = commentRes.getComment().getId();
                    }
                    // The cached activity is refreshed through updateActivity, which also replaces
                    // the selected object if it is this activity.
                    updateActivity(act, act, year, month);
                }
                bundle.putLong("lcommentid", currentCommentId);
                bundle.putLong("commentid", serverCommentId);
            }
        });
        return currentCommentId;
    }

    public long addQuickLike(final Activity act, final QuickLike quickLike, final int year, final int month, final boolean resend, final boolean from,
                             final boolean fromBabyDynamic) {
        if (act == null)
            return 0;
        // A quick like of type 9999 sends a removal request, and any other type sends an add. type
        // starts at -1 and is taken from the quick like when present.
        int type = -1;
        if (isLocal(act)) {
            if (resend)
                return 0;
            // For a local activity the quick like is cached and stored (an existing row is updated
            // first, and a new one inserted when nothing matched) and announced with the add or
            // remove message, without any request.
            long lid = -mRPCClient.generateRequestID();
            if (quickLike != null) {
                cacheQuickLike(quickLike);
                quickLike.setId(lid);
                type = V.ti(quickLike.getType(), -1);
                QuickLikeEx localQuickEx = new QuickLikeEx(act, quickLike, year, month);
                int c = LocalActQuickLikeDao.Instance().updateQuick(localQuickEx);
                if (c <= 0) {
                    LocalActQuickLikeDao.Instance().insertQuick(localQuickEx);
                }
            }
            Message msg = Message.obtain();
            msg.arg1 = 0;
            Bundle data = msg.getData();
            if (type == 9999) {
                data.putInt("type", type);
                if (quickLike != null)
                    data.putLong("owner_id", quickLike.getOwner());
                BTEngine.singleton().getMessageLooper().sendMessage("/acti/quicklike/remove", msg);
            } else {
                data.putBoolean("from", from);
                BTEngine.singleton().getMessageLooper().sendMessage("/acti/quicklike/add", msg);
            }
            return lid;
        }
        HashMap<String, Object> getUrlParams = new HashMap<>();
        long likeBid = V.tl(act.getBID());
        if (likeBid > 0) {
            getUrlParams.put("bid", likeBid);
        }
        getUrlParams.put("actid", act.getActid());
        getUrlParams.put("secret", act.getSecret());
        final long currentQuickLikeId;
        if (!resend) {
            // A first send stores the quick like under a new negative id before posting; a resend
            // reuses the stored id, so it expects a non-null quick like.
            currentQuickLikeId = -mRPCClient.generateRequestID();
            if (quickLike != null) {
                quickLike.setId(currentQuickLikeId);
                QuickLikeEx localQuickEx = new QuickLikeEx(act, quickLike, year, month);
                int c = LocalActQuickLikeDao.Instance().updateQuick(localQuickEx);
                if (c <= 0) {
                    LocalActQuickLikeDao.Instance().insertQuick(localQuickEx);
                }
            }
        } else {
            if (quickLike.getId() != null)
                currentQuickLikeId = quickLike.getId();
            else
                currentQuickLikeId = 0;
        }
        if (quickLike != null && quickLike.getType() != null) {
            type = quickLike.getType();
        }
        final int currentType = type;
        CloudCommand.OnResponseListener listener;
        if (type == 9999) {
            listener = new CloudCommand.OnResponseListener() {
                @Override
                public void onResponse(int sequence, int code, Object res) {
                    // The reply is applied only if the stored quick like for this owner still has
                    // the type that was sent; a different or missing record makes the reply be
                    // ignored. For example, if a like is stored after a removal was sent, the
                    // removal's reply leaves the like alone.
                    QuickLike qLike = LocalActQuickLikeDao.Instance().queryQuick(act.getActid(), quickLike.getOwner());
                    int type = -1;
                    if (qLike != null && qLike.getType() != null)
                        type = qLike.getType();
                    if (type != currentType)
                        return;
                    // These codes remove the local record. On 0, the first entry from the same
                    // owner is also taken out of the activity's like list, and the activity and
                    // message lists are saved.
                    if (code == 0 || code == 1005 || code == ConfigErrorCode.ERR_INVALID_ACTID) {
                        LocalActQuickLikeDao.Instance().deleteQuickLike(act.getActid(), quickLike.getId());
                        if (code == 0) {
                            List<QuickLike> likeList = act.getLikeList();
                            if (likeList != null) {
                                for (QuickLike likeItem : likeList) {
                                    if (likeItem != null && likeItem.getOwner() != null && quickLike.getOwner() != null) {
                                        if (likeItem.getOwner().longValue() == quickLike.getOwner().longValue() && likeItem.getType() != null && quickLike.getType() != null) {
                                            likeList.remove(likeItem);
                                            ActivityDao.Instance().update(act);
                                            //更新消息列表活动的数据
                                            MsgMgr msgMgr = BTEngine.singleton().getMsgMgr();
                                            msgMgr.updateUserMsgByActIdInDb(act);
                                            msgMgr.updateUserMsgByActIdInCache(act);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void afterResponse(int sequence, int code, Object res, Bundle bundle) {
                    bundle.putLong("actid", act.getActid());
                    bundle.putString("secret", act.getSecret());
                    bundle.putInt("type", quickLike.getType());
                    bundle.putLong("owner_id", quickLike.getOwner());
                    bundle.putBoolean("from_baby_dynamic", fromBabyDynamic);
                    if (code == 0) {
                        BTEngine.singleton().getConfig().setBabyDynamicNeedRefresh(likeBid, true);
                        updateActivity(act, act, year, month);
                    }
                }
            };
            // The removal path returns the request id from runPostHttps, while the add path below
            // returns the local quick-like id.
            return mRPCClient.runPostHttps("/acti/quicklike/remove", getUrlParams, null, CommonRes.class, listener);
        } else {
            listener = new CloudCommand.OnResponseListener() {
                @Override
                public void onResponse(int sequence, int code, Object res) {
                    if (quickLike != null) {
                        QuickLike qLike = LocalActQuickLikeDao.Instance().queryQuick(act.getActid(), quickLike.getOwner());
                        int type = -1;
                        if (qLike != null && qLike.getType() != null)
                            type = qLike.getType();
                        if (type != currentType)
                            return;
                        if (code == 0 || code == 1005 || code == ConfigErrorCode.ERR_INVALID_ACTID) {
                            LocalActQuickLikeDao.Instance().deleteQuickLike(act.getActid(), quickLike.getId());
                            if (code == 0) {
                                QuickLikeRes quickLikeRes = (QuickLikeRes) res;
                                if (quickLikeRes != null) {
                                    QuickLike aci = quickLikeRes.getQuickLike();
                                    if (aci != null) {
                                        long owner = 0;
                                        if (aci.getOwner() != null)
                                            owner = aci.getOwner();
                                        List<QuickLike> likeList = act.getLikeList();
                                        if (likeList == null) {
                                            likeList = new ArrayList<QuickLike>();
                                            act.setLikeList(likeList);
                                        }
                                        // The server's quick like replaces the entry with the same
                                        // owner or is appended, so each owner keeps one entry in
                                        // the activity's like list.
                                        boolean found = false;
                                        for (int i = 0; i < likeList.size(); i++) {
                                            QuickLike likeItem = likeList.get(i);
                                            if (likeItem != null && likeItem.getOwner() != null) {
                                                if (likeItem.getOwner().longValue() == owner) {
                                                    likeList.set(i, aci);
                                                    found = true;
                                                    break;
                                                }
                                            }
                                        }
                                        if (!found) {
                                            likeList.add(aci);
                                        }
                                        ActivityDao.Instance().update(act);

                                        //更新消息列表活动的数据
                                        MsgMgr msgMgr = BTEngine.singleton().getMsgMgr();
                                        msgMgr.updateUserMsgByActIdInDb(act);
                                        msgMgr.updateUserMsgByActIdInCache(act);
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void afterResponse(int sequence, int code, Object res, Bundle bundle) {
                    bundle.putLong("owner_id", quickLike == null ? 0 : quickLike.getOwner());
                    bundle.putBoolean("from_baby_dynamic", fromBabyDynamic);
                    bundle.putLong("actid", act.getActid());
                    bundle.putString("secret", act.getSecret());
                    bundle.putBoolean("from", from);
                    bundle.putBoolean("from_background", resend);
                    long serverQuickLikeId = 0;
                    if (code == 0) {
                        BTEngine.singleton().getConfig().setBabyDynamicNeedRefresh(likeBid, true);
                        QuickLikeRes quickLikeRes = (QuickLikeRes) res;
                        if (quickLikeRes != null) {
                            QuickLike aci = quickLikeRes.getQuickLike();
                            if (aci != null && aci.getId() != null)
                                serverQuickLikeId = aci.getId();
                        }
                        updateActivity(act, act, year, month);
                    }
                    // The same commentid and lcommentid keys used for comments carry the server
                    // and local quick-like ids; the server id stays 0 unless code is 0.
                    bundle.putLong("commentid", serverQuickLikeId);
                    bundle.putInt("type", currentType);
                    bundle.putLong("lcommentid", currentQuickLikeId);
                }
            };
            mRPCClient.runPostHttps("/acti/quicklike/add", getUrlParams, quickLike, QuickLikeRes.class, listener);
            return currentQuickLikeId;
        }
    }

    public long replyComment(final Activity act, final Comment comment, final int year, final int month, final boolean from, final boolean isModuleSkip,
                             final boolean fromBabyDynamic) {
        // Only comments of type 0 are sent; any other type returns 0. comment.getType() must be
        // non-null because it is unboxed.
        if (act == null)
            return 0L;
        if (comment != null) {
            if (comment.getType() == 0) //评论
                return addComment(act, comment, year, month, false, from, isModuleSkip, fromBabyDynamic);
        }
        return 0L;
    }

    public int deleteComment(final Activity act, final long id, final int year, final int month, final boolean from, final boolean fromBabyDynamic) {
        if (act == null)
            return 0;
        // A negative id never reached the server, and a local activity has no server copy, so both
        // cases only remove the stored record, report success through the message looper and
        // return 1.
        if (id < 0 || isLocal(act)) {
            LocalActCommentDao.Instance().deleteComment(act.getActid(), id);
            Message msg = Message.obtain();
            msg.arg1 = 0;
            Bundle data = msg.getData();
            data.putLong("actid", act.getActid());
            data.putLong("commentId", id);
            data.putBoolean("from", from);
            BTEngine.singleton().getMessageLooper().sendMessage("/acti/comment/delete", msg);
            return 1;
        }
        final long bid = act.getBID() == null ? 0 : act.getBID();
        HashMap<String, Object> getUrlParams = new HashMap<>();
        getUrlParams.put("id", id);
        getUrlParams.put("actid", act.getActid());
        if (bid > 0) {
            getUrlParams.put("bid", bid);
        }
        // The stored record is removed before the request, so it is gone even if the server call
        // fails.
        LocalActCommentDao.Instance().deleteComment(act.getActid(), id);

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int sequence, int code, Object res) {
                // On success the comment with this id is removed from the activity's list, the
                // count is set to the remaining list size (0 without a list), and the activity is
                // saved.
                if (code == 0) {
                    List<Comment> commentList = act.getCommentList();
                    if (commentList != null) {
                        for (int i = 0; i < commentList.size(); i++) {
                            Comment comment = commentList.get(i);
                            if (comment != null) {
                                long commentId = V.tl(comment.getId());
                                if (commentId == id) {
                                    commentList.remove(i);
                                    break;
                                }
                            }
                        }
                        act.setCommentList(commentList);
                        act.setCommentNum(commentList.size());
                    } else {
                        act.setCommentNum(0);
                    }
                    ActivityDao.Instance().update(act);
                    //更新消息列表活动的数据
                    MsgMgr msgMgr = BTEngine.singleton().getMsgMgr();
                    msgMgr.updateUserMsgByActIdInDb(act);
                    msgMgr.updateUserMsgByActIdInCache(act);
                }
            }

            @Override
            public void afterResponse(int sequence, int code, Object res, Bundle bundle) {
                if (code == 0) {
                    BTEngine.singleton().getConfig().setBabyDynamicNeedRefresh(bid, true);
                    bundle.putLong("commentId", id);
                    bundle.putLong("actid", act.getActid());
                    bundle.putBoolean("from", from);
                    bundle.putBoolean("from_baby_dynamic", fromBabyDynamic);
                    updateActivity(act, act, year, month);
                }
            }
        };
        return mRPCClient.runPostHttps("/acti/comment/delete", getUrlParams, null, CommentRes.class, listener);
    }

    public int requestCommentList(Activity act, long startId, boolean refresh) {
        if (act == null)
            return 0;
        if (isLocal(act))
            return 0;
        HashMap<String, Object> getUrlParams = new HashMap<String, Object>();
        getUrlParams.put("actid", act.getActid());
        getUrlParams.put("secret", act.getSecret());
        // start is one past startId, so the comment at startId is not returned again; with startId
        // 120 the next page begins at 121. No start is sent when startId is 0 or less.
        if (startId > 0)
            getUrlParams.put("start", startId + 1);
        final long bid = act.getBID() == null ? 0 : act.getBID();
        if (bid > 0) {
            getUrlParams.put("bid", bid);
        }
        // The page size of 20 here must match the count put into the bundle below.
        getUrlParams.put("count", 20);
        getUrlParams.put("order", "ASC");
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int sequence, int code, Object res) {
            }

            @Override
            public void afterResponse(int sequence, int code, Object res, Bundle bundle) {
                bundle.putInt("count", 20);
                bundle.putBoolean("refresh", refresh);
            }
        };
        return mRPCClient.runGetHttps("/acti/comment/get", getUrlParams, CommentListRes.class, listener, null);
    }

    public int refreshActivityList(long bid, String firstActID, int year, int month) {
        // firstActID is passed to fetchActivityList as the scope, and media type 7 sets no media
        // filter.
        return fetchActivityList(bid, firstActID, year, month, true, 7);
    }

    public int refreshActivityList(long bid, String firstActID, int year, int month, int mediaType) {
        // Same as the overload above, but with a caller-chosen media type that fetchActivityList
        // turns into media flags.
        return fetchActivityList(bid, firstActID, year, month, true, mediaType);
    }

    public boolean hasMoreActivityOnCloud(long bid, int year, int month) {
        // Media type 7 checks the container's flag for the unfiltered list of that month.
        return hasMoreActivityOnCloud(bid, year, month, 7);
    }

    public boolean hasMoreActivityOnCloud(long bid, int year, int month, int mediaType) {
        // Reads only the container's flag, which getActivityList and fetchActivityList set from
        // page sizes; getContainer may create an empty container here.
        ActivityContainer container = getContainer(bid);
        return container.hasMoreActivityOnCloud(year, month, mediaType);
    }

    public List<Activity> getFirstTimeList(long bid) {
        // Uses the container copy when present; otherwise it reads the first 20 from the database
        // and caches a non-empty result. The more-on-cloud flag is set on every call from the list
        // size, so 20 entries mean more may exist and 19 mean none.
        ActivityContainer container = getContainer(bid);
        List<Activity> firstTimeList = container.getFirstTimeList();
        if (firstTimeList == null) {
            firstTimeList = ActivityDao.Instance().queryFirstTimeList(bid, Integer.toString(20));
            if (firstTimeList != null && firstTimeList.size() > 0) {
                container.addFirstTimeList(firstTimeList);
            }
        }
        container.setMoreFirstTimeOnCloudFlag(firstTimeList != null && firstTimeList.size() >= 20);
        return firstTimeList;
    }

    public List<Activity> getWorkList(long bid){
        // Same container-then-database pattern as getFirstTimeList, but no more-on-cloud flag is
        // set here.
        ActivityContainer container = getContainer(bid);
        List<Activity> worksList = container.getWorksList();
        if(null == worksList){
            worksList = ActivityDao.Instance().queryWorksList(bid,Integer.toString(20));
            if(null != worksList && worksList.size() > 0){
                container.addWorksList(worksList);
            }
        }
        return worksList;
    }

    public List<Activity> getActivityList(long bid, int year, int month) {
        return getActivityList(bid, year, month, 7);
    }

    public List<Activity> getActivityList(long bid, int year, int month, int mediaType) {
        // Results are cached per (year, month, mediaType). On a miss, (0, 0) merges 20 stored rows
        // with every local activity; the pair (300012, 29) reads 20 rows with no time window; any
        // other pair reads 20 rows from that month. Only a non-empty result is cached, with
        // more-on-cloud set when it holds 20.
        ActivityContainer container = getContainer(bid);
        List<Activity> activityList = container.getActivityList(year, month, mediaType);
        if (activityList == null) {
            // 第一次加载：合并最新的20条活动与本地活动
            // 其他: 根据年月查询
            if (year == 0 && month == 0) {
                List<Activity> latestList = ActivityDao.Instance().queryActivityList(bid, true, mediaType, Integer.toString(20));
                List<Activity> localList = ActivityDao.Instance().queryActivityList(bid, false, mediaType, null);
                activityList = mergeFirstTimeActivities(latestList, localList, false);
            } else {
                Long beginTime = null;
                Long endTime = null;
                if (year == 300012 && month == 29) {
                    beginTime = null;
                    endTime = null;
                } else {
                    endTime = DateUtils.getMonthEndTimeForLong(year, month);
                    beginTime = DateUtils.getMonthStartTimeForLong(year, month);
                }
                activityList = ActivityDao.Instance().queryActivityList(bid, beginTime, endTime, mediaType, Integer.toString(20));
            }

            if (activityList != null && activityList.size() > 0) {
                container.addActivityList(year, month, mediaType, activityList);
                container.setMoreActivityOnCloudFlag(year, month, mediaType, activityList.size() >= 20);
            }
        }
        return activityList;
    }

    public List<Activity> getFavActivityList(long bid) {
        // Builds the list from favorite items of this baby, one per activity, resolved through
        // findActivity. Activities missing from the cache and the selected object are skipped, and
        // null is returned when nothing is found.
        List<FavorFileDao.FavorItem> fileList = getFavorItems(bid);
        List<Activity> result = null;
        if (fileList != null && fileList.size() > 0) {
            for (int i = 0; i < fileList.size(); i++) {
                FavorFileDao.FavorItem fi = fileList.get(i);
                if (fi == null)
                    continue;
                Activity act = findActivity(fi.bid, fi.actId);
                if (act != null) {
                    if (result == null)
                        result = new ArrayList<Activity>();
                    result.add(act);
                }
            }
        }
        return result;
    }

    public int getLocalActivityCount(long bid) {
        // Count comes straight from the database.
        return ActivityDao.Instance().getLocalActivityCount(bid);
    }

    public List<Activity> getLocalActivityList(long bid) {
        // Returns the DAO's local (false) query for media type 7, the same list that the merges
        // below use.
        return ActivityDao.Instance().queryActivityList(bid, false, 7, null);
    }

    public List<Activity> getLocalAndLastUploadActivityList(long bid, int mediaType) {
        // Thin pass-through to the DAO for local and last-upload activities of one media type.
        return ActivityDao.Instance().queryLocalAndLastUploadActivityList(bid, mediaType);
    }

    public List<Activity> getLocalAndLastRunUploadActivityList(long bid) {
        // Same query that refreshLocalActivityState counts from.
        return ActivityDao.Instance().queryLocalAndLastRunUploadActivityList(bid);
    }




    public int requestMoreActivity(long bid, String tag, int flags, int local) {
        // tag, flags and local become fetchActivityList's scope, year and month. The call pages
        // past what is cached (isFetchLatest false) with media type 7.
        return fetchActivityList(bid, tag, flags, local, false, 7);
    }

    public int requestMoreActivity(long bid, String tag, int flags, int local, int action) {
        // Same as the overload above, with action passed on as the media type.
        return fetchActivityList(bid, tag, flags, local, false, action);
    }

    public List<ActivityStatis> getStatisList(long ridStarting, int year, int month) {
        // ridStarting is used as the baby id. The container copy is preferred, and a non-empty
        // database result is cached.
        ActivityContainer container = getContainer(ridStarting);
        List<ActivityStatis> statisList = container.getStatisList(year, month);
        if (statisList == null) {
            statisList = ActivityStatisDao.Instance().queryStatisList(ridStarting, year, month);
            if (statisList != null && statisList.size() > 0) {
                container.addStatisList(year, month, statisList);
            }
        }
        return statisList;
    }

    public void updateMediaStatis(ActivityStatis statis) {
        // Writes the same statistic under sync flags 7, 1 and 2, the values getSyncFlag can
        // produce.
        ActivityMediaStatisDao.Instance().update(7, statis);
        ActivityMediaStatisDao.Instance().update(1, statis);
        ActivityMediaStatisDao.Instance().update(2, statis);
    }

    public List<ActivityStatis> getMediaStatisList(long ridStarting, boolean hasPhoto, boolean hasVideo) {
        // The database is read when the container list is null or empty. A non-empty result is
        // cached with more-on-cloud set when it holds 20.
        ActivityContainer container = getContainer(ridStarting);
        int statisType = getSyncFlag(hasPhoto, hasVideo);
        List<ActivityStatis> statisList = container.getMediaStatisList(statisType);
        if (statisList == null || statisList.isEmpty()) {
            statisList = ActivityMediaStatisDao.Instance().queryStatisList(ridStarting, statisType);
            if (statisList != null && statisList.size() > 0) {
                container.addMediaStatisList(statisType, statisList);
                container.setMoreMediaStatisOnCloudFlag(statisList.size() >= 20);
            }
        }
        return statisList;
    }

    public int refreshMediaStatis(long ridStarting, boolean hasPhoto, boolean hasVideo, boolean hasAudio) {
        // Refresh: no year or month is sent, and a successful reply replaces the stored rows for
        // the sync flag.
        return fetchMediaStatis(ridStarting, hasPhoto, hasVideo, hasAudio, true);
    }

    public int requestMoreMediaStatis(long ridStarting, boolean hasPhoto, boolean hasVideo, boolean hasAudio) {
        // Loads the month before the last cached one; falls back to a refresh when nothing usable
        // is cached.
        return fetchMediaStatis(ridStarting, hasPhoto, hasVideo, hasAudio, false);
    }

    public boolean hasMoreMediaStatisOnCloud(long ridStarting) {
        // Reads the container flag set by getMediaStatisList and fetchMediaStatis.
        ActivityContainer container = getContainer(ridStarting);
        return container.hasMoreMediaStatisOnCloudFlag();
    }

    private int fetchMediaStatis(final long bid, final boolean hasPhoto,
                                 final boolean hasVideo, final boolean hasAudio, boolean update) {
        // A negative bid returns 0 without sending any request.
        if (bid < 0) {
            return 0;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("bid", bid);
        params.put("count", 20);
        params.put("hasPhoto", hasPhoto);
        params.put("hasVideo", hasVideo);
        params.put("hasAudio", hasAudio);
        int year = 0, month = 0;
        // Paging treats the last cached date as year * 100 + month and asks for the month before
        // it. Month 1 of year Y becomes month 12 of Y - 1, and month 5 becomes month 4.
        if (!update) {
            // 从已缓存列表的最后一个月份的前一个月开始请求
            List<ActivityStatis> list = getContainer(bid).getMediaStatisList(getSyncFlag(hasPhoto, hasVideo));
            if (list != null && list.size() > 0) {
                Integer date = list.get(list.size() - 1).getDate();
                if (date != null) {
                    year = date / 100;
                    month = date - year * 100;
                    if (month == 1) {
                        year--;
                        month = 12;
                    } else {
                        month--;
                    }
                }
            }
            // No usable date (empty cache, null date or a zero part) turns the call into a
            // refresh.
            if (year <= 0 || month <= 0) {
                update = true;//如果没有从传进来的列表中获取date，进行一次刷新
            }
        }
        if (update) {
            year = month = 0;
        }
        if (year > 0 && month > 0) {
            params.put("year", year);
            params.put("month", month);
        }
        final int fYear = year;
        final int fMonth = month;
        boolean refresh = update;
        final boolean refreshFlag = refresh;
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object response) {
                if (code == 0) {
                    List<ActivityStatis> list = ((ActivityStatisListRes) response).getList();
                    int syncFlag = getSyncFlag(hasPhoto, hasVideo);
                    try {
                        // Only a refresh rewrites stored statistics: it records the refresh time,
                        // puts synthetic entries for the latest like, tag, video and photo
                        // activities in front, and replaces all rows for this sync flag. Each
                        // entry is inserted at index 0 in the order like, tag, video, photo, so
                        // the stored list starts photo (-1), video (-2), tag (-4), like (-3)
                        // before the server's months.
                        if (refreshFlag) {
                            ActivityStatisListRes res = (ActivityStatisListRes) response;
                            //更新刷新时间
                            RefreshTimeDao.Instance().replaceMediaStatisRefreshTime(bid, System.currentTimeMillis());
                            Activity latestPhotoAct = res.getLatestPhotoAct();
                            Activity latestVideoAct = res.getLatestVideoAct();
                            Activity latestLikeAct = res.getLatestLikeAct();
                            Activity latestTagAct = res.getLatestTagAct();
                            //-3
                            if (latestLikeAct != null) {
                                ActivityStatis statis_video = new ActivityStatis();
                                if (latestLikeAct.getUpdateTime() != null) {
                                    statis_video.setUpdateTime(latestLikeAct.getUpdateTime());
                                }
                                // The liked-activity entry gets count -3 and takes its photo and
                                // video numbers from the like counts in the reply.
                                statis_video.setDate(30001229);
                                statis_video.setCount(-3);
                                statis_video.setBid(latestLikeAct.getBID());
                                statis_video.setVideoNum(res.getLikeVideoNum() == null ? 0 : res.getLikeVideoNum());
                                statis_video.setPhotoNum(res.getLikePhotoNum() == null ? 0 : res.getLikePhotoNum());
                                statis_video.setTagNum(0);
                                List<Activity> videoList = new ArrayList<>();
                                videoList.add(latestLikeAct);
                                statis_video.setActList(videoList);
                                list.add(0, statis_video);
                            }
                            //-4
                            if (latestTagAct != null) {
                                ActivityStatis statis_tag = new ActivityStatis();
                                if (latestTagAct.getUpdateTime() != null) {
                                    statis_tag.setUpdateTime(latestTagAct.getUpdateTime());
                                }
                                // The tag entry gets count -4 and carries only the reply's tag
                                // number; its photo and video numbers are 0.
                                statis_tag.setDate(30001228);
                                statis_tag.setCount(-4);
                                statis_tag.setBid(latestTagAct.getBID());
                                List<Activity> tagList = new ArrayList<>();
                                tagList.add(latestTagAct);
                                statis_tag.setActList(tagList);
                                statis_tag.setVideoNum(0);
                                statis_tag.setPhotoNum(0);
                                statis_tag.setTagNum(res.getTagNum() == null ? 0 : res.getTagNum());
                                list.add(0, statis_tag);
                            }
                            //-2
                            if (latestVideoAct != null) {
                                ActivityStatis statis_video = new ActivityStatis();
                                if (latestVideoAct.getUpdateTime() != null) {
                                    statis_video.setUpdateTime(latestVideoAct.getUpdateTime());
                                }
                                // The video entry gets count -2 and carries the reply's video
                                // number.
                                statis_video.setDate(30001230);
                                statis_video.setCount(-2);
                                statis_video.setBid(latestVideoAct.getBID());
                                List<Activity> videoList = new ArrayList<>();
                                videoList.add(latestVideoAct);
                                statis_video.setActList(videoList);
                                statis_video.setPhotoNum(0);
                                statis_video.setVideoNum(res.getVideoNum() == null ? 0 : res.getVideoNum());
                                statis_video.setTagNum(0);
                                list.add(0, statis_video);
                            }

                            //-1
                            if (latestPhotoAct != null) {
                                ActivityStatis statis_photo = new ActivityStatis();
                                if (latestPhotoAct.getUpdateTime() != null) {
                                    statis_photo.setUpdateTime(latestPhotoAct.getUpdateTime());
                                }
                                // The photo entry gets count -1 and carries the reply's photo
                                // number.
                                statis_photo.setDate(30001231);
                                statis_photo.setCount(-1);
                                statis_photo.setBid(latestPhotoAct.getBID());
                                List<Activity> photoList = new ArrayList<>();
                                photoList.add(latestPhotoAct);
                                statis_photo.setActList(photoList);
                                statis_photo.setVideoNum(0);
                                statis_photo.setPhotoNum(res.getPhotoNum() == null ? 0 : res.getPhotoNum());
                                statis_photo.setTagNum(0);
                                list.add(0, statis_photo);
                            }
                            ActivityMediaStatisDao.Instance().deleteByType(bid, syncFlag);
                            ActivityMediaStatisDao.Instance().insert(syncFlag, list);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int code, Object response, Bundle bundle) {
                // A refresh empties the container's media statistics before the reply's list is
                // appended to the list for this sync flag; a load-more only appends. More-on-cloud
                // is true when the reply holds 20 entries.
                if (code == 0) {
                    ActivityContainer container = getContainer(bid);
                    List<ActivityStatis> list = ((ActivityStatisListRes) response).getList();
                    if (refreshFlag) {
                        container.cleanMediaStatis();
                    }
                    container.setMoreMediaStatisOnCloudFlag(list != null && list.size() >= 20);
                    int syncFlag = getSyncFlag(hasPhoto, hasVideo);
                    List<ActivityStatis> listTmp = container.getMediaStatisList(syncFlag);
                    listTmp = listTmp != null ? listTmp : new ArrayList<ActivityStatis>();
                    if (list != null) {
                        listTmp.addAll(list);
                    }
                    container.addMediaStatisList(syncFlag, listTmp);
                }
                bundle.putLong("bid", bid);
                bundle.putBoolean("refresh", refreshFlag);
                bundle.putInt("year", fYear);
                bundle.putInt("month", fMonth);
                bundle.putInt("count", 20);
            }
        };
        return mRPCClient.runGetHttps("/acti/album/statis/get", params, ActivityStatisListRes.class, listener, null);
    }

    public int refreshStatis(long bid, int year, int month) {
        // Forwards to fetchStatis; year and month are used only when positive.
        return fetchStatis(bid, year, month);
    }

    public void updateActivity(Activity oldActivity, Activity activity, int op, int level) {
        // Forwards to the baby's container only when one exists, so no container is created here.
        // If the updated activity is the current selected object, that object is replaced as well.
        // Callers such as addComment pass year and month into op and level.
        if (oldActivity.getActid() == null) {
            BTLog.w("ActivityMgr", "oldActivity.getActid() == null");
            return;
        }
        ActivityContainer container = peekContainer(oldActivity.getBID());
        if (container == null) {
            BTLog.w("ActivityMgr", "peekContainer == null");
            return;
        }
        container.updateActivity(oldActivity, activity, op, level);
        Activity config_act = null;
        try {
            config_act = (Activity) BTEngine.singleton().getConfig().getSelObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        long actId = (config_act != null && config_act.getActid() != null) ? config_act.getActid() : 0;
        if (activity != null && activity.getActid() != null && activity.getActid() == actId) {
            //替换选择的活动
            BTEngine.singleton().getConfig().setSelObject(activity);
        }
    }

    public void updateActivityStatus(long bid, long actId, int local, int status, int subStatus) {
        // Only the cached activity's local state changes; nothing is written to the database.
        ActivityContainer container = peekContainer(bid);
        if (container == null) {
            BTLog.w("ActivityMgr", "peekContainer == null");
            return;
        }
        Activity act = container.findActivity(actId);
        if (act != null) {
            act.setLocal(local);
        }
    }

    private boolean containsActivity(Activity activity, List<Activity> actList) {
        // Matches by activity id; a null list, activity or id gives false.
        if (actList == null || activity == null || activity.getActid() == null) {
            return false;
        }
        for (Activity act : actList) {
            if (act != null && act.getActid() != null
                    && activity.getActid().longValue() == act.getActid().longValue()) {
                return true;
            }
        }
        return false;
    }

    private void addFirstTimeActivity(Activity activity, ArrayList<Activity> list, boolean onlyFirstTime) {
        // With onlyFirstTime set, only activities that isFirstTime accepts are added.
        if (onlyFirstTime) {
            if (ActivityMgr.isFirstTime(activity)) {
                list.add(activity);
            }
        } else {
            list.add(activity);
        }
    }

    private List<Activity> mergeFirstTimeActivities(List<Activity> srcList, List<Activity> dstList,
                                                    boolean onlyFirstTime) {
        // Merges two lists, each expected newest first, by activity time. Entries of srcList that
        // also appear in dstList are dropped, so the dstList copy is kept. Source times [9, 5] and
        // destination [7] give [9, 7, 5]. Either list being null returns null.
        ArrayList<Activity> list = new ArrayList<>();
        if (srcList == null || dstList == null) {
            return null;
        }
        int size1 = srcList.size();
        int size2 = dstList.size();
        int idx1 = 0;
        int idx2 = 0;
        long time1;
        long time2;

        while (idx1 < size1 || idx2 < size2) {
            if (idx2 < size2) {
                if (idx1 >= size1) {
                    addFirstTimeActivity(dstList.get(idx2), list, onlyFirstTime);
                    idx2++;
                    continue;
                }

                Activity activity1 = srcList.get(idx1);
                Activity activity2 = dstList.get(idx2);
                if (activity1 == null || activity2 == null) {
                    // With a null source entry the destination entry is taken or the source index
                    // moves on. With only a null destination entry the source entry is added
                    // unless it is also in the destination, and only the source index moves on.
                    if (activity1 == null && activity2 != null) {
                        addFirstTimeActivity(dstList.get(idx2), list, onlyFirstTime);
                        idx2++;
                        continue;
                    } else if (activity1 == null) {
                        idx1++;
                        continue;
                    } else {
                        if (!containsActivity(activity1, dstList)) {
                            addFirstTimeActivity(activity1, list, onlyFirstTime);
                        }
                    }
                } else {
                    time1 = V.getTimestamp(activity1.getActiTime());
                    time2 = V.getTimestamp(activity2.getActiTime());
                    // Equal times take the destination entry first. The matching source entry is
                    // then skipped by containsActivity, so a post present in both lists appears
                    // once, as its destination copy.
                    if (time1 > time2) {
                        if (!containsActivity(activity1, dstList)) {
                            addFirstTimeActivity(activity1, list, onlyFirstTime);
                        }
                    } else {
                        addFirstTimeActivity(activity2, list, onlyFirstTime);
                        idx2++;
                        continue;
                    }
                }
            } else {
                Activity activity1 = srcList.get(idx1);
                if (!containsActivity(activity1, dstList)) {
                    addFirstTimeActivity(activity1, list, onlyFirstTime);
                }
            }

            idx1++;
        }
        return list;
    }

    private void addIfWorks(ArrayList<Activity> list, Activity activity) {
        if (ActivityMgr.isWorks(activity)) {
            list.add(activity);
        }
    }

    private List<Activity> mergeWorkActivities(List<Activity> srcList, List<Activity> dstList) {
        // Same merge as mergeFirstTimeActivities, but each kept entry must pass isWorks.
        ArrayList<Activity> list = new ArrayList<>();
        if (srcList == null || dstList == null) {
            return null;
        }
        int size1 = srcList.size();
        int size2 = dstList.size();
        int idx1 = 0;
        int idx2 = 0;
        long time1;
        long time2;

        while (idx1 < size1 || idx2 < size2) {
            if (idx2 < size2) {
                if (idx1 >= size1) {
                    addIfWorks(list, dstList.get(idx2));
                    idx2++;
                    continue;
                }

                Activity activity1 = srcList.get(idx1);
                Activity activity2 = dstList.get(idx2);
                if (activity1 == null || activity2 == null) {
                    if (activity1 == null && activity2 != null) {
                        addIfWorks(list, dstList.get(idx2));
                        idx2++;
                        continue;
                    } else if (activity1 == null) {
                        idx1++;
                        continue;
                    } else {
                        if (!containsActivity(activity1, dstList)) {
                            addIfWorks(list, activity1);
                        }
                    }
                } else {
                    time1 = V.getTimestamp(activity1.getActiTime());
                    time2 = V.getTimestamp(activity2.getActiTime());
                    if (time1 > time2) {
                        if (!containsActivity(activity1, dstList)) {
                            addIfWorks(list, activity1);
                        }
                    } else {
                        addIfWorks(list, activity2);
                        idx2++;
                        continue;
                    }
                }
            } else {
                Activity activity1 = srcList.get(idx1);
                if (!containsActivity(activity1, dstList)) {
                    addIfWorks(list, activity1);
                }
            }

            idx1++;
        }
        return list;
    }

    private ActivityContainer peekContainer(long starting) {
        // Looks up without creating, so it never evicts another baby's cache.
        for (ActivityContainer container : containers) {
            if (container.getBid() == starting) {
                return container;
            }
        }
        return null;
    }

    private ActivityContainer removeContainer(long rid) {
        // Takes the baby's container out of the list and returns it; the caller decides whether to
        // empty it.
        if (containers == null || containers.isEmpty()) {
            return null;
        }
        for (int i = 0; i < containers.size(); i++) {
            ActivityContainer container = containers.get(i);
            if (container != null && container.getBid() == rid) {
                return containers.remove(i);
            }
        }
        return null;
    }

    private ActivityContainer getContainer(long starting) {
        // A hit returns without reordering, so eviction drops the oldest-created container rather
        // than the least recently used. Babies A, B, C created in that order give [C, B, A];
        // asking for D removes A and gives [D, C, B]. The evicted container is not emptied here.
        for (ActivityContainer container : containers) {
            if (container.getBid() == starting) {
                return container;
            }
        }

        // 最多缓存3个容器，超出时移除最后一个
        if (containers.size() >= 3) {
            containers.remove(containers.size() - 1);
        }

        ActivityContainer container = new ActivityContainer();
        container.setBid(starting);
        containers.add(0, container);
        return container;
    }

    private int fetchStatis(final long bid, final int year, final int month) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bid", bid);
        // Year and month are sent only when positive; (0, 0) asks for the overall statistics.
        if (year > 0) {
            params.put("year", year);
        }
        if (month > 0) {
            params.put("month", month);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object response) {
                if (code == 0) {
                    // On success the stored statistics for exactly this (bid, year, month) are
                    // replaced, along with their refresh time.
                    ActivityStatisDao.Instance().deleteAll(bid, year, month);
                    RefreshTimeDao.Instance().replaceActivityStatisRefreshTime(bid, year, month, System.currentTimeMillis());
                    ActivityStatisListRes res = (ActivityStatisListRes) response;
                    List<ActivityStatis> list = res != null ? res.getList() : null;
                    ActivityStatisDao.Instance().insert(list, year, month);
                }
            }

            @Override
            public void afterResponse(int requestId, int code, Object response, Bundle bundle) {
                if (code == 0) {
                    ActivityStatisListRes res = (ActivityStatisListRes) response;
                    BabyDataMgr babyDataMgr = BabyDataMgr.getInstance();
                    BabyData updatedBabyData = null;
                    List<ActivityStatis> list = null;
                    if (res != null) {
                        list = res.getList();
                        // Only an overall request (year and month both 0 or less) syncs the baby.
                        // A reply without a baby deletes it locally; otherwise it is stored and a
                        // refresh message is sent after the container update.
                        if (year <= 0 && month <= 0) {
                            //未指定年月时同步宝宝信息
                            updatedBabyData = res.getBaby();
                            if (updatedBabyData == null) {
                                babyDataMgr.deleteBaby(bid);
                            } else {
                                babyDataMgr.insertOrUpdateBaby(updatedBabyData);
                            }
                        }
                    }
                    ActivityContainer container = getContainer(bid);
                    container.cleanStatis(year, month);
                    container.addStatisList(year, month, list);

                    if (updatedBabyData != null) {
                        BTEngine.singleton().getBabyMgr().sendRefreshMsgSingleBaby(updatedBabyData);
                    }
                }

                bundle.putLong("bid", bid);
                bundle.putInt("year", year);
                bundle.putInt("month", month);
            }
        };
        return this.mRPCClient.runGetHttps("/acti/statis/get", params,
                ActivityStatisListRes.class, listener, null);
    }

    public int requestActivityInfo(long bid, final long actid, String secret) {
        // On success the shared activity replaces the config's selected object, so findActivity
        // and updateActivity see it.
        HashMap<String, Object> params = new HashMap<>();
        params.put("actid", actid);
        params.put("bid", bid);
        params.put("secret", secret);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object response) {
            }

            @Override
            public void afterResponse(int requestId, int code, Object response, Bundle bundle) {
                if (code == 0) {
                    ActivitySharedRes res = (ActivitySharedRes) response;
                    if (res != null) {
                        //替换选择的活动
                        BTEngine.singleton().getConfig().setSelObject(res.getActivity());
                    }
                }
            }
        };
        return mRPCClient.runGetHttps("/acti/info/get/shared", params,
                ActivitySharedRes.class, listener, null);
    }

    public int requestActivitySearchList(long bid, boolean update, int local) {
        // Uses scope "baby" with year and month 0; update chooses a refresh or a page past the
        // cache, and local is used as the media type.
        return fetchActivityList(bid, "baby", 0, 0, update, local);
    }



    private static MMKV mmkvStore;

    private int fetchActivityList(final long bid, final String scope, final int year, final int month,
            boolean isFetchLatest, final int type) {

        // Builds one /acti/get page for a scope ("firsttime", "babyLiked" or any other value as a
        // normal timeline) and a year, month and type. onResponse rewrites the matching database
        // range and afterResponse the container.
        HashMap<String, Object> params = new HashMap<>();
        params.put("scope", scope);
        params.put("bid", bid);
        params.put("count", 20);
        // Type 8 asks the server for text-only posts.
        if (type == 8) {
            params.put("onlyText", true);
        }
        Long startTime = null;
        Long endTime = null;
        // The pair (300012, 29) takes the window DateUtils returns for (0, 0); any other pair
        // takes the window of that year and month.
        if (year == 300012 && month == 29) {
            endTime = DateUtils.getMonthEndTimeForLong(0, 0);
            startTime = DateUtils.getMonthStartTimeForLong(0, 0);
        } else {
            endTime = DateUtils.getMonthEndTimeForLong(year, month);
            startTime = DateUtils.getMonthStartTimeForLong(year, month);

        }
        // When loading more, the request ends 1 ms before the oldest cached activity, so that
        // activity is not returned again. With nothing cached the call becomes a refresh. The
        // oldest cached entry must have a time.
        if (!isFetchLatest) {
            ActivityContainer container = getContainer(bid);
            List<Activity> lsArray = null;
            if ("firsttime".equals(scope)) {
                lsArray = container.getFirstTimeList();
            } else if ("babyLiked".equals(scope)) {
                lsArray = getFavActivityList(bid);
            } else {
                lsArray = container.getActivityList(year, month, type);
            }
            if (lsArray == null || lsArray.size() <= 0) {
                // fetch all
                isFetchLatest = true;
            } else {
                Activity firstTimeInfo = lsArray.get(lsArray.size() - 1);
                endTime = firstTimeInfo.getActiTime().getTime() - 1;
            }
        }

        long parentEndTime = 0L;
        long parentStartTime = 0L;
        if (endTime != null) {
            params.put("end", endTime);
            parentEndTime = endTime;
        }
        if (startTime != null) {
            params.put("start", startTime);
            parentStartTime = startTime;
        }
        // Media flags come from the bits of type: type 3 sends hasPhoto true, hasVideo true and
        // hasAudio false. Type 7 and the firsttime scope send none of the three.
        if (!"firsttime".equals(scope) && type != 7) {
            if ((type & 1) == 1) {
                params.put("hasPhoto", true);
            } else {
                params.put("hasPhoto", false);
            }
            if ((type & 2) == 2) {
                params.put("hasVideo", true);
            } else {
                params.put("hasVideo", false);
            }
            if ((type & 4) == 4) {
                params.put("hasAudio", true);
            } else {
                params.put("hasAudio", false);
            }
        }
        
        final boolean refresh = isFetchLatest;
        final long finalParentEndTimeForLong = parentEndTime;
        final long finalParentStartTimeForLong = parentStartTime;
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int responseId, int rc, Object data) {
                // Upload counters are refreshed on every reply, successful or not.
                checkActivityLocalState(bid);
                if (rc == 0) {

                    if (refresh) {
                        if ("firsttime".equals(scope)) {
                            // request on first time
                            RefreshTimeDao.Instance().replaceFirstTimeRefreshTime(bid, System.currentTimeMillis());
                        } else if ("babyLiked".equals(scope)) {
                            // request on fav
                            RefreshTimeDao.Instance().replaceFavRefreshTime(bid, year, month, type, System.currentTimeMillis());
                        } else {
                            // request on activity
                            RefreshTimeDao.Instance().replaceActivityRefreshTime(bid, year, month, type, System.currentTimeMillis());
                        }
                    }

                    ActivityListRes res = (ActivityListRes) data;
                    List<Activity> activities = null;
                    if (res != null) {
                        activities = res.getList();
                        markLocalUploadState(activities, bid);
                    }

                    // A full page of 20 starts the replaced range at the oldest returned activity,
                    // because older rows were not covered; a shorter page replaces back to the
                    // window start. With 20 results whose oldest is at time T, stored rows from T
                    // to the window end are replaced.
                    try {
                        long startTime = finalParentStartTimeForLong;
                        if (activities != null && activities.size() >= 20) {
                            Activity lastActivity = activities.get(activities.size() - 1);
                            startTime = lastActivity.getActiTime().getTime();
                        }
                        if ("firsttime".equals(scope)) {
                            // request on first time
                            ActivityDao.Instance().replaceFirstTime(bid, activities, startTime, finalParentEndTimeForLong);
                        } else if ("babyLiked".equals(scope)) {
                            // request on fav
                            ActivityDao.Instance().replaceFavActivity(bid, activities, startTime, finalParentEndTimeForLong);
                            FavorFileDao.Instance().replace(bid, activities, startTime, finalParentEndTimeForLong);
                        } else {
                            // request on activity
                            ActivityDao.Instance().replace(bid, activities, startTime, finalParentEndTimeForLong, type);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void afterResponse(int responseId, int rc, Object data, Bundle bundle) {
                if (rc == 0) {

                    ActivityContainer container = getContainer(bid);
                    ActivityListRes res = (ActivityListRes) data;
                    List<Activity> activities = res.getList();
                    // For first-time posts a refresh drops the cached list and merges in local
                    // posts that pass isFirstTime. Fewer than 20 results, or none, mark the end of
                    // the cloud list.
                    if ("firsttime".equals(scope)) {
                        // request on first time
                        if (refresh) {
                            container.removeFirstTimeList();
                            List<Activity> localActivities = ActivityDao.Instance().queryActivityList(bid, false, type, null);
                            activities = mergeFirstTimeActivities(activities, localActivities, true);
                        }
                        boolean over = false;
                        if (activities == null) {
                            over = true;
                        } else {
                            over = activities.size() < 20;
                        }
                        container.setMoreFirstTimeOnCloudFlag(!over);
                        container.addFirstTimeList(activities);
                    } else if ("babyLiked".equals(scope)) {
                        // A refresh empties the favorite items and rebuilds them from the reply; a
                        // load-more appends to them. Each returned activity also updates the
                        // container's copy.
                        if (refresh) {
                            if (favorItems == null) {
                                favorItems = new ArrayList<>();
                            } else {
                                favorItems.clear();
                            }
                        } else if (favorItems == null) {
                            favorItems = new ArrayList<>();
                        }
                        int acsize = activities != null ? activities.size() : 0;
                        for (int i = 0; i < acsize; i++) {
                            Activity activity = activities.get(i);
                            if (activity != null) {
                                container.updateActivity(activity);
                                List<FavorFileDao.FavorItem> tempItems = convertActivityToFavorItem(activity);
                                if (tempItems != null) {
                                    favorItems.addAll(tempItems);
                                }
                            }
                        }
                        boolean over = acsize < 20;
                        container.setMoreActivityOnCloudFlag(year, month, type, !over);
                        container.addActivityList(year, month, type, activities);
                    } else {
                        // request on activity
                        int size = 0;
                        // A refresh empties this (year, month, type) bucket. For (0, 0) it merges
                        // in local posts, which can push the size past 20, and more-on-cloud
                        // follows the merged size.
                        if (refresh) {
                            container.cleanActivity(year, month, type);
                            if (year == 0 && month == 0) {
                                List<Activity> localActivities = ActivityDao.Instance().queryActivityList(bid, false, type, null);
                                activities = mergeFirstTimeActivities(activities, localActivities, false);
                            }
                        }
                        if (activities != null) {
                            size = activities.size();
                        }
                        boolean over = size < 20;
                        container.setMoreActivityOnCloudFlag(year, month, type, !over);
                        container.addActivityList(year, month, type, activities);
                    }
                }
                bundle.putLong("bid", bid);
                bundle.putBoolean("refresh", refresh);
                bundle.putInt("year", year);
                bundle.putInt("month", month);
                bundle.putInt("count", 20);

            }
        };
        // Offline, and only when loading more, the page is served from the database using the
        // request's own parameters, wrapped as a rc 0 reply with HTTP 200. A null database result
        // falls through to the normal path.
        CacheRequestInterceptor interceptor = new CacheRequestInterceptor() {
            @Override
            public Response2 intercept(Request2 request) throws Exception {
                if (!BTNetWorkUtils.networkIsAvailable(BTEngine.singleton().getContext()) && !refresh && request != null) {
                    Response2 response2 = null;
                    ArrayMap<String, Object> mapParam = request.getParams();
                    if (mapParam != null) {
                        ArrayList<Activity> list = ActivityDao.Instance().queryActivityList(mapParam);
                        if (list != null) {
                            ActivityListRes res = new ActivityListRes();
                            res.setRc(0);
                            res.setList(list);
                            response2 = new Response2();
                            response2.setHttpCode(200);
                            response2.setOther(res);
                            return response2;
                        }
                    }
                }
                return super.intercept(request);
            }
        };
        // Each offline attempt is logged for the timeline page before the request is made.
        if (!BTNetWorkUtils.networkIsAvailable(BTEngine.singleton().getContext())) {
            AliAnalytics.logTimeLineV3(Utils.getTopActPageName(), "timeline_offline_1", null, null);
        }
        return (mRPCClient.runGetHttps("/acti/get", params,
                ActivityListRes.class, listener, interceptor));
    }

    private void markLocalUploadState(List<Activity> list, long bid) {
        // Activities the DAO lists as last-run uploads get -1, and those it lists as last uploads
        // get -2. The -2 pass runs second, so an id in both lists ends at -2, and only the first
        // match per id changes.
        if (null != list) {
            List<Long> lastRunUploadIds = ActivityDao.Instance().queryLastRunUploadActivityIds(bid);
            if (ArrayUtils.isNotEmpty(lastRunUploadIds)) {
                for (int i = 0; i < lastRunUploadIds.size(); i++) {
                    if (null != lastRunUploadIds.get(i)) {
                        long lastUploadActId = lastRunUploadIds.get(i);
                        for (int j = 0; j < list.size(); j++) {
                            if (null != list.get(j) && null != list.get(j).getActid() && lastUploadActId == list.get(j).getActid().longValue()) {
                                list.get(j).setLocal(-1);
                                break;
                            }
                        }
                    }
                }
            }
            List<Long> lastUploadIds = ActivityDao.Instance().queryLastUploadActivityIds(bid);
            if(ArrayUtils.isNotEmpty(lastUploadIds)){
                for(int i=0;i<lastUploadIds.size();i++){
                    if(null != lastUploadIds.get(i)){
                        long lastUploadActId = lastUploadIds.get(i);
                        for (int j = 0; j < list.size(); j++) {
                            if (null != list.get(j) && null != list.get(j).getActid() && lastUploadActId == list.get(j).getActid().longValue()) {
                                list.get(j).setLocal(-2);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    public List<FavorFileDao.FavorItem> convertActivityToFavorItem(Activity activity) {
        // likeItems holds a JSON list of item ids. Each photo or video item whose id is listed
        // becomes one FavorItem with the activity's id, baby id and time. For likeItems [11, 12],
        // where 11 is a photo and 12 an audio item, one FavorItem for 11 is returned. No match, or
        // unparseable JSON, returns null.
        List<FavorFileDao.FavorItem> favorItems = null;
        if (activity != null && !TextUtils.isEmpty(activity.getLikeItems())) {
            long actId = 0L;
            long bid = 0L;
            long date = 0;
            if (activity.getActid() != null) {
                actId = activity.getActid();
            }
            if (activity.getBID() != null) {
                bid = activity.getBID();
            }
            if (activity.getActiTime() != null) {
                date = activity.getActiTime().getTime();
            }
            List<Long> favorIds = null;   //网络中有可能出现此数据解析异常
            try {
                Type type = new TypeToken<List<Long>>() {
                }.getType();
                Gson gson = GsonUtil.createGson();
                favorIds = gson.fromJson(activity.getLikeItems(), type);
            } catch (Exception e) {
                e.printStackTrace();
            }
            List<ActivityItem> activityItems = activity.getItemList();
            if (activityItems != null && !activityItems.isEmpty()) {
                ActivityItem activityItem;
                for (int i = 0; i < activityItems.size(); i++) {
                    activityItem = activityItems.get(i);
                    if (activityItem != null && activityItem.getItemid() != null
                            && activityItem.getType() != null) {
                        if (containsItemId(favorIds, activityItem.getItemid())) {
                            if (activityItem.getType() == 0
                                    || activityItem.getType() == 1) {
                                FavorFileDao.FavorItem item = new FavorFileDao.FavorItem();
                                item.actId = actId;
                                item.bid = bid;
                                item.actiTime = date;
                                item.itemId = activityItem.getItemid();
                                if (favorItems == null) {
                                    favorItems = new ArrayList<>();
                                }
                                favorItems.add(item);
                            }
                        }
                    }
                }
            }
        }
        return favorItems;
    }

    private boolean containsItemId(List<Long> favorIds, long itemId) {
        // Compares by value after unboxing; null entries are skipped.
        if (favorIds != null && !favorIds.isEmpty()) {
            for (int i = 0; i < favorIds.size(); i++) {
                if (favorIds.get(i) != null && favorIds.get(i) == itemId) {
                    return true;
                }
            }
        }
        return false;
    }

    public void addFavorFiles(long bid, long actid, long itemid, long date) {
        // The server add and then the stored row: onResponse updates the row for this item and
        // inserts one when nothing was updated.
        HashMap<String, Object> params = new HashMap<>();
        params.put("bid", bid);
        params.put("actid", actid);
        params.put("itemid", itemid);
        CloudCommand.OnResponseListener l = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int responseId, int rc, Object data) {
                if (rc == 0) {
                    FavorFileDao.FavorItem item = new FavorFileDao.FavorItem();
                    item.actId = actid;
                    item.bid = bid;
                    item.itemId = itemid;
                    item.actiTime = date;
                    int count = FavorFileDao.Instance().update(item);
                    if (count <= 0) {
                        FavorFileDao.Instance().insert(item);
                    }

                }
            }

            @Override
            public void afterResponse(int responseId, int rc, Object data, Bundle bundle) {
                if (rc == 0) {

                    // A new item is inserted before the first one with an older time, which keeps
                    // the list newest first. Times [50, 30, 10] plus 40 give [50, 40, 30, 10], and
                    // a time older than all is appended. A known item only gets its new time.
                    FavorFileDao.FavorItem em = findFavorItem(favorItems, bid, actid, itemid);
                    if (em == null) {
                        if (favorItems == null) {
                            favorItems = new ArrayList<>();
                        }
                        em = new FavorFileDao.FavorItem();
                        em.actId = actid;
                        em.bid = bid;
                        em.itemId = itemid;
                        em.actiTime = date;

                        boolean tag = false;
                        for (int i = 0; i < favorItems.size(); i++) {
                            FavorFileDao.FavorItem item = favorItems.get(i);
                            if (item != null && date > item.actiTime) {
                                tag = true;
                                favorItems.add(i, em);
                                break;
                            }
                        }
                        if (!tag) {
                            favorItems.add(em);
                        }
                    } else {
                        em.actiTime = date;
                    }
                }

                bundle.putLong("bid", bid);
                bundle.putLong("actid", actid);
                bundle.putLong("itemid", itemid);
            }

        };
        mRPCClient.runPostHttps("/acti/item/like/add",
                params, null,
                CommonRes.class, l);

    }

    public void deleteFavorFiles(long bid, long actid, long itemid) {
        // The stored row is deleted on success in onResponse; afterResponse then updates memory
        // and the activity.
        HashMap<String, Object> params = new HashMap<>();
        params.put("bid", bid);
        params.put("actid", actid);
        params.put("itemid", itemid);
        CloudCommand.OnResponseListener l = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int responseId, int rc, Object data) {
                if (rc == 0) {
                    FavorFileDao.Instance().delete(bid, actid, itemid);
                }
            }

            @Override
            public void afterResponse(int responseId, int rc, Object data, Bundle bundle) {
                if (rc == 0) {

                    // The item leaves the favorite list, then its id leaves the activity's
                    // likeItems JSON.
                    removeFavorItem(bid, actid, itemid);

                    Activity activity = findActivity(bid, actid);
                    if (activity != null) {
                        boolean isDelete = false;

                        List<Long> ids = null;   //网络中有可能出现此数据解析异常
                        try {
                            Type type = new TypeToken<List<Long>>() {
                            }.getType();
                            Gson gson = GsonUtil.createGson();
                            ids = gson.fromJson(activity.getLikeItems(), type);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Only the first occurrence is removed, and the JSON is written back and
                        // saved only when an id was found.
                        if (ids != null) {
                            for (int i = 0; i < ids.size(); i++) {
                                Long id = ids.get(i);
                                if (id != null && id == itemid) {
                                    ids.remove(i);
                                    isDelete = true;
                                    break;
                                }
                            }
                        }
                        if (isDelete) {
                            Gson gson = GsonUtil.createGson();
                            String idsVal = gson.toJson(ids);
                            activity.setLikeItems(idsVal);
                            ActivityDao.Instance().update(activity);
                        }
                    }
                }
                bundle.putLong("bid", bid);
                bundle.putLong("actid", actid);
                bundle.putLong("itemid", itemid);
            }
        };
        mRPCClient.runPostHttps("/acti/item/like/del",
                params, null,
                CommonRes.class, l);
    }

    public int requestActivityViewRanges(long bid, long uid) {
        // Only bid is sent; uid is used just to key the stored and cached ranges.
        HashMap<String, Object> params = new HashMap<>();
        params.put("bid", bid);
        CloudCommand.OnResponseListener l = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int responseId, int rc, Object data) {
                if (rc == 0) {
                    // The stored ranges of this bid and uid are removed before the insert. If the
                    // response body is null, none are left for them.
                    List<ActivityViewRange> oldRanges = ActivityPrivacyDao.Instance().queryRanges(bid, uid);
                    if (oldRanges != null) {
                        for (ActivityViewRange oldRange : oldRanges) {
                            if (oldRange != null) {
                                ActivityPrivacyDao.Instance().delete(bid, uid, V.tl(oldRange.getId()));
                            }
                        }
                    }
                    ActivityViewRangeListRes res = (ActivityViewRangeListRes) data;
                    if (res != null) {
                        List<ActivityViewRange> records = withDefaultRanges(res.getViewRangeList(), bid, uid);
                        ActivityPrivacyDao.Instance().insertList(records);
                    }
                } else {
                    // On failure the three default ranges are stored only when nothing is stored
                    // yet, so a later read always finds the defaults.
                    List<ActivityViewRange> records = ActivityPrivacyDao.Instance().queryRanges(bid, uid);
                    if (records == null || records.isEmpty()) {
                        records = withDefaultRanges(new ArrayList<ActivityViewRange>(), bid, uid);
                        ActivityPrivacyDao.Instance().insertList(records);
                    }
                }
            }

            @Override
            public void afterResponse(int responseId, int rc, Object data, Bundle bundle) {
                // The cache entry is rebuilt from the reply with the defaults added, mirroring
                // what onResponse stored.
                if (rc == 0) {

                    ActivityViewRangeListRes res = (ActivityViewRangeListRes) data;
                    if (res != null) {
                        if (viewRangeCache == null) {
                            viewRangeCache = new ArrayMap<>();
                        }
                        String key = createRangeKey(uid, bid);
                        viewRangeCache.remove(key);
                        List<ActivityViewRange> records = withDefaultRanges(res.getViewRangeList(), bid, uid);
                        viewRangeCache.put(key, records);

                    }
                } else {

                    // On failure getActivityViewRanges may load from the database and cache the
                    // result; only an empty or null list is replaced by the defaults.
                    List<ActivityViewRange> records = getActivityViewRanges(uid, bid);
                    if (records == null || records.isEmpty()) {
                        if (viewRangeCache == null) {
                            viewRangeCache = new ArrayMap<>();
                        }

                        String key = createRangeKey(uid, bid);
                        viewRangeCache.remove(key);
                        records = withDefaultRanges(new ArrayList<ActivityViewRange>(), bid, uid);
                        viewRangeCache.put(key, records);
                    }
                }
            }

        };
        return mRPCClient.runGetHttps("/acti/view/range/get", params, ActivityViewRangeListRes.class, l, null);
    }

    public int requestDeleteActivityViewRange(final long bid, final long uid, final long id) {
        // Only the range id is sent. On success the range is removed from the database and then
        // from the memory cache for this uid and bid.
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", id);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int responseId, int rc, Object data) {
                if (rc == 0) {
                    ActivityPrivacyDao.Instance().delete(bid, uid, id);
                }
            }

            @Override
            public void afterResponse(int responseId, int rc, Object data, Bundle bundle) {
                if (rc == 0) {
                    // remove from mem cache
                    removeViewRange(uid, bid, id);
                }
                bundle.putLong("bid", bid);
                bundle.putLong("item_id", id);
            }
        };
        return mRPCClient.runPostHttps("/acti/view/range/delete", params, null, CommentRes.class, listener);
    }




    public int requestUpdateActivityViewRange(final ActivityViewRange viewRange) {
        // A null range returns 0 without a request. On success the server's copy is stored in the
        // database and replaces the cached entry.
        if (viewRange == null) {
            return 0;
        }

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int res, Object o) {
                if (res == 0) {
                    ActivityViewRangeRes viewRangeRes = (ActivityViewRangeRes) o;
                    if (viewRangeRes != null && viewRangeRes.getRange() != null) {
                        ActivityPrivacyDao.Instance().update(viewRangeRes.getRange());
                    }
                }
            }

            @Override
            public void afterResponse(int reqId, int res, Object o, Bundle bundle) {
                boolean name = false;
                boolean ids = false;
                ActivityViewRange s = null;
                if (res == 0) {
                    ActivityViewRangeRes viewRangeRes = (ActivityViewRangeRes) o;
                    if (viewRangeRes != null && viewRangeRes.getRange() != null) {
                        long uid = V.toLong(viewRange.getUid());
                        long bid = V.toLong(viewRange.getBid());
                        long id = V.toLong(viewRange.getId());
                        ActivityViewRange ov = getActivityViewRange(uid, bid, id);
                        s = viewRangeRes.getRange();
                        String nn = "";
                        List<Long> nlong = null;
                        String on = "";
                        List<Long> olong = null;
                        if (ov != null) {
                            on = ov.getName();
                            olong = ov.getUidList();
                        }
                        if (s != null) {
                            nn = s.getName();
                            nlong = s.getUidList();
                        }
                        // name is true when the new name is non-empty and differs from the cached
                        // one.
                        if (!TextUtils.isEmpty(nn) && !nn.equals(on)) {
                            name = true;
                        }

                        // ids is true when one uid list is empty and the other is not, when the
                        // sizes differ, or when the sorted lists differ. Old [3, 1] and new [1, 3]
                        // sort equal, so ids is false. The sort is done in place on both lists.
                        if (ArrayUtils.isEmpty(olong)) {
                            if (ArrayUtils.isNotEmpty(nlong))
                                ids = true;
                        } else {
                            if (ArrayUtils.isEmpty(nlong) || olong.size() != nlong.size())
                                ids = true;
                            else {
                                Collections.sort(olong);
                                Collections.sort(nlong);
                                for (int i = 0; i < olong.size(); i++) {
                                    if (!olong.get(i).equals(nlong.get(i))) {
                                        ids = true;
                                        break;
                                    }
                                }
                            }
                        }
                        // The cached entry is replaced only if it exists, so a range not cached
                        // yet is not added here.
                        replaceViewRange(s);
                    }
                }
                if (s != null) {
                    bundle.putLong("bid", s.getBid());
                    bundle.putLong("item_id", s.getId());
                }
                bundle.putBoolean("name", name);
                bundle.putBoolean("ids", ids);
            }
        };
        return mRPCClient.runPostHttps("/acti/view/range/update",
                null, viewRange, ActivityViewRangeRes.class, listener);
    }


    public int requestAddActivityViewRange(final ActivityViewRange viewRange, final boolean cancelVisible) {
        // A null range returns 0 without a request.
        if (viewRange == null) {
            return 0;
        }

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int res, Object o) {
                if (res == 0) {
                    ActivityViewRangeRes viewRangeRes = (ActivityViewRangeRes) o;
                    if (viewRangeRes != null && viewRangeRes.getRange() != null) {
                        ActivityViewRange arr = viewRangeRes.getRange();
                        // With cancelVisible set, the reply only clears the baby's visibility
                        // setting in the config; the range is not stored or cached.
                        if (cancelVisible) {
                            if (arr.getBid() != null) {
                                BTEngine.singleton().getConfig().removeActVisibleByBID(arr.getBid());
                            }
                        } else {
                            long bid = viewRange.getBid() != null ? viewRange.getBid() : 0;
                            long uid = viewRange.getUid() != null ? viewRange.getUid() : 0;
                            // The selection entry (-1002) is deleted, the new range inserted, and
                            // a fresh selection entry inserted after it.
                            ActivityPrivacyDao.Instance().delete(bid, uid,
                                    -1002L);
                            ActivityPrivacyDao.Instance().insert(arr);
                            ActivityViewRange tmpViewRange = createSelectRange(bid, uid);
                            ActivityPrivacyDao.Instance().insert(tmpViewRange);
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int reqId, int res, Object o, Bundle bundle) {
                ActivityViewRange r = null;
                // The cache gets the new range just before its last entry, through addViewRange.
                if (res == 0 && !cancelVisible) {
                    ActivityViewRangeRes viewRangeRes = (ActivityViewRangeRes) o;
                    if (viewRangeRes != null && viewRangeRes.getRange() != null) {
                        r = viewRangeRes.getRange();
                        addViewRange(r);
                    }
                }
                if (r != null) {
                    bundle.putLong("bid", r.getBid());
                    bundle.putLong("item_id", r.getId());
                }
            }
        };
        return mRPCClient.runPostHttps("/acti/view/range/add",
                null, viewRange, ActivityViewRangeRes.class, listener);
    }

    // Puts the built-in public and private ranges in front and the custom selection range at the end.
    private List<ActivityViewRange> withDefaultRanges(List<ActivityViewRange> ranges,
                                                      long bid, long uid) {
        // Null entries are dropped. Server ranges [A, B] give [public -1000, private -1001, A, B,
        // selection -1002]. The private entry's uid list holds only the current user's uid, and
        // the other two lists are empty. A null input gives only the three defaults.
        if (ranges == null) {
            ranges = new ArrayList<ActivityViewRange>();
        }
        List<ActivityViewRange> ret = new ArrayList<ActivityViewRange>(ranges.size());
        for (ActivityViewRange range : ranges) {
            if (range == null)
                continue;
            ret.add(range);
        }

        List<Long> uids = new ArrayList<Long>(1);
        uids.add(BTEngine.singleton().getUserMgr().getUID());
        ActivityViewRange r = new ActivityViewRange();
        r.setId(-1001L);
        r.setBid(bid);
        r.setUid(uid);
        r.setUidList(uids);
        r.setName(context.getResources().getString(R.string.str_add_new_privacy_privacy));
        ret.add(0, r);

        uids = new ArrayList<Long>(0);
        r = new ActivityViewRange();
        r.setId(-1000L);
        r.setBid(bid);
        r.setUid(uid);
        r.setUidList(uids);
        r.setName(context.getResources().getString(R.string.str_add_new_privacy_public));
        ret.add(0, r);

        uids = new ArrayList<Long>(0);
        r = new ActivityViewRange();
        r.setId(-1002L);
        r.setBid(bid);
        r.setUid(uid);
        r.setUidList(uids);
        r.setName(context.getResources().getString(R.string.str_add_new_privacy_select));
        ret.add(r);
        return ret;
    }

    private ActivityViewRange createSelectRange(long bid, long uid) {
        // Builds the same -1002 selection entry that withDefaultRanges appends, for re-insertion
        // after an add.
        List<Long> uids = new ArrayList<Long>(0);
        ActivityViewRange r = new ActivityViewRange();
        r.setId(-1002L);
        r.setBid(bid);
        r.setUid(uid);
        r.setUidList(uids);
        r.setName(context.getResources().getString(R.string.str_add_new_privacy_select));
        return r;
    }

    public static boolean isLocal(Activity event) {
        // A positive state means local. Null, 0 and negative values, such as the -1 and -2 set by
        // markLocalUploadState and resetUploadState, are not local.
        if (event != null) {
            Integer local = event.getLocal();
            if (local != null && local > 0) {
                return true;
            }
        }
        return false;
    }

    public static boolean isEdit(Activity event) {
        // Returns true only for an isEdit value of exactly 0; null and any other value give false.
        if (event != null) {
            Integer isEdit = event.getIsEdit();
            if (isEdit != null && isEdit == 0) {
                return true;
            }
        }
        return false;
    }

    public static boolean isLocal(ActivityItem item) {
        // The item must be non-null; a positive local value marks it as not yet uploaded.
        Integer local = item.getLocal();
        return local != null && local > 0;
    }

    public static boolean isFirstTime(Activity event) {
        // Only type 7 items are parsed, as FirstTimeData. The first whose description starts with
        // the localized first-time string makes the activity count.
        if (event == null) return false;
        List<ActivityItem> items = event.getItemList();
        if (items != null) {
            String firstTimeStr = "";
            try {
                firstTimeStr = BTEngine.singleton().getContext().getResources()
                        .getString(R.string.str_add_new_first_time);
            } catch (Exception e) {
                e.printStackTrace();
            }
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getType() != null
                        && items.get(i).getType() == 7) {
                    FirstTimeData data = GsonUtil.createGson().fromJson(items.get(i).getData(),
                            FirstTimeData.class);
                    if (data != null && !TextUtils.isEmpty(data.getDes()) &&
                            data.getDes().startsWith(firstTimeStr)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean isWorks(Activity event) {
        // Only type 9 items are parsed, as TagData. The first whose name starts with the localized
        // works string makes the activity count.
        if (event == null) return false;
        List<ActivityItem> items = event.getItemList();
        if (items != null) {
            String worksStr = "";
            try {
                worksStr = BTEngine.singleton().getContext().getResources()
                        .getString(R.string.str_add_new_works);
            } catch (Exception e) {
                e.printStackTrace();
            }
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getType() != null
                        && items.get(i).getType() == 9) {
                    TagData data = GsonUtil.createGson().fromJson(items.get(i).getData(),
                            TagData.class);
                    if (data != null && !TextUtils.isEmpty(data.getName()) &&
                            data.getName().startsWith(worksStr)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static boolean removeWorksTag(Activity event) {
        // Scans from the end and removes only the last matching tag item, changing the item list
        // in place; nothing is written to the database here. It returns false when the works
        // string cannot be read.
        if (event == null) return false;
        String worksStr = "";
        try {
            worksStr = BTEngine.singleton().getContext().getResources()
                    .getString(R.string.str_add_new_works);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(worksStr)) return false;
        List<ActivityItem> items = event.getItemList();
        if (ArrayUtils.isNotEmpty(items)) {
            for (int i = items.size() - 1; i >= 0; i--) {
                ActivityItem item = items.get(i);
                if (item != null && item.getType() != null &&
                        item.getType() == 9) {
                    TagData data = GsonUtil.createGson().fromJson(items.get(i).getData(),
                            TagData.class);
                    if (data != null && !TextUtils.isEmpty(data.getName()) &&
                            data.getName().startsWith(worksStr)) {
                        items.remove(item);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public ActivityContainer getActivityContainer(long babyId) {
        // Unlike peekContainer, this creates a container and may evict the oldest one.
        return getContainer(babyId);
    }

    public boolean isFavor(long bid, long actId, long itemId) {
        // Loads favorite items synchronously from the database when none are loaded yet, which can
        // block the caller.
        if (favorItems == null) {
            favorItems = FavorFileDao.Instance().queryAllItems();
        }
        FavorFileDao.FavorItem item = findFavorItem(favorItems, bid, actId, itemId);
        return item != null;
    }

    private List<FavorFileDao.FavorItem> getFavorItems(long bid) {
        // Keeps one item per (bid, actId), so an activity with several liked items shows up once
        // in getFavActivityList.
        List<FavorFileDao.FavorItem> ret = null;
        if (favorItems != null) {
            for (int i = 0; i < favorItems.size(); i++) {
                FavorFileDao.FavorItem item = favorItems.get(i);
                if (item != null && item.bid == bid) {
                    if (ret == null) {
                        ret = new ArrayList<>();
                    }
                    if (!containsFavorItem(ret, item)) {
                        ret.add(item);
                    }
                }
            }
        }
        return ret;
    }

    private boolean containsFavorItem(List<FavorFileDao.FavorItem> items, FavorFileDao.FavorItem item) {
        if (items == null || items.isEmpty() || item == null)
            return false;
        for (int i = 0; i < items.size(); i++) {
            FavorFileDao.FavorItem result = items.get(i);
            if (result != null && result.bid == item.bid && result.actId == item.actId) {
                return true;
            }
        }
        return false;
    }

    public List<Long> getLikeIds(long bid, long actId) {
        // Collects every liked item id of one activity from the in-memory list, or returns null
        // when there is none.
        List<Long> ret = null;
        if (favorItems != null) {
            for (int i = 0; i < favorItems.size(); i++) {
                FavorFileDao.FavorItem item = favorItems.get(i);
                if (item != null && item.bid == bid && item.actId == actId) {
                    if (ret == null) {
                        ret = new ArrayList<>();
                    }
                    ret.add(item.itemId);
                }
            }
        }
        return ret;
    }

    private FavorFileDao.FavorItem findFavorItem(List<FavorFileDao.FavorItem> items, long bid, long actId,
                                                 long itemId) {
        // With an empty or null list the lookup falls back to the activity's likeItems JSON. A
        // missing activity throws inside the try and ends as no match. An id that is listed and
        // also present in the item list gives a new FavorItem.
        FavorFileDao.FavorItem ret = null;
        if (items != null && !items.isEmpty()) {
            for (int i = 0; i < items.size(); i++) {
                FavorFileDao.FavorItem item = items.get(i);
                if (item != null && item.bid == bid &&
                        item.actId == actId && item.itemId == itemId) {
                    ret = item;
                    break;
                }
            }
        } else {
            List<Long> likeLongs = null;
            Activity act = findActivity(bid, actId);
            try {
                Type type = new TypeToken<List<Long>>() {}.getType();
                likeLongs = GsonUtil.createGson().fromJson(act.getLikeItems(), type);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (containsItemId(likeLongs, itemId)) {
                if (Utils.getActiItem(act.getItemList(), itemId) != null) {
                    ret = new FavorFileDao.FavorItem();
                    ret.actId = actId;
                    ret.bid = bid;
                    ret.actiTime = act.getActiTime() != null ? act.getActiTime().getTime() : 0;
                    ret.itemId = itemId;
                }
            }
        }
        return ret;
    }

    private void removeFavorItem(long bid, long actId, long itemId) {
        // Removes only the first matching entry.
        if (favorItems == null || favorItems.isEmpty())
            return;
        for (int i = 0; i < favorItems.size(); i++) {
            FavorFileDao.FavorItem item = favorItems.get(i);
            if (item != null && item.bid == bid && item.actId == actId && item.itemId == itemId) {
                favorItems.remove(i);
                break;
            }
        }
    }

    public void deleteActivityByBid(long bid) {
        // Deletes the baby's cloud rows from the database, then empties and removes its container.
        // Local activities of the baby are left in the database.
        ActivityDao.Instance().deleteAllCloudActivity(bid);
        if (containers != null) {
            for (int i = 0; i < containers.size(); i++) {
                ActivityContainer container = containers.get(i);
                if (container != null && container.getBid() != null
                        && container.getBid() == bid) {
                    container.cleanAll();
                    try {
                        containers.remove(i);
                    } catch (Exception e) {
                    }
                    break;
                }
            }
        }
    }

    // Photos in the media statistics plus those in newer cached activities.
    public int getPhotoNum(long bid) {
        // The first statistic whose year segment is not 3000 sets the boundary month, and skipped
        // entries before it add no photos. After that, every entry's photo number is added.
        int photoNum = 0;
        int tmpDate_year = -1;
        int tmpDate_month = -1;
        List<ActivityStatis> statisList = getMediaStatisList(bid, true,
                false);
        if (statisList != null) {
            for (ActivityStatis statis : statisList) {
                if (statis == null)
                    continue;
                if (tmpDate_year < 0 && tmpDate_month < 0) {
                    int[] date = Utils.getDateSegment(statis.getDate());
                    if (date[0] == 3000) {
                        continue;
                    }
                    tmpDate_year = date[0];
                    tmpDate_month = date[1];
                }
                photoNum += (statis.getPhotoNum() == null) ? 0 : statis.getPhotoNum();
            }
        }
        // Cached activities newer than the boundary month add their photo items. The loop stops at
        // the first one that is not newer, since the list is read newest first.
        List<Activity> listCacheTmp = getActivityList(bid, 0, 0);
        for (Activity act : listCacheTmp) {
            if (act == null) {
                continue;
            }
            int act_month = BTDateUtils.getMonth(act.getActiTime()) - 1;
            int act_year = BTDateUtils.getYear(act.getActiTime());
            if (act_year > tmpDate_year || (act_year == tmpDate_year && act_month > tmpDate_month)) {
                photoNum += Utils.getActiItemCount(act.getItemList(), 0);
            } else {
                break;
            }
        }
        return photoNum;
    }

    public void removeActivitiesInCache(long bid) {
        // Only the memory cache is removed; database rows stay.
        ActivityContainer container = removeContainer(bid);
        if (container != null) {
            container.cleanAll();
        }
    }

    public void removeActivitiesInDbAndCancelUpload(long bid) {
        // Each local activity of the baby goes through the uploader's edit request, the same call
        // requestEditLocalActivity uses, before all of the baby's rows are deleted. A failure in
        // that loop is printed, and the rows are deleted anyway.
        try {
            List<Activity> list = ActivityDao.Instance().queryLocalActivityList(bid);
            if (list != null && !list.isEmpty()) {
                for (Activity act : list) {
                    if (act == null || act.getActid() == null) continue;
                    uploader.requestEditLocalActivity(act.getActid());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ActivityDao.Instance().deleteActByBid(bid);
    }

    public int requestBookActivityList(long babyId, long minTime, long maxTime) {
        // Up to 25 activities in the time range are requested. The listener does nothing, so
        // results reach callers only through the request id.
        HashMap<String, Object> params = new HashMap<>();
        params.put("bid", babyId);
        params.put("start", minTime);
        params.put("end", maxTime);
        params.put("count", 25);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int res, Object o) {
            }

            @Override
            public void afterResponse(int reqId, int res, Object o, Bundle bundle) {
            }
        };
        return mRPCClient.runGetHttps("/acti/get/for/print/photobook",
                params, ActivityListRes.class, listener, null);
    }

    public int requestTimelineSearchList(final long bid, int start, String keyword, int type,
                                         final boolean refresh) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("count", 20);
        params.put("bid", bid);
        if (start > 0)
            params.put("start", start);
        SearchKey key = new SearchKey();
        if (!TextUtils.isEmpty(keyword))
            key.setKey(keyword);

        params.put("type", type);

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int res, Object o) {

            }

            @Override
            public void afterResponse(int reqId, int res, Object o, Bundle bundle) {
                if (res == 0) {
                    ActivityContainer container = getContainer(bid);
                    ActivitySearchRes respone = (ActivitySearchRes) o;
                    if (respone != null) {
                        List<Activity> activities = respone.getList();
                        if (refresh) {
                            container.removeSearchList();
                        }
                        if (activities != null) {
                            container.addSearchList(activities);
                        }
                    }
                }
                bundle.putLong("bid", bid);
                bundle.putBoolean("refresh", refresh);
            }
        };
        return mRPCClient.runPostHttps("/acti/search/item/list/v2", params, key,
                ActivitySearchRes.class, listener);
    }

    public int requestTimelineSearchCalender(final long bid, long start, long end,
                                             final boolean isFirst) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bid", bid);
        params.put("start", start);
        params.put("end", end);
        params.put("isFirst", isFirst);

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int res, Object o) {

            }

            @Override
            public void afterResponse(int reqId, int res, Object o, Bundle bundle) {
                bundle.putBoolean("refresh", isFirst);
            }
        };
        return mRPCClient.runGetHttps("/acti/search/date/list", params,
                ActivitySearchRes.class, listener, null);
    }



    private static long lastTimestamp;
    private Boolean activityMultUpload = null;
    private IActivityUploader activityUploader;


    /**
     * ************************时间界面 start**************************
     **/

    public int requestTimelineCalenderResultList(long bid, long start, long end, int direct, boolean refresh) {
        // Results are added to the container's general list, not to any year or month bucket.
        // start and end are sent only when positive.
        HashMap<String, Object> options = new HashMap<>();
        options.put("count", 20);
        options.put("bid", bid);
        if (start > 0)
            options.put("start", start);
        if (end > 0)
            options.put("end", end);
        options.put("direct", direct);
        CloudCommand.OnResponseListener l = new CloudCommand.OnResponseListener() {

            @Override
            public void afterResponse(int id, int errorCode, Object res,
                                      Bundle afterParam) {
                if (errorCode == 0) {
                    ActivityContainer activityContainer = getContainer(bid);
                    ActivityListRes activityListRes = (ActivityListRes) res;
                    List<Activity> list;
                    if (activityListRes != null) {
                        list = activityListRes.getList();
                        if (list != null) {
                            activityContainer.addActivityList(list);
                        }
                    }
                }

                afterParam.putLong("bid", bid);
                afterParam.putInt("direct", direct);
                afterParam.putBoolean("refresh", refresh);
            }

            @Override
            public void onResponse(int id, int errorCode, Object res) {

            }

        };

        return mRPCClient.runGetHttps("/acti/item/list", options,
                ActivityListRes.class, l, null);
    }

    /**
     * ************************时间界面 end**************************
     **/

    /**
     * ************************添加作品相关的功能 start**************************
     **/
    public List<TagData> getLocalTagDataList(long bid) {
        // Local tags are stored per baby and per current user.
        long uid = UserDataMgr.getInstance().getUID();
        return TagDataV1Dao.Instance().queryList(bid, uid);
    }

    public void saveLocalTagList(final List<TagData> list, final long bid) {
        // Runs on the executor. Each named tag is updated first and inserted only when no row was
        // updated; entries without a name are skipped.
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                if (list != null && !list.isEmpty()) {
                    long uid = UserDataMgr.getInstance().getUID();
                    for (TagData tagData : list) {
                        if (TextUtils.isEmpty(tagData.getName())) {
                            continue;
                        }
                        int cnt = TagDataV1Dao.Instance().update(bid, uid, tagData);
                        if (cnt > 0) {
                            continue;
                        }
                        TagDataV1Dao.Instance().insert(bid, uid, tagData);
                    }
                }
            }
        });
    }

    public int requestRecTagList(long bid, long recordTime) {
        // recordTime is sent only when positive. The listener does nothing, so results reach
        // callers through the request id.
        HashMap<String, Object> params = new HashMap<>();
        params.put("bid", bid);
        if (recordTime > 0) {
            params.put("recordTime", recordTime);
        }
        CloudCommand.OnResponseListener l = new CloudCommand.OnResponseListener() {

            @Override
            public void afterResponse(int arg0, int arg1, Object arg2, Bundle arg3) {

            }

            @Override
            public void onResponse(int arg0, int arg1, Object arg2) {

            }
        };

        return mRPCClient.runGetHttps("/acti/tag/rec/list/get", params,
                TagDataListRes.class, l, null);
    }

    private CloudCommand.OnResponseListener createActivityListListener(final long bid, final String defaultName, final String tagName, final boolean refresh) {
        // One listener serves both tag and works lists. Only when tagName equals the localized
        // works name (defaultName) does it touch the works data; other tags just add their
        // activities to the container's general list.
        return new CloudCommand.OnResponseListener() {
            // Set by onResponse on a refreshing works request and read by afterResponse. If it is
            // still null there, mergeWorkActivities returns null and the works list is removed
            // without being refilled.
            List<Activity> activityList = null;

            @Override
            public void onResponse(int arg0, int arg1, Object arg2) {
                if (arg1 == 0 && defaultName.equals(tagName)) {
                    List<Activity> list = null;
                    if (arg2 instanceof TagActivityListRes) {
                        list = ((TagActivityListRes) arg2).getList();
                    } else if (arg2 instanceof WorkActivityListRes) {
                        list = ((WorkActivityListRes) arg2).getList();
                    }
                    if (ArrayUtils.isNotEmpty(list)) {
                        // The stored works range is replaced between the oldest and the newest
                        // returned activity times.
                        long since_time = list.get(list.size() - 1).getActiTime().getTime();
                        long end_time = list.get(0).getActiTime().getTime();
                        ActivityDao.Instance().replaceWorkList(bid, list, since_time, end_time);
                        if (refresh) {
                            activityList = ActivityDao.Instance().queryActivityList(bid, false, 7, null);
                        }
                    } else {
                        // An empty reply for the works tag strips the works tag from every stored
                        // works activity and saves only those that changed.
                        ArrayList<Activity> worksList = ActivityDao.Instance().queryWorksList(bid, "");
                        if (ArrayUtils.isNotEmpty(worksList)) {
                            List<Activity> list1 = new ArrayList<>();
                            for (int i = 0; i < worksList.size(); i++) {
                                Activity activity = worksList.get(i);
                                if (removeWorksTag(activity)) {
                                    list1.add(activity);
                                }
                            }
                            ActivityDao.Instance().updateList(list1);
                        }

                    }
                }
            }

            @Override
            public void afterResponse(int arg0, int arg1, Object arg2, Bundle arg3) {
                if (arg1 == 0) {
                    ActivityContainer ac = getContainer(bid);
                    List<Activity> list = null;
                    if (arg2 instanceof TagActivityListRes) {
                        list = ((TagActivityListRes) arg2).getList();
                    } else if (arg2 instanceof WorkActivityListRes) {
                        list = ((WorkActivityListRes) arg2).getList();
                    }
                    // Returned activities always go to the general list. For the works tag, a
                    // refresh replaces the works list with the reply merged with local works
                    // posts.
                    if (ArrayUtils.isNotEmpty(list)) {
                        ac.addActivityList(list);
                        if (defaultName.equals(tagName)) {
                            if (refresh) {
                                ac.removeWorksList();
                                list = mergeWorkActivities(list, activityList);
                            }
                            if (ArrayUtils.isNotEmpty(list)) {
                                ac.addWorksList(list);
                            }
                        }
                    } else if (defaultName.equals(tagName) && refresh) {
                        List<Activity> worksList1 = ac.getWorksList();
                        if (ArrayUtils.isNotEmpty(worksList1)) {
                            for (int i = 0; i < worksList1.size(); i++) {
                                removeWorksTag(worksList1.get(i));
                            }
                            ac.removeWorksList();
                        }
                    }
                }
                arg3.putBoolean("refresh", refresh);

            }
        };
    }


    public int requestTagActivityList(String cursor, long bid, long tagId, final String tagName, final boolean refresh) {
        // tagId is sent only when positive; the works name from resources, or an empty string if
        // it cannot be read, decides which listener branch runs.
        ActivityTagQueryParam param = new ActivityTagQueryParam();
        param.setBid(bid);
        param.setCursor(cursor);
        if (tagId > 0) {
            param.setTagId(tagId);
        }
        param.setTagName(tagName);
        String defaultName;
        try {
            defaultName = BTEngine.singleton().getContext().getResources().getString(R.string.str_add_new_works);
        } catch (Exception e) {
            e.printStackTrace();
            defaultName = "";
        }
        CloudCommand.OnResponseListener l = createActivityListListener(bid, defaultName, tagName, refresh);
        return mRPCClient.runPostHttps("/acti/tag/activity/list",
                null, param,
                TagActivityListRes.class, l);
    }

    public int requestWorkTagActivityList(String cursor, long bid, long tagId, final String tagName, final boolean refresh) {
        // Same as requestTagActivityList, but sent to the works endpoint, so the reply arrives as
        // WorkActivityListRes.
        ActivityTagQueryParam param = new ActivityTagQueryParam();
        param.setBid(bid);
        param.setCursor(cursor);
        if (tagId > 0) {
            param.setTagId(tagId);
        }
        param.setTagName(tagName);
        String defaultName;
        try {
            defaultName = BTEngine.singleton().getContext().getResources().getString(R.string.str_add_new_works);
        } catch (Exception e) {
            e.printStackTrace();
            defaultName = "";
        }
        CloudCommand.OnResponseListener l = createActivityListListener(bid, defaultName, tagName, refresh);
        return mRPCClient.runPostHttps("/acti/work/activity/list",
                null, param,
                WorkActivityListRes.class, l);
    }

    public int requestWorksRecommendList(long bid) {
        // The listener does nothing; the recommendation list reaches callers only through the
        // request id.
        HashMap<String, Object> params = new HashMap<>();
        params.put("bid", bid);
        CloudCommand.OnResponseListener l = new CloudCommand.OnResponseListener() {

            @Override
            public void afterResponse(int arg0, int arg1, Object arg2, Bundle arg3) {

            }

            @Override
            public void onResponse(int arg0, int arg1, Object arg2) {

            }

        };

        return mRPCClient.runGetHttps("/acti/work/recommend/activity/list",
                params, ActivityWorkRecommendRes.class, l, null);
    }

    public int addWorksTag(long bid, List<Long> actIdList, String tagName) {
        // The tag is added to all listed activities in one request; the listener does nothing.
        ActivityBatchAddTagParam param = new ActivityBatchAddTagParam();
        param.setBid(bid);
        param.setActIdList(actIdList);
        param.setTagName(tagName);
        CloudCommand.OnResponseListener l = new CloudCommand.OnResponseListener() {

            @Override
            public void afterResponse(int arg0, int arg1, Object arg2, Bundle arg3) {

            }

            @Override
            public void onResponse(int arg0, int arg1, Object arg2) {

            }
        };
        return mRPCClient.runPostHttps("/acti/batch/add/tag",
                null, param,
                CommonRes.class, l, null);
    }

    public TagListRes getTagRes(long bid) {
        // Returns null until a refreshing requestTagTypeList has stored a list for this baby.
        if (tagListCache == null) {
            return null;
        }
        return tagListCache.get(bid);
    }

    public void clearTagTypeList() {
        if (tagListCache != null) {
            tagListCache.clear();
            tagListCache = null;
        }
    }

    public int requestTagTypeList(final long bid, String cursor, final boolean refresh) {
        // Only a successful refresh caches the reply; pages loaded with refresh false are not kept
        // here.
        HashMap<String, Object> map = new HashMap<>();
        map.put("bid", bid);
        map.put("cursor", cursor);
        map.put("size", 20);
        CloudCommand.OnResponseListener l = new CloudCommand.OnResponseListener() {

            @Override
            public void afterResponse(int arg0, int arg1, Object arg2, Bundle arg3) {
                if (arg1 == 0) {
                    TagListRes res = (TagListRes) arg2;
                    if (res != null && refresh) {
                        if (tagListCache == null) {
                            tagListCache = new LongSparseArray<>();
                        }
                        tagListCache.put(bid, res);
                    }
                }
            }

            @Override
            public void onResponse(int arg0, int arg1, Object arg2) {

            }
        };

        return mRPCClient.runGetHttps("/acti/tag/item/list", map,
                TagListRes.class, l, null);
    }

    public List<ActivityTag> getActivityTagList(long bId) {
        // Reads the database on a miss and caches only a non-null result.
        if (activityTagCache == null) {
            activityTagCache = new LongSparseArray<>();
        }
        List<ActivityTag> list = activityTagCache.get(bId);
        if (list == null) {
            list = ActivityTagDao.Instance().queryList(bId);
            if (list != null) {
                activityTagCache.put(bId, list);
            }
        }
        return list;
    }

    public int requestFTTagList(final long bid, String cursor, final boolean refresh, final boolean doRefresh) {
        // On refresh the cached first-time list is replaced by the reply merged with local
        // first-time posts, the tag cache is replaced or removed, and the cursor and load-more
        // flag are saved in SpMgr. An empty cursor removes the saved one.
        HashMap<String, Object> map = new HashMap<>();
        map.put("bid", bid);
        map.put("cursor", cursor);
        map.put("size", 20);
        CloudCommand.OnResponseListener l = new CloudCommand.OnResponseListener() {

            @Override
            public void afterResponse(int arg0, int arg1, Object arg2, Bundle arg3) {
                if (arg1 == 0) {
                    String cursor = null;
                    List<Activity> list = null;
                    List<ActivityTag> tagList = null;
                    boolean loadMore = false;
                    TagActivityListRes res = (TagActivityListRes) arg2;
                    if (res != null) {
                        cursor = res.getCursor();
                        list = res.getList();
                        tagList = res.getTags();
                        if (res.getLoadMore() != null) {
                            loadMore = res.getLoadMore();
                        }
                    }
                    if (list != null && !list.isEmpty()) {
                        ActivityContainer ac = getContainer(bid);
                        if (refresh) {
                            ac.removeFirstTimeList();
                            List<Activity> localList = ActivityDao.Instance().queryActivityList(bid, false, 7, null);
                            list = mergeFirstTimeActivities(list, localList, true);
                        }
                        ac.addFirstTimeList(list);
                    }
                    if (refresh) {
                        if (activityTagCache == null) {
                            activityTagCache = new LongSparseArray<>();
                        }
                        if (tagList != null && !tagList.isEmpty()) {
                            activityTagCache.put(bid, tagList);
                        } else {
                            activityTagCache.remove(bid);
                        }
                        SpMgr spMgr = BTEngine.singleton().getSpMgr();
                        if (TextUtils.isEmpty(cursor)) {
                            spMgr.removeFtActivityTagCursor(bid);
                        } else {
                            spMgr.setFtActivityTagCursor(bid, cursor);
                        }
                        spMgr.setFtActivityTagLoadMore(bid, loadMore);
                    }
                }
                arg3.putBoolean("do_refresh", doRefresh);
            }

            @Override
            public void onResponse(int arg0, int arg1, Object arg2) {
                // On refresh the stored tags are replaced. Returned activities replace the stored
                // first-time range between their oldest and newest times, and a failure there is
                // printed.
                if (arg1 == 0) {
                    List<Activity> list = null;
                    List<ActivityTag> tagList = null;

                    TagActivityListRes res = (TagActivityListRes) arg2;
                    if (res != null) {
                        list = res.getList();
                        tagList = res.getTags();
                    }
                    if (refresh) {
                        ActivityTagDao.Instance().delete(bid);
                        if (tagList != null && !tagList.isEmpty()) {
                            ActivityTagDao.Instance().insertList(bid, tagList);
                        }
                    }
                    if (list != null && !list.isEmpty()) {
                        try {
                            long since_time = list.get(list.size() - 1).getActiTime().getTime();
                            long end_time = list.get(0).getActiTime().getTime();
                            ActivityDao.Instance().replaceFirstTime(bid, list, since_time, end_time);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };

        return mRPCClient.runGetHttps("/acti/tag/ft/list", map,
                TagActivityListRes.class, l, null);
    }


    public int requestTagList(long bid, String cursor) {
        // The listener does nothing; the tag list reaches callers only through the request id.
        HashMap<String, Object> map = new HashMap<>();
        map.put("bid", bid);
        map.put("cursor", cursor);
        map.put("size", 20);
        CloudCommand.OnResponseListener l = new CloudCommand.OnResponseListener() {

            @Override
            public void afterResponse(int arg0, int arg1, Object arg2, Bundle arg3) {

            }

            @Override
            public void onResponse(int arg0, int arg1, Object arg2) {

            }
        };

        return mRPCClient.runGetHttps("/acti/tag/list", map,
                TagListRes.class, l, null);
    }

    /**
     * ************************添加作品相关的功能 end**************************
     **/

    /**
     * 广告栏的接口
     */

    public int getAddActAd(final int actBannerType, final AdBannerMgr.OnAddActAdRequestCallBack callBack) {
        // A cached banner that has not expired is returned through the callback with no request,
        // and the method returns 0. Otherwise the menu request runs and its result is saved
        // through AdBannerMgr.
        AdBanner adBanner = AdBannerMgr.getInstance().getAddActAdCache(actBannerType);
        boolean isCacheExpired = DWApiCacheConfig.isCacheExpired("/timeline/menu/info/list/get", actBannerType, 1);
        if (adBanner != null && !isCacheExpired) {
            if (callBack != null) {
                callBack.OnAddActAdBannerGet(adBanner);
            }
            return 0;
        }

        return BTEngine.singleton().getActivityMgr().requestTimelineMenuInfoList(actBannerType, new AdBannerMgr.OnGetActAdResultCallBack() {
            @Override
            public void onGetActAdBannerResult(int resultCode, List<AdBanner> list) {
                // Result codes 1220 and 1221 both record the request time for the cache-expiry
                // check.
                if (resultCode == 1220) {
                    DWApiCacheConfig.saveLastRequestStamp("/timeline/menu/info/list/get", resultCode);
                } else if (resultCode == 1221) {
                    DWApiCacheConfig.saveLastRequestStamp("/timeline/menu/info/list/get", resultCode);
                }

                AdBannerMgr.getInstance().saveAddActAdResult(resultCode, list, callBack);
            }

            @Override
            public void onGetActAdBannerError() {
                if (callBack != null) {
                    callBack.OnAddActAdBannerGet(null);
                }
            }
        });
    }

    /**
     * 加号菜单接口
     *
     * @param adType   banner类型
     * @param callBack 用于返回banner图
     */
    public int requestTimelineMenuInfoList(final int adType, final AdBannerMgr.OnGetActAdResultCallBack callBack) {

        // The device info goes in the request body, and the banner type as a parameter.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("adType", adType);
        DeviceInfo deviceInfo = BTDeviceInfoUtils.getDeviceInfo(context.getApplicationContext());

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int sn, int errCode, Object res) {
                SpMgr spMgr = BTEngine.singleton().getSpMgr();
                // On success the corner-mark map is reset and rebuilt keyed by type, and a later
                // mark of the same type replaces an earlier one. Banners reach the callback only
                // when the reply has a banner list; a success without one calls neither callback
                // method.
                if (errCode == 0) {
                    spMgr.setTimelineMenuCornerMap(null);
                    TimelineMenuInfoListRes infoListRes = (TimelineMenuInfoListRes) res;
                    if (infoListRes != null && infoListRes.getList() != null) {
                        HashMap<Integer, TimelineMenuCornerMark> map = new HashMap<>();
                        for (TimelineMenuCornerMark mark : infoListRes.getList()) {
                            map.put(mark.getType(), mark);
                        }
                        spMgr.setTimelineMenuCornerMap(map);
                    }
                    if (infoListRes != null && infoListRes.getAdBannerList() != null) {
                        if (callBack != null) {
                            callBack.onGetActAdBannerResult(adType, infoListRes.getAdBannerList());
                        }
                    }
                } else {
                    if (callBack != null) {
                        callBack.onGetActAdBannerError();
                    }
                }
            }

            @Override
            public void afterResponse(int i, int i1, Object o, Bundle bundle) {

            }
        };
        return mRPCClient.runPostHttps("/timeline/menu/info/list/get", map, deviceInfo, TimelineMenuInfoListRes.class, listener);
    }

    public void setActivityUploadTip(boolean activityUploadTip) {
        // true also records in SpMgr that the tip was set, and the state itself is saved either
        // way.
        this.activityUploadTip = activityUploadTip;
        if (activityUploadTip) {
            BTEngine.singleton().getSpMgr().setActivityUploadTip();
        }
        BTEngine.singleton().getSpMgr().setActivityUploadTipState(this.activityUploadTip);
    }

    public boolean isShowActivityUploadTip() {
        // Loaded from SpMgr once and then served from memory.
        if (activityUploadTip == null) {
            activityUploadTip = BTEngine.singleton().getSpMgr().isActivityUploadTipState();
        }
        return activityUploadTip;
    }

    public boolean isShowActivityMultUpload() {
        // Loaded from SpMgr on first use; the setter below keeps memory and SpMgr in step.
        if (activityMultUpload == null) {
            activityMultUpload = BTEngine.singleton().getSpMgr().isActivityUploadTipCount();
        }
        return activityMultUpload;
    }

    public void setShowActivityMultUpload(boolean show) {
        // addActivity turns this on when a post reaches ten photo and video files.
        this.activityMultUpload = show;
        BTEngine.singleton().getSpMgr().setActivityUploadTipCount(show);
    }




    public int requestActivityHomeList(final long bid) {
        // One request refreshes both the first timeline page and the overall statistics.
        // onResponse records both refresh times and replaces the stored rows, and afterResponse
        // rebuilds the (0, 0, 7) bucket, merging in local posts.
        HashMap<String, Object> params = new HashMap<>();
        params.put("bid", bid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int rc, Object data) {
                if (rc == 0) {
                    RefreshTimeDao.Instance().replaceActivityRefreshTime(bid, 0, 0, 7, System.currentTimeMillis());
                    ActivityHomeRes res = (ActivityHomeRes) data;
                    List<Activity> activities = null;
                    if (res != null) {
                        activities = res.getList();
                        markLocalUploadState(activities, bid);
                    }
                    try {
                        long after = 0;
                        // A full page of 20 starts the replaced range at the oldest returned
                        // activity; a shorter page passes 0.
                        if (activities != null && activities.size() >= 20) {
                            after = activities.get(activities.size() - 1).getActiTime().getTime();
                        }
                        ActivityDao.Instance().replace(bid, activities, after, 0L, 7);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ActivityStatisDao.Instance().deleteAll(bid, 0, 0);
                    RefreshTimeDao.Instance().replaceActivityStatisRefreshTime(bid, 0, 0, System.currentTimeMillis());
                    List<ActivityStatis> list = res != null ? res.getStatisList() : null;
                    ActivityStatisDao.Instance().insert(list, 0, 0);
                }
            }

            @Override
            public void afterResponse(int reqId, int rc, Object data, Bundle extData) {
                if (rc == 0) {
                    ActivityHomeRes res = (ActivityHomeRes) data;
                    if (res != null) {
                        // The baby is synced as in fetchStatis: a reply without a baby deletes it
                        // locally, otherwise it is stored and a refresh message is sent.
                        ActivityContainer container = getContainer(bid);
                        List<Activity> list = res.getList();
                        container.cleanActivity(0, 0, 7);
                        ArrayList<Activity> local = ActivityDao.Instance().queryActivityList(bid, false, 7, null);
                        List<Activity> activities = mergeFirstTimeActivities(list, local, false);
                        boolean hasMore = (activities != null ? activities.size() : 0) >= 20;
                        container.setMoreActivityOnCloudFlag(0, 0, 7, hasMore);
                        container.addActivityList(0, 0, 7, activities);
                        BabyDataMgr babyMgr = BabyDataMgr.getInstance();
                        BabyData baby = res.getBaby();
                        List<ActivityStatis> statisList = res.getStatisList();
                        if (baby == null) {
                            babyMgr.deleteBaby(bid);
                        } else {
                            babyMgr.insertOrUpdateBaby(baby);
                        }
                        container.cleanStatis(0, 0);
                        container.addStatisList(0, 0, statisList);
                        if (baby != null) {
                            BTEngine.singleton().getBabyMgr().sendRefreshMsgSingleBaby(baby);
                        }
                    }
                }
            }
        };
        return mRPCClient.runGetHttps("/acti/home", params, ActivityHomeRes.class, listener, null);
    }

    public int requestTimelineMonthList(final long bid, final long startTime, final long endTime, final int direct, final boolean refresh) {
        // start and end are sent only when positive. Results go to the container's general list,
        // and direct and refresh are passed back in the bundle.
        HashMap<String, Object> params = new HashMap<>();
        params.put("count", 20);
        params.put("bid", bid);
        if (startTime > 0) {
            params.put("start", startTime);
        }
        if (endTime > 0) {
            params.put("end", endTime);
        }
        params.put("direct", direct);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int rc, Object data) {
                if (rc == 0) {
                    ActivityListRes res = (ActivityListRes) data;
                    if (null != res) {
                        List<Activity> list = res.getList();
                        if (null != list && !list.isEmpty()) {
                            try {
                                // The stored range is replaced between the newest and the oldest
                                // returned activity times.
                                long after = list.get(list.size() - 1).getActiTime().getTime();
                                long before = list.get(0).getActiTime().getTime();
                                ActivityDao.Instance()
                                        .replace(
                                                bid,
                                                list,
                                                before,
                                                after, 7);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int reqId, int rc, Object data, Bundle extData) {
                if (rc == 0) {
                    ActivityContainer container = getContainer(bid);
                    ActivityListRes res = (ActivityListRes) data;
                    if (null != res) {
                        List<Activity> list = res.getList();
                        if (null != list) {
                            container.addActivityList(list);
                        }
                    }
                }
                extData.putLong("bid", bid);
                extData.putInt("direct", direct);
                extData.putBoolean("refresh", refresh);
            }
        };

        CacheRequestInterceptor requestInterceptor = new CacheRequestInterceptor() {
            @Override
            public Response2 intercept(Request2 request) throws Exception {
                // Offline, the page is served from the database, sorted oldest first, even when
                // the list is empty; only a null result falls through to the normal path.
                if (!BTNetWorkUtils.networkIsAvailable(BTEngine.singleton().getContext())) {
                    ArrayList<Activity> list =
                            ActivityDao.Instance().queryActivityMonthList(bid, startTime, endTime, direct == 0, 20);
                    if (list != null) {
                        Collections.sort(list, new Comparator() {
                            @Override
                            public int compare(Object lhs, Object rhs) {
                                return compareActivityTime((Activity) lhs, (Activity) rhs);
                            }

                            public int compareActivityTime(Activity activity1, Activity activity2) {
                                if (null != activity1.getActiTime() && null != activity2.getActiTime()) {
                                    if (activity1.getActiTime().after(activity2.getActiTime())) {
                                        return 1;
                                    } else if (activity1.getActiTime().before(activity2.getActiTime())) {
                                        return -1;
                                    }
                                }
                                return 0;
                            }
                        });
                        ActivityListRes res = new ActivityListRes();
                        res.setRc(0);
                        res.setList(list);
                        Response2 response2 = new Response2();
                        response2.setHttpCode(200);
                        response2.setOther(res);
                        return response2;
                    }
                }
                return super.intercept(request);
            }

            @Override
            public String getDescription() {
                return "timeline_Month_Cache";
            }
        };
        return mRPCClient.runGetHttps("/acti/item/list", params, ActivityListRes.class, listener, requestInterceptor);
    }

    public int requestCloudAlbumList(final long bid, final String scope, final boolean desc,
                                     final long todayStart, final long todayEnd, final int mediaType,
                                     final boolean refresh, final int left, final int right) {
        // desc sends end and DESC, otherwise start and ASC. A bound of 0 or less is left out.
        // Media flags come from the bits of mediaType, and left and right key the refresh time and
        // the cache bucket.
        HashMap<String, Object> params = new HashMap<>();
        params.put("scope", scope);
        params.put("bid", bid);
        params.put("count", 20);
        boolean hasPhoto = ((mediaType & 1) == 1);
        params.put("hasPhoto", hasPhoto);
        boolean hasVideo = ((mediaType & 2) == 2);
        params.put("hasVideo", hasVideo);
        boolean hasAudio = ((mediaType & 4) == 4);
        params.put("hasAudio", hasAudio);
        if (desc) {
            if (todayEnd > 0) {
                params.put("end", todayEnd);
            }
            params.put("sort", "DESC");
        } else {
            if (todayStart > 0) {
                params.put("start", todayStart);
            }
            params.put("sort", "ASC");
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int rc, Object data) {
                if (rc == 0) {
                    if (refresh) {
                        if ("babyLiked".equals(scope)) {
                            RefreshTimeDao.Instance().replaceFavRefreshTime(bid, left, right, mediaType, System.currentTimeMillis());
                        } else {
                            RefreshTimeDao.Instance().replaceActivityRefreshTime(bid, left, right, mediaType, System.currentTimeMillis());
                        }
                    }
                    ActivityListRes res = (ActivityListRes) data;
                    if (null != res) {
                        List<Activity> list = res.getList();
                        if (null != list && !list.isEmpty()) {
                            // The reply is sorted newest first, and the stored range between its
                            // oldest and newest times is replaced; liked scope writes the favorite
                            // tables instead.
                            Collections.sort(list, activityTimeComparator);
                            try {
                                long before = list.get(list.size() - 1).getActiTime().getTime();
                                long after = list.get(0).getActiTime().getTime();
                                if ("babyLiked".equals(scope)) {
                                    //更新表action
                                    ActivityDao.Instance().replaceFavActivity(bid, list, before, after);
                                    FavorFileDao.Instance().replace(bid, list, before, after);
                                } else {
                                    ActivityDao.Instance().replace(bid, list, before, after, mediaType);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int reqId, int rc, Object data, Bundle extData) {
                // Every returned activity goes to the general list. The liked scope rebuilds or
                // extends the favorite items. Other scopes fill the (left, right, mediaType)
                // bucket, merging local posts on a (0, 0) refresh, with more-on-cloud set when the
                // reply held 20.
                if (rc == 0) {
                    ActivityContainer container = getContainer(bid);
                    ActivityListRes res = (ActivityListRes) data;
                    if (null != res) {
                        List<Activity> list = res.getList();
                        if (null != list) {
                            int size = list.size();
                            container.addActivityList(list);
                            if ("babyLiked".equals(scope)) {
                                if (refresh) {
                                    if (favorItems == null) {
                                        favorItems = new ArrayList<>();
                                    } else {
                                        favorItems.clear();
                                    }
                                } else {
                                    if (favorItems == null) {
                                        favorItems = new ArrayList<>();
                                    }
                                }
                                for (int i = 0; i < size; i++) {
                                    Activity activity = list.get(i);
                                    if (activity != null) {
                                        container.updateActivity(activity);
                                        List<FavorFileDao.FavorItem> items = convertActivityToFavorItem(activity);
                                        if (items != null) {
                                            favorItems.addAll(items);
                                        }
                                    }
                                }
                            } else {
                                if (refresh) {
                                    //清除活动相关
                                    container.cleanActivity(left, right, mediaType);
                                    if (left == 0 && right == 0) {
                                        ArrayList<Activity> list2 = ActivityDao.Instance().queryActivityList(bid, false, mediaType, null);
                                        list = mergeFirstTimeActivities(list, list2, false);
                                    }
                                }
                                container.setMoreActivityOnCloudFlag(left, right, mediaType, size >= 20 ? true : false);
                                container.addActivityList(left, right, mediaType, list);
                            }
                        }
                    }
                }
                extData.putLong("bid", bid);
                extData.putInt("direct", desc ? 1 : 0);
                extData.putBoolean("refresh", refresh);
            }
        };

        CacheRequestInterceptor requestInterceptor = new CacheRequestInterceptor() {
            @Override
            public Response2 intercept(Request2 request) throws Exception {
                // Offline, liked scope maps stored favorite items to activities found through
                // findActivity, and other scopes read the album query. Only a non-empty list is
                // served; otherwise the normal path runs.
                if (!BTNetWorkUtils.networkIsAvailable(BTEngine.singleton().getContext())) {
                    List<Activity> list = null;
                    if ("babyLiked".equals(scope)) {
                        List<FavorFileDao.FavorItem> favorList = FavorFileDao.Instance().queryList(bid, todayEnd, 20);
                        if (favorList != null) {
                            list = new ArrayList<>();
                            for (int i = 0; i < favorList.size(); i++) {
                                FavorFileDao.FavorItem f = favorList.get(i);
                                if (f != null) {
                                    Activity activity = findActivity(f.bid, f.actId);
                                    if (activity != null) {
                                        list.add(activity);
                                    }
                                }
                            }
                        }
                    } else {
                        list =
                                ActivityDao.Instance().queryActivityAlbumList(bid, todayStart, todayEnd, desc, 20, mediaType);
                    }
                    if (list != null && !list.isEmpty()) {
                        Collections.sort(list, activityTimeComparator);
                        ActivityListRes res = new ActivityListRes();
                        res.setRc(0);
                        res.setList(list);
                        Response2 response2 = new Response2();
                        response2.setHttpCode(200);
                        response2.setOther(res);
                        return response2;
                    }
                }
                return super.intercept(request);
            }

            @Override
            public String getDescription() {
                return "Baby_Album_List";
            }
        };
        return mRPCClient.runGetHttps("/acti/get", params, ActivityListRes.class, listener, requestInterceptor);
    }


    public List<Activity> requestLocalActivityList(long bid, long before, long after, int mediaType, int number) {
        // Only a result with more than one entry is sorted newest first and handed to the
        // container; a single activity is returned without being cached.
        List<Activity> list = ActivityDao.Instance().queryActivityAlbumList(bid, before, after, true, number, mediaType);
        if (list != null && list.size() > 1) {
            Collections.sort(list, activityTimeComparator);
            postActivityList(bid, list);
        }
        return list;
    }

    private void postActivityList(final long bid, final List<Activity> list) {
        // The container is updated on the main handler, so it changes after this method has
        // returned.
        MyApplication.mHandler.post(new Runnable() {
            @Override
            public void run() {
                ActivityContainer container = getActivityContainer(bid);
                container.addActivityList(list);
            }
        });
    }

    public ArrayList<Activity> getLocalActivityList() {
        // Thin pass-through to the DAO for every baby's local activities.
        return ActivityDao.Instance().queryLocalActivityList();
    }

    // 7: photo and video, 1: photo only, 2: video only
    private int getSyncFlag(boolean containPurePhoto, boolean containVideo) {
        // Neither photo nor video also gives 2.
        if (containPurePhoto && containVideo) {
            return 7;
        } else if (containPurePhoto) {
            return 1;
        } else {
            return 2;
        }
    }

    public static boolean isLocal(int activeId) {
        // Returns true for positive values and false for 0 and negatives.
        if (activeId > 0) {
            return true;
        } else {
            return false;
        }
    }
}
