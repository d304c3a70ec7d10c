/*
 * Lets the user type or paste an invite code and join either a baby's relatives or a class,
 * depending on the from_lit_class extra. A verify click must pass the empty check and two rate
 * limits; verifyInviteCode then shows a wait dialog and sends the code through the baby or class
 * manager. The matching receiver handles the reply: on success it returns the baby or class id to
 * the caller with RESULT_OK, and on failure it counts the attempt in failCount. On open, a code
 * found on the clipboard is offered in a paste bubble, which any later text change hides.
 */
package com.dw.btime;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dw.baby.dto.BabyData;
import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.utils.RegexUtils;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.ConfigErrorCode;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.baby.BindRelativeRes;
import com.dw.btime.dto.litclass.BindParentRes;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.KeyBoardUtils;

public class AcceptInvite extends BaseActivity {

    private EditText inviteEditText;
    private long babyId;
    private View verifyButton;
    private boolean fromLitClass;
    /**
     * Counts failures in this activity instance only; it restarts at 0 each time the screen opens,
     * unlike the saved last verify time.
     */
    private int failCount = 0;
    private LinearLayout copyTipLayout;
    private TextView copyButton;
    private TextView inviteCodeText;
    private boolean fromLogin = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromLitClass = getIntent().getBooleanExtra("from_lit_class", false);
        fromLogin = getIntent().getBooleanExtra("from_login", false);
        final String initInviteCode = getIntent().getStringExtra("baby_invite_code");
        setContentView(R.layout.verify_invite);
        copyTipLayout = findViewById(R.id.ll_copy_tip);
        copyButton = findViewById(R.id.tv_copy);
        inviteCodeText = findViewById(R.id.tv_invite_code);
        inviteEditText =findViewById(R.id.et_invite_code);
        // Needs copyTipLayout, copyButton and inviteCodeText found first, since it fills or hides
        // them.
        checkClipboardInviteCode();
        TitleBarV1 title = (TitleBarV1) findViewById(R.id.title_bar);
        title.setTitleText(R.string.str_verify_invite_title);
        title.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                hideKeyboard(inviteEditText);
                finish();
            }
        });
        verifyButton = findViewById(R.id.btn_verify);
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String inviteCode = null;
                if(inviteEditText != null && inviteEditText.getText() != null)
                    inviteCode = inviteEditText.getText().toString().trim();
                if(TextUtils.isEmpty(inviteCode)){
                    CommonUI.showTipInfo(AcceptInvite.this, R.string.str_editaccountinfo_invite_code);
                    return;
                }
                long time = System.currentTimeMillis();
                // The saved last verify time blocks every attempt for one hour, also across new
                // openings of this screen; the tip text is formatted with 6.
                if(time - BTEngine.singleton().getSpMgr().getLastVerifyTime() < 60 * 60 * 1000) {
                    CommonUI.showTipInfo(AcceptInvite.this, getResources().getString(R.string.str_babylist_invite_often, 6));
                    return;
                }

                // After 6 failed replies, the next click saves the current time and is refused,
                // which starts the one-hour block above; for example, a seventh click at time T
                // blocks clicks until T plus 60 minutes.
                if(failCount >= 6){
                    BTEngine.singleton().getSpMgr().setLastVerifyTime(time);
                    CommonUI.showTipInfo(AcceptInvite.this, getResources().getString(R.string.str_babylist_invite_often, 6), Toast.LENGTH_LONG);
                    return;
                }

               verifyInviteCode(inviteCode, fromLogin);

            }
        });
        // Any change to the field, typed or pasted, hides the clipboard bubble.
        inviteEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                hideCopyTip();
            }
        });

        // Runs after the watcher is attached, so a code passed in the extra also hides the
        // clipboard bubble.
        if (!TextUtils.isEmpty(initInviteCode)) {
            inviteEditText.setText(initInviteCode);
            inviteEditText.setSelection(initInviteCode.length());
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/baby/relative/add/current_user", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                handleRelativeResult(msg);
            }
        });
        registerMessageReceiver("/litclass/parent/add/with/invitecode", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                handleParentResult(msg);
            }
        });
    }

    /**
     * Shows the wait dialog first; the reply reaches a receiver from onRegisterMessageReceiver,
     * which hides the dialog.
     */
    private void verifyInviteCode(String inviteCode, final boolean _fromLogin){
        showWaitDialog();
        if (fromLitClass) {
            // Class invites go to the class manager and reply on the class parent path; baby
            // invites go to the baby manager and reply on the relative path.
            BTEngine.singleton().getLitClassMgr().acceptInviteCode(inviteCode);
        } else {
            //未登录的情况
            if (_fromLogin) {

            } else {
                BTEngine.singleton().getBabyMgr().addCurUser(inviteCode);
            }
        }
    }
    private void handleRelativeResult(Message msg){
        hideWaitDialog();
        hideKeyboard(inviteEditText);
        // Success needs a body with a baby that has a BID; otherwise a failure tip is shown
        // without adding to failCount.
        if(isMessageOK(msg)){
            BindRelativeRes data = (BindRelativeRes) msg.obj;
            boolean newBaby = msg.getData().getBoolean("invite_is_new_baby");
            if(data != null){
                BabyData baby = data.getBabyData();
                if(baby != null && baby.getBID() != null){
                    babyId = baby.getBID();

                    Intent intent = new Intent();
                    intent.putExtra("bid", babyId);
                    if (data.getRelative() != null && data.getRelative().getRelationship() != null) {
                        int relationship = data.getRelative().getRelationship();
                        // The pregnancy flag is set only when ConfigUtils maps the relationship to
                        // code 0 or 1 and the baby is in pregnancy state.
                        if ((ConfigUtils.getRelaCode(relationship) == 0 || ConfigUtils.getRelaCode(relationship) == 1)
                                && BabyDataUtils.isPregnancy(baby))
                            intent.putExtra("is_accept_invite_to_pgnt", true);
                    }
                    intent.putExtra("invite_is_new_baby", newBaby);
                    intent.putExtra("is_accept_invite", true);
                    // The result is set before finish so the caller receives bid, the new-baby
                    // flag and is_accept_invite; the tip is shown after finish using this activity
                    // as context.
                    setResult(RESULT_OK, intent);
                    finish();
                    CommonUI.showTipInfo(this, R.string.str_verify_successfully);
                }else{
                    CommonUI.showTipInfo(this, R.string.str_verify_failed);
                }
            }else{
                CommonUI.showTipInfo(this, R.string.str_verify_failed);
            }
        }else{
            // Every error reply counts toward the six-failure limit; an existing relationship gets
            // a dialog instead of an error message.
            failCount ++;
            if(msg.arg1 == ConfigErrorCode.ERR_RELATIONSHIP_EXISTED){
                showAlreadyBoundDialog();
            } else {
                ConfigCommonUtils.showError(this, msg);
            }
        }

    }

    private void handleParentResult(Message msg){
        hideWaitDialog();
        hideKeyboard(inviteEditText);
        if(isMessageOK(msg)){
            BindParentRes data = (BindParentRes) msg.obj;
            if(data != null){
                LitClass classData = data.getLitClass();
                // Success needs a class with a cid; the result also sends fromLitClass back to the
                // caller.
                if(classData != null && classData.getCid() != null){
                    long cid = classData.getCid();
                    Intent ret = new Intent();
                    ret.putExtra("lit_class_id", cid);
                    ret.putExtra("from_lit_class", fromLitClass);
                    ret.putExtra("is_accept_invite", true);
                    setResult(RESULT_OK, ret);
                    finish();
                    CommonUI.showTipInfo(this, R.string.str_verify_successfully);
                }else{
                    CommonUI.showTipInfo(this, R.string.str_verify_failed);
                }
            }else{
                CommonUI.showTipInfo(this, R.string.str_verify_failed);
            }
        }else{
            failCount ++;
            // Errors split three ways: an existing relationship opens the dialog, network errors
            // are shown by code, and others are shown with the text from getErrorInfo.
            if(msg.arg1 == ConfigErrorCode.ERR_RELATIONSHIP_EXISTED){
                showAlreadyBoundDialog();
            } else if(BTNetWorkUtils.isNetworkError(msg.arg1)) {
                CommonUI.showError(this, msg.arg1);
            }else{
                CommonUI.showError(this, getErrorInfo(msg));
            }
        }
    }

    private void showAlreadyBoundDialog(){
        // Confirming closes the keyboard and leaves the screen; the negative handler does nothing.
        BTDialog.showCommonDialog(this, R.string.str_prompt, R.string.err_baby_relative_binded, R.layout.bt_custom_hdialog, true, R.string.str_confirm, 0, new DWDialog.OnDlgClickListener() {
            @Override
            public void onPositiveClick() {
                hideKeyboard(inviteEditText);
                finish();
            }

            @Override
            public void onNegativeClick() {

            }
        });
    }

    private void hideCopyTip(){
        BTViewUtils.setViewGone(copyTipLayout);
    }

    private void hideKeyboard(EditText inviteEditText) {
        KeyBoardUtils.hideSoftKeyBoard(this, inviteEditText);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private String getClipboardInviteCode() {
        String clipboardStr = null;
        // Only the first clip item is read; any exception from the clipboard is printed and leaves
        // the text null.
        try {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            if (clipboard != null) {
                ClipData clip = clipboard.getPrimaryClip();
                if (clip != null) {
                    ClipData.Item data = clip.getItemAt(0);
                    if (data.getText() != null) {
                        clipboardStr = data.getText().toString();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The text is returned only when RegexUtils.isInvalidInviteCode returns true for it;
        // otherwise null is returned, which hides the bubble.
        if (RegexUtils.isInvalidInviteCode(clipboardStr)) {
            return clipboardStr;
        }
        return null;
    }

    // Offers to paste an invite code found on the clipboard, once per distinct code
    private void checkClipboardInviteCode() {
        final String inviteCode = getClipboardInviteCode();
        // The saved code is replaced whenever it differs, even by null when the clipboard has no
        // usable code, so a code that is copied, cleared and copied again is offered again.
        String lastCopyInviteCode = BTEngine.singleton().getSpMgr().getLastCopyInviteCode();
        // For example, ABC on the clipboard is offered on first open and saved; opening again with
        // ABC still copied finds the same saved code and hides the bubble.
        boolean isSameCode = !TextUtils.isEmpty(lastCopyInviteCode) && TextUtils.equals(inviteCode, lastCopyInviteCode);
        if (!isSameCode) {
            BTEngine.singleton().getSpMgr().setLastCopyInviteCode(inviteCode);
        }
        if (TextUtils.isEmpty(inviteCode) || isSameCode) {
            hideCopyTip();
        } else {
            AliAnalytics.logActivityV3(getPageNameWithId(), "View_Bubble", null, null);
            inviteCodeText.setText(String.format(getString(R.string.str_invite_code_txt),
                    inviteCode));
            copyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (inviteEditText != null) {
                        // Puts the cursor at the end of the pasted code; the text change also
                        // makes the watcher hide the bubble.
                        inviteEditText.setText(inviteCode);
                        inviteEditText.setSelection(inviteCode.length());
                    }
                    hideCopyTip();
                    AliAnalytics.logActivityV3(getPageNameWithId(), "Click_Paste", null, null);
                }
            });
        }
    }

    @Override
    public String getPageName() {
        return "Invite_Code";
    }

}
