/*
 * Asks to add a Scene on the device at an address, without a toString override.
 */
package com.meizu.router.lib.event;

import com.meizu.router.lib.base.Marker;
import com.meizu.router.lib.device.Scene;

public class IRSceneAddCtrlEvent implements Marker{
    public final String address;
    public final Scene scene;

    public IRSceneAddCtrlEvent(String address, Scene scene) {
        this.address = address;
        this.scene = scene;
    }
}
