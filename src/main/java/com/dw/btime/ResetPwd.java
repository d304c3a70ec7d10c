/*
 * Collects an email address and requests a password reset for it. The submit button checks that
 * the address is non-empty and valid. When opened with "from_safe_login", it first verifies the
 * account with type 3, and only a successful type-3 /user/verify reply sends the reset; otherwise
 * the reset is requested at once. The /user/pwd/reset reply hides the waiting dialog and then
 * either confirms and closes or shows an error.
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

import com.dw.btime.base_library.utils.RegexUtils;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.ConfigErrorCode;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.BTStatusBarUtil;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.KeyBoardUtils;

public class ResetPwd extends BaseActivity {

    private EditText inputEdit;

    private View rootView;
    private String email;

    /**
     * Read from the intent; selects the verify-first path on submit.
     */
    private boolean fromSafeLogin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarFlag(15);
        setContentView(R.layout.reset_pwd);
        Intent intent = getIntent();
        if (intent != null) {
            fromSafeLogin = intent.getBooleanExtra("from_safe_login", false);
        }
        rootView = findViewById(R.id.root);
        // Touches on the root hide the keyboard. Returning false lets the touch continue to child
        // views.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard(inputEdit);
                return false;
            }
        });

        TitleBarV1 titleBar = findViewById(R.id.title_bar);
        titleBar.setTitleText("");
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                hideKeyboard(inputEdit);
                ResetPwd.this.finish();
            }
        });
        BTStatusBarUtil.layoutTitleBarLinearParams(titleBar);
        titleBar.setBtLineVisible(false);

        MonitorTextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setBTText(getString(R.string.str_title_bar_title_reset_pwd));

        inputEdit = (EditText) findViewById(R.id.et_input);
        Button btCommit = (Button) findViewById(R.id.btn_submit);
        btCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Kept in a field rather than a local because the verify reply sends the reset for
                // this same address.
                email = inputEdit.getText().toString();
                if (TextUtils.isEmpty(email)) {
                    CommonUI.showTipInfo(ResetPwd.this, R.string.err_email_empty);
                    return;
                }
                if (RegexUtils.isValidEmail(email)) {
                    // Type 3 here matches the only case the /user/verify receiver acts on.
                    if (fromSafeLogin ) {
                        BTEngine.singleton().getUserMgr().
                                verifyAccount(email, null, null, 3);
                    } else {
                        requestReset(email);
                    }
                } else {
                    CommonUI.showTipInfo(ResetPwd.this, R.string.err_email_invaild);
                }
            }
        });

    }

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/user/verify",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        // Replies of other types, or without the key (read as -1), are ignored, so
                        // verifications of other types send no reset.
                        int type = msg.getData().getInt("key_vertify_activity_type", -1);
                        switch (type) {
                            case 3:
                                if (BaseActivity.isMessageOK(msg)) {
                                    requestReset(email);
                                } else {
                                    CommonUI.showError(ResetPwd.this, msg.arg1);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
        registerMessageReceiver("/user/pwd/reset",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        hideWaitDialog();
                        if (BaseActivity.isMessageOK(msg)) {
                            CommonUI.showTipInfo(ResetPwd.this, R.string.str_resetpwd_email_prompt);
                            finish();
                        } else {
                            // ERR_NOT_CURRENT_USER shows its own error message; every other
                            // failure shows the same wrong-account tip.
                            if (msg.arg1 == ConfigErrorCode.ERR_NOT_CURRENT_USER) {
                                CommonUI.showError(ResetPwd.this, msg.arg1);
                            } else {
                                CommonUI.showTipInfo(ResetPwd.this, R.string.str_error_account_wrong);
                            }
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard whenever the screen is paused.
        hideKeyboard(inputEdit);
    }

    @Override
    public void hideWaitDialog() {
        hideBTWaittingDialog();
    }

    @Override
    public void showWaitDialog() {
        showBTWaittingDialog(false);
    }

    /**
     * The waiting dialog is hidden by the /user/pwd/reset receiver. The verify-first path shows it
     * only once verification has succeeded.
     */
    private void requestReset(String email) {
        BTEngine.singleton().getUserMgr().resetPwd(null, email, null);
        showWaitDialog();
    }

    private void hideKeyboard(EditText editText) {
        KeyBoardUtils.hideSoftKeyBoard(ResetPwd.this, editText);
    }
}
