/*
 * Second step of finishing a relationship: collects the nickname for the relationship picked on
 * the previous page and saves it. initIntent reads the baby nickname, the baby id, the
 * relationship id and the QR data. initViewsV1 shows a prompt that depends on the language, caps
 * input at 10 characters and opens the keyboard shortly after setup. The title-bar button runs
 * submitNickname, then saveRelative, which sends either a QR-scan add request or a relative-update
 * request and stores its id. The receiver for that path handles only the reply carrying that id.
 */
package com.dw.btime.relationship;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dw.btime.CommonUI;
import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.notify.DWNotificationDialog;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.data.LanguageConfig;
import com.dw.btime.dto.baby.InvitationRelative;
import com.dw.btime.dto.baby.Relative;
import com.dw.btime.engine.BTEngine;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.KeyBoardUtils;
import com.dw.uc.mgr.UserDataMgr;

public class FinishRelationshipStep2Activity extends BaseActivity {
    private TitleBarV1 titleBar;
    private EditText nickEdit;
    private long bid = 0;
    private boolean fromQrcode;
    private String qrcode;
    private String babyNickname;
    /**
     * Stays -1 when the extra is missing, and is sent to the server unchanged.
     */
    private int relationship = -1;
    private String nickname;
    private long qrRequestId = 0;
    /**
     * 0 means no update is pending; like qrRequestId, it is reset on the matching reply so a
     * repeated reply is ignored.
     */
    private long updateRequestId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int generateIdLayout() {
        return R.layout.activity_finish_relationship_step2;
    }

    @Override
    public void initIntent(Intent intent) {
        super.initIntent(intent);
        if (intent != null) {
            babyNickname = intent.getStringExtra("baby_nickname");
            bid = intent.getLongExtra("bid", 0);
            relationship = intent.getIntExtra("relationship", -1);
            fromQrcode = intent.getBooleanExtra("from_qrcode", false);
            qrcode = intent.getStringExtra("qrcode");
        }
    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();
        titleBar = findViewById(R.id.title_bar);
        TextView textView = findViewById(R.id.tv_des);
        nickEdit = findViewById(R.id.edit_nick);
        setupTitleBar();
        String des = null;
        // Only the Chinese prompt includes the baby's nickname, and it falls back to the generic
        // baby string when the nickname is empty. Other languages use a fixed prompt.
        if ("lang_zh".equals(LanguageConfig.mCurrentLang)) {
            if (TextUtils.isEmpty(babyNickname)) {
                babyNickname = getResources().getString(R.string.str_baby);
            }
            des = getResources().getString(R.string.str_finish_relationship_des_format, babyNickname);
        } else {
            des = getResources().getString(R.string.str_finish_relationship_des);
        }
        textView.setText(des);
        nickEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Limit the nickname to 10 characters
                if (editable.length() > 10) {
                    // The cursor position and the limit of 10 go to afterBeyondMaxText; its result
                    // replaces the text, the cursor moves to the end, and a tip explains the
                    // limit.
                    String str = ConfigUtils.afterBeyondMaxText(
                            nickEdit.getSelectionStart(), 10, editable.toString());
                    nickEdit.setText(str);
                    nickEdit.setSelection(str.length());
                    ConfigCommonUtils.showTipInfo(FinishRelationshipStep2Activity.this, R.string.str_comment_text_count_limit);
                }
            }
        });

        // The keyboard is shown 120 ms later through the application handler rather than during
        // view setup.
        MyApplication.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyBoardUtils.showSoftKeyBoard(nickEdit);
            }
        }, 120);
    }

    @Override
    public void onRegisterMessageReceiver() {
        // The wait dialog is hidden for any message on this path, before the id check. On success
        // the user goes to the main tab; on failure the server text is shown, or the arg1 code
        // when that text is empty. This page is not finished here.
        registerMessageReceiver("/baby/relative/info/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                hideWaitDialog();
                int requestId = message.getData().getInt("requestId", 0);
                if (updateRequestId != 0 && updateRequestId == requestId) {
                    updateRequestId = 0;
                    if (isMessageOK(message)) {
                        RelationShipUtils.toMainTabFinishRelative(FinishRelationshipStep2Activity.this, bid, fromQrcode);
                        DWNotificationDialog.setFrom(DWNotificationDialog.FROM_COMPLETE_RELATION);
                    } else {
                        if (!TextUtils.isEmpty(getErrorInfo(message))) {
                            CommonUI.showError(FinishRelationshipStep2Activity.this, getErrorInfo(message));
                        } else {
                            CommonUI.showError(FinishRelationshipStep2Activity.this, message.arg1);
                        }
                    }
                }
            }
        });
        // QR-scan reply, matched by id in the same way; on failure only the server error text is
        // shown.
        registerMessageReceiver("/baby/scan/qr/code/add/relative", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                hideWaitDialog();
                int requestId = message.getData().getInt("requestId", 0);
                if (qrRequestId != 0 && qrRequestId == requestId) {
                    qrRequestId = 0;
                    if (isMessageOK(message)) {
                        RelationShipUtils.toMainTabFinishRelative(FinishRelationshipStep2Activity.this, bid, fromQrcode);
                        DWNotificationDialog.setFrom(10);
                    } else {
                        CommonUI.showError(FinishRelationshipStep2Activity.this, getErrorInfo(message));
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        AliAnalytics.logTimeLineV3(getPageNameWithId(), "pageView", null, null);
    }

    private void setupTitleBar() {
        // The back arrow logs a Return event and then goes through onBackPressed, so the keyboard
        // is also hidden.
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                AliAnalytics.logTimeLineV3(getPageNameWithId(), "Return", null, null);
                onBackPressed();
            }
        });
        Button button = titleBar.addRightButton(R.string.select_next_step);
        if (button != null) {
            button.setOnClickListener(DWViewUtils.createInternalClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitNickname();
                }
            }));
        }
    }

    /**
     * The text is not trimmed, so a nickname of only spaces passes the emptiness check and is
     * saved.
     */
    private void submitNickname() {
        nickname = nickEdit.getText().toString();
        if (TextUtils.isEmpty(nickname)) {
            CommonUI.showTipInfo(this, R.string.str_finish_relationship_tip);
        } else {
            AliAnalytics.logTimeLineV3(getPageNameWithId(), "Next", null, null);
            saveRelative();
        }
    }

    /**
     * Uses the relationship id received from the first step together with the typed nickname; the
     * stored request id is what the receivers match against.
     */
    private void saveRelative() {
        showWaitDialog();
        if (fromQrcode) {
            InvitationRelative relative = new InvitationRelative();
            relative.setTitle(nickname);
            relative.setRelationship(relationship);
            relative.setQrCode(qrcode);
            qrRequestId = BTEngine.singleton().getBabyMgr().qrCodeScanAddRelative(relative);
        } else {
            Relative relative = new Relative();
            relative.setBID(bid);
            relative.setRelationship(relationship);
            relative.setTitle(nickname);
            relative.setUID(UserDataMgr.getInstance().getUID());
            updateRequestId = BTEngine.singleton().getBabyMgr().updateRelativeInfo(relative, true, false, true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The keyboard is hidden after the default back handling, and only once nickEdit exists.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (nickEdit != null) {
            KeyBoardUtils.hideSoftKeyBoard(nickEdit);
        }
    }

    @Override
    public String getPageName() {
        return "Nickname_Setting";
    }
}
