/*
 * Sends commands to the device over either BLE or Wi-Fi and passes replies back to registered
 * listeners. Each public command method builds an HdBleRequest holding one or more HdBleCmdItem
 * entries (group byte, sub-command byte, optional payload, optional status code). It stamps the
 * request with a fresh id and the caller's page id, and sendRequest hands it to HdBleMgr or
 * WifiCommunicationMgr according to the type constant. The id is returned so callers can match
 * replies. connect gives the main-thread handler to the chosen transport, and that handler fans
 * response and connect messages out to the listener lists held by this singleton.
 */
package com.dw.btime.hd.connect;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.data.ConfigProvider;
import com.dw.btime.hd.config.IHdBleOrderConst;
import com.dw.btime.hd.connect.ble.HdBleCmdItem;
import com.dw.btime.hd.connect.ble.HdBleMgr;
import com.dw.btime.hd.connect.config.HDResponse;
import com.dw.btime.hd.connect.config.HdBleRequest;
import com.dw.btime.hd.connect.wifi.communication.WifiCommunicationMgr;
import com.dw.btime.hd.connect.wifi.connect.WifiAutoConnectManager;
import com.dw.uc.mgr.UserDataMgr;

import java.util.ArrayList;
import java.util.List;

public class HdCommunicationMgr {
    /**
     * Static, so request ids stay unique across the process even though the class is already a
     * singleton.
     */
    private static final Object lock = new Object();
    public static final int COMMUNICATION_TYPE_BLE = 1;
    public static final int COMMUNICATION_TYPE_WIFI = 2;
    /**
     * handleMessage reacts only to these three what values and ignores every other value.
     */
    public static final int S_MSG_RESPONSE = 2;
    public static final int S_MSG_BLE_CONNECT_SUCCESS = 3;
    public static final int S_MSG_BLE_CONNECT_FAILED = 4;
    /**
     * Sent to the device as the decimal string bytes "60" by the two Wi-Fi binding flows, not as a
     * raw byte.
     */
    public static final int TIMEOUT_TIME = 60;

    /**
     * Starts at 0, so the first id handed out is 1; ids are never 0.
     */
    private static int requestCounter = 0;
    /**
     * Increments under the lock, so concurrent callers never get the same id; e.g. counter 41
     * returns 42. Returned ids run from 1 to 2147483633: when the counter is 2147483632 the next
     * call returns 2147483633 and resets the counter, so the call after that returns 1 again.
     */
    public int generateRequestID() {
        synchronized (lock) {
            int id = requestCounter + 1;
            requestCounter = id;
            // wrap the counter before it overflows; the current id is still returned
            if (id > 2147483632) {
                requestCounter = 0;
            }
            return id;
        }
    }

    /**
     * Created lazily by getsInstance; there is no other way to obtain an instance.
     */
    private static HdCommunicationMgr instance;
    public interface OnMessageListener{
        void onMessage(HDResponse message);
    }
    public interface OnConnectListener{
        void onConnectFailed();
        void onConnectSuccess();
    }
    /**
     * Null until the first register call, which is why every reader checks for null before
     * iterating.
     */
    private List<OnMessageListener>messageListeners;
    /**
     * Ordered by registration; the handler only ever notifies the last entry.
     */
    private List<OnConnectListener>connectListeners;
    private HdCommunicationMgr(){

    }
    /**
     * Builds the instance on the first call and returns that same object on later calls.
     */
    public static HdCommunicationMgr getsInstance(){
        if (instance == null) {
            instance = new HdCommunicationMgr();
        }
        return instance;
    }
    /**
     * Same as connect(type, address) with a null address, which is passed straight to
     * HdBleMgr.connect.
     */
    public void connect(int type){
        connect(type, null);
    }
    /**
     * Any type other than the two constants does nothing. The handler must be set before
     * connecting so connect results and replies reach this class.
     */
    public void connect(int type, String address){
        if (type == COMMUNICATION_TYPE_BLE){
            //BLE 重新连接
            HdBleMgr.getsInstance().setMainHandler(handler);
            // Drops any existing link and resets its state first, so each call starts a fresh BLE
            // connection rather than reusing an old one.
            HdBleMgr.getsInstance().disconnect();
            HdBleMgr.getsInstance().resetBluetoothConnectState();
            HdBleMgr.getsInstance().connect(LifeApplication.instance, address);
        }else if (type == COMMUNICATION_TYPE_WIFI){
            // The Wi-Fi path only initialises the communication manager with the handler; no
            // address is used.
            WifiCommunicationMgr.getInstance().init(handler);
        }
    }
    /**
     * Unknown types are ignored. For Wi-Fi, the auto-connect manager is disconnected before the
     * communication manager is destroyed.
     */
    public void disconnect(int type){
        if (type == COMMUNICATION_TYPE_BLE){
            HdBleMgr.getsInstance().disconnect();
        }else if (type == COMMUNICATION_TYPE_WIFI){
            WifiAutoConnectManager.getInstance().disconnect();
            WifiCommunicationMgr.getInstance().destroy();
        }
    }

