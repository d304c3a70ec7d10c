package com.dw.btime.engine;

import android.app.PendingIntent;
import android.os.Build;

/**
 * From Android 12 (API 31) a PendingIntent must state its mutability;
 * this adds FLAG_MUTABLE to the given flags there.
 */

public class PendingIntentFlagUtil {

    /**
     * FLAG_UPDATE_CURRENT becomes FLAG_UPDATE_CURRENT | FLAG_MUTABLE on API 31 and above. Older
     * versions get the flags unchanged.
     */
    public static int getPendingIntentFlag(int currentFlag) {
        int flags = currentFlag;
        if (Build.VERSION.SDK_INT >= 31) {
            flags = flags | PendingIntent.FLAG_MUTABLE;
        }
        return flags;
    }
}
