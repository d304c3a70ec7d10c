/*
 * Adapts the Tencent XG push SDK to the IPush interface. init stores the application context, sets
 * SDK debug from Util.DEBUG, turns off other vendor channels and registers. turnOnPush,
 * turnOffPush and destroy all act on that stored context, so init has to run before any of them.
 */
package com.dw.push.xinge;

import android.content.Context;
import android.content.Intent;

import com.dw.push.IPush;
import com.dw.push.Util;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

public class XGPush implements IPush {

    private Context appContext;

    @Override
    public void init(Context context) {
        this.appContext = context.getApplicationContext();
        try {
            XGPushConfig.enableDebug(appContext, Util.DEBUG);
            XGPushConfig.enableOtherPush(appContext, false);
            XGPushManager.registerPush(appContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void turnOnPush(Context context) {
        // Uses the context saved by init and ignores the argument passed in.
        XGPushManager.registerPush(appContext);
        XGPushManager.startPushService(appContext);
    }

    @Override
    public void turnOffPush() {
        XGPushManager.unregisterPush(appContext);
    }

    @Override
    public void destroy() {
        turnOffPush();
        // Cleared after unregistering, so any later call needs init to run again.
        this.appContext = null;
    }
}
