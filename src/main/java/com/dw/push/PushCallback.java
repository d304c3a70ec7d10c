/*
 * Events a push channel reports back, each tagged with the Context and PushType it came from:
 * binding result, disconnect, notification arrival and click with title, content and JSON data,
 * and pass-through messages.
 */
package com.dw.push;

import android.content.Context;

/**
 * 推送事件回调
 */
public interface PushCallback {
    /**
     * 绑定完成，得到clientId
     */
    void onConnect(Context context, PushType type, String clientId);

    void onDisconnect(Context context, PushType type);

    void onConnectFail(Context context, PushType type, String reason);

    void onNotificationMsgArrived(Context context, PushType type, String title, String content, String jsondata);

    void onNotificationMsgClicked(Context context, PushType type, String title, String content, String jsondata);

    /**
     * 透传消息
     */
    void onPassThroughMsgArrived(Context context, PushType type, String message);
}