    /**
     * Asks for the firmware version; the single command carries status code 0x01, and the returned
     * id identifies the reply.
     */
    public int getVersionCode(int type, String pageNameId){
        BTLog.d("BluetoothDevice", "获取固件版本号");
        HdBleRequest request = createRequest(pageNameId,
                IHdBleOrderConst.S_WRITE_TYPE_OTHER, IHdBleOrderConst.S_WRITE_SUB_GET_FIRMWARE_VERSION, null, 0x01);
        sendRequest(type, request);
        return request.requestId;
    }

    /**
     * Single command with status code 0x02; the device's Wi-Fi list comes back through the message
     * listeners.
     */
    public int getWifiList(int type, String pageNameId){
        BTLog.d("BluetoothDevice", "获取WIFI列表");
        HdBleRequest request = createRequest(pageNameId,
                IHdBleOrderConst.S_WRITE_TYPE_WIFI_LIST, IHdBleOrderConst.S_WRITE_SUB_GET_WIFI_LIST, null, 0x02);
        sendRequest(type, request);
        return request.requestId;
    }

    /**
     * Uses the four-argument createRequest, so the command carries status code 0x00.
     */
    public int setWifiRestart(int type, String pageNameId){
        BTLog.d("BluetoothDevice", "设置设备Wi-Fi重启");
        HdBleRequest request = createRequest(pageNameId,
                IHdBleOrderConst.S_WRITE_TYPE_WIFI_LIST, IHdBleOrderConst.S_WRITE_SUB_WIFI_LIST_RESET, null);
        sendRequest(type, request);
        return request.requestId;
    }

    public int getDeviceErrorCode(int type, String pageNameId){
        BTLog.d("BluetoothDevice", "获取设备错误码");
        // Group 5, sub-command 1, no payload, default status code 0x00.
        HdBleRequest request = createRequest(pageNameId,
                (byte) 5, (byte) 1, null);
        sendRequest(type, request);
        return request.requestId;
    }

    /**
     * Payload is the launch version code as decimal text, e.g. version code 321 becomes the three
     * bytes "321". The command carries status code 0x09.
     */
    public int writeAppVersion(int type, String pageNameId){
        BTLog.d("BluetoothDevice", "写 app 版本号");
        // Turns off checksum use in HdBleMgr even when type is Wi-Fi, and nothing in this class
        // turns it back on, so later BLE traffic is affected too.
        HdBleMgr.getsInstance().setNeedCheckSum(false);
        HdBleRequest request = createRequest(pageNameId,
                IHdBleOrderConst.S_WRITE_TYPE_OTHER, IHdBleOrderConst.S_WRITE_SUB_APP_VERSION,
                String.valueOf(ConfigProvider.getInstance().getLaunchSp().getVersionCode()).getBytes(), 0x09);
        sendRequest(type, request);
        return request.requestId;
    }

    public int writeNetMode(int type, String pageNameId){
        BTLog.d("BluetoothDevice", "写配网模式");
        HdBleRequest request = createRequest(pageNameId, IHdBleOrderConst.S_WRITE_TYPE_MODE,
                IHdBleOrderConst.S_WRITE_SUB_MODE_NET, null);
        sendRequest(type, request);
        return request.requestId;
    }

