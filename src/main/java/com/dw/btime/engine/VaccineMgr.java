/*
 * Keeps each baby's vaccine list in three layers, looked up by baby id: an in-memory
 * LongSparseArray, a JSON copy in an MMKV store, and the server reached over RPC. Reads try memory
 * first, then the store. refreshVaccineListByBid writes a successful server response into the
 * store and both caches, then records the baby's vaccine time in Config. The message listener
 * compares against that recorded time to decide which babies to refresh. The add, update, remove
 * and change calls only post edits to the server and leave the caches alone, while a per-baby
 * red-point time map is kept as one JSON string in the same store.
 */
package com.dw.btime.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.LongSparseArray;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.base_library.mgr.DWMessageLoopMgr;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.BaseMgr;
import com.dw.btime.config.utils.ConfigDateUtils;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.vaccine.BabyVaccineListRes;
import com.dw.btime.dto.vaccine.VaccineDetail;
import com.dw.btime.dto.vaccine.VaccineGroup;
import com.dw.btime.fragment.VaccUtils;
import com.dw.btime.vaccine.item.VaccineItem;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.V;
import com.google.gson.reflect.TypeToken;
import com.tencent.mmkv.MMKV;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class VaccineMgr extends BaseMgr {
    /**
     * Message name used by sendRefreshVaccineListAction, with the baby id in the message data
     * under "bid".
     */
    public static final String ACTION_REFRESH_VACCINE_LIST = "action_refresh_vaccine_list";
    /**
     * Holds one JSON list per baby under vaccineListKey plus the red-point map under a single key;
     * it stays null until init runs.
     */
    private MMKV kvStore;
    /**
     * Single slot set and read through the accessors below; a new set replaces the previous item.
     */
    private VaccineItem vaccineItemInDetail;
    /**
     * Option lists per baby id, filled only after a successful refresh and never written to the
     * store, so they are empty again after a restart.
     */
    private LongSparseArray<List<VaccineDetail>> optionListCache;
    /**
     * In-memory copies per baby id; getVaccineListResByBid also puts null here when the store has
     * nothing, and a null entry makes the next read try the store again.
     */
    private LongSparseArray<BabyVaccineListRes> vaccineListResCache;
    /**
     * Maps redPointKey(bid) to a millisecond time; loaded lazily from the store by
     * initRedPointCache.
     */
    private HashMap<String, Long> redPointTimeCache;

    VaccineMgr() {
        super("RPC-VaccineMgr");
        // The messageListener field initializer runs before this constructor body, so the listener
        // passed here is already set.
        BTEngine.singleton().getMessageLooper().registerReceiver("refresh_vacc_list", messageListener);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        kvStore = MMKV.mmkvWithID("VaccineMgr");
    }

    @Override
    public void uninit() {
        super.uninit();
        // Nulling the listener after unregistering makes a second uninit call do nothing.
        if (messageListener != null) {
            BTEngine.singleton().getMessageLooper().unregisterReceiver(messageListener);
            messageListener = null;
        }
    }

    private BTMessageLooper.OnMessageListener messageListener = new BTMessageLooper.OnMessageListener() {
        @Override
        public void onMessage(Message msg) {
            // Senders of "refresh_vacc_list" must put a List<BabyData> in msg.obj, or this cast
            // fails.
            @SuppressWarnings("unchecked")
            List<BabyData> babyList = (List<BabyData>) msg.obj;
            if (babyList != null && babyList.size() > 0) {
                Config config = BTEngine.singleton().getConfig();
                for (int i = 0; i < babyList.size(); i++) {
                    BabyData babyData = babyList.get(i);
                    if (babyData == null) {
                        continue;
                    }
                    // 胎宝不做更新
                    if (BabyDataUtils.isPregnancy(babyData)) {
                        continue;
                    }
                    // Babies with no relationship or no id are skipped, since the id is needed for
                    // the Config lookup and the request.
                    if (babyData.getRelationship() == null
                            || babyData.getBID() == null) {
                        continue;
                    }
                    long vaccTime = config.getVaccTimeByBID(babyData.getBID());
                    // A single-baby list always refreshes; otherwise a baby refreshes only if its
                    // vaccine time is newer than the one Config recorded, e.g. recorded 1000 and
                    // baby 2000 refreshes, while 1000 and 1000 skips.
                    if (babyList.size() == 1
                            || (babyData.getVaccTime() != null && babyData.getVaccTime().getTime() > vaccTime)) {
                        refreshVaccineListByBid(babyData.getBID(), false, false);
                    }

                }
            }
        }
    };

    /**
     * Returns the groups' vaccines flattened in group order, skipping null or empty groups; the
     * result is an empty list, never null, when nothing is cached or stored.
     */
    public List<VaccineDetail> getVaccineListByBid(long babyBid) {
        List<VaccineDetail> vaccineDetailList = new ArrayList<>();
        BabyVaccineListRes res = getVaccineListResByBid(babyBid);
        if (res != null && ArrayUtils.isNotEmpty(res.getList())) {
            for (VaccineGroup vaccineGroup : res.getList()) {
                if (vaccineGroup != null
                        && ArrayUtils.isNotEmpty(vaccineGroup.getVaccineList())) {
                    vaccineDetailList.addAll(vaccineGroup.getVaccineList());
                }
            }
        }
        return vaccineDetailList;
    }

    /**
     * A memory miss falls back to the store, and whatever that returns, null included, goes into
     * memory.
     */
    public BabyVaccineListRes getVaccineListResByBid(long babyBid) {
        BabyVaccineListRes res = getCachedVaccineListRes(babyBid);
        if (res == null) {
            res = loadVaccineListRes(babyBid);
            cacheVaccineListRes(babyBid, res);
        }
        return res;
    }

    private void saveVaccineListRes(long babyBid, BabyVaccineListRes res) {
        if (kvStore != null) {
            SharedPreferences.Editor editor = kvStore.edit();
            // The whole response is serialized; apply queues the write without waiting for it.
            String json = GsonUtil.createGson().toJson(res);
            editor.putString(vaccineListKey(babyBid), json);
            editor.apply();
        }
    }

    /**
     * Returns null when the store is not yet set, the key is absent or the stored string is empty.
     */
    private BabyVaccineListRes loadVaccineListRes(long babyBid) {
        if (kvStore != null) {
            String str = kvStore.getString(vaccineListKey(babyBid), null);
            if (!TextUtils.isEmpty(str)) {
                return GsonUtil.convertJsonToObj(str, BabyVaccineListRes.class);
            }
        }
        return null;
    }

    private void cacheVaccineListRes(long babyBid, BabyVaccineListRes res) {
        initVaccineListCache();
        vaccineListResCache.put(babyBid, res);
    }

    private BabyVaccineListRes getCachedVaccineListRes(long babyBid) {
        initVaccineListCache();
        return vaccineListResCache.get(babyBid);
    }

    private void initVaccineListCache() {
        if (vaccineListResCache == null) {
            vaccineListResCache = new LongSparseArray<>();
        }
    }

    private void cacheOptionList(long babyBid, List<VaccineDetail> list) {
        initOptionListCache();
        optionListCache.put(babyBid, list);
    }

    /**
     * Returns null for a baby until a refresh for it succeeds in this process.
     */
    public List<VaccineDetail> getVaccineOptionListByBid(long babyBid) {
        initOptionListCache();
        return optionListCache.get(babyBid);
    }

    private void initOptionListCache() {
        if (optionListCache == null) {
            optionListCache = new LongSparseArray<>();
        }
    }

    private String vaccineListKey(long babyBid) {
        // For example, baby id 42 gives "key_vaccine_bid42".
        return "key_vaccine_bid" + babyBid;
    }

    public void deleteAll() {
        if (kvStore != null) {
            // clear removes every key in this store, the red-point map included; the caches set to
            // null below are rebuilt lazily on next use.
            kvStore.edit().clear().apply();
        }
        if (optionListCache != null) {
            optionListCache.clear();
            optionListCache = null;
        }
        if (vaccineListResCache != null) {
            vaccineListResCache.clear();
            vaccineListResCache = null;
        }
        if (redPointTimeCache != null) {
            redPointTimeCache.clear();
            redPointTimeCache = null;
        }
    }

    /**
     * Removes only the stored copy; the in-memory entry stays, so getVaccineListResByBid keeps
     * returning it until deleteAll or a restart.
     */
    public void deleteVaccByBid(long bid) {
        if (kvStore != null) {
            kvStore.edit().remove(vaccineListKey(bid)).apply();
        }
    }

    /**
     * Returns the request id; needStore is passed to the server, and callBack is only echoed back
     * in the response bundle.
     */
    public int refreshVaccineListByBid(final long bid, final boolean callBack, final boolean needStore) {
        HashMap<String, Object> argv = new HashMap<>();
        argv.put("bid", bid);
        argv.put("needStore", needStore);
        int reqId = mRPCClient.runGetHttps("/vaccine/list/v2", argv, BabyVaccineListRes.class, new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int reqId, int op, Object data) {
            }

            @Override
            public void afterResponse(int reqId, int op, Object data, Bundle binder) {
                // On op 0 a non-null response updates the store, the list cache and the option
                // cache in that order.
                if (op == 0) {
                    BabyVaccineListRes res = (BabyVaccineListRes) data;
                    if (res != null) {
                        saveVaccineListRes(bid, res);
                        cacheVaccineListRes(bid, res);
                        cacheOptionList(bid, res.getOptionList());
                    }
                    BabyData babyData = BabyDataMgr.getInstance().getBaby(bid);
                    if (babyData != null) {
                        Config config = BTEngine.singleton().getConfig();
                        if (babyData.getVaccTime() != null) {
                            // Recording the baby's current vaccine time makes the listener skip
                            // this baby in multi-baby lists until that time grows again.
                            config.updateVaccTimeByBID(bid, babyData.getVaccTime().getTime());
                        }
                    }
                }
                // These values are set for failed responses too, so receivers always get the baby
                // id and the callBack flag.
                binder.putBoolean("vacc_call_back", callBack);
                binder.putLong("bid", bid);
                VaccUtils.sendUpdateVaccTip();
            }
        }, null);
        return reqId;
    }

    public int addVaccinesByBid(final long bid, List<VaccineDetail> list) {
        // 0 is returned without sending anything when there is nothing to add.
        if (list == null || list.isEmpty()) return 0;
        HashMap<String, Object> argv = new HashMap<>();
        argv.put("bid", bid);
        return mRPCClient.runPostHttps("/vaccine/baby/item/add/v2", argv, list, BabyVaccineListRes.class, new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int op, Object data) {
                if (op == 0) {
                    BabyData baby = BabyDataMgr.getInstance().getBaby(bid);
                    // After a successful add, a baby with no vaccine time gets one 1 ms past the
                    // epoch and is saved through BabyDataMgr.
                    if (baby != null && baby.getVaccTime() == null) {
                        baby.setVaccTime(new Date(1));
                        BabyDataMgr.getInstance().insertOrUpdateBaby(baby);
                    }
                }
            }

            @Override
            public void afterResponse(int reqId, int op, Object data, Bundle binder) {
            }
        });
    }

    public int updateVaccinesByBid(final long bid, List<VaccineDetail> list) {
        // Like add, an empty list sends nothing and returns 0; no local data changes here, so
        // callers need a refresh to see the edit.
        if (list == null || list.isEmpty()) return 0;
        HashMap<String, Object> argv = new HashMap<>();
        argv.put("bid", bid);
        return mRPCClient.runPostHttps("/vaccine/baby/item/update/v2", argv, list, CommonRes.class, new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int reqId, int op, Object data) {
            }

            @Override
            public void afterResponse(int reqId, int op, Object data, Bundle binder) {

            }
        });
    }

    public int removeVaccineByBid(long bid, int vaccId, long itemId) {
        // A non-positive bid sends nothing; vaccId and itemId are sent only when positive, and the
        // post has no body.
        if (bid <= 0) return 0;
        HashMap<String, Object> argv = new HashMap<>();
        argv.put("bid", bid);
        if (vaccId > 0) {
            argv.put("vaccId", vaccId);
        }
        if (itemId > 0) {
            argv.put("itemId", itemId);
        }
        return mRPCClient.runPostHttps("/vaccine/baby/item/remove/v2", argv, null, CommonRes.class, new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int reqId, int op, Object data) {
            }

            @Override
            public void afterResponse(int reqId, int op, Object data, Bundle binder) {
            }
        });
    }

    public int changeVaccineType(long bid, List<VaccineDetail> list) {
        // A non-positive bid or empty list sends nothing and returns 0.
        if (bid <= 0 || ArrayUtils.isEmpty(list)) return 0;
        HashMap<String, Object> argv = new HashMap<>();
        argv.put("bid", bid);
        return mRPCClient.runPostHttps("/vaccine/baby/item/change", argv, list, CommonRes.class, new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int reqId, int op, Object data) {
            }

            @Override
            public void afterResponse(int reqId, int op, Object data, Bundle binder) {
            }
        });
    }

    public VaccineItem getVaccineItemInDetail() {
        return vaccineItemInDetail;
    }

    public void setVaccineItemInDetail(VaccineItem vaccineItemInDetail) {
        this.vaccineItemInDetail = vaccineItemInDetail;
    }

    public void sendRefreshVaccineListAction(long bid) {
        BTMessageLooper messageLooper = DWMessageLoopMgr.getMessageLooper();
        // Nothing is sent when no looper is available.
        if (messageLooper != null) {
            Message msg = Message.obtain();
            Bundle binder = new Bundle();
            binder.putLong("bid", bid);
            msg.setData(binder);
            messageLooper.sendMessage(ACTION_REFRESH_VACCINE_LIST, msg);
        }
    }

    public void sendRefreshParentHomeAction(long bid, long recentItemId, boolean needRefresh) {
        BTMessageLooper messageLooper = DWMessageLoopMgr.getMessageLooper();
        if (messageLooper != null) {
            Message msg = Message.obtain();
            Bundle binder = new Bundle();
            binder.putLong("bid", bid);
            binder.putLong("itemId", recentItemId);
            // Receivers read the baby id, recent item id and force-refresh flag under these three
            // keys.
            binder.putBoolean("extra_force_refresh", needRefresh);
            msg.setData(binder);
            messageLooper.sendMessage("vaccine_refresh_home", msg);
        }
    }

    private void initRedPointCache() {
        // The store is read only while the map is null, which is at first use and after deleteAll.
        if (redPointTimeCache == null) {
            Type type = new TypeToken<HashMap<String, Long>>() {
            }.getType();
            String str = kvStore.getString("key_vaccine_red_point_time", null);
            if (!TextUtils.isEmpty(str)) {
                try {
                    // A parse failure is logged and leaves the map null, so the check below starts
                    // an empty map.
                    redPointTimeCache = GsonUtil.createGson().fromJson(str, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (redPointTimeCache == null) {
            redPointTimeCache = new HashMap<>();
        }
    }

    private String redPointKey(long bid) {
        return "Vaccine_Red_Point_" + bid;
    }

    public long getRedPointTimeByBid(long bid) {
        initRedPointCache();
        // The stored value may be absent; V.tl turns the boxed Long into the returned long.
        return V.tl(redPointTimeCache.get(redPointKey(bid)));
    }

    public void saveRedPointTimeByBid(long bid) {
        initRedPointCache();
        // Adding one day to this time and taking 1 ms away gives the moment just before it on the
        // next day; if it is 00:00 today, the result is 23:59:59.999 today.
        long currentTime = ConfigDateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentTime);
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        long nextDayZeroTime = calendar.getTimeInMillis() - 1;
        redPointTimeCache.put(redPointKey(bid), nextDayZeroTime);
        // The whole map is rewritten under one key on every save.
        String json = GsonUtil.createGson().toJson(redPointTimeCache);
        kvStore.edit().putString("key_vaccine_red_point_time", json).apply();
    }
}
