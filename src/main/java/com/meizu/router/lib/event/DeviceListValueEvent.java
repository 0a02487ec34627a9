package com.meizu.router.lib.event;

import java.util.List;

import com.meizu.router.lib.base.Marker;
import com.meizu.router.lib.device.HomeDevice;

public class DeviceListValueEvent implements Marker {
    public final List<HomeDevice> devices;
    /**
     * No poster sets it, so it stays 0; HomeManager passes it on as the scan list's rssi.
     */
    public int priority;

    /**
     * Stores the caller's list reference as is, so later changes to it show through.
     */
    public DeviceListValueEvent(List<HomeDevice> value) {
        devices = value;
    }
}
