/*
 * Measures request round-trip time in debug builds. putStartTime stores the current time under a
 * request id, and a later printCostTime with the same id logs the milliseconds elapsed. Both calls
 * return immediately unless DWUtils.DEBUG is set.
 */
package com.dw.btime.hd.utils;

import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.DWUtils;

import java.util.HashMap;

public class HdCostTimeUtils {
    public static final String TAG = "COST_TIME";
    /**
     * Created lazily by the first debug putStartTime. Entries are never removed, and reusing an id
     * overwrites its start time.
     */
    public static HashMap<Long,Long> sCostTime;

    public static void putStartTime(long requestId){
        if (!DWUtils.DEBUG){
            return;
        }
        if (sCostTime==null){
            sCostTime = new HashMap<>();
        }
        long currentTime = System.currentTimeMillis();
        BTLog.d(TAG,"requestId = "+String.valueOf(requestId));
        sCostTime.put(requestId,currentTime);
    }

    public static void printCostTime(long requestId){
        if (!DWUtils.DEBUG){
            return;
        }
        if (sCostTime==null){
            return;
        }
        // An id of 0 is never reported, although putStartTime will still store it.
        if (requestId==0){
            return;
        }
        if (!sCostTime.containsKey(requestId)){
            BTLog.d(TAG,"map do not contains this key");
            return;
        }
        long startTime = sCostTime.get(requestId);
        long cost = System.currentTimeMillis()-startTime;
        BTLog.d(TAG,String.valueOf(cost));
    }


}
