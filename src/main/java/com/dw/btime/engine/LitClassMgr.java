/*
 * Keeps the client-side data of the class feature: classes and their teachers, students and
 * parents, activity timelines, notices, homework, receipts, favorites and comments. Most reads
 * check in-memory maps first and fall back to the DAO tables. Server data comes through HTTPS
 * requests on the inherited mRPCClient; each listener writes the tables in onResponse and the
 * memory maps and result Bundle in afterResponse. Small settings live in MMKV, and local
 * activities and homework are handed to two uploader objects. init must run first, since it
 * creates the stores, the uploaders and the container list.
 */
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
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import android.os.Bundle;
import com.dw.btime.dto.litclass.ActivityStatisListRes;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.DateUtils;
import com.dw.core.utils.ArrayUtils;
import com.dw.btime.config.helper.FileCacheMgr;
import com.dw.btime.config.upload.FileUploadRunnable;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.file.FileDataRes;
import com.dw.btime.dto.litclass.LitClassOptionData;
import com.dw.btime.dto.litclass.LitClassType;
import com.dw.btime.dto.litclass.LitClassTypeListRes;
import com.dw.btime.dto.litclass.TeacherJob;
import com.dw.btime.dto.litclass.TeacherJobListRes;
import com.dw.btime.dto.litclass.TeacherSubject;
import com.dw.btime.dto.litclass.TeacherSubjectListRes;
import com.dw.btime.module.qbb_fun.utils.DWBitmapUtils;
import com.dw.btime.parent.utils.ImageUrlUtil;
import com.dw.btime.util.BTFileUtils;
import com.dw.core.imageloader.OutOfMemoryException;
import com.dw.uc.dto.UserData;
import com.dranoria.image.fundamental;
import java.io.File;
import java.io.IOException;
import androidx.collection.ArrayMap;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.litclass.ActivityListRes;
import com.dw.btime.dto.litclass.LitClassInitData;
import com.dw.btime.dto.litclass.LitClassRes;
import com.dw.btime.engine.net.CacheRequestInterceptor;
import com.dw.cloudcommand.Request2;
import com.dw.cloudcommand.Response2;
import com.dw.core.utils.V;
import android.os.Message;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.utils.FileUtils;
import com.dw.btime.config.utils.PwdMakerUtils;
import com.dw.btime.dto.litclass.BindParentRes;
import com.dw.btime.dto.litclass.HomeWorkSubmitDataItem;
import com.dw.btime.dto.litclass.LitClassMember;
import com.dw.btime.dto.litclass.LitClassMemberRes;
import com.dw.btime.dto.litclass.LitClassStudentInitData;
import com.dw.btime.dto.litclass.StudentListRes;
import com.dw.btime.engine.net.CloudCommandUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.dto.litclass.ParentListRes;
import com.dw.btime.dto.litclass.Comment;
import com.dw.btime.dto.litclass.CommentListRes;
import com.dw.btime.dto.litclass.CommentRes;
import com.dw.btime.dto.litclass.ParentRes;
import com.dw.btime.dto.litclass.QuickLike;
import com.dw.btime.dto.litclass.TeacherRes;
import com.dw.btime.litclass.ex.LitCommentEx;
import com.dw.btime.dto.litclass.ActivitySharedRes;
import com.dw.btime.dto.litclass.HomeWorkReceiveInfoListRes;
import com.dw.btime.dto.litclass.NoticeData;
import com.dw.btime.dto.litclass.NoticeReceiveInfoListRes;
import com.dw.btime.dto.litclass.QuickLikeRes;
import com.dw.btime.litclass.ex.LitQuickLikeEx;
import com.dw.btime.dto.litclass.HomeWorkData;
import com.dw.btime.dto.litclass.HomeWorkSubmitDataRes;
import com.dw.btime.dto.litclass.LitClassInviteSMSData;
import com.dw.btime.dto.litclass.HomeWorkSubmitType;
import com.dw.btime.dto.litclass.HomeWorkSubmitTypeListRes;
import com.dw.btime.dto.litclass.StudentCardInfo;
import com.dw.btime.dto.litclass.StudentCardInfoListRes;
import com.dw.btime.engine.dao.HomeWorkSubmitTypeDao;

/**
 * 宝宝到班的管理类
 */
public class LitClassMgr extends BaseMgr {
    public static final int MAX_HIS_NUM = 10;
    /**
     * Page size checked by getMediaStatisList: when the database returns at least this many
     * statistics rows, the class container is told that more may be waiting on the server.
     */
    public static final int MEDIA_STATIS_REQUEST_COUNT = 20;
    public final static int HOMEWORK_DETAIL_TYPE_TEACHER = 0;
    public final static int HOMEWORK_DETAIL_TYPE_TEACHER_REMARK = 1;

    public final static int MAX_REQUEST_ACTIVITY_COUNT = 20;

    /**
     * MMKV store named "lit_class_setting". It keeps the invite templates, the visit report times,
     * the activity text history and the indicator flags, and deleteAll wipes every key in it.
     */
    private MMKV kvStore;
    /**
     * Static store and counter behind generateActivityId. Both are shared by every instance; init
     * writes the counter directly, and later changes go through activityIdLock.
     */
    private static MMKV activityIdStore;
    private static long latestActivityId;
    private static final Object activityIdLock = new Object();
    private Context context;
    private LitClassActivityUploader activityUploader;
    private HomeWorkUploader homeWorkUploader;
    /**
     * Per-class containers of cached activities, statistics, notices and homework lists. They are
     * searched by cid from the front, and getOrCreateActContainer adds new ones at index 0.
     */
    private ArrayList<LitClassActContainer> actContainers;
    /**
     * Invite templates keyed by buildInviteKey ("cid_role"). The map stays null until
     * getInviteTemp first parses the JSON saved under "invite_temp".
     */
    private HashMap<String, InviteTempRes> inviteTemps;
    /**
     * Activities handed over before upload. addPreUploadActis replaces the whole content, and the
     * find, delete and update helpers match entries by actid.
     */
    private ArrayList<Activity> mActivityList;
    /**
     * In-memory class list; null means it has not been read yet, and getLitClassList then loads it
     * from LitClassDao. Many response listeners append to it when updateClassInCache finds no
     * entry with the same cid.
     */
    private List<LitClass> litClassList;
    /**
     * Teachers per class id. The map is filled lazily from TeacherDao, or from member, teacher and
     * update responses.
     */
    private HashMap<Long, List<Teacher>> teachersByCid;
    private HashMap<Long, List<Student>> studentsByClassId;//key：classid;value:List<Student>
    /** 缓存班级的家长信息*/
    private HashMap<Long, List<Parent>> parentsByCid;
    /**
     * requestNoticeReceiveList empties the whole map before storing its one result, so after a
     * network load it holds a single activity's list. The read path getNoticeReceiveInfo adds
     * entries one at a time.
     */
    private HashMap<String, List<NoticeReceiveInfo>> noticeReceiveInfoByKey;//key: cid_actId
    //HW START
    // KEY: cid_actid
    private  HashMap<String, List<HomeWorkReceiveInfo>> homeWorkReceiveCache;
    /**
     * Submitted homework per student and activity, keyed "cid_actid_sid" by buildKey; addHomework
     * and editHomeWork use LitClassUtils.getHomeWorkKey instead. Reads fall back to
     * HomeWorkSubmitDataDao and cache non-null results.
     */
    private  HashMap<String, List<HomeWorkSubmitData>> homeWorkCache;
    /**
     * Teacher remarks keyed by homework id (hid). The map is filled by getRemarkData,
     * requestSubmitInfo and remarkHomework, and removeRemark drops one hid at a time.
     */
    private HashMap<Long, HomeWorkRemarkData> homeWorkRemarkCache;
    //HW END
    private List<LitFavorFileDao.LitFavorItem> favorItems;
    /**
     * Activity tips per class id. They are set from a refreshed timeline response, and getTip
     * applies each tip's time window when reading.
     */
    private HashMap<Long, ActivityTip> activityTips;
    /**
     * Time of the last visit report, in milliseconds, per class id. It is persisted as JSON under
     * "member_visited_num", and requestVisitNum uses it to throttle reports.
     */
    private ConcurrentHashMap<Long, Long> lastRefreshTimeByClassId;
    /**
     * Cached copy of the activity text history string; see getActivityTextHistory.
     */
    private String key;

    public LitClassMgr() {
        super("RPC-LitClassMgr");
    }

