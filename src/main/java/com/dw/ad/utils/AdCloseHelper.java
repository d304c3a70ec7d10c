/*
 * Records which ads the user closed and answers whether an ad should still be hidden. Each close
 * is an AdClientClose holding pid, aid, plan type and close time. The list is loaded lazily from
 * an MMKV store on the first add or query and rewritten as JSON after each add. Plan type 1
 * matches on aid plus plan type, any other plan type on pid alone, and a close counts for 15 days
 * from its close time.
 */
package com.dw.ad.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dw.ad.dto.ad.opt.AdClientClose;
import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.helper.BTExecutorService;
import com.dw.btime.dto.ad.AdBaseItem;
import com.dw.core.utils.GsonUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mmkv.MMKV;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class AdCloseHelper {

    private static AdCloseHelper instance;

    /**
     * Null until first loaded. deleteAll empties it rather than nulling it, so it is not reloaded
     * afterwards.
     */
    private ArrayList<AdClientClose> closeList;

    private MMKV store;

    /**
     * 获取 AdCloseHelper 实例
     *
     * @return
     */
    public static AdCloseHelper getInstance() {
        if (instance == null) {
            // Created lazily with the application instance as context.
            instance = new AdCloseHelper(LifeApplication.instance);
        }
        return instance;
    }

    private AdCloseHelper(final Context context) {
        store = MMKV.mmkvWithID("btime_ad_close_sp");
        // When allKeys() returns null, old SharedPreferences data of the same name is imported on
        // a background thread and that file is then cleared.
        if (store.allKeys() == null) {
            BTExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    SharedPreferences sp = context.getSharedPreferences("btime_ad_close_sp", Context.MODE_PRIVATE);
                    store.importFromSharedPreferences(sp);
                    sp.edit().clear().apply();
                }
            });
        }
    }

    /**
     * 删除缓存
     */
    public void deleteAll(){
        // Empties the in-memory list and every key of the store, asynchronously through apply().
        if(closeList!=null){
            closeList.clear();
        }
        store.edit().clear().apply();
    }

    /**
     * 从缓存中获取 广告关闭信息
     */
    private void loadCloseList() {
        // Leaves closeList unchanged when nothing is stored or parsing fails; callers then create
        // an empty list.
        String jsonStr = this.store.getString("btime_ad_close_list", null);
        if (!TextUtils.isEmpty(jsonStr)) {
            Type type = new TypeToken<ArrayList<AdClientClose>>() {
            }.getType();
            Gson gson = GsonUtil.createGson();
            try {
                this.closeList = gson.fromJson(jsonStr, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 缓存 广告关闭信息
     */
    private void saveCloseList() {
        // Writes nothing when the list is null or serialisation fails, leaving the previously
        // stored JSON in place. An empty list is written as "[]".
        String jsonStr = null;
        if (this.closeList != null) {
            Gson gson = GsonUtil.createGson();
            try {
                jsonStr = gson.toJson(this.closeList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(jsonStr)) {
            this.store.edit().putString("btime_ad_close_list", jsonStr).apply();
        }
    }

    /**
     * 添加广告到广告关闭列表
     *
     * @param adBase
     */
    public void addAdToCloseList(AdBaseItem adBase) {
        if (adBase != null) {
            addAdToCloseList(adBase.getPid(), adBase.getAid(), adBase.getPlanType());
        }
    }

    /**
     * 把广告id等  缓存到 广告关闭列表
     *
     * @param pid
     * @param aid
     * @param planType
     */
    public void addAdToCloseList(Long pid, Long aid, Integer planType) {
        // A matching record only has its close time refreshed, so repeated closes do not grow the
        // list and the 15-day window restarts. New records keep the raw nullable ids, while the
        // lookup treats null as 0.
        if (this.closeList == null) {
            loadCloseList();
        }
        long pidLong = pid == null ? 0 : pid.longValue();
        long aidLong = aid == null ? 0 : aid.longValue();
        int planTypeInt = planType == null ? 0 : planType.intValue();
        if (this.closeList == null) {
                this.closeList = new ArrayList<>();
        }
        AdClientClose adClientClose = findCloseRecord(pidLong, aidLong, planTypeInt);
        if (adClientClose == null) {
            adClientClose = new AdClientClose();
            adClientClose.setPid(pid);
            adClientClose.setAid(aid);
            adClientClose.setPlanType(planType);
            adClientClose.setCloseTime(System.currentTimeMillis());
            this.closeList.add(adClientClose);
        } else {
            adClientClose.setCloseTime(System.currentTimeMillis());
        }
        saveCloseList();

    }

    /**
     * 查找 广告关闭记录
     *
     * @param pid
     * @param aid
     * @param planType
     * @return
     */
    private AdClientClose findCloseRecord(long pid, long aid, int planType) {
        // Uses the same matching as isInAdCloseList but without the time check, so an expired
        // record is reused rather than duplicated.
        if (this.closeList == null || this.closeList.isEmpty()) {
            return null;
        }
        for (AdClientClose adClientClose : this.closeList) {
            if (adClientClose == null) {
                continue;
            }
            if (1 == planType) {
                if (adClientClose.getAid() != null
                        && adClientClose.getAid().longValue() == aid
                        && adClientClose.getPlanType() != null
                        && adClientClose.getPlanType().intValue() == planType) {
                    return adClientClose;
                }
            } else {
                if (adClientClose.getPid() != null && adClientClose.getPid().longValue() == pid) {
                    return adClientClose;
                }
            }
        }
        return null;
    }

    /**
     * 广告是否在 已经关闭列表中
     *
     * @param pid
     * @param aid
     * @param planType
     * @return
     */
    public boolean isInAdCloseList(Long pid, Long aid, Integer planType) {
        // A record hides the ad while now - closeTime <= 1296000000. For example, a close at t
        // queried at t + 1296000000 is still hidden, and one millisecond later it is shown again.
        // A null close time counts as 0, so that record is treated as expired.
        if (this.closeList == null) {
            loadCloseList();
        }
        long pidLong = pid == null ? 0 : pid.longValue();
        long aidLong = aid == null ? 0 : aid.longValue();
        int planTypeInt = planType == null ? 0 : planType.intValue();
        if (this.closeList == null || this.closeList.isEmpty()) {
            return false;
        }
        for (AdClientClose adClientClose : this.closeList) {
            if (adClientClose == null) {
                continue;
            }
            if (1 == planTypeInt) {
                if (adClientClose.getAid() != null
                        && adClientClose.getAid().longValue() == aidLong
                        && adClientClose.getPlanType() != null
                        && adClientClose.getPlanType().intValue() == planTypeInt) {
                    long closeTime = adClientClose.getCloseTime() == null ? 0 : adClientClose.getCloseTime().longValue();
                    if (System.currentTimeMillis() - closeTime <= 1296000000L/*15天*/) {
                        return true;
                    }
                }
            } else {
                if (adClientClose.getPid() != null && adClientClose.getPid().longValue() == pidLong) {
                    long closeTime = adClientClose.getCloseTime() == null ? 0 : adClientClose.getCloseTime().longValue();
                    if (System.currentTimeMillis() - closeTime <= 1296000000L/*15天*/) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * 是否在广告关闭列表
     *
     * @param adBaseItem
     * @return
     */
    public boolean isInAdCloseList(AdBaseItem adBaseItem) {
        // A null item is never in the close list.
        if (adBaseItem != null) {
            return isInAdCloseList(adBaseItem.getPid(), adBaseItem.getAid(), adBaseItem.getPlanType());
        }
        return false;
    }
}
