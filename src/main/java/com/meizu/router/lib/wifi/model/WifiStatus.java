/*
 * Every field is final and set by the single constructor, so an instance never changes after
 * creation. packageSize is a long, so sizes beyond the int range fit.
 */
package com.meizu.router.lib.wifi.model;

/**
 * Firmware update offer from check_ota_upgrade.
 */
public class WifiStatus {

    //是否有可用更新
    public final boolean enabled;
    //升级是否清除配置
    public final boolean clear;
    //升级包大小
    public final long packageSize;
    //更新说明
    public final String description;
    //新版本号
    public final String version;


    public WifiStatus(boolean enabled, boolean clear, long packageSize, String description, String version) {
        this.enabled = enabled;
        this.clear = clear;
        this.packageSize = packageSize;
        this.description = description;
        this.version = version;
    }
}
