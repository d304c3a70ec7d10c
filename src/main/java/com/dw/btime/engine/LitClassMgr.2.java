package com.dw.btime.engine;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.config.BaseMgr;
import com.dw.btime.dto.litclass.Activity;
import com.dw.btime.dto.litclass.ActivityItem;
import com.dw.btime.dto.litclass.ActivityStatis;
import com.dw.btime.dto.litclass.ActivityStatisListRes;
import com.dw.btime.dto.litclass.HomeWorkRemarkData;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.dto.litclass.NoticeReceiveInfo;
import com.dw.btime.dto.litclass.Parent;
import com.dw.btime.dto.litclass.Student;
import com.dw.btime.dto.litclass.Teacher;
import com.dw.btime.engine.dao.LitActivityStatDao;
import com.dw.btime.engine.dao.LitClassActivityDao;
import com.dw.btime.engine.dao.LitClassMediaStatisDao;
import com.dw.btime.engine.dao.LitClassRefreshTimeDao;
import com.dw.btime.engine.dao.LitFavorFileDao;
import com.dw.btime.litclass.LitClassUtils;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.DateUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.core.utils.ArrayUtils;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class LitClassMgr extends BaseMgr {

    private static final int LOAD_COUNT                 = 20;
    private static final int LOAD_ACTIVITY_COUNT        = 3;
    private static final String LOAD_COUNT_STR          = Integer.toString(LOAD_COUNT);
    /**
     * 12 hours in milliseconds (43,200,000), which fits in an int.
     */
    private static final int REFRESH_EXPIRE_TIME        = 12 * 60 * 60 * 1000;

    private Context context;
    private List<LitClass> litClassList;
    private HashMap<Long, List<Teacher>> teacherMap;
    private HashMap<Long, List<Student>> studentMap;
    private HashMap<Long, List<Parent>> parentMap;
    private HashMap<String, List<NoticeReceiveInfo>> noticeReceiveInfoMap;
    private HashMap<Long, HomeWorkRemarkData> homeWorkRemarkMap;
    private LitClassActivityUploader activityUploader;
    private List<LitFavorFileDao.LitFavorItem> favorItems;

    public boolean needRefreshMediaStatis(long cid) {
        return isRefreshExpired(LitClassRefreshTimeDao.Instance().queryMediaStatisRefreshTime(cid));
    }

    public void updateMediaStatis(ActivityStatis activityStatis) {
        // The same statis is written under the three type keys 7, 1 and 2.
        LitClassMediaStatisDao.Instance().update(7, activityStatis);
        LitClassMediaStatisDao.Instance().update(1, activityStatis);
        LitClassMediaStatisDao.Instance().update(2, activityStatis);
    }

    public boolean hasMoreMediaStatisOnCloud(long cid) {
        LitClassActContainer c = getOrCreateActContainer(cid);
        return c.hasMoreMediaStatisOnCloudFlag();
    }

    private int loadMediaStatisFromCloud(final long cid, final boolean hasPhoto, final boolean hasVideo,
                                         boolean loadMore, boolean refresh) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("cid", cid);
        params.put("count", LOAD_COUNT);
        params.put("hasPhoto", hasPhoto);
        params.put("hasVideo", hasVideo);
        params.put("hasAudio", false);
        int year, month;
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
                    // For example, 202401 gives year 2024 and month 1, which wraps to December
                    // 2023. 202405 gives 2024 and then April.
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
        // year and month are sent only when continuing from a loaded month. A refresh asks for the
        // newest data.
        if (year > 0 && month > 0) {
            params.put("year", year);
            params.put("month", month);
        }
        // The listener needs these as final copies. refresh may have been forced to true above.
        final boolean isRefresh = refresh;
        final int reqYear = year;
        final int reqMonth = month;
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int ret, Object data) {
                if (ret == 0) {
                    List<ActivityStatis> statisList = ((ActivityStatisListRes) data).getList();
                    int statisType = LitClassUtils.getActStatisType(hasPhoto, hasVideo);
                    try {
                        // Only a refresh persists rows and the refresh time. Load-more pages are
                        // kept in the in-memory container only.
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
                                // These three rows are prepended to the list. Each one goes in at
                                // index 0, so after all three the head order is photo (30001231,
                                // -1), video (30001230, -2), like (30001229, -3). Each row carries
                                // only the single latest activity.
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
                            // The rows of this statis type are deleted before the new list is
                            // inserted, so the stored list holds only the latest refresh.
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
                if (ret == 0) {
                    LitClassActContainer c = getOrCreateActContainer(cid);
                    List<ActivityStatis> statisList = ((ActivityStatisListRes) data).getList();
                    if (isRefresh) {
                        c.cleanMediaStatis();
                    }
                    // Exactly one full page (20 rows) or more marks the list as possibly
                    // continuing. A shorter or null page ends paging.
                    c.setMoreMediaStatisOnCloudFlag(statisList != null && statisList.size() >= LOAD_COUNT);

                    int statisType = LitClassUtils.getActStatisType(hasPhoto, hasVideo);
                    // The page is appended after the already cached entries of this type. On
                    // refresh the container was just cleaned, so the page starts a new list.
                    List<ActivityStatis> tmp = c.getMediaStatisList(statisType);
                    if (tmp == null) {
                        tmp = new ArrayList<ActivityStatis>();
                    }
                    if (statisList != null) {
                        tmp.addAll(statisList);
                    }
                    c.addMediaStatisList(statisType, tmp);
                }
                // The request keys go into extData on failure as well, so receivers can match
                // every result to its request.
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

    public List<Activity> getActivityList(long cid, int year, int month, int status) {
        LitClassActContainer c = getOrCreateActContainer(cid);
        List<Activity> actList = c.getActivityList(year, month, status);
        if (actList == null) {
            // Year 0 and month 0 mean the newest list. It merges up to LOAD_COUNT rows from the
            // first query with all rows from the second.
            if (year == 0 && month == 0) {
                List<Activity> local = LitClassActivityDao.Instance()
                        .queryActivityList(cid, true, status, LOAD_COUNT_STR);
                List<Activity> old = LitClassActivityDao.Instance()
                        .queryActivityList(cid, false, status, null);
                actList = LitClassUtils.mergeActivityList(local, old, false, false);
            } else {
                Long endTime, startTime;
                // The pair 300012/29 is the date 30001229 split as yyyyMM (30001229 / 100 =
                // 300012, remainder 29), so that key is read with no time bounds instead of a
                // month range.
                if (year == 300012 && month == 29) {
                    endTime = startTime = null;
                } else {
                    endTime = DateUtils.getMonthEndTimeForLong(year, month);
                    startTime = DateUtils.getMonthStartTimeForLong(year, month);
                }
                actList = LitClassActivityDao.Instance().queryActivityList(
                        cid, startTime, endTime, status, LOAD_COUNT_STR);
            }
            // Empty results are not cached, so the next call reads the database again.
            if (actList != null && actList.size() > 0) {
                c.addActivityList(year, month, status, actList);
                // The more flag uses LOAD_ACTIVITY_COUNT, so any list of 3 or more rows reports
                // more on the cloud.
                c.setMoreActivityOnCloudFlag(year, month, status, actList.size() >= LOAD_ACTIVITY_COUNT);
            }
        }
        return actList;
    }

    public int requestEditLocalActivity(long cid, long actId) {
        // The cached copy is marked state 6 only when the uploader accepts the request. The upload
        // is started either way.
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
     * The activity is looked up in the cache first, then as a local row, then as any stored row.
     */
    public void cancelEditLocalActivity(long cid, long actId) {
        Activity activity = findActivity(cid, actId);
        if (activity == null) {
            activity = LitClassActivityDao.Instance().queryLocalActivity(actId);
        }
        if (activity == null) {
            activity = LitClassActivityDao.Instance().queryActivity(actId);
        }
        // Only an activity in state 6 is reverted. It goes back to state 1, together with every
        // item whose state is set and nonzero.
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

    public List<Activity> getLocalActivityList(long cid) {
        return LitClassActivityDao.Instance().queryActivityList(cid, false, 7, null);
    }

    /*
     * Counts the local activities of a class by their upload state.
     * lastRunOnly: also takes the activities of the last upload run into account.
     * An activity in state 5 counts as waiting while the network is available, else as local.
     */
    public int[] getActLocalState(long cid, boolean lastRunOnly) {
        List<Activity> actList;
        if (lastRunOnly) {
            actList = getLocalAndLastRunUploadActivityList(cid);
        } else {
            actList = getLocalActivityList(cid);
        }
        // Slots are 0 localing, 1 local, 2 wait and 3 fail. Any other state is not counted, and a
        // null list returns all zeros.
        int[] cnt = new int[4];
        if (actList == null) return cnt;
        int localing = 0, local = 0, wait = 0, fail = 0;
        Activity act;
        for (int i = 0; i < actList.size(); i++) {
            act = actList.get(i);
            if (act != null) {
                // A null state is checked first, so the later comparisons never unbox null.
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

    public Activity findActivity(long cid, long actId) {
        Activity actSendCurrent = null;
        try {
            Object obj = BTEngine.singleton().getConfig().getSelObject();
            // A selected object that is not an Activity throws here and is treated as no
            // selection.
            actSendCurrent = (Activity) obj;
        } catch (Exception e) {
            e.printStackTrace();
        }
        long tmpActID = 0l;
        if (actSendCurrent != null && actSendCurrent.getActid() != null) {
            tmpActID = actSendCurrent.getActid();
        }
        // The selected object is considered only when its id equals actId. With no selection the
        // compared id is 0, so actId 0 also takes this branch.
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
                        // When both copies exist, the one with the later update time wins, and a
                        // tie goes to the container copy. A missing update time counts as 0.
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
     * Returns null rather than an empty list when no favor item matches.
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

    public void resetUploadState() {
        List<Activity> list = LitClassActivityDao.Instance().queryLastUploadActivitys();
        Activity act;
        // The cutoff is 48 hours before now (172800000 ms = 48 * 60 * 60 * 1000). A missing create
        // time counts as 0, so that activity is always older than the cutoff.
        long curTime = System.currentTimeMillis() - 172800000L;
        long cTime;
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                act = list.get(i);
                if (act != null) {
                    cTime = act.getCreateTime() != null ? act
                            .getCreateTime() : 0;
                    // A null or -1 state becomes -2 when the activity was created within the
                    // cutoff, else 0. A -2 state is cleared to 0 only once it has aged past the
                    // cutoff.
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
     * Null or empty input does nothing. These activities go to the database only, not to the
     * in-memory container.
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

    public boolean addActivity(Activity act, boolean upload) {
        LitClassUtils.checkActivity(act);
        // A failed insert returns before the cache or the media store is touched.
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

    public boolean editActivity(Activity oldActivity, Activity newActivity, int year, int month) {
        LitClassUtils.checkActivity(newActivity);
        // A local activity is updated in place. Otherwise the old row is deleted and the new one
        // is inserted as a fresh row.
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
            // When the activity time changes, the entry is removed under the given month and
            // re-added, so it can land under another month.
            if (oldActivity.getActiTime() != newActivity.getActiTime()) {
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
     * This only changes the cache, and nothing is written to the database.
     */
    public boolean addActivityInCache(Activity act) {
        LitClassUtils.checkActivity(act);
        getOrCreateActContainer(act.getCid()).addNewActivity(act);
        return true;
    }

    /**
     * The upload starts without the network check that the other add paths make.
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

    public boolean reuploadActivity(Activity act) {
        // The retry state is reset and saved before the uploader drops its copy of the activity.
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
     * A list counts as stale once more than 12 hours have passed since its refresh time. A refresh
     * time of 0 is always stale.
     */
    private boolean isRefreshExpired(long refreshTime) {
        long now = System.currentTimeMillis();
        return now - refreshTime > REFRESH_EXPIRE_TIME;
    }

    /**
     * Status 7 maps to the refresh record kept without a status. Every other status has its own
     * record.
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

    /**
     * Status 7 reads the same status-less record as needRefreshActivity.
     */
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
     * Follows the same cache-then-database rule as getActivityList, and empty results are not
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
     * Only item types 0 and 1 are collected. An entry is added even when both its path and its URI
     * are empty.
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
}
