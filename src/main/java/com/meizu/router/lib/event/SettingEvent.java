package com.meizu.router.lib.event;

import com.meizu.router.lib.base.Marker;
import com.meizu.router.lib.device.Scene;

/**
 * The scene is kept by reference, and toString prints only the address.
 */
public class SettingEvent implements Marker {
    public final String address;
    public final Scene scene;

    protected SettingEvent(String address, Scene scene) {
        this.address = address;
        this.scene = scene;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" +
                "address='" + address + '\'' +
                '}';
    }
}
