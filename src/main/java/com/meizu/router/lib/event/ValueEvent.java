package com.meizu.router.lib.event;

import com.meizu.router.lib.base.Marker;

/**
 * Base of the events that carry only a device address; subclasses differ by type alone.
 */
public class ValueEvent implements Marker {
    public final String address;

    protected ValueEvent(String address) {
        this.address = address;
    }

    @Override
    public String toString() {
        // Logs show the subclass name.
        return getClass().getSimpleName() + "{" +
                "address='" + address + '\'' +
                '}';
    }
}
