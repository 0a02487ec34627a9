/*
 * Control-side device info event passing address, model and name to DeviceInfoEvent.
 */
package com.meizu.router.lib.event;

public class DeviceInfoCtrlEvent extends DeviceInfoEvent {
    public DeviceInfoCtrlEvent(String address, String model, String name) {
        super(address, model, name);
    }
}
