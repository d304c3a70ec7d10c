// Stand-in for the Getui push SDK (com.igexin.sdk), which no registry serves: only the members the app calls; no push connection is made.
package com.igexin.sdk;

import android.content.Context;

/**
 * Stand-in: initialize never reaches a push server, so no client id or message is delivered.
 */
public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    private Class<?> pushServiceClass;
    private Class<?> intentServiceClass;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class<?> userPushService) {
        this.pushServiceClass = userPushService;
    }

    public void registerPushIntentService(Context context, Class<?> userIntentService) {
        this.intentServiceClass = userIntentService;
    }

    public void turnOnPush(Context context) {
    }

    public void stopService(Context context) {
    }
}
