/*
 * Lets a user enter a phone number and area code to begin registration, then hands off to
 * CodeInputActivity. The register button runs submitPhone, which asks the user manager to validate
 * the number. Its reply arrives on a message receiver and is accepted only when its requestId
 * matches validatePhoneRequestId. A good reply opens code input directly, sends a verification
 * code, or first opens the privacy page, whose agreement result in onActivityResult sends the
 * code. The code-send reply, matched by sendCodeRequestId, opens code input with request 1000, and
 * that screen's OK result is passed back to this activity's caller.
 */
package com.dw.btime.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.AreaChoose;
import com.dw.btime.CommonUI;
import com.dw.btime.Help;
import com.dw.btime.R;
import com.dw.btime.base_library.utils.DWStatusBarUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.dto.identification.IIdentification;
import com.dw.btime.dto.identification.IdentificationPhoneValidationRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.view.BTPrivacyPolicyView;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.KeyBoardUtils;
import com.dw.core.utils.V;

public class RegisterPhoneNew extends LoginBaseActivity {
    private EditText phoneEdit;
    private Button registerButton;
    private TextView countryCodeView;
    /**
     * Set from the validation reply; it picks the verification type in sendVerifyCode and is
     * passed on to the code input screen.
     */
    private boolean registered;
    private ImageView clearIcon;
    private String phoneNum;
    /**
     * Holds the area code without its plus sign once submitPhone has run, which is why the plus is
     * added back when it is displayed.
     */
    private String areaCode;
    private TextView ccTipView;
    private BTPrivacyPolicyView privacyPolicyView;

    /**
     * 标记当前点击手机按钮的请求id
     */
    private int validatePhoneRequestId = 0;
    /**
     * Id of the pending code-send request, or 0 when none; while it is non-zero the validation
     * reply only closes the wait dialog instead of moving on.
     */
    private int sendCodeRequestId = 0;

    @Override
    public String getPageName() {
        return "Register_Phone_Input_New";
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The saved values are written back into the views on restore; registered is not saved and
        // is set again by the next validation reply.
        outState.putString("phoneNum", phoneNum);
        outState.putString("areaCode", areaCode);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        phoneNum = savedInstanceState.getString("phoneNum");
        areaCode = savedInstanceState.getString("areaCode");
        // The null checks cover a restore that happens before the views have been bound.
        if (phoneEdit != null) {
            phoneEdit.setText(phoneNum);
        }
        if (countryCodeView != null && !TextUtils.isEmpty(areaCode)) {
            countryCodeView.setText("+" + areaCode);
        }
    }

