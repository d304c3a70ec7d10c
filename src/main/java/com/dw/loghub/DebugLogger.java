/*
 * Static debug and info logging, gated by the mutable LOG_ON flag; the one-argument d uses the
 * fixed tag.
 */
package com.dw.loghub;

import android.util.Log;

/**
 * 日志库自身的调试日志，LOG_ON为false时不输出
 */
public class DebugLogger {
    private static final String TAG = "QbbLogHub";

    public static boolean LOG_ON = false;

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (LOG_ON) {
            // String.valueOf turns a null message into the text null before it reaches Log.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (LOG_ON) {
            Log.i(tag, String.valueOf(msg));
        }
    }
}
