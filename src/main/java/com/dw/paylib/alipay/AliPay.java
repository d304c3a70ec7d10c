/*
 * Alipay handler that runs one payment through the Alipay SDK's PayTask. pay checks the context
 * and payInfo, then starts a thread running PayRunnable. That thread waits for the payment result
 * and turns the status string into a callback with a success flag and code. The register,
 * unRegister and destroy hooks are empty, and the handler reports the app as always installed.
 */
package com.dw.paylib.alipay;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.dw.paylib.BTPayCode;
import com.dw.paylib.PayAction;
import com.dw.paylib.impl.IPayPlatform;
import com.dw.paylib.impl.OnPayResultCallback;
import com.dw.paylib.impl.PayCallback;

import java.util.Map;

public class AliPay implements IPayPlatform {

    @Override
    public void pay(Context context, PayAction action) {
        if (action == null) {
            return;
        }

        // This check comes before the empty payInfo check, so a non-Activity context throws even
        // when payInfo is missing.
        if (!(context instanceof Activity)) {
            throw new RuntimeException("aliPay context must be Activity");
        }

        Activity activity = (Activity) context;
        String mPayInfo = action.getPayInfo();
        OnPayResultCallback callback = action.getOnPayResultCallback();
        // Empty or null payInfo is reported as ALIPAY_PAYINFO_NULL (-6999), and no thread is
        // started.
        if (TextUtils.isEmpty(mPayInfo)) {
            if (callback != null) {
                callback.onPayResult(false, action.getPlatform(), BTPayCode.ALIPAY_PAYINFO_NULL, "支付参数错误", action.getBindData());
            }
            return;
        }
        PayCallback payCallback = new PayCallback(action.getPlatform(), action.getBindData(), callback);
        Runnable payRunnable = new PayRunnable(activity, mPayInfo, payCallback);
        Thread payThread = new Thread(payRunnable);
        // payV2 blocks until the user finishes, so it runs on its own thread; the result callback
        // therefore fires on that background thread, not the UI thread.
        payThread.start();
    }

    @Override
    public void register(Context context) {

    }

    @Override
    public void unRegister() {

    }

    @Override
    public boolean isAppInstalled(Context context) {
        // Always true, so BTPayCore never reports "not installed" for Alipay.
        return true;
    }

    @Override
    public void destroy() {

    }

    /**
     * Holds the activity, order string and callback wrapper for one payment; static, so it keeps
     * no reference to the AliPay instance.
     */
    public static class PayRunnable implements Runnable {

        private Activity activity;
        private String payInfo;

        private PayCallback callback;

        public PayRunnable(Activity activity, String payInfo, PayCallback callback) {
            this.activity = activity;
            this.payInfo = payInfo;

            this.callback = callback;
        }

        @Override
        public void run() {
            PayTask alipay = new PayTask(activity);
            Map<String, String> result = alipay.payV2(payInfo, true);
            PayResult payResult = new PayResult(result);
            //支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签，验签成功才可以算支付成功。
            /**
             对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
             */
            payResult.getResult();// 同步返回需要验证的信息
            String resultStatus = payResult.getResultStatus();

            // 判断resultStatus 为9000则代表支付成功
            if (TextUtils.equals(resultStatus, "9000")) {
                // 支付成功
                if (callback != null && callback.getOnPayResultCallback() != null) {
                    callback.getOnPayResultCallback().onPayResult(true, callback.getPayPlatform(), 9000, "支付成功", callback.getBindData());
                }

            } else {
                // 支付失败
                if (callback != null && callback.getOnPayResultCallback() != null) {
                    OnPayResultCallback onPayResultCallback = callback.getOnPayResultCallback();
                    try {
                        // Any other status becomes the code, e.g. "6001" gives code 6001 with
                        // message "支付失败"; a null or non-numeric status makes parseInt throw, so
                        // code -1 is sent with the raw status as the message.
                        int code = Integer.parseInt(resultStatus);
                        onPayResultCallback.onPayResult(false, callback.getPayPlatform(), code, "支付失败", callback.getBindData());
                    } catch (Exception e) {
                        onPayResultCallback.onPayResult(false, callback.getPayPlatform(), -1, resultStatus, callback.getBindData());
                    }
                }
            }
        }
    }
}
