/*
 * Sends debug and error messages to Logcat under Util.TAG, but only while Util.DEBUG is true.
 */
package com.dw.videoauto;

import android.util.Log;

public class VideoLogger {

    public static void d(String msg) {
        if (Util.DEBUG) {
            Log.d(Util.TAG, msg);
        }
    }

    public static void e(String msg) {
        if (Util.DEBUG) {
            Log.e(Util.TAG, msg);
        }
    }
}
