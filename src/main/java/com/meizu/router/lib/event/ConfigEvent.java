/*
 * An event carrying a device address, a scene, an int type and an enabled flag in final fields;
 * only subclasses can build it, through the protected constructor.
 */
package com.meizu.router.lib.event;

import com.meizu.router.lib.base.Marker;
import com.meizu.router.lib.device.Scene;

/**
 * Same fields as HomeSetDoorSensorCtrlEvent; the scene is kept by reference.
 */
public class ConfigEvent implements Marker {
    public final String address;
    public final Scene scene;
    public final int type;
    public final boolean enabled;

    protected ConfigEvent(String address, Scene scene, int type, boolean enabled) {
        this.address = address;
        this.scene = scene;
        this.type = type;
        this.enabled = enabled;
    }

    @Override
    public String toString() {
        // The scene is left out, so logs show only the address, type and enabled flag, under the
        // subclass's simple name.
        return getClass().getSimpleName() + "{" +
                "address='" + address + '\'' +
                ", type=" + type +
                ", enabled=" + enabled +
                '}';
    }
}
