/*
 * Receives BLE scan events: each device found with its signal strength, plus stop, finish and
 * failure notices.
 */
package com.dw.btime.hd.connect.ble.callback;

import android.bluetooth.BluetoothDevice;

public interface IHdBleScanCallback {

    void onScanStop();

    void onScanFinished();

    void onScanDevice(final BluetoothDevice device, int rssi);

    void onScanFailed();
}
