package com.dw.btime.engine;
import android.os.Bundle;

import androidx.collection.ArrayMap;
import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.btime.MyApplication;
import com.dw.btime.config.BaseMgr;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityHomeRes;
import com.dw.btime.dto.activity.ActivityListRes;
import com.dw.btime.dto.activity.ActivityStatis;
import com.dw.btime.dto.activity.ActivityViewRange;
import com.dw.btime.engine.dao.ActivityDao;
import com.dw.btime.engine.dao.ActivityStatisDao;
import com.dw.btime.engine.dao.FavorFileDao;
import com.dw.btime.engine.dao.RefreshTimeDao;
import com.dw.btime.engine.net.CacheRequestInterceptor;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.cloudcommand.Request2;
import com.dw.cloudcommand.Response2;
import com.tencent.mmkv.MMKV;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Each request writes server rows to the DAOs in onResponse and fills the in-memory
 * ActivityContainer in afterResponse. The home request's afterResponse reads those DAO rows back
 * to merge them with the server page.
 */
public class ActivityMgr extends BaseMgr {
    private IActivityUploader uploader;
    private ArrayList<ActivityContainer> containers;
    private Thread workerThread;
    private ArrayMap<String, List<ActivityViewRange>> viewRangeCache;

    private static long currentBid;
    private static MMKV activityMmkv;
    private Boolean activityUploadTip = null;
    private List<FavorFileDao.FavorItem> favorItems;

