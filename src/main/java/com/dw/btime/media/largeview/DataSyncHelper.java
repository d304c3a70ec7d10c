/*
 * Keeps a process-wide cache of activity lists for the large view, keyed by source type and bid.
 * Two static helpers post sync messages on the engine's message looper. The public methods map
 * fixed source types 1 to 6. Set replaces an entry, add appends or prepends and creates the list
 * if missing, and get removes the entry, so each list can be read once.
 */
package com.dw.btime.media.largeview;

import android.os.Message;

import com.dw.btime.dto.activity.Activity;
import com.dw.btime.engine.BTEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataSyncHelper {
    public static final String LargeView_Data_Sync_Action = "LargeView_Data_Sync_Action";
    public static final String LargeView_Index_Sync_Action = "LargeView_Index_Sync_Action";
    private static DataSyncHelper instance;
    /**
     * Created on the first write. Until then it is null, which removeCache and removeActList treat
     * as an empty cache.
     */
    private HashMap<String, List<Activity>> cacheMap;

    private DataSyncHelper() {

    }

    public static DataSyncHelper getInstance() {
        if (instance == null) {
            instance = new DataSyncHelper();
        }
        return instance;
    }

    /**
     * 发送大图列表数据更新
     */
    public static void sendLargeViewDataSyncAction(Message msg) {
        // The action string is the message name, so receivers registered under it get msg.
        BTEngine.singleton().getMessageLooper().sendMessage(LargeView_Data_Sync_Action, msg);
    }

    /**
     * 发送大图列表索引更新
     */
    public static void sendLargeViewIndexSyncAction(Message msg) {
        BTEngine.singleton().getMessageLooper().sendMessage(LargeView_Index_Sync_Action, msg);
    }

    /**
     * 移除大图列表cache数据
     * @param sourceType  数据来源
     */
    public void removeCache(int sourceType, long bid) {
        if (cacheMap != null) {
            String key = buildCacheKey(sourceType, bid);
            cacheMap.remove(key);
        }
    }

    private static String buildCacheKey(final int sourceType, final long bid) {
        // For example, sourceType 4 and bid 123 give "4_123", so one bid has a separate entry for
        // each source type.
        return String.format("%s_%s", sourceType, bid);
    }

    private void prependActList(final int sourceType, final long bid, final List<Activity> actList) {
        String key = buildCacheKey(sourceType, bid);
        if (cacheMap == null) {
            cacheMap = new HashMap<>();
        }
        List<Activity> list = cacheMap.get(key);
        if (list == null) {
            list = new ArrayList<>();
            cacheMap.put(key, list);
        }
        // Inserts actList ahead of the existing entries, keeping actList's own order.
        list.addAll(0, actList);
    }

    private void appendActList(final int sourceType, final long bid, final List<Activity> actList) {
        String key = buildCacheKey(sourceType, bid);
        if (cacheMap == null) {
            cacheMap = new HashMap<>();
        }
        List<Activity> list = cacheMap.get(key);
        if (list == null) {
            list = new ArrayList<>();
            cacheMap.put(key, list);
        }
        list.addAll(actList);
    }

    private void putActList(final int sourceType, final long bid, final List<Activity> actList) {
        String key = buildCacheKey(sourceType, bid);
        if (cacheMap == null) {
            cacheMap = new HashMap<>();
        }
        // Stores the caller's list object itself, so a later append or prepend on this key changes
        // that same list.
        cacheMap.put(key, actList);
    }

    private List<Activity> removeActList(final int sourceType, final long bid) {
        String key = buildCacheKey(sourceType, bid);
        if (cacheMap != null) {
            return cacheMap.remove(key);
        }
        return null;
    }


    public void setTimelineActList(final long bid, List<Activity> actList) {
        putActList(1, bid, actList);
    }

    public List<Activity> getTimelineActList(final long bid) {
        // Reading removes the entry, so a second call returns null until the list is set again.
        return removeActList(1, bid);
    }

    public void addTimelineTagActList(final long bid, List<Activity> actList) {
        appendActList(2, bid, actList);
    }

    public void setTimelineTagActList(final long bid, List<Activity> actList) {
        putActList(2, bid, actList);
    }

    public List<Activity> getTimelineTagActList(final long bid) {
        return removeActList(2, bid);
    }

    public void setTimelineWorkActList(final long bid, List<Activity> actList) {
        putActList(3, bid, actList);
    }

    public List<Activity> getTimelineWorkActList(final long bid) {
        return removeActList(3, bid);
    }

    /**
     * Type 4 is the only source that supports both prepending and appending; type 2 supports
     * appending only.
     */
    public void addTimelineMonthActListToFirst(final long bid, List<Activity> actList) {
        prependActList(4, bid, actList);
    }

    public void addTimelineMonthActListToLast(final long bid, List<Activity> actList) {
        appendActList(4, bid, actList);
    }

    public void setTimelineMonthActList(final long bid, List<Activity> actList) {
        putActList(4, bid, actList);
    }

    public List<Activity> getTimelineMonthActList(final long bid) {
        return removeActList(4, bid);
    }

    public void setTimelineCalenderActList(final long bid, List<Activity> actList) {
        putActList(5, bid, actList);
    }

    public List<Activity> getTimelineCalenderActList(final long bid) {
        return removeActList(5, bid);
    }

    public void setTimelineSearchActList(final long bid, List<Activity> actList) {
        putActList(6, bid, actList);
    }

    public List<Activity> getTimelineSearchActList(final long bid) {
        return removeActList(6, bid);
    }

}
