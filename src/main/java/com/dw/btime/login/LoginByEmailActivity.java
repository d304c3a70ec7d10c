/*
 * Collects an email and password, checks them locally, and then either logs in directly or, when
 * opened with the from_safe_login extra, verifies the account first and logs in only after that
 * succeeds. Verify and login results arrive asynchronously through receivers registered for
 * "/user/verify" and "/user/login". sendLoginRequest marks a request as in flight, and
 * onLoginResult clears that state before acting on the result. On the safe-login path, a
 * successful login opens a non-cancelable dialog that clears gesture-password data. Every
 * successful path ends by finishing with RESULT_OK.
 */
package com.dw.btime.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dw.btime.CommonUI;
import com.dw.btime.GesturePWDCreateActivity;
import com.dw.btime.R;
import com.dw.btime.ResetPwd;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.utils.DWStatusBarUtils;
import com.dw.btime.base_library.utils.RegexUtils;
import com.dw.btime.base_library.view.MonitorEditText;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.GesturePWDUtils;
import com.dw.btime.view.BTPrivacyPolicyView;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.KeyBoardUtils;
import com.dw.uc.mgr.UserDataMgr;

public class LoginByEmailActivity extends LoginBaseActivity {
    private MonitorEditText emailEditText;
    private MonitorEditText pwdEditText;
    /**
     * Stored on each login button press so the "/user/verify" receiver can send the login with the
     * same credentials once verification succeeds.
     */
    private String email;
    private String password;
    /**
     * Read once in onCreate. It chooses between verify-then-login and direct login in submitLogin,
     * and decides whether a successful login shows the reset dialog or finishes at once.
     */
    private boolean fromSafeLogin;
    private BTPrivacyPolicyView privacyPolicyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarFlag(15);
        setContentView(R.layout.login_by_email);
        Intent intent = getIntent();
        if (intent != null) {
            fromSafeLogin = intent.getBooleanExtra("from_safe_login", false);
        }