    /**
     * Same group as writeNetMode but with the bind-mode sub-command; status code 0x00.
     */
    public int writeBindMode(int type, String pageNameId){
        BTLog.d("BluetoothDevice", "写绑定模式");
        HdBleRequest request = createRequest(pageNameId, IHdBleOrderConst.S_WRITE_TYPE_MODE,
                IHdBleOrderConst.S_WRITE_SUB_MODE_BIND, null);
        sendRequest(type, request);
        return request.requestId;
    }

    public int getBindStatus(int type, String pageNameId){
        BTLog.d("BluetoothDevice", "获取小伴绑定状态");
        // Single command with status code 0x04.
        HdBleRequest request = createRequest(pageNameId, IHdBleOrderConst.S_WRITE_TYPE_OTHER,
                IHdBleOrderConst.S_WRITE_SUB_GET_MAC_BIND_STATUS, null, 0x04);
        sendRequest(type, request);
        return request.requestId;
    }

    public int writePermission(int type, String pageNameId, byte[] md5Bytes){
        // Returns 0 without sending anything when the bytes are missing or shorter than two. Since
        // generated ids start at 1, callers can treat 0 as "not sent".
        if (md5Bytes == null || md5Bytes.length < 2) return 0;
        BTLog.d("BluetoothDevice", "绑定成功 写用户权限");
        // Sub-command 3 in the OTHER group, carrying the given bytes unchanged as payload.
        HdBleRequest request = createRequest(pageNameId, IHdBleOrderConst.S_WRITE_TYPE_OTHER,
                (byte) 3, md5Bytes);
        sendRequest(type, request);
        return request.requestId;
    }

    public int writeDisconnect(int type, String pageNameId){
        BTLog.d("BluetoothDevice", "写断开蓝牙连接");
        HdBleRequest request = createRequest(pageNameId, IHdBleOrderConst.S_WRITE_TYPE_OTHER,
                IHdBleOrderConst.S_WRITE_SUB_DISCONNECT, null);
        sendRequest(type, request);
        return request.requestId;
    }

    public int writeNetwork(int type, String pageNameId){
        BTLog.d("BluetoothDevice", "写联网");
        // Payload is exactly one byte, the network-config constant.
        HdBleRequest request = createRequest(pageNameId, IHdBleOrderConst.S_WRITE_TYPE_OTHER,
                IHdBleOrderConst.S_WRITE_SUB_NETWORK_PRESET, new byte[]{IHdBleOrderConst.S_WRITE_NETWORK_CONFIG_VALUE});
        sendRequest(type, request);
        return request.requestId;
    }

    /**
     * Sends four commands in one request, in this order: user id, SSID, password, then the start
     * command (status 0x03). The request-level readStatusCode is 0x05. String.valueOf turns a null
     * ssid or password into the text "null" rather than failing.
     */
    public int bindHd(int type, String pageNameId, String ssid, String password){
        BTLog.d("BluetoothDevice", "开始绑定小伴");
        HdBleRequest request = new HdBleRequest();
        List<HdBleCmdItem> cmdList = new ArrayList<HdBleCmdItem>();
        // The uid is sent as decimal text, e.g. 1007 becomes the bytes "1007".
        long uid = UserDataMgr.getInstance().getUID();
        HdBleCmdItem item1 = new HdBleCmdItem(IHdBleOrderConst.S_WRITE_TYPE_OTHER,
                IHdBleOrderConst.S_WRITE_SUB_UID, String.valueOf(uid).getBytes());
        HdBleCmdItem item2 = new HdBleCmdItem(IHdBleOrderConst.S_WRITE_TYPE_CONFIG,
                IHdBleOrderConst.S_WRITE_SUB_CONFIG_SSID, String.valueOf(ssid).getBytes());
        HdBleCmdItem item3 = new HdBleCmdItem(IHdBleOrderConst.S_WRITE_TYPE_CONFIG,
                IHdBleOrderConst.S_WRITE_SUB_CONFIG_PASSWORD, String.valueOf(password).getBytes());
        HdBleCmdItem item4 = new HdBleCmdItem(IHdBleOrderConst.S_WRITE_TYPE_CONFIG,
                IHdBleOrderConst.S_WRITE_SUB_CONFIG_START, null, 0x03);
        cmdList.add(item1);
        cmdList.add(item2);
        cmdList.add(item3);
        cmdList.add(item4);
        request.cmdList = cmdList;
        request.requestId = generateRequestID();
        request.pageNameId = pageNameId;
        request.readStatusCode = 0x05;
        sendRequest(type, request);
        return request.requestId;
    }

