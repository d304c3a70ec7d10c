/*
 * Lets one process drive the upload service in another through a binder. Stub.asInterface gives
 * back either the local Stub or a Proxy. Each Proxy method writes the interface token and its
 * arguments into a Parcel and sends them under a fixed transaction code. Stub.onTransact on the
 * far side checks the token, reads the arguments in the same order and calls the real method.
 * Every reply starts with an exception status, and isAllClear and isTaskRunning add an int after
 * it, while listeners travel as binders and are turned back into IUploadMessageReceiver objects so
 * the service can call into its clients.
 */
package com.dranoria.upload;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.dranoria.upload.config.HttpConfig;
import com.dranoria.upload.config.UploadTaskConfig;

import java.util.List;

/**
 * Binder interface of the upload task service: add and start upload tasks, cancel them, register
 * message receivers and pass the http settings. isAllClear answers 1 when no task is registered,
 * isTaskRunning 1 while the task is registered.
 */
public interface IUploadInterface extends IInterface {

    /**
     * Sent with writeTypedList and read with createTypedArrayList, so a null list reaches the
     * implementation as null, not as an empty list.
     */
    void addUploadTask(List<UploadTaskConfig> taskConfigs) throws RemoteException;

    /**
     * A single config goes behind a 1 or 0 presence flag, so null also arrives as null; the flag
     * and the fields must stay in this order on both ends.
     */
    void start(UploadTaskConfig config) throws RemoteException;

    void cancelAll() throws RemoteException;

    /**
     * The tag goes first and the list second, and onTransact reads them back in that order; either
     * may be null.
     */
    void cancelByTag(String tag, List<UploadTaskConfig> configs) throws RemoteException;

    /**
     * Same layout as cancelByTag, a string then a typed list, told apart only by its transaction
     * code.
     */
    void cancelByGroup(String group, List<UploadTaskConfig> configs) throws RemoteException;

    /**
     * The listener crosses as a strong binder; the receiving side rebuilds it with
     * IUploadMessageReceiver.Stub.asInterface, which yields a Proxy when listener and service live
     * in different processes.
     */
    void registerReceiveListener(IUploadMessageReceiver listener) throws RemoteException;

    /**
     * Across processes, asInterface builds a new Proxy on every call and Proxy does not override
     * equals, so the object handed in here differs from the one registered; matching them needs
     * their asBinder() values.
     */
    void unregisterReceiveListener(IUploadMessageReceiver listener) throws RemoteException;

    void setHttpConfig(HttpConfig config) throws RemoteException;

    /**
     * Answers with an int rather than a boolean; the Proxy reads it after the exception status.
     */
    int isAllClear() throws RemoteException;

    /**
     * Takes and returns nothing, yet through a Proxy it is still a blocking round trip.
     */
    void switchNetWork() throws RemoteException;

    /**
     * The task id crosses as a long; the int answer comes back the same way as isAllClear's.
     */
    int isTaskRunning(long taskId) throws RemoteException;

