package com.meizu.router.lib.wifi.model;

/**
 * Firmware upgrade state from check_upgrade_status. code is 201 downloading, 202 upgrading,
 * 203 download failed, 204 done, 205 no upgrade package.
 */
public class UpgradeProgress {

    //状态码
    public final int code;
    //时间
    public final long time;
    //已下载大小
    public final long downloadedSize;
    //升级包总大小
    public final long size;

    public UpgradeProgress(int code, long time, long downloadedSize, long size) {
        this.code = code;
        this.time = time;
        this.downloadedSize = downloadedSize;
        this.size = size;
    }
}
