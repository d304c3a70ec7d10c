package com.dw.btime.engine;

import android.os.Bundle;
import android.os.Message;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.BaseMgr;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.litclass.Activity;
import com.dw.btime.dto.litclass.ActivityItem;
import com.dw.btime.dto.litclass.ActivitySharedRes;
import com.dw.btime.dto.litclass.HomeWorkReceiveInfo;
import com.dw.btime.dto.litclass.HomeWorkReceiveInfoListRes;
import com.dw.btime.dto.litclass.HomeWorkRemarkData;
import com.dw.btime.dto.litclass.HomeWorkSubmitData;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.dto.litclass.NoticeData;
import com.dw.btime.dto.litclass.NoticeReceiveInfo;
import com.dw.btime.dto.litclass.NoticeReceiveInfoListRes;
import com.dw.btime.dto.litclass.QuickLike;
import com.dw.btime.dto.litclass.QuickLikeRes;
import com.dw.btime.dto.litclass.Student;
import com.dw.btime.engine.dao.LitActQuickLikeExDao;
import com.dw.btime.engine.dao.LitClassActivityDao;
import com.dw.btime.engine.dao.LitClassDao;
import com.dw.btime.engine.dao.LitClassNoticeReceiveInfoDao;
import com.dw.btime.engine.dao.LitClassWorkReceiveInfoDao;
import com.dw.btime.litclass.LitClassUtils;
import com.dw.btime.litclass.ex.LitQuickLikeEx;
import com.tencent.mmkv.MMKV;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Handles class activities: quick likes, notice and homework receive lists, reminders and notice
 * confirmation. Each server reply updates both the database tables and in-memory maps keyed by
 * buildCacheKey(cid, actid).
 */
public class LitClassMgr extends BaseMgr {
    private ArrayList<LitClassActContainer> actContainers;
    private String currentKey;
    private HashMap<Long, List<Student>> studentsByClassId;
    private HashMap<String, List<HomeWorkSubmitData>> homeWorkCache;
    private HashMap<String, List<NoticeReceiveInfo>> noticeReceiveInfoByKey;
    private HashMap<String, List<HomeWorkReceiveInfo>> homeWorkReceiveCache;
    private HomeWorkUploader homeWorkUploader;
    private LitClassActivityUploader activityUploader;
    private MMKV kvStore;
    private HashMap<Long, HomeWorkRemarkData> homeWorkRemarkCache;


