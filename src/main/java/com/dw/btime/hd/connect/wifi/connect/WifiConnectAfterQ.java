/*
 * Joins a named WPA2 Wi-Fi network on Android Q and later by requesting it from
 * ConnectivityManager with a WifiNetworkSpecifier. A single NetworkCallback instance serves every
 * request. Its callbacks record whether the network is up, keep the Network and its first DNS
 * server address, and tell the listener about success or loss. getSocket then opens sockets
 * through that Network toward the recorded address. Each new request first unregisters the
 * callback, so at most one request is outstanding.
 */
package com.dw.btime.hd.connect.wifi.connect;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.provider.Settings;

import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.mgr.ActivityStack;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.hd.connect.wifi.communication.WifiCommunicationMgr;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.List;

public class WifiConnectAfterQ implements WifiConnectDelegate {
    private static final String TAG = WifiAutoConnectManager.TAG;
    private ConnectivityManager connectivityManager;
    /**
     * Set true by onAvailable, and false by onLosing, onLost and onUnavailable; isWifiConnected
     * returns it.
     */
    private boolean connected;
    private Network network;
    /**
     * The first DNS server reported for the joined network; getSocket connects to it as the
     * device's address.
     */
    private InetAddress dnsAddress;
    private WifiAutoConnectManager.OnWifiConnectListener listener;
    private ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        // Runs on LifeApplication.mHandler half a second after the network appears. If
        // WifiCommunicationMgr already holds a connected socket, it binds that socket to the new
        // network. It then reports success to the listener, whether the bind happened, was skipped
        // or threw.
        private Runnable bindRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    Socket socket = WifiCommunicationMgr.getInstance().getSocket();
                    if (socket != null && socket.isConnected()) {
                        if (network != null) {
                            network.bindSocket(socket);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (listener != null) {
                    listener.onConnectBack(true);
                }
            }
        };
        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            connected = true;
            WifiConnectAfterQ.this.network = network;
            BTLog.d(TAG, "onAvailable: " + network);
            // Removing before posting means several onAvailable calls within 500 ms produce a
            // single bind and a single success report.
            LifeApplication.mHandler.removeCallbacks(bindRunnable);
            LifeApplication.mHandler.postDelayed(bindRunnable, 500);
        }

        @Override
        public void onLosing(Network network, int maxMsToLive) {
            super.onLosing(network, maxMsToLive);
            // Clears the flag without telling the listener; only onLost and onUnavailable report
            // failure.
            connected = false;
            BTLog.d(TAG, "onLosing: " + network + "  maxMsToLive: " + maxMsToLive);
        }

        @Override
        public void onLost(Network network) {
            super.onLost(network);
            connected = false;
            BTLog.d(TAG, "onLost: " + network);
            if (listener != null) {
                listener.onConnectBack(false);
            }
        }

        @Override
        public void onUnavailable() {
            super.onUnavailable();
            connected = false;
            BTLog.d(TAG, "onUnavailable");
            if (listener != null) {
                listener.onConnectBack(false);
            }
        }

        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities);
            BTLog.d(TAG, "onCapabilitiesChanged: " + network);
        }

        @Override
        public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
            super.onLinkPropertiesChanged(network, linkProperties);
            // When the new DNS list is empty, the previous address is kept.
            List<InetAddress> addrs = linkProperties.getDnsServers();
            if (!addrs.isEmpty()) {
                dnsAddress = addrs.get(0);
            }
            BTLog.d(TAG, "onLinkPropertiesChanged: " + network);
        }

        @Override
        public void onBlockedStatusChanged(Network network, boolean blocked) {
            super.onBlockedStatusChanged(network, blocked);
            BTLog.d(TAG, "onBlockedStatusChanged: " + blocked);
        }
    };

    /**
     * Throws IllegalArgumentException below Android Q, where WifiNetworkSpecifier does not exist.
     */
    WifiConnectAfterQ(ConnectivityManager connectivityManager) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
            throw new IllegalArgumentException("在Android Q以下设备使用另一种方式进行Wi-Fi连接，请使用WifiConnectBeforeQ");
        this.connectivityManager = connectivityManager;
    }

    private void initConnectivityManager() {
        connectivityManager = (ConnectivityManager) LifeApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    public void requestWifiConnect(String ssid, String password) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            WifiNetworkSpecifier wifiNetworkSpecifier = new WifiNetworkSpecifier.Builder()
                    .setSsid(ssid)
                    .setWpa2Passphrase(password)
                    .build();
            NetworkRequest nwRequest = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .setNetworkSpecifier(wifiNetworkSpecifier)
                    .build();

            if (connectivityManager != null) {
                // Unregistering first matters because the same callback object is reused for every
                // request, and ConnectivityManager rejects a callback that is already registered.
                requestWifiDisconnect();
                connectivityManager.requestNetwork(nwRequest, networkCallback);
            } else {
                // With no ConnectivityManager the attempt fails at once, but the manager is
                // fetched again so the next call can proceed.
                initConnectivityManager();
                if (listener != null)
                    listener.onConnectBack(false);
            }
        }
    }

    @Override
    public void requestWifiDisconnect() {
        if (connectivityManager != null) {
            try {
                // The catch lets this be called when the callback is not registered, for example
                // before the first connect or on a second disconnect.
                connectivityManager.unregisterNetworkCallback(networkCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public Socket getSocket(int port) {
        Socket socket = null;
        try {
            if (network != null)
                socket = network.getSocketFactory().createSocket(dnsAddress, port);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return socket;
    }

    @Override
    public boolean openWifi() {
        // From Q on, apps cannot switch Wi-Fi themselves. Both openWifi and closeWifi therefore
        // only show the system Wi-Fi panel over the top activity and return false. Nothing is
        // shown when no activity is on the stack.
        if (ActivityStack.getTopActivity() != null) {
            Intent panelIntent = new Intent(Settings.Panel.ACTION_WIFI);
            ActivityStack.getTopActivity().startActivity(panelIntent);
        }
        return false;
    }

    @Override
    public boolean closeWifi() {
        if (ActivityStack.getTopActivity() != null) {
            Intent panelIntent = new Intent(Settings.Panel.ACTION_WIFI);
            ActivityStack.getTopActivity().startActivity(panelIntent);
        }
        return false;
    }

    @Override
    public boolean isOpenWifi() {
        // Reports whether the Wi-Fi network is connected, not whether Wi-Fi is switched on.
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (networkInfo != null) {
                return networkInfo.isConnected();
            }
        }

        return false;
    }

    @Override
    public boolean isWifiConnected() {
        return connected;
    }

    @Override
    public void setWifiConnectListener(WifiAutoConnectManager.OnWifiConnectListener listener) {
        this.listener = listener;
    }
}
