/*
 * Drives a Wi-Fi setup screen. It joins the network that HDWifiConnectUtils.checkIsHdWifi accepts,
 * opens a socket through HdCommunicationMgr, then runs a fixed chain of requests before handing
 * off to the password screen or the Wi-Fi list screen. On Android 10 and up, control goes from
 * startConnecting to the WifiAutoConnectManager callback; on older systems it goes to
 * onNetworkChanged and WifiStateReceiver; both paths then reach connectSocket, connectListener and
 * messageListener. Each request stores its id in a field, and messageListener matches replies
 * against those ids to pick the next step: error code, app version, bind status, bind or network
 * mode, then Wi-Fi list. Delayed Runnables on the shared main handler and on views carry retries,
 * timeouts and the error screen, and the error screen's button restarts the chain.
 */
package com.dw.btime.hd.controller.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.dialog.ListDialogConfig;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.utils.HexUtil;
import com.dw.btime.dto.hardware.bind.HDBindInfo;
import com.dw.btime.hd.R;
import com.dw.btime.hd.config.IHDConst;
import com.dw.btime.hd.config.OpenWifiPWExtra;
import com.dw.btime.hd.connect.HdCommunicationMgr;
import com.dw.btime.hd.connect.ble.HdBleMgr;
import com.dw.btime.hd.connect.config.HDResponse;
import com.dw.btime.hd.connect.wifi.HDWifiConnectUtils;
import com.dw.btime.hd.connect.wifi.communication.WifiCommunicationMgr;
import com.dw.btime.hd.connect.wifi.connect.WifiAutoConnectManager;
import com.dw.btime.hd.item.HdWifiItem;
import com.dw.btime.hd.mgr.HdMgr;
import com.dw.btime.hd.utils.BTWifiUtils;
import com.dw.btime.hd.view.HDConnectAnimationView;
import com.dw.core.utils.BTMessageLooper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HdWifiConnectActivity extends HDWifiConnectBaseActivity {

    private TitleBarV1 titleBar;
    private HDConnectAnimationView animatorView1;
    private HDConnectAnimationView animatorView2;
    private HDConnectAnimationView animatorView3;
    private TextView contentText;
    private TextView promptText;
    private ImageView connectImage;
    private TextView nextTipView;

    /**
     * Entry source from the "from" extra; 0 selects the bind flow in routeByMode and the bind page
     * name. requestBindMode forces it to 0, so later events and the screens opened from
     * handleWifiList see 0 once bind mode is chosen.
     */
    private int sourceType;
    private long bindId;
    private int deviceType;
    /**
     * Set by handleBindStatus to the first 12 bytes of the bind-status reply as a hex string, or
     * null when that reply is too short; handed on to the next screen.
     */
    private String deviceId;
    /**
     * Network name from the "ssid" extra; when non-empty, handleWifiList looks for it among the
     * device's scanned networks to skip the list screen.
     */
    private String wifiSsid;

    /**
     * Ids of the latest request of each kind, starting at 0 and overwritten by each new request of
     * that kind; messageListener compares a reply's requestId against them in this order and the
     * first equal field decides the branch.
     */
    private int errorCodeRequestId = 0;
    private int versionRequestId = 0;
    private int bindStatusRequestId = 0;
    private int bindModeRequestId = 0;
    private int netModeRequestId = 0;
    private int wifiListRequestId = 0;
    /**
     * Set true in startConnecting and checkWifiConnectedTask, cleared by showErrorDelayed and
     * onDestroy; connectTimeoutTask and WifiStateReceiver act only while it is false.
     */
    private boolean wifiConnected = false;
    /**
     * Counts Android 10+ success callbacks that arrive within 5 seconds of a failure callback; see
     * onConnectBack.
     */
    private int reconnectCount = 0;

    private HdCommunicationMgr.OnMessageListener messageListener;
    private HdCommunicationMgr.OnConnectListener connectListener;
    /**
     * Counts socket connect attempts, not only failures: connectSocket raises it before each
     * attempt, and startConnecting and onConnectSuccess reset it.
     */
    private int socketFailedCount = 0;
    /**
     * Runs of wifiFailedRetryTask since the last reset; only the retry button resets it.
     */
    private int wifiFailedCount = 0;

    /**
     * Packs the extras that initIntent reads back, so the keys in both places must stay in step.
     */
    public static void startActivity(Context context, int from, long bid, int deviceType, String wifiSsid) {
        Intent intent = new Intent(context, HdWifiConnectActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("bid", bid);
        intent.putExtra("deviceType", deviceType);
        intent.putExtra("ssid", wifiSsid);
        context.startActivity(intent);
    }

    @Override
    public int generateIdLayout() {
        return R.layout.ac_hd_bind_connect;
    }

    @Override
    public void initUIParams() {
        super.initUIParams();
    }

    @Override
    public void initIntent(Intent intent) {
        super.initIntent(intent);
        // Missing extras fall back to source 0 (bind flow), bind id 0 and device type 2; wifiSsid
        // may be null.
        sourceType = intent.getIntExtra("from", 0);
        bindId = intent.getLongExtra("bid", 0);
        deviceType = intent.getIntExtra("deviceType", 2);
        wifiSsid = intent.getStringExtra("ssid");
    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();
        titleBar = findViewById(R.id.title_bar);
        titleBar.setBtLineVisible(false);
        // The title bar's back button goes through cancelConnect, the same as the hardware back
        // key.
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                cancelConnect();
            }
        });
        initTitleBar();

        animatorView1 = findViewById(R.id.animator_1);
        animatorView2 = findViewById(R.id.animator_2);
        animatorView3 = findViewById(R.id.animator_3);
        contentText = findViewById(R.id.tv_connect_content);
        promptText = findViewById(R.id.tv_connect_prompt);
        connectImage = findViewById(R.id.iv_connect_img);

        nextTipView = findViewById(R.id.tv_tip_next);
        // The retry button shown by showConnectErrorTask resets the Wi-Fi retry budget before
        // restarting the whole chain.
        nextTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wifiFailedCount = 0;
                startConnecting(false);
            }
        });

        // Listeners are set before startConnecting because, on older systems, it can call
        // connectSocket at once, and the socket result arrives through connectListener.
        setWifiListeners();
        startConnecting(false);

        registerWifiStateReceiver();
        // Clears the shared Wi-Fi item list so the next screens only see the list that
        // handleWifiList stores for this attempt.
        HDWifiConnectUtils.setWifiItemList(null);
    }

    /**
     * Registers for Wi-Fi and connectivity broadcasts, though WifiStateReceiver only reacts to
     * NETWORK_STATE_CHANGED_ACTION. A failed registration is ignored, and the screen goes on
     * without the older-system retry path.
     */
    private void registerWifiStateReceiver() {
        try {
            wifiStateReceiver = new WifiStateReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.NETWORK_IDS_CHANGED_ACTION);
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(wifiStateReceiver, filter);
        } catch (Exception e) {

        }
    }

    private void initTitleBar() {
        titleBar.setTitleText(R.string.str_hd_init_wifi_connect_title);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so that pending tasks are removed before finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancelConnect();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Removes the four main-handler tasks that could otherwise restart connecting or show errors
     * after the user leaves; onDestroy repeats this and also clears the callbacks tagged with this
     * activity.
     */
    private void cancelConnect() {
        LifeApplication.mHandler.removeCallbacks(wifiFailedRetryTask);
        LifeApplication.mHandler.removeCallbacks(connectTimeoutTask);
        LifeApplication.mHandler.removeCallbacks(retrySocketTask);
        LifeApplication.mHandler.removeCallbacks(checkWifiConnectedTask);
        finish();
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Finishes on this message, always on the main thread: directly when already there,
        // otherwise posted to the main handler.
        registerMessageReceiver("s_message_destroy_activity", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                Looper looper = Looper.myLooper();
                if (looper == Looper.getMainLooper()) {
                    finish();
                } else {
                    LifeApplication.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds the three listeners that drive the chain: the Wi-Fi join callback on the
     * WifiAutoConnectManager singleton, and the socket connect and message listeners, which
     * registerListeners hands to HdCommunicationMgr.
     */
    private void setWifiListeners() {
        WifiAutoConnectManager.getInstance().setWifiConnectListener(new WifiAutoConnectManager.OnWifiConnectListener() {

            // Time of the last failure callback on Android 10+. It stays 0 until a failure
            // arrives, so before that no success counts as quick and reconnectCount is left alone.
            private long connectStartTime;

            @Override
            public void onConnectBack(boolean success) {
                // A success on systems below Android 10 does nothing here; those systems reach
                // connectSocket through onNetworkChanged instead.
                if (success) {
                    if (Build.VERSION.SDK_INT >= 29) {// Android 10(Q)及以上系统
                        long now = System.currentTimeMillis();
                        // A success within 5 seconds of a failure is counted. The second such
                        // success disconnects and joins again with the same fixed strings as
                        // startConnecting, and the third shows the exception dialog, which resets
                        // the count. Example: a failure at t=0 and a success at t=3000 give count
                        // 1 and no action; the next quick success gives 2 and reconnects.
                        if (now - connectStartTime < 5000) {
                            reconnectCount++;
                            if (reconnectCount > 2) {
                                showWifiExceptionDialog();
                            } else if (reconnectCount > 1){// 再次连接
                                WifiAutoConnectManager manager = WifiAutoConnectManager.getInstance();
                                manager.disconnect();
                                manager.connect("QBB_Kids", "20200520");
                            }
                        }
                        // Cancels an error screen still pending from an earlier failure callback,
                        // since the join has now succeeded.
                        contentText.removeCallbacks(showConnectErrorTask);
                        // After 2 seconds the current network name is checked again, and only an
                        // accepted network leads on to the socket. The runnable is posted with
                        // this activity as its token, so onDestroy's
                        // removeCallbacksAndMessages(this) drops it.
                        LifeApplication.mHandler.postAtTime(new Runnable() {
                            @Override
                            public void run() {
                                if (HDWifiConnectUtils.checkIsHdWifi(WifiAutoConnectManager.getInstance().getCurrentWifiName())) {
                                    HashMap<String, String> map = HDWifiConnectUtils.getWifiExtInfo(String.valueOf(deviceType), String.valueOf(sourceType));
                                    map.put("success", "1");
                                    logEvent("Connect_AP_Result", map);
                                    reportSocketStart();
                                    connectSocket();
                                }
                            }
                        }, HdWifiConnectActivity.this, SystemClock.uptimeMillis() + 2000);
                    }
                } else {
                    // On failure, Android 10+ records the time for the quick-success check above;
                    // both paths log the result and show the error screen after its delay.
                    String errorInfo;
                    if (Build.VERSION.SDK_INT >= 29) {// Android 10(Q)及以上系统
                        connectStartTime = System.currentTimeMillis();
                        errorInfo = "【Q】以上系统";
                    } else {
                        errorInfo = "无法连接Wi-Fi";
                    }
                    HashMap<String, String> map = HDWifiConnectUtils.getWifiExtInfo(String.valueOf(deviceType), String.valueOf(sourceType));
                    map.put("success", "0");
                    map.put("errorInfo", errorInfo);
                    logEvent("Connect_AP_Result", map);
                    showErrorDelayed(false);
                }
            }
        });

        connectListener = new HdCommunicationMgr.OnConnectListener() {
            @Override
            public void onConnectSuccess() {
                // Here socketFailedCount is the number of attempts made, including the successful
                // one; it is reset before the first request of the chain goes out.
                logSocketResult(true, socketFailedCount);
                socketFailedCount = 0;
                requestDeviceErrorCode();
            }

            @Override
            public void onConnectFailed() {
                // connectSocket raises the count before each attempt, so a retry follows every 2
                // seconds until the count passes 5. Attempts 1 to 5 each schedule another try on
                // failure, and a failed sixth attempt shows the error screen. Removing the task
                // before posting keeps only one retry pending.
                if (socketFailedCount > 5) {
                    logSocketResult(false, socketFailedCount);
                    showErrorDelayed(false);
                } else {
                    LifeApplication.mHandler.removeCallbacks(retrySocketTask);
                    LifeApplication.mHandler.postDelayed(retrySocketTask, 2000);
                }
            }
        };

        // Dispatches replies by request id. Each OK reply sends the next request, and any non-OK
        // rc ends in showErrorDelayed(true); null replies are dropped.
        messageListener = new HdCommunicationMgr.OnMessageListener() {
            @Override
            public void onMessage(HDResponse response) {
                if (response == null) {
                    return;
                }
                if (response.requestId == errorCodeRequestId) {// 设备异常状态上报
                    handleSocketResponse(response);
                } else if (response.requestId == versionRequestId) {// 同步app版本
                    if (response.rc == IHDConst.RC_OK) {
                        // If the content string is not an integer, the exception is printed and
                        // version 0 is stored; the chain still goes on to the bind-status request.
                        int version = 0;
                        try {
                            version = Integer.parseInt(response.contentStr);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        HdBleMgr.getsInstance().setHdVersionCode(version);
                        requestBindStatus();
                    } else {
                        showErrorDelayed(true);
                    }
                } else if (response.requestId == bindStatusRequestId) {// 设备绑定状态
                    if (response.rc == IHDConst.RC_OK) {
                        int bindStatus = 0;
                        String deviceId = null;
                        // The reply is read as 12 bytes of device id, with the status in its last
                        // byte read as unsigned. Example: a 13-byte reply gives id bytes 0 to 11
                        // and status byte 12. With 12 bytes or fewer, or no content, status stays
                        // 0 and deviceId stays null, which handleBindStatus treats as never bound.
                        if (response.contentBytes != null && response.contentBytes.length > 12) {
                            bindStatus = response.contentBytes[response.contentBytes.length - 1] & 0xff;

                            byte[] deviceIdBytes = new byte[12];
                            for (int i = 0; i < 12; i++) {
                                deviceIdBytes[i] = response.contentBytes[i];
                            }
                            deviceId = HexUtil.formatHexString(deviceIdBytes);
                        }
                        handleBindStatus(bindStatus, deviceId);
                    } else {
                        showErrorDelayed(true);
                    }
                } else if (response.requestId == bindModeRequestId) {// 设备设置扫描二维码绑定模式
                    // On success, both mode replies, scan-bind and network, lead to the Wi-Fi list
                    // request.
                    if (response.rc == IHDConst.RC_OK) {
                        requestWifiList();
                    } else {
                        showErrorDelayed(true);
                    }
                } else if (response.requestId == netModeRequestId) {// 设备设置一配模式
                    if (response.rc == IHDConst.RC_OK) {
                        requestWifiList();
                    } else {
                        showErrorDelayed(true);
                    }
                } else if (response.requestId == wifiListRequestId) {// wifi列表
                    if (response.rc == IHDConst.RC_OK) {
                        byte[] wifiList = response.contentBytes;
                        if (wifiList != null) {
                            byte rssi;
                            String ssid;
                            // 每项 36 字节：1 字节 rssi，随后 32 字节 ssid
                            int size = wifiList.length / 36;
                            // Integer division drops any trailing partial entry: 80 bytes give 2
                            // items, from offsets 0 and 36, and the last 8 bytes are ignored. With
                            // fewer than 36 bytes no list is built here, and response.mWifiList is
                            // passed on as it already was.
                            if (size > 0) {
                                List<BaseItem> itemList = new ArrayList<>();
                                for (int i = 0; i < size; i++) {
                                    int index = i * 36;
                                    // rssi stays a signed byte. All 32 ssid bytes are decoded, so
                                    // a shorter name keeps the padding bytes after it;
                                    // handleWifiList trims before comparing.
                                    rssi = wifiList[index];
                                    ssid = new String(wifiList, index + 1, 32, StandardCharsets.UTF_8);

                                    HdWifiItem item = new HdWifiItem(0);
                                    BTLog.d("BluetoothDevice", "ssid = " + ssid + " rssi = " + rssi);
                                    item.setRssi(rssi);
                                    item.setSsid(ssid);
                                    itemList.add(item);
                                }
                                response.mWifiList = itemList;
                            }
                            handleWifiList(response.mWifiList);
                            HashMap<String, String> map = HDWifiConnectUtils.getWifiExtInfo(String.valueOf(deviceType), String.valueOf(sourceType));
                            // wifiCount logs the computed entry count, which is 0 when no entry
                            // was parsed.
                            map.put("wifiCount", String.valueOf(size));
                            logEvent("Wifi_List_Result", map);
                        } else {
                            // With no content, setWifiRestart is called for this page before the
                            // error screen is shown.
                            HdCommunicationMgr.getsInstance().setWifiRestart(2, getPageNameWithId());
                            showErrorDelayed(true);
                        }
                    } else {
                        showErrorDelayed(true);
                    }
                }
            }
        };
        registerListeners();
    }

    /**
     * On an OK reply, the content is logged as a last failure code when its first byte, read
     * unsigned, is 0x80 or more, or when it is longer than one byte; either way the chain goes on
     * to requestAppVersion. Example: a single byte 0x05 is not logged, while 0x81 or any two bytes
     * are.
     */
    private void handleSocketResponse(HDResponse response) {
        if (response.rc == IHDConst.RC_OK) {
            if (response.contentBytes != null && response.contentBytes.length >= 1) {
                if ((response.contentBytes[0] & 0xFF) >= 0x80 || response.contentBytes.length > 1) {
                    HashMap<String, String> map = HDWifiConnectUtils.getWifiExtInfo(String.valueOf(deviceType), String.valueOf(sourceType));
                    map.put("code", response.contentStr);
                    AliAnalytics.logAiV3("Ai_Socket_Manager", "Last_Failed_Code", null, map);
                }
            }
            requestAppVersion();
        } else {
            showErrorDelayed(true);
        }
    }

    private void reportSocketStart() {
        HashMap<String, String> map = HDWifiConnectUtils.getWifiExtInfo(String.valueOf(deviceType), String.valueOf(sourceType));
        logEvent("Connect_Socket_Start", map);
    }

    /**
     * retryCount is the socketFailedCount passed by the caller, which is the number of attempts
     * made so far.
     */
    private void logSocketResult(boolean success, int retryCount) {
        HashMap<String, String> map = HDWifiConnectUtils.getWifiExtInfo(String.valueOf(deviceType), String.valueOf(sourceType));
        map.put("success", success ? "1" : "0");
        map.put("retryCount", String.valueOf(retryCount));
        logEvent("Connect_Socket_Result", map);
    }

    @Override
    protected void onNetworkChanged(boolean hasNet) {
        super.onNetworkChanged(hasNet);
        if (hasNet && Build.VERSION.SDK_INT < 29) {// Android 10以下系统
            LifeApplication.mHandler.removeCallbacks(checkWifiConnectedTask);
            LifeApplication.mHandler.postDelayed(checkWifiConnectedTask, 3000);
        }
    }

    /**
     * Picks the next device mode from the bind status. Status 0 asks for bind mode. Status 1 looks
     * for a case-insensitive device id match in the cached bound devices: a match routes by
     * source, a non-empty cache with no match opens showBindDialog, and a null or empty cache asks
     * for bind mode. Any other value asks for network mode.
     */
    private void handleBindStatus(int bindStatus, String deviceId) {
        this.deviceId = deviceId;
        if (bindStatus == 0) {// 从未绑定
            requestBindMode();
        } else if (bindStatus == 1) {// 已绑定
            // 在账号列表
            boolean hasBinded = false;
            List<HDBindInfo> mBindList = HdMgr.getInstance().getBindDevicesCache();
            if (mBindList != null && !mBindList.isEmpty()) {
                for (HDBindInfo info : mBindList) {
                    if (info != null && !TextUtils.isEmpty(info.getDeviceId())
                            && info.getDeviceId().equalsIgnoreCase(deviceId)) {
                        routeByMode();
                        hasBinded = true;
                        break;
                    }
                }
                if (!hasBinded) {
                    showBindDialog();
                }
            } else {
                requestBindMode();
            }
        } else {// 其它状态
            requestNetMode();
        }
    }

    private void routeByMode() {
        // 来源为绑定(0)或 6 时去设置绑定，其它来源就设置 wifi
        if (sourceType == 0 ||
                sourceType == 6) {
            requestBindMode();
        } else {
            requestNetMode();
        }
    }

    /**
     * Offers bind, network only or cancel. The BIND, NETWORK and CANCEL type ids map the tapped
     * row back to a request; cancel, or any other id, finishes the screen.
     */
    private void showBindDialog() {
        String[] items = {getResources().getString(R.string.str_hd_config_network_bind),
                getResources().getString(R.string.str_hd_config_network_only_config_network),
                getResources().getString(R.string.str_vacci_title_right_cancel)};
        DWDialog.showListDialogV2(this, new ListDialogConfig.Builder()
                        .withCanCancel(true).
                        withTitle(getString(R.string.str_hd_no_bind_dlg_titile))
                        .withTypes(BIND, NETWORK, CANCEL).
                        withValues(items).build(),
                new DWDialog.OnDlgListItemClickListenerV2() {
                    @Override
                    public void onListItemClickWithType(int typeId) {
                        switch (typeId) {
                            case BIND:
                                requestBindMode();
                                break;
                            case NETWORK:
                                requestNetMode();
                                break;
                            case CANCEL:
                            default:
                                finish();
                                break;
                        }
                    }
                });
    }

    /**
     * Waiting requests from earlier attempts on this page are dropped before the error-code
     * request that opens the chain. Every HdCommunicationMgr call in this class passes the same
     * first argument, 2.
     */
    private void requestDeviceErrorCode() {
        WifiCommunicationMgr.getInstance().removeWaitingRequestByPage(getPageNameWithId());
        errorCodeRequestId = HdCommunicationMgr.getsInstance().getDeviceErrorCode(2, getPageNameWithId());
    }

    private void requestAppVersion() {// 同步app版本号
        versionRequestId = HdCommunicationMgr.getsInstance().writeAppVersion(2, getPageNameWithId());
    }

    private void requestNetMode() {// 设备设置一配模式
        netModeRequestId = HdCommunicationMgr.getsInstance().writeNetMode(2, getPageNameWithId());
    }

    /**
     * Forcing sourceType to 0 switches getPageName to the bind page name and makes handleWifiList
     * pass source 0 to the next screen.
     */
    private void requestBindMode() {// 设置扫码绑定
        if (sourceType != 0) {
            sourceType = 0;
        }
        bindModeRequestId = HdCommunicationMgr.getsInstance().writeBindMode(2, getPageNameWithId());
    }

    private void requestBindStatus() {// 设备绑定状态
        bindStatusRequestId = HdCommunicationMgr.getsInstance().getBindStatus(2, getPageNameWithId());
    }

    private void requestWifiList() {
        HashMap<String, String> map = HDWifiConnectUtils.getWifiExtInfo(String.valueOf(deviceType), String.valueOf(sourceType));
        logEvent("Loading_WiFi_List_Start", map);
        wifiListRequestId = HdCommunicationMgr.getsInstance().getWifiList(2, getPageNameWithId());
    }

    /**
     * Besides the four named tasks, removeCallbacksAndMessages(this) drops the token-tagged
     * runnable posted from onConnectBack. Listeners are unregistered so that no reply or Wi-Fi
     * callback reaches a destroyed activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        wifiConnected = false;
        LifeApplication.mHandler.removeCallbacks(wifiFailedRetryTask);
        LifeApplication.mHandler.removeCallbacks(connectTimeoutTask);
        LifeApplication.mHandler.removeCallbacks(retrySocketTask);
        LifeApplication.mHandler.removeCallbacks(checkWifiConnectedTask);
        LifeApplication.mHandler.removeCallbacksAndMessages(this);
        unregisterListeners();
        if (wifiStateReceiver != null) {
            unregisterReceiver(wifiStateReceiver);
        }
    }

    private void registerListeners() {
        if (connectListener != null) {
            HdCommunicationMgr.getsInstance().registerConnectListener(2, connectListener);
        }
        if (messageListener != null) {
            HdCommunicationMgr.getsInstance().registerMessageListener(2, messageListener);
        }
    }

    private void unregisterListeners() {
        if (connectListener != null) {
            HdCommunicationMgr.getsInstance().unregisterConnectListener(2, connectListener);
        }
        if (messageListener != null) {
            HdCommunicationMgr.getsInstance().unregisterMessageListener(2, messageListener);
        }
        WifiCommunicationMgr.getInstance().removeWaitingRequestByPage(getPageNameWithId());
        // Clearing the singleton's callback detaches the listener set in setWifiListeners.
        WifiAutoConnectManager.getInstance().setWifiConnectListener(null);
    }

    /**
     * Resets the screen to the connecting state and starts joining. The three rings appear at 0,
     * 1.5 and 3 seconds, and pending ring tasks are removed first so that repeated starts do not
     * stack them.
     */
    private void startConnecting(boolean onlyConnect) {
        // Each start gets a fresh budget of socket attempts.
        socketFailedCount = 0;
        contentText.removeCallbacks(showConnectErrorTask);
        contentText.setText(R.string.str_hd_init_wifi_connect);
        DWViewUtils.setViewVisible(promptText);
        connectImage.setImageResource(R.drawable.ic_hd_wifi_connect_mini);
        DWViewUtils.setViewGone(nextTipView);

        DWViewUtils.setViewVisible(animatorView1);
        DWViewUtils.setViewInVisible(animatorView2);
        DWViewUtils.setViewInVisible(animatorView3);
        animatorView2.removeCallbacks(showAnimator2Task);
        animatorView3.removeCallbacks(showAnimator3Task);
        animatorView1.startRotateAnimator();
        animatorView2.postDelayed(showAnimator2Task, 1500);
        animatorView3.postDelayed(showAnimator3Task, 3000);

        WifiAutoConnectManager wifiManager = WifiAutoConnectManager.getInstance();
        HashMap<String, String> map = HDWifiConnectUtils.getWifiExtInfo(String.valueOf(deviceType), String.valueOf(sourceType));
        // Below Android 10, a phone already on an accepted network goes straight to the socket.
        // Otherwise a 60-second timeout is armed and the join is requested with fixed strings.
        if (Build.VERSION.SDK_INT < 29 && wifiManager.isWifiConnected()
                    && HDWifiConnectUtils.checkIsHdWifi(wifiManager.getCurrentWifiName())) {
            wifiConnected = true;
            map.put("connectedWiFi", "1");
            connectSocket();
        } else {
            wifiConnected = false;
            map.put("connectedWiFi", "0");
            LifeApplication.mHandler.removeCallbacks(connectTimeoutTask);
            LifeApplication.mHandler.postDelayed(connectTimeoutTask, 60000L);
            wifiManager.connect("QBB_Kids", "20200520");
        }
        logEvent("Connect_AP_Start", map);
    }

    /**
     * Clears wifiConnected at once but shows the error screen only after 1.5 seconds. The task is
     * posted on contentText, so startConnecting and onConnectBack can cancel it.
     */
    private void showErrorDelayed(boolean deviceError) {
        wifiConnected = false;
        contentText.postDelayed(showConnectErrorTask, 1500);
    }

    /**
     * Cancels the join timeout, then checks the current SSID. If it is accepted, an attempt is
     * counted and HdCommunicationMgr is asked to connect, with the outcome arriving on
     * connectListener; if not, a failed socket result is logged and the error screen follows.
     */
    private void connectSocket() {
        LifeApplication.mHandler.removeCallbacks(connectTimeoutTask);
        // 判断是否处于连接设备 WIFI 状态
        String wifiName = BTWifiUtils.getWifiSSID(this);
        if (HDWifiConnectUtils.checkIsHdWifi(wifiName)) {
            socketFailedCount++;
            BTLog.i(WifiAutoConnectManager.TAG, "socketFailedCount: " + socketFailedCount);
            HdCommunicationMgr.getsInstance().connect(2);
        } else {
            logSocketResult(false, socketFailedCount);
            showErrorDelayed(false);
        }
    }

    /**
     * Stores the parsed list for the next screen. If wifiSsid matches a trimmed scan entry, the
     * password screen opens for it; otherwise the list screen opens. Both paths finish this
     * activity, and nothing here runs when checkWifiStatus returns false.
     */
    private void handleWifiList(List<BaseItem> itemList) {
        if (!HDWifiConnectUtils.checkWifiStatus(this, deviceType, sourceType)) {
            return;
        }
        HDWifiConnectUtils.setWifiItemList(itemList);
        if (!TextUtils.isEmpty(wifiSsid)) {
            for (BaseItem item : itemList) {
                if (item instanceof HdWifiItem) {
                    HdWifiItem hdItem = (HdWifiItem) item;
                    if (TextUtils.isEmpty(hdItem.getSsid())) {
                        continue;
                    }
                    // String.trim removes leading and trailing characters at or below U+0020, NUL
                    // padding included, so "Home" decoded with 28 trailing zero bytes equals
                    // "Home". The untrimmed name is still what goes into extra.wifiName.
                    String ssid = hdItem.getSsid().trim();
                    if (wifiSsid.equals(ssid)) {
                        OpenWifiPWExtra extra = new OpenWifiPWExtra();
                        extra.wifiName = hdItem.getSsid();
                        extra.from = sourceType;
                        extra.bid = bindId;
                        extra.deviceId = deviceId;
                        extra.deviceType = deviceType;
                        extra.fromWifiList = false;
                        HdWifiInputWIfiPWActivity.actionStart(this, extra);
                        finish();
                        return;
                    }
                }
            }
        }
        HdWifiListActivity.actionStart(this, deviceId, sourceType, bindId, deviceType, false, 0);
        finish();
    }

    /**
     * Resets reconnectCount so quick-success counting starts over, and posts the dialog to the
     * main handler so it is shown on the main thread. Confirming calls openWifi on the manager;
     * dismissing does nothing.
     */
    private void showWifiExceptionDialog() {
        reconnectCount = 0;
        LifeApplication.mHandler.post(new Runnable() {
            @Override
            public void run() {
                DWDialog.showCommonHDialog(HdWifiConnectActivity.this,
                        R.string.str_hd_init_q_wifi_exception_disconnect,
                        false, R.string.str_hd_common_i_know,
                        0, new DWDialog.OnDlgClickListener() {
                            @Override
                            public void onPositiveClick() {
                                WifiAutoConnectManager.getInstance().openWifi();
                            }

                            @Override
                            public void onNegativeClick() {

                            }
                        });
            }
        });
    }

    /**
     * Only NETWORK_STATE_CHANGED_ACTION, and only below Android 10, is acted on; the other
     * registered actions reach onReceive and are ignored.
     */
    class WifiStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {// 已更新连接状态
                if (Build.VERSION.SDK_INT < 29) {
                    onWifiChanged(context, intent);
                }
            }
        }

        private void onWifiChanged(Context context, Intent intent) {
            Parcelable parcelableExtra =
                    intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            // 已连上其它 wifi 时延迟重试连接设备 wifi
            if (null != parcelableExtra) {
                final NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                NetworkInfo.State state = networkInfo.getState();
                // A CONNECTED state while wifiConnected is false, with an SSID other than the
                // fixed name used for joining, means the phone is on some other network. A join
                // retry is then scheduled after 2 seconds, replacing any pending one.
                if (state == NetworkInfo.State.CONNECTED
                        && !wifiConnected && !"QBB_Kids".equals(BTWifiUtils.getWifiSSID(context))) {
                    BTLog.i(WifiAutoConnectManager.TAG, "networkInfo: " + networkInfo.toString());
                    LifeApplication.mHandler.removeCallbacks(wifiFailedRetryTask);
                    LifeApplication.mHandler.postDelayed(wifiFailedRetryTask, 2000);
                }
            }
        }
    }

    private WifiStateReceiver wifiStateReceiver;

    /**
     * Type ids for the rows of showBindDialog; CANCEL shares its branch with the default case.
     */
    private static final int BIND = 2305;
    private static final int NETWORK = 2306;
    private static final int CANCEL = 1;

    /**
     * Started 1.5 and 3 seconds after the first ring by startConnecting, to stagger the rings.
     */
    private Runnable showAnimator2Task = new Runnable() {
        @Override
        public void run() {
            if (animatorView2 != null) {
                animatorView2.setVisibility(View.VISIBLE);
                animatorView2.startRotateAnimator();
            }
        }
    };
    private Runnable showAnimator3Task = new Runnable() {
        @Override
        public void run() {
            if (animatorView3 != null) {
                animatorView3.setVisibility(View.VISIBLE);
                animatorView3.startRotateAnimator();
            }
        }
    };
    /**
     * Calls destroy on the WifiCommunicationMgr singleton, cancels ring tasks still pending, hides
     * and stops every ring, and shows the retry button. It is posted on contentText, so only
     * contentText.removeCallbacks cancels it.
     */
    private Runnable showConnectErrorTask = new Runnable() {
        @Override
        public void run() {
            WifiCommunicationMgr.getInstance().destroy();
            animatorView2.removeCallbacks(showAnimator2Task);
            animatorView3.removeCallbacks(showAnimator3Task);
            contentText.setText(R.string.str_hd_init_wifi_connect_error);
            DWViewUtils.setViewGone(promptText);
            connectImage.setImageResource(R.drawable.ic_hd_wifi_connect_error);
            DWViewUtils.setViewVisible(nextTipView);
            DWViewUtils.setViewInVisible(animatorView1);
            DWViewUtils.setViewInVisible(animatorView2);
            DWViewUtils.setViewInVisible(animatorView3);
            animatorView1.stopRotateAnimation();
            animatorView2.stopRotateAnimation();
            animatorView3.stopRotateAnimation();
        }
    };
    /**
     * Posted by onConnectFailed; each run counts one more attempt inside connectSocket.
     */
    private Runnable retrySocketTask = new Runnable() {
        @Override
        public void run() {
            connectSocket();
        }
    };
    /**
     * The older-system path to the socket. If the current network is accepted, it logs a
     * successful join, sets wifiConnected so the timeout and the receiver stand down, and connects
     * the socket; otherwise it does nothing.
     */
    private Runnable checkWifiConnectedTask = new Runnable() {
        @Override
        public void run() {
            if (HDWifiConnectUtils.checkIsHdWifi(WifiAutoConnectManager.getInstance().getCurrentWifiName())) {
                HashMap<String, String> map = HDWifiConnectUtils.getWifiExtInfo(String.valueOf(deviceType), String.valueOf(sourceType));
                map.put("success", "1");
                logEvent("Connect_AP_Result", map);
                wifiConnected = true;
                reportSocketStart();
                connectSocket();
            }
        }
    };
    /**
     * Armed for 60 seconds by startConnecting and removed by connectSocket; when it fires, it
     * shows the error only if wifiConnected is still false.
     */
    private Runnable connectTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (!wifiConnected) {
                HashMap<String, String> map = HDWifiConnectUtils.getWifiExtInfo(String.valueOf(deviceType), String.valueOf(sourceType));
                map.put("success", "0");
                map.put("errorInfo", "超时");
                logEvent("Connect_AP_Result", map);
                showErrorDelayed(false);
            }
        }
    };
    /**
     * Retries the whole join up to five times: runs 1 to 5 call startConnecting and the sixth
     * shows the error. Example: after five retries wifiFailedCount is 5, and the next run makes it
     * 6 and stops.
     */
    private Runnable wifiFailedRetryTask = new Runnable() {
        @Override
        public void run() {
            wifiFailedCount++;
            BTLog.i(WifiAutoConnectManager.TAG, "wifiFailedCount: " + wifiFailedCount);
            if (wifiFailedCount < 6) {
                startConnecting(true);
            } else {
                showErrorDelayed(false);
            }
        }
    };

    /**
     * Depends on the current sourceType, so the name changes once requestBindMode sets it to 0.
     */
    @Override
    public String getPageName() {
        return sourceType == 0 ? "Ai_Connect_AP_Bind" : "Ai_Connect_AP_Config";
    }

    /**
     * Every event of this screen is logged under getPageNameWithId, with the map from
     * getWifiExtInfo plus keys added for that event.
     */
    private void logEvent(String event, HashMap<String, String> extInfo) {
        AliAnalytics.logAiV3(getPageNameWithId(), event, null, extInfo);
    }
}
