/*
 * Verifies an SMS code before committing an account cancellation. The phone, area code and
 * cancellation details come from the intent. A code is requested on open unless a previous
 * countdown is still running, and a 60-second resend countdown is driven by repeated delayed
 * handler messages. Submitting stores the encoded code in the cancellation info and sends the
 * commit request, whose successful reply opens the end screen. The countdown value is static, so
 * every instance shares it and it survives the screen being closed and reopened.
 */
package com.dw.btime.cancellation;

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

import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.DWStatusBarUtils;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.PwdMakerUtils;
import com.dw.btime.dto.cancellation.CancelationInfo;
import com.dw.btime.dto.identification.IIdentification;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.UserMgr;
import com.dw.btime.engine.handler.BTHandler;
import com.dw.btime.engine.handler.BTMessage;
import com.dw.btime.engine.handler.HandlerCallback;
import com.dw.btime.login.LoginBaseActivity;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.KeyBoardUtils;

public class CancellationVerifyActivity extends LoginBaseActivity {
    private final String logTag = "CancellationVerifyActivity";

    private EditText codeEdit;
    private TextView recheckButton;
    private Button submitButton;
    private String phone;
    private String areaCode;

    /**
     * Static so that leaving and reopening this screen resumes the countdown from where it was
     * instead of sending a new code. 60 means idle, and stopCountdown or resetTimeIfNeed put it
     * back there.
     */
    private static int countdownSeconds = 60;
    private BTHandler timerHandler;

    private CancelationInfo cancelInfo;

    /**
     * Id of the pending commit request, 0 when none has been sent; releaseCache uses it to cancel
     * the request.
     */
    private int commitRequestId = 0;

    public CancellationVerifyActivity() {
        // Each message 1 is one tick per second: it decrements and redraws the count, then
        // reschedules itself. When the count is already 1, the tick instead enables resend and
        // resets the count to 60. Starting from 60, it therefore takes 60 ticks to unlock the
        // button.
        timerHandler = new BTHandler(this, new HandlerCallback() {
            @Override
            public boolean handleCallback(BTMessage msg) {
                if (msg.what == 1) {
                    if (countdownSeconds == 1) {
                        setResendEnabled(true);
                        stopCountdown();
                        return true;
                    }
                    decreaseCountdown();
                    updateCountdownText();
                    timerHandler.sendEmptyMessageDelayed(1, 1000);
                }
                return true;
            }
        });
    }

    /**
     * Shown for both back and the title bar's left button. The positive choice does nothing here,
     * leaving the user on this screen, while the negative one closes the screen and hides the
     * keyboard.
     */
    private void showWaitCodeDialog() {
        BTDialog.showCommonDialog(this,
                R.string.str_prompt,
                R.string.str_vertify_code_toast,
                R.layout.bt_custom_hdialog,
                true,
                R.string.str_wait,
                R.string.str_title_bar_lbtn_back,
                new DWDialog.OnDlgClickListener() {

                    @Override
                    public void onPositiveClick() {

                    }

                    @Override
                    public void onNegativeClick() {
                        finish();
                        hideKeyboard(codeEdit);
                    }
                });
    }

