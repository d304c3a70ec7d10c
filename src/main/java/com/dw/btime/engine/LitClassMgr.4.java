package com.dw.btime.engine;

import android.content.Context;
import android.os.Bundle;

import androidx.collection.ArrayMap;
import com.dw.btime.config.BaseMgr;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.litclass.Activity;
import com.dw.btime.dto.litclass.ActivityListRes;
import com.dw.btime.dto.litclass.ActivityStatis;
import com.dw.btime.dto.litclass.ActivityStatisListRes;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.dto.litclass.LitClassInitData;
import com.dw.btime.dto.litclass.LitClassRes;
import com.dw.btime.dto.litclass.NoticeReceiveInfo;
import com.dw.btime.dto.litclass.Student;
import com.dw.btime.engine.dao.LitActivityStatDao;
import com.dw.btime.engine.dao.LitClassActivityDao;
import com.dw.btime.engine.dao.LitClassDao;
import com.dw.btime.engine.dao.LitClassRefreshTimeDao;
import com.dw.btime.engine.dao.LitFavorFileDao;
import com.dw.btime.engine.net.CacheRequestInterceptor;
import com.dw.btime.litclass.LitClassUtils;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.DateUtils;
import com.dw.cloudcommand.Request2;
import com.dw.cloudcommand.Response2;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.V;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 宝宝到班的管理类
 */
public class LitClassMgr extends BaseMgr {

    /**
     * Page size sent as "count". A response with exactly this many items sets the "more on cloud"
     * flag.
     */
    private static final int FETCH_REQ_COUNT = 20;
    private Context context;
    private List<LitClass> litClassList;
    private HashMap<Long, List<Student>> studentsByClassId;

