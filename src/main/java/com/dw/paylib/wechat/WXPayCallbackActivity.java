/*
 * Receives the intent WeChat sends back and lets the API object held by WXPay parse it. It then
 * passes the code and text of a pay response to WXPay. It shows nothing, and it finishes itself
 * once a request or response arrives, or when the intent cannot be handled.
 */
package com.dw.paylib.wechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信支付结果的activity，应用中需要有 包名.wxapi.WXPayEntryActivity 继承它。
 * 支付结果交给WXPay.dealWithCallback。
 */
public class WXPayCallbackActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WXPayCallbackActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent rather than the one the
        // activity was started with.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        IWXAPI api = WXPay.getApi();
        if (api == null) {
            // 没有发起过支付(未注册)，直接关闭
            finish();
            return;
        }
        try {
            // Parses the intent and calls back onReq or onResp on this activity.
            api.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.d(TAG, "onResp: " + baseResp.errCode + " " + baseResp.errStr);
        finish();
        // Only pay responses are forwarded; other response types just close the activity.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            WXPay.dealWithCallback(baseResp.errCode, baseResp.errStr);
        }
    }
}
