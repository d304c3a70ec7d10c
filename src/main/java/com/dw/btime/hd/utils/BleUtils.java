/*
 * Builds and parses the byte frames exchanged with the HD device over BLE, and finds the GATT
 * characteristic used for writing. Outgoing frames are 0xFE, command, sub-command, payload length,
 * payload, then a one-byte checksum. Responses are read with the same layout, taking the length
 * from index 3 and the payload from index 4. Service discovery reports to the HdBleMgr singleton:
 * it logs failure reasons there and cancels its timeout once the write characteristic is found.
 */
package com.dw.btime.hd.utils;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.hd.config.IHdBleOrderConst;
import com.dw.btime.hd.connect.ble.HdBleMgr;

import java.util.List;

public class BleUtils {
    /**
     * 生成要发送的BLE命令
     *
     * @param cmd    命令
     * @param param  二级命令
     * @param params 数据
     */
    public static byte[] generateWriteOrder(byte cmd, byte param, byte[] params) {
        int length = 0;
        if (null != params && params.length != 0) {
            length = params.length;
        } else {
            params = new byte[0];
        }

        // Frame size is the 4 header bytes plus the payload plus one checksum byte, so a null or
        // empty payload gives a 5-byte frame.
        byte[] arrayOfByte = new byte[4 + (length + 1)];
        arrayOfByte[0] = (byte) 254;//(byte)0xFE
        arrayOfByte[1] = cmd;
        arrayOfByte[2] = param;
        // The cast keeps only the low 8 bits, so a 300-byte payload would record 44.
        arrayOfByte[3] = (byte) length;

        int sum = 0;
        for (int i = 0; i < length; i++) {
            arrayOfByte[(i + 4)] = params[i];
            // Masking with 0xFF adds each byte as 0..255 rather than as a negative Java byte.
            sum += 0xFF & params[i];
        }

        // The checksum is the low 8 bits of the payload sum only, with the header left out.
        // Payload {0x01, 0x02} gives FE cmd param 02 01 02 03, and payload {0xFF, 0x02} sums to
        // 257 and stores 0x01.
        arrayOfByte[(arrayOfByte.length - 1)] = (byte) sum;
        return arrayOfByte;
    }

    /**
     * 搜索到BLE服务
     */
    public static BluetoothGattCharacteristic onServicesDiscovered(BluetoothGatt gatt) {
        if (gatt == null)
            return null;
        List<BluetoothGattService> services = gatt.getServices();
        HdBleMgr mgr = HdBleMgr.getsInstance();
        if (services == null || services.size() == 0) {
            mgr.addConnectFailLog(IHdBleOrderConst.S_BLE_SERVICES_FAIL);
            return null;
        }
        BTLog.d("BluetoothDevice", "统计 => discover service" + services.size());
        BluetoothGattCharacteristic writeChar = null;
        // A service with no characteristics is logged and skipped, and the search goes on with the
        // next service.
        for (BluetoothGattService s : services) {
            String serviceUuid = s.getUuid().toString();
            Log.d("BluetoothDevice", "Service uuid = " + serviceUuid);
            List<BluetoothGattCharacteristic> list = s.getCharacteristics();
            if (null == list || list.size() == 0) {
                mgr.addConnectFailLog(IHdBleOrderConst.S_BLE_CHARACTERISTICS_FAIL);
                continue;
            }

            for (BluetoothGattCharacteristic c : list) {
                String charUuid = c.getUuid().toString();
                int properties = c.getProperties();
                Log.d("BluetoothDevice", "Characteristic uuid = " + charUuid);
                // UUID.toString() yields lower-case hex, which the prefix is written in. The first
                // characteristic with this prefix that is both readable and writable is returned
                // at once, ending the search.
                if (charUuid.startsWith("0000ff01")) {
                    if ((properties & BluetoothGattCharacteristic.PROPERTY_READ) > 0 && (properties & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {
                        writeChar = c;
                        HdBleMgr.getsInstance().cancelTimeout();
                        return writeChar;
                    }
                }
            }
        }
        if (writeChar == null)
            mgr.addConnectFailLog(IHdBleOrderConst.S_BLE_SERVICES_NOT_FOUND);

        return writeChar;
    }

    // Whether the firmware version in the response is at least the given version
    public static boolean checkNewVersion(byte[] value, int newVersion) {
        // A response needs at least one payload byte after the 4-byte header; a frame of 4 bytes
        // or fewer counts as not new.
        if (value.length <= 4)
            return false;
        int len = value[3] & 0xFF;
        StringBuilder version = new StringBuilder();
        // The frame must hold the whole declared payload. For example {FE, c, p, 3, '1', '0', '2'}
        // has length 7 >= 7, the ASCII digits give "102", and 102 is compared with newVersion.
        if (value.length >= 2 + 2 + len) {
            for (int i = 4; i < 4 + len; i++) {
                version.append((char) value[i]);
            }

            BTLog.d("BluetoothDevice", "Firmware Version = " + version);
            int v = -1;
            // Non-numeric text leaves v at -1, which fails the check for any newVersion above -1.
            try {
                v = Integer.valueOf(version.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (v >= newVersion)
                return true;
        }
        return false;
    }

    public static int getVersionCode(byte[] value) {
        // Reads the frame the same way as checkNewVersion but returns the parsed number; -1 marks
        // a frame that is too short or version text that is not numeric.
        if (value.length <= 4)
            return -1;
        int len = value[3] & 0xFF;
        StringBuilder version = new StringBuilder();
        if (value.length >= 2 + 2 + len) {
            for (int i = 4; i < 4 + len; i++) {
                version.append((char) value[i]);
            }

            BTLog.d("BluetoothDevice", "Firmware Version = " + version);
            int v = -1;
            try {
                v = Integer.valueOf(version.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return v;
        }
        return -1;
    }
}
