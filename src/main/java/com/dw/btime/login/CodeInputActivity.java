/*
 * Runs the screen where the user types the SMS verification code sent to "+intelCode phone", and
 * drives the resend countdown. The countdown lives in static fields (countTime, exitTime,
 * lastCodeAndPhone), so it carries over when the page is left and reopened, and the static helpers
 * below read it for the same number. Entering a code either logs in at once (isExist) or first
 * checks the code; the check then routes a new user to registration or logs an existing one in.
 * Replies arrive through message receivers, and each reply is matched against the stored request
 * id so stale replies are dropped. initDataV1 uses the views found in initViewsV1, so it has to
 * run after it.
 */
package com.dw.btime.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.CommonUI;
import com.dw.btime.MainHomeTabActivity;
import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.RegisterMultNew;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.utils.DWStatusBarUtils;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.cancellation.CancellationStatusActivity;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.data.LanguageConfig;
import com.dw.btime.dto.identification.IIdentification;
import com.dw.btime.dto.identification.IdentUserDataRes;
import com.dw.btime.dto.user.LoginRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.UserMgr;
import com.dw.btime.util.Utils;
import com.dw.btime.view.CodeInputView;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.core.utils.BTMessageLooper;
import com.dw.uc.dto.UserData;

/**
 * Receives the finished code from CodeInputView through onCodeInputEnd.
 */
public class CodeInputActivity extends LoginBaseActivity implements CodeInputView.OnCodeInputListener {
    private CodeInputView codeInputView;
    private TextView phoneTv;
    private TextView repullTv;

    //重新发送的倒计时秒数
    public static int countTime;
    //离开这个页面的时间
    public static long exitTime;
    //最后一次请求验证码的号码
    public static String lastCodeAndPhone;
    /**
     * Zero means no resend request is in flight. The resend click only sends while this is zero,
     * and the send receiver puts it back to zero.
     */
    private int sendRequestId = 0;
    /**
     * Id of the pending login; the login receiver ignores any reply with a different id.
     */
    private int loginRequestId = 0;
    /**
     * Id of the pending code check; it is cleared when its reply arrives.
     */
    private int checkRequestId = 0;
    /**
     * Last code entered, kept so the network-error dialog can retry with it.
     */
    private String inputCode;
    private LinearLayout codeSendView;
    /**
     * Picks direct login or a code check in onCodeInputEnd, and the validation type used for
     * resends.
     */
    private boolean isExist;
    private boolean fromLogin;
    /**
     * Set only by openBySnsRegister. It is forwarded to registration and makes a finished
     * registration return here with RESULT_OK instead of opening the main page.
     */
    private boolean isRegistBySns;
    private String intelCode;
    private String phone;

