/*
 * Collects a Wi‑Fi password for a hardware device, checks its byte length, then either passes it
 * on to baby selection or, when from is 1, sends a connect command to the device itself. Once the
 * device accepts the command, the phone leaves the device's Wi‑Fi. Polling then starts when
 * network returns or after 10 seconds. It asks the server for the device's network config,
 * retrying 5 seconds after each empty answer, until a device id comes back or 60 seconds pass. The
 * flags configSent, polling, timedOut and netInfoRequestId gate these steps, and the delayed
 * runnables are posted on the two views.
 */
package com.dw.btime.hd.controller.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.dialog.DWBaseDialog;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.dto.hardware.bind.HDBindInfo;
import com.dw.btime.dto.hardware.bind.HDBindInfoRes;
import com.dw.btime.hd.R;
import com.dw.btime.hd.config.IHDConst;
import com.dw.btime.hd.config.OpenWifiPWExtra;
import com.dw.btime.hd.connect.HdCommunicationMgr;
import com.dw.btime.hd.connect.config.HDResponse;
import com.dw.btime.hd.connect.wifi.HDWifiConnectUtils;
import com.dw.btime.hd.connect.wifi.communication.WifiCommunicationMgr;
import com.dw.btime.hd.mgr.HdMgr;
import com.dw.btime.hd.utils.HDCommonUtils;
import com.dw.btime.hd.utils.LengthPromptFilter;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.KeyBoardUtils;
import com.dw.core.utils.ViewUtils;

import java.util.HashMap;

/**
 * 连接设备（输入wifi密码界面）
 */

public class HdWifiInputWIfiPWActivity extends HDWifiConnectBaseActivity {

    public static final String EXTRA_WIFI_NAME = "extra_wifi_name";
    public static final String EXTRA_FROM = "from";
    public static final String S_KEY_FROM_WIFI_LIST = "fromWifiList";
    /**
     * Request code for the Wi‑Fi list screen; its result carries the chosen SSID under
     * "extra_wifi_ssid".
     */
    public static final int REQUEST_TO_GET_WIFI_NAME = 0x66;

    private String deviceId;
    /**
     * Value 1 makes this screen send the connect command itself; 0 also selects the
     * "Ai_Wifi_Pwd_Bind" page name.
     */
    private int from;
    private int deviceType;
    private long bid;

    private boolean fromWifiList;
    private String wifiName;
    private EditText wifiPwEdit;

    private ImageView clearPwdView;

    private MonitorTextView wifiNameView;

    /**
     * Timestamp string made for each connect attempt and passed to both the connect command and
     * the server poll, tying the two together.
     */
    private String requestTag;
    private HdCommunicationMgr.OnMessageListener configListener;
    /**
     * Becomes true only after the device answers the connect command with RC_OK; it gates polling
     * on network return and the status check on device Wi‑Fi loss.
     */
    private boolean configSent = false;
    private int configRequestId;
    private DWBaseDialog disconnectDialog;
    /**
     * Set by the first poll request and cleared only in initDataV1, so onNetworkChanged cannot
     * restart polling once it has begun.
     */
    private boolean polling = false;
    /**
     * Set by the 60 second timeout; the poll receiver stops scheduling retries once it is true.
     */
    private boolean timedOut = false;
    /**
     * Zero means no poll request is in flight; requestNetInfo only sends when it is zero, and the
     * matching response resets it.
     */
    private int netInfoRequestId = 0;
    /**
     * Used to report how long polling ran, in whole seconds.
     */
    private long pollStartTime;

    /**
     * The extra keys written here must match those read back in initIntent.
     */
    public static void actionStart(Activity context, OpenWifiPWExtra extra) {
        Intent intent = new Intent(context, HdWifiInputWIfiPWActivity.class);
        intent.putExtra(EXTRA_WIFI_NAME, extra.wifiName);
        intent.putExtra(EXTRA_FROM, extra.from);
        intent.putExtra("deviceId", extra.deviceId);
        intent.putExtra("bid", extra.bid);
        intent.putExtra("deviceType", extra.deviceType);
        intent.putExtra(S_KEY_FROM_WIFI_LIST, extra.fromWifiList);
        context.startActivity(intent);
    }

