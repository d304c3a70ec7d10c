/*
 * Shows a login error message and, when both an area code and a phone number were passed in, lets
 * the user get an SMS login code for that phone. If CodeInputActivity.isOver60s returns true,
 * tapping the code button opens CodeInputActivity at once. Otherwise it first requests a code and
 * opens CodeInputActivity only after a matching "/identification/phone/cert/code/send" reply
 * reports success. A RESULT_OK from CodeInputActivity (request 1001) is passed back to this page's
 * caller, and a "finish_action" message closes the page.
 */
package com.dw.btime.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.base_library.utils.DWStatusBarUtils;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.dto.identification.IIdentification;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.BTViewUtils;
import com.dw.core.utils.BTMessageLooper;

public class LoginErrorActivity extends BaseActivity {

    private TextView phoneTv;
    private TextView errorInfoTv;
    private View sendPhoneView;
    private View getCodeView;

    /**
     * 0 when no request is pending. It blocks a second request while one is outstanding and lets
     * the receiver ignore replies that belong to other requests.
     */
    private int codeRequestId = 0;//验证码请求ID

    private String areaCode;
    private String phone;
    private String errorInfo;

    /**
     * Starts the page for a result. An exception while building or starting the intent is printed
     * and swallowed, so in that case the caller gets no result.
     */
    public static void open(Activity act, String areaCode, String phone, String errorInfo, int requestCode) {
        try {
            Intent intent = new Intent(act, LoginErrorActivity.class);
            intent.putExtra("extra_area_code", areaCode);
            intent.putExtra("extra_phone", phone);
            intent.putExtra("extra_error_info", errorInfo);
            act.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void initIntent(Intent intent) {
        areaCode = intent.getStringExtra("extra_area_code");
        phone = intent.getStringExtra("extra_phone");
        errorInfo = intent.getStringExtra("extra_error_info");
    }

    @Override
    public void initViewsV1() {
        setStatusBarFlag(15);
        TitleBarV1 titleBar = findViewById(R.id.login_error_title_bar);
        titleBar.setBtLineVisible(false);
        DWStatusBarUtils.layoutTitleBarRelativeParams(titleBar);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                exitPage();
            }
        });
        phoneTv = findViewById(R.id.phone_tv);
        sendPhoneView = findViewById(R.id.send_phone_view);
        errorInfoTv = findViewById(R.id.error_info_tv);
        getCodeView = findViewById(R.id.get_code_tv);
        getCodeView.setOnClickListener(BTViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPhoneCode();
            }
        }, 500L));
    }

    @Override
    public void initDataV1() {
        if (!TextUtils.isEmpty(errorInfo)) {
            errorInfoTv.setText(errorInfo);
        }
        // The phone row and code button are enabled only when both values are non-empty. For
        // example, area code 1 and phone 5550100 display as "+1 5550100". Otherwise the row is
        // hidden and the button disabled, so sendPhoneCode cannot run with missing values.
        if (!TextUtils.isEmpty(areaCode) && !TextUtils.isEmpty(phone)) {
            String pPhone = "+" + areaCode + " " + phone;
            phoneTv.setText(pPhone);
            BTViewUtils.setViewVisible(sendPhoneView);
            BTViewUtils.setViewEnable(getCodeView,true);
        } else {
            BTViewUtils.setViewInVisible(sendPhoneView);
            BTViewUtils.setViewEnable(getCodeView,false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AliAnalytics.logLoginV3(getPageNameWithId(), "pageView", null, null);
    }

    @Override
    public void onBackPressed() {
        exitPage();
    }

    @Override
    public String getPageName() {
        return "Account_Verify";
    }

    @Override
    public int generateIdLayout() {
        return R.layout.login_error_activtiy;
    }

    private void exitPage() {
        finish();
    }

    private void sendPhoneCode() {
        AliAnalytics.logLoginV3(getPageNameWithId(), "Send_Sms", null, null);
        // When isOver60s returns false, a new code is requested. A tap while a request is pending
        // (codeRequestId non-zero) does nothing.
        boolean isOver60s = CodeInputActivity.isOver60s(areaCode, phone);
        if (isOver60s) {
            CodeInputActivity.open(LoginErrorActivity.this, areaCode, phone, true, 1001, true);
        } else {
            if (codeRequestId != 0) {
                return;
            }
            showBTWaittingDialog();
            // The returned id is later compared with the requestId carried by the send reply.
            codeRequestId = BTEngine.singleton().getUserMgr().acquireVertifyCode(phone, 0,
                    IIdentification.VALIDATION_PHONE_LOGIN,
                    0, areaCode);
        }

    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("finish_action", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                finish();
            }
        });
        registerMessageReceiver("/identification/phone/cert/code/send", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", 0);
                // The id is cleared before the type check, so any matching reply frees the slot
                // for the next tap, even one whose type is not 0.
                if (codeRequestId != requestId) {
                    return;
                }
                codeRequestId = 0;
                int type = bundle.getInt("type", -1);
                if (type != 0) {
                    return;
                }
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    //进入到验证码输入界面
                    CodeInputActivity.open(LoginErrorActivity.this, areaCode, phone, true, 1001, true);
                } else {
                    // Shows the message's error text when there is one, and otherwise falls back
                    // to the numeric code in arg1.
                    if(!TextUtils.isEmpty(getErrorInfo(msg))){
                        CommonUI.showError(LoginErrorActivity.this, getErrorInfo(msg));
                    }else{
                        CommonUI.showError(LoginErrorActivity.this, msg.arg1);
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from request 1001 closes this page with RESULT_OK; any other result
        // keeps it open.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
