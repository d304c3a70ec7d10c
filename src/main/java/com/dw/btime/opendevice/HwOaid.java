/*
 * Binds a remote identifier service and caches the oaid string it returns. bindOaidService starts
 * an asynchronous bind through the application context. When the connection arrives, it stores the
 * AIDL proxy in the static serviceOaid and calls getOaid once to fill the static cache. getOaid
 * can only return a non-null value after a connection has completed.
 */
package com.dw.btime.opendevice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dw.btime.config.utils.BTDeviceInfoUtils;
import com.uodis.opendevice.aidl.OpenDeviceIdentifierService;

public class HwOaid {
    public static final String ACTION_OAID = "com.uodis.opendevice.OPENIDS_SERVICE";
    public static final String PACKAGE_PPS_SERVICE = "com.huawei.hwid";
    public static OpenDeviceIdentifierService serviceOaid;
    private static String oaid;
    /**
     * Returns at once unless the device check in BTDeviceInfoUtils passes. Binding is
     * asynchronous, so getOaid may still return null right after this call.
     */
    public static void bindOaidService(Context context) {
        if(!BTDeviceInfoUtils.isHuawei()){
            return;
        }
        Context applicationContext = context.getApplicationContext();
        ServiceConnection mSerConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder mBinder) {
                // Converts the raw binder into the AIDL proxy, then fills the cache immediately.
                serviceOaid = OpenDeviceIdentifierService.Stub.asInterface(mBinder);
                getOaid();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only the proxy is cleared; an already cached oaid stays available.
                serviceOaid = null;
            }

            @Override
            public void onNullBinding(ComponentName name) {

            }

            @Override
            public void onBindingDied(ComponentName name) {
            }
        };
        Intent intent = new Intent(ACTION_OAID);
        // The explicit package is required, because Android rejects implicit intents in
        // bindService.
        intent.setPackage(PACKAGE_PPS_SERVICE);
        try {
            // A failure is only printed, which leaves serviceOaid null.
            applicationContext.bindService(intent, mSerConn, Context.BIND_AUTO_CREATE);
        }catch (Exception e){
            e.printStackTrace();
        }catch (Error error){
            error.printStackTrace();
        }
    }

    public static String getOaid(){
        // A non-null result is cached for good. A null result or an exception leaves the cache
        // empty, so the next call retries.
        if(oaid == null && serviceOaid != null){
            try {
                oaid =  serviceOaid.getOaid();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return oaid;
    }
}
