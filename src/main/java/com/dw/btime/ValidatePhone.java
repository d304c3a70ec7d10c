/*
 * Runs the SMS verification-code step for a phone number, passed in as intent extras, during
 * login, registration, binding, number change and password recovery. A one-second handler tick
 * drives a 60-second countdown that keeps the resend button disabled; resend and submit call the
 * user manager and show a wait dialog. The results come back through registered message receivers,
 * which hide the dialog, reset mState and route to RegisterFinish or AlreadyVertify according to
 * the entry flags and whether the server returned existing user data. A child screen's RESULT_OK
 * is passed back to the caller and this screen closes.
 */
package com.dw.btime;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.utils.DWStatusBarUtils;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.dto.identification.IIdentification;
import com.dw.btime.dto.identification.IdentUserDataRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.handler.BTHandler;
import com.dw.btime.engine.handler.BTMessage;
import com.dw.btime.engine.handler.HandlerCallback;
import com.dw.btime.login.LoginBaseActivity;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.KeyBoardUtils;
import com.dw.uc.dto.UserData;

public class ValidatePhone extends LoginBaseActivity {
    /**
     * Phone number the code is sent to and checked against; required, since onCreate finishes the
     * activity when it is null.
     */
    private String phone;
    /**
     * Area code shown as "+code" and sent with every request; defaults to the China area code
     * string when the extra is absent.
     */
    private String intelCode;
    private EditText vertifyCodeEdit;
    private TextView recheckButton;
    private Button submitButton;
    /**
     * True when entered from binding; together with isModify it selects the binding/modify routing
     * branch and the titled header.
     */
    private boolean fromBanding;
    private boolean isModify;
    /**
     * Password-recovery entry, which open() always sets; it takes priority over the other flags
     * when a code check succeeds.
     */
    private boolean isFromForgetCode;
    /**
     * Static, so one value is shared by every instance of this screen; stopCountdown puts it back
     * to 60.
     */
    private static int countdownSeconds = 60;
    /**
     * Each what==1 message is one countdown tick. At 1 the resend button is re-enabled and the
     * count resets; otherwise the count drops, the label updates and the next tick is queued one
     * second later. Starting at 60, the label goes 59, 58 … 1, and the button becomes clickable on
     * the 60th tick, about a minute after start.
     */
    private BTHandler handler = new BTHandler(this, new HandlerCallback() {
        @Override
        public boolean handleCallback(BTMessage message) {
            if (message.what == 1) {
                if (countdownSeconds == 1) {
                    updateRecheckState(true);
                    stopCountdown();
                } else {
                    decreaseCountdown();
                    updateCountdownText();
                    handler.sendEmptyMessageDelayed(1, 1000);
                }
            }
            return true;
        }
    });

    /**
     * Starts this screen for the password-recovery flow; the last argument is used as the request
     * code, and the caller receives RESULT_OK once a later step finishes.
     */
    public static void open(Activity activity, String intelCode,
                            String phone, int resultCode) {
        Intent intent = new Intent(activity, ValidatePhone.class);
        intent.putExtra("phone", phone);
        intent.putExtra("intel_code", intelCode);
        intent.putExtra("isfromforgetcode", true);
        activity.startActivityForResult(intent, resultCode);
    }

