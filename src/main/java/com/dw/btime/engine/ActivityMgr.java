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

public class ActivityMgr extends BaseMgr {
    private IActivityUploader uploader;
    private Context context;
    private ArrayList<ActivityContainer> containers;
    private Boolean activityUploadTip = null;
    private Boolean cachedState = null;
    public static final int ACTIVITY_REQUEST_COUNT = 20;
    public static final String FARM_ACTIVITY = "file";
    private static final Object lock = new Object();

    private static long currentBid;
    private static final Object idLock = new Object();

    public static final int MEDIA_STATIS_REQUEST_COUNT = 20;

    public static final int UPLOAD_COUNT_MULT = 10;

    private static final String ACTIVITY_TEXT_HISTORY = "activity_text_history";
    private static MMKV activityMmkv;
    private String activityTextHistory;

    private ArrayList<Activity> preUploadActis;

    private Thread backgroundThread;
    private Thread workerThread;
    private LongSparseArray<TagListRes> tagListCache;
    private LongSparseArray<List<ActivityTag>> activityTagCache;

    //local activity id sp
    private static MMKV activityIdStore;

    public static final int ALL_TYPE_TAG = 28;
    public static final int ALL_TYPE_FAV = 29;
    public static final int ALL_TYPE_PHOTO = 31;
    public static final int ALL_TYPE_VIDEO = 30;

    public static final int ALL_TYPE_YEAR = 3000;

    public static final int ALL_TYPE_YEAR_MONTH = 300012;

    private static LongSparseArray<ActivityLocalState> localStates;
    private ArrayMap<String, List<ActivityViewRange>> viewRangeCache;

    private ConcurrentHashMap<Long, List<Comment>> commentCache;
    private ConcurrentHashMap<Long, List<QuickLike>> localQuickLikeCache;

    private List<FavorFileDao.FavorItem> favorItems;

