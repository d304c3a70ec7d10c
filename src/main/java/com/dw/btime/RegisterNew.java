/*
 * Collects a phone number and area code and takes it through server checks for whichever flow the
 * intent flags select: registration, binding, changing a bound number, password reset, binding
 * after third-party sign-in, or safe login. A button click runs an optional account check or a
 * same-number check, then validatePhone. Registered message listeners receive each reply: a
 * validation reply leads to the SMS confirmation, the privacy page or the password screen, and a
 * code-sent reply opens the code-entry screen. phoneNumber and intelCode are captured at click
 * time and reused by every later step. mState is set before each request and reset to 0 when its
 * reply arrives.
 */
package com.dw.btime;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWStatusBarUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.identification.IIdentification;
import com.dw.btime.dto.identification.IdentValidationCodeRes;
import com.dw.btime.dto.identification.IdentificationPhoneValidationRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.login.CodeInputActivity;
import com.dw.btime.login.LoginBaseActivity;
import com.dw.btime.util.Utils;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.KeyBoardUtils;
import com.dw.core.utils.V;
import com.dw.uc.dto.UserData;
import com.dw.uc.mgr.UserDataMgr;

/**
 * 注册、绑定手机号、修改绑定手机号、重设密码时的手机号输入页面
 * <p>
 * 手机号验证后，根据情况跳转到填写验证码环节或填写密码环节，参考{@link ValidatePhone}
 */

public class RegisterNew extends LoginBaseActivity {
    private View rootView;
    private EditText phoneInput;
    private TextView bindTipView;
    private Button registerButton;
    private MonitorTextView titleView;
    private MonitorTextView countryCodeView;
    private TextView loginCcTipView;
    private boolean fromBanding;  //绑定手机号
    private boolean isModify;     //修改已绑定的手机号
    private boolean isFromForgetCode; //忘记密码,重设密码
    private boolean isFromDialog; //是否从提示对话框进入
    private boolean isFromSnsBind; //三方登录后绑定手机号
    private boolean isFromSafeLogin; // 是否从安全登录进入

    /**
     * Both are filled from the inputs on each click, so the number and code used by the later
     * replies are those of the last click, not the current text; intelCode has any '+' removed.
     */
    private String phoneNumber;
    private String intelCode;
    /**
     * Validation replies that arrive while paused show neither the SMS dialog nor the privacy
     * page, and nothing retries them on resume.
     */
    private boolean isPaused = false;
    private View inputLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarFlag(15);
        isPaused = false;
        setContentView(R.layout.register_new);
        Intent intent = getIntent();
        if (intent != null) {
            fromBanding = intent.getBooleanExtra("frombanding", false);
            isModify = intent.getBooleanExtra("ismodify", false);
            isFromForgetCode = intent.getBooleanExtra("isfromforgetcode", false);
            isFromDialog = intent.getBooleanExtra("isfromdialog", false);
            isFromSnsBind = intent.getBooleanExtra("from_sns_bind", false);
            isFromSafeLogin = intent.getBooleanExtra("from_safe_login", false);
        }

        // 从提示对话框进入且未绑定手机号时，满足条件后标记绑定提示已展示
        if (isFromDialog) {

            // The prompt counts as shown only when no phone is bound and the flag is not yet set:
            // with a come-times count of 6 nothing changes, and at 7 or more the flag becomes
            // true.
            Config config = BTEngine.singleton().getConfig();
            if (!Utils.isPhoneBinded() && !config.isConfigPhoneBindShow()) {
                if (config.getComeTimes() >= 7) {
                    config.setConfigPhoneBindShow(true);
                }
            }
        }

