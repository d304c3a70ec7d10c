/*
 * Defines the Binder command interface to an upload service: queueing image and video upload
 * tasks, setting HTTP and switch configuration, cancelling all tasks or those matching a tag or
 * group, toggling Wi-Fi video upload, switching network, asking whether everything is clear, and
 * registering IFileMessageReceiver listeners. Stub unpacks each incoming parcel in onTransact and
 * calls the service's implementation. Proxy packs the same arguments for a remote service and
 * blocks in transact until it replies. Parcelable arguments travel either as typed lists or behind
 * a 1/0 presence flag, and listeners travel as binders so the service can call back into the
 * client.
 */
package com.dranoria.upload;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.dranoria.upload.config.HttpConfig;
import com.dranoria.upload.config.SwitchConfig;
import com.dranoria.upload.config.UploadTaskConfig;

import java.util.List;

public interface IFileTaskInterface extends IInterface {

    /**
     * Takes a batch of task configs; over Binder the list is written with writeTypedList and
     * rebuilt with UploadTaskConfig.CREATOR.
     */
    void uploadImage(List<UploadTaskConfig> config) throws RemoteException;

    /**
     * Same wire layout as uploadImage, under its own transaction code.
     */
    void uploadVideo(List<UploadTaskConfig> config) throws RemoteException;

    void setHttpConfig(HttpConfig config) throws RemoteException;

    /**
     * Takes no arguments; the Proxy sends only the interface token.
     */
    void cancelAll() throws RemoteException;

    /**
     * Across processes the list is only sent to the service; the reply carries nothing back into
     * it.
     */
    void cancelByTag(String tag, List<UploadTaskConfig> output) throws RemoteException;

    /**
     * As with cancelByTag, the list goes one way only when called through the Proxy.
     */
    void cancelByGroup(String group, List<UploadTaskConfig> output) throws RemoteException;

    /**
     * The listener is sent as its binder, so a remote service receives a Proxy and its callbacks
     * run back in the registering process.
     */
    void registerReceiveListener(IFileMessageReceiver listener) throws RemoteException;

    /**
     * When the listener is in another process, each call wraps its binder in a new Proxy, so
     * register and unregister of one listener give the service two different wrapper objects.
     */
    void unregisterReceiveListener(IFileMessageReceiver listener) throws RemoteException;

    /**
     * The only method with a return value; its int travels in the reply after the no-exception
     * marker.
     */
    int isAllClear() throws RemoteException;

    /**
     * 设置在wifi下可以传视频
     */
    void setWifiUpload(boolean isUpload) throws RemoteException;

    void switchNetWork() throws RemoteException;

    /**
     * A null config is allowed; it travels as a 0 flag and arrives as null.
     */
    void setSwitchConfig(SwitchConfig config) throws RemoteException;

    static abstract class Stub extends Binder implements IFileTaskInterface {
        /**
         * Must match on both ends: the Proxy writes it as the interface token and each onTransact
         * case enforces it.
         */
        private static final String DESCRIPTOR = "com.dranoria.upload.IFileTaskInterface";

