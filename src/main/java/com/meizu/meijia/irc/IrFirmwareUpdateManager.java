/*
 * Checks a connected IR device's firmware against the server and fetches any newer image.
 * checkFirmware strips the version prefix and calls IRUtils.checkUpgrade. The reply is parsed into
 * a FirmwareInfo, stored under the instance monitor and passed to downloadFirmware, which reuses a
 * matching local file or starts a download. When the image is ready, the local path is recorded,
 * the new-firmware preference is set and an IRFirmwareDownloadEvent is posted.
 */
package com.meizu.meijia.irc;

import android.os.RemoteException;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meizu.router.lib.base.AppContext;
import com.meizu.router.lib.base.BaseManager;
import com.meizu.router.lib.device.DeviceConnection;
import com.meizu.router.lib.device.FirmwareInfo;
import com.meizu.router.lib.device.RemoteInfo;
import com.meizu.router.lib.download.DownloadListenerBase;
import com.meizu.router.lib.download.DownloadServiceClient;
import com.meizu.router.lib.download.DownloadTask;
import com.meizu.router.lib.event.IRFirmwareDownloadEvent;
import com.meizu.router.lib.net.DensityUtil;
import com.meizu.router.lib.net.EventBus;
import com.meizu.router.lib.net.Log;
import com.meizu.router.lib.net.Md5Util;
import com.meizu.router.lib.net.Preferences;

import java.io.File;

public class IrFirmwareUpdateManager extends BaseManager {
    private static volatile IrFirmwareUpdateManager instance;

    /**
     * Last parsed update, or null. It is read and written only inside synchronized(this).
     */
    private FirmwareInfo updateInfo;

    /**
     * Expects {value:{result:true, info:{url, md5, size, current, description}}}. Returns null for
     * empty text, a non-object, a false result, or an empty url or md5.
     */
    private FirmwareInfo parseUpdateInfo(String content) {
        FirmwareInfo info = null;
        if (!TextUtils.isEmpty(content)) {
            if (Log.DEBUG) Log.FIRMWARE.debug("IRFirmwareUpdateManager", "parseUpdateInfo: " + content);

            Object object = JSON.parse(content);
            if (object instanceof JSONObject) {
                JSONObject jsonObject = ((JSONObject) object).getJSONObject("value");
                if (jsonObject != null && jsonObject.getBooleanValue("result")) {
                    jsonObject = jsonObject.getJSONObject("info");

                    String url = jsonObject.getString("url");
                    String md5 = jsonObject.getString("md5");
                    if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(md5)) {
                        long size = jsonObject.getLong("size");
                        String version = jsonObject.getString("current");
                        String desc = jsonObject.getString("description");
                        info = new FirmwareInfo(desc, version, size, url, md5);
                    }
                }
            }
        }
        return info;
    }

    /**
     * The download starts while the monitor is held, and its boolean result is discarded.
     */
    private void setUpdateInfo(DeviceConnection deviceSnapshot, FirmwareInfo updateInfo) {
        synchronized (this) {
            if (updateInfo != null) {
                this.updateInfo = updateInfo;
                downloadFirmware(deviceSnapshot, updateInfo);
            } else {
                this.updateInfo = null;
            }
        }
    }

    /**
     * Double-checked locking on the volatile field creates the instance once.
     */
    public static IrFirmwareUpdateManager getInstance() {
        if (instance == null) {
            synchronized (IrFirmwareUpdateManager.class) {
                if (instance == null) {
                    instance = new IrFirmwareUpdateManager();
                }
            }
        }
        return instance;
    }

    /**
     * Saves to the storage directory, or else the cache directory, as model_version.img; for
     * example, model M1 and version 2.0 give M1_2.0.img. Returns false for null info, no folder or
     * a RemoteException. Otherwise it returns true for a reused file, or the download service's
     * start result.
     */
    private boolean downloadFirmware(DeviceConnection deviceSnapshot, final FirmwareInfo info) {
        if (info == null) return false;

        File folder = DensityUtil.getStorageDir();
        if (folder == null) {
            folder = AppContext.getContext().getCacheDir();
            if (folder == null) {
                return false;
            }
        }

        String model = deviceSnapshot.getDevice().getDeviceModel();
        File file = new File(folder, model + "_" + info.version + ".img");
        final DownloadTask task = new DownloadTask(file, info.url, info.md5);
        // an already downloaded image with a matching checksum is reused
        if (task.getFile().exists() && TextUtils.equals(task.getMd5(), Md5Util.md5OfFile(task.getFile()))) {
            info.setLocalPath(task.getFile().getAbsolutePath());
            Preferences.getInstance().setHasNewRemoteFirmware(true);
            EventBus.post(new IRFirmwareDownloadEvent(info));
            return true;
        }

        boolean result;
        try {
            result = DownloadServiceClient.getInstance().startDownload(task, new DownloadListenerBase() {
                @Override
                public void onStatusChanged(int i, long l, long l1) {
                    // Only status 4 finishes the flow, with the same three steps as the
                    // cached-file path.
                    if (i == 4) {
                        info.setLocalPath(task.getFile().getAbsolutePath());
                        Preferences.getInstance().setHasNewRemoteFirmware(true);
                        EventBus.post(new IRFirmwareDownloadEvent(info));
                    }
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    public FirmwareInfo getUpdateInfo() {
        synchronized (this) {
            return updateInfo;
        }
    }

    public void checkFirmware(final DeviceConnection deviceSnapshot) {
        // The device must be a RemoteInfo or this cast throws. An empty firmware version skips the
        // check.
        RemoteInfo deviceInfo = (RemoteInfo) deviceSnapshot.getDevice();
        String version = deviceInfo.getFirmwareVersion();
        if (TextUtils.isEmpty(version)) return;

        // Keeps the text after the first underscore, so IR_1.2 gives 1.2. Without an underscore,
        // indexOf returns -1 and the whole string is kept.
        int i = version.indexOf("_");
        version = version.substring(i + 1);
        String deviceModel = deviceInfo.getDeviceModel();

        IRUtils.checkUpgrade(deviceModel, deviceSnapshot.getAddress(), version, "all",
                new IRUtils.ResultCallback<String>() {
            @Override
            public void onResult(String error, String content) {
                if (TextUtils.isEmpty(error)) {
                    if (Log.DEBUG) Log.FIRMWARE.debug("IRFirmwareUpdateManager", "checkFirmware: " + content);

                    FirmwareInfo info = parseUpdateInfo(content);
                    if (info != null) {
                        setUpdateInfo(deviceSnapshot, info);
                    } else {
                        // A null event tells listeners that no update is available. Request errors
                        // are only logged and post nothing. The flag is the settings page's, which
                        // may open after the event.
                        setUpdateInfo(deviceSnapshot, null);
                        Preferences.getInstance().setHasNewRemoteFirmware(false);
                        EventBus.post(new IRFirmwareDownloadEvent(null));
                    }
                } else {
                    Log.APP.error("IRFirmwareUpdateManager", "checkFirmware: error=" + error);
                }
            }
        });
    }
}
