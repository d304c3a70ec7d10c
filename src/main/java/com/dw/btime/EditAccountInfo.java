/*
 * Edits one account field chosen by the account_edit_type extra: nickname, phone, email, password,
 * initial password, or an invite code that adds the user as a baby's relative. onCreate finishes
 * at once if the type is missing or negative; otherwise it shows the matching input group. The
 * title bar's right button validates the input, starts a BTEngine request and shows a wait dialog.
 * The reply arrives on a message path registered in onRegisterMessageReceiver, whose handler hides
 * the dialog and either finishes with RESULT_OK or shows an error. The forgot-password link
 * requests a verification code and opens ValidatePhone, whose successful return closes this
 * screen.
 */
package com.dw.btime;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dw.baby.dto.BabyData;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.helper.SmileyParser;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.utils.RegexUtils;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.ConfigErrorCode;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.dto.baby.BindRelativeRes;
import com.dw.btime.dto.identification.IIdentification;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.KeyBoardUtils;
import com.dw.core.utils.StringUtils;
import com.dw.uc.dto.UserData;
import com.dw.uc.mgr.UserDataMgr;

import java.util.HashMap;

public class EditAccountInfo extends BaseActivity {
    /**
     * Request code for ValidatePhone; a RESULT_OK returned under it finishes this screen.
     */
    private static final int CODE_SEND_FOR_CHANGE_PWD = 113;
    /**
     * Values of the account_edit_type extra. Successful profile and password changes send the same
     * value back in the result intent.
     */
    public static final int TYPE_MODIFY_NICK_ID = 0;
    public static final int TYPE_MODIFY_PHONE_ID = 1;
    public static final int TYPE_MODIFY_EMAIL_ID = 2;
    public static final int TYPE_MODIFY_PWD_ID = 3;
    public static final int TYPE_MODIFY_INIT_PWD_ID = 4;
    public static final int TYPE_MODIFY_INVITE_CODE = 5;

