/*
 * Entry screen whose connect button checks each prerequisite for searching for the hardware
 * device: location permissions, Bluetooth support and Bluetooth being switched on. A blocking step
 * either shows a tip or launches a system request and returns. The permission-granted callback and
 * the enable-Bluetooth result both call checkBluetoothAndSearch again, restarting from the first
 * check. When every check passes, it drops any current BLE connection, may record the bound
 * device's address in HdMgr, and opens HdSearchDeviceActivity.
 */
package com.dw.btime.hd.controller.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.dw.btime.base_library.permission.PermissionObj;
import com.dw.btime.base_library.permission.PermissionTool;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.hd.R;
import com.dw.btime.hd.connect.ble.BtBluetoothClient;
import com.dw.btime.hd.connect.ble.HdBleMgr;
import com.dw.btime.hd.mgr.HdMgr;
import com.dw.btime.hd.utils.HDCommonUtils;
import com.dw.btime.hd.utils.HDUtils;

import java.util.ArrayList;
import java.util.List;

public class HdLearnMoreActivity extends BTListBaseActivity {

    /**
     * This is the request code for the system enable-Bluetooth prompt, matched in
     * onActivityResult.
     */
    public static final int REQUEST_ENABLE_BT = 0;

    private BtBluetoothClient bluetoothClient;
    /**
     * This flag records whether the rationale dialog was shown for the current round of denials,
     * so it appears at most once before being reset.
     */
    private boolean rationaleShown = false;
    /**
     * This holds the list returned by the last permission check, which onPermissionsDenied checks
     * again.
     */
    private List<PermissionObj>permissions = new ArrayList<>();

    public static void start(Context ctx) {
        Intent intent = new Intent(ctx, HdLearnMoreActivity.class);
        ctx.startActivity(intent);
    }

    @Override
    public int generateIdLayout() {
        return R.layout.ac_hd_learn_more;
    }

    @Override
    public void initUIParams() {
        super.initUIParams();
        bluetoothClient = BtBluetoothClient.getInstance();
    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();
        TitleBarV1 titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View view) {
                finish();
            }
        });
        MonitorTextView tvConnect = (MonitorTextView) findViewById(R.id.tv_connect_net);
        tvConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBluetoothAndSearch();
            }
        });
    }

    private void checkBluetoothAndSearch() {
        // Check Permission
        boolean permissionGranted = checkLocationPermissions();
        if (!permissionGranted) {
            // Permissions have just been requested, and the callbacks arrive later. Resetting the
            // flag lets the next denial show the rationale again.
            rationaleShown = false;
            return;
        }

        if (!bluetoothClient.isSupportBluetooth()) {
            HDCommonUtils.showTipInfo(HdLearnMoreActivity.this, R.string.str_hd_need_support_bluetooth);
            return;
        }

        if (!bluetoothClient.isBluetoothEnable()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            return;
        }

        // Any existing BLE connection is closed before searching. Exceptions are only printed, so
        // the flow continues to the search.
        try {
            HdBleMgr.getsInstance().disconnect();
            HdBleMgr.getsInstance().setCloseBluetoothConnectState();
        } catch (Exception e) {
            e.printStackTrace();
        }

        HdMgr hdMgr = HdMgr.getInstance();
        String deviceId = hdMgr.getBindDeviceCacheByHdUid(hdMgr.getHdUid()).getDeviceId();
        // With no bound device id, the search opens without setting an address. With an id that
        // gives an empty address, it returns here and the search page is not opened.
        if (!TextUtils.isEmpty(deviceId)) {
            String address = HDUtils.getAddress(deviceId);
            if (TextUtils.isEmpty(address)) {
                return;
            }
            hdMgr.setCurHdAddress(address);
        }
        HdSearchDeviceActivity.startActivity(this, 1);
    }

    private boolean checkLocationPermissions() {
        // Runtime permissions apply from API 23, and earlier versions go straight to returning
        // true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionObj locationCoarse = new PermissionObj(Manifest.permission.ACCESS_COARSE_LOCATION, getString(R.string.location_coarse_des));
            PermissionObj locationFine = new PermissionObj(Manifest.permission.ACCESS_FINE_LOCATION, getString(R.string.location_fine_des));
            permissions = new ArrayList<>();
            permissions.add(locationCoarse);
            permissions.add(locationFine);
            permissions = PermissionTool.checkPermissions(this, permissions);
            // A non-empty list from checkPermissions is requested with code 6000 and the method
            // returns false. The callbacks below do not check that code.
            if (permissions != null && !permissions.isEmpty()) {
                int requestCode = 6000;
                PermissionTool.requestPermissions(this, requestCode, permissions);
                return false;
            }
        }

        return true;
    }

    @Override
    public void onPermissionsAllGranted(int requestCode, List<String> perms) {
        super.onPermissionsAllGranted(requestCode, perms);
        checkBluetoothAndSearch();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms, boolean isPermanent) {
        super.onPermissionsDenied(requestCode, perms, isPermanent);
        // The denied list is checked again. The rationale is shown only for a non-permanent denial
        // when it has not been shown yet, and any other outcome resets the flag.
        if (permissions != null && !permissions.isEmpty()) {
            permissions = PermissionTool.checkPermissions(this, permissions);
            if (permissions != null && !isPermanent && !rationaleShown) {
                PermissionTool.showRationalesDialog(this, requestCode, permissions, true);
                rationaleShown = true;
            } else {
                rationaleShown = false;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the user turns Bluetooth on, the flow restarts from the permission check. Any
        // other result leaves the user on this page.
        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == RESULT_OK) {
                // 用户打开了蓝牙
                if (bluetoothClient.isBluetoothEnable()) {
                    checkBluetoothAndSearch();
                }
            }
        }
    }

}
