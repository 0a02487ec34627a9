package com.meizu.router.lib.wifi.model;

/**
 * One Wi-Fi on/off timer of the router, as get_smart_wifi_info returns it and
 * set_smart_wifi_info sends it.
 */
public class SmartWifiSchedule {

    //开启时间
    public final int openHour;
    public final int openMinute;

    //关闭时间
    public final int closeHour;
    public final int closeMinute;

    //重复的星期，每天一位，"1"为重复
    public final String repeat;

    //是否启用
    public final boolean enabled;

    public SmartWifiSchedule(int openHour, int openMinute, int closeHour, int closeMinute, String repeat, boolean enabled) {
        this.openHour = openHour;
        this.openMinute = openMinute;
        this.closeHour = closeHour;
        this.closeMinute = closeMinute;
        this.repeat = repeat;
        this.enabled = enabled;
    }
}
