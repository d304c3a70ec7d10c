/*
 * Activity that edits one text value of the user's profile, either the screen name (type 0) or the
 * description (type 1), starting from the text passed in the intent. A text watcher cuts input
 * beyond 20 or 60 characters as it is typed. The title bar's right item validates the trimmed
 * text, shows a waiting dialog and sends the text through the user manager's updateProFile. The
 * outcome arrives as a "/user/profile/update" message; on success the handler returns the sent
 * text and the echoed extras through setResult and closes the screen.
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

import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.Utils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.KeyBoardUtils;
import com.dw.uc.dto.UserData;

public class PersonInfoInput extends BaseActivity {
    private EditText input;
    /**
     * Null when the extra is absent; it prefills the field and lets an unchanged save close
     * without a request.
     */
    private String originalValue;
    private String editedValue;
    //0=name  1=whatsup
    private int editType = 0;
    private TextView countText;

    /**
     * When true, a save always sends the screen name with a 20-character limit and update type 0,
     * whatever editType is.
     */
    private boolean fromCommunityFix = false;
    private int communityFixAction = -1;
    private long personId;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        originalValue = getIntent().getStringExtra("last_edit_person_info");
        editType = getIntent().getIntExtra("edit_person_info_type", -1);
        fromCommunityFix = getIntent().getBooleanExtra("from_community_fix_name", false);
        communityFixAction = getIntent().getIntExtra("from_community_fix_action", -1);
        personId = getIntent().getLongExtra("id", 0);
        setContentView(R.layout.person_info_input);
        input = (EditText)findViewById(R.id.person_input);
        countText = (TextView)findViewById(R.id.tv_count);
        TitleBarV1 titleBar = (TitleBarV1)findViewById(R.id.title_bar);
        if (editType == 0) {
            titleBar.setTitleText(getResources().getString(R.string.str_person_info_edit_name));
        } else if (editType == 1) {
            titleBar.setTitleText(getResources().getString(R.string.str_person_info_edit_whatsup));
            input.setLines(5);
        }
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                hideKeyboard(input);
                finish();
            }
        });
        titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
            @Override
            public void onRightItemClick(View v) {
                String value = input.getText().toString().trim();
                // Trimming runs first, so all-space input counts as empty; only the description
                // (type 1) may be saved empty.
                if (TextUtils.isEmpty(value) && editType != 1) {
                    CommonUI.showTipInfo(PersonInfoInput.this, R.string.str_person_info_name_null);
                    return;
                }
                // The comparison is made after trimming, so the original text with added outer
                // spaces closes without a request. A missing original (null) never equals the
                // text, so an empty description with no original is still sent.
                if(TextUtils.equals(originalValue, value)) {
                    hideKeyboard(input);
                    finish();
                    return;
                }
                int type = -1;
                if (fromCommunityFix) {
                    // On the community fix path only the screen name is set, and the last argument
                    // to updateProFile is 0 instead of the type code used below.
                    if (value.length() > 20) {
                        CommonUI.showTipInfo(PersonInfoInput.this, R.string.str_person_info_too_long);
                        return;
                    }
                    UserData userData = new UserData();
                    userData.setUID(BTEngine.singleton().getUserMgr().getUID());
                    userData.setScreenName(value);
                    showBTWaittingDialog();
                    BTEngine.singleton().getUserMgr().updateProFile(userData, false, 0);
                } else {
                    // These length limits match the watcher, 20 for a name and 60 for a
                    // description; for example, a 21-character name is rejected here.
                    int size = value.length();
                    if (editType == 0) {
                        if (size > 20) {
                            CommonUI.showTipInfo(PersonInfoInput.this, R.string.str_person_info_too_long);
                            return;
                        }
                    } else if (editType == 1) {
                        if (size > 60) {
                            CommonUI.showTipInfo(PersonInfoInput.this, R.string.str_person_info_too_long);
                            return;
                        }
                    }
                    UserData userData = new UserData();
                    userData.setUID(BTEngine.singleton().getUserMgr().getUID());
                    // The update type sent is 1 for a name and 5 for a description; any other edit
                    // type sends only the UID with type -1.
                    if (editType == 0) {
                        userData.setScreenName(value);
                        type = 1;
                    } else if (editType == 1) {
                        userData.setDes(value);
                        type = 5;
                    }
                    showBTWaittingDialog();
                    BTEngine.singleton().getUserMgr().updateProFile(userData, false, type);
                }
                // The value is stored after the request so the success handler returns it; the
                // keyboard is hidden, but the screen stays open until the reply.
                editedValue = value;
                hideKeyboard(input);
            }
        });
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Past the limit, the text is replaced by Utils.afterBeyondMaxText, which is given
                // the cursor position and the limit, and the cursor moves to the end. That setText
                // fires this watcher again, and for a description that second pass updates the
                // count.
                if (editType == 1) {
                    if (s.length() > 60) {
                        String text = Utils.afterBeyondMaxText(input.getSelectionStart(), 60, s.toString());
                        input.setText(text);
                        input.setSelection(text.length());
                        CommonUI.showTipInfo(PersonInfoInput.this, R.string.str_person_info_too_long);
                    } else
                        countText.setText(getResources().getString(R.string.str_feedback_word_num, s.length(), 60));
                } else if (editType == 0) {
                    // Names get the same cutting but no counter, since the counter is hidden for
                    // type 0.
                    if (s.length() > 20) {
                        String text = Utils.afterBeyondMaxText(input.getSelectionStart(), 20, s.toString());
                        input.setText(text);
                        input.setSelection(text.length());
                        CommonUI.showTipInfo(PersonInfoInput.this, R.string.str_person_info_too_long);
                    }
                }
            }
        });
        // The prefill runs after the watcher is attached, so a description's counter shows its
        // starting length and an over-long original is cut at once. With no original, the counter
        // keeps its layout text.
        if (!TextUtils.isEmpty(originalValue)) {
            input.setText(originalValue);
            input.setSelection(originalValue.length());
        }
        TextView tip = (TextView) findViewById(R.id.person_tip);
        if (editType == 0) {
            // The name tip shows its 20 limit; for a description the tip is hidden and the live
            // counter takes its place.
            tip.setText(getResources().getString(R.string.str_person_info_edit_name_tip, 20));
            tip.setVisibility(View.VISIBLE);
            countText.setVisibility(View.GONE);
        } else if (editType == 1) {
            tip.setText(getResources().getString(R.string.str_person_info_edit_sign_tip, 60));
            tip.setVisibility(View.GONE);
            countText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void hideKeyboard(EditText view) {
        KeyBoardUtils.hideSoftKeyBoard(this, view);
    }
    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
		registerMessageReceiver("/user/profile/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    hideKeyboard(input);
                    CommonUI.showTipInfo(PersonInfoInput.this, R.string.str_add_relationship_update_succeed);
                    Intent intent=new Intent();
                    // The result repeats the edit type, community fix action and id from the
                    // intent, so the caller can tell which value changed.
                    intent.putExtra("last_edit_person_info",editedValue);
                    intent.putExtra("edit_person_info_type", editType);
                    intent.putExtra("from_community_fix_action", communityFixAction);
                    intent.putExtra("id", personId);
                    setResult(RESULT_OK,intent);
                    finish();
                } else {
                    // Network errors are shown by their code; other failures use the message's
                    // error info.
                    if(BTNetWorkUtils.isNetworkError(msg.arg1)){
                        CommonUI.showError(PersonInfoInput.this, msg.arg1);
                    }else{
                        CommonUI.showError(PersonInfoInput.this, getErrorInfo(msg));
                    }
                }
            }
        });
    }
    @Override
    public String getPageName() {
        return "Person_Info_Input";
    }
}