    /**
     * Service-side base: a subclass supplies the eleven methods above, and attachInterface in the
     * constructor registers this object under DESCRIPTOR so that asInterface in the same process
     * finds it and skips parceling.
     */
    static abstract class Stub extends Binder implements IUploadInterface {
        /**
         * Token that every Proxy call writes first and enforceInterface checks; both processes
         * must use the same string.
         */
        private static final String DESCRIPTOR = "com.dranoria.upload.IUploadInterface";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null in gives null out. When the binder was created in this process, queryLocalInterface
         * returns the attached Stub and calls go straight to it on the caller's thread; otherwise
         * the binder is wrapped in a Proxy and every call crosses processes.
         */
        public static IUploadInterface asInterface(IBinder binder) {
            if ((binder == null)) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IUploadInterface))) {
                return ((IUploadInterface) iin);
            }
            return new Proxy(binder);
        }

        /**
         * The Stub is itself the Binder, so passing it to another process hands over this object.
         */
        @Override
        public IBinder asBinder() {
            return (this);
        }

        /**
         * Dispatches one incoming call by its code. INTERFACE_TRANSACTION answers with the
         * descriptor without any token check; each other case first runs enforceInterface, which
         * throws if the token differs, then reads the arguments in exactly the order the matching
         * Proxy method wrote them, since a Parcel carries no field names.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply,
                                  int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return (true);
                }
                case TRANSACTION_addUploadTask: {
                    data.enforceInterface(descriptor);
                    List<UploadTaskConfig> arg0 = data.createTypedArrayList(UploadTaskConfig.CREATOR);
                    this.addUploadTask(arg0);
                    reply.writeNoException();
                    return (true);
                }
                case TRANSACTION_start: {
                    data.enforceInterface(descriptor);
                    UploadTaskConfig arg0 = null;
                    // Reads the flag Proxy.start wrote: 0 leaves the config null with nothing
                    // further to read, any other value means its fields follow.
                    if ((0 != data.readInt())) {
                        arg0 = UploadTaskConfig.CREATOR.createFromParcel(data);
                    }
                    this.start(arg0);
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
                    String arg0 = data.readString();
                    List<UploadTaskConfig> arg1 = data.createTypedArrayList(UploadTaskConfig.CREATOR);
                    this.cancelByTag(arg0, arg1);
                    reply.writeNoException();
                    return (true);
                }
                case TRANSACTION_cancelByGroup: {
                    data.enforceInterface(descriptor);
                    String arg0 = data.readString();
                    List<UploadTaskConfig> arg1 = data.createTypedArrayList(UploadTaskConfig.CREATOR);
                    this.cancelByGroup(arg0, arg1);
                    reply.writeNoException();
                    return (true);
                }
                case TRANSACTION_registerReceiveListener: {
                    data.enforceInterface(descriptor);
                    // A null binder from the caller gives a null listener, which is passed on to
                    // registerReceiveListener unchanged.
                    IUploadMessageReceiver arg0 = IUploadMessageReceiver.Stub.asInterface(data.readStrongBinder());
                    this.registerReceiveListener(arg0);
                    reply.writeNoException();
                    return (true);
                }
                case TRANSACTION_unregisterReceiveListener: {
                    data.enforceInterface(descriptor);
                    IUploadMessageReceiver arg0 = IUploadMessageReceiver.Stub.asInterface(data.readStrongBinder());
                    this.unregisterReceiveListener(arg0);
                    reply.writeNoException();
                    return (true);
                }
                case TRANSACTION_setHttpConfig: {
                    data.enforceInterface(descriptor);
                    HttpConfig arg0 = null;
                    if ((0 != data.readInt())) {
                        arg0 = HttpConfig.CREATOR.createFromParcel(data);
                    }
                    this.setHttpConfig(arg0);
                    reply.writeNoException();
                    return (true);
                }
                case TRANSACTION_isAllClear: {
                    data.enforceInterface(descriptor);
                    int result = this.isAllClear();
                    reply.writeNoException();
                    // The status goes before the result because the Proxy calls readException
                    // before readInt.
                    reply.writeInt(result);
                    return (true);
                }
                case TRANSACTION_switchNetWork: {
                    data.enforceInterface(descriptor);
                    this.switchNetWork();
                    reply.writeNoException();
                    return (true);
                }
                case TRANSACTION_isTaskRunning: {
                    data.enforceInterface(descriptor);
                    long arg0 = data.readLong();
                    int result = this.isTaskRunning(arg0);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return (true);
                }
            }
            // Codes not handled above go to Binder.onTransact, which handles the system codes it
            // knows and returns false for the rest.
            return (super.onTransact(code, data, reply, flags));
        }

        /**
         * Client-side marshaller used when the other end lives in another process. Every method
         * blocks until the remote call returns.
         */
        static class Proxy implements IUploadInterface {
            /**
             * The far side's binder; asBinder returns it, so passing this Proxy along sends the
             * same binder rather than a wrapper.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return (mRemote);
            }

            @Override
            public void addUploadTask(List<UploadTaskConfig> taskConfigs) throws RemoteException {
                // Each call takes a request and a reply parcel from the pool and recycles both in
                // finally, so they are returned even when transact or readException throws;
                // neither may be touched after recycle.
                Parcel data = (Parcel.obtain());
                Parcel reply = (Parcel.obtain());
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeTypedList(taskConfigs);
                    // Flags 0 make this a two-way call: the thread waits here until onTransact on
                    // the far side has filled in the reply.
                    mRemote.transact(TRANSACTION_addUploadTask, data, reply, 0);
                    // Rethrows an exception the far side reported in place of the no-exception
                    // status; without it a remote failure would pass unnoticed.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void start(UploadTaskConfig config) throws RemoteException {
                Parcel data = (Parcel.obtain());
                Parcel reply = (Parcel.obtain());
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // 1 followed by the fields, or a lone 0 for null, is the layout that
                    // onTransact's flag check expects.
                    if ((config != null)) {
                        data.writeInt(1);
                        config.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_start, data, reply, 0);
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
            public void cancelByTag(String tag, List<UploadTaskConfig> configs) throws RemoteException {
                Parcel data = (Parcel.obtain());
                Parcel reply = (Parcel.obtain());
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(tag);
                    data.writeTypedList(configs);
                    mRemote.transact(TRANSACTION_cancelByTag, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void cancelByGroup(String group, List<UploadTaskConfig> configs) throws RemoteException {
                Parcel data = (Parcel.obtain());
                Parcel reply = (Parcel.obtain());
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(group);
                    data.writeTypedList(configs);
                    mRemote.transact(TRANSACTION_cancelByGroup, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerReceiveListener(IUploadMessageReceiver listener) throws RemoteException {
                Parcel data = (Parcel.obtain());
                Parcel reply = (Parcel.obtain());
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Null is sent as a null binder; otherwise the listener's binder goes, so the
                    // service can call a Stub living in this process.
                    data.writeStrongBinder((((listener != null)) ? (listener.asBinder()) : (null)));
                    mRemote.transact(TRANSACTION_registerReceiveListener, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterReceiveListener(IUploadMessageReceiver listener) throws RemoteException {
                Parcel data = (Parcel.obtain());
                Parcel reply = (Parcel.obtain());
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder((((listener != null)) ? (listener.asBinder()) : (null)));
                    mRemote.transact(TRANSACTION_unregisterReceiveListener, data, reply, 0);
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
            public int isAllClear() throws RemoteException {
                Parcel data = (Parcel.obtain());
                Parcel reply = (Parcel.obtain());
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_isAllClear, data, reply, 0);
                    reply.readException();
                    // Read only after readException, since the result sits behind the status in
                    // the reply.
                    return reply.readInt();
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
            public int isTaskRunning(long taskId) throws RemoteException {
                Parcel data = (Parcel.obtain());
                Parcel reply = (Parcel.obtain());
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(taskId);
                    mRemote.transact(TRANSACTION_isTaskRunning, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Not part of IUploadInterface; it only returns the token string.
             */
            public String getInterfaceDescriptor() {
                return (DESCRIPTOR);
            }
        }

        /**
         * These codes must match those used by the process on the other end of the binder. Add new
         * methods at the end rather than inserting between existing ones.
         */
        static final int TRANSACTION_addUploadTask = FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_start = FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_cancelAll = FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_cancelByTag = FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_cancelByGroup = FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_registerReceiveListener = FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_unregisterReceiveListener = FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_setHttpConfig = FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_isAllClear = FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_switchNetWork = FIRST_CALL_TRANSACTION + 9;
        /**
         * FIRST_CALL_TRANSACTION is 1, so the codes run from 1 for addUploadTask to 11 for
         * isTaskRunning.
         */
        static final int TRANSACTION_isTaskRunning = FIRST_CALL_TRANSACTION + 10;
    }
}
