package com.dw.btime.engine;

import android.os.Bundle;
import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.config.BaseMgr;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivitySharedRes;
import com.dw.btime.dto.activity.ActivityStatis;
import com.dw.btime.dto.activity.ActivityStatisListRes;
import com.dw.btime.engine.dao.ActivityMediaStatisDao;
import com.dw.btime.engine.dao.ActivityStatisDao;
import com.dw.btime.engine.dao.RefreshTimeDao;
import com.dw.core.utils.V;
import com.tencent.mmkv.MMKV;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps up to 3 per-baby containers of activities and statistics and fills them from the database
 * and from server requests.
 */
public class ActivityMgr extends BaseMgr {
    private static final Object idLock = new Object();
    private static MMKV activityMmkv;
    private ArrayList<ActivityContainer> containers;
    private IActivityUploader uploader;
    private Thread workerThread;
    private Boolean activityUploadTip = null;
    private static long currentBid;

    /**
     * Loads more activities with action 7 by default.
     */
    public int requestMoreActivity(long bid, String tag, int flags, int local) {
        return fetchActivityList(bid, tag, flags, local, false, 7);
    }

    public int requestMoreActivity(long bid, String tag, int flags, int local, int action) {
        return fetchActivityList(bid, tag, flags, local, false, action);
    }

