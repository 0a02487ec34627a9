/*
 * Asks to sync a Scene to the device at an address.
 */
package com.meizu.router.lib.event;

import com.meizu.router.lib.base.Marker;
import com.meizu.router.lib.device.Scene;

public class IRSceneSetSyncCtrlEvent implements Marker{
    public final String address;
    public final Scene scene;

    public IRSceneSetSyncCtrlEvent(String address, Scene scene) {
        this.address = address;
        this.scene = scene;
    }

    @Override
    public String toString() {
        // Only the address is printed; the scene is left out.
        return "IRSceneSetSyncCtrlEvent{" +
            "" + address + '}';
    }
}