    /**
     * Returns 0 without sending when the token is null or empty. Otherwise it sends seven commands
     * in order: timeout, SSID, password, uid, token expiry (sub 8, decimal text), token (sub 10)
     * and start (status 0x03). The request-level readStatusCode is 0x06.
     */
    public int bindWifiHd(int type, String ssid, String password, String oriToken, long tokenExpire, String pageNameId) {
        if (TextUtils.isEmpty(oriToken)) return 0;
        BTLog.d("BluetoothDevice", "开始绑定小伴");
        HdBleRequest request = new HdBleRequest();
        List<HdBleCmdItem> cmdList = new ArrayList<HdBleCmdItem>();
        long uid = UserDataMgr.getInstance().getUID();
        HdBleCmdItem item1 = new HdBleCmdItem(IHdBleOrderConst.S_WRITE_TYPE_OTHER,
                IHdBleOrderConst.S_WRITE_SUB_TIMEOUT_TIME, String.valueOf(TIMEOUT_TIME).getBytes());
        HdBleCmdItem item2 = new HdBleCmdItem(IHdBleOrderConst.S_WRITE_TYPE_CONFIG,
                IHdBleOrderConst.S_WRITE_SUB_CONFIG_SSID, String.valueOf(ssid).getBytes());
        HdBleCmdItem item3 = new HdBleCmdItem(IHdBleOrderConst.S_WRITE_TYPE_CONFIG,
                IHdBleOrderConst.S_WRITE_SUB_CONFIG_PASSWORD, String.valueOf(password).getBytes());
        HdBleCmdItem item4 = new HdBleCmdItem(IHdBleOrderConst.S_WRITE_TYPE_OTHER,
                IHdBleOrderConst.S_WRITE_SUB_UID, String.valueOf(uid).getBytes());
        HdBleCmdItem item5 = new HdBleCmdItem(IHdBleOrderConst.S_WRITE_TYPE_OTHER,
                (byte) 8, String.valueOf(tokenExpire).getBytes());
        HdBleCmdItem item6 = new HdBleCmdItem(IHdBleOrderConst.S_WRITE_TYPE_OTHER,
                (byte) 10, oriToken.getBytes());
        // The start command is added last in every multi-command flow, after all the values it
        // depends on.
        HdBleCmdItem item7 = new HdBleCmdItem(IHdBleOrderConst.S_WRITE_TYPE_CONFIG,
                IHdBleOrderConst.S_WRITE_SUB_CONFIG_START, null, 0x03);
        cmdList.add(item1);
        cmdList.add(item2);
        cmdList.add(item3);
        cmdList.add(item4);
        cmdList.add(item5);
        cmdList.add(item6);
        cmdList.add(item7);
        request.cmdList = cmdList;
        request.requestId = generateRequestID();
        request.pageNameId = pageNameId;
        request.readStatusCode = 0x06;
        sendRequest(type, request);
        return request.requestId;
    }

