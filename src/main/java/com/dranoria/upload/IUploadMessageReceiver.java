/*
 * Carries the upload service's notifications back to a client through a binder. The service gets
 * each receiver from IUploadInterface.Stub.asInterface on the binder a client registered, so
 * across processes it holds a Proxy. Each Proxy method writes the interface token and its
 * arguments into a Parcel and waits on transact until the client's Stub.onTransact has read them
 * in the same order and run the matching method. Only onMsg sends a value back; every other reply
 * holds just the exception status. Booleans cross as 1 or 0, string lists as string lists, and
 * null strings and lists arrive as null.
 */
package com.dranoria.upload;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder callback interface through which the upload task service reports results, progress,
 * cancels and request messages to its registered receivers.
 */
public interface IUploadMessageReceiver extends IInterface {

    /**
     * The one callback with an answer: the int the client returns is written into the reply after
     * the status and handed back to the calling service.
     */
    int onMsg(int msgCode) throws RemoteException;

    /**
     * Called with a task id, its group ids and a string; the list goes through writeStringList and
     * createStringArrayList, so null stays null and an empty list stays empty.
     */
    void onTaskEnd(long taskId, List<String> groupIds, String fileData) throws RemoteException;

    /**
     * success travels as an int and is rebuilt by a "not 0" test; the strings and errorCode follow
     * in declaration order, and any of the strings may be null.
     */
    void onResultMsg(long taskId, boolean success, String md5, String fileExt, int errorCode, String errorMsg) throws RemoteException;

    /**
     * progress and total are two separate longs with no check between them, so a receiver dividing
     * one by the other must guard against a total of 0.
     */
    void onTaskProgress(long taskId, List<String> groupIds, long progress, long total) throws RemoteException;

    /**
     * groupId and tag are both strings read back by position, so swapping them at a call site
     * would go unnoticed and swap their meaning.
     */
    void onCancel(long taskId, String groupId, String tag, List<String> groupIds) throws RemoteException;

    /**
     * Same shape as onGroupSizeProgress, a string and two longs; only the transaction code keeps
     * the two apart.
     */
    void onGroupProgress(String groupId, long current, long total) throws RemoteException;

    /**
     * result crosses as a plain int; nothing here gives its values a meaning.
     */
    void onGroupEnd(String groupId, int result) throws RemoteException;

    void onGroupSizeProgress(String groupId, long current, long total) throws RemoteException;

    /**
     * Carries only the request id; a null id crosses as null.
     */
    void onRequestStart(String requestId) throws RemoteException;

    /**
     * Wire order is string, 1/0 flag, two ints, string, long; onTransact reads them in that same
     * order.
     */
    void onRequestMsg(String requestId, boolean success, int requestType, int code, String message, long costTime) throws RemoteException;

