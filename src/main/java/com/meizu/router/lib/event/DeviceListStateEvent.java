/*
 * Carries connection flags with a device list that is never null: null input becomes an empty
 * immutable list, any other input an immutable copy.
 */
package com.meizu.router.lib.event;

import java.util.Collection;
import java.util.List;

import com.google.common.collect.ImmutableList;
import com.meizu.router.lib.base.Marker;
import com.meizu.router.lib.device.HomeDevice;

public class DeviceListStateEvent implements Marker {
    public final int connFlags;
    /**
     * Immutable once built, so subscribers see a fixed snapshot that cannot be modified.
     */
    public final List<HomeDevice> devices;

    /**
     * Null input takes the ImmutableList.of() branch; any other collection goes through
     * ImmutableList.copyOf.
     */
    public DeviceListStateEvent(Collection<? extends HomeDevice> devices, int connFlags) {
        if(devices == null) this.devices = ImmutableList.of();
        else this.devices = ImmutableList.copyOf(devices);
        this.connFlags = connFlags;
    }
}
