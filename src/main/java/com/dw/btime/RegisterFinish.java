/*
 * An Android activity that ends several account flows. It asks for a password twice and, for a new
 * registration, a nickname, then sends one user-manager request chosen by intent flags: password
 * reset and login, phone rebind, profile update, email binding, or registration. The flags read in
 * onCreate also decide which rows stay visible and what the title and button say. Each request
 * sets mState, shows a wait dialog and ends in the message receiver registered for its path. That
 * receiver hides the dialog, resets mState to 0 and, on success, returns RESULT_OK and finishes.
 * Error 1403, while the screen is not paused (isPaused comes from onResume and onPause), opens a
 * weak-password dialog wired to pwdNotSafeListener.
 */
package com.dw.btime;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.login.LoginBaseActivity;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.KeyBoardUtils;
import com.dw.uc.dto.UserData;

import java.util.HashMap;

public class RegisterFinish extends LoginBaseActivity {
    private EditText usernameInput;
    private EditText passwordInput;
    private EditText passwordRepeatInput;
    private EditText nickInput;
    private Button finishButton;
    private String areaCode;
    private String phone;
    private String code;
    private boolean rebind;
    private String email;
    private ImageView usernameDivider;
    private boolean fromBanding;
    private RelativeLayout usernameLayout;
    private boolean isModify;
    private boolean notMe;
    private boolean fromForgetPwd;
    private boolean fromEmail;
    private MonitorTextView areaCodeText;
    private View rootView;
    private boolean isPaused;
    /**
     * Listener for the weak-password dialog. The positive button logs a "Click" event, clears both
     * password fields and moves focus back to the first one so the user can retype. The negative
     * button does nothing, so the entered text is kept.
     */
    private DWDialog.OnDlgClickListener pwdNotSafeListener = new DWDialog.OnDlgClickListener() {
        @Override
        public void onPositiveClick() {
            handleWechatAuthCode("Click");
            if (passwordInput != null) {
                passwordInput.setText("");
                passwordInput.requestFocus();
            }
            if (passwordRepeatInput != null) {
                passwordRepeatInput.setText("");
            }
            // The soft keyboard is opened 200 ms later through the shared application handler
            // instead of straight away, once the focus request above has been made.
            MyApplication.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    KeyBoardUtils.showSoftKeyBoard(passwordInput);
                }
            }, 200);
        }

        @Override
        public void onNegativeClick() {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_info_finish);
        isPaused = false;
        Intent intent = this.getIntent();
        if (intent != null) {
            phone = intent.getStringExtra("phone");
            // A missing intel_code extra falls back to the China area-code string. An empty extra
            // is kept as it is, so the area-code label below is then not set.
            if (intent.getStringExtra("intel_code") == null) {
                this.areaCode = getString(R.string.str_area_code_china);
            } else {
                this.areaCode = intent.getStringExtra("intel_code");
            }
            code = intent.getStringExtra("code");
            email = intent.getStringExtra("email");
            // Every flag defaults to false. With none set, the screen runs the plain
            // phone-registration flow.
            fromForgetPwd = intent.getBooleanExtra("isfromforgetcode", false);
            notMe = intent.getBooleanExtra("notme", false);
            fromBanding = intent.getBooleanExtra("frombanding", false);
            isModify = intent.getBooleanExtra("ismodify", false);
            rebind = intent.getBooleanExtra("rebind", false);
            fromEmail = intent.getBooleanExtra("fromemail", false);
        }
        rootView = findViewById(R.id.root);
        // Touching anywhere on the root view hides all keyboards. Returning false leaves the touch
        // unconsumed, so child views and later handlers still get it.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideAllKeyboards();
                return false;
            }
        });
        usernameInput = (EditText) findViewById(R.id.et_username);
        areaCodeText = (MonitorTextView) findViewById(R.id.tv_code);
        if (!TextUtils.isEmpty(phone)) {
            usernameInput.setText(phone);
        }
        if (!TextUtils.isEmpty(areaCode)) {
            areaCodeText.setBTText(getResources().getString(R.string.str_area_code, areaCode));
        }

        ImageView nickDiv = (ImageView) findViewById(R.id.div_nick);
        View nickLayout = findViewById(R.id.rl_nick_container);
        usernameDivider = (ImageView) findViewById(R.id.username_div);
        nickInput = (EditText) findViewById(R.id.et_nick);
        usernameLayout = (RelativeLayout) findViewById(R.id.username_layout);

        // The forget-password, binding, modify and email flows only set a password. The nickname
        // and username rows and their dividers are removed from the layout.
        if (fromForgetPwd || fromBanding || isModify || fromEmail) {
            nickDiv.setVisibility(View.GONE);
            nickLayout.setVisibility(View.GONE);
            usernameDivider.setVisibility(View.GONE);
            usernameLayout.setVisibility(View.GONE);
        }

        passwordInput = (EditText) findViewById(R.id.et_psw);
        passwordRepeatInput = (EditText) findViewById(R.id.et_psw_repeat);

        finishButton = (Button) findViewById(R.id.btn_register_finish);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both passwords are trimmed before any check, so outer spaces count neither
                // toward the length rule nor in the equality test. For example, "  abc123 "
                // becomes "abc123", length 6, which passes.
                String psw = passwordInput.getText().toString()
                        .trim();
                String pswRepeat = passwordRepeatInput.getText().toString()
                        .trim();
                String nick = nickInput.getText().toString().trim();
                // Validation and submission run only when one of these flags is set or a phone
                // number was passed in. For example, with fromForgetPwd set and no phone extra,
                // the click returns without any tip or request.
                if (fromBanding || isModify || fromEmail || !TextUtils.isEmpty(phone)) {
                    if (TextUtils.isEmpty(psw)) {
                        CommonUI.showTipInfo(RegisterFinish.this,
                                R.string.str_sign_in_please_input_pwd,
                                Toast.LENGTH_SHORT);
                        return;
                    } else if (psw.length() < 6) {
                        CommonUI.showTipInfo(RegisterFinish.this,
                                R.string.str_pwd_too_short,
                                Toast.LENGTH_SHORT);
                        return;
                    }
                    if (TextUtils.isEmpty(pswRepeat)) {
                        CommonUI.showTipInfo(RegisterFinish.this,
                                R.string.str_pwd_repeat_again,
                                Toast.LENGTH_SHORT);
                        return;
                    }
                    // The repeat field is compared only after both fields passed their own checks,
                    // so the order of tips is: missing, too short, missing repeat, mismatch.
                    if (!psw.equals(pswRepeat)) {
                        CommonUI.showTipInfo(RegisterFinish.this,
                                R.string.error_welcome_inconsistent_psw,
                                Toast.LENGTH_SHORT);
                        return;
                    }
                    // A nickname is required only in the plain registration flow. Every other flag
                    // skips this check because the nickname row is hidden there.
                    if (TextUtils.isEmpty(nick) && !fromForgetPwd && !fromBanding && !isModify && !fromEmail) {
                        CommonUI.showTipInfo(RegisterFinish.this,
                                R.string.str_register_nick_hint,
                                Toast.LENGTH_SHORT);
                        return;
                    }
                    UserData user = new UserData();
                    // fromForgetPwd is tested first, so it wins over the binding, modify and email
                    // flags when several are set. It is also the only branch that logs a
                    // "Complete" event.
                    if (fromForgetPwd) {
                        AliAnalytics.logLoginV3(getPageNameWithId(), "Complete", null, null);
                        mState = 12;
                        BTEngine.singleton().getUserMgr().resetPwdandLogin(phone, code, psw, pswRepeat, areaCode);
                    } else {
                        // In binding or modify mode, rebind selects continueBinding with the
                        // verification code. Otherwise a profile update is sent carrying only
                        // phone, area code and the new password.
                        if (fromBanding || isModify) {
                            if (rebind) {
                                mState = 10;
                                BTEngine.singleton().getUserMgr().continueBinding(code, phone, psw, pswRepeat, false, areaCode);
                            } else {
                                mState = 13;
                                UserData info = new UserData();
                                info.setPhone(phone);
                                info.setAreaCode(areaCode);
                                info.setPwd(psw);
                                BTEngine.singleton().getUserMgr().updateProFile(info, false, 0);
                            }
                            showWaitDialog();
                        } else if (fromEmail) {
                            mState = 10;
                            BTEngine.singleton().getUserMgr().emailBinding(email, psw, pswRepeat, false);
                            showWaitDialog();
                        } else {
                            user.setPhone(phone);
                            user.setAreaCode(areaCode);
                            user.setPwd(psw);
                            user.setScreenName(nick);
                            // Clears the cancelled flag on the inherited login request before
                            // registering, so its result is not ignored by that flag.
                            mLoginRequest.cancelled = false;
                            mState = 5;
                            // The notMe case passes the verification code to register. The normal
                            // case passes null in that position, and all other arguments are the
                            // same.
                            if (notMe) {
                                BTEngine.singleton().getUserMgr().register(user, false,
                                        true, code, false, null,
                                        0, null, true);
                            } else {
                                BTEngine.singleton().getUserMgr().register(user, false,
                                        true, null, false, null,
                                        0, null, true);
                            }
                        }
                    }
                    // Reached by every submitting branch. The dialog stays up until the matching
                    // receiver calls hideWaitDialog.
                    showWaitDialog();
                }
            }
        });

        TitleBarV1 title = (TitleBarV1) findViewById(R.id.title_bar);
        // The title-bar back action returns RESULT_OK with a "back" extra set to true. This lets
        // the caller tell it apart from a completed request, which returns RESULT_OK with no
        // intent. Keyboards are hidden after finish is called.
        title.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("back", true);
                setResult(RESULT_OK, intent);
                finish();
                hideAllKeyboards();
            }
        });
        title.setTitleTextColor(getResources().getColor(R.color.text_Y1));
        MonitorTextView titleTextView = (MonitorTextView) findViewById(R.id.tv_title);

        // Button and heading text follow the same flag priority as the submit branch. The title
        // bar's own text is cleared in each case because the heading is shown in tv_title instead.
        if (fromForgetPwd) {
            finishButton.setText(R.string.str_title_bar_rbtn_done);
            titleTextView.setBTText(getString(R.string.str_editaccountinfo_set_new_pwd));
            title.setTitleText("");
        } else if (fromBanding || isModify || fromEmail) {
            finishButton.setText(R.string.str_feedback_submit);
            titleTextView.setBTText(getString(R.string.str_editaccountinfo_set_pwd));
            title.setTitleText("");
        } else {
            finishButton.setText(R.string.str_finish_register);
            titleTextView.setBTText(getString(R.string.str_finish_account_info));
            title.setTitleText("");
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared on resume so that 1403 errors arriving while the screen is visible open the
        // weak-password dialog again.
        isPaused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // While paused, 1403 errors skip the dialog and fall through to the plain error display.
        isPaused = true;
    }

    /**
     * Hides the keyboard for all four inputs, including rows that may be hidden, because it is not
     * known which field holds focus.
     */
    private void hideAllKeyboards() {
        hideKeyboard(nickInput);
        hideKeyboard(passwordInput);
        hideKeyboard(passwordRepeatInput);
        hideKeyboard(usernameInput);
    }

    private void hideKeyboard(EditText input) {
        KeyBoardUtils.hideSoftKeyBoard(this, input);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();

        registerMessageReceiver("/user/reg", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                mState = 0;
                // Only the registration receiver also clears the inherited register request id.
                mRegisterRequest.requestId = 0;
                if (isMessageOK(msg)) {
                    setResult(RESULT_OK);
                    finish();
                    hideAllKeyboards();
                } else {
                    // Error 1403 while visible logs a "View" event and shows the weak-password
                    // dialog with the server's error text. Any other failure shows the server text
                    // when present, and otherwise an error looked up from the code in arg1.
                    if (!isPaused && msg.arg1 == 1403) {
                        handleWechatAuthCode("View");
                        BTDialog.showPwdNotSafe(RegisterFinish.this, BaseActivity.getErrorInfo(msg), pwdNotSafeListener);
                    } else {
                        if (!TextUtils.isEmpty(BaseActivity.getErrorInfo(msg))) {
                            CommonUI.showError(RegisterFinish.this, BaseActivity.getErrorInfo(msg));
                        } else {
                            CommonUI.showError(RegisterFinish.this, msg.arg1);
                        }
                    }
                }
            }
        });
        // Result of resetPwdandLogin from the forget-password branch. It is handled the same way
        // as registration, but without touching the register request id.
        registerMessageReceiver("/identification/phone/pwdreset/login", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                mState = 0;
                if (isMessageOK(msg)) {
                    setResult(RESULT_OK);
                    finish();
                    hideAllKeyboards();
                } else {
                    if (!isPaused && msg.arg1 == 1403) {
                        handleWechatAuthCode("View");
                        BTDialog.showPwdNotSafe(RegisterFinish.this, BaseActivity.getErrorInfo(msg), pwdNotSafeListener);
                    } else {
                        if (!TextUtils.isEmpty(BaseActivity.getErrorInfo(msg))) {
                            CommonUI.showError(RegisterFinish.this, BaseActivity.getErrorInfo(msg));
                        } else {
                            CommonUI.showError(RegisterFinish.this, msg.arg1);
                        }
                    }
                }
            }
        });
        // Result of updateProFile. Failures here are shown only from the error code, with no
        // weak-password dialog and no server text.
        registerMessageReceiver("/user/profile/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                mState = 0;
                if (isMessageOK(msg)) {
                    setResult(RESULT_OK);
                    finish();
                    hideAllKeyboards();
                } else {
                    CommonUI.showError(RegisterFinish.this, msg.arg1);
                }
            }
        });
        // Result of continueBinding from the rebind branch.
        registerMessageReceiver("/identification/phone/rebind", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                mState = 0;
                if (isMessageOK(msg)) {
                    setResult(RESULT_OK);
                    finish();
                    hideAllKeyboards();
                } else {
                    if (!isPaused && msg.arg1 == 1403) {
                        handleWechatAuthCode("View");
                        BTDialog.showPwdNotSafe(RegisterFinish.this, BaseActivity.getErrorInfo(msg), pwdNotSafeListener);
                    } else {
                        if (!TextUtils.isEmpty(BaseActivity.getErrorInfo(msg))) {
                            CommonUI.showError(RegisterFinish.this, BaseActivity.getErrorInfo(msg));
                        } else {
                            CommonUI.showError(RegisterFinish.this, msg.arg1);
                        }
                    }
                }
            }
        });
        // Result of emailBinding from the email flow.
        registerMessageReceiver("/identification/email/rebind", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                mState = 0;
                if (isMessageOK(msg)) {
                    setResult(RESULT_OK);
                    finish();
                    hideAllKeyboards();
                } else {
                    if (!isPaused && msg.arg1 == 1403) {
                        handleWechatAuthCode("View");
                        BTDialog.showPwdNotSafe(RegisterFinish.this, BaseActivity.getErrorInfo(msg), pwdNotSafeListener);
                    } else {
                        if (!TextUtils.isEmpty(BaseActivity.getErrorInfo(msg))) {
                            CommonUI.showError(RegisterFinish.this, BaseActivity.getErrorInfo(msg));
                        } else {
                            CommonUI.showError(RegisterFinish.this, msg.arg1);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("back", true);
        setResult(RESULT_OK, intent);
        finish();
        hideAllKeyboards();
    }

    @Override
    public String getPageName() {
        // Only the forget-password flow reports a page name. All other flows return null.
        if (fromForgetPwd) {
            return "Find_Password_Set";
        }
        return null;
    }

    /**
     * Logs a login analytics event tagged as the Password_Weak dialog. The item is "View" when the
     * dialog is shown and "Click" when its positive button is pressed.
     */
    private void handleWechatAuthCode(String item) {
        HashMap<String, String> properties = new HashMap<>();
        properties.put("itemType", "Dialog");
        properties.put("itemId", "Password_Weak");
        AliAnalytics.logLoginV3(getPageNameWithId(), item, null, properties);
    }
}