    /**
     * Must run once before the other methods. It opens both MMKV stores, builds the two uploaders
     * and the empty container list, and moves the activity id counter down.
     */
    @Override
    public void init(final Context context) {
        super.init(context);
        kvStore = MMKV.mmkvWithID("lit_class_setting");
        // When allKeys() returns null, the legacy SharedPreferences file of the same name is
        // copied into MMKV on a background thread and then emptied.
        if(kvStore.allKeys() == null) {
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
        // With nothing stored, the counter starts from -99999; it is then lowered by one and saved
        // straight away. Example: a first launch stores -100000. If generateActivityId later hands
        // out -100001 and -100002, the next launch reads -100002 and starts at -100003, below
        // every id used before.
        latestActivityId = activityIdStore.getLong("litclass_activity_id", -99999);
        latestActivityId -= 1;
        activityIdStore.edit().putLong("litclass_activity_id", latestActivityId).apply();
    }

    /**
     * Hands out negative ids for activities created on the device. Under activityIdLock the shared
     * counter is lowered by one, saved with apply() and returned, so two threads cannot get the
     * same value. activityIdStore is set by init, so init must have run first.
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
     * Key format shared by the invite template map and its stored JSON. Example: cid 12 and role 3
     * give "12_3".
     */
    private String buildInviteKey(long cid, int role) {
        return String.format("%s_%s", cid, role);
    }

    public void setInviteTemp(long cid, int role, InviteTempRes inviteTemp) {
        if (inviteTemp == null) {
            return;
        }
        String key = buildInviteKey(cid, role);
        // Called for its side effect: if inviteTemps is not loaded yet, it parses the stored JSON
        // into it. The put below then adds to the saved entries instead of starting a fresh map
        // that would replace them on save.
        getInviteTemp(cid, role);
        if(inviteTemps == null) {
            inviteTemps = new HashMap<>();
        }
        inviteTemps.put(key, inviteTemp);
        // The whole map is written back as JSON on every set, so the stored value matches
        // inviteTemps after each call.
        kvStore.edit().putString("invite_temp", GsonUtil.createGson().toJson(inviteTemps)).apply();
    }

    /**
     * Returns the template saved for the class and role, or null. The JSON is parsed only while
     * inviteTemps is null; a parse failure is logged and leaves the map null, so the next call
     * tries again.
     */
    public InviteTempRes getInviteTemp(long cid, int role) {
        String key = buildInviteKey(cid, role);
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
    /**
     * The progress getters pass the class id straight to an uploader: the first two to the
     * activity uploader, getWorkProgress to the homework uploader. No caching happens here.
     */
    public int getLitProgress(long cid) {
        return activityUploader.getCidProgress(cid);
    }

    public int getLitActProgress(long cid) {
        return activityUploader.getActProgress(cid);
    }

    public int getWorkProgress(long cid) {
        return homeWorkUploader.getCidProgress(cid);
    }

    /**
     * The progress of a single homework is looked up in homeWorkUploader by the kind value.
     */
    public int getSingleWorkProgress(long mcid,long kind) {
        return homeWorkUploader.getWorkProgress(kind);
    }

    /**
     * Clears the loaded map and the saved JSON, so the next getInviteTemp finds nothing and
     * returns null until a template is set again.
     */
    public void removeInviteTemp() {
        if (inviteTemps != null) {
            inviteTemps.clear();
            inviteTemps = null;
        }
        kvStore.edit().remove("invite_temp").apply();
    }

    /**
     * Replaces the list content with the given activities, and a null argument leaves the current
     * list as it is. The list holds references to the caller's Activity objects, so later changes
     * to them show through.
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
     * Linear search by actid. Entries or ids that are null are skipped, and null is returned when
     * the list was never filled.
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
     * Removes only the first entry whose actid matches; a later entry with the same id stays.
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
     * Swaps the matching entry for the given object in place. An activity that is not in the list
     * is not added, and an activity with a null id is ignored.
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
     * Returns the time stored for the class by putMemberVisitedNum, or 0 when none is known. The
     * map is parsed from kvStore on the first call; when nothing is stored it stays null, and each
     * call returns 0 until a put creates the map.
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
     * Creates the map when nothing is stored yet, records the time for the class, and saves the
     * whole map as JSON with commit(), which writes before returning. Both this method and its
     * getter are synchronized on the manager.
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
     * Drops the visit times of the given classes, looking up a class with a null cid as 0. It does
     * nothing when the map was never loaded, and it rewrites the stored JSON only when at least
     * one entry was removed.
     */
    private synchronized void removeMemberVisitedNums(List<LitClass> classes) {
        if (classes == null) return;
        boolean removed = false;
        if (lastRefreshTimeByClassId != null) {
            for (int i = 0; i < classes.size(); i++) {
                LitClass litClass = classes.get(i);
                if (litClass != null) {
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

    /**
     * Single-class form used by removeClassFromCache. It saves with apply() instead of commit(),
     * and unlike the list form it is not synchronized.
     */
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
     * The history is read from kvStore only while the cached string is empty, so an empty stored
     * value is read again on each call.
     */
    public String getActivityTextHistory() {
        if (TextUtils.isEmpty(key)) {
            key = kvStore.getString("lit_class_activity_history", null);
        }
        return key;
    }

    /**
     * Updates the cached string before saving with apply(), so getActivityTextHistory returns the
     * new value even before the background write ends.
     */
    public void setActivityTextHistory(String history) {
        key = history;
        SharedPreferences.Editor edit = kvStore.edit();
        edit.putString("lit_class_activity_history", key);
        edit.apply();
    }


    /**
     * Empties every class-related table through its DAO. The memory caches are untouched;
     * deleteAll handles those.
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

    /**
     * Clears the memory side: the invite templates, every cached list and map, the containers, the
     * whole kvStore and the activity uploader's state. The separate activity id store keeps its
     * counter.
     */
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

        // Each container is emptied before the list is cleared. The list object itself is kept
        // because getOrCreateActContainer and findActContainer iterate it without a null check.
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
        if(kvStore != null) {
            kvStore.edit().clear().apply();
        }
        if(activityUploader != null) {
            activityUploader.deleteAll();
        }
    }

    /**
     * For an activity that LitClassUtils.isLocal reports as local, collects the source path and
     * URI of its local items of type 0 or 1 and hands them to MediaStoreMgr.removeMediaStoreIds.
     * Other activities, and items without parsable local file data, are skipped.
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
                if (fileList.size() > 0) {
                    MediaStoreMgr.removeMediaStoreIds(fileList);
                }
            }
        }
    }

    /**
     * Drops what is kept for one class: its cloud activities in the database, its tip, its cached
     * container and its upload tasks. afterResponseLitClass calls it for each class that vanished
     * from the class list.
     */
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
                    // Removing by index and leaving the loop at once keeps the index valid.
                    // getOrCreateActContainer reuses a matching container, so one class has at
                    // most one.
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
     * A null tip removes the stored one, so a refreshed response without a tip clears the old tip
     * for that class.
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
     * Returns the tip only inside its time window: before beginTime or after endTime the result is
     * null, and a missing bound leaves that side open. Example: a tip whose endTime was yesterday
     * stays in the map but is returned as null.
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
     * Returns null when the class has no container, unlike getOrCreateActContainer, which would
     * create one and could drop the oldest to make room.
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

        // Example: with containers for classes 3, 2 and 1 in the list, a request for class 4
        // removes 1 and leaves 4, 3, 2.
        if (actContainers.size() >= 3) {
            actContainers.remove(actContainers.size() - 1);
        }
        LitClassActContainer container = new LitClassActContainer();
        container.setCid(cid);
        actContainers.add(0, container);
        return container;
    }

    /**
     * Forwards to the class's container when it is loaded. Without a container, or with a null old
     * actid, the call does nothing. The two int flags are passed through unchanged.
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
     * Changes only the in-memory copy's local state; the database row is not written here, and a
     * class without a loaded container is ignored.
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

    /**
     * Reads the statistics list of the type derived from the two flags, first from the container
     * and, when that is null or empty, from LitClassMediaStatisDao. A non-empty database result is
     * cached and sets the more-on-cloud flag when it has at least MEDIA_STATIS_REQUEST_COUNT rows.
     */
    public List<ActivityStatis> getMediaStatisList(long cid, boolean isInit, boolean isMine) {
        LitClassActContainer container = getOrCreateActContainer(cid);
        int type = LitClassUtils.getActStatisType(isInit, isMine);
        List<ActivityStatis> list = container.getMediaStatisList(type);
        if(list == null || list.isEmpty()) {
            list = LitClassMediaStatisDao.Instance().queryStatisList(cid, type);
            if(list != null && list.size() > 0) {
                container.addMediaStatisList(type, list);
                // The database path compares with MEDIA_STATIS_REQUEST_COUNT, while network pages
                // compare with LOAD_COUNT; both are 20.
                container.setMoreMediaStatisOnCloudFlag(list.size() >= LitClassMgr.MEDIA_STATIS_REQUEST_COUNT);
            }
        }
        return list;
    }

    /**
     * Both entry points share loadMediaStatisFromCloud. The last argument tells it whether to
     * replace the cached list (refresh) or to append the month before the oldest cached one.
     */
    public int refreshMediaStatis(long cid, boolean isInit, boolean isMine, boolean initFile) {
        return loadMediaStatisFromCloud(cid, isInit, isMine, initFile, true);
    }

    public int requestMoreMediaStatis(final long cid, final boolean isInit, final boolean isMine, final boolean initFile) {
        return loadMediaStatisFromCloud(cid, isInit, isMine, initFile, false);
    }




    /**
     * Page size sent as "count" in statistics requests and used as the database row limit;
     * LOAD_COUNT_STR is the same value as a string for DAO limits.
     */
    private static final int LOAD_COUNT                 = 20;
    /**
     * Threshold used by getActivityList: a database page of at least three activities marks more
     * as available on the server.
     */
    private static final int LOAD_ACTIVITY_COUNT        = 3;
    private static final String LOAD_COUNT_STR          = Integer.toString(LOAD_COUNT);
    /**
     * Twelve hours in milliseconds; isRefreshExpired treats any refresh time older than this as
     * stale.
     */
    private static final int REFRESH_EXPIRE_TIME        = 12 * 60 * 60 * 1000;
    private HashMap<Long, List<Teacher>> teacherMap;
    private HashMap<Long, List<Student>> studentMap;
    private HashMap<Long, List<Parent>> parentMap;
    private HashMap<String, List<NoticeReceiveInfo>> noticeReceiveInfoMap;
    private HashMap<Long, HomeWorkRemarkData> homeWorkRemarkMap;

    /**
     * True when the stored media statistics refresh time is more than twelve hours old. A refresh
     * sets it, and a remote deleteSingleActivity resets it to 0, which makes this return true.
     */
    public boolean needRefreshMediaStatis(long cid) {
        return isRefreshExpired(LitClassRefreshTimeDao.Instance().queryMediaStatisRefreshTime(cid));
    }

    /**
     * LitClassMediaStatisDao.update is called once for each of the types 7, 1 and 2 with the same
     * record.
     */
    public void updateMediaStatis(ActivityStatis activityStatis) {
        LitClassMediaStatisDao.Instance().update(7, activityStatis);
        LitClassMediaStatisDao.Instance().update(1, activityStatis);
        LitClassMediaStatisDao.Instance().update(2, activityStatis);
    }

    /**
     * Reads the flag set by getMediaStatisList or by the last statistics response; calling it may
     * create the class's container.
     */
    public boolean hasMoreMediaStatisOnCloud(long cid) {
        LitClassActContainer c = getOrCreateActContainer(cid);
        return c.hasMoreMediaStatisOnCloudFlag();
    }

    /**
     * The first two flags are sent as hasPhoto and hasVideo and also select the cached statistics
     * type through LitClassUtils.getActStatisType; hasAudio is sent as false. The method returns
     * the request id from runGetHttps.
     */
    private int loadMediaStatisFromCloud(final long cid, final boolean hasPhoto, final boolean hasVideo,
                                         boolean loadMore, boolean refresh) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("cid", cid);
        params.put("count", LOAD_COUNT);
        params.put("hasPhoto", hasPhoto);
        params.put("hasVideo", hasVideo);
        params.put("hasAudio", false);
        int year, month;
        // When loading more, the request continues from the oldest cached month. When nothing
        // usable is cached, it falls back to a full refresh so that the response replaces the
        // cached list instead of appending.
        if (!refresh) {
            LitClassActContainer c = getOrCreateActContainer(cid);
            int statisType = LitClassUtils.getActStatisType(hasPhoto, hasVideo);
            List<ActivityStatis> statisList = c.getMediaStatisList(statisType);
            if (statisList != null && statisList.size() > 0) {
                ActivityStatis statis = statisList
                        .get(statisList.size() - 1);
                Integer date = statis.getDate();
                if (date != null) {
                    // date is yyyyMM; continue with the month before the last loaded one
                    int dt = date;
                    // Example: a last cached date of 202405 gives year 2024 and month 5, so 2024/4
                    // is requested. 202401 wraps to 2023/12.
                    year = dt / 100;
                    month = dt - year * 100;
                    if (month == 1) {
                        month = 12;
                        year--;
                    } else {
                        month--;
                    }
                } else {
                    year = 0;
                    month = 0;
                }
            } else {
                year = 0;
                month = 0;
            }
            // without a valid month to continue from, the list is loaded from the start
            if (year <= 0 || month <= 0) {
                refresh = true;
                year = 0;
                month = 0;
            }
        } else {
            year = 0;
            month = 0;
        }
        if (year > 0 && month > 0) {
            params.put("year", year);
            params.put("month", month);
        }
        // Final copies for the listener. After the fallback above, isRefresh can be true even
        // though the caller asked for more.
        final boolean isRefresh = refresh;
        final int reqYear = year;
        final int reqMonth = month;
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int ret, Object data) {
                // On success, and only for a refresh, this saves the refresh time, puts up to
                // three synthetic entries at the front of the list for the latest liked, video and
                // photo activities, and replaces the stored rows of this type with the result.
                // Each later add goes to index 0, so the final order starts photo, video, like.
                // Errors while storing are logged and not rethrown.
                if (ret == 0) {
                    List<ActivityStatis> statisList = ((ActivityStatisListRes) data).getList();
                    int statisType = LitClassUtils.getActStatisType(hasPhoto, hasVideo);
                    try {
                        if (isRefresh) {
                            LitClassRefreshTimeDao.Instance().replaceMediaStatisRefreshTime(
                                    cid, System.currentTimeMillis());
                            Activity latestPhotoAct = ((ActivityStatisListRes) data).getLatestPhotoAct();
                            Activity latestVideoAct = ((ActivityStatisListRes) data).getLatestVideoAct();
                            Activity latestLikeAct = ((ActivityStatisListRes) data).getLatestLikeAct();
                            if (latestLikeAct != null) {
                                ActivityStatis s = new ActivityStatis();
                                if (latestLikeAct.getUpdateTime() != null) {
                                    s.setUpdateTime(new Date(latestLikeAct.getUpdateTime()));
                                }
                                // The date and count values on these synthetic entries are fixed
                                // markers written as they are; each entry wraps one activity in
                                // its actList, and its update time is copied when present.
                                s.setDate(30001229);
                                s.setCount(-3);
                                s.setCid(latestLikeAct.getCid());
                                List<Activity> list = new ArrayList<Activity>();
                                list.add(latestLikeAct);
                                s.setActList(list);
                                statisList.add(0, s);
                            }
                            if (latestVideoAct != null) {
                                ActivityStatis s = new ActivityStatis();
                                if (latestVideoAct.getUpdateTime() != null) {
                                    s.setUpdateTime(new Date(latestVideoAct.getUpdateTime()));
                                }
                                s.setDate(30001230);
                                s.setCount(-2);
                                s.setCid(latestVideoAct.getCid());
                                List<Activity> list = new ArrayList<Activity>();
                                list.add(latestVideoAct);
                                s.setActList(list);
                                statisList.add(0, s);
                            }
                            if (latestPhotoAct != null) {
                                ActivityStatis s = new ActivityStatis();
                                if (latestPhotoAct.getUpdateTime() != null) {
                                    s.setUpdateTime(new Date(latestPhotoAct.getUpdateTime()));
                                }
                                s.setDate(30001231);
                                s.setCount(-1);
                                s.setCid(latestPhotoAct.getCid());
                                List<Activity> list = new ArrayList<Activity>();
                                list.add(latestPhotoAct);
                                s.setActList(list);
                                statisList.add(0, s);
                            }
                            LitClassMediaStatisDao.Instance().deleteByType(cid, statisType);
                            LitClassMediaStatisDao.Instance().insert(statisType, statisList);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int ret, Object data, Bundle extData) {
                // A refresh empties all of the container's media statistics, not only this type.
                // The page is then appended to the cached list of this type, which is created when
                // missing.
                if (ret == 0) {
                    LitClassActContainer c = getOrCreateActContainer(cid);
                    List<ActivityStatis> statisList = ((ActivityStatisListRes) data).getList();
                    if (isRefresh) {
                        c.cleanMediaStatis();
                    }
                    // A page shorter than LOAD_COUNT, or a null list, clears the flag and ends
                    // paging.
                    c.setMoreMediaStatisOnCloudFlag(statisList != null && statisList.size() >= LOAD_COUNT);

                    int statisType = LitClassUtils.getActStatisType(hasPhoto, hasVideo);
                    List<ActivityStatis> tmp = c.getMediaStatisList(statisType);
                    if (tmp == null) {
                        tmp = new ArrayList<ActivityStatis>();
                    }
                    if (statisList != null) {
                        tmp.addAll(statisList);
                    }
                    c.addMediaStatisList(statisType, tmp);
                }
                // Filled whatever the result code, so listeners can tell which class, mode, month
                // and page size the reply belongs to.
                extData.putLong("lit_class_id", cid);
                extData.putBoolean("refresh", isRefresh);
                extData.putInt("year", reqYear);
                extData.putInt("month", reqMonth);
                extData.putInt("count", LOAD_COUNT);
            }
        };

        return mRPCClient.runGetHttps("/litclass/acti/album/statis/get", params,
                ActivityStatisListRes.class, listener, null);
    }

    /**
     * Memory first, then the database. For year and month 0, two queries are merged by
     * LitClassUtils.mergeActivityList, the first limited to LOAD_COUNT_STR rows; otherwise one
     * query is bounded by the month's start and end. An empty result is not cached, so the next
     * call queries again.
     */
    public List<Activity> getActivityList(long cid, int year, int month, int status) {
        LitClassActContainer c = getOrCreateActContainer(cid);
        List<Activity> actList = c.getActivityList(year, month, status);
        if (actList == null) {
            if (year == 0 && month == 0) {
                List<Activity> local = LitClassActivityDao.Instance()
                        .queryActivityList(cid, true, status, LOAD_COUNT_STR);
                List<Activity> old = LitClassActivityDao.Instance()
                        .queryActivityList(cid, false, status, null);
                actList = LitClassUtils.mergeActivityList(local, old, false, false);
            } else {
                Long endTime, startTime;
                // This year and month pair is queried with null bounds; refreshActivityList sends
                // the bounds of 0/0 for the same pair.
                if (year == 300012 && month == 29) {
                    endTime = startTime = null;
                } else {
                    endTime = DateUtils.getMonthEndTimeForLong(year, month);
                    startTime = DateUtils.getMonthStartTimeForLong(year, month);
                }
                actList = LitClassActivityDao.Instance().queryActivityList(
                        cid, startTime, endTime, status, LOAD_COUNT_STR);
            }
            if (actList != null && actList.size() > 0) {
                c.addActivityList(year, month, status, actList);
                c.setMoreActivityOnCloudFlag(year, month, status, actList.size() >= LOAD_ACTIVITY_COUNT);
            }
        }
        return actList;
    }

    /**
     * Asks the uploader to take the activity into editing. When it answers 0, the cached copy gets
     * state 6. startUpload runs whatever the answer.
     */
    public int requestEditLocalActivity(long cid, long actId) {
        int ret = activityUploader.requestEditLocalActivity(actId);
        if (ret == 0) {
            Activity activity = findActivity(cid, actId);
            if (activity != null) {
                activity.setLocal(6);
            }
        }
        startUpload();
        return ret;
    }

    /**
     * Looks the activity up in memory, then as a local row, then as any row. Only an activity in
     * state 6 is touched: it, and each item whose state is not 0, go back to state 1; the row is
     * saved, the uploader is told, and uploading restarts when online.
     */
    public void cancelEditLocalActivity(long cid, long actId) {
        Activity activity = findActivity(cid, actId);
        if (activity == null) {
            activity = LitClassActivityDao.Instance().queryLocalActivity(actId);
        }
        if (activity == null) {
            activity = LitClassActivityDao.Instance().queryActivity(actId);
        }
        if (activity != null && activity.getLocal() != null && activity.getLocal() == 6) {
            activity.setLocal(1);
            List<ActivityItem> itemList = activity.getItemList();
            if (itemList != null) {
                for (ActivityItem item : itemList) {
                    if (item != null && item.getLocal() != null && item.getLocal() != 0) {
                        item.setLocal(1);
                    }
                }
            }
            LitClassActivityDao.Instance().update(activity);
            if (activityUploader != null) {
                activityUploader.updateActivityAfterEditDone(activity);
                activityUploader.removeFile(activity.getActid());
                activityUploader.postActivityNotification(activity, false, false);
            }
            if (BTNetWorkUtils.networkIsAvailable(context)) {
                startUpload();
            }
        }
    }

    /**
     * Local activities of the class with status 7, read straight from the database without
     * caching.
     */
    public List<Activity> getLocalActivityList(long cid) {
        return LitClassActivityDao.Instance().queryActivityList(cid, false, 7, null);
    }

    /*
     * Counts the local activities of a class by their upload state.
     * lastRunOnly: also takes the activities of the last upload run into account.
     * An activity in state 5 counts as waiting while the network is available, else as local.
     */
    public int[] getActLocalState(long cid, boolean lastRunOnly) {
        // Result layout: [0] state null or -1, [1] state 3 or 6, [2] state 1, [3] state 2; other
        // states are not counted, and a null list gives four zeros. Example: states -1, 3, 5, 2
        // with the network up give {1, 1, 1, 1}; offline the 5 moves to index 1, giving {1, 2, 0,
        // 1}.
        List<Activity> actList;
        if (lastRunOnly) {
            actList = getLocalAndLastRunUploadActivityList(cid);
        } else {
            actList = getLocalActivityList(cid);
        }
        int[] cnt = new int[4];
        if (actList == null) return cnt;
        int localing = 0, local = 0, wait = 0, fail = 0;
        Activity act;
        for (int i = 0; i < actList.size(); i++) {
            act = actList.get(i);
            if (act != null) {
                if (act.getLocal() == null
                        || act.getLocal() == -1) {
                    localing++;
                } else if (act.getLocal() == 3 || act.getLocal() == 6) {
                    local++;
                } else if (act.getLocal() == 1) {
                    wait++;
                } else if (act.getLocal() == 5) {
                    if (BTNetWorkUtils.networkIsAvailable(context)) {
                        wait++;
                    } else {
                        local++;
                    }
                } else if (act.getLocal() == 2) {
                    fail++;
                }
            }
        }
        cnt[0] = localing;
        cnt[1] = local;
        cnt[2] = wait;
        cnt[3] = fail;
        return cnt;
    }

    public List<Activity> getLocalAndLastUploadActivityList(long cid, int status) {
        return LitClassActivityDao.Instance().queryLocalAndLastUploadActivityList(cid, status);
    }

    public List<Activity> getLocalAndLastRunUploadActivityList(long cid) {
        return LitClassActivityDao.Instance().queryLocalAndLastRunUploadActivityList(cid);
    }

    public Activity findActivityInDB(long actId) {
        return LitClassActivityDao.Instance().queryActivity(actId);
    }

    /**
     * Merges the copy in the class container with the activity kept as the config's selected
     * object. When the ids match, the container copy wins unless the selected object has a later
     * updateTime. Example: selected 200 and container 150 return the selected one; 150 and 150
     * return the container copy. A selected object that is not an Activity is logged and ignored.
     */
    public Activity findActivity(long cid, long actId) {
        Activity actSendCurrent = null;
        try {
            Object obj = BTEngine.singleton().getConfig().getSelObject();
            actSendCurrent = (Activity) obj;
        } catch (Exception e) {
            e.printStackTrace();
        }
        long tmpActID = 0l;
        if (actSendCurrent != null && actSendCurrent.getActid() != null) {
            tmpActID = actSendCurrent.getActid();
        }
        if (actId == tmpActID) {
            LitClassActContainer c = findActContainer(cid);
            if (c == null) {
                return actSendCurrent;
            } else {
                Activity activity = c.findActivity(actId);
                if (actSendCurrent == null) {
                    return activity;
                } else {
                    if (activity == null) {
                        return actSendCurrent;
                    } else {
                        long oldIdCurrent = actSendCurrent.getUpdateTime() == null ? 0 : actSendCurrent
                                .getUpdateTime();
                        long oldId = activity.getUpdateTime() == null ? 0 : activity.getUpdateTime();
                        return oldIdCurrent <= oldId ? activity : actSendCurrent;
                    }
                }
            }
        } else {
            LitClassActContainer c = findActContainer(cid);
            return c != null ? c.findActivity(actId) : null;
        }
    }

    /**
     * Item ids liked in one activity, gathered from favorItems. The result is null when nothing
     * matches or favorites were never loaded.
     */
    public List<Long> getLikeIds(long cid, long actId) {
        List<Long> likeIds = null;
        if (favorItems != null) {
            LitFavorFileDao.LitFavorItem favorItem;
            for(int i=0;i<favorItems.size();i++) {
                favorItem = favorItems.get(i);
                if (favorItem != null && favorItem.cid == cid && favorItem.actId == actId) {
                    if(likeIds == null) {
                        likeIds = new ArrayList<Long>();
                    }
                    likeIds.add(favorItem.itemId);
                }
            }
        }
        return likeIds;
    }

    /**
     * Cleans up the last upload run at startup. Activities still in state null or -1 become -2 if
     * created within 172800000 ms (48 hours), else 0; those already at -2 become 0 once older than
     * 48 hours. Example: one created 30 hours ago in state -1 becomes -2, and one created 50 hours
     * ago becomes 0.
     */
    public void resetUploadState() {
        List<Activity> list = LitClassActivityDao.Instance().queryLastUploadActivitys();
        Activity act;
        long curTime = System.currentTimeMillis() - 172800000L;
        long cTime;
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                act = list.get(i);
                if (act != null) {
                    cTime = act.getCreateTime() != null ? act
                            .getCreateTime() : 0;
                    if (act.getLocal() == null || act.getLocal() == -1) {
                        act.setLocal(cTime >= curTime ? -2 : 0);
                        LitClassActivityDao.Instance().update(act);
                    } else if (act.getLocal() == -2 && cTime < curTime) {
                        act.setLocal(0);
                        LitClassActivityDao.Instance().update(act);
                    }
                }
            }
        }
    }

    /**
     * Stores a batch, starts uploading when online, then registers the media files of each
     * activity. A null or empty list does nothing.
     */
    public void addActivityList(List<Activity> list) {
        if (ArrayUtils.isEmpty(list)) return;
        LitClassActivityDao.Instance().insertList(list);
        if (BTNetWorkUtils.networkIsAvailable(context)) {
            startUpload();
        }
        for (Activity activity : list) {
            addMediaFilesToStore(activity.getItemList());
        }
    }

    /**
     * Validates with LitClassUtils.checkActivity and inserts; a failed insert returns false before
     * anything is cached. On success the media files are registered and the activity is added to
     * its class container, which may be created.
     */
    public boolean addActivity(Activity act, boolean upload) {
        LitClassUtils.checkActivity(act);
        if (LitClassActivityDao.Instance().insert(act) <= 0) {
            return false;
        }
        addMediaFilesToStore(act.getItemList());
        getOrCreateActContainer(act.getCid()).addNewActivity(act);
        if (upload && BTNetWorkUtils.networkIsAvailable(context)) {
            startUpload();
        }
        return true;
    }

    /**
     * A local old activity is overwritten; a remote one is deleted and the new version inserted,
     * and a failed insert returns false. A changed activity time moves the activity within the
     * container; otherwise it is updated in place, with year and month passed as the two int
     * arguments. The uploader then gets the edited activity, and its file entry for that id is
     * removed.
     */
    public boolean editActivity(Activity oldActivity, Activity newActivity, int year, int month) {
        LitClassUtils.checkActivity(newActivity);
        if (LitClassUtils.isLocal(oldActivity)) {
            LitClassActivityDao.Instance().update(newActivity);
        } else {
            LitClassActivityDao.Instance().deleteAt(oldActivity);
            if (LitClassActivityDao.Instance().insert(newActivity) <= 0) {
                return false;
            }
        }
        if (oldActivity != null) {
            LitClassActContainer c = getOrCreateActContainer(oldActivity.getCid());
            if (!Objects.equals(oldActivity.getActiTime(), newActivity.getActiTime())) {
                c.deleteActivity(oldActivity, year, month);
                c.addNewActivity(newActivity);
            } else {
                updateActivity(oldActivity, newActivity, year, month);
            }
        }
        if (activityUploader != null) {
            activityUploader.updateActivityAfterEditDone(newActivity);
            activityUploader.removeFile(newActivity.getActid());
        }
        if (BTNetWorkUtils.networkIsAvailable(context)) {
            startUpload();
        }
        return true;
    }

    /**
     * Memory-only form of addActivity: nothing is written to the database, and the result is
     * always true.
     */
    public boolean addActivityInCache(Activity act) {
        LitClassUtils.checkActivity(act);
        getOrCreateActContainer(act.getCid()).addNewActivity(act);
        return true;
    }

    /**
     * Database-only insert. Unlike addActivity, it skips checkActivity and the container. Media
     * files are registered inline, and when upload is true startUpload runs, which checks the
     * network itself.
     */
    public boolean addActivityInDb(Activity act, boolean upload) {
        if (LitClassActivityDao.Instance().insert(act) <= 0) {
            return false;
        }
        List<ActivityItem> list = act.getItemList();
        if (list != null) {
            List<MediaCloudFile> cloudFiles = new ArrayList<>();
            for (ActivityItem item: list){
                if (item.getType() != null && (item.getType() == 0 || item.getType() == 1)) {
                    LocalFileData localFileData = FileDataUtils.createLocalFileData(item.getData());
                    if(localFileData != null) {
                        MediaCloudFile cloudFile = new MediaCloudFile();
                        String filePath = localFileData.getSrcFilePath();
                        if (!TextUtils.isEmpty(filePath)) {
                            cloudFile.filePath = filePath;
                        }

                        String fileUri = localFileData.getFileUri();
                        if(!TextUtils.isEmpty(fileUri)) {
                            cloudFile.fileUri = fileUri;
                        }

                        cloudFiles.add(cloudFile);
                    }
                }
            }

            if(cloudFiles.size() > 0) {
                BTLog.e("MediaStoreMgr", "addActivityInDb ===> cloudFiles : " + cloudFiles.size());
                MediaStoreMgr.addMediaStoreIds(cloudFiles);
            }
        }

        if (upload) {
            startUpload();
        }
        return true;
    }

    /**
     * Clears the retry state and saves; a failed update returns false. On success the activity is
     * dropped from the uploader and uploading starts when online.
     */
    public boolean reuploadActivity(Activity act) {
        LitClassUtils.resetUploadRetry(act);
        if (LitClassActivityDao.Instance().update(act) <= 0) {
            return false;
        }
        activityUploader.deleteActivity(act);
        if (BTNetWorkUtils.networkIsAvailable(context)) {
            startUpload();
        }
        return true;
    }

    public boolean needRefreshActivity(long cid, int year, int month) {
        return isRefreshExpired(LitClassRefreshTimeDao.Instance().queryActivityRefreshTime(cid, year, month));
    }

    /**
     * True when more than REFRESH_EXPIRE_TIME has passed. Example: a refresh at 08:00 is stale
     * after 20:00; a stored 0 counts as stale.
     */
    private boolean isRefreshExpired(long refreshTime) {
        long now = System.currentTimeMillis();
        return now - refreshTime > REFRESH_EXPIRE_TIME;
    }

    /**
     * Status 7 uses the refresh time saved without a status; every other status has its own time.
     */
    public boolean needRefreshActivity(long cid, int year, int month, int status) {
        if (status == 7) {
            return needRefreshActivity(cid, year, month);
        }
        return isRefreshExpired(LitClassRefreshTimeDao.Instance().queryActivityRefreshTime(cid, year, month, status));
    }

    public boolean needRefreshActivityStatis(long cid, int year, int month) {
        return isRefreshExpired(LitClassRefreshTimeDao.Instance().queryActivityStatisRefreshTime(cid, year, month));
    }

    public long getActivityRefreshTime(long cid, int year, int month, int status) {
        if (status == 7) {
            return LitClassRefreshTimeDao.Instance().queryActivityRefreshTime(cid, year, month);
        }
        return LitClassRefreshTimeDao.Instance().queryActivityRefreshTime(cid, year, month, status);
    }

    public int getLocalActivityCount(long cid) {
        return LitClassActivityDao.Instance().getLocalActivityCount(cid);
    }

    /**
     * Same memory-then-database pattern as the other getters; an empty database result is not
     * cached.
     */
    public List<ActivityStatis> getStatisList(long cid, int year, int month) {
        LitClassActContainer c = getOrCreateActContainer(cid);
        List<ActivityStatis> statisList = c.getStatisList(year, month);
        if (statisList == null) {
            statisList = LitActivityStatDao.Instance().queryStatisList(cid, year, month);
            if (statisList != null && statisList.size() > 0) {
                c.addStatisList(year, month, statisList);
            }
        }
        return statisList;
    }

    /**
     * Status 7 is the default media filter used by the other list calls.
     */
    public boolean hasMoreActivityOnCloud(long cid, int year, int month) {
        return hasMoreActivityOnCloud(cid, year, month, 7);
    }

    public boolean hasMoreActivityOnCloud(long cid, int year, int month, int status) {
        LitClassActContainer c = getOrCreateActContainer(cid);
        return c.hasMoreActivityOnCloud(year, month, status);
    }

    public boolean hasMoreNoticeOnCloud(long cid) {
        return getOrCreateActContainer(cid).hasMoreNoticeOnCloud();
    }

    public boolean hasMoreWorkOnCloud(long cid) {
        return getOrCreateActContainer(cid).hasMoreWorkOnCloud();
    }

    /**
     * Collects the source path and URI of items of type 0 or 1 that carry parsable local file data
     * and registers them with MediaStoreMgr. Empty fields are left unset on the MediaCloudFile.
     */
    private void addMediaFilesToStore(List<ActivityItem> list) {
        if (list != null) {
            List<MediaCloudFile> cloudFiles = new ArrayList<>();
            for (ActivityItem item: list){
                if (item.getType() != null && (item.getType() == 0 || item.getType() == 1)) {
                    LocalFileData localFileData = FileDataUtils.createLocalFileData(item.getData());
                    if(localFileData != null) {
                        MediaCloudFile cloudFile = new MediaCloudFile();
                        String filePath = localFileData.getSrcFilePath();
                        if (!TextUtils.isEmpty(filePath)) {
                            cloudFile.filePath = filePath;
                        }

                        String fileUri = localFileData.getFileUri();
                        if(!TextUtils.isEmpty(fileUri)) {
                            cloudFile.fileUri = fileUri;
                        }

                        cloudFiles.add(cloudFile);
                    }
                }
            }

            if(cloudFiles.size() > 0) {
                MediaStoreMgr.addMediaStoreIds(cloudFiles);
            }
        }
    }



    private String cachedText;

    /**
     * Callback for uploadImg: rc is the upload result code, refId the request id uploadImg
     * returned, and fd the uploaded file data or null.
     */
    public interface FileUploadListener {
        void onFileUpload(int rc, int refId, FileData fd);
    }

    /**
     * Online, starts the activity uploader; offline, only lets it copy the photos it needs.
     */
    public void startUpload() {
        if (BTNetWorkUtils.networkIsAvailable(context)) {
            activityUploader.start();
        } else if (activityUploader != null) {
            activityUploader.copyPhotoIfNeed();
        }
    }

    public int uploadCover(final String imgUrl, final FileUploadListener listener) {
        return uploadImg(imgUrl, listener, true);
    }

    public int uploadAvatar(final String imgUrl, final FileUploadListener listener) {
        return uploadImg(imgUrl, listener, false);
    }

    /**
     * Returns a request id at once and does the work on new threads. A temp file is created, the
     * image is compressed into it, uploaded through FileUploadRunnable, and on success moved into
     * the image cache. The listener hears 100 with id 0 when the temp file cannot be made, 106
     * when compression fails, 107 when no response came, or else the server's rc; it may run on a
     * background thread.
     */
    public int uploadImg(final String imgUrl, final FileUploadListener listener, final boolean isCover) {
        String ext = BTFileUtils.getFileType(imgUrl);
        if (ext == null) {
            ext = null;
        }
        int imgFormat = fundamental.T_UNKNOWN;
        // A failed format check is logged and leaves T_UNKNOWN, which takes the non-HEIF path.
        try {
            imgFormat = fundamental.getimagefomat(imgUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // HEIF images are converted to jpg
        String tmpLocalPath = ext;
        if (imgFormat == fundamental.T_HEIF) {
            tmpLocalPath = ".jpg";
        }
        File tempFile = null;
        try {
            // The prefix is "cover" or "avatar"; the suffix is chosen above.
            tempFile = File.createTempFile(isCover ? "cover" : "avatar", tmpLocalPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Without a temp file, the listener hears 100 with id 0, 0 is returned, and no thread
        // starts.
        if (tempFile == null) {
            if (listener != null) {
                listener.onFileUpload(100, 0, null);
            }
            return 0;
        }
        final String filePath = tempFile.getAbsolutePath();
        // The id is reserved before the thread starts, so the returned value and the callbacks
        // share it.
        final int requestId = mRPCClient.generateRequestID();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // File.createTempFile already created an empty file at this path; it is removed
                // before the compressed copy is written there.
                File oldTmpFile = new File(filePath);
                if (oldTmpFile.exists()) {
                    oldTmpFile.delete();
                }
                boolean compressSuccess = false;
                try {
                    // Covers are limited to 1280 by 1280 and avatars to 640 by 640; the other
                    // arguments are passed to copyPhoto as fixed values.
                    int maxWidth = isCover ? 1280 : 640;
                    int maxHeight = isCover ? 1280 : 640;
                    int width = 0;
                    int height = 0;
                    String textForPhoto = null;
                    // The current user's screen name is passed to copyPhoto; it stays empty when
                    // no user data is loaded.
                    UserData userData = BTEngine.singleton().getUserMgr().getUserData();
                    String screenName = "";
                    if (userData != null) {
                        screenName = userData.getScreenName();
                    }
                    compressSuccess = DWBitmapUtils.copyPhoto(context, imgUrl, filePath, maxWidth, maxHeight, 85,
                            false, width, height, textForPhoto, screenName);
                } catch (OutOfMemoryException e) {
                    e.printStackTrace();
                }
                // On failure the listener gets 106 with the reserved id, the temp file is deleted
                // if present, and no upload starts.
                if (!compressSuccess) {
                    if (listener != null) {
                        listener.onFileUpload(106, requestId, null);
                    }
                    if (oldTmpFile.exists()) {
                        oldTmpFile.delete();
                    }
                    return;
                }
                LocalFileData lfd = new LocalFileData();
                String tmpExt = BTFileUtils.getFileType(imgUrl);
                // The file type comes from the extension of the source path, not of the temp file.
                lfd.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(tmpExt));
                lfd.setUploadTempPath(filePath);
                // The farm value is "file" for covers and "avatar" for avatars.
                lfd.setFarm(isCover ? "file" : "avatar");
                FileUploadRunnable runnable = new FileUploadRunnable(lfd, new com.dw.btime.config.upload.FileUploadListener() {
                    @Override
                    public void onFileUploadDone(LocalFileData lfd, FileDataRes response, String error) {
                        // Starts as 107, so a missing response is reported with that code and null
                        // file data.
                        int rc = 107;
                        FileData fileData = null;
                        if (response != null) {
                            rc = response.getRc();
                            fileData = response.getFileData();
                            if (rc == 0 && fileData != null) {
                                // Element 1 of the large image URL array is used as a local cache
                                // path; the uploaded temp file is renamed there and registered
                                // with FileCacheMgr.
                                String[] imageUrl = ImageUrlUtil.getLargeImageUrl(fileData);
                                if (imageUrl != null) {
                                    // move the uploaded temp file into the cache location
                                    File src = new File(lfd.getUploadTempPath());
                                    File dest = new File(imageUrl[1]);
                                    src.renameTo(dest);
                                    FileCacheMgr.Instance().addFile(imageUrl[1]);
                                }
                            }
                        }
                        if (listener != null) {
                            listener.onFileUpload(rc, requestId, fileData);
                        }
                        // Deletes the temp file if it is still there, which is the case when no
                        // rename took place.
                        File tempFile = new File(filePath);
                        if (tempFile.exists()) {
                            tempFile.delete();
                        }
                    }

                    @Override
                    public void onFileUploadDone(LocalFileData lfd, int status) {

                    }

                    @Override
                    public void onUploadProgress(LocalFileData lfd, int progress) {

                    }
                });
                // The upload runs on its own thread, separate from the compression thread.
                new Thread(runnable).start();
            }
        }).start();

        return requestId;
    }

    /**
     * The option lists for class types, teacher jobs and subjects are read, inserted and removed
     * through LitClassOptDao, each tagged with its LitClassUtils.ISelect kind.
     */
    public List<LitClassType> getLitClassTypeList() {
        return LitClassOptDao.Instance().queryClassTypeList();
    }

    public List<TeacherJob> getLitTeachJobList() {
        return LitClassOptDao.Instance().queryTeachJobList();
    }

    public List<TeacherSubject> getLitTeachSubList() {
        return LitClassOptDao.Instance().queryTeachSubList();
    }

    public int insertLitClassType(LitClassType type) {
        return LitClassOptDao.Instance().insert(type, LitClassUtils.ISelect.CLASS_TYPE);
    }

    public int insertLitTeachJob(TeacherJob job) {
        return LitClassOptDao.Instance().insert(job, LitClassUtils.ISelect.TEACH_JOB);
    }

    public int insertLitTeachSub(TeacherSubject sub) {
        return LitClassOptDao.Instance().insert(sub, LitClassUtils.ISelect.TEACH_SUB);
    }

    public void removeLitClassType(String content) {
        LitClassOptDao.Instance().delete(LitClassUtils.ISelect.CLASS_TYPE, content);
    }

    public void removeLitTeachJob(String content) {
        LitClassOptDao.Instance().delete(LitClassUtils.ISelect.TEACH_JOB, content);
    }

    public void removeLitTeachSub(String content) {
        LitClassOptDao.Instance().delete(LitClassUtils.ISelect.TEACH_SUB, content);
    }

    /**
     * The DAO receives the arguments in the other order: type first, role second.
     */
    public LitClassOptionData query(String role, int type) {
        return LitClassOptDao.Instance().query(type, role);
    }

    /**
     * Returns the classes dropped from the stored list, for afterResponseLitClass.
     */
    public List<LitClass> onResponseLitClass(List<LitClass> dataList) {
        // A null list returns null before anything is touched.
        if (dataList == null) {
            return null;
        }
        // Dropped classes must be found before the class table is rewritten below, since
        // getDroppedClasses compares against the rows stored now.
        List<LitClass> exitData = getDroppedClasses(dataList);
        if (exitData != null) {
            removeMemberVisitedNums(exitData);
            // For each dropped class, its teacher, student and parent rows and its group are
            // deleted.
            for (LitClass litClass : exitData) {
                if (litClass != null && litClass.getCid() != null) {
                    TeacherDao.Instance().delete(litClass.getCid());
                    StudentDao.Instance().delete(litClass.getCid());
                    LitParentDao.Instance().delete(litClass.getCid());
                    LitClassUtils.removeGroupInDb(litClass.getCid());
                }
            }
        }
        // The class table is replaced as a whole by the new list.
        LitClassDao.Instance().deleteAll();
        LitClassDao.Instance().insertList(dataList);
        return exitData;
    }

    /**
     * Returns the stored classes whose cid is missing from the new list. Example: stored 1, 2, 3
     * and new 2, 3, 4 give [1]. It returns null when nothing is stored and an empty list when
     * nothing was dropped.
     */
    private List<LitClass> getDroppedClasses(List<LitClass> newClasses) {
        if (newClasses == null) {
            return null;
        }
        List<LitClass> exitClass = LitClassDao.Instance().queryList();
        List<LitClass> dropClass = null;
        if (exitClass != null && exitClass.size() > 0) {
            dropClass = new ArrayList<>();
            for (int i = 0; i < exitClass.size(); i++) {
                LitClass litClass = exitClass.get(i);
                if (litClass == null || litClass.getCid() == null) {
                    continue;
                }
                if (LitClassUtils.contains(newClasses, litClass.getCid())) {
                    continue;
                }
                dropClass.add(litClass);
            }
        }
        return dropClass;
    }

    public void afterResponseLitClass(List<LitClass> dataList, List<LitClass> droppedClasses, Bundle data) {
        if (dataList == null) {
            return;
        }
        // Drops the in-memory teacher, student and parent lists of every class missing from
        // dataList. The dropped classes found by onResponseLitClass before it rewrote the class
        // table are used; without them the database is diffed against dataList.
        List<LitClass> exitData = droppedClasses != null ? droppedClasses : getDroppedClasses(dataList);
        if (exitData != null) {
            for (LitClass litClass : exitData) {
                if(litClass != null && litClass.getCid() != null) {
                    clearTeacherCache(litClass.getCid());
                    clearStudentCache(litClass.getCid());
                    clearParentCache(litClass.getCid());
                    cleanupCidData(litClass.getCid());
                }
            }
        }
        // Collects, as strings, the cids in the new list that were missing from the previous
        // in-memory list; a null cid counts as 0. Example: old 1, 2 and new 2, 5 give ["5"]. When
        // no list was loaded the result stays empty, so a first load reports no new classes.
        ArrayList<String> updateIds = new ArrayList<String>();
        if (litClassList != null && !litClassList.isEmpty()) {
            for (LitClass data1 : dataList) {
                if (data1 == null) {
                    continue;
                }
                long cid = 0;
                if (data1.getCid() != null) {
                    cid = data1.getCid();
                }
                if (!LitClassUtils.contains(litClassList, cid)) {
                    updateIds.add(String.valueOf(cid));
                }
            }
        }
        // Caches the caller's list object itself, so later changes to that object show in
        // litClassList.
        this.litClassList = dataList;
        data.putStringArrayList("litclass_update_ids", updateIds);
    }

    /**
     * Loads from LitClassDao once; a null query result is loaded again next time.
     */
    public List<LitClass> getLitClassList() {
        if (litClassList == null) {
            litClassList = LitClassDao.Instance().queryList();
        }
        return litClassList;
    }

    /**
     * Exact, case-sensitive name match over the loaded list; an empty name returns false.
     */
    public boolean isClassExsit(String className) {
        if (TextUtils.isEmpty(className)) {
            return false;
        }
        List<LitClass> litClassList = getLitClassList();
        if (litClassList != null) {
            for (LitClass litClass : litClassList) {
                if (litClass != null && TextUtils.equals(className, litClass.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks the loaded list and otherwise reads the row, without loading or changing
     * litClassList.
     */
    public LitClass getLitClass(long cid) {
        LitClass litClass = findClassInList(litClassList, cid);
        if (litClass != null) {
            return litClass;
        }
        return LitClassDao.Instance().queryLitClass(cid);
    }

    /**
     * Removes the class's visit time and its entry in the class list; the list is loaded from the
     * database first if needed.
     */
    private void removeClassFromCache(long cid) {
        removeMemberVisitedNum(cid);
        List<LitClass> litClassList = getLitClassList();
        if (litClassList != null) {
            for (int i = 0; i < litClassList.size(); i++) {
                LitClass litClass = litClassList.get(i);
                if (litClass == null || litClass.getCid() == null) {
                    continue;
                }
                if (litClass.getCid() == cid) {
                    litClassList.remove(i);
                    return;
                }
            }
        }
    }

    private LitClass findClassInList(List<LitClass> list, long cid) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                LitClass litClass = list.get(i);
                if (litClass == null || litClass.getCid() == null) {
                    continue;
                }
                if (litClass.getCid() == cid) {
                    return litClass;
                }
            }
        }
        return null;
    }

    /**
     * Replaces the cached class with the same cid. When LitClassUtils.needShowOverlay is true for
     * the new object, the cached overlay flag is kept. Returns false when the class is not found,
     * and the response listeners then append it.
     */
    public boolean updateClassInCache(LitClass ntfClass) {
        if (ntfClass != null && ntfClass.getCid() != null) {
            if (litClassList == null) {
                litClassList = LitClassDao.Instance().queryList();
            }
            if (litClassList != null) {
                for (int i = 0; i < litClassList.size(); i++) {
                    LitClass litClass = litClassList.get(i);
                    if (litClass == null || litClass.getCid() == null) {
                        continue;
                    }
                    if (litClass.getCid().longValue() == ntfClass.getCid().longValue()) {
                        if (LitClassUtils.needShowOverlay(ntfClass)) {
                            ntfClass.setNeedShowOverlay(litClass.getNeedShowOverlay());
                        }
                        litClassList.set(i, ntfClass);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Memory first, else TeacherDao. A null database result is not cached, so it is read again
     * next time.
     */
    public List<Teacher> getTeacherList(long cid) {
        if (teachersByCid != null && teachersByCid.containsKey(cid)) {
            return teachersByCid.get(cid);
        }
        List<Teacher> dataList = TeacherDao.Instance().queryList(cid);
        if (teachersByCid == null) {
            teachersByCid = new HashMap<>();
        }
        if (dataList != null) {
            teachersByCid.put(cid, dataList);
        }
        return dataList;
    }

    /**
     * Searches the class's list, loading it if needed, and falls back to a direct row query when
     * the uid is not in it.
     */
    public Teacher getTeacher(long cid, long uid) {
        List<Teacher> dataList = getTeacherList(cid);
        if (dataList != null) {
            for (Teacher data : dataList) {
                if (data != null && data.getUid() != null) {
                    if (data.getUid() == uid) {
                        return data;
                    }
                }
            }
        }
        return TeacherDao.Instance().query(cid, uid);
    }

    /**
     * Checks the parents cached for the class, then queries the row directly; this path does not
     * fill the cache.
     */
    public Parent getParent(long cid, long uid) {
        if (parentsByCid != null && parentsByCid.containsKey(cid)) {
            List<Parent> parentList = parentsByCid.get(cid);
            if (parentList != null && !parentList.isEmpty()) {
                for (Parent parent : parentList) {
                    if (parent == null || parent.getUid() == null) {
                        continue;
                    }
                    if (parent.getUid() == uid) {
                        return parent;
                    }
                }
            }
        }
        return LitParentDao.Instance().query(cid, uid);
    }

    /**
     * Loads all parents of the class once into parentsByCid, then filters by sid. When the filter
     * finds none, the parents of that sid are queried and appended to the class list, so a student
     * with no parents is queried again on each call. The result may be the database list or null.
     */
    public List<Parent> getParentList(long cid, long sid) {
        if (parentsByCid == null) {
            parentsByCid = new HashMap<>();
        }
        if (!parentsByCid.containsKey(cid)) {
            List<Parent> parentList = LitParentDao.Instance().queryList(cid);
            if (parentList != null) {
                parentsByCid.put(cid, parentList);
            }
        }
        List<Parent> classDataList =  parentsByCid.get(cid);
        if (classDataList == null) {
            classDataList = new ArrayList<>();
            parentsByCid.put(cid, classDataList);
        }
        List<Parent> parentList = LitClassUtils.getParentListBySid(classDataList, sid);
        if (parentList != null && !parentList.isEmpty()) {
            return parentList;
        }
        parentList = LitParentDao.Instance().queryList(cid, sid);
        if (parentList != null) {
            classDataList.addAll(parentList);
        }
        return parentList;
    }

    /**
     * Removes the first cached parent with the uid; nothing happens when the class's parents are
     * not cached.
     */
    private void removeParentFromCache(long cid, long uid) {
        if (parentsByCid != null && parentsByCid.containsKey(cid)) {
            List<Parent> parentList = parentsByCid.get(cid);
            if (parentList != null) {
                for (int i = 0; i < parentList.size(); i++) {
                    Parent parent = parentList.get(i);
                    if (parent == null || parent.getUid() == null) {
                        continue;
                    }
                    if (parent.getUid() == uid) {
                        parentList.remove(i);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Goes through getTeacherList, so a class not yet cached is loaded first and the removal then
     * applies to that fresh list.
     */
    private void removeTeacherFromCache(long cid, long uid) {
        List<Teacher> teacherList = getTeacherList(cid);
        if (teacherList != null) {
            for (int i = 0; i < teacherList.size(); i++) {
                Teacher teacher = teacherList.get(i);
                if (teacher == null || teacher.getUid() == null) {
                    continue;
                }
                if (teacher.getUid() == uid) {
                    teacherList.remove(i);
                    return;
                }
            }
        }
    }

    /**
     * Each clear helper drops one class's cached list, so the next getter reads it from the
     * database again.
     */
    private void clearTeacherCache(long cid) {
        if (teachersByCid == null) {
            return;
        }
        if (teachersByCid.containsKey(cid)) {
            teachersByCid.remove(cid);
        }
    }

    private void clearStudentCache(long cid) {
        if (studentsByClassId == null) {
            return;
        }
        if (studentsByClassId.containsKey(cid)) {
            studentsByClassId.remove(cid);
        }
    }

    private void clearParentCache(long cid) {
        if (parentsByCid == null) {
            return;
        }
        if (parentsByCid.containsKey(cid)) {
            parentsByCid.remove(cid);
        }
    }

    /**
     * Memory first, else StudentDao; null results are not cached.
     */
    public List<Student> getStudentList(long cid) {
        if (studentsByClassId != null && studentsByClassId.containsKey(cid)) {
            return studentsByClassId.get(cid);
        }
        List<Student> dataList = StudentDao.Instance().queryList(cid);
        if (studentsByClassId == null) {
            studentsByClassId = new HashMap<>();
        }
        if (dataList != null) {
            studentsByClassId.put(cid, dataList);
        }
        return dataList;
    }

    /**
     * Falls back to a direct row query when the sid is not in the class's list.
     */
    public Student getStudent(long cid, long sid) {
        List<Student> dataList = getStudentList(cid);
        if (dataList != null) {
            for (Student data : dataList) {
                if (data != null && data.getSid() != null) {
                    if (data.getSid() == sid) {
                        return data;
                    }
                }
            }
        }
        return StudentDao.Instance().query(cid, sid);
    }

    /**
     * Like removeTeacherFromCache, loads the class's students first when they are not cached.
     */
    private void removeStudentFromCache(long cid, long sid) {
        List<Student> studentList = getStudentList(cid);
        if (studentList != null) {
            for (int i = 0; i < studentList.size(); i++) {
                Student student = studentList.get(i);
                if (student == null || student.getSid() == null) {
                    continue;
                }
                if (student.getSid() == sid) {
                    studentList.remove(i);
                    return;
                }
            }
        }
    }

    /**
     * Another member (teacher or parent uid) left class cid. The cached notice receive lists of that
     * class were built for the old member list, so they are dropped and read again on next use.
     */
    private void handleMemberQuit(long cid, long uid) {
        removeReceiveCachesOfClass(noticeReceiveInfoByKey, cid);
    }

    /**
     * Student sid left class cid (not the current user). The cached notice and homework receive lists
     * of that class still count the student, so they are dropped and read again on next use.
     */
    private void handleStudentQuit(long cid, long sid) {
        removeReceiveCachesOfClass(noticeReceiveInfoByKey, cid);
        removeReceiveCachesOfClass(homeWorkReceiveCache, cid);
    }

    // keys are buildCacheKey(cid, actId), so a class's entries start with "cid_"
    private void removeReceiveCachesOfClass(HashMap<String, ?> cache, long cid) {
        // Example: cid 12 gives the prefix "12_", which matches "12_345" but not "123_45", because
        // the underscore ends the class id.
        if (cache == null) {
            return;
        }
        String prefix = cid + "_";
        Iterator<String> it = cache.keySet().iterator();
        while (it.hasNext()) {
            String k = it.next();
            if (k != null && k.startsWith(prefix)) {
                it.remove();
            }
        }
    }

    /**
     * Key shared by the notice and homework receive caches and deleteSingleActivity. Callers pass
     * an activity id as the second value. Example: cid 12 and id 345 give "12_345".
     */
    private String buildCacheKey(long cid, long sid) {
        return String.format("%s_%s", cid, sid);
    }

    /**
     * Reads the notice list from the container or from the database (up to 20 rows), and a
     * non-empty database result is cached. The more-on-cloud flag is set again on each call from
     * the size: 20 or more means more may exist.
     */
    public List<Activity> getNoticeList(long cid) {
        LitClassActContainer actContainer = getOrCreateActContainer(cid);
        List<Activity> noticeList = actContainer.getNoticeList();
        if (noticeList == null) {
            noticeList = LitClassActivityDao.Instance().queryNoticeList(cid, String.valueOf(20));
            if (noticeList != null && noticeList.size() > 0) {
                actContainer.addNoticeList(noticeList);
            }
        }
        int count = noticeList != null ? noticeList.size() : 0;
        actContainer.setMoreNoticeOnCloudFlag(count >= 20);
        return noticeList;
    }

    /**
     * Same pattern as getNoticeList, for homework activities.
     */
    public List<Activity> getWorkList(long cid) {
        LitClassActContainer actContainer = getOrCreateActContainer(cid);
        List<Activity> workList = actContainer.getWorkList();
        if (workList == null) {
            workList = LitClassActivityDao.Instance().queryWorkList(cid, String.valueOf(20));
            if (workList != null && workList.size() > 0) {
                actContainer.addWorkList(workList);
            }
        }
        int count = workList != null ? workList.size() : 0;
        actContainer.setMoreWorkOnCloudFlag(count >= 20);
        return workList;
    }

    /**
     * On success the stored class types are renewed. delete is called with 1, the server list is
     * inserted, and then for each server entry with content, delete is called with 2 and that
     * content. afterResponse does nothing, so callers read the result through getLitClassTypeList.
     */
    public int requestClassType() {
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int action, Object res) {
                if (action == 0) {
                    LitClassTypeListRes res1 = (LitClassTypeListRes) res;
                    if (res1 != null) {
                        LitClassOptDao.Instance().delete(1, LitClassUtils.ISelect.CLASS_TYPE);
                        List<LitClassType> list = res1.getLitClassTypes();
                        if (list != null) {
                            LitClassOptDao.Instance().insertClassTypeList(list);
                            for (LitClassType type : list) {
                                if (type == null || TextUtils.isEmpty(type.getContent())) {
                                    continue;
                                }
                                LitClassOptDao.Instance().delete(LitClassUtils.ISelect.CLASS_TYPE, 2, type.getContent());
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int id, int action, Object res, Bundle extraData) {

            }
        };
        return mRPCClient.runGetHttps("/litclass/class/type/list/get", null, LitClassTypeListRes.class, responseListener, null);
    }

    /**
     * Same renewal steps as requestClassType, for teacher jobs.
     */
    public int requestTeachJob() {
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int action, Object res) {
                if (action == 0) {
                    TeacherJobListRes res1 = (TeacherJobListRes) res;
                    if (res1 != null) {
                        LitClassOptDao.Instance().delete(1, LitClassUtils.ISelect.TEACH_JOB);
                        List<TeacherJob> list = res1.getTeacherJobs();
                        if (list != null) {
                            LitClassOptDao.Instance().insertTeachJobList(list);
                            for (TeacherJob type : list) {
                                if (type == null || TextUtils.isEmpty(type.getContent())) {
                                    continue;
                                }
                                LitClassOptDao.Instance().delete(LitClassUtils.ISelect.TEACH_JOB, 2, type.getContent());
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int id, int action, Object res, Bundle extraData) {

            }
        };
        return mRPCClient.runGetHttps("/litclass/teacher/job/list/get", null, TeacherJobListRes.class, responseListener, null);
    }

    /**
     * Same renewal steps as requestClassType, for teacher subjects.
     */
    public int requestTeachSub() {
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int action, Object res) {
                if (action == 0) {
                    TeacherSubjectListRes res1 = (TeacherSubjectListRes) res;
                    if (res1 != null) {
                        LitClassOptDao.Instance().delete(1, LitClassUtils.ISelect.TEACH_SUB);
                        List<TeacherSubject> list = res1.getTeacherSubjects();
                        if (list != null) {
                            LitClassOptDao.Instance().insertTeachSubList(list);
                            for (TeacherSubject type : list) {
                                if (type == null || TextUtils.isEmpty(type.getContent())) {
                                    continue;
                                }
                                LitClassOptDao.Instance().delete(LitClassUtils.ISelect.TEACH_SUB, 2, type.getContent());
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int id, int action, Object res, Bundle extraData) {

            }
        };
        return mRPCClient.runGetHttps("/litclass/teacher/subject/list/get", null, TeacherSubjectListRes.class, responseListener, null);
    }



    /**
     * Page size sent with activity list requests; a response page of exactly this size sets the
     * more-on-cloud flag.
     */
    private static final int FETCH_REQ_COUNT = 20;

    /**
     * Posts the new class. On success, onResponse inserts the returned class into the table, and
     * afterResponse appends it to litClassList, creating the list if needed.
     */
    public int createLitClass(LitClassInitData cls) {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int rc, Object res) {
                if (rc == 0) {
                    LitClassRes litClassRes = (LitClassRes) res;
                    if (litClassRes != null) {
                        LitClass litClass = litClassRes.getLitClass();
                        if (litClass != null) {
                            LitClassDao.Instance().insert(litClass);
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int id, int rc, Object res, Bundle bundle) {
                if (rc == 0) {
                    LitClassRes litClassRes = (LitClassRes) res;
                    if (litClassRes != null) {
                        LitClass litClass = litClassRes.getLitClass();
                        if (litClass != null) {
                            if (litClassList == null) {
                                litClassList = new ArrayList<>();
                            }
                            litClassList.add(litClass);
                        }
                    }
                }
            }
        };
        return mRPCClient.runPostHttps("/litclass/class/init", null, cls, LitClassRes.class, listener);
    }

    /**
     * Pins or unpins a class. On success the order from the response is copied to the class in the
     * table and then in the cache. On failure the local order is reset: to null when pinning, to
     * the given order when unpinning. getLitClass returns the cached object when the list is
     * loaded, so both callbacks may change the same object.
     */
    public int requestLitClassTopSet(final long cid, int relationShip, final boolean top, final int order) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("cid", cid);
        params.put("relationShip", relationShip);
        params.put("top", top);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int rc, Object res) {
                LitClass litClass = getLitClass(cid);
                if (rc == 0) {
                    //更新排序
                    LitClassRes litClassRes = (LitClassRes) res;
                    if (litClassRes != null && litClassRes.getLitClass() != null) {
                        if (litClass != null) {
                            litClass.setOrder(litClassRes.getLitClass().getOrder());
                            //更新DB
                            LitClassDao.Instance().update(litClass);
                        }
                    }
                } else {
                    if (litClass != null) {
                        if (top) {
                            litClass.setOrder(null);
                        } else {
                            litClass.setOrder(order);
                        }
                        LitClassDao.Instance().update(litClass);
                    }
                }
            }

            @Override
            public void afterResponse(int id, int rc, Object res, Bundle bundle) {
                LitClass litClass = getLitClass(cid);
                if (rc == 0) {
                    //更新排序
                    LitClassRes litClassRes = (LitClassRes) res;
                    if (litClassRes != null && litClassRes.getLitClass() != null) {
                        if (litClass != null) {
                            litClass.setOrder(litClassRes.getLitClass().getOrder());
                            if (!updateClassInCache(litClass)) {
                                if (litClassList == null) {
                                    litClassList = new ArrayList<>();
                                }
                                litClassList.add(litClass);
                            }
                        }
                    }
                } else {
                    if (litClass != null) {
                        if (top) {
                            litClass.setOrder(null);
                        } else {
                            litClass.setOrder(order);
                        }
                        updateClassInCache(litClass);
                    }
                }
            }
        };
        return mRPCClient.runPostHttps("/litclass/class/top/set", params, null, LitClassRes.class, listener);
    }

    /**
     * 更新到班信息
     *
     * @param type 更新的类型
     */
    public int requestUpdateLitClass(final LitClass litClass, final int type) {
        // Saves the caller's object to the table and then the cache only on success; the type goes
        // into the Bundle in every case.
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int rc, Object res) {
                if (rc == 0) {
                    LitClassDao.Instance().update(litClass);
                }
            }

            @Override
            public void afterResponse(int id, int rc, Object res, Bundle bundle) {
                if (rc == 0) {
                    if (!updateClassInCache(litClass)) {
                        if (litClassList == null) {
                            litClassList = new ArrayList<>();
                        }
                        litClassList.add(litClass);
                    }
                }
                bundle.putInt("lit_update_type", type);
            }
        };
        return mRPCClient.runPostHttps("/litclass/class/info/update", null, litClass, CommonRes.class, listener);
    }


    /**
     * Starts two requests: the default activity list (status 7) and the statistics of the same
     * month.
     */
    public void refreshAll(long cid, int year, int month, String scope) {
        //刷新活动列表
        refreshActivityList(cid, scope, year, month, true, 7);
        //刷新统计数据
        refreshActivityStatList(cid, year, month);
    }


    /**
     * Year and month go into the query only when positive. onResponse replaces the stored
     * statistics of that month and saves the refresh time. Without a month it also syncs the class
     * row, deleting it when the response has no class and otherwise updating or inserting it.
     * afterResponse repeats the class sync in memory and replaces the container's statistics.
     */
    public int refreshActivityStatList(final long cid, final int year, final int month) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("cid", cid);
        if (year > 0) {
            params.put("year", year);
        }
        if (month > 0) {
            params.put("month", month);
        }

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int rc, Object res) {
                if (rc == 0) {
                    LitActivityStatDao.Instance().deleteAll(cid, year, month);

                    LitClassRefreshTimeDao.Instance().replaceActivityStatisRefreshTime(cid, year, month, System.currentTimeMillis());
                    ActivityStatisListRes statisListRes = (ActivityStatisListRes) res;
                    List<ActivityStatis> statisItems = null;

                    if (statisListRes != null) {
                        statisItems = statisListRes.getList();
                        //没有年月参数时同步班级信息
                        if (year <= 0 && month <= 0) {
                            LitClass litClass = statisListRes.getLitClass();
                            //未返回班级时删除
                            if (litClass == null) {
                                LitClassDao.Instance().delete(cid);
                            } else {
                                int count = LitClassDao.Instance().update(litClass);
                                if (count <= 0) {
                                    LitClassDao.Instance().insert(litClass);
                                }
                            }
                        }
                    }

                    LitActivityStatDao.Instance().insert(statisItems, year, month);
                }
            }

            @Override
            public void afterResponse(int id, int rc, Object res, Bundle bundle) {
                if (rc == 0) {
                    List<ActivityStatis> statisItems = null;
                    ActivityStatisListRes statisListRes = (ActivityStatisListRes) res;
                    if (statisListRes != null) {
                        statisItems = statisListRes.getList();
                        //没有年月参数时同步班级信息
                        if (year <= 0 && month <= 0) {
                            LitClass litClass = statisListRes.getLitClass();
                            //未返回班级时从缓存移除
                            if (litClass == null) {
                                removeClassFromCache(cid);
                            } else {
                                if (!updateClassInCache(litClass)) {
                                    if (litClassList == null) {
                                        litClassList = new ArrayList<>();
                                    }
                                    litClassList.add(litClass);
                                }
                            }
                        }
                    }

                    // The month's old statistics are cleaned before adding, so a null list leaves
                    // the month empty in the container.
                    LitClassActContainer container = getOrCreateActContainer(cid);
                    container.cleanStatis(year, month);
                    container.addStatisList(year, month, statisItems);
                }
                bundle.putLong("lit_class_id", cid);
                bundle.putInt("year", year);
                bundle.putInt("month", month);
            }
        };
        return mRPCClient.runGetHttps("/litclass/acti/statis/get", params, ActivityStatisListRes.class, listener, null);
    }

    public int requestMoreActivity(long cid, String scope, int year, int month) {
        return refreshActivityList(cid, scope, year, month, false, 7);
    }

    public int requestMoreActivity(long cid, String scope, int year, int month, int mediaList) {
        return refreshActivityList(cid, scope, year, month, false, mediaList);
    }

    /**
     * 刷新通知列表
     */
    public int refreshNoticeList(long cid) {
        return refreshActivityList(cid, "notice", 0, 0, true, 7);
    }

    /**
     * 加载更多通知列表
     */
    public int requestMoreNoticeList(long cid) {
        return requestMoreActivity(cid, "notice", 0, 0);
    }

    /**
     * 刷新作业列表
     */
    public int refreshWorkList(long cid) {
        return refreshActivityList(cid, "homework", 0, 0, true,7);
    }

    /**
     * 加载更多作业列表
     */
    public int requestMoreWorkList(long cid) {
        return requestMoreActivity(cid, "homework", 0, 0);
    }

    /**
     * Builds one list request for a scope. With isRefresh the cached list is replaced; otherwise
     * the page continues below the oldest cached activity. Media filters apply only to timeline
     * scopes. onResponse stores refresh times and rows, afterResponse fills the container, and
     * offline page loads can be answered from the database by the interceptor.
     */
    public int refreshActivityList(final long cid, final String scope, final int year, final int month, final boolean isRefresh, final int mediaList) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("scope", scope);
        params.put("cid", cid);
        params.put("count", FETCH_REQ_COUNT);
        // mediaList is a bit set sent as three flags: bit 1 hasPhoto, bit 2 hasVideo, bit 4
        // hasAudio. Example: 5 sends true, false, true. The value 7 sends no flags, and the
        // notice, praise and homework scopes never send them.
        if (!"notice".equals(scope) && !"praise".equals(scope) && !"homework".equals(scope)){
            if (mediaList != 7) {
                if ((mediaList & 0x01) == 0x01) {
                    params.put("hasPhoto", true);
                } else {
                    params.put("hasPhoto", false);
                }

                if ((mediaList & 0x02) == 0x02) {
                    params.put("hasVideo", true);
                } else {
                    params.put("hasVideo", false);
                }

                if ((mediaList & 0x04) == 0x04) {
                    params.put("hasAudio", true);
                } else {
                    params.put("hasAudio", false);
                }
            }
        }

        long endTime = 0;
        long startTime = 0;
        // The month bounds come from DateUtils; a null bound becomes 0 through V.tl and is left
        // out of the query. The pair 300012/29 takes the bounds for 0/0.
        if (year == 300012 && month == 29) {
            endTime = V.tl(DateUtils.getMonthEndTimeForLong(0, 0), 0L);
            startTime = V.tl(DateUtils.getMonthStartTimeForLong(0, 0), 0L);
        } else {
            endTime = V.tl(DateUtils.getMonthEndTimeForLong(year, month), 0L);
            startTime = V.tl(DateUtils.getMonthStartTimeForLong(year, month), 0L);
        }

        boolean refresh = isRefresh;
        // Loading more moves the end bound to one below the oldest cached activity's time, so that
        // activity is not returned again. Example: a last cached actiTime of 5000 sends end 4999.
        // With nothing cached, or for praise, which has no cache, the request becomes a refresh.
        if (!isRefresh) {
            LitClassActContainer container = getOrCreateActContainer(cid);
            List<Activity> list = null;
            // Each scope reads its own cached list to find the oldest entry; favorites are rebuilt
            // from favorItems by getFavActivityList.
            if ("notice".equals(scope)) {
                list = container.getNoticeList();
            } else if ("homework".equals(scope)) {
                list = container.getWorkList();
            } else if ("praise".equals(scope)) {
                //表扬列表不从缓存中取
            } else if ("classLiked".equals(scope)) {
                list = getFavActivityList(cid);
            } else {
                list = container.getActivityList(year, month, mediaList);
            }

            if (list != null && list.size() > 0) {
                Activity lastActivity = list.get(list.size() - 1);
                if (lastActivity.getActiTime() != null) {
                    endTime = lastActivity.getActiTime() - 1;
                }
            } else {
                refresh = true;
            }
        }

        // Only positive bounds are sent.
        if (endTime > 0) {
            params.put("end", endTime);
        }
        if (startTime > 0) {
            params.put("start", startTime);
        }

        final boolean isRefresh2 = refresh;
        final long finalStartTime = startTime;
        final long finalEndTime = endTime;
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int rc, Object res) {
                if (rc == 0) {
                    // Each scope keeps its own refresh time: favorites and the timeline per year,
                    // month and mediaList, notices and homework per class.
                    if (isRefresh2) {
                        if ("classLiked".equals(scope)) {
                            LitClassRefreshTimeDao.Instance().replaceFavRefreshTime(cid, year, month, mediaList, System.currentTimeMillis());
                        } else if ("notice".equals(scope)) {
                            LitClassRefreshTimeDao.Instance().replaceNoticeTimeRefreshTime(cid, System.currentTimeMillis());
                        } else if ("homework".equals(scope)) {
                            LitClassRefreshTimeDao.Instance().replaceWorkTimeRefreshTime(cid, System.currentTimeMillis());
                        } else {
                            LitClassRefreshTimeDao.Instance().replaceActivityRefreshTime(cid, year, month, mediaList, System.currentTimeMillis());
                        }

                    }
                    ActivityListRes alRes = (ActivityListRes) res;
                    List<Activity> activityList = null;
                    if (alRes != null) {
                        if (null != alRes.getLitClass()) {
                            int noticeNum = 0;
                            //更新班级通知数
                            if (null != alRes.getLitClass().getStudent()
                                    && null != alRes.getLitClass().getStudent().getNoticeNum()) {
                                noticeNum = alRes.getLitClass().getStudent().getNoticeNum();
                            }

                            // The unread notice count from the response's student replaces the one
                            // on the stored class's student; a missing count is written as 0, and
                            // the class row is saved.
                            LitClass litClass = getLitClass(cid);
                            if (litClass != null) {
                                Student student = litClass.getStudent();
                                if (student != null) {
                                    student.setNoticeNum(noticeNum);
                                    LitClassDao.Instance().update(litClass);
                                }
                            }
                        }
                        activityList = alRes.getActivities();
                        if (activityList != null) {
                            //标记最近运营上传的活动
                            ArrayList<Long> runUploadActivityIds = LitClassActivityDao.Instance().queryLastRunUploadActivityIds(cid);
                            markRunUploadedActivities(activityList, runUploadActivityIds);

                            //标记最近上传的活动
                            ArrayList<Long> uploadActivityIds = LitClassActivityDao.Instance().queryLastUploadActivityIds(cid);
                            markUploadedActivities(activityList, uploadActivityIds);
                        }
                    }

                    //保存数据
                    saveActivities(activityList, finalStartTime, finalEndTime, scope, cid, mediaList);
                }
            }

            @Override
            public void afterResponse(int id, int rc, Object res, Bundle bundle) {
                // Memory side of the reply. On a refresh of notices, homework or the timeline at
                // year and month 0, the page is merged with the database rows before caching, with
                // different boolean arguments to mergeActivityList per scope. Timeline refreshes
                // also set the class tip.
                if (rc == 0) {
                    //存容器
                    LitClassActContainer container = getOrCreateActContainer(cid);
                    ActivityListRes alRes = (ActivityListRes) res;
                    List<Activity> activityList = null;
                    if (alRes != null) {
                        activityList = alRes.getActivities();
                    }
                    if ("classLiked".equals(scope)) {
                        //计算收藏的数据
                        fillActivityContainer(container, activityList, isRefresh2, year, month, mediaList);
                    } else {
                        int count = 0;
                        if ("notice".equals(scope)) {
                            if (isRefresh2) {
                                container.removeNoticeList();
                                //网络加载的是默认参数，用DB中数据进行融合排序
                                if (year == 0 && month == 0) {
                                    //取数据库中的通知数据
                                    List<Activity> dbList = LitClassActivityDao.Instance().queryActivityList(cid, false, mediaList, null);
                                    //融合网络和数据库中的数据
                                    activityList = LitClassUtils.mergeActivityList(activityList, dbList, true, false);
                                }
                            }
                            // The count is taken after any merge, and the flag is true only when
                            // it equals FETCH_REQ_COUNT.
                            count = activityList != null ? activityList.size() : 0;
                            container.setMoreNoticeOnCloudFlag(count == FETCH_REQ_COUNT);
                            container.addNoticeList(activityList);
                        } else if ("homework".equals(scope)) {
                            if (isRefresh2) {
                                container.removeWorkList();
                                if (year == 0 && month == 0) {
                                    //取数据库中的作业数据
                                    List<Activity> dbList = LitClassActivityDao.Instance().queryActivityList(cid, false, mediaList, null);
                                    //融合网络和数据库中的数据
                                    activityList = LitClassUtils.mergeActivityList(activityList, dbList, false, true);
                                }
                            }
                            count = activityList != null ? activityList.size() : 0;
                            container.setMoreWorkOnCloudFlag(count == FETCH_REQ_COUNT);
                            container.addWorkList(activityList);
                        } else {
                            if (isRefresh2) {
                                if (alRes != null) {
                                    // The tip and the month's cached activities are reset only on
                                    // a refresh with a parsed response; cleanActivity empties that
                                    // month and filter before the page is added.
                                    setTip(cid, alRes.getTip());
                                    container.cleanActivity(year, month, mediaList);
                                    //网络加载的是默认参数，用DB中数据进行融合排序
                                    if (year == 0 && month == 0) {
                                        //取数据库中的活动数据
                                        List<Activity> dbList = LitClassActivityDao.Instance().queryActivityList(cid, false, mediaList, null);
                                        //融合网络和数据库中的数据
                                        activityList = LitClassUtils.mergeActivityList(activityList, dbList, false, false);
                                    }
                                }
                            }
                            count = activityList != null ? activityList.size() : 0;
                            container.setMoreActivityOnCloudFlag(year, month, mediaList, count == FETCH_REQ_COUNT);
                            container.addActivityList(year, month, mediaList, activityList);
                        }
                    }
                }
                bundle.putBoolean("refresh", isRefresh2);
                bundle.putInt("year", year);
                bundle.putInt("month", month);
                bundle.putLong("lit_class_id", cid);
            }
        };

            // Offline and loading more, the request is answered from the database using the
            // request's own parameters, wrapped as a code-200 response with rc 0. If the query
            // returns null, or when online or refreshing, the normal interceptor path runs.
            CacheRequestInterceptor interceptor = new CacheRequestInterceptor() {
            @Override
            public Response2 intercept(Request2 request2) throws Exception {
                if (request2 != null) {
                    ArrayMap<String, Object> params = request2.getParams();
                    if (!BTNetWorkUtils.networkIsAvailable(context)) {
                        if (!isRefresh2 && params != null) {
                            final ArrayList<Activity> resList = LitClassActivityDao.Instance().queryActivityList(params);
                            if (resList != null) {
                                ActivityListRes res = new ActivityListRes();
                                res.setRc(0);
                                res.setActivities(resList);
                                Response2 response2 = new Response2();
                                response2.setHttpCode(200);
                                response2.setOther(res);
                                return response2;
                            }
                        }
                    }
                }
                return super.intercept(request2);
            }
        };
        return mRPCClient.runGetHttps("/litclass/acti/list/get", params, ActivityListRes.class, listener, interceptor);
    }

    /**
     * Sets state -2 on the first activity matching each id. The scan is nested, so its cost grows
     * with the product of both list sizes.
     */
    private void markUploadedActivities(List<Activity> activityList, List<Long> activityIds) {
        if (activityList == null) return;
        if (activityIds != null && activityIds.size() > 0) {
            for (int i = 0; i < activityIds.size(); i++) {
                if (activityIds.get(i) != null) {
                    long actId = activityIds.get(i);
                    for (int j = 0; j < activityList.size(); j++) {
                        if (activityList.get(j) != null && activityList.get(j).getActid() != null
                                && actId == activityList.get(j).getActid()) {
                            activityList.get(j).setLocal(-2);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Same scan as markUploadedActivities, setting -1.
     */
    private void markRunUploadedActivities(List<Activity> activityList, List<Long> activityIds) {
        if (activityList == null) return;
        if (activityIds != null && activityIds.size() > 0) {
            for (int i = 0; i < activityIds.size(); i++) {
                if (activityIds.get(i) != null) {
                    long actId = activityIds.get(i);
                    for (int j = 0; j < activityList.size(); j++) {
                        if (activityList.get(j) != null && activityList.get(j).getActid() != null
                                && actId == activityList.get(j).getActid()) {
                            activityList.get(j).setLocal(-1);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * With a full page (20 or more), the start bound becomes the last activity's time, so the DAO
     * replaces only the range the page covers. Example: end 1000 and a last actiTime of 600
     * replace rows between 600 and 1000 and keep older rows. Praise is not stored, and errors such
     * as a null actiTime are logged.
     */
    private void saveActivities(List<Activity> activityList, long startTime, long endTime, String scope, long lid, int mediaList) {
        try {
            if (activityList != null && activityList.size() >= 20) {
                //获取20条中最后一条的活动时间，用于标记接口存储的时间区间
                startTime = activityList.get(activityList.size() - 1).getActiTime();
            }
            if ("notice".equals(scope)) {
                LitClassActivityDao.Instance().replaceNotice(lid, activityList, startTime, endTime);
            } else if ("homework".equals(scope)) {
                LitClassActivityDao.Instance().replaceWork(lid, activityList, startTime, endTime);
            } else if ("praise".equals(scope)) {
                //表扬列表不存储
            } else if ("classLiked".equals(scope)) {
                LitClassActivityDao.Instance().replaceFavActivity(lid, activityList, startTime, endTime);
                //转换成favorItem存入
                LitFavorFileDao.Instance().replace(lid, activityList, startTime, endTime);
            } else {
                LitClassActivityDao.Instance().replace(lid, activityList, startTime, endTime, mediaList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Memory update for the favorites list. A refresh empties favorItems, and a later page appends
     * to it. Each activity is merged into the container and converted into favorite items, then
     * the page is cached with a more flag that is true when it holds exactly FETCH_REQ_COUNT
     * entries.
     */
    private void fillActivityContainer(LitClassActContainer container, List<Activity> activityList, boolean isRefresh, int year, int month, int mediaList) {
        if (container == null) return;
        if (isRefresh) {
            if (favorItems == null) {
                favorItems = new ArrayList<>();
            } else {
                favorItems.clear();
            }
        } else if (favorItems == null) {
            favorItems = new ArrayList<>();
        }
        int count = activityList != null ? activityList.size() : 0;
        if (ArrayUtils.isNotEmpty(activityList)) {
            for (int i = 0; i < count; i++) {
                Activity activity = activityList.get(i);
                if (activity != null) {
                    container.updateActivity(activity);
                    //取出需要展示的内容生成FavorItem
                    List<LitFavorFileDao.LitFavorItem> favorItemList = LitClassUtils.convertActivityToFavorItem(activity);
                    if (favorItemList != null) {
                        favorItems.addAll(favorItemList);
                    }
                }
            }
        }

        container.setMoreActivityOnCloudFlag(year, month, mediaList, count == FETCH_REQ_COUNT);
        container.addActivityList(year, month, mediaList, activityList);
    }



    private String currentKey;

    /**
     * Local activities are deleted at once: upload rows, media ids, database row, container entry,
     * upload task, pending comments and likes, and local files, then a delete message is posted.
     * Cloud activities send a delete request whose callbacks finish the cleanup. Both paths
     * restart uploading and return true before any server reply.
     */
    public boolean deleteSingleActivity(final Activity activity, final int categoryId, final int notifyId) {
        if (activity == null) {
            return false;
        }
        long actId = 0;
        if (activity.getActid() != null) {
            actId = activity.getActid();
        }
        long cid = 0;
        if (activity.getCid() != null) {
            cid = activity.getCid();
        }

        final String secret = activity.getSecret();
        final long finalActId = actId;
        final long finalCid = cid;
        if (LitClassUtils.isLocal(activity)) {
            //删活动里所有的文件上传，不删文件本身
            LitClassCloudFileDao.Instance().deleteByActId(finalActId);
            LitClassMgr.deleteMediaIdListWithActivity(activity);

            LitClassActContainer container = getOrCreateActContainer(finalCid);
            LitClassActivityDao.Instance().deleteAt(activity);
            container.deleteActivity(activity, categoryId, notifyId);

            //删本地的上传任务
            activityUploader.deleteActivity(activity);
            //删评论和赞
            LitActCommentExDao.Instance().deleteComment(finalActId);
            LitActQuickLikeExDao.Instance().deleteQuickLike(finalActId);
            //删文件
            List<ActivityItem> itemList = activity.getItemList();
            if (itemList != null && itemList.size() > 0) {
                LocalFileData lfd;
                for (ActivityItem item : itemList) {
                    if (!LitClassUtils.isLocal(item)) {
                        continue;
                    }
                    if (item.getType() != null) {
                        if (item.getType() == 1) {
                            lfd = FileDataUtils.createLocalFileData(item.getData());
                            if (lfd != null) {
                                // Only video files under the video cache directory are deleted;
                                // photos are deleted through their LocalFileData.
                                String path = lfd.getSrcFilePath();
                                if (!TextUtils.isEmpty(path)
                                        && path.startsWith(FileConfig.getVideoCacheDir())) {
                                    FileUtils.deleteFile(path);
                                }
                            }
                        } else if (item.getType() == 0) {
                            lfd = FileDataUtils.createLocalFileData(item.getData());
                            FileUtils.deleteFile(lfd);
                        }
                    }
                }
            }

            //通知活动已删除
            Message msg = Message.obtain();
            // Posted with arg1 0 and the actid under the same path name as the remote delete
            // request.
            msg.arg1 = 0;
            msg.getData().putLong("actid", finalActId);
            BTEngine.singleton().getMessageLooper().sendMessage("/litclass/acti/single/delete", msg);

            startUpload();
            return true;
        }
        // Remote path: the upload task and the pending comments and likes are dropped before the
        // request is sent.
        activityUploader.deleteActivity(activity);//取消本地上传任务
        //删除评论和赞
        LitActCommentExDao.Instance().deleteComment(finalActId);
        LitActQuickLikeExDao.Instance().deleteQuickLike(finalActId);

        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("cid", cid);
        param.put("actid", finalActId);
        param.put("secret", secret);


        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int errorCode, Object data) {
                if (errorCode == 0) {
                    //删除本地活动列表
                    LitClassActivityDao.Instance().deleteAt(activity);
                    if (activity.getActid() != null) {
                        LitClassCloudFileDao.Instance().deleteByActId(activity.getActid());
                    }
                    // A refresh time of 0 makes needRefreshMediaStatis return true on the next
                    // check.
                    LitClassRefreshTimeDao.Instance().replaceMediaStatisRefreshTime(finalCid, 0L);
                    LitClass litClass = LitClassDao.Instance().queryLitClass(finalCid);
                    if (litClass != null) {
                        int temp = litClass.getActiNum() != null ? litClass.getActiNum() : 0;
                        // The count does not go below 0. Example: 5 becomes 4, and 0 or a null
                        // count stays 0.
                        litClass.setActiNum(--temp >= 0 ? temp : 0);
                        LitClassDao.Instance().update(litClass);
                    }
                    MsgMgr msgMgr = BTEngine.singleton().getMsgMgr();
                    msgMgr.deleteUserMsgByLitActIdInDb(finalActId);
                    msgMgr.deleteUserMsgByLitActIdInCache(finalActId);

                    // Activities with an item of type 4 also lose their stored notice receive
                    // rows, and afterResponse drops the cached list under the same "cid_actid"
                    // key.
                    if (LitClassUtils.getLitActiItem(activity.getItemList(), 4) != null
                            && activity.getCid() != null
                            && activity.getActid() != null) {
                        LitClassNoticeReceiveInfoDao.Instance().delete(activity.getCid(), activity.getActid());
                    }
                }
            }

            @Override
            public void afterResponse(int id, int errorCode, Object data, Bundle param) {
                if (errorCode == 0) {
                    BTEngine.singleton().getConfig().setClassDynamicNeedRefresh(finalCid, true);
                    //更新缓存
                    LitClassActContainer container = getOrCreateActContainer(finalCid);
                    container.deleteActivity(activity, categoryId, notifyId);
                    LitClass litClass = getLitClass(finalCid);
                    if (litClass != null) {
                        int temp = litClass.getActiNum() != null ? litClass.getActiNum() : 0;
                        litClass.setActiNum(--temp >= 0 ? temp : 0);
                        updateClassInCache(litClass);
                    }
                    if (LitClassUtils.getLitActiItem(activity.getItemList(), 4) != null
                            && activity.getCid() != null
                            && activity.getActid() != null) {
                        String key = buildCacheKey(activity.getCid(), activity.getActid());
                        if (noticeReceiveInfoByKey != null && noticeReceiveInfoByKey.containsKey(key)) {
                            noticeReceiveInfoByKey.remove(key);
                        }
                    }
                }
                param.putLong("actid", activity.getActid());
                param.putLong("lit_class_id", finalCid);
            }
        };
        mRPCClient.runPostHttps("/litclass/acti/single/delete", param, null,
                CommonRes.class, listener);

        startUpload();
        return true;
    }

    /**
     * Handles local homework only; other data returns false. It deletes the row, the cached entry,
     * the upload task and the local files, posts "action_homework_delete", restarts uploading, and
     * sets the activity's complete status to 1.
     */
    public boolean deleteLocalHomework(HomeWorkSubmitData data) {
        if (data == null || !LitClassUtils.isLocal(data)) {
            return false;
        }
        long actId = 0, cid = 0, sid = 0, hid = 0;
        if (data.getActid() != null) {
            actId = data.getActid();
        }
        if (data.getCid() != null) {
            cid = data.getCid();
        }
        if (data.getSid() != null) {
            sid = data.getSid();
        }
        if (data.getHid() != null) {
            hid = data.getHid();
        }
        HomeWorkSubmitDataDao.Instance().deleteAt(data);
        removeHomeWorkFromCache(cid, sid, actId, hid);
        homeWorkUploader.deleteHomeWork(data);

        List<HomeWorkSubmitDataItem> itemList = data.getItemList();
        if (itemList != null && itemList.size() > 0) {
            LocalFileData lfd;
            for (HomeWorkSubmitDataItem item : itemList) {
                if (!LitClassUtils.isLocal(item)) {
                    continue;
                }
                if (item.getType() != null) {
                    if (item.getType() == 1) {
                        lfd = FileDataUtils.createLocalFileData(item.getData());
                        if (lfd != null) {
                            String path = lfd.getSrcFilePath();
                            if (!TextUtils.isEmpty(path)
                                    && path.startsWith(FileConfig.getVideoCacheDir())) {
                                FileUtils.deleteFile(path);
                            }
                        }
                    } else if (item.getType() == 0) {
                        lfd = FileDataUtils.createLocalFileData(item.getData());
                        FileUtils.deleteFile(lfd);
                    }
                }
            }
        }
        //通知作业已删除
        Message msg = Message.obtain();
        msg.arg1 = 0;
        BTEngine.singleton().getMessageLooper().sendMessage("action_homework_delete", msg);

        startHomeWorkUpload();

        updateCompleteStatus(data, 1);
        return true;
    }

    /**
     * The phone number is encoded with PwdMakerUtils.encode before sending, and the teacher object
     * is the body. On success the returned invite template is saved under role 3 for the class.
     */
    public int requestTeacherInviteTeacher(String phone, final long cid, Teacher teacher) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("phone", PwdMakerUtils.encode(phone));
        param.put("cid", cid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int errorCode, Object data) {

            }

            @Override
            public void afterResponse(int id, int errorCode, Object data, Bundle param) {
                if (errorCode == 0) {
                    InviteTempRes res = (InviteTempRes) data;
                    setInviteTemp(cid, 3, res);
                }
            }
        };
        return mRPCClient.runPostHttps("/litclass/teacher/invite/teacher/info/create", param, teacher, InviteTempRes.class, listener);
    }

    /**
     * On success the class returned with the new code is saved to the table, then replaced in or
     * appended to litClassList.
     */
    public int resetInviteCode(long cid) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("cid", cid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int errorCode, Object data) {
                //数据库操作
                if (errorCode == 0) {
                    LitClassRes res = (LitClassRes) data;
                    if (res != null) {
                        LitClass litClass = res.getLitClass();
                        if (litClass != null) {
                            LitClassDao.Instance().update(litClass);
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int id, int errorCode, Object data, Bundle param) {
                if (errorCode == 0) {
                    LitClassRes res = (LitClassRes) data;
                    if (res != null) {
                        LitClass litClass = res.getLitClass();
                        if (litClass != null) {
                            if (!updateClassInCache(litClass)) {
                                if (litClassList == null) {
                                    litClassList = new ArrayList<>();
                                }
                                litClassList.add(litClass);
                            }
                        }
                    }
                }
            }
        };
        return mRPCClient.runPostHttps("/litclass/class/invite/code/reset", param, null, LitClassRes.class, listener);
    }

    /**
     * On success the class's student rows are replaced with the server list and the stored class's
     * student count is set to its size; afterResponse then replaces the class's cached list. A
     * null list leaves both sides untouched.
     */
    public int refreshStudentList(final long cid) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("cid", cid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int errorCode, Object data) {
                if (errorCode == 0) {
                    StudentListRes res = (StudentListRes) data;
                    if (res != null) {
                        List<Student> list = res.getStudents();
                        if (list != null) {
                            StudentDao.Instance().delete(cid);
                            StudentDao.Instance().insertList(list);
                            LitClass litClass = getLitClass(cid);
                            if (litClass != null) {
                                litClass.setStudentNum(list.size());
                            }
                            LitClassDao.Instance().update(litClass);
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int id, int errorCode, Object data, Bundle param) {
                if (errorCode == 0) {
                    StudentListRes res = (StudentListRes) data;
                    if (res != null) {
                        List<Student> list = res.getStudents();
                        if (list != null) {
                            if (studentsByClassId == null) {
                                studentsByClassId = new HashMap<Long, List<Student>>();
                            }
                            if (studentsByClassId.containsKey(cid)) {
                                studentsByClassId.remove(cid);
                            }
                            studentsByClassId.put(cid, list);
                        }
                    }
                }
            }
        };
        return mRPCClient.runGetHttps("/litclass/student/list/get", param, StudentListRes.class,
                listener, null);
    }

    /**
     * Replaces both the teacher and the student rows of the class and sets the class's counts; a
     * missing list deletes those rows and counts 0. In memory a missing list only removes the
     * class's entry, so the next getter reads the now empty table.
     */
    public int refreshMemberList(final long cid) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("cid", cid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int errorCode, Object data) {
                  if (errorCode == 0) {
                        LitClassMemberRes res = (LitClassMemberRes) data;
                        if (res == null) {
                            return;
                        }
                        LitClassMember litClassMember = res.getLitClassMember();
                        if (litClassMember == null) {
                            return;
                        }
                        List<Teacher> teachers = litClassMember.getTeachers();
                        List<Student> students = litClassMember.getStudents();
                        int teacherCount = 0;
                        int studentCount = 0;
                        TeacherDao.Instance().delete(cid);//先删除这个班级下所有的老师
                        if (teachers != null) {
                           teacherCount = teachers.size();
                            TeacherDao.Instance().insertList(teachers);
                        }

                        StudentDao.Instance().delete(cid);
                        if (students != null) {
                            studentCount = students.size();
                            StudentDao.Instance().insertList(students);
                        }

                        LitClass litClass = getLitClass(cid);
                        if (litClass != null) {
                            litClass.setStudentNum(studentCount);
                            litClass.setTeacherNum(teacherCount);
                        }
                        LitClassDao.Instance().update(litClass);
                    }
            }

            @Override
            public void afterResponse(int id, int errorCode, Object data, Bundle param) {
                if (errorCode == 0) {
                    LitClassMemberRes res = (LitClassMemberRes) data;
                    if (res == null) {
                        return;
                    }
                    LitClassMember litClassMember = res.getLitClassMember();
                    if (litClassMember == null) {
                        return;
                    }
                    List<Teacher> teachers = litClassMember.getTeachers();
                    List<Student> students = litClassMember.getStudents();
                    if (teachersByCid == null) {
                        teachersByCid = new HashMap<Long, List<Teacher>>();
                    }
                    if (teachersByCid.containsKey(cid)) {
                        teachersByCid.remove(cid);
                    }
                    if (teachers != null) {
                        teachersByCid.put(cid, teachers);
                    }
                    if (studentsByClassId == null) {
                        studentsByClassId = new HashMap<Long, List<Student>>();
                    }
                    if (studentsByClassId.containsKey(cid)) {
                        studentsByClassId.remove(cid);
                    }
                    if (students != null) {
                        studentsByClassId.put(cid, students);
                    }
                }
            }
        };
        return mRPCClient.runGetHttps("/litclass/class/member/list/get", param, LitClassMemberRes.class, listener, null);
    }

    /**
     * Posts the student setup data; on success the returned class is saved and put into
     * litClassList the same way as the other calls that return a class.
     */
    public int requestInitStudent(final long cid, LitClassStudentInitData initData) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("cid", cid);
        CloudCommand.OnResponseListener onResponseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int errorCode, Object data) {
                if (errorCode == 0) {
                    LitClassRes res = (LitClassRes) data;
                    if (res != null) {
                        LitClass litClass = res.getLitClass();
                        if (litClass != null) {
                            LitClassDao.Instance().update(litClass);
                        }
                    }

                }
            }

            @Override
            public void afterResponse(int id, int errorCode, Object data, Bundle param) {
                if (errorCode == 0) {
                    LitClassRes res = (LitClassRes) data;
                    if (res != null) {
                        LitClass litClass = res.getLitClass();
                        if (litClass != null) {
                            if (!updateClassInCache(litClass)) {
                                if (litClassList == null) {
                                    litClassList = new ArrayList<>();
                                }
                                litClassList.add(litClass);
                            }

                        }
                    }
                }
            }
        };
        return mRPCClient.runPostHttps("/litclass/student/init", param, initData, LitClassRes.class, onResponseListener);
    }

    /**
     * Same class-returning pattern as requestInitStudent, with sid added to the query.
     */
    public int requestCompleteStudent(long sid, long cid, LitClassStudentInitData initData) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("cid", cid);
        param.put("sid", sid);
        CloudCommand.OnResponseListener onResponseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int errorCode, Object data) {
                //数据库数据
                if (errorCode == 0) {
                    LitClassRes res = (LitClassRes) data;
                    if (res != null) {
                        LitClass litClass = res.getLitClass();
                        if (litClass != null) {
                            LitClassDao.Instance().update(litClass);
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int id, int errorCode, Object data, Bundle param) {
                if (errorCode == 0) {
                    LitClassRes res = (LitClassRes) data;
                    if (res != null) {
                        LitClass litClass = res.getLitClass();
                        if (litClass != null) {
                            if (!updateClassInCache(litClass)) {
                                if (litClassList == null) {
                                    litClassList = new ArrayList<>();
                                }
                                litClassList.add(litClass);
                            }
                        }
                    }
                }
            }
        };
        return mRPCClient.runPostHttps("/litclass/student/info/complete", param, initData, LitClassRes.class, onResponseListener);
    }

    /**
     * The code is trimmed, stripped of blank characters by Utils.replaceBlank and URI-encoded. On
     * success the returned class is updated in the table, or inserted when no row changed, then
     * replaced or appended in memory.
     */
    public int acceptInviteCode(String inviteCode) {
        HashMap<String, Object> param = new HashMap<>();
        String paramInviteCode = CloudCommandUtils.paramURIEncode(Utils.replaceBlank(inviteCode.trim()));
        param.put("inviteCode", paramInviteCode);
        CloudCommand.OnResponseListener onResponseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int errorCode, Object data) {
                if (errorCode == 0) {
                    BindParentRes res = (BindParentRes) data;
                    if (res != null) {
                        LitClass litClass = res.getLitClass();
                        if (litClass != null) {
                            if (LitClassDao.Instance().update(litClass) <= 0) {
                                LitClassDao.Instance().insert(litClass);
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int id, int errorCode, Object data, Bundle param) {
                if (errorCode == 0) {
                    BindParentRes res = (BindParentRes) data;
                    if (res != null) {
                        LitClass litClass = res.getLitClass();
                        if (litClass != null) {
                            if (!updateClassInCache(litClass)) {
                                if (litClassList == null) {
                                    litClassList = new ArrayList<>();
                                }
                                litClassList.add(litClass);
                            }
                        }
                    }
                }
            }
        };
        return mRPCClient.runPostHttps("/litclass/parent/add/with/invitecode", param, null, BindParentRes.class, onResponseListener);
    }




    private static final int FORCE_REFRESH_INTERVAL = 1800000;//两次联网刷新的间隔至少为30分钟
    private MMKV mmkv;

    /**
     * Refreshes the parents of one student: the stored rows for the sid are replaced and the
     * returned student is updated or inserted. In memory, when the class already has parents
     * cached, that student's old parents are swapped for the new ones; otherwise the response list
     * becomes the class's list.
     */
    public int requestParentList(final long sid, final long cid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("sid", sid);
        params.put("cid", cid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int cmd, int errorCode, Object responseObj) {
                if(errorCode == 0) {
                    ParentListRes res = (ParentListRes) responseObj;
                    if (res != null) {
                        List<Parent> parents = res.getParents();
                        if (parents != null) {
                            LitParentDao.Instance().deleteBySid(sid);
                            LitParentDao.Instance().insertList(parents);
                        }
                        Student stu = res.getStudent();
                        if (stu != null) {
                            if (StudentDao.Instance().update(stu) <= 0) {
                                StudentDao.Instance().insert(stu);
                            }
                        }
                    }

                }
            }

            @Override
            public void afterResponse(int cmd, int errorCode, Object responseObj, Bundle bundle) {
                if(errorCode == 0) {
                    ParentListRes res = (ParentListRes) responseObj;
                    if (res != null) {
                        List<Parent> parents = res.getParents();
                        if (parents != null) {
                            if (parentsByCid == null) {
                                parentsByCid = new HashMap<>();
                            }
                            if (parentsByCid.containsKey(cid)) {
                                // A null list stored for the class is replaced by a new empty one
                                // before the student's parents are swapped.
                                List<Parent> l = parentsByCid.get(cid);
                                if (l == null) {
                                    l = new ArrayList<>();
                                    parentsByCid.put(cid, l);
                                }
                                List<Parent> oldP = LitClassUtils.getParentListBySid(l, sid);
                                if (oldP != null) {
                                    l.removeAll(oldP);
                                }
                                l.addAll(parents);
                            } else {
                                parentsByCid.put(cid, parents);
                            }
                        }
                        Student stu = res.getStudent();
                        if (stu != null) {
                            if (studentsByClassId == null) {
                                studentsByClassId = new HashMap<>();
                            }
                            // The returned student is merged into the class's cached students,
                            // creating the list if needed.
                            List<Student> l = studentsByClassId.get(cid);
                            if (l == null) {
                                l = new ArrayList<>();
                                studentsByClassId.put(cid, l);
                            }
                            if (!LitClassUtils.updateStudentInCache(l, stu)) {
                                l.add(stu);
                            }
                        }
                    }

                }
            }
        };
        return mRPCClient.runGetHttps("/litclass/class/parent/list/get", params, ParentListRes.class,
                listener, null);
    }

    /**
     * On success the student is saved to the table and then replaced in, or appended to, the
     * class's cached list.
     */
    public int requestUpdateStu(final Student student, final long cid) {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int cmd, int errorCode, Object responseObj) {
                if (errorCode == 0) {
                    StudentDao.Instance().update(student);
                }
            }

            @Override
            public void afterResponse(int cmd, int errorCode, Object responseObj, Bundle bundle) {
                if (errorCode == 0) {
                    if (studentsByClassId == null) {
                        studentsByClassId = new HashMap<>();
                    }
                    List<Student> l = studentsByClassId.get(cid);
                    if (l == null) {
                        l = new ArrayList<>();
                        studentsByClassId.put(cid, l);
                    }
                    if (!LitClassUtils.updateStudentInCache(l, student)) {
                        l.add(student);
                    }
                }
            }
        };
        return mRPCClient.runPostHttps("/litclass/student/info/update", null,
                student, CommonRes.class, listener);
    }

    /**
     * Same save-then-cache steps as requestUpdateStu, for a teacher.
     */
    public int requestUpdateTeacher(final Teacher teacher, final long cid) {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int cmd, int errorCode, Object responseObj) {
                if (errorCode == 0) {
                    TeacherDao.Instance().update(teacher);
                }
            }

            @Override
            public void afterResponse(int cmd, int errorCode, Object responseObj, Bundle bundle) {
                if (errorCode == 0) {
                    if (teachersByCid == null) {
                        teachersByCid = new HashMap<>();
                    }
                    List<Teacher> l = teachersByCid.get(cid);
                    if (l == null) {
                        l = new ArrayList<>();
                        teachersByCid.put(cid, l);
                    }
                    if (!LitClassUtils.updateTeacherInCache(l, teacher)) {
                        l.add(teacher);
                    }
                }
            }
        };
        return mRPCClient.runPostHttps("/litclass/teacher/info/update", null,
                teacher, CommonRes.class, listener);
    }

    /**
     * Same save-then-cache steps as requestUpdateStu, for a parent.
     */
    public int requestUpdateQin(final Parent parent, final long sid, final long cid) {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int cmd, int errorCode, Object responseObj) {
                if (errorCode == 0) {
                    LitParentDao.Instance().update(parent);
                }
            }

            @Override
            public void afterResponse(int cmd, int errorCode, Object responseObj, Bundle bundle) {
                if (errorCode == 0) {
                    if (parentsByCid == null) {
                        parentsByCid = new HashMap<>();
                    }
                    List<Parent> l = parentsByCid.get(cid);
                    if (l == null) {
                        l = new ArrayList<>();
                        parentsByCid.put(cid, l);
                    }
                    if (!LitClassUtils.updateParentInCache(l, parent)) {
                        l.add(parent);
                    }
                }
            }
        };
        return mRPCClient.runPostHttps("/litclass/parent/info/update", null,
                parent, CommonRes.class, listener);
    }

    /**
     * The current uid is read when the request is made and decides the path. Quitting oneself
     * deletes the class row, group and IM room and removes the class from memory. Removing another
     * teacher updates the returned class, refreshes the chat room and drops the class's cached
     * notice receive lists. The Bundle tells listeners which case happened.
     */
    public int requestQuitTeacher(final long uid, final long cid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("cid", cid);
        BTEngine btEngine = BTEngine.singleton();
        final long myUid = btEngine.getUserMgr().getUID();
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int cmd, int errorCode, Object responseObj) {
                if (errorCode == 0) {
                    LitClassRes res = (LitClassRes) responseObj;
                    TeacherDao.Instance().delete(cid, uid);
                    if (uid == myUid) {
                        LitClassDao.Instance().delete(cid);
                        LitClassUtils.removeGroupInDb(cid);
                        LitClassUtils.removeIMRoomInDb(res);
                    } else {
                        if (res != null) {
                            LitClass litClass = res.getLitClass();
                            if (litClass != null) {
                                LitClassDao.Instance().update(litClass);
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int cmd, int errorCode, Object responseObj, Bundle bundle) {
                if (errorCode == 0) {
                    removeTeacherFromCache(cid, uid);
                    LitClassRes res = (LitClassRes) responseObj;
                    if (uid == myUid) {
                        LitClassUtils.removeNoticeRoomList(res);
                        removeClassFromCache(cid);
                        LitClassUtils.removeImRoomInCache(res);
                    } else {
                        if (res != null) {
                            LitClass litClass = res.getLitClass();
                            if (litClass != null) {
                                if(litClass.getRoomId() != null) {
                                    LitClassUtils.refreshRoomAndUserList(litClass.getRoomId());
                                }
                                if (!updateClassInCache(litClass)) {
                                    if (litClassList == null) {
                                        litClassList = new ArrayList<>();
                                    }
                                    litClassList.add(litClass);
                                }
                            }
                        }
                        handleMemberQuit(cid, uid);
                    }
                }
                bundle.putBoolean("lit_quit_own", uid == myUid);
            }
        };
        return mRPCClient.runPostHttps("/litclass/teacher/quit", params, null, LitClassRes.class, listener);
    }

    /**
     * Same two paths as requestQuitTeacher, for a parent; secretReset is sent along.
     */
    public int requestQuitParent(final long cid, final long uid, final long sid, final boolean secretReset) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("cid", cid);
        params.put("secretReset", secretReset);
        BTEngine btEngine = BTEngine.singleton();
        final long myUid = btEngine.getUserMgr().getUID();
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int cmd, int errorCode, Object responseObj) {
                if (errorCode == 0) {
                    LitParentDao.Instance().delete(cid, uid, sid);
                    LitClassRes res = (LitClassRes) responseObj;
                    if (uid == myUid) {
                        LitClassDao.Instance().delete(cid);
                        LitClassUtils.removeGroupInDb(cid);
                        LitClassUtils.removeIMRoomInDb(res);
                    } else {
                        if (res != null) {
                            LitClass litClass = res.getLitClass();
                            if (litClass != null) {
                                LitClassDao.Instance().update(litClass);
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int cmd, int errorCode, Object responseObj, Bundle bundle) {
                if (errorCode == 0) {
                    removeParentFromCache(cid, uid);
                    LitClassRes res = (LitClassRes) responseObj;
                    if (uid == myUid) {
                        removeClassFromCache(cid);
                        LitClassUtils.removeImRoomInCache(res);
                    } else {
                        if (res != null) {
                            LitClass litClass = res.getLitClass();
                            if (litClass != null) {
                                if(litClass.getRoomId() != null) {
                                    LitClassUtils.refreshRoomAndUserList(litClass.getRoomId());
                                }
                                if (!updateClassInCache(litClass)) {
                                    if (litClassList == null) {
                                        litClassList = new ArrayList<>();
                                    }
                                    litClassList.add(litClass);
                                }
                            }
                        }
                        handleMemberQuit(cid, uid);
                    }

                }
                bundle.putBoolean("lit_quit_own", uid == myUid);
            }
        };
        return mRPCClient.runPostHttps("/litclass/parent/quit", params, null, LitClassRes.class, listener);
    }

    /**
     * Here the caller says whether the current user is leaving. When self is true, the class,
     * group, IM room and the current user's parent row for the student are removed. Otherwise the
     * class is updated and the notice and homework receive caches of the class are dropped.
     */
    public int requestQuitStudent(final long cid, final long sid, final boolean secretReset, final boolean self) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("sid", sid);
        params.put("cid", cid);
        params.put("secretReset", secretReset);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int cmd, int errorCode, Object responseObj) {
                if (errorCode == 0) {
                    LitClassRes res = (LitClassRes) responseObj;
                    StudentDao.Instance().delete(cid, sid);
                    if (self) {
                        LitClassDao.Instance().delete(cid);
                        LitClassUtils.removeGroupInDb(cid);
                        LitClassUtils.removeIMRoomInDb(res);
                        LitParentDao.Instance().delete(cid, BTEngine.singleton().getUserMgr().getUID(), sid);
                    } else {
                        if (res != null) {
                            LitClass litClass = res.getLitClass();
                            if (litClass != null) {
                                LitClassDao.Instance().update(litClass);
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int cmd, int errorCode, Object responseObj, Bundle bundle) {
                if (errorCode == 0) {
                    removeStudentFromCache(cid, sid);
                    LitClassRes res = (LitClassRes) responseObj;
                    if (self) {
                        removeClassFromCache(cid);
                        LitClassUtils.removeImRoomInCache(res);
                        removeParentFromCache(cid, BTEngine.singleton().getUserMgr().getUID());
                    } else {
                        if (res != null) {
                            LitClass litClass = res.getLitClass();
                            if (litClass != null) {
                                if(litClass.getRoomId() != null) {
                                    LitClassUtils.refreshRoomAndUserList(litClass.getRoomId());
                                }
                                if (!updateClassInCache(litClass)) {
                                    if (litClassList == null) {
                                        litClassList = new ArrayList<>();
                                    }
                                    litClassList.add(litClass);
                                }
                            }
                        }
                        handleStudentQuit(cid, sid);
                    }

                }
                bundle.putBoolean("lit_quit_own", self);
            }
        };
        return mRPCClient.runPostHttps("/litclass/student/quit", params, null, LitClassRes.class, listener);
    }

    /**
     * sid is sent only when positive. The returned template is saved under the class and the given
     * type, which getInviteTemp reads back as the role.
     */
    public int requestInviteTemp(final long cid, final long sid, final int type) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("cid", cid);
        if (sid > 0) {
            params.put("sid", sid);
        }
        params.put("type", type);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int cmd, int errorCode, Object responseObj) {

            }

            @Override
            public void afterResponse(int cmd, int errorCode, Object responseObj, Bundle bundle) {
                if(errorCode == 0) {
                    InviteTempRes res = (InviteTempRes) responseObj;
                    setInviteTemp(cid, type, res);
                }

            }
        };
        return mRPCClient.runGetHttps("/litclass/invite/temp/get", params, InviteTempRes.class, listener, null);
    }

    /**
     * Posts the new parent with cid and sid; on success the returned class is saved and cached.
     */
    public int createParent(final Parent parent, long cid, long sid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("cid", cid);
        params.put("sid", sid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int cmd, int errorCode, Object responseObj) {
                if (errorCode == 0) {
                    LitClassRes res = (LitClassRes) responseObj;
                    if (res != null) {
                        LitClass litClass = res.getLitClass();
                        if (litClass != null) {
                            LitClassDao.Instance().update(litClass);
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int cmd, int errorCode, Object responseObj, Bundle bundle) {
                if (errorCode == 0) {
                    LitClassRes res = (LitClassRes) responseObj;
                    if (res != null) {
                        LitClass litClass = res.getLitClass();
                        if (litClass != null) {
                            if (!updateClassInCache(litClass)) {
                                if (litClassList == null) {
                                    litClassList = new ArrayList<>();
                                }
                                litClassList.add(litClass);
                            }
                        }
                    }
                }
            }
        };
        return mRPCClient.runPostHttps("/litclass/parent/new", params, parent, LitClassRes.class, listener);
    }

    /**
     * The time is stored before sending, so a failed request still counts, and 0 is returned when
     * the report is skipped. A stored time in the future gives a negative gap and is reset to now.
     * Example: a report at 10:00 makes a call at 10:20 skip; a call at 10:31 sends.
     */
    public int requestVisitNum(int relationShip, final long cid) {
        long refreshTime = System.currentTimeMillis();
        long lastRefreshTime = getMemberVisitedNum(cid);
        long duration = (refreshTime - lastRefreshTime);
        if (duration < FORCE_REFRESH_INTERVAL) {
            if (duration < 0){
                putMemberVisitedNum(cid, refreshTime);
            }
            return 0;
        }
        putMemberVisitedNum(cid, refreshTime);
        HashMap<String, Object> params = new HashMap<>();
        params.put("relationShip", relationShip);
        params.put("cid", cid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int cmd, int errorCode, Object responseObj) {}

            @Override
            public void afterResponse(int cmd, int errorCode, Object responseObj, Bundle bundle) {}
        };
        return mRPCClient.runPostHttps("/litclass/member/visited",
                params, null, CommonRes.class, listener);
    }

    /**
     * On success the liked item is updated or inserted in LitFavorFileDao and then added to
     * favorItems. The new item goes before the first entry with an earlier actiTime, keeping the
     * list newest first. Example: times 900, 500, 100 and a new 600 give 900, 600, 500, 100. An
     * item already found only gets its time updated.
     */
    public int requestLikeActivity(final long cid, final long actId, final long itemId, final long actiTime) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("cid", cid);
        params.put("actid", actId);
        params.put("itemid", itemId);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int cmd, int errorCode, Object responseObj) {
                if (errorCode == 0) {
                    LitFavorFileDao.LitFavorItem item = new LitFavorFileDao.LitFavorItem();
                    item.actId = actId;
                    item.cid = cid;
                    item.itemId = itemId;
                    item.actiTime = actiTime;
                    if (LitFavorFileDao.Instance().update(item) <= 0) {
                        LitFavorFileDao.Instance().insert(item);
                    }
                }
            }

            @Override
            public void afterResponse(int cmd, int errorCode, Object responseObj, Bundle bundle) {
                if (errorCode == 0) {
                    // findFavItem falls back to the activity's likeItems when favorItems is null
                    // or empty.
                    LitFavorFileDao.LitFavorItem tempItem = findFavItem(favorItems, cid, actId, itemId);
                    if (tempItem == null) {
                        if (favorItems == null) {
                            favorItems = new ArrayList<>();
                        }
                        LitFavorFileDao.LitFavorItem newItem = new LitFavorFileDao.LitFavorItem();
                        newItem.actId = actId;
                        newItem.cid = cid;
                        newItem.itemId = itemId;
                        newItem.actiTime = actiTime;
                        boolean found = false;
                        for (int i = 0; i < favorItems.size(); i++) {
                            LitFavorFileDao.LitFavorItem item = favorItems.get(i);
                            if (item != null) {
                                if (actiTime > item.actiTime) {
                                    favorItems.add(i, newItem);
                                    found = true;
                                    break;
                                }
                            }
                        }
                        if (!found) {
                            favorItems.add(newItem);
                        }
                    } else {
                        tempItem.actiTime = actiTime;
                    }
                }
                bundle.putLong("lit_class_id", cid);
                bundle.putLong("actid", actId);
                bundle.putLong("itemid", itemId);
            }
        };
        return mRPCClient.runPostHttps("/litclass/acti/item/like/add", params,
                null, CommonRes.class, listener);
    }

    /**
     * On success the item is deleted from the table and from favorItems, and its id is removed
     * from the activity's likeItems JSON list; the activity row is saved only when the id was
     * there.
     */
    public int requestUnLikeActivity(final long cid, final long actId, final long itemId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("cid", cid);
        params.put("actid", actId);
        params.put("itemid", itemId);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int cmd, int errorCode, Object responseObj) {
                if (errorCode == 0) {
                    LitFavorFileDao.Instance().delete(cid, actId, itemId);
                }
            }

            @Override
            public void afterResponse(int cmd, int errorCode, Object responseObj, Bundle bundle) {
                if (errorCode == 0) {
                    removeFavItem(cid, actId, itemId);
                    Activity act = findActivity(cid, actId);
                    if (act != null) {
                        List<Long> items = null;
                        try {
                            Type type = new TypeToken<List<Long>>(){}.getType();
                            items = GsonUtil.createGson().fromJson(act.getLikeItems(), type);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        boolean found = false;
                        if (items != null) {
                            for (int i = 0; i < items.size(); i++) {
                                Long tmpItemId = items.get(i);
                                if (tmpItemId != null && tmpItemId == itemId) {
                                    items.remove(i);
                                    found = true;
                                    break;
                                }
                            }
                        }
                        if (found) {
                            act.setLikeItems(GsonUtil.createGson().toJson(items));
                            LitClassActivityDao.Instance().update(act);
                        }
                    }
                }
                bundle.putLong("lit_class_id", cid);
                bundle.putLong("actid", actId);
                bundle.putLong("itemid", itemId);
            }
        };
        return mRPCClient.runPostHttps("/litclass/acti/item/like/del", params,
                null, CommonRes.class, listener);
    }

    /**
     * Loads every stored favorite on the first call, then answers from memory.
     */
    public boolean isFavor(long cid, long actId, long itemId) {
        if (favorItems == null) {
            favorItems = LitFavorFileDao.Instance().queryAllItems();
        }
        LitFavorFileDao.LitFavorItem favItem = findFavItem(favorItems, cid, actId, itemId);
        return favItem != null;
    }

    /**
     * Category 7 uses the time saved without a category, as needRefreshFav does.
     */
    public long getFavRefreshTime(long cid, int relationship, int type, int category) {
        if (category == 7) {
            return LitClassRefreshTimeDao.Instance().queryFavRefreshTime(cid, relationship, type);
        } else {
            return LitClassRefreshTimeDao.Instance().queryFavRefreshTime(cid, relationship, type, category);
        }
    }

    /**
     * 检查是否需要从网络获取数据
     * @param cid 班级id
     * @param relationship 权限
     * @param type 班级类型
     * @param category 分类
     */
    public boolean needRefreshFav(long cid, int relationship, int type, int category) {
        if (category == 7) {
            return needRefreshFav(cid, relationship, type);
        } else {
            long lastRefreshTime = LitClassRefreshTimeDao.Instance().queryFavRefreshTime(cid, relationship, type, category);
            return isRefreshExpired(lastRefreshTime);
        }
    }

    /**
     * Stale when the favorites list was refreshed more than twelve hours ago, or never.
     */
    public boolean needRefreshFav(long cid, int relationship, int type) {
        long lastRefreshTime = LitClassRefreshTimeDao.Instance().queryFavRefreshTime(cid, relationship, type);
        return isRefreshExpired(lastRefreshTime);
    }



    private Context             mContext;

    private ArrayList<LitClassActContainer> mClassCaches;

    private MMKV mMMKV;

    private HashMap<String, List<NoticeReceiveInfo>> mNoticeCaches;

    /**
     * Resolves the class's favorite items to activities through findActivity. Items whose activity
     * is not found are skipped, and null is returned when none resolve.
     */
    public List<Activity> getFavActivityList(long cid) {
        List<LitFavorFileDao.LitFavorItem> items = getFavItemByCid(cid);
        List<Activity> acts = null;
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                LitFavorFileDao.LitFavorItem item = items.get(i);
                if (item != null) {
                    Activity act = findActivity(item.cid, item.actId);
                    if (act != null) {
                        if (acts == null) {
                            acts = new ArrayList<Activity>();
                        }
                        acts.add(act);
                    }
                }
            }
        }
        return acts;
    }
    /**
     * Favorite items of one class, in favorItems order; LitClassUtils.containsFavItem decides
     * which items count as already added.
     */
    public List<LitFavorFileDao.LitFavorItem> getFavItemByCid(long cid) {
        List<LitFavorFileDao.LitFavorItem> items = null;
        if (favorItems != null) {
            for (int i = 0; i < favorItems.size(); i++) {
                LitFavorFileDao.LitFavorItem item = favorItems.get(i);
                if (item != null && item.cid == cid) {
                    if (items == null) {
                        items = new ArrayList<LitFavorFileDao.LitFavorItem>();
                    }
                    if (!LitClassUtils.containsFavItem(items, item)) {
                        items.add(item);
                    }
                }
            }
        }
        return items;
    }
    /**
     * Removes the first item matching all three ids.
     */
    private void removeFavItem(long cid, long actId, long itemId) {
        if (favorItems == null || favorItems.isEmpty()) {
            return;
        }
        for (int i = 0; i < favorItems.size(); i++) {
            LitFavorFileDao.LitFavorItem item = favorItems.get(i);
            if (item != null && item.cid == cid && item.actId == actId && item.itemId == itemId) {
                favorItems.remove(i);
                break;
            }
        }
    }
    // With no list given, builds an item from the activity's liked items instead.
    private LitFavorFileDao.LitFavorItem findFavItem(List<LitFavorFileDao.LitFavorItem> items, long cid, long actId, long itemId) {
        if (items == null || items.isEmpty()) {
            Activity act = findActivity(cid, actId);
            List<Long> likeItems = null;
            try {
                Type likeItemsType = new TypeToken<List<Long>>() {}.getType();
                likeItems = GsonUtil.createGson().fromJson(act.getLikeItems(), likeItemsType);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // An item is built only when it is both marked liked and still present in the
            // activity's item list. A likeItems string that cannot be parsed is only logged, and
            // likeItems stays null. The built item is returned, not added to favorItems.
            if (LitClassUtils.isLikedActiItem(likeItems, itemId)
                    && LitClassUtils.getLitActiItem(act.getItemList(), itemId) != null) {
                LitFavorFileDao.LitFavorItem favItem = new LitFavorFileDao.LitFavorItem();
                favItem.actId = actId;
                favItem.cid = cid;
                favItem.actiTime = act.getActiTime() != null ? act.getActiTime() : 0;
                favItem.itemId = itemId;
                return favItem;
            }
        } else {
            // With a list, an item must match cid, actId and itemId.
            for (int i = 0; i < items.size(); i++) {
                LitFavorFileDao.LitFavorItem item = items.get(i);
                if (item != null && item.cid == cid && item.actId == actId && item.itemId == itemId) {
                    return item;
                }
            }
        }
        return null;
    }

    // 加入班级
    public LitClassRes requestLitClassSync(long cid) {
        // Synchronous fetch. The reply is returned only when it is a LitClassRes, otherwise null,
        // and nothing is stored.
        HashMap<String, Object> param = new HashMap<>();
        param.put("cid", cid);

        Object runRet = mRPCClient.runGetSync("/litclass/class/get/by/cid", param, LitClassRes.class, true);
        if (runRet instanceof LitClassRes) {
            LitClassRes cls = (LitClassRes) runRet;
            return cls;
        }
        return null;
    }

    // 个人信息
    public int requestTeacher(long cid, long uid, int source) {
        // On success the teacher is updated or inserted and then merged into the class's cached
        // list by cacheTeacher.
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("cid", cid);
        param.put("uid", uid);
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int err, Object data) {
                if (err == 0) {
                    TeacherRes res = (TeacherRes) data;
                    if (res != null && res.getTeacher() != null) {
                        if (TeacherDao.Instance().update(res.getTeacher()) <= 0) {
                            TeacherDao.Instance().insert(res.getTeacher());
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int reqId, int err, Object data, Bundle bundle) {
                if (err == 0) {
                    TeacherRes res = (TeacherRes) data;
                    if (res != null && res.getTeacher() != null){
                        cacheTeacher(res.getTeacher());
                    }
                }
            }
        };
        return mRPCClient.runGetHttps("/litclass/class/teacher/get", param, TeacherRes.class, response, null);
    }
    /**
     * On success both the parent and the student are upserted in their tables and merged into the
     * caches.
     */
    public int requestParent(long cid, long uid, int source) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("cid", cid);
        param.put("uid", uid);
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int err, Object data) {
                if (err == 0) {
                    ParentRes res = (ParentRes) data;
                    if (res != null) {
                        Parent parent = res.getParent();
                        if (parent != null) {
                            if (LitParentDao.Instance().update(parent) <= 0) {
                                LitParentDao.Instance().insert(parent);
                            }
                        }
                        Student student = res.getStudent();
                        if (student != null) {
                            if (StudentDao.Instance().update(student) <= 0) {
                                StudentDao.Instance().insert(student);
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int reqId, int err, Object data, Bundle bundle) {
                if (err == 0) {
                    ParentRes res = (ParentRes) data;
                    if (res != null) {
                        cacheStudent(res.getStudent());
                        cacheParent(res.getParent());
                    }
                }
            }
        };
        return mRPCClient.runGetHttps("/litclass/class/parent/get", param, ParentRes.class, response, null);
    }
    /**
     * Needs a cid. The student replaces a cached match through LitClassUtils.updateStudentInCache
     * or is appended, creating the class list if needed.
     */
    private void cacheStudent(final Student student) {
        if (student != null && student.getCid() != null) {
            if (studentsByClassId == null) {
                studentsByClassId = new HashMap<>();
            }
            List<Student> students = studentsByClassId.get(student.getCid());
            if (students == null) {
                students = new ArrayList<>();
                studentsByClassId.put(student.getCid(), students);
            }
            if (!LitClassUtils.updateStudentInCache(students, student)) {
                students.add(student);
            }
        }
    }
    /**
     * Needs both cid and sid; without them the parent is not cached.
     */
    private void cacheParent(Parent parent) {
        if (parent != null && parent.getCid() != null && parent.getSid() != null) {
            if (parentsByCid == null) {
                parentsByCid = new HashMap<>();
            }
            List<Parent> parents = parentsByCid.get(parent.getCid());
            if (parents == null) {
                parents = new ArrayList<>();
                parentsByCid.put(parent.getCid(), parents);
            }
            if (!LitClassUtils.updateParentInCache(parents, parent)) {
                parents.add(parent);
            }
        }
    }
    /**
     * Needs a cid; same replace-or-append rule as cacheStudent.
     */
    private void cacheTeacher(final Teacher teacher) {
        if (teacher != null && teacher.getCid() != null) {
            if (teachersByCid == null) {
                teachersByCid = new HashMap<>();
            }
            List<Teacher> teachers = teachersByCid.get(teacher.getCid());
            if (teachers == null) {
                teachers = new ArrayList<>();
                teachersByCid.put(teacher.getCid(), teachers);
            }
            if (!LitClassUtils.updateTeacherInCache(teachers, teacher)) {
                teachers.add(teacher);
            }
        }
    }

    // 沟通
    public List<Comment> getLocalComments(long actId) {
        // Pending comments and quick likes saved on the device for an activity, read straight from
        // the DAOs.
        return LitActCommentExDao.Instance().queryComments(actId);
    }
    public List<QuickLike> getLocalQuickLikes(long actId) {
        return LitActQuickLikeExDao.Instance().queryQuicks(actId);
    }
    /**
     * Posts a type 0 comment. A new comment gets a negative local id and is saved as pending
     * before sending; a background call reuses the comment's id. Local activities are not sent:
     * the pending comment is saved and a message posted, and a background call returns 0.
     */
    private long addComment(final Activity act, final Comment comment, final int source, final int sourcePage, boolean reload, boolean from, boolean isModuleSkip, boolean fromBabyDynamic) {
        if (act == null) {
            return 0;
        }
        final boolean fromBackground = reload;
        if (LitClassUtils.isLocal(act)) {
            if (!fromBackground) {
                // Negating the request id keeps local comment ids below zero; deleteComment treats
                // ids below zero as pending comments.
                long lcommentId = -mRPCClient.generateRequestID();
                if (comment != null) {
                    comment.setId(lcommentId);
                    LitCommentEx commentEx = new LitCommentEx(act, comment, source, sourcePage);
                    LitActCommentExDao.Instance().insertComment(commentEx);
                }
                Message msg = Message.obtain();
                msg.arg1 = 0;
                Bundle dataBundle = msg.getData();
                dataBundle.putBoolean("from", from);
                BTEngine.singleton().getMessageLooper().sendMessage("/litclass/acti/comment/reply/add", msg);
                return lcommentId;
            }
            return 0;
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        long actid = act.getActid() != null ? act.getActid() : 0;
        long cid = act.getCid() != null ? act.getCid() : 0;
        if (cid > 0) {
            params.put("cid", cid);
        }
        params.put("actid", actid);
        params.put("secret", act.getSecret());
        params.put("type", 0);
        long lcommentId = 0;
        if (!fromBackground) {
            lcommentId = -mRPCClient.generateRequestID();
            if (comment != null) {
                comment.setId(lcommentId);
                LitCommentEx commentEx = new LitCommentEx(act, comment, source, sourcePage);
                LitActCommentExDao.Instance().insertComment(commentEx);
            }
        } else {
            // A background call resends an existing pending comment, so its stored id is reused
            // and no new record is written.
            if (comment.getId() != null) {
                lcommentId = comment.getId();
            }
        }
        final long flcommentId = lcommentId;

        final long fcid = cid;
        mRPCClient.runPostHttps("/litclass/acti/comment/reply/add", params, comment,
                CommentRes.class, new CloudCommand.OnResponseListener() {
                    @Override
                    public void onResponse(int reqId, int err, Object data) {
                        // Result codes 0 and 1005 both remove the pending record; only 0 adds the
                        // server's comment, raises the count and updates the user messages.
                        if (err == 0 || err == 1005) {
                            if (comment != null) {
                                LitActCommentExDao.Instance().deleteComment(act.getActid(), comment.getId());
                            }
                            if (err == 0) {
                                CommentRes res = (CommentRes) data;
                                List<Comment> cmts = act.getCommentList();
                                if (cmts == null) {
                                    cmts = new ArrayList<Comment>();
                                    act.setCommentList(cmts);
                                }
                                if (res.getComment() != null) {
                                    cmts.add(res.getComment());
                                }
                                act.setCommentNum(act.getCommentNum() + 1);
                                LitClassActivityDao.Instance().update(act);

                                MsgMgr msgMgr = BTEngine.singleton().getMsgMgr();
                                //在数据库中更新消息
                                msgMgr.updateUserMsgByLitActIdInDb(act);
                                //在缓存中更新消息
                                msgMgr.updateUserMsgByLitActIdInCache(act);
                            }
                        }
                    }

                    @Override
                    public void afterResponse(int reqId, int err, Object data, Bundle bundle) {
                        bundle.putLong("actid", act.getActid());
                        bundle.putString("secret", act.getSecret());
                        bundle.putInt("comment_type", 0);
                        bundle.putBoolean("from", from);
                        bundle.putBoolean("from_baby_dynamic", fromBabyDynamic);
                        bundle.putBoolean("from_background", fromBackground);
                        bundle.putBoolean("is_module_skip", isModuleSkip);
                        long commentId = 0;
                        if (err == 0) {
                            BTEngine.singleton().getConfig().setClassDynamicNeedRefresh(fcid, true);
                            CommentRes res = (CommentRes) data;
                            if (res.getComment() != null && res.getComment().getId() != null) {
                                commentId = res.getComment().getId();
                            }

                            // The activity is passed as both the old and the new object, so the
                            // container copy is updated; source and sourcePage fill the two int
                            // arguments.
                            updateActivity(act, act, source, sourcePage);
                        }
                        // The Bundle carries the local id and the server id; the server id is 0
                        // unless the request succeeded and returned one.
                        bundle.putLong("lcommentid", flcommentId);
                        bundle.putLong("commentid", commentId);
                    }
                });
        return flcommentId;
    }
    /**
     * Handles only comments of type 0; other types return 0. addComment receives false as its
     * background flag and this method's reload as its from flag, so replies sent here take the
     * new-comment path.
     */
    public long replyComment(final Activity act, final Comment comment, final LocalFileData file,
                             int source, int sourcePage, final boolean reload, boolean isModuleSkip, boolean fromBabyDynamic) {
        if (act == null) {
            return 0;
        }
        if (comment != null) {
            int type = comment.getType();
            long id = 0;
            if (type == 0) {
                id = addComment(act, comment, source, sourcePage, false, reload, isModuleSkip, fromBabyDynamic);
            }
            return id;
        }
        return 0;
    }
    /**
     * Ids below zero are pending comments: they, and any comment of a local activity, are removed
     * only on the device, and 1 is returned. Otherwise the pending record is removed before the
     * request; on success the comment leaves the activity's list and the count becomes the list
     * size.
     */
    public int deleteComment(final Activity act, final long commentId,
                             final int source, final int sourcePage, boolean from, boolean fromBabyDynamic) {
        if (act == null) {
            return 0;
        }
        if (commentId < 0 || LitClassUtils.isLocal(act)) {
            LitActCommentExDao.Instance().deleteComment(act.getActid(), commentId);
            Message msg = Message.obtain();
            msg.arg1 = 0;
            Bundle dataBundle = msg.getData();
            dataBundle.putLong("actid", act.getActid());
            dataBundle.putLong("commentId", commentId);
            dataBundle.putBoolean("from", from);
            BTEngine.singleton().getMessageLooper().sendMessage("/litclass/acti/comment/delete", msg);
            return 1;
        }
        long cid = act.getCid() != null ? act.getCid() : 0;
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("id", commentId);
        if (cid > 0) {
            param.put("cid", cid);
        }
        LitActCommentExDao.Instance().deleteComment(act.getActid(), commentId);
        final long fcid = cid;
        final boolean fromBT = from;
        return mRPCClient.runPostHttps("/litclass/acti/comment/delete", param, null,
                CommonRes.class, new CloudCommand.OnResponseListener() {
                    @Override
                    public void onResponse(int reqId, int err, Object data) {
                        if (err == 0) {
                            List<Comment> cmts = act.getCommentList();
                            if (cmts != null) {
                                for (int i = 0; i < cmts.size(); i++) {
                                    Comment cmt = cmts.get(i);
                                    if (cmt != null && cmt.getId() != null && cmt.getId() == commentId) {
                                        cmts.remove(i);
                                        break;
                                    }
                                }
                                act.setCommentList(cmts);
                                act.setCommentNum(cmts.size());
                            } else {
                                act.setCommentNum(0);
                            }
                            LitClassActivityDao.Instance().update(act);

                            MsgMgr msgMgr = BTEngine.singleton().getMsgMgr();
                            //在数据库中更新消息
                            msgMgr.updateUserMsgByLitActIdInDb(act);
                            //在缓存中更新消息
                            msgMgr.updateUserMsgByLitActIdInCache(act);
                        }
                    }

                    @Override
                    public void afterResponse(int reqId, int err, Object data, Bundle bundle) {
                        if (err == 0) {
                            BTEngine.singleton().getConfig().setClassDynamicNeedRefresh(fcid, true);
                            bundle.putLong("commentId", commentId);
                            bundle.putLong("actid", act.getActid());
                            bundle.putBoolean("from", fromBT);
                            bundle.putBoolean("from_baby_dynamic", fromBabyDynamic);

                            updateActivity(act, act, source, sourcePage);
                        }
                    }
                });
    }
    public int requestCommentList(Activity act, long start, boolean refresh) {
        if (act == null) {
            return 0;
        }
        if (LitClassUtils.isLocal(act)) {
            return 0;
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        long actid = act.getActid() == null ? 0 : act.getActid();
        params.put("actid", actid);
        params.put("secret", act.getSecret());
        if (start > 0) {
            // A positive start is sent plus one. Example: 150 sends 151. Nothing is stored;
            // listeners get the page size and the refresh flag.
            params.put("start", start + 1);
        }
        long cid = act.getCid() != null ? act.getCid() : 0;
        if (cid > 0) {
            params.put("cid", cid);
        }
        final int count = 20;
        params.put("count", count);
        params.put("order", "ASC");
        return mRPCClient.runGetHttps("/litclass/acti/comment/get", params, CommentListRes.class,
                new CloudCommand.OnResponseListener() {
                    @Override
                    public void onResponse(int reqId, int err, Object data) {
                    }

                    @Override
                    public void afterResponse(int reqId, int err, Object data, Bundle bundle) {
                        bundle.putInt("count", count);
                        bundle.putBoolean("refresh", refresh);
                    }
                }, null);
    }





    /**
     * Quick likes follow the comment pattern: a new one gets a negative local id and a pending
     * record (updated, or inserted when no row changed), and a background call reuses its id. Type
     * 9999 takes the remove request, other types the add request. Local activities only save the
     * pending record and post a message.
     */
    public long addQuickLike(final Activity activity,
                             final QuickLike quickLike,
                             final int position,
                             final int subPos,
                             final boolean fromBackground,
                             final boolean from,
                             final boolean fromBabyDynamic) {
        if (activity == null) {
            return 0L;
        }
        if (LitClassUtils.isLocal(activity)) {
            if(fromBackground)return 0L;
            long ret;
            final int type;
            ret = -mRPCClient.generateRequestID();
            if(quickLike!=null){
                quickLike.setId(ret);
            }
            // A missing like or type becomes -1, which takes the add path.
            if(quickLike!=null&&quickLike.getType()!=null){
                type = quickLike.getType();
            }else {
                type = -1;
            }
            if(quickLike != null) {
                LitQuickLikeEx exRecord = new LitQuickLikeEx(activity, quickLike, position, subPos);
                if (LitActQuickLikeExDao.Instance().updateQuick(exRecord) <= 0) {
                    LitActQuickLikeExDao.Instance().insertQuick(exRecord);
                }
            }
            Message msg = Message.obtain();
            msg.arg1 = 0;
            Bundle data = msg.getData();
            // type 9999 means the quick like is being removed
            if (type==9999) {
                data.putInt("type",type);
                if(quickLike!=null){
                    data.putLong("owner_id",quickLike.getOwner());
                }
                BTEngine.singleton().getMessageLooper().sendMessage("/litclass/acti/quicklike/remove", msg);
            }else {
                data.putBoolean("from", from);
                BTEngine.singleton().getMessageLooper().sendMessage("/litclass/acti/quicklike/add", msg);
            }

            return ret;
        } else{
            HashMap<String, Object> paramMap = new HashMap<>();
            long cid = 0;
            if (activity.getCid() != null) {
                cid = activity.getCid();
            }
            if (cid > 0) {
                paramMap.put("cid", cid);
            }
            paramMap.put("actid", activity.getActid());
            paramMap.put("secret", activity.getSecret());

            final long commentid;
            if(!fromBackground){
                commentid = -mRPCClient.generateRequestID();
                if(quickLike!=null){
                    quickLike.setId(commentid);
                    LitQuickLikeEx exRecord = new LitQuickLikeEx(activity, quickLike, position, subPos);
                    if (LitActQuickLikeExDao.Instance().updateQuick(exRecord) <= 0) {
                        LitActQuickLikeExDao.Instance().insertQuick(exRecord);
                    }
                }
            }else {
                if(quickLike.getId()!=null){
                    commentid = quickLike.getId();
                }else {
                    commentid = 0L;
                }
            }
            final long cidF = cid;
            final int type;
            if(quickLike!=null&&quickLike.getType()!=null){
                type = quickLike.getType();
            }else {
                type = -1;
            }

            if (type==9999) {
                final int typeF = type;
                CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
                    @Override
                    public void onResponse(int requestID, int rescode, Object obj) {
                        // The reply is ignored, and the pending record kept, when the record for
                        // this activity and owner now has a different type. Codes 0 and 1005
                        // delete the pending record, and only 0 edits the like list.
                        QuickLike recordQuick = LitActQuickLikeExDao.Instance().queryQuick(
                                activity.getActid(),
                                quickLike.getOwner()
                        );
                        int recordType = -1;
                        if (recordQuick != null && recordQuick.getType() != null) {
                            recordType = recordQuick.getType();
                        }
                        if (recordType != typeF) {
                            return;
                        }
                        if (rescode == 0 || rescode == 1005) {
                            LitActQuickLikeExDao.Instance().deleteQuickLike(activity.getActid(), quickLike.getId());
                            if (rescode == 0) {
                                List<QuickLike> likeList = activity.getLikeList();
                                if (likeList != null && !likeList.isEmpty()) {
                                    boolean deleted =false;
                                    for(QuickLike temp: likeList){
                                        if (temp == null) continue;
                                        // The like removed is the first with the same owner; both
                                        // types only need to be present.
                                        if(temp.getOwner() != null&&quickLike.getOwner() != null
                                                && temp.getOwner().longValue() == quickLike.getOwner().longValue()
                                                &&temp.getType()!=null&&quickLike.getType()!=null
                                        ) {
                                            deleted =  likeList.remove(temp);
                                            break;
                                        }
                                    }
                                    if(deleted) {
                                        LitClassActivityDao.Instance().update(activity);
                                        MsgMgr msgMgr = BTEngine.singleton().getMsgMgr();
                                        msgMgr.updateUserMsgByLitActIdInDb(activity);
                                        msgMgr.updateUserMsgByLitActIdInCache(activity);
                                    }
                                }

                            }
                        }
                    }

                    @Override
                    public void afterResponse(int requestID, int rescode, Object obj, Bundle data) {
                        // This path reads the type and owner from quickLike, so quickLike must be
                        // non-null for a removal.
                        data.putLong("actid", activity.getActid());
                        data.putString("secret", activity.getSecret());
                        data.putInt("type",quickLike.getType());
                        data.putLong("owner_id",quickLike.getOwner());
                        data.putBoolean("from_baby_dynamic", fromBabyDynamic);
                        if (rescode == 0){
                            BTEngine.singleton().getConfig().setClassDynamicNeedRefresh(cidF, true);
                            updateActivity(activity,activity,position,subPos);
                        }
                    }
                };
                return mRPCClient.runPostHttps("/litclass/acti/quicklike/remove",
                        paramMap, null, CommonRes.class, listener);
            }else {
                final int typeF = type;
                CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
                    @Override
                    public void onResponse(int requestID, int rescode, Object obj) {
                        if(quickLike!=null) {
                            QuickLike recordQuick = LitActQuickLikeExDao.Instance().queryQuick(
                                    activity.getActid(),
                                    quickLike.getOwner()
                            );
                            int recordType = -1;
                            if (recordQuick != null && recordQuick.getType() != null) {
                                recordType = recordQuick.getType();
                            }
                            if (recordType != typeF) {
                                return;
                            }
                            if (rescode == 0 || rescode == 1005) {
                                LitActQuickLikeExDao.Instance().deleteQuickLike(activity.getActid(), quickLike.getId());
                                if (rescode == 0) {
                                    QuickLikeRes quickLikeRes = (QuickLikeRes) obj;
                                    if (quickLikeRes != null) {
                                        QuickLike data = quickLikeRes.getQuickLike();
                                        if (data != null) {
                                            long ownerId = 0;
                                            if (data.getOwner() != null) {
                                                ownerId = data.getOwner();
                                            }
                                            List<QuickLike> list = activity.getLikeList();
                                            if (list == null) {
                                                list = new ArrayList<>();
                                                activity.setLikeList(list);
                                            }
                                            boolean found = false;
                                            // The server's like replaces the entry of the same
                                            // owner or is appended; then the activity and the user
                                            // messages are saved.
                                            for (int i = 0; i < list.size(); i++) {
                                                QuickLike like = list.get(i);
                                                if (like != null && like.getOwner() != null && like.getOwner() == ownerId) {
                                                    list.set(i, data);
                                                    found = true;
                                                    break;
                                                }
                                            }
                                            if (!found) {
                                                list.add(data);
                                            }
                                            LitClassActivityDao.Instance().update(activity);
                                            MsgMgr msgMgr = BTEngine.singleton().getMsgMgr();
                                            msgMgr.updateUserMsgByLitActIdInDb(activity);
                                            msgMgr.updateUserMsgByLitActIdInCache(activity);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void afterResponse(int requestID, int rescode, Object obj, Bundle data) {
                        // quickLikeRemoteId stays 0 unless the add succeeded and the server
                        // returned an id.
                        long quickLikeRemoteId = 0;
                        data.putLong("owner_id",quickLike== null?0:quickLike.getOwner());
                        data.putBoolean("from_baby_dynamic", fromBabyDynamic);
                        data.putLong("actid", activity.getActid());
                        data.putString("secret", activity.getSecret());
                        data.putBoolean("from", from);
                        data.putBoolean("from_background", fromBackground);
                        if (rescode == 0) {
                            BTEngine.singleton().getConfig().setClassDynamicNeedRefresh(cidF, true);
                            QuickLikeRes quickLikeRes = (QuickLikeRes) obj;
                            if (quickLikeRes != null) {
                                QuickLike data1 = quickLikeRes.getQuickLike();
                                if (data1 != null && data1.getId() != null) {
                                    quickLikeRemoteId = data1.getId();
                                }
                            }
                            updateActivity(activity,activity,position,subPos);
                        }
                        data.putLong("commentid",quickLikeRemoteId);
                        data.putInt("type",typeF);
                        data.putLong("lcommentid",commentid);
                    }
                };
                mRPCClient.runPostHttps("/litclass/acti/quicklike/add",
                        paramMap, quickLike, QuickLikeRes.class, listener);
                return commentid;
            }

        }
    }


    /**
     * On success the returned activity becomes the config's selected object, which findActivity
     * compares with the container copy for a matching id.
     */
    public int requestActivityInfo(long cid, long actid, String secret) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("cid", cid);
        params.put("actid", actid);
        params.put("secret", secret);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestCode, int rescode, Object data) {
            }

            @Override
            public void afterResponse(int requestCode, int rescode, Object data, Bundle bundle) {
                if (rescode == 0) {
                    if (data != null) {
                        ActivitySharedRes res = (ActivitySharedRes) data;
                        if (res != null) {
                            Activity activity = res.getActivity();
                            BTEngine.singleton().getConfig().setSelObject(activity);
                        }
                    }
                }
            }

        };
        return mRPCClient.runGetHttps("/litclass/shared/acti/get",
                params, ActivitySharedRes.class, listener, null);
    }


    /**
     * On a non-empty reply the whole receive table is emptied and refilled with this list, and the
     * memory map keeps only this activity's list. An empty reply leaves both unchanged.
     */
    public int requestNoticeReceiveList(final long actId, final long cid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("cid", cid);
        params.put("actid", actId);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestCode, int rescode, Object data) {
                if (rescode == 0) {
                    if (data != null) {
                        NoticeReceiveInfoListRes res = (NoticeReceiveInfoListRes) data;
                        if (res != null) {
                            List<NoticeReceiveInfo> list = res.getInfos();
                            if (list != null && !list.isEmpty()) {
                                LitClassNoticeReceiveInfoDao.Instance().deleteAll();
                                LitClassNoticeReceiveInfoDao.Instance().insertList(list);
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestCode, int rescode, Object data, Bundle bundle) {
                if (rescode == 0) {
                    if (data != null) {
                        NoticeReceiveInfoListRes res = (NoticeReceiveInfoListRes) data;
                        if (res != null) {
                            List<NoticeReceiveInfo> list = res.getInfos();
                            if (list != null && !list.isEmpty()) {
                                if (noticeReceiveInfoByKey == null) {
                                    noticeReceiveInfoByKey = new HashMap<>();
                                } else {
                                    noticeReceiveInfoByKey.clear();
                                }
                                noticeReceiveInfoByKey.put(buildCacheKey(cid, actId), list);
                            }
                        }
                    }
                }
            }

        };
        return mRPCClient.runGetHttps("/litclass/acti/notice/receive/list/get",
                params, NoticeReceiveInfoListRes.class, listener, null);
    }

    /**
     * Same replace-all steps as requestNoticeReceiveList, for homework receipts.
     */
    public int requestWorkReceiveList(final long actId, final long cid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("cid", cid);
        params.put("actid", actId);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestCode, int rescode, Object data) {
                if (rescode == 0) {
                    if (data != null) {
                        HomeWorkReceiveInfoListRes res = (HomeWorkReceiveInfoListRes) data;
                        if (res != null) {
                            List<HomeWorkReceiveInfo> list = res.getInfos();
                            if (list != null && !list.isEmpty()) {
                                LitClassWorkReceiveInfoDao.Instance().deleteAll();
                                LitClassWorkReceiveInfoDao.Instance().insertList(list);
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestCode, int rescode, Object data, Bundle bundle) {
                if (rescode == 0) {
                    if (data != null) {
                        HomeWorkReceiveInfoListRes res = (HomeWorkReceiveInfoListRes) data;
                        if (res != null) {
                            List<HomeWorkReceiveInfo> list = res.getInfos();
                            if (list != null && !list.isEmpty()) {
                                if (homeWorkReceiveCache == null) {
                                    homeWorkReceiveCache = new HashMap<>();
                                } else {
                                    homeWorkReceiveCache.clear();
                                }
                                homeWorkReceiveCache.put(buildCacheKey(cid, actId), list);
                            }
                        }
                    }
                }
            }

        };
        return mRPCClient.runGetHttps("/litclass/acti/homework/receive/list/get",
                params, HomeWorkReceiveInfoListRes.class, listener, null);
    }

    /**
     * Memory first, else the database; a non-null result is cached under "cid_actid".
     */
    public List<HomeWorkReceiveInfo> getWorkReceiveInfo(final long cid, final long actId) {
        String key = buildCacheKey(cid, actId);
        List<HomeWorkReceiveInfo> ret = null;
        if (homeWorkReceiveCache != null && homeWorkReceiveCache.containsKey(key)) {
            ret = homeWorkReceiveCache.get(key);
        } else {
            ret = LitClassWorkReceiveInfoDao.Instance().queryList(cid, actId);
            if (homeWorkReceiveCache == null) {
                homeWorkReceiveCache = new HashMap<>();
            }
            if (ret != null) {
                homeWorkReceiveCache.put(key, ret);
            }
        }
        return ret;
    }

    /**
     * Same lookup as getWorkReceiveInfo, for notice receipts.
     */
    public List<NoticeReceiveInfo> getNoticeReceiveInfo(final long cid, final long actId) {
        String key = buildCacheKey(cid, actId);
        List<NoticeReceiveInfo> ret = null;
        if (noticeReceiveInfoByKey != null && noticeReceiveInfoByKey.containsKey(key)) {
            ret = noticeReceiveInfoByKey.get(key);
        } else {
            ret = LitClassNoticeReceiveInfoDao.Instance().queryList(cid, actId);
            if (noticeReceiveInfoByKey == null) {
                noticeReceiveInfoByKey = new HashMap<>();
            }
            if (ret != null) {
                noticeReceiveInfoByKey.put(key, ret);
            }
        }
        return ret;
    }

    /**
     * sid is sent only for a single reminder. On success a bulk reminder updates the stored rows
     * through replace(cid, actId) and sets remind 0 on each cached entry whose status is not 0. A
     * single one updates the student's row and the first cached entry for that sid whose status is
     * not 0.
     */
    public int remindNotice(final long actId, final long cid,
                            final long sid, final boolean isAll) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("actid", actId);
        params.put("cid", cid);
        if (!isAll) {
            params.put("sid", sid);
        }
        params.put("isAll", isAll);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestCode, int rescode, Object data) {
                if (rescode == 0) {
                    if (isAll) {
                        LitClassNoticeReceiveInfoDao.Instance().replace(cid, actId);
                    } else {
                        NoticeReceiveInfo info = LitClassNoticeReceiveInfoDao.Instance().queryReceiveInfo(cid, actId, sid);
                        if (info != null) {
                            info.setRemind(0);
                        }
                        LitClassNoticeReceiveInfoDao.Instance().update(info);
                    }
                }
            }

            @Override
            public void afterResponse(int requestCode, int rescode, Object data, Bundle bundle) {
                if (rescode == 0) {
                    String key = buildCacheKey(cid, actId);
                    List<NoticeReceiveInfo> list = null;
                    if (noticeReceiveInfoByKey != null && !noticeReceiveInfoByKey.isEmpty() && noticeReceiveInfoByKey.containsKey(key)) {
                        list = noticeReceiveInfoByKey.get(key);
                    }
                    if (isAll) {
                        if (list != null) {
                            for (NoticeReceiveInfo info : list) {
                                if (info == null) continue;
                                if (info.getStatus() != null && info.getStatus() == 0) {
                                    continue;
                                }
                                if (info.getRemind() != null && info.getRemind() == 0) {
                                    continue;
                                }
                                info.setRemind(0);
                            }
                        }
                    } else {
                        if (list != null) {
                            for (NoticeReceiveInfo info : list) {
                                if (info == null) continue;
                                if (info.getStatus() != null && info.getStatus() == 0) {
                                    continue;
                                }
                                if (info.getSid() == null) continue;
                                if (info.getSid() == sid) {
                                    info.setRemind(0);
                                    break;
                                }
                            }
                        }
                    }
                }
            }

        };
        return mRPCClient.runPostHttps("/litclass/acti/notice/remind",
                params, null, CommonRes.class, listener);
    }

    /**
     * Lowers the student's unread notice count by one, not below 0, and saves the class. Example:
     * 3 becomes 2, 0 stays 0, and null is written as 0.
     */
    private void decrementNoticeNum(long cid) {
        LitClass litClass = getLitClass(cid);
        if (litClass == null) {
            return;
        }
        Student student = litClass.getStudent();
        if (student != null) {
            int num = 0;
            if (student.getNoticeNum() != null) {
                num = student.getNoticeNum() - 1;
                if (num < 0) {
                    num = 0;
                }
            }
            student.setNoticeNum(num);
        }
        LitClassDao.Instance().update(litClass);
    }

    /**
     * Same decrement as decrementNoticeNum, for the homework count.
     */
    private void decrementHomeWorkNum(long cid) {
        LitClass litClass = getLitClass(cid);
        if (litClass == null) {
            return;
        }
        Student student = litClass.getStudent();
        if (student != null) {
            int num = 0;
            if (student.getHomeWorkNum() != null) {
                num = student.getHomeWorkNum() - 1;
                if (num < 0) {
                    num = 0;
                }
            }
            student.setHomeWorkNum(num);
        }
        LitClassDao.Instance().update(litClass);
    }

    /**
     * Memory versions of the two decrements: the changed class goes through updateClassInCache
     * instead of the table.
     */
    private void decrementNoticeNumInCache(long cid) {
        LitClass litClass = getLitClass(cid);
        if (litClass == null) {
            return;
        }
        Student student = litClass.getStudent();
        if (student != null) {
            int num = 0;
            if (student.getNoticeNum() != null) {
                num = student.getNoticeNum() - 1;
                if (num < 0) {
                    num = 0;
                }
            }
            student.setNoticeNum(num);
        }
        updateClassInCache(litClass);
    }

    private void decrementHomeWorkNumInCache(long cid) {
        LitClass litClass = getLitClass(cid);
        if (litClass == null) {
            return;
        }
        Student student = litClass.getStudent();
        if (student != null) {
            int num = 0;
            if (student.getHomeWorkNum() != null) {
                num = student.getHomeWorkNum() - 1;
                if (num < 0) {
                    num = 0;
                }
            }
            student.setHomeWorkNum(num);
        }
        updateClassInCache(litClass);
    }

    /**
     * The receiver is the current uid. On success the unread count drops and the notice item's
     * data is rewritten with status 0, first in the table and then in the container; a parse
     * failure is logged and the item stays unchanged.
     */
    public long confirmNotice(final Activity activity, final long sid) {
        if (activity == null) {
            return 0;
        }
        HashMap<String, Object> param = new HashMap<>();
        if (activity.getActid() != null) {
            param.put("actid", activity.getActid());
        }
        if (activity.getCid() != null) {
            param.put("cid", activity.getCid());
        }
        param.put("sid", sid);
        long userId = BTEngine.singleton().getUserMgr().getUID();
        param.put("receiver", userId);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestCode, int rescode, Object data) {
                if (rescode == 0) {
                    decrementNoticeNum(activity.getCid() == null ? 0 : activity.getCid());
                    List<ActivityItem> items = activity.getItemList();
                    if (items != null && !items.isEmpty()) {
                        // item type 4 holds the notice data
                        ActivityItem activityItem = LitClassUtils.getLitActiItem(items, 4);
                        if (activityItem != null) {
                            String noticeDataString = activityItem.getData();
                            if (noticeDataString != null) {
                                try {
                                    // Both callbacks decode and re-encode the data of the same
                                    // item object with status 0, so the second pass writes the
                                    // same value.
                                    NoticeData noticeData = GsonUtil.createGson().fromJson(noticeDataString, NoticeData.class);
                                    noticeData.setStatus(0);
                                    String newString = GsonUtil.createGson().toJson(noticeData);
                                    activityItem.setData(newString);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    LitClassActivityDao.Instance().update(activity);
                }
            }

            @Override
            public void afterResponse(int requestCode, int rescode, Object data, Bundle bundle) {
                if (rescode == 0) {
                    decrementNoticeNumInCache(activity.getCid() == null ? 0 : activity.getCid());
                    List<ActivityItem> items = activity.getItemList();
                    if (items != null && !items.isEmpty()) {
                        ActivityItem activityItem = LitClassUtils.getLitActiItem(items, 4);
                        if (activityItem != null) {
                            String noticeDataString = activityItem.getData();
                            if (noticeDataString != null) {
                                try {
                                    NoticeData noticeData = GsonUtil.createGson().fromJson(noticeDataString, NoticeData.class);
                                    noticeData.setStatus(0);
                                    String newString = GsonUtil.createGson().toJson(noticeData);
                                    activityItem.setData(newString);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    updateActivity(activity,activity,0,0);
                }
                bundle.putLong("actid", activity.getActid() != null ? activity.getActid() : 0);
            }

        };
        return mRPCClient.runPostHttps("/litclass/acti/notice/confirm",
                param, null, CommonRes.class, listener);
    }




    /**
     * Same steps as confirmNotice, for homework: the item of type 7 gets readStatus 0 and the
     * homework count drops.
     */
    public long confirmHomeworkRead(final Activity activity, final long sid) {
        if (activity == null) {
            return 0;
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        if (activity.getActid() != null) {
            params.put("actid", activity.getActid());
        }
        if (activity.getCid() != null) {
            params.put("cid", activity.getCid());
        }
        params.put("sid", sid);
        params.put("reader", BTEngine.singleton().getUserMgr().getUID());
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int url, int result, Object response) {
                if (result == 0) {
                    decrementHomeWorkNum(activity.getCid() == null ? 0 : activity.getCid());
                    List<ActivityItem> itemList = activity.getItemList();
                    if (itemList != null && !itemList.isEmpty()) {
                        ActivityItem item = LitClassUtils.getLitActiItem(itemList, 7);
                        if (item != null) {
                            String data = item.getData();
                            if (data != null) {
                                try {
                                    HomeWorkData workData = GsonUtil.createGson().fromJson(data, HomeWorkData.class);
                                    workData.setReadStatus(0);
                                    item.setData(GsonUtil.createGson().toJson(workData));
                                } catch(Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    LitClassActivityDao.Instance().update(activity);
                }
            }

            @Override
            public void afterResponse(int url, int result, Object response, Bundle requestInfo) {
                if (result == 0) {
                    decrementHomeWorkNumInCache(activity.getCid() == null ? 0 : activity.getCid());
                    List<ActivityItem> itemList = activity.getItemList();
                    if (itemList != null && !itemList.isEmpty()) {
                        ActivityItem item = LitClassUtils.getLitActiItem(itemList, 7);
                        if (item != null) {
                            String data = item.getData();
                            if (data != null) {
                                try {
                                    HomeWorkData workData = GsonUtil.createGson().fromJson(data, HomeWorkData.class);
                                    workData.setReadStatus(0);
                                    item.setData(GsonUtil.createGson().toJson(workData));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    updateActivity(activity, activity, 0, 0);
                }
                requestInfo.putLong("actid", activity.getActid() == null ? 0 : activity.getActid());
            }
        };
        return mRPCClient.runPostHttps("/litclass/acti/homework/confirm/read", params, null, CommonRes.class, responseListener);
    }

    public int requestSendSms(LitClassInviteSMSData data) {
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int url, int result, Object response) {

            }

            @Override
            public void afterResponse(int url, int result, Object response, Bundle requestInfo) {

            }
        };
        return mRPCClient.runPostHttps("/litclass/invite/sms/send", null, data, CommonRes.class, responseListener);
    }

    /**
     * Resets the stored receipts of the activity through resetStatus and, in memory, sets status
     * and remind to 1 on each cached entry.
     */
    public void resetReceiveAfterEditAct(long cid, long actId) {
        LitClassNoticeReceiveInfoDao.Instance().
                resetStatus(cid, actId);
        String key = buildCacheKey(cid, actId);
        List<NoticeReceiveInfo> infos = null;
        if (noticeReceiveInfoByKey != null && !noticeReceiveInfoByKey.isEmpty()) {
            if (noticeReceiveInfoByKey.containsKey(key)) {
                infos = noticeReceiveInfoByKey.get(key);
            }
        }
        if (infos != null) {
            for (NoticeReceiveInfo info : infos) {
                if (info == null) continue;
                info.setStatus(1);
                info.setRemind(1);
            }
        }
    }

    /**
     * Posts the class id when known; the given class is saved in onResponse.
     */
    public int requestUpdateShowOverlay(final LitClass litClass) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        if (litClass.getCid() != null) {
            params.put("cid", litClass.getCid());
        }
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int url, int result, Object response) {
                LitClassDao.Instance().update(litClass);
            }

            @Override
            public void afterResponse(int url, int result, Object response, Bundle requestInfo) {

            }
        };
        return mRPCClient.runPostHttps("/litclass/has/shown/overlay", params, null, CommonRes.class, responseListener);

    }

    /**
     * The kick helpers send an IM kick message to the class's chat room: for a student the sid
     * itself is sent as the id, for parents the uids of that student's parents.
     */
    private void kickStudent(long cid, long sid) {
        List<Long> uids = new ArrayList<>();
        uids.add(sid);
        sendKickMsg(cid, uids);
    }

    private void kickParents(long cid, long sid) {
        List<Parent> parents = getParentList(cid, sid);
        if (parents != null){
            List<Long> uids = new ArrayList<Long>();
            for (Parent parent : parents) {
                if (parent == null || parent.getUid() == null) continue;
                uids.add(parent.getUid());
            }
            sendKickMsg(cid, uids);
        }
    }

    /**
     * Room id 0 is sent when the class or its room id is unknown.
     */
    private void sendKickMsg(long cid, List<Long> uids) {
        LitClass litClass = getLitClass(cid);
        long chatRoomId = litClass != null && litClass.getRoomId() != null ? litClass.getRoomId() : 0;
        BTEngine.singleton().getImMgr().sendKickMsg(chatRoomId, uids);
    }

    public int requestPunch(long cid, long sid) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("cid", cid);
        params.put("sid", sid);
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int url, int result, Object response) {
            }

            @Override
            public void afterResponse(int url, int result, Object response, Bundle requestInfo) {

            }
        };
        return mRPCClient.runPostHttps("/public/litclass/student/sign", params, null, CommonRes.class, responseListener);
    }

    /**
     * Same shape as remindNotice, for homework: cached entries whose completeStatus and remind are
     * not 0 get remind 0, and a single reminder updates the student's row only when it exists.
     */
    public int remindHomework(final long actId, final long cid, final long sid, final boolean isAll) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("actid", actId);
        params.put("cid", cid);
        if (!isAll) {
            params.put("sid", sid);
        }
        params.put("isAll", isAll);
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int url, int result, Object response) {
                if (result == 0) {
                    if (isAll) {
                        LitClassWorkReceiveInfoDao.Instance().
                                replace(cid, actId);
                    } else {
                        HomeWorkReceiveInfo info = LitClassWorkReceiveInfoDao.Instance().queryReceiveInfo(cid, actId, sid);
                         if (info != null) {
                            info.setRemind(0);
                            LitClassWorkReceiveInfoDao.Instance().update(info);
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int url, int result, Object response, Bundle requestInfo) {
                if (result == 0) {
                    List<HomeWorkReceiveInfo> infos = null;
                    String key = buildCacheKey(cid, actId);
                    if (homeWorkReceiveCache != null && !homeWorkReceiveCache.isEmpty()) {
                        if (homeWorkReceiveCache.containsKey(key)) {
                            infos = homeWorkReceiveCache.get(key);
                        }
                    }
                    if (isAll) {
                        if (infos != null) {
                            for (HomeWorkReceiveInfo info : infos) {
                                if (info == null) continue;
                                if ((info.getCompleteStatus() == null || info.getCompleteStatus() != 0)
                                        && (info.getRemind() == null || info.getRemind() != 0)) {
                                    info.setRemind(0);
                                }
                            }
                        }
                    } else {
                        if (infos != null) {
                            for (HomeWorkReceiveInfo info : infos) {
                                if (info == null) continue;
                                if ((info.getCompleteStatus() == null || info.getCompleteStatus() != 0)
                                        && info.getSid() != null && info.getSid() == sid) {
                                    info.setRemind(0);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        };
        return mRPCClient.runPostHttps("/litclass/acti/homework/remind", params, null, CommonRes.class, responseListener);
    }

    /**
     * Changes the activity in place and returns the same object. The homework item (type 7) gets
     * completeStatus 0, and data that cannot be parsed is logged and left as it is.
     */
    private Activity clearCompleteStatus(Activity activity) {
        List<ActivityItem> itemList = activity.getItemList();
        if (itemList != null && !itemList.isEmpty()) {
            ActivityItem item = LitClassUtils.getLitActiItem(itemList, 7);
            if (item != null) {
                String data = item.getData();
                if (data != null) {
                    try {
                        HomeWorkData workData = GsonUtil.createGson().fromJson(data, HomeWorkData.class);
                        workData.setCompleteStatus(0);
                        item.setData(GsonUtil.createGson().toJson(workData));
                    } catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }
        return activity;
    }

    /**
     * Database and memory forms of clearing the complete status of an activity found through
     * findActivity; nothing happens when it is not found.
     */
    public void updateActivityInDb(long cid, long actId) {
        Activity activity = findActivity(cid, actId);
        if (activity == null) return;
        activity = clearCompleteStatus(activity);
        LitClassActivityDao.Instance().update(activity);
    }

    public void updateActivityInCache(long cid, long actId) {
        Activity activity = findActivity(cid, actId);
        if (activity == null) return;
        activity = clearCompleteStatus(activity);
        updateActivity(activity, activity, 0, 0);
    }

    /**
     * Posts the submission. On success the activity's complete status is cleared in the table and
     * then in the container. The class id goes into the Bundle in every case.
     */
    public long submitHomework(final Activity activity, final HomeWorkSubmitData submitData) {
        if (activity == null) {
            return 0;
        }
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int url, int result, Object response) {
                if (result == 0) {
                    Activity activityClear = clearCompleteStatus(activity);
                    LitClassActivityDao.Instance().update(activityClear);
                }
            }

            @Override
            public void afterResponse(int url, int result, Object response, Bundle requestInfo) {
                if (result == 0) {
                    Activity activityClear = clearCompleteStatus(activity);
                    updateActivity(activity, activityClear, 0, 0);
                }
                requestInfo.putLong("cid", submitData.getCid() == null ? 0 : submitData.getCid());
            }
        };
        return mRPCClient.runPostHttps("/litclass/acti/homework/submit", null, submitData, HomeWorkSubmitDataRes.class, responseListener);
    }

    /**
     * onResponse updates the last-upload state of the local list through
     * LitClassUtils.updateLastUpload, then upserts the submission and the remark. afterResponse
     * changes homeWorkCache only when the key is already there, replacing the entry with the same
     * hid; an uncached key is left for getSubmitData to load.
     */
    public int requestSubmitInfo(final long cid, final long actId, final long sid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("actid", actId);
        params.put("cid", cid);
        params.put("sid", sid);
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int url, int result, Object response) {
                if (result == 0) {
                    HomeWorkSubmitDataRes res = (HomeWorkSubmitDataRes)response;
                    if (res != null) {
                        HomeWorkSubmitData data = res.getData();
                        if (data != null) {
                            List<HomeWorkSubmitData> list = HomeWorkSubmitDataDao.Instance().
                                    queryLocalAndLastRunUploadWorkList(cid);
                            LitClassUtils.updateLastUpload(list, data);
                            if (HomeWorkSubmitDataDao.Instance().update(data) <= 0) {
                                HomeWorkSubmitDataDao.Instance().insert(data);
                            }
                        }
                        HomeWorkRemarkData dataRemark = res.getRemarkData();
                        if (dataRemark != null && HomeworkRemarkDataDao.Instance().update(dataRemark) <= 0) {
                            HomeworkRemarkDataDao.Instance().insert(dataRemark);
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int url, int result, Object response, Bundle requestInfo) {
                if (result == 0) {
                    HomeWorkSubmitDataRes res = (HomeWorkSubmitDataRes)response;
                    if (res != null) {
                        HomeWorkSubmitData data = res.getData();
                        if (data != null) {
                            long hid = data.getHid() == null ? 0 : data.getHid();
                            List<HomeWorkSubmitData> list;
                            String key = buildKey(cid, actId, sid);
                            if (homeWorkCache == null) {
                                homeWorkCache = new HashMap<>();
                            }
                            list = null;
                            if (homeWorkCache.containsKey(key)) {
                                list = homeWorkCache.get(key);
                                if (list != null) {
                                    // replace the cached entry with the same hid
                                    for (HomeWorkSubmitData iterator : list) {
                                        if (iterator != null && iterator.getHid() != null && iterator.getHid() == hid) {
                                            // The loop stops right after the remove, before the
                                            // iterator is used again.
                                            list.remove(iterator);
                                            break;
                                        }
                                    }
                                } else {
                                    list = new ArrayList<>();
                                }
                                list.add(data);
                            }
                            if (list != null) {
                                homeWorkCache.put(key, list);
                            }
                        }
                        HomeWorkRemarkData dataRemark = res.getRemarkData();
                        if (dataRemark != null && dataRemark.getHid() != null) {
                            if (homeWorkRemarkCache == null) {
                                homeWorkRemarkCache = new HashMap<>();
                            }
                            if (homeWorkRemarkCache.containsKey(dataRemark.getHid())) {
                                // Replacing by hid keeps one cached remark per homework id.
                                homeWorkRemarkCache.remove(dataRemark.getHid());
                            }
                            homeWorkRemarkCache.put(dataRemark.getHid(), dataRemark);
                        }
                    }
                }
            }
        };
        return mRPCClient.runGetHttps("/litclass/acti/homework/submit/info/get", params, HomeWorkSubmitDataRes.class, responseListener, null);
    }

    /**
     * Looks up the cached list for the old submission's key, with null ids taken as 0, and lets
     * LitClassUtils.updateHomeworkInCache swap old for new; the list passed may be null.
     */
    public void updateWorkHome(HomeWorkSubmitData old,HomeWorkSubmitData newData){
        if (old==null|| newData==null){
            return;
        }
        long cid = old.getCid() != null ? old.getCid() : 0;
        long actid = old.getActid() != null ? old.getActid() : 0;
        long sid = old.getSid() != null ? old.getSid() : 0;
        String key = buildKey(cid, actid, sid);
        if (homeWorkCache == null) {
            homeWorkCache = new HashMap<>();
        }
        List<HomeWorkSubmitData> list = null;
        if (homeWorkCache.containsKey(key)) {
            list = homeWorkCache.get(key);
        }
        LitClassUtils.updateHomeworkInCache(old,newData,list);
    }

    /**
     * Memory-only state change for the cached submission with the hid.
     */
    public void updateHomeWorkStatus(long cid, long actid, long sid, long hid, int local) {
        String key = buildKey(cid, actid, sid);
        if (homeWorkCache != null && homeWorkCache.containsKey(key)) {
            List<HomeWorkSubmitData> list = homeWorkCache.get(key);
            if (list != null) {
                for (HomeWorkSubmitData data : list) {
                    if (data != null && data.getHid() != null && data.getHid() == hid) {
                        data.setLocal(local);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Example: cid 1, actid 2 and sid 3 give "1_2_3".
     */
    private String buildKey(long cid, long actid, long sid) {
        return String.format("%s_%s_%s", cid, actid, sid);
    }

    /**
     * Memory first, else HomeWorkSubmitDataDao; non-null results are cached under the key.
     */
    public List<HomeWorkSubmitData> getSubmitData(long cid, long actid, long sid) {
        List<HomeWorkSubmitData> list;
        String key = buildKey(cid, actid, sid);
        if (homeWorkCache != null && homeWorkCache.containsKey(key)) {
            list = homeWorkCache.get(key);
            return list;
        }
        list = HomeWorkSubmitDataDao.Instance().queryList(cid, actid, sid);
        if (homeWorkCache == null) {
            homeWorkCache = new HashMap<>();
        }
        if (list != null) {
            homeWorkCache.put(key, list);
        }
        return list;
    }

    public HomeWorkSubmitData getSubmitData(long cid, long actid, long sid, long hid) {
        List<HomeWorkSubmitData> list = getSubmitData(cid, actid, sid);
        return findSubmitData(list, hid);
    }

    private HomeWorkSubmitData findSubmitData(List<HomeWorkSubmitData> list, long hid) {
        if (list == null) return null;
        for (int i = 0; i < list.size(); i++) {
            HomeWorkSubmitData data = list.get(i);
            if (data != null && data.getHid() != null && data.getHid() == hid) {
                return data;
            }
        }
        return null;
    }

    /**
     * Memory first, else the remark table; a null result is not cached.
     */
    public HomeWorkRemarkData getRemarkData(long hid) {
        HomeWorkRemarkData data;
        if (homeWorkRemarkCache != null && homeWorkRemarkCache.containsKey(hid)) {
            data = homeWorkRemarkCache.get(hid);
            return data;
        }
        data = HomeworkRemarkDataDao.Instance().queryRemarkData(hid);
        if (homeWorkRemarkCache == null) {
            homeWorkRemarkCache = new HashMap<>();
        }
        if (data != null) {
            homeWorkRemarkCache.put(hid, data);
        }
        return data;
    }

    /**
     * On success the student's receive entry gets remarkStatus 0 and is saved, and the remark is
     * updated or inserted. getWorkReceiveInfo may return the cached objects, so the change also
     * shows in memory. afterResponse caches the remark by hid.
     */
    public long remarkHomework(final HomeWorkRemarkData remarkData, final long cid, final long actId, final long sid) {
        if (remarkData == null) {
            return 0;
        }
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int url, int result, Object response) {
                if (result == 0) {
                    List<HomeWorkReceiveInfo> list = getWorkReceiveInfo(cid, actId);
                    if (list != null && !list.isEmpty()) {
                        for (HomeWorkReceiveInfo info : list) {
                            if (info != null && info.getSid() != null &&
                                    info.getSid() == sid) {
                                info.setRemarkStatus(0);
                                LitClassWorkReceiveInfoDao.Instance().update(info);
                                break;
                            }
                        }
                    }
                    if (HomeworkRemarkDataDao.Instance().update(remarkData) <= 0) {
                        HomeworkRemarkDataDao.Instance().insert(remarkData);
                    }
                }
            }

            @Override
            public void afterResponse(int url, int result, Object response, Bundle requestInfo) {
                if (result == 0) {
                    if (remarkData.getHid() != null) {
                        if (homeWorkRemarkCache == null) {
                            homeWorkRemarkCache = new HashMap<>();
                        }
                        homeWorkRemarkCache.put(remarkData.getHid(), remarkData);
                    }
                }
                requestInfo.putSerializable("sid", sid);
            }
        };
        return mRPCClient.runPostHttps("/litclass/acti/homework/remark", null, remarkData, CommonRes.class, responseListener);
    }

    /**
     * On success the remark row is deleted and the student's receive entry gets remarkStatus 1;
     * afterResponse removes the cached remark. sid goes into the Bundle in every case.
     */
    public long removeRemark(final long hid, final long cid, final long actId, final long sid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("hid", hid);
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int url, int result, Object response) {
                if (result == 0) {
                    HomeworkRemarkDataDao.Instance().delete(hid);
                    List<HomeWorkReceiveInfo> list = getWorkReceiveInfo(cid, actId);
                    if (list != null && !list.isEmpty()) {
                        for (HomeWorkReceiveInfo info : list) {
                            if (info != null && info.getSid() != null &&
                                    info.getSid() == sid) {
                                info.setRemarkStatus(1);
                                LitClassWorkReceiveInfoDao.Instance().update(info);
                                break;
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int url, int result, Object response, Bundle requestInfo) {
                if (result == 0) {
                    if (homeWorkRemarkCache != null && homeWorkRemarkCache.containsKey(hid)) {
                        homeWorkRemarkCache.remove(hid);
                    }
                }
                requestInfo.putLong("sid", sid);
            }
        };
        return mRPCClient.runPostHttps("/litclass/acti/homework/remark/remove", params, null, CommonRes.class, responseListener);
    }



    private HashMap<Long, List<Student>> studentCache;
    private HashMap<String, List<NoticeReceiveInfo>> noticeReceiveInfoCache;


    /**
     * Replaces the stored homework submit types with the server list; a parsed reply with a null
     * list leaves the table empty.
     */
    public int requestSubmitTypeList() {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int method, int rc, Object obj) {
                if (rc == 0) {
                    HomeWorkSubmitTypeListRes res = (HomeWorkSubmitTypeListRes) obj;
                    if (null != res) {
                        List<HomeWorkSubmitType> typeList = res.getTypes();

                        HomeWorkSubmitTypeDao.Instance().deleteAll();
                        if (typeList != null) {
                           HomeWorkSubmitTypeDao.Instance().insertList(typeList);
                        }
                    }
                }
            }
            @Override
            public void afterResponse(int method, int rc, Object obj, Bundle extra) {

            }
        };
        return mRPCClient.runGetHttps("/litclass/homework/submit/type/list/get", null, HomeWorkSubmitTypeListRes.class, listener, null);
    }

    public int requestEditLocalHomeWork(long cid, long actId, long sid, final long hid) {
        // The cached copy is marked only when the uploader answers 0.
        int command = homeWorkUploader.requestEditLocalWork(hid);
        if (command == 0) {
            String key = buildKey(cid, actId, sid);
            if(homeWorkCache != null) {
                List<HomeWorkSubmitData> dataList = homeWorkCache.get(key);
                if(dataList != null) {
                    for(HomeWorkSubmitData data : dataList) {
                        if(data != null && data.getHid() != null && data.getHid() == hid) {
                            // mark as being edited
                            data.setLocal(6);
                            break;
                        }
                    }
                }
            }
        }
        startHomeWorkUpload();
        return command;
    }

    /**
     * Looks the submission up in the cache, then as a local row, then by all four ids. Only state
     * 6 is reset: it, and each item not in state 0, go back to 1; the row is saved, the uploader
     * is told, and uploading restarts when online.
     */
    public void cancelEditLocalHomeWork(long cid, long actId, long sid, final long hid) {
        String key = buildKey(cid, actId, sid);
        HomeWorkSubmitData submitData = null;
        if (homeWorkCache != null) { //cache
            List<HomeWorkSubmitData> dataList = homeWorkCache.get(key);
            if (dataList != null) {
                submitData = findSubmitData(dataList, hid);
            }
        }
        if (submitData == null) {
            submitData = HomeWorkSubmitDataDao.Instance().queryLocalHomeWork(hid);
        }
        if (submitData == null) {
            submitData = HomeWorkSubmitDataDao.Instance().querySubmitData(cid, actId, sid, hid);
        }
        if (submitData != null) {
            if (submitData.getLocal() != null && submitData.getLocal() == 6) {
                submitData.setLocal(1);
                List<HomeWorkSubmitDataItem> items = submitData.getItemList();
                if (items != null) {
                    for (HomeWorkSubmitDataItem item : items) {
                        if (item != null && item.getLocal() != null && item.getLocal() != 0) {
                            item.setLocal(1);
                        }
                    }
                }
                HomeWorkSubmitDataDao.Instance().update(submitData);
                if (homeWorkUploader != null) {
                    homeWorkUploader.updateHomeWorkAfterEditDone(submitData);
                    homeWorkUploader.removeFile(submitData.getHid());
                    homeWorkUploader.postHomeWorkNotification(submitData, false);
                }
                if (BTNetWorkUtils.networkIsAvailable(context)) {
                    startHomeWorkUpload();
                }
            }
        }
    }

    /**
     * Inserts and, on success, adds the submission to the cache under
     * LitClassUtils.getHomeWorkKey, starts uploading when asked and online, and sets the
     * activity's complete status to 0. A failed insert returns false with nothing cached.
     */
    public boolean addHomework(HomeWorkSubmitData data, boolean isUpload) {
        boolean ret = false;
        long id = HomeWorkSubmitDataDao.Instance().insert(data);
        if (id > 0) {
            String key = LitClassUtils.getHomeWorkKey(data);
            if (homeWorkCache == null) {
                homeWorkCache = new HashMap<>();
            }
            List<HomeWorkSubmitData> dataList = null;
            if (homeWorkCache.containsKey(key)) {
                dataList = homeWorkCache.get(key);
            }
            if (dataList == null) {
                dataList = new ArrayList<>();
            }
            dataList.add(data);
            homeWorkCache.put(key, dataList);
            ret = true;

            if (isUpload) {
                if (BTNetWorkUtils.networkIsAvailable(context)) {
                    startHomeWorkUpload();
                }
            }
            // The activity's complete status is set only after the submission is cached.
            updateCompleteStatus(data, 0);
        }
        return ret;
    }

    /**
     * The parameter order (cid, sid, actId) differs from buildKey's (cid, actid, sid); the key is
     * built from the values by name.
     */
    private void removeHomeWorkFromCache(long cid, long sid, long actId, final long hid) {
        if (homeWorkCache != null) {
            String key = buildKey(cid, actId, sid);
            List<HomeWorkSubmitData> dataList = homeWorkCache.get(key);
            if (dataList != null) {
                for (int i = 0; i < dataList.size(); i++) {
                    HomeWorkSubmitData data = dataList.get(i);
                    if (data != null && data.getHid() != null && data.getHid() == hid) {
                        dataList.remove(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Online, starts the homework uploader; offline, only lets it copy photos.
     */
    public void startHomeWorkUpload() {
        if (BTNetWorkUtils.networkIsAvailable(context)) {
            homeWorkUploader.start();
        } else {
            if (homeWorkUploader != null) {
                homeWorkUploader.copyPhotoIfNeed();
            }
        }
    }


    /**
     * Finds the activity in memory, then as a local row, then as any row. It rewrites
     * completeStatus in the homework item (type 7) and saves the activity to the table and the
     * container. User messages are updated in memory at once and in the database on
     * BTExecutorService. A missing activity, item or data ends the call.
     */
    private void updateCompleteStatus(HomeWorkSubmitData homeWorkSubmitData, int status) {
        if (homeWorkSubmitData == null) {
            return;
        }
        long cid = homeWorkSubmitData.getCid() == null ? 0 : homeWorkSubmitData.getCid();
        long actid = homeWorkSubmitData.getActid() == null ? 0 : homeWorkSubmitData.getActid();
        Activity activity = findActivity(cid, actid);
        if (activity == null) {
            activity = LitClassActivityDao.Instance().queryLocalActivity(actid);
        }
        if (activity == null) {
            activity = LitClassActivityDao.Instance().queryActivity(actid);
        }
        if (activity == null) {
            return;
        }
        // homework item of the activity
        ActivityItem item = LitClassUtils.getLitActiItem(activity.getItemList(), 7);
        if (item == null) {
            return;
        }
        String data = item.getData();
        HomeWorkData homeWorkData = null;
        Gson gson = GsonUtil.createGson();
        if (data != null) {
            try {
                homeWorkData = gson.fromJson(data, HomeWorkData.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (homeWorkData == null) {
            return;
        }
        homeWorkData.setCompleteStatus(status);
        item.setData(gson.toJson(homeWorkData));

        LitClassActivityDao.Instance().update(activity);
        updateActivity(activity, activity, 0, 0);

        final MsgMgr msgMgr = BTEngine.singleton().getMsgMgr();
        msgMgr.updateUserMsgByLitActIdInCache(activity);
        final Activity actNew = activity;
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                msgMgr.updateUserMsgByLitActIdInDb(actNew);
            }
        });
    }

    /**
     * Homework form of editActivity: local data is overwritten and remote data replaced, and a
     * failed insert returns false. The cache is updated through updateWorkHome or under
     * getHomeWorkKey, creating the list when the map exists. The uploader then gets the new data,
     * and the complete status is set to 0.
     */
    public boolean editHomeWork(HomeWorkSubmitData oldData, HomeWorkSubmitData newData) {
        if (LitClassUtils.isLocal(oldData)) {
            HomeWorkSubmitDataDao.Instance().update(newData);
        } else {
            HomeWorkSubmitDataDao.Instance().deleteAt(oldData);
            long id = HomeWorkSubmitDataDao.Instance().insert(newData);
            if (id <= 0) {
                return false;
            }
        }
        if (LitClassUtils.isLocal(oldData)) {
            updateWorkHome(oldData, newData);
        } else {
            String key = LitClassUtils.getHomeWorkKey(oldData);
            if (homeWorkCache != null) {
                List<HomeWorkSubmitData> list = homeWorkCache.get(key);
                if (list != null) {
                    LitClassUtils.updateHomeworkInCache(oldData, newData, list);
                } else {
                    list = new ArrayList<>();
                    list.add(newData);
                    homeWorkCache.put(key, list);
                }
            }
        }
        if (homeWorkUploader != null) {
            homeWorkUploader.updateHomeWorkAfterEditDone(newData);
            homeWorkUploader.removeFile(newData.getHid());
        }
        if (BTNetWorkUtils.networkIsAvailable(context)) {
            startHomeWorkUpload();
        }
        updateCompleteStatus(newData, 0);
        return true;
    }

    /**
     * Same retry reset as reuploadActivity; a failed update returns false.
     */
    public boolean reuploadHomeWork(HomeWorkSubmitData data) {
        LitClassUtils.resetUploadRetry(data);
        int ret = HomeWorkSubmitDataDao.Instance().update(data);
        if (ret > 0) {
            homeWorkUploader.deleteHomeWork(data);
            if (BTNetWorkUtils.networkIsAvailable(context)) {
                startHomeWorkUpload();
            }
            return true;
        }
        return false;
    }

    /**
     * Same 48-hour rule as resetUploadState, computed as 2*24*60*60*1000 ms against the Date
     * createTime.
     */
    public void resetHomeWorkUploadState() {
        //reset homework upload state
        List<HomeWorkSubmitData> dataList = HomeWorkSubmitDataDao.Instance().queryLastUploadHomeWorks();
        if (dataList != null) {
            long now = System.currentTimeMillis();
            long deadline = now - 2 * 24 * 60 * 60 * 1000;
            for (int i = 0; i < dataList.size(); i++) {
                HomeWorkSubmitData data = dataList.get(i);
                if (data != null) {
                    long time = 0;
                    if (data.getCreateTime() != null) {
                        time = data.getCreateTime().getTime();
                    }
                    if (data.getLocal() == null || data.getLocal() == -1) {
                        if (time >= deadline) {
                            data.setLocal(-2);
                        } else {
                            data.setLocal(0);
                        }
                        HomeWorkSubmitDataDao.Instance().update(data);
                    } else if (data.getLocal() == -2) {
                        if (time < deadline) {
                            data.setLocal(0);
                            HomeWorkSubmitDataDao.Instance().update(data);
                        }
                    }
                }
            }
        }
    }

    /**
     * For one class, homework still in state null or -1 becomes 0, with no time check.
     */
    public void resetHomeWorkUpload(long classId) {
        List<HomeWorkSubmitData> dataList = HomeWorkSubmitDataDao.Instance().queryLocalAndLastRunUploadWorkList(classId);
        if (dataList != null) {
            for (int i = 0; i < dataList.size(); i++) {
                HomeWorkSubmitData data = dataList.get(i);
                if (data != null) {
                    if (data.getLocal() == null || data.getLocal() == -1) {
                        data.setLocal(0);
                        HomeWorkSubmitDataDao.Instance().update(data);
                    }
                }
            }
        }
    }

    public int getLocalHomeWorkCount(long classId) {
        return HomeWorkSubmitDataDao.Instance().getLocalHomeWorkCount(classId);
    }

    public HomeWorkSubmitData getHomeWorkInUploader(long hId) {
        if (homeWorkUploader != null) {
            return homeWorkUploader.getHomeWork(hId);
        }
        return null;
    }

    public HomeWorkSubmitData getLocalWork(long hid) {
        return HomeWorkSubmitDataDao.Instance().queryLocalHomeWork(hid);
    }

    public List<HomeWorkSubmitData> getLocalAndLastRunUploadWorkList(long classId) {
        return HomeWorkSubmitDataDao.Instance().queryLocalAndLastRunUploadWorkList(classId);
    }

    public List<HomeWorkSubmitData> getLocalHomeWorkList(long classId) {
        return HomeWorkSubmitDataDao.Instance().queryLocalWorkList(classId);
    }

    /**
     * Same layout as getActLocalState: [state null or -1, 3 or 6, 1, 2], with 5 counted as
     * uploading when online and finished when offline. Example: states 1, 5, 2 online give {0, 0,
     * 2, 1}.
     */
    public int[] getWorkLocalState(long classId, boolean filter) {
        int toDoCount = 0;
        int finishCount = 0;
        int uploadingCount = 0;
        int errorCount = 0;
        List<HomeWorkSubmitData> allLocalDataList = filter ? getLocalAndLastRunUploadWorkList(classId) : getLocalHomeWorkList(classId);
        for (int i = 0; i < allLocalDataList.size(); i++) {
            HomeWorkSubmitData homeWorkData = allLocalDataList.get(i);
            if (homeWorkData != null) {
                if (homeWorkData.getLocal() == null || homeWorkData.getLocal() == -1) {
                    toDoCount++;
                } else if (homeWorkData.getLocal() == 3 || homeWorkData.getLocal() == 6) {
                    finishCount++;
                } else if (homeWorkData.getLocal() == 1) {
                    uploadingCount++;
                } else if(homeWorkData.getLocal() == 5) {
                    if(BTNetWorkUtils.networkIsAvailable(context)) {
                        uploadingCount ++;
                    } else {
                        finishCount ++;
                    }
                } else if (homeWorkData.getLocal() == 2) {
                    errorCount++;
                }
            }
        }
        return new int[]{toDoCount, finishCount, uploadingCount, errorCount};
    }

    public List<HomeWorkSubmitType> getHomeWorkSubmitTypeList() {
        return HomeWorkSubmitTypeDao.Instance().queryList();
    }

    /**
     * Stored with commit(). isShowDragIndicator returns the inverse of the stored value, so
     * storing true hides the indicator.
     */
    public void setShowDragIndicatorFlag(boolean show) {
        if (kvStore != null) {
            kvStore.edit().putBoolean("lit_class_drag_indicator", show).commit();
        }
    }

    public void removeShowPhotoShopIndicatorFlag() {
        if (kvStore != null) {
            kvStore.edit().remove("key_activity_photo_shop_indicator").apply();
        }
    }

    /**
     * Returns the inverse of the stored value. After removeShowPhotoShopIndicatorFlag deletes the
     * key, the default false makes it return true.
     */
    public boolean getShowPhotoShopIndicator() {
        boolean shop = false;
        if (kvStore != null) {
            shop = !kvStore.getBoolean("key_activity_photo_shop_indicator", false);
        }
        return shop;
    }

    public boolean isShowDragIndicator() {
        boolean show = false;
        if (kvStore != null) {
            show = !kvStore.getBoolean("lit_class_drag_indicator", false);
        }
        return show;
    }

    /**
     * Time the clip-video indicator was last shown; the getter returns 0 when nothing is stored.
     */
    public void setShowClipVideoIndicatorFlag(long showTime) {
        if (kvStore != null) {
            kvStore.edit().putLong("lit_class_clip_video_indicator_show_time", showTime).apply();
        }
    }

    public long getLastShowClipVideoIndicatorTime() {
        long lastTime = 0;
        if (kvStore != null) {
            lastTime = kvStore.getLong("lit_class_clip_video_indicator_show_time", 0);
        }
        return lastTime;
    }

    /**
     * The card number is trimmed, stripped of blanks and URI-encoded, and the class id is not
     * sent. On success the stored cards of the class and student are replaced with the returned
     * list; a null list leaves none.
     */
    public int requestBindCard(final String cardNumber, final long studentId, final long classId) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("sid", studentId);
        params.put("cardNum", CloudCommandUtils.paramURIEncode(Utils.replaceBlank(cardNumber.trim())));
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int method, int rc, Object obj) {
                if(rc == 0) {
                    StudentCardInfoListRes res = (StudentCardInfoListRes) obj;
                    if(res != null) {
                        List<StudentCardInfo> cards = res.getCardInfos();
                        StudentCardInfoDao.Instance().delete(classId, studentId);
                        if(cards != null) {
                            StudentCardInfoDao.Instance().insertList(cards);
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int method, int rc, Object obj, Bundle extra) {

            }
        };
        return mRPCClient.runPostHttps("/litclass/student/card/bind", params, null, StudentCardInfoListRes.class, listener);
    }

    /**
     * Same card replacement as requestBindCard, with only sid sent.
     */
    public int requestCardInfos(final long classId, final long studentId) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("sid", studentId);

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int method, int rc, Object obj) {
                if(rc == 0) {
                    StudentCardInfoListRes res = (StudentCardInfoListRes) obj;
                    if(res != null) {
                        List<StudentCardInfo> cards = res.getCardInfos();
                        StudentCardInfoDao.Instance().delete(classId, studentId);
                        if(cards != null) {
                            StudentCardInfoDao.Instance().insertList(cards);
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int method, int rc, Object obj, Bundle extra) {

            }
        };
        return mRPCClient.runGetHttps("/litclass/student/card/infos/get", params, StudentCardInfoListRes.class, listener, null);
    }

    /**
     * Reports a card lost and replaces the stored cards the same way as requestBindCard.
     */
    public int requestLossCard(final long cardID, final long studentId, final long classId) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("cardID", cardID);
        params.put("sid", studentId);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int method, int rc, Object obj) {
                if(rc == 0) {
                    StudentCardInfoListRes res = (StudentCardInfoListRes) obj;
                    if(res != null) {
                        List<StudentCardInfo> cards = res.getCardInfos();
                        StudentCardInfoDao.Instance().delete(classId, studentId);
                        if(cards != null) {
                            StudentCardInfoDao.Instance().insertList(cards);
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int method, int rc, Object obj, Bundle extra) {

            }
        };
        return mRPCClient.runPostHttps("/litclass/student/card/lose", params, null, StudentCardInfoListRes.class, listener);
    }

    /**
     * Reads the stored cards. The DAO gets the student id first here, while the card responses
     * delete with the class id first.
     */
    public List<StudentCardInfo> getStudentCardInfoList(final long studentId, final long classId) {
        return StudentCardInfoDao.Instance().queryList(studentId, classId);
    }
}
