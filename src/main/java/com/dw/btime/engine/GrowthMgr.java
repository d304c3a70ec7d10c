/*
 * Keeps each baby's growth records in step across the server, a local database reached through
 * GrowthDao, and an in-memory list per baby id. On init the stored rows are loaded into memory on
 * a background executor. Later, a "refresh_growth_list" message or a direct refreshGrowthList call
 * pages records from "/growth/get/v1". One response callback writes them to the database and the
 * other merges them into the cache, storing a per-baby update time in config so the next request
 * resumes from it. Add, update and delete post to the server, mirror the reply into the database,
 * the activity stores and the cache, and broadcast a message for the change. A static table turns
 * height, weight and hwidth bands into a string resource id, and a preterm module per baby is kept
 * as JSON in MMKV.
 */
package com.dw.btime.engine;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import androidx.collection.LongSparseArray;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.R;
import com.dw.btime.base_library.helper.BTInitExecutor;
import com.dw.btime.base_library.mgr.DWMessageLoopMgr;
import com.dw.btime.config.BaseMgr;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.growth.GrowthData;
import com.dw.btime.dto.growth.GrowthDataListRes;
import com.dw.btime.dto.growth.GrowthDataRes;
import com.dw.btime.dto.growth.PretermModule;
import com.dw.btime.engine.dao.ActivityDao;
import com.dw.btime.engine.dao.GrowthDao;
import com.dw.btime.util.BTGrowthUtils;
import com.dw.btime.view.GrowthState;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.GsonUtil;
import com.google.gson.Gson;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

public class GrowthMgr extends BaseMgr{
    /**
     * Message code that makes the listener read message.obj as a single baby id; any other code
     * makes it read obj as a list of BabyData.
     */
    public static final int REFREDH = 100;

    /**
     * Page size sent as "count" on each sync request and the row limit for the database fallback
     * in getGrowthList. In refreshGrowthList, a reply with at least this many items triggers
     * another request.
     */
    public static final int GROWTH_DATA_REQUEST_COUNT = 100;
    /**
     * Growth records per baby id. Created lazily and set back to null by deleteAll. It is read or
     * changed only inside methods synchronized on this manager or inside the locked block of the
     * startup load.
     */
    private LongSparseArray<List<GrowthData>> growthListCache;
    /**
     * Per-baby flag set while a sync request is in flight, so refreshGrowthList does not start a
     * second one for the same baby. It is not guarded by the manager's lock.
     */
    private LongSparseArray<Boolean> syncMap;
    /**
     * Per-baby flag exposed through needSendMsg and updateSendMsgMap; a baby with no entry reads
     * as true.
     */
    private LongSparseArray<Boolean> sendMsgMap;

    /**
     * Built once, on the first babyGrowthState call; maps a band key such as "2_1_hw" to a string
     * resource id.
     */
    private static Dictionary<String, Integer> stateNameMap;
    /**
     * MMKV store opened in init under the id "GrowthMgr". It is null before init, and the preterm
     * module getter and setter then do nothing.
     */
    private MMKV prefs;

    GrowthMgr() {
        super("RPC-GrowthMgr");
        // The listener is attached here, once per instance; uninit removes it and nothing in this
        // class adds it back.
        BTEngine.singleton().getMessageLooper().registerReceiver("refresh_growth_list",messageListener);
    }

    /**
     * Handles "refresh_growth_list" messages. Pregnancy entries are skipped in both branches. For
     * list messages, a baby is refreshed only when isGrowthUpdateNeeded finds its growth time
     * ahead of the stored sync time.
     */
    private BTMessageLooper.OnMessageListener messageListener = new BTMessageLooper.OnMessageListener() {
        @Override
        public void onMessage(Message message) {
            if (message.what != REFREDH) {
                // In this branch obj carries a list of BabyData; an empty or null list does
                // nothing.
                List<BabyData> babyDataList = (List<BabyData>) message.obj;
                if (babyDataList != null && babyDataList.size() > 0) {
                    for (int i = 0; i < babyDataList.size(); i++) {
                        BabyData babyData = babyDataList.get(i);
                        if (!BabyDataUtils.isPregnancy(babyData) && isGrowthUpdateNeeded(babyData)) {
                            refreshGrowthList(babyData.getBID());
                        }
                    }
                }
            } else {
                // In this branch obj carries one baby id as a Long, cast and unboxed for both
                // calls.
                if (!BabyDataUtils.isPregnancy((long) message.obj)) {
                    refreshGrowthList((long)message.obj);
                }
            }
        }
    };

