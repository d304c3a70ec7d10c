/*
 * Static logging facade over android.util.Log that prints only when enableLog is true and the
 * message's level bit is set in logLevel. The short overloads use the fixed TAG. Every message
 * gets an arrow prefix, and error messages also get a crash marker. Throwables are printed as
 * stack traces, except when a host lookup failure appears anywhere in their cause chain.
 */
package com.dw.datatrack;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;

public class Logger {
    /**
     * Levels are single bits so they can be OR-combined into a mask; for example LEVEL_IMPORTANT
     * is 4 | 8 | 16 = 28.
     */
    public static final int LEVEL_VERBOSE = 1; //v
    public static final int LEVEL_DEBUG = 2;   //d
    public static final int LEVEL_INFO = 4;    //i
    public static final int LEVEL_WARNING = 8; //w
    public static final int LEVEL_ERROR = 16; //e
    public static final int LEVEL_IMPORTANT = LEVEL_INFO | LEVEL_WARNING | LEVEL_ERROR; //ewi
    public static final int LEVEL_ALL = LEVEL_VERBOSE | LEVEL_DEBUG | LEVEL_INFO | LEVEL_WARNING | LEVEL_ERROR; //vdwie

    public static final String TAG = "MobileTrack";
    /**
     * Mask of enabled levels. It defaults to every level, but nothing is printed until enableLog
     * is also set.
     */
    private static int logLevel = LEVEL_ALL;
    public static boolean enableLog = false;

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void v(@NonNull String tag, @NonNull String msg) {
        if (enableLog && hasLevel(logLevel, LEVEL_VERBOSE)) {
            Log.v(tag, "--> " + msg);
        }
    }

    public static void d(@NonNull String tag, @NonNull String msg) {
        if (enableLog && hasLevel(logLevel, LEVEL_DEBUG)) {
            Log.d(tag, "--> " + msg);
        }
    }

    public static void i(@NonNull String tag, @NonNull String msg) {
        if (enableLog && hasLevel(logLevel, LEVEL_INFO)) {
            Log.i(tag, "--> " + msg);
        }
    }

    public static void w(@NonNull String tag, @NonNull String msg) {
        if (enableLog && hasLevel(logLevel, LEVEL_WARNING)) {
            Log.w(tag, "--> " + msg);
        }
    }

    public static void e(@NonNull String tag, @NonNull String msg) {
        if (enableLog && hasLevel(logLevel, LEVEL_ERROR)) {
            Log.e(tag, " [CRASH] --> " + msg);
        }
    }

    public static void e(@NonNull String tag, @Nullable Throwable tx) {
        if (enableLog && hasLevel(logLevel, LEVEL_ERROR)) {
            Log.e(tag, " [CRASH] --> " + getStackTrace(tx) + "\n");
        }
    }

    public static void v(@NonNull String msg) {
        v(TAG, msg);
    }

    public static void d(@NonNull String msg) {
        d(TAG, msg);
    }

    public static void i(@NonNull String msg) {
        i(TAG, msg);
    }

    public static void w(@NonNull String msg) {
        w(TAG, msg);
    }

    public static void e(@NonNull String msg) {
        e(TAG, msg);
    }

    public static void e(@NonNull Throwable tx) {
        e(TAG, tx);
    }

    /**
     * Returns an empty string for null and for any throwable whose cause chain contains an
     * UnknownHostException, so the error line carries only the marker. Otherwise it returns the
     * full printStackTrace output.
     */
    private static String getStackTrace(Throwable tx) {
        if (tx == null) {
            return "";
        }
        //UnknownHostException不打印堆栈信息
        Throwable cause = tx;
        while (cause != null) {
            if (cause instanceof UnknownHostException) {
                return "";
            }
            cause = cause.getCause();
        }

        StringWriter stringWriter = new StringWriter();
        PrintWriter writer = new PrintWriter(stringWriter);
        tx.printStackTrace(writer);
        return stringWriter.toString();
    }

    /**
     * True when any bit of targetLevel is set in srcLevel. With logLevel 28, DEBUG gives 28 & 2 =
     * 0 and is dropped, while ERROR gives 28 & 16 = 16 and passes.
     */
    private static boolean hasLevel(int srcLevel, int targetLevel) {
        return ((srcLevel & targetLevel) != 0);
    }
}
