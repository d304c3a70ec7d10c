/*
 * Runs one GATT link to a device and sends command requests over it one at a time. connect checks
 * the adapter, waits one second and opens GATT. The callback then asks for an MTU, discovers
 * services after a short delay and, once BleUtils yields the characteristic, builds an HdBleSender
 * and posts message 3 to the main handler. Requests pass through processSendRequest: at most one
 * is active and the rest wait in arrival order, and each sender result posts message 2 and starts
 * the next. A 10-second timeout task and the callback's state value are shared by all these paths,
 * and setMainHandler must be called before connect.
 */
package com.dw.btime.hd.connect.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.DWUtils;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.hd.connect.ble.callback.OnHdBleGattCallback;
import com.dw.btime.hd.connect.config.HDResponse;
import com.dw.btime.hd.connect.config.HdBleRequest;
import com.dw.btime.hd.utils.BleUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class HdBleMgr implements HdBleSender.HdBleSenderCallback {

    /**
     * Application context saved by connectDevice and reused by reconnect.
     */
    private Context context;
    private static HdBleMgr instance;
    /**
     * Last device passed to connectDevice; reconnect connects to it again.
     */
    private BluetoothDevice device;
    /**
     * Result of the latest connectGatt; disconnect acts on it and each new sender is bound to it.
     */
    private BluetoothGatt gatt;
    /**
     * Null until service discovery finds it; createSender binds whatever value it holds.
     */
    private BluetoothGattCharacteristic characteristic;
    /**
     * Receives message 2 (sender result), 3 (ready) and 4 (failure), and also runs the timeout and
     * the delayed discovery. It is used without a null check, so it must be set before connect.
     */
    private Handler handler;
    private HdBleSender sender;
    /**
     * Holds at most one request, the one being sent; null or empty means idle.
     */
    private List<HdBleRequest> activeRequests;
    /**
     * Requests waiting in arrival order for the active slot to free up.
     */
    private List<HdBleRequest> queuedRequests;
    public boolean needCheckSum;
    // 建立连接的类型
    private int connectType;
    /**
     * Stays -1 until setHdVersionCode is called; getBleExtInfo reports it only when it is
     * positive.
     */
    private int hdVersionCode = -1;

    public static HdBleMgr getsInstance() {
        if (instance == null) {
            instance = new HdBleMgr();
        }
        return instance;
    }

    public void setMainHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Connected means the callback's state equals 1; the setters below write other values to the
     * same state.
     */
    public boolean isConnected() {
        return getState() == 1;
    }

    public void connect(final Context context, String address) {
        // An empty address returns quietly, with no failure message.
        if (TextUtils.isEmpty(address)) {
            return;
        }
        boolean mEnabled = BtBluetoothClient.getInstance().isBluetoothEnable();
        boolean mSupportBluetooth = BtBluetoothClient.getInstance().isSupportBluetooth();
        // Bluetooth that is switched off or missing is reported as message 4, the same as a failed
        // connection.
        if (!mEnabled || !mSupportBluetooth) {
            handler.sendEmptyMessage(4);
            return;
        }
        final BluetoothDevice device = BtBluetoothClient.getInstance().getBluetoothDevice(address);
        // The attempt starts one second later on the application-wide handler; any throwable from
        // connectDevice is only printed.
        LifeApplication.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    connectDevice(context, device);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }, 1000);
    }

    private void connectDevice(final Context context, BluetoothDevice device) throws Throwable {
        if (device == null) {
            return;
        }
        // Before connecting, drops the bond with this address and with any bonded device whose
        // name starts with the fixed prefix.
        removePairDevice(device.getAddress());
        this.device = device;
        this.context = context.getApplicationContext();
        // Removes a timeout left from an earlier attempt, so it cannot fail this one.
        cancelTimeout();
            /* autoConnect为false，表示尽快连接设备，对蓝牙要求是很高的，设备超出蓝牙连接范围，很难连接,
               而autoConnect为true，一直连接设备，连接成功以后，设备超出蓝牙连接范围也会保持有效连接 */
        logAiEvent("Start_Connect_Ai", getBleExtInfo());
        // API 23 and above connect directly over the LE transport.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            gatt = device.connectGatt(this.context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21–22, connectType alternates on each attempt. Starting from 0
            // (TRANSPORT_AUTO), the first call sets 2 (TRANSPORT_LE) and calls the four-argument
            // connectGatt through reflection. The next call sets 0 again, skips reflection and
            // uses the three-argument connectGatt.
            if (connectType == BluetoothDevice.TRANSPORT_LE) {
                connectType = BluetoothDevice.TRANSPORT_AUTO;
            } else {
                connectType = BluetoothDevice.TRANSPORT_LE;
            }
            BluetoothGatt connectGatt = null;
            try {
                if (connectType == BluetoothDevice.TRANSPORT_LE) {
                    final Class<? extends BluetoothDevice> objClass = device.getClass();
                    //get method connectGatt (Context, boolean, BluetoothGattCallback, int)
                    final Method connectGattMethod = objClass.getDeclaredMethod("connectGatt",
                            Context.class, boolean.class, BluetoothGattCallback.class, int.class);
                    //call method
                    connectGatt = (BluetoothGatt) connectGattMethod.invoke(device, this.context, false,
                            gattCallback, connectType);
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (Exception e) {

            }
            // The plain connectGatt is used whenever reflection was skipped, failed or returned
            // null.
            this.gatt = connectGatt != null ? connectGatt : device.connectGatt(this.context, false, gattCallback);
        } else {
            this.gatt = device.connectGatt(this.context, false, gattCallback);
        }
        // A timeout is armed after every attempt. It is removed on service discovery, on failure,
        // on reconnect and by the next connectDevice; if it fires, onConnectTimeout tears the link
        // down.
        handler.postDelayed(connectTimeoutTask, 10000);
        // onConnectStart runs only when connectGatt returned a GATT object.
        if (this.gatt != null) {
            gattCallback.onConnectStart();
        }
    }

    /**
     * Tries again after one second with the saved context and device; if no device was ever saved,
     * connectDevice returns at its null check.
     */
    private void reconnect() {
        LifeApplication.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    connectDevice(context, device);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }, 1000);
    }

    /**
     * Calls the GATT's refresh method through reflection before disconnecting and closing.
     */
    public void disconnect() {
        if (gatt != null) {
            BTLog.d("BluetoothDevice", "close Ble");
            refreshGatt(gatt);
            gatt.disconnect();
            gatt.close();
        }
    }

    /**
     * Any error while reading the bonded set or removing a bond is ignored. Matching by name
     * prefix can unbond bonded devices other than the target.
     */
    public void removePairDevice(String address) {
        try {
            BluetoothAdapter mBluetoothAdapter = BtBluetoothClient.getInstance().getAdapter();
            if (mBluetoothAdapter != null) {
                Set<BluetoothDevice> devices = mBluetoothAdapter.getBondedDevices();
                if (devices != null) {
                    for (BluetoothDevice device : devices) {
                        if (device != null) {
                            String defaultAddress = device.getAddress();
                            String defaultName = device.getName();
                            BTLog.d("BluetoothDevice", "device-name = " + defaultAddress);
                            if ((!TextUtils.isEmpty(defaultAddress) && defaultAddress.equals(address)) ||
                                    (!TextUtils.isEmpty(defaultName) && defaultName.startsWith("亲宝小伴"))) {
                                removeBond(device);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Calls BluetoothDevice's removeBond through reflection; any failure is ignored.
     */
    private void removeBond(BluetoothDevice device) {
        try {
            Method m = device.getClass().getMethod("removeBond", (Class[]) null);
            m.invoke(device, (Object[]) null);
        } catch (Exception e) {
        }
    }

    /**
     * Returns the result of refresh; false when gatt is null or the reflective call fails.
     */
    private boolean refreshGatt(BluetoothGatt gatt) {
        if (gatt != null) {
            try {
                Method localMethod = gatt.getClass().getMethod("refresh");
                if (localMethod != null) {
                    boolean result = (Boolean) localMethod.invoke(gatt);
                    BTLog.d("BluetoothDevice", "refresh-bluetooth" + result);
                    return result;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Sends the timeout to the callback's onConnectTimeout, which runs the teardown below.
     */
    private Runnable connectTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (gattCallback != null) {
                gattCallback.onConnectTimeout();
            }
        }
    };

    public void cancelTimeout() {
        if (handler != null) {
            handler.removeCallbacks(connectTimeoutTask);
        }
    }

    /**
     * Drives the connection sequence and holds the state value read by getState.
     */
    private OnHdBleGattCallback gattCallback = new OnHdBleGattCallback() {
        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
            // Service discovery starts only after the MTU request reports GATT_SUCCESS.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                BTLog.d("BluetoothDevice", "mtu size = " + mtu);
                discoverServicesDelayed(gatt);
            }
        }

        @Override
        public void onReconnectCallback(BluetoothGatt gatt, int state) {
            super.onReconnectCallback(gatt, state);
            cancelTimeout();
            clearConnectionState();
            disconnect();
            HdBleMgr.this.reconnect();
        }

        @Override
        public void onConnectSuccess(final BluetoothGatt gatt, int state) {
            super.onConnectSuccess(gatt, state);
            try {
                // API 21 and above request a 300-byte MTU, and onMtuChanged then continues to
                // discovery; older versions go straight to discovery.
                if (DWUtils.getSDKVersion() >= 21) {
                    gatt.requestMtu(300);
                } else {
                    discoverServicesDelayed(gatt);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            logAiEvent("Ble_Connect_Success", null);
        }

        @Override
        public void onConnectFailure(BluetoothGatt gatt, int state) {
            super.onConnectFailure(gatt, state);
            cancelTimeout();
            clearConnectionState();
            notifyConnectFailed();
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            // Without the characteristic this returns and leaves the timeout armed, so the attempt
            // ends in onConnectTimeout.
            characteristic = BleUtils.onServicesDiscovered(gatt);
            if (characteristic == null) {
                return;
            }
            cancelTimeout();
            // The characteristic must already be set here, because createSender binds it to the
            // new sender.
            initRequestQueues();
            onServicesReady();
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            // Results reach the sender only while one exists, which is from service discovery
            // until teardown.
            if (characteristic == null || sender == null) {
                return;
            }
            byte[] msg = characteristic.getValue();
            sender.onReadCallback(msg);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            if (characteristic == null || sender == null) {
                return;
            }
            byte[] msg = characteristic.getValue();
            sender.onWriteCallback(msg);
        }

        @Override
        public void onConnectTimeout() {
            super.onConnectTimeout();
            disconnect();
            setCloseBluetoothConnectState();
            clearConnectionState();
            notifyConnectFailed();
        }
    };

    /**
     * Releases any previous sender and binds the new one to the current gatt and characteristic,
     * so it belongs after discovery.
     */
    private void createSender() {
        if (sender != null) {
            sender.releaseSender();
        }
        sender = new HdBleSender();
        sender.setSenderCallback(this);
        sender.setGatt(gatt);
        sender.setGattCharacteristic(characteristic);
    }

    private void releaseSender() {
        if (sender != null) {
            sender.releaseSender();
            sender = null;
        }
    }

    /**
     * Waits 200 ms on the main handler before calling discoverServices.
     */
    private void discoverServicesDelayed(final BluetoothGatt gatt) {
        if (gatt == null) {
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                gatt.discoverServices();
            }
        }, 200);
    }

    /**
     * Fresh lists discard any requests added before this connection became ready.
     */
    private void initRequestQueues() {
        createSender();
        activeRequests = new ArrayList<>();
        queuedRequests = new ArrayList<>();
    }

    /**
     * Drops the sender and empties both request lists; the GATT link itself is not touched.
     */
    private void clearConnectionState() {
        releaseSender();
        clearActiveRequests();
        clearQueuedRequests();
    }

    /**
     * Writes state 5 to the callback; isConnected is true only for state 1.
     */
    public void setCloseBluetoothConnectState() {
        if (gattCallback != null) {
            gattCallback.setState(5);
        }
    }

    public void setCompleteBluetoothConnectState() {
        if (gattCallback != null) {
            gattCallback.setState(4);
        }
    }

    public void resetBluetoothConnectState() {
        if (gattCallback != null) {
            gattCallback.setState(0);
        }
    }

    public int getState() {
        if (gattCallback != null) {
            return gattCallback.getState();
        }
        return 0;
    }

    /**
     * Clears the checksum flag each time services become ready, then posts message 3.
     */
    private void onServicesReady() {
        setNeedCheckSum(false);
        handler.sendEmptyMessage(3);
    }

    private void notifyConnectFailed() {
        handler.sendEmptyMessage(4);
    }

    /**
     * The order matters: post the result as message 2, free the active slot, move the head of the
     * queue into it, then send it. For example, with A active and B and C queued, A's result is
     * posted, B is sent, and C waits.
     */
    @Override
    public void onBleSenderCallBack(HDResponse result) {
        Message msg = Message.obtain();
        msg.what = 2;
        msg.obj = result;
        handler.sendMessage(msg);
        completeActiveRequest();
        promoteQueuedRequest();
        sendNextRequest();
    }

    /**
     * 取消HdBleRequest队列数据
     */
    public void cancelSenderRequest(String pageNameId) {
        if (TextUtils.isEmpty(pageNameId)) {
            return;
        }
        // 取消队列
        cancelQueuedRequest(pageNameId);
        // 取消执行的请求
        cancelRequestIfActive(pageNameId);
    }

    /**
     * Checks only the active slot. A match sets the sender's isCancel flag and leaves the request
     * in the slot.
     */
    private void cancelRequestIfActive(String pageNameId) {
        if (TextUtils.isEmpty(pageNameId)) {
            return;
        }
        if (activeRequests != null && !activeRequests.isEmpty()) {
            HdBleRequest activeRequest = activeRequests.get(0);
            if (activeRequest != null && pageNameId.equals(activeRequest.pageNameId)) {
                if (sender != null) {
                    sender.isCancel = true;
                }
            }
        }
    }

    public void setNeedCheckSum(boolean need) {
        needCheckSum = need;
    }

    public void setHdVersionCode(int hdVersionCode) {
        this.hdVersionCode = hdVersionCode;
    }

    public int getHdVersionCode() {
        return hdVersionCode;
    }

    private void enqueueRequest(HdBleRequest request) {
        // Created on demand, since a request can arrive before initRequestQueues has run.
        if (queuedRequests == null) {
            queuedRequests = new ArrayList<>();
        }
        queuedRequests.add(request);
    }

    private void clearQueuedRequests() {
        if (queuedRequests != null && !queuedRequests.isEmpty()) {
            queuedRequests.clear();
        }
    }

    /**
     * Rebuilds the queue without this page's requests; null entries are dropped as well.
     */
    private void cancelQueuedRequest(String pageNameId) {
        if (TextUtils.isEmpty(pageNameId)) {
            return;
        }
        if (queuedRequests == null || queuedRequests.isEmpty()) {
            return;
        }
        List<HdBleRequest> newRequests = new ArrayList<>();
        for (HdBleRequest request : queuedRequests) {
            if (request != null && !pageNameId.equals(request.pageNameId)) {
                newRequests.add(request);
            }
        }
        queuedRequests = newRequests;
    }

    /**
     * Ignores the request when the slot is taken; processSendRequest checks isIdle first.
     */
    private void addActiveRequest(HdBleRequest request) {
        if (request == null) {
            return;
        }
        if (activeRequests != null && !activeRequests.isEmpty()) {
            return;
        }
        if (activeRequests == null) {
            activeRequests = new ArrayList<>();
        }
        activeRequests.add(request);
    }

    /**
     * Moves the head of the queue into an empty active slot; does nothing when the slot is busy or
     * the queue is empty.
     */
    private void promoteQueuedRequest() {
        if (activeRequests != null && !activeRequests.isEmpty()) {
            return;
        }
        if (queuedRequests == null || queuedRequests.isEmpty()) {
            return;
        }
        if (activeRequests == null) {
            activeRequests = new ArrayList<>();
        }
        HdBleRequest activeRequest = queuedRequests.get(0);
        activeRequests.add(activeRequest);
        queuedRequests.remove(0);
    }

    private void completeActiveRequest() {
        if (activeRequests != null && !activeRequests.isEmpty()) {
            activeRequests.clear();
        }
    }

    private void clearActiveRequests() {
        if (activeRequests != null && !activeRequests.isEmpty()) {
            activeRequests.clear();
        }
    }

    /**
     * bleState is "5" when Bluetooth is both enabled and supported, otherwise "6"; aiVersionCode
     * is added only when positive.
     */
    public HashMap<String, String> getBleExtInfo() {
        HashMap<String, String> checkBleMap = new HashMap<>();
        if (hdVersionCode > 0) {
            checkBleMap.put("aiVersionCode", String.valueOf(hdVersionCode));
        }
        BtBluetoothClient client = BtBluetoothClient.getInstance();
        if (client != null && client.isBluetoothEnable() && client.isSupportBluetooth()) {
            checkBleMap.put("bleState", "5");
        } else {
            checkBleMap.put("bleState", "6");
        }
        return checkBleMap;
    }

    /**
     * Logs a Ble_Fail event that carries the given code as errorCode.
     */
    public void addConnectFailLog(int raw) {
        HashMap<String, String> checkBleMap = getBleExtInfo();
        checkBleMap.put("errorCode", String.valueOf(raw));
        logAiEvent("Ble_Fail", checkBleMap);
    }

    /**
     * Logs the same Ble_Fail event as addConnectFailLog.
     */
    public void addReadWriteFailLog(int raw) {
        HashMap<String, String> checkBleMap = getBleExtInfo();
        checkBleMap.put("errorCode", String.valueOf(raw));
        logAiEvent("Ble_Fail", checkBleMap);
    }

    /**
     * Every event from this manager is logged under the same group name through the analytics
     * helper.
     */
    private void logAiEvent(String item, HashMap<String, String> map) {
        AliAnalytics.logAiV3("Ai_Ble_Connect_Mgr", item, null, map);
    }

    /**
     * 添加请求
     *
     * @param request 当前请求
     */
    public void processSendRequest(HdBleRequest request) {
        if (request == null) {
            return;
        }
        // When idle, the request takes the slot and is sent at once; otherwise it waits in the
        // queue in arrival order.
        if (isIdle()) {
            addActiveRequest(request);
            sendNextRequest();
        } else {
            enqueueRequest(request);
        }
    }

    private boolean isIdle() {
        boolean isIdle = activeRequests == null || activeRequests.isEmpty();
        return isIdle;
    }

    /**
     * Sends the request in the active slot; does nothing when there is no sender, which is the
     * case before discovery and after teardown.
     */
    private void sendNextRequest() {
        if (sender == null) {
            return;
        }
        if (activeRequests == null || activeRequests.isEmpty()) {
            return;
        }
        HdBleRequest activeRequest = activeRequests.get(0);
        if (activeRequest != null) {
            sender.sendRequest(activeRequest);
        }
    }
}
