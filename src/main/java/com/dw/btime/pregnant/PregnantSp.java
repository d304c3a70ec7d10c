/*
 * Stores pregnancy-related settings in the MMKV store with id pregnant_file, reached through one
 * lazily created shared instance. The main piece is a map from baby id to a last-update time. It
 * is kept as one JSON string under a single key and cached in lastUpdateTimeMap. The getter and
 * the updater parse that string on first use, and every change rewrites the whole map back as
 * JSON. The remaining methods are per-key reads and writes: an overlay flag scoped per user id, a
 * date-picker tip count with its last show time, and a red-dot dismiss time.
 */
package com.dw.btime.pregnant;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dw.baby.dto.BabyData;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.uc.mgr.UserDataMgr;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mmkv.MMKV;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class PregnantSp {
    private MMKV mmkv;
    /**
     * Cache of the stored JSON map from baby id to time. Null means it has not been loaded yet or
     * was cleared, and while it is null both remove methods do nothing.
     */
    private HashMap<Long, Long> lastUpdateTimeMap;

    private static PregnantSp instance;

    /**
     * Creates the instance on the first call. Later calls return the same object, so every caller
     * shares the cache below.
     */
    public static PregnantSp getInstance() {
        if (instance == null) {
            instance = new PregnantSp();
        }
        return instance;
    }

    private PregnantSp() {
        mmkv = MMKV.mmkvWithID("pregnant_file");
    }

    /**
     * 孕妇体重
     */
    public void movePgntWeightTime(String time) {
        // Writes the given string under the map's key as it is and leaves lastUpdateTimeMap
        // untouched. A map already cached keeps its old entries until clearUpdatePgntWeightTime
        // drops it.
        SharedPreferences.Editor edit = mmkv.edit();
        edit.putString("last_update_pgnt_weight_time", time);
        edit.apply();
    }

    /**
     * Returns the time stored for a baby id, or 0 when there is none. For example, stored
     * {"7":123} gives 123 for bid 7 and 0 for bid 8.
     */
    public long getLastUpdatePgntWeightTimeByBID(long bid) {
        if (lastUpdateTimeMap == null) {
            String jsonStr = mmkv.getString("last_update_pgnt_weight_time", null);
            if (!TextUtils.isEmpty(jsonStr)) {
                Gson gson = GsonUtil.createGson();
                Type type = new TypeToken<HashMap<Long, Long>>() {
                }.getType();
                // A parse error leaves the map null, so the method returns 0 and the next call
                // parses again.
                try {
                    lastUpdateTimeMap = gson.fromJson(jsonStr, type);
                } catch (Exception e) {

                }
                if (lastUpdateTimeMap != null) {
                    Long time = lastUpdateTimeMap.get(bid);
                    return (time != null) ? time : 0;
                }
            }
            // Reached when nothing is stored or parsing gave null. The cache stays null here.
            return 0;
        } else {
            Long time = lastUpdateTimeMap.get(bid);
            return (time != null) ? time : 0;
        }
    }

    public void updateLastUpdatePgntWeightTime(long bid, long time) {
        if (lastUpdateTimeMap == null) {
            String jsonStr = mmkv.getString("last_update_pgnt_weight_time", null);
            if (!TextUtils.isEmpty(jsonStr)) {
                Gson gson = GsonUtil.createGson();
                Type type = new TypeToken<HashMap<Long, Long>>() {
                }.getType();
                try {
                    lastUpdateTimeMap = gson.fromJson(jsonStr, type);
                } catch (Exception e) {

                }
            }
            // When nothing is stored or the stored JSON does not parse, a new map holding only
            // this entry replaces it.
            if (lastUpdateTimeMap == null) {
                lastUpdateTimeMap = new HashMap<>();
            }
        }
        // Overwrites any existing time for the same baby id.
        lastUpdateTimeMap.put(bid, time);

        // The whole map is serialized again. If that throws, an empty string is written, which the
        // getter later treats as nothing stored.
        String json = "";
        try {
            Type type = new TypeToken<HashMap<Long, Long>>() {
            }.getType();
            json = GsonUtil.createGson().toJson(lastUpdateTimeMap, type);
        } catch (Exception e) {
        }

        SharedPreferences.Editor edit = mmkv.edit();
        edit.putString("last_update_pgnt_weight_time", json);
        edit.apply();
    }

    public synchronized void removeLastUpdatePgntWeightTimeByBID(long bid) {
        // Only the cached map is checked. If it was never loaded in this process, the stored
        // entries are left alone.
        if (lastUpdateTimeMap == null) {
            return;
        }
        boolean needUpdate = false;
        if (lastUpdateTimeMap.remove(bid) != null) {
            needUpdate = true;
        }
        // Skips the write when the id was not in the map.
        if (!needUpdate) {
            return;
        }
        //这是更新
        String json = "";
        try {
            Type type = new TypeToken<HashMap<Long, Long>>() {
            }.getType();
            json = GsonUtil.createGson().toJson(lastUpdateTimeMap, type);
        } catch (Exception e) {
        }

        SharedPreferences.Editor edit = mmkv.edit();
        edit.putString("last_update_pgnt_weight_time", json);
        edit.apply();
    }

    /**
     * A null list or an unloaded cache ends the call with nothing changed. Otherwise each baby's
     * id is removed, and the store is rewritten once if any of them was present.
     */
    public synchronized void removeLastUpdatePgntWeightTimeByBID(List<BabyData> babys) {
        if (babys == null) {
            return;
        }
        if (lastUpdateTimeMap == null) {
            return;
        }
        boolean needUpdate = false;
        for (int i = 0; i < babys.size(); i++) {
            long bid = babys.get(i).getBID();
            if (lastUpdateTimeMap.remove(bid) != null) {
                needUpdate = true;
            }
        }

        if (!needUpdate) {
            return;
        }
        //这是更新
        String json = "";
        try {
            Type type = new TypeToken<HashMap<Long, Long>>() {
            }.getType();
            json = GsonUtil.createGson().toJson(lastUpdateTimeMap, type);
        } catch (Exception e) {
        }

        SharedPreferences.Editor edit = mmkv.edit();
        edit.putString("last_update_pgnt_weight_time", json);
        edit.apply();
    }

    public void clearUpdatePgntWeightTime() {
        if (lastUpdateTimeMap != null) {
            // Dropping the cache makes the next read parse the store again, which after the key
            // removal gives 0 for every id.
            lastUpdateTimeMap.clear();
            lastUpdateTimeMap = null;
        }
        SharedPreferences.Editor edit = mmkv.edit();
        edit.remove("last_update_pgnt_weight_time");
        edit.apply();
    }

    /**
     * Removes only the stored key. A cached map stays, so reads keep returning the cached times
     * and the next update writes all cached entries back.
     */
    public void resetPgntWeightTime() {
        SharedPreferences.Editor edit = mmkv.edit();
        edit.remove("last_update_pgnt_weight_time");
        edit.apply();
    }

    public void setCreatePregnancyBabyOverlay(boolean visible) {
        if (mmkv != null) {
            SharedPreferences.Editor edit = mmkv.edit();
            // Appending the current user id keeps a separate flag for each account. The getter
            // defaults to false.
            edit.putBoolean("key_create_pregnancy_baby_overlay" + UserDataMgr.getInstance().getUID(), visible);
            edit.apply();
        }
    }

    public boolean getCreatePregnancyBabyOverlay() {
        if (mmkv != null) {
            return mmkv.getBoolean("key_create_pregnancy_baby_overlay" + UserDataMgr.getInstance().getUID(), false);
        }
        return false;
    }

    /**
     * 孕期日期选择Tip显示次数
     */
    public int getShowPgntDatePickTipCount() {
        // Returns 0 when the count was never set.
        return mmkv.getInt("pgnt_date_pick_tip", 0);
    }

    public void setShowPgntDatePickTipCount(int count) {
        mmkv.edit().putInt("pgnt_date_pick_tip", count).apply();
    }

    public void setShowPgntDatePickShowTime(long time) {
        mmkv.edit().putLong("pgnt_date_pick_tip_last_show_time", time).apply();
    }

    /**
     * A null date is ignored. Otherwise its millisecond value is stored under the same key as the
     * long overload uses.
     */
    public void setShowPgntDatePickShowTime(Date date) {
        if (date == null) {
            return;
        }
        mmkv.edit().putLong("pgnt_date_pick_tip_last_show_time", date.getTime()).apply();
    }

    public long getShowPgntDatePickShowTime() {
        return mmkv.getLong("pgnt_date_pick_tip_last_show_time", 0);
    }

    public void setLastQbbTabRedDotDismissTime(Date date) {
        if (date == null) {
            return;
        }
        mmkv.edit().putLong("pgnt_tab_red_dot_dismiss_time", date.getTime()).apply();
    }

    /**
     * Returns milliseconds, or 0 when the time was never set.
     */
    public long getLastQbbTabRedDotDismissTime() {
        return mmkv.getLong("pgnt_tab_red_dot_dismiss_time", 0);
    }
}