        emailEditText = (MonitorEditText) findViewById(R.id.et_email);
        pwdEditText = (MonitorEditText) findViewById(R.id.et_pwd);
        privacyPolicyView = findViewById(R.id.privacy_policy_view);
        privacyPolicyView.setPage(getPageNameWithId());
        // Any touch on the root hides both keyboards. Returning false leaves the event unconsumed,
        // so child views still receive it.
        findViewById(R.id.root).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboards();
                return false;
            }
        });
        ((MonitorTextView)findViewById(R.id.tv_find_pwd_email)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginByEmailActivity.this, ResetPwd.class);
                // Forwards the same from_safe_login flag this activity received to ResetPwd.
                intent.putExtra("from_safe_login", fromSafeLogin);
                startActivity(intent);
            }
        });
        Button loginBtn = (Button) findViewById(R.id.btn_login);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AliAnalytics.logAppMonitor("Login_Enter", getPageNameWithId(), "Sns_Type_Email");
                // Both fields are trimmed, so an email of only spaces counts as empty and a
                // password of only spaces fails the isEmpty check.
                email = emailEditText.getText().toString().trim();
                password = pwdEditText.getText().toString().trim();
                // Checks run in the order empty email, email format, empty password. The first
                // failure shows one tip and returns without submitting.
                if (email.equals("")) {
                    CommonUI.showTipInfo(LoginByEmailActivity.this, R.string.please_input_email);
                    return;
                }
                if (!RegexUtils.isValidEmail(email)) {
                    CommonUI.showTipInfo(LoginByEmailActivity.this, R.string.error_welcome_invaild_username);
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    CommonUI.showTipInfo(LoginByEmailActivity.this, R.string.str_sign_in_please_input_pwd);
                    return;
                }

                submitLogin(email, password);
            }
        });
        TitleBarV1 titleBar = findViewById(R.id.title_bar);
        titleBar.setTitleText("");
        titleBar.setBtLineVisible(false);
        titleBar.setTitleTextColor(getResources().getColor(R.color.text_Y1));
        DWStatusBarUtils.layoutTitleBarRelativeParams(titleBar);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finish();
                hideKeyboards();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboards whenever the page is paused, for example when ResetPwd or the
        // gesture page is started on top of it.
        hideKeyboards();
    }

    @Override
    public void onResume() {
        super.onResume();
        AliAnalytics.logLoginV3(getPageNameWithId(), "pageView", null, null);
    }

    private void submitLogin(String email, String password) {
        // The safe-login path only sends a verify request here, with type 4. The login itself is
        // sent later by the "/user/verify" receiver, which accepts only type 4.
        if (fromSafeLogin) {
            BTEngine.singleton().getUserMgr().verifyAccount(email, password, null, 4);
        } else {
            AliAnalytics.logLoginV3(getPageNameWithId(), "Login", null, null);
            sendLoginRequest(email, password);
        }
    }

    private void sendLoginRequest(String email, String password) {
        // Clears the cancelled flag and sets mState to 1 before issuing the call. onLoginResult
        // sets mState and requestId back to 0 whatever the outcome.
        mLoginRequest.cancelled = false;
        mState = 1;
        mLoginRequest.requestId =BTEngine.singleton().getUserMgr().login(email, password, null, null, false);
        showWaitDialog();
    }

    private void hideKeyboard(EditText editText) {
        KeyBoardUtils.hideSoftKeyBoard(LoginByEmailActivity.this, editText);
    }

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/user/verify", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Ignores verify results whose type is not the 4 that submitLogin passes,
                // including messages without the key, which read as -1.
                int type = msg.getData().getInt("key_vertify_activity_type", -1);
                if (type != 4) {
                    return;
                }
                if (isMessageOK(msg)) {
                    // Uses the email and password fields saved on the last button press, not
                    // values carried by the message.
                    sendLoginRequest(email, password);
                } else {
                    CommonUI.showError(LoginByEmailActivity.this, msg.arg1);
                }
            }
        });
        registerMessageReceiver("/user/login", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Login results flagged from_sns_bind are skipped; all other login messages go to
                // onLoginResult.
                if (msg.getData().getBoolean("from_sns_bind", false)) {
                    return;
                }
                onLoginResult(msg);
            }
        });
    }

    /**
     * Always hides the wait dialog, clears the in-flight state and logs arg1 first. On success
     * with the request not cancelled, safe login shows the reset dialog and normal login finishes
     * with RESULT_OK. A success that arrives after cancellation calls setLogout(true) instead.
     * Error messages show a tip, and a message that is neither OK nor an error shows nothing.
     */
    private void onLoginResult(Message msg) {
        hideWaitDialog();
        mState = 0;
        mLoginRequest.requestId = 0;
        AliAnalytics.logAppMonitor("Login_API", getPageNameWithId(), "Sns_Type_Email", msg.arg1);
        if (isMessageOK(msg)) {
            if (!mLoginRequest.cancelled) {
                if (fromSafeLogin) {
                    showResetPwdDialog();
                } else {
                    setResult(RESULT_OK);
                    finish();
                }
            } else {
                UserDataMgr.getInstance().setLogout(true);
            }
        } else if (isMessageError(msg)) {
            CommonUI.showTipInfo(this, getErrorInfo(msg));
        }
    }
    private void showResetPwdDialog() {
        AlertDialog.Builder dialogBuilder ;
        // On ICE_CREAM_SANDWICH and later the builder gets the custom_holo_dialog_alert theme;
        // older versions use the default builder.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            dialogBuilder = new AlertDialog.Builder(this, R.style.custom_holo_dialog_alert);
        } else {
            dialogBuilder = new AlertDialog.Builder(this);
        }

        dialogBuilder.setTitle(getString(R.string.setting)+ getString(R.string.str_lock_pwd_title));
        dialogBuilder.setMessage(R.string.str_lock_app_view_pwd_reset_tip);
        // Not cancelable, so the user must press one of the two buttons. Both buttons clear
        // gesture data and finish with RESULT_OK.
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton(R.string.str_lock_app_view_pwd_reset, new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Gesture data is cleared in both branches. Unlock state 2 then opens
                // GesturePWDCreateActivity; any other state broadcasts
                // sendNeedResetGesturePwd(true).
                if (GesturePWDUtils.getGesturePWDUnlockState() == 2) {
                    GesturePWDUtils.clearGestureData();
                    Intent intent = new Intent(LoginByEmailActivity.this, GesturePWDCreateActivity.class);
                    startActivity(intent);
                } else {
                    GesturePWDUtils.clearGestureData();
                    BTEngine.singleton().getBroadcastMgr().sendNeedResetGesturePwd(true);
                }
                setResult(RESULT_OK);
                finish();
            }
        });
        dialogBuilder.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Cancel also clears gesture data in every case. Only unlock state 1 also
                // broadcasts sendNeedResetGesturePwd(false).
                if (GesturePWDUtils.getGesturePWDUnlockState() == 1) {
                    GesturePWDUtils.clearGestureData();
                    BTEngine.singleton().getBroadcastMgr().sendNeedResetGesturePwd(false);
                } else {
                    GesturePWDUtils.clearGestureData();
                }
                setResult(RESULT_OK);
                finish();
            }
        });
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Any exception from creating or showing the dialog is printed rather than thrown. The
            // show listener recolors the title divider once the dialog is displayed.
            try {
                AlertDialog alertDialog = dialogBuilder.create();
                alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        DWDialog.changeTitleDividerColor((AlertDialog) dialog);
                    }
                });
                alertDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            dialogBuilder.show();
        }
    }

    /**
     * Hides the soft keyboard for each field. It is called on root touch, on the back button and
     * from onPause.
     */
    private void hideKeyboards() {
        hideKeyboard(emailEditText);
        hideKeyboard(pwdEditText);
    }

    @Override
    public String getPageName() {
        return "Login_Email";
    }
}
