/*
 * Receives XG SDK callbacks and forwards each one to BTPush, tagged PushType.XINGE. A register
 * result becomes a connect notice carrying the token, or a connect-fail notice carrying an error
 * text. An unregister result becomes a disconnect. Pass-through text messages deliver their custom
 * content, and shown or clicked notifications deliver their id, title and content. Tag and account
 * callbacks are left empty.
 */
package com.dw.push.xinge;

import android.content.Context;
import android.text.TextUtils;

import com.dw.push.BTPush;
import com.dw.push.PushType;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

public class XGPushMessageReceiver extends XGPushBaseReceiver {

    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult xgPushRegisterResult) {
        // A null context or result drops the callback without notifying BTPush, even when
        // errorCode reports a failure.
        if (context == null || xgPushRegisterResult == null) {
            return;
        }
        // Zero means success, and the token from the result is passed on as the connection
        // identifier.
        if (errorCode == 0) {
            String token = xgPushRegisterResult.getToken();
            BTPush.notifyOnConnect(context, PushType.XINGE, token);
        } else {
            // 注册失败
            String errCodeMsg = null;
            // Maps the listed codes to readable text. Any other code falls to default and is
            // reported as its decimal string, so 42 is reported as "42".
            switch (errorCode) {
                case 10005: {
                    errCodeMsg = "XGRemoteService is not configured in AndroidManifest.xml";
                    break;
                }
                case 10002: {
                    errCodeMsg = "call register again when register is doing";
                    break;
                }
                case 20: {
                    errCodeMsg = "AccessId or AccessKey is wrong.";
                    break;
                }
                case 10008: {
                    errCodeMsg = "ContentProvider is not configured in AndroidManifest.xml";
                    break;
                }
                case 10003: {
                    errCodeMsg = "lack permissions";
                    break;
                }
                case 10004: {
                    errCodeMsg = "can't find so files";
                    break;
                }
                case 10009: {
                    errCodeMsg = "lack of the jce jar";
                    break;
                }

                case 10000: {
                    errCodeMsg = "Init Error";
                    break;
                }
                default:
                    errCodeMsg = String.valueOf(errorCode);
            }
            BTPush.notifyOnConnectFail(context, PushType.XINGE, errCodeMsg);
        }
    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        // Reports a disconnect whatever errorCode holds, so a failed unregister also reads as
        // disconnected.
        BTPush.notifyOnDisconnect(context, PushType.XINGE);
    }

    @Override
    public void onSetTagResult(Context context, int i, String s) {

    }

    @Override
    public void onDeleteTagResult(Context context, int i, String s) {

    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage xgPushTextMessage) {
        if (xgPushTextMessage == null) {
            return;
        }
        String customContent = xgPushTextMessage.getCustomContent();
        // Messages whose custom content is null or empty are dropped. Only the custom content is
        // forwarded, not the message title or body.
        if (!TextUtils.isEmpty(customContent)) {
            BTPush.notifyPassThroughMsgArrived(context, PushType.XINGE, customContent);
        }
    }

    @Override
    public void onNotificationClickedResult(Context context, XGPushClickedResult xgPushClickedResult) {
        if (xgPushClickedResult != null) {
            long msgId = xgPushClickedResult.getMsgId();
            String title = xgPushClickedResult.getTitle();
            String content = xgPushClickedResult.getContent();
            // The numeric message id is sent as a decimal string, so 123 becomes "123".
            BTPush.notifyNotificationMsgClick(context, PushType.XINGE, String.valueOf(msgId), title, content);
        }
    }

    @Override
    public void onNotificationShowedResult(Context context, XGPushShowedResult xgPushShowedResult) {
        if (xgPushShowedResult != null) {
            long msgId = xgPushShowedResult.getMsgId();
            String title = xgPushShowedResult.getTitle();
            String content = xgPushShowedResult.getContent();
            BTPush.notifyNotificationMsgArrived(context, PushType.XINGE, String.valueOf(msgId), title, content);
        }
    }

    @Override
    public void onSetAccountResult(Context context, int i, String s) {

    }

    @Override
    public void onDeleteAccountResult(Context context, int i, String s) {

    }
}