    /**
     * Like bindWifiHd but without the uid and expiry commands and without setting readStatusCode.
     * It does not check the token, so oriToken must be non-null or getBytes throws a
     * NullPointerException.
     */
    public int connectWifiNetWork(int type, String pageNameId, String ssid, String password, String oriToken) {
        BTLog.d("BluetoothDevice", "开始WIFI联网");
        HdBleRequest request = new HdBleRequest();
        List<HdBleCmdItem> cmdList = new ArrayList<HdBleCmdItem>();
        HdBleCmdItem item1 = new HdBleCmdItem(IHdBleOrderConst.S_WRITE_TYPE_OTHER,
                IHdBleOrderConst.S_WRITE_SUB_TIMEOUT_TIME, String.valueOf(TIMEOUT_TIME).getBytes());
        HdBleCmdItem item2 = new HdBleCmdItem(IHdBleOrderConst.S_WRITE_TYPE_CONFIG,
                IHdBleOrderConst.S_WRITE_SUB_CONFIG_SSID, String.valueOf(ssid).getBytes());
        HdBleCmdItem item3 = new HdBleCmdItem(IHdBleOrderConst.S_WRITE_TYPE_CONFIG,
                IHdBleOrderConst.S_WRITE_SUB_CONFIG_PASSWORD, String.valueOf(password).getBytes());
        HdBleCmdItem item4 = new HdBleCmdItem(IHdBleOrderConst.S_WRITE_TYPE_OTHER,
                (byte) 10, oriToken.getBytes());
        HdBleCmdItem item5 = new HdBleCmdItem(IHdBleOrderConst.S_WRITE_TYPE_CONFIG,
                IHdBleOrderConst.S_WRITE_SUB_CONFIG_START, null, 0x03);
        cmdList.add(item1);
        cmdList.add(item2);
        cmdList.add(item3);
        cmdList.add(item4);
        cmdList.add(item5);
        request.cmdList = cmdList;
        request.requestId = generateRequestID();
        request.pageNameId = pageNameId;
        sendRequest(type, request);
        return request.requestId;
    }

    /**
     * Sends only SSID, password and start. The caller chooses readStatusCode through the code
     * argument.
     */
    public int connectNetWork(int type, String pageNameId, String ssid, String password, int code){
        BTLog.d("BluetoothDevice", "开始联网");
        HdBleRequest request = new HdBleRequest();
        List<HdBleCmdItem> cmdList = new ArrayList<HdBleCmdItem>();
        HdBleCmdItem item1 = new HdBleCmdItem(IHdBleOrderConst.S_WRITE_TYPE_CONFIG,
                IHdBleOrderConst.S_WRITE_SUB_CONFIG_SSID, String.valueOf(ssid).getBytes());
        HdBleCmdItem item2 = new HdBleCmdItem(IHdBleOrderConst.S_WRITE_TYPE_CONFIG,
                IHdBleOrderConst.S_WRITE_SUB_CONFIG_PASSWORD, String.valueOf(password).getBytes());
        HdBleCmdItem item3 = new HdBleCmdItem(IHdBleOrderConst.S_WRITE_TYPE_CONFIG,
                IHdBleOrderConst.S_WRITE_SUB_CONFIG_START, null, 0x03);
        cmdList.add(item1);
        cmdList.add(item2);
        cmdList.add(item3);
        request.cmdList = cmdList;
        request.requestId = generateRequestID();
        request.pageNameId = pageNameId;
        request.readStatusCode = code;
        sendRequest(type, request);
        return request.requestId;
    }

    /**
     * Combines writeAppVersion (status 0x09) and getVersionCode (status 0x01) into one two-command
     * request, but unlike writeAppVersion it leaves the HdBleMgr checksum setting untouched.
     */
    public int reconnectWriteVersion(int type, String pageNameId){
        BTLog.d("BluetoothDevice", "蓝牙重连写版本命令");
        HdBleRequest request = new HdBleRequest();
        List<HdBleCmdItem> cmdList = new ArrayList<HdBleCmdItem>();
        int code = ConfigProvider.getInstance().getLaunchSp().getVersionCode();
        HdBleCmdItem item1 = new HdBleCmdItem(IHdBleOrderConst.S_WRITE_TYPE_OTHER,
                IHdBleOrderConst.S_WRITE_SUB_APP_VERSION, String.valueOf(code).getBytes(), 0x09);
        HdBleCmdItem item2 = new HdBleCmdItem(IHdBleOrderConst.S_WRITE_TYPE_OTHER,
                IHdBleOrderConst.S_WRITE_SUB_GET_FIRMWARE_VERSION, null, 0x01);
        cmdList.add(item1);
        cmdList.add(item2);
        request.cmdList = cmdList;
        request.requestId = generateRequestID();
        request.pageNameId = pageNameId;
        sendRequest(type, request);
        return request.requestId;
    }

