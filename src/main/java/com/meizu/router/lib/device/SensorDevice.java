/*
 * Sensor-specific typed access to HomeDevice's string attributes. Each setter stores a value under
 * a fixed key through setAttr and returns that result. The getters parse it back with
 * DensityUtil.parseInt, Boolean.parseBoolean or a string comparison.
 */
package com.meizu.router.lib.device;

import com.meizu.router.lib.net.DensityUtil;

public final class SensorDevice extends HomeDevice {

    public SensorDevice(CharSequence deviceId) {
        super(deviceId);
        addAddress(deviceId.toString());
    }

    public int getId() {
        return DensityUtil.parseInt(this.getAttr("id"));
    }

    public int getTaskId() {
        return DensityUtil.parseInt(this.getAttr("task_id"));
    }

    public boolean setId(int id) {
        return this.setAttr("id", Integer.toString(id));
    }

    public boolean setBatteryState(boolean low) {
        // Only 0 or 100 are written here, so isBatteryLow (below 10) reads 0 as low and 100 as not
        // low.
        return this.setAttr("battery", String.valueOf(low ? 0 : 100));
    }

    public boolean isBatteryLow() {
        return DensityUtil.parseInt(this.getAttr("battery")) < 10;
    }

    public boolean setTotalTask(int totalTask) {
        return this.setAttr("total_task", Integer.toString(totalTask));
    }

    public boolean setDoor(boolean closed) {
        return this.setAttr("door", closed?"closed":"open");
    }

    /**
     * Any value other than "closed", including null, reads as open.
     */
    public boolean isDoorClosed() {
        return "closed".equals(this.getAttr("door"));
    }

    public boolean setSwitch(boolean open) {
        return this.setAttr("switch", String.valueOf(open));
    }

    public boolean setGroupId(int id) {
        return this.setAttr("group_id", Integer.toString(id));
    }

    public boolean setTaskId(int id) {
        return this.setAttr("task_id", Integer.toString(id));
    }

    /**
     * parseBoolean treats everything except a case-insensitive "true", null included, as off.
     */
    public boolean isSwitchOn() {
        return Boolean.parseBoolean(this.getAttr("switch"));
    }

    public int getGroupId() {
        return DensityUtil.parseInt(this.getAttr("group_id"));
    }

    /**
     * Set from the sensor's state report (command 87), stored as "true" or "false".
     */
    public boolean setAlarm(boolean alarm) {
        return this.setAttr("alarm", String.valueOf(alarm));
    }

    public boolean setWarning(boolean warning) {
        return this.setAttr("warning", String.valueOf(warning));
    }
}