        public Stub() {
            // Lets queryLocalInterface return this object to callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null; a same-process binder returns the implementation itself, so
         * calls skip parceling; otherwise a Proxy wraps it.
         */
        public static IFileTaskInterface asInterface(IBinder binder) {
            if ((binder == null)) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IFileTaskInterface))) {
                return ((IFileTaskInterface) iin);
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return (this);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply,
                                     int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            // Each case reads its arguments in the order the matching Proxy method writes them,
            // calls the implementation, then writes the no-exception marker; returning true tells
            // Binder the code was handled.
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return (true);
                }
                case TRANSACTION_uploadImage: {
                    data.enforceInterface(descriptor);
                    List<UploadTaskConfig> arg0;
                    // Rebuilds each element through UploadTaskConfig.CREATOR; a list sent as null
                    // arrives as null.
                    arg0 = data.createTypedArrayList(UploadTaskConfig.CREATOR);
                    uploadImage(arg0);
                    reply.writeNoException();
                    return (true);
                }
                case TRANSACTION_uploadVideo: {
                    data.enforceInterface(descriptor);
                    List<UploadTaskConfig> arg0;
                    arg0 = data.createTypedArrayList(UploadTaskConfig.CREATOR);
                    uploadVideo(arg0);
                    reply.writeNoException();
                    return (true);
                }
                case TRANSACTION_setHttpConfig: {
                    data.enforceInterface(descriptor);
                    HttpConfig arg0;
                    // Presence flag written by the Proxy: nonzero means a HttpConfig follows in
                    // the parcel, and zero means null.
                    if ((0 != data.readInt())) {
                        arg0 = HttpConfig.CREATOR.createFromParcel(data);
                    } else {
                        arg0 = null;
                    }
                    this.setHttpConfig(arg0);
                    reply.writeNoException();
                    return (true);
                }
                case TRANSACTION_cancelAll: {
                    data.enforceInterface(descriptor);
                    this.cancelAll();
                    reply.writeNoException();
                    return (true);
                }
                case TRANSACTION_cancelByTag: {
                    data.enforceInterface(descriptor);
                    String arg0;
                    arg0 = data.readString();
                    List<UploadTaskConfig> arg1;
                    // The list is rebuilt from the request, and nothing from it is written to the
                    // reply, so changes the implementation makes stay in this process.
                    arg1 = data.createTypedArrayList(UploadTaskConfig.CREATOR);
                    this.cancelByTag(arg0, arg1);
                    reply.writeNoException();
                    return (true);
                }
                case TRANSACTION_cancelByGroup: {
                    data.enforceInterface(descriptor);
                    String arg0;
                    arg0 = data.readString();
                    List<UploadTaskConfig> arg1;
                    arg1 = data.createTypedArrayList(UploadTaskConfig.CREATOR);
                    this.cancelByGroup(arg0, arg1);
                    reply.writeNoException();
                    return (true);
                }
                case TRANSACTION_registerReceiveListener: {
                    data.enforceInterface(descriptor);
                    IFileMessageReceiver arg0;
                    // A remote listener becomes an IFileMessageReceiver proxy here, so the
                    // service's calls on it go back over Binder; a null binder yields null.
                    arg0 = IFileMessageReceiver.Stub.asInterface(data
                            .readStrongBinder());
                    this.registerReceiveListener(arg0);
                    reply.writeNoException();
                    return (true);
                }
                case TRANSACTION_unregisterReceiveListener: {
                    data.enforceInterface(descriptor);
                    IFileMessageReceiver arg0;
                    arg0 = IFileMessageReceiver.Stub.asInterface(data
                            .readStrongBinder());
                    this.unregisterReceiveListener(arg0);
                    reply.writeNoException();
                    return (true);
                }
                case TRANSACTION_isAllClear: {
                    data.enforceInterface(descriptor);
                    // The exception marker comes first, then the int, matching the Proxy's
                    // readException and then readInt.
                    int iRet = isAllClear();
                    reply.writeNoException();
                    reply.writeInt(iRet);
                    return (true);
                }
                case TRANSACTION_setWifiUpload: {
                    data.enforceInterface(descriptor);
                    // Booleans travel as ints; nonzero reads as true.
                    boolean enabled = data.readInt() != 0;
                    setWifiUpload(enabled);
                    reply.writeNoException();
                    return (true);
                }

                case TRANSACTION_switchNetWork: {
                    data.enforceInterface(descriptor);
                    switchNetWork();
                    reply.writeNoException();
                    return (true);
                }

