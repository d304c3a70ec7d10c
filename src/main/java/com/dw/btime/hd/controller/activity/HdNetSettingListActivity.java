/*
 * Provisions Wi-Fi on a paired hardware device over Bluetooth LE. It reads the device's Wi-Fi list
 * and lets the user pick a listed network or add a new one, then sends the chosen SSID and
 * password; on success it schedules a Bluetooth disconnect. All device I/O goes through the
 * HdCommunicationMgr singleton as asynchronous requests: each send returns an id kept in a field,
 * and one message listener routes every response by comparing its requestId against those fields.
 * The normal order is writeNetwork, then getWifiList; after a Bluetooth reconnect it is
 * reconnectWriteVersion, then writeNetMode, then connectNetWork or writeNetwork again. The flags
 * wifiConfigured, configuring, configReady and addMode are shared between clicks, activity results
 * and responses, and they choose which branch runs.
 */
package com.dw.btime.hd.controller.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.view.RefreshableView;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.utils.HexUtil;
import com.dw.btime.dto.hardware.bind.HDBindInfo;
import com.dw.btime.hd.R;
import com.dw.btime.hd.adapter.HdNetSettingListAdapter;
import com.dw.btime.hd.config.IHDConst;
import com.dw.btime.hd.config.IHdBleOrderConst;
import com.dw.btime.hd.connect.HdCommunicationMgr;
import com.dw.btime.hd.connect.ble.HdBleMgr;
import com.dw.btime.hd.connect.config.HDResponse;
import com.dw.btime.hd.item.HdNetWifiItem;
import com.dw.btime.hd.item.HdWifiItem;
import com.dw.btime.hd.mgr.HDVersionMgr;
import com.dw.btime.hd.mgr.HdMgr;
import com.dw.btime.hd.utils.BTWifiUtils;
import com.dw.btime.hd.utils.HDCommonUtils;
import com.dw.btime.hd.view.HdNetSettingTipView;
import com.dw.core.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Single-screen controller whose list holds Wi-Fi rows followed by one trailing add-new row;
 * mItems and adapter are kept pointing at the same list after every rebuild.
 */
public class HdNetSettingListActivity extends BTListBaseActivity {
    public static final String TAG = "NetSetWifiList";

    /**
     * Used both as list item types and as values of the launch "type" extra; launching with
     * TYPE_ADD_NEW turns on addMode.
     */
    public static final int TYPE_WIFI = 0;
    public static final int TYPE_ADD_NEW = 1;

    /**
     * Both codes are accepted in onActivityResult; only REQUEST_TO_ADD_CODE marks the submitted
     * network as newly added, which changes how updateListForConnecting places it.
     */
    public static final int REQUEST_TO_ADD_CODE = 1;
    public static final int REQUEST_TO_INPUT_CODE = 2;

    /**
     * Bluetooth address of the device, used for reconnects and passed on to the password and
     * add-network screens.
     */
    private String address;
    private int type;

    private TitleBarV1 titleBar;
    private LinearLayout phoneEmptyLayout;
    private RecyclerListView listView;
    private HdNetSettingTipView tipView;

    private HdNetSettingListAdapter adapter;

    //网络配置完成标识
    private boolean wifiConfigured;
    /**
     * True once a network has been submitted; while set, a failed reconnect or a failed
     * writeNetMode is reported through onConfigFailed.
     */
    private boolean configuring;
    /**
     * Starts true, is cleared by onConfigFailed and is set again by onConfigSuccess or just before
     * a reconnect. When false, the next submission in add mode rewrites the net mode before
     * connecting, and old firmware skips the writeNetwork retry.
     */
    private boolean configReady = true;
    private boolean addMode = false;

    /**
     * Ids of the last request of each kind, where 0 means none sent yet. Responses are matched in
     * a fixed order (writeNetwork, writeNetMode, wifi list, connect, disconnect, version), so the
     * first equal id wins.
     */
    private int wifiListRequestId = 0;
    private int connectRequestId = 0;
    private int writeNetworkRequestId = 0;
    private int writeNetModeRequestId = 0;
    private int disconnectRequestId = 0;
    private int versionRequestId = 0;

