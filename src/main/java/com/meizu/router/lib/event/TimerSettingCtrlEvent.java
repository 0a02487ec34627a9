/*
 * Control-side timer setting event passing address and HomeTimer to TimerSettingEvent.
 */
package com.meizu.router.lib.event;

import com.meizu.router.lib.device.HomeTimer;

public class TimerSettingCtrlEvent extends TimerSettingEvent {
    public TimerSettingCtrlEvent(String address, HomeTimer timer) {
        super(address, timer);
    }
}
