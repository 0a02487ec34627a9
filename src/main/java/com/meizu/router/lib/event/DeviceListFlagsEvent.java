/*
 * Device list event that adds an int of connection flags to the inherited devices field.
 */
package com.meizu.router.lib.event;

import java.util.Collection;

import com.meizu.router.lib.device.HomeDevice;

public class DeviceListFlagsEvent extends DeviceListEvent {
    public final int connFlags;

    public DeviceListFlagsEvent(Collection<? extends HomeDevice> devices, int connFlags) {
        super(devices);
        this.connFlags = connFlags;
    }

    @Override
    public String toString() {
        // Flags print in hex, so connFlags 255 shows as ff.
        return "BleHomeGetDeviceListModelEvent{" +
                "devices=" + devices +
                " connFlags=" + Integer.toHexString(connFlags) +
                '}';
    }
}
