package com.meizu.router.lib.event;

import com.meizu.router.lib.base.Marker;

/**
 * Deletes timers of the device at this address; timerId is the timer slot mask.
 */
public class CodedEvent implements Marker {
    public final String address;
    public final int timerId;

    protected CodedEvent(String address, int timerId) {
        this.address = address;
        this.timerId = timerId;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" +
                "address='" + address + '\'' +
                ", timerId=" + timerId +
                '}';
    }
}
