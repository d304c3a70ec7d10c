/*
 * Activity that WeChat opens to hand back share results. onCreate and onNewIntent pass the
 * incoming intent to the shared IWXAPI, which calls onReq or onResp on this instance. onResp turns
 * the response code into a message, closes the activity and forwards transaction, code and message
 * to WXShare, where the callback stored under that transaction runs.
 */
package com.dw.share.wechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信分享的activity
 * 微信内部处理通过activity回调
 */

public class WXCallbackActivity extends Activity implements com.tencent.mm.opensdk.openapi.IWXAPIEventHandler {

    private static final String TAG = "WXCallbackActivity";
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getApi registers the api on first use, so a result can be parsed even in a fresh
        // process. A null result makes handleIntent throw, and the catch below absorbs that.
        api = WXShare.getApi(getApplicationContext());
        try {
            Intent intent = getIntent();
            api.handleIntent(intent, this);
        }catch (Exception e){
            e.printStackTrace();
        }
        Log.d(TAG, "onCreate: ");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent: ");
        // getApi may have returned null in onCreate, hence the check below.
        setIntent(intent);
        if(api != null) {
            api.handleIntent(intent, this);
        }
    }

    @Override
    public void onReq(BaseReq arg0) {
        //微信主动请求的操作,暂时用不到
        Log.d(TAG, "onReq: ");
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        String msg = null;
        // ERR_OK leaves msg null. Every other code gets a message, and unlisted codes fall to the
        // default.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                msg = "取消分享";
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                msg = "auth失败";
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                msg = "不支持的行为";
                break;
            default:
                msg = "未知错误";
                break;
        }

        Log.d(TAG, "onResp: " + baseResp.errCode + " " + msg);
        this.finish();

        // WXShare treats errCode 0 as success.
        WXShare.dealWithCallback(baseResp.transaction, baseResp.errCode, msg);
    }
}
