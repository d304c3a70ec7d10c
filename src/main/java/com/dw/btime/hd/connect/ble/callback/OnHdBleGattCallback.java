/*
 * Tracks one GATT connection's state and a reconnect counter, and handles connection outcomes.
 * onConnectionStateChange sends a connected result with success status to onConnectSuccess and
 * every other outcome to reconnect. reconnect either closes the gatt when the state is END or
 * CLOSE, marks another attempt up to three times, or gives up through onConnectFailure. Outside
 * code can read and set the state through getState and setState. onConnectTimeout pushes the
 * counter to its limit so the next reconnect fails. The remaining overrides and hooks only log.
 */
package com.dw.btime.hd.connect.ble.callback;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;

import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.hd.config.IHdBleOrderConst;
import com.dw.btime.hd.connect.ble.HdBleMgr;

import java.util.HashMap;

public class OnHdBleGattCallback extends BluetoothGattCallback {

    public static final int S_STATE_INIT = 0;

    public static final int S_STATE_SUCCESS = 1;

    public static final int S_STATE_FAILURE = 2;

    public static final int S_STATE_RECONNECT = 3;

    public static final int S_STATE_END = 4;

    public static final int S_STATE_CLOSE = 5;

    /**
     * reconnect compares the counter with this using <, so three attempts are marked and the
     * fourth call reports failure.
     */
    public static final int S_RECONNECT_MAX_TIMES = 3;

    /**
     * Holds one of the S_STATE_* values and starts at 0, which is S_STATE_INIT.
     */
    private int state;

    /**
     * Reset to zero on success and on failure, and set straight to the limit by onConnectTimeout.
     */
    private int reconnectCount;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        super.onMtuChanged(gatt, mtu, status);
        BTLog.d("BluetoothDevice", "onMtuChanged mtu size = " + mtu);
    }

    /**
     * Resetting the counter here gives a later drop a fresh set of three attempts.
     */
    public void onConnectSuccess(BluetoothGatt gatt, int status) {
        BTLog.d("BluetoothDevice", "onConnectSuccess");
        state = S_STATE_SUCCESS;
        reconnectCount = 0;
    }

    public void onConnectFailure(BluetoothGatt gatt, int errorCode) {
        BTLog.d("BluetoothDevice", "onConnectFailure" + errorCode);
        state = S_STATE_FAILURE;
        reconnectCount = 0;
    }

    /**
     * Only records RECONNECT and logs; nothing in this method opens a new connection.
     */
    public void onReconnectCallback(BluetoothGatt gatt, int status) {
        state = S_STATE_RECONNECT;
        BTLog.d("BluetoothDevice", "重新连接");
    }

    /**
     * Logs a connect failure on every call, including calls that end by closing. Trace from INIT
     * with count 0: calls one to three each raise the count and end in RECONNECT; call four
     * reaches onConnectFailure, which sets FAILURE and resets the count to 0.
     */
    public void reconnect(BluetoothGatt gatt, int status) {
        com.dw.btime.hd.connect.ble.HdBleMgr.getsInstance().addConnectFailLog(IHdBleOrderConst.S_BLE_CONNECT_FAIL);
        // END or CLOSE means the connection was ended on purpose, so the gatt is closed and the
        // state is left unchanged.
        if (state == S_STATE_END || state == S_STATE_CLOSE) {
            if (gatt != null) {
                gatt.close();
            }

        } else {
            // A FAILURE state blocks retries even with the count under the limit, so every later
            // call reports failure again until the state is set to something else.
            if (reconnectCount < S_RECONNECT_MAX_TIMES && state != S_STATE_FAILURE) {
                reconnectCount++;
                // INIT is replaced at once by RECONNECT inside onReconnectCallback as written
                // here.
                state = S_STATE_INIT;
                onReconnectCallback(gatt, status);
            } else {
                onConnectFailure(gatt, status);
            }
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        super.onConnectionStateChange(gatt, status, newState);
        BTLog.d("BluetoothDevice", "onConnectionStateChange  status: " + status + " ,newState: " + newState + "  ,thread: " + Thread.currentThread().getId());
        // Status 0 with newState 2 is GATT_SUCCESS with STATE_CONNECTED; every other combination
        // is sent to analytics.
        if (!(status == 0 && newState == 2)) {
            HashMap<String, String> map = new HashMap<>();
            map.put("status", String.valueOf(status));
            map.put("Ai_Connect_New_State", String.valueOf(newState));
            AliAnalytics.logAiV3("Ai_Ble_Connect_Mgr", "Ai_Ble_Connect_State", null, map);
        }
        // Any error status goes to reconnect before newState is looked at.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            reconnect(gatt, status);
            return;
        }

        // Only a connected result counts as success; the other branches all call reconnect with
        // the same arguments, disconnect included.
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            onConnectSuccess(gatt, newState);
        } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
            reconnect(gatt, status);
        } else if (newState == 133) {
            reconnect(gatt, status);
        } else {
            reconnect(gatt, status);
        }

    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);
        BTLog.d("BluetoothDevice", "onServicesDiscovered => service size : " + (gatt.getServices() == null ? 0 : gatt.getServices().size()) + "; status: " + status + "thread: " + Thread.currentThread().getName() + Thread.currentThread().getId());
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicRead(gatt, characteristic, status);
        BTLog.d("BluetoothDevice", "onCharacteristicRead  status: " + status + "thread: " + Thread.currentThread().getName() + Thread.currentThread().getId());
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);
        BTLog.d("BluetoothDevice", "onCharacteristicWrite  status: " + status + "thread: " + Thread.currentThread().getName() + Thread.currentThread().getId());
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);
        BTLog.i("BluetoothDevice", "onCharacteristicChange");
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorRead(gatt, descriptor, status);
        BTLog.d("BluetoothDevice", "onCharacteristicRead  status: " + status);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorWrite(gatt, descriptor, status);
        BTLog.d("BluetoothDevice", "onCharacteristicRead  status: " + status);
    }

    @Override
    public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
        super.onReliableWriteCompleted(gatt, status);
        BTLog.d("BluetoothDevice", "onReliableWriteCompleted  status: " + status);
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        super.onReadRemoteRssi(gatt, rssi, status);
        BTLog.d("BluetoothDevice", "onReadRemoteRssi  status: " + status);
    }

    public void onConnectStart() {
        BTLog.d("BluetoothDevice", "onConnectStart");
    }

    /**
     * With the count at the limit, the next reconnect goes to onConnectFailure instead of
     * retrying, unless the state is END or CLOSE.
     */
    public void onConnectTimeout() {
        BTLog.d("BluetoothDevice", "onConnectTimeout");
        reconnectCount = S_RECONNECT_MAX_TIMES;
        HdBleMgr.getsInstance().addConnectFailLog(IHdBleOrderConst.S_BLE_CONNECT_TIMEOUT);
    }

    public void onWriteFailed() {
        BTLog.d("BluetoothDevice", "onWriteFailed");
    }

    public void onReadFailed() {
        BTLog.d("BluetoothDevice", "onReadFailed");
    }
}
