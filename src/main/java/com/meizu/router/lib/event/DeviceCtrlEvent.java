/*
 * Control-side device event passing its address unchanged to DeviceEvent.
 */
package com.meizu.router.lib.event;

public class DeviceCtrlEvent extends DeviceEvent {
    public DeviceCtrlEvent(String address) {
        super(address);
    }
}
