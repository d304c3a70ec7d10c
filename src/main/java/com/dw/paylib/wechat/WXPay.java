/*
 * WeChat handler built on the WeChat OpenSDK. register creates one process-wide IWXAPI under a
 * lock, using the app id read from the WECHAT_APPID metadata entry. pay checks the client's
 * supported API level and builds a PayReq, either from PayAction's WXPayInfo or by parsing the
 * JSON payInfo. It then stores a static callback wrapper and sends the request. The result comes
 * later through dealWithCallback, which reports to whichever wrapper was stored last. destroy
 * detaches and clears the shared API object.
 */
package com.dw.paylib.wechat;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.dw.paylib.BTPayCode;
import com.dw.paylib.PayAction;
import com.dw.paylib.Utils;
import com.dw.paylib.impl.IPayPlatform;
import com.dw.paylib.impl.OnPayResultCallback;
import com.dw.paylib.impl.PayCallback;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPay implements IPayPlatform {
    private final static String WECHAT_APPID = "WECHAT_APPID";

    /**
     * Shared by every instance, so register creates it only once until destroy clears it.
     */
    private static IWXAPI api;

    //回调
    private static PayCallback mPayCallback;

    private final static Object lockObject = new Object();

    @Override
    public void register(Context context) {
        // The lock makes concurrent register calls create a single API object.
        synchronized (lockObject) {
            if (api == null) {
                Context appContext = context.getApplicationContext();

                String appId = Utils.getMetaData(appContext, WECHAT_APPID, null);

                // 通过WXAPIFactory工厂，获取IWXAPI的实例
                api = WXAPIFactory.createWXAPI(appContext, appId, false);
                // 将该app注册到微信
                api.registerApp(appId);
            }
        }
    }

    @Override
    public void unRegister() {
        // Only the callback is dropped; the API object stays registered until destroy.
        mPayCallback = null;
    }

    @Override
    public void destroy() {
        synchronized (lockObject) {
            if (api != null) {
                api.detach();
                api = null;
            }
        }
    }

    @Override
    public boolean isAppInstalled(Context context) {
        return WXPay.isWeChatInstalled(context);
    }

    @Override
    public void pay(Context context, PayAction action) {
        if (action == null) {
            return;
        }

        WXPayInfo wxPayInfo = action.getWxPayInfo();
        String mPayInfo = action.getPayInfo();
        OnPayResultCallback callback = action.getOnPayResultCallback();

        // 微信客户端支持支付的最低API版本
        if (WXPay.getApi().getWXAppSupportAPI() < 570425345) {
            if (callback != null) {
                callback.onPayResult(false,
                        action.getPlatform(),
                        BTPayCode.WECHAT_NOT_SUPPORT,
                        "该版本不支持微信支付",
                        action.getBindData());
            }
            return;
        }

        PayReq request = new PayReq();

        // 以当前线程时间作为请求标识
        request.transaction = String.valueOf(SystemClock.currentThreadTimeMillis());
        // Fields set through PayAction's WeChat setters take priority; payInfo is then not read at
        // all.
        if (wxPayInfo != null) {
            request.appId = wxPayInfo.getAppId();
            request.partnerId = wxPayInfo.getPartnerId();
            request.prepayId = wxPayInfo.getPrepayId();
            request.nonceStr = wxPayInfo.getNoncestr();
            request.timeStamp = wxPayInfo.getTimestamp();
            request.packageValue = wxPayInfo.getPackageName();
            request.sign = wxPayInfo.getSign();
            request.extData = wxPayInfo.getExtData();
        } else {
            if (!TextUtils.isEmpty(mPayInfo)) {
                JSONObject json;
                try {
                    json = new JSONObject(mPayInfo);
                    // A JSON object containing "retcode" skips every copy, so the request is sent
                    // with its fields unset; otherwise each key is copied only if present.
                    if (!json.has("retcode")) {
                        if (json.has("appid")) {
                            request.appId = json.getString("appid");
                        }

                        if (json.has("partnerid")) {
                            request.partnerId = json.getString("partnerid");
                        }

                        if (json.has("prepayid")) {
                            request.prepayId = json.getString("prepayid");
                        }

                        if (json.has("noncestr")) {
                            request.nonceStr = json.getString("noncestr");
                        }

                        if (json.has("timestamp")) {
                            request.timeStamp = json.getString("timestamp");
                        }

                        if (json.has("package")) {
                            request.packageValue = json.getString("package");
                        }

                        if (json.has("sign")) {
                            request.sign = json.getString("sign");
                        }
                        if (json.has("extData")) {
                            request.extData = json.getString("extData");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // With a callback, invalid JSON reports WECHAT_INVALID_JSON_PARAM (-5997) and
                    // stops; with no callback, execution continues and the request is still sent.
                    if (callback != null) {
                        callback.onPayResult(false,
                                action.getPlatform(),
                                BTPayCode.WECHAT_INVALID_JSON_PARAM,
                                "参数错误",
                                action.getBindData());
                        return;
                    }
                }
            }
        }
        // Stored before sendReq so a response that arrives through dealWithCallback finds it.
        mPayCallback = new PayCallback(action.getPlatform(), action.getBindData(), callback);
        WXPay.getApi().sendReq(request);
    }

    public static void dealWithCallback(int code, String message) {
        // Read once into a local, so an unRegister on another thread cannot clear it between the
        // null check and the call. Success means code equals ERR_OK, and the message passes
        // through unchanged.
        PayCallback pc = mPayCallback;

        if (pc != null && pc.getOnPayResultCallback() != null) {
            pc.getOnPayResultCallback().onPayResult(code == BaseResp.ErrCode.ERR_OK, pc.getPayPlatform(), code, message, pc.getBindData());
        }
    }

    public static IWXAPI getApi() {
        return api;
    }

    public static boolean isWeChatInstalled(Context context) {
        // Checks for the WeChat client's package name, which BTPayCore uses to fail early with
        // WECHAT_NOT_INSTALL.
        return Utils.checkApkExist(context, "com.tencent.mm");
    }
}
