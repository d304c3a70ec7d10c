/*
 * Plain mutable holder for one log record's fields; nothing here validates them, and any field may
 * be left null or false.
 */
package com.dw.datatrack.obj;

import java.util.HashMap;
import java.util.List;

/**
 * 一条曝光/事件日志的内容
 */
public class LogInfo {
    /**
     * 是否来自view曝光监测
     */
    public boolean isViewMonitor;
    public String customLabel;
    public String mPageNameWithId;
    public String mBhv;
    public String logTrackInfo;
    public HashMap<String, String> logExtInfo;
    /**
     * 广告第三方监测地址
     */
    public List adMonitorApis;
    public Object extraObj;
}
