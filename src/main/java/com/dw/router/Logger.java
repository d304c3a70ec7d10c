/*
 * Sends log output to android.util.Log under the tag BTRouter or a tag the caller gives. Every
 * message is dropped while the shared static ENABLE flag is false; QbbRouter.log sets that flag.
 */
package com.dw.router;

import android.util.Log;

public class Logger {
    private static final String TAG = "BTRouter";

    /**
     * 是否打印日志
     */
    public static boolean ENABLE = true;

    /**
     * Each single-argument form delegates to its tagged form with the default tag.
     */
    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (ENABLE) {
            Log.d(tag, msg);
        }
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (ENABLE) {
            Log.i(tag, msg);
        }
    }

    public static void w(String msg) {
        w(TAG, msg);
    }

    public static void w(String tag, String msg) {
        if (ENABLE) {
            Log.w(tag, msg);
        }
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (ENABLE) {
            Log.e(tag, msg);
        }
    }
}
