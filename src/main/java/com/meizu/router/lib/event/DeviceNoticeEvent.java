/*
 * Notice-side device event passing its address unchanged to DeviceEvent.
 */
package com.meizu.router.lib.event;

public class DeviceNoticeEvent extends DeviceEvent {
    public DeviceNoticeEvent(String address) {
        super(address);
    }
}
