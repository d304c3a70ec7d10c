/*
 * Receives WeChat SDK callbacks for this app. Incoming intents go to the IWXAPI held by BTEngine,
 * which calls onReq for messages launched from WeChat and onResp for call results. onReq opens
 * Launcher with either a qbb6url or an invite key taken from the message. onResp maps the error
 * code and transaction prefix to a string resource and reports invite outcomes to the baby
 * manager. It then broadcasts the result, plus any auth code, within the app.
 */
package com.dw.btime.qinbaobao.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dw.btime.CommonUI;
import com.dw.btime.Launcher;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.utils.bturl.BTUrl;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.qinbaobao.R;
import com.dw.share.wechat.WXCallbackActivity;
import com.dw.share.wechat.WXShare;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends WXCallbackActivity implements IWXAPIEventHandler {
    /**
     * Extra key for the SendAuth code in the result broadcast, set only for a successful auth
     * response.
     */
    public static final String WX_AUTH_CODE = "weixin_auth_code";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Only logs, before super.onCreate, when WXShare reports its API as null; startup
		// continues either way.
		if(WXShare.isWXAPINULL()){
			AliAnalytics.logDev("Origin","WXInitNull",null);
		}
		super.onCreate(savedInstanceState);
	}
	
    @Override  
    public void onNewIntent(Intent intent) {  
        super.onNewIntent(intent);  
        // setIntent keeps getIntent current with the newest delivery, and handling is skipped when
        // BTEngine has no IWXAPI.
        setIntent(intent);
        IWXAPI api = BTEngine.singleton().getAgencySNS().getIwxapi();
        if (api != null) {
            api.handleIntent(intent, this);
        }

    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onReq(BaseReq baseReq) {
		// Any other request type closes the activity without further action.
		if (baseReq.getType() == ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX) {
			handleShowMessage((ShowMessageFromWX.Req)(baseReq));
		} else {
			finish();
		}
	}
	
	@Override
	public void onResp(BaseResp resp) {
		int result;
		boolean needCheck;
		boolean isSuc = false;
		SendAuth.Resp authResp = null;
		
		// Each branch picks a message resource and whether to show it as a tip here. Only ERR_OK
		// marks success and captures a SendAuth response.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = R.string.str_share_succeed;
			if (resp instanceof SendAuth.Resp) {
				authResp = (SendAuth.Resp) resp;
			}
			needCheck = false;
			isSuc = true;
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			// Cancelling an invite is shown as a tip; cancelling a share is not.
			if (!TextUtils.isEmpty(resp.transaction) && resp.transaction.startsWith("wechat_invite")) {
				result = R.string.str_cancel_invite;
				needCheck = true;
			} else {
				result = R.string.str_cancel_share;
				needCheck = false;
			}
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.errcode_deny;
			needCheck = true;
			break;
		default:
			result = R.string.errcode_unknown;
			needCheck = true;
			break;
		}
		
		// Prefix-based overrides run after the error-code mapping. Example: transaction
		// wechat_invite123 with ERR_USER_CANCEL calls requestInviteCodeSend(123, 0, 1) and shows
		// str_cancel_invite; on success the type is 2.
		try {
			if (!TextUtils.isEmpty(resp.transaction)) {
				if (resp.transaction.startsWith("wechat_invite")) {
					int type = 1;
					if (isSuc)
						type = 2;
					// replace removes every occurrence of the prefix. A non-numeric remainder
					// makes Long.valueOf throw, which the catch below absorbs, so the broadcast
					// still goes out.
					String code = resp.transaction.replace("wechat_invite", "");
					BTEngine.singleton().getBabyMgr().requestInviteCodeSend(Long.valueOf(code), 0, type);
				} else if (resp.transaction.startsWith("wechat_login")) {
					needCheck = false;
					
					if (resp.errCode == 0) {
						result = R.string.errcode_success;
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}

		Intent intent = new Intent();
        intent.putExtra("weixin_broadcast_result", result);
        intent.setAction("weixin_broadcast_action");
        // Restricting the broadcast to this package keeps the result and auth code among the app's
        // own receivers.
        intent.setPackage(getPackageName());
        if (authResp != null) {
            intent.putExtra(WX_AUTH_CODE, authResp.code);
        }
		sendBroadcast(intent);

		//屏蔽锁屏
		BTEngine.singleton().getConfigHandler().setLockScreenShow(true);
		if (needCheck) {
			CommonUI.showTipInfo(this, result);
		}
        // The parent's onResp runs last, after the broadcast and any tip.
        super.onResp(resp);
	}
    
    /**
     * The cast assumes the message's media object is a WXAppExtendObject. With empty extInfo,
     * Launcher starts with no extra.
     */
    private void handleShowMessage(ShowMessageFromWX.Req req) {
        WXAppExtendObject obj = (WXAppExtendObject) req.message.mediaObject;
        String extInfo = obj.extInfo;
        Intent launchIntent = new Intent(this, Launcher.class);

        if(!TextUtils.isEmpty(extInfo)){
            //判断qbb6url，如果是，跳转到相应页面
            BTUrl btUrl = BTUrl.parser(extInfo);
            // Not a qbb6url, so extInfo is read as JSON and its key field passed on. Invalid JSON
            // or a missing key leaves code null, so the extra is present but null.
            if(btUrl == null) {
                //取出key传给Launcher
                String code = null;
                try {
                    JSONObject jsonObject = new JSONObject(extInfo);
                    code = jsonObject.getString("key");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                launchIntent.putExtra("weixin_invis", code);
            }else{
                //打开qbb6url
                launchIntent.putExtra("weixin_open_url", extInfo);
                HashMap<String, String> map = new HashMap<>();
                map.put("qbb6URL", extInfo);
                AliAnalytics.logDev("Origin", "WeChat_MediaMessageExt", map);
            }
        }
        // Launching and then finishing hands control to Launcher in every branch.
        startActivity(launchIntent);
        finish();
    }
}
