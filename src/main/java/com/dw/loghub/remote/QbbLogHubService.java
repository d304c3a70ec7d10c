/*
 * Android bound service that exposes the QBBMainLog singleton to other processes through the
 * QbbLogAidlInterface binder, and each binder method forwards straight to it. onCreate fetches the
 * singleton and hands it the application context; Android runs onCreate before onBind, so bound
 * clients always reach an initialised mainLog. The static mainLog field is shared by every
 * instance in the process. The other lifecycle callbacks only write debug log lines.
 */
package com.dw.loghub.remote;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.dw.loghub.DebugLogger;
import com.dw.loghub.QbbLogAidlInterface;
import com.dw.loghub.impl.QBBMainLog;

import java.util.Map;

public class QbbLogHubService extends Service {
    /**
     * Static and set only in onCreate; the binder methods use it without a null check.
     */
    private static QBBMainLog mainLog;

    /**
     * Created once per service instance at field initialisation, and onBind hands this same binder
     * to every client.
     */
    private final QbbLogAidlInterface.Stub binder = new QbbLogAidlInterface.Stub() {
        @Override
        public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString) throws RemoteException {

        }

        @Override
        public void initWithAppId(String appId, String channel) throws RemoteException {
            // The interface carries no Context, so the service supplies its own application
            // context for the initialisation.
            mainLog.initWithAppId(getApplicationContext(), appId, channel);
        }

        @Override
        public void initWithAppKey(String tbVer, String userID) throws RemoteException {
            mainLog.initWithAppKey(tbVer, userID);
        }

        @Override
        public void setUrlPath(String urlPath, boolean utf8Encode) throws RemoteException {
            mainLog.setUrlPath(urlPath, utf8Encode);
        }

        @Override
        public void setUserAccount(String userId, String userName) throws RemoteException {
            mainLog.setUserAccount(userId, userName);
        }

        @Override
        public void setChannel(String channel) throws RemoteException {
            mainLog.setChannel(channel);
        }

        @Override
        public void setAppVersion(String version, int versionCode) throws RemoteException {
            mainLog.setAppVersion(version, versionCode);
        }

        @Override
        public void turnOnDebugLog() throws RemoteException {
            mainLog.turnOnDebugLog();
        }

        @Override
        public void turnOffDebugLog() throws RemoteException {
            mainLog.turnOffDebugLog();
        }

        @Override
        public void turnOnUpload() throws RemoteException {
            mainLog.turnOnUpload();
        }

        @Override
        public void turnOffUpload() throws RemoteException {
            mainLog.turnOffUpload();
        }

        @Override
        public void clearExpiredData(boolean clearAll) throws RemoteException {
            mainLog.clearExpiredData(clearAll);
        }

        @Override
        public void checkSaveToDb(boolean toDb) throws RemoteException {
            mainLog.checkSaveToDb(toDb);
        }

        @Override
        public void sendLog(Map map) throws RemoteException {
            mainLog.sendLog(map);
        }

        @Override
        public void sendLogToDB(Map map) throws RemoteException {
            mainLog.sendLogToDB(map);
        }

        @Override
        public void clearAllLog() throws RemoteException {
            mainLog.clearAllLog();
        }

        @Override
        public void startUploadTask() throws RemoteException {
            mainLog.startUploadTask();
        }

        @Override
        public void destroy() throws RemoteException {
            mainLog.destroy();
        }

        @Override
        public void debugInfo() throws RemoteException {
            mainLog.debugInfo();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mainLog = QBBMainLog.getInstance();
        mainLog.setContext(getApplicationContext());
        DebugLogger.d("QbbLogHubService", "onCreate: ");
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLogger.d("QbbLogHubService", "onStartCommand: ");
        // Only logs; the restart behaviour is whatever Service's default onStartCommand returns.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // mainLog is not destroyed here, so its state lives on in the static field.
        super.onDestroy();
        DebugLogger.d("QbbLogHubService", "onDestroy: ");
    }
}