    private LinearLayout emptyView;
    private MonitorTextView emptyFirmwareTipText;
    private MonitorTextView emptyRegetText;
    private MonitorTextView emptyAddNewText;
    /**
     * Network last submitted from a child screen; it is reused across submissions and supplies
     * SSID and password when the connect is sent after a reconnect.
     */
    private HdNetWifiItem selectWifi;
    private HdCommunicationMgr.OnMessageListener messageListener;
    private HdCommunicationMgr.OnConnectListener connectListener;
    /**
     * Delayed disconnect posted by onConfigSuccess; it is kept so onDestroy can cancel it.
     */
    private Runnable disconnectRunnable;

    /**
     * Starts the page for the device at the given address; type decides whether the page runs in
     * add mode.
     */
    public static void actionStart(Context context, String address, int type) {
        Intent intent = new Intent(context, HdNetSettingListActivity.class);
        intent.putExtra("address", address);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    public void initIntent(Intent intent) {
        super.initIntent(intent);
        address = getIntent().getStringExtra("address");
        // The default of 2 matches neither constant, so a missing extra leaves addMode false and
        // behaves like the list flow.
        type = getIntent().getIntExtra("type", 2);
        addMode = type == TYPE_ADD_NEW;
    }

    @Override
    public int generateIdLayout() {
        return R.layout.ac_hd_net_setting_list;
    }

    @Override
    public void initUIParams() {
        super.initUIParams();
    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();
        titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        listView = (RecyclerListView) findViewById(R.id.listview);
        emptyView = (LinearLayout) findViewById(R.id.empty);
        emptyFirmwareTipText = (MonitorTextView) findViewById(R.id.tv_empty_firmware_tip);
        emptyRegetText = (MonitorTextView) findViewById(R.id.tv_empty_reget);
        emptyAddNewText = (MonitorTextView) findViewById(R.id.tv_empty_add_new);
        phoneEmptyLayout = (LinearLayout) findViewById(R.id.ll_phone_empty);
        tipView = findViewById(R.id.tip_view);
        mProgress = findViewById(R.id.progress);

        titleBar.setTitleText(R.string.str_hd_net_setting_list_title);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                exitPage();
            }
        });

        mUpdateBar.setRefreshListener(new RefreshableView.RefreshListener() {
            @Override
            public void onDoRefresh(RefreshableView view) {
                requestWifiList();
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        listView.setLayoutManager(layoutManager);
        listView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                // After a successful setup on firmware with version code 85 or higher, row taps
                // are ignored so the finished state cannot be changed.
                if (wifiConfigured && supportsSmartConfig()) {
                    return;
                }
                if (mItems == null || position < 0 || position >= mItems.size() || mItems.get(position) == null) {
                    return;
                }
                if (mItems.get(position).itemType == TYPE_WIFI) {
                    HdNetWifiItem item = (HdNetWifiItem) mItems.get(position);
                    HashMap<String, String> params = getAnalyticsParams();
                    String title = "";
                    if (item != null && !TextUtils.isEmpty(item.getSsid())) {
                        title = item.getSsid();
                    }
                    params.put("wifi_name", title);
                    logEvent("Click_Wifi_Action", params);
                    // An already selected row opens nothing; otherwise the password screen gets
                    // the row's item id, which later matches the result back to this row.
                    if (item != null && !item.isSelect()) {//如果当前已经选择，则不弹窗
                        Intent intent = HdBleInputWIfiPWActivity.generateIntentFromNet(HdNetSettingListActivity.this
                                , item.getSsid(), address, item.getItemId());
                        startActivityForResult(intent, REQUEST_TO_INPUT_CODE);
                    }
                } else if (mItems.get(position).itemType == TYPE_ADD_NEW) {

                    HashMap<String, String> params = getAnalyticsParams();
                    // Counts every row except the trailing add-new one, e.g. 4 rows give 3; a list
                    // with a single row reports 0.
                    int wifiCount = 0;
                    if (mItems != null && mItems.size() > 1) {
                        wifiCount = mItems.size() - 1;
                    }
                    params.put("wifi_count", String.valueOf(wifiCount));
                    logEvent("Add_Wifi_Action", params);

                    openAddNewWifi();
                }
            }
        });

        tipView.setOnTryAgainClickListener(new HdNetSettingTipView.OnTryAgainClickListener() {
            @Override
            public void onTryAgainClick(View v) {
                openAddNewWifi();
                HashMap<String, String> params = getAnalyticsParams();
                params.put("wifi_count", "0");
                logEvent("Add_Wifi_Action", params);
            }
        });

        emptyRegetText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logEvent("Reload_Wifi_List", getAnalyticsParams());
                // Resets the page to its initial state before the list is fetched again.
                setState(1, false, false, false);
                requestWifiList();
            }
        });

        emptyAddNewText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> params = getAnalyticsParams();
                params.put("wifi_count", "0");
                logEvent("Add_Wifi_Action", params);

                openAddNewWifi();
            }
        });

        setState(1, false, false, false);
    }

    /**
     * When Bluetooth is down, no list is requested here: the reconnect triggers the version read
     * and writeNetMode, whose response decides whether writeNetwork and then the list request
     * follow.
     */
    private void requestWifiList() {
        if (isBleConnected()) {
            logEvent("Start_Write_Wifi_List", getAnalyticsParams());
            //如果连接了蓝牙，申请wifi列表
            wifiListRequestId = HdCommunicationMgr.getsInstance().getWifiList(1, getPageNameWithId());
        } else {
            //重连蓝牙
            HdCommunicationMgr.getsInstance().connect(1, address);
        }

    }

    private void openAddNewWifi() {
        Intent intent = HdAddNewWifiActivity.generateIntentFromNet(this, address);
        startActivityForResult(intent, REQUEST_TO_ADD_CODE);
    }

    /**
     * Listeners are registered before startNetConfig so the first response of the initial request
     * is not missed.
     */
    @Override
    public void initDataV1() {
        super.initDataV1();
        mItems = new ArrayList<>();
        adapter = new HdNetSettingListAdapter(listView);
        adapter.setItems(mItems);
        listView.setAdapter(adapter);
        createMessageListener();
        // Reconnect path: success starts the version read, whose response leads to writeNetMode;
        // failure logs, ends any pending configuration as failed and refreshes the list state.
        connectListener = new HdCommunicationMgr.OnConnectListener() {
            @Override
            public void onConnectSuccess() {

                //连接成功则开始去读取版本
                versionRequestId = HdCommunicationMgr.getsInstance().reconnectWriteVersion(1, getPageNameWithId());

            }

            @Override
            public void onConnectFailed() {
                logBleFail(2);
                if (configuring) {
                    onConfigFailed(146, null);
                }
                // A null list keeps the current rows if there are any, otherwise it shows the
                // empty view with the reload option.
                updateWifiList((List<BaseItem>) null);
            }
        };
        registerListeners();
        startNetConfig();
    }

    /**
     * Entry step of the flow: a connected device gets writeNetwork directly, and its response
     * requests the Wi-Fi list; otherwise a connect is started and the reconnect path takes over.
     */
    private void startNetConfig() {
        //判断是不是已经连接
        if (HdBleMgr.getsInstance().isConnected()) {
            HashMap<String, String> params = getAnalyticsParams();
            params.put("device_name", address);
            logEvent("Setting_Config_Mode", params);
            //写配网模式
            writeNetworkRequestId = HdCommunicationMgr.getsInstance().writeNetwork(1, getPageNameWithId());
        } else {
            //开始连接
            HdCommunicationMgr.getsInstance().connect(1, address);
        }

    }

    private void createMessageListener() {
        messageListener = new HdCommunicationMgr.OnMessageListener() {
            @Override
            public void onMessage(HDResponse response) {
                if (response == null) {
                    return;
                }
                // Error codes are logged for every failed response before routing, whichever
                // request it belongs to.
                handleResponseError(response);
                if (response.requestId == writeNetworkRequestId) {
                    if (response.rc == IHDConst.RC_OK) {
                        //申请wifi列表
                        logEvent("Start_Write_Wifi_List", getAnalyticsParams());
                        wifiListRequestId = HdCommunicationMgr.getsInstance().getWifiList(1, getPageNameWithId());
                    } else {
                        updateWifiList((List<BaseItem>) null);
                    }
                } else if (response.requestId == writeNetModeRequestId) {
                    if (response.rc == IHDConst.RC_OK) {
                        // Firmware that fails the supportsResetConfig check after a failed attempt
                        // either connects with the stored network or just refreshes the list; it
                        // does not re-send writeNetwork.
                        if (!supportsResetConfig() && !configReady) {
                            if (selectWifi != null) {
                                connectRequestId = HdCommunicationMgr.getsInstance().connectNetWork(1
                                        , getPageNameWithId(), selectWifi.getSsid(), selectWifi.getPwd(), 3);
                            } else {
                                updateWifiList((List<BaseItem>) null);
                            }
                        } else {
                            if (selectWifi != null) {
                                //写选定的网络连接
                                connectRequestId = HdCommunicationMgr.getsInstance().connectNetWork(1
                                        , getPageNameWithId(), selectWifi.getSsid(), selectWifi.getPwd(), 3);
                            } else if (supportsResetConfig()) {
                                //从重新读取wifi来写配网模式的需要重新写配网命令
                                logEvent("Resetting_Config_Mode", getAnalyticsParams());
                                writeNetworkRequestId = HdCommunicationMgr.getsInstance().writeNetwork(1, getPageNameWithId());
                            } else {
                                updateWifiList((List<BaseItem>) null);
                            }

                        }
                    } else {
                        if (configuring) {
                            onConfigFailed(146, null);
                        }
                        updateWifiList((List<BaseItem>) null);
                    }
                } else if (response.requestId == wifiListRequestId) {
                    // Stays "0" on failure or an empty list, so the logged count reflects only
                    // what the device returned.
                    String wifiCount = "0";
                    if (response.rc == IHDConst.RC_OK) {
                        updateWifiList(response.mWifiList);
                        if (response.mWifiList != null && !response.mWifiList.isEmpty()) {
                            wifiCount = String.valueOf(response.mWifiList.size());
                        }
                    } else {
                        updateWifiList((List<BaseItem>) null);
                    }
                    HashMap<String, String> params = getAnalyticsParams();
                    params.put("wifi_count", wifiCount);
                    logEvent("Read_Wifi_List_Result", params);
                } else if (response.requestId == connectRequestId) {
                    if (response.rc == IHDConst.RC_OK) {
                        onConfigSuccess();
                    } else {
                        onConfigFailed(response.errorCode, response.readValue);
                    }
                } else if (response.requestId == disconnectRequestId) {
                    // The disconnect reply closes the Bluetooth link whatever its result code.
                    HdBleMgr.getsInstance().disconnect();
                    HdBleMgr.getsInstance().setCloseBluetoothConnectState();
                } else if (response.requestId == versionRequestId) {
                    // The version reply is not inspected; any reply to the version read moves the
                    // reconnect flow on to writeNetMode.
                    writeNetModeRequestId = HdCommunicationMgr.getsInstance().writeNetMode(1, getPageNameWithId());
                }
            }
        };
    }

    /**
     * Rebuilds the rows from a device list. Empty or null input leaves the existing rows in place
     * and only adjusts state, so a failed refresh never wipes a list already on screen.
     */
    private void updateWifiList(List<BaseItem> items) {
        if (items == null || items.isEmpty()) {
            if (mItems == null || mItems.isEmpty()) {
                setState(0, false, false, false);
                updateEmptyView(true,true);
            } else {
                //当前状态为有列表，直接显示列表的内容
                setState(0, false, false, true);
            }
            return;
        }
        //加入wifi列表有数据，把原来的内容覆盖
        mItems =  new ArrayList<BaseItem>();
        for (BaseItem item : items) {
            if (item != null) {
                // Each element is cast to HdWifiItem and wrapped as a row of item type 0
                // (TYPE_WIFI); null entries are dropped.
                mItems.add(new HdNetWifiItem(0, (HdWifiItem) item));
            }
        }
        if (mItems.isEmpty()) {
            setState(0, false, false, false);
            updateEmptyView(true, true);
        } else {
            setState(0, false, false, true);
            updateEmptyView(false, true);
        }
        // Reorders the rows, assigns item ids and appends the add-new row; it must run only after
        // a fresh rebuild because it always appends another add-new row.
        arrangeWifiItems();
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();

    }

    @Override
    public void onResume() {
        super.onResume();
        logEvent("HD_View", getAnalyticsParams());
    }

    @Override
    public void onBackPressed() {
        exitPage();
    }

    /**
     * Both listeners are registered on channel 1, the same channel every request from this page
     * uses.
     */
    private void registerListeners() {
        if (messageListener != null) {
            HdCommunicationMgr.getsInstance().registerMessageListener(1, messageListener);
        }
        if (connectListener != null) {
            HdCommunicationMgr.getsInstance().registerConnectListener(1, connectListener);
        }
    }

    private void unregisterListeners() {
        if (messageListener != null) {
            HdCommunicationMgr.getsInstance().unregisterMessageListener(1, messageListener);
        }
        if (connectListener != null) {
            HdCommunicationMgr.getsInstance().unregisterConnectListener(1, connectListener);
        }
        // Also drops any queued Bluetooth requests sent under this page's name, so no reply
        // arrives after the page is gone.
        HdBleMgr.getsInstance().cancelSenderRequest(getPageNameWithId());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs only when a child screen returns RESULT_OK with data; a cancel leaves all state
        // untouched.
        if (resultCode == Activity.RESULT_OK && (requestCode == REQUEST_TO_ADD_CODE || requestCode == REQUEST_TO_INPUT_CODE) && data != null) {
            // Clears the finished flag so row taps work again during the new attempt.
            wifiConfigured = false;
            if (selectWifi == null) {
                selectWifi = new HdNetWifiItem(TYPE_WIFI);
            }
            String ssid = data.getStringExtra("extra_wifi_ssid");
            String pwd = data.getStringExtra("extra_wifi_pwd");
            // Defaults to -1 when the child gives no id; matching against rows uses this value.
            int id = data.getIntExtra("extra_wifi_itemid", -1);
            selectWifi.setItemId(id);
            selectWifi.setSsid(TextUtils.isEmpty(ssid) ? "" : ssid);
            selectWifi.setPwd(TextUtils.isEmpty(pwd) ? "" : pwd);
            selectWifi.setConnecting(true);
            selectWifi.setSelect(false);
            selectWifi.setAdd(requestCode == REQUEST_TO_ADD_CODE);
            showBTWaittingDialog(false);
            configuring = true;

            //开始进入
            if (isBleConnected()) {
                // In add mode after a failure, the net mode is rewritten first, and the
                // writeNetMode response then sends the connect with selectWifi.
                if (type == TYPE_ADD_NEW && !configReady) {
                    //从新建配网开始的第一次写配网开始配网
                    writeNetModeRequestId = HdCommunicationMgr.getsInstance().writeNetMode(1, getPageNameWithId());
                    logEvent("Resend_Write_Config_Net", null);
                } else {
                    //已经连接的直接申请联网
                    AliAnalytics.logAiV3(getPageNameWithId(), "Start_Config_SSID", null, null);
                    // The connect type sent to the device is 3 or 5, depending on
                    // HDVersionMgr.checkNeedOnlyReadConnected.
                    int connectType = HDVersionMgr.checkNeedOnlyReadConnected() ? 3 : 5;
                    connectRequestId = HdCommunicationMgr.getsInstance().connectNetWork(1
                            , getPageNameWithId(), selectWifi.getSsid(), selectWifi.getPwd(), connectType);
                }
            } else {
                // Setting this before reconnecting makes the writeNetMode response take its else
                // branch and connect with selectWifi. Trace: connect, version reply, writeNetMode
                // reply with RC_OK, then connectNetWork with type 3.
                configReady = true;
                //设置为已经配过联网模式
                //开始连接
                HdCommunicationMgr.getsInstance().connect(1, address);
            }
            // The list is updated to show the connecting state right away, before any device
            // reply.
            updateListForConnecting();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a pending delayed disconnect so it cannot run against a destroyed page.
        if (disconnectRunnable != null) {
            LifeApplication.mHandler.removeCallbacks(disconnectRunnable);
        }
        unregisterListeners();
    }

    /**
     * Shared by the back key and the title bar. After a successful setup it opens the device home
     * page when a bound device id is cached, otherwise it just closes.
     */
    private void exitPage() {
        if (wifiConfigured) {
            HdMgr hdMgr = HdMgr.getInstance();
            HDBindInfo bindInfo = hdMgr.getBindDeviceCacheByHdUid(hdMgr.getHdUid());
            if (bindInfo != null && !TextUtils.isEmpty(bindInfo.getDeviceId())) {
                HdHomeActivity.actionStartFromNetSetting(this, bindInfo.getDeviceId());
            } else {
                finish();
            }
        } else {
            finish();
        }

    }

    private boolean isBleConnected() {
        return HdBleMgr.getsInstance().isConnected();
    }

    /**
     * The code is logged in hex, e.g. 146 becomes "0x92"; the device's raw bytes go in as a hex
     * string.
     */
    private void logConfigFail(int errorCode, byte[] errorLog) {
        HashMap<String, String> params = getAnalyticsParams();
        String errorLogStr = "0x" + Integer.toHexString(errorCode);
        String errorFeedback = formatErrorLog(errorLog);
        params.put("errorCode", errorLogStr);
        params.put("errorLog", errorFeedback);
        logEvent("Config_Fail", params);
    }

    /**
     * Returns null for a null or empty array, so the errorLog parameter is then null.
     */
    private String formatErrorLog(byte[] errorLognByte) {
        String realErrorLog = null;
        if (errorLognByte != null && errorLognByte.length > 0) {
            realErrorLog = HexUtil.formatHexString(errorLognByte);
        }
        return realErrorLog;
    }

    /**
     * Firmware version code 85 or higher counts as supporting this mode; it gates row taps after
     * success and opening the home page after disconnect.
     */
    private boolean supportsSmartConfig() {
        return HdBleMgr.getsInstance().getHdVersionCode() >= 85;
    }

    /**
     * Marks the row with the submitted item id as selected and clears connecting on every row with
     * an SSID. The finished flag and the delayed disconnect are set only when the list has rows.
     */
    private void onConfigSuccess() {
        logEvent("Config_Success", getAnalyticsParams());
        configReady = true;
        hideBTWaittingDialog();
        if (selectWifi == null) {
            return;
        }
        if (mItems != null && !mItems.isEmpty()) {
            HdNetWifiItem wifi;
            for (int i = 0; i < mItems.size(); i++) {
                if (mItems.get(i) != null && mItems.get(i).itemType == TYPE_WIFI) {
                    wifi = (HdNetWifiItem) mItems.get(i);
                    if (TextUtils.isEmpty(wifi.getSsid())) {
                        continue;
                    }
                    if (((HdNetWifiItem) mItems.get(i)).getItemId() == selectWifi.getItemId()) {
                        wifi.setConnecting(false);
                        wifi.setSelect(true);
                    } else {
                        wifi.setSelect(false);
                        wifi.setConnecting(false);
                    }
                }
            }
            adapter.notifyDataSetChanged();
            wifiConfigured = true;
            //1s后断开蓝牙并返回首页
            disconnectRunnable = new Runnable() {
                @Override
                public void run() {
                    logEvent("BLE_Disconnect_Action", getAnalyticsParams());
                    //写退出连接, 断开连接的过程中切换到后台
                    disconnectRequestId = HdCommunicationMgr.getsInstance().writeDisconnect(1, getPageNameWithId());
                    HdMgr hdMgr = HdMgr.getInstance();
                    HDBindInfo bindInfo = hdMgr.getBindDeviceCacheByHdUid(hdMgr.getHdUid());
                    if (bindInfo != null && !TextUtils.isEmpty(bindInfo.getDeviceId()) && supportsSmartConfig()) {
                        HdHomeActivity.actionStartFromNetSetting(HdNetSettingListActivity.this, bindInfo.getDeviceId());
                    }
                }
            };
            LifeApplication.mHandler.postDelayed(disconnectRunnable, 1000);
        }
    }

    /**
     * Clearing configReady here makes the next submission take the recovery path. Only the first
     * row found from the end that has the submitted id is reset; other rows keep their state.
     */
    private void onConfigFailed(final int code, final byte[] readValue) {
        logConfigFail(code, readValue);
        configReady = false;
        hideBTWaittingDialog();
        if (selectWifi == null) {
            return;
        }
        if (!TextUtils.isEmpty(selectWifi.getSsid())) {
            HDCommonUtils.showTipInfo(this, getResources().getString(R.string.str_hd_can_not_connect_wifi_param, selectWifi.getSsid()));
        }
        if (mItems != null && !mItems.isEmpty()) {
            for (int i = mItems.size() - 1; i >= 0; i--) {
                if (mItems.get(i) != null && mItems.get(i).itemType == TYPE_WIFI) {
                    if (!TextUtils.isEmpty(((HdNetWifiItem) mItems.get(i)).getSsid()) && ((HdNetWifiItem) mItems.get(i)).getItemId() == selectWifi.getItemId()) {
                        ((HdNetWifiItem) mItems.get(i)).setSelect(false);
                        ((HdNetWifiItem) mItems.get(i)).setConnecting(false);
                        break;
                    }
                }
            }
            if (mItems == null || mItems.size() < 1) {
                updateEmptyView(true, !addMode);
            } else {
                adapter.setItems(mItems);
                adapter.notifyDataSetChanged();
            }
        }
    }

    //如果当前为配网列表，则进入配网一切正常后wifi列表添加到第一条，联网中
    //如果从连接wifi界面过来的，则刷新原正在连接或者已连接的列表
    private void updateListForConnecting() {
        // Shows the list unless in add mode; with selectWifi null this is all that happens.
        setState(0, false, false, !addMode);
        if (selectWifi == null) {
            return;
        }
        selectWifi.setConnecting(true);
        updateEmptyView(false, !addMode);
        // An empty list is seeded with the add-new row so an added network can be inserted before
        // it.
        if (mItems == null || mItems.isEmpty()) {
            mItems = new ArrayList<BaseItem>();
            mItems.add(new BaseItem(TYPE_ADD_NEW));
        }

        // For an added network, only the row with the same id is marked connecting; every other
        // row with an SSID is cleared, and none stay selected.
        if (selectWifi.isAdd()) {
            //新建连接配网的模式，如果已在列表中，则更新为配网中的状态，所有其他状态需要更新
            boolean itemExist = false;
            for (int i = 0; i < mItems.size(); i++) {
                if (mItems.get(i) != null && mItems.get(i).itemType == TYPE_WIFI) {
                    if (TextUtils.isEmpty(((HdNetWifiItem) mItems.get(i)).getSsid())) {
                        continue;
                    }
                    boolean match = ((HdNetWifiItem) mItems.get(i)).getItemId() == selectWifi.getItemId();
                    if (match) {
                        itemExist = true;
                    }
                    ((HdNetWifiItem) mItems.get(i)).setConnecting(match);
                    ((HdNetWifiItem) mItems.get(i)).setSelect(false);
                }
            }
            if (!itemExist) {
                //如果wifi列表中没有，则把最新的wifi加到列表
                if (mItems.isEmpty()) {
                    mItems.add(selectWifi);
                    mItems.add(new BaseItem(TYPE_ADD_NEW));
                } else {
                    //不为空，则就在add的上一个位置
                    mItems.add(mItems.size() - 1, selectWifi);
                }
            }
        } else {
            //从列表配网的，如果已经在列表中更新状态，其他的更新为未选中
            for (int i = 0; i < mItems.size(); i++) {
                if (mItems.get(i) != null && mItems.get(i).itemType == TYPE_WIFI) {
                    if (TextUtils.isEmpty(((HdNetWifiItem) mItems.get(i)).getSsid())) {
                        continue;
                    }
                    // A row picked from the list takes its state from selectWifi through update;
                    // the rest are cleared.
                    if (((HdNetWifiItem) mItems.get(i)).getItemId() == selectWifi.getItemId()) {
                        ((HdNetWifiItem) mItems.get(i)).update(selectWifi);
                    } else {
                        ((HdNetWifiItem) mItems.get(i)).setConnecting(false);
                        ((HdNetWifiItem) mItems.get(i)).setSelect(false);
                    }
                }
            }
        }

        if (mItems == null || mItems.isEmpty()) {
            updateEmptyView(true, !addMode);
        } else {
            adapter.setItems(mItems);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Moves the row whose SSID equals the phone's current Wi-Fi to the top, then sets each row's
     * item id to its position. Example: rows A, B, C with the phone on C become C, A, B with ids
     * 0, 1, 2.
     */
    private void arrangeWifiItems() {
        if (mItems == null || mItems.isEmpty()) {
            return;
        }
        String currentConnect = BTWifiUtils.getWifiSSID(this);
        if (!TextUtils.isEmpty(currentConnect)) {
            HdNetWifiItem currentWifi = null;
            //如果当前手机上wifi有值，则列表中找到该值，并且放到第一位置
            for (int i = mItems.size() - 1; i >= 0; i--) {
                // Searching from the end moves the last row with a matching SSID when names
                // repeat.
                if (mItems.get(i) != null && mItems.get(i).itemType == TYPE_WIFI && currentConnect.equals(((HdNetWifiItem) mItems.get(i)).getSsid())) {
                    currentWifi = (HdNetWifiItem) mItems.get(i);
                    //设定为第一位置
                    mItems.remove(i);
                    break;
                }
            }
            if (currentWifi != null) {
                mItems.add(0, currentWifi);
            }
        }
        // Ids are set after the move and before the add-new row is appended, so every Wi-Fi row's
        // id equals its list index.
        for (int i = mItems.size() - 1; i >= 0; i--) {
            if (mItems.get(i) != null && mItems.get(i).itemType == TYPE_WIFI) {
                ((HdNetWifiItem) mItems.get(i)).setItemId(i);
            }
        }
        //把添加放到最后
        mItems.add(new BaseItem(TYPE_ADD_NEW));
        if (adapter == null) {
            adapter = new HdNetSettingListAdapter(listView);
        }
        adapter.setItems(mItems);
        adapter.notifyDataSetChanged();
    }

    /**
     * show toggles the empty view; checkFirmware also shows the firmware tip and reload button,
     * which are hidden in add mode when called with !addMode.
     */
    private void updateEmptyView(boolean show, boolean checkFirmware) {
        if (show) {
            if (checkFirmware) {
                ViewUtils.setViewVisible(emptyFirmwareTipText);
                ViewUtils.setViewVisible(emptyRegetText);
            } else {
                ViewUtils.setViewGone(emptyFirmwareTipText);
                ViewUtils.setViewGone(emptyRegetText);
            }
            ViewUtils.setViewVisible(emptyView);
        } else {
            ViewUtils.setViewGone(emptyView);

        }
    }

    /**
     * Passes the firmware version code and 71 to HDVersionMgr.checkNewVersion; the result decides
     * whether writeNetwork is re-sent after a reconnect.
     */
    private boolean supportsResetConfig() {
        int version = HdBleMgr.getsInstance().getHdVersionCode();
        return HDVersionMgr.checkNewVersion(version, 71);
    }

    /**
     * Logs a Bluetooth failure with a numeric code, e.g. 2 for a failed reconnect.
     */
    private void logBleFail(int errorCode) {
        HashMap<String, String> params = getAnalyticsParams();
        params.put("errorCode", String.valueOf(errorCode));
        logEvent("Ble_Fail", params);
    }

    /**
     * Every event in this page is logged under the same page name.
     */
    private void logEvent(String eventName, HashMap<String, String> params) {
        AliAnalytics.logAiV3(getPageNameWithId(), eventName, null, params);
    }

    /**
     * Starts from the Bluetooth extra info map and sets "mode" to "0" before returning it.
     */
    private HashMap<String, String> getAnalyticsParams() {
        HashMap<String, String> params = HdBleMgr.getsInstance().getBleExtInfo();
        params.put("mode", "0");
        return params;
    }

    /**
     * Only two error codes are logged, as a Bluetooth write failure or a read failure; any other
     * error only reaches its own branch in the listener.
     */
    private void handleResponseError(HDResponse response) {
        if (response == null || response.rc == IHDConst.RC_OK) {
            return;
        }
        switch (response.errorCode) {
            case IHDConst.S_BLE_ERROR_MAX_REWRITE_ORDER:
                logBleFail(IHdBleOrderConst.S_BLE_WRITE_FAIL);
                break;
            case IHDConst.S_BLE_ERROR_BLE_REREAD_FAILED:
                logBleFail(IHdBleOrderConst.S_BLE_READ_FAIL);
                break;
            default:
                break;
        }
    }

    @Override
    public String getPageName() {
        return "Ai_Wifi_Config";
    }
}
