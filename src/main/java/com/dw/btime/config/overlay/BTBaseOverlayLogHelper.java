/*
 * Reports an overlay that failed to show. logOverlayError always records an analytics event
 * through AliAnalytics, with the failure type under PARAM. When a bid is present, it also posts an
 * OverlayReportParam to DWMessageLoopMgr's looper under REPORT_MSG_ACTION, with arg1 set to the
 * OPT_TYPE code matching the page name. getPageName maps an OPT_TYPE code back to its page name.
 */
package com.dw.btime.config.overlay;

import android.os.Message;

import com.dw.btime.base_library.mgr.DWMessageLoopMgr;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.commons.OverlayReportParam;
import com.dw.core.utils.BTMessageLooper;

import java.util.HashMap;

/**
 * 悬浮窗口相关的ui事件上报
 */
public class BTBaseOverlayLogHelper {
    /**
     * Each code pairs with a PAGENAME below: 1001 with Timeline, 1002 with Parent and 1003 with
     * Pregnant.
     */
    public static final int OPT_TYPE_TIMELINE = 1001;
    public static final int OPT_TYPE_PARENT = 1002;
    public static final int OPT_TYPE_PREGNANT = 1003;

    public static final String PAGENAME_TIMELINE = "Timeline_Overlay";
    public static final String PAGENAME_PARENT = "Parent_Overlay";
    public static final String PAGENAME_PREGNANT = "Pregnant_Overlay";

    /**
     * Action key passed to BTMessageLooper.sendMessage for the server report.
     */
    public static final String REPORT_MSG_ACTION = "report_msg_action";

    public static final String BHVTYPE = "Overlay_NotShow";
    public static final String PARAM = "Overlay_FailedType";


    /**
     * String codes passed as errorType to logOverlayError and logged under PARAM.
     */
    public static class ERROR_TYPE{
        public static final String ERROR_TYPE_HAS_FLOATINGWINDOW="2";//窗口已经显示   定值
        public static final String ERROR_TYPE_HAS_SHOW_IN_10_MIN="3";////已经在10分钟内显示 定值
        public static final String ERROR_TYPE_NO_FILE_PATH="4";//没有本地ppt文件 定值
        public static final String ERROR_TYPE_VIEW_DISAPPEAR="5";//外部的View消失了 定值
        public static final String ERROR_TYPE_DOWNLOAD_OVERTIME="6";//下载超过管控时长 定值
        public static final String ERROR_TYPE_DOWNLOAD_FAILED="7";//下载失败 定值
        public static final String ERROR_TYPE_NO_BID="8";//无bid 定值
        public static final String ERROR_TYPE_BID_ERROR="9";// bid有误 定值
        public static final String ERROR_TYPE_PAUSE="10";
    }



    /**
     * optType here is a String passed straight to analytics, unlike the int OPT_TYPE codes. If bid
     * is 0 or negative, only the analytics event is sent.
     */
    public static void logOverlayError(String pageName,String optType,String errorType,long bid,long aid){
        HashMap<String, String> infoMap = new HashMap<>();
        infoMap.put(PARAM, errorType);
        AliAnalytics.logTimeLineV3(pageName, BHVTYPE, optType, infoMap);
        if (bid > 0){
            OverlayReportParam overlayReportParam = new OverlayReportParam();
            // aid is copied as given, with no check of its own.
            overlayReportParam.setAid(aid);
            overlayReportParam.setBid(bid);
            reportOverlayNotShow(pageName,overlayReportParam);
        }
    }

    private static void reportOverlayNotShow(String pageName,OverlayReportParam param){
        BTMessageLooper looper = DWMessageLoopMgr.getMessageLooper();
        // Message.obtain takes a message from Android's pool instead of allocating a new one.
        Message msg = Message.obtain();
        msg.obj=param;
        if(PAGENAME_TIMELINE.equals(pageName)){
            msg.arg1 =OPT_TYPE_TIMELINE;
        }else if (PAGENAME_PARENT.equals(pageName)){
            msg.arg1 =OPT_TYPE_PARENT;

        }else {
            // Any page name other than the timeline and parent names, including null, maps to
            // 1003.
            msg.arg1 =OPT_TYPE_PREGNANT;
        }
        looper.sendMessage(REPORT_MSG_ACTION, msg);
        BTLog.d("BTBaseOverlayLogHelper","reportServerOverlayNotShow: pageName = "+pageName+", aid = "+param.getAid());
    }

    public static String getPageName(int optType){
        // Any code other than 1003 or 1002 yields the timeline name; for example, getPageName(42)
        // returns "Timeline_Overlay". Unknown names in reportOverlayNotShow map to pregnant
        // instead.
        String pageName=PAGENAME_TIMELINE;
        switch (optType){
            case OPT_TYPE_PREGNANT:
                pageName=PAGENAME_PREGNANT;
                break;
            case OPT_TYPE_PARENT:
                pageName=PAGENAME_PARENT;
                break;
            default:
                break;
        }
        return pageName;
    }


}
