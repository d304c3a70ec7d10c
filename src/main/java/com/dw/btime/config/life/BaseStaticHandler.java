/*
 * Forwards each message to the activity's handleMsg, holding the activity only weakly so queued
 * messages don't keep it alive; after collection, messages are silently dropped.
 */
package com.dw.btime.config.life;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class BaseStaticHandler extends android.os.Handler {
    public static final int MSG_HELP_DELAYED = 21000 + 1;
    private WeakReference<BaseActivity> activityRef;

    public BaseStaticHandler(BaseActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (activityRef != null && activityRef.get() != null) {
            activityRef.get().handleMsg(msg);
        }

    }

}
