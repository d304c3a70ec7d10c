/*
 * Password step of a login that also sends the stored SNS account. The phone number and area code
 * come from the intent, and the typed password is checked locally before the login request is
 * sent. The outcome arrives as the "/user/login" message: success finishes with RESULT_OK, an
 * already-bound error asks the user and can retry the same login with its last argument true, and
 * other errors are shown. A RESULT_OK from requests 114 or 115 is also passed back to the caller
 * and ends this screen.
 */
package com.dw.btime;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.utils.DWStatusBarUtils;
import com.dw.btime.base_library.view.MonitorEditText;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.ConfigErrorCode;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.dto.user.LoginRes;
import com.dw.btime.dto.user.SnsAccount;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.SNSUserDetail;
import com.dw.btime.login.LoginBaseActivity;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.KeyBoardUtils;

public class ValidatePassword extends LoginBaseActivity {
    private MonitorEditText phoneInput;
    private MonitorEditText passwordInput;
    private Button submitButton;
    private View rootView;
    /**
     * Filled on submit and kept, together with snsAccount, for the retry in handleWechatAuthCode.
     */
    private String password;
    private String phone;
    private String areaCode;
    private SnsAccount snsAccount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarFlag(-16777216);
        DWStatusBarUtils.setDefaultScreenStatusBarColor(this,
                getResources().getColor(R.color.bg_card_item),false);
        setContentView(R.layout.password_check);
        Intent intent = getIntent();
        if (intent != null) {
            phone = intent.getStringExtra("phone");
            areaCode = intent.getStringExtra("intel_code");
        }

        // finish() does not stop onCreate, so the views below are still set up even when the phone
        // extra is missing.
        if (TextUtils.isEmpty(phone)) {
            finish();
        }

        rootView = findViewById(R.id.root);
        // Touching outside the inputs hides the keyboard; returning false lets the touch continue
        // to other handlers.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                KeyBoardUtils.hideSoftKeyBoard(ValidatePassword.this,passwordInput);
                return false;
            }
        });
        MonitorTextView mTextPhone = findViewById(R.id.tv_phone);
        // The area code label is filled only when that extra was given.
        if (!TextUtils.isEmpty(areaCode)) {
            mTextPhone.setBTText(getResources().getString(R.string.str_area_code, areaCode));
        }
        phoneInput = findViewById(R.id.et_phone);
        phoneInput.setBTText(phone);

        passwordInput = findViewById(R.id.et_psw);

        submitButton = findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (passwordInput != null) {
                    password = passwordInput.getText().toString().trim();
                    // Checks the trimmed text: empty asks for a password, and fewer than six
                    // characters, such as "abc12", is rejected before any request is sent.
                    if (TextUtils.isEmpty(password)) {
                        CommonUI.showTipInfo(ValidatePassword.this, R.string.str_sign_in_please_input_pwd, Toast.LENGTH_SHORT);
                        return;
                    } else if (password.length() < 6) {
                        CommonUI.showTipInfo(ValidatePassword.this, R.string.err_user_invalid_account_pwd, Toast.LENGTH_SHORT);
                        return;
                    }
                    // Without stored SNS info nothing is sent and no wait dialog appears, so the
                    // tap has no visible effect.
                    SNSUserDetail info = BTEngine.singleton().getConfig().getSNSUserInfo();
                    if (info != null) {
                        mState = 9;
                        snsAccount = new SnsAccount();
                        snsAccount.setSnsType(info.getType());
                        snsAccount.setSnsUid(info.getUnionid());
                        // Maps the SNS type to an analytics label; any type other than 4, 1 or 2
                        // is logged as a phone login.
                        String snsTypeStr = null;
                        switch (info.getType()) {
                            case 4:
                                snsTypeStr = "Sns_Type_Wechat";
                                break;
                            case 1:
                                snsTypeStr = "Sns_Type_Weibo";
                                break;
                            case 2:
                                snsTypeStr = "Sns_Type_QQ";
                                break;
                            default:
                                snsTypeStr = "Sns_Type_Phone";
                        }
                        AliAnalytics.logLoginV3(getPageNameWithId(), "Login", null,
                                AliAnalytics.getLoginLogExtInfo(null, snsTypeStr, null));
                        BTEngine.singleton().getUserMgr().login(phone, password, areaCode, snsAccount,false);
                        // The wait dialog is hidden when the "/user/login" message arrives,
                        // whether it succeeds or fails.
                        showWaitDialog();
                    }
                }
            }
        });

        TitleBarV1 titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setTitleText("");
        titleBar.setBtLineVisible(false);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View view) {
                KeyBoardUtils.hideSoftKeyBoard(ValidatePassword.this,passwordInput);
                finish();
            }
        });
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/user/login",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        hideWaitDialog();
                        // On success the keyboard is hidden before finishing, and the caller
                        // receives RESULT_OK without data.
                        if (BaseActivity.isMessageOK(msg)) {
                            KeyBoardUtils.hideSoftKeyBoard(ValidatePassword.this,passwordInput);
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            // For the already-bound error, the server's error info is shown in a
                            // confirm dialog instead of a generic error.
                            if (msg.arg1 == ConfigErrorCode.ERR_SNS_HASBIND) {
                                LoginRes loginRes = (LoginRes) msg.obj;
                                if (loginRes != null) {
                                    handleWechatAuthCode(loginRes.getErrorInfo());
                                }
                            } else if (msg.arg1 == 1011) {
                                // Code 1011 shows a dialog with the server's error info, or a
                                // default text when that info is empty.
                                showErrorDialog(BaseActivity.getErrorInfo(msg));
                            } else {
                                CommonUI.showError(ValidatePassword.this, msg.arg1);
                            }
                        }
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results from other screens leave this screen open.
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == 114 || requestCode == 115) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    private void handleWechatAuthCode(String errInfo) {
        String errorInfo = errInfo;
        Resources resources = getResources();
        String title = resources.getString(R.string.str_prompt);
        String positiveStr = resources.getString(R.string.str_continue);
        String negativeStr = resources.getString(R.string.str_cancel);
        // Continue repeats the login with the saved phone, password, area code and snsAccount, and
        // the last argument set to true. The reply comes through the same "/user/login" listener.
        // No wait dialog is shown for this retry.
        BTDialog.showCommonDialog(ValidatePassword.this, title, errorInfo
                , R.layout.bt_custom_hdialog, true, positiveStr, negativeStr,
                new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        BTEngine.singleton().getUserMgr().login(phone, password, areaCode, snsAccount, true);
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    private void showErrorDialog(String errorInfo) {
        // Falls back to a resource text when no error info came with the message.
        if (TextUtils.isEmpty(errorInfo)) {
            errorInfo = getResources().getString(R.string.str_over_three_times_error_no_code);
        }
        BTDialog.showCommonDialog(ValidatePassword.this, getResources().getString(R.string.str_prompt),
                errorInfo, R.layout.bt_custom_hdialog, true, getResources().getString(R.string.str_dialog_ok), null,
                new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {

                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    @Override
    public String getPageName() {
        return "SNS_Password_Input";
    }
}
