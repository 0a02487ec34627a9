/*
 * Defines a one-method Binder interface that passes a DownloadTask and a DownloadListener across
 * processes, with a Stub that receives calls and a Proxy that sends them. A caller gets a
 * DownloadManager from asInterface, which returns the local object in the same process or wraps
 * the binder in a Proxy. Proxy.enqueue writes an interface token, a presence flag, the task and
 * the listener binder into a Parcel and transacts FIRST_CALL_TRANSACTION. Stub.onTransact reads
 * these back in the same order and calls the concrete enqueue, so both sides must keep the
 * descriptor string and field order in step.
 */
package com.meizu.router.lib.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface DownloadManager extends IInterface {
	public void enqueue(DownloadTask task, DownloadListener listener) throws RemoteException;

	abstract class Stub extends Binder implements DownloadManager {
		public Stub() {
			// Registering under the descriptor lets asInterface in the same process find this
			// object and return it directly instead of a Proxy.
			attachInterface(this, "com.meizu.router.lib.download.IDownloadManager");
		}

		public static DownloadManager asInterface(IBinder binder) {
			if (binder == null) return null;
			// A binder from another process has no local interface here, so it falls through to a
			// new Proxy.
			IInterface iface = binder.queryLocalInterface("com.meizu.router.lib.download.IDownloadManager");
			if (iface != null && iface instanceof DownloadManager) return (DownloadManager) iface;
			return new Proxy(binder);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
				case INTERFACE_TRANSACTION: {
					// Answers the standard descriptor query with the same string the Proxy writes
					// as its token.
					reply.writeString("com.meizu.router.lib.download.IDownloadManager");
					return true;
				}
				case FIRST_CALL_TRANSACTION: {
					// Throws SecurityException when the token written by writeInterfaceToken
					// differs, so no field is read for a mismatched caller.
					data.enforceInterface("com.meizu.router.lib.download.IDownloadManager");

					// The int flag comes first: 0 means the Proxy sent a null task, and any other
					// value means a parcelled task follows.
					DownloadTask task = data.readInt() != 0 ? DownloadTask.CREATOR.createFromParcel(data) : null;
					DownloadListener listener = DownloadListener.DownloadListenerStub.asInterface(data.readStrongBinder());
					enqueue(task, listener);

					reply.writeNoException();
					return true;
				}
				default: {
					return super.onTransact(code, data, reply, flags);
				}
			}
		}

		private static class Proxy implements DownloadManager {
			private IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public void enqueue(DownloadTask task, DownloadListener listener) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.meizu.router.lib.download.IDownloadManager");

					if (task != null) {
						data.writeInt(1);
						task.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					// A null listener is sent as a null binder, and asInterface on the Stub side
					// turns it back into null.
					data.writeStrongBinder((listener != null) ? listener.asBinder() : null);

					remote.transact(Stub.FIRST_CALL_TRANSACTION, data, reply, 0);
					// Rethrows an exception that the Stub side wrote into the reply; after
					// writeNoException there is nothing to throw.
					reply.readException();
				} finally {
					// Both parcels go back to the pool even when transact or readException throws.
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}
		}
	}
}
