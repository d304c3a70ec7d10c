package com.dw.btime.engine;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import androidx.collection.LongSparseArray;

import com.dw.ad.utils.AdBannerMgr;
import com.dw.btime.R;
import com.dw.btime.base_library.helper.BTExecutorService;
import com.dw.btime.config.BaseMgr;
import com.dw.btime.config.helper.DWApiCacheConfig;
import com.dw.btime.config.utils.BTDeviceInfoUtils;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityBatchAddTagParam;
import com.dw.btime.dto.activity.ActivityListRes;
import com.dw.btime.dto.activity.ActivityTag;
import com.dw.btime.dto.activity.ActivityTagQueryParam;
import com.dw.btime.dto.activity.ActivityWorkRecommendRes;
import com.dw.btime.dto.activity.TagActivityListRes;
import com.dw.btime.dto.activity.TagData;
import com.dw.btime.dto.activity.TagDataListRes;
import com.dw.btime.dto.activity.TagListRes;
import com.dw.btime.dto.activity.WorkActivityListRes;
import com.dw.btime.dto.ad.AdBanner;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.device.DeviceInfo;
import com.dw.btime.dto.timelinetip.TimelineMenuCornerMark;
import com.dw.btime.dto.timelinetip.TimelineMenuInfoListRes;
import com.dw.btime.engine.dao.ActivityDao;
import com.dw.btime.engine.dao.ActivityTagDao;
import com.dw.btime.engine.dao.TagDataV1Dao;
import com.dw.core.utils.ArrayUtils;
import com.dw.uc.mgr.UserDataMgr;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActivityMgr extends BaseMgr {
    private static long lastTimestamp;
    /**
     * 作品相关
     **/
    private LongSparseArray<TagListRes> tagListCache;
    /**
     * Keyed by bid; replaced only by refresh responses of requestFTTagList.
     */
    private LongSparseArray<List<ActivityTag>> activityTagCache;
    /**
     * 上传是否提示过
     **/
    private Boolean activityUploadTip = null;
    private Boolean activityMultUpload = null;
    private Context context;
    private ArrayList<ActivityContainer> containers;
    private IActivityUploader activityUploader;


    /**
     * ************************时间界面 start**************************
     **/

    public int requestTimelineCalenderResultList(long bid, long start, long end, int direct, boolean refresh) {
        HashMap<String, Object> options = new HashMap<>();
        // Page size for each request.
        options.put("count", 20);
        options.put("bid", bid);
        // A zero or negative bound is left out of the query instead of being sent.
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

                // These values are put into afterParam whatever the error code, so receivers can
                // match a failed response to its bid, direction and refresh state.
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
        // Local tags are scoped to both the bid and the current user.
        long uid = UserDataMgr.getInstance().getUID();
        return TagDataV1Dao.Instance().queryList(bid, uid);
    }

    public void saveLocalTagList(final List<TagData> list, final long bid) {
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                // This runs on the executor, so the uid is read when the task runs. A null or
                // empty list does nothing, and tags without a name are skipped.
                if (list != null && !list.isEmpty()) {
                    long uid = UserDataMgr.getInstance().getUID();
                    for (TagData tagData : list) {
                        if (TextUtils.isEmpty(tagData.getName())) {
                            continue;
                        }
                        // Update first and insert only when no row matched, so saving the same tag
                        // twice still leaves a single row.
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
        return new CloudCommand.OnResponseListener() {
            // Filled by onResponse only for a refreshed default-tag page with items, and read by
            // afterResponse for the merge; otherwise it stays null and null is what gets merged.
            List<Activity> activityList = null;

            @Override
            public void onResponse(int arg0, int arg1, Object arg2) {
                // Only the default works tag (the str_add_new_works text) touches the database. If
                // that string failed to load, defaultName is empty and matches only an empty
                // tagName; a null tagName never matches.
                if (arg1 == 0 && defaultName.equals(tagName)) {
                    List<Activity> list = null;
                    if (arg2 instanceof TagActivityListRes) {
                        list = ((TagActivityListRes) arg2).getList();
                    } else if (arg2 instanceof WorkActivityListRes) {
                        list = ((WorkActivityListRes) arg2).getList();
                    }
                    if (ArrayUtils.isNotEmpty(list)) {
                        // The server list is taken as newest first: the last item gives the start
                        // of the range and the first item its end. For example, times 300, 200,
                        // 100 give since_time 100 and end_time 300.
                        long since_time = list.get(list.size() - 1).getActiTime().getTime();
                        long end_time = list.get(0).getActiTime().getTime();
                        ActivityDao.Instance().replaceWorkList(bid, list, since_time, end_time);
                        if (refresh) {
                            activityList = ActivityDao.Instance().queryActivityList(bid, false, 7, null);
                        }
                    } else {
                        // An empty default-tag page means no works remain, so the works tag is
                        // stripped from every stored work; only rows for which removeWorksTag
                        // returns true are written back.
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
                    if (ArrayUtils.isNotEmpty(list)) {
                        ac.addActivityList(list);
                        if (defaultName.equals(tagName)) {
                            // On refresh the in-memory works list is rebuilt from this page merged
                            // with the up to 7 local activities read in onResponse. Other pages
                            // are appended.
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
                // Set even on error, so receivers always know whether the request was a refresh.
                arg3.putBoolean("refresh", refresh);

            }
        };
    }


    public int requestTagActivityList(String cursor, long bid, long tagId, final String tagName, final boolean refresh) {
        ActivityTagQueryParam param = new ActivityTagQueryParam();
        param.setBid(bid);
        param.setCursor(cursor);
        // tagId is sent only when positive; otherwise only the tag name is sent.
        if (tagId > 0) {
            param.setTagId(tagId);
        }
        param.setTagName(tagName);
        String defaultName;
        try {
            // Falls back to an empty name when the resource can't be read, which turns off the
            // default-tag handling for any non-empty tag name.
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
        // Returns null both before the first refresh response and after clearTagTypeList.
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
        HashMap<String, Object> map = new HashMap<>();
        map.put("bid", bid);
        map.put("cursor", cursor);
        map.put("size", 20);
        CloudCommand.OnResponseListener l = new CloudCommand.OnResponseListener() {

            @Override
            public void afterResponse(int arg0, int arg1, Object arg2, Bundle arg3) {
                if (arg1 == 0) {
                    TagListRes res = (TagListRes) arg2;
                    // Only refresh responses are cached, so loading later pages keeps the first
                    // page in tagListCache.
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
        if (activityTagCache == null) {
            activityTagCache = new LongSparseArray<>();
        }
        List<ActivityTag> list = activityTagCache.get(bId);
        if (list == null) {
            // A null result from the DAO is not cached, so the next call queries the database
            // again. An empty list is cached.
            list = ActivityTagDao.Instance().queryList(bId);
            if (list != null) {
                activityTagCache.put(bId, list);
            }
        }
        return list;
    }

    /**
     * With refresh set, this response replaces the stored tags, cursor, load-more flag and
     * first-time list for the bid. doRefresh is only handed back in the bundle.
     */
    public int requestFTTagList(final long bid, String cursor, final boolean refresh, final boolean doRefresh) {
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
                        // On refresh the first-time list is rebuilt from this page merged with up
                        // to 7 local activities. Other pages are appended.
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
                            // Dropping the entry makes getActivityTagList fall back to the
                            // database, where a refresh with no tags also leaves none.
                            activityTagCache.remove(bid);
                        }
                        SpMgr spMgr = BTEngine.singleton().getSpMgr();
                        // An empty cursor removes the stored cursor. A missing loadMore is stored
                        // as false.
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
                if (arg1 == 0) {
                    List<Activity> list = null;
                    List<ActivityTag> tagList = null;

                    TagActivityListRes res = (TagActivityListRes) arg2;
                    if (res != null) {
                        list = res.getList();
                        tagList = res.getTags();
                    }
                    if (refresh) {
                        // A refresh deletes all stored tags for the bid first, so an empty tag
                        // list leaves none.
                        ActivityTagDao.Instance().delete(bid);
                        if (tagList != null && !tagList.isEmpty()) {
                            ActivityTagDao.Instance().insertList(bid, tagList);
                        }
                    }
                    if (list != null && !list.isEmpty()) {
                        // A failure here skips storing the first-time page but does not undo the
                        // tag update above.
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
        AdBanner adBanner = AdBannerMgr.getInstance().getAddActAdCache(actBannerType);
        boolean isCacheExpired = DWApiCacheConfig.isCacheExpired("/timeline/menu/info/list/get", actBannerType, 1);
        // A fresh cached banner is delivered synchronously, and 0 is returned instead of a request
        // id.
        if (adBanner != null && !isCacheExpired) {
            if (callBack != null) {
                callBack.OnAddActAdBannerGet(adBanner);
            }
            return 0;
        }

        return BTEngine.singleton().getActivityMgr().requestTimelineMenuInfoList(actBannerType, new AdBannerMgr.OnGetActAdResultCallBack() {
            @Override
            public void onGetActAdBannerResult(int resultCode, List<AdBanner> list) {
                // Only these two codes record a request timestamp for the cache expiry check.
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

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("adType", adType);
        DeviceInfo deviceInfo = BTDeviceInfoUtils.getDeviceInfo(context.getApplicationContext());

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int sn, int errCode, Object res) {
                SpMgr spMgr = BTEngine.singleton().getSpMgr();
                if (errCode == 0) {
                    // The stored corner map is cleared on every success before it is rebuilt, so a
                    // response with no list leaves it null; a type repeated in the list keeps its
                    // last mark.
                    spMgr.setTimelineMenuCornerMap(null);
                    TimelineMenuInfoListRes infoListRes = (TimelineMenuInfoListRes) res;
                    if (infoListRes != null && infoListRes.getList() != null) {
                        HashMap<Integer, TimelineMenuCornerMark> map = new HashMap<>();
                        for (TimelineMenuCornerMark mark : infoListRes.getList()) {
                            map.put(mark.getType(), mark);
                        }
                        spMgr.setTimelineMenuCornerMap(map);
                    }
                    // A successful response without a banner list calls neither callback, so a
                    // caller of getAddActAd gets no banner callback at all in that case.
                    if (infoListRes != null && infoListRes.getAdBannerList() != null) {
                        if (callBack != null) {
                            // The first argument is the requested adType, not a server result
                            // code, so the 1220 and 1221 checks in getAddActAd compare against the
                            // banner type.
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
        this.activityUploadTip = activityUploadTip;
        // The one-time tip mark is stored only when the value is true; the state itself is stored
        // either way.
        if (activityUploadTip) {
            BTEngine.singleton().getSpMgr().setActivityUploadTip();
        }
        BTEngine.singleton().getSpMgr().setActivityUploadTipState(this.activityUploadTip);
    }

    public boolean isShowActivityUploadTip() {
        // Null means not loaded yet. The stored state is read once and then kept in memory.
        if (activityUploadTip == null) {
            activityUploadTip = BTEngine.singleton().getSpMgr().isActivityUploadTipState();
        }
        return activityUploadTip;
    }

    public boolean isShowActivityMultUpload() {
        if (activityMultUpload == null) {
            // Reads the count-named preference as the multi-upload flag and caches it the same way
            // as the upload tip.
            activityMultUpload = BTEngine.singleton().getSpMgr().isActivityUploadTipCount();
        }
        return activityMultUpload;
    }

    public void setShowActivityMultUpload(boolean show) {
        this.activityMultUpload = show;
        BTEngine.singleton().getSpMgr().setActivityUploadTipCount(show);
    }

}
