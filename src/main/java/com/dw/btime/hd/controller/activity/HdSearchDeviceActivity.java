/*
 * Drives a Bluetooth search-and-connect screen for a device. initDataV1 starts a scan. Qualifying
 * devices are inserted into a two-column list sorted by signal strength. A tap stops the scan,
 * connects, and waits up to 11 s. After connecting, a chain of request/response steps runs: an app
 * version write, then a version-code query, then an optional bind-status query, then a bind-mode
 * or net-mode write. Responses are matched to steps by the request ids stored in fields, and a
 * success opens either the Wi-Fi selection screen or the network setting screen. Each stage is
 * reported to analytics with the manager's BLE info map.
 */
package com.dw.btime.hd.controller.activity;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.dialog.BTWaittingDialog;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.dialog.ListDialogConfig;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.TitleItem;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.data.ConfigProvider;
import com.dw.btime.dto.hardware.bind.HDBindInfo;
import com.dw.btime.engine.LaunchSp;
import com.dw.btime.engine.handler.BTHandler;
import com.dw.btime.engine.handler.BTMessage;
import com.dw.btime.engine.handler.HandlerCallback;
import com.dw.btime.hd.R;
import com.dw.btime.hd.adapter.HdSearchDeviceAdapter;
import com.dw.btime.hd.config.IHDConst;
import com.dw.btime.hd.config.IHdBleOrderConst;
import com.dw.btime.hd.connect.HdCommunicationMgr;
import com.dw.btime.hd.connect.ble.HdBleMgr;
import com.dw.btime.hd.connect.ble.HdBleScanHelper;
import com.dw.btime.hd.connect.ble.callback.IHdBleScanCallback;
import com.dw.btime.hd.connect.config.HDResponse;
import com.dw.btime.hd.item.BluetoothDeviceItem;
import com.dw.btime.hd.mgr.HDVersionMgr;
import com.dw.btime.hd.mgr.HdExecutorService;
import com.dw.btime.hd.mgr.HdMgr;
import com.dw.btime.hd.utils.HDCommonUtils;
import com.dw.btime.hd.view.HdSearchDeviceFailView;
import com.dw.btime.hd.view.SearchDeviceItemAnimator;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Also receives taps on list rows through onItemClick; only device rows react.
 */
public class HdSearchDeviceActivity extends BTListBaseActivity implements OnItemClickListener {
    public static final String TAG = HdSearchDeviceActivity.class.getSimpleName();
    /**
     * Row type values; the tip row always takes both grid columns, while device rows use
     * S_TYPE_BLUETOOTH_DEVICE and are cast to BluetoothDeviceItem.
     */
    public static final int S_TYPE_TIP = 1;
    public static final int S_TYPE_BLUETOOTH_DEVICE = 2;

    private TitleItem titleItem;

    /**
     * Set once the list reaches three rows (tip plus two devices) and never cleared, so afterwards
     * device rows stay one column wide.
     */
    private boolean deviceListExpanded;

    private RecyclerListView recyclerView;

    private View progressView;

    private HdSearchDeviceFailView failView;

    private HdSearchDeviceAdapter adapter;

    private HdCommunicationMgr.OnMessageListener messageListener;
    private HdCommunicationMgr.OnConnectListener connectListener;

    /**
     * Created lazily on the first startScan and reused by later rescans.
     */
    private HdBleScanHelper scanHelper;
    /**
     * Elapsed-realtime moment of the first accepted device, used as the base for staggering list
     * insertions.
     */
    private long firstUpdateTime;

    /**
     * Read from the "from" extra; 0 and 6 take the bind path, 1 uses the stored current address,
     * the net-setting tip and a separate page name.
     */
    private int fromType;

    /**
     * Ids returned by each request call; onMessage compares a response's requestId with these to
     * decide which step answered.
     */
    private int versionRequestId;
    private int versionCodeRequestId;
    private int bindModeRequestId;
    private int netModeRequestId;
    private int bindStatusRequestId;

    private BTWaittingDialog waittingDialog;

    /**
     * Message 1 is the connection timer armed in onItemClick and cleared by removeConnectTimeout;
     * returning true consumes every message.
     */
    private BTHandler handler = new BTHandler(this, new HandlerCallback() {
        @Override
        public boolean handleCallback(BTMessage message) {
            // connection timeout
            if (message.what == 1) {
                // Reached only if no connect result cancelled the timer within its 11 s window.
                hideWaittingDialog();
                HDCommonUtils.showTipInfo(HdSearchDeviceActivity.this, R.string.str_hd_ble_connect_failed);
            }
            return true;
        }
    });

