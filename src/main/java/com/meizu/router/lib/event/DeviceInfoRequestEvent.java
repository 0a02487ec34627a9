package com.meizu.router.lib.event;

/**
 * Asks for the door-sensor details of the device at this address; HomeManager relays it as a
 * DeviceInfoCtrlEvent.
 */
public class DeviceInfoRequestEvent extends TripleTextEvent {
    public DeviceInfoRequestEvent(String address, String key, String value) {
        super(address, key, value);
    }
}
