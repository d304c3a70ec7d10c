/*
 * After a QR code scan, collects the user's relationship to the baby and a display title, then
 * submits them together with the scanned code. actionStart packs the code, invite type, baby id
 * and nick name into extras, which initIntent reads back. The relationship and title come back
 * from two picker screens through onActivityResult, which may also fill in a default title.
 * submitRelative validates the input, shows a wait dialog and stores the request id from the baby
 * manager. The message receiver matches that id, then either opens the invite card and closes or
 * shows the error.
 */
package com.dw.btime.baby;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dw.btime.CommonUI;
import com.dw.btime.RelativeCodeList;
import com.dw.btime.RelativeInfoNickInput;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.notify.DWNotificationDialog;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.baby.InvitationRelative;
import com.dw.btime.dto.baby.InvitationRelativeRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.QrCodeInviteUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.uc.dto.UserData;

import java.util.HashMap;

/**
 * 二维码扫码完成的亲情申请ui
 */

public class CompleteRelationshipActivity extends BTListBaseActivity {
    /**
     * -1 means no relationship chosen yet. A custom relationship (the picker returned no valid id)
     * is stored as 1000.
     */
    private int relationshipId = -1;
    /**
     * True only when 1000 came from a custom entry, so submitRelative sends the typed relationship
     * text as rsName.
     */
    private boolean isCustomRelation = false;
    /**
     * 0 means no request in flight. While it is nonzero, attention clicks do not submit, and
     * responses with any other id are ignored.
     */
    private long pendingRequestId = 0;
    /**
     * Whether infoValueText holds a real title rather than its placeholder; when false,
     * submitRelative treats the title as empty.
     */
    private boolean nickEdited = false;
    /**
     * Set once the user types a nick, after which later relationship picks no longer overwrite the
     * title.
     */
    private boolean nickInputted = false;
    private TextView infoValueText;
    private TextView relationshipText;
    private Button attentionButton;
    private String qrCode;
    /**
     * Stays -1 when the extra is missing; it is copied onto the server response before the invite
     * intent is built.
     */
    private int inviteType = -1;
    private long babyId;
    private String nickName;
    public static void actionStart(Context context, String qrCode, int type, long babyId, String nickName) {
        Intent intent = new Intent(context, CompleteRelationshipActivity.class);
        intent.putExtra("extra_qrcode", qrCode);
        intent.putExtra("extra_type", type);
        intent.putExtra("extra_bid", babyId);
        intent.putExtra("extra_nick_name", nickName);
        context.startActivity(intent);
    }

    @Override
    public int generateIdLayout() {
        return com.dw.btime.R.layout.activity_complete_relative;
    }

    @Override
    public String getPageName() {
        return "Finish_RelationShip_New";
    }

