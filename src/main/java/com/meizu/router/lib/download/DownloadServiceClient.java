/*
 * Client-side singleton that binds to FileDownloadService and forwards download requests to its
 * DownloadManager binder. The connection callbacks set or clear the service reference under lock,
 * and startDownload reads that reference under the same lock.
 */
package com.meizu.router.lib.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.meizu.router.lib.base.BaseManager;
import com.meizu.router.lib.service.FileDownloadService;

public class DownloadServiceClient extends BaseManager {

    private volatile static DownloadServiceClient instance;

    private final Object lock = new Object();

    private DownloadServiceConnection connection = new DownloadServiceConnection();

    /**
     * Null until the bind completes, and null again after the service disconnects.
     */
    private DownloadManager service;

    private class DownloadServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            synchronized (lock) {
                DownloadServiceClient.this.service = DownloadManager.Stub.asInterface(service);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (lock) {
                DownloadServiceClient.this.service = null;
            }
        }
    }

    public static DownloadServiceClient getInstance() {
        if (null == instance) {
            synchronized (DownloadServiceClient.class) {
                if (null == instance) {
                    instance = new DownloadServiceClient();
                }
            }
        }
        return instance;
    }

    private DownloadServiceClient() {
        super();
        bindService();
    }

    /**
     * BIND_AUTO_CREATE starts the service if needed; bindService returns at once, and the
     * connection arrives later through the callback.
     */
    private void bindService() {
        synchronized (lock) {
            Intent intent = new Intent(context, FileDownloadService.class);
            context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Returns false for a null task or while no connection exists. A rebind started here cannot
     * connect before the next check, because the callback needs lock, which this call holds, so
     * that call still returns false. A RemoteException from the service passes to the caller.
     */
    public boolean startDownload(DownloadTask newTask, DownloadListener listener) throws RemoteException {
        boolean success = false;
        if (null != newTask) {
            synchronized (lock) {
                if (null == service) {
                    bindService();
                }
                if (null != service) {
                    service.enqueue(newTask, listener);
                    success = true;
                }
            }
        }
        return success;
    }


}
