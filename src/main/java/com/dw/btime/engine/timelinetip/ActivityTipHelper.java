/*
 * Keeps an in-memory list of activity tips for each baby, parsed from server JSON, and filters the
 * list on read. getTips drops tips of display style 10 or 11 that the shared-preference manager
 * marks as deleted, and any tip outside its begin/end window. deleteTips and deleteTip record tip
 * ids as deleted in that manager, which the filter then reads. The map is created on first add.
 */
package com.dw.btime.engine.timelinetip;

import android.text.TextUtils;

import androidx.collection.LongSparseArray;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.dto.timelinetip.ActivityTip;
import com.dw.btime.engine.BTEngine;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.V;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ActivityTipHelper {
    private LongSparseArray<List<ActivityTip>> cache;

    /**
     * The baby's list is created even for a null tip, so a null tip leaves an empty entry.
     */
    public void addTipToCache(long babyId, ActivityTip tip) {
        if (cache == null) {
            cache = new LongSparseArray<>();
        }
        List<ActivityTip> tipList = cache.get(babyId);
        if(tipList == null) {
            tipList = new ArrayList<>();
            cache.put(babyId, tipList);
        }
        if (tip != null) {
            tipList.add(tip);
        }
    }

    /**
     * Returns a filtered copy and leaves the cache as it is. Returns null when there is no map or
     * the baby's list is empty, and an empty list when every tip is filtered out.
     */
    public List<ActivityTip> getTips(long babyId) {
        if (cache != null) {
            List<ActivityTip> cacheTipList = cache.get(babyId);
            if (ArrayUtils.isEmpty(cacheTipList)) {
                return null;
            }
            List<ActivityTip> tipList = new ArrayList<>(cacheTipList);
            // Walking backwards lets remove(i) run without shifting tips not yet checked.
            for (int i = tipList.size() - 1; i >= 0; i--) {
                ActivityTip tip = tipList.get(i);
                // A null display style counts as 0, and a null id as 0.
                int displayStyle = tip.getDisplayStyle() == null ? 0 : tip.getDisplayStyle();
                if ((displayStyle == 10
                        || displayStyle == 11)
                        && BTEngine.singleton().getSpMgr().isBabyActTipDeleted(babyId,
                        tip.getId() == null ? 0 : tip.getId())) {
                    tipList.remove(i);
                    continue;
                }
                //过滤开始时间、结束时间
                Date now = new Date();
                // A tip is kept when now lies in [begin, end], inclusive at both ends, and a null
                // bound is open; with begin 9:00 and end 18:00, a tip is still kept at 18:00.
                if ((tip.getBeginTime() == null || !now.before(tip.getBeginTime()))
                        && (tip.getEndTime() == null || !now.after(tip.getEndTime()))) {
                    continue;
                }
                tipList.remove(i);
            }
            return tipList;
        }
        return null;
    }

    /**
     * Drops the baby's list from memory and records all its ids as deleted, with a null id stored
     * as 0.
     */
    public void deleteTips(long babyId) {
        if (cache == null) {
            return;
        }
        List<ActivityTip> tipList = cache.get(babyId);
        cache.remove(babyId);
        if (ArrayUtils.isEmpty(tipList)) {
            return;
        }
        List<Long> tipIds = new ArrayList<>();
        for (ActivityTip tip : tipList) {
            tipIds.add(tip.getId() == null ? 0 : tip.getId());
        }
        BTEngine.singleton().getSpMgr().addDeletedBabyActTips(babyId, tipIds);
    }

    /**
     * Records only the first matching id as deleted and leaves the tip in memory; getTips hides it
     * only when its display style is 10 or 11.
     */
    public void deleteTip(long babyId, final long tipId) {
        if (cache == null) {
            return;
        }
        List<ActivityTip> tipList = cache.get(babyId);
        if (ArrayUtils.isEmpty(tipList)) {
            return;
        }
        for (ActivityTip tip: tipList) {
            final long currentTipId = V.tl(tip.getId(), 0L);
            if (currentTipId == tipId) {
                BTEngine.singleton().getSpMgr().addDeletedBabyActTips(babyId, Collections.singletonList(currentTipId));
                break;
            }
        }
    }

    /**
     * Unlike deleteMemoryCache, this also drops the map itself, which the next add recreates.
     */
    public void deleteAll() {
        if (cache != null) {
            cache.clear();
            cache = null;
        }
    }

    public void deleteCache(final long babyId) {
        if (cache == null) {
            return;
        }
        cache.remove(babyId);
    }

    /**
     * Empty JSON or JSON that parses to null is ignored; each parsed tip is appended without a
     * duplicate check.
     */
    public void afterResponseTipGet(long babyId, String jsonResponse, Long internalDuration) {
        if (TextUtils.isEmpty(jsonResponse)) return;
        ActivityTip tip = GsonUtil.convertJsonToObj(jsonResponse, ActivityTip.class);
        if(tip != null) {
            tip.setTipInternalDuration(internalDuration);
            addTipToCache(babyId, tip);
        }
    }

    public void deleteMemoryCache() {
        if (cache != null) {
            cache.clear();
        }
    }
}
