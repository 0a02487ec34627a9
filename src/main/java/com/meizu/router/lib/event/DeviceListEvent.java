package com.meizu.router.lib.event;

import com.google.common.collect.ImmutableList;
import com.meizu.router.lib.base.Marker;
import com.meizu.router.lib.device.HomeDevice;

import java.util.Collection;
import java.util.List;

/**
 * Holds snapshots, not the devices themselves, so later changes to a device do not show through.
 */
public class DeviceListEvent implements Marker {
    public final List<HomeDevice.DeviceSnapshot> devices;

    protected DeviceListEvent(Collection<? extends HomeDevice> devices) {
        // A null collection is replaced by ImmutableList.of(), so devices is never null.
        if (devices == null) {
            this.devices = ImmutableList.of();
        } else {
            this.devices = HomeDevice.toImmutableList(devices);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" +
                "devices=" + devices +
                '}';
    }
}
