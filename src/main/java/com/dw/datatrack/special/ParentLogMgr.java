/*
 * Keeps, for each view, a map from log string to a reported flag. setHasLog records a flag; hasLog
 * reads it and answers false when the view, the string or the entry is missing. clearHasLog
 * empties a view's map but leaves the map itself in place.
 */
package com.dw.datatrack.special;

import android.view.View;

import androidx.collection.ArrayMap;
import androidx.collection.LongSparseArray;

/**
 * 按视图记录各条打点数据是否已上报
 */
public class ParentLogMgr {

    private LongSparseArray<ArrayMap<String, Boolean>> viewLogs = new LongSparseArray<>();

    public boolean hasLog(View view, String logTrackInfo) {
        if (view == null || logTrackInfo == null) {
            return false;
        }
        int key = viewKey(view);

        ArrayMap<String, Boolean> logDatasMap = viewLogs.get(key);
        if (logDatasMap == null) {
            return false;
        } else {
            Boolean b = logDatasMap.get(logTrackInfo);
            if (b == null) {
                return false;
            } else {
                return b.booleanValue();
            }
        }
    }

    public void setHasLog(View view, String logTrackInfo, boolean bol) {
        if (view == null || logTrackInfo == null) {
            return;
        }
        int key = viewKey(view);

        ArrayMap<String, Boolean> logDatasMap = viewLogs.get(key);
        if (logDatasMap == null) {
            logDatasMap = new ArrayMap<>();
            viewLogs.put(key, logDatasMap);
        }

        logDatasMap.put(logTrackInfo, bol);
    }

    public void clearHasLog(View view) {
        if (view == null) {
            return;
        }

        int key = viewKey(view);

        ArrayMap<String, Boolean> logDatasMap = viewLogs.get(key);
        if (logDatasMap != null) {
            logDatasMap.clear();
        }
    }

    private static int viewKey(View view) {
        // Int arithmetic, so large sums wrap; for example id 2 and hashCode 5 give (2 + 5) << 4 =
        // 112, which is widened to a long key for the LongSparseArray.
        return ((view.getId() + view.hashCode()) << 4);
    }
}
