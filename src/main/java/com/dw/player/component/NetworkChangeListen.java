/*
 * Maps the active network to none, unmetered or metered from connectivity broadcasts. It calls the
 * listener only when the type differs from the last one told, and register resets that state.
 */
package com.dw.player.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device is on Wi-Fi (or another unmetered network) or on mobile data, at once
 * on register and again on each change. Nothing is told while there is no connection.
 */
public class NetworkChangeListen {
    private static final int TYPE_NONE = -1;
    private static final int TYPE_WIFI = 0;
    private static final int TYPE_MOBILE = 1;

    private final Context context;
    private OnNetworkChangeListener listener;
    private BroadcastReceiver receiver;
    private int lastType = TYPE_NONE;

    public interface OnNetworkChangeListener {
        void onWifi();

        void onMobileNet();
    }

    public NetworkChangeListen(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void register(OnNetworkChangeListener listener) {
        // Unregisters first, so a second register does not leave the old receiver behind.
        unregister();
        this.listener = listener;
        // Reset so that the new listener hears the current type even if it equals the last one
        // told.
        lastType = TYPE_NONE;
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                notifyType();
            }
        };
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // CONNECTIVITY_ACTION is sticky, so the receiver may also get the last broadcast at once.
        // lastType makes sure the direct call and that broadcast tell the listener only once.
        notifyType();
    }

    public void unregister() {
        if (receiver != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            receiver = null;
        }
        listener = null;
    }

    private void notifyType() {
        int type = currentType();
        // None is never stored. So Wi-Fi, then no connection, then Wi-Fi again tells nothing,
        // while Wi-Fi, none, then mobile tells onMobileNet.
        if (type == lastType || type == TYPE_NONE) {
            return;
        }
        lastType = type;
        if (listener == null) {
            return;
        }
        if (type == TYPE_WIFI) {
            listener.onWifi();
        } else {
            listener.onMobileNet();
        }
    }

    private int currentType() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return TYPE_NONE;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return TYPE_NONE;
        }
        // Being metered decides the type, so a metered Wi-Fi hotspot counts as mobile.
        return cm.isActiveNetworkMetered() ? TYPE_MOBILE : TYPE_WIFI;
    }
}
