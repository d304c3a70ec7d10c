/*
 * Runs the Wi-Fi bind flow for a device and shows the outcome. startBindWifi sends the bind
 * command with the SSID, password, a fresh tag and the baby id, and connectListener matches the
 * response by request id. On success the page disconnects from the device's Wi-Fi and waits for a
 * network: it rechecks after 10 s and shows a dialog after 20 s, while the base class's network
 * callback can also start bind polling. Polling requests the bind info every 5 s after each
 * failure until a 60 s timeout sends the user to the error page. A successful reply sets step 2
 * and plays the success animation 3 s later. The timed runnables are posted on views and removed
 * when they are no longer needed.
 */
package com.dw.btime.hd.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.dialog.DWBaseDialog;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.mgr.DWMessageLoopMgr;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.dto.hardware.bind.HDBindInfo;
import com.dw.btime.dto.hardware.bind.HDBindInfoRes;
import com.dw.btime.hd.R;
import com.dw.btime.hd.config.IHDConst;
import com.dw.btime.hd.connect.HdCommunicationMgr;
import com.dw.btime.hd.connect.config.HDResponse;
import com.dw.btime.hd.connect.wifi.HDWifiConnectUtils;
import com.dw.btime.hd.connect.wifi.communication.WifiCommunicationMgr;
import com.dw.btime.hd.connect.wifi.connect.WifiAutoConnectManager;
import com.dw.btime.hd.mgr.HdMgr;
import com.dw.btime.hd.view.HDBindLoadingAnimationView;
import com.dw.btime.hd.view.HdCircleImageView;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.BTMessageLooper;

import java.util.HashMap;

public class HdWifiBindBabyResultActivity extends HDWifiConnectBaseActivity {

