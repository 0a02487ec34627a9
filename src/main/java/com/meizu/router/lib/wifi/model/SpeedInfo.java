package com.meizu.router.lib.wifi.model;

/**
 * Live speed of the router from get_router_speed. speed is the download (rx) rate.
 */
public class SpeedInfo {

    //下行速度
    public final float speed;
    //上行速度
    public final float uploadSpeed;
    //城市
    public final String city;
    //运营商
    public final String isp;

    public SpeedInfo(float speed, float uploadSpeed, String city, String isp) {
        this.speed = speed;
        this.uploadSpeed = uploadSpeed;
        this.city = city;
        this.isp = isp;
    }
}
