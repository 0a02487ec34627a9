package com.meizu.router.lib.wifi.model;

/**
 * WAN connection settings of the router as get_wan_type returns them and set_wan_type sends
 * them. type is "dhcp", "pppoe", "static" or "apclient"; only the fields of that type are used.
 */
public class WanTypeConfig {

    //上网方式
    public final String type;

    //PPPoE账号和密码
    public final String pppoeName;
    public final String pppoePwd;

    //中继的SSID
    public final String ssid;

    //中继的上级路由器
    public final MasterRouterInfo masterRouter;

    //静态IP
    public final String ipaddr;
    public final String netmask;
    public final String gateway;
    public final String dns1;
    public final String dns2;

    public WanTypeConfig(String type, String pppoeName, String pppoePwd, String ssid, MasterRouterInfo masterRouter) {
        this(type, pppoeName, pppoePwd, ssid, masterRouter, null, null, null, null, null);
    }

    public WanTypeConfig(String type, String pppoeName, String pppoePwd, String ssid, MasterRouterInfo masterRouter,
                         String ipaddr, String netmask, String gateway, String dns1, String dns2) {
        this.type = type;
        this.pppoeName = pppoeName;
        this.pppoePwd = pppoePwd;
        this.ssid = ssid;
        this.masterRouter = masterRouter;
        this.ipaddr = ipaddr;
        this.netmask = netmask;
        this.gateway = gateway;
        this.dns1 = dns1;
        this.dns2 = dns2;
    }
}
