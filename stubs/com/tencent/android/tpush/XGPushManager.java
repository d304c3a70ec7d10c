// Stand-in for the XG push SDK (com.tencent.android.tpush), which no registry serves: only the members the app calls; no push connection is made.
package com.tencent.android.tpush;

import android.content.Context;

/**
 * Stand-in: registering never reaches a push server, so no register result is delivered.
 */
public class XGPushManager {
    public static void registerPush(Context context) {
    }

    public static void startPushService(Context context) {
    }

    public static void unregisterPush(Context context) {
    }
}
