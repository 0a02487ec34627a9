/*
 * Control-side device list event that passes the given collection unchanged to DeviceListEvent.
 */
package com.meizu.router.lib.event;

import java.util.Collection;

import com.meizu.router.lib.device.HomeDevice;

public class DeviceListCtrlEvent extends DeviceListEvent {
    public DeviceListCtrlEvent(Collection<? extends HomeDevice> value) {
        super(value);
    }
}
