/*
 * Keeps one baby-story tip per baby in an MMKV store and an in-memory map, and can swap the server
 * tip for a locally built one tied to a new activity. Reads try the map, then the stored JSON.
 * onResponseTipGet stores a server tip unless the stored tip is linked to an activity.
 * createLocalTip builds a local tip with id 0 when the created activity is the one BBStoryProvider
 * expects, and links it to that activity. Map entries are keyed by the tip's bid while store keys
 * use the baby id passed in, so the two line up only when bid equals babyId.
 */
package com.dw.btime.engine.timelinetip;

import android.text.TextUtils;

import androidx.collection.LongSparseArray;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.bbstory.BBStoryProvider;
import com.dw.btime.config.BBStoryConfig;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.timelinetip.BBStoryTip;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.Utils;
import com.dranoria.bbstory.dto.bbstory.BBStoryActivityItem;
import com.tencent.mmkv.MMKV;

import java.util.Date;

public class BBStoryTipHelper {
    private LongSparseArray<BBStoryTip> cache;
    private MMKV prefs = MMKV.mmkvWithID("BBStoryTipHelper");

    /**
     * A tip loaded from the store is cached under its own bid; if that differs from babyId, each
     * call reads the store again.
     */
    public BBStoryTip getTip(long babyId) {
        BBStoryTip cachedTip = getCachedTip(babyId);
        if (cachedTip != null) {
            return cachedTip;
        }

        BBStoryTip bbStoryTipFromSp = getBBStoryTipFromSp(babyId);
        if (bbStoryTipFromSp != null) {
            if (cache == null) {
                cache = new LongSparseArray<>();
            }
            cacheTip(bbStoryTipFromSp);
        }

        return bbStoryTipFromSp;
    }

    public void insertTip(long babyId, BBStoryTip tip) {
        if (tip != null) {
            setBBStoryTipToSp(babyId, tip);
            cacheTip(tip);
        }
    }

    private BBStoryTip getCachedTip(long babyId) {
        return cache != null ? cache.get(babyId) : null;
    }

    /**
     * The key is the tip's bid, or 0 when bid is null.
     */
    private void cacheTip(BBStoryTip bbStoryTip) {
        if (bbStoryTip != null) {
            if (cache == null) {
                cache = new LongSparseArray<>();
            }
            long key = 0;
            if (bbStoryTip.getBid() != null) {
                key = bbStoryTip.getBid();
            }
            cache.remove(key);
            cache.put(key, bbStoryTip);
        }
    }

    public void deleteTip(long babyId) {
        removeCachedTip(babyId);
        deleteBBStoryTipOnSp(babyId);
    }