    public int requestActivityHomeList(final long bid) {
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
                        // A page of 20 or more means more may exist on the server, so the last
                        // item's time becomes the lower bound of the stored range. A shorter page
                        // leaves after at 0.
                        if (activities != null && activities.size() >= 20) {
                            after = activities.get(activities.size() - 1).getActiTime().getTime();
                        }
                        ActivityDao.Instance().replace(bid, activities, after, 0L, 7);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Statistics are replaced wholesale: the cache is emptied even when the
                    // response carries no statistics list.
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
                        ActivityContainer container = getContainer(bid);
                        List<Activity> list = res.getList();
                        // The cached range is cleared before the merged list is added, so rows
                        // from an earlier home fetch do not stay next to the new ones.
                        container.cleanActivity(0, 0, 7);
                        ArrayList<Activity> local = ActivityDao.Instance().queryActivityList(bid, false, 7, null);
                        List<Activity> activities = mergeFirstTimeActivities(list, local, false);
                        // The more-on-cloud flag is based on the merged list size, so local rows
                        // can push it to true. The album request instead counts only the server
                        // rows.
                        boolean hasMore = (activities != null ? activities.size() : 0) >= 20;
                        container.setMoreActivityOnCloudFlag(0, 0, 7, hasMore);
                        container.addActivityList(0, 0, 7, activities);
                        BabyDataMgr babyMgr = BabyDataMgr.getInstance();
                        BabyData baby = res.getBaby();
                        List<ActivityStatis> statisList = res.getStatisList();
                        // A null baby in a successful home response removes that baby locally.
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
                                // The bounds are the first and last item times in the order the
                                // server returned them; this list is not sorted first.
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
                // These extras are filled even when rc is not 0, so receivers always get bid,
                // direct and refresh.
                extData.putLong("bid", bid);
                extData.putInt("direct", direct);
                extData.putBoolean("refresh", refresh);
            }
        };

        CacheRequestInterceptor requestInterceptor = new CacheRequestInterceptor() {
            @Override
            public Response2 intercept(Request2 request) throws Exception {
                // The offline cache is used only when the network is unavailable and the DAO
                // returns a list. Here an empty list still produces an empty success reply.
                if (!BTNetWorkUtils.networkIsAvailable(BTEngine.singleton().getContext())) {
                    ArrayList<Activity> list =
                            ActivityDao.Instance().queryActivityMonthList(bid, startTime, endTime, direct == 0, 20);
                    if (list != null) {
                        // Ascending by actiTime. If either time is null the pair compares as
                        // equal.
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
                        // The cached rows are wrapped as rc 0 with HTTP 200, shaped like a
                        // successful server reply.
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
        HashMap<String, Object> params = new HashMap<>();
        params.put("scope", scope);
        params.put("bid", bid);
        params.put("count", 20);
        // mediaType is a bit mask: 1 photo, 2 video, 4 audio. For example, 3 asks for photo and
        // video, and 7 asks for all three.
        boolean hasPhoto = ((mediaType & 1) == 1);
        params.put("hasPhoto", hasPhoto);
        boolean hasVideo = ((mediaType & 2) == 2);
        params.put("hasVideo", hasVideo);
        boolean hasAudio = ((mediaType & 4) == 4);
        params.put("hasAudio", hasAudio);
        // Descending pages send only an end bound and ascending pages only a start bound. A bound
        // of 0 or less is left out.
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
                    // The refresh time is recorded only on refresh, and favorites keep their own
                    // refresh record apart from the activity one.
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
                            // The list is sorted first so that before and after are read from the
                            // sorted ends.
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
                if (rc == 0) {
                    ActivityContainer container = getContainer(bid);
                    ActivityListRes res = (ActivityListRes) data;
                    if (null != res) {
                        List<Activity> list = res.getList();
                        if (null != list) {
                            // size is taken before any merge, so the more-on-cloud flag below
                            // reflects the server page alone.
                            int size = list.size();
                            // Every returned activity goes into the container's general list
                            // whatever the scope.
                            container.addActivityList(list);
                            if ("babyLiked".equals(scope)) {
                                // favorItems is one list for the whole manager, not one per bid. A
                                // refresh empties it, and paging keeps appending to it.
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
                                    // Local rows are merged in only for the first range (left and
                                    // right both 0).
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
                // direct is 1 for descending and 0 for ascending.
                extData.putInt("direct", desc ? 1 : 0);
                extData.putBoolean("refresh", refresh);
            }
        };

        CacheRequestInterceptor requestInterceptor = new CacheRequestInterceptor() {
            @Override
            public Response2 intercept(Request2 request) throws Exception {
                if (!BTNetWorkUtils.networkIsAvailable(BTEngine.singleton().getContext())) {
                    List<Activity> list = null;
                    if ("babyLiked".equals(scope)) {
                        // Offline favorites are paged by todayEnd only. Each one is resolved
                        // through findActivity, and items with no matching activity are dropped.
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
                    // An empty offline result falls through to the normal request path rather than
                    // returning an empty reply.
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
        List<Activity> list = ActivityDao.Instance().queryActivityAlbumList(bid, before, after, true, number, mediaType);
        // Only lists of two or more rows are sorted and pushed to the container. A single row is
        // returned but not posted.
        if (list != null && list.size() > 1) {
            Collections.sort(list, activityTimeComparator);
            postActivityList(bid, list);
        }
        return list;
    }

    private void postActivityList(final long bid, final List<Activity> list) {
        // Posted through MyApplication.mHandler, so the container update runs on that handler's
        // thread rather than the caller's.
        MyApplication.mHandler.post(new Runnable() {
            @Override
            public void run() {
                ActivityContainer container = getActivityContainer(bid);
                container.addActivityList(list);
            }
        });
    }

    public ArrayList<Activity> getLocalActivityList() {
        return ActivityDao.Instance().queryLocalActivityList();
    }

    // 7: photo and video, 1: photo only, 2: video only
    private int getSyncFlag(boolean containPurePhoto, boolean containVideo) {
        // With neither flag set this still returns 2.
        if (containPurePhoto && containVideo) {
            return 7;
        } else if (containPurePhoto) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Only positive ids count as local. Zero and negative ids do not.
     */
    public static boolean isLocal(int activeId) {
        if (activeId > 0) {
            return true;
        } else {
            return false;
        }
    }
}
