/*
 * Runs the first step of binding a Bluetooth device. For launches from 0 or 6 the terms box must
 * be ticked; then location permissions, Bluetooth support and the Bluetooth switch are checked in
 * that order. Only then are existing device connections dropped and the search screen opened.
 * checkAndStartSearch is the single gate, and it is called again after all permissions are granted
 * and after the system enable-Bluetooth dialog returns RESULT_OK, so every retry runs all checks
 * from the top. permissionObjs and rationaleShown carry state from a permission request to its
 * callbacks.
 */
package com.dw.btime.hd.controller.activity;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.permission.PermissionObj;
import com.dw.btime.base_library.permission.PermissionTool;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.hd.R;
import com.dw.btime.hd.connect.ble.BtBluetoothClient;
import com.dw.btime.hd.connect.ble.HdBleMgr;
import com.dw.btime.hd.utils.HDCommonUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.router.QbbRouter;
import com.dw.router.obj.RouteUrl;

import java.util.ArrayList;
import java.util.List;

/**
 * Hd设备第一步入口
 * 使用条款、开启权限
 */
public class HdBindTipActivity extends BTListBaseActivity {

    /**
     * Request code for the system enable-Bluetooth dialog; onActivityResult matches on it to
     * resume the search flow.
     */
    public static final int REQUEST_ENABLE_BT = 0;


    //用于区分从哪个页面跳转而来
    private int launchFrom;
    private BtBluetoothClient bluetoothClient;
    private ImageView serverStateImage;
    /**
     * Starts true, so the terms count as accepted until the user taps server_view; each tap flips
     * it and swaps the checkbox image to match.
     */
    private boolean serverAgreed = true;

    /**
     * Holds only the location permissions still missing after the last check. onPermissionsDenied
     * re-checks this list, so checkLocationPermissions must fill it before any request is made.
     */
    private List<PermissionObj> permissionObjs = new ArrayList<>();
    /**
     * 判断权限是否已经显示了
     */
    private boolean rationaleShown = false;

