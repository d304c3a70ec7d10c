/*
 * Holds one vlog tip per baby, stored as JSON in an MMKV store and mirrored in an in-memory map
 * created on demand. Reads try the map first, then the store, and cache whatever they load.
 * insertTip writes to both, while afterResponseTipGet writes only to the map. Store keys join a
 * prefix, the current user's UID and the baby id. The saved activity id and status keys also add
 * the vlog id of the baby's current tip, which ties them to that tip.
 */
package com.dw.btime.engine.timelinetip;

import android.text.TextUtils;
import android.util.LongSparseArray;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.dto.timelinetip.AuthoringVlogTip;
import com.dw.btime.engine.BTEngine;
import com.tencent.mmkv.MMKV;

public class AuthoringVlogTipHelper {
    /**
     * Backs every persisted value here; deleteAll clears every key in it, whatever the user.
     */
    private MMKV prefs = MMKV.mmkvWithID("V_LOG_SETTING");
    private LongSparseArray<AuthoringVlogTip> cache;

    /**
     * A tip found in the store is put in the map, so the next read skips parsing.
     */
    public AuthoringVlogTip getTip(long babyId) {
        AuthoringVlogTip cachedTip = cache != null ? cache.get(babyId) : null;
        if (cachedTip != null) {
            return cachedTip;
        }

        AuthoringVlogTip tip = getVLogDataFromSp(babyId);
        if (tip != null) {
            if (cache == null) {
                cache = new LongSparseArray<>();
            }
            cache.put(babyId, tip);
        }

        return tip;
    }

    public void insertTip(long babyId, AuthoringVlogTip tip) {
        if (tip != null) {
            setVLogDataToSp(babyId, tip);
            cacheTip(babyId, tip);
        }
    }

    /**
     * remove then put replaces any earlier tip for the baby.
     */
    private void cacheTip(long babyId, AuthoringVlogTip tip) {
        if (tip != null) {
            if (cache == null) {
                cache = new LongSparseArray<>();
            }
            cache.remove(babyId);
            cache.put(babyId, tip);
        }
    }

    /**
     * Clears both copies, so a later getTip returns null.
     */
    public void deleteTip(long babyId) {
        deleteCache(babyId);
        deleteVLogDataOnSp(babyId);
    }

    public void deleteCache(final long babyId) {
        if (cache != null) {
            cache.remove(babyId);
        }
    }

    public void deleteMemoryCache() {
        if (cache != null) {
            cache.clear();
        }
    }

    /**
     * Clears the whole store rather than only the current user's keys, and drops the map so it is
     * recreated on demand.
     */
    public void deleteAll() {
        if (prefs != null) {
            prefs.edit().clear().apply();
        }
        if (cache != null) {
            cache.clear();
            cache = null;
        }
    }

    public static class VLogStatus {
        public static final int VLog_NONE = 0;
        public static final int VLog_CLOSED = 1;
    }

    /**
     * With UID 7, baby 3 and vlog 12 this gives key_v_log_act_save_id_7_3_12.
     */
    private static String buildSaveActIdKey(long babyId, long vLogId) {
        return String.format("%s_%s_%s_%s", "key_v_log_act_save_id", BTEngine.singleton().getUserMgr().getUID(),
                babyId, vLogId);
    }

    private static String buildStatusKey(long babyId, long vLogId) {
        return String.format("%s_%s_%s_%s", "key_v_log_status", BTEngine.singleton().getUserMgr().getUID(),
                babyId, vLogId);
    }

    /**
     * Has no vlog id, so the store holds one tip per user and baby.
     */
    private static String buildDataKey(long babyId) {
        return String.format("%s_%s_%s", "key_v_log_data", BTEngine.singleton().getUserMgr().getUID(),
                babyId);
    }

    /**
     * No-op when the baby has no tip or the tip has no vlog id, because the key needs that id.
     */
    public void putVLogSaveActId(long babyId, long actId) {
        AuthoringVlogTip tip = getTip(babyId);
        if (tip == null || tip.getVlogId() == null) {
            return;
        }
        String key = buildSaveActIdKey(babyId, tip.getVlogId());
        prefs.edit().putLong(key, actId).apply();
    }

    /**
     * 0 when there is no tip, no vlog id or no stored value.
     */
    public long getVLogSaveActId(long babyId) {
        AuthoringVlogTip tip = getTip(babyId);
        if (tip == null || tip.getVlogId() == null) {
            return 0L;
        }
        String key = buildSaveActIdKey(babyId, tip.getVlogId());
        return prefs.getLong(key, 0L);
    }

    /**
     * Takes the vlog id directly, unlike the act id methods; returns VLog_NONE when nothing is
     * stored.
     */
    public int getVLogStatus(long babyId, long vLogId) {
        int status = VLogStatus.VLog_NONE;
        String key = buildStatusKey(babyId, vLogId);
        if (!TextUtils.isEmpty(key)) {
            status = prefs.getInt(key, VLogStatus.VLog_NONE);
        }
        return status;
    }


    /**
     * The vlog id comes from the baby's current tip.
     */
    public void setVLogStatus(long babyId, int status) {
        String key = buildStatusKey(babyId, getTip(babyId).getVlogId());
        prefs.edit().putInt(key, status).apply();
    }

    /**
     * Returns null when nothing is stored or the stored string is empty.
     */
    public AuthoringVlogTip getVLogDataFromSp(long babyId) {
        String key = buildDataKey(babyId);

        String json = null;
        if (!TextUtils.isEmpty(key)) {
            json = prefs.getString(key, null);
        }
        if (TextUtils.isEmpty(json)) return null;
        return GsonUtil.convertJsonToObj(json, AuthoringVlogTip.class);
    }

    public void setVLogDataToSp(long babyId, AuthoringVlogTip tip) {
        setVLogDataToSp(babyId, GsonUtil.createGson().toJson(tip));
    }

    public void setVLogDataToSp(long babyId, String jsonStr) {
        String key = buildDataKey(babyId);
        prefs.edit().putString(key, jsonStr).apply();
    }

    public void deleteVLogDataOnSp(long babyId) {
        String key = buildDataKey(babyId);
        prefs.edit().remove(key).apply();
    }

    /**
     * Parse errors are swallowed. A tip without a vlog id is dropped because the per-vlog keys
     * need it. An accepted tip is both stored and cached.
     */
    public void onResponseTipGet(long babyId, String jsonResponse, Long internalDuration) {
        if (TextUtils.isEmpty(jsonResponse)) return;

        AuthoringVlogTip tip = null;
        try {
            tip = GsonUtil.createGson().fromJson(jsonResponse, AuthoringVlogTip.class);
        } catch (Exception e) {
            //ignore
        }

        if (tip == null || tip.getVlogId() == null) {
            return;
        }

        tip.setTipInternalDuration(internalDuration);
        insertTip(babyId, tip);
    }

    /**
     * Caches the tip without storing it or checking its vlog id, so it does not outlive the
     * in-memory cache.
     */
    public void afterResponseTipGet(long babyId, String jsonResponse, Long internalDuration) {
        if (TextUtils.isEmpty(jsonResponse)) return;

        AuthoringVlogTip tip = GsonUtil.convertJsonToObj(jsonResponse, AuthoringVlogTip.class);

        if (tip == null) {
            return;
        }

        tip.setTipInternalDuration(internalDuration);
        cacheTip(babyId, tip);
    }
}