    // newest activity time first
    private static Comparator<Activity> activityTimeComparator = new Comparator<Activity>() {
        @Override
        public int compare(Activity o1, Activity o2) {
            // Activities where either time is null compare as equal.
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

    /**
     * Exceptions from the upload component are swallowed, so switching upload modes does not fail
     * here.
     */
    public static void cancelUploadComponent() {
        try {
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
        // Only activities that carry a component upload state are reset.
        for(Activity activity: activities){
            if(activity != null && activity.getComponentUploadState() != null){
                resetActivityUpload(activity);
            }
        }
    }

    /**
     * Only item types 0, 1 and 2 count as uploadable; a null item or null type does not.
     */
    public static boolean allowUpload(ActivityItem item) {
        return item != null && item.getType() != null && (item.getType() == 2 ||
                item.getType() == 0 || item.getType() == 1);
    }

    /**
     * Marks the uploadable items and the activity as local again and clears the component result,
     * then writes the activity back through the DAO.
     */
    private static void resetActivityUpload(Activity activity){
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
        if(BtimeSwitcher.isUploadComponentOpen()){
            UploadManage.setWifiUpload(BTEngine.singleton().getConfig().isUploadInWifi());
            AbsActivityUploader.logActivityUpload("同步Wifi下上传状态");
        }
    }

    public static void switchWifiUpload(){
        if(BtimeSwitcher.isUploadComponentOpen()){
            UploadManage.setNetWorkChange();
            AbsActivityUploader.logActivityUpload("网络切换 net change");
        }
    }

    /**
     * Returns true for a null or empty list, and when every non-null item with a type has one of
     * 1000, 7, 9, 1001, 1002 or 6. Null items and null types never make it false.
     */
    public static boolean isOnlyNoneContentType(List<ActivityItem> items) {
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

    /**
     * Counts only activities owned by the current user that have at least one item of type 0 or 1.
     * Activities without a create time or owner are skipped, and 0 is returned when none qualify.
     */
    public static long getLastUploadTime(List<Activity> activities) {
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
        // An empty cached value is read from storage again on every call. Null is returned while
        // activityMmkv has not been set.
        if (TextUtils.isEmpty(activityTextHistory) && activityMmkv != null) {
            activityTextHistory = activityMmkv.decodeString(ACTIVITY_TEXT_HISTORY, null);
        }
        return activityTextHistory;
    }

    /**
     * The value is always kept in memory but is only persisted once the constructor has set
     * activityMmkv.
     */
    public void setActivityTextHistory(String activityTextHistory) {
        this.activityTextHistory = activityTextHistory;
        if (activityMmkv != null) {
            activityMmkv.encode(ACTIVITY_TEXT_HISTORY, activityTextHistory);
        }
    }

    ActivityMgr(Context context) {
        super("RPC-ActivityMgr");
        this.context = context;
        loadFavorItemsAsync();
        fixInvalidLocalActivities();
        containers = new ArrayList<>();
        // The uploader is picked once here. A later change of the switch does not replace it.
        if(BtimeSwitcher.isUploadComponentOpen()){
            uploader = new ActivityUploaderV1(context);
            AbsActivityUploader.logActivityUpload("初始化组件上传");
        } else {
            uploader = new ActivityUploader(context);
            AbsActivityUploader.logActivityUpload("初始化老上传");
        }
        activityMmkv = MMKV.mmkvWithID("activity_history_text");
        activityIdStore = MMKV.mmkvWithID("activity_id_sp");
        currentBid = activityIdStore.getLong("activity_id", -99999);
        // The stored counter is moved 100 below the loaded value before any id is handed out. On a
        // first start nothing is stored, so currentBid is -99999, the store gets -100099, and the
        // first generated id is -100000.
        long actId = currentBid-100;
        activityIdStore.edit().putLong("activity_id",actId).apply();
        // The caches are filled on a background thread, so getLocalCommentList and
        // getLocalQuickLikeList can return null until this finishes.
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

    /**
     * Each non-empty input replaces the cached list for actId; a null or empty input leaves the
     * existing entry as it is. Wrappers with no inner comment or quick like are dropped.
     */
    public void syncCommentQuickLikeList(long actId,List<CommentEx> comments,List<QuickLikeEx> quickLikes){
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
                // Putting the list back is needed when it was just created; for an existing list
                // it is the same object.
                commentCache.put(comment.getActid(),commentList);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    private void cacheQuickLike(QuickLike quickLike){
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


    /**
     * Sorting by actid puts comments of the same activity next to each other, so one pass can
     * group them. For example, ids [5, 3, 5] become {3: [c], 5: [c, c]}. A null actid throws while
     * unboxing in the comparator; that is caught and treated as equal. Each group replaces
     * whatever list the cache already held for that actid.
     */
    private void indexComments(List<Comment> comments) {
        if(comments!=null&&!comments.isEmpty()){
            Collections.sort(comments, new Comparator<Comment>() {
                @Override
                public int compare(Comment o1, Comment o2) {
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
                    // A different id from the previous comment starts a new list. Comments with a
                    // null actid are skipped and do not change actId.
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


    /**
     * Same sort-then-group pass as indexComments, applied to quick likes.
     */
    private void indexQuickLikes(List<QuickLike> quickLikes) {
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

    /**
     * Returns the cached list itself, or null when no comments are cached for the id.
     */
    public List<Comment> getLocalCommentList(long activityId){
        if(commentCache!=null){
            return commentCache.get(activityId);
        }
        return null;
    }

    public List<QuickLike> getLocalQuickLikeList(long activityId){
        if(localQuickLikeCache!=null){
            return localQuickLikeCache.get(activityId);
        }
        return null;
    }


    /**
     * Local ids count down from the loaded value, and each new one is written to the store before
     * it is returned. activityIdStore is assigned only in the constructor, so an ActivityMgr must
     * exist before this is called.
     */
    public static long generateActivityId(){
        synchronized (idLock) {
            currentBid--;
            activityIdStore.edit().putLong("activity_id",currentBid).apply();
            BTLog.d("ActivityMgr", "generateActivityId: currentActId = " + currentBid);
            return currentBid;
        }
    }

    /**
     * For example, uid 12 and bid 34 give "12_34".
     */
    public static String createRangeKey(long uid, long bid) {
        return uid + "_" + bid;
    }

    public List<ActivityViewRange> getActivityViewRanges(long uid, long bid) {
        String key = createRangeKey(uid, bid);
        if (viewRangeCache != null && viewRangeCache.containsKey(key)) {
            return viewRangeCache.get(key);
        }
        // A null result is cached too, so later calls for this key return it without querying the
        // DAO again.
        ArrayList<ActivityViewRange> ranges = ActivityPrivacyDao.Instance().queryRanges(bid, uid);
        if(viewRangeCache==null){
            viewRangeCache = new ArrayMap<>();
        }
        viewRangeCache.put(key, ranges);
        return ranges;
    }

    /**
     * Only consults the cache. It returns null when ranges for this uid and bid were never loaded
     * through getActivityViewRanges.
     */
    public ActivityViewRange getActivityViewRange(long uid, long bid, long id) {
        String key = createRangeKey(uid, bid);
        if (viewRangeCache != null && viewRangeCache.containsKey(key)) {
            return findRangeById(viewRangeCache.get(key), id);
        }
        return null;
    }


    private ActivityViewRange findRangeById(List<ActivityViewRange> ranges, long id) {
        if (ranges != null) {
            for (ActivityViewRange range : ranges) {
                if (range != null && range.getId() != null && range.getId() == id) {
                    return range;
                }
            }
        }
        return null;
    }

    /**
     * Replaces the first range with a matching id, and only when that uid and bid are already
     * cached. Otherwise it returns false and adds nothing.
     */
    private boolean replaceViewRange(ActivityViewRange newRange) {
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

    /**
     * Removes only the first range with a matching id.
     */
    private void removeViewRange(long uid, long bid, long id) {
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
                // A new range goes in before the last entry, so the last entry stays at the end:
                // [A, B] plus N gives [A, N, B]. An empty or missing list just gets N.
                ranges.add(ranges.size() - 1, newRange);
            }
            viewRangeCache.put(key, ranges);
        }
    }

    public List<String> getActivitySearchKeys(int type) {

        return HistoryDao.Instance().queryAllList(type);
    }

    public int updateSearchKey(int type,String key) {
        return HistoryDao.Instance().update(key,type);
    }

    public void addPreUploadActi(Activity activity) {
        if (activity != null) {
            if (preUploadActis == null) {
                preUploadActis = new ArrayList<>();
            }
            preUploadActis.add(activity);
        }
    }

    /**
     * After this, getPreUploadActis returns null until something is added again.
     */
    public void clearPreUploadActis() {
        if (preUploadActis != null) {
            preUploadActis.clear();
            preUploadActis = null;
        }
    }

    /**
     * Replaces the current contents rather than appending; a null argument leaves the list
     * unchanged.
     */
    public void addPreUploadActis(ArrayList<Activity> activities) {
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

    /**
     * Returns the first match. deletePreUploadAct likewise removes only the first match.
     */
    public Activity findPreUploadAct(long actId) {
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

}