    @Override
    public void initViewsV1() {
        setStatusBarFlag(15);
        AliAnalytics.logAppMonitor("Register_Enter", getPageNameWithId());
        countryCodeView = findViewById(R.id.tv_country_code);
        // The label starts with the default code from resources; updateCcTipVisibility at the end
        // of this method reads it to decide on the tip.
        countryCodeView.setText(getString(R.string.str_china_phone1));
        ccTipView = findViewById(R.id.login_cc_tip);
        countryCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAreaChoose();
            }
        });

        privacyPolicyView = findViewById(R.id.privacy_policy_view);
        privacyPolicyView.setPage(getPageNameWithId());
        registerButton = findViewById(R.id.btn_register);

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logRegisterEvent("Send_Sms", null);
                submitPhone();
            }
        });
        phoneEdit = (EditText) findViewById(R.id.phone_edit);

        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The clear icon shows only while the field has focus and holds text, and it hides
                // whenever focus leaves.
                if (hasFocus) {
                    if (phoneEdit != null && !TextUtils.isEmpty(phoneEdit.getText().toString())) {
                        if (clearIcon != null) {
                            clearIcon.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    if (clearIcon != null) {
                        clearIcon.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        clearIcon = findViewById(R.id.iv_clear);
        clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (phoneEdit != null) {
                    phoneEdit.setText("");
                }
            }
        });
        TitleBarV1 titleBarV1 = findViewById(R.id.title_bar);
        titleBarV1.setTitleText("");
        // The title bar back arrow shares goBack with the system back key, so both log the Return
        // event.
        titleBarV1.setOnLeftItemClickListener((v) -> onTitleLeftClick(v));
        DWStatusBarUtils.layoutTitleBarRelativeParams(titleBarV1);
        updateCcTipVisibility();

    }

    private void onTitleLeftClick(View v) {
        goBack();
    }

    private void submitPhone() {
        phoneNum = phoneEdit.getText().toString().trim();
        areaCode = countryCodeView.getText().toString().trim();
        // Strips the plus sign shown in the label, so "+852" becomes "852", the form that is sent
        // in the request and saved.
        if (!TextUtils.isEmpty(areaCode)) {
            areaCode = areaCode.replace("+", "");
        }
        if (TextUtils.isEmpty(phoneNum)) {
            CommonUI.showTipInfo(this, R.string.err_phone_number_empty);
            return;
        }

        // A non-zero id means a validation is already pending, so repeated taps send nothing until
        // its reply clears the id.
        if (validatePhoneRequestId == 0) {
            BTEngine.singleton().getSpMgr().setLoginTypeIsPassword(false);
            validatePhoneRequestId = BTEngine.singleton().getUserMgr().validatePhoneBeforeLogin(phoneNum, areaCode, false);
            showWaitDialog();
            hideKeyboard();
        }
    }

    private void openPrivacyPage() {
        Intent it = new Intent(this, Help.class);
        it.putExtra("webview_url", "https://www.privacy-host.example/common/staticPage/privacyPolicy");
        it.putExtra("webview_action", 1018);
        it.putExtra("phone", phoneNum);
        startActivityForResult(it, CommonUI.REQUEST_CODE_TO_AGREE_REGISTER_PROFILE_RESULT);
        overridePendingTransition(R.anim.activity_bottom_to_top, R.anim.activity_alpha_out);
    }

    private void openAreaChoose() {
        Intent intent = new Intent(this, AreaChoose.class);
        startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_AREA);
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Any finish_action message closes this screen.
        registerMessageReceiver("finish_action", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                finish();
            }
        });

        registerMessageReceiver("/identification/phone/validate/public", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", 0);
                if (validatePhoneRequestId != requestId) {
                    return;
                }
                // The id is cleared before the other checks, so the next tap can submit again even
                // when this reply is then ignored.
                validatePhoneRequestId = 0;
                boolean fromlogin = bundle.getBoolean("fromlogin", false);
                if (fromlogin) {
                    return;
                }
                if (BaseActivity.isMessageOK(msg)) {
                    // If a code send is already pending, nothing new is started and only the wait
                    // dialog closes.
                    if (sendCodeRequestId == 0) {
                        IdentificationPhoneValidationRes res = (IdentificationPhoneValidationRes) msg.obj;
                        if (res != null) {
                            registered = V.toBool(res.getRegistered());
                        }
                        String cs = areaCode;
                        String phone = phoneNum;
                        // When isTheSamePhoneInTime returns true for this area code and number,
                        // the code input screen opens without requesting another code.
                        if (CodeInputActivity.isTheSamePhoneInTime(cs, phone)) {
                            hideWaitDialog();
                            CodeInputActivity.open(RegisterPhoneNew.this, areaCode, phoneNum, registered, 1000);
                            logRegisterEvent("Next", null);
                        } else {
                            // The code is sent at once if hadConfirmPrivacyAndUpdateIfNeed returns
                            // true; otherwise the privacy page opens and the send waits for its
                            // agreement result.
                            if (BTEngine.singleton().getSpMgr().hadConfirmPrivacyAndUpdateIfNeed()) {
                                sendVerifyCode();
                            } else {
                                 openPrivacyPage();
                            }

                            // The dialog is closed right after the send is started; the outcome of
                            // the send is handled by its own receiver.
                            hideWaitDialog();
                        }
                    } else {
                        hideWaitDialog();
                    }
                } else {
                    hideWaitDialog();
                    // The server's error text is preferred; without it the error code in arg1 is
                    // shown.
                    if (!TextUtils.isEmpty(BaseActivity.getErrorInfo(msg))) {
                        CommonUI.showError(RegisterPhoneNew.this, BaseActivity.getErrorInfo(msg));
                    } else {
                        CommonUI.showError(RegisterPhoneNew.this, msg.arg1);
                    }
                }
            }
        });

        registerMessageReceiver("/identification/phone/cert/code/send", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", 0);
                if (sendCodeRequestId != requestId) {
                    return;
                }
                // The id is cleared before the type check, and only type 1 replies, the type that
                // sendVerifyCode requests, go any further.
                sendCodeRequestId = 0;
                int type = bundle.getInt("type", -1);
                if (type != 1) {
                    return;
                }
                hideWaitDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    // Request code 1000 is what onActivityResult treats as the end of the code
                    // input flow.
                    CodeInputActivity.open(RegisterPhoneNew.this, areaCode, phoneNum, registered, 1000);
                    logRegisterEvent("Next", null);
                } else {
                    if (!TextUtils.isEmpty(BaseActivity.getErrorInfo(msg))) {
                        CommonUI.showError(RegisterPhoneNew.this, BaseActivity.getErrorInfo(msg));
                    } else {
                        CommonUI.showError(RegisterPhoneNew.this, msg.arg1);
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not RESULT_OK, from any screen, are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == CommonUI.REQUEST_CODE_TO_AREA) {
                if (data != null) {
                    // The chosen code from the intel_code extra is formatted into the label
                    // through str_area_code; an empty extra leaves the old label, and the tip is
                    // then re-evaluated from the label text.
                    this.areaCode = data.getStringExtra("intel_code");
                    if (!TextUtils.isEmpty(this.areaCode)) {
                        countryCodeView.setText(getResources().getString(R.string.str_area_code, this.areaCode));
                    }
                    updateCcTipVisibility();
                }
            } else if (requestCode == 1000) {
                // The code screen's result is forwarded to this activity's caller with
                // extra_code_input_finish set, using a fresh Intent when none came back.
                Intent intent = data != null ? data : new Intent();
                intent.putExtra("extra_code_input_finish", true);
                setResult(RESULT_OK, intent);
                finish();
            } else if (requestCode == CommonUI.REQUEST_CODE_TO_AGREE_REGISTER_PROFILE_RESULT) {
                // Only an explicit agreement from the privacy page sends the code; otherwise the
                // user stays on this screen.
                boolean isAgreePrivacy = data.getBooleanExtra("extra_is_agree_register_profile", false);
                if (isAgreePrivacy) {
                    sendVerifyCode();
                }
            }
        }
    }

    /**
     * Shows the tip for any code other than 86 once the plus sign is removed: "+1" becomes "1" and
     * shows it, "+86" hides it, and an empty label also shows it.
     */
    private void updateCcTipVisibility() {
        if (countryCodeView == null) {
            return;
        }
        boolean show;
        String cc = countryCodeView.getText().toString().trim();
        if (!TextUtils.isEmpty(cc)) {
            cc = cc.replace("+", "");
        }
        show = !"86".equals(cc);
        DWViewUtils.setViewVisibleOrGone(ccTipView, show);
    }

    private void sendVerifyCode() {
        // A registered number asks for VALIDATION_PHONE_LOGIN with flag 0, an unregistered one for
        // VALIDATION_PHONE_UNREGISTER with flag 1; the returned id is what the code-send receiver
        // matches.
        sendCodeRequestId = BTEngine.singleton().getUserMgr().acquireVertifyCode(phoneNum, 1,
                registered ? IIdentification.VALIDATION_PHONE_LOGIN : IIdentification.VALIDATION_PHONE_UNREGISTER,
                !registered ? 1 : 0, areaCode);
    }

    @Override
    public int generateIdLayout() {
        return R.layout.register_photo_new;
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * Shared by the back key and the title bar arrow; it logs Return before closing.
     */
    private void goBack() {
        logRegisterEvent("Return", null);
        finish();
        hideKeyboard();
    }

    private void hideKeyboard() {
        KeyBoardUtils.hideSoftKeyBoard(phoneEdit);
    }

    /**
     * Every call in this class passes null for extra.
     */
    private void logRegisterEvent(String label, String extra) {
        AliAnalytics.logLoginV3(getPageNameWithId(), label, extra, null);
    }
}
