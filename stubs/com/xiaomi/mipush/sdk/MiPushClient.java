// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk), which no registry serves: only the members the app calls; no push connection is made.
package com.xiaomi.mipush.sdk;

import android.content.Context;

/**
 * Stand-in: registering never reaches a push server, so no register result is delivered.
 */
public class MiPushClient {
    public static void registerPush(Context context, String appId, String appKey) {
    }

    public static void enablePush(Context context) {
    }

    public static void unregisterPush(Context context) {
    }
}
