/*
 * Static facade over android.util.Log. Debug and info lines are dropped unless LOG_ENABLE is set,
 * while warnings and errors are written whenever the message is non-null. Every method ignores a
 * null message.
 */
package com.dw.core.imageloader;

import android.util.Log;

/**
 * 图片加载库的日志，LOG_ENABLE 为 false 时 d、i 不输出
 */
public class Logger {

    private static final String DEFAULT_TAG = "SimpleImageLoader";

    /**
     * 由 SimpleImageLoader 初始化时设置
     */
    public static boolean LOG_ENABLE = false;

    /**
     * 调试用：为 true 时下载按空间不足处理
     */
    public static boolean fakeNoSpace = false;

    /**
     * Logs under the default tag SimpleImageLoader.
     */
    public static void d(String msg) {
        d(DEFAULT_TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (LOG_ENABLE && msg != null) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (LOG_ENABLE && msg != null) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (msg != null) {
            Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (msg != null) {
            Log.e(tag, msg);
        }
    }
}