    /**
     * Records a quick like or its removal (type 9999) and returns an id for it. A local activity
     * is never sent to the server; only its pending record is saved and a looper message is
     * posted. Returns 0 for a null activity or a background call on a local activity.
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
            // The local id is the negated request ID. It is set on the quick like, saved in the
            // pending record and returned to the caller.
            ret = -mRPCClient.generateRequestID();
            if(quickLike!=null){
                quickLike.setId(ret);
            }
            if(quickLike!=null&&quickLike.getType()!=null){
                type = quickLike.getType();
            }else {
                type = -1;
            }
            if(quickLike != null) {
                LitQuickLikeEx exRecord = new LitQuickLikeEx(activity, quickLike, position, subPos);
                // Update first, and insert only when the update touched no row. Repeating the call
                // for the same like then keeps one pending record.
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
            // cid is sent only when positive; a null or zero cid is left out.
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
                // Background calls reuse the id already on the quick like instead of generating a
                // new one, and use 0 when it has none.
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
                        // onResponse changes the database and the activity object; afterResponse
                        // fills the result bundle and refreshes the cached activity.
                        QuickLike recordQuick = LitActQuickLikeExDao.Instance().queryQuick(
                                activity.getActid(),
                                quickLike.getOwner()
                        );
                        int recordType = -1;
                        if (recordQuick != null && recordQuick.getType() != null) {
                            recordType = recordQuick.getType();
                        }
                        // Another like or removal by the same owner may have replaced the pending
                        // record since this request went out. When the stored type no longer
                        // matches the type sent, this response is stale and is dropped so it
                        // cannot undo the newer change.
                        if (recordType != typeF) {
                            return;
                        }
                        // Both 0 and 1005 end the pending state and delete the local record, but
                        // only 0 changes the activity's like list.
                        if (rescode == 0 || rescode == 1005) {
                            LitActQuickLikeExDao.Instance().deleteQuickLike(activity.getActid(), quickLike.getId());
                            if (rescode == 0) {
                                List<QuickLike> likeList = activity.getLikeList();
                                if (likeList != null && !likeList.isEmpty()) {
                                    boolean deleted =false;
                                    for(QuickLike temp: likeList){
                                        if (temp == null) continue;
                                        // Entries match by owner alone. Both types must be present
                                        // but are not compared, and only the first match is
                                        // removed.
                                        if(temp.getOwner() != null&&quickLike.getOwner() != null
                                                && temp.getOwner().longValue() == quickLike.getOwner().longValue()
                                                &&temp.getType()!=null&&quickLike.getType()!=null
                                        ) {
                                            // Removing from the list inside the for-each works
                                            // only because the loop breaks right after; another
                                            // iteration would throw
                                            // ConcurrentModificationException.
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
                        data.putLong("actid", activity.getActid());
                        data.putString("secret", activity.getSecret());
                        data.putInt("type",quickLike.getType());
                        data.putLong("owner_id",quickLike.getOwner());
                        data.putBoolean("from_baby_dynamic", fromBabyDynamic);
                        if (rescode == 0){
                            // Flags the class dynamic list for refresh, then passes the activity
                            // object, already changed in onResponse, to updateActivity.
                            BTEngine.singleton().getConfig().setClassDynamicNeedRefresh(cidF, true);
                            updateActivity(activity,activity,position,subPos);
                        }
                    }
                };
                // Unlike the add branch, this returns the request ID from runPostHttps, not a
                // local like id.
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
                            // Same staleness check as the removal path: only the response for the
                            // type still pending is applied.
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
                                            for (int i = 0; i < list.size(); i++) {
                                                QuickLike like = list.get(i);
                                                // At most one like per owner is kept. The server's
                                                // quick like replaces that owner's entry, or is
                                                // appended when there is none. Entries with a null
                                                // owner never match.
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
                        // The bundle carries the server id next to the local id this method
                        // returned, so a receiver can pair the two. The server id is 0 when the
                        // call failed or the reply had none.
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
                // On success only the selected object in config is set; nothing is written to the
                // database.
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
                                // deleteAll drops stored receive info for every activity, not just
                                // this one. It runs only for a non-empty reply, so an empty reply
                                // keeps the old rows.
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
                                    // The map is cleared before the put, so it holds only the
                                    // latest activity's list. Other keys fall back to the database
                                    // on their next read.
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
                                // Same replace-all rule as the notice list: every stored row goes,
                                // and only a non-empty reply triggers it.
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
                                    // Cleared first, so only the latest activity's list stays
                                    // cached.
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
     * Read-through cache: the map first, then the database. A null database result is not cached,
     * so the next call queries again; an empty list is cached.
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
     * Same read-through rule as getWorkReceiveInfo: a null result is not cached, an empty list is.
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

    public int remindNotice(final long actId, final long cid,
                            final long sid, final boolean isAll) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("actid", actId);
        params.put("cid", cid);
        // sid is sent only for a single-student reminder; with isAll it is left out.
        if (!isAll) {
            params.put("sid", sid);
        }
        params.put("isAll", isAll);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            // onResponse writes the database; afterResponse applies the same change to the cached
            // list for this cid and actid.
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
                    // Cached entries with status 0, or with remind already 0, are skipped.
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
                        // Only the first cached entry for sid whose status is not 0 is updated.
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
     * The count drops by one but never below 0, and a null count is written as 0. For example, 3
     * becomes 2 and 0 stays 0. The class row is saved even when it has no student.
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
     * Same clamp as decrementNoticeNum, applied to the homework count.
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
     * Same clamp as decrementNoticeNum, but the result goes to the in-memory class cache instead
     * of the database.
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

    /**
     * Same clamp as decrementHomeWorkNum, written to the in-memory class cache.
     */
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
     * Confirms the notice for student sid on behalf of the current user. Returns 0 for a null
     * activity, otherwise the request ID.
     */
    public long confirmNotice(final Activity activity, final long sid) {
        if (activity == null) {
            return 0;
        }
        HashMap<String, Object> param = new HashMap<>();
        // actid and cid go into the request only when non-null; sid and receiver are always sent.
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
                    // A null cid falls back to 0 for the class lookup.
                    decrementNoticeNum(activity.getCid() == null ? 0 : activity.getCid());
                    List<ActivityItem> items = activity.getItemList();
                    if (items != null && !items.isEmpty()) {
                        // item type 4 holds the notice data
                        ActivityItem activityItem = LitClassUtils.getLitActiItem(items, 4);
                        if (activityItem != null) {
                            String noticeDataString = activityItem.getData();
                            if (noticeDataString != null) {
                                // Any failure while parsing or rewriting leaves the item data as
                                // it was; the activity is still saved below.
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
                                // Same rewrite as in onResponse, so a failure here also leaves the
                                // item unchanged.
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
                    // Refreshes the cached activity at position 0, 0, unlike addQuickLike, which
                    // passes the caller's positions.
                    updateActivity(activity,activity,0,0);
                }
                // actid is put in the bundle on every result code, and is 0 when missing.
                bundle.putLong("actid", activity.getActid() != null ? activity.getActid() : 0);
            }

        };
        return mRPCClient.runPostHttps("/litclass/acti/notice/confirm",
                param, null, CommonRes.class, listener);
    }

}
