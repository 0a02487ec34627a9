/*
 * Binder callback that carries download status changes from the download service to a listener,
 * which may live in another process. The stub receives transactions and dispatches them to
 * onStatusChanged. asInterface returns the local object when caller and listener share a process,
 * and otherwise wraps the binder in a proxy that marshals the call. Proxy and stub must write and
 * read the arguments in the same order: an int, then two longs.
 */
package com.meizu.router.lib.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface DownloadListener extends IInterface {
    /**
     * Notify the status. The {@code status} can be: 1 (waiting),
     * 2 (downloading), 3 (paused), 4 (completed), 5 (failed),
     * 6 (cancelled)
     *
     * @param status the status
     */
    public void onStatusChanged(int status, long downloadedBytes, long totalBytes) throws RemoteException;

    public abstract class DownloadListenerStub extends Binder implements DownloadListener {

        public DownloadListenerStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the listener itself when it is local, and a marshalling
         * proxy otherwise.
         */
        public static DownloadListener asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof DownloadListener))) {
                return ((DownloadListener) iin);
            }
            return new DownloadListenerProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query so a caller can check which interface
                // this binder implements.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_ONSTATUSCHANGED: {
                    // Rejects a parcel whose interface token differs from DESCRIPTOR, then reads
                    // the arguments in the order the proxy writes them.
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    long _arg1 = data.readLong();
                    long _arg2 = data.readLong();
                    this.onStatusChanged(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class DownloadListenerProxy implements DownloadListener {
            private IBinder remote;

            DownloadListenerProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public void onStatusChanged(int status, long downloadedBytes, long totalBytes) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(status);
                    data.writeLong(downloadedBytes);
                    data.writeLong(totalBytes);
                    // Flags 0 makes this a blocking two-way call, so it returns only after the
                    // listener ran or the call failed; readException then rethrows any remote
                    // error.
                    remote.transact(TRANSACTION_ONSTATUSCHANGED, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels come from a pool and go back to it here, even when the
                    // transaction throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }

        private static final String DESCRIPTOR = "com.meizu.router.lib.download.IDownloadListener";

        /**
         * The interface has a single method, so it takes the first user transaction code; the stub
         * switch and the proxy must use the same value.
         */
        static final int TRANSACTION_ONSTATUSCHANGED = (IBinder.FIRST_CALL_TRANSACTION);
    }

}
