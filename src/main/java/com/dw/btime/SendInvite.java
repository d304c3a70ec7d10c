/*
 * Shows a baby's invite code and lets the user send it as an SMS or as a WeChat web-page share.
 * onCreate resolves the baby, asks the engine for invite templates and for the code, and shows a
 * loading view; the code arrives later through the message receiver, which accepts only the reply
 * whose request id matches the stored one. Intent flags and whether the baby is a pregnancy record
 * pick the title and explanation texts, and they set parentRole, which later selects the matching
 * stored template. Sending needs the code to have arrived. The content comes from a template or
 * from built-in fallbacks, and each send is then reported to the baby manager.
 */
package com.dw.btime;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.dialog.IListDialogConst;
import com.dw.btime.base_library.dialog.ListDialogConfig;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.AutoResizeTextView;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.baby.InviteContentInfo;
import com.dw.btime.dto.commons.StringRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.share.helper.TimelineShareHelper;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.ClipboardUtils;
import com.dw.core.utils.ToastUtils;
import com.dw.encrypt.jni.Policy;

import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;

public class SendInvite extends BaseActivity{
    /**
     * Set in onCreate. The activity finishes before any other setup if it is null, so later
     * methods dereference it without checks.
     */
    private BabyData baby = null;
    /**
     * Stays -1 unless a title branch picks dad or mom. findInviteContent then falls through to
     * content type 2, 4, 8 or 5, depending on the relationship and pregnancy state.
     */
    private int parentRole =-1;// 0 mama 1,dada
    /**
     * Id of the pending invite-code request, with 0 meaning none. The receiver ignores replies
     * with any other id and resets this to 0 after handling one.
     */
    private int inviteRequestId = 0;
    /**
     * Empty until a successful reply arrives. sendInvite refuses to send while it is empty, and
     * the copy dialog copies whatever value it holds when clicked.
     */
    private String inviteCode="";
    private AutoResizeTextView inviteCodeView;
    private TextView inviteTipView;
    private View weixinButton;
    private View emptyView;
    private View reloadButton;
    private View progressView;
    /**
     * Regex patterns with escaped brackets, used with replaceAll, so the literal bracketed
     * placeholders in the SMS template are matched.
     */
    public static final String REPLACE_BABY_CODE = "\\[babyinvitecode\\]";
    public static final String REPLACE_BABY_NAME = "\\[babyname\\]";
    /**
     * Builds a launch intent with is_new_baby set, so onCreate takes the dad/mom title branch.
     * Exactly one of the dad or mom flags is added, and a false isInviteDad yields the mom title
     * with parentRole 0.
     */
    public static Intent getIntent(Context context, boolean isInviteDad, long bid) {
        Intent intent = new Intent(context, SendInvite.class);
        intent.putExtra("is_new_baby", true);
        intent.putExtra("bid", bid);
        if (isInviteDad)
            intent.putExtra("is_invite_dad", true);
        else
            intent.putExtra("is_invite_mom", true);
        return intent;
    }
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        final long bid = intent.getLongExtra("bid", 0);
        final boolean isNewBaby = intent.getBooleanExtra(
                "is_new_baby", false);
        final boolean isFromCreateBaby = intent.getBooleanExtra(
                "from_create_baby", false);
        final boolean isInviteDad = intent.getBooleanExtra(
                "is_invite_dad", false);
        final boolean isInviteMom = intent.getBooleanExtra(
                "is_invite_mom", false);
        final boolean isFromPgntMain = intent.getBooleanExtra(
                "is_from_pgnt_main", false);
        final boolean isFromParent = intent.getBooleanExtra(
                "from_parent", false);
        final boolean isFrmoQbbUrl=intent.getBooleanExtra("is_from_qbb6url",false);

        // Finishing and returning before setContentView means no request is sent and no view is
        // touched for an unknown bid.
        baby = BabyDataMgr.getInstance().getBaby(bid);
        if (baby == null) {
            finish();
            return;
        }
        // request invite templates
        BTEngine.singleton().getCommonMgr().getInviteTemp(bid);