    private void hideKeyboard(TextView view) {
        KeyBoardUtils.hideSoftKeyBoard(this, view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarFlag(Color.BLACK);
        setContentView(R.layout.cancellation_verify);

        Intent intent = getIntent();
        if (intent != null) {
            phone = intent.getStringExtra("phone");
            // A missing intel_code extra falls back to the default area code string resource.
            areaCode = intent.getStringExtra("intel_code") == null ? getString(R.string.str_area_code_china)
                    : intent.getStringExtra("intel_code");
            cancelInfo = (CancelationInfo) intent.getSerializableExtra("cancellation_info");
        }
        if (phone == null || cancelInfo == null) {
            finish();
        }

        // Returns false so that touches still reach the other handlers after the keyboard is
        // hidden.
        findViewById(R.id.root).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard(codeEdit);
                return false;
            }
        });

        TextView msgSend = findViewById(R.id.tv_msg_send);
        msgSend.setText(getResources().getString(R.string.str_msg_send_to_phone) + "+" + areaCode
                + " " + phone) ;

        codeEdit = findViewById(R.id.vertify_code_edit);

        recheckButton = (TextView) findViewById(R.id.btn_recheck);
        recheckButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Resending requests a new code, greys the button with the current count and
                // restarts the ticks. The wait dialog is hidden later by the code-send receiver.
                int type = IIdentification.VALIDATION_PHONE_CANCELLATION;
                BTEngine.singleton().getUserMgr().acquireVertifyCode(phone, 4,
                        type, 1, areaCode);
                setResendEnabled(false);
                startCountdown();
                showWaitDialog();
            }
        });

        submitButton = findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(BTViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (codeEdit != null) {
                    // Only a non-empty trimmed code is submitted. It is passed through
                    // PwdMakerUtils.encode before being set on the cancellation info, and the
                    // returned id is kept for releaseCache.
                    String code = codeEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(code)) {
                        CommonUI.showTipInfo(CancellationVerifyActivity.this, R.string.str_sign_in_please_input_verify_code, 0);
                    }else{
                        cancelInfo.setCode(PwdMakerUtils.encode(code));
                        UserMgr userMgr = BTEngine.singleton().getUserMgr();
                        commitRequestId = userMgr.requestCancellationCommit(cancelInfo);
                    }
                }
            }
        }));

        TitleBarV1 titleBar = findViewById(R.id.title_bar);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                showWaitCodeDialog();
            }
        });
        titleBar.setTitleText("");


        DWStatusBarUtils.setDefaultScreenStatusBarColor(this, getResources().getColor(R.color.bg_card_item), false);

        // The button starts disabled. A code is requested only when the static count is still 60,
        // and the ticks then continue from whatever the count holds, so reopening mid-countdown
        // keeps the remaining seconds.
        setResendEnabled(false);
        requestCodeIfNotCounting();
        startCountdown();
    }

    private void requestCodeIfNotCounting() {
        if (countdownSeconds == 60) {
            int type = IIdentification.VALIDATION_PHONE_CANCELLATION;
            BTEngine.singleton().getUserMgr().acquireVertifyCode(phone,
                    4, type, 1, areaCode);
        }
    }

    private void setResendEnabled(boolean enabled) {
        if (recheckButton != null) {
            recheckButton.setEnabled(enabled);
            recheckButton.setClickable(enabled);
            // The disabled state shows the remaining seconds in the assist color; the enabled
            // state restores the plain resend text.
            if (enabled == false) {
                recheckButton.setTextColor(getResources().getColor(R.color.text_assist));
                recheckButton.setText(getResources().getString(R.string.str_recheck_conut_down, countdownSeconds));
            } else {
                recheckButton.setTextColor(getResources().getColor(R.color.text_desc));
                recheckButton.setText(R.string.str_recheck);
            }
        }
    }

    private void decreaseCountdown() {
        countdownSeconds--;
    }

    private void updateCountdownText() {
        if (recheckButton != null) {
            recheckButton.setText(getResources().getString(R.string.str_recheck_conut_down, countdownSeconds));
        }
    }

    private void startCountdown() {
        timerHandler.sendEmptyMessageDelayed(1, 1000);
    }

    private void stopCountdown() {
        timerHandler.removeMessages(1);
        countdownSeconds = 60;
    }

    /**
     * Lets other code clear a countdown left running by a closed instance, so the next open
     * requests a code right away.
     */
    public static void resetTimeIfNeed() {
        if (countdownSeconds != 60) {
            countdownSeconds = 60;
        }
    }

    @Override
    public void onDestroy() {
        // Removes pending ticks and drops the handler. The static count keeps its value, so the
        // next instance resumes from it.
        super.onDestroy();
        if (timerHandler != null) {
            timerHandler.removeMessages(1);
            timerHandler.removeCallbacksAndMessages();
            timerHandler = null;
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/identification/phone/cert/code/send", new BTMessageLooper.OnMessageListener() {

            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int type = bundle.getInt("type", -1);
                // Replies whose bundle type is not 4 are ignored and leave the wait dialog as it
                // is. Errors prefer the server message text and fall back to the code in arg1.
                if (type != 4) return;
                hideWaitDialog();
                if (!isMessageOK(msg)) {
                    if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                        CommonUI.showError(CancellationVerifyActivity.this, getErrorInfo(msg));
                    } else {
                        CommonUI.showError(CancellationVerifyActivity.this, msg.arg1);
                    }
                }
            }
        });

        registerMessageReceiver("/user/account/cancellation/commit", new BTMessageLooper.OnMessageListener() {

            @Override
            public void onMessage(Message msg) {
                // On success the countdown is stopped before the end screen opens. Stopping also
                // resets the static count to 60, so a later visit requests a fresh code.
                if (isMessageOK(msg)) {
                    BTLog.d(logTag, "submit success");
                    hideKeyboard(codeEdit);
                    // 进入成功页面
                    stopCountdown();
                    CancellationEndActivity.open(CancellationVerifyActivity.this);
                } else {
                    if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                        CommonUI.showError(CancellationVerifyActivity.this, getErrorInfo(msg));
                    } else {
                        CommonUI.showError(CancellationVerifyActivity.this, msg.arg1);
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it shows the same confirmation as the title bar button.
        showWaitCodeDialog();
    }
    
    @Override
    public void releaseCache() {
        // Cancels the last commit request if one was sent.
        if (commitRequestId != 0) {
            BTEngine.singleton().getUserMgr().cancelRequest(commitRequestId);
        }
    }

    @Override
    public String getPageName() {
        return "SNS_Code_Input";
    }
}
