/*
 * A bound Android service that hands clients the binder of the shared DownloadManagerService
 * instance, so binding reaches that instance.
 */
package com.meizu.router.lib.service;

import android.content.Intent;
import android.os.IBinder;

import com.meizu.router.lib.base.BaseService;
import com.meizu.router.lib.download.DownloadManagerService;

public class FileDownloadService extends BaseService {
    private DownloadManagerService downloader;
    
    @Override
    public IBinder onBind(Intent intent) {
        // Relies on onCreate having run first to set the downloader.
        return downloader.asBinder();
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        downloader = DownloadManagerService.getInstance();
    }
}
