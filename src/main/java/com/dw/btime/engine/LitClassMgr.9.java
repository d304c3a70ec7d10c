package com.dw.btime.engine;

import android.content.Context;
import android.os.Bundle;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.BaseMgr;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.litclass.Activity;
import com.dw.btime.dto.litclass.ActivityItem;
import com.dw.btime.dto.litclass.HomeWorkData;
import com.dw.btime.dto.litclass.HomeWorkReceiveInfo;
import com.dw.btime.dto.litclass.HomeWorkRemarkData;
import com.dw.btime.dto.litclass.HomeWorkSubmitData;
import com.dw.btime.dto.litclass.HomeWorkSubmitDataRes;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.dto.litclass.LitClassInviteSMSData;
import com.dw.btime.dto.litclass.NoticeReceiveInfo;
import com.dw.btime.dto.litclass.Parent;
import com.dw.btime.dto.litclass.Student;
import com.dw.btime.engine.dao.HomeWorkSubmitDataDao;
import com.dw.btime.engine.dao.HomeworkRemarkDataDao;
import com.dw.btime.engine.dao.LitClassActivityDao;
import com.dw.btime.engine.dao.LitClassDao;
import com.dw.btime.engine.dao.LitClassNoticeReceiveInfoDao;
import com.dw.btime.engine.dao.LitClassWorkReceiveInfoDao;
import com.dw.btime.litclass.LitClassUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds little-class data and runs the homework requests. Each request's onResponse writes the
 * result to the DAOs, and its afterResponse applies the same change to the in-memory caches, so
 * both listeners must stay in step.
 */
public class LitClassMgr extends BaseMgr {
    private Context context;
    private List<LitClass> litClassList;
    private HashMap<Long, List<Student>> studentsByClassId;//key：classid;value:List<Student>
    /** 缓存班级的家长信息*/
    private HashMap<Long, List<Parent>> parentsByCid;

    private ConcurrentHashMap<Long, Long> lastRefreshTimeByClassId;//最后一次刷新时间 <cid, lastRefreshStartTime>
    /**
     * Keyed by buildCacheKey(cid, actId).
     */
    private HashMap<String, List<NoticeReceiveInfo>> noticeReceiveInfoByKey;//key: cid_actId
    //HW START
    // KEY: cid_actid
    private HashMap<String, List<HomeWorkReceiveInfo>> homeWorkReceiveCache;

    /**
     * Keyed by buildKey(cid, actid, sid), for example "12_34_56". Each list holds one student's
     * submissions for one activity, with at most one entry per hid.
     */
    private HashMap<String, List<HomeWorkSubmitData>> homeWorkCache;

    /**
     * Keyed by hid. A hid with no remark is never stored, so a lookup for it falls through to the
     * DAO every time.
     */
    private HashMap<Long, HomeWorkRemarkData> homeWorkRemarkCache;
    //HW END

    private HomeWorkUploader homeWorkUploader;

    private String currentKey;

    /**
     * Returns 0 and sends nothing when activity is null. actid and cid are sent only when present,
     * while sid and reader are always sent. On success the homework count goes down by one and
     * readStatus is set to 0 in both the database and the cache.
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
                        // The item found with type 7 carries HomeWorkData as JSON, so it is
                        // decoded, changed and encoded again.
                        ActivityItem item = LitClassUtils.getLitActiItem(itemList, 7);
                        if (item != null) {
                            String data = item.getData();
                            if (data != null) {
                                // A parse failure is only logged, and the activity is still
                                // written back with its data unchanged.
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
                    // onResponse has already rewritten this same activity object. Setting
                    // readStatus to 0 again here changes nothing, but it keeps the cache path
                    // correct on its own.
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
                // Set for every result, failures included. A null actid is stored as 0.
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
        // The invite data goes as the request body with no query params, and the result is
        // ignored.
        return mRPCClient.runPostHttps("/litclass/invite/sms/send", null, data, CommonRes.class, responseListener);
    }

    /**
     * The database rows are always reset. Cached infos are reset to status 1 and remind 1 only if
     * a list is already cached for cid_actId; otherwise only the database changes.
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
     * litClass must not be null, because getCid is read before the request is built.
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

    private void kickStudent(long cid, long sid) {
        List<Long> uids = new ArrayList<>();
        uids.add(sid);
        sendKickMsg2(cid, uids);
    }

    /**
     * If the parent list is null, no kick is sent. If it is empty, an empty uid list is still
     * sent. Parents with no uid are skipped.
     */
    private void kickParents(long cid, long sid) {
        List<Parent> parents = getParentList(cid, sid);
        if (parents != null){
            List<Long> uids = new ArrayList<Long>();
            for (Parent parent : parents) {
                if (parent == null || parent.getUid() == null) continue;
                uids.add(parent.getUid());
            }
            sendKickMsg2(cid, uids);
        }
    }