    // true when the baby's growth time is newer than the last synced growth time
    private boolean isGrowthUpdateNeeded(BabyData babyData) {
        // Only babies whose right value is exactly 1 can qualify; a null baby or any other right
        // returns false. A null BID is looked up as 0.
        if (babyData != null && BabyDataUtils.getBabyRight(babyData) == 1) {
            long bid = 0L;
            if (babyData.getBID() != null) {
                bid = babyData.getBID();
            }
            long updateTime = BTEngine.singleton().getConfig().getLastUpdateGrowthTimeByBID(bid);
            long growthTime = 0L;
            if (babyData.getGrowthTime() != null) {
                growthTime = babyData.getGrowthTime().getTime();
            }
            // Example: a stored time of 1000 and a growth time of 1500 give true. Equal values
            // give false, so a baby already synced up to its growth time is not requested again.
            if (growthTime > updateTime) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void init(Context context){
        super.init(context);
        // The load is handed to BTInitExecutor and init does not wait for it. If getGrowthList
        // fills a baby's list from the database first, the load then finds each record by id and
        // replaces it rather than adding a second copy.
        loadGrowthCacheFromDb();
        // prefs is assigned after the load is queued; the load does not use it.
        prefs = MMKV.mmkvWithID("GrowthMgr");
    }

    /**
     * Removes the listener and nulls the field, so a second uninit skips the unregister.
     */
    @Override
    public void uninit(){
        super.uninit();
        if(messageListener != null){
            BTEngine.singleton().getMessageLooper().unregisterReceiver(messageListener);
            messageListener = null;
        }
    }

    /**
     * Rebuilds the memory cache from every baby id the database knows. Each row is applied the
     * same way afterResponse applies server rows, and a summary of ids and row counts is logged.
     */
    private void loadGrowthCacheFromDb() {
        BTInitExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The whole load holds the manager's lock, so a lookup or refresh on another
                // thread waits for it instead of changing the cache and lists at the same time.
                synchronized (GrowthMgr.this) {
                    // Baby ids come from the rows already stored; null ids and babies with no rows
                    // are skipped.
                    List<Long> bidList = GrowthDao.Instance().queryBids();
                    if (bidList != null) {
                        StringBuilder sb = new StringBuilder();
                        for (Long bid : bidList) {
                            if (bid == null) {
                                continue;
                            }
                            // Passes null where getGrowthList passes the page size as the limit
                            // argument.
                            List<GrowthData> growthDataList = GrowthDao.Instance().queryGrowthList(bid, null);
                            if (growthDataList == null || growthDataList.isEmpty()) {
                                continue;
                            }
                            // Builds a log line such as "bid=5, list = 3, bid=9, list = 12".
                            if (sb.length() > 0) {
                                sb.append(", ");
                            }
                            sb.append("bid=").append(bid);
                            sb.append(", list = ").append(growthDataList.size());
                            for (GrowthData growthData : growthDataList) {
                                if (growthData == null) {
                                    continue;
                                }
                                //0、保存同步过来的数据；1、数据已删除
                                int status = growthData.getStatus() == null ? 0 : growthData.getStatus();
                                if (status == 0) {
                                    // A record whose positive id is already cached replaces that
                                    // entry; otherwise it is appended. Rows with a null or 0 id
                                    // are therefore always appended.
                                    if (!replaceCachedGrowth(growthData)) {
                                        addToCache(growthData);
                                    }
                                } else if (status == 1) {
                                    removeFromCache(growthData);
                                }
                            }
                        }
                        // Logged only when queryBids returned a list; the text is empty if no baby
                        // had rows.
                        BTGrowthUtils.logGrowthData(sb.toString());
                    }
                }
            }
        });
    }

    /**
     * Defaults to true for a baby with no recorded value, including when the map was never
     * created.
     */
    public boolean needSendMsg(long bid){
        if(sendMsgMap != null){
            Boolean needSend = sendMsgMap.get(bid);
            if(needSend != null){
                return needSend;
            }
        }
        return true;
    }

    /**
     * Creates the map on first use; a later call for the same id overwrites the earlier value.
     */
    public void updateSendMsgMap(long bid,boolean needSendMsg){
        if(sendMsgMap == null){
            sendMsgMap = new LongSparseArray<>();
        }
        sendMsgMap.put(bid,needSendMsg);
    }

    /**
     * Returns the cached list object itself, sorted in place, so callers share it with the cache
     * and with later merges. A missing or empty cache entry makes it reload from the database,
     * limited to GROWTH_DATA_REQUEST_COUNT rows, and store the result under the baby id.
     */
    public synchronized List<GrowthData> getGrowthList(long bid, final boolean isAsc){
        List<GrowthData> growthList = null;
        if (growthListCache != null) {
            growthList = growthListCache.get(bid);
        }
        if (growthList == null || growthList.isEmpty()) {
            growthList = GrowthDao.Instance().queryGrowthList(bid, Integer.toString(GROWTH_DATA_REQUEST_COUNT));
            if (growthListCache == null) {
                growthListCache = new LongSparseArray<>();
            }
            growthListCache.put(bid, growthList);
        }
        // Lists of 0 or 1 items need no sort.
        if(growthList != null && growthList.size() > 1){
            try{
                // isAsc picks the direction: ascending puts the oldest record time first, and
                // descending flips the sign of each comparison.
                Collections.sort(growthList, new Comparator<GrowthData>() {
                    @Override
                    public int compare(GrowthData o1, GrowthData o2) {
                        return compareRecordTime(o1, o2);
                    }

                    public int compareRecordTime(GrowthData data1, GrowthData data2) {
                        long datetime1 = data1.getRecordTime().getTime();
                        long datetime2 = data2.getRecordTime().getTime();
                        // The difference is reduced to -1, 0 or 1 rather than cast to int. A gap
                        // of 3,000,000,000 ms is beyond the int range and would cast to a negative
                        // number, reversing the order.
                        long r = datetime1 - datetime2;
                        int i = 0;
                        if (r > 0) {
                            i = 1;
                        } else if(r < 0) {
                            i = -1;
                        }
                        return isAsc ? i : -i;
                    }
                });
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        return growthList;
    }

    /**
     * Calling this re-sorts the shared cached list ascending as a side effect; the order does not
     * affect the answer. It returns true as soon as one record has a head value above 0, and a
     * null head counts as 0.
     */
    public boolean hasHead(long bid){
        List<GrowthData> dataList = getGrowthList(bid, true);
        if (dataList != null) {
            for (GrowthData growthData :dataList) {
                if (growthData == null) {
                    continue;
                }
                int head = growthData.getHead() == null ? 0 : growthData.getHead();
                if (head > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns false when the baby has no cached list or no matching id, letting callers add the
     * record instead.
     */
    private synchronized boolean replaceCachedGrowth(GrowthData growth){
        if(growth != null){
            long bid = growth.getBid() == null ? 0 : growth.getBid();
            if(growthListCache != null){
                List<GrowthData> growths = growthListCache.get(bid);
                if(growths != null){
                    return replaceInList(growths, growth);
                }
            }
        }
        return false;
    }

    /**
     * Not synchronized itself; in this class it is reached only through replaceCachedGrowth, which
     * holds the lock.
     */
    private boolean replaceInList(List<GrowthData> growths, GrowthData growth){
        if(growth != null && growths != null){
            long id = growth.getId() == null ? 0 : growth.getId();
            for(int i = 0; i < growths.size(); i++){
                GrowthData tmp = growths.get(i);
                if(tmp != null){
                    long tmpid = tmp.getId() == null ? 0 : tmp.getId();
                    // id > 0 keeps records without a server id from matching each other; two null
                    // ids both map to 0 and would otherwise be taken as the same record.
                    if(id > 0 && id == tmpid){
                        growths.set(i, growth);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Appends without checking for an existing copy, so callers first try replaceCachedGrowth to
     * replace a known id instead of duplicating it. A null bid files the record under 0.
     */
    private synchronized void addToCache(GrowthData growth){
        if (growth == null) {
            return;
        }
        if(growthListCache == null){
            growthListCache = new LongSparseArray<>();
        }
        long bid = growth.getBid() == null ? 0 : growth.getBid();
        List<GrowthData> growths = growthListCache.get(bid);
        if(growths == null){
            growths = new ArrayList<>();
            growthListCache.put(bid, growths);
        }
        growths.add(growth);
    }

    /**
     * Matches on both baby id and record id and removes only the first match. Cached entries whose
     * own id is null are never removed.
     */
    private synchronized void removeFromCache(GrowthData growth) {
        if (growth == null) {
            return;
        }
        if (growthListCache != null) {
            long id = growth.getId() == null ? 0 : growth.getId();
            long bid = growth.getBid() == null ? 0 : growth.getBid();
            List<GrowthData> growths = growthListCache.get(bid);
            if (growths != null) {
                for (int i = 0; i < growths.size(); i++) {
                    GrowthData tmp = growths.get(i);
                    // The bid check repeats the list key, and it also skips entries whose own bid
                    // is null.
                    if (tmp != null && tmp.getBid() != null && tmp.getBid() == bid) {
                        if (tmp.getId() != null && tmp.getId() == id) {
                            growths.remove(i);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Drops the whole cached list for one baby, so the next getGrowthList reloads it from the
     * database.
     */
    public synchronized void removeGrowthListInCache(long bid){
        if(growthListCache != null){
            growthListCache.remove(bid);
        }
    }

    /**
     * Clears the memory state and the whole MMKV store, which also removes every stored preterm
     * module. The database is left alone (see deleteDB), and sendMsgMap is not cleared.
     */
    public synchronized void deleteAll() {
        if(growthListCache != null){
            growthListCache.clear();
            growthListCache = null;
        }
        if(syncMap != null){
            syncMap.clear();
            syncMap = null;
        }
        if(prefs != null){
            prefs.edit().clear().apply();
        }
    }

    /**
     * Removes every growth row from the database without touching the memory cache; pair it with
     * deleteAll to clear both.
     */
    public void deleteDB() {
        GrowthDao.Instance().deleteAll();
        BTGrowthUtils.logDeleteGrowthData("deleteDB");
    }

    /**
     * Returns false for a baby with no flag, so the first refresh for it proceeds.
     */
    public boolean isSync(long bid) {
        if(syncMap != null){
            Boolean sync = syncMap.get(bid);
            if(sync != null){
                return sync;
            }
        }
        return false;
    }

    public void setSync(long bid, boolean isSync) {
        if(syncMap == null){
            syncMap = new LongSparseArray<>();
        }
        syncMap.put(bid, isSync);
    }

    /**
     * Starts one paged sync for a baby and returns the client's result. It returns 0 without a
     * request when a sync for that baby is already marked in flight. The flag is set before the
     * request and cleared in afterResponse whatever the result code.
     */
    public int refreshGrowthList(final long bid) {
        if (isSync(bid)) {
            return 0;
        }
        setSync(bid, true);
        HashMap<String, Object> params = new HashMap<>();
        params.put("count", GROWTH_DATA_REQUEST_COUNT);
        // A bid of 0 or below sends no bid parameter.
        if (bid > 0) {
            params.put("bid", bid);
        }
        // With no stored time (0 or less) the request omits startUpdateTime, so the server is
        // asked from the start; otherwise it asks from that time.
        final long lastUpdateTime = BTEngine.singleton().getConfig().getLastUpdateGrowthTimeByBID(bid);
        if (lastUpdateTime > 0) {
            params.put("startUpdateTime", lastUpdateTime);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int id, int rescode, Object res) {
                // Non-zero result codes leave the database untouched. This callback writes only to
                // the database; the cache is merged in afterResponse.
                if (rescode == 0) {
                    GrowthDataListRes ret = (GrowthDataListRes) res;
                    if (ret != null) {
                        List<GrowthData> growthList = ret.getList();
                        if (growthList != null) {
                            for (GrowthData growthData : growthList) {
                                if (growthData == null) {
                                    continue;
                                }
                                //0、保存同步过来的数据；1、数据已删除
                                int status = growthData.getStatus() == null ? 0 : growthData.getStatus();
                                if (status == 0) {
                                    // An update result of 0 or less is taken to mean the row is
                                    // not stored yet, so it is inserted instead.
                                    int ret2 = GrowthDao.Instance().update(growthData);
                                    if (ret2 <= 0) {
                                        GrowthDao.Instance().insert(growthData);
                                    }
                                } else if (status == 1) {
                                    GrowthDao.Instance().delete(growthData);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int id, int rescode, Object res, Bundle args) {
                // Cleared before any follow-up request below. If it were still true, the isSync
                // check would make the second refreshGrowthList return 0 and paging would stop.
                setSync(bid,false);
                StringBuilder sb = new StringBuilder();
                sb.append("updateTime=").append(lastUpdateTime);
                int count = 0;
                if (rescode == 0) {
                    GrowthDataListRes ret = (GrowthDataListRes) res;
                    List<GrowthData> growthList = null;
                    if (ret != null) {
                        // The preterm module is saved for every successful reply that has a body,
                        // even when its list is empty or null.
                        PretermModule pretermModule = ret.getPretermModule();
                        growthList = ret.getList();
                        if (growthList != null && !growthList.isEmpty()) {
                            sb.append(", list = ").append(growthList.size());
                            count = growthList.size();
                            for (GrowthData growthData : growthList) {
                                if (growthData == null) {
                                    continue;
                                }
                                //0、保存同步过来的数据；1、数据已删除
                                int status = growthData.getStatus() == null ? 0 : growthData.getStatus();
                                if (status == 0) {
                                    if (!replaceCachedGrowth(growthData)) {
                                        addToCache(growthData);
                                    }
                                } else if (status == 1) {
                                    removeFromCache(growthData);
                                }
                            }
                        }
                        setGrowthPretermModule(bid,pretermModule);
                    }
                    long growthTime = 0;
                    // a full page means there may be more data, so request again from the last update time
                    if (count >= GROWTH_DATA_REQUEST_COUNT && growthList != null) {
                        // Example: a reply of 100 items whose last item was updated at T stores T
                        // and requests again from T, while a reply of 37 items takes the else
                        // branch. A null update time stores 0, so the next request omits
                        // startUpdateTime.
                        GrowthData growthData = growthList.get(growthList.size() - 1);
                        if (growthData.getUpdateTime() != null) {
                            growthTime = growthData.getUpdateTime().getTime();
                        }
                        BTEngine.singleton().getConfig().updateLastUpdateGrowthTime(bid, growthTime);
                        refreshGrowthList(bid);
                        sb.append("requestAgain===>").append("newUpdateTime=").append(growthTime);
                    } else {
                        // Once a page comes back short, the stored time becomes the baby's growth
                        // time, which isGrowthUpdateNeeded compares against, so the baby is not
                        // refreshed again until its growth time moves ahead. If the baby or its
                        // growth time is missing, the stored time is left as it was.
                        BabyData babyData = BabyDataMgr.getInstance().getBaby(bid);
                        if (babyData != null && babyData.getGrowthTime() != null) {
                            growthTime = babyData.getGrowthTime().getTime();
                            BTEngine.singleton().getConfig().updateLastUpdateGrowthTime(bid, growthTime);
                        }
                        sb.append("requestEnd===>").append("growthTime=").append(growthTime);
                    }
                }
                // The log and the count in args are written for every result code; count stays 0
                // on failure or an empty list.
                BTGrowthUtils.logRequestGrowthData(sb.toString());
                args.putInt("count", count);
            }

        };
        return mRPCClient.runGetHttps("/growth/get/v1",
                params, GrowthDataListRes.class, listener, null);
    }

    /**
     * Deletes one record on the server; both ids must be positive, otherwise it returns 0 without
     * a request. On success the record leaves the database and cache. Its linked activity is
     * removed from storage, from the baby's activity container and from stored user messages, and
     * "msg_growth_delete" is sent with the record.
     */
    public int removeGrowth(final GrowthData growth){
        if(growth == null){
            return 0;
        }
        Long bid = growth.getBid();
        Long gid = growth.getId();
        if(bid == null || gid == null || bid <= 0 || gid <= 0){
            return 0;
        }
        // Copied into final locals so the anonymous listener can read them.
        final long activityBid = bid;
        final long activityGid = gid;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("id", gid);
        params.put("bid", bid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int rescode, Object res) {
                GrowthDataRes d = (GrowthDataRes)res;
                if(d != null && rescode == 0){
                    // Deletes the caller's record from the database, not the copy in the reply.
                    GrowthDao.Instance().delete(growth);
                    Activity activity = d.getActivity();
                    if (activity != null) {
                        ActivityDao.Instance().deleteAt(activity);
                        if (activity.getActid() != null) {
                            MsgMgr msgMgr = BTEngine.singleton().getMsgMgr();
                            msgMgr.deleteUserMsgByActIdInDb(activity.getActid());
                            msgMgr.deleteUserMsgByActIdInCache(activity.getActid());
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int id, int rescode, Object res, Bundle args) {
                GrowthDataRes ret = (GrowthDataRes)res;
                long actid = 0;
                // actid stays 0 when the call fails or the reply has no activity; gid is always
                // the id that was requested.
                if(ret != null && rescode == 0){
                    Activity activity = ret.getActivity();
                    if (activity != null) {
                        ActivityContainer activityContainer = BTEngine.singleton().getActivityMgr()
                                .getActivityContainer(activityBid);
                        if (activityContainer != null) {
                            activityContainer.deleteActivity(activity, 0, 0);
                        }
                        if(activity.getActid() != null){
                            actid = activity.getActid();
                        }
                    }
                    // The cache entry is removed using the caller's record, matched by its bid and
                    // id.
                    removeFromCache(growth);
                    Message message = new Message();
                    message.obj = growth;
                    DWMessageLoopMgr.getMessageLooper().sendMessage("msg_growth_delete",message);
                }
                args.putLong("actid", actid);
                args.putLong("gid", activityGid);
            }
        };
        return mRPCClient.runPostHttps("/growth/delete",
                params, null, GrowthDataRes.class, listener);
    }

    /**
     * Sends data as the request body rather than as parameters; a bid below 1 returns 0 without a
     * request. data must not be null, because its bid is read first.
     */
    public int addGrowth(GrowthData data) {
        long bid = data.getBid() == null ? 0 :data.getBid();
        if (bid < 1) {
            return 0;
        }
        final long activityBid = bid;
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int rescode, Object res) {
                // Stores the growth record and activity returned by the server, not the caller's
                // data.
                GrowthDataRes d = (GrowthDataRes)res;
                if(d != null && rescode == 0){
                    if (d.getGrowthData() != null) {
                        GrowthDao.Instance().insert(d.getGrowthData());
                    }
                    Activity activity = d.getActivity();
                    if (activity != null) {
                        ActivityDao.Instance().insert(activity);
                    }
                }
            }

            @Override
            public void afterResponse(int id, int rescode, Object res, Bundle args) {
                GrowthDataRes d = (GrowthDataRes)res;
                if(d != null && rescode == 0){
                    Activity activity = d.getActivity();
                    if (activity != null) {
                        ActivityContainer activityContainer = BTEngine.singleton().getActivityMgr()
                                .getActivityContainer(activityBid);
                        if (activityContainer != null) {
                            activityContainer.addNewActivity(activity);
                        }
                    }
                    // addToCache ignores a null record, so a reply without growth data only
                    // updates the activity container.
                    addToCache(d.getGrowthData());
                    if (d.getGrowthData() != null) {
                        Message message = new Message();
                        message.obj = d.getGrowthData();
                        DWMessageLoopMgr.getMessageLooper().sendMessage("msg_growth_add",message);
                    }
                }
            }
        };

        return mRPCClient.runPostHttps ("/growth/add",
                null, data, GrowthDataRes.class, listener);
    }

    /**
     * Same shape as addGrowth, but the database, the activity container and the cache are each
     * updated in place instead of added to.
     */
    public int updateGrowth(GrowthData data) {
        long bid = data.getBid() == null ? 0 : data.getBid();
        if (bid < 1) {
            return 0;
        }
        final long activityBid = bid;
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int rescode, Object res) {
                GrowthDataRes d = (GrowthDataRes)res;
                if(d != null && rescode == 0){
                    // The activity is updated only when the reply also carries growth data.
                    if (d.getGrowthData() != null) {
                        GrowthData data = d.getGrowthData();
                        GrowthDao.Instance().update(data);
                        Activity activity = d.getActivity();
                        if (activity != null) {
                            ActivityDao.Instance().update(activity);
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int id, int rescode, Object res, Bundle args) {
                GrowthDataRes d = (GrowthDataRes)res;
                if(d != null && rescode == 0){
                    if (d.getGrowthData() != null) {
                        Activity activity = d.getActivity();
                        if (activity != null) {
                            ActivityContainer activityContainer = BTEngine.singleton().getActivityMgr()
                                    .getActivityContainer(activityBid);
                            if (activityContainer != null) {
                                activityContainer.updateActivity(activity);
                            }
                        }
                        // replaceCachedGrowth changes the cache only if a record with that id is
                        // already cached; an uncached record stays out of memory until the next
                        // load or refresh.
                        replaceCachedGrowth(d.getGrowthData());
                        if (d.getGrowthData() != null) {
                            Message message = new Message();
                            message.obj = d.getGrowthData();
                            DWMessageLoopMgr.getMessageLooper().sendMessage("msg_growth_update",message);
                        }
                    }
                }
            }
        };

        return mRPCClient.runPostHttps("/growth/update",
                null, data, GrowthDataRes.class, listener);

    }

    /**
     * Builds the lookup once, and a non-null map returns at once. Keys join the height band,
     * weight band and hwidth band with underscores, with "h", "w" or "hw" in place of a missing
     * band, matching buildStateKey.
     */
    private static void initStateNameMap() {
        if (stateNameMap != null) {
            return;
        }
        stateNameMap = new Hashtable<>();
        // Entries are grouped by the middle (weight) part of the key: 0 to 4, then w.
        stateNameMap.put("0_0_0", R.string.growth_state_0_0_0);
        stateNameMap.put("0_0_1", R.string.growth_state_0_0_1);
        stateNameMap.put("0_0_2", R.string.growth_state_0_0_2);
        stateNameMap.put("0_0_hw", R.string.growth_state_0_0_hw);
        stateNameMap.put("1_0_0", R.string.growth_state_1_0_0);
        stateNameMap.put("1_0_1", R.string.growth_state_1_0_1);
        stateNameMap.put("1_0_2", R.string.growth_state_1_0_2);
        stateNameMap.put("1_0_hw", R.string.growth_state_1_0_hw);
        stateNameMap.put("2_0_0", R.string.growth_state_2_0_0);
        stateNameMap.put("2_0_1", R.string.growth_state_2_0_1);
        stateNameMap.put("2_0_2", R.string.growth_state_2_0_2);
        stateNameMap.put("2_0_hw", R.string.growth_state_2_0_hw);
        stateNameMap.put("3_0_0", R.string.growth_state_3_0_0);
        stateNameMap.put("3_0_1", R.string.growth_state_3_0_1);
        stateNameMap.put("3_0_2", R.string.growth_state_3_0_2);
        stateNameMap.put("3_0_hw", R.string.growth_state_3_0_hw);
        stateNameMap.put("4_0_0", R.string.growth_state_4_0_0);
        stateNameMap.put("4_0_1", R.string.growth_state_4_0_1);
        stateNameMap.put("4_0_2", R.string.growth_state_4_0_2);
        stateNameMap.put("4_0_hw", R.string.growth_state_4_0_hw);
        stateNameMap.put("h_0_0", R.string.growth_state_h_0_0);
        stateNameMap.put("h_0_1", R.string.growth_state_h_0_1);
        stateNameMap.put("h_0_2", R.string.growth_state_h_0_2);
        stateNameMap.put("h_0_hw", R.string.growth_state_h_0_hw);

        stateNameMap.put("0_1_0", R.string.growth_state_0_1_0);
        stateNameMap.put("0_1_1", R.string.growth_state_0_1_1);
        stateNameMap.put("0_1_2", R.string.growth_state_0_1_2);
        stateNameMap.put("0_1_hw", R.string.growth_state_0_1_hw);
        stateNameMap.put("1_1_0", R.string.growth_state_1_1_0);
        stateNameMap.put("1_1_1", R.string.growth_state_1_1_1);
        stateNameMap.put("1_1_2", R.string.growth_state_1_1_2);
        stateNameMap.put("1_1_hw", R.string.growth_state_1_1_hw);
        stateNameMap.put("2_1_0", R.string.growth_state_2_1_0);
        stateNameMap.put("2_1_1", R.string.growth_state_2_1_1);
        stateNameMap.put("2_1_2", R.string.growth_state_2_1_2);
        stateNameMap.put("2_1_hw", R.string.growth_state_2_1_hw);
        stateNameMap.put("3_1_0", R.string.growth_state_3_1_0);
        stateNameMap.put("3_1_1", R.string.growth_state_3_1_1);
        stateNameMap.put("3_1_2", R.string.growth_state_3_1_2);
        stateNameMap.put("3_1_hw", R.string.growth_state_3_1_hw);
        stateNameMap.put("4_1_0", R.string.growth_state_4_1_0);
        stateNameMap.put("4_1_1", R.string.growth_state_4_1_1);
        stateNameMap.put("4_1_2", R.string.growth_state_4_1_2);
        stateNameMap.put("4_1_hw", R.string.growth_state_4_1_hw);
        stateNameMap.put("h_1_0", R.string.growth_state_h_1_0);
        stateNameMap.put("h_1_1", R.string.growth_state_h_1_1);
        stateNameMap.put("h_1_2", R.string.growth_state_h_1_2);
        stateNameMap.put("h_1_hw", R.string.growth_state_h_1_hw);

        stateNameMap.put("0_2_0", R.string.growth_state_0_2_0);
        stateNameMap.put("0_2_1", R.string.growth_state_0_2_1);
        stateNameMap.put("0_2_2", R.string.growth_state_0_2_2);
        stateNameMap.put("0_2_hw", R.string.growth_state_0_2_hw);
        stateNameMap.put("1_2_0", R.string.growth_state_1_2_0);
        stateNameMap.put("1_2_1", R.string.growth_state_1_2_1);
        stateNameMap.put("1_2_2", R.string.growth_state_1_2_2);
        stateNameMap.put("1_2_hw", R.string.growth_state_1_2_hw);
        stateNameMap.put("2_2_0", R.string.growth_state_2_2_0);
        stateNameMap.put("2_2_1", R.string.growth_state_2_2_1);
        stateNameMap.put("2_2_2", R.string.growth_state_2_2_2);
        stateNameMap.put("2_2_hw", R.string.growth_state_2_2_hw);
        stateNameMap.put("3_2_0", R.string.growth_state_3_2_0);
        stateNameMap.put("3_2_1", R.string.growth_state_3_2_1);
        stateNameMap.put("3_2_2", R.string.growth_state_3_2_2);
        stateNameMap.put("3_2_hw", R.string.growth_state_3_2_hw);
        stateNameMap.put("4_2_0", R.string.growth_state_4_2_0);
        stateNameMap.put("4_2_1", R.string.growth_state_4_2_1);
        stateNameMap.put("4_2_2", R.string.growth_state_4_2_2);
        stateNameMap.put("4_2_hw", R.string.growth_state_4_2_hw);
        stateNameMap.put("h_2_0", R.string.growth_state_h_2_0);
        stateNameMap.put("h_2_1", R.string.growth_state_h_2_1);
        stateNameMap.put("h_2_2", R.string.growth_state_h_2_2);
        stateNameMap.put("h_2_hw", R.string.growth_state_h_2_hw);

        stateNameMap.put("0_3_0", R.string.growth_state_0_3_0);
        stateNameMap.put("0_3_1", R.string.growth_state_0_3_1);
        stateNameMap.put("0_3_2", R.string.growth_state_0_3_2);
        stateNameMap.put("0_3_hw", R.string.growth_state_0_3_hw);
        stateNameMap.put("1_3_0", R.string.growth_state_1_3_0);
        stateNameMap.put("1_3_1", R.string.growth_state_1_3_1);
        stateNameMap.put("1_3_2", R.string.growth_state_1_3_2);
        stateNameMap.put("1_3_hw", R.string.growth_state_1_3_hw);
        stateNameMap.put("2_3_0", R.string.growth_state_2_3_0);
        stateNameMap.put("2_3_1", R.string.growth_state_2_3_1);
        stateNameMap.put("2_3_2", R.string.growth_state_2_3_2);
        stateNameMap.put("2_3_hw", R.string.growth_state_2_3_hw);
        stateNameMap.put("3_3_0", R.string.growth_state_3_3_0);
        stateNameMap.put("3_3_1", R.string.growth_state_3_3_1);
        stateNameMap.put("3_3_2", R.string.growth_state_3_3_2);
        stateNameMap.put("3_3_hw", R.string.growth_state_3_3_hw);
        stateNameMap.put("4_3_0", R.string.growth_state_4_3_0);
        stateNameMap.put("4_3_1", R.string.growth_state_4_3_1);
        stateNameMap.put("4_3_2", R.string.growth_state_4_3_2);
        stateNameMap.put("4_3_hw", R.string.growth_state_4_3_hw);
        stateNameMap.put("h_3_0", R.string.growth_state_h_3_0);
        stateNameMap.put("h_3_1", R.string.growth_state_h_3_1);
        stateNameMap.put("h_3_2", R.string.growth_state_h_3_2);
        stateNameMap.put("h_3_hw", R.string.growth_state_h_3_hw);

        stateNameMap.put("0_4_0", R.string.growth_state_0_4_0);
        stateNameMap.put("0_4_1", R.string.growth_state_0_4_1);
        stateNameMap.put("0_4_2", R.string.growth_state_0_4_2);
        stateNameMap.put("0_4_hw", R.string.growth_state_0_4_hw);
        stateNameMap.put("1_4_0", R.string.growth_state_1_4_0);
        stateNameMap.put("1_4_1", R.string.growth_state_1_4_1);
        stateNameMap.put("1_4_2", R.string.growth_state_1_4_2);
        stateNameMap.put("1_4_hw", R.string.growth_state_1_4_hw);
        stateNameMap.put("2_4_0", R.string.growth_state_2_4_0);
        stateNameMap.put("2_4_1", R.string.growth_state_2_4_1);
        stateNameMap.put("2_4_2", R.string.growth_state_2_4_2);
        stateNameMap.put("2_4_hw", R.string.growth_state_2_4_hw);
        stateNameMap.put("3_4_0", R.string.growth_state_3_4_0);
        stateNameMap.put("3_4_1", R.string.growth_state_3_4_1);
        stateNameMap.put("3_4_2", R.string.growth_state_3_4_2);
        stateNameMap.put("3_4_hw", R.string.growth_state_3_4_hw);
        stateNameMap.put("4_4_0", R.string.growth_state_4_4_0);
        stateNameMap.put("4_4_1", R.string.growth_state_4_4_1);
        stateNameMap.put("4_4_2", R.string.growth_state_4_4_2);
        stateNameMap.put("4_4_hw", R.string.growth_state_4_4_hw);
        stateNameMap.put("h_4_0", R.string.growth_state_h_4_0);
        stateNameMap.put("h_4_1", R.string.growth_state_h_4_1);
        stateNameMap.put("h_4_2", R.string.growth_state_h_4_2);
        stateNameMap.put("h_4_hw", R.string.growth_state_h_4_hw);

        stateNameMap.put("0_w_0", R.string.growth_state_0_w_0);
        stateNameMap.put("0_w_1", R.string.growth_state_0_w_1);
        stateNameMap.put("0_w_2", R.string.growth_state_0_w_2);
        stateNameMap.put("0_w_hw", R.string.growth_state_0_w_hw);
        stateNameMap.put("1_w_0", R.string.growth_state_1_w_0);
        stateNameMap.put("1_w_1", R.string.growth_state_1_w_1);
        stateNameMap.put("1_w_2", R.string.growth_state_1_w_2);
        stateNameMap.put("1_w_hw", R.string.growth_state_1_w_hw);
        stateNameMap.put("2_w_0", R.string.growth_state_2_w_0);
        stateNameMap.put("2_w_1", R.string.growth_state_2_w_1);
        stateNameMap.put("2_w_2", R.string.growth_state_2_w_2);
        stateNameMap.put("2_w_hw", R.string.growth_state_2_w_hw);
        stateNameMap.put("3_w_0", R.string.growth_state_3_w_0);
        stateNameMap.put("3_w_1", R.string.growth_state_3_w_1);
        stateNameMap.put("3_w_2", R.string.growth_state_3_w_2);
        stateNameMap.put("3_w_hw", R.string.growth_state_3_w_hw);
        stateNameMap.put("4_w_0", R.string.growth_state_4_w_0);
        stateNameMap.put("4_w_1", R.string.growth_state_4_w_1);
        stateNameMap.put("4_w_2", R.string.growth_state_4_w_2);
        stateNameMap.put("4_w_hw", R.string.growth_state_4_w_hw);
        stateNameMap.put("h_w_0", R.string.growth_state_h_w_0);
        stateNameMap.put("h_w_1", R.string.growth_state_h_w_1);
        // There is no "h_w_hw" entry; that key is never built, since buildStateKey returns null
        // when all three bands are missing.
        stateNameMap.put("h_w_2", R.string.growth_state_h_w_2);
    }

    /**
     * Returns a string resource id for the state, or null when state is null or no measure is
     * above 0. Each positive measure is banded against the reference values carried in state. A
     * value of 0 or less leaves its band at -1, meaning missing.
     */
    public static Integer babyGrowthState(GrowthState state) {
        initStateNameMap();
        int sh = -1, sw = -1, shw = -1;
        if (state != null) {
            if (state.height > 0) {
                float height  = state.height;
                float hMax = state.hMax;
                float hMin = state.hMin;
                float hP15 = state.hP15;
                float hP85 = state.hP85;
                // Bands are tested top down and the first match wins: above hMax is 0, at least
                // hP85 is 1, at least hP15 is 2, at least hMin is 3, else 4. A value exactly equal
                // to hMax falls to the later tests. Example: height 80 with hMax 85, hP85 82 and
                // hP15 75 gives 2.
                if (height > hMax) {
                    sh = 0;
                } else if (height >= hP85) {
                    sh = 1;
                } else if (height >= hP15) {
                    sh = 2;
                } else if (height >= hMin) {
                    sh = 3;
                } else {
                    sh = 4;
                }
            }
            if (state.weight > 0) {
                float weight =  state.weight;
                float wMax = state.wMax;
                float wMin = state.wMin;
                float wP15 = state.wP15;
                float wP85 = state.wP85;
                // Same five bands as height, using the weight reference values.
                if (weight > wMax) {
                    sw = 0;
                } else if (weight >= wP85) {
                    sw = 1;
                } else if (weight >= wP15) {
                    sw = 2;
                } else if (weight >= wMin) {
                    sw = 3;
                } else {
                    sw = 4;
                }
            }
            if (state.hwidth > 0) {
                float hw = state.hwidth;
                float hwMax = state.hwMax;
                float hwMin = state.hwMin;
                // Only three bands here, with no percentile checks: above hwMax is 0, at least
                // hwMin is 1, and below that is 2.
                if (hw > hwMax) {
                    shw = 0;
                } else if (hw >= hwMin) {
                    shw = 1;
                } else {
                    shw = 2;
                }
            }
        }
        // Example: height band 2, no weight, and hwidth band 1 give "2_w_1".
        String key = buildStateKey(sh, sw, shw);
        if (!TextUtils.isEmpty(key)) {
            return stateNameMap.get(key);
        }
        return null;
    }

    /**
     * Picks the format by which bands are present (0 or more). Each missing band is written as its
     * placeholder, and null comes back when all three are missing.
     */
    private static String buildStateKey(int sh, int sw, int shw) {
        String ret = null;
        if (sh >= 0 && sw >= 0 && shw >= 0) {
            ret = String.format(Locale.US, "%d_%d_%d", sh, sw, shw);
        } else if (sh >= 0 && sw >= 0) {
            ret = String.format(Locale.US, "%d_%d_hw", sh, sw);
        } else if (sh >=0 && shw >= 0) {
            ret = String.format(Locale.US, "%d_w_%d", sh, shw);
        } else if (sw >=0 && shw >= 0) {
            ret = String.format(Locale.US, "h_%d_%d", sw, shw);
        } else if (sh >=0) {
            ret = String.format(Locale.US, "%d_w_hw", sh);
        } else if (sw >=0) {
            ret = String.format(Locale.US, "h_%d_hw", sw);
        } else if (shw >=0) {
            ret = String.format(Locale.US, "h_w_%d", shw);
        }
        return ret;
    }

    public synchronized void deleteGrouthByBid(long bid){
        // Clears both the database rows and the cached list for the baby while holding the
        // manager's lock.
        GrowthDao.Instance().deleteByBid(bid);
        if(growthListCache != null){
            growthListCache.remove(bid);
        }
    }

    /**
     * Stores the module as JSON under "growth_preterm_module" plus the baby id, replacing any
     * earlier value. Does nothing before init.
     */
    public void setGrowthPretermModule(long bid, PretermModule pretermModule){
        if (prefs == null) {
            return;
        }
        Gson gson = GsonUtil.createGson();
        String jsonString = gson.toJson(pretermModule);
        prefs.edit().putString("growth_preterm_module" + bid, jsonString).apply();
    }

    /**
     * Reads the JSON saved by setGrowthPretermModule. It returns null before init, when nothing is
     * stored for the baby, or when parsing fails, in which case the exception is printed.
     */
    public PretermModule getGrowthPretermModule(long bid) {
        if (prefs == null) {
            return null;
        }
        Gson gson = GsonUtil.createGson();
        PretermModule preterm = null;
        if (gson != null) {
            String jsonString = prefs.getString("growth_preterm_module" + bid, null);
            try {
                preterm = gson.fromJson(jsonString, PretermModule.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return preterm;
    }

}
