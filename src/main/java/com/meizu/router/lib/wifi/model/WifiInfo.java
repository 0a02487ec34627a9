/*
 * Mutable record of one Wi-Fi network's name, SSID, password, integer encryption type and on/off
 * switch. It is built either all at once or empty and then filled through setters. It extends
 * FlagHolder and declares no equals or hashCode of its own.
 */
package com.meizu.router.lib.wifi.model;

import com.meizu.router.lib.base.FlagHolder;

public class WifiInfo extends FlagHolder {

    private String name;
    private String ssid;
    private String password;
    private int encryptionType;
    private boolean wifiSwitch;

    /**
     * Leaves the strings null, encryptionType 0 and wifiSwitch false until setters fill them.
     */
    public WifiInfo() {
    }

    public WifiInfo(String name, String ssid, String password, int encryptionType, boolean wifiSwitch) {
        this.name = name;
        this.ssid = ssid;
        this.password = password;
        this.encryptionType = encryptionType;
        this.wifiSwitch = wifiSwitch;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setWifiSwitch(boolean wifiSwitch) {
        this.wifiSwitch = wifiSwitch;
    }

    /**
     * Stores the code unchecked; any int is accepted.
     */
    public void setEncryptionType(int encryptionType) {
        this.encryptionType = encryptionType;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }


    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getEncryptionType() {
        return encryptionType;
    }

    /**
     * Reports the flag stored by the constructor or setWifiSwitch; nothing else in the class
     * changes it.
     */
    public boolean isWifiSwitch() {
        return wifiSwitch;
    }

    @Override
    public String toString() {
        return "WifiInfo {" +
                "name='" + name + '\'' +
                ", ssid='" + ssid + '\'' +
                ", password='" + password + '\'' +
                ", encryptionType=" + encryptionType +
                ", wifiSwitch=" + wifiSwitch +
                '}';
    }


}