    /**
     * Confirms leaving while a code may still arrive. The positive "wait" button does nothing, so
     * the dialog just closes; the negative "back" button closes the screen and the keyboard.
     */
    private void showWaitCodeDialog() {
        BTDialog.showCommonDialog(this, R.string.str_prompt, R.string.str_vertify_code_toast, R.layout.bt_custom_hdialog, true
                , R.string.str_wait, R.string.str_title_bar_lbtn_back, new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {

                    }

                    @Override
                    public void onNegativeClick() {
                        finish();
                        hideKeyboard(vertifyCodeEdit);
                    }
                });
    }

    private void hideKeyboard(TextView v) {
        KeyBoardUtils.hideSoftKeyBoard(this, v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarFlag(Color.BLACK);
        setContentView(R.layout.phone_check);

        Intent intent = getIntent();
        if (intent != null) {
            phone = intent.getStringExtra("phone");
            // getStringExtra is called twice: once to test for null and once to read the value.
            intelCode = intent.getStringExtra("intel_code") == null ? getString(R.string.str_area_code_china) : intent.getStringExtra("intel_code");
            fromBanding = intent.getBooleanExtra("frombanding", false);
            isModify = intent.getBooleanExtra("ismodify", false);
            isFromForgetCode = intent.getBooleanExtra("isfromforgetcode", false);
        }

        // finish() only schedules the close, so the rest of onCreate still runs and the countdown
        // is still started.
        if (phone == null) {
            finish();
        }
        // Touching the background dismisses the keyboard; returning false lets the touch continue
        // to the views.
        findViewById(R.id.root).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard(vertifyCodeEdit);
                return false;
            }
        });

        TextView send = (TextView) findViewById(R.id.tv_msg_send);
        send.setText(getResources().getString(R.string.str_msg_send_to_phone) + "+" + intelCode + " " + phone);

        vertifyCodeEdit = (EditText) findViewById(R.id.vertify_code_edit);

        recheckButton = (TextView) findViewById(R.id.btn_recheck);
        // Resend disables the button and restarts the countdown before the request result arrives;
        // the result is handled by the "/identification/phone/cert/code/send" receiver.
        recheckButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AliAnalytics.logLoginV3(getPageNameWithId(), "Send_Sms", null, null);
                int validationType = IIdentification.VALIDATION_PHONE_ALL;
                // mState records the pending request and is set back to 0 by each receiver that
                // handles a result.
                mState = 8;
                BTEngine.singleton().getUserMgr().acquireVertifyCode(phone, 2, validationType, 1, intelCode);
                updateRecheckState(false);
                startCountdown();
                showWaitDialog();
            }
        });

        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is trimmed, so input made only of spaces counts as empty and shows the
                // prompt instead of sending a request.
                if (vertifyCodeEdit != null) {
                    String vertifyCode = vertifyCodeEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(vertifyCode)) {
                        CommonUI.showTipInfo(ValidatePhone.this, R.string.str_sign_in_please_input_verify_code, 0);
                        return;
                    }
                    AliAnalytics.logLoginV3(getPageNameWithId(), "Complete", null, null);
                    // The check result is handled by the "/identification/phone/cert/code/check"
                    // receiver, which chooses the next screen.
                    mState = 9;
                    BTEngine.singleton().getUserMgr()
                            .checkVertifyCode(phone, vertifyCode, intelCode);
                    showWaitDialog();
                }
            }
        });
        TitleBarV1 titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                showWaitCodeDialog();
            }
        });

        // Both branches set the same status bar colour; only the title text and the bottom line
        // differ.
        if (fromBanding || isModify) {
            DWStatusBarUtils.setDefaultScreenStatusBarColor(this,
                    getResources().getColor(R.color.bg_card_item), false);
            titleBar.setTitleText(R.string.str_vertify_phone);
        } else {
            titleBar.setTitleText("");
            DWStatusBarUtils.setDefaultScreenStatusBarColor(this,
                    getResources().getColor(R.color.bg_card_item), false);
            titleBar.setBtLineVisible(false);
        }
        // The first countdown starts here with the resend button disabled.
        updateRecheckState(false);
        startCountdown();
    }

    /**
     * When disabled, the label embeds the current countdownSeconds value; when enabled, it shows
     * the plain resend text.
     */
    private void updateRecheckState(boolean enabled) {
        if (recheckButton != null) {
            recheckButton.setEnabled(enabled);
            recheckButton.setClickable(enabled);
            if (!enabled) {
                recheckButton.setTextColor(getResources().getColor(R.color.text_assist));
                recheckButton.setText(getResources().getString(R.string.str_recheck_conut_down, countdownSeconds));
            } else {
                recheckButton.setTextColor(getResources().getColor(R.color.text_desc));
                recheckButton.setText(R.string.str_recheck);
            }
        }
    }

    private void decreaseCountdown() {
        --countdownSeconds;
    }

    private void updateCountdownText() {
        if (recheckButton != null) {
            recheckButton.setText(getResources().getString(R.string.str_recheck_conut_down, countdownSeconds));
        }
    }

    /**
     * Cancels any pending tick and resets the shared count before dropping the handler.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            stopCountdown();
            handler.removeCallbacksAndMessages();
            handler = null;
        }
    }

    private void startCountdown() {
        handler.sendEmptyMessageDelayed(1, 1000);
    }

    /**
     * Removing pending what==1 messages ends the tick chain, because each tick schedules the next
     * one itself.
     */
    private void stopCountdown() {
        handler.removeMessages(1);
        countdownSeconds = 60;
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Profile-update results are ignored unless the data bundle has isFromValidate set. On
        // success the screen returns RESULT_OK without data; on failure the error for the arg1
        // code is shown.
        registerMessageReceiver("/user/profile/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                if (!data.getBoolean("isFromValidate", false)) {
                    return;
                }
                hideWaitDialog();
                mState = 0;
                if (BaseActivity.isMessageOK(msg)) {
                    hideKeyboard(vertifyCodeEdit);
                    ValidatePhone.this.setResult(Activity.RESULT_OK);
                    ValidatePhone.this.finish();
                } else {
                    CommonUI.showError(ValidatePhone.this, msg.arg1);
                }
            }
        });
        registerMessageReceiver("/identification/phone/cert/code/send", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                int type = data.getInt("type", -1);
                // Only send results whose "type" is 2 are handled; other types return before the
                // wait dialog is hidden.
                if (type != 2) {
                    return;
                }
                hideWaitDialog();
                mState = 0;
                if (!BaseActivity.isMessageOK(msg)) {
                    // A server error text is preferred; when it is empty, the error for the arg1
                    // code is shown instead.
                    if (!TextUtils.isEmpty(BaseActivity.getErrorInfo(msg))) {
                        CommonUI.showError(ValidatePhone.this, BaseActivity.getErrorInfo(msg));
                    } else {
                        CommonUI.showError(ValidatePhone.this, msg.arg1);
                    }
                }
            }
        });
        registerMessageReceiver("/identification/phone/cert/code/check", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                mState = 0;
                if (BaseActivity.isMessageOK(msg)) {
                    IdentUserDataRes identUserDataRes = (IdentUserDataRes) msg.obj;
                    if (identUserDataRes != null) {
                        String vertifyCode = identUserDataRes.getCode();
                        // existPwd stays 0 when the response carries no value; a value of 1
                        // selects the profile-update path below.
                        int existPwd = 0;
                        if (identUserDataRes.getExistPassword() != null)
                            existPwd = identUserDataRes.getExistPassword();
                        UserData userData = identUserDataRes.getUserData();
                        // Password recovery requires an existing account: with no user data only a
                        // tip is shown, otherwise the verified code is passed on to
                        // RegisterFinish.
                        if (isFromForgetCode) {
                            if (userData == null) {
                                CommonUI.showTipInfo(ValidatePhone.this, R.string.str_phone_not_exist);
                                return;
                            }

                            Intent superIntent = new Intent(ValidatePhone.this, RegisterFinish.class);
                            superIntent.putExtra("phone", phone);
                            superIntent.putExtra("intel_code", intelCode);
                            superIntent.putExtra("code", vertifyCode);
                            superIntent.putExtra("isfromforgetcode", true);
                            startActivityForResult(superIntent, CommonUI.REQUEST_CODE_TO_REGISTER_FINISH);
                            hideKeyboard(vertifyCodeEdit);
                            return;
                        }
                        // Plain login/registration: no user data leads to RegisterFinish, existing
                        // user data leads to AlreadyVertify under request code 115.
                        if (!fromBanding && !isModify) {
                            if (userData == null) {
                                Intent superIntent = new Intent(ValidatePhone.this, RegisterFinish.class);
                                superIntent.putExtra("phone", phone);
                                superIntent.putExtra("intel_code", intelCode);
                                superIntent.putExtra("code", vertifyCode);
                                startActivityForResult(superIntent, CommonUI.REQUEST_CODE_TO_REGISTER_FINISH);
                            } else {
                                String screenName = userData.getScreenName();
                                String avatar = userData.getAvatar();
                                String gender = userData.getGender();
                                String userPhone = phone;
                                long uid = 0;
                                // A null UID is kept as 0 so the unboxing into a long cannot
                                // throw.
                                if (userData.getUID() != null) {
                                    uid = userData.getUID();
                                }
                                Intent superIntent = new Intent(ValidatePhone.this, AlreadyVertify.class);
                                superIntent.putExtra("screenName", screenName);
                                superIntent.putExtra("avatar", avatar);
                                superIntent.putExtra("uid", uid);
                                superIntent.putExtra("gender", gender);
                                superIntent.putExtra("code", vertifyCode);
                                superIntent.putExtra("phone", userPhone);
                                superIntent.putExtra("intel_code", intelCode);
                                startActivityForResult(superIntent, 115);
                            }
                            hideKeyboard(vertifyCodeEdit);
                            return;
                        }
                        // Binding or modify with no account on this number: when existPwd is 1 the
                        // phone and area code are saved to the profile with mState 13 and the wait
                        // dialog shown, otherwise RegisterFinish is opened with the flow flags.
                        if (userData == null) {
                            if (1 == existPwd) {
                                UserData updateUdata = new UserData();
                                updateUdata.setPhone(phone);
                                updateUdata.setAreaCode(intelCode);
                                mState = 13;
                                BTEngine.singleton().getUserMgr().updateProFile(updateUdata, true, 0);
                                showWaitDialog();
                            } else {
                                Intent superIntent = new Intent(ValidatePhone.this, RegisterFinish.class);
                                superIntent.putExtra("phone", phone);
                                superIntent.putExtra("intel_code", intelCode);
                                superIntent.putExtra("ismodify", isModify);
                                superIntent.putExtra("frombanding", fromBanding);
                                startActivityForResult(superIntent, CommonUI.REQUEST_CODE_TO_REGISTER_FINISH);
                            }
                            return;
                        } else {
                            String screenName = userData.getScreenName();
                            String avatar = userData.getAvatar();
                            String gender = userData.getGender();
                            String userPhone = phone;
                            long uid = 0;
                            if (userData.getUID() != null) {
                                uid = userData.getUID();
                            }
                            // Unlike the login branch, this AlreadyVertify intent also carries
                            // existPwd and the flow flags, and uses
                            // REQUEST_CODE_TO_ALREADYVERTIFY.
                            Intent superIntent = new Intent(ValidatePhone.this, AlreadyVertify.class);
                            superIntent.putExtra("screenName", screenName);
                            superIntent.putExtra("avatar", avatar);
                            superIntent.putExtra("uid", uid);
                            superIntent.putExtra("gender", gender);
                            superIntent.putExtra("code", vertifyCode);
                            superIntent.putExtra("phone", userPhone);
                            superIntent.putExtra("intel_code", intelCode);
                            superIntent.putExtra("existPwd", existPwd);
                            superIntent.putExtra("ismodify", isModify);
                            superIntent.putExtra("frombanding", fromBanding);
                            startActivityForResult(superIntent, CommonUI.REQUEST_CODE_TO_ALREADYVERTIFY);
                            hideKeyboard(vertifyCodeEdit);
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(BaseActivity.getErrorInfo(msg))) {
                        CommonUI.showError(ValidatePhone.this, BaseActivity.getErrorInfo(msg));
                    } else {
                        CommonUI.showError(ValidatePhone.this, msg.arg1);
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed child screens leave this screen open so the user can retry.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case CommonUI.REQUEST_CODE_TO_ALREADYVERTIFY:
            // A successful child result, with its data, is passed back to whoever opened this
            // screen, and this screen closes.
            case CommonUI.REQUEST_CODE_TO_REGISTER_FINISH: {
                setResult(RESULT_OK, data);
                finish();
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        showWaitCodeDialog();
    }

    @Override
    public String getPageName() {
        if (isFromForgetCode) {
            return "Find_Password_Code_Input";
        }
        return "SNS_Code_Input";
    }
}
