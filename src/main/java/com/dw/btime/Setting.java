/*
 * Runs the settings screen: it wires each menu row to another screen or dialog, logs most row
 * clicks to analytics, and returns RESULT_OK to its caller with an "is_logout" extra. That extra
 * is false when leaving by back navigation and true after a logout completes. Logout is
 * asynchronous: the code asks the user manager to log out, shows a wait dialog, and finishes only
 * when the "/user/logout" message arrives. A debug server switch stores its target in
 * serverChangePending and pendingServerType before logging out, and the message handler applies it
 * afterwards. In debug builds extra rows appear for server switching, the mock API flag and the
 * wx-mini release flag.
 */
package com.dw.btime;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.dialog.IListDialogConst;
import com.dw.btime.base_library.dialog.ListDialogConfig;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.ToggleButtonH;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.data.LanguageConfig;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.net.MockApi;
import com.dw.btime.share.helper.SettingShareHelper;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.core.utils.BTMessageLooper;

import java.util.ArrayList;
import java.util.HashMap;

public class Setting extends BaseActivity implements View.OnClickListener{
    private TextView accountStateView ;
    private SettingShareHelper shareHelper;
    /**
     * Negated when a wait dialog is shown, so false means the dialog can be cancelled by the user.
     */
    private boolean waitDialogCancelDisabled = false;
    /**
     * Set by the debug server-switch choices just before logout, then read and cleared by the
     * logout message handler so the switch is applied once.
     */
    private boolean serverChangePending = false;
    /**
     * Server type handed to setServerUrl after logout: 1, 0, 2 or 4 depending on which debug list
     * item was chosen.
     */
    private int pendingServerType;
    private TextView updateIconView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Config cfg = BTEngine.singleton().getConfig();
        // Flags the phone-bind prompt once when the phone is unbound, the flag is not yet set and
        // the come-times counter is at least 7. For example, a count of 6 leaves the flag alone
        // and a count of 7 sets it. Because the flag must be unset, it is never set twice.
        if(!Utils.isPhoneBinded() && !cfg.isConfigPhoneBindShow() && cfg.getComeTimes() >= 7){
            cfg.setConfigPhoneBindShow(true);
        }
        setContentView(R.layout.settings);
        final ScrollView scrollView = (ScrollView)findViewById(R.id.scroll_view);
        TitleBarV1 titleBar = (TitleBarV1)findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.str_more_settings_new);
        // The title bar's left item ends the screen the same way as the hardware back key, with
        // is_logout set to false.
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                exitWithResult();
            }
        });
        // Double-tapping the title scrolls the content back to the top.
        titleBar.setOnDoubleClickTitleListener(new TitleBarV1.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                if (scrollView != null)
                    scrollView.fullScroll(View.FOCUS_UP);
            }
        });
        TextView aboutTv = (TextView)findViewById(R.id.tv_about);
        aboutTv.setOnClickListener(this);
        updateIconView = (TextView) findViewById(R.id.iv_update_icon);
        // The update badge is chosen here at creation and checked again when the About screen
        // returns RESULT_OK.
        if(Utils.hasNewVersion(this)){
            setUpdateIconVisible(true);
        }else {
            setUpdateIconVisible(false);
        }
        TextView recommendAppTv = (TextView)findViewById(R.id.tv_recommend_app);
        recommendAppTv.setOnClickListener(this);
        TextView alertTv = (TextView)findViewById(R.id.tv_alert_and_notify);
        alertTv.setOnClickListener(this);
        TextView privacyTv = (TextView)findViewById(R.id.tv_privacy);
        privacyTv.setOnClickListener(this);
        TextView feedbackTv = (TextView)findViewById(R.id.tv_help_feedback);
        feedbackTv.setOnClickListener(this);
        TextView generalTv = (TextView)findViewById(R.id.tv_common_setting);
        generalTv.setOnClickListener(this);
        RelativeLayout personAccountTv = (RelativeLayout) findViewById(R.id.person_account);
        //account
        personAccountTv.setOnClickListener(this);
        // Looked up inside the account row; its text and icon are filled in on each resume.
        accountStateView = (TextView) personAccountTv.findViewById(R.id.tv_person_acount_state);
        View changeServerTopDivider = findViewById(R.id.iv_change_server_top_divider);
        View changeServerBottomDivider = findViewById(R.id.iv_change_server_bottom_divider);
        View mockSwitchTopDivider = findViewById(R.id.iv_wx_mini_switch_top_divider);
        TextView changeServerTv = (TextView)findViewById(R.id.tv_change_server);
        View mockSwitchView=findViewById(R.id.mock_switch_view);
        View wxMiniSwitchView = findViewById(R.id.wx_mini_switch_view);
        // Only debug builds show the server, mock and wx-mini rows with their dividers; otherwise
        // all of them are hidden.
        if (Utils.DEBUG) {
            showCurrentServer(changeServerTv);
            changeServerTv.setVisibility(View.VISIBLE);
            changeServerTopDivider.setVisibility(View.VISIBLE);
            mockSwitchTopDivider.setVisibility(View.VISIBLE);
            changeServerBottomDivider.setVisibility(View.VISIBLE);
            changeServerTv.setOnClickListener(this);
            BTViewUtils.setViewVisible(mockSwitchView);
            BTViewUtils.setViewVisible(wxMiniSwitchView);
            final ToggleButtonH toggleButtonH = (ToggleButtonH) findViewById(R.id.tg_mock);
            // The toggle shows MockApi.mockSwitch, where 1 means on. The listener writes 1 or 0
            // back to that static field, so the change affects every MockApi user at once.
            toggleButtonH.setChecked(MockApi.mockSwitch == 1);
            toggleButtonH.setListener(new ToggleButtonH.OnToggleChangeListener() {
                @Override
                public void onToggle(boolean state) {
                    // The listener sets the toggle's checked state itself before writing the flag.
                    toggleButtonH.setChecked(state);
                    if (state) {
                        MockApi.mockSwitch = 1;
                    } else {
                        MockApi.mockSwitch = 0;
                    }
                }
            });
            final ToggleButtonH tgWx = (ToggleButtonH) findViewById(R.id.tg_wx_mini);
            // Reads the current wx-mini release setting from the engine's agency SNS object, and
            // writes each toggle straight back to it.
            tgWx.setChecked(BTEngine.singleton().getAgencySNS().getWxMiniRelease());
            tgWx.setListener(new ToggleButtonH.OnToggleChangeListener() {
                @Override
                public void onToggle(boolean isOn) {
                    tgWx.setChecked(isOn);
                    BTEngine.singleton().getAgencySNS().setWxMiniRelease(isOn);
                }
            });
        } else {
            changeServerTv.setVisibility(View.GONE);
            changeServerTopDivider.setVisibility(View.GONE);
            mockSwitchTopDivider.setVisibility(View.GONE);
            changeServerBottomDivider.setVisibility(View.GONE);
            BTViewUtils.setViewGone(mockSwitchView);
            BTViewUtils.setViewGone(wxMiniSwitchView);
        }
        TextView logoutTv = (TextView)findViewById(R.id.tv_logout);
        logoutTv.setOnClickListener(this);
    }


    /**
     * Appends "  current : <https host>" to the change-server label and styles only that suffix at
     * 80% size in a fixed color. The span runs from the label's length to the end of the text: a
     * 13-character label with a 20-character suffix gives the range 13 to 33. If anything throws,
     * the row falls back to the plain label.
     */
    private void showCurrentServer(TextView textView) {
        String currentServer = "  current : " + BTEngine.singleton().getConfigHandler().getHttpsHost();
        String changeServerTv = getResources().getString(R.string.str_settings_change_server);
        SpannableString serverSS = new SpannableString(changeServerTv + currentServer);
        try {
            RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.8f);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(0XFF969696);
            int start = changeServerTv.length();
            int end = start + currentServer.length();
            serverSS.setSpan(sizeSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            serverSS.setSpan(foregroundColorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(serverSS);
        } catch (Exception e) {
            e.printStackTrace();
            textView.setText(R.string.str_settings_change_server);
        }
    }


    /**
     * Returns RESULT_OK with is_logout false, so the caller can tell a plain exit from a logout,
     * and then closes the screen.
     */
    private void exitWithResult() {
        Intent intent = new Intent();
        intent.putExtra("is_logout", false);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitWithResult();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Does nothing if the badge view was not found. It changes visibility only when needed, and
     * hides with GONE so the badge takes no space.
     */
    private void setUpdateIconVisible(boolean hasNewVersion) {
        if(updateIconView != null){
            if(hasNewVersion){
                if(updateIconView.getVisibility() == View.INVISIBLE || updateIconView.getVisibility() == View.GONE){
                    updateIconView.setVisibility(View.VISIBLE);
                }
            }else {
                if(updateIconView.getVisibility() == View.VISIBLE){
                    updateIconView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/user/logout", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                if (serverChangePending) {
                    BTEngine.singleton().getConfigHandler().setServerUrl(pendingServerType);
                    serverChangePending = false;
                }
                CommonUI.showTipInfo(Setting.this, R.string.str_settings_logout_successfully);
                Intent intent = new Intent();
                intent.putExtra("is_logout", true);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(shareHelper != null){
            shareHelper.destroy();
            shareHelper = null;
        }
        hideWaitDialog();
    }

    @Override
    public void showWaitDialog() {
        showBTWaittingDialog(!waitDialogCancelDisabled);
    }

    /**
     * Same wait dialog as showWaitDialog. When the app language is English, its title is replaced
     * with a logging-out string.
     */
    public void showLoginOutDialog() {
        showBTWaittingDialog(!waitDialogCancelDisabled);
        if (LanguageConfig.isEnglish()) {
            updateBTWaittingDialogTitle(getString(R.string.en_logging_out));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.person_account:
                logClickEvent("Setting_Account_Info");
                Intent accountIntent = new Intent(Setting.this, AccountInfo.class);
                startActivity(accountIntent);
                break;
            case R.id.tv_about:
                logClickEvent("Setting_About_Us");
                Intent intentAbout = new Intent(Setting.this, About.class);
                // Started for a result so that onActivityResult can refresh the update badge when
                // About returns.
                startActivityForResult(intentAbout, CommonUI.REQUEST_CODE_TO_ABOUT);
                break;
            case R.id.tv_alert_and_notify:
                logClickEvent("Setting_New_Message");
                Intent alertIntent = new Intent(this, AlertAndNotify.class);
                startActivity(alertIntent);
                break;
            case R.id.tv_recommend_app:
                logClickEvent("Setting_Share");
                // The share helper is created on first use and reused for later clicks; onDestroy
                // releases it.
                if (shareHelper == null) {
                    shareHelper = new SettingShareHelper(this, getPageNameWithId());
                }
                shareHelper.showShareBar();
                break;
            case R.id.tv_privacy:
            	Intent privacyIntent = new Intent(Setting.this, PrivacyMainActivity.class);
            	startActivity(privacyIntent);
            	logClickEvent("Setting_Privacy");
                break;
            case R.id.tv_help_feedback:
                logClickEvent("Setting_Help");
                Intent intent = new Intent(this, Help.class);
                // The help screen gets a fixed page URL and the action code 1000 as extras.
                intent.putExtra("webview_url", "https://www.app.example/common/staticPage/help");
                intent.putExtra("webview_action", 1000);
                startActivity(intent);
                break;
            case R.id.tv_change_server:
                showChangeServerDialog();
                break;
            case R.id.tv_logout:
                showLogoutDialog();
                break;
            case R.id.tv_common_setting:
                GeneralSettingsActivity.start(Setting.this);
                break;
        }
    }

    // Debug menu: switch server (logs out first) or set the operator flag
    private void showChangeServerDialog() {
        // The callback receives one of these six type codes rather than a list position, so the
        // branches below test the same codes. Each type is meant to line up with the string-array
        // entry at the same position.
        String[] changeServerOpt = getResources().getStringArray(R.array.change_server_opt);
        DWDialog.showListDialogV2(Setting.this,
                new ListDialogConfig.Builder().withTitle(getString(R.string.str_operation)).withCanCancel(true)
                        .withTypes(1540, 1541, IListDialogConst.S_TYPE_SWITCH_SERVER_TO_PREV, IListDialogConst.S_TYPE_SWITCH_TO_OPERATION, IListDialogConst.S_TYPE_SWITCH_TO_NON_OPERATION, 1552)
                        .withValues(changeServerOpt)
                        .build(),
                new DWDialog.OnDlgListItemClickListenerV2() {
                    @Override
                    public void onListItemClickWithType(int item) {
                        // Each of the four server choices maps to a server type (1540 to 1, 1541
                        // to 0, the previous-server type to 2, and 1552 to 4). Each one sets the
                        // pending flag before calling logout(true, true), so the logout handler
                        // can apply the switch. The two operator choices only set the operator
                        // flag, with no logout.
                        if (item == 1540) {
                            serverChangePending = true;
                            pendingServerType = 1;
                            BTEngine.singleton().getUserMgr().logout(true, true);
                            showWaitDialog();
                        } else if (item == 1541) {
                            serverChangePending = true;
                            pendingServerType = 0;
                            BTEngine.singleton().getUserMgr().logout(true, true);
                            showWaitDialog();
                        } else if (item == IListDialogConst.S_TYPE_SWITCH_SERVER_TO_PREV) {
                            serverChangePending = true;
                            pendingServerType = 2;
                            BTEngine.singleton().getUserMgr().logout(true, true);
                            showWaitDialog();
                        } else if (item == IListDialogConst.S_TYPE_SWITCH_TO_OPERATION) {
                            Utils.setOperator(true);
                        } else if (item == IListDialogConst.S_TYPE_SWITCH_TO_NON_OPERATION) {
                            Utils.setOperator(false);
                        } else if (item == 1552) {
                            serverChangePending = true;
                            pendingServerType = 4;
                            BTEngine.singleton().getUserMgr().logout(true, true);
                            showWaitDialog();
                        }
                    }
                });
    }

    /**
     * Confirms logout with a message picked by the local activity list: a null or empty list gets
     * the simple message, and any entries get the other one. Confirming calls logout(false), makes
     * the wait dialog cancelable and shows it. The screen closes later in the "/user/logout"
     * handler, and cancel does nothing.
     */
    private void showLogoutDialog() {
        ArrayList<Activity> localActivityList = BTEngine.singleton().getActivityMgr().getLocalActivityList();

        BTDialog.showCommonDialog(this, R.string.str_prompt,
                localActivityList == null || localActivityList.isEmpty() ? R.string.str_settings_logout_msg_simple : R.string.str_settings_logout_msg,
                R.layout.bt_custom_hdialog, true,
                R.string.str_ok, R.string.str_cancel,
                new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        BTEngine.singleton().getUserMgr().logout(false);
                        waitDialogCancelDisabled = false;
                        showLoginOutDialog();
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case CommonUI.REQUEST_CODE_TO_ABOUT:
                if(Utils.hasNewVersion(this)){
                    setUpdateIconVisible(true);
                }else {
                    setUpdateIconVisible(false);
                }
                break;

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (accountStateView != null && BTEngine.singleton().getUserMgr().getMyUserData() != null) {
            if (!Utils.isPhoneBinded()) {
                accountStateView.setText(R.string.str_safe_low);
                Drawable icon = getResources().getDrawable(R.drawable.ic_safe_account_icon);
                accountStateView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
                accountStateView.setCompoundDrawablePadding( getResources().getDimensionPixelSize(R.dimen.safe_account_ic_padding));
            } else {
                accountStateView.setText("");
                accountStateView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }
    }

    /**
     * Wraps the type as {"Type": type} and logs a "Click" event under "Mine" together with this
     * page's name and id.
     */
    private void logClickEvent(String type) {
        HashMap<String, String> args = new HashMap<>();
        args.put("Type", type);
        AliAnalytics.logEventV3("Mine",
                getPageNameWithId(), "Click", null,args);
    }

    @Override
    public String getPageName() {
        return "Settings";
    }
}
