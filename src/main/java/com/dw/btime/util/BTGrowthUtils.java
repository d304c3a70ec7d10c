/*
 * Growth-record helpers: one posts a refresh message to the engine's message looper, and the
 * others report growth JSON to AliAnalytics under the same Growth_View / GrowthMgr monitor point,
 * each under its own map key.
 */
package com.dw.btime.util;

import android.os.Message;
import android.text.TextUtils;

import com.dw.btime.config.AliAnalytics;
import com.dw.btime.engine.BTEngine;

import java.util.HashMap;

public class BTGrowthUtils {
    
    public static  void sendParentGrowth(long uid){
        Message msg = Message.obtain();
        // The uid is boxed into msg.obj as a Long, so handlers of refresh_parent_growth_tip must
        // read it as a Long.
        msg.obj = uid;
        BTEngine.singleton().getMessageLooper().sendMessage("refresh_parent_growth_tip", msg);
    }
    
    public static void logGrowthData(String json){
        // Null or empty JSON is not reported; the request and delete variants below use the same
        // guard.
        if(TextUtils.isEmpty(json)){
            return;
        }
        HashMap<String, String> mapObj = new HashMap<String, String>();
        mapObj.put("GrowthStr", json);
        AliAnalytics.logAppMonitor("Growth_View", "GrowthMgr", mapObj);
    }

    public static void logRequestGrowthData(String json){
        if(TextUtils.isEmpty(json)){
            return;
        }
        HashMap<String, String> mapObj = new HashMap<String, String>();
        mapObj.put("GrowthReqStr", json);
        AliAnalytics.logAppMonitor("Growth_View", "GrowthMgr", mapObj);
    }

    public static void logDeleteGrowthData(String json){
        if(TextUtils.isEmpty(json)){
            return;
        }
        HashMap<String, String> mapObj = new HashMap<String, String>();
        mapObj.put("GrowthDelStr", json);
        AliAnalytics.logAppMonitor("Growth_View", "GrowthMgr", mapObj);
    }
}
