/*
 * Static front for android.util.Log, with a default tag or a given one. Every method drops the
 * message while the public enableLog flag is false.
 */
package com.dw.player;

import android.util.Log;

/**
 * Log of the player; silent unless enableLog is set (BTVideoPlayer sets it with its debug flag).
 */
public class Logger {
    private static final String TAG = "BTPlayer";

    public static boolean enableLog = false;

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (enableLog) {
            // String.valueOf turns a null message into the text null before it reaches Log.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (enableLog) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    /**
     * Warnings have only the default-tag form.
     */
    public static void w(String msg) {
        if (enableLog) {
            Log.w(TAG, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (enableLog) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
