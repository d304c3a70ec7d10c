package com.dw.loghub.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;

import com.dw.loghub.Constants;
import com.dw.loghub.DebugLogger;
import com.dw.loghub.QbbLogAidlInterface;
import com.dw.loghub.log.OnLogControllerInitialized;
import com.dw.loghub.remote.QbbLogHubService;

/**
 * 日志库入口。exportInit绑定QbbLogHubService，连上后通过AIDL接口记日志；
 * 服务绑定失败或拿不到Binder时，在本进程直接使用QBBMainLog。
 * appId/appName取自manifest的meta-data(logAppId、logAppName)。
 */
public class QbbLogHub {
    private static final String TAG = "QbbLogHub";

    private static Context sContext;
    private static ServiceConnection sConnection;
    private static QbbLogDelegate sDelegate;

    public static synchronized void exportInit(Context context, final OnLogControllerInitialized listener) {
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sContext = appContext;
        final String appId = getMetaData(appContext, Constants.META_APP_ID);
        final String appName = getMetaData(appContext, Constants.META_APP_NAME);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                QbbLogAidlInterface aidl = QbbLogAidlInterface.Stub.asInterface(service);
                DebugLogger.d(TAG, "onServiceConnected: " + (aidl != null));
                if (aidl != null) {
                    onControllerReady(appContext, new QbbLogDelegate(aidl), appId, appName, listener);
                } else {
                    onControllerReady(appContext, new QbbLogDelegate(), appId, appName, listener);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                DebugLogger.d(TAG, "onServiceDisconnected");
                // 服务断开后改为本进程记日志
                QbbLogDelegate delegate = sDelegate;
                if (delegate != null) {
                    delegate.updateStub(null);
                }
            }
        };
        boolean bound = false;
        try {
            bound = appContext.bindService(new Intent(appContext, QbbLogHubService.class), connection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bound) {
            sConnection = connection;
        } else {
            DebugLogger.d(TAG, "bindService failed, log in process");
            onControllerReady(appContext, new QbbLogDelegate(), appId, appName, listener);
        }
    }

    private static void onControllerReady(Context context, QbbLogDelegate delegate, String appId, String appName,
                                          OnLogControllerInitialized listener) {
        sDelegate = delegate;
        delegate.initLog(context, appId, appName);
        if (listener != null) {
            listener.onLogControllerInitialized(delegate);
        }
    }

    public static synchronized void unBindService() {
        if (sConnection != null && sContext != null) {
            try {
                sContext.unbindService(sConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        sConnection = null;
    }

    private static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null) {
                Object value = metaData.get(key);
                return value == null ? null : String.valueOf(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
