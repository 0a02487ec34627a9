package com.meizu.router.lib.event;

import com.meizu.router.lib.base.Marker;

/**
 * Sets one attribute of a device: key is "name", "switch", "brightness" or "remote_ids", and value
 * is its text form.
 */
public class TripleTextEvent implements Marker {
    public final String address;
    public final String key;
    public final String value;

    protected TripleTextEvent(String address, String key, String value) {
        this.address = address;
        this.key = key;
        this.value = value;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" +
                "address='" + address + '\'' +
                ", key='" + key + '\'' +
                ", value='" + value + '\'' +
                '}';
    }
}
