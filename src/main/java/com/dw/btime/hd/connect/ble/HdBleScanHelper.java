/*
 * Runs a two-phase Bluetooth device search: a BLE scan runs first, and classic discovery takes
 * over if the LE scan cannot start or sees no device whose name contains "QBB_Story" within 20
 * seconds. Devices seen in either phase go to the callback's onScanDevice, and the end of a scan
 * is reported through onScanFinished, onScanStop or onScanFailed. The public methods, the LE
 * callback, the timeout runnable posted on LifeApplication.mHandler and the broadcast receiver all
 * share the state flags and timestamps below. Analytics events record the time to the first device
 * and the first target found in each phase, and onDestroy unregisters the receiver and drops the
 * callbacks.
 */
package com.dw.btime.hd.connect.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.hd.connect.ble.callback.IHdBleScanCallback;

import java.util.HashMap;

public class HdBleScanHelper {
    /**
     * True only between a successful startLeScan and stopLeScanning; stopScan and
     * startClassicDiscovery use it to decide whether an LE scan needs stopping.
     */
    private boolean leScanning = false;
    /**
     * Each phase has its own flag, so trackDeviceFound fires at most once per phase even when the
     * target advertises repeatedly.
     */
    private boolean foundTargetLeScan = false;
    private boolean foundTargetDiscovery = false;
    /**
     * Set from startDiscovery's result and cleared by stopScan, so a DISCOVERY_FINISHED broadcast
     * that follows a cancel does not also report onScanFinished.
     */
    private boolean classicDiscovering = false;
    private long leScanStartTime = 0L;
    private long discoveryStartTime = 0L;
    /**
     * Zero means no device has been seen yet in that phase; each phase resets its value when it
     * starts.
     */
    private long firstLeDeviceTime = 0L;
    private long firstDiscoveryDeviceTime = 0L;

    private Context context;
    private BluetoothAdapter bluetoothAdapter;
    private BroadcastReceiver discoveryReceiver;
    private IHdBleScanCallback callback;

    public HdBleScanHelper(Context context, IHdBleScanCallback callback) {
        this.context = context;
        this.callback = callback;
        // May be null on hardware without Bluetooth, which startScan checks before using it.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    public void startScan() throws Throwable {
        // Stopping also removes the pending timeout, so an old timer cannot cut the new scan
        // short.
        if (leScanning) {
         stopLeScanning();
        }
        if (!BtBluetoothClient.getInstance().isBluetoothEnable()) {
            BTLog.d("BluetoothDevice", "bluetooth is not enable");
            notifyScanFailed();
            return;
        }
        if (bluetoothAdapter == null) {
            BTLog.d("BluetoothDevice", "mBluetoothAdapter is null");
            notifyScanFailed();
            return;
        }
        if (bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }
        // Cleared before a restart so that a finished broadcast from an earlier discovery does not
        // report completion.
        classicDiscovering = false;
        foundTargetLeScan = false;
        boolean result = bluetoothAdapter.startLeScan(leScanCallback);
        leScanStartTime = System.currentTimeMillis();
        firstLeDeviceTime = 0L;
        if (result) {
            BTLog.d("BluetoothDevice", "startLeScan 开始搜索");
            leScanning = true;
            // After 20000 ms, leScanTimeoutTask decides between finishing and falling back to
            // classic discovery.
            LifeApplication.mHandler.postDelayed(leScanTimeoutTask, 20000L);
        } else {
            // LeScan 经典蓝牙 搜索
            BTLog.d("BluetoothDevice", "startLeScan 搜索失败");
            startClassicDiscovery();
        }
    }