    /**
     * Missing extras fall back to from 0, bid 0, deviceType 2 and fromWifiList false.
     */
    @Override
    public void initIntent(Intent intent) {
        super.initIntent(intent);
        wifiName = getIntent().getStringExtra(EXTRA_WIFI_NAME);
        from = getIntent().getIntExtra(EXTRA_FROM, 0);
        bid = intent.getLongExtra("bid", 0);
        deviceId = getIntent().getStringExtra("deviceId");
        deviceType = intent.getIntExtra("deviceType", 2);
        fromWifiList = intent.getBooleanExtra(S_KEY_FROM_WIFI_LIST, false);
    }

    @Override
    public int generateIdLayout() {
        return R.layout.ac_hd_input_wifi_pw_wifi;
    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();
        TitleBarV1 titleBar = this.findViewById(R.id.title_bar);
        wifiNameView = findViewById(R.id.tv_input_wifi_pw_wifi_name);
        wifiPwEdit = this.findViewById(R.id.edt_input_wifi_pw_wifi_pw);
        clearPwdView = this.findViewById(R.id.iv_input_wifi_pw_clear_pwd);
        MonitorTextView nextTV = this.findViewById(R.id.tv_input_wifi_pw_next);

        titleBar.setTitleText(R.string.str_hd_wifi_list_title);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                close();
            }
        });
        wifiNameView.setText(TextUtils.isEmpty(wifiName) ? "" : wifiName);
        View wifiSelectIV = findViewById(R.id.iv_wifi_select);
        //获取wifi列表进入此界面时,不显示wifi三角下拉图标
        if (fromWifiList) {
            DWViewUtils.setViewGone(wifiSelectIV);
        } else {
            DWViewUtils.setViewVisible(wifiSelectIV);
            wifiSelectIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HdWifiListActivity.actionStart(HdWifiInputWIfiPWActivity.this, deviceId, from, bid, deviceType
                            , true, REQUEST_TO_GET_WIFI_NAME);
                }
            });
        }


        // Puts the cursor at the start of the password field.
        wifiPwEdit.setSelection(0);

        wifiPwEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is shown only while the field holds text.
                if (s.toString().length() > 0) {
                    ViewUtils.setViewVisible(clearPwdView);
                } else {
                    ViewUtils.setViewGone(clearPwdView);
                }
            }
        });
        wifiPwEdit.setFilters(new InputFilter[]{new LengthPromptFilter(32)});
        // 清除密码框的点击事件
        clearPwdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wifiPwEdit.setText(null);
            }
        });

        // 下一步的点击事件
        nextTV.setOnClickListener(ViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNextClick();
            }
        }));
        wifiPwEdit.requestFocus();
        // The keyboard shown here is hidden again by onResume each time the screen resumes.
        KeyBoardUtils.showSoftKeyBoard(wifiPwEdit);

    }

    @Override
    public void initDataV1() {
        super.initDataV1();
        // Flags are reset on each data init. The listener must be built before registering,
        // because registerConfigListener skips a null listener.
        configSent = false;
        polling = false;
        timedOut = false;
        initConfigListener();
        registerConfigListener();
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("s_message_destroy_activity", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // close finishes the activity, so it runs on the main thread; messages arriving on
                // another thread are posted to the app handler.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    close();
                } else {
                    LifeApplication.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            close();
                        }
                    });
                }
            }
        });
        registerMessageReceiver("/hd/network/conf/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Only the response to the current poll is handled. A zero id or a stale id is
                // ignored.
                int requestId = msg.getData().getInt("requestId", 0);
                if (requestId != 0 && requestId == netInfoRequestId) {
                    // Cleared before checking the result so that the next scheduled requestNetInfo
                    // is allowed to send.
                    netInfoRequestId = 0;

                    if (BaseActivity.isMessageOK(msg)) {
                        HDBindInfoRes res = (HDBindInfoRes) msg.obj;
                        HDBindInfo bindInfo = res.getHdBindInfo();
                        // Success needs bind info with a device id. Anything else falls through to
                        // the retry below.
                        if (bindInfo != null && bindInfo.getDeviceId() != null) {
                            hideBTWaittingDialog();
                            onConfigSuccess(bindInfo.getDeviceId());
                            return;
                        }
                    }
                    if (wifiNameView != null && !timedOut) {
                        // A failed or not yet bound poll is retried every 5 seconds until the 60
                        // second timeout sets timedOut. After that no retry is scheduled.
                        wifiNameView.postDelayed(requestNetInfoRunnable, 5000);
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (wifiPwEdit != null) {
            KeyBoardUtils.hideSoftKeyBoard(wifiPwEdit);
        }
    }

    @Override
    public void onDestroy() {
        // Pending runnables are removed so none fire after the activity is gone.
        super.onDestroy();
        unregisterConfigListener();
        if (wifiNameView != null) {
            wifiNameView.removeCallbacks(requestNetInfoRunnable);
            wifiNameView.removeCallbacks(pollingTimeoutRunnable);
        }
        if (wifiPwEdit != null) {
            wifiPwEdit.removeCallbacks(showDisconnectDialogRunnable);
            wifiPwEdit.removeCallbacks(checkNetworkRunnable);
        }
    }

    @Override
    public void onBackPressed() {
        close();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Replaces the shown SSID with the one picked in the Wi‑Fi list screen.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_TO_GET_WIFI_NAME) {
                wifiName = data.getStringExtra("extra_wifi_ssid");
                wifiNameView.setText(TextUtils.isEmpty(wifiName) ? "" : wifiName);
            }
        }
    }

    @Override
    protected void onNetworkChanged(boolean availableNet) {
        super.onNetworkChanged(availableNet);
        // If network comes back after the command was accepted, polling starts before the 10
        // second check would start it. The polling flag stops a second start.
        if (availableNet && !polling && configSent) {
            startPolling();
        }
    }


    @Override
    protected void onDisconnectHdWifi() {
        super.onDisconnectHdWifi();
        // Before the command is sent, losing the device's Wi‑Fi triggers a status check. After it,
        // the disconnect is expected because onConfigSent causes it.
        if (!configSent) {
            HDWifiConnectUtils.checkWifiStatus(HdWifiInputWIfiPWActivity.this, deviceType, from);
        }
    }

    private void registerConfigListener() {
        if (configListener != null) {
            // Channel 2 matches the channel used by connectWifiNetWork in startBindMainFrameFlow.
            HdCommunicationMgr.getsInstance().registerMessageListener(2, configListener);

        }
    }

    private void unregisterConfigListener() {
        if (configListener != null) {
            HdCommunicationMgr.getsInstance().unregisterMessageListener(2, configListener);
        }
        // Also drops any queued Wi‑Fi requests tagged with this page's name.
        WifiCommunicationMgr.getInstance().removeWaitingRequestByPage(getPageNameWithId());
    }

    private void initConfigListener() {
        configListener = new HdCommunicationMgr.OnMessageListener() {
            @Override
            public void onMessage(HDResponse response) {
                if (response == null) {
                    return;
                }

                // Responses to other requests on the same channel are ignored.
                if (response.requestId == configRequestId) {
                    // An RC_OK acknowledgement moves on to leaving the device Wi‑Fi. Any other
                    // code hides the waiting dialog and, if an SSID is set, shows a tip naming it.
                    if (response.rc == IHDConst.RC_OK) {
                        HashMap<String, String> infoMap = HDWifiConnectUtils.getWifiExtInfo(String.valueOf(deviceType), String.valueOf(from));
                        logEvent("Config_WiFi_Cmd_End", infoMap);
                        onConfigSent();
                    } else {
                        hideBTWaittingDialog();
                        if (!TextUtils.isEmpty(wifiName)) {
                            HDCommonUtils.showTipInfo(HdWifiInputWIfiPWActivity.this, getString(R.string.str_hd_can_not_connect_wifi_param, wifiName));
                        }
                    }
                }

            }
        };

    }

    private void close() {
        unregisterNetListener();
        if (wifiPwEdit != null) {
            KeyBoardUtils.hideSoftKeyBoard(wifiPwEdit);
        }
        this.finish();
    }

    private void onNextClick() {
        // Stops here when checkWifiStatus returns false.
        if (!HDWifiConnectUtils.checkWifiStatus(HdWifiInputWIfiPWActivity.this, deviceType, from)) {
            return;
        }

        String password = wifiPwEdit.getText().toString();

        if (TextUtils.isEmpty(wifiName)) {
            return;
        }
        // Length is measured in bytes of the platform default charset, UTF-8 on Android. For
        // example "abc12" is 5 bytes and gets the short-password dialog. An empty password skips
        // both length checks.
        if (!TextUtils.isEmpty(password) && password.getBytes().length < 6) {
            DWDialog.showCommonHDialog(this, R.string.str_hd_wifi_pw_less_six, true,
                    R.string.str_hd_wifi_limit_tip_dlg_know, 0, new DWDialog.OnDlgClickListener() {
                        @Override
                        public void onPositiveClick() {

                        }

                        @Override
                        public void onNegativeClick() {

                        }
                    });
            return;
        }
        // Multibyte characters count more than once. Twelve Chinese characters are 36 bytes and
        // pass; thirteen are 39 and are rejected.
        if (!TextUtils.isEmpty(password) && password.getBytes().length > 36) {
            HashMap<String, String> paramMap = new HashMap<>();
            paramMap.put("ai_wifi_pwd_length", String.valueOf(password.getBytes().length));
            AliAnalytics.logAiV3(getPageNameWithId(), "Ai_Wifi_Pwd_More_Long", null, paramMap);
            DWDialog.showCommonHDialog(this, R.string.str_hd_wifi_pw_more_long, true,
                    R.string.str_hd_wifi_limit_tip_dlg_know, 0, new DWDialog.OnDlgClickListener() {
                        @Override
                        public void onPositiveClick() {

                        }

                        @Override
                        public void onNegativeClick() {

                        }
                    });
            return;
        }
        AliAnalytics.logAiV3(getPageNameWithId(), "Start_Config_SSID", null, null);

        // From 1 sends the command on this screen; any other value hands SSID and password to the
        // baby selection screen.
        if (from == 1) {
            startBindMainFrameFlow();
        } else {
            HdWifiSelectBabyActivity.actionStart(this, wifiName, password, deviceId, from, deviceType);
        }

        HashMap<String, String> paramsMap = HDWifiConnectUtils.getWifiExtInfo(String.valueOf(deviceType), String.valueOf(from));
        // This logs the character count, unlike the byte count used by the checks above.
        paramsMap.put("pwdLength", String.valueOf(password.length()));
        AliAnalytics.logAiV3(getPageNameWithId(), "Click_Connect_Net", null, paramsMap);
    }


    private void startBindMainFrameFlow() {

        showBTWaittingDialog(false);
        if (HDWifiConnectUtils.checkWifiStatus(HdWifiInputWIfiPWActivity.this, deviceType, from)) {
            // Each attempt gets a fresh tag and clears configSent, so an earlier acknowledgement
            // cannot count for this one.
            requestTag = String.valueOf(System.currentTimeMillis());
            configSent = false;
            String password = wifiPwEdit.getText().toString();
            // The returned id is what the config listener compares against response.requestId.
            configRequestId = HdCommunicationMgr.getsInstance().connectWifiNetWork(2,
                    getPageNameWithId(), wifiName, password, requestTag);
            HashMap<String, String> infoMap = HDWifiConnectUtils.getWifiExtInfo(String.valueOf(deviceType), String.valueOf(from));
            infoMap.put("wifiName", wifiName);
            int pwLen = password.length();
            infoMap.put("pwdLength", String.valueOf(pwLen));
            logEvent("Config_WiFi_Cmd_Start", infoMap);
        }
    }

    /**
     * Both timers are counted from the device's acknowledgement. startPolling cancels both if it
     * runs first, for example when onNetworkChanged sees network within 10 seconds.
     */
    private void onConfigSent() {
        disconnectDeviceWifi();
        wifiPwEdit.postDelayed(showDisconnectDialogRunnable, 20000);
        wifiPwEdit.postDelayed(checkNetworkRunnable, 10000);
        configSent = true;
    }

    private void disconnectDeviceWifi() {
        // Reads the password again from the field, or uses an empty string if the field is null.
        String password = wifiPwEdit != null ? wifiPwEdit.getText().toString() : "";
        HDWifiConnectUtils.disconnectWifi(wifiName, password);
    }

    private Runnable checkNetworkRunnable = new Runnable() {
        @Override
        public void run() {
            checkNetworkAndPoll();
        }
    };

    /**
     * If there is no network at the 10 second mark, nothing is rescheduled here. Polling then
     * waits for onNetworkChanged, and the dialog still appears at 20 seconds.
     */
    private void checkNetworkAndPoll() {

        if (DWNetWorkUtils.networkIsAvailable(this)) {
            startPolling();
        }
    }

    /**
     * Each start restarts the 60 second timeout from now and cancels the pending dialog and
     * network check.
     */
    private void startPolling() {
        pollStartTime = System.currentTimeMillis();
        HashMap<String, String> infoMap = HDWifiConnectUtils.getWifiExtInfo(String.valueOf(deviceType), String.valueOf(from));
        logEvent("Polling_Config_Start", infoMap);
        wifiPwEdit.removeCallbacks(showDisconnectDialogRunnable);
        wifiPwEdit.removeCallbacks(checkNetworkRunnable);
        // Removing any earlier timeout first means only one is pending at a time.
        wifiNameView.removeCallbacks(pollingTimeoutRunnable);
        wifiNameView.postDelayed(pollingTimeoutRunnable, 60000);
        requestNetInfo();
    }

    private Runnable requestNetInfoRunnable = new Runnable() {
        @Override
        public void run() {
            requestNetInfo();
        }
    };

    private void requestNetInfo() {
        // The guard prevents a second request while one is in flight.
        if (netInfoRequestId == 0) {
            polling = true;
            netInfoRequestId = HdMgr.getInstance().requestHDConfigNetInfo(deviceId, 2, requestTag, bid);
        }
    }

    private Runnable showDisconnectDialogRunnable = new Runnable() {
        @Override
        public void run() {
            showDisconnectDialog(false);
        }
    };

    private Runnable pollingTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Setting timedOut first stops a response that is already in flight from scheduling
            // another retry.
            timedOut = true;
            if (wifiNameView != null) {
                wifiNameView.removeCallbacks(requestNetInfoRunnable);
            }
            HashMap<String, String> infoMap = HDWifiConnectUtils.getWifiExtInfo(String.valueOf(deviceType), String.valueOf(from));
            infoMap.put("config", "0");
            // For example, a timeout 60 seconds after polling started logs pollingBindDuration as
            // 60.
            infoMap.put("pollingBindDuration", String.valueOf((System.currentTimeMillis() - pollStartTime) / 1000));
            infoMap.put("hasNet", DWNetWorkUtils.networkIsAvailable(HdWifiInputWIfiPWActivity.this) ? "1" : "0");
            logEvent("Polling_Config_End", infoMap);
            // This path ends with finish rather than close.
            HdWifiBindErrorActivity.start(HdWifiInputWIfiPWActivity.this, from, deviceType);
            HdWifiInputWIfiPWActivity.this.finish();
        }
    };

    /**
     * The flag only chooses the message text; it is called with false on this screen.
     */
    private void showDisconnectDialog(boolean binded) {
        disconnectDialog = DWDialog.showCommonDialog(this, R.string.str_prompt,
                binded ? R.string.str_hd_init_wifi_disconnect_error : R.string.str_hd_init_wifi_disconnect_no_network, R.layout.bt_custom_hdialog,
                false,
                R.string.str_hd_habit_ok, 0,
                new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        // Acknowledging the dialog pushes the timeout back to a full 60 seconds
                        // from the tap.
                        if (wifiNameView != null) {
                            wifiNameView.removeCallbacks(pollingTimeoutRunnable);
                            wifiNameView.postDelayed(pollingTimeoutRunnable, 60000);
                        }
                        disconnectDialog = null;
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * Stops the timeout and dismisses the no-network dialog if it is showing, so neither outlives
     * the move to the home screen.
     */
    private void onConfigSuccess(String configuredDeviceId) {
        HashMap<String, String> infoMap = HDWifiConnectUtils.getWifiExtInfo(String.valueOf(deviceType), String.valueOf(from));
        infoMap.put("config", "1");
        infoMap.put("pollingBindDuration", String.valueOf((System.currentTimeMillis() - pollStartTime) / 1000));
        infoMap.put("hasNet", "1");
        logEvent("Polling_Config_End", infoMap);
        if (wifiNameView != null) {
            wifiNameView.removeCallbacks(pollingTimeoutRunnable);
        }
        if (disconnectDialog != null && disconnectDialog.isShowing()) {
            disconnectDialog.dismiss();
        }
        HdHomeActivity.actionStart(HdWifiInputWIfiPWActivity.this, configuredDeviceId);
        // Clears the cached Wi‑Fi list once configuration succeeds.
        HDWifiConnectUtils.setWifiItemList(null);
        close();

    }

    @Override
    public String getPageName() {
        // Any from value other than 0 is reported as the config page.
        return from == 0 ? "Ai_Wifi_Pwd_Bind" : "Ai_Wifi_Pwd_Config";
    }

    private void logEvent(String event, HashMap<String, String> params) {
        AliAnalytics.logAiV3(getPageNameWithId(), event, null, params);

    }
}
