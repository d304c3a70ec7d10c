package com.dw.btime.config.utils;


import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.config.AliAnalytics;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;

/**
 * Log helpers: stack traces as text, file upload log tags, and the diagnostic logs (upload, video,
 * ping, traceroute) sent to the log server through the dev log of AliAnalytics.
 */
public class LogUtils {
    private static final String TAG = "LogUtils";

    public static void i(String msg) {
        BTLog.i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        BTLog.i(tag, msg);
    }

    public static String getStackTraceString(Throwable tr) {
        if (tr == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        tr.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    /** One "class.method(file:line)" per line. */
    public static String getErrorMsg(StackTraceElement[] elements) {
        if (elements == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (StackTraceElement e : elements) {
            sb.append(e.toString()).append('\n');
        }
        return sb.toString();
    }

    /**
     * "step|path|index|id|rc|msg|cost" for the upload log of one block.
     */
    public static String makeFileUploadLogTag(String step, String path, int index, Object id, int rc, String msg, long cost) {
        return step + "|" + path + "|" + index + "|" + id + "|" + rc + "|" + msg + "|" + cost;
    }

    public static void sendUploadLogToServer(String log) {
        sendLog("Upload_Log", log);
    }

    public static void sendVideoLogToServer(String log) {
        sendLog("Video_Log", log);
    }

    public static void sendPingLogToServer(String log) {
        sendLog("Ping_Log", log);
    }

    public static void sendTracertLogToServer(String log) {
        sendLog("Tracert_Log", log);
    }

    private static void sendLog(String bhv, String log) {
        HashMap<String, String> ext = new HashMap<>();
        ext.put("content", log == null ? "" : log);
        AliAnalytics.logDev("Dev_Log", bhv, ext);
    }
}
