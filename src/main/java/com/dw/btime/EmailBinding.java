/*
 * Lets the user enter an email address and bind it to the account through the user manager. The
 * outcome arrives later as the engine's "/identification/email/rebind" message. A click checks the
 * trimmed text and sends the request behind a wait dialog. The message listener hides that dialog
 * and then either finishes with RESULT_OK, opens RegisterFinish when the account has no password,
 * or shows an error. The email field keeps the last submitted address so RegisterFinish receives
 * it, and onActivityResult closes this screen once RegisterFinish returns OK.
 */
package com.dw.btime;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dw.btime.base_library.utils.RegexUtils;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.ConfigErrorCode;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.engine.BTEngine;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.KeyBoardUtils;

public class EmailBinding extends BaseActivity {
    /**
     * Last address submitted by a click. It is reset on every click and later forwarded to
     * RegisterFinish, so it must hold the value the pending request was sent with.
     */
    private String email;
    /**
     * Set from the "ismodify" extra; it only chooses between the new-email and bind-email titles.
     */
    private boolean isModify;
    private TextView bindButton;
    private EditText emailEditText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if(null != intent){
            isModify = intent.getBooleanExtra("ismodify", false);
        }
        setContentView(R.layout.emailbinding);
        emailEditText = (EditText) this.findViewById(R.id.et_change);
        bindButton = (TextView) this.findViewById(R.id.btn_bind);
        bindButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Cleared first so an empty or missing field leaves null, which the regex check
                // rejects with a tip instead of resending an older address.
                email = null;
                if (null != emailEditText && null != emailEditText.getText()) {
                    email = emailEditText.getText().toString().trim();
                }
                if (!RegexUtils.isValidEmail(email)) {
                    CommonUI.showTipInfo(EmailBinding.this, R.string.str_please_input_correct_email);
                } else {
                    // No result comes back here; it arrives asynchronously as the rebind message
                    // handled in onRegisterMessageReceiver, which also closes the wait dialog
                    // shown next.
                    BTEngine.singleton().getUserMgr()
                            .emailBinding(email, null, null, true);
                    showWaitDialog();
                }
            }

        });

        TitleBarV1 titleBar = (TitleBarV1) this.findViewById(R.id.title_bar);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finish();
                hideKeyboard(emailEditText);
            }
        });
        if(isModify){
            titleBar.setTitleText(R.string.str_bind_new_email);
        }else{
            titleBar.setTitleText(R.string.str_bind_email);
        }
    }
    
    private void hideKeyboard(TextView tv) {
        KeyBoardUtils.hideSoftKeyBoard(this, tv);
    }
    
    @Override
    public void hideWaitDialog() {
        super.hideBTWaittingDialog();
    }
    @Override
    public void showWaitDialog() {
        super.showBTWaittingDialog(false);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/identification/email/rebind", new BTMessageLooper.OnMessageListener() {

                    @Override
                    public void onMessage(Message msg) {
                        Bundle d = msg.getData();
                        // Messages on this path without isFromEmailBinding set to true are ignored
                        // and leave the dialog open, so only replies tagged as email binding end
                        // the wait.
                        boolean isFromEmailBinding = d
                                .getBoolean("isFromEmailBinding", false);
                        if (!isFromEmailBinding) {
                            return;
                        }
                        hideWaitDialog();
                        if (isMessageOK(msg)) {
                            hideKeyboard(emailEditText);
                            setResult(RESULT_OK);
                            finish();
                        } else if (msg.arg1 == ConfigErrorCode.ERR_NO_PASSWORD) {
                            Intent intent = new Intent(EmailBinding.this,
                                    RegisterFinish.class);
                            intent.putExtra("fromemail", true);
                            intent.putExtra("email", email);
                            startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_REGISTER_FINISH);
                            hideKeyboard(emailEditText);
                        } else if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                            CommonUI.showError(EmailBinding.this,
                                    getErrorInfo(msg));
                        }else {
                            CommonUI.showError(EmailBinding.this, msg.arg1);
                        }
                    }

                });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK)
            return;
        // If RegisterFinish returns back=true, notBack becomes false and this screen finishes
        // without setting RESULT_OK. If it returns no data or back=false, this screen finishes
        // with RESULT_OK.
        if (requestCode == CommonUI.REQUEST_CODE_TO_REGISTER_FINISH) {
            boolean notBack = true;
            if (data != null) {
                notBack = !data.getBooleanExtra("back", false);
            }

            if (notBack) {
                setResult(RESULT_OK);
            }
            finish();
        }
    }

}