    /**
     * inputEdit serves the single-field types. The password fields are bound only for the two
     * password types, and oldPwdEdit only for the change type.
     */
    private EditText inputEdit, newPwdEdit, repeatPwdEdit, oldPwdEdit;
    /**
     * Phone and area code for the forgot-password flow, filled only for the two password types.
     * The area code falls back to str_area_code_china when the user has none.
     */
    private String phoneNumber, areaCode;
    private int editType = -1;
    private TextView forgetPwdView;
    /**
     * Id of the pending verification-code request. 0 means none was sent, and the code-send
     * receiver ignores replies carrying any other id.
     */
    private int requestId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            editType = intent.getIntExtra("account_edit_type", -1);
        }

        // No usable type in the intent, so the screen closes before any layout is set.
        if(editType < 0){
            finish();
            return;
        }

        setContentView(R.layout.edit_account_info);
        TitleBarV1 titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                hideKeyboard(inputEdit);
                finish();
            }
        });
        titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
            @Override
            public void onRightItemClick(View v) {
                // The right button dispatches by type: both password types go to
                // changePassword, the invite code goes to submitInviteCode, and the
                // email, phone and nick types go to updateProfile.
                if (editType == EditAccountInfo.TYPE_MODIFY_PWD_ID || editType == EditAccountInfo.TYPE_MODIFY_INIT_PWD_ID) {
                    changePassword();
                } else if (editType == TYPE_MODIFY_INVITE_CODE) {
                    submitInviteCode();
                } else {
                    updateProfile(editType);
                }
            }
        });
        // Current user, used to prefill the field and to read the phone and area code.
        UserData user = UserDataMgr.getInstance().getUser();

        View view1 = findViewById(R.id.view1);
        View view2 = findViewById(R.id.view2);
        View view3 = findViewById(R.id.view3);
        inputEdit = (EditText) findViewById(R.id.et_change);
        inputEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only nicknames are capped, at 20 characters. Past that, Utils.afterBeyondMaxText
                // cuts the text using the cursor position, and the result is set back with smiley
                // spans, the cursor at its end and a tip shown. Setting the text runs this watcher
                // again.
                if(editType == TYPE_MODIFY_NICK_ID) {
                    if(s.length() > 20) {
                        String text = Utils.afterBeyondMaxText(inputEdit.getSelectionStart(), 20, s.toString());
                        inputEdit.setText(SmileyParser.getInstance().addSmileySpans(EditAccountInfo.this, text, false));
                        inputEdit.setSelection(text.length());
                        CommonUI.showTipInfo(EditAccountInfo.this, R.string.str_comment_text_count_limit);
                    }
                }

            }
        });
        TextView promptView = (TextView) findViewById(R.id.tv_prompt);
        // Setting an initial password uses its own pair of fields and no old-password field, so
        // changePassword later sends a null old password.
        if (editType == TYPE_MODIFY_INIT_PWD_ID) {
            newPwdEdit = (EditText) findViewById(R.id.et_pwd1);
            repeatPwdEdit = (EditText) findViewById(R.id.et_pwd2);
            forgetPwdView = (TextView) findViewById(R.id.tv_forget_pwd);
            phoneNumber = StringUtils.getText(user.getPhone());
            areaCode = StringUtils.getText(user.getAreaCode(), getString(R.string.str_area_code_china));
        } else if (editType == TYPE_MODIFY_PWD_ID) {
            newPwdEdit = (EditText) findViewById(R.id.et_pwd_new);
            repeatPwdEdit = (EditText) findViewById(R.id.et_pwd_new_rep);
            oldPwdEdit = (EditText) findViewById(R.id.et_pwd_old);
            forgetPwdView = (TextView) findViewById(R.id.tv_forget_pwd);
        }
        // Each type sets the title, prompt and hint and shows one input group: view1 for the
        // single text field, view3 for changing the password, view2 for setting the initial one.
        if (editType == EditAccountInfo.TYPE_MODIFY_EMAIL_ID) {
            if (user != null && !TextUtils.isEmpty(user.getEmail())) {
                // The title says change or bind, depending on whether the user already has an
                // email.
                titleBar.setTitleText(getString(R.string.str_editaccountinfo_change)
                        + getString(R.string.str_account_info_email));
            } else {
                titleBar.setTitleText(getString(R.string.str_banding_text)
                        + getString(R.string.str_account_info_email));
            }
            view2.setVisibility(View.GONE);
            view3.setVisibility(View.GONE);
            view1.setVisibility(View.VISIBLE);
            BTViewUtils.setViewGone(forgetPwdView);
            promptView.setText(R.string.str_editaccountinfo_email_prompt);
            inputEdit.setHint(R.string.str_editaccountinfo_email);

            if(user != null){
                String email = user.getEmail();
                if(!TextUtils.isEmpty(email)){
                    inputEdit.setText(email);
                    // The current value is prefilled with the cursor at its end, and focusing the
                    // field selects it all so typing replaces it.
                    inputEdit.setSelectAllOnFocus(true);
                    inputEdit.setSelection(email.length());
                }
            }
        } else if (editType == EditAccountInfo.TYPE_MODIFY_PHONE_ID) {
            titleBar.setTitleText(getString(R.string.str_editaccountinfo_change)
                    + getString(R.string.str_account_info_phone));
            view2.setVisibility(View.GONE);
            view3.setVisibility(View.GONE);
            view1.setVisibility(View.VISIBLE);
            BTViewUtils.setViewGone(forgetPwdView);
            promptView.setText(R.string.str_editaccountinfo_phone_prompt);
            inputEdit.setHint(R.string.str_editaccountinfo_phone);

            if(user != null){
                String phone = user.getPhone();
                if(!TextUtils.isEmpty(phone)){
                    inputEdit.setText(phone);
                    inputEdit.setSelectAllOnFocus(true);
                    inputEdit.setSelection(phone.length());
                }
            }
        } else if (editType == EditAccountInfo.TYPE_MODIFY_PWD_ID) {
            titleBar.setTitleText(R.string.str_editaccountinfo_change_pwd);
            view2.setVisibility(View.GONE);
            view3.setVisibility(View.VISIBLE);
            view1.setVisibility(View.GONE);
            BTViewUtils.displayLoading(forgetPwdView, !TextUtils.isEmpty(user.getPhone()));
            phoneNumber = StringUtils.getText(user.getPhone());
            areaCode = StringUtils.getText(user.getAreaCode(), getString(R.string.str_area_code_china));
        } else if (editType == EditAccountInfo.TYPE_MODIFY_NICK_ID) {
            titleBar.setTitleText(getString(R.string.str_editaccountinfo_change)
                    + getString(R.string.str_account_info_nick));
            view2.setVisibility(View.GONE);
            view3.setVisibility(View.GONE);
            view1.setVisibility(View.VISIBLE);
            promptView.setText(R.string.str_editaccountinfo_nick_prompt);
            inputEdit.setHint(R.string.str_editaccountinfo_nick);
            if(user != null){
                String screenName = user.getScreenName();
                // A screen name equal to the str_account_info_nick_null string is not prefilled,
                // so the field starts empty.
                if(StringUtils.noEquals(screenName, getString(R.string.str_account_info_nick_null))){
                    inputEdit.setText(screenName);
                    inputEdit.setSelectAllOnFocus(true);
                    inputEdit.setSelection(screenName.length());
                }
            }
        } else if (editType == TYPE_MODIFY_INVITE_CODE) {
            titleBar.setTitleText(getString(R.string.str_editaccountinfo_invite));
            view2.setVisibility(View.GONE);
            view3.setVisibility(View.GONE);
            view1.setVisibility(View.VISIBLE);
            promptView.setText(R.string.str_editaccountinfo_invite_code);
            inputEdit.setHint(R.string.str_editaccountinfo_invite_code);
        } else if (editType == EditAccountInfo.TYPE_MODIFY_INIT_PWD_ID) {
            titleBar.setTitleText(R.string.str_editaccountinfo_set_pwd);
            view2.setVisibility(View.VISIBLE);
            view3.setVisibility(View.GONE);
            view1.setVisibility(View.GONE);
        }

        // The click listener is set only when the link is visible. The email and phone branches
        // hide it above.
        if (DWViewUtils.isViewVisible(forgetPwdView)) {
            forgetPwdView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the phone and area code stored by the password branches.
                    showForgetDialog(phoneNumber, areaCode);
                    AliAnalytics.logLoginV3("Change_Password", "Click_Forget", null, null);
                }
            });
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Each engine reply is routed to a handler by its message path.
        registerMessageReceiver("/user/profile/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                onProfileUpdated(msg);
            }
        });
        registerMessageReceiver("/user/password/change", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                onPasswordChanged(msg);
            }
        });
        registerMessageReceiver("/baby/relative/add/current_user", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                onRelativeAdded(msg);
            }
        });

        registerMessageReceiver("/identification/phone/cert/code/send", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                hideWaitDialog();
                Bundle bundle = message.getData();
                int reqId = bundle.getInt("requestId", 0);
                // Only the reply to the request sent from showForgetDialog is handled, though the
                // wait dialog is hidden for any reply. On success ValidatePhone opens under
                // CODE_SEND_FOR_CHANGE_PWD. On failure the server's error text is preferred over
                // the code in arg1.
                if (requestId != 0 && reqId == requestId) {
                    if (isMessageOK(message)) {
                        ValidatePhone.open(EditAccountInfo.this, areaCode, phoneNumber, CODE_SEND_FOR_CHANGE_PWD);
                    } else {
                        if (!TextUtils.isEmpty(getErrorInfo(message))) {
                            CommonUI.showError(EditAccountInfo.this, getErrorInfo(message));
                        } else {
                            CommonUI.showError(EditAccountInfo.this, message.arg1);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Asks for confirmation before sending a verification code to the given phone and area code;
     * nothing is shown if the tip string is empty. The returned request id is kept so the
     * code-send receiver can match the reply.
     */
    public void showForgetDialog(final String phone, final String areaCode) {
        String msg = getResources().getString(R.string.str_forget_password_tip);
        String title = getResources().getString(R.string.str_prompt);
        if (!TextUtils.isEmpty(msg)) {
            BTDialog.showCommonDialog(this, title, msg, R.layout.bt_custom_hdialog, true, getString(R.string.str_ok),
                    getString(R.string.str_cancel),
                    new DWDialog.OnDlgClickListener() {
                        @Override
                        public void onPositiveClick() {
                            int state = IIdentification.VALIDATION_PHONE_REGISTER;
                            requestId = BTEngine.singleton().getUserMgr().acquireVertifyCode(
                                    phone, 1, state, 1, areaCode);
                            showWaitDialog();
                        }

                        @Override
                        public void onNegativeClick() {

                        }
                    });
        }
    }

    @Override
    public void showWaitDialog() {
        showBTWaittingDialog(true);
    }

    /**
     * Validates inputEdit for the given type and sets the value on the user from UserDataMgr
     * before sending it with updateProFile. A validation failure shows a tip and sends nothing,
     * and a null user returns silently. The reply reaches onProfileUpdated.
     */
    private void updateProfile(int editType) {
        UserData user = UserDataMgr.getInstance().getUser();
        if (user == null)
            return;
        // 邮箱
        if (editType == EditAccountInfo.TYPE_MODIFY_EMAIL_ID) {
            // The trimmed value is checked for emptiness first, then for format, each with its own
            // tip.
            String email = inputEdit.getText().toString().trim();
            if (TextUtils.isEmpty(email)) {
                CommonUI.showTipInfo(this, R.string.err_email_empty);
                return;
            } else if (!RegexUtils.isValidEmail(email)) {
                CommonUI.showTipInfo(this, R.string.err_email_invaild);
                return;
            }
            user.setEmail(email);
        } else if (editType == EditAccountInfo.TYPE_MODIFY_PHONE_ID) { // 手机
            String phone = inputEdit.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                CommonUI.showTipInfo(this, R.string.err_phone_number_empty);
                return;
            } else if (!RegexUtils.isValidPhoneNum(phone)) {
                CommonUI.showTipInfo(this, R.string.err_phone_number_invaild);
                return;
            }
            user.setPhone(phone);
        } else if (editType == EditAccountInfo.TYPE_MODIFY_NICK_ID) {
            String nick = inputEdit.getText().toString().trim();
            if (TextUtils.isEmpty(nick)) {
                CommonUI.showTipInfo(this, R.string.err_nick_name_empty);
                return;
            }
            user.setScreenName(nick);
        }
        BTEngine.singleton().getUserMgr().updateProFile(user, false, 0);
        showWaitDialog();
    }

    /**
     * Sends the trimmed input as an invite code to add the current user as a relative. An empty
     * code shows the field's hint text as the tip. The reply reaches onRelativeAdded.
     */
    private void submitInviteCode() {
        String invite_code = inputEdit.getText().toString().trim();
        if (TextUtils.isEmpty(invite_code)) {
            CommonUI.showTipInfo(this, R.string.str_editaccountinfo_invite_code);
            return;
        }
        BTEngine.singleton().getBabyMgr().addCurUser(invite_code);
        showWaitDialog();
    }

    /**
     * Checks in order that the new password is non-empty, at least 6 characters after trimming,
     * and equal to the repeat; the first failure shows its tip and stops. Example: "12345" typed
     * in both fields fails the length check. The reply reaches onPasswordChanged.
     */
    private void changePassword() {
        String newPwd = newPwdEdit.getText().toString().trim();
        String repeatPwd = repeatPwdEdit.getText().toString().trim();
        String oldPwd = null;
        if (oldPwdEdit != null) {
            oldPwd = oldPwdEdit.getText().toString().trim();
        }
        if (TextUtils.isEmpty(newPwd)) {
            CommonUI.showTipInfo(this, R.string.str_welcome_psw_hint);
            return;
        }
        if (newPwd.length() < 6) {
            CommonUI.showTipInfo(this, R.string.error_welcome_pdw_short);
            return;
        }
        if (!newPwd.equals(repeatPwd)) {
            CommonUI.showTipInfo(this, R.string.error_welcome_inconsistent_psw);
            return;
        }

        BTEngine.singleton().getUserMgr().changePwd(oldPwd, newPwd);
        showWaitDialog();
    }

    /**
     * On success, returns the edit type so the caller knows which field changed. On failure, shows
     * the error for the code in arg1 and stays open for another try.
     */
    private void onProfileUpdated(Message msg) {
        hideWaitDialog();
        hideKeyboard(inputEdit);
        if (isMessageOK(msg)) {
            Intent it = new Intent();
            it.putExtra("account_edit_type", editType);
            setResult(RESULT_OK, it);
            finish();
        } else {
            CommonUI.showError(this, msg.arg1);
        }
    }

    private void onPasswordChanged(Message msg) {
        hideWaitDialog();
        hideKeyboard(newPwdEdit);
        if (isMessageOK(msg)) {
            Intent it = new Intent();
            it.putExtra("account_edit_type", editType);
            setResult(RESULT_OK, it);
            finish();
        } else {
            // Failures are split by the code in arg1: an incorrect old password gets a fixed tip,
            // 1403 gets a dialog with the server's message, and anything else gets the generic
            // error for the code.
            if (msg.arg1 == ConfigErrorCode.ERR_PASSWORD_INCORRECT) {
                // old password is wrong
                CommonUI.showTipInfo(this, R.string.err_user_invalid_old_pwd);
            } else if (msg.arg1 == 1403) {
                // new password is too weak
                logPasswordWeakEvent("View");
                // The view event is logged when the dialog is shown and the click event on
                // confirm. Confirming clears both new-password fields, focuses the first one, and
                // opens the keyboard in a task posted with a 200 ms delay.
                BTDialog.showPwdNotSafe(this, getErrorInfo(msg), new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        logPasswordWeakEvent("Click");
                        if (newPwdEdit != null) {
                            newPwdEdit.setText("");
                            newPwdEdit.requestFocus();
                        }
                        if (repeatPwdEdit != null) {
                            repeatPwdEdit.setText("");
                        }
                        MyApplication.mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                KeyBoardUtils.showSoftKeyBoard(newPwdEdit);
                            }
                        }, 200);
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
            } else {
                CommonUI.showError(this, msg.arg1);
            }
        }
    }

    /**
     * On success, returns the bid of the baby in the BindRelativeRes reply. On failure, hands the
     * whole message to ConfigCommonUtils.showError.
     */
    private void onRelativeAdded(Message msg) {
        hideWaitDialog();
        hideKeyboard(inputEdit);
        if (isMessageOK(msg)) {
            BindRelativeRes data = (BindRelativeRes) msg.obj;
            BabyData baby = data.getBabyData();
            Intent it = new Intent();
            it.putExtra("bid", baby.getBID());
            setResult(RESULT_OK, it);
            finish();
        } else {
            ConfigCommonUtils.showError(this, msg);
        }
    }

    private void hideKeyboard(EditText editView) {
        KeyBoardUtils.hideSoftKeyBoard(this, editView);
    }

    /**
     * Only a successful return from ValidatePhone closes this screen, and it does so without
     * setting a result; other results are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == CODE_SEND_FOR_CHANGE_PWD) {
            finish();
        }
    }

    /**
     * Logs a weak-password dialog event ("View" when shown, "Click" on confirm) as a Dialog item
     * with id Password_Weak.
     */
    private void logPasswordWeakEvent(String event) {
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("itemType", "Dialog");
        paramMap.put("itemId", "Password_Weak");
        AliAnalytics.logLoginV3(getPageNameWithId(), event, null, paramMap);
    }

    @Override
    public String getPageName() {
        return "Edit_Account_Info";
    }
}
