package com.dw.btime.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.base_library.helper.BTExecutorService;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.BaseMgr;
import com.dw.btime.dto.litclass.Activity;
import com.dw.btime.dto.litclass.ActivityItem;
import com.dw.btime.dto.litclass.ActivityStatis;
import com.dw.btime.dto.litclass.HomeWorkReceiveInfo;
import com.dw.btime.dto.litclass.HomeWorkRemarkData;
import com.dw.btime.dto.litclass.HomeWorkSubmitData;
import com.dw.btime.dto.litclass.InviteTempRes;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.dto.litclass.NoticeReceiveInfo;
import com.dw.btime.dto.litclass.Parent;
import com.dw.btime.dto.litclass.Student;
import com.dw.btime.dto.litclass.Teacher;
import com.dw.btime.dto.timelinetip.ActivityTip;
import com.dw.btime.engine.dao.HomeWorkSubmitDataDao;
import com.dw.btime.engine.dao.HomeworkRemarkDataDao;
import com.dw.btime.engine.dao.LitActCommentExDao;
import com.dw.btime.engine.dao.LitActQuickLikeExDao;
import com.dw.btime.engine.dao.LitActivityStatDao;
import com.dw.btime.engine.dao.LitClassActivityDao;
import com.dw.btime.engine.dao.LitClassCloudFileDao;
import com.dw.btime.engine.dao.LitClassDao;
import com.dw.btime.engine.dao.LitClassMediaStatisDao;
import com.dw.btime.engine.dao.LitClassNoticeReceiveInfoDao;
import com.dw.btime.engine.dao.LitClassOptDao;
import com.dw.btime.engine.dao.LitClassRefreshTimeDao;
import com.dw.btime.engine.dao.LitClassWorkReceiveInfoDao;
import com.dw.btime.engine.dao.LitFavorFileDao;
import com.dw.btime.engine.dao.LitParentDao;
import com.dw.btime.engine.dao.StudentCardInfoDao;
import com.dw.btime.engine.dao.StudentDao;
import com.dw.btime.engine.dao.TeacherDao;
import com.dw.btime.litclass.LitClassUtils;
import com.dw.btime.util.FileDataUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mmkv.MMKV;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class LitClassMgr extends BaseMgr {
    public static final int MAX_HIS_NUM = 10;
    /**
     * Page size for media statistics. A result this large is taken to mean more may exist on the
     * cloud.
     */
    public static final int MEDIA_STATIS_REQUEST_COUNT = 20;
    public final static int HOMEWORK_DETAIL_TYPE_TEACHER = 0;
    public final static int HOMEWORK_DETAIL_TYPE_TEACHER_REMARK = 1;

    public final static int MAX_REQUEST_ACTIVITY_COUNT = 20;

    private MMKV kvStore;
    private static MMKV activityIdStore;
    private static long latestActivityId;
    private static final Object activityIdLock = new Object();
    private Context context;
    private LitClassActivityUploader activityUploader;
    private HomeWorkUploader homeWorkUploader;
    private ArrayList<LitClassActContainer> actContainers;
    private HashMap<String, InviteTempRes> inviteTemps;
    private ArrayList<Activity> mActivityList;
    private List<LitClass> litClassList;
    private HashMap<Long, List<Teacher>> teachersByCid;
    private HashMap<Long, List<Student>> studentsByClassId;
    private HashMap<Long, List<Parent>> parentsByCid;
    private HashMap<String, List<NoticeReceiveInfo>> noticeReceiveInfoByKey;
    private  HashMap<String, List<HomeWorkReceiveInfo>> homeWorkReceiveCache;
    private  HashMap<String, List<HomeWorkSubmitData>> homeWorkCache;
    private HashMap<Long, HomeWorkRemarkData> homeWorkRemarkCache;
    private List<LitFavorFileDao.LitFavorItem> favorItems;
    private HashMap<Long, ActivityTip> activityTips;
    private ConcurrentHashMap<Long, Long> lastRefreshTimeByClassId;
    private String key;

    public LitClassMgr() {
        super("RPC-LitClassMgr");
    }

    @Override
    public void init(final Context context) {
        super.init(context);
        kvStore = MMKV.mmkvWithID("lit_class_setting");
        // Moves the old SharedPreferences file into MMKV only when the MMKV store reports no keys.
        // The prefs are cleared after the import so they are not imported again.
        if(kvStore.allKeys() == null) {
            // The import runs on a background thread, so reads made just after init() may not see
            // the imported values yet.
            BTExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    SharedPreferences sharedPreferences = context.getSharedPreferences("lit_class_setting", Context.MODE_PRIVATE);
                    kvStore.importFromSharedPreferences(sharedPreferences);
                    sharedPreferences.edit().clear().apply();
                }
            });
        }
        this.context = context;
        activityUploader = new LitClassActivityUploader(context);
        homeWorkUploader = new HomeWorkUploader(context);
        actContainers = new ArrayList<>();
        activityIdStore = MMKV.mmkvWithID("litclass_activity_id_sp");
        // Local activity ids are negative and only ever decrease. Each start steps one past the
        // stored value and saves it at once, so an id handed out before a restart is never reused.
        // Example: nothing stored yet gives -99999 - 1 = -100000, and the next
        // generateActivityId() returns -100001.
        latestActivityId = activityIdStore.getLong("litclass_activity_id", -99999);
        latestActivityId -= 1;
        activityIdStore.edit().putLong("litclass_activity_id", latestActivityId).apply();
    }

    /**
     * Returns a new, lower local id and persists it before returning. Requires init() to have run,
     * since activityIdStore is only assigned there. The lock keeps concurrent callers from getting
     * the same id.
     */
    public static long generateActivityId() {
        synchronized (activityIdLock) {
            latestActivityId -= 1;
            activityIdStore.edit().putLong("litclass_activity_id", latestActivityId).apply();
            BTLog.d("ActivityMgr", "generateActivityId: currentActId = " + latestActivityId);
            return latestActivityId;
        }
    }

    /**
     * Key is "cid_role". Example: cid 12 with role 1 gives "12_1".
     */
    private String buildInviteKey(long cid, int role) {
        return String.format("%s_%s", cid, role);
    }

    /**
     * A null template is ignored. The whole in-memory map is written back as one JSON string under
     * "invite_temp".
     */
    public void setInviteTemp(long cid, int role, InviteTempRes inviteTemp) {
        if (inviteTemp == null) {
            return;
        }
        String key = buildInviteKey(cid, role);
        if(inviteTemps == null) {
            inviteTemps = new HashMap<>();
        }
        inviteTemps.put(key, inviteTemp);
        kvStore.edit().putString("invite_temp", GsonUtil.createGson().toJson(inviteTemps)).apply();
    }

    public InviteTempRes getInviteTemp(long cid, int role) {
        String key = buildInviteKey(cid, role);
        // Loads the stored map only once. A parse failure leaves the map null, so this call
        // returns null.
        if(inviteTemps == null) {
            String temp = kvStore.getString("invite_temp", null);
            if(!TextUtils.isEmpty(temp)) {
                Gson gson = GsonUtil.createGson();
                Type type = new TypeToken<HashMap<String, InviteTempRes>>() {}.getType();
                try {
                    inviteTemps = gson.fromJson(temp, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (inviteTemps != null && inviteTemps.containsKey(key)) {
            return inviteTemps.get(key);
        }
        return null;
    }
    public int getLitProgress(long cid) {
        return activityUploader.getCidProgress(cid);
    }

    public int getLitActProgress(long cid) {
        return activityUploader.getActProgress(cid);
    }

    public int getWorkProgress(long cid) {
        return homeWorkUploader.getCidProgress(cid);
    }

    public int getSingleWorkProgress(long mcid,long kind) {
        return homeWorkUploader.getWorkProgress(kind);
    }

    public void removeInviteTemp() {
        if (inviteTemps != null) {
            inviteTemps.clear();
            inviteTemps = null;
        }
        kvStore.edit().remove("invite_temp").apply();
    }

    /**
     * A null argument leaves the current list untouched. A non-null one replaces its contents
     * entirely.
     */
    public void addPreUploadActis(ArrayList<Activity> activities) {
        if (activities != null) {
            if(mActivityList == null) {
                mActivityList = new ArrayList<>();
            }
            mActivityList.clear();
            mActivityList.addAll(activities);
        }
    }

    public ArrayList<Activity> getPreUploadActis() {
        return mActivityList;
    }

    /**
     * Matches by actid. Entries that are null or have a null actid are skipped, and only the first
     * match is used.
     */
    public Activity findPreUploadAct(long aid) {
        if(mActivityList != null) {
            for (int i = 0; i < mActivityList.size(); i++) {
                Activity act = mActivityList.get(i);
                if (act != null && act.getActid() != null && act.getActid() == aid) {
                    return act;
                }
            }
        }
        return null;
    }

    /**
     * Removes only the first entry with this actid.
     */
    public void deletePreUploadAct(long aid) {
        if (mActivityList != null) {
            for (int i = 0; i < mActivityList.size(); i++) {
                Activity act = mActivityList.get(i);
                if (act != null && act.getActid() != null && act.getActid() == aid) {
                    mActivityList.remove(i);
                    return;
                }
            }
        }
    }

    /**
     * Replaces the first entry with the same actid. An activity with no actid, or one not in the
     * list, is ignored.
     */
    public void updatePreUploadAct(Activity activity) {
        if (activity != null && activity.getActid() != null) {
            long aid = activity.getActid();
            if (mActivityList != null) {
                for (int i = 0; i < mActivityList.size(); i++) {
                    Activity act = mActivityList.get(i);
                    if (act != null && act.getActid() != null && act.getActid() == aid) {
                        mActivityList.set(i, activity);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Loads the persisted map on first use. Returns 0 when nothing is stored, the stored text
     * cannot be parsed, or the class has no entry.
     */
    private synchronized long getMemberVisitedNum(long cid) {
        long visitedNum = 0;
        if (lastRefreshTimeByClassId == null) {
            String visitedNumStr = kvStore.getString("member_visited_num", null);
            if (!TextUtils.isEmpty(visitedNumStr)) {
                Gson gson = GsonUtil.createGson();
                Type type = new TypeToken<ConcurrentHashMap<Long, Long>>() {}.getType();
                try {
                    lastRefreshTimeByClassId = gson.fromJson(visitedNumStr, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (lastRefreshTimeByClassId != null && lastRefreshTimeByClassId.containsKey(cid)) {
                    visitedNum = lastRefreshTimeByClassId.get(cid);
                }
            }
        } else {
            if (lastRefreshTimeByClassId.containsKey(cid)) {
                visitedNum = lastRefreshTimeByClassId.get(cid);
            }
        }
        return visitedNum;
    }

    /**
     * Persists with commit(), so the write has finished on disk before this returns. The map is
     * loaded from storage first, so existing entries are kept alongside the new one.
     */
    private synchronized void putMemberVisitedNum(long cid, long times) {
        if (lastRefreshTimeByClassId == null) {
            String visitedNumStr = kvStore.getString("member_visited_num", null);
            if (!TextUtils.isEmpty(visitedNumStr)) {
                Gson gson = GsonUtil.createGson();
                Type type = new TypeToken<ConcurrentHashMap<Long, Long>>() {}.getType();
                try {
                    lastRefreshTimeByClassId = gson.fromJson(visitedNumStr, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (lastRefreshTimeByClassId != null) {
                    lastRefreshTimeByClassId.put(cid, times);
                }
            } else {
                lastRefreshTimeByClassId = new ConcurrentHashMap<>();
                lastRefreshTimeByClassId.put(cid, times);
            }
        } else {
            lastRefreshTimeByClassId.put(cid, times);
        }
        String json = "";
        try {
            Gson gson = GsonUtil.createGson();
            Type type = new TypeToken<ConcurrentHashMap<Long, Long>>() {}.getType();
            json = gson.toJson(lastRefreshTimeByClassId, type);
        } catch(Exception e) {
            e.printStackTrace();
        }
        SharedPreferences.Editor edit = kvStore.edit();
        edit.putString("member_visited_num", json);
        edit.commit();
    }

    /**
     * Works only on the map already in memory. If nothing has been loaded yet, it returns without
     * touching storage.
     */
    private synchronized void removeMemberVisitedNums(List<LitClass> classes) {
        if (classes == null) return;
        boolean removed = false;
        if (lastRefreshTimeByClassId != null) {
            for (int i = 0; i < classes.size(); i++) {
                LitClass litClass = classes.get(i);
                if (litClass != null) {
                    // A class without a cid is looked up under key 0.
                    long cid = litClass.getCid() == null ? 0 : litClass.getCid();
                    if (lastRefreshTimeByClassId.containsKey(cid)) {
                        lastRefreshTimeByClassId.remove(cid);
                        removed = true;
                    }
                }
            }
        } else {
            return;
        }
        // Storage is rewritten only when at least one entry was actually removed.
        if (removed) {
            String json = "";
            try {
                Gson gson = GsonUtil.createGson();
                Type type = new TypeToken<ConcurrentHashMap<Long, Long>>() {}.getType();
                json = gson.toJson(lastRefreshTimeByClassId, type);
            } catch(Exception e) {
                e.printStackTrace();
            }
            SharedPreferences.Editor edit = kvStore.edit();
            edit.putString("member_visited_num", json);
            edit.commit();
        }
    }

    private void removeMemberVisitedNum(long cid) {
        boolean removed = false;
        if (lastRefreshTimeByClassId != null && lastRefreshTimeByClassId.containsKey(cid)) {
            lastRefreshTimeByClassId.remove(cid);
            removed = true;
        }
        if (removed) {
            String json = "";
            try {
                Gson gson = GsonUtil.createGson();
                Type type = new TypeToken<ConcurrentHashMap<Long, Long>>() {}.getType();
                json = gson.toJson(lastRefreshTimeByClassId, type);
            } catch(Exception e) {
                e.printStackTrace();
            }
            SharedPreferences.Editor edit = kvStore.edit();
            edit.putString("member_visited_num", json);
            edit.apply();
        }
    }

    /**
     * An empty cached value is treated as unloaded, so storage is read again.
     */
    public String getActivityTextHistory() {
        if (TextUtils.isEmpty(key)) {
            key = kvStore.getString("lit_class_activity_history", null);
        }
        return key;
    }

    public void setActivityTextHistory(String history) {
        key = history;
        SharedPreferences.Editor edit = kvStore.edit();
        edit.putString("lit_class_activity_history", key);
        edit.apply();
    }


    /**
     * Empties every table this manager owns. In-memory caches are cleared separately by
     * deleteAll().
     */
    public void deleteDB() {
        LitClassDao.Instance().deleteAll();
        LitClassActivityDao.Instance().deleteAll();
        LitActivityStatDao.Instance().deletaAll();
        LitFavorFileDao.Instance().deletaAll();
        LitClassOptDao.Instance().deleteAll();
        LitClassCloudFileDao.Instance().deleteAll();
        LitParentDao.Instance().deleteAll();
        TeacherDao.Instance().deleteAll();
        StudentDao.Instance().deleteAll();
        LitClassRefreshTimeDao.Instance().deleteAll();
        LitActCommentExDao.Instance().deleteAll();
        LitActQuickLikeExDao.Instance().deleteAll();
        LitClassMediaStatisDao.Instance().deletaAll();
        LitClassNoticeReceiveInfoDao.Instance().deleteAll();
        LitClassWorkReceiveInfoDao.Instance().deleteAll();
        HomeWorkSubmitDataDao.Instance().deleteAll();
        HomeworkRemarkDataDao.Instance().deleteAll();
        StudentCardInfoDao.Instance().deleteAll();
    }

    public void deleteAll() {
        removeInviteTemp();
        if (litClassList != null) {
            litClassList.clear();
            litClassList = null;
        }
        if (teachersByCid != null) {
            teachersByCid.clear();
            teachersByCid = null;
        }
        if (studentsByClassId != null) {
            studentsByClassId.clear();
            studentsByClassId = null;
        }
        if (parentsByCid != null) {
            parentsByCid.clear();
            parentsByCid = null;
        }
        if (activityTips != null) {
            activityTips.clear();
            activityTips = null;
        }
        if(mActivityList != null) {
            mActivityList.clear();
            mActivityList = null;
        }
        if(noticeReceiveInfoByKey != null) {
            noticeReceiveInfoByKey.clear();
            noticeReceiveInfoByKey = null;
        }
        if(homeWorkReceiveCache != null) {
            homeWorkReceiveCache.clear();
            homeWorkReceiveCache = null;
        }
        if(homeWorkCache != null) {
            homeWorkCache.clear();
            homeWorkCache = null;
        }

        // The container list is emptied rather than set to null, because getOrCreateActContainer()
        // and findActContainer() iterate it without a null check.
        if (actContainers != null) {
            int size = actContainers.size();
            for (int i = 0; i < size; i++) {
                LitClassActContainer item = actContainers.get(i);
                if (item != null) {
                    item.cleanAll();
                }
            }
            actContainers.clear();
        }
        if (favorItems != null) {
            favorItems.clear();
            favorItems = null;
        }
        if (lastRefreshTimeByClassId != null) {
            lastRefreshTimeByClassId.clear();
            lastRefreshTimeByClassId = null;
        }
        if(inviteTemps != null) {
            inviteTemps.clear();
            inviteTemps = null;
        }
        // This wipes every key in lit_class_setting, including invite templates, text history and
        // member visited numbers. The local activity id store is separate and is not reset, so ids
        // keep decreasing across this call.
        if(kvStore != null) {
            kvStore.edit().clear().apply();
        }
        if(activityUploader != null) {
            activityUploader.deleteAll();
        }
    }

    /**
     * Only local activities are handled, and within them only local items of type 0 or 1. Items
     * whose data yields no LocalFileData are skipped.
     */
    public static void deleteMediaIdListWithActivity(Activity mActivity) {
        if(LitClassUtils.isLocal(mActivity)) {
            List<ActivityItem> list = mActivity.getItemList();
            if (list != null && list.size() > 0) {
                List<MediaCloudFile> fileList = new ArrayList<>();
                for (ActivityItem item : list) {
                    if(LitClassUtils.isLocal(item)) {
                        if(item.getType() != null && (item.getType() == 1 || item.getType() == 0)) {
                            LocalFileData localFileData = FileDataUtils.createLocalFileData(item.getData());
                            if(localFileData != null) {
                                MediaCloudFile cloudFile = new MediaCloudFile();
                                String filePath = localFileData.getSrcFilePath();
                                if (!TextUtils.isEmpty(filePath)) {
                                    cloudFile.filePath = filePath;
                                }
                                String uri = localFileData.getFileUri();
                                if (!TextUtils.isEmpty(uri)) {
                                    cloudFile.fileUri = uri;
                                }
                                fileList.add(cloudFile);
                            }
                        }
                    }
                }
                // The media store is called only when at least one file was collected.
                if (fileList.size() > 0) {
                    MediaStoreMgr.removeMediaStoreIds(fileList);
                }
            }
        }
    }

    private void cleanupCidData(long cid) {
        LitClassActivityDao.Instance().deleteAllCloudActivity(cid);
        if (activityTips != null) {
            activityTips.remove(cid);
        }
        if (actContainers != null) {
            int size = actContainers.size();
            for (int i = 0; i < size; i++) {
                LitClassActContainer item = actContainers.get(i);
                if (item != null && item.getCid() == cid) {
                    item.cleanAll();
                    // Removing at index i is followed by break, so the shifted indexes of the
                    // remaining items are never read.
                    actContainers.remove(i);
                    break;
                }
            }
        }
        if (activityUploader != null) {
            activityUploader.deleteAllWithCid(cid);
        }
    }

    /**
     * A null tip clears any tip stored for this class.
     */
    private void setTip(long cid, ActivityTip tip) {
        if(tip != null) {
            if (activityTips == null) {
                activityTips = new HashMap<Long, ActivityTip>();
            }
            if (activityTips.containsKey(cid)) {
                activityTips.remove(cid);
            }
            activityTips.put(cid, tip);
        } else if(activityTips != null && activityTips.containsKey(cid)) {
            activityTips.remove(cid);
        }
    }

    /**
     * Returns the tip only inside its time window. A null begin or end time leaves that side open.
     * A time exactly equal to a bound still counts as inside.
     */
    public ActivityTip getTip(long cid) {
        if (activityTips != null && activityTips.containsKey(cid)) {
            ActivityTip tip = activityTips.get(cid);
            Date current = new Date();
            if(tip.getBeginTime() != null && current.before(tip.getBeginTime())) {
                return null;
            } else if(tip.getEndTime() != null && current.after(tip.getEndTime())) {
                return null;
            }
            return tip;
        }
        return null;
    }

    /**
     * Unlike getOrCreateActContainer(), this never creates a container. Classes with nothing
     * loaded give null.
     */
    private LitClassActContainer findActContainer(long cid) {
        for (LitClassActContainer container : actContainers) {
            if (container.getCid() == cid) {
                return  container;
            }
        }
        return null;
    }

    // Keeps at most three containers, newest first; the oldest is dropped to make room.
    private LitClassActContainer getOrCreateActContainer(long cid) {
        for (LitClassActContainer container : actContainers) {
            if (container.getCid() == cid) {
                return container;
            }
        }

        // A lookup hit does not move a container to the front. The container dropped here is
        // therefore the earliest created one, even if it was used recently.
        if (actContainers.size() >= 3) {
            actContainers.remove(actContainers.size() - 1);
        }
        LitClassActContainer container = new LitClassActContainer();
        container.setCid(cid);
        actContainers.add(0, container);
        return container;
    }

    /**
     * Does nothing when oldAct has no actid or its class has no loaded container. oldAct itself
     * must not be null.
     */
    public void updateActivity(Activity oldAct, Activity newAct, int isLocalToCloud, int isNotify) {
        if (oldAct.getActid() == null) {
            return;
        }
        final LitClassActContainer container = findActContainer(oldAct.getCid());
        if (container == null) {
            return;
        }
        container.updateActivity(oldAct, newAct, isLocalToCloud, isNotify);
    }

    /**
     * Changes only the in-memory activity. An activity that is not loaded is left untouched.
     */
    public void updateActivityStatus(long cid, long actid, int status, int isNotifyUI, int isNotifyTimeline) {
        LitClassActContainer container = findActContainer(cid);
        if (container == null) {
            return;
        }
        Activity activity = container.findActivity(actid);
        if(activity != null) {
            activity.setLocal(status);
        }
    }

    public List<ActivityStatis> getMediaStatisList(long cid, boolean isInit, boolean isMine) {
        // Creating the container here can evict another class's container, because at most three
        // are kept.
        LitClassActContainer container = getOrCreateActContainer(cid);
        int type = LitClassUtils.getActStatisType(isInit, isMine);
        List<ActivityStatis> list = container.getMediaStatisList(type);
        // Falls back to the database only when memory has nothing for this type. A database hit is
        // cached in the container.
        if(list == null || list.isEmpty()) {
            list = LitClassMediaStatisDao.Instance().queryStatisList(cid, type);
            if(list != null && list.size() > 0) {
                container.addMediaStatisList(type, list);
                // A full page means the cloud may hold more. Example: 20 cached rows set the flag,
                // while 15 rows clear it.
                container.setMoreMediaStatisOnCloudFlag(list.size() >= LitClassMgr.MEDIA_STATIS_REQUEST_COUNT);
            }
        }
        return list;
    }

    /**
     * Same loader as requestMoreMediaStatis(); the final true marks a refresh instead of a load of
     * more items.
     */
    public int refreshMediaStatis(long cid, boolean isInit, boolean isMine, boolean initFile) {
        return loadMediaStatisFromCloud(cid, isInit, isMine, initFile, true);
    }

    public int requestMoreMediaStatis(final long cid, final boolean isInit, final boolean isMine, final boolean initFile) {
        return loadMediaStatisFromCloud(cid, isInit, isMine, initFile, false);
    }
}
