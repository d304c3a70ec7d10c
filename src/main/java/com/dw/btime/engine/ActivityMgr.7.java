package com.dw.btime.engine;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.collection.ArrayMap;
import com.dw.btime.R;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.BaseMgr;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.activity.ActivityListRes;
import com.dw.btime.dto.activity.ActivitySearchRes;
import com.dw.btime.dto.activity.ActivityStatis;
import com.dw.btime.dto.activity.ActivityViewRange;
import com.dw.btime.dto.activity.ActivityViewRangeRes;
import com.dw.btime.dto.activity.FirstTimeData;
import com.dw.btime.dto.activity.TagData;
import com.dw.btime.dto.commons.SearchKey;
import com.dw.btime.engine.dao.ActivityDao;
import com.dw.btime.engine.dao.ActivityPrivacyDao;
import com.dw.btime.engine.dao.FavorFileDao;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.Utils;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.V;
import com.google.gson.reflect.TypeToken;
import com.tencent.mmkv.MMKV;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ActivityMgr extends BaseMgr {
    private static long currentBid;
    private static MMKV activityMmkv;
    private static MMKV activityIdStore;
    private static final Object lock = new Object();
    private List<FavorFileDao.FavorItem> favorItems;
    private Thread workerThread;
    private ArrayMap<String, List<ActivityViewRange>> viewRangeCache;
    private Context context;
    private ArrayList<ActivityContainer> containers;
    private IActivityUploader uploader;

    public int requestUpdateActivityViewRange(final ActivityViewRange viewRange) {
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
                        // The old range is read before replaceViewRange(s) below. Reading it
                        // afterwards would compare the response with itself, and neither flag
                        // would ever be set.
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
                        // The name counts as changed only when the server returns a non-empty name
                        // that differs from the cached one. An empty new name never sets the flag.
                        if (!TextUtils.isEmpty(nn) && !nn.equals(on)) {
                            name = true;
                        }

                        if (ArrayUtils.isEmpty(olong)) {
                            if (ArrayUtils.isNotEmpty(nlong))
                                ids = true;
                        } else {
                            if (ArrayUtils.isEmpty(nlong) || olong.size() != nlong.size())
                                ids = true;
                            else {
                                // Both lists are sorted in place, so membership is compared
                                // regardless of order. For example, old [3, 1] and new [1, 3]
                                // leave ids false. The sort reorders the lists held by the cached
                                // range and the response range.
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
                        replaceViewRange(s);
                    }
                }
                // The bid and item_id keys are present only when the server returned a range. The
                // name and ids flags are always written and stay false on failure.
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
                        // With cancelVisible set, only the visibility flag for the returned bid is
                        // cleared. Nothing is written to the privacy table, and afterResponse
                        // skips addViewRange, so the bundle gets no bid or item_id.
                        if (cancelVisible) {
                            if (arr.getBid() != null) {
                                BTEngine.singleton().getConfig().removeActVisibleByBID(arr.getBid());
                            }
                        } else {
                            long bid = viewRange.getBid() != null ? viewRange.getBid() : 0;
                            long uid = viewRange.getUid() != null ? viewRange.getUid() : 0;
                            // The existing -1002 selection entry for this bid and uid is deleted
                            // and then inserted again after the new range. This way the selection
                            // entry is always written after the newest custom range. A null bid or
                            // uid on the request is stored as 0.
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
        // The -1001 range lists only the current user's UID, while -1000 and -1002 have empty UID
        // lists.
        uids.add(BTEngine.singleton().getUserMgr().getUID());
        ActivityViewRange r = new ActivityViewRange();
        r.setId(-1001L);
        r.setBid(bid);
        r.setUid(uid);
        r.setUidList(uids);
        r.setName(context.getResources().getString(R.string.str_add_new_privacy_privacy));
        // Each built-in range is inserted at index 0, so the later insert comes first. Custom
        // ranges [A, B] become [-1000, -1001, A, B, -1002].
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
        if (event != null) {
            Integer local = event.getLocal();
            // A positive local value marks the activity as local. A null or zero value means it is
            // not local.
            if (local != null && local > 0) {
                return true;
            }
        }
        return false;
    }

    public static boolean isEdit(Activity event) {
        if (event != null) {
            Integer isEdit = event.getIsEdit();
            // This returns true only when the field is exactly 0. A null field or a null event
            // gives false.
            if (isEdit != null && isEdit == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The item must not be null. Unlike the Activity overload, there is no null check here.
     */
    public static boolean isLocal(ActivityItem item) {
        Integer local = item.getLocal();
        return local != null && local > 0;
    }

    public static boolean isFirstTime(Activity event) {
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
                // Only items of type 7 are parsed as FirstTimeData. A match depends on the
                // description starting with the localized resource text, so the result follows the
                // current resource language.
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
                // Only items of type 9 are parsed as TagData. The tag name must start with the
                // localized works text.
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
            // The search runs from the end of the list. Only the first matching works tag found
            // this way is removed, and then the method returns true.
            for (int i = items.size() - 1; i > 0; i--) {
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
        return getContainer(babyId);
    }

    public boolean isFavor(long bid, long actId, long itemId) {
        // The favourites are loaded from FavorFileDao only once. After that, this in-memory list
        // is the source, and removeFavorItem edits only this list.
        if (favorItems == null) {
            favorItems = FavorFileDao.Instance().queryAllItems();
        }
        FavorFileDao.FavorItem item = findFavorItem(favorItems, bid, actId, itemId);
        return item != null;
    }

    private List<FavorFileDao.FavorItem> getFavorItems(long bid) {
        List<FavorFileDao.FavorItem> ret = null;
        if (favorItems != null) {
            for (int i = 0; i < favorItems.size(); i++) {
                FavorFileDao.FavorItem item = favorItems.get(i);
                if (item != null && item.bid == bid) {
                    if (ret == null) {
                        ret = new ArrayList<>();
                    }
                    // At most one entry is kept per activity, and the first one found for an actId
                    // wins. The method returns null rather than an empty list when the bid has no
                    // favourites.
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

    /**
     * This method reads only the in-memory list and does not load it first. It returns null when
     * nothing matches or when the list was never loaded.
     */
    public List<Long> getLikeIds(long bid, long actId) {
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
            // When no favourites are held in memory, the activity's likeItems JSON list of item
            // ids is used instead. A match also requires the item to still exist in the activity.
            // The FavorItem built here is not added to favorItems. A parse failure leaves
            // likeLongs null, which gives no match.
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
        ActivityDao.Instance().deleteAllCloudActivity(bid);
        if (containers != null) {
            for (int i = 0; i < containers.size(); i++) {
                ActivityContainer container = containers.get(i);
                if (container != null && container.getBid() != null
                        && container.getBid() == bid) {
                    container.cleanAll();
                    try {
                        // The loop breaks right after the removal, so the index shift caused by
                        // remove(i) never affects iteration. Only the first container with this
                        // bid is cleared and dropped.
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
        int photoNum = 0;
        int tmpDate_year = -1;
        int tmpDate_month = -1;
        List<ActivityStatis> statisList = getMediaStatisList(bid, true,
                false);
        if (statisList != null) {
            for (ActivityStatis statis : statisList) {
                if (statis == null)
                    continue;
                // Only the first statistics entry whose year is not 3000 sets the cutoff year and
                // month. Every non-null entry after that still adds its photo count. If there are
                // no statistics, the cutoff stays at -1, so every cached activity is counted.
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
        List<Activity> listCacheTmp = getActivityList(bid, 0, 0);
        for (Activity act : listCacheTmp) {
            if (act == null) {
                continue;
            }
            // The activity month is shifted down by one before it is compared with the statistics
            // month.
            int act_month = BTDateUtils.getMonth(act.getActiTime()) - 1;
            int act_year = BTDateUtils.getYear(act.getActiTime());
            // A cached activity counts only if it is strictly after the cutoff month. An activity
            // in the same year and month as the cutoff is not added.
            if (act_year > tmpDate_year || (act_year == tmpDate_year && act_month > tmpDate_month)) {
                photoNum += Utils.getActiItemCount(act.getItemList(), 0);
            } else {
                // The loop stops at the first activity that is not newer than the cutoff. This
                // relies on the cached list being ordered newest first.
                break;
            }
        }
        return photoNum;
    }

    public void removeActivitiesInCache(long bid) {
        ActivityContainer container = removeContainer(bid);
        // The container is cleared only if one was registered for this bid.
        if (container != null) {
            container.cleanAll();
        }
    }

    public void removeActivitiesInDbAndCancelUpload(long bid) {
        try {
            // Each local activity is passed to the uploader before its rows are deleted. A failure
            // while querying or notifying is logged, and the deletion below still runs.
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
        HashMap<String, Object> params = new HashMap<>();
        params.put("bid", babyId);
        params.put("start", minTime);
        params.put("end", maxTime);
        // Pages are 25 activities. The listener neither stores the result nor adds anything to the
        // bundle.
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
        // The start parameter is sent only when it is positive, so the first page omits it. The
        // keyword goes in the request body and is left unset when empty.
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
                        // On refresh, the previous search results are cleared whenever the
                        // response is non-null, even if its list is null.
                        if (refresh) {
                            container.removeSearchList();
                        }
                        if (activities != null) {
                            container.addSearchList(activities);
                        }
                    }
                }
                // The bid and refresh keys are put in the bundle whether or not the request
                // succeeded.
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
                // The isFirst value is reported back under the refresh key. The response itself is
                // not stored here.
                bundle.putBoolean("refresh", isFirst);
            }
        };
        return mRPCClient.runGetHttps("/acti/search/date/list", params,
                ActivitySearchRes.class, listener, null);
    }
}
