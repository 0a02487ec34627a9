/*
 * Carries the address of a device whose scene check is requested, and prints that address.
 */
package com.meizu.router.lib.event;

import com.meizu.router.lib.base.Marker;

public class BleHomeGetScenceCheckCtrlEvent implements Marker{
    public final String address;

    public BleHomeGetScenceCheckCtrlEvent(String address) {
        this.address = address;
    }

    @Override
    public String toString() {
        return "BleHomeGetScenceCheckCtrlEvent{" +
            "address='" + address + '\'' +
            '}';
    }
}
