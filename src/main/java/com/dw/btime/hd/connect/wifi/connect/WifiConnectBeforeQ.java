/*
 * Joins a Wi-Fi network below Android Q through the legacy WifiManager configuration API.
 * requestWifiConnect waits for Wi-Fi to finish enabling and builds a WifiConfiguration. It then
 * adds and enables that configuration, or falls back to a saved configuration with the same SSID,
 * and reports the result to the listener. The id of the network it enabled is kept so that
 * requestWifiDisconnect can disable it later. Sockets connect straight to a fixed device host
 * instead of going through a chosen network.
 */
package com.dw.btime.hd.connect.wifi.connect;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.dw.btime.base_library.utils.BTLog;

import java.io.IOException;
import java.net.Socket;
import java.util.List;

public class WifiConnectBeforeQ implements WifiConnectDelegate {
    private static final String TAG = WifiConnectBeforeQ.class.getSimpleName();
    /**
     * Security types handled by createConfiguration. requestWifiConnect only ever picks WPA or
     * NOPASS, and getCipherType returns INVALID when the SSID is not in the scan results.
     */
    enum CipherType {
        WIFICIPHER_WEP,
        WIFICIPHER_WPA,
        WIFICIPHER_NOPASS,
        WIFICIPHER_INVALID
    }
    private WifiManager wifiManager;
    private WifiAutoConnectManager.OnWifiConnectListener listener;
    /**
     * Id of the network last enabled successfully, and 0 until then. requestWifiDisconnect
     * disables whichever id it holds.
     */
    private int networkId;

    /**
     * Throws IllegalArgumentException on Q and later.
     */
    public WifiConnectBeforeQ(WifiManager wifiManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            throw new IllegalArgumentException("不能在Android Q以上设备使用这种方式进行Wi-Fi连接，请使用WifiConnectAfterQ");
        this.wifiManager = wifiManager;
    }

    @Override
    public void requestWifiConnect(String ssid, String password) {
        if (wifiManager == null)
            return;
        long startTime = System.currentTimeMillis();
        // Polls every 100 ms while Wi-Fi is still enabling, and after more than 5000 ms reports
        // failure and returns. An interrupt is only logged, and the wait continues.
        while (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING) {
            try {
                Thread.sleep(100);
                long endTime = System.currentTimeMillis();
                long MAX_WAIT_TIME = 5000;
                if (endTime - startTime > MAX_WAIT_TIME) {
                    if (listener != null)
                        listener.onConnectBack(false);
                    return;
                }
            } catch (InterruptedException ie) {
                BTLog.e(TAG, ie.toString());
            }
        }
        CipherType cipherType;
        // Any non-empty password is treated as WPA, so WEP is never chosen here.
        if (TextUtils.isEmpty(password))
            cipherType = CipherType.WIFICIPHER_NOPASS;
        else
            cipherType = CipherType.WIFICIPHER_WPA;
        WifiConfiguration configuration = createConfiguration(ssid, password, cipherType);
        int netId = wifiManager.addNetwork(configuration);
        // addNetwork returns -1 when the system refuses the configuration. In that case a saved
        // configuration for the same SSID is enabled, and the result of enableNetwork is what gets
        // reported.
        if (netId == -1) {
            WifiConfiguration existingConfig = findConfiguredNetwork(ssid);
            if (existingConfig != null) {
                boolean enable = wifiManager.enableNetwork(existingConfig.networkId, true);
                if (enable)
                    networkId = existingConfig.networkId;
                BTLog.d(TAG, "enableNetwork history status enable=" + enable);
                if (listener != null)
                    listener.onConnectBack(enable);
            } else {
                if (listener != null)
                    listener.onConnectBack(false);
            }
        } else {
            // Passing true to enableNetwork disables the other saved networks. The result
            // reported, and the condition for storing networkId, is the return value of reconnect,
            // not of enableNetwork.
            boolean enable = wifiManager.enableNetwork(netId, true);
            BTLog.d(TAG, "enableNetwork new status enable=" + enable);
            boolean connected = wifiManager.reconnect();
            BTLog.d(TAG, "enableNetwork new connected=" + connected);
            if (connected)
                networkId = netId;
            if (listener != null)
                listener.onConnectBack(connected);
        }
    }

    @Override
    public void requestWifiDisconnect() {
        if (wifiManager != null)
            wifiManager.disableNetwork(networkId);
    }