    private TextView titleView;
    private TextView nextButton;
    private HdCircleImageView avatarView;
    private HDBindLoadingAnimationView loadingView;
    private String ssid;
    private String password;
    private String deviceId;
    private int sourceType;
    private int deviceType;
    private long babyId;
    /**
     * Id of the pending bind command. It is reset to 0 when its response arrives, so a repeated
     * response is ignored.
     */
    private int connectRequestId;
    private FileItem avatarItem;
    private HdCommunicationMgr.OnMessageListener connectListener;
    /**
     * 0 means no bind-info request is in flight. requestHdConfig only sends while it is 0, and the
     * receiver resets it, so at most one request is outstanding.
     */
    private int configRequestId = 0;
    /**
     * Set to 0 by startBindWifi and to 2 by showBindSuccess. At 2, back and the title bar's left
     * button go home instead of leaving the flow.
     */
    private int step = 0;//0 绑定设备 2 完成页面
    private long connectStartTime;
    private String bindRequestTag;//设备绑定用户时 客户端生成的唯一请求标识
    private String hdDeviceId;//绑定成功后返回的设备id
    private long netPollStartTime;//轮询网络开始时间
    private long bindPollStartTime;//轮询绑定开始时间
    /**
     * Posted 20 s after bind success; if polling has not started by then, it shows the no-network
     * dialog.
     */
    private Runnable netDelayRunnable = new Runnable() {
        @Override
        public void run() {
            showDisconnectDialog(false);
        }
    };
    /**
     * Posted 10 s after bind success as an early check for a network.
     */
    private Runnable recheckNetRunnable = new Runnable() {
        @Override
        public void run() {
            recheckNetwork();
        }
    };
    /**
     * Retry posted 5 s after a failed bind-info response.
     */
    private Runnable requestConfigRunnable = new Runnable() {
        @Override
        public void run() {
            requestHdConfig();
        }
    };
    /**
     * Fires 60 s after polling starts or after the dialog is confirmed. bindTimedOut stops further
     * retries from being scheduled, any queued retry is removed, and the user is sent to the bind
     * error page with hasNet 0 logged.
     */
    private Runnable bindTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            bindTimedOut = true;
            if (nextButton != null) {
                nextButton.removeCallbacks(requestConfigRunnable);
            }
            HashMap<String, String> params = HDWifiConnectUtils.getWifiExtInfo(String.valueOf(deviceType), String.valueOf(sourceType));
            params.put("bid", String.valueOf(babyId));
            // Whole seconds since the network wait began; for example, 75 400 ms logs "75".
            params.put("pollingNetDuration", String.valueOf((System.currentTimeMillis() - netPollStartTime) / 1000));
            params.put("hasNet", "0");
            logEvent("Polling_Net_End", params);
            HdWifiBindErrorActivity.start(HdWifiBindBabyResultActivity.this, sourceType, deviceType);
            finish();
        }
    };
    /**
     * Posted 3 s after bind success to play the success animation.
     */
    private Runnable showSuccessRunnable = new Runnable() {
        @Override
        public void run() {
            showSuccessAnimation();
        }
    };
    private boolean bindTimedOut = false;
    /**
     * Reset in initDataV1 and set by requestHdConfig; onNetworkChanged starts polling only while
     * it is false.
     */
    private boolean configRequested = false;//是否已开始获取配网数据，断网切换时避免重复请求
    /**
     * Disconnect dialog currently shown, kept so showBindSuccess can dismiss it; cleared on
     * confirm.
     */
    private DWBaseDialog dialog;


    /**
     * The extras are read back in initIntent; sourceType travels under the key "from".
     */
    public static void actionStart(Context context, String wifiName, String password, long bid, String avatarUrl, String deviceId, int sourceType,
                                   int deviceType) {
        Intent intent = new Intent(context, HdWifiBindBabyResultActivity.class);
        intent.putExtra("from", sourceType);
        intent.putExtra("ssid", wifiName);
        intent.putExtra("password", password);
        intent.putExtra("bid", bid);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("deviceType", deviceType);
        intent.putExtra("babyAvatar", avatarUrl);
        context.startActivity(intent);
    }

    @Override
    public void initIntent(Intent intent) {
        super.initIntent(intent);
        ssid = intent.getStringExtra("ssid");
        password = intent.getStringExtra("password");
        babyId = intent.getLongExtra("bid", 0);
        deviceId = intent.getStringExtra("deviceId");
        sourceType = intent.getIntExtra("from", 0);
        // Missing extras give deviceType 2 and bid 0. An avatar item is built only for a non-empty
        // URL; otherwise avatarItem stays null.
        deviceType = intent.getIntExtra("deviceType", 2);
        String avatarUrl = intent.getStringExtra("babyAvatar");
        if (!TextUtils.isEmpty(avatarUrl)) {
            avatarItem = new FileItem(0, 0, 2, avatarUrl);
            avatarItem.isAvatar = true;
            avatarItem.setData(avatarUrl);
        }
    }



    @Override
    public int generateIdLayout() {
        return R.layout.ac_hd_bind_baby_result;
    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();
        TitleBarV1 titleBar = findViewById(R.id.title_bar);
        titleView = findViewById(R.id.tv_title);
        nextButton = findViewById(R.id.tv_next);
        avatarView = findViewById(R.id.iv_avatar);
        loadingView = findViewById(R.id.loading_animation_view);
        // This button is made visible only by showSuccessAnimation. Still on the device's own
        // Wi-Fi: disconnect and show the dialog. On other Wi-Fi or mobile data: go home. No
        // connection: show the no-network dialog.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WifiAutoConnectManager instance = WifiAutoConnectManager.getInstance();
                if (instance.isWifiConnected()) {
                    if (HDWifiConnectUtils.checkIsHdWifi(instance.getCurrentWifiName())) {
                        disconnectWifi();
                        showDisconnectDialog(true);
                    } else {
                        finishToHome();
                    }
                } else {
                    if (DWNetWorkUtils.isMobileNetwork(HdWifiBindBabyResultActivity.this)) {
                        finishToHome();
                    } else {
                        showDisconnectDialog(false);
                    }
                }
            }
        });
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                if (step == 2) {
                    finishToHome();
                } else {
                    exitPage();
                }
            }
        });
    }

    @Override
    public void initDataV1() {
        super.initDataV1();
        // Cleared so a re-run of initDataV1 can poll and retry again.
        configRequested = false;
        bindTimedOut = false;
        titleView.setText(R.string.str_hd_init_wifi_bind_baby_title);
        // The placeholder and error callbacks both show the default avatar.
        ImageLoaderUtil.loadImage(this, avatarItem, new ITarget() {
            @Override
            public void loadResult(Object result, int id) {
                setHeadIconFromDrawable((Drawable) result, id);
            }

            @Override
            public void loadPlaceholder(Drawable placeholder, int errId) {
                setHeadIcon(avatarView, null);
            }

            @Override
            public void loadError(Drawable error, int errId) {
                setHeadIcon(avatarView, null);
            }

            private void setHeadIconFromDrawable(Drawable resource, int id) {
                setHeadIcon(avatarView, resource);
            }
        });
        // The listener must exist and be registered before startBindWifi sends, or the bind
        // response could not be matched.
        initConnectListener();
        registerConnectListener();
        startBindWifi();
    }

    /**
     * A null drawable falls back to the default avatar; a null view is ignored.
     */
    public void setHeadIcon(ImageView imageView, Drawable drawable) {
        if (imageView != null) {
            if (drawable != null) {
                imageView.setImageDrawable(drawable);
            } else {
                imageView.setImageResource(R.drawable.ic_default_avatar);
            }
        }
    }

    private void initConnectListener() {
        connectListener = new HdCommunicationMgr.OnMessageListener() {
            @Override
            public void onMessage(HDResponse response) {
                if (response == null) {
                    return;
                }
                // Only the response to the current bind command is handled; the duration is logged
                // in seconds from connectStartTime.
                if (response.requestId == connectRequestId) {
                    HashMap<String, String> params = HDWifiConnectUtils.getWifiExtInfo(String.valueOf(deviceType), String.valueOf(sourceType));
                    params.put("bid", String.valueOf(babyId));
                    params.put("connectDuration", String.valueOf((System.currentTimeMillis() - connectStartTime) / 1000));
                    logEvent("Connect_Cmd_End", params);
                    connectRequestId = 0;
                    // RC_OK moves on to waiting for the network; any other code offers a retry.
                    if (response.rc == IHDConst.RC_OK) {
                        onBindSuccess();
                    } else {
                        showConnectErrorDialog();
                    }
                }
            }
        };
    }

    private void showConnectErrorDialog() {
        // Continue retries: with step 1 it requests the bind info, otherwise it resends the bind
        // command with a new tag. Cancel opens the connect error page and closes this one.
        DWDialog.showCommonHDialog(this, R.string.str_hd_init_wifi_connect_error, false, R.string.continue_string,
                R.string.cancel, new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        if (step == 1) {
                            requestHdConfig();
                        } else {
                            startBindWifi();
                        }
                    }

                    @Override
                    public void onNegativeClick() {
                        HdWifiConnectErrorActivity.start(HdWifiBindBabyResultActivity.this, deviceType, sourceType);
                        finish();
                    }
                });
    }

    private void onBindSuccess() {
        // Start of the network wait; the later Polling_Net_End durations are measured from here.
        netPollStartTime = System.currentTimeMillis();
        HashMap<String, String> params = HDWifiConnectUtils.getWifiExtInfo(String.valueOf(deviceType), String.valueOf(sourceType));
        params.put("bid", String.valueOf(babyId));
        logEvent("Polling_Net_Start", params);
        //断开hd的wifi网络
        disconnectWifi();
        // Both timers are removed by startBindPolling once a network is found, so the dialog
        // appears only if 20 s pass without one.
        titleView.postDelayed(netDelayRunnable, 20 * 1000);
        titleView.postDelayed(recheckNetRunnable, 10 * 1000);

    }

    private void requestHdConfig() {
        // Guard that prevents a second request while one is still in flight.
        if (configRequestId == 0) {
            configRequested = true;
            // Sends the same tag that startBindWifi generated for the bind command.
            configRequestId = HdMgr.getInstance().requestHDConfigNetInfo(deviceId, 2, bindRequestTag, babyId);
        }
    }

    private void showBindSuccess() {
        HashMap<String, String> params = HDWifiConnectUtils.getWifiExtInfo(String.valueOf(deviceType), String.valueOf(sourceType));
        params.put("bid", String.valueOf(babyId));
        params.put("bind", "1");
        params.put("pollingBindDuration", String.valueOf((System.currentTimeMillis() - bindPollStartTime) / 1000));
        params.put("hasNet", "1");
        logEvent("Polling_Bind_End", params);
        // Dismisses a disconnect dialog still on screen, since the bind has succeeded.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Set before the 3 s delay, so back already goes home during it.
        step = 2;
        if (loadingView != null) {
            // Removing the timeout keeps it from opening the error page after success.
            loadingView.removeCallbacks(bindTimeoutRunnable);
            loadingView.postDelayed(showSuccessRunnable, 3 * 1000);
        }
    }

    private void showSuccessAnimation() {
        titleView.setText(R.string.str_hd_init_wifi_bind_baby_success);
        DWViewUtils.setViewVisible(nextButton);
        loadingView.loadSuccess();
        // Pivot at the bottom-right corner, so the 75% scale shrinks toward it. After 900 ms the
        // avatar moves over 300 ms by the loading view's offset minus 8 dp and up 12 dp.
        avatarView.setPivotX(avatarView.getWidth());
        avatarView.setPivotY(avatarView.getHeight());
        ViewCompat.animate(avatarView).setStartDelay(900).setDuration(300).
                translationX(loadingView.getBindOffsetX() - BTScreenUtils.dp2px(this, 8))
                .translationY(-BTScreenUtils.dp2px(this, 12))
                .scaleX(0.75f).scaleY(0.75f).setInterpolator(new LinearInterpolator()).start();
    }

    private void disconnectWifi() {
        HDWifiConnectUtils.disconnectWifi(ssid, password);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/hd/network/conf/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Responses with id 0 or any id other than the pending request are ignored.
                int requestId = msg.getData().getInt("requestId", 0);
                if (requestId == 0 || requestId != configRequestId) {
                    return;
                }
                // Cleared before checking the result so a later retry can send again.
                configRequestId = 0;
                if (BaseActivity.isMessageOK(msg)) {
                    HDBindInfoRes bindInfoRes = (HDBindInfoRes) msg.obj;
                    HDBindInfo bindInfo = bindInfoRes.getHdBindInfo();
                    // Updated only when the reply has a device id; finishToHome passes it to the
                    // home page.
                    if (bindInfo != null && bindInfo.getDeviceId() != null) {
                        hdDeviceId = bindInfo.getDeviceId();
                    }
                    //绑定成功
                    showBindSuccess();
                } else {
                    // A failure retries in 5 s unless the 60 s timeout has already fired.
                    if (nextButton != null && !bindTimedOut) {
                        nextButton.postDelayed(requestConfigRunnable, 5000);
                    }
                }
            }
        });
    }

    @Override
    protected void onNetworkChanged(boolean netWorkStatus) {
        super.onNetworkChanged(netWorkStatus);
        // Polling starts only on a connect that comes before the first bind-info request, so later
        // network changes do not restart it.
        if (netWorkStatus && !configRequested) {
            //网络已连接,且未开始获取绑定宝宝信息
            startBindPolling();
        }
    }

    private void recheckNetwork() {
        // If there is still no network at 10 s, nothing happens and the 20 s dialog stays
        // scheduled.
        if (DWNetWorkUtils.networkIsAvailable(this)) {
            startBindPolling();
        }
    }

    /**
     * Logs the end of the network wait with hasNet 1 and the start of bind polling, then cancels
     * both network timers. It removes the timeout before reposting it, so only one 60 s timeout is
     * ever pending, and then requests the bind info.
     */
    private void startBindPolling() {
        HashMap<String, String> params = HDWifiConnectUtils.getWifiExtInfo(String.valueOf(deviceType), String.valueOf(sourceType));
        params.put("bid", String.valueOf(babyId));
        params.put("pollingNetDuration", String.valueOf((System.currentTimeMillis() - netPollStartTime) / 1000));
        params.put("hasNet", "1");
        logEvent("Polling_Net_End", params);
        bindPollStartTime = System.currentTimeMillis();
        params = HDWifiConnectUtils.getWifiExtInfo(String.valueOf(deviceType), String.valueOf(sourceType));
        params.put("bid", String.valueOf(babyId));
        logEvent("Polling_Bind_Start", params);
        titleView.removeCallbacks(netDelayRunnable);
        titleView.removeCallbacks(recheckNetRunnable);
        loadingView.removeCallbacks(bindTimeoutRunnable);
        loadingView.postDelayed(bindTimeoutRunnable, 60 * 1000);
        requestHdConfig();
    }

    private void registerConnectListener() {
        if (connectListener != null) {
            // Registered under the same type 2 that startBindWifi passes to bindWifiHd.
            HdCommunicationMgr.getsInstance().registerMessageListener(2, connectListener);
        }
    }

    private void unregisterConnectListener() {
        if (connectListener != null) {
            HdCommunicationMgr.getsInstance().unregisterMessageListener(2, connectListener);
        }
        // Also removes waiting requests filed under this page's name with id, the same key
        // startBindWifi sends.
        WifiCommunicationMgr.getInstance().removeWaitingRequestByPage(getPageNameWithId());
    }


    @Override
    public void onBackPressed() {
        // After success, back goes home; before it, back leaves the flow.
        if (step == 2) {
            finishToHome();
        } else {
            exitPage();
        }
    }

    @Override
    public void onDestroy() {
        // Removes the listener and the pending timers so none of them fire after the page is
        // destroyed.
        super.onDestroy();
        unregisterConnectListener();
        if (nextButton != null) {
            nextButton.removeCallbacks(requestConfigRunnable);
        }
        if (loadingView != null) {
            loadingView.removeCallbacks(bindTimeoutRunnable);
        }
        if (titleView != null) {
            titleView.removeCallbacks(netDelayRunnable);
            titleView.removeCallbacks(recheckNetRunnable);
        }
    }

    private void exitPage() {
        // Cancels the delayed success animation, then broadcasts s_message_destroy_activity before
        // finishing.
        loadingView.removeCallbacks(showSuccessRunnable);
        DWMessageLoopMgr.getMessageLooper().sendMessage("s_message_destroy_activity", Message.obtain());
        finish();
    }

    private void startBindWifi() {
        HashMap<String, String> params = HDWifiConnectUtils.getWifiExtInfo(String.valueOf(deviceType), String.valueOf(sourceType));
        params.put("bid", String.valueOf(babyId));
        logEvent("Connect_Cmd_Start", params);
        connectStartTime = System.currentTimeMillis();
        step = 0;
        // The current time in milliseconds serves as the tag, new for each bind attempt and reused
        // by requestHdConfig.
        bindRequestTag = String.valueOf(System.currentTimeMillis());
        connectRequestId = HdCommunicationMgr.getsInstance().bindWifiHd(2, ssid, password, bindRequestTag, babyId, getPageNameWithId());
    }

    private void finishToHome() {
        HashMap<String, String> params = HDWifiConnectUtils.getWifiExtInfo(String.valueOf(deviceType), String.valueOf(sourceType));
        params.put("bid", String.valueOf(babyId));
        logEvent("Click_Experience", params);
        // Passes the device id from the bind-info reply, null if none came, and clears the stored
        // Wi-Fi item list before leaving.
        HdHomeActivity.actionStart(this, hdDeviceId);
        HDWifiConnectUtils.setWifiItemList(null);
        exitPage();
    }

    @Override
    public String getPageName() {
        return "Ai_Bind_Step";
    }

    private void showDisconnectDialog(boolean wifiDisconnect) {
        // The flag chooses between the text for still being on the device Wi-Fi and the text for
        // no network. Before bind success, confirming grants a fresh 60 s before the bind timeout.
        dialog = DWDialog.showCommonDialog(this, R.string.str_prompt, wifiDisconnect ? R.string.str_hd_init_wifi_disconnect_error :
                        R.string.str_hd_init_wifi_disconnect_no_network,
                R.layout.bt_custom_hdialog, false, R.string.str_hd_habit_ok, 0,
                new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        // After success (step 2) no timeout is restarted.
                        if (loadingView != null && step != 2) {
                            loadingView.removeCallbacks(bindTimeoutRunnable);
                            loadingView.postDelayed(bindTimeoutRunnable, 60 * 1000);
                        }
                        // Cleared so showBindSuccess does not dismiss a dialog that is already
                        // closed.
                        dialog = null;
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    private void logEvent(String event, HashMap<String, String> params) {
        // Every event is tagged with this page's name with id.
        AliAnalytics.logAiV3(getPageNameWithId(), event, null, params);
    }


}