    /**
     * Client-side base: a subclass supplies the ten callbacks, and attachInterface in the
     * constructor lets asInterface return this object directly when the service runs in the same
     * process, in which case callbacks run on the service's calling thread without parceling.
     */
    static abstract class Stub extends Binder implements IUploadMessageReceiver {
        /**
         * A token apart from IUploadInterface's, so enforceInterface rejects a call that carries
         * the other interface's token.
         */
        private static final String DESCRIPTOR = "com.dranoria.upload.IUploadMessageReceiver";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null gives null; a binder from this process yields the attached Stub itself, any other
         * binder a new Proxy, so two calls for one remote binder return two different objects.
         */
        public static IUploadMessageReceiver asInterface(IBinder binder) {
            if ((binder == null)) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IUploadMessageReceiver))) {
                return ((IUploadMessageReceiver) iin);
            }
            return new Proxy(binder);
        }

        /**
         * The Stub is its own binder, which is what a client sends when it registers.
         */
        @Override
        public IBinder asBinder() {
            return (this);
        }

        /**
         * Dispatches one callback by code after enforceInterface has checked the token; the reads
         * in each case mirror the writes of the matching Proxy method one for one, and changing
         * either side alone would shift every following value.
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
                case TRANSACTION_onMsg: {
                    data.enforceInterface(descriptor);
                    int arg0 = data.readInt();
                    // The int answer is written after writeNoException, the order in which
                    // Proxy.onMsg reads them.
                    int result = this.onMsg(arg0);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return (true);
                }
                case TRANSACTION_onTaskEnd: {
                    data.enforceInterface(descriptor);
                    long arg0 = data.readLong();
                    List<String> arg1 = data.createStringArrayList();
                    String arg2 = data.readString();
                    this.onTaskEnd(arg0, arg1, arg2);
                    reply.writeNoException();
                    return (true);
                }
                case TRANSACTION_onResultMsg: {
                    data.enforceInterface(descriptor);
                    long arg0 = data.readLong();
                    // Any non-zero int counts as true, matching the 1 or 0 the Proxy writes.
                    boolean arg1 = (0 != data.readInt());
                    String arg2 = data.readString();
                    String arg3 = data.readString();
                    int arg4 = data.readInt();
                    String arg5 = data.readString();
                    this.onResultMsg(arg0, arg1, arg2, arg3, arg4, arg5);
                    reply.writeNoException();
                    return (true);
                }
                case TRANSACTION_onTaskProgress: {
                    data.enforceInterface(descriptor);
                    long arg0 = data.readLong();
                    List<String> arg1 = data.createStringArrayList();
                    long arg2 = data.readLong();
                    long arg3 = data.readLong();
                    this.onTaskProgress(arg0, arg1, arg2, arg3);
                    reply.writeNoException();
                    return (true);
                }
                case TRANSACTION_onCancel: {
                    data.enforceInterface(descriptor);
                    long arg0 = data.readLong();
                    String arg1 = data.readString();
                    String arg2 = data.readString();
                    // The list comes last here, after both strings, as Proxy.onCancel wrote it.
                    List<String> arg3 = data.createStringArrayList();
                    this.onCancel(arg0, arg1, arg2, arg3);
                    reply.writeNoException();
                    return (true);
                }
                case TRANSACTION_onGroupProgress: {
                    data.enforceInterface(descriptor);
                    String arg0 = data.readString();
                    long arg1 = data.readLong();
                    long arg2 = data.readLong();
                    this.onGroupProgress(arg0, arg1, arg2);
                    reply.writeNoException();
                    return (true);
                }
                case TRANSACTION_onGroupEnd: {
                    data.enforceInterface(descriptor);
                    String arg0 = data.readString();
                    int arg1 = data.readInt();
                    this.onGroupEnd(arg0, arg1);
                    reply.writeNoException();
                    return (true);
                }
                case TRANSACTION_onGroupSizeProgress: {
                    data.enforceInterface(descriptor);
                    String arg0 = data.readString();
                    long arg1 = data.readLong();
                    long arg2 = data.readLong();
                    this.onGroupSizeProgress(arg0, arg1, arg2);
                    reply.writeNoException();
                    return (true);
                }
                case TRANSACTION_onRequestStart: {
                    data.enforceInterface(descriptor);
                    String arg0 = data.readString();
                    this.onRequestStart(arg0);
                    reply.writeNoException();
                    return (true);
                }
                case TRANSACTION_onRequestMsg: {
                    data.enforceInterface(descriptor);
                    String arg0 = data.readString();
                    boolean arg1 = (0 != data.readInt());
                    int arg2 = data.readInt();
                    int arg3 = data.readInt();
                    String arg4 = data.readString();
                    long arg5 = data.readLong();
                    this.onRequestMsg(arg0, arg1, arg2, arg3, arg4, arg5);
                    reply.writeNoException();
                    return (true);
                }
            }
            // Any other code is left to Binder.onTransact.
            return (super.onTransact(code, data, reply, flags));
        }

        /**
         * Client-side marshaller used when the other end lives in another process. Every method
         * blocks until the remote call returns.
         */
        static class Proxy implements IUploadMessageReceiver {
            /**
             * The client's binder; asBinder returns it so the same binder is passed on rather than
             * a wrapper.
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
            public int onMsg(int msgCode) throws RemoteException {
                // Request and reply parcels come from the pool and go back in finally even when
                // transact throws, for example a RemoteException when the client process has died.
                Parcel data = (Parcel.obtain());
                Parcel reply = (Parcel.obtain());
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(msgCode);
                    // Flags 0 make the call two-way, so the service thread that calls this waits
                    // until the client's onMsg has returned; a slow receiver holds that thread up.
                    mRemote.transact(TRANSACTION_onMsg, data, reply, 0);
                    reply.readException();
                    // Read only after readException, since the answer follows the status.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onTaskEnd(long taskId, List<String> groupIds, String fileData) throws RemoteException {
                Parcel data = (Parcel.obtain());
                Parcel reply = (Parcel.obtain());
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(taskId);
                    // A null list is written so that createStringArrayList rebuilds it as null.
                    data.writeStringList(groupIds);
                    data.writeString(fileData);
                    mRemote.transact(TRANSACTION_onTaskEnd, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onResultMsg(long taskId, boolean success, String md5, String fileExt, int errorCode, String errorMsg) throws RemoteException {
                Parcel data = (Parcel.obtain());
                Parcel reply = (Parcel.obtain());
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(taskId);
                    // The boolean is sent as 1 or 0 because the read side decodes it with a "not
                    // 0" test.
                    data.writeInt(success ? 1 : 0);
                    data.writeString(md5);
                    data.writeString(fileExt);
                    data.writeInt(errorCode);
                    data.writeString(errorMsg);
                    mRemote.transact(TRANSACTION_onResultMsg, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onTaskProgress(long taskId, List<String> groupIds, long progress, long total) throws RemoteException {
                Parcel data = (Parcel.obtain());
                Parcel reply = (Parcel.obtain());
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(taskId);
                    data.writeStringList(groupIds);
                    // progress before total; the read side takes the first long after the list as
                    // progress.
                    data.writeLong(progress);
                    data.writeLong(total);
                    mRemote.transact(TRANSACTION_onTaskProgress, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onCancel(long taskId, String groupId, String tag, List<String> groupIds) throws RemoteException {
                Parcel data = (Parcel.obtain());
                Parcel reply = (Parcel.obtain());
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(taskId);
                    // groupId before tag; onTransact's first readString is taken as groupId.
                    data.writeString(groupId);
                    data.writeString(tag);
                    data.writeStringList(groupIds);
                    mRemote.transact(TRANSACTION_onCancel, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onGroupProgress(String groupId, long current, long total) throws RemoteException {
                Parcel data = (Parcel.obtain());
                Parcel reply = (Parcel.obtain());
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(groupId);
                    data.writeLong(current);
                    data.writeLong(total);
                    mRemote.transact(TRANSACTION_onGroupProgress, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onGroupEnd(String groupId, int result) throws RemoteException {
                Parcel data = (Parcel.obtain());
                Parcel reply = (Parcel.obtain());
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(groupId);
                    data.writeInt(result);
                    mRemote.transact(TRANSACTION_onGroupEnd, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onGroupSizeProgress(String groupId, long current, long total) throws RemoteException {
                Parcel data = (Parcel.obtain());
                Parcel reply = (Parcel.obtain());
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(groupId);
                    data.writeLong(current);
                    data.writeLong(total);
                    mRemote.transact(TRANSACTION_onGroupSizeProgress, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onRequestStart(String requestId) throws RemoteException {
                Parcel data = (Parcel.obtain());
                Parcel reply = (Parcel.obtain());
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(requestId);
                    mRemote.transact(TRANSACTION_onRequestStart, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onRequestMsg(String requestId, boolean success, int requestType, int code, String message, long costTime) throws RemoteException {
                Parcel data = (Parcel.obtain());
                Parcel reply = (Parcel.obtain());
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(requestId);
                    // success as 1 or 0, then requestType and code as plain ints; their order must
                    // match onTransact's reads.
                    data.writeInt(success ? 1 : 0);
                    data.writeInt(requestType);
                    data.writeInt(code);
                    data.writeString(message);
                    // costTime goes last as a long, read by onTransact's final readLong.
                    data.writeLong(costTime);
                    mRemote.transact(TRANSACTION_onRequestMsg, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Not part of IUploadMessageReceiver; it only returns the token string.
             */
            public String getInterfaceDescriptor() {
                return (DESCRIPTOR);
            }
        }

        /**
         * These codes must match those used by the process on the other end of the binder. Add new
         * methods at the end rather than inserting between existing ones.
         */
        static final int TRANSACTION_onMsg = FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onTaskEnd = FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onResultMsg = FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onTaskProgress = FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_onCancel = FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_onGroupProgress = FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_onGroupEnd = FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_onGroupSizeProgress = FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_onRequestStart = FIRST_CALL_TRANSACTION + 8;
        /**
         * With FIRST_CALL_TRANSACTION at 1 the codes run from 1 for onMsg to 10 for onRequestMsg;
         * these numbers, not method names, select the method on the far side.
         */
        static final int TRANSACTION_onRequestMsg = FIRST_CALL_TRANSACTION + 9;
    }
}
