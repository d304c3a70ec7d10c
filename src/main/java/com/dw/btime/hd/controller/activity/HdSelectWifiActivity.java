/*
 * Reads the list of Wi-Fi networks that a hardware device reports over BLE, and lets the user pick
 * one or add a new one. loadWifiList asks for the list at once when BLE is already connected.
 * Otherwise it connects, and onConnectSuccess starts a chain of steps: write the version, then
 * write the bind mode, then get the Wi-Fi list. Each step is started by the message listener when
 * the reply to the step before it arrives. The request id fields route every reply through that
 * single listener. updateWifiList puts the phone's current network first and appends an add-new
 * row. Listeners are registered in initDataV1 and removed in onDestroy, which also cancels this
 * page's pending BLE requests.
 */
package com.dw.btime.hd.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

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
import com.dw.btime.hd.R;
import com.dw.btime.hd.adapter.HdSelectWifiListAdapter;
import com.dw.btime.hd.config.IHDConst;
import com.dw.btime.hd.config.IHdBleOrderConst;
import com.dw.btime.hd.connect.HdCommunicationMgr;
import com.dw.btime.hd.connect.ble.HdBleMgr;
import com.dw.btime.hd.connect.config.HDResponse;
import com.dw.btime.hd.item.HdWifiItem;
import com.dw.btime.hd.utils.BTWifiUtils;
import com.dw.btime.hd.view.HdNetSettingTipView;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HdSelectWifiActivity extends BTListBaseActivity {

    public static final String TAG = "BindFlow";
    /**
     * TYPE_WIFI serves two purposes: it is the item view type for network rows, and it is the
     * channel key used when registering with HdCommunicationMgr and sending requests.
     */
    public static final int TYPE_WIFI = 1;
    /**
     * View type of the single row appended after the networks; clicking it opens the
     * add-new-network page.
     */
    public static final int TYPE_ADD_NEW = 2;

    /**
     * Comes from the "from" extra. It picks the title in initTitle and is passed on to the
     * password and add-network pages.
     */
    private int fromType;
    private String address;

    private RecyclerListView wifiListView;
    private HdSelectWifiListAdapter wifiListAdapter;
    private List<BaseItem> wifiItems;

    private MonitorTextView emptyFirmwareTipView;
    private MonitorTextView addNewTextView;
    private MonitorTextView regetTextView;
    private HdNetSettingTipView tipView;

    /**
     * Ids returned by HdCommunicationMgr for each step of the chain. onMessage compares every
     * reply's requestId against these ids to decide the next step.
     */
    private int writeVersionRequestId;
    private int writeBindModeRequestId;
    private int wifiListRequestId;


    private HdCommunicationMgr.OnConnectListener connectListener;
    private HdCommunicationMgr.OnMessageListener messageListener;

    private boolean isNewVersion = false;

    public static void startActivity(Context context, String address, int from) {
        Intent intent = new Intent(context, HdSelectWifiActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("address", address);
        context.startActivity(intent);
    }

    @Override
    public void initIntent(Intent intent) {
        super.initIntent(intent);
        // Defaults to 0 when the extra is missing, which selects the bind title.
        fromType = getIntent().getIntExtra("from", 0);
        address = getIntent().getStringExtra("address");
    }

    @Override
    public int generateIdLayout() {
        return R.layout.ac_hd_select_wifi;
    }

    @Override
    public void initUIParams() {
        super.initUIParams();
    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();

        mBaseTitleBar = findViewById(R.id.title_bar);
        mBaseTitleBar.setBtLineVisible(false);

        initTitle();

        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        emptyFirmwareTipView = findViewById(R.id.tv_empty_firmware_tip);
        regetTextView = findViewById(R.id.tv_empty_reget);
        addNewTextView = findViewById(R.id.tv_empty_add_new);
        tipView = findViewById(R.id.tip_view);
        wifiListView = findViewById(R.id.listview);

        mUpdateBar = findViewById(R.id.update_bar);
        wifiListView.setLayoutManager(new LinearLayoutManager(this));
        // Starts in state 1. updateWifiList later moves to state 0 once a list arrives or a
        // failure occurs.
        setState(1, false, false, false);

        initClickListeners();
    }

    @Override
    public void initDataV1() {
        super.initDataV1();
        // The adapter is bound to an empty list at first. updateWifiList later replaces this field
        // with the reply's list, and insertCurrentWifiFirst binds the adapter to it again.
        wifiItems = new ArrayList<>();
        wifiListAdapter = new HdSelectWifiListAdapter(wifiListView);
        wifiListAdapter.setItems(wifiItems);
        wifiListView.setAdapter(wifiListAdapter);

        // This must run before registerListeners, which skips a listener that is still null.
        initMessageListener();

        connectListener = new HdCommunicationMgr.OnConnectListener() {
            @Override
            public void onConnectSuccess() {
                // First step of the chain after a fresh connection. The reply is matched against
                // writeVersionRequestId in onMessage.
                writeVersionRequestId = HdCommunicationMgr.getsInstance()
                        .reconnectWriteVersion(TYPE_WIFI, getPageNameWithId());
            }

            @Override
            public void onConnectFailed() {
                // Error code 2 marks a connect failure. Passing null keeps any list already shown,
                // or shows the empty view if nothing is shown.
                logBleFail(2);
                updateWifiList(null);
            }
        };

        // Registration comes before loadWifiList so that the first reply or connect callback
        // reaches this page.
        registerListeners();
        loadWifiList();
    }

    private void initMessageListener() {
        messageListener = new HdCommunicationMgr.OnMessageListener() {
            @Override
            public void onMessage(HDResponse response) {
                if (null == response){
                    return;
                }
                // Logs a BLE failure for any failed reply, whichever request it answers.
                handleResponseError(response);
                if (response.requestId == wifiListRequestId) {

                    // Stays "0" on failure or on an empty list, so the result event always carries
                    // a count.
                    String wifiCountStr = "0";
                    if (response.rc == IHDConst.RC_OK) {
                        List<BaseItem> wifiList =
                                response.mWifiList;
                        if (wifiList != null && !wifiList.isEmpty()) {
                            for (BaseItem item: wifiList) {
                                if (item != null) {
                                    // Every reply item is tagged TYPE_WIFI. The adapter, the click
                                    // handler and insertCurrentWifiFirst all rely on this tag to
                                    // treat the item as a network.
                                    item.itemType = TYPE_WIFI;
                                }
                            }
                            wifiCountStr = String.valueOf(wifiList.size());
                            updateWifiList(wifiList);
                        } else {
                            updateWifiList(null);
                        }
                    } else {
                        updateWifiList(null);
                    }
                    HashMap<String, String> extMap = getExtInfoMap();
                    extMap.put("wifi_count", wifiCountStr);
                    logEvent("Read_Wifi_List_Result", extMap);
                } else if (response.requestId == writeBindModeRequestId) {
                    if (response.rc == IHDConst.RC_OK) {
                        logEvent("Start_Write_Wifi_List", getExtInfoMap());
                        wifiListRequestId = HdCommunicationMgr.getsInstance()
                                .getWifiList(TYPE_WIFI, getPageNameWithId());
                    } else {
                        updateWifiList(null);
                    }
                } else if (response.requestId == writeVersionRequestId) {
                    writeBindModeRequestId = HdCommunicationMgr.getsInstance()
                            .writeBindMode(TYPE_WIFI, getPageNameWithId());
                }
            }
        };

    }

    /**
     * An empty or null result keeps the current rows if there are any. Only when nothing is shown
     * yet does it show the empty view with the firmware tip and the reload button. A non-empty
     * result replaces the rows and hides the empty view.
     */
    private void updateWifiList(List<BaseItem> wifiList) {
        if (wifiList == null || wifiList.isEmpty()) {
            if (wifiItems != null && !wifiItems.isEmpty()) {
                setState(0, false, false, true);
            } else {
                setState(0, false, false, false);
                updateEmptyView(true, true);
            }
        } else {
            // wifiItems now refers to the same list object as the reply, so the reordering below
            // changes that list in place.
            wifiItems = wifiList;
            setState(0, false, false, true);
            updateEmptyView(false, true);
            insertCurrentWifiFirst();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        logEvent("HD_View", getExtInfoMap());
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();


        // The broadcast may arrive off the main thread. finish runs directly on the main thread
        // and is posted to the main handler otherwise. The reset receiver below follows the same
        // pattern.
        registerMessageReceiver("s_message_destroy_activity", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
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
        registerMessageReceiver("s_message_back_to_input_pw_activity"
                , new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message message) {
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            setState(0, false, false, false);
                        } else {
                            LifeApplication.mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    setState(0, false, false, false);
                                }
                            });
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes both listeners so that replies that come after the page is closed are not
        // delivered to it.
        unregisterListeners();
    }

    private void registerListeners() {
        if (messageListener != null) {
            HdCommunicationMgr.getsInstance().registerMessageListener(TYPE_WIFI, messageListener);
        }
        if (connectListener != null) {
            HdCommunicationMgr.getsInstance().registerConnectListener(TYPE_WIFI, connectListener);
        }
    }

    private void unregisterListeners() {
        if (messageListener != null) {
            HdCommunicationMgr.getsInstance().unregisterMessageListener(TYPE_WIFI, messageListener);
        }
        if (connectListener != null) {
            HdCommunicationMgr.getsInstance().unregisterConnectListener(TYPE_WIFI, connectListener);
        }
        // Cancels the BLE requests still queued under this page's name.
        HdBleMgr.getsInstance().cancelSenderRequest(getPageNameWithId());
    }

    private void initTitle() {
        // Entry types 0 and 6 get the bind-flow title, formatted with the product name and the
        // number 3. Every other entry type gets the network-settings title.
        if (fromType == 0 || fromType == 6) {
            String productName = getString(R.string.str_hd_bind_title);
            mBaseTitleBar.setTitleText(getString(R.string.str_hd_bind_all_title, productName, 3));
        } else {
            mBaseTitleBar.setTitleText(R.string.str_hd_net_title);
        }
    }

    private void initClickListeners() {
        mBaseTitleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                onBackPressed();
            }
        });

        mUpdateBar.setRefreshListener(new RefreshableView.RefreshListener() {
            @Override
            public void onDoRefresh(RefreshableView view) {
                // Pull-to-refresh calls loadWifiList, which asks for the list again, directly or
                // by reconnecting.
                logEvent("Start_Write_Wifi_List", getExtInfoMap());
                loadWifiList();
            }
        });

        wifiListView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                // Positions index wifiItems because the adapter was last given that same list in
                // insertCurrentWifiFirst. The bounds check guards against a position from a stale
                // holder.
                if (position >= 0 && position < wifiItems.size() && wifiItems.get(position) != null) {
                    int itemType = holder.getItemViewType();
                    if (itemType == TYPE_WIFI) {
                        HdWifiItem bindWifiItem = (HdWifiItem) wifiItems.get(position);
                        HdBleInputWIfiPWActivity.actionStart(HdSelectWifiActivity.this, bindWifiItem.getSsid(), fromType, address);

                        HashMap<String, String> map = getExtInfoMap();
                        map.put("wifi_name", bindWifiItem.getSsid());
                        logEvent("Click_Wifi_Action", map);
                    } else if (itemType == TYPE_ADD_NEW) {

                        HashMap<String, String> map = getExtInfoMap();
                        // Leaves out the add-new row from the count. For example, 4 items (3
                        // networks plus the add row) logs 3, and a size of 1 or less logs 0.
                        map.put("wifi_count", String.valueOf(wifiItems != null && wifiItems.size() > 1 ? wifiItems.size() - 1 : 0));
                        logEvent("Add_Wifi_Action", map);

                        HdAddNewWifiActivity.actionStart(HdSelectWifiActivity.this, fromType, address);
                    }
                }

            }
        });

        addNewTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> extMap = getExtInfoMap();
                extMap.put("isNewVersion", isNewVersion ? "0" : "1");
                extMap.put("wifi_count", wifiItems != null && !wifiItems.isEmpty() ? String.valueOf(wifiItems.size()) : "0");
                logEvent("Add_Wifi_Action", extMap);
                HdAddNewWifiActivity.actionStart(HdSelectWifiActivity.this, fromType, address);
            }
        });

        regetTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logEvent("Reload_Wifi_List", getExtInfoMap());
                // Switches back to state 1 before reloading, matching the initial load.
                setState(1, false, false, true);
                loadWifiList();
            }
        });

        tipView.setOnTryAgainClickListener(new HdNetSettingTipView.OnTryAgainClickListener() {
            @Override
            public void onTryAgainClick(View v) {

                HashMap<String, String> map = getExtInfoMap();
                map.put("wifi_count", String.valueOf(wifiItems != null && wifiItems.size() > 1 ? wifiItems.size() - 1 : 0));
                logEvent("Add_Wifi_Action", map);

                HdAddNewWifiActivity.actionStart(HdSelectWifiActivity.this, fromType, address);
            }
        });

    }

    /**
     * When connected, it goes straight to reading the list and skips the version and bind-mode
     * steps. Otherwise the full chain starts from onConnectSuccess.
     */
    private void loadWifiList() {
        if (HdBleMgr.getsInstance().isConnected()) {
            logEvent("Start_Write_Wifi_List", getExtInfoMap());
            wifiListRequestId = HdCommunicationMgr.getsInstance()
                    .getWifiList(TYPE_WIFI, getPageNameWithId());
        } else {
           HdCommunicationMgr.getsInstance().connect(TYPE_WIFI,address);
        }
    }


    /**
     * 如果手机已连接Wi-Fi 那么排序第一
     */
    private void insertCurrentWifiFirst() {
        // For example, if the list is [A, B, C] and the phone is on B, the result is [B (first),
        // A, C, add-new]. If the phone's network is not in the list, the first network is flagged
        // instead. If the phone's SSID is empty, nothing is reordered or flagged, but the add-new
        // row is still appended.
        if (wifiItems != null && !wifiItems.isEmpty()) {
            String curSSid = BTWifiUtils.getWifiSSID(this);
            if (!TextUtils.isEmpty(curSSid)){
                HdWifiItem curWifiItem = null;
                // The scan runs from the end and stops at the first match. If an SSID appears more
                // than once, the last occurrence is the one moved to the front.
                for (int i = wifiItems.size() - 1; i >= 0; i--){
                    if (wifiItems.get(i) != null
                            && wifiItems.get(i).itemType == TYPE_WIFI
                            && curSSid.equals(((HdWifiItem)wifiItems.get(i)).getSsid())){
                        curWifiItem = (HdWifiItem) wifiItems.get(i);
                        wifiItems.remove(i);
                        break;
                    }
                }

                if (curWifiItem != null){
                    curWifiItem.setFirst(true);
                    wifiItems.add(0, curWifiItem);
                } else {
                    // Fallback when no row matches the phone's network: the first network row gets
                    // the first flag.
                    for (int i = 0; i < wifiItems.size(); i++){
                        if (wifiItems.get(i) != null
                                && wifiItems.get(i).itemType == TYPE_WIFI){
                            ((HdWifiItem)wifiItems.get(i)).setFirst(true);
                            break;
                        }
                    }
                }
            }

            // The add-new row is appended on every call. The callers that reach this line pass a
            // fresh list from a reply, so the row is not duplicated.
            wifiItems.add(new BaseItem(TYPE_ADD_NEW));
            wifiListAdapter.setItems(wifiItems);
            wifiListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * show=true with isConnectSuccess shows the firmware tip and the reload button together with
     * the empty view. show=false hides only the empty container.
     */
    private void updateEmptyView(boolean show, boolean isConnectSuccess) {
        if (show) {
            if (isConnectSuccess) {
                ViewUtils.setViewVisible(emptyFirmwareTipView);
                ViewUtils.setViewVisible(regetTextView);
            } else {
                ViewUtils.setViewGone(emptyFirmwareTipView);
                ViewUtils.setViewGone(regetTextView);
            }
            ViewUtils.setViewVisible(mEmpty);
        } else {
            ViewUtils.setViewGone(mEmpty);
        }
    }

    private void logBleFail(int errorCode) {
        HashMap<String, String> map = getExtInfoMap();
        map.put("errorCode", String.valueOf(errorCode));
        logEvent("Ble_Fail", map);
    }

    private void logEvent(String event, HashMap<String, String> map) {
        AliAnalytics.logAiV3(getPageNameWithId(), event, null, map);
    }

    /**
     * Maps two device error codes to BLE read or write failure codes for the analytics event. Any
     * other failing code is not logged here.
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

    @Override
    public String getPageName() {
        return "Ai_Wifi_List";
    }

    /**
     * Every analytics map starts from the BLE manager's shared extra info. Callers then add their
     * own keys to it.
     */
    private HashMap<String, String> getExtInfoMap() {
        return HdBleMgr.getsInstance().getBleExtInfo();
    }
}
