/*
 * Plain mutable holder for one row of a device table. It has getters and setters for each column
 * and a no-argument constructor so that fields can be filled one at a time.
 */
package com.meizu.router.home;

/**
 * One row of home_record_table (history) or home_follow_table (followed devices). switchOn is
 * stored only in home_follow_table.
 */
public class DeviceRecord {
    private String deviceId;
    private String name;
    private String mac;
    private int type;
    /**
     * Milliseconds, as HistoryRecorder writes it and HomeRecordFragment formats it with
     * DateUtil.formatDateTime.
     */
    private long time;
    private boolean switchOn;

    public DeviceRecord() {
    }

    /**
     * Leaves switchOn false. HomeRecordFragment builds history rows this way because it does not
     * read a switch column.
     */
    public DeviceRecord(String deviceId, String name, String mac, int type, long time) {
        this(deviceId, name, mac, type, time, false);
    }

    /**
     * Stores every value as given, with no checks, so a null id or name passes straight through.
     */
    public DeviceRecord(String deviceId, String name, String mac, int type, long time, boolean switchOn) {
        this.deviceId = deviceId;
        this.name = name;
        this.mac = mac;
        this.type = type;
        this.time = time;
        this.switchOn = switchOn;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isSwitchOn() {
        return switchOn;
    }

    public void setSwitchOn(boolean switchOn) {
        this.switchOn = switchOn;
    }
}
