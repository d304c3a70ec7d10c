/*
 * Listens for the "network_changed" message and turns it into one hook, onDisconnectHdWifi, which
 * fires when the device is offline, off Wi-Fi, or on a Wi-Fi network that
 * HDWifiConnectUtils.checkIsHdWifi rejects.
 */
package com.dw.btime.hd.controller.activity;

import android.os.Message;

import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.hd.connect.wifi.HDWifiConnectUtils;
import com.dw.btime.hd.utils.BTWifiUtils;
import com.dw.core.utils.BTMessageLooper;

public class HDWifiConnectBaseActivity extends BTListBaseActivity {
    /**
     * Kept so that unregisterNetListener can remove this same instance; it stays null until
     * onRegisterMessageReceiver runs.
     */
    protected BTMessageLooper.OnMessageListener netMessageListener;

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("network_changed", netMessageListener = new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                try {
                    // message.obj must be a Boolean: null fails unboxing and any other type fails
                    // the cast, and both are caught below, so that change is dropped.
                    boolean isNetwork = (boolean) message.obj;
                    onNetworkChanged(isNetwork);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    protected void unregisterNetListener() {
        if (netMessageListener != null) {
            unregisterMessageReceiver(netMessageListener);
        }
    }

    protected void onNetworkChanged(boolean isNetwork) {
        if (isNetwork) {
            if (BTWifiUtils.isWifiAlive(this)) {
                if (!HDWifiConnectUtils.checkIsHdWifi(BTWifiUtils.getWifiSSID(this))) {
                    onDisconnectHdWifi();
                }
            } else {
                onDisconnectHdWifi();
            }
        } else {
            onDisconnectHdWifi();
        }
    }

    /**
     * Empty here, so a subclass that does not override it ignores disconnects.
     */
    protected void onDisconnectHdWifi() {
    }
}
