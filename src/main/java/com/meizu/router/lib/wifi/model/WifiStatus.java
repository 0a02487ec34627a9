package com.meizu.router.lib.wifi.model;

public class WifiStatus {

    //是否自动连接
    public final boolean autoConnect;
    //是否可用
    public final boolean enabled;
    //最后更新时间
    public final long timestamp;
    //WiFi ssid
    public final String ssid;
    //WiFi 密码
    public final String password;


    /**
     * The parameters come as enabled, then autoConnect, which is not the field order. Because both
     * are boolean, swapping them still compiles.
     */
    public WifiStatus(boolean enabled, boolean autoConnect, long timestamp, String ssid,String password) {
        this.enabled = enabled;
        this.timestamp = timestamp;
        this.ssid = ssid;
        this.password = password;
        this.autoConnect = autoConnect;
    }
}
