/*
 * Pairs a device address with a HomeTimer in final fields, so both are fixed once the event is
 * built.
 */
package com.meizu.router.lib.event;

import com.meizu.router.lib.base.Marker;
import com.meizu.router.lib.device.HomeTimer;

public class TimerAddressEvent implements Marker {
    public final String address;
    public final HomeTimer timer;

    public TimerAddressEvent(String address, HomeTimer timer) {
        super();
        this.address = address;
        this.timer = timer;
    }

    @Override
    public String toString() {
        // The timer part uses HomeTimer's own toString; a null timer prints as null.
        return "BleHomeSetTimerCtrlEvent{" +
                "address='" + address + '\'' +
                ", timer=" + timer +
                '}';
    }
}
