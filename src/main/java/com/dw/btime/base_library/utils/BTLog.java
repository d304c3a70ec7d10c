/*
 * Gates Android log calls on bit flags in DWUtils.LOG_LEVEL, and can append the caller's class,
 * method, file and line. Each level checks its own bit: 0x1 v, 0x2 d, 0x4 i, 0x8 w, 0x10 e. Bit
 * 0x1000 adds getTraceInfo(), and d also requires DWUtils.DEBUG. start and cost share the static
 * startTime as a simple stopwatch.
 */
package com.dw.btime.base_library.utils;

import android.util.Log;

import com.dw.btime.base_library.config.FileConfig;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 日志系统
 */
public class BTLog {

    public static final String LOG_PATH = FileConfig.getLogCacheDir() + "/logs";

    public static void i(String tag, String msg) {
        // Example: LOG_LEVEL 0x1014 enables i and e with trace info, while w stays silent because
        // 0x1014 & 0x8 is 0.
        if ((DWUtils.LOG_LEVEL & 0x4) == 0x4) {
            if ((DWUtils.LOG_LEVEL & 0x1000) == 0x1000)
                Log.i(tag, msg + getTraceInfo());
            else
                Log.i(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (!DWUtils.DEBUG) {
            return;
        }
        if ((DWUtils.LOG_LEVEL & 0x2) == 0x2) {
            if ((DWUtils.LOG_LEVEL & 0x1000) == 0x1000)
                Log.d(tag, msg + getTraceInfo());
            else
                Log.d(tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        if ((DWUtils.LOG_LEVEL & 0x1) == 0x1) {
            if ((DWUtils.LOG_LEVEL & 0x1000) == 0x1000)
                Log.v(tag, msg + getTraceInfo());
            else
                Log.v(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if ((DWUtils.LOG_LEVEL & 0x10) == 0x10) {
            if ((DWUtils.LOG_LEVEL & 0x1000) == 0x1000)
                Log.e(tag, msg + getTraceInfo());
            else
                Log.e(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if ((DWUtils.LOG_LEVEL & 0x8) == 0x8) {
            if ((DWUtils.LOG_LEVEL & 0x1000) == 0x1000)
                Log.w(tag, msg + getTraceInfo());
            else
                Log.w(tag, msg);
        }
    }

    /**
     * Makes sure LOG_PATH exists, then writes content to path in the platform default charset,
     * replacing earlier contents; failures are logged through e under tag btime.
     */
    public static void debugWriteFile(String path, String content) {
        File folder = new File(LOG_PATH);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        BufferedOutputStream mFileOS = null;
        try {
            File f = new File(path);
            f.createNewFile();
            mFileOS = new BufferedOutputStream(new FileOutputStream(f));
            mFileOS.write(content.getBytes());
            mFileOS.close();
        } catch (Exception e) {
            BTLog.e("btime", e.toString());
        } finally {
            if (mFileOS != null) {
                try {
                    mFileOS.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 获取调用处的代码行和方法
     *
     * @return String 返回包含调用位置信息的字符串
     */
    public static String getTraceInfo() {
        StringBuffer sb = new StringBuffer();
        // Index 0 is this method and index 1 the BTLog level method, so index 2 is the code that
        // called i, d, v, e or w; called directly from elsewhere, it reports one frame higher.
        StackTraceElement[] stacks = new Throwable().getStackTrace();
        if (stacks.length <= 2)
            return "";
        sb.append("   {at ").append(stacks[2].getClassName()).append(".").append(
                stacks[2].getMethodName()).append("(").append(
                stacks[2].getFileName()).append(":").append(
                stacks[2].getLineNumber()).append(")}");
        return sb.toString();
    }

    /**
     * Shared by every cost call; if start was never called, cost reports the full current epoch
     * time in milliseconds.
     */
    private static long startTime = 0;

    public static void start() {
        startTime = System.currentTimeMillis();
    }

    /**
     * Logs through d, so nothing appears unless DEBUG and bit 0x2 are both set.
     */
    public static void cost() {
        BTLog.d("Cost", "cost time : " + (System.currentTimeMillis() - startTime));
    }

    public static void cost(String tag) {
        BTLog.d(tag, "cost time : " + (System.currentTimeMillis() - startTime));
    }
}
