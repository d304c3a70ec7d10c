// Stand-in for the Huawei HMS push SDK (com.huawei.hms / com.huawei.hmf / com.huawei.agconnect), which no registry serves: only the members the app calls; no push connection is made.
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HmsMessageService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onDeletedMessages() {
    }

    public void onTokenError(Exception e) {
    }
}
