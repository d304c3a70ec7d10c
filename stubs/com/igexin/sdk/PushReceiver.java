// Stand-in for the Getui push SDK (com.igexin.sdk), which no registry serves: only the members the app calls; no push connection is made.
package com.igexin.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
