/*
 * Defines a cross-process logging interface in the shape of AIDL-generated Binder code: the
 * service side extends Stub and implements the methods, while clients call Stub.asInterface on the
 * IBinder they receive. A client in another process gets a Proxy, which writes the interface token
 * and the arguments into a Parcel, sends them with a synchronous transact under a fixed
 * transaction code, and rethrows any exception the reply reports. On the service side, onTransact
 * checks the token, reads the arguments back in the same order, calls the implementation and
 * writes an empty success reply. Proxy writes and Stub reads must stay in step, in both argument
 * order and transaction code.
 */
package com.dw.loghub;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * 日志服务(QbbLogHubService)的跨进程接口，按AIDL生成代码的形式手写：
 * Stub为服务端Binder，asInterface在同进程时直接返回Stub本身，跨进程时返回Proxy。
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public interface QbbLogAidlInterface extends IInterface {
    // Every parameter is marshalled in declaration order, with the boolean sent as an int of 1 or
    // 0; only that order ties the two ends together.
    void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString) throws RemoteException;

    // Both strings travel as Parcel strings, appId first; Parcel carries no names, so swapping the
    // arguments on one end silently swaps their meaning.
    void initWithAppId(String appId, String channel) throws RemoteException;

    void initWithAppKey(String tbVer, String userID) throws RemoteException;

    // utf8Encode crosses the process as an int, and the receiving side treats any non-zero value
    // as true.
    void setUrlPath(String urlPath, boolean utf8Encode) throws RemoteException;

    // userId is written before userName; both are plain Parcel strings.
    void setUserAccount(String userId, String userName) throws RemoteException;

    void setChannel(String channel) throws RemoteException;

    // The version name is written before the int versionCode and must be read back in that order.
    void setAppVersion(String version, int versionCode) throws RemoteException;

    // This call and the other calls without arguments still carry the interface token and wait for
    // the reply, so they block just like the others.
    void turnOnDebugLog() throws RemoteException;

    void turnOffDebugLog() throws RemoteException;

    void turnOnUpload() throws RemoteException;

    void turnOffUpload() throws RemoteException;

    void clearExpiredData(boolean clearAll) throws RemoteException;

    void checkSaveToDb(boolean toDb) throws RemoteException;

    // The raw Map goes through Parcel.writeMap, so every key and value must be a type Parcel can
    // write; otherwise the call fails on the caller's side before anything is sent.
    void sendLog(Map map) throws RemoteException;

    // Marshalled exactly like sendLog; only the transaction code tells the service which of the
    // two methods to run.
    void sendLogToDB(Map map) throws RemoteException;

    void clearAllLog() throws RemoteException;

    void startUploadTask() throws RemoteException;

    void destroy() throws RemoteException;

    void debugInfo() throws RemoteException;

    // Service-side base class: its constructor registers the object under DESCRIPTOR, and
    // onTransact maps each incoming code back to one of the interface methods.
    abstract class Stub extends Binder implements QbbLogAidlInterface {
        /**
         * Every Proxy request starts with this token, and every onTransact case checks it through
         * enforceInterface; a mismatch makes enforceInterface throw SecurityException, so both
         * ends must use the same string.
         */
        private static final String DESCRIPTOR = "com.dw.loghub.QbbLogAidlInterface";
        /**
         * Each code is FIRST_CALL_TRANSACTION plus the method's position, 0 through 18 for the 19
         * methods; sendLog, for example, is +13. Both ends must agree, so inserting a method in
         * the middle shifts every later code.
         */
        static final int TRANSACTION_basicTypes = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_initWithAppId = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_initWithAppKey = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_setUrlPath = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_setUserAccount = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_setChannel = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_setAppVersion = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_turnOnDebugLog = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_turnOffDebugLog = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_turnOnUpload = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_turnOffUpload = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_clearExpiredData = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_checkSaveToDb = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_sendLog = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_sendLogToDB = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_clearAllLog = IBinder.FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_startUploadTask = IBinder.FIRST_CALL_TRANSACTION + 16;
        static final int TRANSACTION_destroy = IBinder.FIRST_CALL_TRANSACTION + 17;
        /**
         * debugInfo takes the last code, +18; an added method would get +19.
         */
        static final int TRANSACTION_debugInfo = IBinder.FIRST_CALL_TRANSACTION + 18;

        /**
         * Registering this object under DESCRIPTOR is what a later queryLocalInterface on the same
         * Binder finds.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder whose local interface is registered under DESCRIPTOR
         * is returned as is, so calls run directly with no Parcel at all. Any other binder, such
         * as one from another process, is wrapped in a new Proxy on each call.
         */
        public static QbbLogAidlInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof QbbLogAidlInterface) {
                return (QbbLogAidlInterface) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is the framework's descriptor query; it is answered with the
            // token alone and without enforceInterface.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                // Reads mirror the Proxy's writes one for one: int, long, an int turned into the
                // boolean by a non-zero test, float, double, string.
                case TRANSACTION_basicTypes: {
                    data.enforceInterface(DESCRIPTOR);
                    this.basicTypes(data.readInt(), data.readLong(), data.readInt() != 0, data.readFloat(), data.readDouble(), data.readString());
                    // writeNoException marks success; the Proxy's readException consumes it and
                    // returns normally.
                    reply.writeNoException();
                    return true;
                }
                // appId is read first and channel second, matching the Proxy.
                case TRANSACTION_initWithAppId: {
                    data.enforceInterface(DESCRIPTOR);
                    this.initWithAppId(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                }
                // tbVer is the first string and userID the second.
                case TRANSACTION_initWithAppKey: {
                    data.enforceInterface(DESCRIPTOR);
                    this.initWithAppKey(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                }
                // The path string is read before the flag int, the order the Proxy writes them;
                // any non-zero int becomes true.
                case TRANSACTION_setUrlPath: {
                    data.enforceInterface(DESCRIPTOR);
                    this.setUrlPath(data.readString(), data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                }
                // userId comes before userName, in write order.
                case TRANSACTION_setUserAccount: {
                    data.enforceInterface(DESCRIPTOR);
                    this.setUserAccount(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setChannel: {
                    data.enforceInterface(DESCRIPTOR);
                    this.setChannel(data.readString());
                    reply.writeNoException();
                    return true;
                }
                // The version name is read before the versionCode int; reading the int first would
                // misparse both values.
                case TRANSACTION_setAppVersion: {
                    data.enforceInterface(DESCRIPTOR);
                    this.setAppVersion(data.readString(), data.readInt());
                    reply.writeNoException();
                    return true;
                }
                // Calls without arguments still start with enforceInterface, so a request that
                // lacks the token is refused before the method runs.
                case TRANSACTION_turnOnDebugLog: {
                    data.enforceInterface(DESCRIPTOR);
                    this.turnOnDebugLog();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_turnOffDebugLog: {
                    data.enforceInterface(DESCRIPTOR);
                    this.turnOffDebugLog();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_turnOnUpload: {
                    data.enforceInterface(DESCRIPTOR);
                    this.turnOnUpload();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_turnOffUpload: {
                    data.enforceInterface(DESCRIPTOR);
                    this.turnOffUpload();
                    reply.writeNoException();
                    return true;
                }
                // clearAll arrives as an int, and any non-zero value means true.
                case TRANSACTION_clearExpiredData: {
                    data.enforceInterface(DESCRIPTOR);
                    this.clearExpiredData(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_checkSaveToDb: {
                    data.enforceInterface(DESCRIPTOR);
                    this.checkSaveToDb(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                }
                // readHashMap rebuilds the map from the parcel with the Stub subclass's class
                // loader, which resolves any Parcelable or Serializable values inside; the
                // implementation gets a rebuilt map, not the caller's own object.
                case TRANSACTION_sendLog: {
                    data.enforceInterface(DESCRIPTOR);
                    this.sendLog(data.readHashMap(getClass().getClassLoader()));
                    reply.writeNoException();
                    return true;
                }
                // Unmarshalled the same way as sendLog, then dispatched to sendLogToDB.
                case TRANSACTION_sendLogToDB: {
                    data.enforceInterface(DESCRIPTOR);
                    this.sendLogToDB(data.readHashMap(getClass().getClassLoader()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_clearAllLog: {
                    data.enforceInterface(DESCRIPTOR);
                    this.clearAllLog();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_startUploadTask: {
                    data.enforceInterface(DESCRIPTOR);
                    this.startUploadTask();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_destroy: {
                    data.enforceInterface(DESCRIPTOR);
                    this.destroy();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_debugInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    this.debugInfo();
                    reply.writeNoException();
                    return true;
                }
                // Unknown codes fall through to Binder's own handling, which answers framework
                // codes and returns false for anything else.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client-side implementation over a remote Binder. Each method packs its arguments into a
         * fresh Parcel, calls transact synchronously, then reads back only the exception status,
         * because none of the methods return a value.
         */
        private static class Proxy implements QbbLogAidlInterface {
            /**
             * The remote handle received by asInterface; every call goes through it.
             */
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString) throws RemoteException {
                // Each call uses two pooled Parcels: data carries the token and the arguments, and
                // reply receives the status written by onTransact. Both go back to the pool in
                // finally, even when transact throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(anInt);
                    data.writeLong(aLong);
                    // The boolean is written as 1 or 0, which the Stub reads back with a non-zero
                    // test.
                    data.writeInt(aBoolean ? 1 : 0);
                    data.writeFloat(aFloat);
                    data.writeDouble(aDouble);
                    data.writeString(aString);
                    // Flags 0 make this a two-way call: the thread waits until the service
                    // finishes, and a dead remote process surfaces as a RemoteException.
                    mRemote.transact(Stub.TRANSACTION_basicTypes, data, reply, 0);
                    // Rethrows any exception the service side wrote into the reply; after
                    // writeNoException it returns quietly.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void initWithAppId(String appId, String channel) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // appId is written before channel, the order onTransact reads them.
                    data.writeString(appId);
                    data.writeString(channel);
                    mRemote.transact(Stub.TRANSACTION_initWithAppId, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void initWithAppKey(String tbVer, String userID) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // tbVer goes first, userID second.
                    data.writeString(tbVer);
                    data.writeString(userID);
                    mRemote.transact(Stub.TRANSACTION_initWithAppKey, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setUrlPath(String urlPath, boolean utf8Encode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(urlPath);
                    // The flag follows the path string as 1 or 0.
                    data.writeInt(utf8Encode ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setUrlPath, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setUserAccount(String userId, String userName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(userId);
                    data.writeString(userName);
                    mRemote.transact(Stub.TRANSACTION_setUserAccount, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setChannel(String channel) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(channel);
                    mRemote.transact(Stub.TRANSACTION_setChannel, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setAppVersion(String version, int versionCode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(version);
                    // The int code follows the version string, matching the Stub's read order.
                    data.writeInt(versionCode);
                    mRemote.transact(Stub.TRANSACTION_setAppVersion, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void turnOnDebugLog() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // With no arguments, the parcel holds only the interface token that
                    // enforceInterface checks.
                    mRemote.transact(Stub.TRANSACTION_turnOnDebugLog, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void turnOffDebugLog() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_turnOffDebugLog, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void turnOnUpload() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_turnOnUpload, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void turnOffUpload() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_turnOffUpload, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void clearExpiredData(boolean clearAll) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // clearAll is sent as 1 or 0 after the token.
                    data.writeInt(clearAll ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_clearExpiredData, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void checkSaveToDb(boolean toDb) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(toDb ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_checkSaveToDb, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void sendLog(Map map) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // writeMap serialises every entry now, on the caller's thread; a value Parcel
                    // cannot write throws here, before transact is reached, and the finally block
                    // still recycles both parcels.
                    data.writeMap(map);
                    mRemote.transact(Stub.TRANSACTION_sendLog, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void sendLogToDB(Map map) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Packed the same way as sendLog; only the transaction code differs.
                    data.writeMap(map);
                    mRemote.transact(Stub.TRANSACTION_sendLogToDB, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void clearAllLog() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_clearAllLog, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void startUploadTask() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_startUploadTask, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void destroy() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_destroy, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void debugInfo() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Like every call here, this waits for the service to finish before returning.
                    mRemote.transact(Stub.TRANSACTION_debugInfo, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
