package com.meizu.router.lib.event;

import java.util.Collection;
import java.util.List;

import com.meizu.router.lib.base.Marker;
import com.meizu.router.lib.device.HomeDevice;

public class DeviceListStateEvent implements Marker {
    public final int connFlags;
    public final List<HomeDevice> devices;

    /**
     * Null input takes the s.d() branch; any other collection goes through s.a.
     */
    public DeviceListStateEvent(Collection<? extends HomeDevice> devices, int connFlags) {
        if(devices == null) this.devices = com.a.a.b.s.d();
        else this.devices = com.a.a.b.s.a(devices);
        this.connFlags = connFlags;
    }
}
