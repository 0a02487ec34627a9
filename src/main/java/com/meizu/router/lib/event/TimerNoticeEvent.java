/*
 * Notice-side timer event passing address, index, state, start time and plugged to TimerEvent.
 */
package com.meizu.router.lib.event;

public class TimerNoticeEvent extends TimerEvent {
    public TimerNoticeEvent(String address, int index, int state, int startTime, boolean plugged) {
        super(address, index, state, startTime, plugged);
    }
}
