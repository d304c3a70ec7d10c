/*
 * Static wrappers over AliAnalytics for event logging and view monitoring. The named helpers fix
 * the page value to BbstoryV3 or ActivityV3, and the shorter overloads pass null for extend and
 * filter before delegating to the seven-argument monitorView.
 */
package com.dranoria.bbstory.manager;

import android.view.View;

import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.ad.AdTrackApi;

import java.util.HashMap;
import java.util.List;

/**
 * log日志上报
 */
public class LogEventManager {

    /**
     * Logs under the fixed page value BbstoryV3.
     */
    public static void logBbstoryV3(String logtype, String action, String index, HashMap<String, String> extend){
        logEvent("BbstoryV3", logtype,action, index, extend);
    }

    public static void logEvent(String pageValue, String logtype, String action, String index, HashMap<String, String> extend) {
        AliAnalytics.logEventV3(
                pageValue,
                logtype, //上报的logType
                action,
                index,
                extend //拓展字段，可变类型的Map
        );
    }

    /**
     * 监听View并上报
     */
    public static void monitorBBStoryView(View view, String logType, String actionType, List<AdTrackApi> apis) {
        // Same as the five-argument form, with no extend map.
        monitorBBStoryView(view, logType, actionType, null, apis);
    }
    /**
     * 监听View并上报
     */
    public static void monitorBBStoryView(View view, String logType, String actionType, HashMap<String, String> extend, List<AdTrackApi> apis) {
        monitorView(view, "BbstoryV3", logType, actionType, extend, null, apis);
    }

    /**
     * 监听View并上报
     */
    public static void monitorTimelineView(View view, String logType, String actionType, List<AdTrackApi> apis) {
        monitorTimelineView(view, logType, actionType, null, apis);
    }
    /**
     * 监听View并上报
     */
    public static void monitorTimelineView(View view, String logType, String actionType, HashMap<String, String> extend, List<AdTrackApi> apis) {
        // Goes through the six-argument monitorView, which adds a null filter.
        monitorView(view, "ActivityV3", logType, actionType, extend, apis);
    }

    /**
     * Every monitor helper in this class ends here, and the arguments reach
     * AliAnalytics.monitorView unchanged and in this order.
     */
    public static void monitorView(View view, String page, String logType, String logMethod,
                                   HashMap<String, String> extend, Object filter, List<AdTrackApi> apis) {
        AliAnalytics.monitorView(
                view,//监听的View
                page, // 上报的Page
                logType,//上报的logType
                logMethod,//上报的logMethod
                extend,//拓展字段，可变类型的Map
                filter,
                apis
        );
    }

    public static void monitorView(View view, String page, String logType, String logMethod, HashMap<String, String> extend, List<AdTrackApi> apis){
        monitorView(view, page, logType, logMethod, extend, null, apis);
    }
}
