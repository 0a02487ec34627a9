/*
 * Marker event naming an invalid device by its address, with a readable toString.
 */
package com.meizu.router.lib.event;

import com.meizu.router.lib.base.Marker;

public class DeviceInvalidEvent implements Marker {
    public final String address;

    public DeviceInvalidEvent(String address) {
        this.address = address;
    }

    @Override
    public String toString() {
        // A null address prints as 'null', quotes included.
        return "BleOnDeviceInvalidEvent{" +
                "address='" + address + '\'' +
                '}';
    }
}
