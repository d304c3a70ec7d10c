/*
 * Lets the user invite a relative to a baby's record, either through a WeChat share or through
 * QRCodeInviteActivity.actionStart. initDataV1 reads the launch extras, looks up the baby, picks
 * the title and parentRole, wires the buttons and sends an invite-content request. The registered
 * message receiver stores the returned list only when its request id matches inviteRequestId. The
 * WeChat button goes through startMiniProInvite or sendInviteWebPage, and both read their share
 * text through getInviteContent, which filters that stored list by relation code and parentRole. A
 * successful web-page send sets pendingNotification, which onResume consumes to show a
 * notification prompt once.
 */
package com.dw.btime.baby;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.btswitch.AIFSwitch;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.baby.InviteContentInfo;
import com.dw.btime.dto.baby.InviteContentListRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.share.helper.TimelineShareHelper;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.dialog.BTNotificationDialog;
import com.dw.btime.view.share.TimelineInviteShareView;
import com.dw.core.utils.BTMessageLooper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SendInviteQrcodeActivity extends BTListBaseActivity {
    private TitleBarV1 titleBar;
    private MonitorTextView explainText1;
    private RelativeLayout explainLayout2;
    private MonitorTextView explainWhoText;
    private LinearLayout weixinButton;
    private RelativeLayout qrcodeButton;
    private MonitorTextView qrcodeInviteText;
    private TimelineInviteShareView inviteShareView;

    private BabyData babyData;
    private long babyId;
    /**
     * 1 when inviting a dad and 0 when inviting a mom; it stays -1 when no branch in initDataV1
     * sets it. findInviteContent uses it to pick the content type.
     */
    private int parentRole = -1;
    /**
     * Filled only by a matching, successful reply with a non-empty list. It stays null while
     * loading or after a failure, and then getInviteContent falls back to the default title and
     * description.
     */
    private List<InviteContentInfo> inviteContentInfos;
    /**
     * Id of the latest invite-content request. Replies that carry another id, or id 0, are
     * ignored, so a retry from the empty view makes any earlier reply stale.
     */
    private int inviteRequestId = 0;
    /**
     * Set after sendInviteWebPage reports success and cleared in onResume, so the notification
     * dialog appears once, on the first resume after the share.
     */
    private boolean pendingNotification = false;

    /**
     * Always sets is_new_baby, so initDataV1 takes the new-baby branch unless is_from_qbb6url is
     * also present. isDad chooses between is_invite_dad and is_invite_mom, so exactly one of the
     * two is set.
     */
    public static Intent getIntent(Context context, boolean isDad, long babyId) {
        Intent intent = new Intent(context, SendInviteQrcodeActivity.class);
        intent.putExtra("is_new_baby", true);
        intent.putExtra("bid", babyId);
        if (isDad) {
            intent.putExtra("is_invite_dad", true);
        } else {
            intent.putExtra("is_invite_mom", true);
        }
        return intent;
    }

    @Override
    public void initIntent(Intent intent) {
        super.initIntent(intent);
    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();
        titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        explainText1 = (MonitorTextView) findViewById(com.dw.btime.R.id.tv_invite_explain_1);
        explainLayout2 = (RelativeLayout) findViewById(com.dw.btime.R.id.tv_invite_explain_2);
        explainWhoText = (MonitorTextView) findViewById(com.dw.btime.R.id.tv_invite_explain_2_who);
        weixinButton = (LinearLayout) findViewById(com.dw.btime.R.id.btn_weixin);
        qrcodeButton = (RelativeLayout) findViewById(com.dw.btime.R.id.btn_qrcode);
        qrcodeInviteText = (MonitorTextView) findViewById(com.dw.btime.R.id.tv_qrcode_invite);
        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
    }

    /**
     * Order matters: babyData must be loaded before the title logic and updateExplainViews run,
     * and the request id is stored last so the receiver can match the reply.
     */
    @Override
    public void initDataV1() {
        super.initDataV1();
        Intent intent = getIntent();
        babyId = intent.getLongExtra("bid", 0L);
        boolean isNewBaby = intent.getBooleanExtra("is_new_baby", false);
        boolean fromCreateBaby = intent.getBooleanExtra("from_create_baby", false);
        boolean isInviteDad = intent.getBooleanExtra("is_invite_dad", false);
        boolean isInviteMom = intent.getBooleanExtra("is_invite_mom", false);
        boolean isFromPgntMain = intent.getBooleanExtra("is_from_pgnt_main", false);
        boolean fromParent = intent.getBooleanExtra("from_parent", false);
        boolean fromQbb6Url = intent.getBooleanExtra("is_from_qbb6url", false);
        // With no baby for this id the activity finishes at once, before any listener or request
        // is set up.
        babyData = BabyDataMgr.getInstance().getBaby(babyId);
        if (babyData == null) {
            finish();
            return;
        }
        // A qbb6 URL launch may set neither role, which leaves parentRole at -1. A new-baby or
        // pregnancy-main launch falls to the mom role whenever is_invite_dad is false; for
        // example, an intent with only is_new_baby gives parentRole 0.
        if (fromQbb6Url) {
            if (isInviteDad) {
                titleBar.setTitleText(getResources().getString(com.dw.btime.R.string.str_relative_invite_daddy));
                parentRole = 1;
            } else if (isInviteMom) {
                titleBar.setTitleText(getResources().getString(com.dw.btime.R.string.str_relative_invite_mom));
                parentRole = 0;
            } else {
                titleBar.setTitleText(com.dw.btime.R.string.str_send_invite);
            }
        } else {
            if (isNewBaby || isFromPgntMain) {
                if (isInviteDad) {
                    parentRole = 1;
                    titleBar.setTitleText(com.dw.btime.R.string.str_relative_invite_daddy);
                } else {
                    titleBar.setTitleText(com.dw.btime.R.string.str_relative_invite_mom);
                    parentRole = 0;
                }
                // The Done item returns RESULT_OK to the caller, and it exists only when the
                // activity was launched with from_create_baby.
                if (fromCreateBaby) {
                    titleBar.addRightText(R.string.str_title_bar_rbtn_done, getResources().getColor(R.color.text_Y1));
                    titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
                        @Override
                        public void onRightItemClick(View v) {
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    });
                }
            } else {
                titleBar.setTitleText(com.dw.btime.R.string.str_send_invite);
            }
        }
        titleBar.getTitleView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finish();
            }
        });

        qrcodeButton.setOnClickListener(BTViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logParentingEvent("Click", null, buildAnalyticsParams(babyId, "Sns_Type_Face"));
                QRCodeInviteActivity.actionStart(SendInviteQrcodeActivity.this, babyId, true);
            }
        }));
        weixinButton.setOnClickListener(BTViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A switch value of 1 routes the tap to the mini-program share, and any other
                // value to the web-page share. Both paths log the chosen content type first.
                if (AIFSwitch.getInstance().getInt("timeline_invite_wx_mini_pro_switch") == 1) {
                    logWechatClick("mini");
                    startMiniProInvite();
                } else {
                    logWechatClick("h5");
                    sendInviteWebPage();
                }
            }
        }));
        updateExplainViews(isInviteDad, isInviteMom, fromParent);
        qrcodeInviteText.setText(com.dw.btime.R.string.str_qrcode_invite_title);
        // State 1 is set while the invite content loads; the receiver sets state 0 when the
        // matching reply arrives.
        setState(1, false, false, false);
        inviteRequestId = BTEngine.singleton().getBabyMgr().getInviteContentInfo(babyId);
    }

    /**
     * Picks the visible explain view and its text from three inputs: the current user's relation
     * code, whether the baby is a pregnancy, and which parent is invited. A pregnancy uses the
     * single text view, with strings chosen by relation code 0, 1 or other. Otherwise the two-part
     * layout shows a formatted sentence, except when neither parent is invited; that case falls
     * back to the single view with a tip naming the baby.
     */
    private void updateExplainViews(boolean isInviteDad, boolean isInviteMom, boolean fromParent) {
        int ret = ConfigUtils.getRelaCode(BabyDataUtils.getRelativeship(babyData));
        if (BabyDataUtils.isPregnancy(babyData)) {
            explainText1.setVisibility(View.VISIBLE);
            explainLayout2.setVisibility(View.GONE);
            if (ret == 0) {
                if (isInviteDad) {
                    explainText1.setText(com.dw.btime.R.string.str_pgnt_invite_dad);
                } else {
                    explainText1.setText(com.dw.btime.R.string.str_pgnt_invite_from_mom);
                }
            } else if (ret == 1) {
                if (isInviteMom) {
                    explainText1.setText(com.dw.btime.R.string.str_pgnt_invite_mom);
                } else {
                    explainText1.setText(com.dw.btime.R.string.str_pgnt_invite_from_dad);
                }
            } else {
                if (isInviteDad) {
                    explainText1.setText(com.dw.btime.R.string.str_send_invite_pgnt_dad_from_other);
                } else if (isInviteMom) {
                    explainText1.setText(com.dw.btime.R.string.str_send_invite_pgnt_mom_from_other);
                } else {
                    explainText1.setText(com.dw.btime.R.string.str_send_invite_pgnt_other_from_other);
                }
            }
        } else {
            explainText1.setVisibility(View.GONE);
            explainLayout2.setVisibility(View.VISIBLE);
            String nickDad = getResources().getString(com.dw.btime.R.string.str_send_invite_dad);
            String nickMon = getResources().getString(com.dw.btime.R.string.str_send_invite_mon);
            String personalBoy = getResources().getString(com.dw.btime.R.string.str_babyinfo_copy_relative_personal_pronoun_male);
            String personalGirl = getResources().getString(com.dw.btime.R.string.str_babyinfo_copy_relative_personal_pronoun_female);
            String title = null;
            String title1 = null;
            // With fromParent the sentence comes from str_send_invite_explain_title1, with the
            // nickname joined to the parent word; otherwise the three-argument title is reused.
            if (isInviteDad) {
                title = getResources().getString(com.dw.btime.R.string.str_send_invite_explain_title, nickDad,
                        babyData.getNickName(), personalBoy);
                if (fromParent) {
                    title1 = getResources().getString(com.dw.btime.R.string.str_send_invite_explain_title1,
                            (babyData.getNickName() + nickDad));
                } else {
                    title1 = title;
                }
                explainWhoText.setText(title1);
            } else if (isInviteMom) {
                title = getResources().getString(com.dw.btime.R.string.str_send_invite_explain_title, nickMon,
                        babyData.getNickName(), personalGirl);
                if (fromParent) {
                    title1 = getResources().getString(com.dw.btime.R.string.str_send_invite_explain_title1,
                            (babyData.getNickName() + nickMon));
                } else {
                    title1 = title;
                }
                explainWhoText.setText(title1);
            } else {
                explainLayout2.setVisibility(View.GONE);
                explainText1.setVisibility(View.VISIBLE);
                explainText1.setPadding(0, 0, 0, 0);
                title = getResources().getString(com.dw.btime.R.string.str_send_invite_tip1,
                        babyData.getNickName());
                explainText1.setText(title);
            }
        }
        logParentingEvent("View", null, buildAnalyticsParams(babyId, null));
        // The WeChat button is anchored below whichever explain view ended up visible. The rule is
        // added to its existing layout params rather than replacing them.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)weixinButton.getLayoutParams();
        if (explainText1.getVisibility() == View.VISIBLE) {
            layoutParams.addRule(RelativeLayout.BELOW, com.dw.btime.R.id.tv_invite_explain_1);
            weixinButton.setLayoutParams(layoutParams);
        } else if (explainLayout2.getVisibility() == View.VISIBLE) {
            layoutParams.addRule(RelativeLayout.BELOW, com.dw.btime.R.id.tv_invite_explain_2);
            weixinButton.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingNotification) {
            pendingNotification = false;
            String message = getString(com.dw.btime.R.string.open_notification_in_wx_invite);
            BTNotificationDialog.showDialogWhenBabyNotificationOpen(this, babyId, message, getPageName(), BTNotificationDialog.INVITE);
        }
    }

    /**
     * Needs both a web-page URL and a WeChat page URL in the invite content. A missing piece, a
     * failed thumbnail or a failed share each logs a failure type and falls back to
     * sendInviteWebPage. The wait dialog shown before startInvite is hidden in every callback.
     */
    private void startMiniProInvite() {
        InviteContentInfo inviteInfo = getInviteContent(babyId);
        if (!TextUtils.isEmpty(inviteInfo.getWebpageUrl()) && !TextUtils.isEmpty(inviteInfo.getWxPageUrl()) && babyData != null) {
            // The share view is inflated once and reused on later taps.
            if (inviteShareView == null) {
                inviteShareView = TimelineInviteShareView.layoutInflater(this);
            }
            if (inviteShareView != null) {
                showWaitDialog();
                inviteShareView.startInvite(babyData, inviteInfo, new TimelineInviteShareView.OnMiniProShareListener() {
                    @Override
                    public void onShareSuccess() {
                        hideWaitDialog();
                    }

                    @Override
                    public void onShareImageFailed() {
                        hideWaitDialog();
                        sendInviteWebPage();
                        logMiniInviteFailed("miniProThumb_null");
                    }

                    @Override
                    public void onShareFailed() {
                        hideWaitDialog();
                        sendInviteWebPage();
                        logMiniInviteFailed("inviteInfo_null");
                    }
                });
            } else {
                sendInviteWebPage();
            }
        } else {
            // Only the first missing item is reported, checked in the order web URL, WeChat page
            // URL, baby data.
            String failedType = "";
            if (TextUtils.isEmpty(inviteInfo.getWebpageUrl())) {
                failedType = "webUrl_null";
            } else if (TextUtils.isEmpty(inviteInfo.getWxPageUrl())) {
                failedType = "wxPageUrl_null";
            } else if (babyData == null) {
                failedType = "babyData_null";
            }

            logMiniInviteFailed(failedType);
            sendInviteWebPage();
        }
    }

    /**
     * Sends the invite as a WeChat web page with the invite title, description and URL, plus the
     * baby's avatar sized to the list head-icon dimensions. Only a true result from the helper
     * sets pendingNotification.
     */
    private void sendInviteWebPage() {
        InviteContentInfo inviteInfo = getInviteContent(babyId);

        int headIconWidth = (int) getResources().getDimension(com.dw.btime.R.dimen.list_headicon_width);
        int headIconHeight = (int) getResources().getDimension(com.dw.btime.R.dimen.list_headicon_height);
        String headIcon = Utils.getAvatarPath(babyData, headIconWidth, headIconHeight);

        boolean result = TimelineShareHelper.sendInviteWebPageMessage(this, inviteInfo.getTitle(), inviteInfo.getDescription(),
                headIcon, inviteInfo.getWebpageUrl(), babyId);
        if (result) {
            pendingNotification = true;
        }
    }

    private void logWechatClick(String type) {
        HashMap<String, String> params = buildAnalyticsParams(babyId, "Sns_Type_Wechat");
        params.put("Content_Type", type);
        AliAnalytics.logTimeLineV3(getPageNameWithId(), "Click", null, params);
    }

    /**
     * Never returns null: a missing entry becomes an empty InviteContentInfo, and an empty title
     * or description gets a default string. When the entry comes from the loaded list, those
     * defaults are written into that list object itself. The URL fields get no defaults, so
     * callers still check them.
     */
    private InviteContentInfo getInviteContent(long babyId) {
        InviteContentInfo inviteInfo = findInviteContent(babyId, 2);
        if (inviteInfo == null) {
            inviteInfo = new InviteContentInfo();
        }
        if (TextUtils.isEmpty(inviteInfo.getTitle())) {
            inviteInfo.setTitle(getResources().getString(com.dw.btime.R.string.str_send_invite_default_title));
        }
        if (TextUtils.isEmpty(inviteInfo.getDescription())) {
            inviteInfo.setDescription(getResources().getString(com.dw.btime.R.string.str_add_relationship_Invit_weixin_des));
        }
        return inviteInfo;
    }

    /**
     * Maps the relation code and parentRole to a content type, then returns the first loaded entry
     * whose invite type equals type and whose content type equals that value; entries with null
     * fields are skipped. For example, relation code 0 gives 1 with parentRole 1 and 2 otherwise.
     * Relation code 1 gives 3 with parentRole 0 and 4 otherwise. Any other code gives 6, 7 or 8 by
     * parentRole for a pregnancy, and 5 for a born baby. Returns null before the list loads.
     */
    private InviteContentInfo findInviteContent(long babyId, int type) {
        int ret = ConfigUtils.getRelaCode(BabyDataUtils.getRelativeship(babyData));
        int queryType = -1;
        if (ret == 0) {
            if (parentRole == 1) {
                queryType = 1;
            } else {
                queryType = 2;
            }
        } else if (ret == 1) {
            if (parentRole == 0) {
                queryType = 3;
            } else {
                queryType = 4;
            }
        } else {
            if (BabyDataUtils.isPregnancy(babyId)) {
                if (parentRole == 1) {
                    queryType = 6;
                } else if (parentRole == 0) {
                    queryType = 7;
                } else {
                    queryType = 8;
                }
            } else {
                queryType = 5;
            }
        }

        if (inviteContentInfos != null) {
            for (InviteContentInfo inviteContentInfo : inviteContentInfos) {
                if (inviteContentInfo != null && inviteContentInfo.getInviteType() != null && inviteContentInfo.getInviteType() == type &&
                        inviteContentInfo.getContentType() != null && inviteContentInfo.getContentType() == queryType) {
                    return inviteContentInfo;
                }
            }
        }
        return null;
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // On a matching reply, a success with a non-empty list stores that list, an empty success
        // shows the plain empty view, and a failure shows the network-error variant.
        registerMessageReceiver("/baby/invite/temp/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                int reqId = 0;
                Bundle extras = message.getData();
                if (extras != null) {
                    reqId = extras.getInt("requestId", 0);
                }
                // reqId stays 0 when the message has no extras, and a reqId of 0 is always
                // dropped.
                if (reqId != 0 && reqId == inviteRequestId) {
                    setState(0, false, false, false);
                    if (BaseActivity.isMessageOK(message)) {
                        InviteContentListRes response = (InviteContentListRes) message.obj;
                        if (response != null && response.getInviteContentInfos() != null
                                && !response.getInviteContentInfos().isEmpty()) {
                            inviteContentInfos = response.getInviteContentInfos();
                        } else {
                            showEmptyView(true, false);
                        }
                    } else {
                        showEmptyView(true, true);
                    }
                }
            }
        });
    }

    /**
     * Tapping the empty view hides it, returns to state 1 and sends a fresh request whose id
     * replaces inviteRequestId, so only that newer reply is accepted.
     */
    private void showEmptyView(boolean isShow, boolean isNetError) {
        DWViewUtils.setClickableEmptyViewVisible(mEmpty, this, isShow, isNetError, null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BTViewUtils.setViewGone(mEmpty);
                setState(1, false, false, false);
                inviteRequestId = BTEngine.singleton().getBabyMgr().getInviteContentInfo(babyId);
            }
        });
    }

    private void logParentingEvent(String evtTag, String evtLabel, HashMap<String, String> args) {
        AliAnalytics.logParentingV3(getPageNameWithId(), evtTag, evtLabel, args);
    }

    /**
     * Always carries bid. Sns_Type is added only for a non-empty snsType, so view events built
     * with null omit it.
     */
    private HashMap<String, String> buildAnalyticsParams(long babyId, String snsType) {
        HashMap<String, String> params = new HashMap<>();
        params.put("bid", String.valueOf(babyId));
        if (!TextUtils.isEmpty(snsType)) {
            params.put("Sns_Type", snsType);
        }
        return params;
    }

    /**
     * Logged through the dev log under the plain page name, unlike the click and view events,
     * which use getPageNameWithId.
     */
    private void logMiniInviteFailed(String failedType) {
        Map<String, String> args = new HashMap<>();
        args.put("failedType", failedType);
        AliAnalytics.logDev(getPageName(), "WeChat_Mini_Invite_Failed", args);
    }

    @Override
    public int generateIdLayout() {
        return com.dw.btime.R.layout.activity_send_invite_qrcode;
    }

    @Override
    public String getPageName() {
        return "Send_Invite";
    }
}
