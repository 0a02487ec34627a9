/*
 * Event that pairs a device address with a HomeTimer and can be built only through a subclass,
 * since its constructor is protected.
 */
package com.meizu.router.lib.event;

import com.meizu.router.lib.base.Marker;
import com.meizu.router.lib.device.HomeTimer;

/**
 * Both fields are stored as given; the timer is not copied.
 */
public class TimerSettingEvent implements Marker {
    public final String address;
    public final HomeTimer timer;

    protected TimerSettingEvent(String address, HomeTimer timer) {
        this.address = address;
        this.timer = timer;
    }

    @Override
    public String toString() {
        // getClass() yields the runtime subclass, so each subclass logs under its own name without
        // overriding toString; a null timer prints as "null".
        return getClass().getSimpleName() + "{" +
                "address='" + address + '\'' +
                ", timer=" + timer +
                '}';
    }
}
