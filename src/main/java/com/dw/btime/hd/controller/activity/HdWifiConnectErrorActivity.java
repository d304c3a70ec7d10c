/*
 * Shows the failed-Wi-Fi-connection page of the device binding flow and lets the user retry. On
 * data init it disconnects the current Wi-Fi on Android Q and up and destroys the command channel.
 * retryConnect reruns the permission, location and Wi-Fi checks, and once Wi-Fi is on it opens
 * HdWifiConnectActivity with bid 0 and finishes. A retry also runs on onStart when the network
 * became available while the page was stopped. Back and the title bar return to the bind tip page
 * with from 0.
 */
package com.dw.btime.hd.controller.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.permission.PermissionObj;
import com.dw.btime.base_library.permission.PermissionTool;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.config.utils.WebpUtils;
import com.dw.btime.hd.R;
import com.dw.btime.hd.connect.wifi.HDWifiConnectUtils;
import com.dw.btime.hd.connect.wifi.communication.WifiCommunicationMgr;
import com.dw.btime.hd.connect.wifi.connect.WifiAutoConnectManager;
import com.dw.btime.hd.utils.HDCommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * ai 绑定流程wifi连接失败页
 */
public class HdWifiConnectErrorActivity extends HDWifiConnectBaseActivity {
    private TitleBarV1 titleBar;
    private int deviceType;
    private int from;
    /**
     * Set by onNetworkChanged when the network comes back, and cleared by onStop and by
     * retryConnect. As a result, only availability reported between onStop and the next onStart
     * triggers an automatic retry.
     */
    private boolean needsRetry = false;

    /**
     * Takes deviceType before from, the reverse of HdWifiBindErrorActivity.start.
     */
    public static void start(Context context, int deviceType, int from) {
        Intent starter = new Intent(context, HdWifiConnectErrorActivity.class);
        starter.putExtra("deviceType", deviceType);
        starter.putExtra("from", from);
        context.startActivity(starter);
    }

    @Override
    public int generateIdLayout() {
        return R.layout.ac_hd_wifi_connect_error;
    }

    @Override
    public void initUIParams() {
    }


    @Override
    public void initIntent(Intent intent) {
        super.initIntent(intent);
        deviceType = intent.getIntExtra("deviceType", 2);
        from = intent.getIntExtra("from", 0);
    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();
        titleBar = findViewById(R.id.title_bar);
        titleBar.setBtLineVisible(false);

        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                returnToBindTip();
            }
        });

        findViewById(R.id.tv_wifi_reconnect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryConnect();
            }
        });
        ImageView webpView = findViewById(R.id.webp_view);
        webpView.setImageDrawable(WebpUtils.generateWebpDrawable(this, R.drawable.ic_hd_connect_error_kids));

        initTitleText();
    }

    @Override
    public void initDataV1() {
        super.initDataV1();
        // 断开ai wifi 命令通道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            WifiAutoConnectManager.getInstance().disconnect();
        }
        WifiCommunicationMgr.getInstance().destroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (needsRetry) {
            retryConnect();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        needsRetry = false;
    }

    @Override
    protected void onNetworkChanged(boolean isAvailable) {
        super.onNetworkChanged(isAvailable);
        if (isAvailable) {
            needsRetry = true;
        }
    }

    private void retryConnect() {
        // Cleared first so a pending automatic retry does not run again on the next onStart.
        needsRetry = false;
        hideWaitDialog();
        // 先检查权限
        if (!checkLocationPermissions()) {
            rationaleShown = false;
            return;
        }
        //检查定位是否开启
        if (!HDWifiConnectUtils.checkLocalSwitch(HdWifiConnectErrorActivity.this)) {
            HDCommonUtils.showTipInfo(this, R.string.str_hd_init_wifi_local_prompt);
            return;
        }
        // 检查WIFI开关，引导用户打开WIFI开关
        WifiAutoConnectManager mgr = WifiAutoConnectManager.getInstance();
        boolean opened = mgr.isOpenWifi();
        // Below Android Q, retryConnect reruns every 500 ms behind a wait dialog until Wi-Fi
        // reports on; from Q only a tip is shown. openWifi is called after the delayed retry is
        // posted, in both cases.
        if (!opened) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                HDCommonUtils.showTipInfo(this, R.string.str_hd_init_wifi_prompt);
            } else {
                showWaitDialog();
                // 稍后再次检查
                LifeApplication.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        retryConnect();
                    }
                }, 500);
            }
            mgr.openWifi();
        } else {
            String wifiName = mgr.getCurrentWifiName();
            ConfigUtils.disallowNetPrompt = true;
            // Unlike the tip page, bid is always 0 here, and this page finishes itself once the
            // connect page is started.
            HdWifiConnectActivity.startActivity(this, from, 0L, deviceType, wifiName);
            finish();
        }
    }
    private void initTitleText() {
        titleBar.setTitleText(R.string.str_hd_wifi_check_title);
    }

    @Override
    public void onBackPressed() {
        returnToBindTip();
    }

    /**
     * 返回配网引导界面
     */
    private void returnToBindTip() {
        // Always passes from 0, whatever this page received, so the tip page does not look up a
        // cached bid.
        HdWifiBindTipActivity.startActivity(this, 0, deviceType);
        finish();
    }

    private List<PermissionObj> permissions = new ArrayList<>();
    private boolean rationaleShown = false; // 记录权限说明弹框是否已显示

    /**
     * Returns true below Android M or when both location permissions are held. Otherwise it
     * requests the missing ones with code 6000 and returns false.
     */
    private boolean checkLocationPermissions() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Android M以下的版本不需要检查权限
            return true;
        }
        PermissionObj coarsePerm = new PermissionObj(Manifest.permission.ACCESS_COARSE_LOCATION,
                getString(R.string.location_coarse_des));
        PermissionObj finePerm = new PermissionObj(Manifest.permission.ACCESS_FINE_LOCATION,
                getString(R.string.location_fine_des));
        permissions = new ArrayList<>();
        permissions.add(coarsePerm);
        permissions.add(finePerm);
        permissions = PermissionTool.checkPermissions(this, permissions);
        if (permissions != null && !permissions.isEmpty()) {
            PermissionTool.requestPermissions(this, 6000,
                    permissions);
            return false;
        }
        return true;
    }

    @Override
    public void onPermissionsAllGranted(int requestCode, List<String> permissionGrantedList) {
        super.onPermissionsAllGranted(requestCode, permissionGrantedList);
        retryConnect();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> deniedList, boolean neverAskAgain) {
        // Shows the rationale dialog at most once between retries. The first denial sets
        // rationaleShown, and a second denial or neverAskAgain clears it.
        super.onPermissionsDenied(requestCode, deniedList, neverAskAgain);
        if (permissions == null || permissions.isEmpty()) {
            return;
        }
        permissions = PermissionTool.checkPermissions(this, permissions);
        if (permissions != null && !neverAskAgain && !rationaleShown) {
            PermissionTool.showRationalesDialog(this, requestCode, permissions, true);
            rationaleShown = true;
        } else {
            rationaleShown = false;
        }
    }

    @Override
    public String getPageName() {
        return "Ai_Bind_Device";
    }
}