        // The id is stored before the layout is built; the reply is handled asynchronously in
        // onRegisterMessageReceiver.
        inviteRequestId = BTEngine.singleton().getBabyMgr().requestInviteCodeByBid(bid);
        setContentView(R.layout.send_invite);

        emptyView = findViewById(R.id.empty);
        reloadButton = findViewById(R.id.reload_btn);
        progressView = findViewById(R.id.progress);
        // The progress view stays visible and the empty/reload view hidden until the code reply is
        // processed.
        updateLoadingState(true, false);
        reloadButton.setOnClickListener(BTViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reload replaces the stored id, so only the reply to the newest request is
                // processed.
                inviteRequestId = BTEngine.singleton().getBabyMgr().requestInviteCodeByBid(bid);
            }
        }));

        TitleBarV1 titleBar=(TitleBarV1)findViewById(R.id.title_bar);
        // This flag is checked first and overrides the new-baby branch. Here, with neither the dad
        // nor the mom flag, the generic title is used and parentRole stays -1.
        if(isFrmoQbbUrl){
            if(isInviteDad) {
                parentRole = 1;
                titleBar.setTitleText(getResources().getString(R.string.str_relative_invite_daddy));
            }else if(isInviteMom){
                titleBar.setTitleText(getResources().getString(R.string.str_relative_invite_mom));
                parentRole = 0;
            }else{
                titleBar.setTitleText(R.string.str_send_invite);
            }
        }else if(isNewBaby||isFromPgntMain){
            if(isInviteDad) {
                parentRole = 1;
                titleBar.setTitleText(getResources().getString(R.string.str_relative_invite_daddy));
            }else {
                titleBar.setTitleText(getResources().getString(R.string.str_relative_invite_mom));
                parentRole = 0;
            }
            if (isFromCreateBaby){
                // The Done button exists only when coming from baby creation; it returns RESULT_OK
                // to the caller and closes.
                titleBar.addRightText(R.string.str_title_bar_rbtn_done,getResources().getColor(R.color.text_Y1));
                titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
                    @Override
                    public void onRightItemClick(View v) {
                        setResult(RESULT_OK);
                        finish();
                    }
                });
            }
        }else{
            titleBar.setTitleText(R.string.str_send_invite);
        }
        titleBar.addLeftImage(R.drawable.ic_titlebarv1_back_b);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finish();
            }
        });

        inviteCodeView = (AutoResizeTextView)findViewById(R.id.tv_invite_code);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)inviteCodeView.getLayoutParams();
        if(lp != null){
            // The top margin is the screen height minus the status bar, 52dp and the title bar,
            // which places the code near the bottom of the content area. For example, with 1920 px
            // screen, 60 px status bar, 52dp at density 3 (156 px) and a 144 px title bar, the
            // margin is 1560 px.
            int top = BTScreenUtils.getScreenHeight(this)
                    - BTScreenUtils.getStatusBarHeight(SendInvite.this)
                    - BTScreenUtils.dp2px(this, 52.0F)
                    - getResources().getDimensionPixelOffset(R.dimen.title_bar_height);
            lp.setMargins(lp.leftMargin, top, lp.rightMargin, lp.bottomMargin);
        }
        inviteCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // inviteCode is read when clicked, not captured here, so the latest received code
                // is offered.
                showCopyDialog(inviteCode);
            }
        });

        View smsButton = findViewById(R.id.btn_sms);
        smsButton.setOnClickListener(BTViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logEvent("Click", null, buildTrackParams(bid, "Sns_Type_Sms"));
                // The new-baby or pregnancy-main flag is passed in the isFromCreateBaby parameter
                // position.
                sendInvite(InviteType.SMS, isNewBaby || isFromPgntMain, isInviteDad, bid);
            }
        }));
        weixinButton = findViewById(R.id.btn_weixin);
        weixinButton.setOnClickListener(BTViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logEvent("Click", null, buildTrackParams(bid, "Sns_Type_Wechat"));
                sendInvite(InviteType.WCHAT, isNewBaby || isFromPgntMain, isInviteDad, bid);
            }
        }));
        inviteTipView = (TextView) findViewById(R.id.tv_invite_tip);

        // This must run after weixinButton is assigned, because updateExplainText reads and
        // changes its layout params.
        updateExplainText(bid,isInviteDad,isInviteMom,isFromParent);
    }

    /**
     * Chooses between the single tip line and the two-part explanation, logs the page view, then
     * anchors the WeChat button below whichever text ended up visible.
     */
    private void updateExplainText(final long bid,final boolean isInviteDad, final boolean isInviteMom, final boolean isFromParent){
        TextView tipText = (TextView) findViewById(R.id.tv_invite_explain_1);
        View layoutText = findViewById(R.id.tv_invite_explain_2);
        TextView whoText = (TextView) findViewById(R.id.tv_invite_explain_2_who);
        if (BabyDataUtils.isPregnancy(baby)) {
            // Relationship codes other than 0 and 1 fall to the texts for the "from other" cases.
            int rela = ConfigUtils.getRelaCode(BabyDataUtils.getRelativeship(baby));
            tipText.setVisibility(View.VISIBLE);
            layoutText.setVisibility(View.GONE);
            if (rela == 0) { //妈妈
                if (isInviteDad)
                    tipText.setText(R.string.str_pgnt_invite_dad);
                else
                    tipText.setText(R.string.str_pgnt_invite_from_mom);
            }else if (rela == 1){ //爸爸
                if (isInviteMom)
                    tipText.setText(R.string.str_pgnt_invite_mom);
                else
                    tipText.setText(R.string.str_pgnt_invite_from_dad);
            }else {
                if (isInviteDad)
                    tipText.setText(R.string.str_send_invite_pgnt_dad_from_other);
                else if (isInviteMom)
                    tipText.setText(R.string.str_send_invite_pgnt_mom_from_other);
                else
                    tipText.setText(R.string.str_send_invite_pgnt_other_from_other);
            }
        } else {
            tipText.setVisibility(View.GONE);
            layoutText.setVisibility(View.VISIBLE);
            String dadStr = getResources().getString(R.string.str_send_invite_dad);
            String momStr = getResources().getString(R.string.str_send_invite_mon);
            String strMale = getResources().getString(R.string.str_babyinfo_copy_relative_personal_pronoun_male);
            String strFemale = getResources().getString(R.string.str_babyinfo_copy_relative_personal_pronoun_female);
            if (isInviteDad) {
                String relaString = getResources().getString(R.string.str_send_invite_explain_title, dadStr, baby.getNickName(), strMale);
                // When coming from the parent screen, the three-argument title is replaced by a
                // one-argument text made of the nickname followed by the role word.
                if(isFromParent){
                    relaString = getResources().getString(R.string.str_send_invite_explain_title1, baby.getNickName() + dadStr);
                }
                whoText.setText(relaString);
            } else if (isInviteMom) {
                String relaString = getResources().getString(R.string.str_send_invite_explain_title, momStr, baby.getNickName(), strFemale);
                if(isFromParent){
                    relaString = getResources().getString(R.string.str_send_invite_explain_title1, baby.getNickName() + momStr);
                }
                whoText.setText(relaString);
            } else {
                // If neither dad nor mom is being invited, the two-part layout is swapped for the
                // single tip line with its padding removed.
                layoutText.setVisibility(View.GONE);
                tipText.setVisibility(View.VISIBLE);
                tipText.setPadding(0, 0, 0, 0);
                tipText.setText(getResources().getString(R.string.str_send_invite_tip1, baby.getNickName()));
            }
        }
        // snsType is null here, so the logged params carry only the bid.
        logEvent("View", null, buildTrackParams(bid, null));
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)weixinButton.getLayoutParams();
        // Checked case by case, every branch above leaves one of the two texts visible, so one of
        // these rules is always applied.
        if (tipText.getVisibility() == View.VISIBLE) {
            lp.addRule(RelativeLayout.BELOW, R.id.tv_invite_explain_1);
            weixinButton.setLayoutParams(lp);
        }else if (layoutText.getVisibility() == View.VISIBLE) {
            lp.addRule(RelativeLayout.BELOW, R.id.tv_invite_explain_2);
            weixinButton.setLayoutParams(lp);
        }
    }

    /**
     * The two flags are independent; (false, true) is the failure state that reveals the reload
     * button.
     */
    private void updateLoadingState(boolean loading, boolean empty) {
        setViewVisibility(progressView, loading);
        setViewVisibility(emptyView, empty);
    }
    private void setViewVisibility(View v, boolean visible) {
        // Ignores views missing from the layout instead of throwing.
        if (v == null) return;
        if (visible) {
            BTViewUtils.setViewVisible(v);
        } else {
            BTViewUtils.setViewGone(v);
        }
    }

    /**
     * Shows a list dialog with copy and cancel entries; only the copy type has an action. A tip is
     * shown only when the clipboard write reports success.
     */
    private void showCopyDialog(final String copyStr){
        String[] copyArrs = (getResources().getStringArray(R.array.copy_invite_code));
        DWDialog.showListDialogV2(SendInvite.this, new ListDialogConfig.Builder()
                .withTitle(getString(R.string.str_operation)).withCanCancel(true)
                .withValues(copyArrs).withTypes(IListDialogConst.S_TYPE_COPY_INVITATION_CODE, IListDialogConst.S_TYPE_CANCEL).build(), new DWDialog.OnDlgListItemClickListenerV2(){
            @Override
            public void onListItemClickWithType(int type) {
                switch (type){
                    case IListDialogConst.S_TYPE_COPY_INVITATION_CODE:
                        if (ClipboardUtils.setText(SendInvite.this, copyStr)) {
                            CommonUI.showTipInfo(SendInvite.this,R.string.str_article_copy);
                        }
                        break;
                }
            }
        });
    }

    private void sendInvite(int type, boolean isFromCreateBaby, boolean isInviteDad, long bid){
        // There is no code yet, because the request is pending or failed, so nothing is sent and
        // no send is reported.
        if(TextUtils.isEmpty(inviteCode)){
            ToastUtils.show(this, getString(R.string.str_tip_send_invite_error));
            return;
        }
        // Reported as 2 for SMS; every other type resets it to 0 before the report.
        int count = 2;
        String content = "";
        boolean isPregt = BabyDataUtils.isPregnancy(bid);
        if(type == InviteType.SMS){
            // A matching SMS template comes first. If it is empty, the configured SMS template
            // with placeholders is used, then a pregnancy string, then the default string.
            content = getInviteSmsText(bid);
            if(TextUtils.isEmpty(content)){
                String url= "https://invite-download.example";
                // Despite its name, this holds the invite code; it fills the code placeholder and
                // the code argument of the format strings.
                String babyName = inviteCode;
                String temp = BTEngine.singleton().getConfig().getSmsInviteTemp();
                if(!TextUtils.isEmpty(temp)){
                    // quoteReplacement keeps a "$" or "\" in the nickname literal instead of being
                    // read as a group reference. The code is inserted unquoted.
                    content=temp.replaceAll(REPLACE_BABY_NAME,Matcher.quoteReplacement(baby.getNickName())).replaceAll(REPLACE_BABY_CODE,babyName);
                }else if(isPregt){
                    content = SendInvite.this.getResources().getString(R.string.str_add_relationship_Invitation1,babyName,url);
                }else{
                    content = SendInvite.this.getResources().getString(R.string.str_add_relationship_Invitation, baby.getNickName(), babyName, url);

                }
            }
            ConfigUtils.sendSms(this, content);
        } else {
            // Only WeChat builds a share; other non-SMS types just report the send with count 0.
            if (type == InviteType.WCHAT){
                String[] contents = getInviteWebContent(bid);
                String icon = Utils.getAvatarPath(baby, (int)getResources().getDimension(R.dimen.list_headicon_width),
                        (int)getResources().getDimension(R.dimen.list_headicon_height));
                // No complete web template exists, so default title and description strings are
                // used. The link is built from a host chosen by the test-server or isPrerServer
                // checks, then "/a/", the user's UID encoded by Policy.long2_62, an underscore,
                // the code and a version query.
                if (contents == null) {
                    content=inviteCode;
                    contents = new String[3];
                    contents[0] = getResources().getString(R.string.str_send_invite_default_title);
                    contents[1] = getResources().getString(R.string.str_add_relationship_Invit_weixin_des);
                    if(BTEngine.singleton().getConfigHandler().isTestServer()) {
                        contents[2]="http://invite-test.example" + "/a/"+
                                Policy.long2_62(BTEngine.singleton().getUserMgr().getUID())+"_"+content+"?version=3";
                    }else if (BTEngine.singleton().getConfigHandler().isPrerServer()) {
                        contents[2] = "https://invite-staging.example" + "/a/" +
                                Policy.long2_62(BTEngine.singleton().getUserMgr().getUID()) + "_" + content + "?version=3";
                    } else{
                        contents[2]="https://invite.example"+"/a/"+
                                Policy.long2_62(BTEngine.singleton().getUserMgr().getUID())+"_"+content+"?version=3";
                    }
                }
                // Array order is title, description, link; the icon is the baby avatar sized to
                // the list head-icon dimensions.
                TimelineShareHelper.sendInviteWebPageMessage(SendInvite.this, contents[0], contents[1], icon, contents[2], bid);
            }
            count = 0;
        }
        try {
            // The report uses baby.getBID(). Any exception it throws is caught and ignored, so the
            // share already started is not affected.
            BTEngine.singleton().getBabyMgr().requestInviteCodeSend(baby.getBID(), count, 0);
        }catch (Exception e){}

    }

    /**
     * Maps the user's relationship and parentRole to content type 1 to 8, then returns the first
     * stored template whose invite type and content type both match. It returns null if the list
     * is null or nothing matches. For example, a mom (rela 0) inviting dad (parentRole 1) gives
     * type 1.
     */
    private InviteContentInfo findInviteContent(long bid, int inviteType) {
        int contentType = 0;
        int rela = ConfigUtils.getRelaCode(BabyDataUtils.getRelativeship(baby));
        if (rela == 0) { //妈妈
            if (parentRole == 1)
                contentType = 1;
            else
                contentType = 2;
        } else if (rela == 1){ //爸爸
            if (parentRole == 0)
                contentType = 3;
            else
                contentType = 4;
        } else {
            boolean isPgnt = BabyDataUtils.isPregnancy(bid);
            if (isPgnt) {
                if (parentRole == 1)
                    contentType = 6;
                else if (parentRole == 0)
                    contentType = 7;
                else
                    contentType = 8;
            } else {
                contentType = 5;
            }
        }
        List<InviteContentInfo> contentInfoList = BTEngine.singleton().getSpMgr().getInviteTempList(bid);
        InviteContentInfo result = null;
        if (contentInfoList != null) {
            for (InviteContentInfo contentInfo : contentInfoList) {
                // The null checks come before ==, because comparing a null Integer with an int
                // would unbox it and throw.
                if (contentInfo != null && contentInfo.getInviteType() != null
                        && contentInfo.getInviteType() == inviteType) {
                    if (contentInfo.getContentType() != null && contentInfo.getContentType() == contentType) {
                        result = contentInfo;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns title, description and page URL from the web template, or null unless all three are
     * non-empty; null triggers the built-in fallback in sendInvite.
     */
    private String[] getInviteWebContent(long bid) {
        String descString = null;
        String thumbUrl = null;
        String thumbImage = null;
        String[] result = null;
        int inviteType = 2;// web
        InviteContentInfo inviteContentInfo = findInviteContent(bid, inviteType);
        if (inviteContentInfo != null) {
            descString = inviteContentInfo.getDescription();
            thumbUrl = inviteContentInfo.getWebpageUrl();
            thumbImage = inviteContentInfo.getTitle();
        }
        if (!TextUtils.isEmpty(descString) && !TextUtils.isEmpty(thumbUrl) && !TextUtils.isEmpty(thumbImage)) {
            result = new String[] { thumbImage, descString, thumbUrl};
        }
        return result;
    }

    /**
     * Returns the SMS template description, or null; sendInvite treats null or empty as no
     * template.
     */
    private String getInviteSmsText(long bid) {
        String desc = null;
        int inviteType = 1;// sms
        InviteContentInfo inviteContentInfo = findInviteContent(bid, inviteType);
        if (inviteContentInfo != null) {
            desc = inviteContentInfo.getDescription();
        }
        return desc;
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/baby/info/inviteCode/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // A missing requestId reads as 0, and 0 is rejected, so untagged messages never
                // match.
                int id = msg.getData().getInt("requestId", 0);
                if (id != 0 && id == inviteRequestId) {
                    updateLoadingState(false, false);
                    if (isMessageOK(msg)) {
                        StringRes stringRes = (StringRes) msg.obj;
                        // A successful reply with an empty value is handled like a failure and
                        // shows the empty/reload view.
                        if (stringRes != null && !TextUtils.isEmpty(stringRes.getValue())) {
                            inviteCode = stringRes.getValue();
                            updateInviteCodeView();
                        } else {
                            updateLoadingState(false, true);
                        }
                    } else {
                        updateLoadingState(false, true);
                    }
                    // Clearing the id makes duplicate replies for the same request be ignored;
                    // reload issues a new one.
                    inviteRequestId = 0;
                }
            }
        });
    }

    /**
     * Shows the formatted code together with the tip text. An empty code hides both views instead.
     */
    private void updateInviteCodeView() {
        if (!TextUtils.isEmpty(inviteCode)) {
            if (inviteCodeView != null)
                inviteCodeView.setText(getResources().getString(R.string.str_add_relationship_Invit_des,inviteCode));
            BTViewUtils.setViewVisible(inviteCodeView);

            if(inviteTipView != null)
                inviteTipView.setText(getResources().getString(R.string.str_send_invite_tip_pgnt));
            BTViewUtils.setViewVisible(inviteTipView);
        } else {
            BTViewUtils.setViewGone(inviteCodeView);
            BTViewUtils.setViewGone(inviteTipView);
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    /**
     * Every event is tagged with this page's name-with-id.
     */
    private void logEvent(String action, String label, HashMap<String, String> params){
        AliAnalytics.logParentingV3(getPageNameWithId(), action, label, params);
    }

    /**
     * bid is always present; Sns_Type is added only for a non-empty value, so page views and
     * clicks share one format.
     */
    private HashMap<String,String> buildTrackParams(long bid, String snsType) {
        HashMap<String, String> params = new HashMap<>();
        params.put("bid", String.valueOf(bid));
        if (!TextUtils.isEmpty(snsType)) {
            params.put("Sns_Type", snsType);
        }
        return params;
    }

    @Override
    public String getPageName() {
        return "Send_Invite";
    }

    /**
     * Integer constants for the invite channel; sendInvite acts on SMS and WCHAT, and any other
     * value only reports with count 0.
     */
    public static class InviteType{
        public static final int SMS = 0;
        public static final int WCHAT = 1;
        public static final int QQ = 2;
    }
}
