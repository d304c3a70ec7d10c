/*
 * Shows the Wi-Fi networks from HDWifiConnectUtils.getWifiItemList so the user can pick one for a
 * device. initIntent reads the launch extras and initViewsV1 wires the title bar, the list and the
 * empty-view controls. initDataV1 binds an empty mItems to the adapter, then showWifiItems wraps
 * each network, moves the phone's current SSID to the top through pinCurrentWifi and hands the
 * list to the adapter. When launched with fromInputPwd, a tap returns the chosen SSID to the
 * caller; otherwise it opens the password input page with the device context. Back, the title
 * bar's left item and the "s_message_destroy_activity" message all close the page through
 * unregisterAndFinish.
 */
package com.dw.btime.hd.controller.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.hd.R;
import com.dw.btime.hd.adapter.HdWifiListAdapter;
import com.dw.btime.hd.config.OpenWifiPWExtra;
import com.dw.btime.hd.connect.wifi.HDWifiConnectUtils;
import com.dw.btime.hd.item.HdNetWifiItem;
import com.dw.btime.hd.item.HdWifiItem;
import com.dw.btime.hd.utils.BTWifiUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HdWifiListActivity extends HDWifiConnectBaseActivity {
    /**
     * Item type given to every wrapped network; the click handler and pinCurrentWifi treat an item
     * as HdNetWifiItem only when it has this type.
     */
    public static final int TYPE_WIFI = 0;
    /**
     * Extra key for the result-returning mode: when true, a tap hands the SSID back to the caller
     * instead of opening the password page.
     */
    public static final String S_KEY_FROM_INPUT_PWD = "fromInputPWD";

    public static final String TAG = "NetSetWifiList";
    private int from;
    private String deviceId;
    private long bid;
    private int deviceType;
    private HdWifiListAdapter wifiAdapter;
    private View contentView;
    private LinearLayout emptyView;
    private boolean fromInputPwd = false;

    /**
     * A requestCode of 0 means start without a result, so 0 cannot serve as a real request code; a
     * caller that sets fromInputPwd needs a non-zero code to receive the SSID from the item click
     * handler.
     */
    public static void actionStart(Activity activity, String deviceId, int from, long bid, int deviceType, boolean fromInputPwd, int requestCode){
        Intent intent = new Intent(activity, HdWifiListActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("bid", bid);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("deviceType", deviceType);
        intent.putExtra(S_KEY_FROM_INPUT_PWD, fromInputPwd);
        if (requestCode != 0) {
            activity.startActivityForResult(intent, requestCode);
        }else {
            activity.startActivity(intent);
        }
    }

    @Override
    public void initIntent(Intent intent) {
        super.initIntent(intent);
        // Missing extras fall back to from 0, bid 0, deviceType 2 and fromInputPwd false; from 0
        // also selects the bind page name in getPageName.
        from = intent.getIntExtra("from", 0);
        deviceId = intent.getStringExtra("deviceId");
        bid = intent.getLongExtra("bid", 0L);
        deviceType = intent.getIntExtra("deviceType", 2);
        fromInputPwd = intent.getBooleanExtra(S_KEY_FROM_INPUT_PWD, false);
    }

    @Override
    public int generateIdLayout() {
        return R.layout.ac_hd_net_wifi_list;
    }

    @Override
    public void initUIParams() {
        super.initUIParams();
    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();
        TitleBarV1 titleBarV1=findViewById(R.id.title_bar);
        contentView = findViewById(R.id.content_view);
        mUpdateBar= findViewById(R.id.update_bar);
        mRecyclerView=findViewById(R.id.listview);
        emptyView=findViewById(R.id.empty);
        MonitorTextView mTxtEmptyReget =  findViewById(R.id.tv_empty_reget);
        mProgress=findViewById(R.id.progress);
        titleBarV1.setTitleText(R.string.str_hd_wifi_list_title);
        titleBarV1.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View view) {
                unregisterAndFinish();
            }
        });
        // Pull-to-refresh stays off; the list is filled once in initDataV1 from the result of
        // getWifiItemList.
        mUpdateBar.setRefreshEnabled(false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder baseRecyclerHolder, int position) {
                // The Wi-Fi status check runs first, so a tap while it fails neither logs an event
                // nor navigates.
                if(!HDWifiConnectUtils.checkWifiStatus(HdWifiListActivity.this, deviceType, from)) {
                    return;
                }else if(mItems != null && position >= 0 && position < mItems.size()
                        && mItems.get(position) != null && mItems.get(position).itemType ==TYPE_WIFI){
                    HdNetWifiItem wifi = (HdNetWifiItem) mItems.get(position);
                    // An item with no SSID is logged with an empty wifiName rather than null, so
                    // the analytics map always holds a string.
                    String wifiName = "";
                    if (wifi == null || TextUtils.isEmpty(wifi.getSsid())) {
                        wifiName = "";
                    }else {
                        wifiName = wifi.getSsid();
                    }
                    HashMap<String, String> param= HDWifiConnectUtils.getWifiExtInfo(String.valueOf(deviceType), String.valueOf(from));
                    param.put("wifiName", wifiName);
                    logClickEvent("Click_WiFi_Item", param);
                    if (wifi != null) {
                        if (fromInputPwd) {
                            // The caller reads the SSID back under "extra_wifi_ssid" from a
                            // RESULT_OK result.
                            Intent intent = new Intent();
                            intent.putExtra("extra_wifi_ssid", wifi.getSsid());
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            OpenWifiPWExtra ppExtra = new OpenWifiPWExtra();
                            ppExtra.wifiName = wifi.getSsid();
                            ppExtra.from = from;
                            ppExtra.bid = bid;
                            ppExtra.deviceId = deviceId;
                            ppExtra.deviceType = deviceType;
                            // Tells the password page that the network name came from this list.
                            ppExtra.fromWifiList = true;
                            HdWifiInputWIfiPWActivity.actionStart(HdWifiListActivity.this, ppExtra);
                        }
                    }
                }

            }
        });

        mTxtEmptyReget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry link only resets the state and closes the page; it does not request a
                // new list.
                setState(1, false,false, false);
                finish();
            }
        });
        // setState is called with 1 here, before initDataV1 loads items, and with 0 once
        // showWifiItems has handled them.
        setState(1, false,false, false);
    }

    @Override
    public void initDataV1() {
        super.initDataV1();
        // An empty list is bound first so that, when the list from getWifiItemList is null or
        // empty, showWifiItems takes its empty branch and shows the empty view.
        mItems = new ArrayList<>();
        wifiAdapter=new HdWifiListAdapter(mRecyclerView);
        wifiAdapter.setItems(mItems);
        mRecyclerView.setAdapter(wifiAdapter);
        showWifiItems(HDWifiConnectUtils.getWifiItemList());
    }

    /**
     * Three outcomes: a non-empty input replaces the list and pins the current network; an empty
     * input over an empty list shows the empty view; an empty input over a non-empty list keeps
     * the current rows and only resets the state.
     */
    private void showWifiItems(List<BaseItem> items){
        if (items != null && !items.isEmpty()) {
            List<BaseItem> showItems = new ArrayList<>();
            for (BaseItem itemBase : items) {
                if (itemBase != null) {
                    // Each non-null element must be an HdWifiItem for this cast; null entries are
                    // skipped, so an input holding only nulls yields an empty list and takes the
                    // empty-view branch below.
                    HdNetWifiItem item = new HdNetWifiItem(TYPE_WIFI, (HdWifiItem) itemBase);
                    showItems.add(item);
                }
            }
            // This replaces mItems with a new list. The adapter keeps the old one until
            // pinCurrentWifi calls setItems.
            mItems = showItems;
            if (mItems.isEmpty()) {
                setState(0, false, false, false);
                toggleEmptyView(true);
            } else {
                setState(0, false, false, false);
                toggleEmptyView(false);
            }
            pinCurrentWifi();
        }else if (mItems == null || mItems.isEmpty()){
            setState(0, false, false, false);
            toggleEmptyView(true);
        }else {
            setState(0, false, false, false);
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("s_message_destroy_activity", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The listener may be called off the main thread; finishing is then posted to the
                // main handler so the Activity calls run on the UI thread.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    unregisterAndFinish();
                } else {
                    LifeApplication.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            unregisterAndFinish();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onBackPressed() {
        unregisterAndFinish();
    }

    @Override
    public String getPageName() {
        // Any from value other than 0 maps to the config page name.
        return from == 0 ? "Ai_Wifi_List_Bind" : "Ai_Wifi_List_Config";
    }

    private void unregisterAndFinish() {
        // Removes the network listener held by the base class before finishing, for each exit path
        // that comes through here.
        unregisterNetListener();
        finish();
    }

    /**
     * 将当前连接的wifi置顶，并刷新列表
     */
    private void pinCurrentWifi() {
        if (mItems != null && !mItems.isEmpty()) {
            String wifiName = BTWifiUtils.getWifiSSID(this);
            if (!TextUtils.isEmpty(wifiName)) {
                HdNetWifiItem refWifi = null;
                // The scan runs from the end and stops at the first match, so with duplicate SSIDs
                // the last one is moved; e.g. [A, B, C] with current SSID C becomes [C, A, B].
                for (int i = mItems.size() - 1; i >= 0; i--) {
                    if (mItems.get(i) != null && mItems.get(i).itemType == TYPE_WIFI) {
                        if (wifiName.equals(((HdNetWifiItem) mItems.get(i)).getSsid())){
                            refWifi = (HdNetWifiItem) mItems.get(i);
                            mItems.remove(i);
                            break;
                        }
                    }
                }
                if (refWifi != null) {
                    mItems.add(0, refWifi);
                }
            }
            // Ids are reassigned from the final positions, so after the move above C, A and B get
            // ids 0, 1 and 2.
            for (int i = mItems.size() - 1; i >= 0; i--) {
                if (mItems.get(i) != null && mItems.get(i).itemType == TYPE_WIFI) {
                    ((HdNetWifiItem) mItems.get(i)).setItemId(i);
                }
            }
            // A missing adapter is rebuilt so the reordered list is always pushed, even if this
            // runs before initDataV1 has created one.
            if(wifiAdapter == null) {
                wifiAdapter = new HdWifiListAdapter(mRecyclerView);
            }
            wifiAdapter.setItems(mItems);
            // A full refresh is used because the move and the renumbering can change rows at both
            // ends of the list.
            wifiAdapter.notifyDataSetChanged();
        }
    }

    private void toggleEmptyView(boolean isShow) {
        // The two views are always switched together, so exactly one of the empty view and the
        // content view is visible.
        if (isShow) {
            ViewUtils.setViewVisible(emptyView);
            ViewUtils.setViewGone(contentView);
        }else {
            ViewUtils.setViewGone(emptyView);
            ViewUtils.setViewVisible(contentView);
        }
    }

    private void logClickEvent(String action, HashMap<String,String> param){
        // Events are filed under getPageNameWithId, with the device-type and from parameters that
        // the caller put in the map.
        AliAnalytics.logAiV3(getPageNameWithId(), action, null, param);
    }
}
