/*
 * Device config event passing address, model and name to TripleTextEvent.
 */
package com.meizu.router.lib.event;

public class DeviceConfigEvent extends TripleTextEvent {
    public DeviceConfigEvent(String address, String model, String name) {
        super(address, model, name);
    }
}
