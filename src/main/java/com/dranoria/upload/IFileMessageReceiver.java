/*
 * Defines a Binder callback channel through which one process reports messages, task start, upload
 * start, per-file results and cancellations to a listener. Stub is the receiving side: onTransact
 * checks the interface token, reads the arguments in a fixed order and calls the abstract method.
 * Proxy is the sending side, writing the same fields in the same order and calling transact
 * synchronously. Both sides share DESCRIPTOR and the TRANSACTION codes, so the field order and the
 * code numbering form a wire format that both ends must agree on.
 */
package com.dranoria.upload;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IFileMessageReceiver extends IInterface {

	void onMsg(int msg) throws RemoteException;

	void onTaskStart(long id, String tag, String path, boolean bIsEmpty) throws RemoteException;

	void onTaskUploadStart(long id, String tag, String path) throws RemoteException;

	void onResultMsg(long result, boolean bSuc, String tag, String path, int msg, String fKey) throws RemoteException;

	void onCancel(long id, String tag, String path, List<String> fkey) throws RemoteException;

	public static abstract class Stub extends Binder implements IFileMessageReceiver {
		private static final String DESCRIPTOR = "com.dranoria.upload.IFileMessageReceiver";

		public Stub() {
			// Registering this object under DESCRIPTOR lets queryLocalInterface find it, so
			// callers in the same process get it directly.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * A null binder gives null; a binder living in this process is returned as is, skipping
		 * parcels; any other binder is wrapped in a new Proxy.
		 */
		public static IFileMessageReceiver asInterface(IBinder binder) {
			if ((binder == null)) {
				return null;
			}
			IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IFileMessageReceiver))) {
				return ((IFileMessageReceiver) iin);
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
			switch (code) {
			// Answers the framework's descriptor query with the interface name.
			case INTERFACE_TRANSACTION: {
				reply.writeString(descriptor);
				return (true);
			}
			case TRANSACTION_onMsg: {
				// Throws if the caller's token differs from DESCRIPTOR, rejecting a parcel meant
				// for another interface.
				data.enforceInterface(descriptor);
				int msg = data.readInt();
				this.onMsg(msg);
				reply.writeNoException();
				return (true);
			}
			case TRANSACTION_onTaskStart: {
				data.enforceInterface(descriptor);
				long tid = data.readLong();
				String tag = data.readString();
				String path = data.readString();
				// Booleans travel as ints; any nonzero value reads as true, matching the 1 or 0
				// the Proxy writes.
				boolean bIsEmpty = (0 != data.readInt());
				this.onTaskStart(tid, tag, path, bIsEmpty);
				reply.writeNoException();
				return (true);
			}
			case TRANSACTION_onTaskUploadStart: {
				data.enforceInterface(descriptor);
				long tid = data.readLong();
				String tag = data.readString();
				String path = data.readString();
				this.onTaskUploadStart(tid, tag, path);
				reply.writeNoException();
				return (true);
			}
			case TRANSACTION_onResultMsg: {
				data.enforceInterface(descriptor);
				long tid = data.readLong();
				boolean suc = 0 != data.readInt();
				String tag = data.readString();
				String path = data.readString();
				int ret = data.readInt();
				String fkey = data.readString();

				this.onResultMsg(tid, suc, tag, path, ret, fkey);
				reply.writeNoException();
				return (true);
			}
			case TRANSACTION_onCancel: {
				data.enforceInterface(descriptor);
				long tid = data.readLong();
				String tag = data.readString();
				String path = data.readString();
				// Mirrors writeStringList on the sending side; a list sent as null comes back as
				// null.
				List<String> fkey = data.createStringArrayList();
				this.onCancel(tid, tag, path, fkey);
				reply.writeNoException();
				return (true);
			}
			}
			// Codes not handled here go to Binder's default handling.
			return (super.onTransact(code, data, reply, flags));
		}

		static class Proxy implements IFileMessageReceiver {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return (mRemote);
			}

			public String getInterfaceDescriptor() {
				return (DESCRIPTOR);
			}

			@Override
			public void onMsg(int msg) throws RemoteException {
				Parcel data = (Parcel.obtain());
				Parcel reply = (Parcel.obtain());
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(msg);

					// Flag 0 makes the call synchronous: it blocks until the receiver's onTransact
					// returns, and readException rethrows any exception the receiver reported.
					mRemote.transact(TRANSACTION_onMsg, data, reply, 0);
					reply.readException();
				} finally {
					// Recycling in finally returns both parcels to the pool even when transact or
					// readException throws.
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void onTaskStart(long id, String tag, String path, boolean isEmpty) throws RemoteException {
				Parcel data = (Parcel.obtain());
				Parcel reply = (Parcel.obtain());
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeLong(id);
					data.writeString(tag);
					data.writeString(path);
					data.writeInt(isEmpty ? 1 : 0);
					mRemote.transact(TRANSACTION_onTaskStart, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void onTaskUploadStart(long id, String tag, String path) throws RemoteException {
				Parcel data = (Parcel.obtain());
				Parcel reply = (Parcel.obtain());
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeLong(id);
					data.writeString(tag);
					data.writeString(path);

					mRemote.transact(TRANSACTION_onTaskUploadStart, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			/**
			 * Writes the id, the success flag as an int, two strings, the int message and the key,
			 * the exact order onTransact reads them back.
			 */
			@Override
			public void onResultMsg(long id, boolean bUploadSuc, String path, String human_path, int msg, String key) throws RemoteException {
				Parcel data = (Parcel.obtain());
				Parcel reply = (Parcel.obtain());
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeLong(id);
					data.writeInt(bUploadSuc ? 1 : 0);
					data.writeString(path);
					data.writeString(human_path);
					data.writeInt(msg);
					data.writeString(key);

					mRemote
							.transact(TRANSACTION_onResultMsg, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void onCancel(long id, String tag, String path, List<String> fkey) throws RemoteException {
				Parcel data = (Parcel.obtain());
				Parcel reply = (Parcel.obtain());
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeLong(id);
					data.writeString(tag);
					data.writeString(path);
					data.writeStringList(fkey);

					mRemote.transact(TRANSACTION_onCancel, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

		}

		/**
		 * Codes are offsets from FIRST_CALL_TRANSACTION shared by Stub and Proxy; renumbering one
		 * side only makes its calls land on the wrong handler.
		 */
		static final int TRANSACTION_onMsg = FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_onTaskStart = FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_onTaskUploadStart = FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_onResultMsg = FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_onCancel = FIRST_CALL_TRANSACTION + 4;

	}
}