        rootView = findViewById(R.id.root);
        // Returning false lets the touch carry on to child views, so tapping anywhere hides the
        // keyboard without swallowing clicks.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hideKeyboard(phoneInput);
                return false;
            }
        });

        inputLayout = findViewById(R.id.rl_input);
        titleView = (MonitorTextView) findViewById(R.id.tv_title);
        phoneInput = (EditText) findViewById(R.id.phone_edit);
        registerButton = (Button) findViewById(R.id.btn_register);
        bindTipView = (TextView) findViewById(R.id.tv_bind_tip);
        countryCodeView = findViewById(R.id.tv_country_code);
        // This default text is what updateCountryCodeTip and the click handler read until the area
        // chooser replaces it.
        countryCodeView.setBTText(getString(R.string.str_china_phone1));
        loginCcTipView = findViewById(R.id.login_cc_tip);
        countryCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAreaChoose();
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (phoneInput != null) {
                    phoneNumber = phoneInput.getText().toString().trim();
                    // Removing '+' turns a code such as "+852" into "852", the bare form that is
                    // compared against the stored phone, shown in the SMS prompt and sent with
                    // requests.
                    intelCode = countryCodeView.getText().toString().trim();

                    if (!TextUtils.isEmpty(intelCode)) {
                        intelCode = intelCode.replace("+", "");
                    }

                    // With an empty number only a tip is shown; no request is sent and mState is
                    // untouched.
                    if (TextUtils.isEmpty(phoneNumber)) {
                        CommonUI.showTipInfo(RegisterNew.this, R.string.err_phone_number_empty, 0);
                    } else {
                        // Safe login checks the account first; the /user/verify listener calls
                        // validatePhone only for replies whose activity type is 2, the same value
                        // passed here, and only on success.
                        if (isFromSafeLogin) {
                            // 安全登录时先验证账号
                            BTEngine.singleton().getUserMgr()
                                    .verifyAccount(phoneNumber, null, intelCode, 2);
                        } else if (isModify) {
                            // 如果当前绑定的就是这个号码
                            final UserData user = UserDataMgr.getInstance().getUser();
                            // A stored phone such as "86-1234567" splits into two parts that must
                            // both match the chosen code and typed number; any other shape is
                            // compared whole, against the stored area code or the China default
                            // when that is empty.
                            if (user != null && !TextUtils.isEmpty(user.getPhone())) {
                                String phone = user.getPhone();
                                String[] splits = phone.split("-");
                                if (splits != null && splits.length == 2) {
                                    if (intelCode.equals(splits[0])
                                            && phoneNumber.equals(splits[1])) {
                                        CommonUI.showTipInfo(RegisterNew.this,
                                                R.string.str_repeated_bind);
                                        return;
                                    }
                                } else {
                                    String areaCode = getString(R.string.str_area_code_china);
                                    if (!TextUtils.isEmpty(user.getAreaCode())) {
                                        areaCode = user.getAreaCode();
                                    }
                                    if (phoneNumber.equals(user.getPhone())
                                            && intelCode.equals(areaCode)) {
                                        CommonUI.showTipInfo(RegisterNew.this,
                                                R.string.str_repeated_bind);
                                        return;
                                    }
                                }
                            }
                            // Reached when there is no stored phone or it differs, so a new number
                            // always goes on to validation.
                            validatePhone();
                        } else {
                            validatePhone();
                        }
                    }
                }
            }
        });

        // On Lollipop and later this view fills the status bar area, sized to the status bar
        // height; earlier versions hide it.
        ImageView lollipop = (ImageView) findViewById(R.id.top_lollipop);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) lollipop.getLayoutParams();
            layoutParams.height = BTScreenUtils.getStatusBarHeight(this);
            lollipop.setLayoutParams(layoutParams);
            lollipop.setVisibility(View.VISIBLE);
        } else {
            lollipop.setVisibility(View.GONE);
        }
        final TitleBarV1 titleBar = findViewById(R.id.title_bar);
        titleBar.setTitleText("");
        DWStatusBarUtils.layoutTitleBarRelativeParams(titleBar);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                RegisterNew.this.finish();
                hideKeyboard(phoneInput);
            }
        });
        // The flags are tested in this order, so if several are set, third-party bind wins over
        // binding, which wins over modify, then password reset, then registration.
        if (isFromSnsBind)  {
            // 三方登录后绑定手机号
            titleView.setVisibility(View.VISIBLE);
            titleView.setBTText(getString(R.string.str_title_bar_banding_phone));
            bindTipView.setVisibility(View.VISIBLE);
            registerButton.setText(getResources().getString(R.string.select_next_step));
            // adjustInputLayout runs only in the flows that show the large title (third-party
            // bind, reset, registration), which need the inputs pushed further down.
            adjustInputLayout();
            lollipop.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.bg_card_item)));
            titleBar.setBtLineVisible(false);
        } else if (fromBanding) {
            //绑定手机号
            bindTipView.setVisibility(View.VISIBLE);
            titleBar.setTitleText(getString(R.string.str_title_bar_banding_phone));
            titleView.setBTText("");
            titleView.setVisibility(View.GONE);
            registerButton.setText(getResources().getString(R.string.str_banding_text));
            lollipop.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.bg_card_item)));
        } else if (isModify) {
            //修改已绑定的手机号
            bindTipView.setVisibility(View.VISIBLE);
            registerButton.setText(getResources().getString(R.string.str_banding_text));
            titleBar.setTitleText(R.string.str_title_bar_banding_new_phone);
            titleView.setBTText("");
            titleView.setVisibility(View.GONE);
            lollipop.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.bg_card_item)));
        } else if (isFromForgetCode) {
            //忘记密码,重设密码
            bindTipView.setVisibility(View.GONE);
            registerButton.setText(getResources().getString(R.string.str_title_bar_rbtn_confirm));
            titleView.setBTText(getString(R.string.str_title_bar_title_reset_pwd));
            adjustInputLayout();
            lollipop.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.bg_card_item)));
            titleBar.setBtLineVisible(false);
        } else {
            // 注册
            bindTipView.setVisibility(View.GONE);
            registerButton.setText(getResources().getString(R.string.register));
            titleView.setBTText(getString(R.string.register));
            adjustInputLayout();
            lollipop.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.bg_card_item)));
            titleBar.setBtLineVisible(false);
        }

        // Called after the flags are read because the tip depends on isFromForgetCode.
        updateCountryCodeTip();
    }

    /**
     * Overrides the top margins from the layout: 50dp above the input block and 60dp above the
     * button, converted to pixels for the screen density.
     */
    private void adjustInputLayout() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) inputLayout.getLayoutParams();
        layoutParams.topMargin = BTScreenUtils.dp2px(this, 50.0F);
        inputLayout.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams btnParams = (RelativeLayout.LayoutParams) registerButton.getLayoutParams();
        btnParams.topMargin = BTScreenUtils.dp2px(this, 60.0F);
        registerButton.setLayoutParams(btnParams);
    }

    private void hideKeyboard(EditText editText) {
        KeyBoardUtils.hideSoftKeyBoard(RegisterNew.this, editText);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // The /user/verify reply is ignored unless its activity type is 2; a missing key reads as
        // -1 and is ignored too.
        registerMessageReceiver("/user/verify", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                int requestActivityType = data.getInt("key_vertify_activity_type", -1);
                if (requestActivityType != 2) {
                    return;
                }
                if (isMessageOK(msg)) {
                    validatePhone();
                } else {
                    CommonUI.showError(RegisterNew.this, msg.arg1);
                }
            }
        });
        //获取手机验证码
        registerMessageReceiver("/identification/phone/cert/code/send", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Only replies whose bundle type is 1 are handled; others, including those missing
                // the key (-1), leave the dialog and mState alone.
                Bundle data = msg.getData();
                int type = data.getInt("type", -1);
                if (type != 1) {
                    return;
                }
                // The wait dialog is closed and mState cleared before the outcome is checked, so
                // both success and failure end the waiting state.
                hideWaitDialog();
                mState = 0;
                if (isMessageOK(msg)) {
                    boolean isRegister = false;
                    IdentValidationCodeRes res = (IdentValidationCodeRes) msg.obj;
                    // A missing result or a null isRegister counts as not registered, which in the
                    // reset flow leads to the not-exist tip.
                    if (res != null && res.getIsRegister() != null) {
                        isRegister = res.getIsRegister();
                    }

                    if (isFromForgetCode && !isRegister) {
                        //忘记密码不能跳转
                        CommonUI.showTipInfo(RegisterNew.this, R.string.str_phone_not_exist);
                    } else {
                        if (isFromSnsBind) {
                            // 三方登录，发送验证码后，跳转到输入验证码页面。
                            CodeInputActivity.openBySnsRegister(RegisterNew.this, intelCode, phoneNumber);
                        } else {
                            // The flow flags go with the number so ValidatePhone can act for the
                            // same flow; its result returns under REQUEST_CODE_TO_VALIDATE_CODE.
                            Intent intent = new Intent(RegisterNew.this, ValidatePhone.class);
                            intent.putExtra("phone", phoneNumber);
                            intent.putExtra("intel_code", intelCode);

                            intent.putExtra("frombanding", fromBanding);
                            intent.putExtra("ismodify", isModify);
                            intent.putExtra("isfromforgetcode", isFromForgetCode);
                            startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_VALIDATE_CODE);
                        }

                    }
                } else {
                    // A server error text is preferred; without one the error is shown from the
                    // numeric code in arg1.
                    if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                        CommonUI.showError(RegisterNew.this, getErrorInfo(msg));
                    } else {
                        CommonUI.showError(RegisterNew.this, msg.arg1);
                    }
                }
            }
        });
        //验证手机号可用性(服务器)
        registerMessageReceiver("/identification/phone/validate/normal", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                handlePhoneValidation(msg, false);
            }
        });

        registerMessageReceiver("/identification/phone/validate/public", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                handlePhoneValidation(msg, true);
            }
        });


    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than OK is dropped, so canceling the area chooser keeps the old code
        // and cancelling a later step keeps this page open.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == CommonUI.REQUEST_CODE_TO_VALIDATE_CODE) {
            // 来自ValidatePhone处理的结果(验证手机页面)
            // back为true时不关闭当前页面
            boolean goBack = data != null && data.getBooleanExtra("back", false);
            // Without the back flag the child's result data is passed up unchanged and this page
            // closes as well.
            if (!goBack) {
                setResult(RESULT_OK, data);
                finish();
            }

        } else if (requestCode == 134) {
            boolean goBack = data != null && data.getBooleanExtra("back", false);
            if (!goBack) {
                setResult(RESULT_OK, data);
                finish();
            }
        } else if (requestCode == CommonUI.REQUEST_CODE_TO_VALIDATE_PWD) {
            // Successful password validation closes this page with RESULT_OK and no data.
            setResult(RESULT_OK);
            finish();
        } else if (requestCode == CommonUI.REQUEST_CODE_TO_AREA) {
            if (data != null) {
                // The code is stored and shown at once, so the tip below reflects it; an empty
                // code leaves the old text on screen, though intelCode itself is overwritten.
                intelCode = data.getStringExtra("intel_code");
                if (!TextUtils.isEmpty(intelCode)) {
                    countryCodeView.setBTText(getResources().getString(R.string.str_area_code, intelCode));
                }
                updateCountryCodeTip();
            }

        } else if (requestCode == CommonUI.REQUEST_CODE_TO_AGREE_REGISTER_PROFILE_RESULT) {
            // Only an explicit agreement sends the code; declining leaves the page waiting for
            // another click.
            boolean isAgree = data.getBooleanExtra("extra_is_agree_register_profile", false);
            if (!isAgree) return;
            sendVerifyCode();
        }
    }

    /**
     * Shows the tip for any code except 86, and never in the password reset flow: "+852" becomes
     * "852" and the tip shows, while "+86" hides it.
     */
    private void updateCountryCodeTip() {
        if (countryCodeView == null) {
            return;
        }
        String intel = countryCodeView.getText().toString().trim();
        if (!TextUtils.isEmpty(intel)) {
            intel = intel.replace("+", "");
        }

        DWViewUtils.setViewVisibleOrGone(loginCcTipView, !"86".equals(intel) && !isFromForgetCode);
    }

    /**
     * 处理验证手机号的结果
     * <p>
     * isPublic为true、手机号已注册且不是忘记密码时，三方登录绑定跳转到密码验证页面；
     * 其他情况进入发送短信验证码的流程
     */
    private void handlePhoneValidation(Message msg, boolean isPublic) {
        Bundle data = msg.getData();
        boolean isFromLogin = data.getBoolean("fromlogin", false);
        // Replies marked fromlogin are left for other handlers and change nothing here, not even
        // the wait dialog.
        if (isFromLogin) {
            return;
        }

        hideKeyboard(phoneInput);
        hideWaitDialog();
        mState = 0;
        if (isMessageOK(msg)) {
            boolean isRegist = false;
            IdentificationPhoneValidationRes res = (IdentificationPhoneValidationRes) msg.obj;
            if (res != null) {
                isRegist = V.toBool(res.getRegistered());
            }

            //忘记密码不能跳转
            boolean isForgetPassword = isFromForgetCode && !isFromSafeLogin;
            // Normal-path replies always take the SMS route. A public reply for a registered
            // number goes to password validation in third-party bind, takes the SMS route in
            // password reset, and otherwise does nothing here.
            if (!isPublic || !isRegist || isForgetPassword) {

                // The prompt reads like the send-to text followed by "+852 1234567", built from
                // the values captured at click time.
                String dialogMsg = getResources().getString(R.string.str_send_msg_to) +
                        "+" + intelCode + " " + phoneNumber;
                if (!isPaused) {

                    // 三方登录，不需要询问，弹出隐私协议开始验证
                    if (isFromSnsBind) {
                        // If privacy consent is already on record, the code is sent directly;
                        // otherwise the privacy page opens and its agree result triggers
                        // sendVerifyCode through onActivityResult.
                        if (BTEngine.singleton().getSpMgr().hadConfirmPrivacyAndUpdateIfNeed()) {
                            sendVerifyCode();
                        } else {
                            openPrivacyPolicy();
                        }
                    } else {
                        showSendSmsDialog(dialogMsg);
                    }

                }
            } else if (isFromSnsBind) {
                // 等待密码验证后绑定手机号
                AliAnalytics.logLoginV3(getPageNameWithId(), "Bind", null, null);
                // Password validation reports back under REQUEST_CODE_TO_VALIDATE_PWD, which
                // closes this page with RESULT_OK.
                Intent intent = new Intent(this, ValidatePassword.class);
                intent.putExtra("phone", phoneNumber);
                intent.putExtra("intel_code", intelCode);
                startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_VALIDATE_PWD);
            }
        } else {
            if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                CommonUI.showError(RegisterNew.this, getErrorInfo(msg));
            } else {
                CommonUI.showError(RegisterNew.this, msg.arg1);
            }
        }
    }

    private void showSendSmsDialog(String dialogMsg) {
        // Confirming sends the code; cancelling does nothing and leaves the user on this page to
        // edit the number.
        BTDialog.showCommonDialog(this, getResources().getString(R.string.str_prompt), dialogMsg,
                R.layout.bt_custom_hdialog, true, getResources().getString(R.string.str_good),
                getResources().getString(R.string.str_cancel),
                new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        if (isFromSnsBind) {
                            if (BTEngine.singleton().getSpMgr().hadConfirmPrivacyAndUpdateIfNeed()) {
                                sendVerifyCode();
                            } else {
                                openPrivacyPolicy();
                            }
                        } else {
                            sendVerifyCode();
                        }
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * Password reset asks only for the register validation type; every other flow asks for all
     * types. The reply comes through the cert/code/send listener, which clears mState and the wait
     * dialog.
     */
    private void sendVerifyCode() {
        AliAnalytics.logLoginV3(getPageNameWithId(), "Send_Sms", null, null);
        int types = IIdentification.VALIDATION_PHONE_ALL;
        if (isFromForgetCode) {
            types = IIdentification.VALIDATION_PHONE_REGISTER;
        }
        mState = 8;
        BTEngine.singleton().getUserMgr().acquireVertifyCode(phoneNumber, 1, types, 1
                , intelCode);
        showWaitDialog();
    }

    //进入国家地区选择页面
    private void openAreaChoose() {
        // The chosen code returns under REQUEST_CODE_TO_AREA as the intel_code extra.
        Intent intent = new Intent(this, AreaChoose.class);
        startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_AREA);
    }

    /**
     * 验证手机号
     */
    private void validatePhone() {
        // Third-party bind and password reset without safe login use the before-login check, and
        // all other flows the after-login one; each reply reaches handlePhoneValidation through
        // one of the two validation listeners.
        mState = 11;
        //三方登录或忘记密码时，在登录前验证
        if (isFromSnsBind || (isFromForgetCode && !isFromSafeLogin)) {
            BTEngine.singleton().getUserMgr().validatePhoneBeforeLogin(phoneNumber, intelCode, false);
        } else {
            BTEngine.singleton().getUserMgr().validatePhoneAfterLogin(phoneNumber, intelCode);
        }

        showWaitDialog();
    }

    @Override
    public String getPageName() {
        // Binding and modify flows also fall through to the registration page name.
        if (isFromSnsBind) { // 三方
            return "SNS_Phone_Bind";
        }
        if (isFromForgetCode) {// 忘记密码
            return "Find_Password";
        }
        return "Register_Phone_Input"; // 注册
    }

    private void openPrivacyPolicy() {
        // The page's agree result returns under REQUEST_CODE_TO_AGREE_REGISTER_PROFILE_RESULT and
        // is read as the extra_is_agree_register_profile flag.
        Intent intent = new Intent(this, Help.class);
        intent.putExtra("webview_url", "https://www.app.example/common/staticPage/privacyPolicy");
        intent.putExtra("webview_action", 1018);
        intent.putExtra("phone", phoneNumber);
        startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_AGREE_REGISTER_PROFILE_RESULT);
        overridePendingTransition(R.anim.activity_bottom_to_top, R.anim.activity_alpha_out);
    }
}