    private void removeCachedTip(final long babyId) {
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
     * Clears every key in the store, including close, relate and local act id keys, and drops the
     * map.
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

    /**
     * Key is babyId plus _close with no user id; the getter returns -1 when it is unset.
     */
    public void setLastCloseTipId(long babyId, long tipId) {
        prefs.edit().putLong(babyId + "_close", tipId).apply();
    }

    public long getLastCloseTipId(long babyId) {
        return prefs.getLong(babyId + "_close", -1);
    }

    public void setLocalTipRelatedActId(long babyId, long actId) {
        prefs.edit().putLong(babyId + "_related_local_actId", actId).apply();
    }

    /**
     * 0 when unset.
     */
    public long getLocalTipRelatedActId(long babyId) {
        return prefs.getLong(babyId + "_related_local_actId", 0L);
    }

    /**
     * Returns true only when the server tip replaced the stored one. Empty, unparsable or
     * tip-id-less responses return false.
     */
    public boolean onResponseTipGet(long babyId, String jsonResponse, Long internalDuration) {
        if (TextUtils.isEmpty(jsonResponse)) return false;

        BBStoryTip tip = null;
        try {
            tip = GsonUtil.createGson().fromJson(jsonResponse, BBStoryTip.class);
        } catch (Exception e) {
            //ignore
        }

        if (tip == null || tip.getTipId() == null) {
            return false;
        }

        tip.setTipInternalDuration(internalDuration);
        //本地相关就不管了
        BBStoryTip localTip = getBBStoryTipFromSp(babyId);
        // The stored tip counts as local-related when a relate key for its tip id holds a positive
        // activity id; the server tip is then ignored.
        boolean isLocalRelatedTip = localTip != null && localTip.getTipId() != null
                && getRelativeActivity(babyId, localTip.getTipId()) > 0;
        if (isLocalRelatedTip) {
            return false;
        }
        deleteBBStoryTipOnSp(babyId);
        insertTip(babyId, tip);

        return true;
    }

    /**
     * Drops the memory entry first, so empty or unusable JSON leaves no cached tip under babyId. A
     * parsed tip is cached but not stored.
     */
    public void afterResponseTipGet(long babyId, String jsonResponse, Long internalDuration) {
        removeCachedTip(babyId);
        if (TextUtils.isEmpty(jsonResponse)) return;

        BBStoryTip tip = GsonUtil.convertJsonToObj(jsonResponse, BBStoryTip.class);

        if (tip == null) {
            return;
        }

        tip.setTipInternalDuration(internalDuration);
        cacheTip(tip);
    }

    /**
     * Acts only when actId equals the provider's local act id and that id is not Long.MIN_VALUE,
     * the activity is found by tid, and it has an item of type 1000. The last argument tells
     * whether actId is the activity already linked to the local tip.
     */
    public void createLocalTip(long babyId, long actId, long tid) {
        long tipActId = BBStoryProvider.getInstance().getBBStoryLocalActId(babyId);
        if (tipActId == actId && tipActId != Long.MIN_VALUE) {
            Activity activity = BTEngine.singleton().getActivityMgr().findActivity(babyId, tid);
            if (activity == null) {
                return;
            }
            ActivityItem item = Utils.getActiItem(activity.getItemList(), 1000);
            if (item != null) {
                buildLocalTipFromActivity(babyId, activity, actId == getLocalTipRelatedActId(babyId));
            }
        }
    }

    private void buildLocalTipFromActivity(long babyId, Activity activity, boolean isRelatedActivity) {
        if (activity == null) {
            return;
        }
        // Resets the engine's last-closed tip id for this baby, passing 4, before the tip is
        // built.
        BTEngine.singleton().getTimeLineTipMgr().resetLastCloseTipId(babyId, 4);
        BBStoryTip dbCacheTip = getBBStoryTipFromSp(babyId);
        // The local tip gets tip id 0, priority 9999, bid babyId and the supported template
        // version.
        BBStoryTip tip = new BBStoryTip();
        tip.setDisplayPriority(9999);
        tip.setBid(babyId);
        tip.setTipId(0L);
        tip.setTemplateVersion(BBStoryConfig.BBSTORY_SUPPORT_VERSION);
        // Share text is copied from the stored tip only when this activity is not the one already
        // linked.
        if (!isRelatedActivity && dbCacheTip != null) {
            tip.setTipShareText(dbCacheTip.getTipShareText());
        }
        // End time is 23:59:59 of the current local day.
        Date date = new Date();
        date.setHours(23);
        date.setMinutes(59);
        date.setSeconds(59);
        tip.setEndTime(date);

        ActivityItem item = Utils.getActiItem(activity.getItemList(), 1000);
        if (item != null) {
            String data = item.getData();
            if (!TextUtils.isEmpty(data)) {
                try {
                    BBStoryActivityItem aBBStoryItem = GsonUtil.createSimpleGson().fromJson(data, BBStoryActivityItem.class);
                    // Story type 2 is copied from the item data; any other value or unparsable
                    // data leaves the type at 0.
                    if (null != aBBStoryItem && aBBStoryItem.getStoryType() != null && aBBStoryItem.getStoryType().intValue() == 2) {
                        tip.setStoryType(2);
                    }
                } catch (Exception e) {
                    //ignore
                }
            }
        }
        if (tip.getStoryType() == null) {
            tip.setStoryType(0);
        }

        // Needs an item of type 1 for the thumb; without one nothing is stored and the old tip
        // stays.
        item = Utils.getActiItem(activity.getItemList(), 1);
        if (item == null) {
            return;
        }
        tip.setThumb(item.getData());

        // Removes the old tip from map and store, and saves the replaced tip's id as last closed
        // when it has one.
        deleteTip(babyId);
        if (dbCacheTip != null && dbCacheTip.getTipId() != null) {
            setLastCloseTipId(babyId, dbCacheTip.getTipId());
        }
        // Links tip id 0 to the activity, which makes onResponseTipGet keep this tip rather than
        // server ones.
        relateTipAndActivity(babyId, tip.getTipId(), activity.getActid());
        insertTip(babyId, tip);
    }

    public void relateTipAndActivity(long babyId, long localTipId, long actId) {
        relateTipAndActivity(String.valueOf(babyId), String.valueOf(localTipId), actId);
    }

    /**
     * Baby 5 with tip 0 gives the key 5_0_relate.
     */
    public void relateTipAndActivity(String babyId, String localTipId, long actId) {
        prefs.edit().putLong(babyId + "_" + localTipId + "_relate", actId).apply();
    }

    public long getRelativeActivity(long babyId, long localTipId) {
        return getRelativeActivity(String.valueOf(babyId), String.valueOf(localTipId));
    }

    /**
     * -1 when no link is stored.
     */
    public long getRelativeActivity(String babyId, String localTipId) {
        return prefs.getLong(babyId + "_" + localTipId + "_relate", -1);
    }

    /**
     * Unlike the close and relate keys, this one includes the current user's UID.
     */
    private static String buildDataKey(long babyId) {
        return String.format("%s_%s_%s", "key_bbstory_data", BTEngine.singleton().getUserMgr().getUID(),
                babyId);
    }

    public BBStoryTip getBBStoryTipFromSp(long babyId) {
        String key = buildDataKey(babyId);

        String json = null;
        if (!TextUtils.isEmpty(key)) {
            json = prefs.getString(key, null);
        }
        if (TextUtils.isEmpty(json)) return null;
        return GsonUtil.convertJsonToObj(json, BBStoryTip.class);
    }

    public void setBBStoryTipToSp(long babyId, BBStoryTip tip) {
        setBBStoryTipToSp(babyId, GsonUtil.createGson().toJson(tip));
    }

    public void setBBStoryTipToSp(long babyId, String jsonStr) {
        String key = buildDataKey(babyId);
        prefs.edit().putString(key, jsonStr).apply();
    }

    public void deleteBBStoryTipOnSp(long babyId) {
        String key = buildDataKey(babyId);
        prefs.edit().remove(key).apply();
    }

}
