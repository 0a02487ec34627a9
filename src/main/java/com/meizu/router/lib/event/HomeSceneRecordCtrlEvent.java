package com.meizu.router.lib.event;

import com.meizu.router.lib.base.Marker;

/**
 * Asks for the scene records of the device at this address.
 */
public class HomeSceneRecordCtrlEvent implements Marker {
    public final String address;

    public HomeSceneRecordCtrlEvent(String address) {
        this.address = address;
    }

    @Override
    public String toString() {
        return "HomeSceneRecordCtrlEvent{" +
                "address='" + address + '\'' +
                '}';
    }
}
