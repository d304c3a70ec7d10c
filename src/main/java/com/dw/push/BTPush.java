/*
 * Chooses a vendor push service and forwards lifecycle calls and incoming events. In static
 * single-push mode one service is kept in pushService, chosen either from a given PushType or from
 * the device maker plus Util support checks. In instance mode each BTPush holds its own service
 * built from a given PushType. Services report events through the static notify methods, which
 * pass them to the one registered PushCallback and drop them while none is set. Every forwarding
 * method does nothing when its service is null.
 */
package com.dw.push;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dw.push.getui.GetuiPush;
import com.dw.push.huawei.HWPush;
import com.dw.push.xiaomi.MIPush;
import com.dw.push.xinge.XGPush;

public class BTPush {

    private IPush service;

    /**
     * Shared by all static single-push methods and replaced by each enableSinglePushService call.
     */
    private static IPush pushService;
    /**
     * One callback for all services, whichever mode created them. Cleared by destroySinglePush.
     */
    private static PushCallback callback;


    /**
     * 注册推送消息回调
     * 
     * @param callback 回调接口
     */
    public static void setPushCallback(PushCallback callback) {
        BTPush.callback = callback;
    }

    /**
     * 使用单推模式（只拉起一种推送服务）
     *
     * @param context 上下文
     * @param type 推送的类型
     * @return 初始化状态
     */
    public static boolean enableSinglePushService(Context context, PushType type) {
        // When the type is unsupported, createPush returns null and any earlier service is
        // overwritten with null.
        pushService = createPush(type);
        if (pushService != null) {
            pushService.init(context);
            return true;
        }
        Log.e("IPush", "init: can't init singlePush.");
        return false;
    }

    /**
     * 使用单推模式（只拉起一种推送服务）
     *
     * @param context 上下文
     */
    public static boolean enableSinglePushService(Context context) {
        // Priority by maker: Huawei tries HMS then Getui, Xiaomi tries MiPush then Getui, and
        // others try Getui then XG. A Xiaomi device without MiPush support but with Getui gets
        // GetuiPush.
        if (Util.isHuawei()) {// 华为
            if (Util.supportHMS()) {
                pushService = new HWPush();
            } else if (Util.supportGetui()) {
                pushService = new GetuiPush();
            }
        } else if (Util.isXiaomi()) {// 小米
            if (Util.supportMiPush()) {
                pushService = new MIPush();
            } else if (Util.supportGetui()) {
                pushService = new GetuiPush();
            }
        } else {// 其他机型
            if (Util.supportGetui()) {
                pushService = new GetuiPush();
            } else if (Util.supportXG()) {
                pushService = new XGPush();
            }
        }

        // If no branch assigned a service, pushService keeps any value from an earlier call, and
        // that service is initialized again.
        if (pushService != null) {
            pushService.init(context);
            return true;
        }
        Log.e("IPush", "init: can't init singlePush.");
        return false;
    }

    /**
     * Returns null when the type's support check fails or the type matches no branch, including
     * null.
     */
    private static IPush createPush(PushType type) {
        if (type == PushType.HUAWEI) {
            if (Util.supportHMS()) {
                return new HWPush();
            }
        } else if (type == PushType.XIAOMI) {
            if (Util.supportMiPush()) {
                return new MIPush();
            }
        } else if (type == PushType.GETUI) {
            if (Util.supportGetui()) {
                return new GetuiPush();
            }
        } else if (type == PushType.XINGE) {
            if (Util.supportXG()) {
                return new XGPush();
            }
        }

        return null;
    }

    public static void turnOnSinglePush(Context context) {
        if (pushService != null) {
            pushService.turnOnPush(context);
        }
    }

    public static void turnOffSinglePush() {
        if (pushService != null) {
            pushService.turnOffPush();
        }
    }

    public static void destroySinglePush() {
        if (pushService != null) {
            pushService.destroy();

        }
        // The callback is cleared even when no service exists. pushService itself is kept, so
        // later static calls still reach the destroyed service.
        callback = null;
    }

    public static void singleOnActivityResult(int requestCode, int resultCode, Intent data) {
        if (pushService != null) {
            pushService.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The constructor already calls init, so calling init again initializes the same service a
     * second time.
     */
    public BTPush(Context context, PushType type) {
        service = createPush(type);
        if (service != null) {
            service.init(context);
        }
    }

    public void init(Context context) {
        if (service != null) {
            service.init(context);
        }
    }

    public void turnOnPush(Context context) {
        if (service != null) {
            service.turnOnPush(context);
        }
    }

    public void turnOffPush() {
        if (service != null) {
            service.turnOffPush();
        }
    }

    /**
     * Unlike destroySinglePush, this leaves the shared static callback registered.
     */
    public void destroyPush() {
        if (service != null) {
            service.destroy();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (service != null) {
            service.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 绑定完成后会回调此方法，得到ClientID
     *
     * @param type 厂商标示, {@link PushType}
     * @param clientId 设备在厂商通道唯一身份认证标示
     */
    public static void notifyOnConnect(final Context context, final PushType type, final String clientId) {
        // Events from either mode go to the same static callback and are lost while none is set.
        if (callback != null) {
            callback.onConnect(context, type, clientId);
        }
    }

    /**
     * 断开连接
     *
     * @param type 厂商标示, {@link PushType}
     */
    public static void notifyOnDisconnect(final Context context, final PushType type) {
        if (callback != null) {
            callback.onDisconnect(context, type);
        }
    }

    public static void notifyOnConnectFail(final Context context, final PushType type, final String reason) {
        if (callback != null) {
            callback.onConnectFail(context, type, reason);
        }
    }

    public static void notifyNotificationMsgArrived(final Context context, final PushType type, String title,
                                                    String content, String jsondata) {
        if (callback != null) {
            callback.onNotificationMsgArrived(context, type, title, content, jsondata);
        }
    }

    public static void notifyPassThroughMsgArrived(final Context context, final PushType type, String message) {
        if (callback != null) {
            callback.onPassThroughMsgArrived(context, type, message);
        }
    }

    public static void notifyNotificationMsgClick(final Context context, final PushType type, String title,
        String content, String jsondata) {
        if (callback != null) {
            callback.onNotificationMsgClicked(context, type, title, content, jsondata);
        }
    }
}
