/*
 * Holds one router's wireless settings: channel, MAC, SSID, type, signal, encryption, extension
 * channel, password and a timestamp. Identity rests on the MAC alone. isSameConfig compares the
 * broadcast settings instead, and updateFrom overwrites everything but the MAC in place.
 */
package com.meizu.router.lib.wifi.model;

import android.text.TextUtils;

public class MasterRouterInfo {

    private String channel;
    private String mac;
    private String ssid;
    private String type;
    private int rssi;
    private String encryptionType;
    private String extChannel;
    private String password;
    private long timestamp;

    public MasterRouterInfo(String channel, String mac, String ssid, String type, int rssi, String encryptionType, String extChannel, String password, long timestamp) {
        this.channel = channel;
        this.mac = mac;
        this.ssid = ssid;
        this.type = type;
        this.rssi = rssi;
        this.encryptionType = encryptionType;
        this.extChannel = extChannel;
        this.password = password;
        this.timestamp = timestamp;
    }


    public String getChannel() {
        return channel;
    }

    /**
     * A null source leaves every field at its default: null strings, rssi 0 and timestamp 0.
     */
    public MasterRouterInfo(MasterRouterInfo info) {
        if (info != null) {
            this.channel = info.channel;
            this.mac = info.mac;
            this.ssid = info.ssid;
            this.type = info.type;
            this.rssi = info.rssi;
            this.encryptionType = info.encryptionType;
            this.extChannel = info.extChannel;
            this.password = info.password;
            this.timestamp = info.timestamp;
        }
    }


    /**
     * Copies every field except mac, so the object keeps its equals and hashCode identity. A null
     * argument changes nothing. Each check only skips writing a value that is already equal, so
     * the outcome matches plain assignment.
     */
    public void updateFrom(MasterRouterInfo other) {
        if (other != null) {
            if (!TextUtils.equals(channel, other.channel)) {
                channel = other.channel;
            }
            if (!TextUtils.equals(ssid, other.ssid)) {
                ssid = other.ssid;
            }
            if (!TextUtils.equals(type, other.type)) {
                type = other.type;
            }
            if (rssi != other.rssi) {
                rssi = other.rssi;
            }
            if (!TextUtils.equals(encryptionType, other.encryptionType)) {
                encryptionType = other.encryptionType;
            }
            if (!TextUtils.equals(extChannel, other.extChannel)) {
                extChannel = other.extChannel;
            }
            if (!TextUtils.equals(password, other.password)) {
                password = other.password;
            }
            if (timestamp != other.timestamp) {
                timestamp = other.timestamp;
            }
        }
    }


    public void setPassword(String password) {
        this.password = password;
    }

    public String getMac() {
        return mac;
    }


    /**
     * Compares mac, channel, ssid, type, rssi, encryptionType and extChannel, but ignores password
     * and timestamp, so a change to the password alone still counts as the same config.
     * TextUtils.equals treats two nulls as equal. Because of the getClass check, a subclass
     * instance never matches.
     */
    public boolean isSameConfig(MasterRouterInfo other) {
        if (this == other) return true;
        if (other == null || getClass() != other.getClass()) return false;

        return !(!TextUtils.equals(mac, other.mac) ||
                !TextUtils.equals(channel, other.channel) ||
                !TextUtils.equals(ssid, other.ssid) ||
                !TextUtils.equals(type, other.type) ||
                rssi != other.rssi ||
                !TextUtils.equals(encryptionType, other.encryptionType) ||
                !TextUtils.equals(extChannel, other.extChannel));

    }

    public String getSsid() {
        return ssid;
    }

    public String getType() {
        return type;
    }

    public int getRssi() {
        return rssi;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MasterRouterInfo other = (MasterRouterInfo) o;
        // Only mac decides equality, so two infos with the same MAC but different settings are
        // equal; hashCode below follows the same rule.
        return mac.equals(other.mac);
    }

    public String getEncryptionType() {
        return encryptionType;
    }

    public String getExtChannel() {
        return extChannel;
    }

    public String getPassword() {
        return password;
    }


    @Override
    public int hashCode() {
        return mac.hashCode();
    }

    public long getTimestamp() {

        return timestamp;
    }

    @Override
    public String toString() {
        return "MasterRouterInfo{" +
                "channel='" + channel + '\'' +
                ", MAC='" + mac + '\'' +
                ", SSID='" + ssid + '\'' +
                ", type='" + type + '\'' +
                ", RSSI=" + rssi +
                ", encryptionType='" + encryptionType + '\'' +
                ", extChannel='" + extChannel + '\'' +
                ", password='" + password + '\'' +
                '}';
    }


}