                case TRANSACTION_setSwitchConfig:{
                    data.enforceInterface(descriptor);
                    SwitchConfig switchConfig = null;
                    // Same presence flag scheme as setHttpConfig; a zero flag keeps switchConfig
                    // null.
                    if (data.readInt() != 0) {
                        switchConfig = SwitchConfig.CREATOR.createFromParcel(data);
                    }
                    setSwitchConfig(switchConfig);
                    reply.writeNoException();
                    return (true);
                }
            }
            // Codes not matched above, including unknown ones, go to Binder's default handling.
            return (super.onTransact(code, data, reply, flags));
        }

        /**
         * Client side, used when the service lives in another process: each method obtains two
         * parcels and writes the token and its arguments. It then transacts with flag 0, so the
         * call blocks until the service returns. Any reported exception is rethrown, and both
         * parcels are recycled in finally.
         */
        static class Proxy implements IFileTaskInterface {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return (mRemote);
            }

            @Override
            public void uploadImage(List<UploadTaskConfig> uploadTasks) throws RemoteException {
                Parcel data = (Parcel.obtain());
                Parcel reply = (Parcel.obtain());
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the element count and then each element through its own
                    // writeToParcel; null writes a -1 count.
                    data.writeTypedList(uploadTasks);
                    mRemote.transact(TRANSACTION_uploadImage, data, reply, 0);
                    reply.readException();
                } finally {
                    // Recycled in finally so both parcels return to the pool even if transact
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void uploadVideo(List<UploadTaskConfig> config) throws RemoteException {
                Parcel data = (Parcel.obtain());
                Parcel reply = (Parcel.obtain());
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeTypedList(config);
                    mRemote.transact(TRANSACTION_uploadVideo, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setHttpConfig(HttpConfig config) throws RemoteException {
                Parcel data = (Parcel.obtain());
                Parcel reply = (Parcel.obtain());
                try {
                    data.writeInterfaceToken(DESCRIPTOR);

                    // Flag 1 plus the config's fields, or flag 0 for null; onTransact reads the
                    // flag before deciding whether to parse.
                    if ((config != null)) {
                        data.writeInt(1);
                        config.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    mRemote.transact(TRANSACTION_setHttpConfig, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void cancelAll() throws RemoteException {
                Parcel data = (Parcel.obtain());
                Parcel reply = (Parcel.obtain());
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_cancelAll, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void cancelByTag(String tag, List<UploadTaskConfig> config)
                    throws RemoteException {
                Parcel data = (Parcel.obtain());
                Parcel reply = (Parcel.obtain());
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(tag);
                    // The list is written after the tag, the order onTransact reads them in;
                    // nothing is read back into it from the reply.
                    data.writeTypedList(config);
                    mRemote.transact(TRANSACTION_cancelByTag, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void cancelByGroup(String tag, List<UploadTaskConfig> config)
                    throws RemoteException {
                Parcel data = (Parcel.obtain());
                Parcel reply = (Parcel.obtain());
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // cancelByGroup uses the same layout as cancelByTag, with the group string
                    // first.
                    data.writeString(tag);
                    data.writeTypedList(config);
                    mRemote.transact(TRANSACTION_cancelByGroup, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerReceiveListener(IFileMessageReceiver listener)
                    throws RemoteException {
                Parcel data = (Parcel.obtain());
                Parcel reply = (Parcel.obtain());
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Sends the listener's binder, or null; for a local Stub the binder is the
                    // listener itself, which the service can then call back.
                    data.writeStrongBinder((((listener != null)) ? (listener.asBinder())
                            : (null)));
                    mRemote.transact(TRANSACTION_registerReceiveListener, data, reply,
                            0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterReceiveListener(IFileMessageReceiver listener)
                    throws RemoteException {
                Parcel data = (Parcel.obtain());
                Parcel reply = (Parcel.obtain());
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder((((listener != null)) ? (listener.asBinder())
                            : (null)));
                    mRemote.transact(TRANSACTION_unregisterReceiveListener, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int isAllClear() throws RemoteException {
                Parcel data = (Parcel.obtain());
                Parcel reply = (Parcel.obtain());
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_isAllClear, data, reply, 0);
                    // readException must come before readInt, since the service writes its
                    // exception marker ahead of the result.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setWifiUpload(boolean isUpload) throws RemoteException{
                Parcel data = (Parcel.obtain());
                Parcel reply = (Parcel.obtain());
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // True is sent as 1 and false as 0, and the service reads any nonzero value as
                    // true.
                    data.writeInt(isUpload ? 1 : 0);
                    mRemote.transact(TRANSACTION_setWifiUpload, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void switchNetWork() throws RemoteException {
                Parcel data = (Parcel.obtain());
                Parcel reply = (Parcel.obtain());
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_switchNetWork, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setSwitchConfig(SwitchConfig config) throws RemoteException {
                Parcel data = (Parcel.obtain());
                Parcel reply = (Parcel.obtain());
                try {
                    data.writeInterfaceToken(DESCRIPTOR);

                    // Same presence flag scheme as setHttpConfig.
                    if ((config != null)) {
                        data.writeInt(1);
                        config.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    mRemote.transact(TRANSACTION_setSwitchConfig, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Returns the same DESCRIPTOR string the Stub enforces.
             */
            public String getInterfaceDescriptor() {
                return (DESCRIPTOR);
            }
        }

        /**
         * Twelve consecutive codes from FIRST_CALL_TRANSACTION, one per method. Stub and Proxy
         * both switch on these constants, so a code or field order changed on one side only sends
         * calls to the wrong handler or misreads arguments.
         */
        static final int TRANSACTION_uploadImage = FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_uploadVideo = FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_setHttpConfig = FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_cancelAll = FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_cancelByTag = FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_cancelByGroup = FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_registerReceiveListener = FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_unregisterReceiveListener = FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_isAllClear = FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_setWifiUpload = FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_switchNetWork = FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_setSwitchConfig = FIRST_CALL_TRANSACTION + 11;
    }
}
