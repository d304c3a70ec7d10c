/*
 * Receives connection and message events from every push channel and sends them on. Connection
 * events are only logged, except a Xinge connect, whose client id goes to the push manager.
 * Arrived notifications are handled for Xiaomi and Huawei only. Clicks and pass-through messages
 * reach PushMessageHelper together with a short per-channel tag.
 */
package com.dw.btime.push;

import android.content.Context;

import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.PushMessageHelper;
import com.dw.push.PushCallback;
import com.dw.push.PushType;

/**
 * Routes what the push channels report to the app: a Xinge client id is bound to the account,
 * arrived and clicked notifications and pass-through messages go to PushMessageHelper with the
 * channel's log tag.
 */
public class BTPushCallback implements PushCallback {
    private static final String TAG = "BTPushCallback";
    private final Context appContext;

    public BTPushCallback(Context context) {
        // Keeps the application context rather than the caller's, so holding it does not keep an
        // activity alive; a null context stays null.
        this.appContext = context == null ? null : context.getApplicationContext();
    }

    /**
     * Falls back to the stored application context when a channel passes none.
     */
    private Context pick(Context context) {
        return context != null ? context : appContext;
    }

    /**
     * Tag that tells PushMessageHelper which channel a message came from; unlisted types use the
     * enum name, and null gives an empty string.
     */
    private static String getPushTag(PushType type) {
        if (type == null) {
            return "";
        }
        switch (type) {
            case GETUI:
                return "Getui";
            case HUAWEI:
                return "Huawei";
            case XINGE:
                return "Xg";
            case XIAOMI:
                return "Xiaomi";
            default:
                return type.name();
        }
    }

    @Override
    public void onConnect(Context context, PushType type, String clientId) {
        BTLog.i(TAG, "push connected: " + type + ", clientId = " + clientId);
        // Only the Xinge client id is bound; ids from the other channels are just logged.
        if (type == PushType.XINGE) {
            BTEngine.singleton().getPushMgr().boundXgPushService(clientId);
        }
    }

    @Override
    public void onDisconnect(Context context, PushType type) {
        BTLog.i(TAG, "push disconnected: " + type);
    }

    @Override
    public void onConnectFail(Context context, PushType type, String reason) {
        BTLog.i(TAG, "push connect failed: " + type + ", reason = " + reason);
    }

    @Override
    public void onNotificationMsgArrived(Context context, PushType type, String title, String content, String jsondata) {
        if (type == PushType.XIAOMI) {
            // The system shows Xiaomi notifications itself; only the reach is logged.
            PushMessageHelper.processXIAOMIMsg(jsondata);
        } else if (type == PushType.HUAWEI) {
            PushMessageHelper.processHWMsg(pick(context), jsondata);
        }
    }

    @Override
    public void onNotificationMsgClicked(Context context, PushType type, String title, String content, String jsondata) {
        // Xiaomi clicks have their own handler; every other type, null included, takes the generic
        // path with its tag.
        if (type == PushType.XIAOMI) {
            PushMessageHelper.processXIAOMIMsgClick(pick(context), jsondata);
        } else {
            PushMessageHelper.processPushMessageData(pick(context), jsondata, getPushTag(type));
        }
    }

    @Override
    public void onPassThroughMsgArrived(Context context, PushType type, String message) {
        // Every channel's pass-through message goes to the same handler and is told apart only by
        // the tag.
        PushMessageHelper.processGetuiXgMsg(pick(context), message, getPushTag(type));
    }
}
