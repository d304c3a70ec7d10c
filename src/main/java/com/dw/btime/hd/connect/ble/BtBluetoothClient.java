/*
 * Wraps the default BluetoothAdapter to report whether Bluetooth and BLE exist and whether the
 * adapter is on, to switch it on, and to resolve a device from an address. Each call fetches the
 * default adapter again instead of caching it. isSupportBle, enableBluetooth and isBluetoothEnable
 * return false on any exception.
 */
package com.dw.btime.hd.connect.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;

public class BtBluetoothClient {

    private static BtBluetoothClient instance;

    /**
     * Creates the single shared instance lazily on first use.
     */
    public static BtBluetoothClient getInstance() {
        if (instance == null) {
            instance = new BtBluetoothClient();
        }
        return instance;
    }

    public BluetoothAdapter getAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * True only when the platform provides a default adapter; a null adapter means the device has
     * no Bluetooth.
     */
    public boolean isSupportBluetooth() {
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        if (defaultAdapter != null) {
            return true;
        }
        return false;
    }

    public boolean isSupportBle(Context mContext) {
        boolean supportBle = false;
        try {
            supportBle = mContext.getApplicationContext().getPackageManager()
                    .hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        } catch (Exception e) {
        }
        return supportBle;
    }

    /**
     * Returns the adapter's enable() result, which reports that switching on has begun rather than
     * finished; false when there is no adapter.
     */
    public boolean enableBluetooth() {
        try {
            if (isSupportBluetooth()) {
                BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
                return defaultAdapter.enable();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isBluetoothEnable() {
        try {
            if (isSupportBluetooth()) {
                BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
                return defaultAdapter.isEnabled();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Null when there is no adapter; an address that is not a valid Bluetooth address makes
     * getRemoteDevice throw.
     */
    public BluetoothDevice getBluetoothDevice(String address) {
        if (getAdapter() != null) {
            return getAdapter().getRemoteDevice(address);
        }
        return null;
    }
}
