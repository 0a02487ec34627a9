/*
 * Control-side setting event passing address and scene to SettingEvent.
 */
package com.meizu.router.lib.event;

import com.meizu.router.lib.device.Scene;

public class SettingCtrlEvent extends SettingEvent {
    public SettingCtrlEvent(String address, Scene data) {
        super(address, data);
    }
}
