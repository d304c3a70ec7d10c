/*
 * Account re-check screen opened from the gesture lock. The user enters an account name and
 * password, with an optional area code, and verifyAccount is sent. The answer arrives on the
 * "/user/verify" message channel, and only replies tagged with type 1 are handled. On success, a
 * dialog that cannot be cancelled offers to reset the gesture password. What each button does
 * depends on the unlock state saved by GesturePWDUnlockActivity.startVerify: 1 from the forget
 * link, 2 after too many failed patterns. A forget-password list offers registration recovery,
 * email login or logout, and a successful logout closes the screen.
 */
package com.dw.btime;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dw.btime.base_library.dialog.BTWaittingDialog;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.dialog.ListDialogConfig;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.data.LanguageConfig;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.ErrorCode;
import com.dw.btime.login.LoginByEmailActivity;
import com.dw.btime.util.GesturePWDUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.KeyBoardUtils;

public class GestureVerifyActivity extends BaseActivity {
    private BTWaittingDialog waitDialog;
    private boolean verified = false;
    private boolean reserved = false;
    private EditText usernameEdit;
    private EditText passwordEdit;
    /**
     * Stays null until an area is chosen, and is passed unchanged to verifyAccount.
     */
    private String areaCode;
    private boolean choosingArea = false;
    private MonitorTextView areaCodeView;
    private BTMessageLooper.OnMessageListener verifyListener;
    private BTMessageLooper.OnMessageListener logoutListener;
    private View rootView;
    private boolean leftBackPressed = false;

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LanguageConfig.wrapContext(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the shared lock flag set while this screen is open, even after the unlock screen
        // has finished in state 2. onDestroy clears it.
        GesturePWDUnlockActivity.GESTURE_PWD_LAUNCHED = true;
        registerReceivers();
        initWaitDialog();
        GesturePWDUtils.setGesturePWDUnlockShow(true);
        setContentView(R.layout.gesture_verify);
        rootView = findViewById(R.id.root);
        // Touching the background hides the keyboard. Returning false lets the touch continue to
        // the views.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard(usernameEdit);
                return false;
            }
        });
        TitleBarV1 titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setTitleText("");
        titleBar.setBtLineVisible(false);
        titleBar.removeLeft();
        // The back arrow is added only in state 1. In state 2 the unlock screen has already
        // finished, so there is nothing to go back to, and leaving works only through the dialogs
        // or the back key.
        final int state = GesturePWDUtils.getGesturePWDUnlockState();
        if (state == 1) {
            titleBar.addLeftImage(R.drawable.ic_titlebarv1_back_b);
            titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
                @Override
                public void onLeftItemClick(View v) {
                    leftBackPressed = true;
                    hideKeyboard(usernameEdit);
                    // In state 1 this returns to GesturePWDUnlockActivity, which is still open
                    // underneath.
                    finish();
                }
            });
        }
        usernameEdit = (EditText) findViewById(R.id.et_username);
        passwordEdit = (EditText) findViewById(R.id.et_psw);
        areaCodeView = (MonitorTextView) findViewById(R.id.tv_area_code);
        areaCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseArea();
            }
        });
        usernameEdit.requestLayout();
        TextView forgetBtn = (TextView) findViewById(R.id.tv_forget_pwd);
        forgetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard(usernameEdit);
                String[] problem = getResources().getStringArray(R.array.safe_login_problem);
                // The type codes 1537, 1538 and 1539 are the ones the switch below handles, one
                // per entry of the problem array.
                ListDialogConfig config = new ListDialogConfig.Builder().
                        withTitle(getString(R.string.str_prompt)).
                        withCanCancel(true).
                        withTypes(1537, 1538, 1539).
                        withValues(problem).
                        build();

                DWDialog.showListDialogV2(GestureVerifyActivity.this, config, new DWDialog.OnDlgListItemClickListenerV2() {
                    @Override
                    public void onListItemClickWithType(int type) {
                        switch (type) {
                            case 1537:{
                                Intent intent = new Intent(GestureVerifyActivity.this, RegisterNew.class);
                                intent.putExtra("isfromforgetcode", true);
                                intent.putExtra("from_safe_login", true);
                                // Opens the register flow in its forgotten-code mode. Its result
                                // is only checked for RESULT_OK in onActivityResult, where this
                                // request code is not handled further.
                                startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_REGISTER_NEW);
                                break;
                            }
                            case 1538:{
                                Intent intent2 = new Intent(GestureVerifyActivity.this, LoginByEmailActivity.class);
                                intent2.putExtra("from_safe_login", true);
                                // A RESULT_OK from email login finishes this screen in
                                // onActivityResult.
                                startActivityForResult(intent2, CommonUI.REQUEST_CODE_TO_LOGIN_EMAIL);
                                break;
                            }
                            case 1539:{
                                // Logout runs in the background while the wait dialog is shown.
                                // logoutListener hides the dialog and finishes the screen when the
                                // result is OK.
                                BTEngine.singleton().getUserMgr().logout(false);
                                showWaitDialog();
                            }
                            break;
                            default:
                                break;
                        }
                    }
                });
            }
        });
        final View signinBtn = findViewById(R.id.btn_signin);
        signinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields are trimmed before checking. A blank name or a password shorter than
                // 6 characters shows a tip and sends nothing.
                String username = usernameEdit.getText().toString().trim();
                String password = passwordEdit.getText().toString().trim();
                if (TextUtils.isEmpty(username)) {
                    CommonUI.showTipInfo(GestureVerifyActivity.this, R.string.error_welcome_invaild_username);
                    return;
                }
                if (TextUtils.isEmpty(password) || password.length() < 6) {
                    CommonUI.showTipInfo(GestureVerifyActivity.this, R.string.err_user_invalid_account_pwd);
                    return;
                }
                showWaitDialog();
                hideKeyboard(usernameEdit);
                // The last argument, 1, is the type that verifyListener filters on, so other
                // verify requests on the same channel are ignored here.
                BTEngine.singleton().getUserMgr().verifyAccount(username, password, areaCode, 1);
            }
        });

        usernameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The sign-in button is enabled only when both fields hold text. These checks are
                // not trimmed, so spaces alone enable it, and the click handler's trimmed checks
                // then reject them.
                if(!TextUtils.isEmpty(s.toString()) && !TextUtils.isEmpty(passwordEdit.getText().toString())){
                    signinBtn.setEnabled(true);
                }else{
                    signinBtn.setEnabled(false);
                }
            }
        });
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(!TextUtils.isEmpty(s.toString())&&!TextUtils.isEmpty(usernameEdit.getText().toString())){
                    signinBtn.setEnabled(true);
                }else{
                    signinBtn.setEnabled(false);
                }
            }
        });

    }

    private void initWaitDialog() {
        if (waitDialog == null) {
            waitDialog = new BTWaittingDialog(GestureVerifyActivity.this, true);
        }
    }

    private void registerReceivers() {
        if (verifyListener == null) {
            verifyListener = new BTMessageLooper.OnMessageListener() {
                @Override
                public void onMessage(Message msg) {
                    // A reply without the type extra reads as -1 and is ignored, just like replies
                    // for other types.
                    int type = msg.getData().getInt("key_vertify_activity_type", -1);
                    if(1!=type) return;

                    hideWaitDialog();
                    if (ErrorCode.isOK(msg.arg1)) {
                        verified = true;
                        showResetDialog();
                    } else {
                        // A failed check only shows the error. The user stays on the form to try
                        // again.
                        CommonUI.showError(GestureVerifyActivity.this, msg.arg1);
                    }
                }
            };
        }
        BTEngine.singleton().getMessageLooper().registerReceiver("/user/verify", verifyListener);


        if (logoutListener == null) {
            logoutListener = new BTMessageLooper.OnMessageListener() {
                @Override
                public void onMessage(Message msg) {
                    // The wait dialog is hidden whether or not logout succeeded. Only success
                    // closes the screen.
                    hideWaitDialog();
                    if (ErrorCode.isOK(msg.arg1)) {
                        finish();
                    }
                }
            };
        }
        BTEngine.singleton().getMessageLooper().registerReceiver("/user/logout", logoutListener);
    }

    private void unregisterReceivers(){
        if (verifyListener != null) {
            BTEngine.singleton().getMessageLooper().unregisterReceiver(verifyListener);
            verifyListener = null;
        }
        if (logoutListener != null) {
            BTEngine.singleton().getMessageLooper().unregisterReceiver(logoutListener);
            logoutListener = null;
        }
    }

    /**
     * Shown after a successful account check. Both buttons clear the saved gesture data and finish
     * this screen, so the old pattern is gone whichever button is pressed.
     */
    private void showResetDialog() {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            builder = new AlertDialog.Builder(this, R.style.custom_holo_dialog_alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle(getString(R.string.setting) + getString(R.string.str_lock_pwd_title));
        builder.setMessage(R.string.str_lock_app_view_pwd_reset_tip);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.str_lock_app_view_pwd_reset, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // In state 2 the unlock screen is already gone, so the creation screen is opened
                // directly. Otherwise the reset broadcast is sent with true, and the waiting
                // unlock screen opens creation itself.
                if (GesturePWDUtils.getGesturePWDUnlockState() == 2) {
                    GesturePWDUtils.clearGestureData();
                    Intent createIntent = new Intent(GestureVerifyActivity.this, GesturePWDCreateActivity.class);
                    startActivity(createIntent);
                } else {
                    GesturePWDUtils.clearGestureData();
                    BTEngine.singleton().getBroadcastMgr().sendNeedResetGesturePwd(true);
                }
                finish();
            }
        });

        builder.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // In state 1 the broadcast carries false, so the unlock screen below only
                // finishes. In state 2 no unlock screen is waiting, so no broadcast is needed.
                if (GesturePWDUtils.getGesturePWDUnlockState() == 1) {
                    GesturePWDUtils.clearGestureData();
                    BTEngine.singleton().getBroadcastMgr().sendNeedResetGesturePwd(false);
                } else {
                    GesturePWDUtils.clearGestureData();
                }
                finish();
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Exceptions while creating or showing the dialog are printed and swallowed. The user
            // then stays on the form with verification already done.
            try {
                AlertDialog dialog = builder.create();
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        DWDialog.changeTitleDividerColor((AlertDialog)dialogInterface);
                    }
                });
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            builder.show();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared after super.onDestroy. An unlock screen still open in state 1 sets no flag of
        // its own again.
        GesturePWDUnlockActivity.GESTURE_PWD_LAUNCHED = false;
        unregisterReceivers();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Same exit as the unlock screen: clear the showing flag, go to the home screen and kill
        // the process. It returns false for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            GesturePWDUtils.setGesturePWDUnlockShow(false);
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.addCategory(Intent.CATEGORY_HOME);
            home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(home);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed child screens change nothing here.
        if (resultCode != RESULT_OK) return;

        if (requestCode == CommonUI.REQUEST_CODE_TO_AREA) {
            choosingArea = false;
            if (data != null) {
                String areaStr = data.getStringExtra("intel_code");
                // areaCode takes the returned value even when it is empty or missing. The label is
                // updated only for a non-empty value, so it can keep showing an older code.
                areaCode = areaStr;
                if (!TextUtils.isEmpty(areaStr)) {
                    areaCodeView.setBTText(getResources().getString(R.string.str_area_code, areaCode));
                }
            }
        }else if(requestCode == CommonUI.REQUEST_CODE_TO_LOGIN_EMAIL){
            finish();
        }
    }

    @Override
    public void hideWaitDialog() {
        if (waitDialog != null){
            waitDialog.hideWaittingDialog();
        }
    }

    @Override
    public void showWaitDialog() {
        if (waitDialog != null) {
            waitDialog.showWaittingDialog(false);
        }
    }

    /**
     * The parameter shadows the field of the same name. Every caller passes the username field,
     * which is only used to find the window whose keyboard is hidden.
     */
    private void hideKeyboard(EditText usernameEdit) {
        KeyBoardUtils.hideSoftKeyBoard(this, usernameEdit);
    }

    private void chooseArea() {
        // choosingArea is set here and reset when an OK area result comes back in
        // onActivityResult.
        choosingArea = true;
        Intent intent = new Intent(this, AreaChoose.class);
        startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_AREA);
    }
}
