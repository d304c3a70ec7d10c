/*
 * Shows the about screen: version text, an update check, a network check, privacy pages and, on
 * some devices, an app-market rating link. Clicking the update row sends a version check whose
 * request id is kept in requestId. The receiver registered in onRegisterMessageReceiver answers
 * only to that id, toggles the new-version badge through updateUpgradeIcon and shows the upgrade
 * dialog through a lazily created UpgradeHelper. onDestroy calls UpgradeHelper.release.
 */
package com.dw.btime;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.ConfigMgr;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.BTDeviceInfoUtils;
import com.dw.btime.config.utils.bturl.BTUrl;
import com.dw.btime.dto.commons.AppVersionRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.SpMgr;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.MultClickHelper;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.DeviceInfoUtils;
import com.dw.core.utils.ToastUtils;

import java.util.HashMap;

public class About extends BaseActivity{
    private TextView versionText;
    private MonitorTextView updateIcon;
    private UpgradeHelper upgradeHelper;
    private MonitorTextView rateText;
    /**
     * Id of the latest update check; it stays 0 until the first click, and replies with id 0 are
     * ignored.
     */
    private long requestId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        TitleBarV1 titleBarV1 = findViewById(R.id.title_bar);
        titleBarV1.setTitleText(R.string.str_settings_about);
        titleBarV1.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });

        versionText = (TextView) findViewById(R.id.tv_version);
        // In debug builds the version name gets a "D" prefix, and because both constants below are
        // non-empty it always ends with "_btime" and a newline plus the fixed build-time text; for
        // example, name 8.1.0 becomes the formatted "D8.1.0", then "_btime", then the build line.
        if (Utils.DEBUG) {
            String textName = "D" + BTEngine.singleton().getConfigHandler().getVersionName();
            String currentVersion = getResources().getString(R.string.str_cur_version, textName);
            String backUrl = "btime";
            if (!TextUtils.isEmpty(backUrl)) {
                currentVersion = currentVersion + "_" + backUrl;
            }
            String buildTxt = "2023-01-08 20:41:33";
            if (!TextUtils.isEmpty(buildTxt)) {
                currentVersion = currentVersion + "\n" + buildTxt;
            }
            versionText.setText(currentVersion);
        } else {
            // Release builds show only "V" plus the version name in the str_cur_version format.
            String text = getResources().getString(R.string.str_cur_version,
                    "V" + BTEngine.singleton().getConfigHandler().getVersionName());
            versionText.setText(text);
        }
        View updateView = findViewById(R.id.view_update);
        // The whole update row is hidden when the channel is 1009; the badge logic below still
        // runs.
        if (BTDeviceInfoUtils.getChannel(this) == 1009) {
            updateView.setVisibility(View.GONE);
        }
        TextView updateText = findViewById(R.id.tv_update);
        // Each click overwrites requestId, so only the reply to the newest click is handled.
        updateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The answer comes to the "/commons/check/app/update/v2" receiver, which matches it
                // by this request id.
                requestId = BTEngine.singleton().getCommonMgr().checkAppVersion("btime.android",
                        BTEngine.singleton().getConfigHandler().getVersionCode(), true);
            }
        });
        updateIcon = (MonitorTextView) findViewById(R.id.iv_update_icon);
        // The badge starts from the locally stored new-version state and later changes only
        // through the update-check reply.
        if (Utils.hasNewVersion(this)) {
            updateUpgradeIcon(true);
        } else {
            updateUpgradeIcon(false);
        }

        TextView checkNetView = findViewById(R.id.tv_net_check);
        checkNetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(About.this,PingResultActivity.class);
                About.this.startActivity(intent);
            }
        });

        TextView privacyPolicyDisclosure = findViewById(R.id.server_tv1);
        privacyPolicyDisclosure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SpMgr spMgr = BTEngine.singleton().getSpMgr();
                // Online, Help opens the privacy disclosure as a web page, the state is saved as 2
                // and requestPrivacyPolicyView is called on the user manager. Offline, Help gets
                // action 1019 instead and the state is saved as 1. The click is logged either way.
                if (BTNetWorkUtils.networkIsAvailable(About.this)) {
                    Intent intent = new Intent(About.this, Help.class);
                    intent.putExtra("webview_url", "https://www.babyapp.example/common/staticPage/privacyPolicy");
                    startActivity(intent);
                    spMgr.setPrivacyPolicyState(2);
                    BTEngine.singleton().getUserMgr().requestPrivacyPolicyView();
                } else {
                    Intent intent = new Intent(About.this, Help.class);
                    intent.putExtra("webview_action", 1019);
                    startActivity(intent);
                    spMgr.setPrivacyPolicyState(1);
                }
                logButtonClick("Privacy_Terms");
            }
        });


        TextView privacyPolicy = findViewById(R.id.server_tv3);
        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(About.this, Help.class);
                intent.putExtra("webview_url", "https://www.babyapp.example/common/staticPage/policy");
                startActivity(intent);
            }
        });

        View qbbIconView = findViewById(R.id.qbb_icon_iv);
        // Repeated clicks on the logo, as MultClickHelper decides, show the same long version text
        // as debug builds but with a "V" prefix, so release builds can show the build suffix and
        // time.
        new MultClickHelper(qbbIconView, new MultClickHelper.OnMultClickListener() {
            @Override
            public void onMultClicked() {
                String textName = "V" +BTEngine.singleton().getConfigHandler().getVersionName();
                String currentVersion = getResources().getString(R.string.str_cur_version, textName);
                String backUrl = "btime";
                if (!TextUtils.isEmpty(backUrl)) {
                    currentVersion = currentVersion + "_" + backUrl;
                }
                String buildTxt = "2023-01-08 20:41:33";
                if (!TextUtils.isEmpty(buildTxt)) {
                    currentVersion = currentVersion + "\n" + buildTxt;
                }
                versionText.setText(currentVersion);
            }
        });

        rateText = (MonitorTextView) findViewById(R.id.tv_rate);

        // The rating entry is shown only for the four device makers DeviceInfoUtils checks, and
        // the click handler tests them in the same order to pick a market path.
        boolean isSupport = DeviceInfoUtils.isXiaomi() || DeviceInfoUtils.isHuawei() || DeviceInfoUtils.isVivo() || DeviceInfoUtils.isOppo();
        if (isSupport) {
            BTViewUtils.setViewVisible(rateText);
            rateText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = null;
                    if(DeviceInfoUtils.isXiaomi()) {
                        url = "qbb6url://openAppMarket?path=mimarket%3a%2f%2fdetails%3fid%3dcom.dw.btime";
                    }else if(DeviceInfoUtils.isHuawei()) {
                        url = "qbb6url://openAppMarket?path=appmarket%3a%2f%2fdetails%3fid%3dcom.dw.btime";
                    }else if(DeviceInfoUtils.isVivo()) {
                        url = "qbb6url://openAppMarket?path=vivomarket%3a%2f%2fdetails%3fid%3dcom.dw.btime";
                    }else if(DeviceInfoUtils.isOppo()) {
                        url = "qbb6url://openAppMarket?path=oppomarket%3a%2f%2fdetails%3fpackagename%3dcom.dw.btime";
                    }
                    // Each path is wrapped in the app's own openAppMarket URL and passed to
                    // loadBTUrl; an empty url shows a no-market toast instead, and the click is
                    // logged in both cases.
                    if(!TextUtils.isEmpty(url)) {
                        BTUrl btUrl = BTUrl.parser(url);
                        if (btUrl != null) {
                            loadBTUrl(btUrl, 1, Integer.MIN_VALUE, false);
                        }
                    } else {
                        ToastUtils.show(About.this, R.string.str_no_app_market);
                    }

                    HashMap<String, String> utMap = new HashMap<>(1);
                    utMap.put("Type", "Score");
                    AliAnalytics.logLoginV3(getPageNameWithId(), "Click", null, utMap);
                }
            });
        } else {
            BTViewUtils.setViewGone(rateText);
        }

    }


    /**
     * Changes visibility only when it differs from the wanted state: showing turns INVISIBLE or
     * GONE into VISIBLE, and hiding turns VISIBLE into GONE. A null badge is skipped.
     */
    private void updateUpgradeIcon(boolean canShow){
        if(updateIcon == null) return ;
        if(canShow){
            if(updateIcon.getVisibility() == View.INVISIBLE || updateIcon.getVisibility() == View.GONE)
                updateIcon.setVisibility(View.VISIBLE);
        }else{
            if(updateIcon.getVisibility() == View.VISIBLE)
                updateIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        // Releases the shared UpgradeHelper state before the activity is torn down.
        UpgradeHelper.release(false);
        super.onDestroy();
    }

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/commons/check/app/update/v2", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bd = msg.getData();
                // Replies with no request id, or with an id other than the latest click's, are
                // dropped.
                int reqId = bd.getInt("requestId", 0);
                if(reqId == 0) return;
                String url = bd.getString("url", "");
                if (reqId == requestId) {
                    /*this is the latest request*/
                    if (isMessageOK(msg) || msg.arg1 == 1008) {
                        // Reached on an OK message and also when arg1 is 1008; any other code
                        // shows an error by code.
                        AppVersionRes obj = (AppVersionRes) msg.obj;
                        // A null body, a null version code, or one equal to the installed code
                        // counts as up to date: the badge is hidden and a tip is shown.
                        if (obj == null || obj.getVersionCode() == null || obj.getVersionCode() == BTEngine.singleton().getConfigHandler().getVersionCode()) {
                            updateUpgradeIcon(false);
                            CommonUI.showTipInfo(About.this, R.string.str_settings_update_info_2);
                        } else {
                            // A newer version is offered only when ConfigMgr accepts the download
                            // URL and its signature; otherwise nothing is shown.
                            if (ConfigMgr.isDownLoadUrlVaild(obj.getDownloadUrl(), obj.getDownloadUrlSign())) {
                                updateUpgradeIcon(true);
                                // The helper is created on the first newer-version reply and
                                // reused for later ones, with the same arguments either way,
                                // including the url from the bundle ("" if absent).
                                if (upgradeHelper == null) {
                                    upgradeHelper = new UpgradeHelper()
                                            .showUpgradeDialog(About.this, url,
                                                    obj.getDes(), obj.getUpdateTitle(),
                                                    obj.getUpdateButtonText(),
                                                    obj.getEncryptionCode(),
                                                    getPageNameWithId(),
                                                    obj.getVersion(),
                                                    obj.getLogTrackInfo(),
                                                    true,
                                                    false);
                                } else {
                                    upgradeHelper.showUpgradeDialog(About.this, url,
                                            obj.getDes(),obj.getUpdateTitle(),
                                            obj.getUpdateButtonText(),
                                            obj.getEncryptionCode(),
                                            getPageNameWithId(),
                                            obj.getVersion(),
                                            obj.getLogTrackInfo(),
                                            true,
                                            false
                                    );
                                }
                            }
                        }
                    } else {
                        CommonUI.showError(About.this, msg.arg1);
                    }
                }
            }
        });
    }

    /**
     * Logs a click on this page with item type Button and the given id.
     */
    private void logButtonClick(String text) {
        HashMap<String, String> utMap = new HashMap<>();
        utMap.put("itemType", "Button");
        utMap.put("itemId", text);
        AliAnalytics.logLoginV3(getPageNameWithId(), "Click", null, utMap);
    }

    @Override
    public String getPageName() {
        return "About";
    }
}
