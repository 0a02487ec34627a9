/*
 * Checks a remote service for a newer app build, keeps the result when an update is available, and
 * downloads and offers the package for install. checkUpdate fetches and parses the reply off the
 * main thread and stores it through applyUpdateInfo, which also posts an UpdateInfoEvent;
 * startDownload then depends on that stored info. Download progress arrives as status callbacks
 * that showDownloadNotification turns into a single notification, and on completion it launches
 * the installer. The stored info and the downloading flag are shared across threads and read or
 * written under this object's lock.
 */
package com.meizu.router.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.text.TextUtils;

import com.meizu.meijia.R;
import com.meizu.router.event.UpdateInfoEvent;
import com.meizu.router.lib.base.AppContext;
import com.meizu.router.lib.base.BaseManager;
import com.meizu.router.lib.download.DownloadListenerBase;
import com.meizu.router.lib.download.DownloadServiceClient;
import com.meizu.router.lib.download.DownloadTask;
import com.meizu.router.lib.net.DensityUtil;
import com.meizu.router.lib.net.EventBus;
import com.meizu.router.lib.net.Log;
import com.meizu.router.lib.net.Md5Util;
import com.meizu.router.lib.wifi.wan.RouterWanProxy;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class UpdateManager extends BaseManager {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * manager.
     */
    private static volatile UpdateManager instance;

    private RouterWanProxy routerChecker;
    private NotificationManager notificationManager;
    private DownloadServiceClient downloader;
    private UpdateInfo updateInfo;
    /**
     * Set by startDownload and cleared by any failure path there or by a terminal status in
     * showDownloadNotification; guarded by this.
     */
    private boolean downloading;


    /**
     * Uses the context inherited from BaseManager, so that field is set before this constructor
     * runs.
     */
    private UpdateManager() {
        routerChecker = RouterWanProxy.getInstance();
        downloader = DownloadServiceClient.getInstance();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets the installer be started from a context that is not an activity,
     * as in the main-thread callback and the pending intent.
     */
    private Intent createInstallIntent(DownloadTask task) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(task.getFile()), "application/vnd.android.package-archive");
        return intent;
    }

    /**
     * An empty reply gives null; a result of false gives unavailable info; a missing or mistyped
     * key throws JSONException, which checkUpdate turns into an error.
     */
    private UpdateInfo parseUpdateInfo(String response) throws JSONException {
        UpdateInfo updateInfo;
        if (TextUtils.isEmpty(response)) {
            updateInfo = null;
        } else {
            JSONObject jsonObject = new JSONObject(response);
            boolean result = jsonObject.getBoolean("result");
            if (result) {
                JSONObject info = jsonObject.getJSONObject("info");
                String versionName = info.getString("versionCurrent");
                int versionCode = info.getInt("versionCode");
                long fileSize = info.getLong("size");
                String versionDescription = info.getString("description");
                String downloadUrl = info.getString("url");
                String md5 = info.getString("md5");
                // Without both a URL and an MD5 nothing can be downloaded or verified, so the info
                // is marked unavailable while keeping the version code.
                if (TextUtils.isEmpty(downloadUrl) || TextUtils.isEmpty(md5)) {
                    updateInfo = new UpdateInfo(false, null, versionCode, 0, null, null, null);
                } else {
                    updateInfo = new UpdateInfo(true, versionName, versionCode, fileSize, versionDescription, downloadUrl, md5);
                }
            } else {
                updateInfo = new UpdateInfo(false, null, 0, 0, null, null, null);
            }
        }
        return updateInfo;
    }

    /**
     * Only available info is kept and announced; null or unavailable info clears whatever was
     * stored before, so startDownload then refuses to start.
     */
    private void applyUpdateInfo(UpdateInfo updateInfo) {
        synchronized (this) {
            if (updateInfo != null && updateInfo.available) {
                this.updateInfo = updateInfo;
                EventBus.post(new UpdateInfoEvent(this.updateInfo));
            } else {
                this.updateInfo = null;
            }
        }
    }

    // status: 1 pending, 2 downloading, 3 paused, 4 done, 5 error, 6 canceled
    private void showDownloadNotification(final DownloadTask task, int status, long downloaded, long total) {
        Notification.Builder builder = new Notification.Builder(context);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentTitle(context.getString(R.string.update_app));
        builder.setWhen(0L);
        // Percent of total, rounded; for example, 512 of 1024 bytes gives 50. Negative results are
        // raised to 0.
        int progress = (int) Math.round(downloaded / (double) total * 100);
        if (progress < 0) {
            progress = 0;
        }
        String info = "";
        switch (status) {
            case 6: {
                info = context.getString(R.string.notice_download_cancel);
                break;
            }
            case 5: {
                builder.setProgress(100, progress, false);
                builder.setContentInfo(progress + "%");
                info = context.getString(R.string.notice_download_error);
                break;
            }
            case 1: {
                info = context.getString(R.string.notice_download_wait);
                break;
            }
            case 3: {
                builder.setProgress(100, progress, false);
                builder.setContentInfo(progress + "%");
                info = context.getString(R.string.notice_download_pause);
                break;
            }
            case 2: {
                builder.setProgress(100, progress, false);
                builder.setContentInfo(progress + "%");
                info = context.getString(R.string.notice_downloading);
                break;
            }
            case 4: {
                builder.setProgress(100, progress, false);
                builder.setContentInfo(progress + "%");
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, createInstallIntent(task), PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(pendingIntent);
                info = context.getString(R.string.notice_download_done);
                break;
            }
        }
        builder.setContentText(info);
        Notification notification;
        // Pending, downloading and paused stay ongoing and cannot be cleared by the user; every
        // other status, including an unknown one, auto-cancels and ends the download state.
        if (1 == status
                || 2 == status
                || 3 == status) {
            builder.setOngoing(true);
            builder.setAutoCancel(false);
            notification = builder.build();
            notification.flags = Notification.FLAG_NO_CLEAR;
        } else {
            builder.setAutoCancel(true);
            notification = builder.build();
            // Also reached from startDownload while its lock is held; Java monitors are reentrant,
            // so this does not block.
            synchronized (this) {
                downloading = false;
            }
        }
        // The fixed id 1 makes each status replace the previous notification.
        notificationManager.notify(1, notification);
        if (4 == status) {
            // The installer is started on the main thread; once it starts, the notification is
            // removed, and if it fails the notification stays with its pending install intent.
            Observable.just(true)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean aBoolean) {
                            try {
                                context.startActivity(createInstallIntent(task));
                                notificationManager.cancel(1);
                            } catch (Exception e) {
                                Log.AppLog.error("UpdateManager", "Start package installer", e);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {

                        }
                    });
        }
    }

    /**
     * Names the file after the version name in the app's external apk directory; returns null when
     * that directory is unavailable.
     */
    private DownloadTask buildDownloadFile(UpdateInfo updateInfo) {
        DownloadTask task = null;
        File apkDir = context.getExternalFilesDir("apk");
        if (apkDir != null) {
            File file = new File(apkDir, updateInfo.versionName + ".apk");
            task = new DownloadTask(file, updateInfo.url, updateInfo.md5);
        }
        return task;
    }

    public static UpdateManager getInstance() {
        if (instance == null) {
            synchronized (UpdateManager.class) {
                if (instance == null) {
                    instance = new UpdateManager();
                }
            }
        }
        return instance;
    }

    /**
     * Deletes every plain file in the apk directory; subdirectories are left alone.
     */
    private void deleteOldApks() {
        File apkDir = context.getExternalFilesDir("apk");
        if (apkDir != null && apkDir.exists()) {
            File[] files = apkDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file != null && file.isFile()) {
                        file.delete();
                    }
                }
            }
        }
    }

    // The installed app's version code, sent as apkVersion; 0 when the package is not found.
    private int getVersionCode() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public UpdateInfo getUpdateInfo() {
        synchronized (this) {
            return updateInfo;
        }
    }

    public boolean isDownloading() {
        synchronized (this) {
            return downloading;
        }
    }

    /**
     * Sends the package name, device id, installed version code, SDK level and build channel. No
     * observeOn is used, so applyUpdateInfo runs on whichever thread emits, which is why it takes
     * the lock.
     */
    public void checkUpdate() {
        routerChecker
                .upgradeApk(context.getPackageName(), DensityUtil.getDeviceId(context), getVersionCode(), Build.VERSION.SDK_INT, AppContext.getInstance().getBuildChannel())
                .concatMap(new Func1<String, Observable<? extends UpdateInfo>>() {
                    @Override
                    public Observable<? extends UpdateInfo> call(String s) {
                        Observable<UpdateInfo> ret;
                        try {
                            ret = Observable.just(parseUpdateInfo(s));
                        } catch (JSONException e) {
                            ret = Observable.error(e);
                        }
                        return ret;
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<UpdateInfo>() {
                    @Override
                    public void call(UpdateInfo updateInfo) {
                        applyUpdateInfo(updateInfo);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Failures are only logged in debug builds; the stored info is left
                        // unchanged.
                        if (Log.DEBUG) {
                            Log.DebugLog.debug("UpdateManager", "checkUpdate", throwable);
                        }
                    }
                });
    }

    /**
     * Returns false when no update is available, the apk directory is unavailable or the remote
     * call fails. Each of these paths resets downloading, which is set true first. A terminal
     * download status also clears it.
     */
    public boolean startDownload() {
        synchronized (this) {
            downloading = true;
            boolean result = true;
            if (updateInfo != null && updateInfo.available) {
                try {
                    final DownloadTask task = buildDownloadFile(updateInfo);
                    if (task == null) {
                        result = false;
                        downloading = false;
                    } else if (task.getFile().exists() && TextUtils.equals(task.getMd5(), Md5Util.md5OfFile(task.getFile()))) {
                        showDownloadNotification(task, 4, task.getFile().length(), task.getFile().length());
                    } else {
                        // Old packages are removed before a fresh download so they do not
                        // accumulate under different version names.
                        deleteOldApks();
                        // The result of the remote call becomes the return value; on success
                        // downloading stays true until the listener reports a terminal status.
                        result = downloader.startDownload(task, new DownloadListenerBase() {
                            @Override
                            public void onStatusChanged(int status, long downloaded, long total) {
                                showDownloadNotification(task, status, downloaded, total);
                            }
                        });
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                    result = false;
                    downloading = false;
                }
            } else {
                result = false;
                downloading = false;
            }
            return result;
        }
    }
}
