/*
 * Base class for the login screens. While created it listens for the WeChat auth broadcast, trades
 * a successful auth code for a token once, and hands the result to the onTokenGetDone hook. A
 * subclass then calls onLoginWechatComplete, which stores the token, fetches the WeChat profile
 * and logs in with SNS type 4, attaching the profile when one is stored. mState sets whether the
 * wait dialog can be cancelled and which request a cancel aborts; each request is tracked in a
 * RequestPair.
 */
package com.dw.btime.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.dw.btime.AgencySNS;
import com.dw.btime.R;
import com.dw.btime.base_library.dialog.BTWaittingDialog;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.PwdMakerUtils;
import com.dw.btime.dto.user.SnsAccount;
import com.dw.btime.dto.user.SnsUserDetail;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.SNSUserDetail;

import java.util.Date;

/**
 * Login相关Activity的基类， 主要包含微信授权 对应的状态控制
 */
public class LoginBaseActivity extends BaseActivity {

    /**
     * Values for mState. States from STATE_RESET onward in the list below make the wait dialog
     * non-cancelable; IDLE, LOGIN, VERIFY, AUTH and REGISTER leave it cancelable.
     */
    protected static final int STATE_IDLE = 0;
    protected static final int STATE_LOGIN = 1;
    protected static final int STATE_RESET = 2;
    protected static final int STATE_VERIFY = 3;
    protected static final int STATE_AUTH = 4;
    protected static final int STATE_REGISTER = 5;
    protected static final int STATE_LOGIN_SNS = 7;
    protected static final int STATE_ACQUIRE_CODE = 8;
    protected static final int STATE_VERTIFY_CODE = 9;
    protected static final int STATE_REBIND = 10;
    protected static final int STATE_VALIDATE = 11;
    protected static final int STATE_RESTEPWD_LOGIN = 12;
    protected static final int STATE_UPDATE = 13;

    /**
     * Wall-clock milliseconds taken when the WeChat login completes; it is the base for the token
     * expiry.
     */
    protected long mAuthTime;
    protected String mSNSToken;
    protected String mSNSExpires;
    protected String mSNSUid;
    protected boolean mAuthComplete;
    protected Handler mHandler = new Handler();


    /**
     * Public so subclasses and callers can set it before showWaitDialog. Cancelling the dialog
     * always returns it to STATE_IDLE.
     */
    public int mState = STATE_IDLE;

    /**
     * requestId 0 means no request is tracked. cancelled is set by the cancel methods and read
     * after the WeChat profile fetch.
     */
    public static class RequestPair {
        public int requestId = 0;
        public boolean cancelled = false;

        RequestPair() {
        }
    }

    /**
     * Login is cancelled through UserMgr, while verify and register are cancelled through BabyMgr.
     */
    public RequestPair mLoginRequest = new RequestPair();
    protected RequestPair mAuthRequest = new RequestPair();
    protected RequestPair mVerifyRequest = new RequestPair();
    public RequestPair mRegisterRequest = new RequestPair();