    /**
     * Filled only when fromType is 1, from the manager's current address.
     */
    private String address;

    /**
     * Upper-cased address of the tapped device, passed on to the next screen after a successful
     * mode write.
     */
    private String selectedAddress;

    /**
     * Scan timing in wall-clock millis; the two first-times stay 0 until set once per scan by
     * checkDeviceName.
     */
    private long scanStartMillis = 0;
    private long firstHdTime = 0;
    private long firstDeviceTime = 0;
    /**
     * Addresses already queued for display. startScan does not clear it, so a device seen in an
     * earlier scan of this screen is not listed twice.
     */
    private List<String> foundAddresses = new ArrayList<>();
    /**
     * Count of scan results rejected by checkDeviceName, reset on each startScan and logged when a
     * scan finds nothing.
     */
    private int unnamedCount = 0;

    /**
     * Callers pass the origin type that becomes fromType.
     */
    public static void startActivity(Context context, int from) {
        Intent intent = new Intent(context, HdSearchDeviceActivity.class);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    @Override
    public int generateIdLayout() {
        return R.layout.ac_hd_search_device;
    }

    @Override
    public void initUIParams() {
        super.initUIParams();
    }

    @Override
    public void initIntent(Intent intent) {
        super.initIntent(intent);
        // Drops any existing BLE link and connection state before this screen starts its own scan
        // and connect.
        HdBleMgr.getsInstance().disconnect();
        HdBleMgr.getsInstance().resetBluetoothConnectState();
        fromType = intent.getIntExtra("from", 0);
        if (fromType == 1) {
            address = HdMgr.getInstance().getCurHdAddress();
        }
    }

    @Override
    public void initViewsV1() {
        // Back in the title bar goes through onBackPressed, which only defers to the base class.
        mBaseTitleBar = findViewById(R.id.title_bar);
        mBaseTitleBar.setBtLineVisible(false);
        mBaseTitleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View view) {
                onBackPressed();
            }
        });
        initTitle();
        recyclerView = findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        // Spans out of 2: tip rows and a lone device (list size 2, not yet expanded) fill the row,
        // otherwise devices sit two per row.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if(mItems == null) {
                    return 2;
                }
                if (mItems.get(position).itemType == S_TYPE_TIP) {
                    return 2;
                }
                if(mItems.size() == 2 && !deviceListExpanded) {
                    return 2;
                } else {
                    return 1;
                }
            }
        });
        recyclerView.setLayoutManager(manager);
        SearchDeviceItemAnimator itemAnimator = new SearchDeviceItemAnimator();
        recyclerView.setItemAnimator(itemAnimator);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setItemClickListener(this);

        failView = findViewById(R.id.error_view);
        failView.setPageNameWithId("AI_SEARCH_DEVICE_FAIL##" + mPageId);
        ViewUtils.setViewGone(failView);
        progressView = findViewById(R.id.progress_view);

        // Try Again waits 300 ms, closes the BLE connection state, then rescans; startScan hides
        // this view again.
        failView.setOnErrorViewClickListener(new HdSearchDeviceFailView.OnErrorViewClickListener() {
            @Override
            public void onTryAgainClick(View view) {
                HashMap<String, String> attr = new HashMap<>();
                attr.put("Type", "Try_Again");
                AliAnalytics.logAiV3(HdSearchDeviceActivity.this.getPageNameWithId(), "Click", null, attr);
                failView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        HdBleMgr.getsInstance().disconnect();
                        HdBleMgr.getsInstance().setCloseBluetoothConnectState();
                        startScan();
                    }
                }, 300);
            }

            @Override
            public void onClickCanNotFindHd() {
                HashMap<String, String> attr = new HashMap<>();
                attr.put("Type", "Guide");
                AliAnalytics.logAiV3(HdSearchDeviceActivity.this.getPageNameWithId(), "Click", null, attr);
                // Picks one of two fixed guide links depending on whether the configured host is
                // the official server.
                String isOfficial = ConfigProvider.getInstance().getLaunchSp().getHost(false);
                boolean isOfficialServer = LaunchSp.isOfficialServer(isOfficial);
                String url;
                if(isOfficialServer) {
                    url = "qbb6url://openwebview?webinfo=%257B%2522model%2522%253A%2522commonH5%2522%252C%2522id%2522%253A%2522c4VWtgMo%2522%257D";
                } else {
                    url = "qbb6url://openwebview?webinfo=%257B%2522model%2522%253A%2522commonH5%2522%252C%2522id%2522%253A%2522dtMPC5Y9%2522%257D";
                }
                onQbb6Click(url);
            }
        });
    }

    /**
     * Bind origins (0 and 6) format the bind title into a combined title; every other origin uses
     * the net-setting title.
     */
    private void initTitle() {
        if (fromType == 0 || fromType == 6) {
            String str = getString(R.string.str_hd_bind_title);
            mBaseTitleBar.setTitleText(getString(R.string.str_hd_bind_all_title, str, 2));
        } else {
            mBaseTitleBar.setTitleText(R.string.str_hd_net_title);
        }
    }

    /**
     * The list starts with the tip row only. The scan begins before the listeners are built and
     * registered, so device callbacks can arrive first. Connect and message results only follow a
     * tap.
     */
    @Override
    public void initDataV1() {
        super.initDataV1();
        mItems = new ArrayList<>();
        ensureTitleItem();
        mItems.add(titleItem);

        adapter = new HdSearchDeviceAdapter(recyclerView);
        adapter.setItems(mItems);
        recyclerView.setAdapter(adapter);

        startScan();

        initMessageListener();
        // Connect results for channel 1; success starts the version handshake, failure ends the
        // wait with a tip.
        connectListener = new HdCommunicationMgr.OnConnectListener() {

            @Override
            public void onConnectSuccess() {
                // Clears the timer so it cannot fire a second failure tip.
                removeConnectTimeout();
                // Resets the cached version and disables checksums until a valid version reply
                // re-enables them.
                HdBleMgr.getsInstance().setHdVersionCode(-1);
                HdBleMgr.getsInstance().setNeedCheckSum(false);
                versionRequestId = HdCommunicationMgr.getsInstance().writeAppVersion(1, getPageNameWithId());
            }

            @Override
            public void onConnectFailed() {
                // Logs BLE failure code 2 for a connect failure; write and read failures use the
                // order-constant codes in handleResponseError.
                logBleFail(2);
                removeConnectTimeout();
                hideWaittingDialog();
                HDCommonUtils.showTipInfo(HdSearchDeviceActivity.this, R.string.str_hd_ble_connect_failed);
            }
        };
        registerListeners();
    }

    /**
     * Routes each response by requestId. Version replies lead to handleVersionCode or
     * handleVersionFailed, a bind-status reply leads to handleBindStatus, and mode replies open
     * the next screen or show a failure.
     */
    private void initMessageListener() {
        messageListener = new HdCommunicationMgr.OnMessageListener() {
            @Override
            public void onMessage(HDResponse response) {
                if (response == null) {
                    return;
                }
                // Logs read/write failures first, whatever step the response belongs to.
                handleResponseError(response);
                if (response.requestId == versionRequestId) {
                    if (response.rc == IHDConst.RC_OK
                            && response.versionCode > 0) {
                        //有效版本号
                        final int versionCode = response.versionCode;
                        // Checksums are enabled only when the app-version write itself returned a
                        // positive version.
                        HdBleMgr.getsInstance().setNeedCheckSum(true);
                        HdBleMgr.getsInstance().setHdVersionCode(versionCode);
                        handleVersionCode(versionCode);
                    } else {
                        HdBleMgr.getsInstance().setNeedCheckSum(false);
                        // Fallback: asks for the version code directly, with checksums off.
                        versionCodeRequestId = HdCommunicationMgr.getsInstance().getVersionCode(1, getPageNameWithId());
                    }
                } else if (response.requestId == versionCodeRequestId) {
                    if (response.rc == IHDConst.RC_OK
                            && response.versionCode > 0) {
                        final int versionCode = response.versionCode;
                        HdBleMgr.getsInstance().setHdVersionCode(versionCode);
                        handleVersionCode(versionCode);
                    } else {
                        // With no usable version the flow still continues, using the origin-based
                        // default mode.
                        handleVersionFailed();
                    }
                } else if (response.requestId == bindStatusRequestId) {
                    // Unlike the version steps, a failed bind-status query does not abort; it
                    // falls back to net mode.
                    if (response.rc == IHDConst.RC_OK) {
                        int status = response.bindStatus;
                        String bindDeviceId = response.deviceId;
                        handleBindStatus(status, bindDeviceId);
                    } else {
                        requestNetMode();
                    }
                } else if (response.requestId == bindModeRequestId) {
                    if (response.rc == IHDConst.RC_OK) {
                        // Bind-mode success opens Wi-Fi selection; a failed mode write only hides
                        // the dialog and shows a tip.
                        handleWifiSuccess();
                    } else {
                        handleConnectFailed();
                    }
                } else if (response.requestId == netModeRequestId) {
                    if (response.rc == IHDConst.RC_OK) {
                        handleNetSettingSuccess();
                    } else {
                        handleConnectFailed();
                    }
                }
            }
        };
    }

    /**
     * Only failed responses are inspected; error codes other than the two listed are not logged
     * here.
     */
    private void handleResponseError(HDResponse response) {
        if (response != null && response.rc != IHDConst.RC_OK) {
            switch (response.errorCode) {
                case IHDConst.S_BLE_ERROR_MAX_REWRITE_ORDER:
                    logBleFail(IHdBleOrderConst.S_BLE_WRITE_FAIL);
                    break;
                case IHDConst.S_BLE_ERROR_BLE_REREAD_FAILED:
                    logBleFail(IHdBleOrderConst.S_BLE_READ_FAIL);
                    break;
            }
        }
    }

    /**
     * Reached only for origins other than 0 and 6, because handleVersionCode sends those straight
     * to bind mode. So handleVersionFailed below always resolves to net mode.
     */
    private void handleBindStatus(int status, String bindDeviceId) {
        if (status == 0) {//未绑定
            requestBindMode();
        } else if (status == 1) {//被自己绑定
            boolean findDevice = false;
            List<HDBindInfo> devices = HdMgr.getInstance().getBindDevicesCache();
            // With no cached bindings there is nothing to compare against, so the device is
            // treated as bindable.
            if (devices != null && !devices.isEmpty()) {
                for (HDBindInfo bindInfo : devices) {
                    if (bindInfo != null && !TextUtils.isEmpty(bindInfo.getDeviceId())) {
                        // Case-insensitive id match against the cached bindings; the first match
                        // ends the loop.
                        if (bindInfo.getDeviceId().equalsIgnoreCase(bindDeviceId)) {
                            findDevice = true;
                            handleVersionFailed();
                            break;
                        }
                    }
                }
                // Bound by this user yet absent from the cache: the user chooses between binding
                // and network-only setup.
                if (!findDevice) {
                    showBindChoiceDialog();
                }
            } else {
                requestBindMode();
            }
        } else {//被别人绑定
            requestNetMode();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        logAi("HD_View", getBleExtInfo());
    }

    /**
     * Bind origins always request bind mode. Other origins query bind status only when
     * checkNewVersion approves the version against 99, otherwise they go straight to net mode.
     */
    private void handleVersionCode(int version) {
        if ((fromType == 0 || fromType == 6)) {
            requestBindMode();
        } else {
            if (HDVersionMgr.checkNewVersion(version, 99)) {
                bindStatusRequestId = HdCommunicationMgr.getsInstance().getBindStatus(1, getPageNameWithId());
            } else {
                requestNetMode();
            }
        }
    }

    private void handleVersionFailed() {
        if ((fromType == 0 || fromType == 6)) {
            requestBindMode();
        } else {
            requestNetMode();
        }
    }

    /**
     * Overwrites the stored id, so only the latest bind-mode request is recognised in onMessage.
     */
    private void requestBindMode() {
        bindModeRequestId = HdCommunicationMgr.getsInstance().writeBindMode(1, getPageNameWithId());
    }

    private void requestNetMode() {
        netModeRequestId = HdCommunicationMgr.getsInstance().writeNetMode(1, getPageNameWithId());
    }

    /**
     * Resets per-scan counters and timing, shows the progress view and starts scanning on a
     * background thread. Results reach the list only through onDeviceFound on the UI thread.
     */
    private void startScan() {
        unnamedCount = 0;

        scanStartMillis = System.currentTimeMillis();
        firstDeviceTime = 0;
        firstHdTime = 0;

        // Clears the cached version so a connection made after this scan re-reads it.
        HdBleMgr.getsInstance().setHdVersionCode(-1);

        logAi("Start_Scan_Device", getBleExtInfo());

        ViewUtils.setViewGone(failView);
        ViewUtils.setViewVisible(progressView);
        // The callbacks read mItems to judge success: more than one row means at least one device
        // beyond the tip row.
        if (scanHelper == null) {
            scanHelper = new HdBleScanHelper(this, new IHdBleScanCallback() {
                @Override
                public void onScanDevice(BluetoothDevice device, final int rssi) {
                    // Scan callbacks may arrive off the main thread, so list work is moved to the
                    // UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onDeviceFound(device, rssi);
                        }
                    });
                }

                @Override
                public void onScanFinished() {
                    if (mItems != null && mItems.size() > 1) {
                        logScanFinish("success");
                    } else {
                        BTLog.d("BluetoothDevice", "没有搜到小伴");
                        logScanFinish("fail");
                        notifyScanEmpty();
                    }
                }

                @Override
                public void onScanFailed() {
                    BTLog.d("BluetoothDevice", "搜索小伴异常");
                    // A scan error shows the failure view only if no device has been listed yet.
                    if (mItems == null || mItems.size() <= 1) {
                        logScanFinish("fail");
                        notifyScanEmpty();
                    }
                }

                @Override
                public void onScanStop() {
                    if (mItems == null) {
                        BTLog.d("BluetoothDevice", "is null ");
                    }
                    if (mItems != null && !mItems.isEmpty()) {
                        BTLog.d("BluetoothDevice", "size " + mItems.size());
                    }
                    // A stop with devices listed counts as success; otherwise it is logged as
                    // still loading and no failure view is shown.
                    if (mItems != null && mItems.size() > 1) {
                        logScanFinish("success");
                    } else {
                        BTLog.d("BluetoothDevice", "停止扫描");
                        logScanFinish("isLoading");
                    }
                }
            });
        }
        // Sleeps 1500 ms on the executor before scanning; any exception from startScan is caught
        // and printed so the worker does not die.
        HdExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                try {
                    if (scanHelper != null) {
                        scanHelper.startScan();
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        });
    }

    /**
     * Re-checks the row count on the UI thread, since a delayed insert may have landed since the
     * callback.
     */
    private void notifyScanEmpty() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mItems == null || mItems.size() <= 1) {
                    logScanResultNull();
                    ViewUtils.setViewVisible(failView);
                    ViewUtils.setViewInVisible(progressView);
                    HashMap<String, String> map = getBleExtInfo();
                    // Adds GPS, network and location-service flags to the BLE map for the location
                    // log.
                    fillLocationInfo(map);
                    logAi("Hd_Ble_Location", map);
                }
            }
        });
    }

    /**
     * Reports how many unqualified devices were seen when no qualifying one turned up.
     */
    private void logScanResultNull() {
        HashMap<String, String> props = getBleExtInfo();
        props.put("device_count", String.valueOf(unnamedCount));
        logAi("Scan_Device_Result_Null", props);
    }

    /**
     * Filters a scan hit, records its address once, then schedules updateList so that insertions
     * appear at least 800 ms apart.
     */
    private void onDeviceFound(BluetoothDevice device, int rssi) {
        if (device == null) {
            return;
        }
        String name = null;
        String address = null;
        // Reading name or address may throw; both then stay null and the filter rejects the
        // device.
        try {
            name = device.getName();
            address = device.getAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // True means rejected (no qualifying name).
        if (checkDeviceName(name, address)) {
            return;
        }
        // The timing base is reset whenever the address list starts empty.
        if (foundAddresses == null) {
            foundAddresses = new ArrayList<>();
            firstUpdateTime = SystemClock.elapsedRealtime();
        } else {
            if (foundAddresses.isEmpty()) {
                firstUpdateTime = SystemClock.elapsedRealtime();
            }
        }
        if (!foundAddresses.contains(address)) {
            foundAddresses.add(address);
            // stagger list updates by 800ms per found device, capped at 8s
            int pos = foundAddresses.size() - 1;
            // Example: first device at t=0 (pos 0) posts at once; a second at t=300 (pos 1) waits
            // 800-300=500 ms; a third at t=500 (pos 2) waits 1600-500=1100 ms.
            long now = SystemClock.elapsedRealtime();
            int periodTime = 800;
            // Late arrivals, already past their slot, are posted without delay.
            if (now - firstUpdateTime < periodTime * pos) {
                long delay = periodTime * pos - (now - firstUpdateTime);
                // A hit at t=0 with pos 11 would need 8800 ms and is capped at 8000.
                if (delay < 0) {
                    delay = 100;
                } else if (delay > 8000) {
                    delay = 8000;
                }
                final String fName = name;
                final String fAddress = address;
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            updateList(fName, fAddress, rssi);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, delay);
            } else {
                final String fName = name;
                final String fAddress = address;
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            updateList(fName, fAddress, rssi);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * Inserts one device row, kept sorted by signal strength in descending order, and refreshes
     * the adapter. Rebuilds the tip row if the list was lost or emptied.
     */
    public void updateList(String name, String address, int rssi) {
        if(recyclerView == null) {
            return;
        }
        if(adapter == null) {
            return;
        }
        ensureTitleItem();
        if(mItems == null) {
            mItems = new ArrayList<>();
            mItems.add(titleItem);
            adapter.notifyDataSetChanged();
        } else if(mItems.size() == 0) {
            mItems.add(titleItem);
            adapter.notifyDataSetChanged();
        }
        // Defaults to appending when no listed device is weaker than or equal to the new one.
        int index = mItems.size();
        for(int i = 0; i < mItems.size(); i ++) {
            if(mItems.get(i) != null && mItems.get(i).itemType == S_TYPE_BLUETOOTH_DEVICE) {
                // Example: rows [tip, -40, -70], new rssi -50. It is not >= -40 but is >= -70, so
                // index becomes 2, giving [tip, -40, -50, -70].
                if(rssi >= ((BluetoothDeviceItem)mItems.get(i)).getRssi()) {
                    index = i;
                    break;
                }
            }
        }
        // The first inserted device replaces the progress spinner.
        ViewUtils.setViewInVisible(progressView);
        ViewUtils.setViewInVisible(failView);

        // The address is upper-cased here, matching the form onItemClick uses for selectedAddress.
        BluetoothDeviceItem item = new BluetoothDeviceItem(S_TYPE_BLUETOOTH_DEVICE, name, address.toUpperCase(), rssi);
        mItems.add(index, item);

        if(mItems.size() == 3) {
            deviceListExpanded = true;
        }
        // Takes the last row off, reports all remaining rows as changed, then re-adds it and
        // reports it as inserted, so the adapter sees one insertion at the end.
        BaseItem checkFailItem = mItems.get(mItems.size() - 1);
        mItems.remove(mItems.size() - 1);
        adapter.notifyItemRangeChanged(0, mItems.size());
        mItems.add(checkFailItem);
        adapter.notifyItemInserted(mItems.size() - 1);
    }

    /**
     * Builds the tip row once; the net-setting tip is used only when fromType is 1.
     */
    private void ensureTitleItem() {
        if(titleItem == null) {
            String title;

            if(fromType == 1) {
                title = getString(R.string.str_hd_net_search_device_tip);
            } else {
                title = getString(R.string.str_hd_bind_search_device_tip1);
            }
            titleItem = new TitleItem(S_TYPE_TIP, title);
        }
    }

    /**
     * Logs the time to the first scan result and to the first qualifying result, each once per
     * scan, and returns true for any name that is empty or lacks the marker string.
     */
    private boolean checkDeviceName(String name, String address) {
        if (firstDeviceTime == 0) {
            firstDeviceTime = System.currentTimeMillis() - scanStartMillis;
            HashMap<String, String> map = getBleExtInfo();
            map.put("scan_first_device_time", String.valueOf(firstDeviceTime));
            logAi("hd_ble_scan_success", map);
        }
        // Rejected hits only increase unnamedCount; they never reach the list.
        if (TextUtils.isEmpty(name) || !name.contains("QBB_Story")) {
            BTLog.d(TAG,  "Empty-Name:" + name + ":address: " + address);
            unnamedCount++;
            return true;
        }
        if (firstHdTime == 0) {
            firstHdTime = System.currentTimeMillis() - scanStartMillis;
            HashMap<String, String> map = getBleExtInfo();
            map.put("scan_first_hd_time", String.valueOf(firstHdTime));
            logAi("hd_ble_scan_hd_success", map);
        }
        BTLog.d(TAG,  "Name:" + name + ":address: " + address);
        return false;
    }

    /**
     * A destroy broadcast finishes this screen, moving the call onto the main looper when it
     * arrives on another thread.
     */
    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("s_message_destroy_activity", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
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

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Taps on the tip row or out-of-range positions are ignored. A device tap stops scanning,
     * shows the waiting dialog, connects on channel 1 and arms the 11 s timeout.
     */
    @Override
    public void onItemClick(BaseRecyclerHolder holder, int position) {
        if(mItems == null || position < 0 || position >= mItems.size()) {
            return;
        }
        BaseItem baseItem = mItems.get(position);
        if(baseItem == null || baseItem.itemType != S_TYPE_BLUETOOTH_DEVICE) {
            return;
        }
        BluetoothDeviceItem bluetoothDeviceItem = (BluetoothDeviceItem) baseItem;
        String address = bluetoothDeviceItem.getAddress().toUpperCase();
        if(scanHelper == null) {
            return;
        }
        // Scanning is stopped before connecting.
        scanHelper.stopScan();
        selectedAddress = address;
        HdBleMgr.getsInstance().setHdVersionCode(-1);
        showWaittingDialog();
        HdCommunicationMgr.getsInstance().connect(1, address);

        // The handler is null only after onDestroy.
        if(handler != null) {
            // connection timeout
            handler.sendEmptyMessageDelayed(1, 10 * 1000 + 1000);
        }

        // device_name carries the address, and device_count is the full row count including the
        // tip row.
        HashMap<String, String> props = getBleExtInfo();
        props.put("device_name", address);
        String count;
        if (mItems != null && !mItems.isEmpty()) {
            count = String.valueOf(mItems.size());
        } else {
            count = "0";
        }
        props.put("device_count", count);
        AliAnalytics.logAiV3(getPageNameWithId(), "Click_Device", null, props);
    }


    /**
     * Called on connect success, connect failure and mode-write failure so the timeout tip cannot
     * follow another result.
     */
    private void removeConnectTimeout() {
        if(handler != null) {
            handler.removeMessages(1);
        }
    }

    /**
     * Stops the scan helper before the base teardown, then drops listeners, pending requests for
     * this page and the BLE link. Clearing the handler makes later timer calls no-ops.
     */
    @Override
    public void onDestroy() {
        if(scanHelper != null) {
            scanHelper.onDestroy();
        }
        super.onDestroy();
        unregisterListeners();
        HdBleMgr.getsInstance().disconnect();
        HdBleMgr.getsInstance().setCloseBluetoothConnectState();
        if(handler != null) {
            handler.removeCallbacksAndMessages();
            handler = null;
        }
    }

    /**
     * Both listeners are registered on channel 1, the same channel used for connect and every
     * request.
     */
    private void registerListeners() {
        if (messageListener != null) {
            HdCommunicationMgr.getsInstance().registerMessageListener(1, messageListener);
        }
        if(connectListener != null) {
            HdCommunicationMgr.getsInstance().registerConnectListener(1, connectListener);
        }
    }

    private void unregisterListeners() {
        if (messageListener != null) {
            HdCommunicationMgr.getsInstance().unregisterMessageListener(1, messageListener);
        }
        if(connectListener != null) {
            HdCommunicationMgr.getsInstance().unregisterConnectListener(1, connectListener);
        }
        // Cancels any queued requests tagged with this page's name so no reply comes back after
        // teardown.
        HdBleMgr.getsInstance().cancelSenderRequest(getPageNameWithId());
    }

    /**
     * Every analytics event starts from this map and adds its own keys.
     */
    private HashMap<String, String> getBleExtInfo(){
        HashMap<String, String> map = HdBleMgr.getsInstance().getBleExtInfo();
        return map;
    }

    /**
     * Events with an empty name are dropped; a null map is replaced by the manager's BLE info.
     */
    private void logAi(String name, HashMap<String, String> map) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        if (map == null) {
            map = getBleExtInfo();
        }
        AliAnalytics.logAiV3(getPageNameWithId(), name, null, map);
    }

    /**
     * Origin 1 reports under a separate page name; all others share the search page name.
     */
    @Override
    public String getPageName() {
        if(fromType == 1) {
            return "Ai_Config_Search_Device";
        }
        return "Ai_Search_Device";
    }

    private void handleConnectFailed() {
        removeConnectTimeout();
        hideWaittingDialog();
        HDCommonUtils.showTipInfo(HdSearchDeviceActivity.this, R.string.str_hd_ble_connect_failed);
    }

    /**
     * Without a selected address the dialog closes but no screen opens.
     */
    private void handleNetSettingSuccess() {
        hideWaittingDialog();
        if (!TextUtils.isEmpty(selectedAddress)) {
            HdNetSettingActivity.actionStart(HdSearchDeviceActivity.this, selectedAddress);
        }
    }

    private void handleWifiSuccess() {
        hideWaittingDialog();
        if (!TextUtils.isEmpty(selectedAddress)) {
            HdSelectWifiActivity.startActivity(HdSearchDeviceActivity.this, selectedAddress, 0);
        }
    }

    /**
     * The list shows three entries; the choices with types 2305 and 2306 re-show the waiting
     * dialog and send the bind-mode or net-mode request.
     */
    private void showBindChoiceDialog() {
        hideWaittingDialog();
        String[] values = new String[3];
        values[0] = getResources().getString(R.string.str_hd_config_network_bind);
        values[1] = getResources().getString(R.string.str_hd_config_network_only_config_network);
        values[2] = getResources().getString(R.string.str_vacci_title_right_cancel);
        DWDialog.showListDialogV2(this, new ListDialogConfig.Builder()
                        .withCanCancel(true)
                        .withTitle(getString(R.string.str_hd_no_bind_dlg_titile))
                        .withTypes(2305, 2306, 1)
                        .withValues(values)
                        .build(),
                new DWDialog.OnDlgListItemClickListenerV2() {
                    @Override
                    public void onListItemClickWithType(int type) {
                        // Type 1 (the cancel entry) falls through the switch, so the flow stops
                        // with the dialog already hidden.
                        switch (type) {
                            case 2305: {
                                showWaittingDialog();
                                requestBindMode();
                                break;
                            }
                            case 2306: {
                                showWaittingDialog();
                                requestNetMode();
                                break;
                            }
                        }
                    }
                });
    }

    /**
     * Any existing dialog is hidden first, so the field tracks at most one showing dialog.
     */
    private void showWaittingDialog() {
        if(waittingDialog != null) {
            waittingDialog.hideWaittingDialog();
            waittingDialog = null;
        }
        waittingDialog = new BTWaittingDialog (this, false, getString(R.string.waiting));
        waittingDialog.showWaittingDialog();
    }

    private void hideWaittingDialog() {
        if(waittingDialog != null) {
            waittingDialog.hideWaittingDialog();
            waittingDialog = null;
        }
    }

    /**
     * Each flag is "1" or "0". If any lookup throws, the flags read so far keep their values and
     * the rest stay at their "0" defaults.
     */
    private void fillLocationInfo(HashMap<String, String> props) {
        boolean gpsEnable = false;
        boolean netEnable = false;
        LocationManager locationManager = null;
        boolean locationServiceOff = false;
        try {
            //获取到LocationManager对象
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            //利用LocationManager获取GPS服务信息
            gpsEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            //利用LocationManager获取WLAN定位信息
            netEnable = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            int locationMode;
            // LOCATION_MODE of 0 is the platform's location-off mode; a missing setting throws and
            // is caught below.
            locationMode = Settings.Secure.getInt(this.getContentResolver(), Settings.Secure.LOCATION_MODE);
            if(locationMode == 0) {//定位服务关闭
                locationServiceOff = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(props == null) {
            props = getBleExtInfo();
        }
        props.put("ble_location_gps", gpsEnable ? "1" : "0");
        props.put("ble_location_network", netEnable ? "1" : "0");
        props.put("ble_location_service", locationServiceOff ? "1" : "0");
    }

    /**
     * State is "success", "fail" or "isLoading", as passed by the scan callbacks.
     */
    private void logScanFinish(String state) {
        HashMap<String, String> props = getBleExtInfo();
        props.put("State", state);
        logAi("Search_Device_Finish", props);
    }

    /**
     * The errorCode is either 2 for a connect failure or one of the write/read order constants.
     */
    private void logBleFail(int error) {
        HashMap<String, String> props = getBleExtInfo();
        props.put("errorCode", String.valueOf(error));
        AliAnalytics.logAiV3(getPageNameWithId(), "Ble_Fail", null, props);
    }
}
