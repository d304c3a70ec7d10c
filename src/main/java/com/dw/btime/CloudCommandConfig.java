/*
 * Configures the shared CloudCommandHelper with credentials, a host and signing provider, and
 * network switches, and can also register a listener for every cloud command response. That
 * listener applies server-side state to the app: it tracks whether the local clock is within an
 * hour of server time, stores new app-info switches and reloads the helper settings, and refreshes
 * the client config when the server's config version is newer or a refresh is pending.
 * initCloudCommandData can be called again at any time to copy the current settings into the
 * helper.
 */
package com.dw.btime;

import android.text.TextUtils;

import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.btswitch.AIFSwitch;
import com.dw.btime.cloudcommand.CloudCommandHelper;
import com.dw.btime.cloudcommand.CloudHelperProvider;
import com.dw.btime.cloudcommand.OnResponseOutListener;
import com.dw.btime.config.utils.BTDeviceInfoUtils;
import com.dw.btime.data.ConfigProvider;
import com.dw.btime.data.DWBTimeSwitcher;
import com.dw.btime.data.LanguageConfig;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BTEngine2;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.ImMgr;
import com.dw.btime.engine.LaunchSp;
import com.dw.btime.engine.net.ApiHostHelper;
import com.dw.btime.engine.net.CloudCommandUtils;
import com.dw.btime.parent.utils.ImageUrlUtil;

public class CloudCommandConfig {

    public static void initCloudCommand(boolean hasCallBack){
        // Loads the token, keys and switches first so the helper is ready before the provider and
        // listener are attached.
        initCloudCommandData();
        CloudCommandUtils.DEBUG = false;
        // Host resolution and request signing are delegated to ApiHostHelper and the native
        // signer.
        CloudCommandHelper.getInstance().setCloudHelperProvider(new CloudHelperProvider() {
            @Override
            public String getHost(String originUrl, boolean isHttps) {
                return ApiHostHelper.getHost(originUrl, isHttps);
            }

            @Override
            public String getNativeSign(String url) {
                return BTEngine2.singleton().native_getSign(url);
            }
        });
        // The response listener is registered only when hasCallBack is true; otherwise responses
        // are not applied to the app's config.
        if(hasCallBack) {
            CloudCommandHelper.getInstance().setOnResponseOutListener(new OnResponseOutListener() {
                @Override
                public void onResponse(int ret, CommonRes baseRes) {
                    // A ret of 0 is reported to the IM manager as a network status notification.
                    if (ret == 0) {
                        ImMgr imMgr = BTEngine.singleton().getImMgr();
                        if (imMgr != null) {
                            imMgr.postNetWorkStatusNotification(ret);
                        }
                    }
                    if (baseRes != null) {
                        long serverTime;
                        // A missing config version counts as 0, so it can never appear newer than
                        // a stored non-negative version.
                        int tCcdVersion = baseRes.getCcdVersion() != null ? baseRes.getCcdVersion() : 0;
                        Config cfg = BTEngine.singleton().getConfig();
                        BTEngine.singleton().getConfigHandler();
                        LaunchSp launchSp = ConfigProvider.getInstance().getLaunchSp();
                        if (baseRes.getServerTime() != null) {
                            serverTime = baseRes.getServerTime().getTime();
                            // A gap of an hour (3,600,000 ms) or more marks the clock wrong. For
                            // example, a server time of 10:00 against a local 11:30 differs by
                            // 5,400,000 ms. The adjust prompt is flagged only on the change from
                            // correct to wrong, so it is not raised again on every response.
                            if (Math.abs(System.currentTimeMillis() - serverTime) >= 60 * 60 * 1000) {
                                if (cfg.isLocalTimeCorrect()) {
                                    cfg.setLocalTimeCorrect(false);
                                    cfg.setNeedShowAdjustTime(true);
                                }
                            } else {
                                if (!cfg.isLocalTimeCorrect()) {
                                    cfg.setLocalTimeCorrect(true);
                                }
                            }
                        }
                        // New app-info switches are saved, then the HTTP and upload settings are
                        // updated and the helper's fields are copied again so it uses the current
                        // values.
                        if (!TextUtils.isEmpty(baseRes.getSerAppInfo())) {
                            AIFSwitch.getInstance().saveAppInfoSwitch(baseRes.getSerAppInfo());
                            MyApplication.updateHttpConfig();
                            MyApplication.updateUploadSwitch();
                            initCloudCommandData();
                        }
                        // The stored version is raised before refreshing, so the same server
                        // version triggers the refresh only once.
                        if (tCcdVersion > cfg.getCcdVersion()) {
                            cfg.setCcdVersion(tCcdVersion);
                            BTEngine.singleton().getCommonMgr().refreshGetClientConfig();
                            ImageUrlUtil.getFileConfig();
                            if (BTEngine.singleton().getMsgMgr() != null) {
                                BTEngine.singleton().getMsgMgr().resetMsgGroup();
                            }
                        }
                        // A pending config refresh runs only for a logged-in user (uid above 0),
                        // and the flag is cleared before the refresh starts.
                        if (BTEngine.singleton().getUserMgr().getUID() > 0 &&
                                launchSp.needRefreshConfig()) {
                            launchSp.setNeedRefreshConfig(false);
                            BTEngine.singleton().getCommonMgr().refreshGetClientConfig();
                        }
                    }
                }
            });
        }
    }

    /**
     * Copies the token, app key, channel, encryption key, language parameter and connection and
     * HTTP DNS switches into the helper. HTTPS is always turned on.
     */
    public static void initCloudCommandData(){
        CloudCommandHelper cloudCommandHelper = CloudCommandHelper.getInstance();
        cloudCommandHelper.setToken(ConfigProvider.getInstance().getLaunchSp().getTokenNew());
        cloudCommandHelper.setAppKey(ConfigProvider.getInstance().getAppKey());
        cloudCommandHelper.setChannel(BTDeviceInfoUtils.getChannel(LifeApplication.instance));
        cloudCommandHelper.setEncryptKey(BTEngine2.singleton().native_getDesEncryptKey());
        cloudCommandHelper.setLangUrlParam(LanguageConfig.getLangUrlParam());
        cloudCommandHelper.setOkHttpConnection(DWBTimeSwitcher.isHttpUrlConnection());
        cloudCommandHelper.setHttpDNSOpen(DWBTimeSwitcher.isHttpDNSOpen());
        cloudCommandHelper.setUseHttps(true);
    }
}