    /**
     * The type argument is not consulted; one list serves both transports. Duplicates are kept, so
     * a listener registered twice receives each reply twice.
     */
    public void registerMessageListener(int type, OnMessageListener listener){
        if (messageListeners == null){
            messageListeners = new ArrayList<OnMessageListener>();
        }
        messageListeners.add(listener);
    }
    /**
     * ArrayList.remove deletes only the first matching entry, so a listener added twice must be
     * unregistered twice.
     */
    public void unregisterMessageListener(int type, OnMessageListener listener){
        if (messageListeners != null && !messageListeners.isEmpty()){
            messageListeners.remove(listener);
        }
    }
    /**
     * Order matters: connect results go only to the most recently added listener still in the
     * list.
     */
    public void registerConnectListener(int type, OnConnectListener listener){
        if (connectListeners == null){
            connectListeners = new ArrayList<OnConnectListener>();
        }
        connectListeners.add(listener);
    }
    public void unregisterConnectListener(int type, OnConnectListener listener){
        if (connectListeners != null && !connectListeners.isEmpty()){
            connectListeners.remove(listener);
        }
    }
    /**
     * Builds a one-command request and assigns it a new id right away, so every request gets its
     * id before it is sent.
     */
    private HdBleRequest createRequest(String pageNameId, byte group, byte cmd, byte[] param, int code){
        HdBleRequest request = new HdBleRequest();
        List<HdBleCmdItem> cmdList = new ArrayList<HdBleCmdItem>();
        HdBleCmdItem item = new HdBleCmdItem(group, cmd, param, code);
        cmdList.add(item);
        request.cmdList = cmdList;
        request.requestId = generateRequestID();
        request.pageNameId = pageNameId;
        return request;
    }
    private HdBleRequest createRequest(String pageNameId, byte group, byte cmd, byte[] param){
       // Defaults the status code to 0x00 for commands whose reply needs no specific code.
       return createRequest(pageNameId, group, cmd, param, 0x00);
    }

    /**
     * A null request or an unrecognised type is dropped silently, but the caller still gets back
     * the id it generated.
     */
    private void sendRequest(int type, HdBleRequest request){
        if (request == null) return;
        if (type == COMMUNICATION_TYPE_BLE){
            HdBleMgr.getsInstance().processSendRequest(request);
        }else if (type == COMMUNICATION_TYPE_WIFI){
            WifiCommunicationMgr.getInstance().processSendRequest(request);
        }
    }

    /**
     * Bound to the main looper, so every listener callback runs on the UI thread whichever thread
     * posted the message.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            switch (what) {
                case S_MSG_RESPONSE: {
                    // If nothing is registered, the reply is discarded.
                    if (messageListeners == null || messageListeners.isEmpty()) return;
                    for (OnMessageListener listener : messageListeners) {
                        if (listener == null) continue;
                        // Every non-null listener gets the same HDResponse object; msg.obj must be
                        // an HDResponse or the cast throws.
                        listener.onMessage((HDResponse) msg.obj);
                    }
                }
                break;
                case S_MSG_BLE_CONNECT_SUCCESS: {
                    OnConnectListener listener = null;
                    if (connectListeners != null && !connectListeners.isEmpty()) {
                        // Only the last registered listener is chosen, so earlier ones never hear
                        // about connect results while a later one is still registered.
                        listener = connectListeners.get(connectListeners.size() - 1);
                    }
                    if (listener != null) {
                        listener.onConnectSuccess();
                    }
                }
                break;
                case S_MSG_BLE_CONNECT_FAILED: {
                    OnConnectListener listener = null;
                    // Same selection as the success case: only the last registered listener is
                    // told about the failure.
                    if (connectListeners != null && !connectListeners.isEmpty()) {
                        listener = connectListeners.get(connectListeners.size() - 1);
                    }
                    if (listener != null) {
                        listener.onConnectFailed();
                    }
                }
                break;
                default:
                    break;
            }
        }
    };
}
