/*
 * An event carrying a device address, a state, two minute counts and an action flag in final
 * fields; only subclasses can build it.
 */
package com.meizu.router.lib.event;

import com.meizu.router.lib.base.Marker;

/**
 * Same fields as HomeSetDelayTimerCtrlEvent, passed on unchecked.
 */
public class TimerEvent implements Marker {
    public final String address;
    public final int state;
    public final int delayMinute;
    public final int remainderMinute;
    public final boolean isAction;

    /**
     * Negative minutes, or a remainder larger than the delay, are kept as given.
     */
    protected TimerEvent(String address, int state, int delayMinute, int remainderMinute, boolean isAction) {
        this.address = address;
        this.state = state;
        this.delayMinute = delayMinute;
        this.remainderMinute = remainderMinute;
        this.isAction = isAction;
    }

    @Override
    public String toString() {
        // Prints every field under the subclass's simple name, with no space after each comma.
        return getClass().getSimpleName() + "{" +
                "address='" + address + '\'' +
                ",state=" + state +
                ",delayMinute=" + delayMinute +
                ",remainderMinute=" + remainderMinute +
                ",isAction=" + isAction +
                '}';
    }
}