    /**
     * Stops the scans while the callback is still set, so any onScanStop is delivered; only then
     * are the callbacks nulled so that late events are ignored.
     */
    public void onDestroy() {
        if (discoveryReceiver != null) {
            try {
                context.unregisterReceiver(discoveryReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            stopScan();
        } catch (Exception e) {
            e.printStackTrace();
        }
        leScanCallback = null;
        callback = null;
        LifeApplication.mHandler.removeCallbacks(leScanTimeoutTask);
    }

    /**
     * Reports onScanStop once for each phase it finds running; when the helper is idle it reports
     * nothing.
     */
    public void stopScan(){
        try {
            if (bluetoothAdapter != null) {
                if (bluetoothAdapter.isDiscovering()) {
                    bluetoothAdapter.cancelDiscovery();
                    classicDiscovering = false;
                    notifyScanStop();
                }
                if (leScanning) {
                    stopLeScanning();
                    notifyScanStop();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The null check matters because onDestroy clears the callback while scan events can still
     * arrive.
     */
    private void notifyScanFailed(){
        if (callback != null) {
            callback.onScanFailed();
        }
    }

    private void notifyScanFinished(){
        if (callback != null) {
            callback.onScanFinished();
        }
    }

    private void notifyScanStop(){
        if (callback != null) {
            callback.onScanStop();
        }
    }

    /**
     * bluetooth le scan
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (callback != null && device != null) {
                if (firstLeDeviceTime == 0) {
                    // Measured from leScanStartTime: a scan started at 1000 ms whose first device
                    // arrives at 1350 ms reports 350, with State "0" marking the LE phase.
                    firstLeDeviceTime = System.currentTimeMillis() - leScanStartTime;
                    HashMap<String, String> param = new HashMap<>();
                    param.put("State", "0");
                    param.put("scan_first_device_time", String.valueOf(firstLeDeviceTime));
                    trackEvent("hd_ble_scan_success", param);
                }
                // Every device is forwarded, not only the target, so the caller does its own
                // filtering.
                callback.onScanDevice(device, rssi);
                String name = device.getName();
                BTLog.d("BluetoothDevice", "LeScan : device name = " + name + " device address = " + device.getAddress() + "device rssi = " + rssi);
                // The match is a substring test on the advertised name, so a device without a name
                // never counts as the target.
                if (!TextUtils.isEmpty(name) && name.contains("QBB_Story")) {
                    if (!foundTargetLeScan) {
                        trackDeviceFound(true);
                    }
                    foundTargetLeScan = true;
                }
            }
        }
    };

    // LeScan超时：搜到目标设备则结束，否则执行经典蓝牙 搜索
    private Runnable leScanTimeoutTask = new Runnable() {
        @Override
        public void run() {
            BTLog.d("BluetoothDevice", "startLeScan 搜索结束");
            // The scan ends with onScanFinished only if a target was seen; otherwise control
            // passes to classic discovery.
            stopLeScanning();
            if (foundTargetLeScan) {
                notifyScanFinished();
            } else {
                // LeScan没有搜索到任何目标设备
                BTLog.d("BluetoothDevice", "startLeScan 未搜到小伴");
                // LeScan 经典蓝牙 搜索
                startClassicDiscovery();
            }
        }
    };

    private void stopLeScanning() {
        leScanning = false;
        // Reached only when leScanning is true or from the timeout, and both require a non-null
        // adapter.
        bluetoothAdapter.stopLeScan(leScanCallback);
        LifeApplication.mHandler.removeCallbacks(leScanTimeoutTask);
    }

    private void trackEvent(String key, HashMap<String, String> params) {
        AliAnalytics.logAiV3("Ai_Search_Device", key, null, params);
    }

    private void trackDeviceFound(boolean fromBle) {
        HashMap<String, String> params = new HashMap<>();
        // "0" marks a find during the LE phase and "1" a find during classic discovery.
        params.put("from", fromBle ? "0" : "1");
        trackEvent("Scan_Device_Success", params);
    }

    /**
     * 经典蓝牙 搜索
     */
    private void startClassicDiscovery() {
        BTLog.d("BluetoothDevice", "do discovery");

        if (bluetoothAdapter == null) {
            BTLog.d("BluetoothDevice", "mBluetoothAdapter is null");
            notifyScanFailed();
        }
        if (leScanning) {
            stopLeScanning();
        }
        if (bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }
        BTLog.d("BluetoothDevice", "start discovery");
        // The receiver is created and registered only once and then reused by later discoveries;
        // onDestroy unregisters it.
        if (discoveryReceiver == null) {
            createDiscoveryReceiver();
            registerDiscoveryReceiver();
        }
        boolean discovery = bluetoothAdapter.startDiscovery();
        discoveryStartTime = System.currentTimeMillis();
        firstDiscoveryDeviceTime = 0L;
        foundTargetDiscovery = false;
        // If startDiscovery fails, the flag stays false, so the receiver never reports a finish
        // for this attempt.
        classicDiscovering = discovery;
        if (!discovery) {
            BTLog.d("BluetoothDevice", "discovery failed");
            notifyScanFailed();
        }
    }

    private void registerDiscoveryReceiver() {
        // The same receiver is registered for two actions, device found and discovery finished.
        IntentFilter intentFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        context.registerReceiver(discoveryReceiver, intentFilter);
        IntentFilter discoveryFilter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        context.registerReceiver(discoveryReceiver, discoveryFilter);
    }

    private void createDiscoveryReceiver() {
        if (discoveryReceiver == null) {
            discoveryReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                        if (firstDiscoveryDeviceTime == 0) {
                            // Same timing as the LE phase, but with State "1" marking classic
                            // discovery.
                            firstDiscoveryDeviceTime = System.currentTimeMillis() - discoveryStartTime;
                            HashMap<String, String> param = new HashMap<>();
                            param.put("State", "1");
                            param.put("scan_first_device_time", String.valueOf(firstDiscoveryDeviceTime));
                            trackEvent("hd_ble_scan_success", param);
                        }
                        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        // The RSSI falls back to 0 when the broadcast carries no RSSI extra.
                        short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, (short) 0);
                        BTLog.d("BluetoothDevice", "extra device name = " + intent.getStringExtra(BluetoothDevice.EXTRA_NAME));
                        BTLog.d("BluetoothDevice", "rssi = " + rssi);
                        if (device != null) {
                            String name = device.getName();
                            BTLog.d("BluetoothDevice", " Discovery device name = " + name + " device address = " + device.getAddress());
                            if (callback != null) {
                                callback.onScanDevice(device, rssi);
                            }
                            if (!TextUtils.isEmpty(name) && name.contains("QBB_Story")) {
                                if (!foundTargetDiscovery) {
                                    trackDeviceFound(false);
                                }
                                foundTargetDiscovery = true;
                            }
                        }
                    } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                        BTLog.d("BluetoothDevice", "bluetooth discovery finished");
                        // A finished broadcast is acted on only while this helper still counts its
                        // discovery as running.
                        if (classicDiscovering) {
                            classicDiscovering = false;
                            notifyScanFinished();
                        }
                    }
                }
            };
        }

    }

}
