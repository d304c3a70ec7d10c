/*
 * Entry point that picks a platform handler for a PayAction and starts the payment. The platform
 * number selects Alipay (2) or WeChat (1), after a check that the platform can be used. WeChat
 * also needs its client app installed, or the callback gets WECHAT_NOT_INSTALL. The chosen handler
 * is kept so unRegister can later reach it. The application context and app label are stored in
 * static fields on each call.
 */
package com.dw.paylib;

import android.content.Context;
import android.text.TextUtils;

import com.dw.paylib.alipay.AliPay;
import com.dw.paylib.impl.IPay;
import com.dw.paylib.impl.IPayPlatform;
import com.dw.paylib.impl.OnPayResultCallback;
import com.dw.paylib.wechat.WXPay;

public class BTPayCore implements IPay {
    private IPayPlatform iPay;

    /**
     * Once a check passes, the flag stays true for the rest of the process and the Utils check is
     * skipped.
     */
    private static boolean supportWx;
    private static boolean supportAlipay;

    private static Context mAppContext;

    public static String APP_NAME;

    @Override
    public void pay(Context context, PayAction action) {
        if (action == null || context == null) {
            return;
        }
        mAppContext = context.getApplicationContext();
        if(TextUtils.isEmpty(APP_NAME)){
            APP_NAME = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        }
        // Cleared first, so an unknown platform or a failed check leaves no handler, and the call
        // ends with no callback at all.
        iPay = null;
        int payPlatform = action.getPlatform();
        switch (payPlatform) {
            case 2: {
                //需要检测aliPay SDK是否存在
                if (!supportAlipay && !Utils.supportAliPay()) {
                    break;
                } else {
                    supportAlipay = true;
                }

                iPay = new AliPay();

                break;
            }
            case 1: {
                //需要检测是否集成wxPay SDK
                if (!supportWx && !Utils.supportWx()) {
                    break;
                } else {
                    supportWx = true;
                }

                iPay = new WXPay();

                //检测微信客户端是否安装
                if (!iPay.isAppInstalled(context)) {
                    OnPayResultCallback callback = action.getOnPayResultCallback();
                    if (callback != null) {
                        callback.onPayResult(false, payPlatform, BTPayCode.WECHAT_NOT_INSTALL, "未安装微信", action.getBindData());
                    }
                    return;
                }
                break;
            }
        }
        // register runs before pay because WXPay.pay reads the shared API object that register
        // creates.
        if (iPay != null) {
            iPay.register(context);
            iPay.pay(context, action); //开始支付
        }
    }

    public void unRegister() {
        if (iPay != null) {
            iPay.unRegister();
        }
    }

    public static Context getAppContext() {
        return mAppContext;
    }
}
