/*
 * Immutable triple of a Wi-Fi network's name, password and type strings, all set once by the
 * constructor.
 */
package com.meizu.router.lib.wifi.model;

public class SsidInfo {



    //wifi名
    public final String name;

    //wifi密码
    public final String password;

    //wifi类型
    public final String type;

    public SsidInfo(String name,String password,String type) {
        this.name = name;
        this.password = password;
        this.type = type;
    }
}
