/*
 * Screen that offers the entry into device network setup for a device address passed in the
 * intent. When UI parameters are initialized, it asks HDVersionMgr whether the connected device's
 * version code passes the check against 71. On the connect tap it logs an analytics event and
 * opens HdNetSettingListActivity with the same address and a net type of 2 when that check
 * returned true, otherwise 1. Each resume logs a page view with the BLE extension info from
 * HdBleMgr.
 */
package com.dw.btime.hd.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.hd.R;
import com.dw.btime.hd.connect.ble.HdBleMgr;
import com.dw.btime.hd.mgr.HDVersionMgr;

import java.util.HashMap;

public class HdNetSettingActivity extends BTListBaseActivity {
    public static final String TAG = "NetSetting";
    /**
     * Read from the "address" extra in initIntent; it is only handed on unchanged to the list
     * screen.
     */
    private String address;
    private TitleBarV1 titleBar;
    private TextView connectNetTv;
    /**
     * Set once in initUIParams; the click handler reads this value instead of asking the BLE
     * manager again.
     */
    private boolean hasNewVersion;
    /**
     * Recomputed on every connect tap, so this initial 1 is never what gets sent.
     */
    private int netType = 1;
    public static void actionStart(Context context, String address) {
        Intent intent = new Intent(context, HdNetSettingActivity.class);
        intent.putExtra("address", address);
        context.startActivity(intent);
    }

    @Override
    public void initIntent(Intent intent) {
        super.initIntent(intent);
        address = intent.getStringExtra("address");
    }

    @Override
    public int generateIdLayout() {
        return R.layout.ac_hd_net_setting;
    }

    @Override
    public void initUIParams() {
        super.initUIParams();
        int version = HdBleMgr.getsInstance().getHdVersionCode();
        // The result stays fixed for the life of the screen, even if the BLE manager reports
        // another version later.
        hasNewVersion = HDVersionMgr.checkNewVersion(version, 71);
    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();

        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.str_hd_net_setting);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finish();
            }
        });
        connectNetTv = findViewById(R.id.tv_hd_net_setting_connect_net);
        connectNetTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AliAnalytics.logAiV3(getPageNameWithId(), "Click_Connect", null, getBleExtInfo());
                // Example: checkNewVersion returned true, so the list screen opens with net type
                // 2.
                netType = hasNewVersion ? 2 : 1;
                HdNetSettingListActivity.actionStart(HdNetSettingActivity.this, address, netType);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        AliAnalytics.logAiV3(getPageNameWithId(), "HD_View", null, getBleExtInfo());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Returns the BLE extension info map used as the extra parameter of the analytics calls.
     */
    private HashMap<String, String> getBleExtInfo() {
        return HdBleMgr.getsInstance().getBleExtInfo();
    }

    @Override
    public String getPageName() {
        return "AI_Config_Type";
    }
}
