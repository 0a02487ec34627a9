/*
 * Immutable WAN setup that combines an SSID and password with primary and secondary WanEndpoint
 * values. The endpoint references are stored as given, without copying.
 */
package com.meizu.router.lib.wifi.model;

public class WanConfig {


    //SSID
    public final String ssid;
    //WiFi密码
    public final String password;

    //WAN主
    public final WanEndpoint primaryEndpoint;

    //WAN辅
    public final WanEndpoint secondaryEndpoint;

    public WanConfig(String ssid,String password, WanEndpoint primaryEndpoint, WanEndpoint secondaryEndpoint) {
        this.ssid = ssid;
        this.password = password;
        this.primaryEndpoint = primaryEndpoint;
        this.secondaryEndpoint = secondaryEndpoint;
    }
}