    @Override
    public Socket getSocket(int port) {
        Socket socket = null;
        try {
            // Opens a plain socket to the device host and blocks until it connects. Returns null
            // on IOException.
            socket = new Socket(getDeviceHost(), port);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return socket;
    }

    @Override
    public boolean openWifi() {
        boolean bRet = false;
        // Switches Wi-Fi on only when it is off. Returns false when Wi-Fi was already on or when
        // there is no WifiManager.
        if (wifiManager != null && !wifiManager.isWifiEnabled()) {
            bRet = wifiManager.setWifiEnabled(true);
        }
        return bRet;
    }

    @Override
    public boolean closeWifi() {
        boolean bRet = false;
        if (wifiManager != null && wifiManager.isWifiEnabled()) {
            bRet = wifiManager.setWifiEnabled(false);
        }
        return bRet;
    }

    @Override
    public boolean isOpenWifi() {
        if (wifiManager != null) {
            return wifiManager.isWifiEnabled();
        }
        return false;
    }

    @Override
    public boolean isWifiConnected() {
        // Always false; below Q, WifiAutoConnectManager checks the connection itself and never
        // calls this.
        return false;
    }

    @Override
    public void setWifiConnectListener(WifiAutoConnectManager.OnWifiConnectListener listener) {
        this.listener = listener;
    }

    /**
     * Clearing the BitSets makes only the flags set below apply. The SSID is wrapped in quotes, so
     * HD becomes "HD", the same form findConfiguredNetwork matches against.
     */
    private WifiConfiguration createConfiguration(String ssid, String passWord, CipherType type) {
        WifiConfiguration configuration = new WifiConfiguration();
        configuration.allowedAuthAlgorithms.clear();
        configuration.allowedGroupCiphers.clear();
        configuration.allowedKeyManagement.clear();
        configuration.allowedPairwiseCiphers.clear();
        configuration.allowedProtocols.clear();

        configuration.SSID = "\"" + ssid + "\"";

        if (type == CipherType.WIFICIPHER_NOPASS) {
            configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        if (type == CipherType.WIFICIPHER_WEP) {
            if (!TextUtils.isEmpty(passWord)) {
                // A hex key of 10, 26 or 58 characters is used as given, and any other password is
                // quoted as text. So "0123456789" stays raw, while "secret12" is stored with
                // quotes.
                if (isWepKey(passWord)) {
                    configuration.wepKeys[0] = passWord;
                } else {
                    configuration.wepKeys[0] = "\"" + passWord + "\"";
                }
            }
            configuration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            configuration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            configuration.wepTxKeyIndex = 0;
        }
        if (type == CipherType.WIFICIPHER_WPA) {
            configuration.preSharedKey = "\"" + passWord + "\"";
            // hiddenSSID set to true lets the system search for the SSID by name, so a network
            // that does not broadcast its name can still be joined.
            configuration.hiddenSSID = true;
            configuration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            // TKIP and CCMP are both allowed as group and pairwise ciphers, so access points using
            // either one match this configuration.
            configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);

            configuration.status = WifiConfiguration.Status.ENABLED;
        }
        return configuration;
    }

    /**
     * Scan results hold SSIDs without quotes, so ssid must be passed unquoted. The first matching
     * entry with non-empty capabilities decides the type: WPA is checked before WEP, and anything
     * else counts as open.
     */
    public CipherType getCipherType(String ssid) {
        if (wifiManager != null) {
            List<ScanResult> scanResults = wifiManager.getScanResults();
            if (scanResults != null && !scanResults.isEmpty()) {
                for (ScanResult scanResult : scanResults) {
                    if (!TextUtils.isEmpty(scanResult.SSID) && scanResult.SSID.equals(ssid)) {
                        String cap = scanResult.capabilities;
                        if (TextUtils.isEmpty(cap))
                            continue;
                        if (cap.contains("WPA") || cap.contains("wpa")) {
                            BTLog.i(TAG, "wpa");
                            return CipherType.WIFICIPHER_WPA;
                        } else if (cap.contains("WEP") || cap.contains("wep")) {
                            BTLog.i(TAG, "wep");
                            return CipherType.WIFICIPHER_WEP;
                        } else {
                            BTLog.i(TAG, "no");
                            return CipherType.WIFICIPHER_NOPASS;
                        }
                    }
                }
            }
        }
        return CipherType.WIFICIPHER_INVALID;
    }


    private boolean isWepKey(String wepKey) {
        int len = wepKey.length();
        if ((len != 10) && (len != 26) && (len != 58))
            return false;
        return isHexString(wepKey);
    }

    private boolean isHexString(String hexStr) {
        // Walks the string from the end and returns false at the first character outside 0-9, A-F
        // and a-f.
        for (int i = hexStr.length() - 1; i >= 0; --i) {
            char c = hexStr.charAt(i);
            if (((c >= '0') && (c <= '9')) || ((c >= 'A') && (c <= 'F'))
                    || ((c >= 'a') && (c <= 'f')))
                continue;
            return false;
        }
        return true;
    }

    /**
     * Saved configurations keep the SSID in quotes, so the name is quoted before comparing.
     * Returns the first match, or null when there is none.
     */
    private WifiConfiguration findConfiguredNetwork(String ssid) {
        if (wifiManager != null) {
            List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
            if (configs != null && !configs.isEmpty()) {
                for (WifiConfiguration config : configs) {
                    if (config.SSID.equals("\"" + ssid + "\""))
                        return config;
                }
            }
        }
        return null;
    }

    private String getDeviceHost() {
        // the device's access point address, unless the setting btime.hd.ap.host names another
        return System.getProperty("btime.hd.ap.host", "192.168.4.1");
    }
}