    /**
     * 用来标识是否需要直接去登录,一些登录流程中的页面, 如果由于切换账号等原因到达登录过程, 相当于自动登陆
     */
    private boolean loginImmediately = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerWechatReceiver();
    }

    @Override
    public void onDestroy() {
        unregisterWechatReceiver();
        super.onDestroy();
    }

    @Override
    public void hideWaitDialog() {
        hideBTWaittingDialog();
    }

    @Override
    public void showWaitDialog() {
        boolean cancelable = true;
        if(mState == STATE_RESET ||
                mState == STATE_LOGIN_SNS ||
                mState == STATE_ACQUIRE_CODE||
                mState == STATE_VERTIFY_CODE ||
                mState == STATE_REBIND ||
                mState == STATE_VALIDATE ||
                mState == STATE_RESTEPWD_LOGIN ||
                mState == STATE_UPDATE) {
            cancelable = false;
        }
        setOnBTWaittingDialogCancelListener(new BTWaittingDialog.OnBTCancelListener() {
            @Override
            public void onCancel() {
                hideWaitDialog();
                if (mState == STATE_VERIFY) {
                    cancelVerify();
                } else if (mState == STATE_LOGIN) {
                    cancelLogin();
                } else if (mState == STATE_REGISTER) {
                    cancelRegister();
                }
                mState = STATE_IDLE;
            }
        });
        showBTWaittingDialog(cancelable);
    }

    /**
     * 开启对应Activity后, 会调用微信登陆的 接口
     * @param loginImmediately 用来标识是否需要直接去登录, 如果由于切换账号等原因到达登录过程, 相当于自动登陆
     */
    protected void authFromWeiXin(boolean loginImmediately) {
        // The flag is stored here and read later by loginBySnsType when it builds the login
        // request.
        this.loginImmediately = loginImmediately;
        AgencySNS sns = BTEngine.singleton().getAgencySNS();
        sns.authFromWeiXin(this);
    }

    private void registerWechatReceiver() {
        //注册微信登陆广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("weixin_broadcast_action");
        // RECEIVER_NOT_EXPORTED exists only on API 33 and above, so older versions use the
        // two-argument call. With the flag, the receiver does not take broadcasts sent by other
        // apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(wechatAuthReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(wechatAuthReceiver, intentFilter);
        }
    }

    private void unregisterWechatReceiver() {
        unregisterReceiver(wechatAuthReceiver);
    }

    private BroadcastReceiver wechatAuthReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing result reads as errcode_unknown. Only errcode_success is acted on; every
            // other result is ignored.
            int result = intent.getIntExtra("weixin_broadcast_result",
                    R.string.errcode_unknown);
            switch (result) {
                case R.string.errcode_success:
                    String code = intent.getStringExtra("weixin_auth_code");
                    handleWechatAuthCode(code);
                    break;
            }
        }
    };

    private void handleWechatAuthCode(String authCode) {
        // An empty code is ignored. mAuthComplete is reset before the request, and the listener
        // checks it, so onTokenGetDone runs at most once per code even if the listener fires more
        // than once.
        if (!TextUtils.isEmpty(authCode)) {
            mAuthComplete = false;
            BTEngine.singleton().getAgencySNS().requestWechatToken(authCode, new AgencySNS.onWechatTokenGetListener() {
                @Override
                public void onTokenGet(boolean success, String token, String refreshToken, String openId) {
                    if (!mAuthComplete) {
                        mAuthComplete = true;
                        onTokenGetDone(success, token, refreshToken, openId);
                    }
                }
            });
        }
    }

    /**
     * 微信授权 code 换取 token 完成后,会通过这里执行回调
     */
    protected void onTokenGetDone(boolean success, String token, String refreshToken, String openId) {
    }

    /**
     * Builds the SnsAccount from the stored token fields and asks UserMgr to log in, keeping the
     * request id so cancelLogin can abort it.
     */
    private void loginBySnsType(int loginType) {
        mState = STATE_LOGIN_SNS;
        mLoginRequest.cancelled = false;
        SnsAccount account = new SnsAccount();
        account.setSnsToken(mSNSToken);
        account.setSnsType(loginType);
        account.setSnsUid(mSNSUid);

        SNSUserDetail snsUserInfo = BTEngine.singleton().getConfig().getSNSUserInfo();

        // 有社交账号详情时才附带到登录请求中
        SnsUserDetail snsUserDetail = convertUserDetail(snsUserInfo);
        if (null != snsUserDetail) {
            account.setUserDetail(snsUserDetail);
        }

        long expire = 0;

        try {
            // For type 1, mSNSExpires is taken as absolute milliseconds; otherwise it is seconds
            // added to mAuthTime. Example: mAuthTime 1,000,000 and "7200" gives 8,200,000.
            if (loginType == 1) {
                expire = Long.parseLong(mSNSExpires);
            } else {
                expire = mAuthTime + 1000 * Long.parseLong(mSNSExpires);
            }
        } catch (Exception e) {
            // A null or non-numeric expiry is caught here and leaves expire at 0, so the date sent
            // is epoch zero.
            e.printStackTrace();
        }

        account.setExpireDate(new Date(expire));
        if (loginImmediately) {
            mLoginRequest.requestId = BTEngine.singleton().getUserMgr().loginBySns(account, true);
        } else {
            mLoginRequest.requestId = BTEngine.singleton().getUserMgr().loginBySns(account, false);
        }
    }

    /**
     * 将wx回收的用户信息对象 SNSUserDetail 转换成后台交互的结构体对象 SnsUserDetail
     *
     * @param snsUserInfo 当前 wx 请求回来的用户信息对象
     * @return 后台交互的对象 SnsUserDetail
     */
    private SnsUserDetail convertUserDetail(SNSUserDetail snsUserInfo) {
        // Returns null when no profile is stored, and the caller then sends the account without
        // details. The whole profile also travels as JSON.
        if (null == snsUserInfo) {
            return null;
        }
        SnsUserDetail result = new SnsUserDetail();
        String json = GsonUtil.createGson().toJson(snsUserInfo);
        result.setJsonData(json);
        result.setType(snsUserInfo.getType());
        if (!TextUtils.isEmpty(snsUserInfo.getUnionid())) {
            result.setUnionID(PwdMakerUtils.encode(snsUserInfo.getUnionid()));
        }
        if (!TextUtils.isEmpty(snsUserInfo.getOpenId())) {
            result.setOpenID(snsUserInfo.getOpenId());
        }
        if (!TextUtils.isEmpty(snsUserInfo.getScreenName())) {
            result.setNickName(snsUserInfo.getScreenName());
        }
        if (!TextUtils.isEmpty(snsUserInfo.getAvatar())) {
            result.setAvatarUrl(snsUserInfo.getAvatar());
        }
        if (!TextUtils.isEmpty(snsUserInfo.getProvince())) {
            result.setProvince(snsUserInfo.getProvince());
        }
        if (!TextUtils.isEmpty(snsUserInfo.getCity())) {
            result.setCity(snsUserInfo.getCity());
        }
        // "m" maps to 1 and "f" to 2; any other value, or an empty one, maps to 0.
        if (!TextUtils.isEmpty(snsUserInfo.getGender())) {
            if (snsUserInfo.getGender().equals("m")) {
                result.setGender(1);
            } else if (snsUserInfo.getGender().equals("f")) {
                result.setGender(2);
            } else {
                result.setGender(0);
            }
        } else {
            result.setGender(0);
        }
        return result;
    }

    /**
     * mState is set before showWaitDialog, so the dialog shown here cannot be dismissed. The login
     * request is reset, so an earlier cancel does not block this login.
     */
    protected void onLoginWechatComplete(String token, String expires, String uid) {
        mState = STATE_LOGIN_SNS;
        mLoginRequest.requestId = 0;
        mLoginRequest.cancelled = false;
        mSNSToken = token;
        mSNSExpires = expires;
        mSNSUid = uid;
        mAuthTime = System.currentTimeMillis();
        showWaitDialog();
        fetchWechatUserInfo();
    }

    private void fetchWechatUserInfo() {
        // The login goes ahead whatever succ is, unless the login was cancelled in the meantime;
        // in that case only the dialog is hidden.
        BTEngine.singleton().getAgencySNS().getWechatUserInfo(mSNSToken, mSNSUid, new AgencySNS.onWechatPersonInfoGetListener() {
            @Override
            public void onInfoGet(boolean succ) {
                if (!mLoginRequest.cancelled) {
                    loginBySnsType(4);
                } else {
                    hideWaitDialog();
                }
            }
        });
    }

    protected void cancelLogin() {
        // Clears the id and marks the request cancelled, which stops the profile callback from
        // starting a login.
        BTEngine.singleton().getUserMgr().cancelRequest(mLoginRequest.requestId);
        mLoginRequest.requestId = 0;
        mLoginRequest.cancelled = true;
    }

    protected void cancelVerify() {
        // Same pattern as cancelLogin, but for the verify request and through BabyMgr.
        BTEngine.singleton().getBabyMgr().cancelRequest(mVerifyRequest.requestId);
        mVerifyRequest.requestId = 0;
        mVerifyRequest.cancelled = true;
    }

    protected void cancelRegister() {
        // Same pattern as cancelLogin, but for the register request and through BabyMgr.
        BTEngine.singleton().getBabyMgr().cancelRequest(mRegisterRequest.requestId);
        mRegisterRequest.requestId = 0;
        mRegisterRequest.cancelled = true;
    }
}
