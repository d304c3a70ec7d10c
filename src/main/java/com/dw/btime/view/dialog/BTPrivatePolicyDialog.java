/*
 * Builds the privacy-policy consent dialog from policy data cached in CommonMgr and logs its
 * events under one page name. createPrivatePolicyDialog returns null when the context is unusable
 * or any required field is missing; otherwise it returns an unshown, non-cancelable dialog and
 * leaves showing it to the caller. Agreeing stores a switch-supplied policy version and confirms
 * the policy id, then clears the cached data. Disagreeing dismisses and calls the caller's
 * listener, and Back sends the app home instead of closing. onResume lets the host log pageView
 * again.
 */
package com.dw.btime.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ScrollView;

import com.dw.btime.Help;
import com.dw.btime.R;
import com.dw.btime.base_library.dialog.DWBaseDialog;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.BTMovementMethod;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.btswitch.AIFSwitch;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.commons.PrivacypolicyData;
import com.dw.btime.dto.commons.PrivacypolicyDataRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.CommonMgr;
import com.dw.btime.engine.ConfigHandler;
import com.dw.btime.im.IMUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;
import com.dw.core.utils.ViewUtils;

public class BTPrivatePolicyDialog {

    public static DWBaseDialog createPrivatePolicyDialog(final Context context, final View.OnClickListener listener) {
        if (context == null) {
            return null;
        }

        // A finishing or destroyed Activity gets no dialog, so the caller must handle a null
        // return.
        if ((context instanceof Activity) && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())) {
            return null;
        }

        final CommonMgr commonMgr = BTEngine.singleton().getCommonMgr();
        PrivacypolicyDataRes dataRes = commonMgr.getPrivacyPolicyDataRes();
        if (dataRes == null) {
            return null;
        }

        PrivacypolicyData data = dataRes.getData();
        // Every listed field is required, but only the first URL entry is used later, as the link
        // target.
        if (data == null || data.getPid() == null || TextUtils.isEmpty(data.getTitle()) || TextUtils.isEmpty(data.getContent())
                || TextUtils.isEmpty(data.getQuitBtnTitle()) || TextUtils.isEmpty(data.getConfirmBtnTitle())
                || data.getUrls() == null || data.getUrls().isEmpty() || data.getUrls().get(0) == null) {
            return null;
        }

        final View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_privacy_policy, null, false);
        if (dialogView == null) {
            return null;
        }

        int w = BTScreenUtils.getScreenWidth(context);
        // Width is the smaller of 311dp and 83% of the screen, and the content cap is 4/3 of that
        // width. For example, a 1080px screen at density 3 gives min(933, 896) = 896 and a cap of
        // 1194px.
        int dialogW = Math.min(BTScreenUtils.dp2px(context, 311), (int) (w * 0.83F));
        final int contentH = (int) (dialogW * 1.3333334F);
        final MonitorTextView mtvTitle = dialogView.findViewById(R.id.tv_title);
        final ScrollView svContent = dialogView.findViewById(R.id.sv_content);
        final MonitorTextView mtvNoAgree = dialogView.findViewById(R.id.tv_no_agree);
        final MonitorTextView mtvAgree = dialogView.findViewById(R.id.tv_agree);
        final MonitorTextView mtvRemindTip = dialogView.findViewById(R.id.tv_remind_tip);
        mtvRemindTip.setMovementMethod(LinkMovementMethod.getInstance());
        mtvTitle.setText(data.getTitle());
        final String policyUrl = data.getUrls().get(0).getUrl();
        mtvRemindTip.setBTText(Html.fromHtml(data.getContent()));
        BTMovementMethod btm = BTMovementMethod.getInstance();
        // Any link tapped in the content opens the first policy URL in Help, whatever the link's
        // own target; the click is logged even when that URL is empty.
        btm.addOnBTMovementListener(new BTMovementMethod.OnBTMovementListener() {
            @Override
            public void onLinkClicked(String linkText, BTMovementMethod.LinkType linkType, String link, long uid, String nick) {
                if (!TextUtils.isEmpty(policyUrl)) {
                    Intent i = new Intent(context, Help.class);
                    i.putExtra("webview_url", policyUrl);
                    i.putExtra("webview_action", 1021);
                    context.startActivity(i);
                }
                logPrivacyEvent("Click_Link");
            }
        });
        // The content's URL spans are converted and coloured before btm is installed as the
        // movement method that receives link taps.
        IMUtils.replaceWithBTURLSpan(mtvRemindTip, context.getResources().getColor(R.color.text_link));
        mtvRemindTip.setMovementMethod(btm);
        mtvNoAgree.setText(data.getQuitBtnTitle());
        mtvAgree.setText(data.getConfirmBtnTitle());
        final DWBaseDialog dlg = createDialogWindow(context, dialogView, dialogW);
        // These override the outside-touch cancel set in createDialogWindow, so only the buttons
        // close the dialog; Back is intercepted below.
        dlg.setCancelable(false);
        dlg.setCanceledOnTouchOutside(false);

        mtvNoAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logPrivacyEvent("Click_Disagree");
                dlg.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });

        // Unboxing here is safe because getPid() was checked for null above.
        final long pId = data.getPid();
        mtvAgree.setOnClickListener(ViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logPrivacyEvent("Click_Agree");
                ConfigHandler cHandler = BTEngine.singleton().getConfigHandler();
                // The local policy version is updated only when the switch returns a positive
                // value; otherwise the stored version stays unchanged.
                int version = AIFSwitch.getInstance().getInt("privacypolicy_dialog_version");
                if (version > 0) {
                    cHandler.setLocalPolicyVersion(version);
                }
                commonMgr.confirmPrivacyPolicy(pId);
                // Clearing the cached response makes later calls to createPrivatePolicyDialog
                // return null until new policy data is set.
                commonMgr.setPrivacyPolicyDataRes(null);
                dlg.dismiss();
            }
        }, 400));

        //当高度过长时，设置滚动布局的高度
        int remindTipH = BTViewUtils.measureTextViewHeight(dialogW, mtvRemindTip);
        // The scroll view is capped at contentH only when the measured text is taller than the
        // cap; shorter text keeps the layout's own height.
        if (remindTipH > contentH) {
            ViewGroup.LayoutParams sl = svContent.getLayoutParams();
            sl.height = contentH;
            svContent.setLayoutParams(sl);
        }

        dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back is consumed on every key action and sends the app home, so the dialog
                // cannot be dismissed without choosing an option.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    Utils.backHome(context);
                    return true;
                }
                return false;
            }
        });

        dlg.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // pageView is logged each time the dialog is shown, and onResume can log it again
                // when the host returns.
                logPrivacyEvent("pageView");
            }
        });

        return dlg;
    }

    /**
     * requestFeature must come before the content is set on the window, or Android throws; the
     * transparent background leaves the layout's own drawable visible.
     */
    private static DWBaseDialog createDialogWindow(Context context, View content, int width) {
        if (content == null) {
            return null;
        }
        DWBaseDialog dialog = new DWBaseDialog(context, R.style.bt_custom_dialog);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            ViewGroup.LayoutParams layoutParams;
            layoutParams = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(0x00FFFFFF));
            window.setContentView(content, layoutParams);
        }

        return dialog;
    }

    /**
     * Lets the host screen log another pageView when it resumes while the dialog is in use.
     */
    public static void onResume() {
        logPrivacyEvent("pageView");
    }

    /**
     * All privacy events go under the Privacy_Policy page with no extra parameters.
     */
    private static void logPrivacyEvent(String eventId) {
        AliAnalytics.logTimeLineV3("Privacy_Policy", eventId, null, null);
    }
}