    /**
     * The launch source goes under "from" and is read back in initIntent with 0 as the default, so
     * a missing extra behaves like launch 0.
     */
    public static void startActivity(Context context, int from) {
        Intent intent = new Intent(context, HdBindTipActivity.class);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    @Override
    public int generateIdLayout() {
        return R.layout.ac_hd_bind_tip;
    }

    @Override
    public void initUIParams() {
        super.initUIParams();
        bluetoothClient = BtBluetoothClient.getInstance();
    }

    @Override
    public void initIntent(Intent intent) {
        super.initIntent(intent);
        // 0 (also the default) and 6 pick the bind title and make the terms box required; any
        // other value shows the network title and skips the terms check.
        launchFrom = intent.getIntExtra("from", 0);
    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();
        // mBaseTitleBar is assigned here before initTitle runs, because initTitle writes the title
        // into it.
        mBaseTitleBar = findViewById(R.id.title_bar);
        mBaseTitleBar.setBtLineVisible(false);
        mBaseTitleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                onBackPressed();
            }
        });

        initTitle();
        TextView bindBtn = findViewById(R.id.next_tv);
        bindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAndStartSearch();
            }
        });

        View serverView = findViewById(R.id.server_view);
        serverStateImage = findViewById(R.id.server_state_iv);

        TextView serverRaw = findViewById(R.id.server_tv2);

        serverRaw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // Opens the terms page in the help web view through the router; any exception
                    // is only printed, so the user stays on this screen.
                    RouteUrl routerUrl = new RouteUrl.Builder("qbb6url://help")
                            .withString("webview_url", "https://static.example/html/app/device/protocol.html")
                            .build();
                    QbbRouter.with(HdBindTipActivity.this).build(routerUrl).go();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        serverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                serverAgreed = !serverAgreed;
                if (serverAgreed) {
                    serverStateImage.setImageResource(R.drawable.ic_server_raw_square_selected);
                } else {
                    serverStateImage.setImageResource(R.drawable.ic_server_raw_square_unselected);
                }
            }
        });
    }

    private void initTitle() {
        // For example, launchFrom 2 shows the network title, while 0 or 6 formats the bind title
        // with the device name and step number 1.
        if (launchFrom != 0 && launchFrom != 6) {
            mBaseTitleBar.setTitleText(R.string.str_hd_net_title);
        } else {
            String deviceName = getString(R.string.str_hd_bind_title);
            String tilteStr = getString(R.string.str_hd_bind_all_title, deviceName, 1);
            mBaseTitleBar.setTitleText(tilteStr);
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("s_message_destroy_activity", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                // finish() is called directly on the main thread; a message delivered on any other
                // looper is posted to the application handler first.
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


    /**
     * Each failed check either shows a tip or starts an asynchronous request and returns; the
     * matching callback calls this method again.
     */
    private void checkAndStartSearch() {
        if (launchFrom == 0
                || launchFrom == 6) {
            // Unticked terms block only launches 0 and 6, with a prompt dialog; other launch
            // values go straight to the permission check.
            if (!serverAgreed) {
                DWDialog.showCommonDialog(this, R.string.str_prompt,
                        R.string.str_hd_qbb_server_raw3,
                        R.layout.bt_custom_hdialog, false,
                        R.string.str_confirm, 0, null);
                return;
            }
        }
        // A false result means a permission request is already pending, and the flow resumes in
        // onPermissionsAllGranted or onPermissionsDenied.
        if (checkLocationPermissions()) {
            if (!bluetoothClient.isSupportBluetooth()) {
                HDCommonUtils.showTipInfo(this, R.string.str_hd_need_support_bluetooth);
                return;
            }
            // With Bluetooth off, the system enable dialog is started and the flow continues in
            // onActivityResult.
            if (!bluetoothClient.isBluetoothEnable()) {
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(intent, REQUEST_ENABLE_BT);
                return;
            }
            //需要断开所有的连接
            try {
                // Any exception from dropping current connections is only printed, so the search
                // screen still opens.
                HdBleMgr.getsInstance().disconnect();
                HdBleMgr.getsInstance().setCloseBluetoothConnectState();
            } catch (Exception e) {
                e.printStackTrace();
            }
            HdSearchDeviceActivity.startActivity(this, launchFrom);
        } else {
            // Cleared on each new request so that the next denial can show the rationale dialog
            // again.
            rationaleShown = false;
        }
    }

    private boolean checkLocationPermissions() {
        // Below Android 6.0 location permissions are granted at install, so the method returns
        // true without checking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionObj permissionObj1 = new PermissionObj(
                    Manifest.permission.ACCESS_COARSE_LOCATION, getString(R.string.location_coarse_des));
            PermissionObj permissionObj2 = new PermissionObj(
                    Manifest.permission.ACCESS_FINE_LOCATION, getString(R.string.location_fine_des));
            permissionObjs = new ArrayList<>();
            permissionObjs.add(permissionObj1);
            permissionObjs.add(permissionObj2);
            // The returned list is treated as the permissions still missing; null or empty lets
            // the caller continue, otherwise those are requested with code 6000.
            permissionObjs = PermissionTool.checkPermissions(HdBindTipActivity.this, permissionObjs);
            if (permissionObjs!= null && !permissionObjs.isEmpty()){
                //有未授予的权限，请求系统权限
                PermissionTool.requestPermissions(HdBindTipActivity.this, 6000, permissionObjs);
                return false;
            }
        }

        return true;
    }

    @Override
    public void onPermissionsAllGranted(int requestCode, List<String> perms) {
        super.onPermissionsAllGranted(requestCode, perms);
        checkAndStartSearch();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms, boolean isHasPermanentDenied) {
        super.onPermissionsDenied(requestCode, perms, isHasPermanentDenied);
        // After a denial the list is checked again. If anything is still missing and nothing is
        // permanently denied, the rationale dialog appears only on every other denial: the first
        // sets rationaleShown and shows it, and a second denial right after clears the flag
        // without a dialog.
        if (permissionObjs != null && !permissionObjs.isEmpty()) {
            permissionObjs = PermissionTool.checkPermissions(HdBindTipActivity.this, permissionObjs);
            if (permissionObjs != null) {
                if (isHasPermanentDenied) {
                    //有永久拒绝的
                    rationaleShown = false;
                } else {
                    if (rationaleShown) {
                        rationaleShown = false;
                    } else {
                        //需要提示去应用设置界面设置
                        rationaleShown = true;
                        PermissionTool.showRationalesDialog(HdBindTipActivity.this, requestCode, permissionObjs, true);
                    }
                }
            } else {
                rationaleShown = false;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Bluetooth is checked again before retrying, and a cancelled dialog leaves the user on
        // this screen.
        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == Activity.RESULT_OK) {
                if (bluetoothClient.isBluetoothEnable()) {
                    checkAndStartSearch();
                }
            }
        }
    }
}