    private void sendKickMsg2(long cid, List<Long> uids) {
        LitClass litClass = getLitClass(cid);
        // When the class is not found or has no room id, chat room 0 is used.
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
     * sid is sent only for a single-student remind, while isAll is always sent.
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
                        // Only that student's receive row has its remind reset. If no row exists,
                        // the database is left alone.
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
                                // A null completeStatus counts as not completed. Rows whose remind
                                // is already 0 are left as they are.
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
                                // Only the first incomplete row for this sid is changed.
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
     * Changes the given activity in place and returns that same instance, so callers holding the
     * argument see the change. If the JSON cannot be parsed, the data stays as it was.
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
     * Does nothing when the activity cannot be found.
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
     * Returns 0 and sends nothing when activity is null. submitData is sent as the body and is
     * read again in afterResponse, so it must not be null.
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
                    // clearCompleteStatus returns the same object, so the old and new arguments
                    // here are one activity.
                    updateActivity(activity, activityClear, 0, 0);
                }
                requestInfo.putLong("cid", submitData.getCid() == null ? 0 : submitData.getCid());
            }
        };
        return mRPCClient.runPostHttps("/litclass/acti/homework/submit", null, submitData, HomeWorkSubmitDataRes.class, responseListener);
    }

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
                            // The last-upload state of the local submissions is updated before the
                            // server copy is stored.
                            LitClassUtils.updateLastUpload(list, data);
                            // Upsert: the row is inserted only when the update touches no row.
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
                            // The cache is updated only when this key is already cached. A key
                            // seen for the first time stays uncached, so the next getSubmitData
                            // loads it from the database, which onResponse has just written.
                            if (homeWorkCache.containsKey(key)) {
                                list = homeWorkCache.get(key);
                                if (list != null) {
                                    // replace the cached entry with the same hid
                                    for (HomeWorkSubmitData iterator : list) {
                                        if (iterator != null && iterator.getHid() != null && iterator.getHid() == hid) {
                                            list.remove(iterator);
                                            break;
                                        }
                                    }
                                } else {
                                    list = new ArrayList<>();
                                }
                                // The server copy is appended, so a replaced entry moves to the
                                // end of the list.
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
                            // put alone would replace the entry. Removing it first changes
                            // nothing.
                            if (homeWorkRemarkCache.containsKey(dataRemark.getHid())) {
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
     * The key comes from old's ids, with null ids taken as 0. When nothing is cached for that key,
     * a null list is passed on.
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
     * Changes only the cached entry, and only the first one with this hid. Nothing is written to
     * the database, and nothing happens when the key is not cached.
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

    private String buildKey(long cid, long actid, long sid) {
        return String.format("%s_%s_%s", cid, actid, sid);
    }

    /**
     * Returns the cached list instance itself, so changes callers make to it change the cache. A
     * null result from the DAO is not cached, so later calls query the database again.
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

    /**
     * Returns the first entry with this hid, or null for a null list or no match.
     */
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
     * A cache hit returns the cached instance. A null from the DAO is not cached.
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
     * Returns 0 and sends nothing when remarkData is null. On success, the first receive row for
     * this sid gets remarkStatus 0, and the remark itself is upserted.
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
                    // A remark with no hid is saved to the database but never cached.
                    if (remarkData.getHid() != null) {
                        if (homeWorkRemarkCache == null) {
                            homeWorkRemarkCache = new HashMap<>();
                        }
                        homeWorkRemarkCache.put(remarkData.getHid(), remarkData);
                    }
                }
                // Set for every result. It is stored as a Serializable, whereas removeRemark
                // stores sid with putLong.
                requestInfo.putSerializable("sid", sid);
            }
        };
        return mRPCClient.runPostHttps("/litclass/acti/homework/remark", null, remarkData, CommonRes.class, responseListener);
    }

    /**
     * On success the remark row is deleted, the first receive row for this sid gets remarkStatus
     * 1, and the cached remark for this hid is dropped.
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
                // Set for every result, failures included.
                requestInfo.putLong("sid", sid);
            }
        };
        return mRPCClient.runPostHttps("/litclass/acti/homework/remark/remove", params, null, CommonRes.class, responseListener);
    }
}
