/*
 * Runs a request and reply exchange with a device over one BLE GATT characteristic. Each request
 * holds a list of commands: the head command is written, the characteristic is read back, and the
 * reply is parsed according to the current phase. Writes and reads run as messages 0 and 1 on a
 * private HandlerThread, while onWriteCallback and onReadCallback feed results back in, so gatt,
 * characteristic and callback must be set before sendRequest. senderType is the shared state: a
 * write-phase value picks the read phase that follows, and the read phase picks the parser
 * (version, Wi-Fi list packets, connection status, bind status). Successful commands chain to the
 * next one, and each kind of failure has its own retry counter that ends in an error response.
 */
package com.dw.btime.hd.connect.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.utils.HexUtil;
import com.dw.btime.engine.PwdMaker;
import com.dw.btime.hd.config.IHDConst;
import com.dw.btime.hd.config.IHdBleOrderConst;
import com.dw.btime.hd.connect.config.HDResponse;
import com.dw.btime.hd.connect.config.HdBleRequest;
import com.dw.btime.hd.item.HdWifiItem;
import com.dw.btime.hd.mgr.HdMgr;
import com.dw.btime.hd.utils.BleUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class HdBleSender {


    /**
     * Write-phase values of senderType. advanceState maps each one to a read phase by adding 4
     * (1→5, 2→6, 3→7, 4→8), or by adding 1 for 9 to get 10, so read-phase values never equal
     * these.
     */
    public static final int S_TYPE_WRITE_ORDER = 0;
    public static final int S_TYPE_WRITE_VERSION = 1;
    public static final int S_TYPE_WRITE_WIFI_LIST = 2;
    public static final int S_TYPE_WRITE_STATUS = 3;
    public static final int S_TYPE_WRITE_BIND_SATUS = 4;
    public static final int S_TYPE_WRITE_APP_VERSION = 9;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic characteristic;
    private HdBleRequest request;
    /**
     * Starts at -1 until the first sendRequest. After that it holds either a write-phase constant
     * or one of the derived read-phase values 5–8 or 10, and onReadCallback dispatches on it.
     */
    private int senderType = -1;

    private HdBleSenderCallback callback;

    private HandlerThread handlerThread;
    private SenderHandler handler;
    /**
     * Attempt counters for the current write and read. performWrite and performRead increment them
     * and log the value minus one as a zero-based attempt index; scheduling a new write or read
     * resets them.
     */
    private int writeCount = 0;
    private int readCount = 0;

    /**
     * checksumRetryCount counts echo rewrites, cmdRetryCount counts Wi-Fi list re-requests, and
     * infoRetryCount counts re-reads of version or bind replies; sendRequest resets all three for
     * each command.
     */
    private int checksumRetryCount = 0; //校验失败重试次数
    private int cmdRetryCount = 0; //命令失败重试次数
    private int infoRetryCount = 0;
    /**
     * Checked at the start of both callbacks; when set, the next callback replies RC_CANCEL
     * instead of advancing. sendRequest clears it.
     */
    public boolean isCancel;
    /**
     * lastStatus and statusRepeatCount keep their values across requests; handleStatusRepeat
     * clears both only on timeout and restarts the count on a status change.
     */
    private int lastStatus; //上一条状态值
    private int statusRepeatCount; //状态值重复次数
    private long lastSendTime = 0;
    /**
     * Holds the packet index expected next, or -1 when no packet has been accepted yet.
     * wifiDataBytes gathers the payload bytes of accepted packets until the end marker arrives.
     */
    private int lastPacketIndex = -1; //wifi 包序号
    private List<Byte> wifiDataBytes = new ArrayList<>();
    /**
     * Delay in milliseconds before default reads and before write or read retries.
     */
    private long ackWaitTime;

    /**
     * Starts the sender thread at construction, so each instance owns a thread until releaseSender
     * runs. ackWaitTime comes from the manager and is clamped: zero, negative or above 500 falls
     * back to 100 ms. For example, 300 stays 300 but 800 becomes 100.
     */
    public HdBleSender() {
        handlerThread = new HandlerThread("HdBleSender");
        handlerThread.start();
        handler = new SenderHandler(handlerThread.getLooper());

        ackWaitTime = HdMgr.getInstance().getAiStoryWRWaitTime();
        if (ackWaitTime <= 0) {
            ackWaitTime = 100L;
        } else if (ackWaitTime > 500L) {
            ackWaitTime = 100L;
        }
    }

    public void setGatt(BluetoothGatt gatt) {
        this.gatt = gatt;
    }

    public void setGattCharacteristic(BluetoothGattCharacteristic characteristic) {
        this.characteristic = characteristic;
    }

    public void setSenderCallback(HdBleSenderCallback callback) {
        this.callback = callback;
    }

    /**
     * Called with the written bytes once a write completes. In checksum mode the echo must be read
     * and verified first: senderType is still a write phase, so onReadCallback routes the read to
     * verifyWriteEcho. Without checksum mode the state advances directly.
     */
    public void onWriteCallback(byte[] data) {
        if (isCancel) {
            BTLog.d("BluetoothDevice", "取消执行");
            replyRc(IHDConst.RC_CANCEL);
            return;
        }
        BTLog.d("BluetoothDevice", "写命令回调 " + HexUtil.formatHexString(data));
        if (HdBleMgr.getsInstance().needCheckSum) {
            scheduleReadDefault();
        } else {
            advanceState();
        }
    }

    /**
     * A plain order needs no read, so success is reported at once. The other types switch to their
     * read phase and schedule a read, and the status read waits S_READ_STATUS_INTERVAL instead of
     * ackWaitTime. A senderType outside the listed cases does nothing.
     */
    private void advanceState() {
        switch (senderType) {
            case S_TYPE_WRITE_ORDER:
                replyOk();
                break;
            case S_TYPE_WRITE_VERSION:
                senderType = S_TYPE_WRITE_VERSION + 4;
                scheduleReadDefault();
                break;
            case S_TYPE_WRITE_WIFI_LIST:
                senderType = S_TYPE_WRITE_WIFI_LIST + 4;
                scheduleReadDefault();
                break;
            case S_TYPE_WRITE_STATUS:
                senderType = S_TYPE_WRITE_STATUS + 4;
                scheduleReadSecond();
                break;
            case S_TYPE_WRITE_BIND_SATUS:
                senderType = S_TYPE_WRITE_BIND_SATUS + 4;
                scheduleReadDefault();
                break;
            case S_TYPE_WRITE_APP_VERSION:
                senderType = S_TYPE_WRITE_APP_VERSION + 1;
                scheduleReadDefault();
                break;
        }
    }

    /**
     * readCount is cleared because a reply arrived, so the next read starts its retry count from
     * zero. The result is logged before the cancel check, so cancelled reads are still recorded.
     */
    public void onReadCallback(byte[] data) {
        logReadResult(readCount - 1, true, encodeData(data));
        readCount = 0;
        if (isCancel) {
            BTLog.d("BluetoothDevice", "取消执行");
            replyRc(IHDConst.RC_CANCEL);
            return;
        }
        if (data != null && data.length > 0) {
            BTLog.d("BluetoothDevice", "读命令回调 " + HexUtil.formatHexString(data));
        }
        // Write-phase values 0–4 here mean the read was the echo of a write in checksum mode. The
        // derived values route to the parser for that request type, and version (5) and app
        // version (10) share one parser.
        switch (senderType) {
            case S_TYPE_WRITE_VERSION:
            case S_TYPE_WRITE_ORDER:
            case S_TYPE_WRITE_WIFI_LIST:
            case S_TYPE_WRITE_STATUS:
            case S_TYPE_WRITE_BIND_SATUS:
                BTLog.d("BluetoothDevice", "校验上一条写命令");
                verifyWriteEcho(data);
                break;
            case S_TYPE_WRITE_VERSION + 4:
            case S_TYPE_WRITE_APP_VERSION + 1:
                handleVersionRead(data);
                break;
            case S_TYPE_WRITE_WIFI_LIST + 4:
                handleWifiPacket(data);
                break;
            case S_TYPE_WRITE_STATUS + 4:
                handleStatusRead(data);
                break;
            case S_TYPE_WRITE_BIND_SATUS + 4:
                handleBindRead(data);
                break;
        }
    }


    /**
     * Only the head of cmdList is used; a null list, an empty list or a null head is ignored
     * without any response. dispatchResponse calls this again for each following command, so retry
     * counters restart per command.
     */
    public void sendRequest(HdBleRequest mRequest) {
        if (mRequest != null && mRequest.cmdList != null && !mRequest.cmdList.isEmpty()) {
            HdBleCmdItem cmdItem = mRequest.cmdList.get(0);
            if (cmdItem == null) {
                return;
            }
            isCancel = false;
            this.request = mRequest;
            checksumRetryCount = 0;
            cmdRetryCount = 0;
            infoRetryCount = 0;
            senderType = cmdItem.senderType;
            scheduleWrite();
            // Connection-status requests start the timer that logConnectResult reports as
            // connectTime.
            if (senderType == S_TYPE_WRITE_STATUS) {
                logStartConnect();
                lastSendTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Removing any queued message 0 first keeps at most one pending write. writeCount restarts, so
     * a rewrite gets a fresh set of attempts.
     */
    private void scheduleWrite() {
        writeCount = 0;
        handler.removeMessages(0);
        handler.sendEmptyMessage(0);
    }

    private void scheduleReadDefault() {
        scheduleRead(ackWaitTime);
    }

    private void scheduleReadSecond() {
        scheduleRead(IHdBleOrderConst.S_READ_STATUS_INTERVAL);
    }

    /**
     * At most one pending read, delayed by the given number of milliseconds.
     */
    private void scheduleRead(long delay) {
        readCount = 0;
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, delay);
    }

    /**
     * Nothing is written and no response is sent if gatt or characteristic is missing or the
     * manager state is anything other than 1 or 4.
     */
    private void performWrite() {
        if (gatt == null || characteristic == null) {
            return;
        }
        int state = getBleState();
        if (state != 1 && state != 4) {
            return;
        }
        if (request != null && request.cmdList != null && !request.cmdList.isEmpty()) {
            HdBleCmdItem cmdItem = request.cmdList.get(0);
            if (cmdItem == null) {
                return;
            }
            byte[] cmd = BleUtils.generateWriteOrder(cmdItem.type, cmdItem.subclass, cmdItem.value);
            // If no order can be built with the value, the order is rebuilt with a null value.
            if (cmd == null) {
                cmd = BleUtils.generateWriteOrder(cmdItem.type, cmdItem.subclass, null);
            }
            BTLog.d("BluetoothDevice", "写命令" + " = " + HexUtil.formatHexString(cmd));
            writeCount++;
            int writeTime = writeCount;
            String encodeVal = encodeData(cmd);
            logWriteData(writeTime - 1, encodeVal);
            characteristic.setValue(cmd);
            boolean write = gatt.writeCharacteristic(characteristic);
            logWriteResult(write, writeTime - 1);
            if (write) {
                BTLog.d("BluetoothDevice", "写命令" + "成功");
            } else {
                // writeCount counts attempts, so the failures of attempts 1–3 are retried and the
                // fourth failure ends the request with S_BLE_ERROR_BLE_FAIL, four writes in all. A
                // retry is queued only while the state is 1; otherwise the request stays pending
                // with no reply.
                if (writeCount > 3) {
                    BTLog.d("BluetoothDevice", "写命令" + "失败");
                    writeCount = 0;
                    replyError(IHDConst.S_BLE_ERROR_BLE_FAIL);
                    HdBleMgr.getsInstance().addReadWriteFailLog(IHdBleOrderConst.S_BLE_WRITE_FAIL);
                } else {
                    handler.removeMessages(0);
                    if (getBleState() == 1) {
                        handler.sendEmptyMessageDelayed(0, ackWaitTime);
                    }
                }
            }
        }
    }

    /**
     * Same guards and retry rule as performWrite, using readCount and message 1. The value that
     * was read arrives later through onReadCallback.
     */
    private void performRead() {
        if (gatt == null || characteristic == null) {
            return;
        }
        int state = HdBleMgr.getsInstance().getState();
        if (state != 1 && state != 4) {
            return;
        }

        readCount++;
        HashMap<String, String> extInfo = getExtInfo();
        extInfo.put("readCount", String.valueOf(readCount - 1));
        logAnalytics("Ble_Start_Read", getExtInfo());
        boolean read = gatt.readCharacteristic(characteristic);
        if (read) {
            BTLog.d("BluetoothDevice", "读命令" + "成功");
        } else {
            logReadResult(readCount - 1, false, null);
            if (readCount > 3) {
                BTLog.d("BluetoothDevice", "读命令" + "失败");
                readCount = 0;
                replyError(IHDConst.S_BLE_ERROR_BLE_FAIL);
                HdBleMgr.getsInstance().addReadWriteFailLog(IHdBleOrderConst.S_BLE_READ_FAIL);
            } else {
                handler.removeMessages(1);
                if (getBleState() == 1) {
                    handler.sendEmptyMessageDelayed(1, ackWaitTime);
                }
            }
        }
    }

    private int getBleState() {
        return HdBleMgr.getsInstance().getState();
    }


    /**
     * Every reply carries the request's requestId. With no current request no response is built,
     * and every reply helper then sends nothing.
     */
    private HDResponse createResponse(int rc) {
        if (request != null) {
            HDResponse response = new HDResponse();
            response.requestId = request.requestId;
            response.rc = rc;
            return response;
        }
        return null;
    }

    private void replyOk() {
        HDResponse response = createResponse(IHDConst.RC_OK);
        if (response != null) {
            dispatchResponse(response);
        }
    }

    private void replyWifiList(List<BaseItem> wifiList) {
        HDResponse response = createResponse(IHDConst.RC_OK);
        if (response != null) {
            response.mWifiList = wifiList;
            dispatchResponse(response);
        }
    }


    private void replyVersion(int versionCode) {
        HDResponse response = createResponse(IHDConst.RC_OK);
        if (response != null) {
            response.versionCode = versionCode;
            dispatchResponse(response);
        }
    }

    private void replyDeviceId(String deviceId) {
        HDResponse response = createResponse(IHDConst.RC_OK);
        if (response != null) {
            response.deviceId = deviceId;
            dispatchResponse(response);
        }
    }

    private void replyBindStatus(String deviceId, int bindStatus) {
        HDResponse response = createResponse(IHDConst.RC_OK);
        if (response != null) {
            response.deviceId = deviceId;
            response.bindStatus = bindStatus;
            dispatchResponse(response);
        }
    }

    private void replyError(int errorCode) {
        HDResponse response = createResponse(IHDConst.RC_ERROR);
        if (response != null) {
            response.errorCode = errorCode;
            dispatchResponse(response);
        }
    }

    /**
     * Device error statuses use RC_ERROR, with the status byte as errorCode and the raw bytes
     * attached.
     */
    private void replyReadValue(int statusCode, byte[] data) {
        HDResponse response = createResponse(IHDConst.RC_ERROR);
        if (response != null) {
            response.errorCode = statusCode;
            response.readValue = data;
            dispatchResponse(response);
        }
    }


    private void replyRc(int rc) {
        HDResponse response = createResponse(rc);
        if (response != null) {
            dispatchResponse(response);
        }
    }

    /**
     * An RC_OK reply while more than one command remains removes the head and sends the next one
     * through sendRequest. The callback therefore sees only the last command's success or the
     * first error; for example, a three-command request fires the callback once, after the third
     * command succeeds, unless an earlier one fails.
     */
    private void dispatchResponse(HDResponse response) {
        if (response == null) {
            return;
        }
        if (shouldSkipResponse(response)) {
            if (callback != null) {
                callback.onBleSenderCallBack(response);
            }
            return;
        }
        if (response.rc == IHDConst.RC_OK) {
            // An RC_OK reply with no request or an empty list is dropped without a callback.
            if (request == null || request.cmdList == null || request.cmdList.isEmpty()) {
                return;
            }
            List<HdBleCmdItem> cmdList = request.cmdList;
            if (cmdList.size() > 1) {
                cmdList.remove(0);
                sendRequest(request);
                return;
            }
        }
        if (callback != null) {
            callback.onBleSenderCallBack(response);
        }
    }

    /**
     * True only for a positive app-version read while further commands remain. dispatchResponse
     * then hands that reply to the callback and returns before chaining, so the rest of cmdList is
     * not sent from this path.
     */
    private boolean shouldSkipResponse(HDResponse response) {
        if (response == null) {
            return false;
        }
        if (request != null && request.cmdList != null && !request.cmdList.isEmpty()) {
            List<HdBleCmdItem> cmdList = request.cmdList;
            if (senderType == S_TYPE_WRITE_APP_VERSION + 1 && cmdList.size() > 1) {
                if (response.rc == IHDConst.RC_OK && response.versionCode > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Up to three rewrites: checksumRetryCount goes 0→1→2→3 on failed echoes, and the fourth
     * failure replies S_BLE_ERROR_MAX_REWRITE_ORDER. A good echo advances exactly as a direct
     * write callback would.
     */
    private void verifyWriteEcho(byte[] data) {
        if (!isValidFrame(data)) {
            if (checksumRetryCount > 2) {
                checksumRetryCount = 0;
                replyError(IHDConst.S_BLE_ERROR_MAX_REWRITE_ORDER);
            } else {
                BTLog.d("BluetoothDevice", "校验不通过 重写命令");
                checksumRetryCount++;
                scheduleWrite();
            }
            return;
        }
        BTLog.d("BluetoothDevice", "校验通过");
        advanceState();
    }

    /**
     * Accepts a frame of at least 5 bytes when its first three bytes match the response head
     * constants, byte 3 is 0x3, the checksum from index 4 matches and byte 4 is zero. Any other
     * frame of 5 or more bytes logs an error type: 1 for a head mismatch, 3 for a bad checksum, 6
     * for a good checksum with a non-zero byte 4. Shorter frames return false without logging.
     */
    private boolean isValidFrame(byte[] data) {
        if (data != null && data.length >= 5) {
            int magic0 = data[0] & 0xff;
            int magic1 = data[1] & 0xff;
            int cmdType = data[2] & 0xff;
            int subType = data[3] & 0xff;
            int rc = data[4] & 0xff;
            boolean isMatch = magic0 == IHdBleOrderConst.RESPONSE_HEAD_1 && magic1 == IHdBleOrderConst.RESPONSE_HEAD_2 && cmdType == IHdBleOrderConst.RESPONSE_HEAD_3 && subType == 0x3;
            boolean isChekSumMatch = false;
            if (isMatch) {
                isChekSumMatch = verifyChecksum(4, data);
                if (isChekSumMatch && rc == 0){
                    return true;
                }
            }
            String errorType = "";
            if (isMatch) {
                if (isChekSumMatch) {
                    errorType = "6"; //校验过程返回失败码
                } else {
                    errorType = "3"; //校验失败
                }
            } else {
                errorType = "1"; //头错误
            }
            HashMap<String, String> extInfo = getExtInfo();
            extInfo.put("writeCount", String.valueOf(writeCount - 1));
            extInfo.put("Type", errorType);
            extInfo.put("rc", String.valueOf(rc));
            logAnalytics("Ble_Check_Fail", extInfo);
            // A count above 2 means verifyWriteEcho is about to give up, so the failure log is
            // written only for the final attempt.
            if (checksumRetryCount > 2) {
                if ("6".equals(errorType)) {
                    HdBleMgr.getsInstance().addReadWriteFailLog(IHdBleOrderConst.S_BLE_HD_CHECK_FAIL);
                } else {
                    HdBleMgr.getsInstance().addReadWriteFailLog(IHdBleOrderConst.S_BLE_CLIENT_CHECK_FAIL);
                }
            }
        }
        return false;
    }

    /**
     * Trailing zero bytes are skipped: the last non-zero byte is the checksum, and the bytes from
     * count up to it, not including it, are summed modulo 256. Example with count 4: bytes 4..7 of
     * 00 05 07 0C followed by zeros give checksum 0x0C and sum 0+5+7 = 12, a match. Data no longer
     * than count, all zero, or whose last non-zero byte lies before count fails.
     */
    private boolean verifyChecksum(int count, byte[] data) {
        if (data == null || data.length <= count) {
            return false;
        }
        int last = -1;
        int checkSum = 0;
        for (int i = data.length - 1; i >= 0; i--) {
            checkSum = data[i] & 0xFF;
            if (checkSum != 0) {
                last = i;
                break;
            }
        }
        if (last < count) {
            return false;
        }
        byte[] checkBytes = Arrays.copyOfRange(data, count, last);
        BTLog.d("BluetoothDevice", "计算 = " + HexUtil.formatHexString(checkBytes));
        int resultCheckSum = 0;
        for (int i = 0; i < checkBytes.length; i++) {
            resultCheckSum += checkBytes[i] & 0xFF;
        }
        resultCheckSum = resultCheckSum & 0xFF;
        BTLog.d("BluetoothDevice", "checkSum = " + checkSum +
                "resultCheckSum = " + resultCheckSum);
        return checkSum == resultCheckSum;
    }

    /**
     * A failed header or checksum check re-reads through retryInfoRead rather than failing at
     * once. A positive version from the app-version read turns on checksum mode in the manager,
     * which sends later writes through echo verification.
     */
    private void handleVersionRead(byte[] data) { //接收版本号
        if (!isHeaderValid(data) || !verifyChecksum(4, data)) {
            retryInfoRead();
            return;
        }
        int versionCode = BleUtils.getVersionCode(data);
        BTLog.d("BluetoothDevice", "固件版本号: " + versionCode);
        if (versionCode > 0 && senderType == S_TYPE_WRITE_APP_VERSION + 1) {
            HdBleMgr.getsInstance().setNeedCheckSum(true);
        }
        replyVersion(versionCode);
    }

    private boolean isHeaderValid(byte[] data) {
        return data != null && data.length > 0 && (data[0] & 0xff) == IHdBleOrderConst.RESPONSE_HEAD_1;
    }

    /**
     * Frame layout: byte 0 is the end mark, byte 1 the index, byte 2 the payload length, and the
     * payload starts at index 3. The frame must hold at least one byte past the payload (length −
     * 4 ≥ payloadLen), and three zero header bytes end the list. Example: a 20-byte frame with
     * index 0 and length 16 is accepted, its 16 bytes are appended, and index 1 is expected next.
     * A later index 3 or a short frame triggers resetWifiBuffer, as do frames of 4 bytes or fewer.
     */
    private void handleWifiPacket(byte[] readValue) {
        if (readValue == null || readValue.length <= 4) {
            resetWifiBuffer();
            return;
        }
        int endMark = readValue[0];
        int packetIndex = readValue[1] & 0xff;
        int packetLen = readValue[2] & 0xff;
        BTLog.d("BluetoothDevice", "第" + packetIndex + "个包 长度为" + packetLen);
        if (endMark == 0x0 && packetIndex == 0x0 && packetLen == 0x0) {
            BTLog.d("BluetoothDevice", "wifi 列表读取完毕");
            replyWifiList(parseWifiList());
            lastPacketIndex = -1;
            wifiDataBytes.clear();
        } else {
            // The first packet is accepted whatever its index; after that only the expected next
            // index is.
            if (lastPacketIndex == -1 || lastPacketIndex == packetIndex) {
                if (readValue.length - 4 >= packetLen) {
                    lastPacketIndex = packetIndex + 1;
                    byte[] packetBytes = Arrays.copyOfRange(readValue, 3, 3 + packetLen);
                    for (byte b : packetBytes) {
                        wifiDataBytes.add(b);
                    }
                    scheduleReadDefault();
                    return;
                }
            }
            resetWifiBuffer();
        }
    }

    /**
     * Discards the gathered bytes and, once, replaces the whole command list with a single re-get
     * command; the second call replies S_BLE_ERROR_MAX_REGET_WIFI. This rewrite goes through
     * scheduleWrite, not sendRequest, so cmdRetryCount keeps counting.
     */
    private void resetWifiBuffer() {
        lastPacketIndex = -1;
        wifiDataBytes.clear();
        if (cmdRetryCount < 1) {
            if (request != null) {
                List<HdBleCmdItem> cmdItems = new ArrayList<>();
                cmdItems.add(new HdBleCmdItem(IHdBleOrderConst.S_WRITE_TYPE_WIFI_LIST, IHdBleOrderConst.S_WRITE_SUB_RE_GET_WIFI_LIST, null));
                request.cmdList = cmdItems;
                senderType = S_TYPE_WRITE_WIFI_LIST;
                scheduleWrite();
            }
            cmdRetryCount++;
        } else {
            cmdRetryCount = 0;
            replyError(IHDConst.S_BLE_ERROR_MAX_REGET_WIFI);
        }
    }

    /**
     * Entries are fixed 33-byte records: a signed RSSI byte followed by up to 32 SSID bytes, and a
     * total not divisible by 33 gives an empty list. Copying a record stops at its first zero byte
     * and leaves the rest zero. The SSID is decoded as UTF-8 up to the first zero after the RSSI;
     * if no zero is found, or the result is empty, all 32 bytes are decoded.
     */
    private List<BaseItem> parseWifiList() {
        List<BaseItem> wifiList = new ArrayList<>();
        if (wifiDataBytes.size() % 33 == 0) {
            for (int i = 0; i < wifiDataBytes.size() / 33; i++) {
                byte[] wifiByte = new byte[33];
                for (int j = 0; j < 33; j++) {
                    Byte b = wifiDataBytes.get(i * 33 + j);
                    if (b != null) {
                        if (b == 0) {
                            break;
                        }
                        wifiByte[j] = b;
                    }
                }
                try {
                    byte rssi = wifiByte[0];
                    String ssid = "";
                    for (int j = 1; j < 33; j++) {
                        if (wifiByte[j] == 0x0) {
                            ssid = new String(wifiByte, 1, j - 1, StandardCharsets.UTF_8);
                            break;
                        }
                    }
                    if (TextUtils.isEmpty(ssid)) {
                        ssid = new String(wifiByte, 1, 32, StandardCharsets.UTF_8);
                    }
                    HdWifiItem item = new HdWifiItem(0);
                    BTLog.d("BluetoothDevice", "ssid = " + ssid + " rssi = " + rssi);
                    item.setRssi(rssi);
                    item.setSsid(ssid);
                    wifiList.add(item);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return wifiList;
    }

    /**
     * The first byte is the status code. Progress statuses, and "connected" when the request waits
     * for something else, go through handleStatusRepeat, which keeps polling. "Connected" with a
     * matching readStatusCode ends with RC_OK, and the auth status carries a device id. Codes 128
     * and above come back with the raw data; other codes get no reply and no further read.
     */
    private void handleStatusRead(byte[] data) {
        BTLog.d("BluetoothDevice", "统计==> 读命令 回调" + HexUtil.formatHexString(data));
        if (data == null || data.length < 2) { //最短两个字节
            replyError(IHDConst.S_BLE_ERROR_STATUS_PARSE_FAIL);
            return;
        }
        int statusCode = data[0] & 0xff;
        logReadState(statusCode);
        switch (statusCode) {
            case IHdBleOrderConst.S_READ_STATUS_WIFI_DEFAULT:
            case IHdBleOrderConst.S_READ_STATUS_WIFI_INIT:
            case IHdBleOrderConst.S_READ_STATUS_WIFI_CONNECTING:
            case IHdBleOrderConst.S_READ_STATUS_AUTH_ING:
                handleStatusRepeat(statusCode);
                break;
            case IHdBleOrderConst.S_READ_STATUS_WIFI_CONNECTED: {
                if (request.readStatusCode == IHdBleOrderConst.S_READ_STATUS_WIFI_CONNECTED) {
                    replyRc(IHDConst.RC_OK);
                } else {
                    handleStatusRepeat(statusCode);
                }
            }
            break;
            case IHdBleOrderConst.S_READ_STATUS_AUTH: {
                String deviceId = parseDeviceId(data);
                if (!TextUtils.isEmpty(deviceId)) {
                    replyDeviceId(deviceId);
                } else {
                    replyError(IHDConst.S_BLE_ERROR_DEVICE_PARSE_FAIL);
                }
                logConnectResult(deviceId);
                break;
            }
            default:
                if (statusCode >= 128) { //错误码
                    replyReadValue(statusCode, data);
                }
                break;
        }
    }

    /**
     * The device id is bytes 1–12 (twelve bytes) as hex. A frame shorter than 13 bytes or an
     * all-zero id gives null, which handleStatusRead reports as a device parse error.
     */
    private String parseDeviceId(byte[] data) {
        if (data != null && data.length >= 13) {
            byte[] deviceIdBytes = Arrays.copyOfRange(data, 1, 13);
            //判断 deviceId 是否有值
            boolean hasValue = false;
            for (int i = 0; i < deviceIdBytes.length; i++) {
                if (deviceIdBytes[i] != 0x00) {
                    hasValue = true;
                    break;
                }
            }
            if (hasValue) {
                return HexUtil.formatHexString(deviceIdBytes);
            }
        }
        return null;
    }

    /**
     * A change of status restarts the count. The same status seen again increments it, and
     * reaching S_MAX_READ_STATUS_TIME ends polling with a timeout error. Polls are spaced by
     * S_READ_STATUS_INTERVAL, so the timeout runs about that interval times the maximum, counted
     * from the last status change.
     */
    private void handleStatusRepeat(int statusCode) {
        if (lastStatus == statusCode) {
            statusRepeatCount++;
            if (statusRepeatCount < IHdBleOrderConst.S_MAX_READ_STATUS_TIME) {
                scheduleReadSecond();
            } else {
                statusRepeatCount = 0;
                lastStatus = 0;
                replyError(IHDConst.S_BLE_ERROR_READ_STATUS_TIMEOUT);
            }
        } else {
            statusRepeatCount = 0;
            lastStatus = statusCode;
            scheduleReadSecond();
        }
    }

    /**
     * Byte 3 gives a length N. The device id is bytes 4–15, and the bind status is the byte at
     * index 3 + N, read only when the frame holds at least 4 + N bytes and at least 16. Example: N
     * = 13 needs 17 bytes and reads the status from index 16. Frames longer than 4 bytes that fail
     * these checks still reply, with an empty id and status −1.
     */
    private void handleBindRead(byte[] data) {
        if (!isHeaderValid(data) || !verifyChecksum(4, data)) {
            retryInfoRead();
            return;
        }
        int bindStatus = -1;
        String deviceId = "";
        if (data.length > 4) {
            byte checkType = data[3];
            if (data.length >= (4 + (checkType & 0xFF)) && data.length >= 16) {
                byte[] deviceIdBytes = Arrays.copyOfRange(data, 4, 16);
                boolean hasDeviceId = false;
                for (int i = 0; i < deviceIdBytes.length; i++) {
                    if (deviceIdBytes[i] != 0x0) {
                        hasDeviceId = true;
                        break;
                    }
                }
                if (hasDeviceId) {
                    deviceId = HexUtil.formatHexString(deviceIdBytes);
                }
                byte readBytes = data[4 + (checkType & 0xFF) - 1];
                bindStatus = readBytes & 0xFF;
            }
            replyBindStatus(deviceId, bindStatus);
        } else {
            replyError(IHDConst.S_BLE_ERROR_STATUS_PARSE_FAIL);
        }
    }

    /**
     * Allows three re-reads (infoRetryCount 1–3); the fourth bad reply gives
     * S_BLE_ERROR_BLE_REREAD_FAILED.
     */
    private void retryInfoRead() {
        if (infoRetryCount > 2) {
            infoRetryCount = 0;
            replyError(IHDConst.S_BLE_ERROR_BLE_REREAD_FAILED);
        } else {
            infoRetryCount++;
            scheduleReadDefault();
        }
    }

    /**
     * Release is posted as message 2 so it runs on the sender thread after any writes or reads
     * already queued ahead of it. Once the looper quits, messages sent later are not handled.
     */
    public void releaseSender() {
        if (handler != null) {
            handler.removeMessages(2);
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * Quitting the looper drops its pending messages, and the handler's queue is cleared as well.
     */
    private void releaseThread() {
        if (handlerThread != null) {
            handlerThread.quit();
            handlerThread = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }


    public interface HdBleSenderCallback {
        void onBleSenderCallBack(HDResponse response);
    }

    /**
     * Logged payloads are hex strings passed through PwdMaker.encodePhone; null input gives null.
     */
    private String encodeData(byte[] subArray) {
        String encodeVal = null;
        if (subArray != null) {
            encodeVal = HexUtil.formatHexString(subArray);
            encodeVal = PwdMaker.encodePhone(encodeVal);
        }
        return encodeVal;
    }

    private HashMap<String, String> getExtInfo() {
        return HdBleMgr.getsInstance().getBleExtInfo();
    }

    private void logAnalytics(String event, HashMap<String, String> extMap) {
        AliAnalytics.logAiV3("Ai_Ble_Connect_Mgr", event, null, extMap);
    }

    /**
     * Wi-Fi config pages also get mode 0; without a pageNameId nothing is logged.
     */
    private void logReadState(int statusCode) {
        if (request != null && !TextUtils.isEmpty(request.pageNameId)) {
            String pageNameId = request.pageNameId;
            HashMap<String, String> extInfo = getExtInfo();
            if (pageNameId.startsWith("Ai_Wifi_Config")) {
                extInfo.put("mode", "0");
            }
            extInfo.put("statusCode", "0x" + Integer.toHexString(statusCode));
            AliAnalytics.logAiV3(pageNameId, "Read_Connect_State_Result", null, extInfo);
        }
    }

    private void logStartConnect() {
        if (request != null && !TextUtils.isEmpty(request.pageNameId)) {
            String pageNameId = request.pageNameId;
            HashMap<String, String> extInfo = getExtInfo();
            if (pageNameId.startsWith("Ai_Wifi_Config")) {
                extInfo.put("mode", "0");
            }
            AliAnalytics.logAiV3(pageNameId, "Start_Connect_Net", null, extInfo);
        }
    }

    /**
     * connectTime is measured from the lastSendTime that sendRequest sets for the status command.
     */
    private void logConnectResult(String deviceId) {
        if (request != null && !TextUtils.isEmpty(request.pageNameId)) {
            String pageNameId = request.pageNameId;
            HashMap<String, String> extInfo = getExtInfo();
            extInfo.put("device_id", deviceId);
            extInfo.put("connectTime", String.valueOf(System.currentTimeMillis() - lastSendTime));
            AliAnalytics.logAiV3(pageNameId, "Start_Connect_Net", null, extInfo);
        }
    }

    /**
     * Adds the needCheck flag, 1 when checksum mode is on and 0 otherwise.
     */
    private HashMap<String, String> buildExtInfo() {
        HashMap<String, String> extInfo = getExtInfo();
        extInfo.put("needCheck", HdBleMgr.getsInstance().needCheckSum ? "1" : "0");
        return extInfo;
    }

    private void logWriteData(int writeCount, String writeData) {
        HashMap<String, String> extInfo = buildExtInfo();
        extInfo.put("writeCount", String.valueOf(writeCount));
        extInfo.put("writeData", writeData);
        logAnalytics("Ble_Start_Write", extInfo);
    }

    private void logWriteResult(boolean isSuccess, int writeCount) {
        HashMap<String, String> extInfo = buildExtInfo();
        extInfo.put("writeCount", String.valueOf(writeCount));
        extInfo.put("isSuccess", isSuccess ? "1" : "0");
        logAnalytics("Ble_Write_Result", extInfo);
    }

    private void logReadResult(int readCount, boolean isSuccess, String readData) {
        HashMap<String, String> extInfo = getExtInfo();
        extInfo.put("readData", readData);
        extInfo.put("readCount", String.valueOf(this.readCount - 1));
        extInfo.put("isSuccess", isSuccess ? "1" : "0");
        logAnalytics("Ble_Read_Result", extInfo);
    }


    /**
     * Message codes are 0 for write, 1 for read and 2 for release, all handled one at a time on
     * handlerThread's looper.
     */
    class SenderHandler extends Handler {

        SenderHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    performWrite();
                    break;
                case 1:
                    performRead();
                    break;
                case 2:
                    releaseThread();
                    break;
            }
        }
    }
}
