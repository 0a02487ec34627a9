/*
 * An event holding three final strings: a device address, a name and a router id; only subclasses
 * can build it.
 */
package com.meizu.router.lib.event;

import com.meizu.router.lib.base.Marker;

/**
 * Three strings for a door-sensor read, stored unchecked in constructor order.
 */
public class DeviceInfoEvent implements Marker {
    public final String address;
    public final String name;
    public final String routerId;

    protected DeviceInfoEvent(String address, String name, String routerId) {
        this.address = address;
        this.name = name;
        this.routerId = routerId;
    }

    @Override
    public String toString() {
        // Logs show the subclass name, and each string is quoted, so a null value prints as 'null'
        // inside the quotes.
        return getClass().getSimpleName() + "{" +
                "address='" + address + '\'' +
                ", name='" + name + '\'' +
                ", routerId='" + routerId + '\'' +
                '}';
    }
}