    @Override
    public void initIntent(Intent data){
        super.initIntent(data);
        qrCode = data.getStringExtra("extra_qrcode");
        inviteType = data.getIntExtra("extra_type", -1);
        // Defaults to -1 when absent; in this class it is used only as the analytics click
        // parameter.
        babyId = data.getLongExtra("extra_bid", -1);
        nickName = data.getStringExtra("extra_nick_name");
    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();
        TitleBarV1 titleBar = (TitleBarV1)findViewById(R.id.title_bar);
        infoValueText = findViewById(com.dw.btime.R.id.tv_relationship_info_value);
        relationshipText = findViewById(com.dw.btime.R.id.tv_relationship_guanxi);
        attentionButton = findViewById(com.dw.btime.R.id.btn_complete_attention);

        titleBar.setTitleText(com.dw.btime.R.string.str_finish_relationship_rela);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                exitPage();
            }
        });
        infoValueText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CompleteRelationshipActivity.this, RelativeInfoNickInput.class);
                String nick = infoValueText.getText().toString().trim();
                // The current text is passed as the input screen's starting title only when it is
                // a real title, not the placeholder.
                if (nickEdited) {
                    intent.putExtra("title", nick);
                }
                startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_RELA_NICK_INPUT);
            }
        });
        // Starts in the assist color as a placeholder until a title is set.
        infoValueText.setTextColor(getResources().getColor(R.color.text_assist));

        relationshipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CompleteRelationshipActivity.this, RelativeCodeList.class);
                startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_RELATIVE_CODE_LIST);
            }
        });
        MonitorTextView textView = findViewById(com.dw.btime.R.id.tv_relationship);
        // The header includes the nick name when one was passed in.
        textView.setText(!TextUtils.isEmpty(nickName)
                ? getString(com.dw.btime.R.string.str_add_relationship_title_4, nickName)
                : getString(com.dw.btime.R.string.str_add_relationship_title_1));
        updateRelationshipColor();
        attentionButton.setOnClickListener(BTViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String,String> params = new HashMap<>();
                params.put("bid", String.valueOf(babyId));
                params.put("Type","Finish_Follow");
                AliAnalytics.logTimeLineV3(getPageNameWithId(),"Click", null, params);
                // The click is always logged, but a second submission is blocked while the first
                // request is pending.
                if (CompleteRelationshipActivity.this.pendingRequestId == 0){
                    submitRelative();
                }
            }
        }));
    }

    private void updateRelationshipColor() {
        if (relationshipText != null) {
            // The unset value -1 shows the assist color; any chosen id, including 1000, shows the
            // normal color.
            if (relationshipId < 0) {
                relationshipText.setTextColor(getResources().getColor(R.color.text_assist));
            } else {
                relationshipText.setTextColor(getResources().getColor(R.color.text_normal));
            }
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        this.registerMessageReceiver("/baby/scan/qr/code/add/relative", new BTMessageLooper.OnMessageListener(){
            @Override
            public void onMessage(Message msg) {
                // The dialog is hidden for every message on this path, even one for another
                // request.
                hideWaitDialog();
                int requestId = msg.getData().getInt("requestId", 0);
                if (pendingRequestId != 0 && pendingRequestId == requestId){
                    pendingRequestId = 0;
                    if (isMessageOK(msg)){
                        InvitationRelativeRes res = (InvitationRelativeRes) msg.obj;
                        showQrCodeInvite(res);
                        // The page closes after a success even if the response was null and no
                        // card was opened.
                        finish();
                    }else {
                        CommonUI.showError(CompleteRelationshipActivity.this, getErrorInfo(msg));
                    }
                }
            }
        });
    }

    /**
     * success,显示申请成功的邀请卡片
     */
    private void showQrCodeInvite(InvitationRelativeRes inviteRelativeRes ){
        if (inviteRelativeRes == null){
            return;
        }
        // The response carries the invite type the page was launched with.
        inviteRelativeRes.setType(inviteType);
        Intent intent = QrCodeInviteUtils.generateQrCodeIntent(this, inviteRelativeRes);
        if (intent != null){
            DWNotificationDialog.setFrom(DWNotificationDialog.FROM_COMPLETE_RELATION);
            startActivity(intent);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back key release finishes the page just like the title bar's left item; a pending
        // request is not cancelled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitPage();
        }
        return false;
    }

    @Override
    public void showWaitDialog() {
        showBTWaittingDialog(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers leave every field unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == CommonUI.REQUEST_CODE_TO_RELATIVE_CODE_LIST) {
            if (data != null) {
                String relationship = data.getStringExtra("select_relative_code");
                relationshipId = data.getIntExtra("result_data_relation_ship_id", -1);
                // Example: the picker returns no id, so the default -1 arrives, and the page
                // records a custom relationship as 1000 with isCustomRelation true.
                if (relationshipId < 0) {
                    isCustomRelation = true;
                    relationshipId = 1000;
                } else {
                    isCustomRelation = false;
                }
                relationshipText.setText(relationship);

                // A default title is filled only before the user has typed one. Relationships for
                // which ConfigUtils.isOlder is true take the relationship text. Others take the
                // account screen name, unless it is empty or equals the nick-null placeholder
                // string.
                if (!nickInputted) {
                    if (ConfigUtils.isOlder(relationshipId)) {
                        infoValueText.setText(relationship);
                        infoValueText.setTextColor(getResources().getColor(R.color.text_normal));
                        nickEdited = true;
                    }else{
                        UserData ud = BTEngine.singleton().getUserMgr().getUserData();
                        if (ud != null && !TextUtils.isEmpty(ud.getScreenName())) {
                            if (!getString(com.dw.btime.R.string.str_account_info_nick_null)
                                    .equals(ud.getScreenName())) {
                                infoValueText.setText(ud.getScreenName());
                                infoValueText.setTextColor(getResources().getColor(R.color.text_normal));
                                nickEdited = true;
                            }
                        }

                    }
                }
                updateRelationshipColor();
            }
        } else if (requestCode == CommonUI.REQUEST_CODE_TO_RELA_NICK_INPUT){
            if (data != null) {
                String nick = data.getStringExtra("title");
                // An empty result leaves the title and both flags as they were.
                if (!TextUtils.isEmpty(nick)) {
                    nickInputted = true;
                    nickEdited = true;
                    infoValueText.setText(nick);
                    infoValueText.setTextColor(getResources().getColor(R.color.text_normal));
                }
            }
        }
    }

    private void exitPage() {
        finish();
    }

    private void submitRelative() {
        String title = infoValueText.getText().toString().trim();
        // Without nickEdited the text is the placeholder, so it is discarded.
        if (!nickEdited){
            title = "";
        }
        // The relationship is validated before the title, so a missing relationship is reported
        // first.
        if (relationshipId < 0) {
            CommonUI.showTipInfo(this, com.dw.btime.R.string.error_babyinfo_no_relationship);
            return;
        }
        // An empty title is accepted only for isOlder relationships, which get the title
        // ConfigUtils derives from the id; others show an error.
        if ("".equals(title)) {
            if (!ConfigUtils.isOlder(this.relationshipId)) {
                CommonUI.showTipInfo(this, com.dw.btime.R.string.error_add_relationship_nick);
                return;
            }else{
                title = ConfigUtils.getTitleByRelationship(this.relationshipId);
            }
        }

        showWaitDialog();
        InvitationRelative invitationRelative = new InvitationRelative();
        invitationRelative.setTitle(title);
        invitationRelative.setRelationship(relationshipId);
        // rsName is set only for id 1000: the typed relationship text for a custom entry, or null
        // when the picker itself returned 1000.
        if (relationshipId == 1000) {
            if (isCustomRelation) {
                invitationRelative.setRsName(relationshipText.getText().toString());
            }else{
                invitationRelative.setRsName(null);
            }
        }
        invitationRelative.setQrCode(qrCode);
        // The returned id is what the message receiver matches against. The wait dialog is already
        // showing, and the receiver's reply hides it.
        pendingRequestId = BTEngine.singleton().getBabyMgr().qrCodeScanAddRelative(invitationRelative);
    }

}
