package com.dw.btime.engine;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.collection.ArrayMap;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.BaseMgr;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.activity.ActivityListRes;
import com.dw.btime.dto.activity.ActivityViewRange;
import com.dw.btime.dto.activity.ActivityViewRangeListRes;
import com.dw.btime.dto.activity.CommentRes;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.engine.dao.ActivityDao;
import com.dw.btime.engine.dao.ActivityPrivacyDao;
import com.dw.btime.engine.dao.FavorFileDao;
import com.dw.btime.engine.dao.RefreshTimeDao;
import com.dw.btime.engine.net.CacheRequestInterceptor;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.DateUtils;
import com.dw.btime.util.Utils;
import com.dw.cloudcommand.Request2;
import com.dw.cloudcommand.Response2;
import com.dw.core.utils.ArrayUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mmkv.MMKV;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActivityMgr extends BaseMgr {
    private static long currentBid;
    private static MMKV activityIdStore;
    private static MMKV mmkvStore;
    private static final Object lock = new Object();
    private List<FavorFileDao.FavorItem> favorItems;
    private Thread workerThread;
    private ArrayMap<String, List<ActivityViewRange>> viewRangeCache;
    private ArrayList<ActivityContainer> containers;
    private IActivityUploader uploader;

    /**
     * Requests one page of 20 activities from /acti/get and returns the request id from
     * runGetHttps. When isFetchLatest is false it continues from the oldest cached activity; if
     * nothing is cached it falls back to a full refresh. In onResponse the database is written,
     * and in afterResponse the in-memory container and the result bundle are updated.
     */
    private int fetchActivityList(final long bid, final String scope, final int year, final int month,
            boolean isFetchLatest, final int type) {

        HashMap<String, Object> params = new HashMap<>();
        params.put("scope", scope);
        params.put("bid", bid);
        params.put("count", 20);
        if (type == 8) {
            params.put("onlyText", true);
        }
        Long startTime = null;
        Long endTime = null;
        // This exact year/month pair uses the month bounds for (0, 0) instead of its own values,
        // so both branches always set start and end.
        if (year == 300012 && month == 29) {
            endTime = DateUtils.getMonthEndTimeForLong(0, 0);
            startTime = DateUtils.getMonthStartTimeForLong(0, 0);
        } else {
            endTime = DateUtils.getMonthEndTimeForLong(year, month);
            startTime = DateUtils.getMonthStartTimeForLong(year, month);

        }
        // To load older items, the end of the window is set to 1 ms before the last cached
        // activity. For example, if the oldest cached item is at 1000, the request uses end=999,
        // so that item is not returned again.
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
            // An empty or missing cache cannot give a paging anchor. The call becomes a refresh
            // instead, and that changes both the refresh-time bookkeeping and the clearing in
            // afterResponse.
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
        // Media flags are left out for firsttime and for type 7. Otherwise each bit maps to one
        // flag: 1 is photo, 2 is video, 4 is audio. For example, type 3 sends hasPhoto=true,
        // hasVideo=true, hasAudio=false. Type 8 also sends onlyText, and all three flags are
        // false.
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
        
        // These values are copied into finals so the listener and interceptor see the values as
        // they were when the request was built. isFetchLatest may already have been switched on
        // above.
        final boolean refresh = isFetchLatest;
        final long finalParentEndTimeForLong = parentEndTime;
        final long finalParentStartTimeForLong = parentStartTime;
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int responseId, int rc, Object data) {
                checkActivityLocalState(bid);
                if (rc == 0) {

                    // Refresh times are recorded only for a refreshing fetch. A paging fetch never
                    // moves them.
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

                    try {
                        long startTime = finalParentStartTimeForLong;
                        // With a full page of 20, the stored range is narrowed to start at the
                        // last returned activity, so the DAO covers only what the server actually
                        // sent. A shorter page keeps the original start of the window. For
                        // example, with 20 items and the last at 5000, the range stored is 5000 to
                        // end.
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
                            // A page shorter than 20, or no list at all, means the cloud has
                            // nothing more for this scope.
                            over = activities.size() < 20;
                        }
                        container.setMoreFirstTimeOnCloudFlag(!over);
                        container.addFirstTimeList(activities);
                    } else if ("babyLiked".equals(scope)) {
                        // A refresh starts the favourite list over. Paging appends to it and
                        // creates it only if it does not exist yet.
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
                        if (refresh) {
                            container.cleanActivity(year, month, type);
                            // Local activities are merged only for the year 0 / month 0 list, and
                            // only on refresh.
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
                // The bundle is filled whatever rc is, so listeners always get the request's keys.
                bundle.putLong("bid", bid);
                bundle.putBoolean("refresh", refresh);
                bundle.putInt("year", year);
                bundle.putInt("month", month);
                bundle.putInt("count", 20);

            }
        };
        CacheRequestInterceptor interceptor = new CacheRequestInterceptor() {
            @Override
            public Response2 intercept(Request2 request) throws Exception {
                // When offline and not refreshing, the request is answered from the database using
                // the same request parameters. It is wrapped as rc 0 with HTTP 200. A null query
                // result falls through to the default interceptor.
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
        if (!BTNetWorkUtils.networkIsAvailable(BTEngine.singleton().getContext())) {
            AliAnalytics.logTimeLineV3(Utils.getTopActPageName(), "timeline_offline_1", null, null);
        }
        return (mRPCClient.runGetHttps("/acti/get", params,
                ActivityListRes.class, listener, interceptor));
    }

    /**
     * Marks activities with local upload states. Ids from the last run get -1 and ids from the
     * last upload get -2. The second pass runs after the first, so an id in both lists ends as -2.
     * Each id marks only the first matching activity. A null list is left untouched.
     */
    private void markLocalUploadState(List<Activity> list, long bid) {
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

    /**
     * Builds favourite entries for the liked items of type 0 or 1. It returns null when the
     * activity has no likeItems, when none match, or when likeItems cannot be parsed, because
     * favorIds then stays null. A missing actid, bid or time is stored as 0.
     */
    public List<FavorFileDao.FavorItem> convertActivityToFavorItem(Activity activity) {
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
            // A parse failure is caught so a bad likeItems value only means no favourites for this
            // activity.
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

    /**
     * Null entries are skipped, and each stored Long is unboxed and compared by value. A null or
     * empty list always gives false.
     */
    private boolean containsItemId(List<Long> favorIds, long itemId) {
        if (favorIds != null && !favorIds.isEmpty()) {
            for (int i = 0; i < favorIds.size(); i++) {
                if (favorIds.get(i) != null && favorIds.get(i) == itemId) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Likes one item. On success the database row is updated, or inserted if no row was updated.
     * The in-memory list is then changed in afterResponse.
     */
    public void addFavorFiles(long bid, long actid, long itemid, long date) {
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

                        // Inserts before the first item with an older actiTime, so a list in
                        // newest-first order stays that way. For example, with times [300, 200,
                        // 100], date 250 goes in at index 1. If no item is older, it is appended.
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
                        // An entry that already exists only has its time refreshed, so it keeps
                        // its place in the list.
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

    /**
     * Unlikes one item. It removes the database row and the in-memory favourite, then drops the id
     * from the cached activity's likeItems JSON.
     */
    public void deleteFavorFiles(long bid, long actid, long itemid) {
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

                        // Only the first matching id is removed. The activity is rewritten only if
                        // something was actually removed, so a parse failure or an absent id
                        // leaves it unchanged.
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

    /**
     * Loads view ranges for a bid and returns the request id. On success, the server list plus
     * defaults replaces what is stored. On failure, defaults are seeded only when nothing is
     * stored for this bid and uid.
     */
    public int requestActivityViewRanges(long bid, long uid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bid", bid);
        CloudCommand.OnResponseListener l = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int responseId, int rc, Object data) {
                if (rc == 0) {
                    // deleteAll clears every stored range before the insert, not only this bid's.
                    // If the response body is null, the table is left empty.
                    ActivityPrivacyDao.Instance().deleteAll();
                    ActivityViewRangeListRes res = (ActivityViewRangeListRes) data;
                    if (res != null) {
                        List<ActivityViewRange> records = withDefaultRanges(res.getViewRangeList(), bid, uid);
                        ActivityPrivacyDao.Instance().insertList(records);
                    }
                } else {
                    List<ActivityViewRange> records = ActivityPrivacyDao.Instance().queryRanges(bid, uid);
                    if (records == null || records.isEmpty()) {
                        records = withDefaultRanges(new ArrayList<ActivityViewRange>(), bid, uid);
                        ActivityPrivacyDao.Instance().insertList(records);
                    }
                }
            }

            @Override
            public void afterResponse(int responseId, int rc, Object data, Bundle bundle) {
                if (rc == 0) {

                    ActivityViewRangeListRes res = (ActivityViewRangeListRes) data;
                    if (res != null) {
                        if (viewRangeCache == null) {
                            viewRangeCache = new ArrayMap<>();
                        }
                        String key = createRangeKey(uid, bid);
                        // The cache entry under createRangeKey(uid, bid) is replaced whole by the
                        // server list with defaults added.
                        viewRangeCache.remove(key);
                        List<ActivityViewRange> records = withDefaultRanges(res.getViewRangeList(), bid, uid);
                        viewRangeCache.put(key, records);

                    }
                } else {

                    // On failure, the cache gets defaults only when getActivityViewRanges has none
                    // for this pair.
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
        int ret = mRPCClient.runGetHttps("/acti/view/range/get", params, ActivityViewRangeListRes.class, l, null);
        return ret;
    }

    /**
     * Deletes one view range by id. The database row is removed in onResponse and the cached entry
     * in afterResponse. The bundle reports the id under "item_id" whatever rc is.
     */
    public int requestDeleteActivityViewRange(final long bid, final long uid, final long id) {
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

}
