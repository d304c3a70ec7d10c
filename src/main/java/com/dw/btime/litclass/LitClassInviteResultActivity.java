/*
 * Screen shown after a teacher has been chosen by phone number: it shows a notice with the class
 * name and phone, and offers to send the invitation by WeChat or SMS. Both actions read the
 * class's type-3 invite template from the engine's LitClassMgr. The WeChat button parses the
 * template's WeChat JSON into a title, description and link for the share helper. The SMS button
 * asks for confirmation and then sends the template's SMS description to that one phone. The send
 * result arrives as a "/litclass/invite/sms/send" message, which closes the wait dialog and either
 * disables the SMS button or shows the error.
 */
package com.dw.btime.litclass;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.dto.litclass.InviteTempRes;
import com.dw.btime.dto.litclass.LitClassInviteSMSData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.share.helper.TimelineShareHelper;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.core.utils.BTMessageLooper;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 邀请老师（微信分享、短信）
 */
public class LitClassInviteResultActivity extends BTListBaseActivity {
    /**
     * Both are assigned in initViews; smsTipText switches to the already-sent notice after a
     * successful send.
     */
    private MonitorTextView noticeText, smsTipText;
    private long litClassId;
    /**
     * Both come from intent extras and may be null; they fill the notice text and the confirmation
     * dialog.
     */
    private String className, phone;
    private View smsButton;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        litClassId = getIntent().getLongExtra("lit_class_id", 0);
        phone = getIntent().getStringExtra("lit_class_phone");
        className = getIntent().getStringExtra("lit_class_name");
        setContentView(R.layout.lit_class_invite_result);
        // This must come before the next line, because noticeText is only assigned inside
        // initViews.
        initViews();
        // The format string takes the class name first and the phone second.
        noticeText.setText(getResources().getString(R.string.str_lit_class_invite_result_notice_format, className, phone));
    }

    private void initViews() {
        TitleBarV1 titleBar = findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.str_lit_class_invite_teacher);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                goBack();
            }
        });
        noticeText = findViewById(R.id.notice_tv);
        // 微信按钮
        findViewById(R.id.btn_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToWechat();
            }
        });
        // Kept as a field so the send-result listener can disable it.
        smsButton = findViewById(R.id.btn_sms);
        // 短信按钮
        smsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSmsSendDialog();
            }
        });

        smsTipText = findViewById(R.id.sms_tv);
    }

    private void showSmsSendDialog() {
        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
        InviteTempRes inviteTemp = litClassMgr.getInviteTemp(litClassId, 3);
        // Without a type-3 template no dialog appears; getSmsContent reads the template again when
        // the user confirms.
        if (inviteTemp == null) return;
        BTDialog.showCommonDialog(this, getResources().getString(R.string.str_prompt),
                getResources().getString(R.string.str_lit_sms_send_dlg_tip, phone),
                R.layout.bt_custom_hdialog, true,
                getResources().getString(R.string.str_confirm),
                getResources().getString(R.string.str_cancel),
                new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        // Confirming starts the send; cancelling does nothing.
                        sendSms();
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    private void sendSms() {
        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
        String content = getSmsContent();
        // An empty or missing description means nothing is sent and no wait dialog is shown.
        if (!TextUtils.isEmpty(content)) {
            LitClassInviteSMSData data = new LitClassInviteSMSData();
            List<String> phones = new ArrayList<>();
            // The list holds only the one phone passed in, and type 3 matches the template type
            // the content was read from.
            phones.add(phone);

            data.setType(3);
            data.setContent(content);
            data.setPhones(phones);
            data.setCid(litClassId);
            // The wait dialog stays up until the send-result message arrives and hides it.
            showBTWaittingDialog();
            litClassMgr.requestSendSms(data);
        }
    }

    private String getSmsContent(){
        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
        InviteTempRes inviteTemp = litClassMgr.getInviteTemp(litClassId, 3);
        if (inviteTemp == null) return null;

        // Only the description field of the SMS JSON is used; a parse failure, a missing key or an
        // empty string gives null.
        String content = inviteTemp.getMmsLitClassContent();
        String desc = null;
        if (!TextUtils.isEmpty(content)) {
            Type type = new TypeToken<HashMap<String, String>>() {
            }.getType();
            HashMap<String, String> map = null;
            try {
                map = GsonUtil.createGson().fromJson(content, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (map != null) {
                desc = map.get("description");
            }
        }
        return desc;
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/litclass/invite/sms/send", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Every result, good or bad, first hides the wait dialog shown in sendSms.
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    if(smsButton != null){
                        // After a successful send the button is disabled and restyled, so the SMS
                        // cannot be sent again from this screen.
                        smsButton.setEnabled(false);
                        smsButton.setBackgroundResource(R.drawable.bg_send_invite_sms_unenabled);
                    }
                    if(smsTipText != null){
                        smsTipText.setText(R.string.str_noticed_invite_by_sms);
                    }
                }else {
                    // Network failures show the generic error for the code in arg1; other failures
                    // show the text getErrorInfo takes from the message.
                    if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                        CommonUI.showError(LitClassInviteResultActivity.this, msg.arg1);
                    } else {
                        CommonUI.showTipInfo(LitClassInviteResultActivity.this, getErrorInfo(msg));
                    }
                }
            }
        });
    }
    private void goBack(){
        finish();
    }

    private void shareToWechat(){
        String[] contents = getWechatShareContent();
        // The avatar path here is built from the class id, and the share passes 0 as the student
        // id.
        String iconPath = Utils.getAvatarPath(litClassId, (int) getResources().getDimension(R.dimen.list_headicon_width),
                (int) getResources().getDimension(R.dimen.list_headicon_height));
        // Nothing is shared when the template is missing or any of the title, description and url
        // is empty.
        if (contents != null) {
            TimelineShareHelper.sendInviteWebPageMessage(this, contents[0], contents[1],
                    iconPath, contents[2], 0);
        }
    }

    private String[] getWechatShareContent(){
        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
        InviteTempRes inviteTemp = litClassMgr.getInviteTemp(litClassId, 3);
        if (inviteTemp == null) return null;
        String[] contents = null;
        String weixinStr = inviteTemp.getWeixinLitClassContent();
        String title = null;
        String desc = null;
        String url = null;
        if (!TextUtils.isEmpty(weixinStr)) {
            // Parsing follows parseWeixinContents on the invite screen but always reads template
            // type 3; malformed JSON is logged and leads to a null result.
            Type type = new TypeToken<HashMap<String, String>>() {
            }.getType();
            HashMap<String, String> map = null;
            try {
                map = GsonUtil.createGson().fromJson(weixinStr, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (map != null) {
                title = map.get("title");
                desc = map.get("description");
                url = map.get("webpageUrl");
            }
        }
        // All three values must be non-empty, or the method returns null and the WeChat button
        // does nothing.
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(desc)
                && !TextUtils.isEmpty(url)) {
            contents = new String[]{title, desc, url};
        }
        return contents;
    }

    @Override
    public void handleMsg(Message msg) {
    }
}
