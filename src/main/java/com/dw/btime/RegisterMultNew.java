/*
 * Runs the last step of account registration: the user sets a password and, for a phone
 * registration, a nickname, and the activity hands these to the user manager's register call.
 * Phone, area code and verification code come from the launching intent and go unchanged into
 * every register request. Tapping the finish button validates the input and picks the SNS path or
 * the phone path; the phone path also takes the inherited avatar path mAvatarFile. The result
 * arrives later as a "/user/reg" message, which closes the screen or shows an error, and the
 * paused flag decides whether the weak-password dialog may appear.
 */
package com.dw.btime;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.utils.DWStatusBarUtils;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.SNSUserDetail;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.KeyBoardUtils;
import com.dw.uc.dto.UserData;

import java.io.File;
import java.util.HashMap;

/**
 * Also serves as the touch listener for both edit fields, so their cursors appear only once the
 * user touches them.
 */
public class RegisterMultNew extends BabyInfoBaseActivity implements View.OnTouchListener{
    /**
     * After trimming, a password shorter than this is rejected with a tip on both registration
     * paths.
     */
    private static final int MIN_PWD_LEN = 6;
    /**
     * This value and the next two come from intent extras in onCreate and are passed into every
     * register call; a missing extra leaves the field null.
     */
    private String verificationCode;
    private String phone;
    private String intelCode;
    private RelativeLayout nicknameLayout;
    private EditText pwdEdit;
    /**
     * Set false in onCreate and onResume and true in onPause; the registration message listener
     * reads it so the weak-password dialog is not opened while the screen is paused.
     */
    private boolean paused;
    /**
     * Flipped only by togglePwdVisible and reset to false by initInputState; applyPwdInputType
     * reads it to pick the input type.
     */
    private boolean pwdVisible = false;
    private ImageView showPwdIcon;
    private Button finishButton;
    /**
     * Chooses the registration path on finish, whether the nickname row is shown, and the page
     * name reported to analytics.
     */
    private boolean isSnsRegister;
    private EditText nicknameEdit;
    private View dividerView;
    private ImageView pwdClearIcon;
    private ImageView nicknameClearIcon;
    private MonitorTextView tipNickView;
    private ImageView nicknameDivider;
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarFlag(Color.BLACK);
        paused = false;
        DWStatusBarUtils.setDefaultScreenStatusBarColor(this, getResources().getColor(R.color.bg_card_item), false);
        phone = getIntent().getStringExtra("phone");
        intelCode = getIntent().getStringExtra("intel_code");
        verificationCode = getIntent().getStringExtra("verification_code");
        isSnsRegister = getIntent().getBooleanExtra("isregistbysns", false);
        setContentView(R.layout.register_mult_new_no_img);
        rootView = findViewById(R.id.root);
        tipNickView = findViewById(R.id.tv_tip_nick);
        // A touch anywhere on the root closes the keyboard; returning false lets the touch
        // continue to the normal handling.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                hideKeyboards();
                return false;
            }
        });
        TitleBarV1 title = findViewById(R.id.title_bar);
        title.setTitleText("");
        title.setTitleTextColor(getResources().getColor(R.color.text_Y1));
        title.setBtLineVisible(false);
        // The title bar's back item opens the same exit confirmation as the hardware back key in
        // onKeyDown.
        title.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                showExitDialog();
            }
        });
        TextView unRegistered_tv = (TextView) findViewById(R.id.tv_unregistered_remind);
        finishButton = findViewById(R.id.finish_btn);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                addLog("Complete", null);
                if (isSnsRegister) {
                    registerBySns();
                } else {
                    // The avatar counts as empty when the path is empty or no file exists there,
                    // so a path to a deleted file sends null as the avatar.
                    boolean isAvatarEmpty = TextUtils.isEmpty(mAvatarFile) || ! new File(mAvatarFile).exists();
                    if(!isAvatarEmpty){
                        registerWithAvatar(mAvatarFile);
                    }else {
                        registerWithAvatar(null);
                    }
                }
            }
        });

        pwdEdit = findViewById(R.id.pwd_et);
        pwdEdit.setOnTouchListener(this);
        // The clear icon shows only while the field has focus and holds text; losing focus always
        // hides it.
        pwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (pwdEdit != null) {
                        String pwdStr = pwdEdit.getText().toString();
                        if (!TextUtils.isEmpty(pwdStr) && pwdClearIcon != null) {
                            pwdClearIcon.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    if(pwdClearIcon != null){
                        pwdClearIcon.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
        pwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, so clearing the text with the clear icon also hides that
                // icon.
                String str = s.toString();
                //显示清除按钮
                if (TextUtils.isEmpty(str)) {
                    if (pwdClearIcon != null) {
                        pwdClearIcon.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (pwdClearIcon != null) {
                        pwdClearIcon.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // The icon is looked up after the listeners above are attached, which is why those
        // listeners null-check it.
        pwdClearIcon = findViewById(R.id.iv_pwd_clear);
        pwdClearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pwdEdit != null) {
                    pwdEdit.setText("");
                }
            }
        });

        nicknameLayout = findViewById(R.id.nickname_ll);
        nicknameDivider = findViewById(R.id.tv_div1);
        dividerView = findViewById(R.id.view_div);
        nicknameEdit = findViewById(R.id.nickname_et);
        nicknameEdit.setOnTouchListener(this);
        nicknameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Above 20 characters the text is replaced by the result of
                // Utils.afterBeyondMaxText, the cursor goes to the end and a tip is shown; the
                // setText call fires this watcher again with the new text.
                if (s != null && s.length() > 20) {
                    String str = Utils.afterBeyondMaxText(nicknameEdit.getSelectionStart(), 20, s.toString());
                    nicknameEdit.setText(str);
                    nicknameEdit.setSelection(str.length());
                    CommonUI.showTipInfo(RegisterMultNew.this, R.string.str_person_info_too_long);
                }
                // Decides the clear icon from the current Editable, so after a trim above it
                // reflects the replaced text.
                if (s == null || TextUtils.isEmpty(s.toString())) {
                    if (nicknameClearIcon != null) {
                        nicknameClearIcon.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if(nicknameClearIcon != null){
                        nicknameClearIcon.setVisibility(View.VISIBLE);
                        }
                    }
            }
        });
        nicknameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (nicknameEdit != null) {
                        String nicknameStr = nicknameEdit.getText().toString();
                        if (!TextUtils.isEmpty(nicknameStr) && nicknameClearIcon != null) {
                            nicknameClearIcon.setVisibility(View.VISIBLE);
                        }

                    }
                } else {
                    if (nicknameClearIcon != null) {
                        nicknameClearIcon.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
        nicknameClearIcon = findViewById(R.id.iv_nickname_clear);
        nicknameClearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nicknameEdit != null) {
                    nicknameEdit.setText("");
                }
            }
        });

        showPwdIcon = findViewById(R.id.show_iv);
        showPwdIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePwdVisible();
            }
        });
        MonitorTextView tvFullFill = findViewById(R.id.tv_fullfill);

        // Defaults for phone registration: the fill-in prompt shows and the unregistered reminder
        // and extra divider are hidden; SNS mode then swaps in the set-password text, hides the
        // nickname row and its divider, and shows the extra divider.
        BTViewUtils.setViewVisible(tvFullFill);
        BTViewUtils.setViewGone(unRegistered_tv);
        BTViewUtils.setViewGone(dividerView);
        if (isSnsRegister) {
            BTViewUtils.setViewVisible(tvFullFill);
            BTViewUtils.setViewGone(unRegistered_tv);
            tvFullFill.setText(R.string.str_editaccountinfo_set_pwd);
            BTViewUtils.setViewGone(nicknameLayout);
            BTViewUtils.setViewGone(nicknameDivider);
            BTViewUtils.setViewVisible(dividerView);
        }
        // Runs last, after every view it touches has been found above.
        initInputState();
    }

    /**
     * The SNS path sends a password with no nickname or avatar, checking an empty password first
     * and then a short one, so only the first failing check shows a tip.
     */
    private void registerBySns() {
        String pwd = pwdEdit.getText().toString().trim();
        if(TextUtils.isEmpty(pwd)){
            CommonUI.showTipInfo(RegisterMultNew.this, R.string.str_pwd_empty);
            return;
        }
        if(pwd.length() < MIN_PWD_LEN){
            CommonUI.showTipInfo(RegisterMultNew.this, R.string.str_pwd_too_short);
            return;
        }
        UserData userData = new UserData();
        SNSUserDetail snsUserInfo = BTEngine.singleton().getConfig().getSNSUserInfo();
        // When the config holds no SNS user info the method returns silently: no analytics event,
        // no request and no tip.
        if (snsUserInfo != null) {

            AliAnalytics.logLoginV3(getPageNameWithId(), "Complete", null, null);
            userData.setPhone(phone);
            userData.setPwd(pwd);
            userData.setAreaCode(intelCode);
            // The SNS open id and type from the stored config go with the request in place of the
            // nickname and avatar used by registerWithAvatar.
            BTEngine.singleton().getUserMgr().register(userData, false, true, verificationCode, false, snsUserInfo.getOpenId(), snsUserInfo.getType(), null, true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    /**
     * Puts both fields back to their starting state: password hidden, closed-eye icon, and both
     * cursors hidden until onTouch shows them.
     */
    private void initInputState() {
        tipNickView.setText(R.string.str_register_nick);
        nicknameEdit.setHint(R.string.str_register_name_hint);
        showPwdIcon.setImageResource(R.drawable.ic_register_close);
        pwdVisible = false;
        pwdEdit.setCursorVisible(false);
        nicknameEdit.setCursorVisible(false);
    }

    /**
     * Checks run in order: empty password, short password, empty nickname, and the first failure
     * stops the method. For example, password "abc" with an empty nickname shows only the
     * too-short tip.
     */
    private void registerWithAvatar(String file) {
        String pwd = pwdEdit.getText().toString().trim();
        String nickName = nicknameEdit.getText().toString().trim();
        if(TextUtils.isEmpty(pwd)){
            CommonUI.showTipInfo(RegisterMultNew.this, R.string.str_pwd_empty);
            return;
        }
        if(pwd.length() < MIN_PWD_LEN){
            CommonUI.showTipInfo(RegisterMultNew.this, R.string.str_pwd_too_short);
            return;
        }
        if(TextUtils.isEmpty(nickName)){
            CommonUI.showTipInfo(RegisterMultNew.this, R.string.str_register_nick_hint);
            return;
        }
        
        UserData userData = new UserData();
        userData.setPwd(pwd);
        userData.setPhone(phone);
        userData.setScreenName(nickName);
        userData.setAreaCode(intelCode);
        // The wait dialog opened right after the request is hidden by the "/user/reg" listener
        // whatever the outcome.
        BTEngine.singleton().getUserMgr().register(userData, false, true, verificationCode, true, null, 0, file, false);
        showWaitDialog();
    }

    /**
     * The icon is chosen from the old state before the flag flips, so the open-eye icon shows
     * exactly while the text is visible, and applyPwdInputType then reads the new flag.
     */
    private void togglePwdVisible() {
        if (pwdVisible) {
            showPwdIcon.setImageResource(R.drawable.ic_register_close);
        } else {
            showPwdIcon.setImageResource(R.drawable.ic_register_open);
        }
        pwdVisible = !pwdVisible;
        applyPwdInputType();
    }

    /**
     * Moves the field between visible-password and masked-password input types, resetting the
     * typeface to default in both branches, then puts the cursor back at the end of any existing
     * text; a failing setSelection is caught and printed.
     */
    private void applyPwdInputType() {
        if(pwdEdit != null){
            //密码
            if(pwdVisible){
                pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                pwdEdit.setTypeface(Typeface.DEFAULT);
            }else {
                pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                pwdEdit.setTypeface(Typeface.DEFAULT);
            }
            //将光标移到末尾
            String pwd = pwdEdit.getText().toString();
            if(!TextUtils.isEmpty(pwd)){
                try{
                    pwdEdit.setSelection(pwd.length());
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Marks the result with the "back" extra so the caller can tell a user exit from a successful
     * registration, which sets RESULT_OK with no extras.
     */
    private void finishWithResult(){
        addLog("Return", null);
        hideKeyboards();
        Intent intent = new Intent();
        intent.putExtra("back", true);
        setResult(RESULT_OK,intent);
        finish();
    }

    /**
     * Logs "View" each time the dialog opens, "Cancel" when the user confirms leaving, and "Click"
     * when they stay; all three events share one extra map that names the dialog.
     */
    private void showExitDialog() {
        HashMap<String, String> exitExtraMap = new HashMap<String, String>();
        exitExtraMap.put("itemType", "Dialog");
        exitExtraMap.put("itemId", "Register_Stay");
        BTDialog.showCommonDialog(this, R.string.str_prompt, R.string.str_complete_back_msg,R.layout.bt_custom_hdialog, true,
                R.string.str_complete_back_confirm, R.string.str_complete_back_cancel,
                new DWDialog.OnDlgClickListener() {
                    
                    
                    @Override
                    public void onPositiveClick() {
                        AliAnalytics.logTimeLineV3(getPageNameWithId(), "Cancel",
                                null, exitExtraMap);
                        finishWithResult();
                    }

                    @Override
                    public void onNegativeClick() {
                        AliAnalytics.logTimeLineV3(getPageNameWithId(), "Click",
                                null, exitExtraMap);
                    }

                });
        AliAnalytics.logTimeLineV3(getPageNameWithId(), "View",
                null, exitExtraMap);
    }


    @Override
    public void onResume() {
        super.onResume();
        addLog("pageView", null);
        paused = false;
    }

    /**
     * The back key never closes the screen directly; it always goes through the exit confirmation.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * This method and showWaitDialog map the base class's wait-dialog hooks onto the BT waiting
     * dialog, which is shown with a false argument.
     */
    @Override
    public void hideWaitDialog() {
        hideBTWaittingDialog();
    }

    @Override
    public void showWaitDialog() {
        showBTWaittingDialog(false);
    }

    /**
     * Only ACTION_DOWN on the two known field ids turns on a cursor; returning false keeps normal
     * focus and text handling working.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            if(v.getId() == R.id.pwd_et){
                pwdEdit.setCursorVisible(true);
            }else if(v.getId() == R.id.nickname_et){
                nicknameEdit.setCursorVisible(true);
            }
        }
        return false;
    }

    /**
     * Hides the keyboard after the base class teardown so it does not stay open once the screen is
     * gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        hideKeyboards();
    }

    private void hideKeyboards(){
        hideKeyboard(nicknameEdit);
        hideKeyboard(pwdEdit);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Every reply hides the wait dialog first; on success the screen closes with RESULT_OK and
        // no extras, unlike finishWithResult.
        registerMessageReceiver("/user/reg", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    setResult(RESULT_OK);
                    finish();
                    hideKeyboards();
                } else {
                    // 1403: password rejected as too weak
                    if(!paused && msg.arg1 == 1403) {
                        logPwdWeakAction("View");
                        BTDialog.showPwdNotSafe(RegisterMultNew.this, BaseActivity.getErrorInfo(msg),
                                new DWDialog.OnDlgClickListener() {
                                    @Override
                                    public void onPositiveClick() {
                                        // Confirming clears and refocuses the password field, then
                                        // posts a keyboard show to the application handler 200 ms
                                        // later instead of calling it at once.
                                        logPwdWeakAction("Click");
                                        if(pwdEdit != null) {
                                            pwdEdit.setText("");
                                            pwdEdit.requestFocus();
                                            }
                                        MyApplication.mHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                KeyBoardUtils.showSoftKeyBoard(pwdEdit);
                                            }
                                        }, 200L);
                                    }

                                    @Override
                                    public void onNegativeClick() {

                                    }

                                });
                        // Returns so the generic error display below does not also show for this
                        // code.
                        return;
                    }
                    // Prefers the error text carried by the message and falls back to showing the
                    // numeric code in msg.arg1.
                    if (!TextUtils.isEmpty(BaseActivity.getErrorInfo(msg))) {
                        CommonUI.showError(RegisterMultNew.this, BaseActivity.getErrorInfo(msg));
                    } else {
                        CommonUI.showError(RegisterMultNew.this, msg.arg1);
                    }
                }
            }
        });
    }

    private void hideKeyboard(TextView editText){
        KeyBoardUtils.hideSoftKeyBoard(this, editText);
    }
    /**
     * The page name tells the two registration flows apart in analytics, including every
     * getPageNameWithId call on this screen.
     */
    @Override
    public String getPageName() {
        if (isSnsRegister){
            return "SNS_Register_Complete";
        }
        return "Register_Phone_Complete";
    }

    /**
     * Logs one step of the weak-password dialog: "View" when it opens and "Click" when the user
     * confirms.
     */
    private void logPwdWeakAction(String event){
        HashMap<String, String> extraMap = new HashMap<>();
        extraMap.put("itemType", "Dialog");
        extraMap.put("itemId", "Password_Weak");
        AliAnalytics.logLoginV3(getPageNameWithId(), event, null, extraMap);
    }

}