    /**
     * Unlike the media statistics, an empty cached list is returned as it is. The database is read
     * only when nothing is cached for that month.
     */
    public List<ActivityStatis> getStatisList(long ridStarting, int year, int month) {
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

    /**
     * The same statis row is written under each of the three type keys.
     */
    public void updateMediaStatis(ActivityStatis statis) {
        ActivityMediaStatisDao.Instance().update(7, statis);
        ActivityMediaStatisDao.Instance().update(1, statis);
        ActivityMediaStatisDao.Instance().update(2, statis);
    }

    /**
     * Returns the cached media statistics for one type, loading them from the database when the
     * cache is missing or empty. The database result is cached only when it is not empty.
     */
    public List<ActivityStatis> getMediaStatisList(long ridStarting, boolean hasPhoto, boolean hasVideo) {
        ActivityContainer container = getContainer(ridStarting);
        int statisType = getSyncFlag(hasPhoto, hasVideo);
        List<ActivityStatis> statisList = container.getMediaStatisList(statisType);
        if (statisList == null || statisList.isEmpty()) {
            statisList = ActivityMediaStatisDao.Instance().queryStatisList(ridStarting, statisType);
            if (statisList != null && statisList.size() > 0) {
                container.addMediaStatisList(statisType, statisList);
                // A database page of 20 or more is treated as possibly having more data on the
                // server.
                container.setMoreMediaStatisOnCloudFlag(statisList.size() >= 20);
            }
        }
        return statisList;
    }

    public int refreshMediaStatis(long ridStarting, boolean hasPhoto, boolean hasVideo, boolean hasAudio) {
        return fetchMediaStatis(ridStarting, hasPhoto, hasVideo, hasAudio, true);
    }

    public int requestMoreMediaStatis(long ridStarting, boolean hasPhoto, boolean hasVideo, boolean hasAudio) {
        return fetchMediaStatis(ridStarting, hasPhoto, hasVideo, hasAudio, false);
    }

    public boolean hasMoreMediaStatisOnCloud(long ridStarting) {
        ActivityContainer container = getContainer(ridStarting);
        return container.hasMoreMediaStatisOnCloudFlag();
    }

    /**
     * Loads one page of media statistics for a baby. A refresh requests the newest page and
     * replaces the stored rows for this type. Otherwise the request continues from the month
     * before the oldest cached entry. A negative bid returns 0 without sending a request.
     */
    private int fetchMediaStatis(final long bid, final boolean hasPhoto,
                                 final boolean hasVideo, final boolean hasAudio, boolean update) {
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
        if (!update) {
            // 从已缓存列表的最后一个月份的前一个月开始请求
            List<ActivityStatis> list = getContainer(bid).getMediaStatisList(getSyncFlag(hasPhoto, hasVideo));
            if (list != null && list.size() > 0) {
                Integer date = list.get(list.size() - 1).getDate();
                if (date != null) {
                    // Dates are split as yyyyMM, so 202403 becomes year 2024, month 3, and the
                    // request is for 2024/2. A date of 202401 rolls back to 2023/12.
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
            // An empty cache or an unusable date leaves year or month at 0, so the request turns
            // into a refresh instead of a page with no starting month.
            if (year <= 0 || month <= 0) {
                update = true;//如果没有从传进来的列表中获取date，进行一次刷新
            }
        }
        // A refresh always sends no year or month, so the server returns the newest page.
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
                        // Only a refresh writes to the database. More-pages are kept only in the
                        // in-memory container.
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
                                statis_video.setDate(30001229);
                                statis_video.setCount(-3);
                                statis_video.setBid(latestLikeAct.getBID());
                                statis_video.setVideoNum(res.getLikeVideoNum() == null ? 0 : res.getLikeVideoNum());
                                statis_video.setPhotoNum(res.getLikePhotoNum() == null ? 0 : res.getLikePhotoNum());
                                statis_video.setTagNum(0);
                                List<Activity> videoList = new ArrayList<>();
                                videoList.add(latestLikeAct);
                                statis_video.setActList(videoList);
                                // Each summary entry is inserted at index 0, so the last one
                                // inserted ends up first. The final order at the head of the list
                                // is photo (-1), video (-2), tag (-4), like (-3), then the monthly
                                // entries.
                                list.add(0, statis_video);
                            }
                            //-4
                            if (latestTagAct != null) {
                                ActivityStatis statis_tag = new ActivityStatis();
                                if (latestTagAct.getUpdateTime() != null) {
                                    statis_tag.setUpdateTime(latestTagAct.getUpdateTime());
                                }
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
                            // The old rows of this type are deleted before the insert, so the rows
                            // after a refresh are exactly this response.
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
                if (code == 0) {
                    ActivityContainer container = getContainer(bid);
                    List<ActivityStatis> list = ((ActivityStatisListRes) response).getList();
                    // On a refresh the cached lists are cleared first, so the new page replaces
                    // the old entries instead of being appended to them.
                    if (refreshFlag) {
                        container.cleanMediaStatis();
                    }
                    // A full page of 20 means there may be more on the server. A shorter or
                    // missing list stops further paging.
                    container.setMoreMediaStatisOnCloudFlag(list != null && list.size() >= 20);
                    int syncFlag = getSyncFlag(hasPhoto, hasVideo);
                    List<ActivityStatis> listTmp = container.getMediaStatisList(syncFlag);
                    listTmp = listTmp != null ? listTmp : new ArrayList<ActivityStatis>();
                    if (list != null) {
                        listTmp.addAll(list);
                    }
                    container.addMediaStatisList(syncFlag, listTmp);
                }
                // The bundle is filled whatever the result code. On a refresh, year and month are
                // 0.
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
        return fetchStatis(bid, year, month);
    }

    public void updateActivity(Activity oldActivity, Activity activity, int op, int level) {
        if (oldActivity.getActid() == null) {
            BTLog.w("ActivityMgr", "oldActivity.getActid() == null");
            return;
        }
        // Only an already cached container is updated. A missing container is not created just for
        // this update.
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
        // With no selected activity, no actid, or a failed lookup, actId is 0. The selection is
        // then replaced only by an activity whose actid is 0.
        long actId = (config_act != null && config_act.getActid() != null) ? config_act.getActid() : 0;
        if (activity != null && activity.getActid() != null && activity.getActid() == actId) {
            //替换选择的活动
            BTEngine.singleton().getConfig().setSelObject(activity);
        }
    }

    public void updateActivityStatus(long bid, long actId, int local, int status, int subStatus) {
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

    /**
     * False for a null list, a null activity or a null actid. Null entries in the list never
     * match.
     */
    private boolean containsActivity(Activity activity, List<Activity> actList) {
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
        if (onlyFirstTime) {
            if (ActivityMgr.isFirstTime(activity)) {
                list.add(activity);
            }
        } else {
            list.add(activity);
        }
    }

    /**
     * Merges two activity lists by descending actiTime, checking dstList first. On equal times the
     * dstList entry comes first. A srcList entry whose actid also appears in dstList is dropped,
     * so the dstList version is the one kept. Returns null if either list is null and an empty
     * list if both are empty. With onlyFirstTime set, only entries passing isFirstTime are kept.
     */
    private List<Activity> mergeFirstTimeActivities(List<Activity> srcList, List<Activity> dstList,
                                                    boolean onlyFirstTime) {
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

        // Every branch that does not reach the idx1++ at the bottom advances idx2 or idx1 itself,
        // so each pass moves at least one index.
        while (idx1 < size1 || idx2 < size2) {
            if (idx2 < size2) {
                if (idx1 >= size1) {
                    addFirstTimeActivity(dstList.get(idx2), list, onlyFirstTime);
                    idx2++;
                    continue;
                }

                Activity activity1 = srcList.get(idx1);
                Activity activity2 = dstList.get(idx2);
                // Null srcList entries are skipped. While the srcList entry is null, dstList
                // entries are taken in order.
                if (activity1 == null || activity2 == null) {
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
                    // containsActivity scans all of dstList on each call, so the merge costs about
                    // size1 times size2 comparisons.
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

    /**
     * Same merge as mergeFirstTimeActivities, except that only entries passing isWorks are kept.
     */
    private List<Activity> mergeWorkActivities(List<Activity> srcList, List<Activity> dstList) {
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

    /**
     * Unlike getContainer, this never creates or evicts a container. Callers get null when the bid
     * is not cached.
     */
    private ActivityContainer peekContainer(long starting) {
        for (ActivityContainer container : containers) {
            if (container.getBid() == starting) {
                return container;
            }
        }
        return null;
    }

    /**
     * Removes and returns the first container for this bid, or null if there is none.
     */
    private ActivityContainer removeContainer(long rid) {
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

    /**
     * Returns the container for this bid and creates one if it is missing. At most 3 are kept. A
     * new container goes to the front and the one at the end is dropped.
     */
    private ActivityContainer getContainer(long starting) {
        // A hit does not move the container to the front, so eviction follows creation order, not
        // use.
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

    /**
     * Fetches activity statistics for one baby. Year and month are sent only when positive. With
     * neither set, the response also carries the baby's own data.
     */
    private int fetchStatis(final long bid, final int year, final int month) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bid", bid);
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
                    // Stored rows for this bid, year and month are deleted before the insert, so
                    // the table holds only this response.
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
                        if (year <= 0 && month <= 0) {
                            //未指定年月时同步宝宝信息
                            updatedBabyData = res.getBaby();
                            // A response without baby data removes the local baby record. A
                            // non-null one inserts or updates it.
                            if (updatedBabyData == null) {
                                babyDataMgr.deleteBaby(bid);
                            } else {
                                babyDataMgr.insertOrUpdateBaby(updatedBabyData);
                            }
                        }
                    }
                    // The container cache follows the database. Its entry for this year and month
                    // is cleared and refilled from the same list.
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
        return fetchActivityList(bid, "baby", 0, 0, update, local);
    }
}
