/*
 * Notice-side setting event passing its address and scene unchanged to SettingEvent.
 */
package com.meizu.router.lib.event;

import com.meizu.router.lib.device.Scene;

public class SettingNoticeEvent extends SettingEvent {
    public SettingNoticeEvent(String address, Scene data) {
        super(address, data);
    }
}