    private HashMap<String, List<NoticeReceiveInfo>> noticeReceiveInfoByKey;
    private ConcurrentHashMap<Long, Long> lastRefreshTimeByClassId;
    private List<LitFavorFileDao.LitFavorItem> favorItems;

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
                            // Appended without checking for an existing entry with the same id.
                            litClassList.add(litClass);
                        }
                    }
                }
            }
        };
        return mRPCClient.runPostHttps("/litclass/class/init", null, cls, LitClassRes.class, listener);
    }

    /**
     * Sends pin/unpin for a class. The result's order is applied on success, and a local rollback
     * is applied on failure.
     */
    public int requestLitClassTopSet(final long cid, int relationShip, final boolean top, final int order) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("cid", cid);
        params.put("relationShip", relationShip);
        params.put("top", top);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int rc, Object res) {
                // On failure the local order is rolled back. When pinning fails, order is set to
                // null. When unpinning fails, the order argument is restored, so callers must pass
                // the class's order from before unpinning.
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
                            // Only adds the class when it is not already in the cache, so the list
                            // does not get a duplicate entry.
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
        // The passed object is written to the DB and cache as is on success; the response body is
        // not used.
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
                // Set whether or not the update succeeded, so listeners can tell which update type
                // the callback belongs to.
                bundle.putInt("lit_update_type", type);
            }
        };
        return mRPCClient.runPostHttps("/litclass/class/info/update", null, litClass, CommonRes.class, listener);
    }


    /**
     * Activities are fetched with mediaList 7, so no media filter; statistics use the same month.
     */
    public void refreshAll(long cid, int year, int month, String scope) {
        //刷新活动列表
        refreshActivityList(cid, scope, year, month, true, 7);
        //刷新统计数据
        refreshActivityStatList(cid, year, month);
    }


    /**
     * Fetches activity statistics for a class. Year and month are sent only when positive; with
     * neither, the class info is synced as well.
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
                    // Old statistics for this class and month are deleted before inserting, so the
                    // result replaces them instead of merging. The refresh time is recorded even
                    // when the response body is null.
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
                                // Acts as an upsert: insert only when the update touched no row.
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

                    LitClassActContainer container = getOrCreateActContainer(cid);
                    // Same replace-not-merge rule as the DB: the month's statistics are cleared
                    // before adding.
                    container.cleanStatis(year, month);
                    container.addStatisList(year, month, statisItems);
                }
                // Bundle extras are set for failures too, so receivers can match the callback to
                // its class and month.
                bundle.putLong("lit_class_id", cid);
                bundle.putInt("year", year);
                bundle.putInt("month", month);
            }
        };
        return mRPCClient.runGetHttps("/litclass/acti/statis/get", params, ActivityStatisListRes.class, listener, null);
    }

    /**
     * Load-more with mediaList 7, i.e. no media filter.
     */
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
     * Fetches one page of activities for a scope. isRefresh replaces the cached head, otherwise
     * the page is appended. onResponse persists to the DB, and afterResponse updates the in-memory
     * container and fills the bundle.
     */
    public int refreshActivityList(final long cid, final String scope, final int year, final int month, final boolean isRefresh, final int mediaList) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("scope", scope);
        params.put("cid", cid);
        params.put("count", FETCH_REQ_COUNT);
        // Media filters apply only to general activity scopes; notice, praise and homework ignore
        // mediaList here.
        if (!"notice".equals(scope) && !"praise".equals(scope) && !"homework".equals(scope)){
            // mediaList is a bit set: 0x01 photo, 0x02 video, 0x04 audio. 7 has all three bits set
            // and sends no media filter, so the server applies none; any other value sends all
            // three flags explicitly, e.g. 5 sends hasPhoto=true, hasVideo=false, hasAudio=true.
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
        // This year/month pair is swapped for (0, 0) when computing the time range, while the
        // request still uses the original pair for the container, the DB and the refresh-time
        // keys.
        if (year == 300012 && month == 29) {
            endTime = V.tl(DateUtils.getMonthEndTimeForLong(0, 0), 0L);
            startTime = V.tl(DateUtils.getMonthStartTimeForLong(0, 0), 0L);
        } else {
            endTime = V.tl(DateUtils.getMonthEndTimeForLong(year, month), 0L);
            startTime = V.tl(DateUtils.getMonthStartTimeForLong(year, month), 0L);
        }

        boolean refresh = isRefresh;
        if (!isRefresh) {
            LitClassActContainer container = getOrCreateActContainer(cid);
            List<Activity> list = null;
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
                    // Load-more pages backwards in time: the next page ends one unit before the
                    // oldest cached item. If that item has no time, the month end bound is kept.
                    endTime = lastActivity.getActiTime() - 1;
                }
            } else {
                // With nothing cached there is no paging anchor, so load-more turns into a full
                // refresh. Praise is never cached, so a praise load-more is always a refresh.
                refresh = true;
            }
        }

        // The bounds are sent only when positive. Zero, the V.tl fallback when DateUtils gives
        // nothing, means no bound.
        if (endTime > 0) {
            params.put("end", endTime);
        }
        if (startTime > 0) {
            params.put("start", startTime);
        }

        // A final copy of the possibly upgraded refresh flag, so the listener, the interceptor and
        // the bundle all see the same value the request was built with.
        final boolean isRefresh2 = refresh;
        final long finalStartTime = startTime;
        final long finalEndTime = endTime;
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int rc, Object res) {
                if (rc == 0) {
                    // Refresh times are recorded only for refreshes, not load-more, so they track
                    // when the head of each list was last fetched.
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

                            // The notice count defaults to 0 when the response has no student
                            // data, so a missing value clears the local count.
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
                            // Run-upload marks (-1) are applied before upload marks (-2). An
                            // activity whose id is in both lists ends up as -2.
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
                            // On refresh with default parameters, the network page is merged with
                            // DB notices before replacing the cached list, so locally stored items
                            // are not dropped.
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
                            // The "more" flag comes from the list size after the merge.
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
                            // The tip is set and the month cache cleared only when a body exists.
                            // A refresh with a null body appends to the old list instead of
                            // replacing it.
                            if (isRefresh2) {
                                if (alRes != null) {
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
                // Receivers learn whether the result replaced or extended the list, which may
                // differ from the caller's isRefresh.
                bundle.putBoolean("refresh", isRefresh2);
                bundle.putInt("year", year);
                bundle.putInt("month", month);
                bundle.putLong("lit_class_id", cid);
            }
        };

            CacheRequestInterceptor interceptor = new CacheRequestInterceptor() {
            @Override
            public Response2 intercept(Request2 request2) throws Exception {
                if (request2 != null) {
                    ArrayMap<String, Object> params = request2.getParams();
                    // Offline load-more is answered from the DB rows that match the request
                    // params, as a synthetic rc 0 / HTTP 200 response. Offline refreshes, and
                    // queries that return null, fall through to the normal path.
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

    private void markUploadedActivities(List<Activity> activityList, List<Long> activityIds) {
        // Each id marks only the first activity with that actid; null ids and null activities are
        // skipped.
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

    private void markRunUploadedActivities(List<Activity> activityList, List<Long> activityIds) {
        // Same matching rule as markUploadedActivities, but it marks with -1.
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
     * Persists one page according to scope. Praise is never stored. Liked activities go to both
     * the activity table and the favor-file table.
     */
    private void saveActivities(List<Activity> activityList, long startTime, long endTime, String scope, long lid, int mediaList) {
        try {
            // 20 equals FETCH_REQ_COUNT. A full page means older items may still be on the server,
            // so the stored interval is narrowed to start at the oldest returned item instead of
            // the month start.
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
     * favorItems is a single list shared by all classes. A refresh of any class clears it, and
     * load-more appends to it.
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
                    // Each liked activity is also written back into the container's copy, so other
                    // lists show its current state.
                    container.updateActivity(activity);
                    //取出需要展示的内容生成FavorItem
                    List<LitFavorFileDao.LitFavorItem> favorItemList = LitClassUtils.convertActivityToFavorItem(activity);
                    if (favorItemList != null) {
                        favorItems.addAll(favorItemList);
                    }
                }
            }
        }

        // Uses the page size before any filtering, so null entries still count toward a full page.
        container.setMoreActivityOnCloudFlag(year, month, mediaList, count == FETCH_REQ_COUNT);
        container.addActivityList(year, month, mediaList, activityList);
    }

}