    /**
     * Starts the page for an SNS registration. "extra_exist" is not set, so isExist reads false
     * and the code goes through the check path. The caller gets its result under
     * REQUEST_CODE_TO_VALIDATE_CODE.
     */
    public static void openBySnsRegister(Activity activity, String code, String phone) {
        Intent intent = new Intent(activity, CodeInputActivity.class);
        intent.putExtra("extra_code", code);
        intent.putExtra("extra_phone", phone);
        intent.putExtra("isregistbysns", true);
        activity.startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_VALIDATE_CODE);
    }

    /**
     * Same as the six-argument overload with fromLogin set to false.
     */
    public static void open(Activity activity, String code, String phone, boolean exist,  int requestCoed) {
        actionStart(activity, code, phone, exist, requestCoed, false);
    }

    public static void open(Activity activity, String code, String phone, boolean exist, int requestCoed, boolean fromLogin) {
        actionStart(activity, code, phone, exist, requestCoed, fromLogin);
    }

    /**
     * Packs the extras that initIntent reads back under the same keys.
     */
    public static void actionStart(
            Activity activity, String code, String phone, boolean exist, int requestCoed, boolean fromLogin) {
        final Intent intent = new Intent(activity, CodeInputActivity.class);
        intent.putExtra("extra_code", code);
        intent.putExtra("extra_phone", phone);
        intent.putExtra("extra_exist", exist);
        intent.putExtra("extra_from_login", fromLogin);
        activity.startActivityForResult(intent, requestCoed);
    }

    @Override
    public int generateIdLayout() {
        return R.layout.code_input_activity;
    }

    @Override
    public void initIntent(Intent intent) {
        // Missing boolean extras read as false. Missing strings read as null, and initDataV1 would
        // then show "null" in the number label.
        intelCode = intent.getStringExtra("extra_code");
        phone = intent.getStringExtra("extra_phone");
        isExist = intent.getBooleanExtra("extra_exist", false);
        fromLogin = intent.getBooleanExtra("extra_from_login", false);
        isRegistBySns = intent.getBooleanExtra("isregistbysns", false);
    }

    @Override
    public void initViewsV1() {
        setStatusBarFlag(15);
        TitleBarV1 titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setTitleText("");
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                exitPage();
            }
        });
        DWStatusBarUtils.layoutTitleBarRelativeParams(titleBar);

        codeInputView = (CodeInputView) findViewById(R.id.code_input_view);
        codeInputView.setCodeInputListener(this);

        codeSendView = (LinearLayout) findViewById(R.id.code_send_view);
        // English text stacks the send row vertically; other languages keep it on one line.
        if (LanguageConfig.isEnglish()){
            codeSendView.setOrientation(LinearLayout.VERTICAL);
        } else {
            codeSendView.setOrientation(LinearLayout.HORIZONTAL);
        }
        phoneTv = (TextView) findViewById(R.id.phone_tv);

        repullTv = (TextView) findViewById(R.id.repull_tv);
        // A request is sent only when none is in flight. The countdown reset and the disabling
        // below run on every click that gets through.
        repullTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //防连点
                if (sendRequestId == 0) {
                    // Both calls pass type 5, which the send receiver filters on. Existing
                    // accounts ask for a login-type code, all others for an unregistered-type
                    // code.
                    if (isExist) {
                        sendRequestId =
                                BTEngine.singleton().getUserMgr().acquireVertifyCode(phone, 5, IIdentification.VALIDATION_PHONE_LOGIN, 0, intelCode);
                    } else {
                        sendRequestId =
                                BTEngine.singleton().getUserMgr().acquireVertifyCode(phone, 5, IIdentification.VALIDATION_PHONE_UNREGISTER, 1, intelCode);
                    }
                    // The keyboard is reopened 100 ms later rather than at once. The null check
                    // covers the view being released meanwhile.
                    MyApplication.mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (null != codeInputView) {
                                codeInputView.showSoftKeyBoard();
                            }
                        }
                    }, 100);
                    showWaitDialog();
                }
                //将倒计时时间置为60s
                countTime = 60;
                //重置离开页面的时间
                exitTime = 0;
                startCountdown();
                setRepullEnabled(false);
            }
        });

    }

    @Override
    public void initDataV1() {
        // Built as "+" + intelCode + " " + phone; the same format is used by the static helpers so
        // the strings can be compared.
        String codeAndPhone = "+" + intelCode + " " + phone;
        //号码不同或倒计时已结束时重新开始计时
        if (!TextUtils.equals(codeAndPhone, lastCodeAndPhone) || countTime <= 1) {
            countTime = 60;
            //离开页面的时间置0
            exitTime = 0;
        }
        //扣除离开页面期间经过的秒数
        if (exitTime > 0) {
            int t = (int) ((SystemClock.elapsedRealtime() - exitTime) / 1000);
            countTime = countTime - t;
        }
        if (countTime < 1) {
            setRepullEnabled(true);
        } else {
            startCountdown();
            setRepullEnabled(false);
        }
        phoneTv.setText(codeAndPhone);
        // Saved after the check above, so the next entry can tell whether the number changed.
        lastCodeAndPhone = codeAndPhone;
    }

    @Override
    public void onResume() {
        super.onResume();
        trackPageEvent("pageView", null);
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Handles the reply to a resend. Clearing sendRequestId happens before the type filter, so
        // any reply with the matching id re-arms the resend button. A successful send only hides
        // the dialog, because the countdown is already running.
        registerMessageReceiver("/identification/phone/cert/code/send", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", 0);
                if (sendRequestId != requestId) {
                    return;
                }
                sendRequestId = 0;
                int type = bundle.getInt("type", -1);
                //只处理类型为 5 的请求
                if (type != 5) {
                    return;
                }
                hideWaitDialog();
                if (!isMessageOK(msg)) {
                    if (!TextUtils.isEmpty(BaseActivity.getErrorInfo(msg))) {
                        CommonUI.showError(CodeInputActivity.this, BaseActivity.getErrorInfo(msg));
                    } else {
                        CommonUI.showError(CodeInputActivity.this, msg.arg1);
                    }
                }
            }
        });
        // Handles the reply to a code check for a number not known to exist.
        registerMessageReceiver("/identification/phone/cert/code/check", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", 0);
                if (checkRequestId != requestId) {
                    return;
                }
                checkRequestId = 0;
                hideWaitDialog();
                if (isMessageOK(msg)) {
                    //判定是否是已存在的手机号
                    IdentUserDataRes res = (IdentUserDataRes) msg.obj;
                    // A null body ends the handling here; the wait dialog is already hidden.
                    if (null == res) {
                        return;
                    }
                    UserData userData = res.getUserData();
                    // The code returned by the server, not the typed one, is what gets passed on
                    // to registration or login.
                    String verificationCode = res.getCode();
                    //新用户
                    if (userData == null) {
                        Intent intent = new Intent(CodeInputActivity.this, RegisterMultNew.class);
                        intent.putExtra("phone", phone);
                        intent.putExtra("intel_code", intelCode);
                        intent.putExtra("verification_code", verificationCode);
                        intent.putExtra("should_show_unregistered_info", fromLogin);
                        intent.putExtra("isregistbysns", isRegistBySns);
                        startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_REG_MULT);
                    } else {// 旧用户直接登录
                        loginRequestId =
                                BTEngine.singleton().getUserMgr().loginImmediately(phone, verificationCode, intelCode, true);
                        showWaitDialog();
                    }


                } else {
                    // With no server message the network dialog is shown, which offers to resend
                    // the stored code. A server message gets a plain dialog that clears the input.
                    String errorInfo = BaseActivity.getErrorInfo(msg);
                    if(TextUtils.isEmpty(errorInfo)){
                        showNetErrorDialog();
                    }else{
                        showErrorDialog(errorInfo);
                    }
                    
                }
            }
        });
        // Handles login replies, whether the login came from onCodeInputEnd or from the check
        // path.
        registerMessageReceiver("/identification/phone/cert/code/login", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The monitor log runs before the request-id filter, so every login reply is
                // logged, including ones meant for other pages.
                AliAnalytics.logAppMonitor("Login_API", getPageNameWithId(), "Sns_Type_Code", msg.arg1);
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", 0);
                if (loginRequestId != requestId) {
                    return;
                }

                hideWaitDialog();
                loginRequestId = 0;

                if (isMessageOK(msg)) {
                    LoginRes res = (LoginRes) msg.obj;
                    // A reply that is OK while the engine still reports no login leads to the
                    // cancellation status page.
                    if (BTEngine.singleton().isLogin()) {
                        goToMainAndFinish();
                        // Clearing the saved number makes the next visit restart its countdown at
                        // 60.
                        lastCodeAndPhone = null;
                    } else {
                        // Passes the cancellation date in epoch milliseconds, or 0 when the reply
                        // or its date is null.
                        CancellationStatusActivity.open(CodeInputActivity.this, res == null ? 0 : res.getCancellationDate() == null ? 0 : res.getCancellationDate().getTime());
                        Intent intent = new Intent();
                        intent.putExtra("extra_code_input_finish", true);
                        setResult(RESULT_OK, intent);
                        finish();
                        lastCodeAndPhone = null;
                    }
                } else {//登录失败
                    String errorInfo = BaseActivity.getErrorInfo(msg);
                    if(TextUtils.isEmpty(errorInfo)){
                        showNetErrorDialog();
                    }else{
                        showErrorDialog(errorInfo);
                    }
                }

            }
        });
    }

    /**
     * Opens the main tabs with a fade, then finishes with RESULT_OK and "extra_code_input_finish"
     * so the caller can close as well.
     */
    private void goToMainAndFinish() {
        startActivity(new Intent(this, MainHomeTabActivity.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        Intent intent = new Intent();
        intent.putExtra("extra_code_input_finish", true);
        setResult(RESULT_OK, intent);
        finish();
        Utils.sendFinishAction();
    }

    @Override
    public void releaseCache() {
        if (codeInputView != null) {
            codeInputView.setCodeInputListener(null);
        }
        stopCountdown();
    }

    @Override
    public void onCodeInputEnd(String code) {
        trackPageEvent("Complete", null);
        inputCode = code;
        UserMgr userMgr = BTEngine.singleton().getUserMgr();
        if (isExist) {
            loginRequestId = userMgr.loginImmediately(phone, code, intelCode, true);
        } else {
            checkRequestId = userMgr.checkVertifyCode(phone, code, intelCode);
        }
        showWaitDialog();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case CommonUI.REQUEST_CODE_TO_REG_MULT: {
                //从手机号输入转接至注册页面
                data = data != null ? data : new Intent();
                // Going back from registration clears the saved number, so reopening for any
                // number restarts the countdown at 60.
                if (data.getBooleanExtra("back", false)) {//返回手机号输入
                    lastCodeAndPhone = null;
                    exitPage();
                } else {
                    //如果是快捷注册,就返回社交账号绑定页面
                    if (isRegistBySns) {
                        setResult(RESULT_OK);
                        exitPage();
                    } else {
                        goToMainAndFinish();
                    }
                }
            }

        }
    }

    //手机号请求码错误加载对话框
    private void showErrorDialog(String errorInfo) {
        // The OK button clears the entered code and reopens the keyboard after 100 ms so a new
        // code can be typed.
        BTDialog.showCommonDialog(this,
                getResources().getString(R.string.str_prompt),
                errorInfo,
                R.layout.bt_custom_hdialog,
                false,
                getResources().getString(R.string.str_ok),
                null,
                new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        if (codeInputView != null) {
                            codeInputView.resetInputStatus();
                        }
                        MyApplication.mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (codeInputView != null) {
                                    codeInputView.showSoftKeyBoard();
                                }
                            }
                        }, 100);
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }
    
    private void showNetErrorDialog(){
        // OK retries the last entered code and does nothing when none is stored. Cancel clears the
        // input and reopens the keyboard.
        BTDialog.showCommonDialog(this, R.string.str_prompt, R.string.str_code_sent_net_error_tip, R.layout.bt_custom_hdialog, false,
                R.string.str_ok, R.string.cancel, new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        if(TextUtils.isEmpty(inputCode)){
                            return;
                        }
                        onCodeInputEnd(inputCode);
                    }

                    @Override
                    public void onNegativeClick() {
                        if (codeInputView != null) {
                            codeInputView.resetInputStatus();
                        }
                        MyApplication.mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (codeInputView != null) {
                                    codeInputView.showSoftKeyBoard();
                                }
                            }
                        }, 100);
                    }
                });
    }
    /**
     * Called by exitPage before finishing.
     */
    public void hideSoftKeyBoard() {
        if (codeInputView != null) {
            codeInputView.hideSoftKeyBoard();
        }
    }

    @Override
    public void onBackPressed() {
        exitPage();
    }

    /**
     * Every exit path that records the leave time goes through here; initDataV1 and isOver60s read
     * that time later.
     */
    private void exitPage() {
        trackPageEvent("Return", null);
        hideSoftKeyBoard();
        //记录离开页面的时间,再次进入时用于计算剩余倒计时
        exitTime = SystemClock.elapsedRealtime();
        finish();
    }

    private void trackPageEvent(String event, String arg0) {
        AliAnalytics.logLoginV3(getPageNameWithId(), event, arg0, null);
    }

    //重新发送验证码的倒计时
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            // One tick per second. Starting from 60, each tick lowers and shows the count until it
            // reaches 1; the next tick enables resend, about 60 seconds after the start.
            if (countTime <= 1) {
                setRepullEnabled(true);
                stopCountdown();
            } else {
                decrementCountTime();
                updateRepullText();
                MyApplication.mHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * True only when the number matches the last one and countTime is above 1. It reads countTime
     * as it stands, without deducting time away from the page.
     */
    public static boolean isTheSamePhoneInTime(String code, String phone){
        String codeAndPhone = "+" + code + " " + phone;
        //判断是不是同一个请求
        if(!TextUtils.isEmpty(codeAndPhone) && TextUtils.equals(codeAndPhone, lastCodeAndPhone)
                && countTime > 1){
            return true;
        }
        return false;
    }

    /**
     * True while the last countdown for the same number still has time left after deducting time
     * away from the page. Example: countTime 30 and a leave 10 s ago gives 20, which is true. A
     * leave 40 s ago gives -10, so countTime becomes 0 and the result is false. That 0 makes the
     * next initDataV1 restart at 60.
     */
    public static boolean isOver60s(String code, String phone){
        String codeAndPhone = "+" + code + " " + phone;
        //如果当前请求和最后一次请求的不是同一个手机号
        //或者是同一个手机号请求，但是离开页面期间倒计时已结束
        if(!(!TextUtils.isEmpty(codeAndPhone) && TextUtils.equals(codeAndPhone, lastCodeAndPhone)
                && exitTime > 0 && countTime - ((SystemClock.elapsedRealtime() - exitTime) / 1000) > 0)) {
            // A zero count falls under the countTime <= 1 rule in initDataV1, so the next page
            // open starts fresh.
            setCountTime(0);
            return false;
        }
        return true;
    }

    public static void setCountTime(int res){
        countTime = res;
    }

    /**
     * When disabled, the button shows the current countTime in str_code_sent_repull; when enabled,
     * it shows the send-again text.
     */
    private void setRepullEnabled(boolean enabled) {
        if (repullTv != null) {
            repullTv.setEnabled(enabled);
            repullTv.setClickable(enabled);
            if (!enabled) {
                repullTv.setTextColor(getResources().getColor(R.color.text_assist));
                repullTv.setText(getResources().getString(R.string.str_code_sent_repull, countTime));
            } else {
                repullTv.setTextColor(getResources().getColor(R.color.text_desc));
                repullTv.setText(R.string.str_send_again);
            }
        }
    }

    /**
     * The first tick comes one second after this call; the label already shows the full count set
     * by setRepullEnabled.
     */
    private void startCountdown() {
        MyApplication.mHandler.postDelayed(countdownRunnable, 1000);
    }

    /**
     * Removes only this page's countdown runnable from the shared handler.
     */
    private void stopCountdown() {
        MyApplication.mHandler.removeCallbacks(countdownRunnable);
    }

    private void decrementCountTime() {
        countTime--;
    }

    /**
     * Refreshes the label after each decrement while the button is disabled.
     */
    private void updateRepullText() {
        if (repullTv != null) {
            repullTv.setText(getResources().getString(R.string.str_code_sent_repull, countTime));
        }
    }

    @Override
    public String getPageName() {
        return "Code_Input";
    }

}
