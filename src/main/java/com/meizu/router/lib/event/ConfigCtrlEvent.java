/*
 * Control-side config event passing address, scene, value and plugged flag to ConfigEvent.
 */
package com.meizu.router.lib.event;

import com.meizu.router.lib.device.Scene;

public class ConfigCtrlEvent extends ConfigEvent {
    public ConfigCtrlEvent(String address, Scene data, int value, boolean plugged) {
        super(address, data, value, plugged);
    }
}
