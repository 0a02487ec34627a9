/*
 * Immutable pair of an IP string and a mask string, set at construction.
 */
package com.meizu.router.lib.wifi.model;

public class WanEndpoint {


    //网关IP
    public final String ip;

    //网关掩码
    public final String mask;

    public WanEndpoint(String ip,String mask) {
        this.ip = ip;
        this.mask = mask;
    }
}
